/*
 * Shows a merchant payment QR code fetched from a server, with the tip and icon chosen by the
 * "payWay" extra. callFunc subscribes to EventBus and sends the request; the reply arrives in
 * onEvent, which sends what 1 with the URL or what 2 on failure to handler, and handler dismisses
 * the progress dialog and calls resetUI. isGet records whether a code is currently shown and gates
 * both the tap-to-retry on the tips text and the long-press copy of payUrl.
 */
package com.evdeto.jlpay.moreservice.qrpay;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.net.json.api.MchtQR;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.QRCoder;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特店收款二维码
 */
public class MchtQRcoderActivity extends MyBaseActivity implements
		 View.OnLongClickListener {
	private ImageView qrView, mchtqrscanIv, back;
	private Message qrMsg;
	private TcpRequest tcpRequest = null;
	private TextView mchtqrtips,mchtqrscantips,title_tv;
	private Context mContext;
	/**
	 * Filled from the display metrics in initParams and used by resetUI to size the code.
	 */
	private int screenWidth = 0;
	private Bitmap logoBmp = null;
	/**
	 * Only 2 and 3 select a tip and icon in callFunc; any other value leaves scantips null.
	 */
	private int payWay = 0;
	private String scantips;
	private boolean isGet = false;
	private String payUrl;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_mchtqrcoder);
	}

	@Override
	public void initUI() {
		back = (ImageView) findViewById(R.id.titlelayout_back);
		qrView = (ImageView) findViewById(R.id.qrView);
		mchtqrscanIv = (ImageView) findViewById(R.id.mchtqrscanIv);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		mchtqrscantips = (TextView) findViewById(R.id.mchtqrscantips);
		mchtqrtips = (TextView) findViewById(R.id.mchtqrtips);
	}

	@Override
	public void registerEvent() {
		back.setOnClickListener(this);
		mchtqrtips.setOnClickListener(this);
		qrView.setOnLongClickListener(this);
	}

	@Override
	public void initParams() {
		mContext = MchtQRcoderActivity.this;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		logoBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		payWay = getIntent().getIntExtra("payWay", 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Utils.closeActivity(MchtQRcoderActivity.this,0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses views bound in initUI and payWay read in initParams, so both must have run first.
	 */
	@Override
	public void callFunc() {
		// Subscribed before the request, so a fast reply is not lost before onStart.
		EventBus.getDefault().register(this);
		mchtQRRequest();
		title_tv.setText("收款码");
		switch (payWay) {
		case 2:
			scantips = "请使用微信扫描二维码";
			mchtqrscanIv.setImageResource(R.drawable.wxpay);
			break;
		case 3:
			scantips = "请使用支付宝扫描二维码";
			mchtqrscanIv.setImageResource(R.drawable.alipay);
			break;
		default:
			break;
		}
	}
	
	private ProgressDialog showProDialog = null;
	/**
	 * The dialog is dismissed for every message before the switch, whether the result is a code or
	 * a failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (showProDialog != null)
				showProDialog.dismiss();
			switch (msg.what) {
			case 1:
				resetUI(1, (String) msg.obj);
				break;
			case 2:
				resetUI(2, null);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mchtqrtips:
			// Retries only while no code is shown, so taps on the tips text during display do
			// nothing.
			if(!isGet)resetUI(3, null);
			break;
		case R.id.titlelayout_back:
			Utils.closeActivity(MchtQRcoderActivity.this,0);
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// callFunc may already have registered, and EventBus throws when an already registered
		// subscriber registers again; the same guard in onStop and onDestroy skips unregistering
		// when not registered.
		if (!EventBus.getDefault().isRegistered(this)) {  
		    EventBus.getDefault().register(this);  
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (EventBus.getDefault().isRegistered(this)) {  
		    EventBus.getDefault().unregister(this);  
		} 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {  
		    EventBus.getDefault().unregister(this);  
		} 
	}

	private void mchtQRRequest() {
		try {
			showProgressDialog("正在加载...");
			mchtqrtips.setText("正在获取二维码信息...");
			new ISOPackage(-1);
			// Static state shared by every TcpRequest user is set here before each new request.
			TcpRequest.messtype = 0;
			tcpRequest=null;
			tcpRequest = new TcpRequest(
					"http://qrpay.example:80/agent/codeInterf.jsp", 80);
			String str = new MchtQR(MerchantEntity.getMchtNo()).getMessage().toString();
			tcpRequest.request(str);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while building or sending reaches the handler as what 2, which shows the
			// error image and the retry prompt.
			Utils.HandlerMessage(qrMsg, 2, "网络故障,请重新获取", handler);
		}
	}

	// ---------------------------GET DATA------------------------------------------------------------

	public void onEvent(TcpRequest.TcpRequestMessage msg) throws JSONException {
		// msg.getCode() 1 means a reply arrived, and a reply "code" of "0" carries the payment
		// URL; a missing key makes JSONObject.get throw JSONException, leaving the UI unchanged.
		if (msg.getCode() == 1) {
			Utils.LogShow("msg:", new String(msg.getTcpRequestMessage()));
			JSONObject response = msg.getTcpRequestJosnMessage();
			if (response.get("code").toString().equals("0")) {
				// Stored so the long-press handler copies the same URL that is drawn.
				payUrl = response.get("url").toString();
				Utils.HandlerMessage(qrMsg, 1, response.get("url")
						.toString(), handler);
			} else {
				Utils.HandlerMessage(qrMsg, 2, response
						.get("message").toString(), handler);
			}
		} else {
			Utils.HandlerMessage(qrMsg, 2, "网络故障,请重新获取", handler);
		}
	}

	private void resetUI(int opt, String data) {
		switch (opt) {
		case 1:
			isGet = true;
			// Sized to four fifths of the screen width, for example 864 pixels on a 1080-pixel
			// screen, with the launcher icon as logo.
			new QRCoder(qrView, data, screenWidth * 4 / 5, logoBmp).createImage();
			mchtqrscantips.setText(scantips);
			mchtqrtips.setText("请扫描/长按识别二维码进行支付");
			break;
		case 2:
			isGet = false;
			qrView.setImageResource(R.drawable.error);
			mchtqrtips.setText("获取二维码失败，请点此重新获取");
			break;
		case 3:
			// Retry path: clears isGet, then starts a new request that ends in case 1 or 2.
			isGet = false;
			mchtQRRequest();
		default:
			break;
		}
	}
	
	public void showProgressDialog(String string) {
		// Built once and reused; later calls only change the text and show it again.
		if (showProDialog == null) {
			showProDialog = new ProgressDialog(this)
					.builder();
			showProDialog.setCancelable(false);
			showProDialog.setCanceledOnTouchOutside(false);
			showProDialog.setViewVisiable(1, 1);// 显示菊花
		}
		showProDialog.setContentText(string);
		showProDialog.show();
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.qrView:
			//获取剪贴板管理器：
			if(isGet){
				Utils.LogShow("长按", "二维码");
				ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				// 将文本内容放到系统剪贴板里。
				cm.setText(payUrl);
				ToastManager.show(mContext, "复制成功");
			}		
	    }
		// Returning false leaves the long click unconsumed.
		return false;
	}
}

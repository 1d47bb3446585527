/*
 * Runs a QR-code payment screen: it asks the payment host for a code for a fixed amount, draws
 * that code, then polls the host until the order is settled and hands the result to
 * QRResultActivity. The field httpPath picks the step: "wxDimCodePay" asks for the code and
 * "wxOrderQuery" checks the order. getDymaticData fills and signs the static request entities, and
 * getQRData sends the request through TcpRequest. Replies arrive in onEvent through EventBus and
 * are passed to the main-thread handler as what codes. Each poll runs on a short-lived thread that
 * waits and then posts the next query.
 */
package com.evdeto.jlpay.moreservice.qrpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.Construction;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.QRBARCodePayEntity;
import com.evdeto.jlpay.entity.QRBARCodeQueryEntity;
import com.evdeto.jlpay.entity.QRCodeEntity;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.net.json.api.CodePayEntity;
import com.evdeto.jlpay.net.json.api.CodeQueryEntity;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.QRCoder;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the Runnable for each poll thread, so run() reads and writes the same
 * payResult and isFirstQuery fields that onEvent and the handler change.
 */
public class QRCoderActivity extends Activity implements View.OnClickListener,Runnable {
	private Context mContext = null;
	/**
	 * Amount in yuan, read from the "amount" extra; 0 if the extra is absent.
	 */
	private double sum = 0;// 消费的总金额
	private String channelType = null;// 渠道类型
	/**
	 * DateTime is the timestamp that starts the order number, and httpPath is the current step
	 * that every switch in this class branches on.
	 */
	private String goodDes = null,DateTime = null,httpPath = null;//商品名称
	private TcpRequest tcpRequest = null;//网络请求
	private QRCodeEntity mQRCodeEntity = null;//接收返回数据的二维码
	private Bitmap logoBmp = null;//logo图标
	private ImageView qrView,qrBack;//二维码view
	private int screenWidth = 0;//屏幕宽度
	/**
	 * Once payResult is true, run() stops posting queries. isFirstQuery lets only the very first
	 * poll skip the five-second wait, and it is never reset, even by a reload.
	 */
	private boolean payResult = false,isFirstQuery = true;//支付与查询状态初始值
	private TextView getqrcodeState,title_tv,codeJine;//提示文本
	private Button reloadQR_bt;//重新刷新二维码
	//支付返回结果参数
	private String payDateTime = "";//支付时间
	/**
	 * Filled from a successful query reply, or from the pay request on failure, then passed as
	 * extras to the result screen.
	 */
	private String payOrderNo = "";//订单号
	private String paybuyerId = "";//买家id
	private String totalAmount = "";//总金额
	private String receiptAmount = "";//实收金额
	/**
	 * Progress dialog opened by showProgressDialog; each dismiss path checks it for null and for
	 * showing first.
	 */
	private ProgressDialog showProDialog=null;
	/**
	 * Thread of the latest poll, kept so that onDestroy can interrupt its sleep.
	 */
	private Thread queryThread = null;//查询线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除系统标题栏
		setContentView(R.layout.activity_codepay);
		// Views must be bound before initParams, because getQRData writes to getqrcodeState and
		// the reply path writes to qrView.
		try{
			MyApplication.getInstance().addActivity(this);
			initView();// 初始化view控件
			initParams();// 初始化参数
			showData2View();// 界面赋值
			registerEvent();// 注册控件
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloadQR_bt:
			// Reload restarts from the pay step, so getDymaticData builds a new order number and a
			// new signature before the request is sent.
			httpPath="wxDimCodePay";
			resetUI(2, null);
			getDymaticData();
			getQRData();
			break;
		case R.id.titlelayout_back:
			closeActivity();
			break;
		}
	}

	/**
	 * 启动进度框
	 */
	public void showProgressDialog(String msg) {
		// Each call builds a new dialog and overwrites the field, so only the newest dialog can be
		// dismissed later.
		showProDialog=new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);// 不可通过点击对话框外边使对话框消失
		showProDialog.setContentText(msg);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}
	
	/**
	 * 初始化传入的参数
	 */
	private void initParams() {
		// mContext must be set before getDymaticData, which passes it to Utils.getSysMTime.
		mContext = this;
		Intent mIntent = getIntent();// 获取传入的数据
		sum = mIntent.getDoubleExtra("amount", 0);//传输金额
		Utils.LogShow("主扫交易金额", String.valueOf(sum));
		channelType = mIntent.getStringExtra("channelType");//渠道类型
		goodDes = mIntent.getStringExtra("goodDes");//商品名称
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen width in pixels; resetUI draws the code at two thirds of it.
		screenWidth = displayMetrics.widthPixels ;
		logoBmp = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);//LOGO
		//初始请求为支付
		httpPath="wxDimCodePay";
		//填充参数
		getDymaticData();
		// Subscribed before the request, so a fast reply is not lost before onStart.
		EventBus.getDefault().register(this);
		//获取生成二维码信息
		getQRData();
	}
	
	private void getDymaticData() {
		// Fills the static entity for the current step; for any other httpPath value nothing is
		// filled.
		switch (httpPath) {
		case "wxDimCodePay":
			DateTime=Utils.getSysMTime(mContext);
			showProgressDialog("正在获取...");
			QRBARCodePayEntity.mchtNo=MerchantEntity.getMchtNo();
			QRBARCodePayEntity.payMoney=Utils.yuan2fen(sum);
			// The order number is the timestamp followed by the string from
			// Utils.getFixLenthString(7), so each reload gets a new order.
			QRBARCodePayEntity.orderNo=DateTime+Utils.getFixLenthString(7);
			QRBARCodePayEntity.service="wxDimcodePay";
			QRBARCodePayEntity.versionId="1.0";
			QRBARCodePayEntity.goodsDes=goodDes;
			// The signature is computed last, because entryp reads the fields set just above.
			QRBARCodePayEntity.sign=entryp();
			break;
		case "wxOrderQuery":
			Utils.LogShow("主扫", "查询");
			QRBARCodeQueryEntity.mchtNo=MerchantEntity.getMchtNo();
			// The query asks about the order number that the last pay request produced.
			QRBARCodeQueryEntity.orderNo=QRBARCodePayEntity.orderNo;
			QRBARCodeQueryEntity.versionId="1.0";
			QRBARCodeQueryEntity.service="wxOrderQuery";
			QRBARCodeQueryEntity.sign=entryp();
			break;
		}
	}
	
	/**
	 * 获取二维码数据：字串
	 */
	private void getQRData() {
		try {
			String message = null;
			// The pay request also updates the status text; a query leaves the code and the text
			// on screen as they are.
			switch (httpPath) {
			case "wxDimCodePay":
				getqrcodeState.setText("正在获取支付数据生成二维码...");
				message = new CodePayEntity(mContext, channelType, "qrCode").getMessage();
				break;
			case "wxOrderQuery":
				message = new CodeQueryEntity(mContext, channelType).getMessage();
				break;
			}
			Utils.LogShow("requestMsg", message);
			if (Utils.isNetworkAvailable(this)) {// 网络可用
				new ISOPackage(-1);
				TcpRequest.messtype = 0;
				// With no HOST, no request is sent, so no event will come; only the dialog is
				// closed and a toast is shown.
				if(Utils.isNotEmpty(Construction.HOST)){
					initHttp(httpPath);
					tcpRequest.request(message);
				}else{
					if(showProDialog!=null&&showProDialog.isShow()){
						showProDialog.dismiss();
					}
					ToastManager.show(mContext, "网络解析错误，请稍后重试");
				}
			} else {// 网络不可用
				if(showProDialog!=null&&showProDialog.isShow()){
					showProDialog.dismiss();
				}
				ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
			}
		} catch (Exception e) {
			if(showProDialog!=null&&showProDialog.isShow()){
				showProDialog.dismiss();
			}
			ToastManager.show(mContext, "网络故障，请稍后再试");
			e.printStackTrace();
		}
	}

	/**
	 * 启动网络服务
	 * @param arg 请求的服务路径
	 */
	private void initHttp(String arg) {
		try {
			tcpRequest = null;
			// A new TcpRequest to port 80 is made for every request, with the step name added to
			// the base address. If this throws, tcpRequest stays null, and the request call in
			// getQRData then fails into its catch block.
			tcpRequest = new TcpRequest(FinalConstant.ONLINEPAY+arg, 80);
		} catch (Exception e) {
			ToastManager.show(mContext, "网络异常，请稍后再试");
			e.printStackTrace();
		}
	}

	/**
	 * 接收网络信息
	 * @param msg 网络返回的消息
	 * @throws JSONException
	 */
	public void onEvent(TcpRequest.TcpRequestMessage msg) throws JSONException {
		try {
			// Only code 1 carries a reply; any other code, or a missing JSON key, is sent to the
			// handler as failure 3.
			if (msg.getCode()==1) {
				Utils.LogShow("msg:", new String(msg.getTcpRequestMessage()));
				JSONObject response=msg.getTcpRequestJosnMessage();// 返回的JSON数据
				Message msgInfo=null;
				// The reply is read as the answer to the current step, so httpPath must not change
				// while a request is in flight.
				switch (httpPath) {
				case "wxDimCodePay":
					if("0".equals(response.get("code").toString())){
						mQRCodeEntity = null;
						// The third argument is an empty string, and the "pic" value is the
						// content that resetUI later draws as the QR code.
						mQRCodeEntity = new QRCodeEntity(response.get("buyerId").toString(), response.get("orderNo").toString(),
								"", response.get("totalAmount").toString(), response.get("receiptAmount").toString(),
								response.get("pic").toString());
						msgInfo=new Message();
						msgInfo.what = 2;
						handler.sendMessage(msgInfo);
					}else{
						msgInfo=new Message();
						msgInfo.what = 3;
						msgInfo.obj=response.get("message").toString();
						handler.sendMessage(msgInfo);
					}
					break;
				case "wxOrderQuery":
					if("0".equals(response.get("code").toString())){
						// Code 0 means the order is paid: the reply fields are stored for the
						// result screen, and payResult stops any further polling.
						payDateTime = Utils.assignString(response.get("payDateTime").toString());
						paybuyerId = Utils.assignString(response.get("buyerId").toString());
						totalAmount = Utils.assignString(response.get("totalAmount").toString());
						receiptAmount = Utils.assignString(response.get("receiptAmount").toString());
						payOrderNo = response.get("orderNo").toString();
						msgInfo=new Message();
						msgInfo.what = 2;
						msgInfo.obj="收款成功";
						handler.sendMessage(msgInfo);
						payResult = true;
					}else if("901".equals(response.get("code").toString())){
						getDymaticData();
						msgInfo=new Message();
						msgInfo.what = 5;
						handler.sendMessage(msgInfo);
						payResult = false;
					}else{
						payOrderNo = QRBARCodePayEntity.orderNo;
						receiptAmount = Utils.String2Double2(QRBARCodePayEntity.payMoney,"100");
						msgInfo=new Message();
						msgInfo.what = 2;
						msgInfo.obj=response.get("message").toString();
						handler.sendMessage(msgInfo);
					}
					break;
				}
			} else {
				Message msgInfo=new Message();
				msgInfo.what = 3;
				msgInfo.obj="获取失败，请重试";
				handler.sendMessage(msgInfo);
			}
		} catch (Exception e) {
			Message msgInfo=new Message();
			msgInfo.what = 3;
			msgInfo.obj="获取失败，请重试";
			handler.sendMessage(msgInfo);
			e.printStackTrace();
		}
	}

	
	//网络信息处理
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://刷新或者更改界面
				getQRData();
				break;
			case 2://成功时处理
				if(showProDialog!=null&&showProDialog.isShow()){
					showProDialog.dismiss();
				}
				switch (httpPath) {
				case "wxDimCodePay":
					// On pay success the code is drawn; resetUI then moves to the query step.
					resetUI(0, mQRCodeEntity.getPic());
					break;
				case "wxOrderQuery":
					ToastManager.show(mContext,(String) msg.obj);
					Intent mIntent = new Intent(QRCoderActivity.this,QRResultActivity.class);
					// Only the exact text "收款成功" counts as a paid order; any other text is a
					// server failure message.
					if ("收款成功".equals((String) msg.obj)) {
						mIntent.putExtra("payResultTips", "收款成功");
						mIntent.putExtra("payResultMsg", "");
					} else {
						mIntent.putExtra("payResultMsg",(String) msg.obj);
						mIntent.putExtra("payResultTips", "收款失败");
					}
					mIntent.putExtra("tradeTime", payDateTime);
					mIntent.putExtra("amount", receiptAmount);
					mIntent.putExtra("payOrderNo", payOrderNo);
					mIntent.putExtra("goodDes", goodDes);
					mIntent.putExtra("paybuyerId", paybuyerId);
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					// Result code 1 tells the caller that a payment attempt finished, whatever its
					// outcome.
					Intent resultIntent = new Intent();
					setResult(1, resultIntent);
					finish();
					break;
				}
				break;
			case 3://失败
				if(showProDialog!=null&&showProDialog.isShow()){
					showProDialog.dismiss();
				}
				resetUI(1,(String) msg.obj);
				break;
			// Sets the query path again before sending, so a poll always sends a query even if
			// httpPath was changed meanwhile.
			case 4://查询支付结果
				httpPath="wxOrderQuery";
				getQRData();
				break;
			case 5://启动查询线程
				payResult=false;
				queryThread = new Thread(QRCoderActivity.this);
				queryThread.start();
				break;
			}
		}
	};
	
	/**
	 * 重设UI
	 * @param what 界面状态
	 * @param msg 二维码内容或提示信息
	 */
	private void resetUI(int what, String msg) {
		switch (what) {
		case 0://生成二维码
			// Example: a 1080-pixel-wide screen gives a 720-pixel code.
			QRCoder qrCoder = new QRCoder(qrView, msg,(screenWidth) * 2 / 3, logoBmp);
			qrCoder.createImage();
			getqrcodeState.setText("请使用微信客户端扫一扫二维码");
			// Switching to the query step here starts polling: the first thread posts what 4 at
			// once, and later threads wait five seconds.
			httpPath="wxOrderQuery";
			getDymaticData();
			Message msgInfo=new Message();
			msgInfo.what = 5;
			handler.sendMessage(msgInfo);
			break;
		case 1://二维码生成失败
			qrView.setImageResource(R.drawable.error);
			ToastManager.show(mContext, msg);
			reloadQR_bt.setVisibility(View.VISIBLE);
			getqrcodeState.setText("获取二维码失败，请重新获取");
			break;
		case 2://数据重新加载
			reloadQR_bt.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 初始化view控件
	 */
	private void initView() {
		qrBack=(ImageView) findViewById(R.id.titlelayout_back);
		qrView = (ImageView) findViewById(R.id.qrView);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		getqrcodeState = (TextView) findViewById(R.id.getqrcodeState);//获取二维码状态
		codeJine = (TextView) findViewById(R.id.codeJine);//金额
		reloadQR_bt=(Button) findViewById(R.id.reloadQR_bt);//刷新
	}

	/**
	 * 注册界面控件
	 */
	private void registerEvent() {
		reloadQR_bt.setOnClickListener(this);
		qrBack.setOnClickListener(this);
	}

	/**
	 * 在界面显示金额与标题
	 */
	private void showData2View() {
		// Always two decimals and at least one whole digit, so 12.5 shows as "12.50" and 0.5 as
		// "0.50".
		DecimalFormat decimalFormat = new DecimalFormat("######0.00");
		String tmp = decimalFormat.format(sum);
		codeJine.setText("￥ " + tmp);
		title_tv.setText("二维码收款");
	}

	// 线程轮询操作
	@Override
	public void run() {
		Utils.LogShow("查询", "正在查询"+payResult);
		// A poll thread started before payment was confirmed posts nothing once payResult is true.
		if (!payResult) {
			try {
				Utils.LogShow("查询", "正在查询");
				// An interrupt from onDestroy ends the sleep with InterruptedException, so no what
				// 4 is posted.
				if(!isFirstQuery){
					Thread.sleep(5000);
				}
				isFirstQuery=false;
				Message msgInfo=new Message();
				msgInfo.what = 4;
				handler.sendMessage(msgInfo);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected void onStart() {
		super.onStart();
		// initParams has already registered, so this check stops a second registration when the
		// activity becomes visible.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	};

	protected void onDestroy() {
		try{
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
			if (queryThread != null) {
				// Stops a sleeping poll thread, and the removal below drops any queued message, so
				// no request or new screen follows after destroy.
				queryThread.interrupt();
			}
			handler.removeCallbacksAndMessages(null);
			super.onDestroy();
		}catch(Exception e){
			e.printStackTrace();
		}
	};

	/**
	 * 按下back键，关闭当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event closes the screen; repeats from a held key go to the
			// default handling.
			if (event.getRepeatCount() == 0) {
				closeActivity();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭activity
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	/**
	 * 生成请求签名（MD5）
	 */
	private String entryp() {
		try{
			// The fields are joined as name=value pairs with "&" in a fixed order, and the key is
			// added last. Changing the order or a name changes the digest.
			StringBuffer sb = new StringBuffer();
			switch (httpPath) {
			case "wxDimCodePay":
				sb.append("mchtNo=");
				sb.append(QRBARCodePayEntity.mchtNo);
				sb.append("&");
				sb.append("orderNo=");
				sb.append(QRBARCodePayEntity.orderNo);
				sb.append("&");
				sb.append("service=");
				sb.append(QRBARCodePayEntity.service);
				sb.append("&");
				sb.append("versionId=");
				sb.append(QRBARCodePayEntity.versionId);
				sb.append("&");
				sb.append("payMoney=");
				sb.append(QRBARCodePayEntity.payMoney);
				sb.append("&");
				sb.append("goodName=");
				sb.append(QRBARCodePayEntity.goodsDes);
				sb.append("&");
				sb.append("key=");
				sb.append("YOUR_SIGN_KEY");
				break;
			case "wxOrderQuery":
				sb.append("mchtNo=");
				sb.append(QRBARCodeQueryEntity.mchtNo);
				sb.append("&");
				sb.append("orderNo=");
				sb.append(QRBARCodeQueryEntity.orderNo);
				sb.append("&");
				sb.append("service=");
				sb.append(QRBARCodeQueryEntity.service);
				sb.append("&");
				sb.append("versionId=");
				sb.append(QRBARCodeQueryEntity.versionId);
				sb.append("&");
				sb.append("key=");
				sb.append("YOUR_SIGN_KEY");
				break;
			}
			// The joined string is hashed with Utils.getMD5Encrypt, and the result goes into the
			// entity's sign field.
			return Utils.getMD5Encrypt(sb.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		// On any exception the signature is null, and the request still goes out with a null sign.
		return null;
	}
}

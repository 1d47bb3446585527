/*
 * Shows the receipt for a card transaction, turns it into a PNG and then either uploads it or
 * hands its path back and closes. onCreate reads the Intent extras and merchant data and fills the
 * views; initParams must run before initViewData. When the screen is opened from a swipe (from ==
 * 0), the first window focus calls autoUpload. The handler's messages then chain the steps:
 * TAKESHOT starts TakeShotThread, which runs takeshoot on the UI thread, and takeshoot saves the
 * file and posts UPLOAD. UPLOAD starts runnable on a worker thread, which posts SUCCESS or FIALED.
 * The fields picfile, strDate, isUploaded and state carry progress between these steps.
 */
package com.evdeto.jlpay.rechange.swipcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.merchantmanager.immediatelytoaccount.TradeDispatchActivity;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.UploadingReceiptImage;
import com.evdeto.jltpay.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 刷卡交易凭证
 */
public class TransactionVoucherActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private TextView 
	bankcard_no_tv,	// 银行卡
	merchant_name_tv, // 商户名称
	merchant_no_tv,// 商户编号
	terminal_no_tv,
	refer_no_tv, // 参考号
	trans_type_tv, // 交易类型
	trans_amount_tv, // 交易金额
	trans_date_tv,	// 交易时间
	exp_date_tv, // 卡效期
	iss_no_tv,//发卡机构代码
	acq_no_tv,// 收单机构代码
	auth_no_tv,	// 授权码
	serial_number_tv, // 流水号
	batch_number_tv,//批次号
	reference_tv//备注
	;
	private Button bt_commit;
	private ImageView iv_sign;
	SharedPreferences sharep;
	
	private String cardNo,
	merchantNo, // 商户编号
	TerminalNo,
	merchantName, // 商户名称
	bankcardNo, // 卡号
	transAmount, // 交易金额
	transDate, // 交易时间
	expDate, // 有效期
	authNo, // 授权码
	issNo, // 发卡机构码
	acqNo, // 收单机构码
	serialNumber, // 流水号
	batchNumber, // 批次号
	referNo,//参考号
	reference;//备注
	private TradeInfo.FUNCTION function;//交易类型
	private LinearLayout TransactionVoucher;
	private ScrollView scrollView;
	
	/** 0: 刷卡进来 **/
	private int from = -1;
	/** 上传成功 **/
	private static final int SUCCESS = 0;
	/** 上传失败 **/
	private static final int FIALED = 1;
	/** 截图 **/
	private static final int TAKESHOT = 2;
	/** 上传 **/
	private static final int UPLOAD = 3;
	public ImageLoader imageLoader = null;
	private Date date;
	private String dateStr;
	/**
	 * Set by savePic once a PNG has been written; while it is non-null, autoUpload skips a new
	 * capture and uploads this file again.
	 */
	File picfile = null;
	private static final int ERROR = 5;
	
	/**
	 * strDate is filled in takeshoot and then read by runnable, so the upload always uses the
	 * timestamp of the last capture.
	 */
	private String newcardNo = null, subOfcardno = null, strDate;
	/**
	 * One-shot guard so only the first focus gain starts the automatic upload; later focus
	 * changes, such as closing a dialog, do not.
	 */
	private boolean measure = false;
	private boolean isUploaded = false;
	private enum State
	{
		Commit,
		Exit
	}
	/**
	 * Commit makes the button capture or upload; SUCCESS switches it to Exit, after which the
	 * button only closes the screen.
	 */
	private State state = State.Commit;
	
	/** 刷卡流程成功 **/
	public static final int RESULT_SUCCESS = 0x0001;
	/** 刷卡流程失败 **/
	public static final int RESULT_OTHER = 0x0002;
	
	/** 截图成功 **/
	private static final int TAKESHOT_SUCCESS = 6;
	private Bitmap shotScrollView;
	Runnable takeShotRunnable = null;
	
	/**
	 * Runs off the main thread because the upload does network I/O. Any upload() result other than
	 * 0, or having no network, counts as a failure. Either way exactly one message goes back to
	 * handler, which updates the UI.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			Message msg = new Message();
			if (Utils.isNetworkAvailable(TransactionVoucherActivity.this)) 
			{
				UploadingReceiptImage uploadingImg = new UploadingReceiptImage(picfile,
								MerchantEntity.getMchtNo(), 
								MerchantEntity.getMchtNm(), //mchtName:
								referNo, // 参考号
								transAmount, // 交易金额
								TerminalNo,
								strDate);
				Utils.LogShow("MchtNo", ""+MerchantEntity.getMchtNo());
				Utils.LogShow("MchtNm", ""+MerchantEntity.getMchtNm());
				Utils.LogShow("ref_no", ""+referNo);
				Utils.LogShow("amount", ""+transAmount);
				Utils.LogShow("strDate", ""+strDate);
				Utils.LogShow("termNo", ""+TerminalNo);
				
				if (uploadingImg.upload() == 0) {
					msg.what = SUCCESS;
				}else {
					msg.what = FIALED;
				}
			} else {
				msg.what = FIALED;
			}
			handler.sendMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transaction_voucher);
		try {
			mContext = this;
			sharep = Utils.getLoginMerchantInfo(sharep, mContext);
			TransactionVoucher = (LinearLayout) findViewById(R.id.transactionVoucher);
			// 初始化控件
			initView();
			// 注册事件
			registeredEvents();
			// 注册参数
			initParams();
			// 交易凭证数据显示
			initViewData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化控件
	 * */
	public void initView() {
		merchant_name_tv = (TextView) findViewById(R.id.receipt_merchant_name_tv);
		merchant_no_tv = (TextView) findViewById(R.id.receipt_merchant_no_tv);
		terminal_no_tv = (TextView) findViewById(R.id.receipt_terminal_no_tv);
		bankcard_no_tv = (TextView) findViewById(R.id.receipt_bankcard_no_tv);
		trans_type_tv = (TextView) findViewById(R.id.receipt_trans_type_tv);
		trans_amount_tv = (TextView) findViewById(R.id.receipt_trans_amount_tv);
		trans_date_tv = (TextView) findViewById(R.id.receipt_trans_date_tv);
		iss_no_tv = (TextView) findViewById(R.id.receipt_iss_no_tv);
		acq_no_tv = (TextView) findViewById(R.id.receipt_acq_no_tv);
		auth_no_tv = (TextView) findViewById(R.id.receipt_auth_no_tv);
		refer_no_tv = (TextView) findViewById(R.id.receipt_refer_no_tv);
		serial_number_tv = (TextView) findViewById(R.id.receipt_serial_number_tv);
		batch_number_tv = (TextView) findViewById(R.id.receipt_batch_number_tv);
		exp_date_tv = (TextView) findViewById(R.id.receipt_exp_date_tv);
		reference_tv=(TextView)findViewById(R.id.receipt_reference_tv);
		reference_tv.setVisibility(View.GONE);
		bt_commit=(Button)findViewById(R.id.bt_commit);
		iv_sign=(ImageView)findViewById(R.id.iv_sign);
		scrollView=(ScrollView)findViewById(R.id.sv);
	}

	/**
	 * 注册事件
	 * */
	public void registeredEvents() {
		bt_commit.setOnClickListener(this);
		ViewClickEffect.Click(bt_commit);
	}

	/**
	 * 交易凭证数据显示
	 * */
	public void initViewData() {
		setTitle("交易凭证");
		
		Utils.setText(merchant_no_tv, merchantNo);	
		Utils.setText(terminal_no_tv, TerminalNo);
		Utils.setText(merchant_name_tv, merchantName);
		
		//图片
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
			
			if (bankcardNo.length() > 10) {
			cardNo = bankcardNo;
			subOfcardno = cardNo.substring(6, cardNo.length() - 4);
			// For a 16-digit number, subOfcardno is the six characters at indexes 6 to 11, and the
			// count passed is 16 - 10 = 6. If the number has 10 or fewer characters, newcardNo
			// stays null.
			newcardNo = Utils.Replace2Asterisks(cardNo, subOfcardno, cardNo.length() - 10);
			Utils.LogShow("卡号", newcardNo);
			}
			bankcard_no_tv.setText(newcardNo);
			
			if (function == TradeInfo.FUNCTION.RECHARGE) {
				trans_type_tv.setText("消费(SALE)");
			} else if (function == TradeInfo.FUNCTION.CREPAY) {
	    		trans_type_tv.setText("交易凭证(信用卡还款)");
			} else if (function == TradeInfo.FUNCTION.BANKTRA) {
				trans_type_tv.setText("交易凭证(转账)");
			} else if (function == TradeInfo.FUNCTION.TRANSCANCEL) {
				trans_type_tv.setText("撤销(VOID)");
			} else {
				trans_type_tv.setText("交易凭证");
			}
			
			trans_amount_tv.setText("RMB:" + transAmount);
			Utils.LogShow("交易时间", transDate);
			// SimpleDateFormat.parse throws on bad input instead of returning null. A malformed
			// transDate therefore lands in the catch, and date and dateStr keep their previous
			// values.
			try {
				if (from == 0 ) {
					// The swipe path receives transDate without a year, as ten digits MMddHHmmss,
					// so the current year is prepended to make the full yyyyMMddHHmmss pattern.
					date = new SimpleDateFormat("yyyyMMddHHmmss").parse(Calendar.getInstance().get(Calendar.YEAR) + transDate);
					if (date == null) {
						
					} else {
						dateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
					}
				} else {
					date = new SimpleDateFormat("yyyyMMddHHmmss").parse(transDate);
					if (date == null) {
						
					} else {
						dateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date).toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Utils.LogShow("dateStr", dateStr);
			Utils.setText(trans_date_tv, dateStr);
										
			Utils.setText(iss_no_tv, issNo);
			Utils.setText(acq_no_tv, acqNo);
			Utils.setText(serial_number_tv, serialNumber);
			Utils.setText(batch_number_tv, batchNumber);
			
			// When the swipe path first draws, isUploaded is still false, so the label offers a
			// retry; SUCCESS in handler later changes it to the exit label.
			if(from == 0){
				if(!isUploaded){
					bt_commit.setText("重新上传");
				}else{
					bt_commit.setText("退出");
				}
			}else{
				bt_commit.setText("保存小票");
			}

			if (!Utils.isNotEmpty(authNo)) {
				auth_no_tv.setVisibility(View.GONE);
			} else {
				auth_no_tv.setText(authNo);
			}
			if (!Utils.isNotEmpty(referNo)) {
				refer_no_tv.setVisibility(View.GONE);
			} else {
				refer_no_tv.setText(referNo);
			}

			if (Utils.isNotEmpty(expDate)) {
				// Expiry arrives as four digits, YYMM; for example, 2712 is shown as 2027/12.
				// Input shorter than four characters throws here.
				exp_date_tv.setText("20" + expDate.substring(0, 2) + "/" + expDate.substring(2, 4));
			} else {
				exp_date_tv.setVisibility(View.GONE);
			}
			// The signature image loads asynchronously, which is why the capture is delayed in
			// TakeShotThread.
			imageLoader.displayImage(
					Uri.fromFile(new File(FinalConstant.JLPAY_PATH, "sign.png"))
							.toString(), iv_sign);
				
	}
		
		/** 
		 * 初始化参数变量
		 */
		public void initParams() {
			// Reads TerminalNo from the "applicationData" preferences, replacing the object that
			// onCreate got from Utils.getLoginMerchantInfo.
			sharep = getSharedPreferences("applicationData", MODE_PRIVATE);
			imageLoader = ImageLoader.getInstance(); 
			/**从Intent中拿到交易数据*/
			Intent intent = getIntent();
			from = intent.getIntExtra("From", 0);
			Utils.LogShow("from", ""+from);
			TerminalNo = sharep.getString("TerminalNo", "");
			Utils.LogShow("TerminalNo", ""+TerminalNo);
			merchantName = MerchantEntity.getMchtNm();
			Utils.LogShow("merchantName", ""+merchantName);
			merchantNo =  MerchantEntity.getMchtNo();
			bankcardNo = intent.getStringExtra("cardNo");
			function = (TradeInfo.FUNCTION) intent.getSerializableExtra("transType"); 
			transAmount = intent.getStringExtra("transAmount");
			transDate = intent.getStringExtra("transDate");
			Utils.LogShow("transDate", ""+transDate);
			issNo = intent.getStringExtra("issNo");
			Utils.LogShow("issNo", ""+issNo);
			acqNo = intent.getStringExtra("acqNo");
			serialNumber = intent.getStringExtra("serialNumber");
			Utils.LogShow("serialNumber", ""+serialNumber);
			batchNumber = intent.getStringExtra("batchNumber");
			Utils.LogShow("batchNumber", ""+batchNumber);
			authNo = intent.getStringExtra("authNo");
			referNo=intent.getStringExtra("refNo");
			expDate = intent.getStringExtra("expDate");
			Utils.LogShow("有效期",expDate );
		}
		
	@Override
	protected void onStart() {
		super.onStart();
		// Turns on the layout's drawing cache each time the screen starts; autoUpload and the
		// button handler destroy it before each capture.
		TransactionVoucher.setDrawingCacheEnabled(true);
		TransactionVoucher.setDrawingCacheQuality(1024*1024);
	}
		
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Waiting for focus means the views have been laid out and have real sizes before
		// getBitmapByView measures them.
		if (hasFocus && !measure) {
			measure = true;
			//根据是否上传自动判定
			if(!isUploaded)
				try {
					if(from == 0){
						autoUpload();
					}
				} catch (Exception e) {
					if (null != showProDialog && showProDialog.isShow()) {
						showProDialog.dismiss();
					}
					e.printStackTrace();
				}
		}
	}
	
	/** 
	 * 自动上传 
	 */
	public void autoUpload(){
		// showProgressDialog overwrites the showProDialog field, so any dialog still open is
		// dismissed first to keep it from being orphaned.
		if (null != showProDialog && showProDialog.isShow()) {
			showProDialog.dismiss();
		}
		// Hidden while the upload runs so it cannot be tapped again; message 4 or ERROR in handler
		// shows it again.
		bt_commit.setVisibility(View.GONE);
		showProgressDialog("正在上传小票...");
		if(picfile==null){
			Message msg = new Message();
			msg.what = TAKESHOT;
			handler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.what = UPLOAD;
			handler.sendMessage(msg);
		}
		TransactionVoucher.invalidate();
		TransactionVoucher.destroyDrawingCache();
	}
	
	/**
	 * Returns true only if the path is a directory afterwards, checked again after mkdirs rather
	 * than trusting its result. A regular file already at that path gives false.
	 */
	private static boolean mkdirs(File f) {
		if (f != null) {
			if (!f.exists() || !f.isDirectory()) {
				f.mkdirs();
			}
			if (f.isDirectory()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * takeshoot ignores this return value. If the directory cannot be created, the later
	 * FileOutputStream fails and savePic returns false.
	 */
	private static boolean setOutputDir(String path) {
		File dir = new File(path);
		if (mkdirs(dir)) {
			return true;
		} else {
			return false;
		}
	}
	

	public class TakeShotThread extends Thread{

		@Override
		public void run() {
			try {
				Utils.LogShow("Time1", ""+System.currentTimeMillis());
				// The two-second pause runs on this background thread, so the UI stays responsive.
				// The capture then runs on the main thread, where the views are drawn, and shows
				// whatever has been drawn by then, including the signature that ImageLoader loads
				// asynchronously.
				Thread.sleep(2 * 1000);
				Utils.LogShow("Time2", ""+System.currentTimeMillis());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						takeshoot();
					}
				});
				super.run();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
	}
	
	
	@SuppressLint({ "ResourceAsColor", "SimpleDateFormat", "WorldReadableFiles" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			TransactionVoucher.invalidate();
			TransactionVoucher.destroyDrawingCache();
			// In Commit, the non-swipe branch falls through into default, which only breaks, so
			// each case does a single action.
			switch(state){
			case Exit:
				CloseActivity();
				break;
			case Commit:
				if(from == 0){
					autoUpload();
					return;
				}
				Message msg1 = new Message();
				msg1.what = TAKESHOT;
				handler.sendMessage(msg1);
			default:
				break;
			}
			break;
		// The tips dialog's buttons report to this listener through showTipsDialog, so their ids
		// are handled here alongside bt_commit.
		case R.id.tipsBtCancel:
			tipsDialog.dismiss();
			break;
		case R.id.tipsBtConfirm:
			tipsDialog.dismiss();
			CloseActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 截取凭证并保存为图片，刷卡进来时接着上传
	 */
	public void takeshoot() {
		try {
			// The file name and the upload timestamp come from the transaction's own date, not the
			// current time, so capturing the same receipt twice reuses the same path.
			strDate = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
			setOutputDir(FinalConstant.JLPAY_PATH);
			String picPath = FinalConstant.JLPAY_PATH+strDate+".png";
			
			shotScrollView = getBitmapByView(scrollView);
			// Halves both sides while keeping the aspect ratio, so nothing is cropped; for
			// example, 720x2400 becomes 360x1200.
			shotScrollView = ThumbnailUtils.extractThumbnail(shotScrollView,
							shotScrollView.getWidth() / 2,shotScrollView.getHeight() / 2);
			if(from == 0){
				if(savePic(shotScrollView, picPath)){
					Message msg = new Message();
					// The path without its .png extension is attached, but the UPLOAD case uploads
					// picfile instead.
					msg.obj = FinalConstant.JLPAY_PATH+strDate;
					msg.what = UPLOAD;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(ERROR);
				}
			}else{
				// On this path a failed save posts no message, so the screen stays open with the
				// button visible.
				if(savePic(shotScrollView, picPath)){
					// Publishes the saved path through a static field on TradeDispatchActivity,
					// then closes this screen through TAKESHOT_SUCCESS.
					TradeDispatchActivity.resigntureImgPath = picPath;
					Message msg = new Message();
					msg.what = TAKESHOT_SUCCESS;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			Message errorMsg = new Message();
			errorMsg.what = ERROR;
			handler.sendMessage(errorMsg);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Created on the main thread, so every case runs there, including those posted from the worker
	 * threads, and can touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Message msg1 = new Message();
			switch (msg.what) {
			case SUCCESS:
				ToastManager.show(TransactionVoucherActivity.this, "小票上传成功");
				bt_commit.setText("退出");
				state = State.Exit;
				isUploaded = true;
				
				showProDialog.stopAnimation();
				showProDialog.setContentText("小票上传成功");
				showProDialog.setShowAnimation();
				showProDialog.setprodialogContentImg(R.drawable.right);
				// Message 4 keeps the success icon on screen for two seconds, then dismisses the
				// dialog and shows the button again.
				handler.sendEmptyMessageDelayed(4, 2000);
				
				break;
			case FIALED:
				Utils.LogShow("小票上传", "小票上传失败");
				// state stays Commit and picfile is kept, so the next tap uploads the same file
				// again without capturing a new one.
				bt_commit.setText("重新上传");
				ToastManager.show(TransactionVoucherActivity.this, "小票上传失败,请检查网络或者稍后重试");
				showProDialog.stopAnimation();
				showProDialog.setContentText("小票上传失败");
				showProDialog.setShowAnimation();
				showProDialog.setprodialogContentImg(R.drawable.error);
				handler.sendEmptyMessageDelayed(4, 2000);
				break;
			case TAKESHOT:
				new TakeShotThread().start();
				break;
			case TAKESHOT_SUCCESS:
				ToastManager.show(mContext, "截图成功");
				CloseActivity();
				break;
			case UPLOAD:
				if(from == 0){
					if(shotScrollView != null) {
						Object pic = msg.obj;
					}
					new Thread(runnable).start();
				}
				break;
			case ERROR:
				if (null != showProDialog && showProDialog.isShow()) {
					showProDialog.dismiss();
				}
				ToastManager.show(mContext, "图片上传失败，请重新尝试");
				bt_commit.setVisibility(View.VISIBLE);
				break;
			case 4:
				// 关闭进度框并重新显示按钮
				if (null != showProDialog && showProDialog.isShow()) {
					showProDialog.dismiss();
				}
				bt_commit.setVisibility(View.VISIBLE);
			// Case 4 falls through into default, which only breaks.
			default:
				break;
			}
		}
	};

	/**
	 * 将ScrollView的全部内容绘制成位图
	 */
	public Bitmap getBitmapByView(ScrollView scrollView) {
		int h = 0;
		Bitmap bitmap = null;
		// Adds up the children's heights so the bitmap covers the whole scrolled content, not only
		// the visible part.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
			// RGB_565 has no alpha, so transparent areas would be drawn black; painting the
			// children white avoids that. The background stays white after the capture.
			scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
		}
		Utils.LogShow("Height", ""+h);
		Utils.LogShow("child size", ""+scrollView.getChildCount());
		
		// Uses 2 bytes per pixel; for example, 720x2400 takes 3,456,000 bytes.
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}

	public boolean savePic(Bitmap bitmap, String picturePath) {
		try {
			FileOutputStream fos = new FileOutputStream(picturePath);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			Utils.LogShow("截图", "截屏保存成功");
			// picfile is set only after compress has written to the stream; if creating the stream
			// throws, picfile keeps its earlier value.
			picfile = new File(picturePath);
			fos.flush();
			fos.close();
			return true;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event is consumed, since the method always returns true. Only the first back
		// press acts: before a successful upload it asks for confirmation, and tipsBtConfirm then
		// closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(!isUploaded)
				showTipsDialog("系统提示",
						mContext.getResources().getString(R.string.UploadingReceiptExitTips));
			else
				CloseActivity();
		}
		return true;
	}
	private TipsDiaolg tipsDialog = null;
	private ProgressDialog showProDialog = null;
	// ------弹出框
	public void showTipsDialog(String title,String content) {
		tipsDialog = new TipsDiaolg(this);
		tipsDialog.builder().setCancelable(false);
		tipsDialog.setBtOnclickListener(this);
		tipsDialog.setTitleText(title);
		tipsDialog.setContentText(content);
		tipsDialog.setViewVisiable(0, 1, 0, 1);
		tipsDialog.setBtVisiable(1, 1);
		tipsDialog.show();
	}
	
	// ------进度框
	public void showProgressDialog(String content) {
		showProDialog = new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(content);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
		// Replaces sharep with the login preferences again on each resume.
		sharep = Utils.getLoginMerchantInfo(sharep, mContext);
	}
	
	@Override
	protected void onDestroy() {
		// Frees the captured bitmap's pixel memory when the screen is destroyed.
		if(shotScrollView != null && !shotScrollView.isRecycled()){
			shotScrollView.recycle();
		}
		super.onDestroy();
	}
	
	private void CloseActivity() {
		// The dialog is dismissed before finish so no dialog window outlives the activity.
		if (null != showProDialog && showProDialog.isShow()) {
			showProDialog.dismiss();
		}
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only isUploaded and from are saved; state and picfile start fresh when the activity is
		// recreated.
		outState.putBoolean("isUploaded", isUploaded);
		outState.putInt("from", from);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate has already set the button text. The restored isUploaded
		// therefore affects only the back key and the focus-triggered upload.
		isUploaded = savedInstanceState.getBoolean("isUploaded");
		from = savedInstanceState.getInt("from");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
}

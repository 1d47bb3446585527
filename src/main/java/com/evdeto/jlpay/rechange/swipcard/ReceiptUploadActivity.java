/*
 * Shows a card transaction receipt built from intent extras and the logged-in merchant data, then
 * either uploads it to the host or saves a screenshot of it. When the From extra is 0, the first
 * window focus calls autoUpload: the handler posts TAKESHOT, TakeShotThread waits two seconds and
 * renders the scroll view on the UI thread, and the saved image leads to UPLOAD, which encodes the
 * signature, fills mapcard through ReciptTradeDataPackage and runs the request on a worker thread.
 * The worker reports its outcome through the shared msg field, and the handler updates the dialog,
 * the button and the state. For any other From value, the button only saves the screenshot,
 * records its path in TradeDispatchActivity and closes. Most receipt data sits in static fields of
 * ReciptTradeDataPackage, which initParams fills and CloseActivity resets.
 */
package com.evdeto.jlpay.rechange.swipcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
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

import com.mars.marsview.utils.Bmp2JbigMannger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evdeto.jlpay.entity.DeviceParams;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.ISO8583;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.merchantmanager.immediatelytoaccount.TradeDispatchActivity;
import com.evdeto.jlpay.oapp.TradeTpyeEntity;
import com.evdeto.jlpay.tradedatamannager.ReciptTradeDataPackage;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.imgutils.ImageMannager;
import com.evdeto.jltpay.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReceiptUploadActivity extends Activity implements
		View.OnClickListener {
	// 返回码
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_OTHER = 2;

	/**
	 * Chooses what the commit button does: Commit starts an upload or a screenshot, and Exit
	 * closes the screen. Only the SUCCESS branch and a restored uploaded state switch it to Exit.
	 */
	private enum State {
		Commit, Exit
	};

	/**
	 * Handler message codes. SUCCESS must stay 0, because the upload thread reports success by
	 * leaving a new Message untouched, and its what field is 0; only failures overwrite it with
	 * FIALED. The literal 4 used for the delayed dialog dismissal has no constant here.
	 */
	private final static int SUCCESS = 0;
	private final static int FIALED = 1;
	private final static int TAKESHOT = 2;
	private final static int UPLOAD = 3;
	private final static int TAKESHOT_SUCCESS = 6;
	private final static int ERROR = 5;
	/**
	 * Mode from the From extra, which defaults to 0 when missing: 0 uploads the receipt, and any
	 * other value only saves it as an image. The -1 start value holds only until initParams runs.
	 */
	private int from = -1;
	// merchant
	private TextView merchant_name_tv;
	private TextView merchant_no_tv;
	private TextView terminal_no_tv;
	// card
	private TextView bankcard_no_tv;
	// trade
	private TextView trans_type_tv;
	private TextView trans_amount_tv, trans_date_tv, auth_no_tv;
	// others
	private TextView iss_no_tv, acq_no_tv, serial_number_tv;
	private TextView batch_number_tv, exp_date_tv, reference_tv, refer_no_tv;
	// 签名图片
	private ImageView iv_sign;
	SharedPreferences sharep;
	private Button bt_commit;
	private Context mContext;
	public ImageLoader imageLoader = null;
	/**
	 * autoUpload checks this: while it is null, every upload attempt starts with TAKESHOT.
	 */
	File picfile = null;
	private LinearLayout TransactionVoucher;
	private ScrollView scrollView;
	private String newcardNo = null;
	private String subOfcardno = null;
	private String cardNo = null;
	private String transAmount = null;
	private String transDate = null;
	private TradeInfo.FUNCTION function;
	private String issNo = null;
	private String acqNo = null;
	private Date date;
	private String dateStr;
	private Bitmap shotScrollView;
	private String authNo = null;
	private String strDate;
	private String expDate = null;
	private int[] dataLenghth;
	/**
	 * Set on the first window focus, so the automatic upload runs once per instance and not again
	 * when focus returns, for example after a dialog closes.
	 */
	private boolean measure = false;
	/**
	 * True only after the host accepted the receipt. It picks the button label, lets the back key
	 * close without asking, and survives recreation through the saved instance state.
	 */
	private boolean isUploaded = false;
	/**
	 * Request fields for the upload. ReceiptData2Map fills it, and the UPLOAD branch adds the hex
	 * signature under signJbig before the worker thread reads it.
	 */
	private Map<String, String> mapcard = new HashMap<String, String>();

	private State state = State.Commit;
	Runnable takeShotRunnable = null;
	/**
	 * Shared between the upload thread, which sets its what, and the handler it is sent to. The
	 * runnable replaces it on each run because a Message that has already been sent cannot be sent
	 * again.
	 */
	Message msg = new Message();
	// 上传线程
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 每次上传使用新的消息对象
			msg = new Message();
			// Without a network the request is skipped, and the failure code is sent directly.
			if (Utils.isNetworkAvailable(ReceiptUploadActivity.this)) {
				ISOPackage isotag = new ISOPackage(DeviceParams.DeviceType);
				Utils.LogShow("ISO8583.TraceNo", ISO8583.TraceNo);
				// Blocking request built from the amount, the collected fields and the trade type.
				// It runs here, off the UI thread, and returns a map keyed by ISO 8583 field
				// number.
				Map<Integer, String> tagValueMap = isotag.ReceiptUpaLoad(
						Double.parseDouble(transAmount), mapcard, function);
				responsedata(tagValueMap);
			} else {
				msg.what = FIALED;
			}
			// Sent after responsedata has had its chance to set FIALED. If nothing changed it,
			// what is still 0 and the handler takes the SUCCESS branch.
			handler.sendMessage(msg);
		}
	};
	/**
	 * Created on the main thread, so every view change after a background step goes through these
	 * messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Message message = new Message();
			switch (msg.what) {
			case SUCCESS:
				ToastManager.show(ReceiptUploadActivity.this, "\u5c0f\u7968\u4e0a\u4f20\u6210\u529f");
				bt_commit.setText("\u9000\u51fa");
				// From now on the button closes the screen instead of retrying.
				state = State.Exit;
				isUploaded = true;
				// 弹出上传成功对话框
				showProDialog.stopAnimation();
				showProDialog.setContentText("\u5c0f\u7968\u4e0a\u4f20\u6210\u529f");
				showProDialog.setShowAnimation();
				showProDialog.setprodialogContentImg(R.drawable.right);
				// Code 4 arrives two seconds later to close the result dialog and bring back the
				// button that autoUpload hid.
				handler.sendEmptyMessageDelayed(4, 2000L);
				break;
			case FIALED:
				Utils.LogShow("\u5c0f\u7968\u4e0a\u4f20", "\u5c0f\u7968\u4e0a\u4f20\u5931\u8d25");
				// state stays Commit here, so the relabelled button starts a fresh autoUpload.
				bt_commit.setText("\u91cd\u65b0\u4e0a\u4f20");
				ToastManager.show(ReceiptUploadActivity.this,
						"\u5c0f\u7968\u4e0a\u4f20\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216\u8005\u7a0d\u540e\u91cd\u8bd5");
				// 弹出上传失败对话框
				showProDialog.stopAnimation();
				showProDialog.setContentText("\u5c0f\u7968\u4e0a\u4f20\u5931\u8d25");
				showProDialog.setShowAnimation();
				showProDialog.setprodialogContentImg(R.drawable.error);
				handler.sendEmptyMessageDelayed(4, 2000L);
				break;
			case TAKESHOT:
				// The thread only waits; the drawing itself is posted back to the UI thread.
				new TakeShotThread().start();
				break;
			case UPLOAD:
				// Only upload mode reacts here; in save mode an UPLOAD message does nothing.
				if (from == 0) {
					// 上传图片
					if (shotScrollView != null && msg.obj != null) {
						Bitmap bitmap = null;
						// Reads the stored signature image at 320 by 256 and converts it to JBIG
						// bytes and then to a hex string. The result is kept both in the static
						// package and in mapcard.
						bitmap = Utils.readBitmap(FinalConstant.JLPAY_PATH
								+ "sign.png", 320, 256);
						ReciptTradeDataPackage.signJbig = Utils
								.convertBytesToHex(Bmp2JbigMannger
										.getByteDataFromc(ImageMannager
												.saveFileHighQuality(bitmap),
												bitmap.getWidth(), bitmap
														.getHeight(),
												dataLenghth));
						mapcard.put("signJbig",
								ReciptTradeDataPackage.signJbig);
						Utils.LogShow("signJbig",
								ReciptTradeDataPackage.signJbig);
					}
					// On false no request is made, and the button comes back relabelled for
					// another try.
					if (ReciptTradeDataPackage.ReceiptData2Map(mapcard)) {
						new Thread(runnable).start();
					} else {
						showProDialog.dismiss();
						bt_commit.setVisibility(View.VISIBLE);
						isUploaded = false;
						bt_commit.setText("\u91cd\u65b0\u4e0a\u4f20");
						ToastManager.show(mContext, "\u6570\u636e\u6709\u8bef");
					}
				}
				break;
			// Delayed follow-up from SUCCESS and FIALED.
			case 4:
				if (showProDialog != null && showProDialog.isShow())
					showProDialog.dismiss();
				bt_commit.setVisibility(View.VISIBLE);
				break;
			// Screenshot failure from takeshoot. The button returns with state unchanged, so the
			// user can try again.
			case ERROR:
				if (showProDialog != null && showProDialog.isShow())
					showProDialog.dismiss();
				ToastManager.show(mContext, "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
				bt_commit.setVisibility(View.VISIBLE);
				break;
			// Sent only in save mode, after the image path was handed to TradeDispatchActivity.
			case TAKESHOT_SUCCESS:
				ToastManager.show(mContext, "\u622a\u56fe\u6210\u529f");
				CloseActivity();
				break;
			}
		}
	};
	private TipsDiaolg tipsDialog = null;// 提示框
	private ProgressDialog showProDialog = null;// 进度对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transaction_voucher);
		// Order matters: initParams must run before initViewData, which reads from, function,
		// transAmount and the static receipt fields that initParams sets. Any exception in these
		// steps is only printed, leaving a partly filled screen.
		try {
			mContext = this;
			sharep = Utils.getLoginMerchantInfo(sharep, mContext);
			TransactionVoucher = (LinearLayout) findViewById(R.id.transactionVoucher);
			initView();
			registeredEvents();
			initParams();
			initViewData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化控件
	public void initView() {
		// merchant
		merchant_name_tv = (TextView) findViewById(R.id.receipt_merchant_name_tv);
		merchant_no_tv = (TextView) findViewById(R.id.receipt_merchant_no_tv);
		terminal_no_tv = (TextView) findViewById(R.id.receipt_terminal_no_tv);
		// card
		bankcard_no_tv = (TextView) findViewById(R.id.receipt_bankcard_no_tv);
		// trade
		trans_type_tv = (TextView) findViewById(R.id.receipt_trans_type_tv);
		trans_amount_tv = (TextView) findViewById(R.id.receipt_trans_amount_tv);
		trans_date_tv = (TextView) findViewById(R.id.receipt_trans_date_tv);
		// others
		iss_no_tv = (TextView) findViewById(R.id.receipt_iss_no_tv);
		acq_no_tv = (TextView) findViewById(R.id.receipt_acq_no_tv);
		auth_no_tv = (TextView) findViewById(R.id.receipt_auth_no_tv);
		refer_no_tv = (TextView) findViewById(R.id.receipt_refer_no_tv);
		serial_number_tv = (TextView) findViewById(R.id.receipt_serial_number_tv);
		batch_number_tv = (TextView) findViewById(R.id.receipt_batch_number_tv);
		exp_date_tv = (TextView) findViewById(R.id.receipt_exp_date_tv);
		reference_tv = (TextView) findViewById(R.id.receipt_reference_tv);
		reference_tv.setVisibility(View.GONE);
		// 提交   退出按钮
		bt_commit = (Button) findViewById(R.id.bt_commit);
		// 签名图片
		iv_sign = (ImageView) findViewById(R.id.iv_sign);
		scrollView = (ScrollView) findViewById(R.id.sv);
	}

	/**
	 * @Title: registeredEvents
	 * @return: void
	 * @Description: 按钮注册监听器等
	 */
	public void registeredEvents() {
		bt_commit.setOnClickListener(this);
		ViewClickEffect.Click(bt_commit);
	}

	/**
	 * @Title: initViewData
	 * @return: void
	 * @Description: 显示交易信息
	 */
	public void initViewData() {
		setTitle("\u4ea4\u6613\u51ed\u8bc1");
		// 测试数据
		if (TradeTpyeEntity.AppType == 2) {
			Utils.setText(merchant_no_tv, "847000953993647");
			Utils.setText(terminal_no_tv, "11210001");
			Utils.setText(merchant_name_tv, "201611\u624b\u5237\u6d4b\u8bd51");
		} else {
			Utils.setText(merchant_no_tv, ReciptTradeDataPackage.merchantNo);
			Utils.setText(terminal_no_tv, ReciptTradeDataPackage.terminalNo);
			Utils.setText(merchant_name_tv, ReciptTradeDataPackage.merchantName);
		}
		// Initialises the shared loader through the instance that initParams set; getInstance is
		// static.
		imageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		// Masks only numbers longer than 10 characters. The part between the first six and last
		// four characters is passed with its length, so a 16-digit number gives indices 6 to 11
		// and a count of 6. For shorter numbers newcardNo stays null, and the view gets null text.
		if (ReciptTradeDataPackage.cardNo.length() > 10) {
			cardNo = ReciptTradeDataPackage.cardNo;
			subOfcardno = cardNo.substring(6, cardNo.length() - 4);
			newcardNo = Utils.Replace2Asterisks(cardNo, subOfcardno,
					cardNo.length() - 10);
			Utils.LogShow("\u5361\u53f7", newcardNo);
		}
		bankcard_no_tv.setText(newcardNo);

		// function comes from the transType extra; an unknown or missing type falls through to the
		// generic label.
		if (function == TradeInfo.FUNCTION.RECHARGE) {
			trans_type_tv.setText("\u6d88\u8d39(SALE)");
		} else if (function == TradeInfo.FUNCTION.CREPAY) {
			trans_type_tv.setText("\u4ea4\u6613\u51ed\u8bc1(\u4fe1\u7528\u5361\u8fd8\u6b3e)");
		} else if (function == TradeInfo.FUNCTION.BANKTRA) {
			trans_type_tv.setText("\u4ea4\u6613\u51ed\u8bc1(\u8f6c\u8d26)");
		} else if (function == TradeInfo.FUNCTION.TRANSCANCEL) {
			trans_type_tv.setText("\u64a4\u9500(VOID)");
		} else {
			trans_type_tv.setText("\u4ea4\u6613\u51ed\u8bc1");
		}
		trans_amount_tv.setText("RMB:" + transAmount);
		Utils.LogShow("\u4ea4\u6613\u65f6\u95f4", transDate);
		try {
			// In upload mode transDate holds only month to seconds, so the current year is
			// prepended to fit yyyyMMddHHmmss. In save mode transDate is already the full 14
			// digits. If parsing fails, date and dateStr stay null, and takeshoot later ends in
			// ERROR.
			if (from == 0) {
				date = new SimpleDateFormat("yyyyMMddHHmmss")
						.parse((Calendar.getInstance().get(Calendar.YEAR))
								+ transDate);
				if (date != null) {
					dateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.format(date);
				}
			} else {
				// 存小票
				date = new SimpleDateFormat("yyyyMMddHHmmss").parse(transDate);
				if (date != null) {
					dateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.format(date).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.LogShow("dateStr", dateStr);
		Utils.setText(trans_date_tv, dateStr);
		Utils.setText(iss_no_tv, issNo);
		Utils.setText(acq_no_tv, acqNo);
		Utils.setText(serial_number_tv, ReciptTradeDataPackage.traceNo);
		Utils.setText(batch_number_tv, ReciptTradeDataPackage.batchNumber);
		// Upload mode never shows a first-submit label: the upload starts by itself, so the button
		// already carries the retry label.
		if (from == 0) {
			if (!isUploaded) {
				bt_commit.setText("\u91cd\u65b0\u4e0a\u4f20");
			} else {
				bt_commit.setText("\u9000\u51fa");
			}
		} else {
			bt_commit.setText("\u4fdd\u5b58\u5c0f\u7968");
		}
		if (!Utils.isNotEmpty(authNo)) {
			auth_no_tv.setVisibility(View.GONE);
		} else {
			auth_no_tv.setText(authNo);
		}
		if (!Utils.isNotEmpty(ReciptTradeDataPackage.refNo)) {
			refer_no_tv.setVisibility(View.GONE);
		} else {
			refer_no_tv.setText(ReciptTradeDataPackage.refNo);
		}

		// expDate is read as two year digits followed by two month digits, and it must have at
		// least four characters.
		if (Utils.isNotEmpty(expDate)) {
			exp_date_tv.setText("20" + expDate.substring(0, 2) + "/"// eg: 2030/02
					+ expDate.substring(2, 4));
		} else {
			exp_date_tv.setVisibility(View.GONE);
		}
		// The same sign.png is read again later, scaled, for the JBIG signature.
		iv_sign.setImageBitmap(Utils.readBitMap(FinalConstant.JLPAY_PATH
				+ "sign.png"));
	}

	/**
	 * @Title: initParams
	 * @return: void
	 * @Description: 从上一个页面获取的一些参数
	 */
	public void initParams() {
		sharep = getApplicationContext().getSharedPreferences("applicationData",
				Context.MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();
		Intent intent = getIntent();
		// A missing extra means 0, so an intent without From runs in upload mode.
		from = intent.getIntExtra("From", 0);
		Utils.LogShow("from", "" + from);
		// 统一化数据源
		ReciptTradeDataPackage.terminalNo = sharep.getString(
				"TerminalNo", "");
		ReciptTradeDataPackage.traceNo = sharep.getString(
				"TraceNo", "");
		Utils.LogShow("TerminalNo",
				"" + ReciptTradeDataPackage.terminalNo);
		ReciptTradeDataPackage.merchantName = MerchantEntity.getMchtNm();
		Utils.LogShow("merchantName",
				"" + ReciptTradeDataPackage.merchantName);
		ReciptTradeDataPackage.merchantNo = MerchantEntity.getMchtNo();
		// 商户上传小票界面获取数据
		ReciptTradeDataPackage.cardNo = intent.getStringExtra("cardNo");
		function = (TradeInfo.FUNCTION) intent.getSerializableExtra("transType");
		transAmount = intent.getStringExtra("transAmount");
		transDate = intent.getStringExtra("transDate");
		// tradeDate prepends the current year, like the display date. settleTradeDate takes the
		// first four characters of transDate, which in the 10-digit form are month and day.
		// transDate must be non-null and at least four long here, or the exception cuts short the
		// setup in onCreate.
		ReciptTradeDataPackage.tradeDate = Calendar.getInstance().get(
				Calendar.YEAR)
				+ transDate;
		ReciptTradeDataPackage.settleTradeDate = transDate.substring(0, 4);
		Utils.LogShow("transDate", "" + transDate);
		issNo = intent.getStringExtra("issNo");
		ReciptTradeDataPackage.issNo = issNo;
		Utils.LogShow("issNo", "" + issNo);
		acqNo = intent.getStringExtra("acqNo");
		ReciptTradeDataPackage.acqNo = acqNo;
		ReciptTradeDataPackage.traceNo = intent.getStringExtra("serialNumber");
		Utils.LogShow("serialNumber", "" + ReciptTradeDataPackage.traceNo);
		ReciptTradeDataPackage.batchNumber = intent
				.getStringExtra("batchNumber");
		Utils.LogShow("batchNumber",
				"" + ReciptTradeDataPackage.batchNumber);
		authNo = intent.getStringExtra("authNo");
		ReciptTradeDataPackage.authNo = authNo;
		ReciptTradeDataPackage.refNo = intent.getStringExtra("refNo");
		expDate = intent.getStringExtra("expDate");
		ReciptTradeDataPackage.expDate = expDate;
		Utils.LogShow("\u6709\u6548\u671f", ReciptTradeDataPackage.expDate);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The drawing cache is enabled on the receipt layout at every start; autoUpload and the
		// button destroy it after use.
		TransactionVoucher.setDrawingCacheEnabled(true);// Set to allow cache
		// Set the size of the cache photos scalable
		TransactionVoucher.setDrawingCacheQuality(1048576);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Waiting for focus means the views are laid out with real sizes before any screenshot is
		// taken.
		if (hasFocus && !measure) {
			measure = true;
			if (!isUploaded) {
				try {
					if (from == 0) {
						autoUpload();
					}
				} catch (Exception e) {
					if (showProDialog != null && showProDialog.isShow())
						showProDialog.dismiss();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The messages it sends are handled only after it returns, so the dialog and the hidden button
	 * are in place first.
	 */
	public void autoUpload() {
		if (showProDialog != null && showProDialog.isShow())
			showProDialog.dismiss();
		// The button stays hidden until the attempt ends, so an upload in progress cannot be
		// started again.
		bt_commit.setVisibility(View.GONE);
		showProgressDialog("\u6b63\u5728\u4e0a\u4f20\u5c0f\u7968...");
		if (picfile == null) {
			//发送截图的消息
			Message message = new Message();
			message.what = TAKESHOT;
			handler.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = UPLOAD;
			handler.sendMessage(message);
		}
		TransactionVoucher.invalidate();
		TransactionVoucher.destroyDrawingCache();
	}

	@Override
	public void onClick(View v) {
		// The two tips ids come from the back-key confirm dialog, which registers this activity as
		// its listener.
		switch (v.getId()) {
		case R.id.tipsBtCancel:
			tipsDialog.dismiss();
			break;
		case R.id.tipsBtConfirm:
			tipsDialog.dismiss();
			CloseActivity();// 退出
			break;
		case R.id.bt_commit:
			TransactionVoucher.invalidate();
			TransactionVoucher.destroyDrawingCache();
			switch (state) {
			case Exit:
				CloseActivity();// 退出
				return;
			case Commit:
				// In save mode a tap only takes and saves the screenshot, with no progress dialog.
				if (from == 0) {
					autoUpload();// 上传签名
				} else {
					Message message = new Message();
					message.what = TAKESHOT;
					handler.sendMessage(message);
				}
				return;
			}
			break;
		}

	}

	/**
	 * Field 39 is the ISO 8583 response code, and only "00" counts as success. A null map, a
	 * missing field or any other code is reported as failure.
	 */
	private void responsedata(Map<Integer, String> map) {
		if (map != null) {
			if (map.get(39) != null && map.get(39).equals("00")) {
				// 交易成功
				runDataFunction(map);
			} else {
				runDataError(map);
			}
		} else {
			runDataError(map);
		}
	}

	private void runDataFunction(final Map<Integer, String> map) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Runs on the upload thread and writes the shared msg before the runnable sends it.
	 */
	private void runDataError(final Map<Integer, String> map) {
		msg.what = FIALED;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Sleeps two seconds on its own thread, so the UI thread stays free while the layout settles,
	 * then posts takeshoot to the UI thread, since views are drawn there. An interrupt skips the
	 * screenshot, and no message is sent.
	 */
	public class TakeShotThread extends Thread {
		@Override
		public void run() {
			try {
				// 等待界面数据加载完全后再截图
				Utils.LogShow("Time1", "" + System.currentTimeMillis());
				Thread.sleep(2000);
				Utils.LogShow("Time2", "" + System.currentTimeMillis());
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

	private void takeshoot() {
		try {
			// The file is named after the transaction time, so a second capture of the same
			// receipt overwrites the first. A null date throws here and ends in ERROR.
			strDate = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
			Utils.setOutputDir(FinalConstant.JLPAY_PATH);
			String picPath = FinalConstant.JLPAY_PATH + strDate + ".png";
			shotScrollView = getBitmapByView(scrollView);
			// Halves both sides: a 720 by 2400 capture becomes 360 by 1200.
			shotScrollView = ThumbnailUtils.extractThumbnail(shotScrollView,
					shotScrollView.getWidth() / 2,
					shotScrollView.getHeight() / 2);
			if (from == 0) {
				if (Utils.savePic(shotScrollView, FinalConstant.JLPAY_PATH,
						picPath)) {
					Message message = new Message();
					message.what = UPLOAD;
					// The path without the .png suffix; the UPLOAD branch only checks that it is
					// non-null.
					message.obj = FinalConstant.JLPAY_PATH + strDate;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(ERROR);
				}
			} else {
				// In save mode a failed save sends no message, so the screen stays open with the
				// button still visible.
				if (Utils.savePic(shotScrollView, FinalConstant.JLPAY_PATH,
						picPath)) {
					TradeDispatchActivity.resigntureImgPath = picPath;
					Message message = new Message();
					message.what = TAKESHOT_SUCCESS;
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			Message message = new Message();
			message.what = ERROR;
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}

	/**
	 * Renders the whole scroll content, not just the visible part. The bitmap height is the sum of
	 * the children's heights, and each child is given a white background so the opaque RGB_565
	 * capture shows the receipt on white.
	 */
	private Bitmap getBitmapByView(ScrollView scrollView) {
		int h = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
			scrollView.getChildAt(i).setBackgroundColor(
					Color.parseColor("#ffffff"));
		}
		Utils.LogShow("Height", "" + h);
		Utils.LogShow("child size",
				"" + (scrollView.getChildCount() + ""));
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, not auto-repeats. Returning true for every key swallows
		// back and all other keys, so leaving always goes through the dialog or CloseActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!isUploaded) {
				showTipsDialog("\u7cfb\u7edf\u63d0\u793a",
						mContext.getResources().getString(
								R.string.UploadingReceiptExitTips));
			} else {
				CloseActivity();
			}
		}
		return true;
	}

	public void showTipsDialog(String title, String content) {
		tipsDialog = new TipsDiaolg(this);
		tipsDialog.builder().setCancelable(false);
		tipsDialog.setBtOnclickListener(this);
		tipsDialog.setTitleText(title);
		tipsDialog.setContentText(content);
		tipsDialog.setViewVisiable(0, 1, 0, 1);
		tipsDialog.setBtVisiable(1, 1);
		tipsDialog.show();
	}

	public void showProgressDialog(String title) {
		showProDialog = new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(title);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
		sharep = Utils.getLoginMerchantInfo(sharep, mContext);
	}

	@Override
	protected void onDestroy() {
		// Frees the screenshot pixels, which are used only within this instance.
		if (shotScrollView != null && !shotScrollView.isRecycled()) {
			shotScrollView.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Every exit path ends here. It clears the static receipt data so the next receipt starts
	 * empty, then finishes with the slide animation.
	 */
	private void CloseActivity() {
		if (showProDialog != null && showProDialog.isShow())
			showProDialog.dismiss();
		ReciptTradeDataPackage.resetTradeDataParams();
		finish();
		overridePendingTransition(R.anim.push_right_out,
				R.anim.push_right_in);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the upload flag and the mode survive recreation; the other receipt fields are
		// rebuilt from the intent in onCreate.
		outState.putBoolean("isUploaded", isUploaded);
		outState.putInt("from", from);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		isUploaded = savedInstanceState.getBoolean("isUploaded");
		from = savedInstanceState.getInt("from");
		// Runs after onCreate has labelled the button from a false isUploaded, so the label and
		// state are corrected here for an uploaded receipt. Because measure starts false again,
		// the focus handler skips the upload only because isUploaded is now true.
		if (isUploaded) {
			state = State.Exit;
			bt_commit.setText("\u9000\u51fa");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}

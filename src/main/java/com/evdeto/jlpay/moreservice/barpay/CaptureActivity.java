/*
 * Runs a live camera barcode scanner for a payment whose amount, channel and goods description
 * arrive in the launching intent. The first decoded text is passed on, together with those values,
 * to ResultActivity. The camera opens only once a preview surface exists: onResume opens it
 * directly if the surface survived, otherwise surfaceCreated does. onPause stops the decode
 * handler and closes the driver. A button can launch QRCoderActivity instead, and a result code of
 * 1 from that screen closes this one too.
 */
package com.evdeto.jlpay.moreservice.barpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.evdeto.jlpay.moreservice.qrpay.QRCoderActivity;
import com.evdeto.jlpay.zxing.android.BeepManager;
import com.evdeto.jlpay.zxing.android.CaptureActivityHandler;
import com.evdeto.jlpay.zxing.android.FinishListener;
import com.evdeto.jlpay.zxing.android.InactivityTimer;
import com.evdeto.jlpay.zxing.camera.CameraManager;
import com.evdeto.jlpay.zxing.view.ViewfinderView;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, OnClickListener {

	private static final String TAG = CaptureActivity.class.getSimpleName();
	private CameraManager cameraManager;
	private CaptureActivityHandler mHandler;
	  /**
	   * This field is static, so it is shared by all instances. initComponent resets it to onecode
	   * each time, and onDestroy writes it to the default preferences.
	   */
	  public static String currentState;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private SurfaceView surfaceView;
	//返回按钮
	private ImageView back;
	//生成二维码按钮
	private TextView qrpay_layout;
	//标题
	private TextView title_tv;
	public SharedPreferences mSharedPreferences;
	private static final Collection<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = EnumSet
			.of(ResultMetadataType.ISSUE_NUMBER,
					ResultMetadataType.SUGGESTED_PRICE,
					ResultMetadataType.ERROR_CORRECTION_LEVEL,
					ResultMetadataType.POSSIBLE_COUNTRY);
	private SurfaceHolder surfaceHolder;

	/**
	 * Parsed from the amount extra. It is sent on as a string to ResultActivity but as a double
	 * extra to QRCoderActivity.
	 */
	private double sum = 0.0;
	private String channel = null;
	private String goodDes = null;
	/**
	 * Set once a live decode has launched ResultActivity. After that, the back key no longer calls
	 * closeActivity.
	 */
	private boolean scanFlag = false;
	private Context mContext = null;
	SharedPreferences sharep;
	// 获取屏幕的宽和高
	private int mCropWidth = 0;
	/**
	 * The screen height is recorded, but only the width sizes the framing rectangle in initCamera.
	 */
	private int mCropHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features are requested in initSetting, which must run before setContentView
			// for requestWindowFeature to take effect.
			getScreenWidthHight();
			initSetting();
			setContentView(R.layout.activity_capture);

			MyApplication.getInstance().addHomeActivity(this);

			// initParams catches its own errors and calls finish(). That does not stop this
			// method, so the views and listeners below are still set up.
			initParams();

			initComponent();

			initView();

			initEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getScreenWidthHight() {
		WindowManager manager = getWindowManager();
		DisplayMetrics out = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(out);

		mCropWidth = out.widthPixels;
		mCropHeight = out.heightPixels;
	}

	/**
	 * A missing or non-numeric amount makes parseDouble throw; this is caught here and finishes
	 * the activity. Channel and description may be null and are only logged.
	 */
	private void initParams() throws NumberFormatException {
		try {
		mContext = this;
		sharep=Utils.getLoginMerchantInfo(sharep, mContext);
		//接收传过来的金额，支付方式等值
		Intent it = getIntent();
		sum = Double.parseDouble(it.getStringExtra("amount"));
		channel = it.getStringExtra("channelType");
		goodDes = it.getStringExtra("goodDes");
		
			Utils.LogShow("收款金额", "" + sum);
			Utils.LogShow("收款方式", "" + channel);
			Utils.LogShow("收款商品", "" + goodDes);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	private void initSetting() {
		// 防止自动息屏
		Window mWindow = getWindow();
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 去除标题栏，固定为Portrait模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void initComponent() {
		// hasSurface starts false, so onResume installs the surface callback instead of opening
		// the camera on a surface that does not yet exist.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		  // 初始化扫码状态，默认状态为一维码
		  currentState = "onecode";
		  Utils.LogShow("currentState", ""+currentState);
		  
		cameraManager = new CameraManager(getApplication());
	}

	private void initView() {
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		back = (ImageView) findViewById(R.id.titlelayout_back);
		qrpay_layout = (TextView) findViewById(R.id.qrpay_layout);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		title_tv.setText("扫一扫");
	}

	private void initEvent() {
		back.setOnClickListener(this);
		qrpay_layout.setOnClickListener(this);
	}

	  // 设置扫码模式
	  private void setScanType() {
	    // Both known states make the viewfinder visible. Any other value, including null, leaves
	    // its visibility unchanged.
	    if ((currentState != null) && (currentState.equals("onecode"))) {
	        viewfinderView.setVisibility(View.VISIBLE);
	        return;
	    }
	    if ((currentState != null) && (currentState.equals("qrcode"))) {
	        viewfinderView.setVisibility(View.VISIBLE);
	    }
	  }

	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
		sharep=Utils.getLoginMerchantInfo(sharep, mContext);
		
		// The viewfinder is looked up and given the camera manager on every resume, before
		// setScanType and resetStatusView use it.
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);

		surfaceHolder = surfaceView.getHolder();
		setScanType();

		resetStatusView();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}

		beepManager.updatePrefs();

		inactivityTimer.onResume();
	}

	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Opens the camera on the given surface, creates the decode handler if none exists, then sets
	 * a square framing rectangle 0.7 times the screen width. On a 1080-pixel-wide screen that
	 * gives 756 by 756. A call while the camera is already open returns early, so onResume and
	 * surfaceCreated cannot open it twice. Failures while opening or starting the preview show an
	 * error dialog.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// Creating the handler starts the preview, which can also throw a
			// RuntimeException.
			if (mHandler == null) {
				// onPause sets the handler to null, so each resume builds a new one here.
				mHandler = new CaptureActivityHandler(this, decodeFormats,
						decodeHints, characterSet, cameraManager);
			}
			viewfinderView.refreshDrawableState();
			// 手动设置正方形取景框，边长为屏幕宽度的0.7倍
			
				cameraManager
						.setManualFramingRect((int) (mCropWidth * 0.7),
								(int) (mCropWidth * 0.7));
			      viewfinderView.refreshDrawableState();
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	@Override
	protected void onPause() {
		// The decode handler is stopped before the camera driver is closed.
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
		inactivityTimer.onPause();
		cameraManager.closeDriver();
		// If no surface was created, the callback added in onResume is still registered. Removing
		// it here keeps surfaceCreated from opening the camera while paused.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		saveScanTypeToSp();
		super.onDestroy();
	}

	/***
	 * Save ScanType to SharedPreferences
	 */
	private void saveScanTypeToSp() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("currentState", currentState);
		editor.commit();
	}

	/**
	 * Handler scan result,拍摄成功后处理代码
	 * 
	 * @param result
	 * @param barcode
	 * @param scaleFactor
	 */
	public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
		// Only decodes that come with a bitmap count as live scans. For those, it beeps, sets
		// scanFlag, passes the decoded text and payment values to ResultActivity, and finishes.
		// With a null bitmap, only the inactivity timer is touched.
		inactivityTimer.onActivity();
		boolean fromLiveScan = barcode != null;

		if (fromLiveScan) {
			beepManager.playBeepSoundAndVibrate();
			scanFlag = true;
			
			Intent intent = new Intent();
			intent.setClass(this, ResultActivity.class);
			intent.putExtra("channelType", channel);
			// The amount goes as text: 12.5 becomes "12.5" and a whole 100 becomes "100.0".
			intent.putExtra("amount", "" + this.sum);
			intent.putExtra("goodDes", this.goodDes);
			intent.putExtra("resultString", result.getText());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// hasSurface keeps the camera from being opened twice for one surface. surfaceDestroyed
		// clears it, so the next surface creation opens the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(surfaceHolder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Posts restart_preview to the decode handler after delayMS. When there is no handler, as
	 * before the camera starts or after a pause, only the viewfinder is made visible.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
		resetStatusView();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always consumes the key and posts an immediate preview restart. The screen closes
		// only if no scan has launched ResultActivity yet.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			restartPreviewAfterDelay(0L);
			if(!scanFlag){
				//关闭当前Activity页面
				closeActivity();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 关闭当前Activity页面
	 */
	private void closeActivity(){
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qrpay_layout:
			
			Utils.LogShow("点击事件", "生成二维码点击事件");
			// 生成二维码结果输入框
			try {
				Intent it = new Intent(CaptureActivity.this, QRCoderActivity.class);
				// The amount is sent as a double here, unlike the string sent to ResultActivity.
				// Channel and description are joined to an empty string, so a null value becomes
				// the text "null".
				it.putExtra("amount", sum);
				it.putExtra("channelType", "" + channel);
				it.putExtra("goodDes", "" + goodDes);
				startActivityForResult(it, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
			case R.id.titlelayout_back:
				Utils.LogShow("点击事件", "返回点击事件");
				closeActivity();
				
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int i,int j,Intent intent){
		super.onActivityResult(i, j, intent);
		// Only the result code is checked, and the request code is ignored. A result code of 1
		// from the QR screen also closes this screen.
		if(j==1){
			//关闭当前Activity页面
			closeActivity();
		}
	}
}

/*
 * Collects a bank card's number, holder name, ID number, phone and card type from a form, has the
 * user photograph the card front with the camera, and posts it all as a UTF-8 multipart request
 * from a background thread. The submit click validates the input, shows a non-cancellable progress
 * dialog and starts `runnable`. `uploadCardInfo` stores the server's code and message in fields
 * that the main-thread `handler` later reads to close the page or show a toast. The photo is
 * reached through the tips dialog, a permission check under request code 110, then `doWork`, which
 * launches the camera and keeps its target in `file` for `onActivityResult`.
 */
package com.evdeto.jlpay.merchantmanager.t0validate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.MyPermissions;
import com.evdeto.jltpay.utils.PermissionUtils;
import com.evdeto.jltpay.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 添加卡验证
 */
@SuppressLint("SdCardPath")
public class AddcardActivity extends MyBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		PermissionUtils.OnPermissionsPass {
	/**提交按钮**/
	private TextView cardvalidateSubmit = null;
	
	private EditText t0cardNoValidate;
	private EditText t0cardNameValidate;
	private EditText t0identityNoValidate;
	private EditText t0telValidate;

	private ImageView cardValidate_back;
	private ImageView t0cardFrontImg;
	
	SharedPreferences sharep;
	private Context mContext;
	private String cardNo;
	private String cardName;
	private String identityNo;
	private String tele;
	/**
	 * Starts as "12", the same value the credit button sets, so submitting without touching the
	 * radio group sends "12"; the other button switches it to "11".
	 */
	private String cardType = "12";//信用卡
	/**
	 * Set only in onActivityResult, so it stays null until a photo is accepted, and getInputData
	 * then refuses to submit.
	 */
	private String imgPath;
	/**
	 * Written by the worker thread in uploadCardInfo and read on the main thread by handler,
	 * together with responseMsg.
	 */
	private int responseCode;
	private String responseMsg;
	private boolean isUploadImg = false;
	private Bitmap cardImgBitmap = null;
	
	private RadioGroup radioGroup;
	private RadioButton creditCardRBt;
	private RadioButton depositCardRbt;
	private ProgressDialog showProDialog = null;
	
	@Override
	public void onCreate() {
		this.setContentView(R.layout.activity_addcard);
	}
	
	@Override
	public void initUI() {
		initUIView();
	}

	@Override
	public void registerEvent() {
		cardValidate_back.setOnClickListener(this);
		cardvalidateSubmit.setOnClickListener(this);
		t0cardFrontImg.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void initParams() {
		mContext = this;
		sharep = Utils.getLoginMerchantInfo(sharep, mContext);
		MyApplication.getInstance().addActivity(this);
	}
	
	private void initUIView() {
		t0cardNameValidate = (EditText)findViewById(R.id.t0cardNameValidate);
		t0cardNoValidate = (EditText)findViewById(R.id.t0cardNoValidate);
		t0identityNoValidate = (EditText)findViewById(R.id.t0identityNoValidate);
		t0telValidate = (EditText)findViewById(R.id.t0telValidate);
		
		cardvalidateSubmit = (TextView)findViewById(R.id.cardvalidateSubmit);
		t0cardFrontImg = (ImageView)findViewById(R.id.t0cardFrontImg);
		cardValidate_back = (ImageView) findViewById(R.id.cardValidate_back);
		
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		creditCardRBt = (RadioButton)findViewById(R.id.creditCardRBt);
		depositCardRbt = (RadioButton)findViewById(R.id.depositCardRbt);
	}
	
	/**
	 * Must run before uploadCardInfo because it fills cardNo, cardName, identityNo and tele from
	 * the trimmed form text. It returns true only when each of these, the merchant number, the
	 * photo path and cardType passes Utils.isNotEmpty.
	 */
	private boolean getInputData() {
		cardNo = t0cardNoValidate.getText().toString().trim();
		cardName = t0cardNameValidate.getText().toString().trim();
		identityNo = t0identityNoValidate.getText().toString().trim();
		tele = t0telValidate.getText().toString().trim();
		
		boolean isCanRun = Utils.isNotEmpty(cardNo) && Utils.isNotEmpty(cardName) && Utils.isNotEmpty(MerchantEntity.getMchtNo()) && Utils.isNotEmpty(imgPath) && Utils.isNotEmpty(identityNo)
				&& Utils.isNotEmpty(tele) && Utils.isNotEmpty(cardType);

		Utils.LogShow("cardNo", cardNo);
		Utils.LogShow("cardName", cardName);
		Utils.LogShow("identityNo", identityNo);
		Utils.LogShow("tele", tele);
		Utils.LogShow("cardType", cardType);
		
		return isCanRun;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cardValidate_back:
				closeActivtiy();
				break;
			case R.id.cardvalidateSubmit:
				if(getInputData()) {
					//判断输入的内容是否合法
					if(cardName.length()>=2 && cardNo.length()>=15 && cardNo.length()<=20 && Utils.isPhone(tele)) {
						// Network is checked here to avoid opening the dialog, and again inside
						// runnable because the state can change before the thread runs.
						if ( Utils.isNetworkAvailable(this)) {
							showProgressDialog("正在提交...");
							new Thread(runnable).start();
						} else {
							ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
						}
						
					} else {
						if(cardName.length()<2) {
							ToastManager.show(mContext, "持卡人姓名长度不正确，请重新填写");
						} else if(!Utils.isPhone(tele)){
							ToastManager.show(mContext, "请填写正确的手机号");
						}else {
							ToastManager.show(mContext, "卡号长度不正确，请重新填写");
						}
					}
				} else {
					ToastManager.show(mContext, "请填写必要项");
				}
				break;
			case R.id.t0cardFrontImg:
				showTipsDialog("上传银行卡正面照", "拍照");
				break;
			// This click comes from the tips dialog, because showTipsDialog registers this
			// activity as its button listener.
			case R.id.tipsBtConfirm:
				if (tipsDialog != null && tipsDialog.isShowing()) {
					tipsDialog.dismiss();
				}
				// 检测拍照及读写存储的权限
				PermissionUtils.checkPermissions(AddcardActivity.this, 110,
						AddcardActivity.this, MyPermissions.CAMERA, MyPermissions.READ_EXTERNAL_STORAGE,
						MyPermissions.WRITE_EXTERNAL_STORAGE);
				break;
		}
	}
	
	/**提交进度**/
	public void showProgressDialog(String msg) {
		showProDialog = new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(msg);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any successful activity result takes this path.
		if(resultCode==RESULT_OK) {
			try {
				// file is the camera target set by doWork; if it is null, imgPath keeps its
				// earlier value.
				if(null != this.file) {
					imgPath = this.file.getAbsolutePath();
				}
				// The rotation is read from the original capture before the image is decoded into
				// a new copy.
				int degree = Utils.readPictureDegree(imgPath);
				if(Utils.checkImgType(imgPath)) {
					if(null!=cardImgBitmap && !cardImgBitmap.isRecycled()) {
						cardImgBitmap.recycle();
					}
					// The previous bitmap was recycled just above before being replaced.
					// readBitMap is given validate.jpg under CARDVALIDATE_PATH as its output path,
					// and imgPath is switched to that path afterwards, so the upload sends that
					// copy, not the camera's temp file.
					cardImgBitmap = Utils.readBitMap(mContext, imgPath, 4, 0, FinalConstant.CARDVALIDATE_PATH+"validate.jpg", degree);
					t0cardFrontImg.setImageBitmap(cardImgBitmap);
					imgPath = FinalConstant.CARDVALIDATE_PATH+"validate.jpg";
					Utils.LogShow("卡验证图片地址", imgPath);
				} else {
					ToastManager.show(mContext, "请选择正确的图片格式(jpg/png)");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 网络请求
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			// Sends what 0 when the server code is 0 and 1 for anything else, including the -1
			// from a failed request.
			Message msg = new Message();
			try {
				if (Utils.isNetworkAvailable(AddcardActivity.this)) {
					// Cleared so a failure that carries no server message ends in "上传失败[99]"
					// instead of an older message. For example, a timeout sets responseCode to -1
					// but never touches responseMsg.
					responseMsg = "";
					int result = uploadCardInfo();
					if (result==0) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}
					handler.sendMessage(msg);
				} else {
					responseMsg = "当前网络不可用，请检查您的网络";
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} ;
	
	/**
	 * 上传卡信息
	 * @return 服务端返回码，异常时为-1
	 */
	@SuppressWarnings("deprecation")
	private int uploadCardInfo() {
		// The part names below are the fields the server reads. Any exception (network, a body
		// that is not JSON, a missing key, a non-numeric code) sets responseCode to -1.
		HttpPost httpPost = new HttpPost(FinalConstant.CARDUPLOAD);
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		HttpClient httpClient = null;
		BufferedReader reader = null;
		try {
			multipartEntity.addPart("mchtNo", new StringBody(MerchantEntity.getMchtNo().trim(), Charset.forName("UTF-8")));
			multipartEntity.addPart("cardId", new StringBody(cardNo.trim(), Charset.forName("UTF-8")));
			multipartEntity.addPart("cardUserName", new StringBody(cardName.trim(), Charset.forName("UTF-8")));
			multipartEntity.addPart("identityNo", new StringBody(identityNo.trim(), Charset.forName("UTF-8")));
			multipartEntity.addPart("cardType", new StringBody(cardType.trim(), Charset.forName("UTF-8")));
			multipartEntity.addPart("telephone", new StringBody(tele.trim(), Charset.forName("UTF-8")));
			// imgPath here is the validate.jpg copy written in onActivityResult.
			multipartEntity.addPart("cardPhoto", new FileBody(new File(imgPath)));

			httpClient = new DefaultHttpClient();
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost);
			
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()
					, "UTF-8"));
			StringBuilder sBuilder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sBuilder.append(line);
			}
			JSONObject jsObject = new JSONObject(sBuilder.toString());
			// For example, a body of {"code":"0","message":"ok"} gives responseCode 0, and handler
			// takes case 0.
			this.responseCode = Integer.parseInt(jsObject.getString("code").trim());
			this.responseMsg = jsObject.getString("message").trim();
			Utils.LogShow("上传卡", sBuilder.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			this.responseCode = -1;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		// Returns the field as just set, so the caller and handler see the same code.
		return responseCode;
	}
	
	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where
	 * dismissing dialogs, toasts and finish are done. The progress dialog is dismissed before
	 * either outcome.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (null != showProDialog && showProDialog.isShow()) {
				showProDialog.dismiss();
			}
			switch (msg.what) {
				case 0:
					isUploadImg = true;
					// Finishing first still lets the toast appear, since it is shown through the
					// application-wide ToastManager with the activity context.
					closeActivtiy();
					ToastManager.show(mContext, "卡信息上传成功，请耐心等待验证结果");
					
					break;
				case 1:
					if(Utils.isNotEmpty(responseMsg)) {
						ToastManager.show(mContext, ""+responseMsg);
					} else {
						ToastManager.show(mContext, "上传失败[99]");
					}
					break;
			}
		};
	} ;
	
	private File file;
	private Uri imgUri;
	private Intent intent;
	
	/**
	 * A new dialog is built on each call and this activity is its button listener, so confirm
	 * arrives in onClick as tipsBtConfirm.
	 */
	public void showTipsDialog(String tipsContent, String btContent) {
		tipsDialog = new TipsDiaolg(this);
		tipsDialog.builder().setCancelable(true);
		tipsDialog.setBtOnclickListener(this);
		tipsDialog.setTitleText(tipsContent);
		tipsDialog.setContentText(btContent);
		tipsDialog.setViewVisiable(0, 1, 0, 1);
		tipsDialog.setBtVisiable(0, 1);
		tipsDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled. Returning true stops the default
		// back handling, and closeActivtiy plays the slide animation instead.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			closeActivtiy();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reloads the login merchant info each time the page returns to the foreground, for example
	 * after the camera closes.
	 */
	protected void onResume() {
		super.onResume();
		try {
			mContext = this;
			sharep = Utils.getLoginMerchantInfo(sharep, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	/*******************************关闭本页面********************************/
	private void closeActivtiy() {
		// The progress dialog is dismissed before finish so it is not left attached to a finished
		// window.
		if (null != showProDialog && showProDialog.isShow()) {
			showProDialog.dismiss();
		}
		AddcardActivity.this.finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	private TipsDiaolg tipsDialog = null;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			// Ids other than these two leave cardType unchanged.
			case R.id.creditCardRBt:
				cardType = "12";
				break;
			case R.id.depositCardRbt:
				cardType = "11";
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the last bitmap decoded in onActivityResult.
		Utils.safeReleaseBitmap(cardImgBitmap);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 110:
				// On a grant, continues to doWork; otherwise it opens the app's settings page and
				// asks the user to grant access there.
				if (PermissionUtils.verifyPermissions(grantResults)) {
					doWork();
				} else {
					// 开启应用的详细设置页面
					PermissionUtils.startAppSettings(mContext);
					ToastManager.show(mContext, "权限未授受，请在设置权限管理授权");
				}
				break;
			default:
				break;
		}
	}

	public void doWork() {
		intent = null;
		// Both directories must be available; if not, the camera is not launched and only a log
		// line is written.
		if (Utils.setOutputDir(FinalConstant.CARDVALIDATE_PATH) && Utils.setOutputDir(FinalConstant.CARDVALIDATE_PATH_TEMP)) {
			tipsDialog.dismiss();
			intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The name comes from Utils.getSysMTime plus ".jpg" under the temp directory, so each
			// capture gets its own file.
			file = new File(FinalConstant.CARDVALIDATE_PATH_TEMP.concat(Utils.getSysMTime(mContext).concat(".jpg")));
			Utils.LogShow("file create", file.getAbsolutePath());
			// From Android M onwards, the camera receives a content URI for the file instead of a
			// file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The authority string must match the FileProvider declared for the app, or
				// getUriForFile throws.
				imgUri = FileProvider.getUriForFile(mContext, "com.evdeto.jltpay.fileprovider", file);
			} else {
				imgUri = Uri.fromFile(file);
			}
			// With EXTRA_OUTPUT the camera writes the full image to file, so onActivityResult
			// reads this.file and ignores the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
			intent.putExtra("autofocus", true);
			intent.putExtra("fullScreen", false);
			// Request code 13 is not compared in onActivityResult.
			startActivityForResult(intent, 13);
		} else {
			Utils.LogShow("doWork", "创建文件夹失败");
		}
	}

	@Override
	public void callFunc() {
	}

	@Override
	public void onPermissionsPass() {
		doWork();
	}

}

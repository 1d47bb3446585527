/*
 * Collects four registration photos by camera (ID card front, ID card back, bank card front and a
 * photo holding the bank card), previews each one, and submits the merchant registration once all
 * four are present. Tapping a slot records it in imgIndex and RegisterUserInfo.IMGFLAG and opens a
 * tips dialog. Its confirm button starts a permission check, and doWork then launches the camera
 * with request code 2, writing to a timestamped file. onActivityResult turns that file into the
 * slot's preview bitmap and saved path. The "next" button copies the four paths into
 * RegisterMcthInfor and runs the upload on a worker thread, which reports back through handler.
 */
package com.evdeto.jlpay.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.RegisterMcthInfor;
import com.evdeto.jlpay.entity.RegisterUserInfo;
import com.evdeto.jlpay.iso8583.utils.PropertiesUtil;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.netutils.NetMannager;
import com.evdeto.jltpay.netutils.NetResponse;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.MyPermissions;
import com.evdeto.jltpay.utils.PermissionUtils;
import com.evdeto.jltpay.utils.Utils;

import java.io.File;

/**
 * 注册-证件照上传界面
 */
@SuppressLint("Override")
public class RegisterCertificatesImgActivity extends MyBaseActivity implements PermissionUtils.OnPermissionsPass {
	private Intent intent = null;
	private Context mContext;
	/**
	 * Only checked for non-empty in onActivityResult; the slot itself is chosen from
	 * RegisterUserInfo.IMGFLAG.
	 */
	private String imgIndex = null;//当前选择的证件照编号
	private TextView titlelayout_title, titlelayout_nextTv;
	private ImageView titlelayout_back;
	private RelativeLayout titlelayout_nextLayout;
	private ImageView iv_register_id03, iv_register_id06, iv_register_id08, iv_register_id09;
	private ImageView preview03, preview06, preview08, preview09;
	/**
	 * Set by doWork before the camera starts; onActivityResult reads its path when the request
	 * code is 2.
	 */
	private File file;// 拍照保存路径
	/**
	 * A FileProvider content URI on API 23 and above, otherwise a plain file URI.
	 */
	private Uri imgUri;

	@Override
	public void onCreate() {
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addRegisterActivity(this);
		setContentView(R.layout.activity_registercertificateimg);

	}

	@Override
	public void initUI() {
		titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
		titlelayout_nextTv = (TextView) findViewById(R.id.titlelayout_nextTv);
		titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
		titlelayout_nextLayout = (RelativeLayout) findViewById(R.id.titlelayout_nextLayout);
		titlelayout_nextLayout.setVisibility(View.VISIBLE);

		iv_register_id03 = (ImageView) findViewById(R.id.iv_register_id03);
		iv_register_id06 = (ImageView) findViewById(R.id.iv_register_id06);
		iv_register_id08 = (ImageView) findViewById(R.id.iv_register_id08);
		iv_register_id09 = (ImageView) findViewById(R.id.iv_register_id09);
		preview03=(ImageView) findViewById(R.id.preview03);
		preview06=(ImageView) findViewById(R.id.preview06);
		preview08=(ImageView) findViewById(R.id.preview08);
		preview09=(ImageView) findViewById(R.id.preview09);
	}

	@Override
	public void registerEvent() {
		titlelayout_nextLayout.setOnClickListener(this);
		titlelayout_back.setOnClickListener(this);
		iv_register_id03.setOnClickListener(this);
		iv_register_id06.setOnClickListener(this);
		iv_register_id08.setOnClickListener(this);
		iv_register_id09.setOnClickListener(this);
		preview03.setOnClickListener(this);
		preview06.setOnClickListener(this);
		preview08.setOnClickListener(this);
		preview09.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		mContext = this;
	}

	@Override
	public void callFunc() {
		titlelayout_title.setText("证件照片");
		titlelayout_nextTv.setText("下一步");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring a repeat count of 0 means a held back key closes the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Utils.closeActivity(this, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_back:
			Utils.closeActivity(this, 0);
			break;
		case R.id.titlelayout_nextLayout:
			// The four name fields are filled only in onActivityResult, so this passes only after
			// every slot has a photo.
			if (Utils.isNotEmpty(id03Name) && Utils.isNotEmpty(id06Name)
					&& Utils.isNotEmpty(card08Name)&& Utils.isNotEmpty(id09Name)) {
				RegisterMcthInfor.id03=id03Name;
				RegisterMcthInfor.id06=id06Name;
				RegisterMcthInfor.card08=card08Name;
				RegisterMcthInfor.card09=id09Name;
				RegisterMcthInfor.showMcthInfor();
				showProgressDialog("正在注册...");
				new Thread(runnable).start();
			} else {
				// The toast names only the first missing photo, checked in the order 03, 06, 08,
				// 09.
				if (!Utils.isNotEmpty(id03Name)) {
					ToastManager.show(mContext, "请上传身份证正面照");
				} else if (!Utils.isNotEmpty(id06Name)) {
					ToastManager.show(mContext, "请上传身份证反面照");
				} else if (!Utils.isNotEmpty(card08Name)) {
					ToastManager.show(mContext, "请上传银行卡正面照");
				} else {
					ToastManager.show(mContext, "请上传手持银行卡照");
				}
			}
			break;

		case R.id.iv_register_id03:

			// IMGFLAG is static and picks the branch onActivityResult fills when the camera
			// returns.
			RegisterUserInfo.IMGFLAG=3;
			imgIndex = "03";
			showTipsDialog("上传证件照", "请选择图片来源");

			break;

		case R.id.iv_register_id06:
			imgIndex = "06";
			RegisterUserInfo.IMGFLAG=6;
			showTipsDialog("上传证件照", "请选择图片来源");
			break;

		case R.id.iv_register_id08:
			imgIndex = "08";
			RegisterUserInfo.IMGFLAG=8;
			showTipsDialog("上传证件照", "请选择图片来源");
			break;
		case R.id.iv_register_id09:
			imgIndex = "09";
			RegisterUserInfo.IMGFLAG=9;
			showTipsDialog("上传证件照", "请选择图片来源");
			break;

		// The tips dialog's buttons use this activity as their listener, so its confirm button
		// arrives here.
		case R.id.tipsBtConfirm:
			tipsDialog.dismiss();
			if (PropertiesUtil.setOutputDir(FinalConstant.REGISTRE_PATH)&&PropertiesUtil.setOutputDir(FinalConstant.REGISTRE_PATH_TEMP)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 110 is matched in onRequestPermissionsResult. The listener argument
				// is this, whose onPermissionsPass also calls doWork.
				PermissionUtils.checkPermissions(this, 110, this,
						MyPermissions.CAMERA, MyPermissions.READ_EXTERNAL_STORAGE, MyPermissions.WRITE_EXTERNAL_STORAGE);
			}
			break;
		}
	}

	/**
	 * The dialog cannot be cancelled by the user, so it stays up until handler dismisses it after
	 * the upload finishes.
	 */
	public void showProgressDialog(String msg) {
		showProDialog = new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(msg);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}

	/*
	 * 注册
	 */
	private final int SUCCESS = 1;
	/**
	 * Values for Message.what, read by handler.
	 */
	private final int FIALED = 2;
	Message msg = null;
	private ProgressDialog showProDialog = null;
	/**
	 * The upload runs here, off the UI thread, and every outcome is posted to handler rather than
	 * touching views directly.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (Utils.isNetworkAvailable(RegisterCertificatesImgActivity.this)) {
				NetResponse response = NetMannager
						.uploadFile("/jlagent/MchntRegister");
				// Only a non-null response with code "0" counts as success. Otherwise the server
				// message is appended, or "please retry later" when there is no response.
				if (response != null && "0".equals(response.getCode())) {
					Utils.HandlerMessage(msg, SUCCESS, "注册成功,请登录！", handler);
				} else {
					Utils.HandlerMessage(msg, FIALED, "注册失败," + (response != null ? response.getMsg() : "请稍后重试"), handler);
				}

			} else {
				Utils.HandlerMessage(msg, FIALED, "当前网络不可用，请检查您的网络",
						handler);
			}

		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// showProDialog is always set by showProgressDialog before the worker thread starts,
			// so it is non-null here.
			showProDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				// On success the shared registration data is cleared before exitRegister runs.
				RegisterMcthInfor.resetRegisterMcthInfor();
				ToastManager.show(mContext, (String) msg.obj);
				MyApplication.getInstance().exitRegister();
				break;
			case FIALED:
				ToastManager.show(mContext, (String) msg.obj);
				break;
			}
		};// end handleMessage
	};// end handler

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled capture, or a result with no slot chosen, leaves every slot unchanged.
			if (resultCode == RESULT_OK && Utils.isNotEmpty(imgIndex)) {
				// For any other request code, IMGPATH keeps whatever value it already held.
				if (requestCode == 2 ) {
					if( file != null)
					{
						RegisterUserInfo.IMGPATH = file.getAbsolutePath();
					}

				}
				Utils.LogShow("RegisterUserInfo.IMGPATH ",RegisterUserInfo.IMGPATH);
				// Photos failing checkImgType are rejected with a toast asking for jpg or png, and
				// the slot stays as it was.
				if (Utils.checkImgType(RegisterUserInfo.IMGPATH)) {
					// The rotation read from the photo is passed to readBitMap along with the
					// slot's target path.
					int digree = Utils.readPictureDegree(RegisterUserInfo.IMGPATH);
					switch(RegisterUserInfo.IMGFLAG){
						case 3:
						{
							id03Name = RegisterUserInfo.IMGPATH;
							// If a slot is photographed again, its earlier bitmap is recycled
							// before being replaced.
							if (id03Bitmap != null && !id03Bitmap.isRecycled()) {
								id03Bitmap.recycle();
							}
							id03Bitmap = Utils.readBitMap(mContext, id03Name,4, 0,
									FinalConstant.REGISTRE_PATH + "03.jpg",digree);
							iv_register_id03.setImageBitmap(id03Bitmap);
							// After reading, the name points at REGISTRE_PATH + "03.jpg" instead
							// of the temp capture, and the upload step uses this path.
							id03Name = FinalConstant.REGISTRE_PATH + "03.jpg";
						}
						break;

						case 6:
						{
							id06Name = RegisterUserInfo.IMGPATH;
							if (id06Bitmap != null && !id06Bitmap.isRecycled()) {
								id06Bitmap.recycle();
							}
							id06Bitmap = Utils.readBitMap(mContext, id06Name, 4, 0,
									FinalConstant.REGISTRE_PATH + "06.jpg",digree);
							iv_register_id06.setImageBitmap(id06Bitmap);
							// Same as slot 03: the name ends up as REGISTRE_PATH + "06.jpg".
							id06Name = FinalConstant.REGISTRE_PATH + "06.jpg";

						}
						break;
						case 8:
						{
							card08Name = RegisterUserInfo.IMGPATH;
							if (id08Bitmap != null && !id08Bitmap.isRecycled()) {
								id08Bitmap.recycle();
							}
							id08Bitmap = Utils.readBitMap(mContext, card08Name, 4,0,
									FinalConstant.REGISTRE_PATH + "08.jpg",digree);
							iv_register_id08.setImageBitmap(id08Bitmap);
							// Slot 08 stores its path in card08Name, which the next button copies
							// to RegisterMcthInfor.card08.
							card08Name = FinalConstant.REGISTRE_PATH + "08.jpg";
						}
						break;
						case 9:
						{
							id09Name = RegisterUserInfo.IMGPATH;
							if (id09Bitmap != null && !id09Bitmap.isRecycled()) {
								id09Bitmap.recycle();
							}
							id09Bitmap = Utils.readBitMap(mContext, id09Name, 4,0,
									FinalConstant.REGISTRE_PATH + "09.jpg",digree);
							iv_register_id09.setImageBitmap(id09Bitmap);
							// Slot 09 is copied to RegisterMcthInfor.card09 when the next button
							// is pressed.
							id09Name = FinalConstant.REGISTRE_PATH + "09.jpg";
						}
						break;

					}
				} else {
					ToastManager.show(mContext, "请选择正确的图片格式(jpg/png)");
				}

			}
			// super is called inside the try, so any exception in this method is printed and
			// swallowed.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	protected void onDestroy() {
		try {
			// Exceptions here are swallowed so that super.onDestroy still runs.
			Utils.safeReleaseBitmap(id03Bitmap);
			Utils.safeReleaseBitmap(id06Bitmap);
			Utils.safeReleaseBitmap(id08Bitmap);
			Utils.safeReleaseBitmap(id09Bitmap);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Each name stays null until its slot's photo is accepted; the next button checks all four.
	 */
	private String id03Name;
	private String id06Name;
	private String card08Name;
	private String id09Name;
	private Bitmap id03Bitmap = null;
	private Bitmap id06Bitmap = null;
	private Bitmap id08Bitmap = null;
	private Bitmap id09Bitmap = null;
	/**
	 * A new dialog is created on every slot tap, and doWork dismisses the current one if present.
	 */
	private TipsDiaolg tipsDialog = null;
	
	/*
	 * 点击“上传身份证件照”对应布局，拍照获取上传图片
	 * id03 身份证正面照
	 * id06 身份证证反面照
	 * card08 银行卡正面照
	 * id09 手持银行卡照
	 */
	public void showTipsDialog(String titleStr, String contentStr) {
		tipsDialog = new TipsDiaolg(this);
		tipsDialog.builder().setCancelable(true);
		tipsDialog.setBtOnclickListener(this);
		tipsDialog.setTitleText(titleStr);
		tipsDialog.setContentText(contentStr);
		tipsDialog.setViewVisiable(0, 1, 0, 1);
		tipsDialog.setBtVisiable(0, 1);
		// Only the second button is labelled, "拍照" (take photo), so the camera is the one image
		// source offered.
		tipsDialog.setBtText("", "拍照");
		tipsDialog.show();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case 110:
				// Any denied permission opens the app settings page instead of the camera.
				if (PermissionUtils.verifyPermissions(grantResults)) {
					doWork();
				}else{
					PermissionUtils.startAppSettings(mContext);
					ToastManager.show(mContext, "权限未授受，请在设置权限管理授权");
				}
				break;

			default:
				break;
		}
	}
	@Override
	public void onPermissionsPass() {
		doWork();
	}

	private void doWork()
	{
		// The intent built in onClick is replaced here, so the camera always gets the extras set
		// below.
		intent = null;
		Utils.setOutputDir(FinalConstant.REGISTRE_PATH);
		Utils.setOutputDir(FinalConstant.REGISTRE_PATH_TEMP);
		if(null!=tipsDialog)
		{
			tipsDialog.dismiss();
		}
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each capture goes to a new file under REGISTRE_PATH_TEMP, named from Utils.getSysMTime
		// plus ".jpg".
		file = new File(FinalConstant.REGISTRE_PATH_TEMP
				.concat(Utils.getSysMTime(mContext).concat(".jpg")));
		Utils.LogShow("file create",file.getAbsolutePath());
		// On API 23 and above a content URI with a read grant flag is used; older versions get a
		// plain file URI.
		if (Build.VERSION.SDK_INT>=23) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			imgUri = FileProvider.getUriForFile(mContext, "com.evdeto.jltpay.fileprovider", file);
		} else {
			imgUri = Uri.fromFile(file);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		intent.putExtra("autofocus", true); // 自动对焦
		intent.putExtra("fullScreen", false); // 非全屏
		// Request code 2 is the only value onActivityResult treats as a camera capture from this
		// file.
		startActivityForResult(intent, 2);
	}
}

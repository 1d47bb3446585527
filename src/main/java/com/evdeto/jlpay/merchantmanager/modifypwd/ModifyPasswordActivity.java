/*
 * Lets a logged-in merchant change the login password. The user fills the old, new and confirm
 * fields; modfiySubmit checks them on the device, then submitInforData opens a progress dialog and
 * sends the change over TcpRequest. The reply arrives as a TcpRequest.TcpRequestMessage on
 * EventBus, which this activity listens to only between onStart and onStop. onEvent turns the
 * reply into a SUCCESS or FAILED message for the handler. The handler updates the dialog, then two
 * seconds later either dismisses it or clears the stored password and returns to LoginActivity.
 */
package com.evdeto.jlpay.merchantmanager.modifypwd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.BaseActivity;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.net.json.api.Password;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.login.LoginActivity;
import com.evdeto.jltpay.utils.Encryption;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * <p>
 * description:修改密码
 * <p>
 */
public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	private Context mContext;
	// 原始密码
	private EditText et_old_password = null;
	// 新密码
	private EditText et_password = null;
	// 确认密码
	private EditText et_password_confirm = null;
	// 返回
	private ImageView modify_pwd_back;
	// 保存商户登录信息
	private SharedPreferences sharedPf = null;
	private SharedPreferences.Editor sharedPfEd = null;
	// 确定
	private Button bt_confirm;
	// 加密后的密码
	private String DES_PWD = null;
	/**
	 * Built anew by showProgressDialog for each submission; the SUCCESS and FAILED cases of the
	 * handler use it without a null check.
	 */
	private ProgressDialog showProDialog = null;
	// 失败消息
	private String FailedMsg = null;
	/**
	 * SUCCESS and FAILED are 3 and 4, so they stay apart from codes 1 and 2, which the handler
	 * sends itself as delayed follow-ups.
	 */
	private final int SUCCESS = 3;
	private final int FAILED = 4;

	@Override
	public void findView() {
		setContentView(R.layout.activity_modify_password);
		MyApplication.getInstance().addHomeActivity(this);
		try {
			// mContext is set before InitShareParams runs, because the "tips" toast there uses it.
			mContext = this;
			// 商户登录信息
			sharedPf = Utils.getLoginMerchantInfo(sharedPf, mContext);
			InitShareParams();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		MyApplication.getInstance().addActivity(this);
		modify_pwd_back = (ImageView) findViewById(R.id.modify_pwd_back);
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_password = (EditText) findViewById(R.id.modify_pwd_password);
		et_password_confirm = (EditText) findViewById(R.id.modify_pwd_password_confirm);
		bt_confirm = (Button) findViewById(R.id.modify_pwd_confirm);
	}

	@Override
	public void init() {

	}

	@Override
	public void registeredEvents() {
		modify_pwd_back.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		ViewClickEffect.Click(bt_confirm);
		et_password_confirm.setOnEditorActionListener(this);
	}

	public void InitShareParams() {
		getApplicationContext();
		// The editor taken here stays bound to these "applicationData" preferences even after
		// onResume replaces sharedPf, so WritePwd always writes through it.
		sharedPf = getSharedPreferences("applicationData", Context.MODE_PRIVATE);
		sharedPfEd = sharedPf.edit();
		try {
			// An optional "tips" extra is shown as a toast. An optional "password" extra holds an
			// already encrypted password and takes precedence over the stored "pwd" value.
			if (Utils.isNotEmpty(getIntent().getStringExtra("tips"))) {
				ToastManager.show(mContext, getIntent().getStringExtra("tips"));
			}
			if (Utils.isNotEmpty(getIntent().getStringExtra("password"))) {
				DES_PWD = getIntent().getStringExtra("password");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getShareParams() {
		// The stored "pwd" is read only when no password came with the intent. If both are empty,
		// DES_PWD stays empty and modfiySubmit skips the old-password comparison.
		if (!Utils.isNotEmpty(DES_PWD)) {
			DES_PWD = sharedPf.getString("pwd", "");
		}
	}

	public void WritePwd() {
		// Storing an empty string makes getShareParams find no password on its next read; commit
		// writes synchronously before the app moves on to the login screen.
		sharedPfEd.putString("pwd", "");
		sharedPfEd.commit();
	}

	/***
	 * 
	 * <p>
	 * description:点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_pwd_back:
			ModifyPasswordActivity.this.finish();
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			break;
		case R.id.modify_pwd_confirm:
			modfiySubmit();
			break;
		}
	}

	/***
	 * 
	 * <p>
	 * description:修改提交操作
	 */
	public void modfiySubmit() {
		getShareParams();
		// 原始密码
		String old_pwd = et_old_password.getEditableText().toString();
		// 确认密码
		String new_pwd_conf = et_password_confirm.getEditableText().toString();
		// 新密码
		String new_pwd = et_password.getEditableText().toString();
		Utils.LogShow("商户登陆名", MerchantEntity.getAccountNm());
		boolean flag = false;
		try {
			// Checks run in this order: all fields filled, old password matches the stored
			// encrypted value (when one is stored; else the server checks it), new equals confirm,
			// new differs from old, new is not "00000000", network available. Only the first
			// failure is shown.
			if (Utils.isNotEmpty(old_pwd) && Utils.isNotEmpty(new_pwd)
					&& Utils.isNotEmpty(new_pwd_conf)) {
				flag = true;
			}
			boolean pwdEquals = new_pwd.equals(new_pwd_conf);
			boolean pwdZero;
			boolean pwdSama;
			// Only exactly eight zeros is refused: "00000000" is blocked, while "0000000" or
			// "000000000" pass this check.
			if ("00000000".equals(new_pwd)) {
				pwdZero = true;
			} else {
				pwdZero = false;
			}
			if (old_pwd.equals(new_pwd)) {
				pwdSama = true;
			} else {
				pwdSama = false;
			}
			if (flag) {
				// The typed old password is encrypted and compared with the stored encrypted
				// value. For example, if DES_PWD equals Encryption.encrypt("123456"), typing
				// "123456" passes.
				if (!Utils.isNotEmpty(DES_PWD) || DES_PWD.equals(Encryption.encrypt(old_pwd))) {
					if (pwdEquals) {
						if (pwdSama) {
							ToastManager.show(mContext, "新旧密码相同，请重新填写");
						} else {
							if (!pwdZero) {
								try {
									if (Utils.isNetworkAvailable(this)) {
										submitInforData(old_pwd, new_pwd);
									} else {
										ToastManager.show(mContext,
												"当前网络不可用，请检查您的网络");
									}
								} catch (Exception e) {
									e.printStackTrace();
									showProDialog.dismiss();
									ToastManager.show(mContext,
											"修改失败，请稍后重试...");
								}
							} else {
								ToastManager.show(mContext,
										"请勿使用8个0作为密码");
							}
						}
					} else {
						ToastManager.show(mContext, "两次密码不一致，请重新填写");
					}
				} else {
					ToastManager.show(mContext, "原始密码错误");
				}

			} else {
				ToastManager.show(mContext, "密码不能为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/***
	 * 
	 * <p>
	 * description:提交修改信息
	 * @param old_pwd 旧密码
	 * @param new_pwd 新密码
	 */
	public void submitInforData(String old_pwd, String new_pwd)
			throws Exception {
		showProgressDialog("正在提交信息...");
		TcpRequest tr;
		// messtype is static, so it is shared by every TcpRequest and is set here before the
		// request is built.
		TcpRequest.messtype = 0;
		tr = new TcpRequest(FinalConstant.MODIFYPASSWORD,80);
		Password password = new Password(this, MerchantEntity.getAccountNm(), 2000, old_pwd, new_pwd);
		tr.request(password.getMessage().toString());
	}

	/***
	 * 
	 * <p>
	 * description:显示进度框
	 * @param tips 显示信息
	 */
	public void showProgressDialog(String tips) {
		// The dialog cannot be cancelled by the back key or an outside touch, so it stays up until
		// the handler dismisses it.
		showProDialog = new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(tips);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}

	/***
	 * 
	 * <p>
	 * description:密码修改请求结果
	 */
	public void onEvent(TcpRequest.TcpRequestMessage event) throws JSONException {
		try {
			// The confirm button is made clickable again for every reply, whether it succeeded or
			// failed.
			bt_confirm.setClickable(true);
			int code = event.getCode();
			// 网络请求成功
			if (code == 1) {

				JSONObject jsonObKey = event.getTcpRequestJosnMessage();
				// 成功
				if (jsonObKey.get("code").toString().equals("0")) {
					Message m = new Message();
					m.what = SUCCESS;
					handler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = FAILED;
					// FailedMsg is a shared field written before the message is sent, and the
					// handler reads it later. If "message" is not a string, the cast throws, and
					// the catch below reports the generic failure text instead.
					FailedMsg = (String) jsonObKey.get("message");
					handler.sendMessage(m);
				}
			}
			// 网络请求失败
			else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Message m = new Message();
						m.what = FAILED;
						FailedMsg = "修改密码失败";
						handler.sendMessage(m);
					}
				});

			}
		} catch (Exception e) {
			Message m = new Message();
			m.what = FAILED;
			FailedMsg = "修改密码失败";
			handler.sendMessage(m);
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// While the activity is stopped, it is not registered, so a reply arriving then does not
		// reach onEvent here.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/***
	 * 
	 * <p>
	 * description:监听软键盘
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Only the confirm field triggers a submit; performClick goes through onClick to
		// modfiySubmit. Returning false leaves the editor action to the default handling as well.
		if (v == et_password_confirm) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			bt_confirm.performClick();
		}
		return false;
	}

	/**
	 * Created without a Looper argument, the handler is bound to the thread that builds the
	 * activity, and every case below runs there.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int id = msg.what;
			switch (id) {
			case 1:
				if (showProDialog != null && showProDialog.isShow()) {
					showProDialog.dismiss();
				}
				// The stored password is cleared before the login screen opens, so it must be
				// entered again.
				WritePwd();
				Intent intent = new Intent(ModifyPasswordActivity.this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				// This activity joined both lists through addHomeActivity in findView and
				// addActivity in initView, and it is also finished directly below.
				MyApplication.getInstance().exit();
				MyApplication.getInstance().exitHome();
				ModifyPasswordActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			case 2:
				if (showProDialog != null && showProDialog.isShow()) {
					showProDialog.dismiss();
				}
				break;
			case SUCCESS:
				showProDialog.stopAnimation();
				showProDialog.setContentText("密码修改成功,请重新登录！");
				showProDialog.setShowAnimation();
				showProDialog.setprodialogContentImg(R.drawable.right);
				// Code 1 follows two seconds later, so the success text and image stay visible
				// before the screen changes.
				handler.sendEmptyMessageDelayed(1, 2000);
				break;
			case FAILED:
				showProDialog.stopAnimation();
				if (Utils.isNotEmpty(FailedMsg)) {
					showProDialog.setContentText(FailedMsg);
				} else {
					showProDialog.setContentText("修改失败");
				}
				showProDialog.setShowAnimation();
				showProDialog.setprodialogContentImg(R.drawable.error);
				// Code 2 only dismisses the dialog, so the user stays on this screen and can edit
				// the fields and submit again.
				handler.sendEmptyMessageDelayed(2, 2000);
				break;
			}
		}

	};

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the back button in onClick, applies the push-right transition;
		// the fade set after finish in the handler's case 1 is the later call.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	protected void onResume() {
		// Each return to the foreground reloads the merchant login preferences into sharedPf, so
		// getShareParams reads "pwd" from them.
		super.onResume();
		mContext = this;
		// 商户登录信息
		sharedPf = Utils.getLoginMerchantInfo(sharedPf, mContext);
	}
}

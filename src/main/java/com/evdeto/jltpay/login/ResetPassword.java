/*
 * Runs a password-reset screen: it checks the account name, ID number and two password fields,
 * then sends a reset request over TcpRequest and waits for the reply through EventBus. onEvent
 * turns the reply into a SUCCESS or FAILED message for handler. Handler changes the progress
 * dialog, then 2 seconds later follows up. On success it clears the saved "pwd" preference, opens
 * LoginActivity and calls MyApplication's exit; on failure it only dismisses the dialog. Replies
 * are received only between onStart and onStop, while the bus registration is held.
 */
package com.evdeto.jltpay.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.net.json.api.Password;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends Activity implements View.OnClickListener {
	private ImageView back;
	private Button confirm;
	private EditText userName_et, identityNo_et, password_et,
			confirmPassword_et;
	private String userName = null, identityNo = null, password = null,
			confirmPassword = null;
	private Context mContext;// 上下文

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// /取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);

		MyApplication.getInstance().addActivity(this);

		try {
			mContext = ResetPassword.this;

			// sharedPf is still null here, because initShareParams runs after this call.
			Utils.getLoginMerchantInfo(sharedPf, mContext);
			// 初始化View
			initView();
			// 添加共享参数
			initShareParams();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 初始化View
	public void initView() {
		mContext = ResetPassword.this;
		userName_et = (EditText) findViewById(R.id.reset_accountname);
		identityNo_et = (EditText) findViewById(R.id.reset_identityno);
		password_et = (EditText) findViewById(R.id.reset_password);
		back = (ImageView) findViewById(R.id.reset_pwd_back);
		confirmPassword_et = (EditText) findViewById(R.id.reset_password_confirm);
		confirm = (Button) findViewById(R.id.reset_confirm_bt);
		confirm.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private SharedPreferences sharedPf = null;
	private SharedPreferences.Editor sharedPfEd = null;

	/**
	 * Gets the private "applicationData" preferences and keeps one Editor; WritePwd uses that
	 * Editor, so this must run before a successful reply is handled.
	 */
	public void initShareParams() {
		getApplicationContext();
		sharedPf = getSharedPreferences("applicationData", Context.MODE_PRIVATE);

		sharedPfEd = sharedPf.edit();

	}

	/**
	 * Overwrites the "pwd" entry with an empty string; commit writes it to disk before returning.
	 */
	public void WritePwd() {
		String pwd = "";
		sharedPfEd.putString("pwd", pwd);
		sharedPfEd.commit();
	}

	// 获取输入参数
	public void getInput() {
		userName = userName_et.getText().toString();
		identityNo = identityNo_et.getText().toString();
		password = password_et.getText().toString();
		confirmPassword = confirmPassword_et.getText().toString();
	}

	private ProgressDialog showProDialog = null;

	// 显示进度条
	public void showProgressDialog(String message) {
		this.showProDialog = new ProgressDialog(ResetPassword.this).builder();
		this.showProDialog.setCancelable(false);
		this.showProDialog.setCanceledOnTouchOutside(false);
		this.showProDialog.setContentText(message);
		this.showProDialog.setViewVisiable(1, 1);
		this.showProDialog.show();
	}

	private String FailedMsg = null;

	// 接收返回结果,如果不用eventbus需要设置可掉
	public void onEvent(TcpRequest.TcpRequestMessage event) throws JSONException {
		try {
			confirm.setClickable(true);
			if(event.getCode()==1)
			{

				JSONObject jsonobj = event.getTcpRequestJosnMessage();// 得到服务器返回的数据
				Utils.LogShow("getTcpRequestMessage:",new String(event.getTcpRequestMessage()));
				String code = jsonobj.get("code").toString();
				if (code.equals("0")) {
					Message msg = new Message();
					msg.what = SUCCESS;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = FAILED;
					FailedMsg = (String) jsonobj.get("message");
					handler.sendMessage(msg);
				}

			}
			else
			{
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = FAILED;
						FailedMsg = "修改密码失败";
						handler.sendMessage(msg);							}
				});


			}

		} catch (Exception e) {
			Message msg = new Message();
			msg.what = FAILED;
			FailedMsg = "修改密码失败";
			handler.sendMessage(msg);
           e.printStackTrace();
		}

	}

	// 定义常量
	private final int SUCCESS = 3;
	private final int FAILED = 4;

	// 接收返回的结果返回的结果
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 退出登录
				if (showProDialog != null && showProDialog.isShow()) {
					showProDialog.dismiss();
				}
				ToastManager.show(mContext, "密码重置成功,请重新登录！");
				WritePwd();
				Intent in = new Intent(mContext,
						LoginActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				MyApplication.getInstance().exit();

				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);

				break;
			case 2:// 取消提示框
				if (showProDialog != null && showProDialog.isShow()) {
					showProDialog.dismiss();
				}
				break;
			case 3:
				// 停止动画
				showProDialog.stopAnimation();
				showProDialog.setContentText("修改成功");
				// 开始动画
				showProDialog
				.setShowAnimation();
				showProDialog.setprodialogContentImg(R.drawable.right);

				// Leaves the success text on screen for 2000 ms, then case 1 dismisses it and goes
				// back to login.
				handler.sendEmptyMessageDelayed(1, 2000);
				break;
			case 4:
				// 停止动画
				showProDialog
				.stopAnimation();
				if (Utils.isNotEmpty(FailedMsg))
					showProDialog
							.setContentText(FailedMsg);
				else
					showProDialog
					.setContentText("修改失败");
				// 开始动画
				showProDialog
				.setShowAnimation();
				showProDialog.setprodialogContentImg(R.drawable.error);

				// After 2000 ms, case 2 only dismisses the dialog, so the user stays on this
				// screen to try again.
				handler.sendEmptyMessageDelayed(2, 2000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_pwd_back:
			this.finish();
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			break;
		case R.id.reset_confirm_bt:
			// 获取输入
			getInput();
			// Despite its name, isEmpty is true only when all four fields have text. The checks
			// run in order: all filled, the two passwords match, and the password is not
			// "00000000". Each failure shows its own toast and sends nothing.
			boolean isEmpty = Utils.isNotEmpty(userName)
					&& Utils.isNotEmpty(identityNo)
					&& Utils.isNotEmpty(password)
					&& Utils.isNotEmpty(confirmPassword);
			// password is never null here, because getInput just set it from getText.
			boolean isSame = password.equals(confirmPassword);
			boolean is8Zero = "00000000".equals(password);
			if (isEmpty) {
				if (isSame) {
					if (!is8Zero) {
						try {
							// /加载进度条
							showProgressDialog("正在提交...");
							// TcpRequest.messtype is static, so it is set just before this request
							// is built.
							TcpRequest.messtype = 0;
						new TcpRequest(
									FinalConstant.FORGETPASSWORD, 80)
									.request(new Password(ResetPassword.this,
											userName,1000,identityNo, password).getMessage()
											.toString());
						} catch (Exception e) {
							e.printStackTrace();
							// 清除加载框
							if (showProDialog != null && showProDialog.isShow()) {
								showProDialog.dismiss();
							}
							ToastManager.show(mContext, "重置密码失败，请稍后重试...");
						}
					} else {
						ToastManager.show(mContext, "请勿使用8个0作为密码");
					}
				} else {
					ToastManager.show(mContext, "两次密码不一致，请重新填写");
				}
			} else {
				ToastManager.show(mContext, "必填项不能为空");
			}
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册eventbus
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 注销eventbus
		EventBus.getDefault().unregister(this);
	}

	// 手机返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish runs first, and the key is still passed on to super, which handles back as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
		}
		return super.onKeyDown(keyCode, event);
	}

}

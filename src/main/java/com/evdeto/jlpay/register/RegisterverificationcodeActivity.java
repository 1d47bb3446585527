/*
 * Runs the first step of registration: the user enters a phone number, asks the server for an SMS
 * code, then submits that code for checking and moves on to RegisterPwdActivity once it is
 * accepted. Both requests go out through TcpRequest, and replies come back through EventBus to
 * onEvent, which is registered only between onStart and onStop. httpRequestType records which
 * request was sent last, so onEvent knows how to read the reply. A one-second TimeCallFunction
 * counts down on the button, and isCountOver blocks a new code request while the countdown runs.
 * Failures are posted to the handler, which resets the countdown and shows the message.
 */
package com.evdeto.jlpay.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.RegisterMcthInfor;
import com.evdeto.jlpay.net.json.api.TelPhoneVerCode;
import com.evdeto.jlpay.view.InputView;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.TimeCallFunction;
import com.evdeto.jltpay.utils.Utils;
import com.evdeto.jltpay.utils.ViewTranslateAnimation;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 注册步骤1：注册/验证手机号
 * 
 */
public class RegisterverificationcodeActivity extends MyBaseActivity
{
	private Context mContext; 
	private TextView titlelayout_title,titlelayout_nextTv; 								//界面标题栏名称、标题栏下一步
	private ImageView titlelayout_back; 												//界面标题栏返回按钮 
	private RelativeLayout titlelayout_nextLayout; 										//标题栏下一步界面 
	private TimeCallFunction tcFunc; 													//倒计时器
	private InputView phoneInputView, varifiCodeInputView; 								//手机号码输入框、验证码输入框
	private Button getvarificateCodeTv; 												//获取验证码 
	/**
	 * Used both as the timer's total length in milliseconds (times 1000) and as the starting value
	 * of countdown.
	 */
	private final int CountSum = 60; 													//秒数，此处为60
	/**
	 * isCountOver is true when no countdown is running; onClick sends a new code request only
	 * while it is true.
	 */
	private boolean isVarificationOk = false, isCountOver = true; 						//验证是否成功、是否倒计时结束
	private int countdown = CountSum; 													//倒计时剩余秒数
	private String ServiceVerCode = null; 												//服务端接收的验证码
	/**
	 * 0 means the last request asked for a code; 1 means it submitted a code for verification.
	 * onEvent switches on this value.
	 */
	private int httpRequestType = 0; 													//请求类型
	private String phone = null; 														//输入的手机号
	private String varifiCode = null; 													//输入的验证码
	TcpRequest mRequestVerificationCode = null; 										//验证码请求
	private final int SHOW_TOAST = 3; 													//显示吐司
	private final int GET_CODE = 4; 													//重新获取验证码
	/**
	 * Passed as is to Utils.HandlerMessage along with the message type and text for the handler.
	 */
	Message Msg = null; 																//消息
	/** 消息机制 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{ 
			super.handleMessage(msg);
			// The two cases do the same reset: countdown back to 60, button text restored, timer
			// stopped, and isCountOver set so the user can ask again. GET_CODE also saves the
			// phone number into RegisterMcthInfor.loginName.
			switch (msg.what)
			{
			case SHOW_TOAST:
				countdown = CountSum;
				getvarificateCodeTv.setText("获取验证码");
				tcFunc.stopTimerTask();
				isCountOver = true;
				// msg.obj is cast to String, so every sender must put the toast text there.
				ToastManager.show(mContext, (String) msg.obj);
				break;
			case GET_CODE:
				RegisterMcthInfor.loginName = phone;
				countdown = CountSum;
				getvarificateCodeTv.setText("获取验证码");
				tcFunc.stopTimerTask();
				isCountOver = true;
				ToastManager.show(mContext, (String) msg.obj);
				break;
			}
		}
	};
	private ProgressDialog showProDialog = null; 										//弹出加载框

	@Override
	public void onCreate()
	{
		// 将该Activity加入到list集合中
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addRegisterActivity(this);
		setContentView(R.layout.activity_registerverificationcode);
	}

	@Override
	public void initUI()
	{
		titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
		titlelayout_nextTv = (TextView) findViewById(R.id.titlelayout_nextTv);
		titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
		titlelayout_nextLayout = (RelativeLayout) findViewById(R.id.titlelayout_nextLayout);
		titlelayout_nextLayout.setVisibility(View.VISIBLE);
		getvarificateCodeTv = (Button) findViewById(R.id.getvarificateCodeTv);
		phoneInputView = (InputView) findViewById(R.id.phoneInputView);
		varifiCodeInputView = (InputView) findViewById(R.id.varifiCodeInputView);
		phoneInputView.setInputOptionImg(R.drawable.phone);
		varifiCodeInputView.setInputOptionImg(R.drawable.varificatecode);
		phoneInputView.setViewVisiable(1, 0, 1, 0, 0);
		varifiCodeInputView.setViewVisiable(1, 0, 1, 0, 0);
		phoneInputView.setHint("请输入手机号码");
		phoneInputView.setEdtDigits(5, 11);
		varifiCodeInputView.setHint("请输入验证码");
		varifiCodeInputView.setEdtDigits(5, 6);
	}

	@Override
	public void registerEvent()
	{
		titlelayout_nextLayout.setOnClickListener(this);
		titlelayout_back.setOnClickListener(this);
		getvarificateCodeTv.setOnClickListener(this);
		ViewClickEffect.Click(getvarificateCodeTv);
	}

	@Override
	public void initParams()
	{
		mContext = this;
		/**
		 * 倒计时功能
		 */
		tcFunc = new TimeCallFunction(CountSum * 1000, 1 * 1000) {
			@Override
			public void callTimerTaskFuc() {
				// The timer callback hops to the UI thread, because it changes the button text and
				// reads countdown, which onClick and the handler also change.
				runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						if (countdown == 0) {
							getvarificateCodeTv.setText("获取验证码");
							tcFunc.stopTimerTask();
							isCountOver = true;
						} else {
							// The post-decrement shows the current value and then lowers it.
							// Starting from 60, the ticks show 60, 59, …, 1; the tick after 1
							// finds 0, restores the button text and stops the timer.
							getvarificateCodeTv.setText((countdown--) + "秒");
							isCountOver = false;
						}
					}
				});
			}
		};
	}

	@Override
	public void callFunc()
	{
		titlelayout_title.setText("手机号验证");
		titlelayout_nextTv.setText("下一步");
	}

	/** Back键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back-key event is handled. It clears the registration data held in
		// RegisterMcthInfor before closing, the same as the title-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			RegisterMcthInfor.resetRegisterMcthInfor();
			Utils.closeActivity(this, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}

	/** 点击事件 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.getvarificateCodeTv: // 获取验证码
			phone = phoneInputView.getInputText();
			// Checks run in this order: empty, length of 11, then Utils.isPhone. The first one
			// that fails shows a toast and shakes the phone field.
			if (Utils.isNotEmpty(phone))
			{
				if (phone.length() == 11)
				{
                	if(Utils.isPhone(phone))
                	{
                		 if (!isVarificationOk)
       	              {
       	                  if (isCountOver)
       	                  {
       	                      // countdown is reset before the timer starts, so a fresh run always
       	                      // begins at 60 whatever value the last run ended on.
       	                      countdown = CountSum;
       	                      if (Utils.isNetworkAvailable(RegisterverificationcodeActivity.this)) {
       	      					/** 开启倒计时器 */
       	      					tcFunc.startTimerTask();
       	      					// The type is set before the request goes out, so onEvent reads
       	      					// the reply as a get-code response.
       	      					httpRequestType = 0;
       	      					getVerificationCode();
       	      				} else {
       	      					ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
       	      				}
       	                  }
       	              }
                	}
                	else
                	{
                		ToastManager.show(mContext, "请填写正确的手机号");
                		ViewTranslateAnimation.startAnimation(phoneInputView);
                	}
				} else {
					ToastManager.show(mContext, "请填写正确的手机号");
					ViewTranslateAnimation.startAnimation(phoneInputView);
				}
			} else {
				ToastManager.show(mContext, "请填写手机号");
				ViewTranslateAnimation.startAnimation(phoneInputView);
			}
			break;
		case R.id.titlelayout_nextLayout:
			// When getInput fails it has already shown its own toast. When the network is down
			// nothing happens on this path, with no message.
			if (getInput())
			{
				if (Utils.isNetworkAvailable(RegisterverificationcodeActivity.this))
				{
					httpRequestType = 1;
					RegisterMcthInfor.loginName = phone;
					// Submitting stops any running countdown and frees the get-code button, the
					// same reset the handler does.
					countdown = CountSum;
					getvarificateCodeTv.setText("获取验证码");
					tcFunc.stopTimerTask();
					isCountOver = true;
					// The dialog must be created before verificateCode runs, because case 1 in
					// onEvent calls dismiss on it with no null check.
					showProgressDialog("正在验证...");
					verificateCode();
				}
			}
			break;
		case R.id.titlelayout_back:
			RegisterMcthInfor.resetRegisterMcthInfor();
			Utils.closeActivity(this, 0);
			break;
		}
	}

	/** 获取输入信息 */
	private boolean getInput()
	{
		phone = phoneInputView.getInputText();
		varifiCode = varifiCodeInputView.getInputText();
		// If both fields are empty, the phone message is the one shown. For example, phone "" and
		// code "123" reports "请填写手机号".
		if (Utils.isNotEmpty(phone) && Utils.isNotEmpty(varifiCode))
		{
			if (phone.length() == 11)
			{
				if(Utils.isPhone(phone))
				{
					// A 6-character code is accepted here. Example: "12345" fails and the code
					// field shakes.
					if (varifiCode.length() == 6)
					{
						return true;
					} else {
						ToastManager.show(mContext, "请填写6位验证码");
						ViewTranslateAnimation.startAnimation(varifiCodeInputView);
						return false;
					}
				}
				else
				{
					ToastManager.show(mContext, "请填写正确的手机号");
					ViewTranslateAnimation.startAnimation(phoneInputView);
					return false;
				}
			} else {
				ToastManager.show(mContext, "请填写正确的手机号");
				ViewTranslateAnimation.startAnimation(phoneInputView);
				return false;
			}
		} else {
			if (!Utils.isNotEmpty(phone))
			{
				ToastManager.show(mContext, "请填写手机号");
				ViewTranslateAnimation.startAnimation(phoneInputView);
				return false;
			} else {
				ToastManager.show(mContext, "请填写6位验证码");
				ViewTranslateAnimation.startAnimation(varifiCodeInputView);
				return false;
			}

		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * @description 获取验证码请求
	 */
	private void getVerificationCode() {
		try {
			TcpRequest.messtype = 0;
			// Each request creates a new TcpRequest and sets the static messtype first. The code
			// request sends TelPhoneVerCode with a null code.
			mRequestVerificationCode = new TcpRequest(FinalConstant.SENDMSG, 80);
			mRequestVerificationCode.request(new TelPhoneVerCode(phone, null).getMessage().toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @description 验证验证码请求
	 */
	private void verificateCode() {
		try {
			TcpRequest.messtype = 0;
			mRequestVerificationCode = new TcpRequest(FinalConstant.VALIDATIONMSG, 80);
			mRequestVerificationCode.request(new TelPhoneVerCode(phone, varifiCode).getMessage().toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @description 接收服务器响应
	 */
	public void onEvent(TcpRequest.TcpRequestMessage event)
			throws JSONException {
		// A code other than 1 counts as a failed exchange whatever httpRequestType is. It
		// dismisses any dialog and resets the countdown with a generic toast.
		if (event.getCode() == 1) {
			JSONObject JSONMessage = event.getTcpRequestJosnMessage();
			switch (httpRequestType) {
			case 0:
				Utils.LogShow("获取验证码", "servicer'response");
				Utils.LogShow("获取验证码", JSONMessage.toString());
				// Code "0" means the SMS was sent. The countdown keeps running, and only an error
				// reply resets it.
				if (JSONMessage.get("code").toString().equals("0")) {

				} else {
					// The server's own message is shown when it is not empty; otherwise a fixed
					// fallback text is shown instead.
					if (Utils.isNotEmpty(JSONMessage.get("message").toString())) {
						Utils.HandlerMessage(Msg, GET_CODE, JSONMessage.get("message").toString(), handler);
					} else {
						Utils.HandlerMessage(Msg, GET_CODE, "获取失败，请重新获取", handler);
					}
				}
				break;
			case 1:
				Utils.LogShow("验证验证码", "servicer'response");
				showProDialog.dismiss();
				// Every error for a verification reply shows the same fixed text, and the server
				// message is ignored.
				if (JSONMessage.get("code").toString().equals("0")) {
					Intent intent = new Intent();
					intent.setClass(mContext, RegisterPwdActivity.class);
					Utils.startActivity(this, intent);
				} else {
					Utils.HandlerMessage(Msg, GET_CODE, "验证有误，请重新填写", handler);
				}
				break;
			default:
				break;
			}

		} else {
			Utils.LogShow("获取失败", event.getCode() + "");
			if (showProDialog != null) {
				showProDialog.dismiss();
			}
			Utils.HandlerMessage(Msg, SHOW_TOAST, "获取失败,请稍后重试", handler);
		}
	}


	/**
	 * @description 显示加载框
	 * @param msg 加载框内容
	 */
	public void showProgressDialog(String msg)
	{
		// A new dialog object is built on every call, and showProDialog then refers to the latest
		// one.
		showProDialog = new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(msg);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}

}

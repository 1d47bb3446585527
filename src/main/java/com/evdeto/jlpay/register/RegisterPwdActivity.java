/*
 * Collects a login password and its confirmation during registration, saves it to the static
 * RegisterMcthInfor.pwd and opens RegisterMcthInforActivity. callFunc fills both inputs from
 * RegisterMcthInfor.pwd, so a saved password reappears when the screen is built again. getInput is
 * the only writer and runs when the title bar's next button is tapped. The back icon and the
 * hardware back key both close the screen through Utils.closeActivity.
 */
package com.evdeto.jlpay.register;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.entity.RegisterMcthInfor;
import com.evdeto.jlpay.view.InputView;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;
import com.evdeto.jltpay.utils.ViewTranslateAnimation;

public class RegisterPwdActivity extends MyBaseActivity {
	
	private InputView registerconfirmPwdInputView;
	private InputView registerPwdInputView;;
	
	private TextView titlelayout_nextTv;
	private ImageView titlelayout_back;
	private RelativeLayout titlelayout_nextLayout;
	private TextView titlelayout_title;
	private Context mContext;

	@Override
	public void onCreate() {
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addRegisterActivity(this);
		setContentView(R.layout.activity_registerpwd);
	}

	@Override
	public void initUI() {
		titlelayout_title=(TextView)findViewById(R.id.titlelayout_title);
		titlelayout_nextTv=(TextView)findViewById(R.id.titlelayout_nextTv);
		titlelayout_back=(ImageView) findViewById(R.id.titlelayout_back);
		titlelayout_nextLayout=(RelativeLayout) findViewById(R.id.titlelayout_nextLayout);
		// The title bar's next button is made visible here; its click validates the password
		// before moving on.
		titlelayout_nextLayout.setVisibility(View.VISIBLE);
		
		registerPwdInputView=(InputView) findViewById(R.id.registerPwdInputView);
		registerPwdInputView.setViewVisiable(0, 1, 0, 0, 0);
		registerPwdInputView.setInputOption("密码");
		registerPwdInputView.setHint("不长于8位的字母或者数字");
		registerPwdInputView.setEdtDigits(7,8);
		registerPwdInputView.setPwdInputType(true);
		
		registerconfirmPwdInputView=(InputView) findViewById(R.id.registerconfirmPwdInputView);
		registerconfirmPwdInputView.setViewVisiable(0, 1, 0, 0, 0);
		registerconfirmPwdInputView.setInputOption("确认密码");
		registerconfirmPwdInputView.setHint("请输入确认密码");
		registerconfirmPwdInputView.setEdtDigits(7,8);
		registerconfirmPwdInputView.setPwdInputType(true);
	}

	@Override
	public void registerEvent() {
		titlelayout_nextLayout.setOnClickListener(this);
		titlelayout_back.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		mContext=this;
	}

	@Override
	public void callFunc() {
		titlelayout_title.setText("设置密码");
		titlelayout_nextTv.setText("下一步");
		// Both inputs get the same saved value, so a restored password already passes the match
		// check.
		registerPwdInputView.setText(RegisterMcthInfor.pwd);
		registerconfirmPwdInputView.setText(RegisterMcthInfor.pwd);
	}
	
	private boolean getInput(){
		// Both fields must be non-empty before they are compared.
		if(Utils.isNotEmpty(registerPwdInputView.getInputText()) && 
		Utils.isNotEmpty(registerconfirmPwdInputView.getInputText())){
			// A mismatch shakes both inputs and returns false without saving.
			if(!registerPwdInputView.getInputText().equals(registerconfirmPwdInputView.getInputText())){
				ToastManager.show(mContext, "两次密码不一致");	
				ViewTranslateAnimation.startAnimation(registerconfirmPwdInputView);
				ViewTranslateAnimation.startAnimation(registerPwdInputView);
				return false;
			}
			else if("00000000".equals(registerPwdInputView.getInputText()))
			{
				ToastManager.show(mContext, "请勿使用全0作为登录密码");	
				ViewTranslateAnimation.startAnimation(registerconfirmPwdInputView);
				ViewTranslateAnimation.startAnimation(registerPwdInputView);
				return false;
			}
			// Saved only after both checks pass; the confirmation is not stored because it equals
			// this value.
			RegisterMcthInfor.pwd=registerPwdInputView.getInputText();
		}else if(!Utils.isNotEmpty(registerPwdInputView.getInputText())){
			ViewTranslateAnimation.startAnimation(registerPwdInputView);
			ToastManager.show(mContext, "请填写密码");
			return false;
		}else{
			ViewTranslateAnimation.startAnimation(registerconfirmPwdInputView);
			ToastManager.show(mContext, "请填写确认密码");
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){	
		case  R.id.titlelayout_back:
			Utils.closeActivity(this,0); 
			break;
		case R.id.titlelayout_nextLayout:
			// Opens the merchant information screen only after getInput has saved the password.
			if(getInput()){
				Intent intent=new Intent();
				intent.setClass(mContext, RegisterMcthInforActivity.class);
				Utils.startActivity(this, intent);
			}
			break;
		}
	}
	@Override     
	public boolean onKeyDown(int keyCode, KeyEvent event) {     
	    // Only the first event of a back press closes the screen; auto-repeat events from a held
	    // key go to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK  
	            && event.getRepeatCount() == 0) {   
	    	Utils.closeActivity(this,0); 
	        return true;     
	    }      
	    return super.onKeyDown(keyCode, event);     
	}  
}

/*
 * Collects a payment amount and product description, then hands off to a barcode-scanning screen
 * or a QR-code screen for the channel given in the launching intent. onCreate registers the
 * activity with MyApplication, then runs initParams before initUI, so initUI sees channel and
 * amountstr already filled from the intent extras. onClick gates every action behind a one-second
 * debounce and checkSumGoodDesVailed, which refills goodDes and sum from the display views just
 * before they are put into the next intent. The amount EditText is constrained twice: lengthfilter
 * caps decimals while typing and onTextChanged rewrites the text afterwards.
 */
package com.evdeto.jlpay.moreservice.codetrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.moreservice.barpay.CaptureActivity;
import com.evdeto.jlpay.moreservice.qrpay.QRCoderActivity;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

/**
 * @describe 扫一扫收款（微信/支付宝）
 */
public class CodeCollectActivity extends Activity implements View.OnClickListener,TextWatcher{
	SharedPreferences sharep;
	SharedPreferences.Editor Editor_sharep;// 编辑自己的sharep
	private LinearLayout qtcoder_getmore = null; // 获取更多其他二维码按钮
	private LinearLayout barcoder_getmore = null; // 获取更多条形码按钮
	private ImageView scancode_back = null; //返回
	private LinearLayout home = null;//返回主页
	private TextView transamountshow = null;	//金额显示
	private TextView transgoodDesshow = null;//商品名称显示
	private EditText transgoodDesinput = null;//商品名称输入
	private EditText transamountinput = null;//金额输入
	/**
	 * Starts as "0.00" but initParams overwrites it with the "amount" extra.
	 */
	private String amountstr = "0.00";
    private double sum = 0.00; //交易金额
    private String channel = null;//交易类型
    private String goodDes = null;//商品描述
    /**
     * Time in milliseconds of the last click that got past the debounce in onClick; zero lets the
     * first click through.
     */
    private long lastClick = 0;
	private TextView scancodetitle = null;//标题栏
	private Context mContext = null;
	
	private static final int DECIMAL_DIGITS = 2 ; //输入金额小数点后精度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_scancode);
		try {
			MyApplication.getInstance().addHomeActivity(this);
			MyApplication.getInstance().addActivity(this);
			initParams();
			initUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initParams() {
        try {
			mContext = CodeCollectActivity.this;
			sharep = Utils.getLoginMerchantInfo(sharep,mContext);
			Editor_sharep = sharep.edit();
        	Intent intent = getIntent();
        	channel = intent.getStringExtra("channel");//交易类型
        	goodDes = sharep.getString("goodDes", ""); //商品描述
        	amountstr = intent.getStringExtra("amount");//交易金额
        } catch (Exception e) {
        	closeActivity();
            e.printStackTrace();
        }
    }
	
	public void initUI() {
        try {
        	qtcoder_getmore = (LinearLayout) findViewById(R.id.qtcoder_getmore);
        	home = (LinearLayout) findViewById(R.id.scancodehome);
        	barcoder_getmore = (LinearLayout) findViewById(R.id.barcoder_getmore);
        	scancode_back = (ImageView) findViewById(R.id.scancode_back);

        	transamountshow = (TextView) findViewById(R.id.transamountshow);
            transgoodDesshow = (TextView) findViewById(R.id.transgoodDesshow);
            transgoodDesinput = (EditText) findViewById(R.id.transgoodDesinput);
            transamountinput = (EditText) findViewById(R.id.transamountinput);
            scancodetitle = (TextView) findViewById(R.id.scancodetitle);
            // lengthfilter runs first, then the 11-character cap applies to whatever it lets
            // through.
            transamountinput.setFilters(new InputFilter[] { lengthfilter, new InputFilter.LengthFilter(11) });
            transamountinput.addTextChangedListener(this);
            
            
            qtcoder_getmore.setOnClickListener(this);
        	barcoder_getmore.setOnClickListener(this);
			scancode_back.setOnClickListener(this);
        	
			// Any channel other than "alipay", including null, gets the second title and keeps the
			// QR button visible.
			if("alipay".equals(channel)){
				scancodetitle.setText("支付宝收款");
				qtcoder_getmore.setVisibility(View.GONE);
			} else {
				scancodetitle.setText("微信收款");
			}
			Utils.setText(transamountshow, amountstr);
			Utils.setText(transgoodDesshow, "快付通-"+MerchantEntity.getMchtNm());
		} catch (Exception e) {
			closeActivity();
			e.printStackTrace();
		}
    }
	
	@Override
    public void onClick(View v) {
		try{
			// A click within 1000 ms of the last one that passed this check is refused without
			// updating lastClick.
			if (System.currentTimeMillis() - lastClick <= 1000) {
				ToastManager.show(this,"请不要点击过快！");
				return;
			}
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.scancode_back:
				closeActivity();
				break;
			case R.id.barcoder_getmore:
				if (!checkSumGoodDesVailed()) //检查交易金额、商品名称是否合法
					break;
				Utils.LogShow("支付类型","条形码支付");
				intent = new Intent(CodeCollectActivity.this, CaptureActivity.class);
				intent.putExtra("channelType", channel);
				// The barcode screen receives the amount as a String, while the QR branch below
				// puts the same sum as a double extra, so each receiver reads a different extra
				// type.
				intent.putExtra("amount", sum+"");
				intent.putExtra("goodDes", "" + goodDes);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.qtcoder_getmore:
				if(!checkSumGoodDesVailed()) //检查交易金额、商品名称是否合法
					break;
				if(!Utils.isNotEmpty(channel)) 
					break;
				Utils.LogShow("支付类型","二维码支付");
				intent = new Intent(CodeCollectActivity.this,QRCoderActivity.class);
				intent.putExtra("amount", sum);
				intent.putExtra("channelType", channel);
				intent.putExtra("goodDes", goodDes);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
			// Set after the switch even when validation fails and breaks early, so a rejected
			// attempt still starts a new one-second window.
			lastClick = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Limits digits after the decimal point by looking at the text already present: dest "12.3"
	 * gives dotValue "3" and diff = 1 + 1 - 2 = 0, so the insert is kept, while dest "12.34" gives
	 * diff 1 and a one-character insert shrinks to an empty sequence and is dropped; an empty
	 * source is a deletion and passes.
	 */
	InputFilter lengthfilter = new InputFilter() {  
        @Override  
        public CharSequence filter(CharSequence source, int start, int end,  
                Spanned dest, int dstart, int dend) {  
        	Utils.LogShow("source", source+"");
        	Utils.LogShow("dest", dest.toString()+"");
            if ("".equals(source.toString())) {  
                return null;  
            }  
            String dVal = dest.toString();  
            // split drops trailing empty strings, so "12." yields one element and the limit only
            // applies once a digit follows the dot.
            String[] splitArray = dVal.split("\\.");  
            if (splitArray.length > 1) {  
                String dotValue = splitArray[1];  
                int diff = dotValue.length() + 1 - DECIMAL_DIGITS;  
                if (diff > 0) {  
                    return source.subSequence(start, end - diff);  
                }  
            }  
            return null;  
        }  
    };  
    
	//检查交易金额、商品名称是否合法
	public boolean checkSumGoodDesVailed() {
		try {
			// Values come from the two display TextViews, not from the EditTexts, so the amount
			// checked is the one shown from the intent extra.
			goodDes = transgoodDesshow.getText().toString().trim();
			amountstr = transamountshow.getText().toString();
			if(Utils.isNotEmpty(amountstr)&&amountstr.charAt(0) == '.') {
				ToastManager.show(this,"金额格式错误");
				return false;
			}
			// Only the literal forms "0", "0.0" and "0.00" are caught here; other spellings reach
			// parseDouble.
			if (!Utils.isNotEmpty(amountstr) || amountstr.equals("0")||amountstr.equals("0.0")||amountstr.equals("0.00")) {
				ToastManager.show(this,"金额无效");
				return false;
			}
			if(!Utils.isNotEmpty(goodDes)){
				ToastManager.show(this,"请输入商品名称");
				return false;
			}
			// Only a NumberFormatException is turned into the invalid-amount toast; any other
			// exception propagates to the catch in onClick.
			sum = Double.parseDouble(amountstr.toString());
			sum = Utils.div(sum, 1, 2);
			Utils.LogShow("金额sum",sum+"");
		} catch (NumberFormatException e) {
			ToastManager.show(this,"金额无效");
			e.printStackTrace();
			return false;
		}
		return true;
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		Utils.LogShow("onResume","---->onResume()");
		mContext = CodeCollectActivity.this;
		// Reloads the preferences each time the screen returns to the foreground; Editor_sharep
		// still refers to the editor made in initParams.
		sharep = Utils.getLoginMerchantInfo(sharep,mContext);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event closes the screen; auto-repeat events fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void closeActivity(){
    	// overridePendingTransition follows finish so the slide animation applies to this exit.
    	finish();
    	overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Each setText fires onTextChanged again with the new text, and the local s is reassigned so
	 * later checks in this call see the rewritten value; for example "1.234" is cut to "1.23",
	 * "1.2." loses its second dot to "1.2", "." becomes "0." with the cursor after the dot, and
	 * "05" becomes "0".
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Utils.LogShow("input:", s+"");
		if (s.toString().contains(".")) {
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString().subSequence(0,
						s.toString().indexOf(".") + 3);
				transamountinput.setText(s);
				transamountinput.setSelection(s.length());
			}
			if (s.toString().substring(0,s.length() - 1).contains(".")&&s.toString().endsWith(".")) {
				s = s.toString().substring(0,s.length() -1);
				transamountinput.setText(s);
				transamountinput.setSelection(s.length());
			}
		}
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			transamountinput.setText(s);
			transamountinput.setSelection(2);
		}
		// A leading zero may only be followed by a dot; the length guard keeps substring(1, 2) in
		// range.
		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1&&!s.toString().substring(1,2).equals(".")) {
			transamountinput.setText(s.subSequence(0, 1));
			transamountinput.setSelection(1);
			return;
		}
	}
}

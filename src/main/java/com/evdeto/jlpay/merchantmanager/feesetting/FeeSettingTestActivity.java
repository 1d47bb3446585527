/*
 * Fee-setting screen that loads the saved organization name, terminal number and number from the
 * "applicationData" preferences into MerchantEntity, shows the name, and collects merchant name,
 * number and terminal number. The back and cancel buttons close the screen through
 * Utils.closeActivity. Confirm reads the three text fields and checks each one, showing a toast
 * for the first empty field it finds.
 */
package com.evdeto.jlpay.merchantmanager.feesetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

public class FeeSettingTestActivity extends MyBaseActivity {
	
	private Context mContext;
	
    /**
     * Opened in initParams and read in callFunc, so initParams must have run before callFunc or
     * the reads fail on a null reference.
     */
    private SharedPreferences sharep;
	private SharedPreferences.Editor Editor_sharep;
	private TextView titlelayout_title;
	private TextView organizationSelected;
	private ImageView titlelayout_back;
	private Button feesetting_cancel,feesetting_confirm;
	private EditText fee_orgname_et,fee_orgno_et,fee_orgterno_et;
	private String fee_orgname,fee_orgno,fee_orgterno;
	
	@Override
    public void onCreate() {
        setContentView(R.layout.activity_fee_settingtest);
	}
	
    @Override
    public void initUI() {
        titlelayout_title  = (TextView) findViewById(R.id.titlelayout_title);
        organizationSelected = (TextView) findViewById(R.id.organizationSelected);
        titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
        fee_orgname_et = (EditText) findViewById(R.id.fee_orgname_et);
        fee_orgno_et = (EditText) findViewById(R.id.fee_orgno_et);
        fee_orgterno_et = (EditText) findViewById(R.id.fee_orgterno_et);
        feesetting_cancel = (Button) findViewById(R.id.feesetting_cancel);
        feesetting_confirm = (Button) findViewById(R.id.feesetting_confirm);
    }
    
    @Override
	public void registerEvent(){
    	titlelayout_back.setOnClickListener(this);
    	feesetting_cancel.setOnClickListener(this);
    	feesetting_confirm.setOnClickListener(this);
	}
	
	@Override
	public void initParams() {
		mContext = this;
		getApplicationContext();
		// This is the same preferences file AccountManagerActivity clears, so the keys written
		// there are the ones read here.
		sharep = getSharedPreferences("applicationData",MODE_PRIVATE);
		Editor_sharep=sharep.edit();
	}
	
	@Override
	public void callFunc() {
		//机构信息
		MerchantEntity.setOrganizationName(sharep.getString("oraganizationName", ""));
		// The keys are spelled "oraganization…" and must match the spelling used elsewhere, as in
		// AccountManagerActivity.clearSpData. A key that does not match falls back to the empty
		// default.
		MerchantEntity.setOrganizationTerNo(sharep.getString("oraganizationTerNo", ""));
		MerchantEntity.setOrganizationNo(sharep.getString("oraganizationNo", ""));
		
        // An empty or missing saved name shows "无" instead of a blank label.
        if ( Utils.isNotEmpty(MerchantEntity.getOrganizationName()) ) {
        	organizationSelected.setText(MerchantEntity.getOrganizationName());
	} else {
		organizationSelected.setText("无");
	}
        
        titlelayout_title.setText("商户费率选择");
	}
	
	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		// Back and cancel fall through to the same close call.
		case R.id.titlelayout_back:
		case R.id.feesetting_cancel:
			Utils.closeActivity(this, 0);
			break;
		case R.id.feesetting_confirm:
			getInput();
			break;
		}
	}
	
	//获取输入信息 并 判断输入信息合法性
	private boolean getInput() {
		fee_orgname = fee_orgname_et.getText().toString();
		fee_orgno = fee_orgno_et.getText().toString();
		fee_orgterno = fee_orgterno_et.getText().toString();
		// All three fields filled returns true with no toast. Otherwise the checks run in field
		// order and stop at the first gap. For example, a filled name with an empty number and an
		// empty terminal number shows only "请输入商户号".
		if ( Utils.isNotEmpty(fee_orgname) && Utils.isNotEmpty(fee_orgno) && Utils.isNotEmpty(fee_orgterno) )
			return true;
		if ( !Utils.isNotEmpty(fee_orgname) ) {
			ToastManager.show(mContext, "请输入商户名称");
			return false;
		}
		if (!Utils.isNotEmpty(fee_orgno) ) {
			ToastManager.show(mContext, "请输入商户号");
			return false;
		}
		// Reached only when the name and number are both non-empty, so the terminal number is the
		// empty field.
		ToastManager.show(mContext, "请输入商户终端号");
		return false;
	}
	
}

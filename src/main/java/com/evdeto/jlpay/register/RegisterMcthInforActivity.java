/*
 * Collects a merchant's name, detailed address, SN, email, ID number and province/city region
 * during registration, then opens RegisterSettleInforActivity. Entered values live in the static
 * fields of RegisterMcthInfor. callFunc copies them back into the inputs so an earlier entry
 * reappears, and getInput writes them only after every field passes its checks. Region picking
 * runs through one ListViewDialog holding a province adapter and a city adapter. Taps on either
 * adapter update proviceIndex/cityIndex and the parallel flag lists the adapters draw from, and
 * the dialog's confirm button copies the chosen names and the city's key into the two region
 * TextViews.
 */
package com.evdeto.jlpay.register;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.adapter.DialogListViewAdapter;
import com.evdeto.jlpay.entity.CityDistrict;
import com.evdeto.jlpay.entity.ProviceCity;
import com.evdeto.jlpay.entity.RegisterMcthInfor;
import com.evdeto.jlpay.view.InputView;
import com.evdeto.jlpay.view.ListViewDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataBaseUtils;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;
import com.evdeto.jltpay.utils.ViewTranslateAnimation;

import java.util.ArrayList;

public class RegisterMcthInforActivity extends MyBaseActivity {
	
	/**
	 * Shows the KEY of the confirmed CityDistrict; getInput saves this text as
	 * RegisterMcthInfor.areaNo.
	 */
	private TextView reigsterMtchArearNoTv;
	/**
	 * Shows province and city names joined, set by the dialog confirm or restored from
	 * RegisterMcthInfor.proviceCity.
	 */
	private TextView reigsterMtchprovicecityTv;
	private LinearLayout reigsterMtchprovicecityLayout;
	
	private InputView mcthSnoInputView;
	private InputView mcthNameInputView;
	private InputView mcthAddrInputView;
	private InputView mcthEmailInputView;
	private InputView mcthIdentificateInputView;
	
	private TextView titlelayout_nextTv;
	private ImageView titlelayout_back;
	private RelativeLayout titlelayout_nextLayout;
	private TextView titlelayout_title;
	private Context mContext;
	
	private DialogListViewAdapter mProvcieAdapter;
	private DialogListViewAdapter mCityAdapter;
	private ListViewDialog mListViewDialog=null;
	
	/**
	 * Province rows from DataBaseUtils.getProviceData; initParams reads element 0, so this list
	 * must not be empty.
	 */
	private ArrayList<Object> provicecity=null;
	/**
	 * City rows of the province last tapped, or of the first province before any tap; refilled in
	 * place on each province tap.
	 */
	private ArrayList<Object> citydistrict=null;
	
	private String provice;
	private String city;
	
	/**
	 * One entry per row of the matching data list: 1 for the selected row and 0 for every other,
	 * rebuilt by resetItemSelectedFlag.
	 */
	private ArrayList<Integer> proviceItemSelectedFlagList;
	private ArrayList<Integer> cityItemSelectedFlagList;
	/**
	 * A value of -1 means nothing is selected; the confirm callback keeps the dialog open while
	 * either index is negative.
	 */
	private int proviceIndex = -1;
	private int cityIndex = -1;

	@Override
	public void onCreate() {
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addRegisterActivity(this);
		setContentView(R.layout.activity_registermcthinfor);
	}

	@Override
	public void initUI() {
		titlelayout_title=(TextView)findViewById(R.id.titlelayout_title);
		titlelayout_nextTv=(TextView)findViewById(R.id.titlelayout_nextTv);
		reigsterMtchprovicecityTv=(TextView)findViewById(R.id.reigsterMtchprovicecityTv);
		reigsterMtchArearNoTv=(TextView)findViewById(R.id.reigsterMtchArearNoTv);
		titlelayout_back=(ImageView) findViewById(R.id.titlelayout_back);
		titlelayout_nextLayout=(RelativeLayout) findViewById(R.id.titlelayout_nextLayout);
		// The title bar's next button is made visible here; its click runs getInput and then opens
		// the settlement screen.
		titlelayout_nextLayout.setVisibility(View.VISIBLE);
		reigsterMtchprovicecityLayout=(LinearLayout) findViewById(R.id.reigsterMtchprovicecityLayout);
		
		mcthNameInputView=(InputView) findViewById(R.id.mcthNameInputView);
		mcthNameInputView.setViewVisiable(0, 1, 0, 0, 0);
		mcthNameInputView.setInputOption("商户名称");
		mcthNameInputView.setHint("不超过40位的商户名称");
		mcthNameInputView.setEdtDigits(1,40);
		
		mcthAddrInputView=(InputView) findViewById(R.id.mcthAddrInputView);
		mcthAddrInputView.setViewVisiable(0, 1, 0, 0, 0);
		mcthAddrInputView.setInputOption("详细地址");
		mcthAddrInputView.setHint("请从区/街道开始填写");
		mcthAddrInputView.setEdtDigits(8,-1);
		
		mcthSnoInputView=(InputView) findViewById(R.id.mcthSnoInputView);
		mcthSnoInputView.setViewVisiable(0, 1, 0, 0, 0);
		mcthSnoInputView.setInputOption("绑定SN号");
		mcthSnoInputView.setHint("请填写SN号");
		mcthSnoInputView.setEdtDigits(8,-1);
		
		mcthEmailInputView=(InputView) findViewById(R.id.mcthEmailInputView);
		mcthEmailInputView.setViewVisiable(0, 1, 0, 0, 0);
		mcthEmailInputView.setInputOption("邮箱");
		mcthEmailInputView.setHint("请填写邮箱");
		mcthEmailInputView.setEdtDigits(8,-1);
		
		mcthIdentificateInputView=(InputView) findViewById(R.id.mcthIdentificateInputView);
		mcthIdentificateInputView.setViewVisiable(0, 1, 0, 0, 0);
		mcthIdentificateInputView.setInputOption("身份证");
		mcthIdentificateInputView.setHint("请填写身份证号");
		mcthIdentificateInputView.setEdtDigits(8,18);
	}

	@Override
	public void registerEvent() {
		titlelayout_nextLayout.setOnClickListener(this);
		titlelayout_back.setOnClickListener(this);
		reigsterMtchprovicecityLayout.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		mContext=this;
		provicecity=new ArrayList<Object>();
		citydistrict=new ArrayList<Object>();
		proviceItemSelectedFlagList=new ArrayList<Integer>();
		cityItemSelectedFlagList=new ArrayList<Integer>();
		provicecity=DataBaseUtils.getProviceData();
		// The city column starts with the first province's cities even though no province is
		// selected yet, so it is filled when the dialog first opens.
		citydistrict=DataBaseUtils.getCityData(((ProviceCity) provicecity.get(0)).getKEY());
		// Both indices are still -1 here, so every flag is 0 and no row is marked.
		resetItemSelectedFlag(proviceIndex,provicecity.size(),1);
		resetItemSelectedFlag(cityIndex,citydistrict.size(),2);
		
		mListViewDialog=new ListViewDialog(mContext){

			@Override
			public void confimrBtCallBack() {
				// Example: a province tapped but no city yet leaves cityIndex at -1, so the dialog
				// stays open and the city prompt is shown.
				if(proviceIndex >= 0 && cityIndex >= 0){
					mListViewDialog.dismiss();
					provice=((ProviceCity) provicecity.get(proviceIndex)).getVALUE();
					city=((CityDistrict) citydistrict.get(cityIndex)).getVALUE();
					// The shown region is the plain concatenation of the two names, e.g. "A" +
					// "B" gives "AB". getInput stores it, and callFunc later removes this same text from addr.
					reigsterMtchprovicecityTv.setText(provice+city);
					// The area number is the city's KEY, not its display name.
					reigsterMtchArearNoTv.setText(((CityDistrict) citydistrict.get(cityIndex)).getKEY());
				}else{
					if(proviceIndex < 0){
						ToastManager.show(mContext, "请选择省份");
					}else{
						ToastManager.show(mContext, "请选择城市");
					}
				}
			}		
		};
		mListViewDialog.builder();
		mListViewDialog.setTvText("地区选择", "确定");	
		mProvcieAdapter=new DialogListViewAdapter(mContext,provicecity,proviceItemSelectedFlagList,1) {
			
			@Override
			public void viewOnclickCallback(int position) {
				Utils.LogShow("rightListView", "click position"+position);
				proviceIndex=position;
				// A new province voids the old city choice, so the city index and all city flags
				// are cleared before the user can confirm.
				cityIndex=-1;
				resetItemSelectedFlag(proviceIndex,provicecity.size(),1);
				// Cleared and refilled rather than reassigned, so citydistrict stays the same list
				// object that is handed to mCityAdapter below.
				citydistrict.clear();
				citydistrict.addAll(DataBaseUtils.getCityData(((ProviceCity) provicecity.get(position)).getKEY()));
				resetItemSelectedFlag(-1,citydistrict.size(),2);
				Utils.LogShow("省份选择", ((ProviceCity) provicecity.get(position)).getVALUE());
				// Both adapters are refreshed because the province flags moved and the city rows
				// changed.
				mProvcieAdapter.notifyDataSetChanged();
				mCityAdapter.notifyDataSetChanged();
			}
		};
		mCityAdapter=new DialogListViewAdapter(mContext,citydistrict,cityItemSelectedFlagList,2) {
			
			@Override
			public void viewOnclickCallback(int position) {
				cityIndex=position;
				resetItemSelectedFlag(cityIndex,citydistrict.size(),2);
				mCityAdapter.notifyDataSetChanged();
				Utils.LogShow("城市选择",((CityDistrict) citydistrict.get(position)).getVALUE());
			}
		};
		mListViewDialog.setAdapter(1, mProvcieAdapter, 1, mCityAdapter);
	}

	@Override
	public void callFunc() {
		titlelayout_title.setText("商户信息");
		titlelayout_nextTv.setText("下一步");
		// Restores whatever RegisterMcthInfor holds, which is what an earlier successful getInput
		// saved.
		mcthNameInputView.setText(RegisterMcthInfor.mcthName);
		// Guarded because replaceAll needs both strings; with either one null the address input is
		// left as it is.
		if(RegisterMcthInfor.proviceCity != null && RegisterMcthInfor.addr != null){
			mcthAddrInputView.setText(RegisterMcthInfor.addr.replaceAll(RegisterMcthInfor.proviceCity, ""));
		}
		mcthSnoInputView.setText(RegisterMcthInfor.Sno);
		mcthEmailInputView.setText(RegisterMcthInfor.email);
		mcthIdentificateInputView.setText(RegisterMcthInfor.mcthIdentification);
		reigsterMtchArearNoTv.setText(RegisterMcthInfor.areaNo);
		reigsterMtchprovicecityTv.setText(RegisterMcthInfor.proviceCity);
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
	
	private boolean getInput(){
		// All five inputs must be non-empty before any format check runs; the region TextViews are
		// not checked and are saved as they read.
		if(Utils.isNotEmpty(mcthNameInputView.getInputText()) && 
		Utils.isNotEmpty(mcthIdentificateInputView.getInputText())
		&& Utils.isNotEmpty(mcthEmailInputView.getInputText())
		&& Utils.isNotEmpty(mcthAddrInputView.getInputText())
		&& Utils.isNotEmpty(mcthSnoInputView.getInputText())){
			// Format checks run in order ID then email; the first failure shakes that input, shows
			// a toast and returns false without saving anything.
			if(!Utils.isIdentification(mcthIdentificateInputView.getInputText())){
				ViewTranslateAnimation.startAnimation(mcthIdentificateInputView);
				ToastManager.show(mContext, "请填写正确详身份证");
				return false;
			}
			if(!Utils.isEmail(mcthEmailInputView.getInputText())){
				ViewTranslateAnimation.startAnimation(mcthEmailInputView);
				ToastManager.show(mContext, "请填写正确的邮箱");
				return false;
			}
			
			// Reached only when every check passed, so this screen writes its fields to
			// RegisterMcthInfor all together or not at all.
			RegisterMcthInfor.mcthName=mcthNameInputView.getInputText();
			RegisterMcthInfor.mcthIdentification=mcthIdentificateInputView.getInputText();
			RegisterMcthInfor.email=mcthEmailInputView.getInputText();
			RegisterMcthInfor.proviceCity=reigsterMtchprovicecityTv.getText().toString();
			// addr is the region text followed by the detail input, e.g. region "AB" and detail
			// "X" give "ABX".
			RegisterMcthInfor.addr=reigsterMtchprovicecityTv.getText()+mcthAddrInputView.getInputText();
			RegisterMcthInfor.areaNo=reigsterMtchArearNoTv.getText().toString();
			RegisterMcthInfor.Sno=mcthSnoInputView.getInputText();
			
		}else if(!Utils.isNotEmpty(mcthNameInputView.getInputText())){
			ViewTranslateAnimation.startAnimation(mcthNameInputView);
			ToastManager.show(mContext, "请填写商户名称");
			return false;
		}else if(!Utils.isNotEmpty(mcthIdentificateInputView.getInputText())){
			ToastManager.show(mContext, "请填写详身份证");
			ViewTranslateAnimation.startAnimation(mcthIdentificateInputView);
			return false;
		}else if(!Utils.isNotEmpty(mcthEmailInputView.getInputText())){
			ViewTranslateAnimation.startAnimation(mcthEmailInputView);
			ToastManager.show(mContext, "请填写邮箱");
			return false;
		}else if(!Utils.isNotEmpty(mcthAddrInputView.getInputText())){
			ViewTranslateAnimation.startAnimation(mcthAddrInputView);
			ToastManager.show(mContext, "请填写详细地址");
			return false;
		}else{
			ViewTranslateAnimation.startAnimation(mcthSnoInputView);
			ToastManager.show(mContext, "请填写SN号");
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
			// Moves on only after getInput has validated and saved this screen's fields.
			if(getInput()){
				Intent intent=new Intent();
				intent.setClass(mContext, RegisterSettleInforActivity.class);
				Utils.startActivity(this, intent);
			}
			break;
		case R.id.reigsterMtchprovicecityLayout:
			mListViewDialog.show();
			break;
		}
	}
	// flag 1 marks the province list, flag 2 the city list
	private void resetItemSelectedFlag(int position, int size, int flag) {
		switch (flag) {
		case 1:
			proviceItemSelectedFlagList.clear();
			for (int i = 0; i < size;i++) {
				if(i == position){
					proviceItemSelectedFlagList.add(1);
				}else{
					proviceItemSelectedFlagList.add(0);
				}
			}
			break;
			
		case 2:
			cityItemSelectedFlagList.clear();
			for (int i = 0; i < size;i++) {
				if(i == position){
					cityItemSelectedFlagList.add(1);
				}else{
					cityItemSelectedFlagList.add(0);
				}
			}
			break;
		}
	}
}

/*
 * Collects the settlement details for merchant registration (account name, account number,
 * province and city, bank and branch) and then opens the certificate image step. Province and city
 * lists come from local DataBaseUtils queries. Bank and branch lists are requested through
 * TcpRequest and come back as EventBus events; these are parsed into lists and passed to a Handler
 * that opens the matching ListViewDialog. requestType tells onEvent which list a reply belongs to,
 * so it must be set before getBankInfor runs. Chosen values are held in index fields and copied
 * into static RegisterMcthInfor fields, which callFunc reads back to refill the form.
 */
package com.evdeto.jlpay.register;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.adapter.DialogListViewAdapter;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.CityDistrict;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.ProviceCity;
import com.evdeto.jlpay.entity.RegisterMcthInfor;
import com.evdeto.jlpay.entity.SettleBank;
import com.evdeto.jlpay.net.json.api.SettleSubBankEntity;
import com.evdeto.jlpay.view.InputView;
import com.evdeto.jlpay.view.ListViewDialog;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataBaseUtils;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;
import com.evdeto.jltpay.utils.ViewTranslateAnimation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 类说明 结算信息
 */
public class RegisterSettleInforActivity extends MyBaseActivity {

	private ImageView titlelayout_back;
	private TextView titlelayout_title, titlelayout_nextTv;
	private TextView registerSettleProviceCityTv, registerSettleBankNameTv,
			registerSettleSubBankTv;
	private RelativeLayout titlelayout_nextLayout;
	private LinearLayout registerSettleProviceCityLayout,
			registerSettleBankNameLayout, registerSettleSubBankLayout;
	private ListViewDialog mprovicecityDialog = null;
	private ListViewDialog mSettleBankDialog = null;
	private ListViewDialog mSettleSubBankDialog = null;
	/**
	 * These lists are typed as Object so they can feed DialogListViewAdapter: provicecity holds
	 * ProviceCity items, citydistrict holds CityDistrict items, and both bank lists hold
	 * SettleBank items.
	 */
	private ArrayList<Object> provicecity = null;
	private ArrayList<Object> citydistrict = null;
	private ArrayList<Object> settlebank = null;
	private ArrayList<Object> settleSubbank = null;
	/**
	 * Selected row in each list, where -1 means nothing is chosen; the confirm callbacks reject -1
	 * with a toast instead of indexing the list.
	 */
	private int proviceIndex = -1;
	private int cityIndex = -1;
	private int settleBankIndex = -1;
	private int settleSubBankIndex = -1;
	private DialogListViewAdapter mProvcieAdapter;
	private DialogListViewAdapter mCityAdapter;
	private DialogListViewAdapter mSettleBankAdapter;
	private DialogListViewAdapter mSettleSubBankAdapter;
	/**
	 * Names of the confirmed province and city; the branch request is only sent when both are
	 * non-empty.
	 */
	private String provice;
	private String city;
	private Context mContext;
	private InputView registerSettleAccountNameInputView,
			registerSettleAccountNoInputView;
	// 列表Item选择状态列表
	private ArrayList<Integer> rightItemSelectedFlagList;
	// 列表Item选择状态列表
	private ArrayList<Integer> leftItemSelectedFlagList;
	/**
	 * 1 means the bank list and 2 means the branch list; onClick sets it, and getBankInfor and the
	 * later onEvent reply both branch on it.
	 */
	private int requestType = 0;
	/**
	 * Code of the confirmed bank; it stays null until a bank is confirmed, and the branch request
	 * needs it.
	 */
	private String bankCode = null;
	private ProgressDialog showProDialog = null;
	TcpRequest mRequestSettlebank = null;
	TcpRequest mRequestSettleSubbank = null;
	Message Msg = null;

	@Override
	public void onCreate() {
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addRegisterActivity(this);
		setContentView(R.layout.activity_registersettleinfor);
	}

	@Override
	public void initUI() {
		titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
		titlelayout_nextTv = (TextView) findViewById(R.id.titlelayout_nextTv);
		registerSettleProviceCityTv = (TextView) findViewById(R.id.registerSettleProviceCityTv);
		registerSettleBankNameTv = (TextView) findViewById(R.id.registerSettleBankNameTv);
		registerSettleSubBankTv = (TextView) findViewById(R.id.registerSettleSubBankTv);
		titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
		titlelayout_nextLayout = (RelativeLayout) findViewById(R.id.titlelayout_nextLayout);
		registerSettleProviceCityLayout = (LinearLayout) findViewById(R.id.registerSettleProviceCityLayout);
		registerSettleBankNameLayout = (LinearLayout) findViewById(R.id.registerSettleBankNameLayout);
		registerSettleSubBankLayout = (LinearLayout) findViewById(R.id.registerSettleSubBankLayout);
		// Shows the title bar's next area, whose click runs getInput before moving to the next
		// screen.
		titlelayout_nextLayout.setVisibility(View.VISIBLE);
		registerSettleAccountNameInputView = (InputView) findViewById(R.id.registerSettleAccountNameInputView);
		registerSettleAccountNameInputView.setViewVisiable(0, 1, 0, 0, 0);
		registerSettleAccountNameInputView.setInputOption("结算账户名");
		registerSettleAccountNameInputView.setHint("请填写结算账户名");
		registerSettleAccountNameInputView.setEdtDigits(1, -1);

		registerSettleAccountNoInputView = (InputView) findViewById(R.id.registerSettleAccountNoInputView);
		registerSettleAccountNoInputView.setViewVisiable(0, 1, 0, 0, 0);
		registerSettleAccountNoInputView.setInputOption("结算账号");
		registerSettleAccountNoInputView.setHint("请填写结算卡号");
		registerSettleAccountNoInputView.setEdtDigits(5, 20);
	}

	@Override
	public void registerEvent() {
		titlelayout_nextLayout.setOnClickListener(this);
		titlelayout_back.setOnClickListener(this);
		registerSettleProviceCityLayout.setOnClickListener(this);
		registerSettleBankNameLayout.setOnClickListener(this);
		registerSettleSubBankLayout.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		mContext = this;
		provicecity = new ArrayList<Object>();
		citydistrict = new ArrayList<Object>();
		settlebank = new ArrayList<Object>();
		settleSubbank = new ArrayList<Object>();
		rightItemSelectedFlagList = new ArrayList<Integer>();
		leftItemSelectedFlagList = new ArrayList<Integer>();
		// The city list starts with the cities of the first province so the city panel has content
		// on first open; if getProviceData returns an empty list, get(0) throws
		// IndexOutOfBoundsException.
		provicecity = DataBaseUtils.getProviceData();
		citydistrict = DataBaseUtils
				.getCityData(((ProviceCity) provicecity.get(0)).getKEY());
		mprovicecityDialog = new ListViewDialog(mContext) {
			@Override
			public void confimrBtCallBack() {
				// Both indexes must be set; the province is checked first, so when neither is
				// chosen the province toast appears.
				if (proviceIndex < 0 || cityIndex < 0) {
					if (proviceIndex < 0) {
						ToastManager.show(mContext, "请选择省份");
					} else {
						ToastManager.show(mContext, "请选择城市");
					}
				} else {
					mprovicecityDialog.dismiss();
					provice = ((ProviceCity) provicecity.get(proviceIndex)).getVALUE();
					city = ((CityDistrict) citydistrict.get(cityIndex)).getVALUE();
					// The label is the two names joined without a separator, and getInput later
					// copies this text into SettleProviceCity.
					registerSettleProviceCityTv.setText(provice + city);
				}
			}
		};
		mprovicecityDialog.builder();
		mprovicecityDialog.setTvText("地区选择", "确定");
		// The province adapter reads rightItemSelectedFlagList (lv 1) and the city adapter reads
		// leftItemSelectedFlagList (lv 2); the lv argument of resetItemSelectedFlag picks which
		// list to rebuild.
		mProvcieAdapter = new DialogListViewAdapter(mContext, provicecity,
				rightItemSelectedFlagList, 1) {
			@Override
			public void viewOnclickCallback(int position) {
				Utils.LogShow("rightListView", "click position" + position);
				proviceIndex = position;
				// A new province cancels any city choice, so a confirm cannot pair the new
				// province with a city index from the old list.
				cityIndex = -1;
				resetItemSelectedFlag(proviceIndex, provicecity.size(), 1);
				// The list is cleared and refilled in place rather than replaced, because
				// mCityAdapter was built on this same list object and would keep showing a
				// replaced one.
				citydistrict.clear();

				citydistrict.addAll(DataBaseUtils
						.getCityData(((ProviceCity) provicecity.get(position))
								.getKEY()));
				// A position of -1 marks every new city row as unselected.
				resetItemSelectedFlag(-1, citydistrict.size(), 2);
				Utils.LogShow("省份选择", ((ProviceCity) provicecity.get(position)).getVALUE());
				// Both panels are refreshed because the province highlight and the city contents
				// have both changed.
				mProvcieAdapter.notifyDataSetChanged();
				mCityAdapter.notifyDataSetChanged();
			}
		};
		mCityAdapter = new DialogListViewAdapter(mContext, citydistrict,
				leftItemSelectedFlagList, 2) {
			@Override
			public void viewOnclickCallback(int position) {
				cityIndex = position;
				resetItemSelectedFlag(cityIndex, citydistrict.size(), 2);
				mCityAdapter.notifyDataSetChanged();
				Utils.LogShow("城市选择", ((CityDistrict) citydistrict.get(position)).getVALUE());
			}
		};
		mprovicecityDialog
				.setAdapter(1, mProvcieAdapter, 1, mCityAdapter);

		mSettleBankDialog = new ListViewDialog(mContext) {
			@Override
			public void confimrBtCallBack() {
				if (settleBankIndex < 0) {
					ToastManager.show(mContext, "请选择结算银行");
				} else {
					mSettleBankDialog.dismiss();
					// The shared flag list is rebuilt for the bank list again on confirm, since
					// another adapter may have rewritten it.
					resetItemSelectedFlag(settleBankIndex, settlebank.size(), 1);
					mSettleBankAdapter.notifyDataSetChanged();
					// The bank code is kept for the later branch request; only the bank name goes
					// to the text view, and getInput copies that name into speSettleDs.
					bankCode=((SettleBank) settlebank.get(settleBankIndex)).getBankCode();
					registerSettleBankNameTv.setText(((SettleBank) settlebank.get(settleBankIndex)).getBankName());
				}
			}
		};
		mSettleBankDialog.builder();
		mSettleBankDialog.setTvText("开户行", "确定");
		mSettleBankAdapter = new DialogListViewAdapter(mContext, settlebank,
				rightItemSelectedFlagList, 3) {
			@Override
			public void viewOnclickCallback(int position) {
				settleBankIndex = position;
				resetItemSelectedFlag(settleBankIndex, settlebank.size(), 1);
				mSettleBankAdapter.notifyDataSetChanged();
			}
		};
		mSettleBankDialog.setAdapter(1, mSettleBankAdapter, 0, null);

		mSettleSubBankDialog = new ListViewDialog(mContext) {
			@Override
			public void confimrBtCallBack() {
				if (settleSubBankIndex < 0) {
					ToastManager.show(mContext, "请选择结算银行支行");
				} else {
					mSettleSubBankDialog.dismiss();
					resetItemSelectedFlag(settleSubBankIndex, settleSubbank.size(), 1);
					mSettleSubBankAdapter.notifyDataSetChanged();
					// Unlike the other fields, the branch name and its openstlno code are written
					// to RegisterMcthInfor at confirm time, not in getInput.
					RegisterMcthInfor.SettleSubBank=((SettleBank) settleSubbank.get(settleSubBankIndex)).getBankName();
					registerSettleSubBankTv.setText(((SettleBank) settleSubbank.get(settleSubBankIndex)).getBankName());
					RegisterMcthInfor.openStlno=((SettleBank) settleSubbank.get(settleSubBankIndex)).getBankCode();
				}
			}
		};
		mSettleSubBankDialog.builder();
		mSettleSubBankDialog.setTvText("结算支行", "确定");
		mSettleSubBankAdapter = new DialogListViewAdapter(mContext,
				settleSubbank, rightItemSelectedFlagList, 3) {
			@Override
			public void viewOnclickCallback(int position) {
				settleSubBankIndex = position;
				resetItemSelectedFlag(settleSubBankIndex, settleSubbank.size(),
						1);
				mSettleSubBankAdapter.notifyDataSetChanged();
			}
		};
		mSettleSubBankDialog.setAdapter(1, mSettleSubBankAdapter, 0, null);
	}

	@Override
	public void callFunc() {
		titlelayout_title.setText("结算信息");
		titlelayout_nextTv.setText("下一步");
		// Refills the form from the static RegisterMcthInfor fields, so values saved on an earlier
		// visit reappear.
		registerSettleAccountNameInputView
				.setText(RegisterMcthInfor.settleAcctNm);
		registerSettleAccountNoInputView.setText(RegisterMcthInfor.settleAcct);
		registerSettleBankNameTv.setText(RegisterMcthInfor.speSettleDs);
		registerSettleProviceCityTv
				.setText(RegisterMcthInfor.SettleProviceCity);
		registerSettleSubBankTv.setText(RegisterMcthInfor.SettleSubBank);
	}

	/**
	 * Returns true only when all five fields are non-empty and the account number is 15 to 20
	 * characters long; only then are four values copied into RegisterMcthInfor. On failure it
	 * shows a toast, shakes the offending view and returns false.
	 */
	private boolean getInput() {
		if (Utils.isNotEmpty(registerSettleAccountNameInputView.getInputText())
				&& Utils.isNotEmpty(registerSettleAccountNoInputView
						.getInputText())
				&& Utils.isNotEmpty(registerSettleBankNameTv.getText()
						.toString())
				&& Utils.isNotEmpty(registerSettleProviceCityTv.getText()
						.toString())
				&& Utils.isNotEmpty(registerSettleSubBankTv.getText()
						.toString())) {
			// Both bounds are inclusive: a 15- or 20-character number passes, while a 14- or
			// 21-character number shows the length toast.
			if (registerSettleAccountNoInputView.getInputText().length() >= 15 && registerSettleAccountNoInputView.getInputText().length() <= 20) {
			RegisterMcthInfor.speSettleDs = registerSettleBankNameTv
					.getText().toString();
			RegisterMcthInfor.settleAcctNm = registerSettleAccountNameInputView
					.getInputText();
			RegisterMcthInfor.settleAcct = registerSettleAccountNoInputView
					.getInputText();
			RegisterMcthInfor.SettleProviceCity = this.registerSettleProviceCityTv
					.getText().toString();
			}else {
				ToastManager.show(mContext, "仅支持15到20位长度的结算银行卡号");
				ViewTranslateAnimation.startAnimation(registerSettleAccountNoInputView);
				return false;
			}
			return true;
		} else {
			// Checks run in a fixed order (name, bank, province/city, branch), so only the first
			// missing field is reported.
			if (!Utils.isNotEmpty(registerSettleAccountNameInputView
					.getInputText())) {
				ToastManager.show(mContext, "请填写结算账户名");
				ViewTranslateAnimation
						.startAnimation(registerSettleAccountNameInputView);
				return false;
			} else if (!Utils.isNotEmpty(registerSettleBankNameTv.getText()
					.toString())) {
				ToastManager.show(mContext, "请选择结算银行");
				ViewTranslateAnimation
						.startAnimation(registerSettleBankNameTv);
				return false;
			} else if (!Utils.isNotEmpty(registerSettleProviceCityTv.getText()
					.toString())) {
				ToastManager.show(mContext, "请选择结算省/市信息");
				ViewTranslateAnimation
						.startAnimation(registerSettleProviceCityTv);
				return false;
			} else if (!Utils.isNotEmpty(registerSettleSubBankTv.getText()
					.toString())) {
				ToastManager.show(mContext, "请选择结算支行信息");
				ViewTranslateAnimation
						.startAnimation(registerSettleSubBankTv);
				return false;
			} else {
				// This branch is reached only when the other four fields are filled, so the
				// account number must be the empty one.
				ToastManager.show(mContext, "请填写结算账号");
				ViewTranslateAnimation
						.startAnimation(registerSettleAccountNoInputView);
				return false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_back:
			Utils.closeActivity(RegisterSettleInforActivity.this, 0);
			break;
		case R.id.titlelayout_nextLayout:
			if (getInput() == true) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, RegisterCertificatesImgActivity.class);
				Utils.startActivity(RegisterSettleInforActivity.this,
						mIntent);
			}
			break;
		case R.id.registerSettleProviceCityLayout:
			// Flags are rebuilt from the saved indexes before showing, because the bank or branch
			// dialog may have overwritten the shared right-hand flag list since the last time.
			resetItemSelectedFlag(proviceIndex, provicecity.size(), 1);
			resetItemSelectedFlag(cityIndex, citydistrict.size(), 2);
			mprovicecityDialog.show();
			mProvcieAdapter.notifyDataSetChanged();
			mCityAdapter.notifyDataSetChanged();
			break;
		case R.id.registerSettleBankNameLayout:
			// Must be set before getBankInfor, and onEvent reads it again to decide how to parse
			// the reply.
			requestType = 1;
			// The bank list is fetched only while it is empty; after a successful fetch, later
			// clicks reuse the cached list. An empty reply leaves it empty, so the next click
			// fetches again.
			if (settlebank.size() == 0) {
				if (Utils.isNetworkAvailable(this)) {
					showProgressDialog("正在获取...");
					getBankInfor();
				} else {
					ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
				}
			} else {
				mSettleBankDialog.show();
				resetItemSelectedFlag(settleBankIndex, settlebank.size(), 1);
				mSettleBankAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.registerSettleSubBankLayout:
			// The branch list depends on bank, province and city, so it is fetched again on every
			// click instead of being cached.
			requestType = 2;
			if (Utils.isNetworkAvailable(this)) {
				if (Utils.isNotEmpty(bankCode)) {
					// Both province and city names are needed because they are sent in the branch
					// request body.
					if (Utils.isNotEmpty(provice) && Utils.isNotEmpty(city)) {
						showProgressDialog("正在获取...");
						// Clears the old branch choice so its index cannot point into the new
						// list.
						settleSubBankIndex = -1;
						getBankInfor();
					} else {
						ToastManager.show(mContext, "请选择省/市");
					}
				} else {
					ToastManager.show(mContext, "请选择结算银行");
				}
			} else {
				ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param pos
	 *           点击位置下标
	 * @param Count
	 *            Item 总数量
	 * **/
	private void resetItemSelectedFlag(int pos, int Count, int lv) {
		// Rebuilds the chosen flag list as Count entries of 0 with a 1 at pos; for example pos 2
		// and Count 4 give [0,0,1,0]. A pos of -1, or one at or beyond Count, gives all zeros, and
		// lv values other than 1 or 2 change nothing.
		switch (lv) {
		case 1:
			rightItemSelectedFlagList.clear();
			for (int i = 0; i < Count; i++) {
				if (i == pos) {
					rightItemSelectedFlagList.add(1);
				} else {
					rightItemSelectedFlagList.add(0);
				}
			}
			break;
		case 2:
			leftItemSelectedFlagList.clear();
			for (int i = 0; i < Count; i++) {
				if (i == pos) {
					leftItemSelectedFlagList.add(1);
				} else {
					leftItemSelectedFlagList.add(0);
				}
			}
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Replies are delivered only between onStart and onStop; a reply that arrives while the
		// activity is stopped does not reach onEvent here.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 显示progressDialog
	 * 
	 * @param contentText
	 */
	public void showProgressDialog(String contentText) {
		// A new dialog is built on each call and kept in showProDialog so onEvent can dismiss it.
		// It cannot be cancelled, so the user waits for the reply.
		showProDialog = new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(contentText);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}

	/**
	 * 通过TCP包获取银行/支行信息
	 */
	private void getBankInfor() {
		try {
			TcpRequest.messtype = 0;
			switch (requestType) {
			case 1:
				// The target list is cleared before sending so the reply's items are not appended
				// to old entries.
				settlebank.clear();
				// Each request object is created on first use and reused for later requests of the
				// same kind.
				if (mRequestSettlebank == null) {
					mRequestSettlebank = new TcpRequest(
							FinalConstant.TBLBANKNAMECODE, 80);
				}
				mRequestSettlebank.request("NoParams");
				break;
			case 2:
				settleSubbank.clear();
				if (mRequestSettleSubbank == null) {
					mRequestSettleSubbank = new TcpRequest(
							FinalConstant.TBLBANKSTLNO, 80);
				}
				Utils.LogShow("provice", provice);
				Utils.LogShow("city", city);
				// The branch request body is built from the confirmed bank code and the province
				// and city names.
				mRequestSettleSubbank.request(new SettleSubBankEntity(bankCode,
						provice,city).getMessage().toString());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 配置EVENTBUS回调方法
	 * 
	 * @param msg
	 *           TcpRequestMessage
	 * @return void
	 */
	public void onEvent(TcpRequest.TcpRequestMessage msg) throws JSONException {
		// The progress dialog is closed before the reply is checked, so it goes away whether the
		// request succeeded or failed.
		showProDialog.dismiss();
		JSONObject response = null;
		// A message code of 1 is required first, then the JSON field "code" must equal "0"; any
		// other value leads to the retry toast through what 3.
		if (msg.getCode() == 1) {
			response = msg.getTcpRequestJosnMessage();
			Utils.LogShow("getTcpRequestMessage:",
					new String(msg.getTcpRequestMessage()));
			if (response.get("code").toString().equals("0")) {
				switch (requestType) {
				case 1:
					// An empty banklist string posts nothing, so no dialog opens and no toast
					// appears.
					if (response.get("banklist").toString().length() > 0) {
						String str =  response.get("banklist").toString();
						JSONArray jsObjs2 = new JSONArray(str);
						for(int i=0; i<jsObjs2.length();i++){
							JSONObject jsObj3= jsObjs2.getJSONObject(i);
							// Bank entries pair bankname with bankcode; branch entries below pair
							// bankname with openstlno, both stored as SettleBank. A missing key
							// makes getString throw JSONException, which leaves this method before
							// anything is posted.
							SettleBank mSettleBank = new SettleBank(jsObj3.getString("bankname"), jsObj3.getString("bankcode"));
							settlebank.add(mSettleBank);
						}
						// Dialogs are opened through the handler and not here, because greenrobot
						// EventBus runs onEvent on the thread that posted the event.
						Utils.HandlerMessage(Msg, 1, null,
								handler);
					}
					break;
				case 2:
					if (response.get("banklist").toString().length() > 0) {
						String str =  response.get("banklist").toString();
						JSONArray jsObjs2 = new JSONArray(str);
						for(int i=0; i<jsObjs2.length();i++){
							JSONObject jsObj3= jsObjs2.getJSONObject(i);
							SettleBank mSettleBank = new SettleBank(jsObj3.getString("bankname"), jsObj3.getString("openstlno"));
							settleSubbank.add(mSettleBank);
						}
						Utils.HandlerMessage(Msg, 2, null,
								handler);
					}
					break;
				}
			} else {
				Utils.HandlerMessage(Msg, 3, "获取失败,请稍后重试",
						handler);
			}
		} else {
			Utils.HandlerMessage(Msg, 3, "获取失败,请稍后重试",
					handler);
		}
	}

	/**
	 * These what codes match the values 1, 2 and 3 passed to Utils.HandlerMessage in onEvent.
	 */
	private final int SHOW_BANKNAME_DIALOG = 1;
	private final int SHOW_SUBBANKNAME_DIALOG = 2;
	private final int SHOW_TOAST = 3;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BANKNAME_DIALOG:
				// The flag list is rebuilt after the bank list has been filled, so it has one
				// entry per bank.
				mSettleBankDialog.show();
				resetItemSelectedFlag(settleBankIndex, settlebank.size(), 1);
				mSettleBankAdapter.notifyDataSetChanged();
				break;
			case SHOW_SUBBANKNAME_DIALOG:
				mSettleSubBankDialog.show();
				// settleSubBankIndex was reset to -1 before the request, so every new branch row
				// starts unselected.
				resetItemSelectedFlag(settleSubBankIndex, settleSubbank.size(),
						1);
				mSettleSubBankAdapter.notifyDataSetChanged();
				break;
			case SHOW_TOAST:
				// For this code, obj carries the toast text given to Utils.HandlerMessage.
				ToastManager.show(mContext, (String) msg.obj);
				break;
			}
		}
	};
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event (repeat count 0) is handled; it closes the screen the same
        // way as the title back button and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	Utils.closeActivity(RegisterSettleInforActivity.this, 0);
			return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Lets the user pick and save one settlement target. The target is either a merchant, found by
 * area and fee class, or an area plus a fee class. The field mercht_fee_selected chooses which
 * mode every step follows. Area lists come from the local database in merchant mode and from
 * TcpRequest calls in fee mode. Replies arrive through EventBus in onEvent, which fills the shared
 * lists and rebinds the ListViewDialog adapters. Confirm and cancel write the choice, or blanks,
 * both to SharedPreferences and to the static MerchantEntity fields. Saving one mode clears the
 * other mode's saved values.
 */
package com.evdeto.jlpay.merchantmanager.feesetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.adapter.DialogListViewAdapter;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.CityDistrict;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.OrganizationEntity;
import com.evdeto.jlpay.entity.ProviceCity;
import com.evdeto.jlpay.net.json.api.AreaEntity;
import com.evdeto.jlpay.net.json.api.Organization;
import com.evdeto.jlpay.view.ListViewDialog;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataBaseUtils;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 费率设置
 */
public class FeeSettingActivity extends MyBaseActivity {
	/**
	 * 界面资源
	 */
	private Context mContext;
	private TextView titlelayout_title;
	private ImageView titlelayout_back;
	private TextView mercht_select;
	private TextView fee_select;
	private TextView mcht_fee_selected_text;
	/**
	 * Mode switch: 1 is merchant selection and 2 is fee-and-area selection. Every switch in the
	 * class branches on it, and the value 3 only reaches empty cases.
	 */
	private int mercht_fee_selected = 1;
	private TextView organizationSelected;

	private LinearLayout feesettingSelectProviceCityLayout;
	private LinearLayout feesettingSelectMchtLayout;
	private LinearLayout feesettingFeeSelectLayout;

	private TextView feesettingSelectProviceCityTv;// 省份城市选择
	private TextView feesettingSelectMchtTv;// 商户选择
	private TextView feesettingSelectTv;// 费率选择

	private Button feesetting_cancel;
	private Button feesetting_confirm;
	/**
	 * listview相关资源
	 */
	private ArrayList<Object> provicecity = null;
	private ArrayList<Object> citydistrict = null;
	private DialogListViewAdapter mProvcieAdapter;
	private DialogListViewAdapter mCityAdapter;
	private ListViewDialog mProviceCityDialog = null;
	private int provice_city_selected = 1;// 1表示获取省份列表，2表示获取城市列表
	/**
	 * Both indexes use -1 for no choice, which makes resetItemSelectedFlag produce an all-zero
	 * flag list.
	 */
	private int proviceIndex = -1;// 省份当前选择的index
	private int cityIndex = -1;// 城市当前选择的index
	private ArrayList<Object> feeListDataList;
	private ArrayList<Object> mchtListDataList;
	/**
	 * One flag list is shared by the province, fee and merchant adapters. Each dialog therefore
	 * rebuilds it before showing, or the highlight from another list would leak in.
	 */
	private ArrayList<Integer> rightItemSelectedFlagList;
	private ArrayList<Integer> leftItemSelectedFlagList;
	private DialogListViewAdapter mFeeSelectAdapter;
	private ListViewDialog mFeeSelectDialog = null;
	private int feeSelectIndex = -1;

	private DialogListViewAdapter mMchtSelectAdapter;
	private ListViewDialog mMchtSelectDialog = null;
	private LinearLayout SelectMchtLayout;
	private int mchtSelectIndex = -1;

	/**
	 * SharedPreferences
	 */
	private SharedPreferences sharep;
	private SharedPreferences.Editor Editor_sharep;
	/**
	 * 业务相关数据
	 */
	private String OraganizationName = null;
	private String areaSelect = null;
	private String feeSelect = null;
	/**
	 * feeCode is built from the fee list position, and areaCode is the KEY of the chosen city. The
	 * merchant query sends both.
	 */
	private String feeCode;
	private String areaCode;
	private boolean isSelectedMecht = false;
	private boolean isSelectedFee = false;
	private String provice;
	private String city;
	/**
	 * Only ever true in this class, so an area is always required before the merchant list can be
	 * fetched.
	 */
	private boolean isShowPC = true;
	/**
	 * Province keys handed to DataBaseUtils.getProviceData in merchant mode. Being a HashSet, the
	 * repeated entry is stored once.
	 */
	private HashSet<String> filter = new HashSet<String>();
	/**
	 * ProgressDialog 进度条提示框
	 */
	private ProgressDialog showProDialog = null;

	public void onCreate() {
		setContentView(R.layout.activity_fee_settingv2);
	}

	public void initUI() {
		titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
		titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
		mercht_select = (TextView) findViewById(R.id.mercht_select);
		mcht_fee_selected_text = (TextView) findViewById(R.id.mcht_fee_selected_text);
		organizationSelected = ((TextView) findViewById(R.id.organizationSelected));
		fee_select = (TextView) findViewById(R.id.fee_select);
		feesettingSelectTv = (TextView) findViewById(R.id.feesettingSelectTv);
		feesettingSelectProviceCityTv = (TextView) findViewById(R.id.feesettingSelectProviceCityTv);
		feesettingSelectMchtTv = (TextView) findViewById(R.id.feesettingSelectMchtTv);

		feesettingFeeSelectLayout = (LinearLayout) findViewById(R.id.feesettingFeeSelectLayout);
		feesettingSelectProviceCityLayout = (LinearLayout) findViewById(R.id.feesettingSelectProviceCityLayout);
		feesettingSelectMchtLayout = (LinearLayout) findViewById(R.id.feesettingSelectMchtLayout);

		SelectMchtLayout = (LinearLayout) findViewById(R.id.SelectMchtLayout);
		feesetting_cancel = (Button) findViewById(R.id.feesetting_cancel);
		feesetting_confirm = (Button) findViewById(R.id.feesetting_confirm);
		// Character 2 of the allow type grants merchant settlement and character 1 grants fee
		// settlement. With only the merchant right, both mode buttons are hidden and merchant mode
		// is forced. getAllowType() must hold at least three characters, or substring throws.
		if ("1".equals(MerchantEntity.getAllowType().substring(2, 3))&& !"1".equals(MerchantEntity.getAllowType().substring(1, 2))){
			mercht_select.setVisibility(View.GONE);
			fee_select.setVisibility(View.GONE);
			mercht_fee_selected = 1;
		}
		// The fee button is hidden whatever the permissions are, so the screen starts and stays in
		// merchant mode unless a click on fee_select arrives.
		fee_select.setVisibility(View.GONE);
		resetMerchtFeeSelect();
	}

	public void registerEvent() {
		titlelayout_back.setOnClickListener(this);
		mercht_select.setOnClickListener(this);
		fee_select.setOnClickListener(this);
		feesetting_cancel.setOnClickListener(this);
		feesetting_confirm.setOnClickListener(this);
		feesettingFeeSelectLayout.setOnClickListener(this);
		feesettingSelectProviceCityLayout.setOnClickListener(this);
		feesettingSelectMchtLayout.setOnClickListener(this);

	}

	public void initParams() {
		// Builds every list, adapter and dialog that the click handlers and onEvent use, so it
		// must run before any of them.
		mContext = this;
		filter.add("5800");
		filter.add("6100");
		filter.add("5200");
		filter.add("5800");
		filter.add("5500");
		filter.add("4500");
		filter.add("3600");
		filter.add("3300");
		filter.add("1200");
		sharep = getSharedPreferences("applicationData",
				getApplicationContext().MODE_PRIVATE);
		Editor_sharep = sharep.edit();
		Utils.LogShow("OraganizationName", "" + OraganizationName);
		/**
		 * 数据
		 */
		feeListDataList = new ArrayList<Object>();
		mchtListDataList = new ArrayList<Object>();
		provicecity = new ArrayList<Object>();
		citydistrict = new ArrayList<Object>();
		rightItemSelectedFlagList = new ArrayList<Integer>();
		leftItemSelectedFlagList = new ArrayList<Integer>();
		feeListDataList.add("民生类");
		feeListDataList.add("一般类");
		feeListDataList.add("餐饮类");
		/**
		 * 自定义dialog
		 */
		mProviceCityDialog = new ListViewDialog(mContext) {
			@Override
			public void confimrBtCallBack() {

			}
		};
		mProviceCityDialog.builder();
		mProviceCityDialog.setTvText("地区选择", "确定");
		/**
		 * 自定义列表适配器
		 */
		// 省份城市选择适配器设置
		mProvcieAdapter = new DialogListViewAdapter(mContext, provicecity,
				rightItemSelectedFlagList, 1) {
			@Override
			public void viewOnclickCallback(int position) {
				Utils.LogShow("rightListView", "click position" + position);
				proviceIndex = position;
				cityIndex = -1;
				citydistrict.clear();
				resetItemSelectedFlag(proviceIndex, provicecity.size(), 1);
				if (mercht_fee_selected == 1) {
					Utils.LogShow("商户设置，省份选择 ", "获取城市列表");

					citydistrict.addAll(DataBaseUtils
							.getCityData(((ProviceCity) provicecity
									.get(position)).getKEY()));
					resetItemSelectedFlag(cityIndex, citydistrict.size(), 2);
					Utils.LogShow("省份选择", ((ProviceCity) provicecity
							.get(position)).getVALUE());
				} else if (mercht_fee_selected == 2) {
					Utils.LogShow("费率设置，省份选择 ", "获取城市列表");
					provice_city_selected = 2;// 重新获取城市列表
					getFeeSettingProviceCity(((ProviceCity) provicecity
							.get(proviceIndex)).getKEY());
				}
				adapterUpdate(1);
			}
		};
		// 城市选择适配器
		mCityAdapter = new DialogListViewAdapter(mContext, citydistrict,
				leftItemSelectedFlagList, 2) {
			@Override
			public void viewOnclickCallback(int position) {
				cityIndex = position;
				resetItemSelectedFlag(cityIndex, citydistrict.size(), 2);
				Utils.LogShow("城市选择", ((CityDistrict) citydistrict.get(position))
						.getVALUE());
				areaCode = ((CityDistrict) citydistrict.get(position)).getKEY();
				adapterUpdate(1);
				areaSelect = ((CityDistrict) citydistrict.get(position))
						.getVALUE();
				if (proviceIndex >= 0 && cityIndex >= 0) {
					mProviceCityDialog.dismiss();

					provice = ((ProviceCity) provicecity.get(proviceIndex))
							.getVALUE();
					city = ((CityDistrict) citydistrict.get(cityIndex))
							.getVALUE();
					feesettingSelectProviceCityTv.setText(provice + city);
				} else if (proviceIndex < 0) {
					ToastManager.show(mContext, "请选择省份");
				} else {
					ToastManager.show(mContext, "请选择城市");
				}

			}
		};
		/**
		 * 绑定data和adapter
		 */
		mProviceCityDialog.setAdapter(1, mProvcieAdapter, 1, mCityAdapter);
		/**
		 * 费率自定义
		 */
		mFeeSelectDialog = new ListViewDialog(mContext) {
			@Override
			public void confimrBtCallBack() {

			}
		};
		mFeeSelectDialog.builder();
		mFeeSelectDialog.setTvText("费率选择", "确定");
		mFeeSelectAdapter = new DialogListViewAdapter(mContext, feeListDataList,
				rightItemSelectedFlagList, 5) {
			@Override
			public void viewOnclickCallback(int position) {
				feeSelectIndex = position;
				resetItemSelectedFlag(feeSelectIndex, feeListDataList.size(), 1);
				mFeeSelectAdapter.notifyDataSetChanged();
				
				if (position<2) {
					feeCode = position+"";
				}else{
					feeCode = (position+1) +"";
				}
				feeSelect = (String) feeListDataList.get(feeSelectIndex);
				if (feeSelectIndex >= 0) {

					mFeeSelectDialog.dismiss();
					resetItemSelectedFlag(feeSelectIndex, feeListDataList.size(),
							1);
					mFeeSelectAdapter.notifyDataSetChanged();
					feesettingSelectTv.setText((String) feeListDataList
							.get(feeSelectIndex));
				} else {
					ToastManager.show(mContext, "请选择费率");
				}
			}
		};
		mFeeSelectDialog.setAdapter(1, mFeeSelectAdapter, 0, null);
		/**
		 * 商户选择
		 */
		mMchtSelectDialog = new ListViewDialog(mContext) {
			@Override
			public void confimrBtCallBack() {

			}
		};
		mMchtSelectDialog.builder();
		mMchtSelectDialog.setTvText("商户选择", "确定");
		mMchtSelectAdapter = new DialogListViewAdapter(mContext,
				mchtListDataList, rightItemSelectedFlagList, 4) {
			@Override
			public void viewOnclickCallback(int position) {
				mchtSelectIndex = position;
				resetItemSelectedFlag(mchtSelectIndex, mchtListDataList.size(),
						1);
				adapterUpdate(2);
				if (mchtSelectIndex >= 0) {
					mMchtSelectDialog.dismiss();
					resetItemSelectedFlag(mchtSelectIndex,
							mchtListDataList.size(), 1);
					mMchtSelectAdapter.notifyDataSetChanged();
					feesettingSelectMchtTv
							.setText(((OrganizationEntity) mchtListDataList.get(mchtSelectIndex))
									.getMchtNm());
					MerchantEntity.setOrganizationNo(((OrganizationEntity) mchtListDataList
							.get(mchtSelectIndex)).getMchtNo());
					MerchantEntity.setOrganizationTerNo(((OrganizationEntity) mchtListDataList.get(
							mchtSelectIndex)).getTermNo());
					MerchantEntity
							.setOrganizationName(((OrganizationEntity) mchtListDataList.get(
									mchtSelectIndex)).getMchtNm());
					isSelectedMecht = true;
				} else {
					ToastManager.show(mContext, "请选择商户");
				}
			}
		};
		mMchtSelectDialog.setAdapter(1, mMchtSelectAdapter, 0, null);
	}

	public void callFunc() {
		titlelayout_title.setText("商户费率设置");
		show();
	}

	/**
	 * Switching mode clears the area state and both lists, then shows the values saved for the new
	 * mode. Opening the area dialog loads provinces from the database in merchant mode. In fee
	 * mode it requests them only when the list is still empty.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_back:
			Utils.closeActivity(this, 0);
			break;
		case R.id.mercht_select:
		case R.id.fee_select:
			if (v.getId() == R.id.mercht_select) {
				mercht_fee_selected = 1;
			} else {
				mercht_fee_selected = 2;
			}
			resetMerchtFeeSelect();
			feesettingSelectProviceCityTv.setText("");
			resetParams();
			show();
			break;
		case R.id.feesettingSelectProviceCityLayout:
			if (mercht_fee_selected == 1) {
				getMchtSettingProviceCity();
			} else {
				if (provicecity.size() == 0) {
					provice_city_selected = 1;// 重新获取省份列表
					// A province request sets provice_city_selected to 1 first, because onEvent
					// reads that field to decide which list the reply fills.
					getFeeSettingProviceCity("156");
				}
			}
			resetItemSelect();
			mProviceCityDialog.show();
			break;
		case R.id.feesettingFeeSelectLayout:
			// Rebuilt here because the shared right flag list may still be sized and marked for
			// the province or merchant list.
			resetItemSelectedFlag(feeSelectIndex, feeListDataList.size(), 1);
			mFeeSelectDialog.show();
			break;
		case R.id.feesetting_cancel:
			settingCancel();
			break;
		case R.id.feesetting_confirm:
			settingComfirm();
			break;
		case R.id.feesettingSelectMchtLayout:
			boolean hasPc=true;
			// The merchant list is fetched only when an area and a fee code exist in merchant
			// mode. A missing area is reported before a missing fee.
			if (isShowPC) {
				hasPc = Utils.isNotEmpty(areaCode);
			}
			if (hasPc && Utils.isNotEmpty(feeCode)
					&& mercht_fee_selected == 1) {
				Utils.LogShow("商户设置，地区选择完成", "获取商户列表数据");
				getTerNoAndOrganizationNo();
			}else if (!hasPc) {
				ToastManager.show(mContext, "请选择地区");
			} else {
				ToastManager.show(mContext, "请选择费率");
			}
			break;
		default:
			break;
		}
	}

	private void resetItemSelect() {
		resetItemSelectedFlag(proviceIndex, provicecity.size(), 1);
		resetItemSelectedFlag(cityIndex, citydistrict.size(), 2);
	}

	/**
	 * Clears the old merchant list and shows a blocking progress dialog. It then sends the area
	 * code, the logged-in merchant number and feeCode; onEvent case 1 parses the reply. If sending
	 * throws, the progress dialog is dismissed here because no reply will come.
	 */
	public void getTerNoAndOrganizationNo() {
		try {
			if (!isShowPC) {
				areaCode = "";
			}
			mchtListDataList.clear();
			showProgressDialog("正在加载...");
			TcpRequest.messtype = 0;
			new TcpRequest(FinalConstant.GETINSTMCHTINFO,
					80).request(new Organization(
					mContext, areaCode, MerchantEntity.getMchtNo(), feeCode)
					.getMessage().toString());
		} catch (Exception e) {
			ToastManager.show(mContext, ",网络故障，请求失败");
			if (showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}
			e.printStackTrace();
		}
	}

	private void settingComfirm() {
		// Each mode checks its own allow-type character before saving. Merchant mode also needs a
		// merchant picked in this session with non-empty number and terminal values.
		switch (mercht_fee_selected) {
		case 1:
			if ("1".equals(MerchantEntity.getAllowType().substring(2, 3))) {
				if (isSelectedMecht
						&& Utils.isNotEmpty(MerchantEntity.getOrganizationNo())
						&& Utils.isNotEmpty(MerchantEntity
								.getOrganizationTerNo())) {
					KeepFeeSettingData(MerchantEntity.getOrganizationNo(),
							MerchantEntity.getOrganizationTerNo(),
							MerchantEntity.getOrganizationName(), "", "");
				} else {
					ToastManager.show(mContext, "未设置相关数据");
				}
			} else {
				ToastManager.show(mContext, "暂无此结算权限，请先申请此权限");
			}
			break;
		case 2:
			Utils.LogShow("地区", "" + areaSelect);
			Utils.LogShow("费率", "" + feeSelect);
			Utils.LogShow("地区码", "" + areaCode);
			// The area code is copied into MerchantEntity before saving, because
			// KeepFeeSettingData reads it from there in mode 2.
			MerchantEntity.setAreaCode(areaCode);
			if ("1".equals(MerchantEntity.getAllowType().substring(1, 2))) {
				if (Utils.isNotEmpty(areaSelect)
						&& Utils.isNotEmpty(feeSelect)) {
					KeepFeeSettingData("", "", "", feeSelect, areaSelect);
				} else {
					ToastManager.show(mContext, "未设置相关数据");
				}
			} else {
				ToastManager.show(mContext, "暂无此结算权限，请先申请此权限");
			}
			break;
		case 3:
			break;
		default:
			break;
		}

	}

	private void settingCancel() {
		// Builds a string from what is already saved for the current mode: the organization name,
		// or area plus fee joined. If that string is null, empty or the "无" placeholder, there is
		// nothing to clear.
		String comparaString = null;
		switch (mercht_fee_selected) {
		case 1:
			comparaString = Utils.isNotEmpty(MerchantEntity
					.getOrganizationName()) ? MerchantEntity
					.getOrganizationName() : null;
			isSelectedMecht = false;// 商户未选择
			break;
		case 2:
			comparaString = Utils.isNotEmpty(MerchantEntity.getAreaSelect())
					&& Utils.isNotEmpty(MerchantEntity.getFeeSelect()) ? MerchantEntity
					.getAreaSelect() + MerchantEntity.getFeeSelect()
					: null;
			Utils.LogShow("费率地区选择", comparaString);
			break;
		case 3:

			break;
		default:
			break;
		}
		Utils.LogShow("comparaString", comparaString);
		if (Utils.isNotEmpty(comparaString) && !"无".equals(comparaString)) {
			resetData();
			feesettingSelectMchtTv.setText("");
			// Saving all-empty values takes the else branches in KeepFeeSettingData, which blank
			// the current mode's MerchantEntity fields. In mode 2, resetData has already set the
			// area code to empty, so the saved areaCode becomes empty too.
			KeepFeeSettingData("", "", "", "", "");
		} else {
			ToastManager.show(mContext, "未设置相关数据");
		}
	}

	/**
	 * Clears the in-memory choices and the organization fields of MerchantEntity, and resets the
	 * merchant highlight. The caller then persists the cleared state.
	 */
	private void resetData() {
		feeSelect = null;
		areaSelect = null;

		// 各个参数清空
		if (mercht_fee_selected == 1) {
			mchtSelectIndex = -1;
			resetItemSelectedFlag(mchtSelectIndex, mchtListDataList.size(), 1);
		}
		organizationSelected.setText("无");
		MerchantEntity.setOrganizationNo("");
		MerchantEntity.setOrganizationTerNo("");
		MerchantEntity.setOrganizationName("");

		MerchantEntity.setAreaCode("");
	}

	/**
	 * The caller must set provice_city_selected first. Value 1 empties the province list and 2
	 * empties the city list, and the same value tells onEvent where to put the reply. KEY is the
	 * parent area key sent in the request.
	 */
	private void getFeeSettingProviceCity(String KEY) {
		try {
			if (provice_city_selected == 1) {
				provicecity.clear();
			} else {
				citydistrict.clear();
			}
			showProgressDialog("正在加载...");
			TcpRequest.messtype = 0;
			new TcpRequest(FinalConstant.GETAREALIST,
					80).request(new AreaEntity(
					mContext, KEY).getMessage().toString());
		} catch (Exception e) {
			ToastManager.show(mContext, ",网络故障，请求失败");
			if (showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}
			e.printStackTrace();
		}
	}

	private void getMchtSettingProviceCity() {
		try {
			provicecity.clear();
			citydistrict.clear();
			// Assigns new list objects instead of filling the old ones. The adapters still hold
			// the old objects until adapterUpdate(1) rebinds them below.
			provicecity = DataBaseUtils.getProviceData(filter);
			// The cities shown are those of the chosen province, or of the first province when
			// none is chosen. An empty province list makes get(0) throw, and the catch only prints
			// it.
			if (proviceIndex >= 0) {
				citydistrict = DataBaseUtils.getCityData(((ProviceCity) provicecity
						.get(proviceIndex)).getKEY());
			} else {
				citydistrict = DataBaseUtils.getCityData(((ProviceCity) provicecity
						.get(0)).getKEY());
			}
			resetItemSelect();
			adapterUpdate(1);
			Utils.LogShow("Mcht Provicecity", "" + provicecity.size());
			Utils.LogShow("Mcht citydistrict", "" + citydistrict.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Event 事件接收解析
	 * 
	 * @param message
	 * @throws JSONException
	 */
	public void onEvent(TcpRequest.TcpRequestMessage message)
			throws JSONException {
		// Closes any progress dialog before parsing, so failed or unexpected replies do not leave
		// the screen blocked.
		try {
			if (showProDialog != null && showProDialog.isShow()) {// 如果进度框正在显示
				showProDialog.dismiss();
			}
			// Message code 1 means the transport succeeded. A body "code" of "0" means the request
			// succeeded, and any other value shows the body's "message" as a toast.
			if (message.getCode() == 1) {// 请求成功
				final JSONObject data = message.getTcpRequestJosnMessage();
				Utils.LogShow("msg:", new String(message.getTcpRequestMessage()));

				Utils.LogShow("mercht_fee_selected:", mercht_fee_selected + "");
				Utils.LogShow("provice_city_selected:",
						provice_city_selected + "");
				if (data.get("code").toString().equals("0")) {
					// Branches on the mode at the time the reply arrives, not at the time the
					// request was sent.
					switch (mercht_fee_selected) {
					case 1:// 商户选择
						Utils.LogShow("商户设置", "商户数据解析");
						// An all-blank merchInfoList is skipped, showing neither a list nor a
						// toast. An empty JSON array shows the no-data toast.
						if (data.get("merchInfoList").toString()
								.replaceAll(" ", "").length() > 0) {
							JSONArray ja = new JSONArray(data
									.get("merchInfoList").toString());
							Utils.LogShow("ja 长度", ja.length() + "");
							if (ja.length() > 0) {
								JSONObject jsonObject;
								for (int i = 0; i < ja.length(); i++) {
									jsonObject = ja.getJSONObject(i);
									OrganizationEntity entity = new OrganizationEntity(
											jsonObject.get("mchtNo").toString(),
											jsonObject.get("mchtNm").toString(),
											jsonObject.get("termNo").toString());
									mchtListDataList.add(entity);
									// Rebuilt on each pass, so after the loop the flags cover the
									// whole list with nothing marked.
									mchtSelectIndex = -1;
									resetItemSelectedFlag(mchtSelectIndex,
											mchtListDataList.size(), 1);
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (mchtListDataList.size() > 0) {
											mMchtSelectDialog.show();
										}
										adapterUpdate(2);

									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastManager.show(mContext, "查询无相关数据");
									}
								});
							}
						}

						break;
					case 2:// 费率、地区选择
						String arePro = data.get("areaList").toString();
						JSONArray ja = new JSONArray(arePro);
						final ArrayList<Object> areaItems = new ArrayList<Object>();
						// The list type is copied now so the posted Runnable fills the list that
						// matches this reply. A later request could change provice_city_selected
						// before the Runnable runs.
						final int areaListType = provice_city_selected;
						if (ja.length() > 0) {
							JSONObject jsonObject;
							String key;
							String vaule;
							switch (provice_city_selected) {
							case 1:// 获取省份列表
								Utils.LogShow("费率设置", "省份数据解析");
								for (int i = 0; i < ja.length(); i++) {
									jsonObject = ja.getJSONObject(i);
									key = jsonObject.getString("key");
									vaule = jsonObject.getString("value");
									ProviceCity pro = new ProviceCity(key,
											vaule);
									areaItems.add(pro);
								}
								break;
							case 2:// 获取城市列表
								Utils.LogShow("费率设置", "城市数据解析");
								for (int i = 0; i < ja.length(); i++) {
									jsonObject = ja.getJSONObject(i);
									key = jsonObject.getString("key");
									vaule = jsonObject.getString("value");
									CityDistrict CityDistrict = new CityDistrict(
											key, vaule);
									areaItems.add(CityDistrict);
								}
								break;
							default:
								break;
							}

						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.LogShow("onevent", "数据刷新");
								// Items are appended on the UI thread to the list that
								// getFeeSettingProviceCity cleared. An empty reply leaves that
								// list empty but still refreshes the adapters.
								if (!areaItems.isEmpty()) {
									if (areaListType == 1) {
										provicecity.addAll(areaItems);
										proviceIndex = -1;
										resetItemSelectedFlag(proviceIndex,
												provicecity.size(), 1);
									} else if (areaListType == 2) {
										cityIndex = -1;
										citydistrict.addAll(areaItems);
										resetItemSelectedFlag(cityIndex,
												citydistrict.size(), 2);
									}
								}

								adapterUpdate(1);// 数据刷新
							}
						});
						break;
					default:
						break;
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								ToastManager.show(mContext, data
										.get("message").toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// progressDialog
	public void showProgressDialog(String stringMessage) {
		// Makes a new dialog on every call and keeps only the latest in showProDialog. onEvent and
		// the catch blocks dismiss that one. The user cannot cancel it by back press or outside
		// touch.
		showProDialog = new ProgressDialog(FeeSettingActivity.this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(stringMessage);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}

	/*
	 * 重置参数
	 */
	private void resetParams() {
		// The flags are rebuilt with index -1 against the old list sizes, so all are zero, before
		// both lists are emptied.
		areaSelect = null;
		areaCode = null;
		cityIndex = -1;
		proviceIndex = -1;
		resetItemSelect();
		citydistrict.clear();
		provicecity.clear();

	}

	/**
	 * listview update 用于provicecity，citydistrict有所更新的情况下，及时刷新。
	 */
	private void adapterUpdate(int i) {
		if (i == 1) {
			mProvcieAdapter.setDeviceList(provicecity,
					rightItemSelectedFlagList);
			mCityAdapter.setDeviceList(citydistrict, leftItemSelectedFlagList);
		} else {
			mMchtSelectAdapter.setDeviceList(mchtListDataList,
					rightItemSelectedFlagList);
		}
	}

	/**
	 * 重置界面响应
	 */
	private void resetMerchtFeeSelect() {
		try {
			if (mercht_fee_selected == 1) {
				mercht_select.setBackgroundResource(R.drawable.button_layout_border_left_on);
				fee_select.setBackgroundResource(R.drawable.button_layout_border_right_off);
				mcht_fee_selected_text.setText(R.string.mcht_selected_text);
				SelectMchtLayout.setVisibility(View.VISIBLE);
				if (!isShowPC) {
					feesettingSelectProviceCityLayout.setVisibility(View.GONE);
				}
			} else {
				mercht_select.setBackgroundResource(R.drawable.button_layout_border_left_off);
				fee_select.setBackgroundResource(R.drawable.button_layout_border_right_on);
				mcht_fee_selected_text.setText(R.string.fee_selected_text);
				SelectMchtLayout.setVisibility(View.GONE);
				feesettingSelectProviceCityLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here, by closing the screen. Repeat key events go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Utils.closeActivity(FeeSettingActivity.this, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重置itemStateFlag
	 */
	private void resetItemSelectedFlag(int index, int dataListSize, int ListType) {
		// Produces one entry per list row, 1 at index and 0 elsewhere. For example, index 1 with
		// size 3 gives [0, 1, 0], and index -1 gives all zeros. Type 1 rebuilds the shared right
		// list and type 2 the city list.
		switch (ListType) {
		case 1:// right adapter
			rightItemSelectedFlagList.clear();
			for (int i = 0; i < dataListSize; i++) {
				if (i == index) {
					rightItemSelectedFlagList.add(1);
				} else {
					rightItemSelectedFlagList.add(0);
				}
			}
			break;
		case 2:// left adapter
			leftItemSelectedFlagList.clear();
			for (int i = 0; i < dataListSize; i++) {
				if (i == index) {
					leftItemSelectedFlagList.add(1);
				} else {
					leftItemSelectedFlagList.add(0);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 保存费率设置数据
	 */
	public void KeepFeeSettingData(String organizationNo,
			String organizationTerNo, String organizationName,
			String feeSelect, String areaSelect) {
		try {
			// Writes each value to the preferences editor and to MerchantEntity together. Only
			// when the saved value is non-empty are the other mode's keys cleared, which keeps one
			// target saved at a time. commit() writes synchronously before the success toast.
			switch (mercht_fee_selected) {
			case 1:// 商户参数
					// 各个参数保存
				Editor_sharep.putString("oraganizationNo", organizationNo);
				MerchantEntity.setOrganizationNo(organizationNo);
				Editor_sharep.putString("oraganizationTerNo", organizationTerNo);
				MerchantEntity.setOrganizationTerNo(organizationTerNo);
				Editor_sharep.putString("oraganizationName", organizationName);
				MerchantEntity.setOrganizationName(organizationName);
				// 清除费率参数
				if (Utils.isNotEmpty(MerchantEntity.getOrganizationName())) {
					Utils.setText(organizationSelected, organizationName);
					Editor_sharep.putString("feeSelect", "");
					Editor_sharep.putString("areaSelect", "");
					Editor_sharep.putString("areaCode", "");
					MerchantEntity.setAreaSelect("");
					MerchantEntity.setFeeSelect("");
					MerchantEntity.setAreaCode("");
				} else {
					MerchantEntity.setOrganizationName("");
					MerchantEntity.setOrganizationNo("");
					MerchantEntity.setOrganizationTerNo("");
					OraganizationName = null;
					Utils.setText(organizationSelected, "无");
				}
				Editor_sharep.commit();
				break;
			case 2:// 费率参数
					// 各个参数保存
				Editor_sharep.putString("feeSelect", feeSelect);
				MerchantEntity.setFeeSelect(feeSelect);
				Editor_sharep.putString("areaSelect", areaSelect);
				MerchantEntity.setAreaSelect(areaSelect);
				Editor_sharep.putString("areaCode",
						MerchantEntity.getAreaCode());
				MerchantEntity.setAreaCode(MerchantEntity.getAreaCode());
				// 清除商户参数
				feesettingSelectMchtTv.setText("");
				// Area and fee must both be non-empty to count as a saved choice. Otherwise the
				// MerchantEntity area and fee fields are blanked and "无" is shown.
				if (Utils.isNotEmpty(MerchantEntity.getAreaSelect())
						&& Utils.isNotEmpty(MerchantEntity.getFeeSelect())) {
					Utils.setText(organizationSelected,MerchantEntity
							.getAreaSelect()+ MerchantEntity.getFeeSelect());
					Editor_sharep.putString("oraganizationNo", "");
					Editor_sharep.putString("oraganizationTerNo", "");
					Editor_sharep.putString("oraganizationName", "");
					MerchantEntity.setOrganizationName("");
					MerchantEntity.setOrganizationNo("");
					MerchantEntity.setOrganizationTerNo("");
				} else {
					Utils.setText(organizationSelected, "无");
					MerchantEntity.setAreaSelect("");
					MerchantEntity.setFeeSelect("");
					MerchantEntity.setAreaCode("");
				}
				Editor_sharep.commit();
				break;
			case 3:
				break;
			default:
				break;
			}
			// This toast also appears for mode 3 and unknown modes, where nothing is written.
			Utils.LogShow("费率设置数据", "保存成功");
			ToastManager.show(mContext, "费率设置保存成功");
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.show(mContext, "费率设置保存失败，请稍后重试");
		}

	}

	/**
	 * 加载已保存的数据并显示
	 */
	private void show() {
		// Copies the current mode's saved preference values into MerchantEntity and displays them.
		// Missing keys read as empty strings and show "无". In mode 2 the text is shown if either
		// area or fee is non-empty.
		switch (mercht_fee_selected) {
		case 1:// 商户参数
			MerchantEntity.setOrganizationName(sharep.getString(
					"oraganizationName", ""));
			MerchantEntity.setOrganizationTerNo(sharep.getString(
					"oraganizationTerNo", ""));
			MerchantEntity.setOrganizationNo(sharep
					.getString("oraganizationNo", ""));
			if (Utils.isNotEmpty(MerchantEntity.getOrganizationName())) {
				organizationSelected.setText(MerchantEntity
						.getOrganizationName());
			} else {
				organizationSelected.setText("无");
			}
			break;
		case 2:// 费率参数
			MerchantEntity.setAreaSelect(sharep.getString("areaSelect", ""));
			MerchantEntity.setFeeSelect(sharep.getString("feeSelect", ""));
			MerchantEntity.setAreaCode(sharep.getString("areaCode", ""));
			Utils.LogShow("areaSelect", MerchantEntity.getAreaSelect());
			Utils.LogShow("feeSelect", MerchantEntity.getFeeSelect());
			Utils.LogShow("areaCode", MerchantEntity.getAreaCode());
			if (Utils.isNotEmpty(MerchantEntity.getAreaSelect()
					+ MerchantEntity.getFeeSelect())) {
				organizationSelected.setText(MerchantEntity.getAreaSelect()
						+ MerchantEntity.getFeeSelect());
			} else {
				organizationSelected.setText("无");
			}
			break;
		case 3:

			break;
		default:
			break;
		}

	}
	/*
	 * 重写activity生命周期函数
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// onEvent receives TcpRequest replies only between this register and the unregister in
		// onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}

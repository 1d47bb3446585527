/*
 * Runs a merchant collection screen: a keypad builds a payment amount, and a vertical pager sends
 * the user to card-swipe, QR or quick-pay screens. Typed digits gather in sumstr as cents,
 * handleAmountStr turns them into the decimal amountstr, and startPay then swipCardCheck combine
 * amountstr with device and merchant fields loaded from preferences to start TradeSwipNFCActivity.
 * The T0/T1 switch sets payWay; checking it posts message 2 to httpHandler, whose TCP request for
 * T+0 fee data is answered through EventBus in onEvent, which fills the static T0FeeEntity fields.
 * EventBus registration follows onStart and onStop, and onResume reloads preferences and clears
 * the amount each time the screen returns.
 */
package com.evdeto.jlpay.rechange;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.PublicWebViewActivity;
import com.evdeto.jlpay.adapter.VerticalFragementPagerAdapter;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.PushMsg;
import com.evdeto.jlpay.entity.RegisterUserInfo;
import com.evdeto.jlpay.entity.T0FeeEntity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.moreservice.qrpay.MchtQRcoderActivity;
import com.evdeto.jlpay.net.json.api.AuthorityEntity;
import com.evdeto.jlpay.net.json.api.T0FeeSetting;
import com.evdeto.jlpay.quickpay.QuickPayActivity;
import com.evdeto.jlpay.rechange.swipcard.TradeSwipNFCActivity;
import com.evdeto.jlpay.view.ADTextView;
import com.evdeto.jlpay.view.ShowTipsDiaolg;
import com.evdeto.jlpay.view.SwitchButton;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataSession;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class MerchantCollectionActivity extends MyBaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, ViewPager.PageTransformer,
		ADTextView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView amount_paid, clearAll, tv_0, tv_1, tv_2, tv_3, tv_4,
			tv_5, tv_6, tv_7, tv_8, tv_9, msg_tv;
	private LinearLayout delete_layout, alipay_layout, wxpay_layout,
			start_pay, msg_layout;

	/**
	 * Parsed amount in yuan; it is only given a meaningful value inside swipCardCheck, right
	 * before it is put into the trade intent.
	 */
	private double sum = 0;
	/**
	 * Raw typed digits read as cents, so "1234" means 12.34. The keypad handlers cap it at 8
	 * characters, so the largest amount is 999999.99.
	 */
	private StringBuffer sumstr = new StringBuffer();
	/**
	 * Display form of sumstr with two decimals. startPay and swipCardCheck treat the exact text
	 * "0.00" as no amount entered.
	 */
	private String amountstr = "0.00";

	public static String blueaddress = "";
	public int noDeviceFlag = 0;
	public boolean isConnectBinded = false;
	public boolean isregister = false;
	public boolean isBind = false;// 是否绑定过设备

	/**
	 * Set true in onResume. onEvent ignores TCP replies while this is false.
	 */
	public static boolean isFocuse = false;
	/**
	 * Loaded by getSharePreData from the "applicationData" preferences. A non-empty value is the
	 * only thing that makes isBind true.
	 */
	private String TerminalNo = null;// 获取商户信息上的绑定终端号
	private String DeviceSno = null;// 联动设备的绑定sn号
	private String DeviceMac = null;// 联动设备的绑定mac号
	private int DeviceType = -1;// 获取商户信息上的设备类型
	public boolean bOpenDevice = false;

	/**
	 * Time of the last accepted startPay. A press that comes within 1000 ms of it only shows a
	 * toast.
	 */
	private long lastClick = 0L;
	public Context mContent;
	SharedPreferences sharep;
	Message msg = null;

	/**
	 * isMerchtChoice is true only when this number, the terminal number and the name are all
	 * non-empty. The name also appears in both tip dialogs.
	 */
	private String OraganizationNo = null;
	private String OraganizationTerNo = null;
	private String OraganizationName = null;
	private boolean isMerchtChoice = false;
	private double limitComsumer = 500;
	private boolean isFeeChoice = false;
	/**
	 * 0 means T+0 settlement and 1 means T+1. onCheckedChanged sets it, and swipCardCheck reads it
	 * to choose the fee setting and the 10 minimum.
	 */
	private int payWay = 1;
	private ImageView rightPayImg;
	private ImageView leftPayImg;
	private LinearLayout viewpager1Layout;
	private LinearLayout viewpager2Layout;
	private LinearLayout viewpager3Layout;
	private LinearLayout viewpager4Layout;
	private String channel = null;

	/**
	 * Shared between the tap handlers and the dialog buttons. showTipsLeftBt and showTipsRightBt
	 * relaunch whichever intent was built last.
	 */
	private Intent intent = null;

	private Button bt_pay;

	/**
	 * Holds four pages in order: QR with payWay 3, card swipe, QR with payWay 2, and quick pay.
	 */
	private List<View> pagers = new ArrayList<View>();

	private boolean eventBusStop = true;
	private ImageView back;
	private int T0T1 = -1;

	private ArrayList<PushMsg> mDatas = new ArrayList<>();

	/**
	 * Set when the T+0 minimum check fails. The confirm button of the dialog that follows then
	 * only closes instead of retrying swipCardCheck.
	 */
	private boolean isSuminvaildate = false;

	private VerticalFragementPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ADTextView mADTextView;
	private SwitchButton T0_T1_switch;
	public static final int RESULT_LOGOUT = 200;

	/**
	 * Bound to the looper of the thread that creates the activity. Only what == 2 does work, by
	 * starting the T+0 fee request.
	 */
	private final Handler httpHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int i = msg.what;
			if (i == 1) {
			} else if (i == 2) {
				getT0FeeData();
			} else {
			}
		}
	};

	/**
	 * Replaced on each showTipsDialog call. Its buttons report back to onClick as tipsBtConfirm
	 * and tipsBtCancel.
	 */
	private TipsDiaolg tipsDialog = null;

	@Override
	public void onCreate() {
		Utils.LogShow("V2","onCreate()");
		setContentView(R.layout.activity_moneyinputv2);
	}

	@Override
	public void initParams() {
		mContent = this;
		MyApplication.getInstance().addActivity(this);
		getSharePreData();
		// Reloads the notice list from the session on every call, and onResume makes one of those
		// calls.
		mDatas = (ArrayList<PushMsg>) DataSession.get("notice_lsit");
	}

	/**
	 * Reloads device binding and the selected merchant from private preferences, then recomputes
	 * isMerchtChoice and isBind. startPay calls it on each accepted press, so values changed in
	 * other screens take effect.
	 */
	private void getSharePreData() {
		getApplicationContext();
		sharep = getSharedPreferences("applicationData", MODE_PRIVATE);
		TerminalNo = sharep.getString("TerminalNo", "");
		DeviceSno = sharep.getString("DeviceSno", "");
		DeviceMac = sharep.getString("DeviceMac", "");
		DeviceType = sharep.getInt("DeviceType", 0);
		OraganizationNo = sharep.getString("oraganizationNo", "");
		OraganizationTerNo = sharep.getString("oraganizationTerNo", "");
		OraganizationName = sharep.getString("oraganizationName", "");
		if (Utils.isNotEmpty(OraganizationNo) && Utils.isNotEmpty(OraganizationTerNo) && Utils.isNotEmpty(OraganizationName)) {
			isMerchtChoice = true;
		} else {
			isMerchtChoice = false;
		}
		// Resets the fee setting to 10 first. swipCardCheck later replaces it with 22 or 19 for
		// the trade it launches.
		MerchantEntity.setFeesetting(10);
		// The merchant is copied into MerchantEntity only when the merchant-setting authority flag
		// is "1". isMerchtChoice itself does not depend on that flag.
		if (isMerchtChoice && "1".equals(AuthorityEntity.MerchtSettingFlag)) {
			MerchantEntity.setOrganizationNo(OraganizationNo);
			MerchantEntity.setOrganizationTerNo(OraganizationTerNo);
			MerchantEntity.setOrganizationName(OraganizationName);
		}

		if (Utils.isNotEmpty(TerminalNo)) {
			isBind = true;
		} else {
			isBind = false;
		}
		Utils.LogShow("绑定的终端号", "" + TerminalNo);
		Utils.LogShow("绑定的终端SN", "" + DeviceSno);
		Utils.LogShow("绑定的终端MAC", "" + DeviceMac);
		Utils.LogShow("绑定的设备类型", "" + DeviceType);
		Utils.LogShow("费率类型", "" + OraganizationNo);
		Utils.LogShow("商户终端号", "" + OraganizationTerNo);
		Utils.LogShow("商户名", "" + OraganizationName);
	}

	@Override
	public void initUI() {
		tv_0 = (TextView) findViewById(R.id.zero);
		tv_1 = (TextView) findViewById(R.id.one);
		tv_2 = (TextView) findViewById(R.id.two);
		tv_3 = (TextView) findViewById(R.id.three);
		tv_4 = (TextView) findViewById(R.id.four);
		tv_5 = (TextView) findViewById(R.id.five);
		tv_6 = (TextView) findViewById(R.id.six);
		tv_7 = (TextView) findViewById(R.id.seven);
		tv_8 = (TextView) findViewById(R.id.eight);
		tv_9 = (TextView) findViewById(R.id.nine);
		clearAll = (TextView) findViewById(R.id.clearAll);
		amount_paid = (TextView) findViewById(R.id.amount_paid);
		msg_layout = (LinearLayout) findViewById(R.id.msg_layout);
		mADTextView = (ADTextView) findViewById(R.id.noticeTv);
		msg_layout.setVisibility(View.GONE);
		delete_layout = (LinearLayout) findViewById(R.id.delete_input);

		alipay_layout = (LinearLayout) findViewById(R.id.alipay);
		wxpay_layout = (LinearLayout) findViewById(R.id.wxpay);

		start_pay = (LinearLayout) findViewById(R.id.start_pay);

		merchantcollection_back = (ImageView) findViewById(R.id.merchantcollection_back);
		T0_T1_switch = (SwitchButton) findViewById(R.id.T0_T1_switch);
		if(payWay == 0){
			merchantcollection_back.setVisibility(View.GONE);
		}else {
			merchantcollection_back.setVisibility(View.GONE);
		}
		merchantcollection_back.setVisibility(View.VISIBLE);

		// Must run before registerEvent, which attaches listeners to mViewPager.
		initPayViewpager();

		msg_layout.setVisibility(View.GONE);
		bt_pay = (Button) findViewById(R.id.bt_pay);
	}

	/**
	 * Inflates the four pager pages. Their inner layouts use this activity as click listener, so
	 * onClick tells them apart by the viewpager ids.
	 */
	private void initPayViewpager() {
		mViewPager = (ViewPager) findViewById(R.id.myPayViewpager);
		final LinearLayout viewpagerLayout1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.viewpager1, null);
		final LinearLayout viewpagerLayout2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.viewpager2, null);
		final LinearLayout viewpagerLayout3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.viewpager3, null);
		final LinearLayout viewpagerLayout4 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.viewpager6, null);
		rightPayImg = ((ImageView) findViewById(R.id.rightPayImg));
		leftPayImg = ((ImageView) findViewById(R.id.leftPayImg));

		viewpager1Layout = ((LinearLayout) viewpagerLayout1.findViewById(R.id.viewpager1Layout));
		viewpager2Layout = ((LinearLayout) viewpagerLayout2.findViewById(R.id.viewpager2Layout));
		viewpager3Layout = ((LinearLayout) viewpagerLayout3.findViewById(R.id.viewpager3Layout));
		viewpager4Layout = ((LinearLayout) viewpagerLayout4.findViewById(R.id.viewpager4Layout));

		viewpager1Layout.setOnClickListener(this);
		viewpager2Layout.setOnClickListener(this);
		viewpager3Layout.setOnClickListener(this);
		viewpager4Layout.setOnClickListener(this);
		pagers.add(viewpagerLayout1);
		pagers.add(viewpagerLayout2);
		pagers.add(viewpagerLayout3);
		pagers.add(viewpagerLayout4);
		mAdapter = new VerticalFragementPagerAdapter(pagers);
		mViewPager.setAdapter(mAdapter);
		// Opens on index 1, the card-swipe page.
		mViewPager.setCurrentItem(1, true);
	}

	@Override
	public void registerEvent() {
		// Relies on initUI having found every view. Calling it earlier would dereference null
		// fields.
		tv_0.setOnClickListener(this);
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		tv_4.setOnClickListener(this);
		tv_5.setOnClickListener(this);
		tv_6.setOnClickListener(this);
		tv_7.setOnClickListener(this);
		tv_8.setOnClickListener(this);
		tv_9.setOnClickListener(this);

		bt_pay.setOnClickListener(this);

		clearAll.setOnClickListener(this);
		delete_layout.setOnClickListener(this);
		alipay_layout.setOnClickListener(this);
		wxpay_layout.setOnClickListener(this);
		start_pay.setOnClickListener(this);

		merchantcollection_back.setOnClickListener(this);

		ViewClickEffect.Click(start_pay);
		ViewClickEffect.Click(wxpay_layout);
		ViewClickEffect.Click(tv_0);
		ViewClickEffect.Click(tv_1);
		ViewClickEffect.Click(tv_2);
		ViewClickEffect.Click(tv_3);
		ViewClickEffect.Click(tv_4);
		ViewClickEffect.Click(tv_5);
		ViewClickEffect.Click(tv_6);
		ViewClickEffect.Click(tv_7);
		ViewClickEffect.Click(tv_8);
		ViewClickEffect.Click(tv_9);
		ViewClickEffect.Click(delete_layout);
		mViewPager.setOnPageChangeListener(this);

		mViewPager.setPageTransformer(false, this);
		mADTextView.setOnItemClickListener(this);
		T0_T1_switch.setOnCheckedChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		isFocuse = true;
		initParams();
		MerchantEntity.setFeesetting(10);
		// Clears the amount so that coming back from a trade shows 0.00 again.
		resetDataAndView();
		mContent = this;
		sharep = Utils.getLoginMerchantInfo(sharep, mContent);

		Utils.LogShow("onResume", "---->onResume()");

		// With the T+0 permission the switch is checked, which makes T+0 the default through
		// onCheckedChanged; if it is checked already, the T0 terms are asked for here instead.
		// Without the permission it is disabled and unchecked.
		if ("1".equals(AuthorityEntity.T0SettingFlag)) {
			T0_T1_switch.setEnabled(true);
			if (T0_T1_switch.isChecked()) httpHandler.sendEmptyMessage(2);
			T0_T1_switch.setChecked(true);
			Utils.LogShow("T0","开通");
		} else {
			T0_T1_switch.setEnabled(false);
			T0_T1_switch.setChecked(false);
			Utils.LogShow("T0","未开通");
		}
	}

	/**
	 * reset data amountstr by setting 0.00;
	 * */
	public void resetDataAndView() {
		// Clearing sumstr together with amountstr keeps the next keypress in step with the
		// displayed 0.00.
		sumstr.setLength(0);
		sum = 0;
		amountstr = "0.00";
		Utils.setText(amount_paid, amountstr);
	}

	@Override
	public void callFunc() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Every case falls through to the setText at the end, so the display matches amountstr
		// after any tap, dialog buttons included.
		switch (v.getId()) {
			case R.id.zero:
				// Zero is taken only after another digit, so sumstr never starts with 0. For
				// example, tapping 5, 0, 0 gives "500", shown as 5.00.
				if (sumstr.length() < 8 & sumstr.length() > 0) {
					sumstr.append(0);
					handleAmountStr();
				}
				break;
			case R.id.one:
				// The cap of 8 digits sits below the 9 that handleAmountStr formats, so every
				// accepted digit is reflected on screen.
				if (sumstr.length() < 8) {
					sumstr.append(1);
					handleAmountStr();
				}
				break;
			case R.id.two:
				if (sumstr.length() < 8) {
					sumstr.append(2);
					handleAmountStr();
				}
				break;
			case R.id.three:
				if (sumstr.length() < 8) {
					sumstr.append(3);
					handleAmountStr();
				}
				break;
			case R.id.four:
				if (sumstr.length() < 8) {
					sumstr.append(4);
					handleAmountStr();
				}
				break;
			case R.id.five:
				if (sumstr.length() < 8) {
					sumstr.append(5);
					handleAmountStr();
				}
				break;
			case R.id.six:
				if (sumstr.length() < 8) {
					sumstr.append(6);
					handleAmountStr();
				}
				break;
			case R.id.seven:
				if (sumstr.length() < 8) {
					sumstr.append(7);
					handleAmountStr();
				}
				break;
			case R.id.eight:
				if (sumstr.length() < 8) {
					sumstr.append(8);
					handleAmountStr();
				}
				break;
			case R.id.nine:
				if (sumstr.length() < 8) {
					sumstr.append(9);
					handleAmountStr();
				}
				break;
			case R.id.delete_input:
				Utils.LogShow("click", "正在删除");
				if (sumstr.length() > 0) {
					// Drops the last cent digit, so "1234" becomes "123" and shows as 1.23.
					sumstr.deleteCharAt(sumstr.length() - 1);
					handleAmountStr();
				}
				break;
			case R.id.clearAll:
				if (sumstr.length() > 0) {
					sumstr.setLength(0);
					handleAmountStr();
				}
				break;
			case R.id.alipay:
				ToastManager.show(this, "即将开通,敬请期待！");
				break;
			case R.id.start_pay:
				startPay();
				break;
			case R.id.bt_pay:
				startPay();
				break;
			// This button resets the fee setting to 10 before relaunching the last intent. The
			// right button relaunches that intent with the fee setting unchanged.
			case R.id.showTipsLeftBt:
				if (tipsDialog != null)
					tipsDialog.dismiss();
				if (showT0tipsDialog != null)
					showT0tipsDialog.dismiss();
				if (intent != null) {
					MerchantEntity.setFeesetting(10);
					Utils.startActivity(MerchantCollectionActivity.this, intent);
				}
				break;
			case R.id.showTipsRightBt:
				if (tipsDialog != null)
					tipsDialog.dismiss();
				if (showT0tipsDialog != null)
					showT0tipsDialog.dismiss();
				if (intent != null) {
					Utils.startActivity(MerchantCollectionActivity.this, intent);
				}

				break;
			case R.id.tipsBtConfirm:
				if (tipsDialog != null && tipsDialog.isShowing()) {
					tipsDialog.dismiss();
				}
				// After the merchant dialog this goes on to the swipe check. After the T+0 minimum
				// dialog isSuminvaildate is true, so the tap only closes the dialog.
				if (!isSuminvaildate) {
					swipCardCheck();
				}
				break;
			case R.id.tipsBtCancel:
				if (tipsDialog != null && tipsDialog.isShowing()) {
					tipsDialog.dismiss();
				}
				break;
			case R.id.merchantcollection_back:
				Utils.closeActivity(MerchantCollectionActivity.this, 0);
				break;

			case R.id.viewpager1Layout://二维码收款
				Utils.LogShow("viewpager1Layout","viewpager1Layout");
				intent = null;
				intent = new Intent();
				intent.setClass(MerchantCollectionActivity.this,
						MchtQRcoderActivity.class);
				intent.putExtra("payWay", 3);
				Utils.startActivity(MerchantCollectionActivity.this, intent);
				break;
			case R.id.viewpager2Layout://刷卡收款
				Utils.LogShow("viewpager2Layout", "viewpager2Layout");
                startPay();

				break;
			case R.id.viewpager3Layout://二维码收款
				Utils.LogShow("viewpager3Layout","viewpager3Layout");
				intent = null;
				intent = new Intent();
				intent.setClass(MerchantCollectionActivity.this,
						MchtQRcoderActivity.class);
				intent.putExtra("payWay", 2);
				Utils.startActivity(MerchantCollectionActivity.this, intent);

				break;
			case R.id.viewpager4Layout://快捷
				intent = null;
				intent = new Intent();
				intent.setClass(MerchantCollectionActivity.this,
						QuickPayActivity.class);
				Utils.startActivity(MerchantCollectionActivity.this, intent);
				break;
		}
		Utils.LogShow("amountstr", amountstr);
		Utils.setText(amount_paid, amountstr);
	}

	/**
	 * Debounces presses: with lastClick at 10000, a press at 10800 only shows a toast, and a press
	 * at 11100 goes through. lastClick moves only on accepted presses.
	 */
	private void startPay() throws NumberFormatException {
		if ((System.currentTimeMillis() - lastClick) <= 1000) {
			ToastManager.show(mContent, "请不要点击过快！");
		} else {
			getSharePreData();
			Utils.LogShow("payWay", "" + payWay);
			// Cleared so that an earlier minimum failure does not block the next confirm.
			isSuminvaildate = false;
			// With a bound device, a non-zero amount and a selected merchant, the merchant is
			// shown first and the swipe waits for tipsBtConfirm. Every other case goes straight to
			// swipCardCheck, which reports a missing device or amount.
			if (isBind && !amountstr.toString().equals("0.00")) {
				if (isMerchtChoice) {
					Utils.LogShow("已选商户",
							OraganizationName);
					showTipsDialog("已选商户", OraganizationName);
				} else {
					Utils.LogShow("未选选商户",
							"为选择商户信息");
					swipCardCheck();
				}
			} else {
				swipCardCheck();
			}
			lastClick = System.currentTimeMillis();
		}
	}

	/**
	 * Checks in order that the audit state is not "801", that a device is bound and that the
	 * amount is non-zero, each with its own toast. It then starts the swipe screen with the amount
	 * and device details.
	 */
	private void swipCardCheck() {
		try {
			if (!"801".equals(RegisterUserInfo.auditingState)) {
				if (isBind) {
					if (!amountstr.toString().equals("0.00")) {
						// Parses the display text, so "12.34" becomes 12.34.
						sum = Double.parseDouble(amountstr.toString());
						sum = Utils.div(sum,1.0,2);
						intent = null;
						intent = new Intent();

						intent.putExtra("title", "刷卡");
						intent.putExtra("amount", "" + sum);
						intent.putExtra("devicesno", DeviceSno);
						intent.putExtra("terminalno", TerminalNo);
						intent.putExtra("devicemac", DeviceMac);
						intent.putExtra("devicetype", DeviceType);
						intent.putExtra("function", TradeInfo.FUNCTION.RECHARGE);

						intent.setClass(MerchantCollectionActivity.this,
								TradeSwipNFCActivity.class);

						// T+0 needs at least 10: 9.99 shows the tip and returns without launching,
						// while 10.00 passes and sets fee setting 22. T+1 uses 19 when a merchant
						// is selected and 10 otherwise.
						if (payWay == 0) {
							if (sum >= 10) {

							} else {
								showTipsDialog("T+0温馨提示", "当前结算方式刷卡金额不能少于￥ 10");
								isSuminvaildate = true;
								return;
							}
							MerchantEntity.setFeesetting(22);
						} else {
							if (isMerchtChoice) {
								MerchantEntity.setFeesetting(19);
							} else {
								MerchantEntity.setFeesetting(10);
							}
						}
						Utils.startActivity(MerchantCollectionActivity.this, intent);
					} else
						ToastManager.show(mContent, "请输入交易金额！");
				} else {
					ToastManager.show(mContent, "您还未绑定设备，请先绑定设备！");
				}
			} else {
				ToastManager.show(mContent, "商户审核中，暂不支持交易！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ImageView merchantcollection_back;

	/**
	 * 处理手机输入的金额字符串，转换成为带2位小数位的字符串
	 */
	public void handleAmountStr() {

		// Maps sumstr to amountstr: "" gives "0.00", "5" gives "0.05", "12" gives "0.12", and
		// "12345" gives "123.45".
		Utils.LogShow("sumstr lenght", "" + sumstr.length());
		Utils.LogShow("sumstr", sumstr.toString());
		// Nine or more digits leave amountstr unchanged, but the keypad never lets sumstr grow
		// that long.
		if (sumstr.length() < 9) {
			amountstr = null;
			if (sumstr.length() == 0) {
				amountstr = new StringBuffer("0.00").toString();
			} else if (sumstr.length() == 1) {
				amountstr = new StringBuffer("0.0" + sumstr).toString();
			} else if (sumstr.length() == 2) {
				amountstr = new StringBuffer("0." + sumstr).toString();
			} else {
				amountstr = new StringBuffer(sumstr).insert(
						sumstr.length() - 2, ".").toString();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The check means a second register call is never made when onStart runs again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Sends a T0FeeSetting message for the current merchant number through TcpRequest. The answer
	 * comes back later through onEvent, not from this call.
	 */
	public void getT0FeeData() {
		try {
			Utils.LogShow("商户编号", MerchantEntity.getMchtNo());
			new ISOPackage(DeviceType);
			// Sets the shared static message type before the request is built.
			TcpRequest.messtype = 0;
			new TcpRequest(FinalConstant.GETT0INFO, 80)
					.request(new T0FeeSetting(mContent,
							MerchantEntity.getMchtNo()).getMessage().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Once stopped, TCP replies are no longer delivered to this activity.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * A code of 1 on the message means the request came back. Inside the JSON, "code" "0" means
	 * success, and allowFlag "1" means the limits are present and get copied into T0FeeEntity.
	 */
	public void onEvent(TcpRequest.TcpRequestMessage message)
			throws JSONException {
		final JSONObject data;
		try {
			if (isFocuse) {
				if (message.getCode() == 1) {
					Utils.LogShow("T0费率 msg:",
							new String(message.getTcpRequestMessage()));
					data = message.getTcpRequestJosnMessage();
					if ("0".equals(data.get("code").toString())) {

						// The allow flag is stored even when it is not "1", and in that case the
						// other T0FeeEntity fields keep their earlier values.
						T0FeeEntity.setAllowFlag(data.getString("allowFlag")
								.toString());

						if ("1".equals(data.getString("allowFlag").toString())) {
							T0FeeEntity.setDayTotal(data.getString("dayTotal")
									.toString());
							Utils.LogShow("dayTotal",
									"" + T0FeeEntity.getDayTotal());

							T0FeeEntity.setT0Fee(data.getString("t0Fee")
									.toString());
							Utils.LogShow("t0Fee", "" + T0FeeEntity.getT0Fee());

							T0FeeEntity.setCumMoney(data.getString("cumMoney")
									.toString());
							Utils.LogShow("cumMoney",
									"" + T0FeeEntity.getCumMoney());

							T0FeeEntity.setCompareMoney(data.getString("compareMoney")
									.toString());
							Utils.LogShow("compareMoney",
									"" + T0FeeEntity.getCompareMoney());

							T0FeeEntity.setExtraFee(data.getString("extraFee")
									.toString());
							Utils.LogShow("extraFee",
									"" + T0FeeEntity.getExtraFee());

							T0FeeEntity.setMinTradeMoney(data.getString("minTradeMoney")
									.toString());
							Utils.LogShow("minTradeMoney",
									"" + T0FeeEntity.getMinTradeMoney());
						}
						// Fee setting 22 is set on every successful reply, whatever allowFlag
						// says.
						MerchantEntity.setFeesetting(22);
					} else {
						// Toasts are posted with runOnUiThread, so they show on the main thread
						// whichever thread delivered the event.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									ToastManager
											.show(mContent, data.get("message").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastManager.show(mContent, "获取数据失败，请稍后重试");
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	/**
	 * Picks the two side icons from the index of the leftmost visible page. It runs on every
	 * scroll frame, not only after a page settles.
	 */
	@Override
	public void onPageScrolled(int i, float v, int i1) {
		switch (i) {
			case 0:
				rightPayImg.setImageResource(R.drawable.qpay);
				leftPayImg.setImageResource(R.drawable.zj);
				break;
			case 1:
				rightPayImg.setImageResource(R.drawable.zfb);
				leftPayImg.setImageResource(R.drawable.wx);
				break;
			case 2:
				rightPayImg.setImageResource(R.drawable.zj);
				leftPayImg.setImageResource(R.drawable.qpay);
				break;
			case 3:
				rightPayImg.setImageResource(R.drawable.wx);
				leftPayImg.setImageResource(R.drawable.zfb);
				break;
		}
	}

	@Override
	public void onPageSelected(int i) {
		mViewPager.setCurrentItem(i, false);
	}

	@Override
	public void transformPage(View view, float v) {
		// Scales a page by its offset from the centre: at 0 the scale is 1.0, at ±0.5 it is 0.75,
		// and at ±1 it is 0.5.
		float scale = 0.5f + (Math.abs(Math.abs(v) - 1)) / 2;
		view.setScaleX(scale);
		view.setScaleY(scale);
	}


	/**
	 * Builds a new dialog each time and replaces the field. Its button taps come back to onClick.
	 */
	public void showTipsDialog(String title, String content) {
		tipsDialog = new TipsDiaolg(
				MerchantCollectionActivity.this);
		tipsDialog.builder().setCancelable(true);
		tipsDialog.setBtOnclickListener(MerchantCollectionActivity.this);
		tipsDialog.setTitleText(title);
		tipsDialog.setContentText(content);
		tipsDialog.setViewVisiable(0, 1, 0, 1);
		tipsDialog.setBtVisiable(0, 1);
		tipsDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press closes the screen. Repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Utils.closeActivity(
					MerchantCollectionActivity.this, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private ShowTipsDiaolg showT0tipsDialog;
	/**
	 * Remaining T+0 allowance, computed in showT0TipsDialog.
	 */
	private Double left = (double) 0;

	/**
	 * Remaining allowance is dayTotal minus cumMoney, so 50000 and 12000 give 38000. Both values
	 * must parse as numbers, as they do after onEvent stores them with allowFlag "1".
	 */
	public void showT0TipsDialog(String title) {
		left = Utils.sub(Double.parseDouble(
				T0FeeEntity.getDayTotal()),
				Double.parseDouble(
						T0FeeEntity.getCumMoney()));

		showT0tipsDialog = new ShowTipsDiaolg(mContent);
		showT0tipsDialog.builder().setCancelable(true);
		showT0tipsDialog.setTextContent(
				title,
				"¥" + Utils.String2Double2(left.toString(), "1.00"),
				"¥" + Utils.String2Double2(
						T0FeeEntity.getDayTotal(), "1.00"),
				"¥" + Utils.String2Double2(
						T0FeeEntity.getMinTradeMoney(), "1.00"),
				"¥" + Utils.String2Double2(
						T0FeeEntity.getExtraFee(), "1.00"), OraganizationName);
		showT0tipsDialog.setBtOnclickListener(MerchantCollectionActivity.this);
		// The left button is labelled T+1 and maps to showTipsLeftBt in onClick. The right one is
		// labelled T+0 and maps to showTipsRightBt.
		showT0tipsDialog.setBtText("T+1交易", "T+0交易");
		showT0tipsDialog.show();

	}

	/**
	 * A notice with id "-404" is only shown as a toast. Any other notice is stored in the session
	 * under "notice" and opened in the web view with webType 2.
	 */
	@Override
	public void onClick(PushMsg msg) {
		if (msg != null) {
			if ("-404".equals(msg.getMessageId())) {
				ToastManager.show(mContent, msg.getMessageText());
			} else {
				intent = new Intent(MerchantCollectionActivity.this, PublicWebViewActivity.class);
				intent.putExtra("webType", 2);
				DataSession.Set("notice", (PushMsg) msg);
				Utils.startActivity(MerchantCollectionActivity.this, intent);
			}


		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Without the T+0 authority flag, any change forces T+1, disables the switch and shows a
		// toast.
		if("1".equals(AuthorityEntity.T0SettingFlag)) {
			switch (buttonView.getId()) {
				case R.id.T0_T1_switch:
					if (isChecked) {
						payWay = 0;
						Utils.LogShow("结算方式","T0");
						// Checking T+0 also asks for the T+0 fee data through httpHandler.
						httpHandler.sendEmptyMessage(2);
					} else {
						payWay = 1;
						Utils.LogShow("结算方式","T1");
					}
					break;
			}
		}else{
			payWay = 1;
			T0_T1_switch.setEnabled(false);
			T0_T1_switch.setChecked(false);
			ToastManager.show(mContent,"未开通T0权限");
		}


	}
}

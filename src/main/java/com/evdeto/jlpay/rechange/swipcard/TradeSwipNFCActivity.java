/*
 * Runs one bank-card transaction screen, a purchase, balance query or cancellation chosen by the
 * function extra, using the reader picked by DeviceParams.DeviceType or, for type 60, the phone's
 * NFC. InitSDK and scanBLE find and connect the reader whose address equals DeviceMac, and a
 * serial-number match leads to code 14, which starts the swipe timer. Reader callbacks fill the
 * static DataPackage fields. MyHandler then walks numbered codes through PIN (20, 19), entry mode
 * and MAC (21), signature (29), confirmation (23, 15), the request on a worker thread and the
 * result screens (25 to 27). Timer expiries and reader errors go to the separate handler field.
 */
package com.evdeto.jlpay.rechange.swipcard;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;
import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.evdeto.jlpay.entity.DeviceParams;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.ISO8583;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.moreservice.balance.BalanceActivity;
import com.evdeto.jlpay.sdk.ld.ByteArrayUtils;
import com.evdeto.jlpay.sdk.ld.SwipUtils;
import com.evdeto.jlpay.sdk.nl.DeviceSDKInterface;
import com.evdeto.jlpay.sdk.nl.NLSDKImp;
import com.evdeto.jlpay.sdk.smit.SmitSDKUtils;
import com.evdeto.jlpay.sdk.ty.GPMethods;
import com.evdeto.jlpay.view.InputV2Dialog;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.SignatureView;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataPackage;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.TradeCode;
import com.evdeto.jltpay.utils.Utils;
import com.evdeto.jltpay.utils.logutils.MyLogUtils;
import com.evdeto.nfcpay.nfcutils.NFCMannage;
import com.cylalix.qhjl.impl.BluetoothCommApi;
import com.cylalix.qhjl.mposlib.BlueCommangerCallback;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 刷卡交易Activity
 */
public class TradeSwipNFCActivity extends Activity implements View.OnClickListener, DCSwiperControllerListener,
		CommunicationManagerBase.DeviceSearchListener, BlueCommangerCallback, SmitSDKUtils.OnSmitImp,
		BlueStateListenerCallback, DeviceSDKInterface {

	/**
	 * Sent as the WAY extra of the receipt intent built in goReceiptUpload.
	 */
	public static final String WAY = "SWINGCARD";
	/**
	 * Plain PIN that case 19 of MyHandler encrypts for the current reader; being static, it keeps
	 * its value across instances of this screen until reassigned.
	 */
	public static String pin;
	// 过程中控制的空间
	private TextView bt_cancel, bt_confirm, jine, counttime, tv_title, searchtips, swipTips;
	private ImageView back;
	private ProgressBar swingcard_pbar;
	// 标题 金额
	private String title, sumAmount;
	// 动画
	private Animation hide, show;
	// 接参
	private String DeviceMac, TerminalNo, DeviceSno, batchNo, serialNo, referNo;
	private String SN;
	private Context mContext;
	/**
	 * Created in initView, so InitSDK, which hands it to NLSDKImp, must run after initView; most
	 * steps of the flow are integer codes sent to this handler.
	 */
	public MyHandler myHandler = null;
	private Message msg = null;
	/**
	 * Message codes for the anonymous handler field, not for MyHandler, whose cases 12 to 15 reuse
	 * the same numbers for other steps; MyCount.onFinish picks CONNECT_COUNT, MESSAGE_COUNT or
	 * COMMIT_COUNT by its mode.
	 */
	private static final int MESSAGE_COUNT = 12,
			CONNECT_COUNT = 13, ERROR = 14, COMMIT_COUNT = 15;
	/**
	 * Codes handled by the anonymous handler field that repack card data into a purchase or
	 * cancellation message.
	 */
	private static final int READCARDATA_RECHANGE = 10,
			READCARDATA_TRANSCANCEL = 11;
	// 设备返回数据的命令字
	private static final int GETTRACKDATA_CMD = 34, GETMAC = 55, GETSNVERSION = 64;
	/**
	 * The one live countdown; each stage change cancels it and replaces it with a new MyCount
	 * whose constructor starts that stage's action.
	 */
	private MyCount mc;
	/**
	 * 0 before any card is read, 1 for a magnetic stripe and 2 for a chip or contactless card;
	 * case 21 turns it into the first two digits of the entry mode, and Data2Map adds field 55
	 * data only when it is 2.
	 */
	private int CARD_MODE = 0;
	private double amount;
	private BluetoothAdapter mBtAdapter;
	// 签名
	private SignatureView sv_sign = null;
	private Bitmap shotSignView;
	private LinearLayout showSignatureLayout, showTradeLayout;
	SharedPreferences sharep;
	SharedPreferences.Editor Editor_sharep;
	// 刷卡
	private boolean isbrush = false;
	// 银行卡交易返回数据
	private Map<Integer, String> data;
	/**
	 * Set true once a reader answers its serial-number or connection step.
	 */
	public boolean bOpenDevice = false;
	/**
	 * Card fields keyed by the names ISOPackage reads; Data2Map adds to it and onReadCardData
	 * clears it first.
	 */
	private Map<String, String> mapcard = new HashMap<String, String>();
	private ByteArrayOutputStream out = null;
	/**
	 * Guards against submitting twice: message3 sets it before starting the purchase thread, and
	 * the back key, case 19 and the confirm button check it.
	 */
	private boolean isTrading = false;

	private TradeInfo.FUNCTION function;

	// 设备连接相关
	private IntentFilter[] intentFilters;
	private BluetoothCommmanager jhlBt;
	BluetoothDevice device = null;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private Tag tagFromIntent;
	private String[][] techList;
	private IsoDep isodep = null;
	/**
	 * Set when the server returned no response, so the commit timer's expiry does not add a
	 * submission-timeout tip on top of the network error.
	 */
	private boolean isDataNull = false;
	// 天喻SDK
	private com.cylalix.qhjl.mposlib.BluetoothCommmanager TYBluetoothComm = null;
	private CDCSwiperController m_dcswiperController = null;
	private NLSDKImp nlSDKImp;
	// 联迪SDK
	private LandiMPos reader = null;
	private SmitSDKUtils smitTY;
	private Intent successIntent;
	RelativeLayout titlelayout;
	private final String TAG = "NFC";
	// 密码键盘
	private boolean isInputPin = false;
	private InputV2Dialog inputdialog = null;
	private InputV2Dialog.InputDialogListener inputDialogListener = null;
	/**
	 * 0 lets closeActivity play the right-slide exit transition; case 27 sets 1 first so the
	 * left-slide transition chosen after starting the next screen stays in effect.
	 */
	private int startOrclose = 0;
	/**
	 * Hex MAC of the packed request, filled by case 21 or by a reader callback; case 23 copies it
	 * into TradeInfo and refuses to go on while it is null.
	 */
	String macData = null;
	private boolean isNfcEnable = false;
	/**
	 * Set when the swipe timer expires so that a later reader status in onReceive does not show a
	 * second dialog.
	 */
	private boolean isSwipTimeOut = false;
	/**
	 * Read by case 27 to choose between opening successIntent and showing the failure tip.
	 */
	private boolean isTradeSuccess = false;
	/**
	 * Failure text kept by case 26 so case 27 can pass it to the tip dialog two seconds later.
	 */
	private String tradeFailedMsg = null;
	private boolean isInit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts requestWindowFeature before setContentView, so this line must stay
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉系统功能标题栏
		setContentView(R.layout.activity_trade_swip);
		MyApplication.getInstance().addActivity(this);
		mContext = TradeSwipNFCActivity.this;
		try {
			Utils.LogShow("Feesetting", MerchantEntity.getFeesetting() + "");
			// Order matters: initParams sets amount, title and DeviceType that initView shows,
			// initView creates myHandler and the tip views InitSDK uses, and InitSDK creates
			// m_dcswiperController or reader, which scanBLE then calls.
			initParams();
			initView();
			// 初始化
			InitSDK();
			//开启扫描连接
			scanBLE();

		} catch (Exception e) {
			// Any exception here, such as a missing or non-numeric amount extra, reports the error
			// and closes the screen.
			MyLogUtils.sendBoardCast(mContext, e);
			ToastManager.show(mContext, "数据错误");
			closeActivity();
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			String action = intent.getAction();
			Log.d(TAG, "Discovered tag with intent: " + action);
			// Only tech-discovered intents carry a tag; case 13 also calls this with the launching
			// intent, which passes through untouched unless it is one.
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
				tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				try {
					isodep = IsoDep.get(tagFromIntent);
					// NFCMannage reads from this static IsoDep, so it must be set and connected
					// before NDKInit and ReadCard.
					NFCMannage.isodep = isodep;
					isodep.connect();
					// A return of 0 means ready; any other value is only logged and the screen
					// stays open waiting for another tap.
					int init = NFCMannage.NDKInit();
					if (init == 0) {
						// ReadCard takes the amount in fen as 12 digits: 12.5 yuan rounds to 1250
						// and formats as 000000001250.
						int tempfee = (int) Math.round(amount * 100);
						Utils.LogShow("分", String.format("%012d", tempfee));
						int readcard = NFCMannage.ReadCard(
								Utils.getSysTime(mContext),
								String.format("%012d", tempfee));
						if (readcard == 0) {
							// A card read over NFC is treated as a chip card; the PIN step follows
							// through code 20 with the PAN.
							CARD_MODE = 2;
							getCardInfo(1, null, null);
							//显示输入密码 
							Utils.HandlerMessage(msg, 20, DataPackage.Pan, myHandler);
							isodep.close();
						} else {
							Utils.LogShow("NFC读卡", "NFC读卡失败");
							ToastManager.show(mContext, "NFC读卡失败");
							closeActivity();
						}
					} else {
						Utils.LogShow("初始化", "failed");
					}
				} catch (Exception e) {
					MyLogUtils.sendBoardCast(mContext, e);
					Log.e(TAG, "ERROR:" + e.getMessage());
					ToastManager.show(mContext, "NFC读卡失败");
					closeActivity();
				} finally {
					// The connection was already closed on success; closing again here covers the
					// failure paths, and any error from it is only printed.
					try {
						if (isodep != null) {
							isodep.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			MyLogUtils.sendBoardCast(mContext, e);
			Utils.LogShow("NFC读卡", "NFC读卡失败");
			ToastManager.show(mContext, "NFC读卡失败");
			closeActivity();
			e.printStackTrace();
		}
	}

	/**
	 * 获取卡信息
	 * @param from 数据源  1:NFC 2:其他
	 * @param callBackStr 回调数据
	 * @param map 数据源SDK数据格式
	 */
	private void getCardInfo(int from, JSONObject callBackStr, HashMap<String, String> map) {
		// from 1 takes everything from NFCMannage's track-2 string, any other value takes it from
		// the map; either way the results go into the static DataPackage fields that Data2Map
		// later packs. Exceptions, such as a missing D separator or a null map value, are reported
		// and swallowed, leaving DataPackage partly filled.
		try {
			String expiryData = null;
			String pan = null;
			String icSeq = null;
			String icData = null;
			String encrypPin = null;
			if (from == 1) {//NFC数据
				// Track 2 is the PAN, a D separator, then the expiry: for 1234D2512..., indexOf is
				// 4, so the expiry is characters 5 to 8, 2512, and the PAN is 1234.
				expiryData = NFCMannage.GetTrack2().substring(
						NFCMannage.GetTrack2().indexOf("D") + 1,
						NFCMannage.GetTrack2().indexOf("D") + 5);
				pan = NFCMannage.GetTrack2().substring(0,
						NFCMannage.GetTrack2().indexOf("D"));

				DataPackage.ExpirDate = expiryData;
				DataPackage.EntryTrack2 = NFCMannage.GetTrack2();
				DataPackage.EntryTrack2length = NFCMannage.GetTrack2().length() + "";
				DataPackage.Pan = pan;
				DataPackage.PanSeqNo = NFCMannage.GetIndex();
				DataPackage.Track55 = NFCMannage.GetF55();
				DataPackage.Track55len = NFCMannage.GetF55() + "";
			} else {
				DataPackage.Pan = map.get("cardNo");
				DataPackage.EntryTrack2 = map.get("trace2");
				// Longer track-2 data is cut to its first 37 characters; a 40-character value
				// keeps characters 0 to 36.
				if (DataPackage.EntryTrack2.length() > 37) {
					DataPackage.EntryTrack2 = DataPackage.EntryTrack2.substring(0, 37);
				}
				if (Utils.isNotEmpty(DataPackage.EntryTrack2)) {
					DataPackage.EntryTrack2length = DataPackage.EntryTrack2.length() + "";
				}
				DataPackage.EntryTrack3 = map.get("trace3");
				if (Utils.isNotEmpty(DataPackage.EntryTrack3)) {
					DataPackage.EntryTrack3length = DataPackage.EntryTrack3.length() + "";
				}
				DataPackage.ExpirDate = map.get("expiryData");
				// cardType 1 marks a magnetic stripe; every other value, including null, is
				// handled as a chip card.
				if ("1".equals(map.get("cardType"))) {
					CARD_MODE = 1;
				} else {
					CARD_MODE = 2;
				}
				if (CARD_MODE == 2) {
					// Only characters 6 and 7 of icSeq become the sequence number, so a value
					// shorter than 8 characters throws and is caught below.
					icSeq = map.get("icSeq").substring(6, 8);
					icData = map.get("icData");
					DataPackage.PanSeqNo = icSeq;
					DataPackage.Track55 = icData;
				}
				// When the reader already returns an encrypted PIN block, the PIN dialog is
				// skipped and code 21 goes straight to the MAC step.
				if (Utils.isNotEmpty(map.get("encPpin"))) {
					encrypPin = map.get("encPpin");
					DataPackage.Pinblock = encrypPin;
					Utils.HandlerMessage(msg, 21, DataPackage.Pinblock, myHandler);
				} else {
					//显示输入密码 
					Utils.HandlerMessage(msg, 20, DataPackage.Pan, myHandler);
				}
			}

			Utils.LogShow("读卡", "读卡:读卡成功");
			Utils.LogShow("读卡", "卡类型：" + CARD_MODE);
			Utils.LogShow("读卡", "序列号：" + DataPackage.PanSeqNo);
		} catch (Exception e) {
			MyLogUtils.sendBoardCast(mContext, e);
			e.printStackTrace();
		}

	}

	// 设备扫描函数
	private void scanBLE() {
		// Types 10, 20, 50 and 56 register the Bluetooth discovery receiver, 30 and 40 start their
		// SDK's own scan, and other types such as 60 need no scan.
		switch (DeviceParams.DeviceType) {
		case 10:
		case 20:
		case 50:
		case 56:
			initBluetooth();
			break;
		case 30:
			m_dcswiperController.startScan(null, 20L);
			break;
		case 40:
			// Searches for up to 60 000 ms; each device found arrives at discoverOneDevice.
			reader.startSearchDev(this, false, true, 60 * 1000L);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化SDK
	 */
	public void InitSDK() {
		// Each branch builds its reader object and a MyCount. Mode 1 starts Bluetooth discovery at
		// once for types 10, 20, 50 and 56 and does nothing for 30 and 40, while type 60 goes
		// straight to the 60-second swipe mode.
		switch (DeviceParams.DeviceType) {
		case 30:
			m_dcswiperController = new CDCSwiperController(mContext, this);
			Utils.LogShow("SDK", "DL SDK初始化完成");
			mc = new MyCount(30 * 1000, 1000, 1);
			swipTips.setVisibility(View.GONE);
			mc.start();
			break;
		case 10:
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			// enable() only requests that the radio turn on, so the second check can still see it
			// off, in which case no timer or SDK is set up for this type.
			if (!mBtAdapter.isEnabled()) {
				mBtAdapter.enable();}
			if (!mBtAdapter.isEnabled()) {
				return;
			}
			jhlBt = BluetoothCommmanager.getInstance(this, this);
			Utils.LogShow("SDK", "JHL SDK初始化完成");
			if (mc != null) {mc.cancel();}
			swipTips.setVisibility(View.GONE);
			mc = new MyCount(30 * 1000, 1000, 1);
			swipTips.setVisibility(View.GONE);
			mc.start();
			break;
		case 56:
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			Utils.LogShow("设备", "NL蓝牙刷卡器");
			// Unlike types 10, 20 and 50, the adapter is not enabled or checked here before the
			// timer starts discovery.
			this.nlSDKImp = new NLSDKImp(mContext, msg, myHandler, this);
			if (mc != null) {mc.cancel();}
			swipTips.setVisibility(View.GONE);
			mc = new MyCount(30 * 1000, 1000, 1);
			swipTips.setVisibility(View.GONE);
			mc.start();
			break;
		case 20:
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!mBtAdapter.isEnabled()) {
				mBtAdapter.enable();}
			if (!mBtAdapter.isEnabled()) {
				return;
			}
			if (mc != null) {mc.cancel();}
			smitTY = new SmitSDKUtils(mContext, this);
			smitTY.initSmit();
			Utils.LogShow("SMIT", "SMIT SDK初始化完成");
			swipTips.setVisibility(View.GONE);
			mc = new MyCount(30 * 1000, 1000, 1);
			swipTips.setVisibility(View.GONE);
			mc.start();
			break;
		case 50:
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!mBtAdapter.isEnabled()) {
				mBtAdapter.enable();}
			if (!mBtAdapter.isEnabled()) {
				return;
			}
			TYBluetoothComm = new BluetoothCommApi(
					getApplicationContext(), this);

			Utils.LogShow("SDK", "TY SDK初始化完成");
			if (mc != null) {mc.cancel();}
			swipTips.setVisibility(View.GONE);
			mc = new MyCount(30 * 1000, 1000, 1);
			swipTips.setVisibility(View.GONE);
			mc.start();
			break;
		case 40:
			reader = LandiMPos.getInstance(getApplicationContext());
			Utils.LogShow("SDK", "LD SDK初始化完成");
			mc = new MyCount(30 * 1000, 1000, 1);
			swipTips.setVisibility(View.GONE);
			mc.start();

			break;
		case 60:
			this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (nfcAdapter == null) {
				Utils.LogShow("SDK", "设备不支持NFC！");
				ToastManager.show(mContext, "设备不支持NFC,请选择其他方式");
				// closeActivity finishes the screen, and the return keeps the timer from being
				// created.
				closeActivity();
				isNfcEnable = false;
				return;
			}
			// With NFC switched off, the settings screen opens and isNfcEnable stays false, so
			// onResume does not enable foreground dispatch.
			if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
				Utils.LogShow("SDK", "请在系统设置中先启用NFC功能！");
				ToastManager.show(mContext, "请在系统设置中先启用NFC功能！");

				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				isNfcEnable = false;
				closeActivity();
			} else {
				initNFCInfilter();
				Utils.LogShow("SDK", "NFC可以使用");
				isNfcEnable = true;
			}
			Utils.LogShow("SDK", "NFC");
			ToastManager.show(mContext, "请将IC卡放置手机背面");
			searchtips.setVisibility(View.GONE);
			// Mode 2 calls swingCard inside the constructor, which clears DataPackage and sends
			// code 13, so reading starts before the timer does.
			mc = new MyCount(60 * 1000, 1000, 2);
			swipTips.setVisibility(View.VISIBLE);
			mc.start();
			break;
		default:
			break;
		}
		Utils.LogShow("SDK", "SDK初始化完成");
	}


	private void initNFCInfilter() {
		// Foreground dispatch matches a tag having every technology of at least one inner array;
		// each array here has one entry, so any of the five matches.
		techList = new String[][] { new String[] { NfcV.class.getName() },
				new String[] { NfcA.class.getName() },
				new String[] { IsoDep.class.getName() },
				new String[] { NfcB.class.getName() },
				new String[] { NfcF.class.getName() } };
		this.intentFilters = new IntentFilter[] { new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED) };
		// FLAG_ACTIVITY_SINGLE_TOP makes the tag intent reach onNewIntent of this running screen
		// instead of a new instance.
		this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(
				this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	/**
	 * Builds and shows the PIN dialog with msg and myHandler; the listener's onOK body is empty,
	 * so nothing in this method reacts to the entered PIN.
	 */
	private void initDialog() {
		inputdialog = new InputV2Dialog(TradeSwipNFCActivity.this,
				R.style.mystyle, R.layout.customdialog, msg, myHandler);
		inputDialogListener = new InputV2Dialog.InputDialogListener() {

			@Override
			public void onOK(String pin) {
			}
		};
		inputdialog.setListener(inputDialogListener);
		inputdialog.show();
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		back = (ImageView) findViewById(R.id.sw_back);
		back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.swiping_title);
		swipTips = (TextView) findViewById(R.id.swipTips);

		Utils.setText(tv_title, title);
		jine = (TextView) findViewById(R.id.jine);
		// The pattern gives two decimals: 12.5 shows as 12.50 and 0 as 0.00. sumAmount is reused
		// for type 50's swipe command.
		DecimalFormat df = new DecimalFormat("######0.00");
		sumAmount = df.format(amount);// 得到金额
		jine.setText(sumAmount + "元");
		counttime = (TextView) findViewById(R.id.counttime);
		searchtips = (TextView) findViewById(R.id.searchtips);
		swingcard_pbar = (ProgressBar) findViewById(R.id.swingcard_pbar);
		myHandler = new MyHandler();

		// Type 60 reads through the phone's NFC, so the tip asks for the card on the back of the
		// phone instead of a swipe.
		if (DeviceParams.DeviceType == 60) {
			swipTips.setText("请将银联IC卡置于手机背面等待读卡...");
		} else {
			swipTips.setText("设备连接成功请刷卡...");
		}

		// 初始化签名的控件
		sv_sign = (SignatureView) findViewById(R.id.sv_sign);
		bt_confirm = (TextView) findViewById(R.id.bt_confirm);
		bt_cancel = (TextView) findViewById(R.id.bt_cancel);
		bt_confirm.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		showSignatureLayout = (LinearLayout) findViewById(R.id.showSignatureLayout);
		showTradeLayout = (LinearLayout) findViewById(R.id.showTradeLayout);
	}



	private TipsDiaolg tipsDialog = null;
	/**
	 * The dialog's button click goes to onClick as tipsBtConfirm, which disconnects the reader and
	 * closes the screen.
	 */
	public void showTipsDialog(String tittle, String contentText) {
		tipsDialog = new TipsDiaolg(TradeSwipNFCActivity.this);
		tipsDialog.builder().setCancelable(false);
		tipsDialog.setBtOnclickListener(this);
		tipsDialog.setTitleText(tittle);
		tipsDialog.setContentText(contentText);
		tipsDialog.setViewVisiable(0, 1, 0, 1);
		tipsDialog.setBtVisiable(0, 1);
		tipsDialog.show();
	}

	/**
	 * 转换银行卡数据
	 */
	public Map<String, String> Data2Map() {
		// Copies non-empty DataPackage values into mapcard under the key names ISOPackage uses;
		// mapcard is not cleared here, so keys from an earlier call stay unless overwritten.
		if (Utils.isNotEmpty(DataPackage.Pan)) {

			mapcard.put("PAN", DataPackage.Pan);
		}
		if (Utils.isNotEmpty(DataPackage.EntryMode.toString())) {
			mapcard.put("SzEntryMode", DataPackage.EntryMode.toString());
			Utils.LogShow("SzEntryMode", DataPackage.EntryMode.toString());
		}

		// Field 55 data and its length go in only for chip cards (CARD_MODE 2); the length is
		// recomputed from the string, so 300 hex characters give 300.
		if (Utils.isNotEmpty(DataPackage.Track55) && CARD_MODE == 2) {
			mapcard.put("Track55", DataPackage.Track55);
			DataPackage.Track55len = "" + DataPackage.Track55.length();
			mapcard.put("Track55len", DataPackage.Track55len);
			Utils.LogShow("Track55len", DataPackage.Track55len.toString());
		}

		if (Utils.isNotEmpty(DataPackage.ExpirDate)) {
			mapcard.put("ExpireDate", DataPackage.ExpirDate);
		}

		if (Utils.isNotEmpty(DataPackage.PanSeqNo)) {
			mapcard.put("PanSeqNo", DataPackage.PanSeqNo);
			Utils.LogShow("PanSeqNo", DataPackage.PanSeqNo);
		}

		if (Utils.isNotEmpty(DataPackage.Pinblock)) {
			mapcard.put("Pinblock", DataPackage.Pinblock);
		}

		if (Utils.isNotEmpty(DataPackage.EntryTrack2)) {
			// A trailing F pad is removed and the length recomputed: 1234D2512F (10 characters)
			// becomes 1234D2512 with length 9.
			if (DataPackage.EntryTrack2.endsWith("F")) {
				DataPackage.EntryTrack2 = DataPackage.EntryTrack2.substring(0,
						DataPackage.EntryTrack2.length() - 1);
				DataPackage.EntryTrack2length = ""
						+ DataPackage.EntryTrack2.length();
			}
			mapcard.put("Encrytrack2", DataPackage.EntryTrack2);
			mapcard.put("Encrytrack2len", "" + DataPackage.EntryTrack2length);
		}

		if (Utils.isNotEmpty(DataPackage.EntryTrack3)) {
			mapcard.put("Encrytrack3", DataPackage.EntryTrack3);
			mapcard.put("Encrytrack3len", "" + DataPackage.EntryTrack3length);
		}
		return mapcard;
	}


	// 蓝牙
	public void initBluetooth() {
		// One receiver listens for found devices, finished discovery and dropped links; onDestroy
		// and closeActivity unregister it.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		this.registerReceiver(mReceiver, filter);
	}

	public void doDiscovery() {
		// Only types 10, 20, 50 and 56 use classic Bluetooth discovery; every other type returns
		// before touching mBtAdapter, which those types may not have set.
		switch (DeviceParams.DeviceType) {
		case 10:
			Utils.LogShow("JHL", "正在扫描...");
			break;
		case 20:
			Utils.LogShow("SMIT", "正在扫描...");
			Utils.LogShow("NL", "正在扫描...");
			Utils.LogShow("JHL", "正在扫描...");
			break;
		case 50:
			break;
		case 56:
			Utils.LogShow("NL", "正在扫描...");
			Utils.LogShow("JHL", "正在扫描...");
			break;
		default:
			// 其他设备不使用蓝牙扫描
			return;
		}
		// A discovery already running is cancelled first so the new one starts fresh.
		if (mBtAdapter.isDiscovering()) {mBtAdapter.cancelDiscovery();}
		mBtAdapter.startDiscovery();
	}

	/**
	 * Matches found devices against DeviceMac and sends code 3 to connect. The match is an exact
	 * string comparison, so DeviceMac must use the same letter case as getAddress returns.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String getMAC = device.getAddress();
				Utils.LogShow("current getMAC", "" + getMAC);
				Utils.LogShow("BindMAC", "" + DeviceMac);
				if (null != device) {
					if (DeviceMac.equals(getMAC)) {
						switch (DeviceParams.DeviceType) {
						case 10:
							Utils.LogShow("SMIT", "正在连接JHLMPOS_A80" + " " + DeviceMac);
							Utils.HandlerMessage(msg, 3, device.getAddress(), myHandler);
							break;
						case 50:
							Utils.HandlerMessage(msg, 3, device.getAddress(), myHandler);
							Utils.LogShow("正在连接", "正在连接TYMPOS" + " " + DeviceMac);
							break;
						case 20:
							Utils.LogShow("SMIT", "正在连接SMIT_CARDHEAD" + " " + DeviceMac);
							Utils.HandlerMessage(msg, 3, getMAC, myHandler);
							break;
						case 56:
							Utils.LogShow("NL_CARDHEAD", "正在连接NL_CARDHEAD" + " " + DeviceMac);
							// Type 56 sends the BluetoothDevice object instead of its address,
							// because case 3 passes it to nlSDKImp.findDecie.
							Utils.HandlerMessage(msg, 3, device, myHandler);
							break;
						default:
							break;
						}
					}
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				mBtAdapter.cancelDiscovery();
			} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				// A dropped link only records the device; nothing else reacts to it here.
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			}
		}
	};
	/**
	 * Handles timer expiries and reader errors posted by MyCount, onReceive and error(). It is
	 * created on the main thread with the activity, so its cases can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// 如果有数据包进入
			case READCARDATA_RECHANGE:
				//打包交易数据
				new ISOPackage(DeviceParams.DeviceType);
				// Packs a purchase message from the card map; only type 50 sends it to its reader
				// for a MAC, whose reply arrives as GETMAC in onReceive.
				ByteArrayOutputStream iso = ISOPackage
						.PackDataBankCardConsumerIC(amount,
								(Map<String, String>) msg.obj);
				if (DeviceParams.DeviceType == 50) {
					TYBluetoothComm.GetMac(iso.toByteArray().length, iso.toByteArray());
				}
				break;

			case READCARDATA_TRANSCANCEL:
				new ISOPackage(DeviceParams.DeviceType);
				ISOPackage.BankCardSaleCancelICData(amount, serialNo,
						batchNo, referNo, (Map<String, String>) msg.obj);
				break;

			// Swipe timer finished (arg1 0): closes the PIN dialog and hides the countdown. Unless
			// the screen is finishing, it shows a swipe-timeout tip and sends code 2 to disconnect
			// the reader.
			case MESSAGE_COUNT:
				if (msg.arg1 != 0) {
					if (counttime != null) {
						counttime.setText(msg.arg1 + "秒");
					}
				}
				if (msg.arg1 == 0) {
					if (inputdialog != null) {
						inputdialog.dismiss();
					}
					if (counttime != null) {
						counttime.setVisibility(View.GONE);
						swingcard_pbar.setVisibility(View.GONE);
					}
					// isSwipTimeOut stops onReceive from reporting a reader status on top of this
					// tip.
					if (!isFinishing()) {
						isSwipTimeOut = true;
						showTipsDialog("系统提示", "刷卡超时");
						Utils.HandlerMessage(msg, 2, null, myHandler);
					}

				}
				break;
			// Connection timer finished without reaching code 14: stops discovery and shows a
			// connection-timeout tip.
			case CONNECT_COUNT:
				if (msg.arg1 == 0) {
					if (inputdialog != null) {
						inputdialog.dismiss();
					}
					if (!isFinishing()) {
						int deviceType = DeviceParams.DeviceType;
						// Among the device types used here, only 10 and 20 are below 30, and
						// mBtAdapter may be null for the others.
						if ((deviceType < 30) && null != mBtAdapter) {
							if (mBtAdapter.isDiscovering()) {
								mBtAdapter.cancelDiscovery();
							}
						}
						searchtips.setVisibility(View.GONE);
						swingcard_pbar.setVisibility(View.GONE);
						counttime.setVisibility(View.GONE);
						showTipsDialog("系统提示", "连接超时");
					}

				}
				break;
			// Commit timer (70 seconds from code 15) finished before a response: shows a
			// submission-timeout tip unless runDataError already reported a missing response.
			case COMMIT_COUNT:
				if (msg.arg1 != 0) {
					if (counttime != null) {
						counttime.setText(msg.arg1 + "秒");
					}
				}
				if (msg.arg1 == 0) {
					if (!isFinishing()) {
						if (DeviceParams.DeviceType < 30 && mBtAdapter.isDiscovering()) {
							mBtAdapter.cancelDiscovery();
						}
						searchtips.setVisibility(View.GONE);
						swingcard_pbar.setVisibility(View.GONE);
						counttime.setVisibility(View.GONE);
						if (!isDataNull) {
							showTipsDialog("系统提示", "交易提交超时");
						}
					}

				}
				break;
			// Reader error text from onReceive or error(). Only type 20 and types numbered 50 and
			// above are handled; other types' errors are dropped. An open tip is closed first so
			// only this one shows, then code 2 disconnects.
			case ERROR:
				if (!isFinishing() && (DeviceParams.DeviceType >= 50 || DeviceParams.DeviceType == 20)) {
					if (mBtAdapter.isDiscovering()) {
						mBtAdapter.cancelDiscovery();
					}
					if (tipsDialog != null && tipsDialog.isShowing()) {
						tipsDialog.dismiss();
					}
					searchtips.setVisibility(View.GONE);
					swingcard_pbar.setVisibility(View.GONE);
					counttime.setVisibility(View.GONE);
					String error = (String) msg.obj;
					showTipsDialog("系统提示", error);
					Utils.HandlerMessage(msg, 2, null, myHandler);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the UI thread after a response with field 39 equal to 00. It stops the commit timer,
	 * sets isTradeSuccess and picks the next screen by function.
	 */
	private void runDataFunction(final Map<Integer, String> data) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mc != null) {
					mc.cancel();
				}
				successIntent = new Intent();
				switch (function) {
				case RECHARGE:
					Utils.LogShow("data.get(13)", data.get(13));
					Utils.LogShow("data.get(12)", data.get(12));
					Utils.LogShow("data.get(37)", data.get(37));
					String traceCode = null;
					// The signature code is the first four characters of field 13 followed by
					// field 12, with field 37 appended: fields abcd and efghij give abcd, then
					// abcd followed by the reference number.
					if (Utils.isNotEmpty((String) data.get(12))) {
						traceCode = ((String) data.get(13)).concat(data
								.get(12));
						traceCode = traceCode.substring(0, 4);
					}
					if (Utils.isNotEmpty((String) data.get(37))) {
						traceCode = traceCode.concat(data.get(37));
					}
					Utils.LogShow("交易特征码", traceCode);

					sv_sign.setTextContext(Utils
							.transFormSignatureCode(traceCode));
					Utils.HandlerMessage(msg, 30, data,
							myHandler);
					break;
				// A balance query opens BalanceActivity with field 54 as the balance and field 2
				// as the card number, once case 27 starts successIntent.
				case BALANCE:
					successIntent.setClass(mContext, BalanceActivity.class);
					successIntent.putExtra("balance", (String) data.get(54));
					successIntent.putExtra("bankCardNo", (String) data.get(2));
					Utils.HandlerMessage(msg, 25, "交易成功", myHandler);
					break;
				case TRANSCANCEL:
					Utils.HandlerMessage(msg, 25, "交易成功", myHandler);
					break;
				default:
					break;
				}
				isTradeSuccess = true;
			}
		});
	}
	/**
	 * Any failed response, including none at all, stops the timer and sends code 26; a map without
	 * field 39 is passed to TradeCode as null.
	 */
	private void runDataError(final Map<Integer, String> data) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isTradeSuccess = false;
				if (mc != null) {
					mc.cancel();
				}
				// null means the request produced no response, which is reported as a network
				// error and recorded in isDataNull.
				if (data == null) {
					Utils.HandlerMessage(msg, 26, "网络异常，请稍后重试！", myHandler);
					isDataNull = true;
				} else {
					Utils.HandlerMessage(msg, 26, "交易失败," + TradeCode.wrongCodeOfTrade((String) data.get(39)), myHandler);
				}
			}
		});
	}

	/**
	 * Sends the purchase request off the main thread with mapcard and the MAC stored in TradeInfo
	 * by case 23 or a reader callback, then hands the response to responsedata.
	 */
	private class BankTransSaleResponseThread extends Thread {
		private Double aMount;
		public BankTransSaleResponseThread(Double aMount) {
			this.aMount = aMount;
		}
		@Override
		public void run() {
			super.run();
			new ISOPackage(DeviceParams.DeviceType);
			Utils.LogShow("ISO8583.TraceNo", ISO8583.TraceNo);
			Utils.LogShow("MAC", TradeInfo.getMacData());
			Map<Integer, String> response = ISOPackage.BankCardConsumerIC(aMount, mapcard, TradeInfo.getMacData());
			responsedata(response);
		}
	}
	private class BankBalanceQueryResponseThread extends Thread {
		@Override
		public void run() {
			super.run();
			new ISOPackage(DeviceParams.DeviceType);
			// A balance query sends with the trace number that case 21 already moved on and
			// stored.
			Map<Integer, String> response = ISOPackage.BankTransQuery(mapcard, TradeInfo.getMacData());
			responsedata(response);

		}
	}

	/**
	 * 撤销交易线程
	 */
	private class BankTransSaleCancelResponseThread extends Thread {
		private Double aMount;
		private String ser_no, batch_no, ref_no;

		public BankTransSaleCancelResponseThread(Double aMount, String ser_no,
				String batch_no, String ref_no) {
			this.aMount = aMount;
			this.ser_no = ser_no;
			this.batch_no = batch_no;
			this.ref_no = ref_no;
		}

		@Override
		public void run() {
			super.run();

			new ISOPackage(DeviceParams.DeviceType);
			// Sends the cancellation with the serial, batch and reference numbers from the
			// launching intent; the log lines only record which of three response shapes came
			// back.
			Map<Integer, String> response = ISOPackage.BankCardSaleCancelIC(this.aMount, this.ser_no, this.batch_no, this.ref_no, mapcard, TradeInfo.getMacData());

			if (response != null && response.get(39) != null) {
				Utils.LogShow("error", "response 39" + response.get(39));
			} else if (response == null) {
				Utils.LogShow("error", "response  is null");
			} else {
				Utils.LogShow("error", "response 39  is null");
			}
			responsedata(response);
		}
	}

	/**
	 * Splits responses on field 39: 00 goes to runDataFunction, while any other code, a missing
	 * field 39 or a null response goes to runDataError. Both isbrush branches call the same
	 * method.
	 */
	private void responsedata(Map<Integer, String> response) {
		if (response != null) {
			if ((response.get(39) != null && response.get(39).equals("00"))) {
				if (isbrush == true) {
					runDataFunction(response);
				} else {
					runDataFunction(response);
				}
			} else {
				if (isbrush == true) {
					runDataError(response);
				} else {
					runDataError(response);
				}
			}
		} else {
			if (isbrush == true) {
				runDataError(response);
			} else {
				runDataError(response);
			}
		}
	}

	/**
	 * 倒计时
	 */
	private class MyCount extends CountDownTimer {
		// 创建时 mode=1:扫描设备 mode=2:刷卡 mode=3:提交交易
		private int mode = -1;

		/**
		 * The stage action runs in the constructor, before start() is called: mode 1 starts
		 * discovery, mode 2 starts card reading and mode 3 submits the transaction, so creating a
		 * MyCount is enough to trigger it.
		 */
		public MyCount(long millisInFuture, long countDownInterval, int mode) {
			super(millisInFuture, countDownInterval);
			this.mode = mode;
			if (this.mode == 1) {
				// 如果是扫描设备

				doDiscovery();
			} else if (this.mode == 2) {
				// 如果是刷卡

				swingCard();
			} else if (this.mode == 3) {
				try {
					// A second commit timer while a purchase is in flight only shows a toast
					// instead of sending again.
					if (!isTrading) {
						message3("" + sumAmount);
					} else {
						Utils.HandlerMessage(msg, 1, "交易正在进行", myHandler);
					}
				} catch (Exception e) {
					MyLogUtils.sendBoardCast(mContext, e);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFinish() {
			// 计时器结束

			Message msg2Progress = Message.obtain();
			// arg1 0 tells the handler the timer ran out. The what value follows the mode, and a
			// mode outside 1 to 3 leaves what at 0, which the handler ignores.
			msg2Progress.arg1 = 0;
			if (mode == 1) {
				msg2Progress.what = CONNECT_COUNT;
			} else if (mode == 2) {
				msg2Progress.what = MESSAGE_COUNT;
			} else if (mode == 3) {
				msg2Progress.what = COMMIT_COUNT;
			}
			handler.sendMessage(msg2Progress);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 以秒的单位回传数值
			if (mode != 0) {
				// Shows whole seconds left by integer division: 29 400 ms shows as 29秒.
				counttime.setText(millisUntilFinished / 1000 + "秒");
			}
		}
	}

	/**
	 * 开启刷卡
	 */
	public void swingCard() {
		// Clears all card fields before a new read so values from an earlier card cannot reach
		// Data2Map, then sends code 13, which starts reading on the current reader.
		DataPackage.reset();
		DataPackage.ExpirDate = null;
		DataPackage.EntryTrack2 = null;
		DataPackage.EntryTrack2length = null;
		DataPackage.EntryTrack3 = null;
		DataPackage.EntryTrack3length = null;
		DataPackage.EntryTrack3length = null;
		DataPackage.Pan = null;
		DataPackage.PanSeqNo = null;
		DataPackage.Pinblock = null;
		DataPackage.Track55 = null;
		DataPackage.EntryMode = null;
		DataPackage.Track55len = null;
		counttime.setVisibility(View.VISIBLE);
		Utils.HandlerMessage(msg, 13, null, myHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch must be turned off when the screen leaves the foreground; onResume
		// turns it back on.
		if (isNfcEnable) {
			if (null != nfcAdapter)
				nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (mc != null) {
			mc.cancel();
		}
		try {
			// Types that never called initBluetooth, or whose closeActivity already unregistered
			// it, throw IllegalArgumentException here, which is ignored.
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// 未注册或已注销
		}
		super.onDestroy();
	}

	public void closeActivity() {
		try {
			if (showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}

			if (tipsDialog != null && tipsDialog.isShowing()) {
				tipsDialog.dismiss();
			}
			// Per-type teardown. Case 10 has no break, so it also runs the type 20 step and then,
			// with type 50, stops discovery and unregisters the receiver; type 20 likewise
			// continues into the type 50 step.
			switch (DeviceParams.DeviceType) {
			case 30:
				if (null != inputdialog) {inputdialog.dismiss();}
				if (null != mBtAdapter) {if (mBtAdapter.isDiscovering()) {mBtAdapter.cancelDiscovery();}}
				m_dcswiperController.resetSwiperController();
				m_dcswiperController = null;
				break;
			case 10:
				if (jhlBt != null) {jhlBt.closeResource();}
			case 20:
				if (smitTY != null) {smitTY.stop();}
			case 50:
				if (mBtAdapter.isDiscovering()) {mBtAdapter.cancelDiscovery();}
				unregisterReceiver(mReceiver);
				break;
			case 56:
				if (mBtAdapter.isDiscovering()) {mBtAdapter.cancelDiscovery();}
				unregisterReceiver(mReceiver);
				if (nlSDKImp != null) {
					nlSDKImp.stopScan();
					nlSDKImp.disConnect();
				}
				break;
			default:
				break;
			}
			if (myHandler != null && msg == null) {
				Utils.HandlerMessage(msg, 2, null, myHandler);
			}
			if (mc != null) {
				mc.cancel();
			}
			this.finish();
			// 0 means a plain close and plays the right-slide exit; case 27 sets 1 before calling,
			// so its own left-slide transition is kept.
			if (startOrclose == 0) {
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 初始化参数
	 */
	public void initParams() {
		show = AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in);
		hide = AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_out);
		sharep = TradeSwipNFCActivity.this.getSharedPreferences(
				"applicationData", MODE_PRIVATE);
		Editor_sharep = sharep.edit();
		DeviceMac = getIntent().getStringExtra("devicemac");
		DeviceSno = getIntent().getStringExtra("devicesno");
		// DeviceType is static and read by every later step, so each screen launch overwrites it;
		// a missing extra gives 0, which no branch handles.
		DeviceParams.DeviceType = getIntent().getIntExtra("devicetype", 0);
		Utils.LogShow("设备类型", DeviceParams.DeviceType + "");
		TerminalNo = getIntent().getStringExtra("terminalno");
		MerchantEntity.setBindTermNo(TerminalNo);
		// A missing or non-numeric amount throws here; onCreate catches it and closes the screen.
		amount = Double.parseDouble(getIntent().getStringExtra("amount"));
		function = (TradeInfo.FUNCTION) getIntent().getSerializableExtra("function");
		title = getIntent().getStringExtra("title");
		// Only a cancellation title reads the original serial, reference and batch numbers; a
		// missing title throws here.
		if (title.equals("撤销")) {
			serialNo = getIntent().getStringExtra("serialNo");
			referNo = getIntent().getStringExtra("refNo");
			batchNo = getIntent().getStringExtra("batchNo");
		}
		// getFeeData reads sharep, so it must follow the getSharedPreferences call above.
		getFeeData();
		Utils.LogShow("交易金额：", "$:" + amount);
		Utils.LogShow("终端：", "terno:" + TerminalNo);
		// Clears the static card data left by a previous screen.
		DataPackage.reset();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// NFC foreground dispatch is enabled only when the adapter exists and InitSDK found it
		// switched on.
		if (nfcAdapter != null && isNfcEnable) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					intentFilters, techList);
		}
		mContext = TradeSwipNFCActivity.this;
	}

	private void getFeeData() {
		try {
			MerchantEntity.setOrganizationNo(sharep.getString("oraganizationNo", ""));
			MerchantEntity.setOrganizationTerNo(sharep.getString("oraganizationTerNo", ""));
			MerchantEntity.setOrganizationName(sharep.getString("oraganizationName", ""));
			MerchantEntity.setFeeSelect(sharep.getString("feeSelect", ""));
			MerchantEntity.setAreaCode(sharep.getString("areaCode", ""));
			// Three known fee labels map to Feesetting codes; any other label leaves Feesetting as
			// it was.
			if (Utils.isNotEmpty(sharep.getString("feeSelect", ""))) {
				switch (MerchantEntity.getFeeSelect()) {
				case "1.25\t餐饮类":
					MerchantEntity.setFeesetting(14);
					break;
				case "0.38\t民生类":
					MerchantEntity.setFeesetting(11);
					break;
				case "0.78\t一般类":
					MerchantEntity.setFeesetting(12);
					break;
				default:
					break;
				}
			}
			// The last saved trace number; case 21 and onReadCardData advance it before each
			// purchase and save it back through updateTraceNo.
			ISO8583.TraceNo = sharep.getString("TraceNo", "");
			Utils.LogShow("oraganizationNo", MerchantEntity.getOrganizationNo());
			Utils.LogShow("oraganizationTerNo", MerchantEntity.getOrganizationTerNo());
			Utils.LogShow("oraganizationName", MerchantEntity.getOrganizationName());
			Utils.LogShow("feeSelect", MerchantEntity.getFeeSelect());
			Utils.LogShow("areaCode", MerchantEntity.getAreaCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ProgressDialog showProDialog = null;
	public void showProgressDialog(String contentText) {
		showProDialog = new ProgressDialog(TradeSwipNFCActivity.this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(contentText);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}

	/**
	 * Shows a progress dialog, starts the request thread for the current function and sends code 2
	 * to disconnect the reader. Without a network it sends code 16 instead, which toasts and
	 * closes. Only the purchase branch sets isTrading.
	 */
	private void message3(String s) {
		if (showProDialog != null) {
			showProDialog.dismiss();
		}
		if (Utils.isNetworkAvailable(this)) {
			showProgressDialog("正在交易...");
			switch (function) {
			case RECHARGE:
				if (!isTrading) {
					isTrading = true;
					new BankTransSaleResponseThread(Double.parseDouble(this.amount
							+ "")).start();
				}
				break;
			case TRANSCANCEL: // 撤消
				new BankTransSaleCancelResponseThread(this.amount, serialNo,
						batchNo, referNo).start();
				break;
			case BALANCE: // 余额查询
				new BankBalanceQueryResponseThread().start();
				break;
			default:
				break;
			}
			Utils.HandlerMessage(msg, 2, null, myHandler);
		} else {
			Utils.HandlerMessage(msg, 16, "当前网络不可用，请检查您的网络", myHandler);
		}
	}

	/**
	 * commit() writes synchronously, so the new trace number is stored before the request that
	 * uses it is sent.
	 */
	public void updateTraceNo(String newTraceNo) {
		Editor_sharep.putString("TraceNo", newTraceNo);
		Editor_sharep.commit();
	}

	public class TakeShotThread extends Thread {
		@Override
		public void run() {
			// Views are drawn on the main thread only, so the capture of the signature runs there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						takeshoot();
					} catch (Exception e) {
						MyLogUtils.sendBoardCast(mContext, e);
						e.printStackTrace();
					}
				}
			});
			super.run();
		}
	}
	private void takeshoot() {
		// 耗时操作
		shotSignView = Utils.shot(sv_sign, 320, 256);
		// Captures sv_sign at 320 by 256 and saves it as sign.png; the receipt step runs only
		// after saving succeeds, otherwise code 16 closes the screen.
		if (Utils.savePic(shotSignView, FinalConstant.JLPAY_PATH,
				FinalConstant.JLPAY_PATH + "sign.png")) {
			// data is the response map stored by case 30 before this thread started.
			if (data != null) {
				goReceiptUpload(data);
			} else {
				if (showProDialog != null) {
					showProDialog.dismiss();
				}
				ToastManager.show(mContext, "交易数据有误");
				closeActivity();
			}
		} else {
			Utils.HandlerMessage(msg, 16, "签名保存失败", myHandler);
		}
	}

	/**
	 * Builds successIntent for ReceiptUploadActivity from the response fields, then sends code 25
	 * so case 27 opens it two seconds later.
	 */
	private void goReceiptUpload(Map<Integer, String> data) {
		successIntent = new Intent();
		successIntent.setClass(mContext, ReceiptUploadActivity.class);
		String transMoney = Utils.getDecimalFormat(data.get(4));
		successIntent.putExtra("From", 0);
		successIntent.putExtra("terminalNo", TerminalNo);
		successIntent.putExtra("cardNo", data.get(2));
		successIntent.putExtra("transType", this.function);
		successIntent.putExtra("transAmount", transMoney);
		successIntent.putExtra("transDate", data.get(13) + data.get(12));
		Utils.LogShow("交易日期", data.get(13) + " " + data.get(12));
		// Field 44 with spaces removed holds two 8-character codes: characters 0 to 7 become issNo
		// and 8 to 15 acqNo, so a value shorter than 16 throws.
		String issNo = data.get(44).replaceAll(" ", "");
		String acqNo = issNo.substring(8, 16);
		issNo = issNo.substring(0, 8);
		successIntent.putExtra("issNo", issNo);
		successIntent.putExtra("acqNo", acqNo);
		successIntent.putExtra("serialNumber", data.get(11));
		// The batch number is characters 2 to 7 of field 60, six characters in all.
		String tempBatchNo = data.get(60).toString();
		tempBatchNo = tempBatchNo.substring(2, 8);
		successIntent.putExtra("batchNumber", tempBatchNo);
		successIntent.putExtra("authNo", data.get(38));
		successIntent.putExtra("refNo", data.get(37));
		Utils.LogShow("37域", data.get(37));
		successIntent.putExtra("expDate", data.get(14));
		successIntent.putExtra("WAY", WAY);
		Utils.HandlerMessage(msg, 25, "交易成功", myHandler);
	}

	/**
	 * Runs every numbered step on the main thread; each case either updates the UI or starts the
	 * next step, and any exception in a case is only printed.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			try {
				switch (message.what) {
				case 1:
					if (message.obj != null) {
						ToastManager.show(mContext, (String) message.obj);
					}
					break;
				// Disconnects the current reader on a new thread so the main thread does not wait
				// on the SDK call.
				case 2:
					// 断开设备连接
					new Thread() {
						@Override
						public void run() {
							switch (DeviceParams.DeviceType) {
							case 10:
								if (jhlBt != null) {
									jhlBt.DisConnectBlueDevice();
								}
								break;
							case 20:
								if (Utils.isNotEmpty(DeviceMac) && smitTY != null) {
									smitTY.disConnected();
								}
								break;
							case 40:
								reader.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
									@Override
									public void closeSucc() {
										Utils.LogShow("LD", "断开设备连接");
									}
								});
								break;
							case 50:
								TYBluetoothComm.disConnect();
								break;
							case 56:
								if (Utils.isNotEmpty(DeviceMac) && smitTY != null) {
									nlSDKImp.disConnect();
								}
								break;
							default:
								break;
							}
						}
					}.start();
					Utils.LogShow("disconnect device", "正在断开所有蓝牙设备连接");
					break;
				// Connects to the matched reader off the main thread. obj is an address string, a
				// DeviceInfo for type 40 or a BluetoothDevice for type 56, matching what each scan
				// callback sent.
				case 3:
					final Object obj = message.obj;
					new Thread() {
						@Override
						public void run() {
							switch (DeviceParams.DeviceType) {
							case 30:
								m_dcswiperController.connectDevice((String) obj, 20L);
								break;
							case 40:
								reader.openDevice(CommunicationManagerBase.CommunicationMode.MODE_DUPLEX, (DeviceInfo) obj, new BasicReaderListeners.OpenDeviceListener() {

									@Override
									public void openSucc() {
										reader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {

											@Override
											public void onError(int errorCode, String message) {
											}

											@Override
											public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
												Utils.LogShow("获取设备信息SN：", deviceInfo.deviceSN);
												Utils.HandlerMessage(msg, 64, deviceInfo, myHandler);
											}
										});
									}

									@Override
									public void openFail() {
										Utils.LogShow("LD设备打开", "打开失败");
									}
								});
								break;
							case 50:
								new Thread() {
									@Override
									public void run() {
										boolean isTY = TYBluetoothComm.connect((String) obj);
										if (isTY) {
											Utils.LogShow("TY连接", "已连接：" + device.getAddress());
											Message TYmsg = new Message();
											TYmsg.what = 64;
											myHandler.sendMessage(TYmsg);
										}
									}
								}.start();

								break;
							case 10:
								jhlBt.ConnectDevice((String) obj);
								Utils.LogShow("SMIT", "正在连接JHLMPOS_A80设备");
								break;
							case 56:
								nlSDKImp.findDecie((BluetoothDevice) obj);
								Utils.LogShow("NL", "正在连接NL设备");
								break;
							case 20:
								smitTY.connectDevice((String) obj);
								Utils.LogShow("SMIT", "正在连接SMIT设备");
								break;
							default:
								break;
							}
						}
					}.start();
					break;
				// Sends code 2 to disconnect, then toasts the reader status text chosen by arg1 0
				// to 6.
				case 4:
					Utils.HandlerMessage(msg, 2, null, myHandler);
					switch (message.arg1) {
					case 0:
						ToastManager.show(mContext, "用户取消");
						break;
					case 1:
						ToastManager.show(mContext, "超时退出");
						break;
					case 2:
						ToastManager.show(mContext, "IC卡处理数据失败");
						break;
					case 3:
						ToastManager.show(mContext, "无IC卡参数");
						break;
					case 4:
						ToastManager.show(mContext, "交易终止");
						break;
					case 5:
						ToastManager.show(mContext, "低电量,不允许交易");
						break;
					case 6:
						ToastManager.show(mContext, "已关机");
						break;
					default:
						break;
					}
					break;
				// Shows the progress dialog with obj as its text, or with an empty text.
				case 11:
					if (message.obj != null) {
						showProgressDialog((String) message.obj);
					} else {
						showProgressDialog("");
					}
					break;
				// Toasts obj if given and closes the progress dialog; card callbacks send this
				// just before code 20.
				case 12:
					if (message.obj != null) {
						ToastManager.show(mContext, (String) message.obj);
					}
					if (showProDialog != null && showProDialog.isShow()) {
						showProDialog.dismiss();
					}
					break;
				// Starts reading a card on the connected reader; reached from swingCard when the
				// swipe timer starts.
				case 13:
					// 等待刷卡
					switch (DeviceParams.DeviceType) {
					case 30:
						Utils.LogShow("刷卡", "DL刷卡");
						// Type 30 reads with parameters 1 and 2 and a 30-second wait; the card
						// data comes back through onReturnCardInfo.
						m_dcswiperController.setSwiperParameters(
								1, new Integer(
										2));
						m_dcswiperController.startSwiper("",
								30L);
						break;
					case 40:
						Utils.LogShow("刷卡", "LD刷卡");
						reader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
							@Override
							public void onError(int errorCode, String message) {
								ToastManager.show(mContext, "数据错误,请重新刷卡");
							}
							@Override
							public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
								// Waits 60 000 ms for a stripe, chip or contactless card, with a
								// 12-digit zero amount string; SwipUtils then reads the card by
								// its type.
								reader.waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD,
										"000000000000",
										"请刷卡", 60 * 1000,
										new BasicReaderListeners.WaitingCardListener() {
									@Override
									public void onProgressMsg(String arg0) {
									}
									@Override
									public void onError(int errorCode, String message) {
										ToastManager.show(mContext, "" + message);
									}
									@Override
									public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
										Utils.LogShow("卡片类型：", cardType.name());
										// Magnetic cards set CARD_MODE 1, chip and contactless
										// cards set 2.
										if (cardType.compareTo(BasicReaderListeners.CardType.MAGNETIC_CARD) == 0) {
											CARD_MODE = 1;
											SwipUtils.Swip_magnetic_card(reader, mContext, msg, myHandler);
										}
										if (cardType.equals(BasicReaderListeners.CardType.IC_CARD)
												|| cardType.equals(BasicReaderListeners.CardType.RF_CARD)) {
											CARD_MODE = 2;
											String terminalTime = Utils.getSysTime(mContext);
											Utils.LogShow("LD IC卡", "获取数据正常，提示输入密码");
											// The chip read gets characters 2 to 7 and 8 to 13 of
											// the system time string.
											SwipUtils.Swip_ic_card_start(reader, mContext, msg, myHandler, terminalTime.substring(2, 8), terminalTime.substring(8, 14));
										}
									}
								});
							}
						});

						break;
					case 10:
						Utils.LogShow("JHL", "callback read");
						// The amount goes in fen: 12.5 becomes 1250, with a 60 000 ms wait.
						jhlBt.MagnCard(60000L, (int) Math.round(amount * 100), 3);
						break;
					case 56:
						Date date = new Date(System.currentTimeMillis());
						nlSDKImp.NLReadCard(amount + "", date);
						break;
					case 60:
						if (nfcAdapter != null && isNfcEnable) {
							// Type 60 reprocesses the launching intent; onNewIntent ignores it
							// unless it is a tech-discovered intent.
							Intent intent = getIntent();
							onNewIntent(intent);
						}
						break;
					case 20:
						// Reading starts only once downlaodKeyOrTrade has reported a passed device
						// check; otherwise the screen closes.
						if (smitDeviceAuthisOk) {
							smitTY.readCard(ISO8583.TraceNo, Utils.getStringToday(), amount, 60 * 1000, 1);//读卡(交易主流水号,回调超时时间,卡类型标记 0 只读磁卡 1 只读 IC 卡 2 可读所有卡)
						} else {
							Utils.HandlerMessage(msg, 1, "设备认证失败，请稍后重试", myHandler);
							closeActivity();
						}
						break;
					case 50:
						new Thread() {
							@Override
							public void run() {
								Utils.LogShow("刷卡", "天喻设备刷卡");
								// The amount string loses its decimal point: 12.50 becomes 1250.
								TYBluetoothComm.MagnNoAmountPasswordCard(new String(sumAmount).replace(".", ""), 100L);
								Utils.LogShow("金额", new String(sumAmount).replace(".", ""));
							}
						}.start();
						break;
					default:
						break;
					}
					break;
				// Reader connected and verified: stops discovery where it applies and swaps the
				// connect timer for a 60-second swipe timer, whose constructor starts reading.
				case 14:
					// 设备已连接
					searchtips.setVisibility(View.GONE);
					ToastManager.show(mContext, "设备已连接,请刷卡");
					if (DeviceParams.DeviceType == 10 || DeviceParams.DeviceType == 50 || DeviceParams.DeviceType == 56) {
						if (null != mBtAdapter && mBtAdapter.isDiscovering()) {
							mBtAdapter.cancelDiscovery();
						}
					}
					// Cancelling the connect timer first keeps its expiry from showing a
					// connection timeout after the swipe has begun.
					mc.cancel();
					mc = new MyCount(60 * 1000, 1000, 2);
					swipTips.setVisibility(View.VISIBLE);
					mc.start();
					break;
				// Card, PIN and MAC are ready: a 70-second commit timer replaces the old one, and
				// its mode 3 constructor submits the transaction through message3.
				case 15:
					Utils.LogShow("交易", "交易倒计时");
					mc.cancel();
					mc = new MyCount(70 * 1000, 1000, 3);
					swipTips.setVisibility(View.GONE);
					mc.start();
					break;
				// Fatal step failure: toasts obj, then closes both dialogs and the screen.
				case 16:
					if (message.obj != null) {
						ToastManager.show(mContext, (String) message.obj);
					}
					if (null != inputdialog) {
						inputdialog.dismiss();
					}
					if (showProDialog != null && showProDialog.isShow()) {
						showProDialog.dismiss();
					}
					closeActivity();
					break;
				// Type 10 passes the PIN to its reader. Types 30 and 60 send code 21 here, type 40
				// from its success callback and type 20 through onGetEncPinblock. Type 50 skips
				// encryption and goes to code 23 unless a trade is running.
				case 19:
					Utils.LogShow("交易", "加密PIN");
					switch (DeviceParams.DeviceType) {
					case 10:
						BluetoothCommmanager.InputPassword(pin, pin.length());
						break;
					case 20:
						smitTY.getEncPinbolck(pin, DataPackage.Pan);
						break;
					case 30:
						// An empty pin leaves Pinblock unchanged and isInputPin false; code 21
						// then builds an entry mode without PIN if Pinblock is empty.
						if (Utils.isNotEmpty(pin)) {
							DataPackage.Pinblock = m_dcswiperController.encryptPin(pin);
							isInputPin = true;
						}
						Utils.HandlerMessage(msg, 21, DataPackage.Pinblock, myHandler);
						break;
					case 40:
						EncryptPinData pinData = new EncryptPinData();
						pinData.setCardNO(DataPackage.Pan);
						pinData.setPinData(pin);
						pinData.setPinKeyIndex((byte) 0);
						reader.encryptPin(pinData, new BasicReaderListeners.EncryptPinDataListener() {
							@Override
							public void onError(int errorCode, String message) {
								Utils.HandlerMessage(msg, 16, "PinBlock错误", myHandler);
								Utils.LogShow("密码加密", "失败");
							}

							@Override
							public void onEncryptPinSucc(String pinBlock) {
								DataPackage.Pinblock = pinBlock;
								Utils.LogShow("密码加密", "成功");
								Utils.HandlerMessage(msg, 21, DataPackage.Pinblock, myHandler);
							}
						});
						break;
					case 50:
						if (!isTrading) {
							Utils.HandlerMessage(msg, 23, null, myHandler);
						}
						break;
					case 60:
						if (Utils.isNotEmpty(pin)) {
							// An empty result from EnPin means encryption failed, which toasts and
							// closes; code 21 is still sent afterwards.
							DataPackage.Pinblock = NFCMannage.EnPin(pin, DataPackage.Pan);
							if (!Utils.isNotEmpty(DataPackage.Pinblock)) {
								Utils.HandlerMessage(msg, 1, "PIN加密错误", myHandler);
								closeActivity();
							} else {
								Utils.LogShow("NFC密码加密", "成功");
							}
						}
						Utils.HandlerMessage(msg, 21, DataPackage.Pinblock, myHandler);
						break;
					default:
						break;
					}
					break;
				// Most types show the PIN dialog; type 56 instead asks nlSDKImp for the PIN,
				// taking obj as CARD_MODE when it is given.
				case 20:
					if (DeviceParams.DeviceType != 56) {
						initDialog();
						break;
					}
					if (null != message.obj) {
						CARD_MODE = (Integer) message.obj;
					}
					nlSDKImp.inputPin();
					break;
				// Builds the entry mode, packs the purchase and requests its MAC from the reader;
				// a MAC result continues at code 29.
				case 21:
					Utils.LogShow("交易", "计算MAC");
					DataPackage.EntryMode = null;
					DataPackage.EntryMode = new StringBuffer();
					// The entry mode is two digits for the card kind plus one for the PIN: a chip
					// card with a PIN block gives 051 and a stripe card without one gives 020.
					// CARD_MODE 0 gives only the PIN digit.
					if (CARD_MODE == 1) {
						//刷卡
						DataPackage.EntryMode.append("02");
					} else if (CARD_MODE == 2) {
						//IC卡
						DataPackage.EntryMode.append("05");
					}
					if (null != DataPackage.Pinblock && DataPackage.Pinblock.length() > 0) {
						// 有密码则为1
						DataPackage.EntryMode.append("1");
					} else {
						DataPackage.EntryMode.append("0");
					}
					mapcard = Data2Map();
					try {
						out = null;
						// The trace number advances and is saved before packing, so the packed
						// message and the stored counter agree.
						ISO8583.TraceNo = Utils.codeAddOne(ISO8583.TraceNo, 6);
						Utils.LogShow("ISO8583.TraceNo ", ISO8583.TraceNo + "");
						updateTraceNo(ISO8583.TraceNo);
						new ISOPackage(DeviceParams.DeviceType);
						out = ISOPackage.PackDataBankCardConsumerIC(
								amount, mapcard);
						byte[] m = out.toByteArray();
						// The last 8 bytes of the package are left out of the MAC input, so a
						// 100-byte package gives 92 bytes. A package under 8 bytes throws and
						// lands in the catch below.
						byte[] outsteam = new byte[m.length - 8];
						for (int i = 0; i < m.length - 8; i++) {
							outsteam[i] = m[i];
						}
						Utils.LogShow("", "数据打包...");
						Utils.LogShow("out 长度", out.size() + "");
						switch (DeviceParams.DeviceType) {
						case 60:
							macData = NFCMannage.EnMAC(
									Utils.convertBytesToHex(outsteam).toString());
							Utils.LogShow("MAC计算", macData);
							if (Utils.isNotEmpty(macData)) {
								Utils.HandlerMessage(msg, 29, null, myHandler);
							} else {
								Utils.HandlerMessage(msg, 1, "MAC加密错误", myHandler);
								closeActivity();
							}
							break;
						case 56:
							nlSDKImp.caulateMac(outsteam);
							break;
						case 20:
							String datas = Utils.convertBytesToHex(outsteam);
							if (Utils.isNotEmpty(datas)) {
								smitTY.getMacWithMKIndex(0, datas);
							}
							break;
						case 30:
							macData = m_dcswiperController.calcMac(Utils.convertBytesToHex(outsteam));
							if (Utils.isNotEmpty(macData)) {
								Utils.HandlerMessage(msg, 29, null, myHandler);
							}
							break;
						case 40:
							reader.calculateMac(outsteam, new BasicReaderListeners.CalcMacListener() {
								@Override
								public void onError(int errorCode, String message) {
									ToastManager.show(mContext, message);
									Utils.LogShow("计算mac", message);
								}
								@Override
								public void onCalcMacSucc(byte[] respData) {
									macData = ByteArrayUtils.byteArray2HexString(respData);
									if (Utils.isNotEmpty(macData)) {
										Utils.HandlerMessage(msg, 29, null, myHandler);
									}
								}
							});
							break;
						default:
							break;
						}
					} catch (Exception e) {
						if (showProDialog != null && showProDialog.isShow()) {
							showProDialog.dismiss();
						}
						if (null != inputdialog) {
							inputdialog.dismiss();
						}
						MyLogUtils.sendBoardCast(mContext, e);
						ToastManager.show(mContext, "数据错误,请重新刷卡");
						closeActivity();
						e.printStackTrace();
					}
					break;
				// Hides the countdown and shows obj, or a generic failure text, in the tip dialog.
				case 22:
					counttime.setVisibility(View.GONE);
					swingcard_pbar.setVisibility(View.GONE);
					if (message.obj != null) {
						showTipsDialog("系统提示", (String) message.obj);
					} else {
						showTipsDialog("系统提示", "交易失败");

					}
					break;
				// Reached from the confirm button or type 50's PIN step; the MAC is stored in
				// TradeInfo for the request thread, and code 15 starts the commit.
				case 23:
					if (macData != null) {
						TradeInfo.setMacData(macData);
						Utils.HandlerMessage(msg, 15, null, myHandler);
					} else {
						if (showProDialog != null && showProDialog.isShow()) {
							showProDialog.dismiss();
						}
						if (null != inputdialog) {
							inputdialog.dismiss();
						}
						ToastManager.show(mContext, "数据错误");
						closeActivity();
					}
					break;
				// Shows the success image and text, then code 27 after 2000 ms; showProDialog here
				// is the one message3 opened before sending.
				case 25:
					//交易成功
					showProDialog.stopAnimation();
					if (message.obj != null) {
						showProDialog.setContentText((String) message.obj);
					}
					isTradeSuccess = true;
					showProDialog.setShowAnimation();
					showProDialog.setprodialogContentImg(R.drawable.right);
					myHandler.sendEmptyMessageDelayed(27, 2000L);
					break;
				// Keeps obj in tradeFailedMsg and shows a generic failure with the error image;
				// case 27 shows the detailed text two seconds later.
				case 26:
					//交易失败
					isTradeSuccess = false;
					showProDialog.stopAnimation();
					if (message.obj != null) {
						tradeFailedMsg = (String) message.obj;
					}
					showProDialog.setContentText("交易失败");
					showProDialog.setShowAnimation();
					showProDialog.setprodialogContentImg(R.drawable.error);
					myHandler.sendEmptyMessageDelayed(27, 2000L);
					break;
				// On success this opens successIntent; startOrclose is set before closeActivity so
				// its exit transition does not replace the one just set. On failure the stored
				// message goes to code 22.
				case 27:
					showProDialog.dismiss();
					if (isTradeSuccess) {
						try {
							startActivity(successIntent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} catch (ActivityNotFoundException e1) {
							e1.printStackTrace();
						} finally {
							startOrclose = 1;
							closeActivity();
						}
					} else {
						Utils.HandlerMessage(msg, 22, tradeFailedMsg, myHandler);
					}
					break;
				// Switches to the signature layout and stops the timer; obj, when non-empty,
				// replaces macData.
				case 29:
					// 显示签名界面
					if (Utils.isNotEmpty((String) message.obj)) {
						macData = (String) message.obj;
					}
					if (mc != null) {
						mc.cancel();
					}
					showTradeLayout.setVisibility(View.GONE);
					showSignatureLayout.setVisibility(View.VISIBLE);
					showSignatureLayout.startAnimation(show);
					showTradeLayout.startAnimation(hide);
					break;
				// Stores the response for takeshoot and captures the signature, whose code text
				// runDataFunction has just set.
				case 30:
					data = (Map<Integer, String>) message.obj;
					TakeShotThread shotThread = new TakeShotThread();
					shotThread.start();
					break;
				// Asks the reader for its serial number; type 40 already has it in obj, so it goes
				// straight to code 14 when the SN is present.
				case 64:
					// 获取SN
					switch (DeviceParams.DeviceType) {
					case 30:
						new Thread() {
							@Override
							public void run() {
								Utils.LogShow("get Sn", "正在获取SN");
								m_dcswiperController.getDeviceInfo();
							}
						}.start();
						break;
					case 40:
						Utils.HandlerMessage(msg, 1, "连接MPOS成功,正在获取SN号...", myHandler);
						SN = ((MPosDeviceInfo) message.obj).deviceSN;
						if (SN != null) {
							Utils.HandlerMessage(msg, 14, null, myHandler);
						}
						bOpenDevice = true;
						break;
					case 50:
						new Thread() {
							@Override
							public void run() {
								Utils.LogShow("get Sn", "正在获取SN");
								TYBluetoothComm.GetSnVersion();
							}
						}.start();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pressed once (no repeats) closes the screen only while no purchase is running; the
		// key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!isTrading) {
				if (mc != null) {
					mc.cancel();
				}
				ToastManager.show(mContext, "商家取消操作");
				if (Utils.isNotEmpty(DeviceMac)) {
					Utils.HandlerMessage(msg, 2, null, myHandler);
				}
				closeActivity();
			} else {
				ToastManager.show(mContext, "交易正在进行，不能取消");
			}
			return true;
		}
		return false;
	}

	/**
	 * Disables back and cancel for 1000 ms and confirm for 5000 ms on every click.
	 */
	private void forbiddenClick() {
		Utils.disabledView(back, 1000L);
		Utils.disabledView(bt_cancel, 1000L);
		Utils.disabledView(bt_confirm, 5000L);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		forbiddenClick();
		switch (v.getId()) {
		case R.id.sw_back:
			ToastManager.show(mContext, "商家取消操作");
			Utils.HandlerMessage(msg, 2, null, myHandler);
			closeActivity();
			break;
		case R.id.bt_cancel:
			sv_sign.clear();
			break;
		case R.id.bt_confirm:
			// Only a drawn signature lets the flow continue: the layouts swap back and code 23
			// moves on to the commit step unless a purchase is already running.
			if (sv_sign.isSinaturedFlag()) {
				showSignatureLayout.setVisibility(View.GONE);
				showTradeLayout.setVisibility(View.VISIBLE);
				showTradeLayout.startAnimation(show);
				showSignatureLayout.startAnimation(hide);
				if (!isTrading) {
					Utils.HandlerMessage(msg, 23, pin, myHandler);
				}

			} else {
				ToastManager.show(mContext, "为保证交易有效性，请您完成电子签名！");
			}
			break;
		// The tip dialog button disconnects the reader and closes the screen.
		case R.id.tipsBtConfirm:
			tipsDialog.dismiss();
			Utils.HandlerMessage(msg, 2, null, myHandler);
			closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDeviceConnected() {
		// Type 30 connected; code 64 starts its serial-number query.
		Utils.HandlerMessage(msg, 64, null, myHandler);
	}

	@Override
	public void onDeviceListRefresh(List<DcBleDevice> deviceList) {
		// Type 30 scan results: the device whose address equals DeviceMac is connected through
		// code 3, and the scan stops.
		for (DcBleDevice device : deviceList) {
			Utils.LogShow("scan connect", "当前设备MAC：" + device.getAddress());
			if (device != null && device.getAddress() != null) {
				if (DeviceMac.equals(device.getAddress())) {
					Utils.LogShow("scan connect", "正在连接：" + device.getAddress());
					Utils.HandlerMessage(msg, 3, device.getAddress(), myHandler);
					Utils.LogShow("正在连接", "正在连接" + " " + DeviceMac);
					m_dcswiperController.stopScan();
				}}
		}
	}

	@Override
	public void onReturnCardInfo(Map<String, String> arg0) {
		String isIC = arg0.get("ICCARDFLAG");
		Utils.LogShow("isIC", isIC);
		DataPackage.Track55 = null;
		DataPackage.PanSeqNo = null;
		CARD_MODE = 1;
		// After case 19 encrypted a PIN for type 30, further card reports are ignored so they
		// cannot overwrite the card being paid with.
		if (!isInputPin) {
			DataPackage.Pan = arg0.get("CARDNUMBER");
			DataPackage.EntryTrack2 = arg0.get("TRACK2");
			DataPackage.EntryTrack2length = arg0.get("TRACK2LENGTH");
			DataPackage.ExpirDate = arg0.get("EXPIRED");
			Utils.LogShow("二磁道长度", arg0.get("TRACK2LENGTH"));
			Utils.LogShow("是否需要密码", arg0.get("NEEDPIN"));
			// ICCARDFLAG 01 marks a chip card with field 55 data and a sequence number; anything
			// else is read as a stripe card with track 3.
			if (isIC != null && isIC.equals("01")) {
				CARD_MODE = 2;
				Utils.LogShow("卡类型", "IC卡");
				Utils.LogShow("序列号", arg0.get("CRDSQN"));
				DataPackage.Track55 = arg0.get("ICDATA");
				DataPackage.PanSeqNo = arg0.get("CRDSQN");
			} else {
				CARD_MODE = 1;
				DataPackage.EntryTrack3 = arg0.get("TRACK3");
				DataPackage.EntryTrack3length = arg0.get("TRACK3LENGTH");
				Utils.LogShow("卡类型", "磁条卡");
				Utils.LogShow("三磁道长度", arg0.get("TRACK3LENGTH"));
			}
			Utils.HandlerMessage(msg, 12, null, myHandler);
			Utils.HandlerMessage(msg, 20, DataPackage.Pan, myHandler);
		}
	}

	@Override
	public void onReturnDeviceInfo(Map<String, String> arg0) {
		Utils.HandlerMessage(msg, 1, "连接MPOS成功,正在获取SN号...", myHandler);
		SN = arg0.get("KSN");
		// A KSN counts as the serial-number check for type 30 and sends code 14 to start the
		// swipe.
		if (SN != null) {
			Utils.HandlerMessage(msg, 14, null, myHandler);
		}
		bOpenDevice = true;
	}

	@Override
	public void discoverOneDevice(DeviceInfo deviceInfo) {
		try {
			if (null != deviceInfo && deviceInfo.getIdentifier() != null) {
				// A type 40 reader matched by identifier; its DeviceInfo goes to code 3 to open
				// the connection.
				if (DeviceMac.equals(deviceInfo.getIdentifier())) {
					Utils.LogShow("scan connect", "正在连接：" + deviceInfo.getIdentifier());
					Utils.HandlerMessage(msg, 3, deviceInfo, myHandler);
					Utils.LogShow("正在连接", "正在连接" + " " + DeviceMac);
					reader.stopSearchDev();
				}
			}
		} catch (Exception e) {
			MyLogUtils.sendBoardCast(mContext, e);
			e.printStackTrace();
		}
	}

	@Override
	public void onError(int arg0, String arg1) {
		// The code is shown as two hex digits: 0xE1 (225) gives e1, user cancel, and 0x4C gives
		// 4c, low battery; codes outside the table show as their hex digits.
		String workStatus = String.format("%02x", arg0);
		if (workStatus.equals("e1")) {
			workStatus = "用户取消";
		} else if (workStatus.equals("e2")) {
			workStatus = "超时退出";
		} else if (workStatus.equals("e3")) {
			workStatus = "IC卡处理数据失败";
		} else if (workStatus.equals("e4")) {
			workStatus = "无IC卡参数";
		} else if (workStatus.equals("e5")) {
			workStatus = "交易终止";
		} else if (workStatus.equals("4c")) {
			workStatus = "低电量,不允许交易";
		} else if (workStatus.equals("46")) {
			workStatus = "已关机";
		}

		Utils.LogShow("JHL", "error:" + workStatus);
		Utils.HandlerMessage(msg, 22, "失败代码[" + workStatus + "]", myHandler);
	}

	@Override
	public void onReadCardData(Map map) {
		// Type 10 logs only the keys it returned.
		if (DeviceParams.DeviceType == 10) {
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				Utils.LogShow("JHL", (String) entry.getKey());
			}
		}
		try {
			mapcard.clear();
			DataPackage.Pan = (String) map.get("PAN");
			DataPackage.EntryMode = null;
			DataPackage.EntryMode = new StringBuffer();
			String isIC = (String) map.get("CardType");
			// CardType 1 means a chip card here, the opposite of getCardInfo's map, where 1 means
			// stripe; a missing CardType throws and is caught below.
			if (isIC.equals("1")) {
				DataPackage.EntryMode.append("05");
				CARD_MODE = 2;
				DataPackage.Track55 = (String) map.get("Track55");
			} else {
				CARD_MODE = 1;
				DataPackage.EntryMode.append("02");
			}
			DataPackage.Pinblock = (String) map.get("Pinblock");
			// The PIN digit is 1 when PinFlag is 1 or a PIN block came back: a stripe card with no
			// PIN gives 020, a chip card with PinFlag 1 gives 051.
			if ("1".equals((String) map.get("PinFlag"))) {
				DataPackage.EntryMode.append("1");
			} else {
				if (Utils.isNotEmpty(DataPackage.Pinblock)) {
					DataPackage.EntryMode.append("1");
				} else {
					DataPackage.EntryMode.append("0");
				}
			}

			DataPackage.ExpirDate = (String) map.get("ExpireDate");
			DataPackage.PanSeqNo = (String) map.get("PanSeqNo");
			// Track 2 comes from Track2 for type 10 and from Encrytrack2 for type 50; other types
			// keep what DataPackage held.
			switch (DeviceParams.DeviceType) {
			case 10:
				DataPackage.EntryTrack2 = (String) map.get("Track2");
				break;
			case 50:
				DataPackage.EntryTrack2 = (String) map.get("Encrytrack2");
				break;
			default:
				break;
			}
			if (Utils.isNotEmpty(DataPackage.EntryTrack2)) {
				DataPackage.EntryTrack2length = DataPackage.EntryTrack2.length() + "";
			}
			DataPackage.EntryTrack3 = (String) map.get("Encrytrack3");
			if (Utils.isNotEmpty(DataPackage.EntryTrack3)) {
				DataPackage.EntryTrack3length = DataPackage.EntryTrack3.length() + "";
			}
			mapcard = Data2Map();

			switch (function) {
			case RECHARGE:
				// Only purchases advance the trace number and ask the reader for a MAC, here over
				// the whole package; the MAC reply continues in a MAC callback that sends code 29.
				ISO8583.TraceNo = Utils.codeAddOne(ISO8583.TraceNo, 6);
				Utils.LogShow("ISO8583.TraceNo ", ISO8583.TraceNo + "");
				updateTraceNo(ISO8583.TraceNo);
				new ISOPackage(DeviceParams.DeviceType);
				out = ISOPackage
						.PackDataBankCardConsumerIC(amount,
								mapcard);

				switch (DeviceParams.DeviceType) {
				case 50:
					TYBluetoothComm.GetMac(out.toByteArray().length, out.toByteArray());
					break;
				case 10:
					Utils.LogShow("JHL", "mac out" + out.size());
					jhlBt.GetMac(out.toByteArray());
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			MyLogUtils.sendBoardCast(mContext, e);
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			sb.append(String.format("%02x", data[i]));
		}
		// The first byte names the command the reply answers; the second is its status.
		byte datatype1 = data[0];
		switch (datatype1) {
		case GETTRACKDATA_CMD:
			// A signed byte formats as two hex digits, so -31 gives e1; unknown statuses become a
			// generic command-data error.
			String workStatus = String.format("%02x", data[1]);
			if (workStatus.equals("e1")) {
				workStatus = "用户取消";
			} else if (workStatus.equals("e2")) {
				workStatus = "超时退出";
			} else if (workStatus.equals("e3")) {
				workStatus = "IC卡处理数据失败";
			} else if (workStatus.equals("e4")) {
				workStatus = "无IC卡参数";
			} else if (workStatus.equals("e5")) {
				workStatus = "交易终止";
			} else if (workStatus.equals("4c")) {
				workStatus = "低电量,不允许交易";
			} else if (workStatus.equals("46")) {
				workStatus = "已关机";
			} else {
				workStatus = "命令数据错误";
			}
			Utils.LogShow("设备发送的数据", "" + workStatus);
			// After the swipe-timeout dialog no further status dialog is shown; otherwise the
			// timer stops and the text goes to ERROR.
			if (Utils.isNotEmpty(workStatus) && !isSwipTimeOut) {
				//取消计时器
				mc.cancel();
				Message workMsg = Message.obtain();
				workMsg.obj = workStatus;
				workMsg.what = ERROR;
				handler.sendMessage(workMsg);
			}
			break;
		case GETSNVERSION:
			if (device != null) {
				Utils.LogShow("连接", "已连接：" + device.getAddress());
			}
			// Status 0 means the serial-number query succeeded, and the swipe can start through
			// code 14.
			if (data[1] == 0x00) {
				if (DeviceParams.DeviceType == 50) {
					GPMethods.bytesToHexString(Arrays.copyOfRange(data, 2, data.length));
					bOpenDevice = true;
				}
				Utils.HandlerMessage(msg, 14, "连接MPOS成功,正在获取SN号...", myHandler);
				bOpenDevice = true;
			}
			break;
		case GETMAC:
			if (data[1] == 0x00) {
				String newResult = "";
				// Bytes 2 to 9 form the 8-byte MAC, 16 hex digits, so the reply must be at least
				// 10 bytes long.
				for (int i = 2; i < 10; i++) {
					String tmp = String.format("%02x", data[i]);
					newResult += tmp;
				}

				macData = newResult;
				TradeInfo.setMacData(newResult);
				Utils.LogShow("计算 mac", TradeInfo.getMacData());
				Utils.HandlerMessage(msg, 29, null, myHandler);
			} else {
				Utils.HandlerMessage(msg, 1, "获取MAC失败", myHandler);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectedDevice(boolean arg0) {
		Utils.LogShow("SMIT", "设备连接成功");
		// Once connected, the reader is asked for its SN; the swipe start waits for
		// downlaodKeyOrTrade.
		smitTY.getDeviceSN();
	}

	@Override
	public void onDisconnectedDevice(boolean arg0) {
		Utils.LogShow("SMIT", "设备断开成功");

	}

	@Override
	public void onDeviceFound(List<BluetoothDevice> arg0,
			BluetoothDevice arg1) {
		Utils.LogShow("SMIT", "onDeviceFound");
	}

	@Override
	public void onUpdateWorkingKey(boolean arg0) {
		Utils.LogShow("SMIT", "onUpdateWorkingKey");
	}

	@Override
	public void onGetMacWithMKIndex(String macData) {
		Utils.LogShow("SMIT", "onGetMacWithMKIndex");
		this.macData = macData;
		Utils.LogShow("MacWithMKIndex", this.macData);
		if (Utils.isNotEmpty(this.macData)) {
			Utils.HandlerMessage(msg, 29, null, myHandler);
		}
	}

	@Override
	public void onReadCard(HashMap<String, String> map) {
		Utils.LogShow("SMIT", "onReadCard");
		getCardInfo(2, null, map);
	}

	@Override
	public void onGetDeviceSN(String arg0) {
		Utils.LogShow("SMIT", "onGetDeviceSN");
	}

	@Override
	public void onGetEncPinblock(String arg0) {
		Utils.LogShow("SMIT", "onGetEncPinblock");
		DataPackage.Pinblock = arg0;
		Utils.HandlerMessage(msg, 21, DataPackage.Pinblock, myHandler);
	}

	@Override
	public void onUpdateMainkey(boolean arg0) {
		Utils.LogShow("SMIT", "onUpdateMainkey");
	}

	private boolean smitDeviceAuthisOk = false;
	@Override
	public void downlaodKeyOrTrade(boolean isOk) {
		// Keeps the device check result for case 13 and sends code 14 whether or not it passed;
		// case 13 closes the screen on failure.
		smitDeviceAuthisOk = isOk;
		Utils.HandlerMessage(msg, 14, "", myHandler);
		Utils.LogShow("SMIT", "设备认证完成" + isOk);
	}

	@Override
	public void error(String errMsg) {
		// Reader error text goes to the ERROR case of the handler field, not to MyHandler.
		Message workMsg = Message.obtain();
		workMsg.obj = errMsg;
		workMsg.what = ERROR;
		handler.sendMessage(workMsg);
	}

	@Override
	public void getMacSucess(String macData) {
		this.macData = macData;
		TradeInfo.setMacData(macData);
		Utils.LogShow("计算 mac", TradeInfo.getMacData());
		Utils.HandlerMessage(msg, 29, null, myHandler);
	}

	@Override
	public void onBluetoothConected() {
		Utils.LogShow("JHL", "设备已连接");
		bOpenDevice = true;
		jhlBt.GetDeviceInfo();
	}

	@Override
	public void onDetectIC() {
		CARD_MODE = 2;
	}

	@Override
	public void onDeviceInfo(Map<String, String> map) {
		for (String s : map.keySet()) {
			// Any value in the info map equal to DeviceSno counts as a match, so two equal values
			// would send code 14 twice.
			if (DeviceSno.equals(map.get(s))) {
				Utils.HandlerMessage(msg, 14, null, myHandler);
			}
		}
	}

	@Override
	public void swipCardSucess(String arg0) {
		Utils.LogShow("JHL", arg0);
		Utils.HandlerMessage(msg, 12, null, myHandler);
		Utils.HandlerMessage(msg, 20, DataPackage.Pan, myHandler);
	}

	@Override
	public void connectDevice(Object arg0, Object arg1) {
		if (null != arg0) {
			((NLSDKImp) arg0).nlConnectDevice();
		}
	}

	@Override
	public void getDeviceSN(Object arg0, String arg1, String arg2, String arg3) {
		try {
			// Type 56 starts the swipe only when the reported serial equals DeviceSno; a null
			// DeviceSno throws and is printed.
			if (DeviceSno.equals(arg1)) {
				Utils.HandlerMessage(msg, 14, null, myHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readCard(Object arg0) {
		nlSDKImp.getCardMap((HashMap) arg0);
	}

	@Override
	public void encrypPin(Object arg0) {
		DataPackage.Pinblock = (String) arg0;
		// An empty block or sixteen zeros counts as no PIN, so code 21 puts 0 in the entry mode.
		if (!Utils.isNotEmpty(DataPackage.Pinblock) || "0000000000000000".equals(DataPackage.Pinblock)) {
			DataPackage.Pinblock = "";
		}
		Utils.HandlerMessage(msg, 21, DataPackage.Pinblock, myHandler);
	}

	/**
	 * From here on, callbacks other than errorCallbck do nothing or return false; errorCallbck
	 * forwards its argument as text to error().
	 */
	@Override
	public void calcuMac(Object arg0) {
	}

	@Override
	public void deviceScanning() {
	}

	@Override
	public void deviceStopScanning() {
	}

	@Override
	public void disconnectDevice(Object arg0, Object arg1) {
	}

	@Override
	public void discoverComplete() {
	}

	@Override
	public boolean downloadMainKey(Object arg0, Object arg1) {
		return false;
	}

	@Override
	public boolean downloadWorkKey(Object arg0, String arg1, String arg2,
			String arg3) {
		return false;
	}

	@Override
	public void errorCallbck(Object arg0) {
		error(String.valueOf(arg0));
	}

	@Override
	public void getDeviceInfo(Object arg0) {
	}

	@Override
	public void onBluetoothConectedFail() {
	}

	@Override
	public void onBluetoothDisconnected() {
	}

	@Override
	public void onBluetoothIng() {
	}

	@Override
	public void onBluetoothPowerOff() {
	}

	@Override
	public void onBluetoothPowerOn() {
	}

	@Override
	public void onConfirmTradeResponse(boolean arg0, String arg1) {
	}

	@Override
	public void onDeviceConnectedFailed() {
	}

	@Override
	public void onDeviceDisconnected() {
	}

	@Override
	public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> devices) {
	}

	@Override
	public void onDevicePlugged() {
	}

	@Override
	public void onDeviceScanStopped() {
	}

	@Override
	public void onDeviceScanning() {
	}

	@Override
	public void onDeviceUnplugged() {
	}

	@Override
	public void onError(int errCode) {
	}

	@Override
	public void onLoadMasterKeySucc(Boolean arg0) {
	}

	@Override
	public void onLoadWorkKeySucc(Boolean arg0) {
	}

	@Override
	public void onNeedInsertICCard() {
	}

	@Override
	public void onProgress(byte[] status) {
	}

	@Override
	public void onResult(int arg0, int arg1) {
	}

	@Override
	public void onScanFinished(List<BluetoothDevice> arg0) {
	}

	@Override
	public void onScanTimeout() {
	}

	@Override
	public void onSendOK() {
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public void onWaitingForCardSwipe() {
	}

	@Override
	public void onWaitingForDevice() {
	}

	@Override
	public void startScan(Object arg0) {
	}

	/**
	 * Logs the action of each broadcast it receives.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.LogShow("蓝牙状态", intent.getAction());
			intent.getAction().equals("com.landicorp.bleBroadcast");
		}
	}

}

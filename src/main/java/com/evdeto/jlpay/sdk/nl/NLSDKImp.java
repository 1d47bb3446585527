/*
 * Connects the app to a Bluetooth card reader and drives it. It binds the reader by MAC, connects
 * and reads its serial number, loads the master and working keys, reads a card for an amount, then
 * returns PIN ciphertext and MAC values. Results leave in two ways: DeviceSDKInterface callbacks,
 * and Handler messages built from the shared Message with numeric codes such as 6, 7, 20, 24 and
 * 29. The card callbacks fill the shared cardData map, which only NLReadCard creates, so a read
 * must start before any card callback fires. The callbacks also set DataPackage.Pan, which
 * inputPin later needs.
 */
package com.evdeto.jlpay.sdk.nl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.evdeto.jlpay.iso8583.utils.DESedeTool;
import com.evdeto.jlpay.sdk.nl.utils.CardType;
import com.evdeto.jlpay.sdk.nl.utils.DeviceController;
import com.evdeto.jlpay.sdk.nl.utils.DeviceControllerImpl;
import com.evdeto.jlpay.sdk.nl.utils.NLDeviceType;
import com.evdeto.jlpay.sdk.nl.utils.TransferListener;
import com.evdeto.jltpay.utils.DataPackage;
import com.evdeto.jltpay.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NLSDKImp implements TransferListener {

	/**
	 * Passed to controller.init and controller.startTransfer.
	 */
	private Context mmContext;
	/**
	 * Reused for every Handler message this class posts.
	 */
	private Message msg;
	/**
	 * Cast to Handler each time a key, read or MAC result is posted, so it must be a Handler.
	 */
	private Object deivceHandler;
	private static final String ME11_DRIVER_NAME="com.newland.me.ME11Driver";
	private static final String ME3X_DRIVER_NAME="com.newland.me.ME3xDriver";
	// 与设备通信的主要实例,进行设备初始化等操作
	private DeviceManager deviceManager = null;
	// 设备控制器,可直接读写设备
	private DeviceController controller = null;
	
	private NLDeviceType deviceType;
	/**
	 * Field name to value map for one read; NLReadCard makes a new one and each card callback
	 * clears it before filling.
	 */
	private Map<String, String> cardData;
	private DeviceSDKInterface mSDK;
	/**
	 * deviceMac and deviceName are set in findDecie and deviceSno after connecting;
	 * getNLDeviceInfor reports all three.
	 */
	private String deviceMac;
	private String deviceSno;
	private String deviceName;
	/**
	 * Holds the read start time from NLReadCard until onEmvFinished replaces it with the elapsed
	 * milliseconds.
	 */
	private long mTime = 0;
	/**
	 * mAllTime and mTestTimes add up across reads and are only logged.
	 */
	private long mAllTime = 0;
	private long mTestTimes = 0;

	// 55域需要打包的EMV标签
	private static List<Integer> L_55TAGS = new ArrayList<Integer>();
	static {
		L_55TAGS.add(0x9F26);
		L_55TAGS.add(0x9F27);
		L_55TAGS.add(0x9F10);
		L_55TAGS.add(0x9F37);
		L_55TAGS.add(0x9F36);
		L_55TAGS.add(0x95);
		L_55TAGS.add(0x9A);
		L_55TAGS.add(0x9C);
		L_55TAGS.add(0x9F02);
		L_55TAGS.add(0x5F2A);
		L_55TAGS.add(0x82);
		L_55TAGS.add(0x9F1A);
		L_55TAGS.add(0x9F03);
		L_55TAGS.add(0x9F33);
		L_55TAGS.add(0x9F34);
		L_55TAGS.add(0x9F35);
		L_55TAGS.add(0x9F1E);
		L_55TAGS.add(0x84);
		L_55TAGS.add(0x9F09);
		L_55TAGS.add(0x9F41);
		L_55TAGS.add(0x9F63);
		
	}
	

	public NLSDKImp(Context context, Message msg, Object deivceHandler, DeviceSDKInterface listener) {
		this.mmContext = context;
		this.deivceHandler = deivceHandler;
		this.msg = msg;
		this.mSDK = listener;

		// Runs here so that deviceManager and controller are set before any other method uses
		// them.
		NLsdkInit();
	}

	/**
	 * 初始化NewLand SDK
	 */
	private void NLsdkInit() {
		// 取得设备驱动实例
		deviceManager = ConnUtils.getDeviceManager();
		controller = DeviceControllerImpl.getInstance();
		Utils.LogShow("NL", "初始化");
	}

	public void stopScan() {
	};

	/**
	 * Destroys the controller but keeps the reference, so later calls still reach the same object.
	 */
	public void disConnect() {
		if (controller != null) {
			controller.destroy();
		}
	}

	public void startDiscovery() {
	};

	/**
	 * Sets up the controller for this device as an ME30 over Bluetooth using its MAC and registers
	 * a close listener, then hands this object and the device to mSDK.connectDevice; the link
	 * itself opens later in nlConnectDevice. Any exception is reported through errorCallbck.
	 */
	public void findDecie(BluetoothDevice dev) {
		try {
			deviceMac = dev.getAddress();
			deviceName = dev.getName();
			Utils.LogShow("deviceMac", "设备" + deviceMac);
			Utils.LogShow("deviceName", "设备" + deviceName);
			
			Utils.LogShow("deviceMac", deviceMac);
			controller.init(mmContext, NLDeviceType.ME30,new BlueToothV100ConnParams(deviceMac),new DeviceEventListener<ConnectionCloseEvent>() {

				@Override
				public void onEvent(ConnectionCloseEvent event, Handler handler) {
					// A successful close event means a normal disconnect; a failed one carries an
					// exception whose message is appended. Both post code 4, and only when msg and
					// the event's handler are non-null.
					if (event.isSuccess()) {
						if (msg != null && handler != null) {
							Utils.HandlerMessage(msg, 4, "设备被客户主动断开！",
									handler);
						}
					}
					if (event.isFailed()&&msg!=null&&handler!=null) {
					Utils.HandlerMessage(msg,4, "设备链接异常断开！" +event.getException().getMessage(), handler);
					}
				}

				@Override
				public Handler getUIHandler() {
					return null;
				}
			});
			Utils.LogShow("固件版本", deviceManager.getDriverMajorVersion()
					+ "." + deviceManager.getDriverMinorVersion());
			Utils.LogShow("NL", "控制器已初始化");
			stopScan();
			mSDK.connectDevice(this,dev);
		} catch (Exception e) {
			e.printStackTrace();
			mSDK.errorCallbck("设备初始化失败");
		}

	};

	/**
	 * 获取设备序列号
	 * 获取设备MAC，和设备型号
	 */
	public void getNLDeviceInfor() {

		
		// deviceSno is still null if this runs before nlConnectDevice has read the device info.
		mSDK.getDeviceSN(this, deviceSno, deviceMac, deviceName);
	}

	/**
	 * 连接设备
	 */
	public void nlConnectDevice() {
		Utils.LogShow("NL","连接设备");
		// connect and getDeviceInfo run on a new thread, so getNLDeviceInfor and errorCallbck are
		// also called from that thread, not the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					controller.connect();
					Utils.LogShow("连接状态", deviceManager
							.getDeviceConnState());
					DeviceInfo info = controller.getDeviceInfo();
					deviceSno = info.getSN();
					Utils.LogShow("NL deviceSno", "deviceSno");
					getNLDeviceInfor();
				} catch (Exception e) {
					e.printStackTrace();
					mSDK.errorCallbck("连接设备失败");
					
				}
			}
		}).start();
		
	};

	/**
	 *断开设备连接
	 */
	public void nlDisConnect() {
		// Disconnects through deviceManager, while disConnect goes through the controller.
		deviceManager.disconnect();
	};

	/**
	 *下载主密钥
	 * @param MK_DATA
	 *            主密钥密文
	 * @param MK_DATA_CV
	 *            主密钥密文校验值
	 */
	public void downLoadMK(String MK_DATA, String MK_DATA_CV, String index1_V,
			String index1_CV) {

		// Hex-decodes index1_V and its check value index1_CV and loads them as the main key, then
		// posts code 6 with true; any exception posts code 24.
		new Thread(new Runnable() {
			public void run() {
				try {
					controller.loadMainKeyByMK(ISOUtils.hex2byte(index1_V),
							ISOUtils.hex2byte(index1_CV));
					Utils.HandlerMessage(msg, 6, true,
							(Handler) deivceHandler);
				} catch (Exception e1) {
					e1.printStackTrace();
					Utils.HandlerMessage(msg, 24, "主密钥下载失败",
							(Handler) deivceHandler);
				}
			}
		}).start();

	};

	/**
	 *下载工作密钥(磁道、PIN、MAC密钥密文及其校验值)
	 */
	
	public void downLaodWK(String WORKINGKEY_DATA_TRACK,
			String WORKINGKEY_DATA_TRACK_CV, String WORKINGKEY_DATA_PIN,
			String WORKINGKEY_DATA_PIN_CV, String WORKINGKEY_DATA_MAC,
			String WORKINGKEY_DATA_MAC_CV) {
		// Loads the track (DATAENCRYPT), PIN and MAC keys in that order. An exception at any step
		// skips the rest and posts code 24, so keys loaded before the failure stay updated.
		// Success posts code 7.
		new Thread(new Runnable() {
			public void run() {
				try {
					Utils.LogShow("WORKINGKEY_DATA_TRACK",
							WORKINGKEY_DATA_TRACK);
					Utils.LogShow("WORKINGKEY_DATA_TRACK_CV",
							WORKINGKEY_DATA_TRACK_CV);

					Utils.LogShow("WORKINGKEY_DATA_PIN", WORKINGKEY_DATA_PIN);
					Utils.LogShow("WORKINGKEY_DATA_PIN_CV",
							WORKINGKEY_DATA_PIN_CV);

					Utils.LogShow("WORKINGKEY_DATA_MAC", WORKINGKEY_DATA_MAC);
					Utils.LogShow("WORKINGKEY_DATA_MAC_CV",
							WORKINGKEY_DATA_MAC_CV);
					controller.updateWorkingKey(WorkingKeyType.DATAENCRYPT,
							ISOUtils.hex2byte(WORKINGKEY_DATA_TRACK),
							ISOUtils.hex2byte(WORKINGKEY_DATA_TRACK_CV));
					controller.updateWorkingKey(WorkingKeyType.PININPUT,
							ISOUtils.hex2byte(WORKINGKEY_DATA_PIN),
							ISOUtils.hex2byte(WORKINGKEY_DATA_PIN_CV));
					controller.updateWorkingKey(WorkingKeyType.MAC,
							ISOUtils.hex2byte(WORKINGKEY_DATA_MAC),
							ISOUtils.hex2byte(WORKINGKEY_DATA_MAC_CV));
					Utils.HandlerMessage(msg, 7,
							"绑定设备成功", (Handler) deivceHandler);
				} catch (Exception e1) {
					e1.printStackTrace();
					Utils.HandlerMessage(msg, 24, "工作密钥下载失败",
							(Handler) deivceHandler);
				}
			}
		}).start();

	};

	/**
	 * 在子线程中开启读卡
	 * 
	 * @param amount
	 *            交易金额
	 * @param curDate
	 *            当前时间
	 */
	public void NLReadCard(final String amount, final Date curDate) {
		new Thread(new Runnable() {
			public void run() {
				cardData = new HashMap<String, String>();
				// This parse sits outside the try, so an amount that is not a number ends the
				// thread without calling errorCallbck.
				BigDecimal amt=new BigDecimal(amount);
				mTime=System.currentTimeMillis();
				try {
					// Waits up to 60 seconds for a card and passes this object as the listener, so
					// the on* callbacks below receive the result.
					controller.startTransfer(mmContext,
							"交易金额:" + amount + " 请插卡/刷卡/挥卡", curDate, amt,
							60, TimeUnit.SECONDS, NLSDKImp.this);
				} catch (Exception e) {
					mSDK.errorCallbck("刷卡方式有异常");
					e.printStackTrace();
				}
			};
		}).start();
	};

	/**
	 * 从Controller当中的销毁设备
	 */
	private void destroyDeviceController() {
		if (controller != null) {
			controller.destroy();
		}
	}

	@Override
	public void onSwipMagneticCard(SwipResult swipRslt) {
		try {
			Utils.LogShow("NL swipRslt", swipRslt.toString());
			cardData.clear();
			if (swipRslt.getAccount().getAcctNo() != null) {
				cardData.put("Pan", swipRslt.getAccount().getAcctNo());
			}
			if (swipRslt.getValidDate() != null) {
				cardData.put("ExpirDate", swipRslt.getValidDate());
				
			}
			// A null second track makes this throw; the catch then reports the read as failed.
			String secondTrack = new String(swipRslt.getSecondTrackData(),"UTF-8");
			Utils.LogShow("secondTrack", "length " + secondTrack.length());
			String thirdTrack = null;
			if (swipRslt.getThirdTrackData() != null) {
				thirdTrack = new String(swipRslt.getThirdTrackData(),"UTF-8");
				
			}
			if (Utils.isNotEmpty(secondTrack)) {
				cardData.put("EntryTrack2", secondTrack);
				// 取二磁道末尾16位数据进行加密
				String s1 ;
				// Takes 16 characters before the trailing one or two. Odd length 37 gives
				// substring(20,36), which drops one trailing character; even length 38 gives
				// substring(20,36), which drops two. Tracks shorter than 17 or 18 characters throw
				// and end in errorCallbck.
				if (secondTrack.length()%2==0) {
					s1 = secondTrack.substring(secondTrack.length() - 18,
							secondTrack.length() - 2);
				}else{
					s1 = secondTrack.substring(secondTrack.length() - 17,
							secondTrack.length() - 1);
				}
				// Every match of s1 in the track, used as a pattern, is replaced by its DES_3_new
				// output (mode 1). The "=" separators then become "D", which leaves the length
				// unchanged, so Encrytrack2len matches the stored track.
				String s2 = DESedeTool.DES_3_new(s1,
						"32323232323232323232323232323232", 1);
				String s_all = secondTrack.replaceAll(s1, s2);
				cardData.put("enData", s1);
				cardData.put("disenData", s2);
				cardData.put("EntryTrack2",s_all.replace("=", "D"));
				cardData.put("Encrytrack2len", s_all.length() + "");
			}
			if (Utils.isNotEmpty( thirdTrack)) {
				cardData.put("EntryTrack3",thirdTrack.replace("=", "D"));
				cardData.put("Encrytrack3len", thirdTrack.length() + "");
				
			}
			// The map goes out before DataPackage.Pan is set. The second argument of code 20 is 1
			// here and 2 in the chip paths.
			mSDK.readCard(cardData);
			DataPackage.Pan=swipRslt.getAccount().getAcctNo();
			Utils.HandlerMessage(msg, 20, 1,
					(Handler) deivceHandler);
		} catch (Exception e) {
			mSDK.errorCallbck("读卡有误");
			e.printStackTrace();
		}
		
	}
	/**
	 * 将刷卡信息保存到DataPackage
	 * @param card
	 */
	public void getCardMap(HashMap<String, String> card) {
		
		// Copies only the keys that are present, so DataPackage fields for absent keys keep the
		// values of an earlier card. Encrytrack2len and Encrytrack3len go into the
		// EntryTrack2length and EntryTrack3length fields.
		if(card.containsKey("Pan")){
			DataPackage.Pan=card.get("Pan");
		}
		if(card.containsKey("Track55")){
			DataPackage.Track55=card.get("Track55");
		}
		if(card.containsKey("ExpirDate")){
			DataPackage.ExpirDate=card.get("ExpirDate");
		}
		if(card.containsKey("PanSeqNo")){
			DataPackage.PanSeqNo=card.get("PanSeqNo");
		}
		if(card.containsKey("EntryTrack2")){
			DataPackage.EntryTrack2=card.get("EntryTrack2");
		}
		if(card.containsKey("Encrytrack2len")){
			DataPackage.EntryTrack2length=card.get("Encrytrack2len");
		}
		if(card.containsKey("EntryTrack3")){
			DataPackage.EntryTrack3=card.get("EntryTrack3");
		}
		if(card.containsKey("Encrytrack3len")){
			DataPackage.EntryTrack3length=card.get("Encrytrack3len");
		}
		Utils.showMapData(card);
	}

	@Override
	public void onError(EmvTransController arg0, Exception errorMSG) {
		// Every EMV error gives the same message as a failed read; the exception is not looked at.
		mSDK.errorCallbck("读卡有误");
	}

	@Override
	public void onRequestPinEntry(EmvTransController arg0, EmvTransInfo arg1)
			throws Exception {
	}

	@Override
	public void onRequestTransferConfirm(EmvTransController arg0,
			EmvTransInfo arg1) throws Exception {
		
	}

	@Override
	public void onOpenCardreaderCanceled() {
	}

	/**
	 * Prompts on the device using DataPackage.Pan from the last card callback, so a card must be
	 * read first. The ciphertext reaches encrypPin on a background thread.
	 */
	public void inputPin() {
		new Thread(new Runnable() {
			public void run() {
				try {

					String pin = controller.startPininput("请输入密码:",DataPackage.Pan);
					Utils.LogShow("pin 密文", pin);
					mSDK.encrypPin(pin);
				} catch (Exception e) {
					e.printStackTrace();
					mSDK.errorCallbck("密码输入失败");
				}
			}
		}).start();
	}

	@Override
	public void onSwipMagneticCardByME11(ME11SwipResult arg0) {
		
	}

	public void caulateMac(final byte[] datas) {
		try {
			Utils.LogShow("NL", "正在计算MAC");
			
			// The outer try covers only starting the thread; caculateMac runs inside run.
			new Thread(new Runnable() {
				public void run() {
					byte[] mac = controller.caculateMac(datas);
					// 将返回的Mac值组成十六进制字符串
					String buf = "";
					// Each byte becomes two uppercase hex digits; bytes 0x0A, 0xFF give "0AFF".
					// Code 29 is posted only when at least one byte came back.
					for (int i = 0; i < mac.length; i++) {
						buf += String.format("%02X",
								Byte.valueOf(mac[i]));
					}
					if(Utils.isNotEmpty(buf)){
						Utils.LogShow("NL", "计算MAC成功："+buf);
						Utils.HandlerMessage(msg, 29, buf, (Handler)deivceHandler);
					}
				}
			}).start();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * Contactless result. When the card has no expiry date, it is read from the controller's
	 * IC-card track data.
	 */
	@Override
	public void onQpbocFinished(EmvTransInfo arg0) {
		try {
			Utils.LogShow("NL读卡","非接挥卡，信息返回如下：");
			cardData.clear();
			//账号
			 cardData.put("Pan",arg0.getCardNo());
			//卡序列号
			if(Utils.isNotEmpty(arg0.getCardSequenceNumber()))
			{
				cardData.put("PanSeqNo",arg0.getCardSequenceNumber());
			}
			//有效期
			if(Utils.isNotEmpty(arg0.getCardExpirationDate()))
			{
				cardData.put("ExpirDate",arg0.getCardExpirationDate());
			}else{
				cardData.put("ExpirDate",controller.getTrackData(CardType.ICCARD).getValidDate());
			}
			if(arg0.getTrack_2_eqv_data()!=null)
			{
				// The track 2 equivalent bytes are stored as hex with spaces removed. Its recorded
				// length counts characters, so 19 bytes give 38.
				cardData.put("EntryTrack2",Dump.getHexDump(arg0.getTrack_2_eqv_data()).replaceAll(" ", ""));
				cardData.put("Encrytrack2len",Dump.getHexDump(arg0.getTrack_2_eqv_data()).replaceAll(" ", "").length()+"");
			}
			//55域
			if (arg0.setExternalInfoPackage(L_55TAGS) != null) {
				TLVPackage tlvp = arg0.setExternalInfoPackage(L_55TAGS);
				// Field 55 is stored as the hex string of the packed TLV list.
				cardData.put("Track55", ISOUtils.hexString(tlvp.pack()));
			}
			mSDK.readCard(cardData);
			DataPackage.Pan=arg0.getCardNo();
			Utils.HandlerMessage(msg, 20, 2,
					(Handler) deivceHandler);
		} catch (Exception e) {
			mSDK.errorCallbck("读卡有误");
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Fills cardData for a contact chip card the same way as onQpbocFinished and posts code 20
	 * with 2.
	 */
	@Override
	public void onRequestOnline(EmvTransController arg0, EmvTransInfo arg1)
			throws Exception {
		long mTime2 = System.currentTimeMillis();
		long allTime = mTime;
		 cardData.clear();
		cardData.put("Pan",arg1.getCardNo());
		//卡序列号
		if(Utils.isNotEmpty(arg1.getCardSequenceNumber()))
		{
			cardData.put("PanSeqNo",arg1.getCardSequenceNumber());
		}
		//有效期
				if(Utils.isNotEmpty(arg1.getCardExpirationDate()))
				{
					cardData.put("ExpirDate",arg1.getCardExpirationDate());
				}else{
					cardData.put("ExpirDate",controller.getTrackData(CardType.ICCARD).getValidDate());
				}
				if(arg1.getTrack_2_eqv_data()!=null)
				{
					cardData.put("EntryTrack2",Dump.getHexDump(arg1.getTrack_2_eqv_data()).replaceAll(" ", ""));
					cardData.put("Encrytrack2len",Dump.getHexDump(arg1.getTrack_2_eqv_data()).replaceAll(" ", "").length()+"");
				}
				if (arg1.setExternalInfoPackage(L_55TAGS) != null) {
					TLVPackage tlvp = arg1.setExternalInfoPackage(L_55TAGS);
					cardData.put("Track55", ISOUtils.hexString(tlvp.pack()));
				}
				mSDK.readCard(cardData);
				DataPackage.Pan=arg1.getCardNo();
				Utils.HandlerMessage(msg,20, 2,(Handler) deivceHandler);

	}

	@Override
	public void onRequestSelectApplication(EmvTransController arg0,EmvTransInfo arg1) throws Exception {
	}

	@Override
	public void onFallback(EmvTransInfo arg0) throws Exception {
	}

	@Override
	public void onEmvFinished(boolean arg01, EmvTransInfo arg1)
			throws Exception {
		
		Utils.LogShow("NL读卡", "交易结果"+arg1.getExecuteRslt());
		Utils.LogShow("NL读卡", "emv交易结束:");
		Utils.LogShow("NL读卡", ">>>>交易完成，卡号:" + arg1.getCardNo() + ",卡序列号:"
				+ arg1.getCardSequenceNumber());
		Utils.LogShow("NL读卡", ">>>>脚本执行结果:"
				+ arg1.getScriptExecuteRslt());
		TLVPackage p55 = arg1.setExternalInfoPackage(L_55TAGS);
		Utils.LogShow("NL读卡",
				">>>>55域打包集合:"+ (p55 == null ? "" : ISOUtils.hexString(p55.pack())));

		// Turns the start timestamp into elapsed milliseconds; 2345 ms logs as "2.345s". mTime
		// holds a start time again only after the next NLReadCard.
		mTime=System.currentTimeMillis()-mTime;
		mAllTime+=mTime;
		mTestTimes++;
		Utils.LogShow("NL读卡", "交易耗时:"+mTime/1000+"."+mTime%1000+"s"+" 测试次数"+mTestTimes);
		Utils.LogShow("NL读卡", "总耗时:"+mAllTime/1000+"."+mAllTime%1000+"s");
	}
	
	
}

/*
 * Drives a Bluetooth card reader through BlueManager and reports every outcome to a
 * DCSwiperControllerListener: callers scan, connect, start a swipe, then load keys, compute a MAC
 * or encrypt a PIN. The BlueStateListener turns scan and connection events into Handler messages,
 * and mHandler turns those messages into listener callbacks. A swipe runs on a worker thread and
 * posts 1014. dealOpenDevice then chains either a card-number read (1021 then 1022) or an IC
 * transaction (1025 then 1026), each on its own worker thread, with raw replies passed through the
 * shared resMap field. The isTransfering flag makes overlapping device calls fail with
 * DCSWIPER_ERROR_TRANSMITING, and m_cardType, set by whichever read finished, decides how
 * encryptPin asks the device for a PIN block.
 */
package com.zaldalia.p27.lib.inter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.model.BlueManager;
import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.DCPackageOrder;
import com.zaldalia.p27.lib.util.DcConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CDCSwiperController {
    private static final String TAG = "CDCSwiperController";
    /***************swiper error type begin***************/
    public static final int DCSWIPER_ERROR_OK = 0; //正确
    public static final int DCSWIPER_ERROR_READ_CARDNUMBER = 0x1002;//读取卡号失败
    public static final int DCSWIPER_ERROR_READ_TRACK1 = 0x1003;//读取1磁道失败
    public static final int DCSWIPER_ERROR_READ_TRACK2 = 0x1004;//读取2磁道失败
    public static final int DCSWIPER_ERROR_READ_TRACK3 = 0x1005;//读取3磁道失败
    public static final int DCSWIPER_ERROR_SWIPER_IC = 0x1006;//读取磁条卡IC卡
    public static final int DCSWIPER_ERROR_TRANSMITING = 0X1007;//传输中
    public static final int DCSWIPER_ERROR_OPERATE_CARD = 0X1008;//操作类型选择错误
    public static final int DCSWIPER_ERROR_BLT_SERVICE_DONT_USE = 0X2003;//蓝牙不能使用
    public static final int DCSWIPER_ERROR_TRANS_REFUSE = 0X2000;//交易拒绝
    /**蓝牙服务不允许交易*/
    public static final int DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW = 0X2001;
    /**交易异常*/
    public static final int DCSWIPER_ERROR_TRANS_EXCEPTION = 0X2002;

    public static final int DCSWIPER_ERROR_FAILED = 0X10001;  //失败


    /**卡号*/
    public static final String DCSWIPER_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";
    /**1磁道信息*/
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK1 = "TRACK1";
    /**2磁道信息*/
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2 = "TRACK2";
    /**3磁道信息*/
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3 = "TRACK3";
    /**1磁道信息长度*/
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK1LENGTH = "TRACK1LENGTH";
    /**2磁道信息长度*/
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";
    /**3磁道信息长度*/
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";
    /**IC卡信息（芯片卡）*/
    public static final String DCSWIPER_RETURN_MAP_KEY_ICDATA = "ICDATA";
    /**设备序列号*/
    public static final String DCSWIPER_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN";
    /**KSN*/
    public static final String DCSWIPER_RETURN_MAP_KEY_KSN = "KSN";
    /**磁道卡是否需要输入密码*/
    public static final String DCSWIPER_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN";
    /**卡有效期*/
    public static final String DCSWIPER_RETURN_MAP_KEY_EXPIRED = "EXPIRED";
    /**
     * Set to "01" only on results from the IC transaction path (message 1026); magnetic-stripe
     * results never carry this key.
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG";
    /**
     * Filled from reply tag "5F34" in dealPBOCTransTLV, or "00" when that tag is missing or empty.
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_CRDSQN = "CRDSQN";

    private Context m_ctx = null;
    private CDCSwiperController m_swiperController = null;
    private DCSwiperControllerListener m_swiperControllerListener = null;
    private DcBleDevice m_btDevice = null;
    private BlueManager m_blueManager = null;
    private BluetoothAdapter m_bluetoothAdapter = null;
    /**
     * Refilled in place by changeList on each scan hit; the same list instance is handed to
     * onDeviceListRefresh, so the listener holds a reference that later scans overwrite.
     */
    private List<DcBleDevice> list = new ArrayList<DcBleDevice>();
    /**
     * Last raw reply map from a swipe, card-number read or IC transaction; worker threads write it
     * and the Handler case for the follow-up message reads it. Entry "0000" carries the status
     * code checked by every parser.
     */
    private Map<String, String> resMap = null;
    private Map<String, String> cardInfos = null;
    /**
     * Busy flag shared by the public calls and the Handler; set before a device call starts and
     * cleared when its result, or a connection loss, is handled.
     */
    private boolean isTransfering = false;
    /**
     * Only changed by setSwiperParameters with paramName 1; passed unchanged to dealPBOCStandTrans
     * in the IC transaction.
     */
    private int m_transType = 0;
    private String m_amount = "";
    /**
     * 1 after a successful magnetic read, 2 after a successful IC transaction, and 3 at reset and
     * at the start of each swipe; encryptPin refuses any value other than 1 or 2.
     */
    private char m_cardType = 3;
    private String m_cardNumber = "";
    private boolean m_bNeedInputPin = true;

    /**
     * Callback object registered with BlueManager in the constructor; apart from refreshing the
     * device list and stopping discovery, it only posts message codes, leaving all listener calls
     * to mHandler.
     */
    private BlueStateListener listener = new BlueStateListener() {

        @Override
        public void scanDeviceState(int state, DcBleDevice dcBleDevice) {
            DCCharUtils.showLogD(TAG, "state::" + state);
            //发现设备，刷新列表
            if (state == 1) {
                // The list is refreshed before message 1063 is posted, so the Handler hands the
                // listener the devices known at that moment.
                changeList();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1063);
                }
                //扫描结束
            } else if (state == 0) {
                // State 0 ends the scan, and discovery is stopped here as well before 1064 reports
                // it.
                m_blueManager.stopDiscovery();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1064);
                }
            }

        }

        // The device is stored for every state, including failure and disconnect, so m_btDevice
        // always holds the last device reported.
        @Override
        public void conDeviceState(int state, DcBleDevice dev) {
            DCCharUtils.showLogD(TAG, "state::" + state);
            m_btDevice = dev;
            //连接失败
            if (state == 0) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1002);
                }
                //连接成功
            } else if (state == 1) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1001);
                }
                //断开连接
            } else {
                // Any state other than 0 or 1 is treated as a disconnect and becomes message 1004.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1004);
                }
            }

        }

        @Override
        public void deviceNoConnect() {
            // Becomes message 1003, which clears the busy flag and calls onWaitingForDevice.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(1003);
            }
        }
    };

    /**
     * Central dispatcher: codes 1063 and 1064 come from scanning, 1001 to 1004 from connection
     * events, 1014 from a finished swipe, and 1021/1022 and 1025/1026 are the request/result pairs
     * for the magnetic and IC follow-up reads.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1063: //扫描到设备
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_SCAN_SUCCESS");
                    //回调请实现m_swiperControllerListener.onDeviceListRefresh(list)
                    m_swiperControllerListener.onDeviceListRefresh(list);
                    break;
                case 1064: //扫描结束
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_SCAN_OVER");
                    m_swiperControllerListener.onDeviceScanStopped();
                    break;
                case 1001: //连接成功
                    m_swiperControllerListener.onDeviceConnected();
                    break;
                case 1002: //连接失败
                    // Failure, not-connected and disconnect all clear the busy flag so later calls
                    // are not stuck returning DCSWIPER_ERROR_TRANSMITING after the link drops.
                    isTransfering = false;
                    m_swiperControllerListener.onDeviceConnectedFailed();
                    break;
                case 1003: //设备未连接
                    isTransfering = false;
                    m_swiperControllerListener.onWaitingForDevice();
                    break;
                case 1004: //断开连接
                    isTransfering = false;
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_DISCONNECTED");
                    m_swiperControllerListener.onDeviceDisconnected();
                    break;
                case 1014: //刷卡结果返回
                    // Cleared before dealOpenDevice runs, because it only posts the follow-up read
                    // when the flag is false.
                    isTransfering = false;
                    dealOpenDevice(resMap);
                    break;
                case 1021:

                    // Set again before the worker starts so public calls made during the
                    // card-number read see the controller as busy.
                    isTransfering = true;
                    //手动读取卡号
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The reply goes into the shared field rather than the message; case
                            // 1022 reads it after this message is delivered.
                            resMap = m_blueManager.getCardNumber();
                            mHandler.sendEmptyMessage(1022);
                        }
                    }).start();
                    break;
                case 1022: //卡号读取完成
                    isTransfering = false;
                    // getTrackInfoTLV has already reported any error or timeout when it returns
                    // null, so nothing more is done here.
                    cardInfos = getTrackInfoTLV(resMap);
                    if (cardInfos != null) {
                        // Marks the card as magnetic so a later encryptPin asks for a
                        // magnetic-card PIN block.
                        m_cardType = 1;
                        //回调请实现m_swiperControllerListener.onReturnCardInfo(cardInfos);
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }
                    break;
                case 1025:
                    isTransfering = true;
                    //向设备发送IC交易
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DCCharUtils.showLogD(TAG, "dealPBOCStandTrans before..." + m_transType);
                            // Uses the transaction type from setSwiperParameters and the amount
                            // saved by startSwiper.
                            resMap = m_blueManager.dealPBOCStandTrans(m_transType, m_amount);
                            mHandler.sendEmptyMessage(1026);
                        }
                    }).start();
                    break;
                case 1026: //IC交易完成
                    isTransfering = false;
                    // A null result means dealPBOCTransTLV has already called onError or
                    // onTimeout.
                    cardInfos = dealPBOCTransTLV(resMap);
                    if (cardInfos != null) {
                        // Marks the card as IC so encryptPin passes 0 as its card flag.
                        m_cardType = 2;
                        cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "01");
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates the BlueManager bound to this controller's listener and turns Bluetooth on if it is
     * off. BluetoothAdapter.enable only starts switching the radio on, so a startScan right after
     * construction can still find the adapter disabled and report
     * DCSWIPER_ERROR_BLT_SERVICE_DONT_USE.
     */
    public CDCSwiperController(Context ctx, DCSwiperControllerListener dcSwiperControllerListener) {
        m_ctx = ctx;
        m_swiperControllerListener = dcSwiperControllerListener;
        m_blueManager = BlueManager.creatBlueManager(m_ctx, listener);
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (m_bluetoothAdapter != null && !m_bluetoothAdapter.isEnabled()) {
            DCCharUtils.showLogD(TAG, "刚刚打开蓝牙设备...");
            m_bluetoothAdapter.enable();
        }
    }

    /**
     * Clears all transaction state and destroys the BlueManager. Afterwards startScan returns at
     * once, stopScan and disconnectDevice do nothing, and isConnected returns false, while the
     * other public methods use m_blueManager without a null check.
     */
    public void resetSwiperController() {
        isTransfering = false;
        list.clear();
        resMap = null;
        cardInfos = null;
        m_transType = 0;
        m_amount = "";
        m_cardType = 3;
        m_cardNumber = "";
        m_bNeedInputPin = true;
        m_blueManager.onDestroy();
        m_blueManager = null;
        m_bluetoothAdapter = null;
        m_swiperController = null;
        m_ctx = null;
    }

    /**
     * 扫描设备
     * @param  filters 扫描设备过滤列表。
     * @param  timeout 扫描超时时间，单位为秒。
     */
    public void startScan(String []filters, long timeout) {
        DCCharUtils.showLogD(TAG, "enter startScan ......");
        // A null adapter means the platform reported no Bluetooth adapter; the call returns
        // without any callback.
        if (m_bluetoothAdapter == null) {
            //不支持蓝牙
            return;
        }
        if (!m_bluetoothAdapter.isEnabled()) {
            DCCharUtils.showLogD(TAG, "请先打开蓝牙...");
            //DCSWIPER_ERROR_BLT_SERVICE_DONT_USE（设备扫描失败，蓝牙不能使用）
            m_swiperControllerListener.onError(DCSWIPER_ERROR_BLT_SERVICE_DONT_USE);
            return;
        }

        List<String> deviceNameFilters = null;
        // A null or empty filter array leaves the filter list null, and that null is passed to
        // setNameFilter as is.
        if (filters != null && filters.length != 0) {
            deviceNameFilters = new ArrayList<String>();
            for (int i = 0; i < filters.length; i++) {
                deviceNameFilters.add(filters[i]);
            }
        }
        //回调 设备正在扫描中
        m_swiperControllerListener.onDeviceScanning();
        // onDeviceScanning fires before discovery starts; found devices arrive later through
        // scanDeviceState as message 1063, and the end of the scan as 1064.
        m_blueManager.setNameFilter(deviceNameFilters);
        // The timeout is given in seconds and converted to milliseconds, for example 10 becomes
        // 10000.
        m_blueManager.startDiscovery(timeout * 1000L);
    }

    /**
     * 停止扫描设备
     */
    public void stopScan() {
        DCCharUtils.showLogD(TAG, "enter stopScan ......");
        if (m_blueManager != null) {
            m_blueManager.stopDiscovery();
        }
    }

    /**
     * 连接设备
     * @param  deviceName 选择设备名称。
     * @param  timeout 连接设备超时时间，单位为秒。
     */
    public void connectDevice(String deviceName, long timeout) {
        DCCharUtils.showLogD(TAG, "enter connectDevice ......");
        // Returns at once; the outcome arrives through conDeviceState as message 1001 on success
        // or 1002 on failure. The timeout is converted from seconds to milliseconds as in
        // startScan.
        m_blueManager.startConnect(deviceName, timeout * 1000L);
    }

    /**
     * 断开设备连接
     */
    public void disconnectDevice() {
        DCCharUtils.showLogD(TAG, "enter disconnectDevice ......");

        if (m_blueManager != null) {
            // Any running transaction is cancelled before disconnecting; the disconnect itself is
            // reported through conDeviceState as message 1004.
            m_blueManager.cancleTrans();
            m_blueManager.disconnectDevice();
        }
    }

    /**
     * Reports false when the BlueManager has been released by resetSwiperController.
     */
    public boolean isConnected() {
        boolean connected = false;
        if (m_blueManager != null) {
            connected = m_blueManager.isConnected();
        }
        return connected;
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo() {
        DCCharUtils.showLogD(TAG, "enter getDeviceInfo ......");
        // Runs synchronously on the caller's thread. The checks here repeat in the other device
        // calls: no link calls onWaitingForDevice, and a busy controller calls onError with
        // DCSWIPER_ERROR_TRANSMITING.
        boolean connected = m_blueManager.isConnected();
        if (!connected) {
            //回调 DCSwiperController等待设备就绪
            m_swiperControllerListener.onWaitingForDevice();
            return;
        }

        if (isTransfering) {
            //回调 DCSwiperController 正在传输中
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return;
        }
        // The busy flag is held only for the blocking getDeviceInfo call.
        isTransfering = true;
        Map<String, String> deviceInfo = m_blueManager.getDeviceInfo();
        isTransfering = false;
        if (deviceInfo != null) {
            // Only a reply whose "0000" entry equals "0000" produces a callback, with entry "01"
            // reported as TERMINALSN and "06" as KSN; any other reply ends without a callback.
            if (deviceInfo.get("0000").equals("0000")) {
                Map<String, String> result = new HashMap<String, String>();
                result.put(DCSWIPER_RETURN_MAP_KEY_TERMINALSN, deviceInfo.get("01"));
                result.put(DCSWIPER_RETURN_MAP_KEY_KSN, deviceInfo.get("06"));
                m_swiperControllerListener.onReturnDeviceInfo(result);
                return;
            }
        }
    }

    /**
     * 设置参数
     * @param  paramName 参数名称。
     * @param  data  参数数据。
     */
    public void setSwiperParameters(int paramName, Object data) {
        DCCharUtils.showLogD(TAG, "enter setSwiperParameters ......");
        //paramName 参数表述 paramName=1 为设置交易类型
        if (paramName == 1) {
            // The value is read through String.valueOf, so both the Integer 2 and the String "2"
            // give 2; non-numeric data throws NumberFormatException. Other paramName values are
            // ignored.
            m_transType = Integer.parseInt(String.valueOf(data));
        }
    }

    /**
     * 开始刷卡
     * @param  timeout 刷卡超时时间，单位为秒。
     */
    public void startSwiper(String amount, long timeout) {
        DCCharUtils.showLogD(TAG, "enter startSwiper ......");

        boolean connected = m_blueManager.isConnected();
        if (!connected) {
            //回调 DCSwiperController等待设备就绪
            m_swiperControllerListener.onWaitingForDevice();
            return;
        }

        if (isTransfering) {
            //回调 DCSwiperController 正在传输中
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return;
        }

        // A null or empty amount defaults to "0.01" for the IC transaction that may follow.
        if (amount == null || "".equals(amount)) {
            m_amount = "0.01";
        } else {
            m_amount = amount;
        }
        // Set before the callback and the worker thread so a second startSwiper call reports
        // DCSWIPER_ERROR_TRANSMITING instead of starting another swipe.
        isTransfering = true;
        //回调 DCSwiperController 等待刷卡
        m_swiperControllerListener.onWaitingForCardSwipe();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset on every swipe so encryptPin is refused until the follow-up read sets the
                // card type to 1 or 2.
                m_cardType = 3;
                if (m_blueManager != null) {
                    // Unlike scanning and connecting, the timeout goes to startCSwiper in seconds,
                    // cast to int.
                    resMap = m_blueManager.startCSwiper(m_cardType, (int) timeout);
                    DCCharUtils.showLogD(TAG, "startCSwiper end......");
                    // Message 1014 hands resMap to dealOpenDevice; on the null-manager branch no
                    // message is posted, so isTransfering stays set until a connection event
                    // clears it.
                    mHandler.sendEmptyMessage(1014);
                } else {
                    DCCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
                }
            }
        }).start();
    }

    /**
     * 导入工作密钥
     * @param  ksn 水洗号。
     * @param  pinKey PIN数据加密密钥密文。
     * @param  macKey MAC数据加密密钥密文。
     * @retval 导入的结果，TRUE 导入成功，FALSE 导入失败。
     */
    public boolean importWorkingKey(String ksn, String pinKey, String macKey) {
        DCCharUtils.showLogD(TAG, "enter importWorkingKey ......");
        boolean ret = false;
        boolean connected = m_blueManager.isConnected();
        if (!connected) {
            //回调 DCSwiperController等待设备就绪
            m_swiperControllerListener.onWaitingForDevice();
            return ret;
        }

        if (isTransfering) {
            //回调 DCSwiperController 正在传输中
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return ret;
        }

        DCCharUtils.showLogD(TAG, "pinKey" + pinKey.length() + "macKey" + macKey.length());
        // The keys are hex strings: 40 characters give a 20-byte pinKey and 24 give a 12-byte
        // macKey. The length of ksn is not checked.
        if (pinKey.length() != 40 || macKey.length() != 24) {
            //回调加载密钥相关错误
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return ret;
        }

        // The buffer holds pinKey bytes, then macKey bytes, then ksn bytes; with a 20-character
        // ksn that is 20 + 12 + 10 = 42 bytes.
        byte[] keyByte = new byte[pinKey.length() / 2 + macKey.length() / 2 + ksn.length() / 2];
        byte[] ksnByte;
        byte[] pinKeyByte;
        byte[] macKeyByte;
        ksnByte = DCCharUtils.hexString2ByteArray(ksn);
        pinKeyByte = DCCharUtils.hexString2ByteArray(pinKey);
        macKeyByte = DCCharUtils.hexString2ByteArray(macKey);
        System.arraycopy(pinKeyByte, 0, keyByte, 0, pinKeyByte.length);
        System.arraycopy(macKeyByte, 0, keyByte, pinKeyByte.length, macKeyByte.length);
        System.arraycopy(ksnByte, 0, keyByte, pinKeyByte.length + macKeyByte.length, ksnByte.length);

        isTransfering = true;
        // The busy flag covers only the blocking loadWorkKey call, which runs on the caller's
        // thread.
        ret = m_blueManager.loadWorkKey(1, keyByte, null);
        isTransfering = false;
        return ret;
    }

    /**
     * 导入主密钥
     * @param  mainKey 主密钥。
     * @retval 导入的结果，TRUE 导入成功，FALSE 导入失败。
     */
    public boolean importMainKey(String mainKey) {
        DCCharUtils.showLogD(TAG, "enter importMainKey ......");
        boolean ret = false;
        boolean connected = m_blueManager.isConnected();
        if (!connected) {
            //回调 DCSwiperController等待设备就绪
            m_swiperControllerListener.onWaitingForDevice();
            return ret;
        }

        if (isTransfering) {
            //回调 DCSwiperController 正在传输中
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return ret;
        }

        DCCharUtils.showLogD(TAG, "mainKey" + mainKey.length());
        // Exactly 32 hex characters are accepted, which convert to a 16-byte key.
        if (mainKey.length() != 32) {
            //回调加载密钥相关错误
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return ret;
        }

        // The buffer is sized from the string length, 32 / 2 = 16, matching the converted key.
        byte[] keyByte = new byte[mainKey.length() / 2];
        byte[] mainKeyByte;
        mainKeyByte = DCCharUtils.hexString2ByteArray(mainKey);
        System.arraycopy(mainKeyByte, 0, keyByte, 0, mainKeyByte.length);

        isTransfering = true;
        ret = m_blueManager.loadMainKey(1, keyByte, null);
        isTransfering = false;
        return ret;
    }

    /**
     * 计算MAC
     * @param  macPackage 待计算MAC的数据。
     * @retval 返回计算的MAC值。
     */
    public String calcMac(String macPackage) {
        DCCharUtils.showLogD(TAG, "enter calcMac ......");
        boolean connected = m_blueManager.isConnected();
        if (!connected) {
            //回调 DCSwiperController等待设备就绪
            m_swiperControllerListener.onWaitingForDevice();
            return null;
        }

        if (isTransfering) {
            //回调 DCSwiperController 正在传输中
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return null;
        }

        // The data is converted from hex, so it must be non-empty and of even length; "ABC" is
        // rejected with DCSWIPER_ERROR_FAILED.
        if (macPackage == null || macPackage.length() == 0 || macPackage.length() % 2 != 0) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        }

        isTransfering = true;
        // A local map shadows the resMap field, so a MAC reply does not overwrite the stored swipe
        // result.
        Map<String, String> resMap = m_blueManager.calcMac(1, DCCharUtils.hexString2ByteArray(macPackage), true);
        isTransfering = false;
        // Returns null after dealMacTLV has reported a failure or timeout.
        return dealMacTLV(resMap);
    }

    /**
     * 加密PIN
     * @param  pin PIN数据明文。
     * @retval 返回加密过的PIN数据。
     */
    public String encryptPin(String pin) {
        DCCharUtils.showLogD(TAG, "enter encryptPin ......");
        boolean connected = m_blueManager.isConnected();
        if (!connected) {
            //回调 DCSwiperController等待设备就绪
            m_swiperControllerListener.onWaitingForDevice();
            return null;
        }

        if (isTransfering) {
            //回调 DCSwiperController 正在传输中
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return null;
        }

        boolean isMagCard;
        // The card type comes from the last successful read: magnetic (1) sends flag 1 to
        // getPinBlock, IC (2) sends 0, and anything else stops here.
        if (m_cardType == 1) {
            isMagCard = true;
        } else if (m_cardType == 2) {
            isMagCard = false;
        } else {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        }

        // The PIN is formatted into a PAN-free PIN block by DCPackageOrder and then sent to the
        // device as bytes.
        String pinBlackNoPan = DCPackageOrder.getPinBlockNoPan(pin);

        isTransfering = true;
        // This uses a local map as calcMac does; dealPinBlock returns the device's entry "01" or
        // null.
        Map<String, String> resMap = m_blueManager.getPinBlock(DCCharUtils.hexString2ByteArray(pinBlackNoPan), isMagCard?1:0);
        isTransfering = false;
        return dealPinBlock(resMap);
    }

    /**
     * Replaces the shared list's contents with a copy of BlueManager's current device list,
     * logging each address.
     */
    private void changeList() {
        list.clear();
        List<DcBleDevice> listTmp = m_blueManager.getDeviceList();
        for (DcBleDevice dev : listTmp) {
            DCCharUtils.showLogE(TAG, "address::" + dev.getAddress());
            list.add(dev);
        }
    }

    /**
     * Reads the swipe reply. Status "0001" is reported as DCSWIPER_ERROR_FAILED and "0002" as a
     * timeout. Otherwise entry "01" selects the follow-up read, and entry "02", when present, is
     * stored globally.
     */
    private void dealOpenDevice(Map<String, String> map) {
        DCCharUtils.showLogD(TAG, "dealOpenDevice...");
        // The null check is on the resMap field, which is the same object the Handler passes in as
        // map.
        if (resMap == null) {
            DCCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        }

        String errorFlag = map.get("0000");
        if ("0001".equals(errorFlag)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            //返回出错信息，请实现m_swiperControllerListener.onError(errorCode) errorCode为回调错误类型，具体参考class内部定义错误码
            return;
        } else if ("0002".equals(errorFlag)) {
            m_swiperControllerListener.onTimeout();
            //刷卡超时，请实现m_swiperControllerListener.onTimeout()
            return;
        }
        String cardType = map.get("01");

        if (cardType != null) {
            // The first character is compared by its numeric value 2 or 1, not the digit
            // characters '2' or '1'; any other value posts no follow-up, so the listener hears
            // nothing more for that swipe.
            if (cardType.charAt(0) == 2) {
                //IC卡，发起IC交易
                if (!isTransfering) {
                    // The follow-up runs only if nothing else is in progress; case 1014 has just
                    // cleared the flag, so normally it proceeds.
                    mHandler.sendEmptyMessage(1025);
                }

            } else if (cardType.charAt(0) == 1) {
                //磁条卡，读取卡号
                if (!isTransfering) {
                    // Message 1021 reads the card number on a worker thread and reports it through
                    // case 1022.
                    mHandler.sendEmptyMessage(1021);
                }
            }
        }

        // Entry "02" is stored in the static DcConstant.MACKey after the follow-up message has
        // been posted, whether or not one was.
        String macKeyStr = map.get("02");

        if (macKeyStr != null) {
            DcConstant.MACKey = macKeyStr;
        }
    }

    /**
     * Turns a magnetic-stripe reply into the listener's card map, or reports an error and returns
     * null. Status codes: "0001" failure, "0002" timeout, "0003" DCSWIPER_ERROR_OPERATE_CARD,
     * "0005" onNeedInsertICCard.
     */
    private Map<String, String> getTrackInfoTLV(Map<String, String> tlvData) {
        Map<String, String> cardInfo = new HashMap<String, String>();
        DCCharUtils.showLogD(TAG, "getTrackInfoTLV...");
        String errorFlag = tlvData.get("0000");
        if ("0001".equals(errorFlag)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            //返回出错信息，请实现m_swiperControllerListener.onError(errorCode) errorCode为回调错误类型，具体参考class内部定义错误码
            return null;
        } else if ("0002".equals(errorFlag)) {
            m_swiperControllerListener.onTimeout();
            //刷卡超时，请实现m_swiperControllerListener.onTimeout()
            return null;
        } else if ("0003".equals(errorFlag)) {
            //请使用IC卡操作!
            //请实现m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        } else if ("0005".equals(errorFlag)) {
            //请实现m_swiperControllerListener.onNeedInsertICCard()
            m_swiperControllerListener.onNeedInsertICCard();
            return null;
        }

        // Entry "01" is optional, but when present anything other than "00" counts as a failed
        // card-number read.
        String bInitOK = tlvData.get("01");
        if (bInitOK != null) {
            if (!"00".equals(bInitOK)) {//卡号不对时 表示需要重新刷卡
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                //请实现m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER) 读取卡号失败
                return null;
            }
        }

        String cardNo = tlvData.get("05");
        if (cardNo != null) {
            // Every 'F' is removed, for example "12345678FF" becomes "12345678"; a value made only
            // of 'F' becomes empty and is reported as a read failure. If entry "05" is missing,
            // parsing continues without CARDNUMBER.
            m_cardNumber = cardNo.replaceAll("F", "");
            if (m_cardNumber == null || "".equals(m_cardNumber)) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                //请实现m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER) 读取卡号失败
                return null;
            } else {
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER, m_cardNumber);
            }
        }

        // Entry "06" is required: without it the whole reply is reported as
        // DCSWIPER_ERROR_READ_CARDNUMBER.
        String data = tlvData.get("06");
        if (data != null) {
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, data);
            // t2 and t3 stay 0 unless the length entries convert to a non-zero first character.
            char t2 = 0, t3 = 0;

            // For track 2, a length entry of "00" or "FF" fails the read, while for track 3 the
            // same values only leave t3 at 0.
            data = tlvData.get("08");
            if (data != null) {
                if ("00".equals(data) || "FF".equals(data)) {
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
                    //请实现m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2) 读取2磁道失败
                    return null;
                }
                // The hex entry is converted to bytes and then chars, and the numeric value of the
                // first char becomes the reported track-2 length.
                t2 = (new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(data)))).charAt(0);
            }


            data = tlvData.get("09");
            if (data != null) {
                if (data != null && !"00".equals(data) && !"FF".equals(data)) {
                    t3 = (new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(data)))).charAt(0);
                }
            }

            // The length key is written whenever the track entry exists, but the track data only
            // when its length is above zero, so a zero length gives TRACK2LENGTH "0" with no
            // TRACK2.
            data = tlvData.get("0A");
            if (data != null) {
                if (t2 > 0) {
                    cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, data);
                }
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH, String.valueOf((int) t2));
            }

            data = tlvData.get("0B");
            if (data != null) {
                if (t3 > 0) {
                    cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK3, data);
                }
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH, String.valueOf((int) t3));
            }

            // Every successful magnetic result asks for a PIN with NEEDPIN "01".
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "01");
        } else { //如果卡号 磁道 结构没做成功，其他字段不再处理
            m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
            //请实现m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER) 读取卡号失败
            return null;
        }
        return cardInfo;
    }

    /**
     * Status "0001" and "0002" are reported as for a swipe; otherwise entry "01" is taken as
     * platform-default bytes and formatted by showResult16Str.
     */
    private String dealMacTLV(Map<String, String> tlvData) {
        DCCharUtils.showLogD(TAG, "dealMacTLV...");
        String errorFlag = tlvData.get("0000");
        if ("0001".equals(errorFlag)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(errorFlag)) {
            m_swiperControllerListener.onTimeout();
            return null;
        }

        String returnMsg = null;
        returnMsg = DCCharUtils.showResult16Str(tlvData.get("01").getBytes());
        return returnMsg;
    }

    private String dealPinBlock(Map<String, String> tlvData) {
        DCCharUtils.showLogD(TAG, "dealPinBlock...");
        String errorFlag = tlvData.get("0000");
        if ("0001".equals(errorFlag)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(errorFlag)) {
            m_swiperControllerListener.onTimeout();
            return null;
        }

        String returnMsg = null;
        // The PIN block is returned as the device sent it, or null when entry "01" is absent.
        returnMsg = tlvData.get("01");
        return returnMsg;
    }

    /**
     * Turns an IC transaction reply into the listener's card map, or reports an error and returns
     * null; unlike the other parsers this one is public.
     */
    public Map<String, String> dealPBOCTransTLV(Map<String, String> tlvData) {
        DCCharUtils.showLogD(TAG, "dealPBOCTransTLV...");
        Map<String, String> cardInfo = new HashMap<String, String>();
        String errorFlag = tlvData.get("0000");
        if ("0001".equals(errorFlag)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(errorFlag)) {
            m_swiperControllerListener.onTimeout();
            //刷卡超时，请实现m_swiperControllerListener.onTimeout();
            return null;
        } else if ("0003".equals(errorFlag)) {
            //请使用IC卡操作!
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        }

        // Tag "57" is required. Its length here is the character count of the entry, for example a
        // 38-character entry gives "38", unlike the magnetic path, which reads the length from a
        // separate entry.
        String data = tlvData.get("57");
        if (data != null) {
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH, String.valueOf(data.length()));
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, data);
        } else {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
            //请实现m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
            return null;
        }

        data = tlvData.get("5A");
        if (data != null) {
            // Padding 'F' characters are stripped as in the magnetic path; an all-'F' value fails,
            // and a missing tag just leaves CARDNUMBER out.
            m_cardNumber = data.replaceAll("F", "");
            if (m_cardNumber == null || "".equals(m_cardNumber)) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                //请实现m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                return null;
            } else {
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER, m_cardNumber);
            }
        }
        // The sequence number and the expiry date (tag "5F24" below) both fall back to "00" when
        // missing or empty.
        data = tlvData.get("5F34");
        if (data != null && !"".equals(data)) {
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN,data);
        } else {
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN,"00");
        }
        data = tlvData.get("5F24");
        if (data != null && !"".equals(data)) {
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED,data);
        } else {
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED,"00");
        }
        // Tag "DF75" decides the outcome; when it is missing the map is returned without ICDATA or
        // NEEDPIN.
        data = tlvData.get("DF75");
        if (data != null) {
            // "09" passes field "55" through unchanged and asks for a PIN.
            if ("09".equals(data)) {
                String region_55_Str = tlvData.get("55");
                DCCharUtils.showLogD(TAG, "region_55_Str::" + region_55_Str);
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_ICDATA, region_55_Str);
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "01");

            } else if ("03".equals(data)) {
                String region_55_Str = tlvData.get("55");
                DCCharUtils.showLogD(TAG, "region_55_Str::" + region_55_Str);
                // For "03", field "55" is converted from hex to bytes to chars before being
                // stored, and NEEDPIN is "00".
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_ICDATA, new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(region_55_Str))));
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "00");
            } else if ("02".equals(data)) {
                // "02", "05" and any other outcome code are reported as trade refusal, service not
                // allowed and transaction exception in that order.
                m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_REFUSE);
                //请实现m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_REFUSE);
                return null;
            } else if ("05".equals(data)) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW);
                //请实现m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW);
                return null;
            } else {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_EXCEPTION);
                //请实现m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_EXCEPTION);
                return null;
            }
        }
        return cardInfo;
    }
}

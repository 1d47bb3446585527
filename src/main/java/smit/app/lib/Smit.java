/*
 * Wraps a card-reader connection object, pos, behind one facade: constructors build a JSON config,
 * hand it to pos and register two listeners that pos calls back. Public methods mostly pass
 * connecting, scanning and commands on to pos. With automatic auth, a connection starts a chain of
 * requests driven by replies in posListener. Each status "00" reply sends the next request, and
 * only the last one marks the reader connected and calls onDeviceConnected. The chain continues
 * only while taskType is TASK_CONNECT, which exec resets. With the device's beep mode on, trade
 * and card results wait for a beeper reply.
 */
package smit.app.lib;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import smit.app.interfaces.OnSmitDebugListener;
import smit.sdk.BluetoothHelper;
import smit.sdk.MagCardDecoder;
import smit.sdk.Version;

/**
 * Each instance owns one pos and its own connection state, while the app listener and the beep
 * bookkeeping fields are static and so shared across instances.
 */
public class Smit {

    /**
     * Result codes this class hands out: connectByAudio returns SMIT_NO_ERROR,
     * SMIT_ERROR_AUDIO_HEADSET_JACK_OFF or SMIT_FAIL, and posListener.onError passes
     * SMIT_ERROR_CONNECT, SMIT_ERROR_READ_CARD_DATA, SMIT_ERROR_READ_PIN, SMIT_CONNECT_FAILED or
     * SMIT_COMMUNICATION_TIMEOUT to the app listener.
     */
    public static final int SMIT_SUCCESS = 1;
    public static final int SMIT_FAIL = 2;
    public static final int SMIT_TIMEOUT = 3;
    public static final int SMIT_CANCELED = 4;
    public static final int SMIT_NOT_CONNECTED = 5;
    public static final int SMIT_NO_ERROR = 6;
    public static final int SMIT_ERROR_PARAM = 7;
    public static final int SMIT_ERROR_CONNECT = 8;
    public static final int SMIT_ERROR_READ_CARD_DATA = 9;
    public static final int SMIT_ERROR_READ_PIN = 10;
    public static final int SMIT_ERROR_AUDIO_HEADSET_JACK_OFF = 11;
    public static final int SMIT_CONNECT_FAILED = 12;
    public static final int SMIT_COMMUNICATION_TIMEOUT = 13;

    /**
     * Values for workMode, read from the config key work_mode. connect, onDeviceConnected,
     * sendDeviceSn and sendWkeySyncRequest branch on WORK_MODE_ALL, WORK_MODE_3RD,
     * WORK_MODE_ONLY_MPOS, WORK_MODE_ONLY_SERVER and WORK_MODE_XLCARD; on connection the remaining
     * modes fall to a default case that does nothing.
     */
    public static final int WORK_MODE_ALL = 1;
    public static final int WORK_MODE_BBPOS = 2;
    public static final int WORK_MODE_3RD = 3;
    public static final int WORK_MODE_EX_MPOS = 4;
    public static final int TEST_MODE_EX_MPOS = 5; //测试使用
    public static final int WORK_MODE_ONLY_MPOS = 6;
    public static final int WORK_MODE_ONLY_SERVER = 7;
    public static final int WORK_MODE_XLCARD = 8;

    /**
     * Written into the protocol_type field of the config JSON; both convenience constructors pick
     * PROTOCOL_TYPE_SPP, and only the config-string constructor lets a caller choose another.
     */
    public  static final int PROTOCOL_TYPE_SPP = 0; //protocol type
    public  static final int PROTOCOL_TYPE_GATT = 1; //protocol type
    public  static final int PROTOCOL_TYPE_AUTO = 2; //protocol type
    /**
     * ENCRYPT_TYPE values go into encrypt_type.type of the config at construction, while the
     * ENCRYPT_MODE values share the same numbers 0 to 2; setEncryptMode passes its mode argument
     * to pos unchanged.
     */
    public static final int ENCRYPT_TYPE_NONE = 0;
    public static final int ENCRYPT_TYPE_FIXED_KEY = 1;
    public static final int ENCRYPT_TYPE_DYNAMIC_KEY = 2;
    public static final int ENCRYPT_MODE_PLAIN = 0;
    public static final int ENCRYPT_MODE_FIXED = 1;
    public static final int ENCRYPT_MODE_DYNAMIC = 2;
    /**
     * taskType values: TASK_CONNECT gates the automatic handshake in posListener,
     * TASK_CONNECT_BY_AUDIO routes a SYNC_WKEY reply to the audio listener,
     * TASK_CONNECT_BY_SERIAL_UART reports a UART link with a null device, and TASK_NONE is the -1
     * that exec resets to.
     */
    public static final int TASK_CONNECT = 4;
    public static final int TASK_NONE = -1;
    public static final int TASK_CONNECT_BY_AUDIO = 8;
    public static final int TASK_CONNECT_BY_SERIAL_UART = 9;
    public static final int TASK_CONNECT_BY_USB = 10;
    public static final int TASK_CONNECT_BY_USB_TO_SERIAL = 11;

    /**
     * Communication modes passed through to pos; connect selects COMMUNICATION_MODE_BLUETOOTH
     * before choosing a device.
     */
    public static final int COMMUNICATION_MODE_NONE = -1;
    public static final int COMMUNICATION_MODE_BLUETOOTH = 0;
    public static final int COMMUNICATION_MODE_AUDIO = 1;
    public static final int COMMUNICATION_MODE_SERIAL_PORT = 2;
    public static final int COMMUNICATION_MODE_USB = 3;
    public static final int COMMUNICATION_MODE_USB_TO_SERIAL = 4;

    /**
     * authType values: with AUTH_TYPE_AUTO, the default, posListener drives the auth and key steps
     * itself after a connection; with AUTH_TYPE_MANUAL it marks the link connected at once and
     * forwards the reply of each step to the app.
     */
    public static final int AUTH_TYPE_AUTO = 0;
    public static final int AUTH_TYPE_MANUAL = 1;

    /**
     * Message codes: callers pass one to exec to choose a device or server request, and
     * posListener receives the same code with each reply and switches on it; codes without a case
     * there are forwarded to onResponse unchanged.
     */
    public static final int MSG_TYPE_BBPOS_AUTH = 20481;
    public static final int MSG_TYPE_BBPOS_BYPASS_PIN_ENTRY = 20488;
    public static final int MSG_TYPE_BBPOS_CANCEL_CHECK_CARD = 20492;
    public static final int MSG_TYPE_BBPOS_CANCEL_PIN_ENTRY = 20490;
    public static final int MSG_TYPE_BBPOS_CANCEL_SELECT_APPLICATION = 20486;
    public static final int MSG_TYPE_BBPOS_CANCEL_SET_AMOUNT = 20485;
    public static final int MSG_TYPE_BBPOS_CHECK_CARD = 20482;
    public static final int MSG_TYPE_BBPOS_DEVICE_INFO = 20480;
    public static final int MSG_TYPE_BBPOS_ENCRYPT_DATA = 20498;
    public static final int MSG_TYPE_BBPOS_GET_EMV_CARD_DATA = 20495;
    public static final int MSG_TYPE_BBPOS_GET_EMV_CARD_NUMBER = 20496;
    public static final int MSG_TYPE_BBPOS_GET_MAGSTRIPE_CARD_NUMBER = 20497;
    public static final int MSG_TYPE_BBPOS_SELECT_APPLICATION = 20494;
    public static final int MSG_TYPE_BBPOS_SEND_FINAL_CONFIRM_RESULT = 20491;
    public static final int MSG_TYPE_BBPOS_SEND_PIN_ENTRY = 20489;
    public static final int MSG_TYPE_BBPOS_SET_AMOUNT = 20484;
    public static final int MSG_TYPE_BBPOS_SET_READ_CARD_MODE = 20493;
    public static final int MSG_TYPE_BBPOS_START_EMV = 20483;
    public static final int MSG_TYPE_BBPOS_START_PIN_ENTRY = 20487;
    public static final int MSG_TYPE_CANCEL_TRADE = 16395;
    public static final int MSG_TYPE_CASHIER_DESK_CLEAR = 28674;
    public static final int MSG_TYPE_CASHIER_DESK_POP_CASH_BOX = 28675;
    public static final int MSG_TYPE_CASHIER_DESK_SET_AMOUNT = 28672;
    public static final int MSG_TYPE_CASHIER_DESK_SET_CHARACTER = 28673;
    public static final int MSG_TYPE_CD_CHAR_STATUS = 8792;
    public static final int MSG_TYPE_CD_CLEAR = 8796;
    public static final int MSG_TYPE_CD_CURSOR_CLEAR = 8797;
    public static final int MSG_TYPE_CD_CURSOR_MOVE = 8794;
    public static final int MSG_TYPE_CD_CURSOR_STATUS = 8793;
    public static final int MSG_TYPE_CD_INIT = 8795;
    public static final int MSG_TYPE_CD_SEND_DATA = 8791;
    public static final int MSG_TYPE_CONSUME_ONLINE = 16393;
    public static final int MSG_TYPE_CONSUME_SIGNATURE = 16394;
    /**
     * Second request of the older handshake, carrying the stored serial number.
     */
    public static final int MSG_TYPE_DEVICE_AUTH = 16387;
    /**
     * First request of the older handshake; its reply carries device_sn, which is stored and sent
     * back in the device auth request.
     */
    public static final int MSG_TYPE_DEVICE_INFO = 16385;
    public static final int MSG_TYPE_DISPLAY_PAN = 8808;
    /**
     * Third request of the older handshake; a 00 reply leads to the key sync request.
     */
    public static final int MSG_TYPE_EXTERNAL_AUTH = 16386;
    public static final int MSG_TYPE_EX_APP_TRACK2 = 8815;
    public static final int MSG_TYPE_EX_APP_TRACK3 = 8816;
    public static final int MSG_TYPE_EX_DECRYPT_TRACK_DATA = 8788;
    public static final int MSG_TYPE_EX_DP_CLEAR_SCREEN = 8704;
    public static final int MSG_TYPE_EX_DP_DISPLAY_BATTERY_LEVEL = 8718;
    public static final int MSG_TYPE_EX_DP_DISPLAY_BITMAP = 8710;
    public static final int MSG_TYPE_EX_DP_DISPLAY_STRING = 8717;
    public static final int MSG_TYPE_EX_DP_DRAW_HORIZONTAL_LINE = 8711;
    public static final int MSG_TYPE_EX_DP_DRAW_RECTANGLE = 8712;
    public static final int MSG_TYPE_EX_DP_GET_CURSOR_POSITION = 8708;
    public static final int MSG_TYPE_EX_DP_GET_FONT_SIZE = 8715;
    public static final int MSG_TYPE_EX_DP_GET_LCD_ATTRIBUTE = 8709;
    public static final int MSG_TYPE_EX_DP_REFRESH = 8713;
    public static final int MSG_TYPE_EX_DP_SET_BACKLIGHT = 8714;
    public static final int MSG_TYPE_EX_DP_SET_CURSOR_POSITION = 8707;
    public static final int MSG_TYPE_EX_DP_SET_DISPLAY_MODE = 8705;
    public static final int MSG_TYPE_EX_DP_SET_FONT_COLOUR = 8716;
    public static final int MSG_TYPE_EX_DP_SET_REFRESH_MODE = 8706;
    public static final int MSG_TYPE_EX_ENCRYPT_PIN_DATA = 8789;
    public static final int MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN = 8790;
    public static final int MSG_TYPE_EX_FILE_CLOSE = 8723;
    public static final int MSG_TYPE_EX_FILE_DELETE = 8728;
    public static final int MSG_TYPE_EX_FILE_GET_LENGTH = 8727;
    public static final int MSG_TYPE_EX_FILE_GET_RECORD_POSITION = 8731;
    public static final int MSG_TYPE_EX_FILE_GET_USAGE_STATE = 8732;
    public static final int MSG_TYPE_EX_FILE_MOVE_RECORD_POINTER = 8726;
    public static final int MSG_TYPE_EX_FILE_OPEN = 8722;
    public static final int MSG_TYPE_EX_FILE_READ = 8724;
    public static final int MSG_TYPE_EX_FILE_RENAME = 8730;
    public static final int MSG_TYPE_EX_FILE_WHETHER_EXIST = 8729;
    public static final int MSG_TYPE_EX_FILE_WRITE = 8725;
    public static final int MSG_TYPE_EX_GET_MAG_INFO = 8814;
    public static final int MSG_TYPE_EX_IC_CARD_FAIL = 8812;
    public static final int MSG_TYPE_EX_IC_CHECK = 8739;
    public static final int MSG_TYPE_EX_IC_COMMUNICATION = 8742;
    public static final int MSG_TYPE_EX_IC_POWER_OFF = 8741;
    public static final int MSG_TYPE_EX_IC_POWER_ON = 8740;
    public static final int MSG_TYPE_EX_IC_SET_TYPE = 8738;
    public static final int MSG_TYPE_EX_INPUT_PIN = 8799;
    public static final int MSG_TYPE_EX_INPUT_PIN_CANCEL = 8801;
    public static final int MSG_TYPE_EX_INPUT_PIN_TIMEOUT = 8802;
    public static final int MSG_TYPE_EX_INSERT_IC_CARD = 8811;
    public static final int MSG_TYPE_EX_KEY_INPUT_STRING = 8721;
    public static final int MSG_TYPE_EX_KEY_VALUE_WITHOUT_TIMEOUT = 8719;
    public static final int MSG_TYPE_EX_KEY_VALUE_WITH_TIMEOUT = 8720;
    public static final int MSG_TYPE_EX_MAG_CLOSE = 8734;
    public static final int MSG_TYPE_EX_MAG_OPEN = 8733;
    public static final int MSG_TYPE_EX_MAG_READ_ASYMMETRIC = 8735;
    public static final int MSG_TYPE_EX_MAG_READ_AUTHENTICATION = 8736;
    public static final int MSG_TYPE_EX_MAG_READ_SYMMETRIC = 8737;
    public static final int MSG_TYPE_EX_MAG_REOPEN = 8798;
    public static final int MSG_TYPE_EX_NFC_COMMUNICATION = 8746;
    public static final int MSG_TYPE_EX_NFC_POWER_OFF = 8745;
    public static final int MSG_TYPE_EX_NFC_POWER_ON = 8744;
    public static final int MSG_TYPE_EX_NFC_SET_TYPE = 8743;
    public static final int MSG_TYPE_EX_PBOC_GET_FIELD_DATA = 8778;
    public static final int MSG_TYPE_EX_PBOC_QPBOC_PROCESS = 8777;
    public static final int MSG_TYPE_EX_PBOC_SET_AID = 8772;
    public static final int MSG_TYPE_EX_PBOC_SET_PUBLIC_KEY = 8771;
    /**
     * With beepMode non-zero, exec holds this request back and sends it only after the device
     * answers the confirmation beep.
     */
    public static final int MSG_TYPE_EX_PBOC_SET_SECOND_AUTH = 8776;
    public static final int MSG_TYPE_EX_PBOC_SET_SIMPLE_PROCESS = 8774;
    public static final int MSG_TYPE_EX_PBOC_SET_STANDARD_PROCESS = 8775;
    public static final int MSG_TYPE_EX_PBOC_SET_TRADE_ATTRIBUTE = 8773;
    public static final int MSG_TYPE_EX_PRINT = 8770;
    public static final int MSG_TYPE_EX_PRINT_GET_STATUS = 8764;
    public static final int MSG_TYPE_EX_PRINT_INITIALIZATION = 8763;
    public static final int MSG_TYPE_EX_PRINT_PAPER_FEED = 8765;
    public static final int MSG_TYPE_EX_PRINT_SET_CONCENTRATION = 8768;
    public static final int MSG_TYPE_EX_PRINT_SET_FONT = 8769;
    public static final int MSG_TYPE_EX_PRINT_SET_FONT_LIBRARY = 8766;
    public static final int MSG_TYPE_EX_PRINT_SET_VERTICAL_SPACING = 8767;
    public static final int MSG_TYPE_EX_PW_CALCULATE_MAC = 8759;
    public static final int MSG_TYPE_EX_PW_ENCRYPT_DECRYPT = 8758;
    public static final int MSG_TYPE_EX_PW_ENCRYPT_DECRYPT2 = 8810;
    public static final int MSG_TYPE_EX_PW_INPUT_RSA = 8761;
    public static final int MSG_TYPE_EX_PW_INPUT_SYMMETRIC = 8756;
    public static final int MSG_TYPE_EX_PW_INPUT_TWO_CLASS = 8762;
    public static final int MSG_TYPE_EX_PW_LOAD_MAIN_KEY = 8757;
    public static final int MSG_TYPE_EX_PW_LOAD_WORK_KEY = 8760;
    public static final int MSG_TYPE_EX_SET_TIME = 8813;
    public static final int MSG_TYPE_EX_SR_CREATE_SECRET_KEY = 8754;
    public static final int MSG_TYPE_EX_SR_DEVICE_AUTH = 8749;
    public static final int MSG_TYPE_EX_SR_EXTERNAL_AUTH = 8751;
    public static final int MSG_TYPE_EX_SR_FILL_PUBLIC_KEY = 8753;
    public static final int MSG_TYPE_EX_SR_GET_RANDOM = 8748;
    /**
     * First request of the newer handshake, followed in order by firmware info, random, external
     * auth and device auth.
     */
    public static final int MSG_TYPE_EX_SR_READ_DEVICE_INFO = 8747;
    public static final int MSG_TYPE_EX_SR_UPDATE_PUBKEY_ONLINE = 8750;
    public static final int MSG_TYPE_EX_SR_UPDATE_SECRET_KEY = 8752;
    public static final int MSG_TYPE_EX_SR_WRITE_DEVICE_INFO = 8755;
    /**
     * Beep request sent by sendBeep; its reply releases whichever result was held back.
     */
    public static final int MSG_TYPE_EX_TM_BEEPER = 8779;
    public static final int MSG_TYPE_EX_TM_CANCEL_RESET = 8786;
    public static final int MSG_TYPE_EX_TM_GET_FIRMWARE_INFO = 8787;
    public static final int MSG_TYPE_EX_TM_GET_PARAMETER = 8785;
    public static final int MSG_TYPE_EX_TM_GET_TIME_DATE = 8783;
    public static final int MSG_TYPE_EX_TM_LED_FLASHING = 8780;
    public static final int MSG_TYPE_EX_TM_SCAN = 8781;
    public static final int MSG_TYPE_EX_TM_SET_PARAMETER = 8784;
    public static final int MSG_TYPE_EX_TM_SET_TIME_DATE = 8782;
    public static final int MSG_TYPE_EX_UNPLOAD_PIN = 8800;
    public static final int MSG_TYPE_GET_BUSINESS_LIB_VERSION = 16404;
    public static final int MSG_TYPE_GET_DEVICE_VOLTAGE = 16406;
    public static final int MSG_TYPE_GET_DOL_TAG_VALUE = 16411;
    public static final int MSG_TYPE_GET_FIRMWARE_INFO = 16399;
    public static final int MSG_TYPE_GET_IC_PIN = 16392;
    public static final int MSG_TYPE_GET_PIN_INFO = 16390;
    public static final int MSG_TYPE_GET_TSK = 8806;
    public static final int MSG_TYPE_IC_BACK_DATA = 16398;
    public static final int MSG_TYPE_KEY_DELETE = 8809;
    public static final int MSG_TYPE_LOGIN = 16384;
    public static final int MSG_TYPE_MPOS = 4096;
    public static final int MSG_TYPE_MPOS_CANCEL_TRADE = 8203;
    public static final int MSG_TYPE_MPOS_DEVICE_INFO = 8194;
    public static final int MSG_TYPE_MPOS_EXTERNAL_AUTH = 8193;
    public static final int MSG_TYPE_MPOS_FIRMWARE_INFO = 8195;
    public static final int MSG_TYPE_MPOS_FIRMWARE_STM32_INFO = 8196;
    public static final int MSG_TYPE_MPOS_FIRMWARE_THK88_INFO = 8197;
    public static final int MSG_TYPE_MPOS_GET_PIN_INFO = 8200;
    public static final int MSG_TYPE_MPOS_GET_RAND = 8192;
    public static final int MSG_TYPE_MPOS_READ_BLUETOOTH_VERSION = 8202;
    public static final int MSG_TYPE_MPOS_READ_IC = 8201;
    public static final int MSG_TYPE_MPOS_READ_IC_ERROR = 8207;
    public static final int MSG_TYPE_MPOS_READ_MAG = 8198;
    public static final int MSG_TYPE_MPOS_READ_MAG_ERROR = 8206;
    public static final int MSG_TYPE_MPOS_READ_MAG_IC = 8204;
    public static final int MSG_TYPE_MPOS_READ_MAG_TIMEOUT = 8205;
    public static final int MSG_TYPE_MPOS_SYNC_WKEY = 8199;
    /**
     * Card-read reply that posListener may rewrite when its status is 93 and may delay behind a
     * beep before it reaches the app.
     */
    public static final int MSG_TYPE_READ_ALL_CARD = 8803;
    public static final int MSG_TYPE_READ_CARD = 16403;
    public static final int MSG_TYPE_READ_FLASH_DATA = 16409;
    public static final int MSG_TYPE_READ_IC = 16391;
    public static final int MSG_TYPE_READ_IC_PART_DATA = 16407;
    public static final int MSG_TYPE_READ_IC_PIN_PAN = 16408;
    public static final int MSG_TYPE_READ_MAG = 16389;
    public static final int MSG_TYPE_RESET_MPOS = 16410;
    public static final int MSG_TYPE_SERVER = 4097;
    public static final int MSG_TYPE_SERVER_AMOUNTS_AND_RATES = 12317;
    public static final int MSG_TYPE_SERVER_BIND_DEVICE = 12326;
    public static final int MSG_TYPE_SERVER_CARD_CONSUME = 12296;
    public static final int MSG_TYPE_SERVER_COMMODITY_ADD = 12306;
    public static final int MSG_TYPE_SERVER_COMMODITY_DELETE = 12307;
    public static final int MSG_TYPE_SERVER_COMMODITY_GET_ALL = 12310;
    public static final int MSG_TYPE_SERVER_COMMODITY_INFO = 12311;
    public static final int MSG_TYPE_SERVER_COMMODITY_MODIFY = 12308;
    public static final int MSG_TYPE_SERVER_COMMODITY_SEARCH = 12309;
    public static final int MSG_TYPE_SERVER_DELETE_FILE = 12319;
    public static final int MSG_TYPE_SERVER_DEVICE_AUTH = 12291;
    public static final int MSG_TYPE_SERVER_DEVICE_AUTH_COMMON = 12324;
    public static final int MSG_TYPE_SERVER_DOWNLOAD = 12315;
    public static final int MSG_TYPE_SERVER_DOWNLOAD_REQUEST = 12314;
    public static final int MSG_TYPE_SERVER_EXTERNAL_AUTH = 12293;
    public static final int MSG_TYPE_SERVER_FIND_PASSWORD = 12290;
    public static final int MSG_TYPE_SERVER_GET_DEVICES = 12325;
    public static final int MSG_TYPE_SERVER_GET_HELP = 12320;
    public static final int MSG_TYPE_SERVER_GET_LINK = 12321;
    public static final int MSG_TYPE_SERVER_GET_MSG_INFO = 12301;
    public static final int MSG_TYPE_SERVER_GET_MSG_LIST = 12302;
    public static final int MSG_TYPE_SERVER_GET_MY_INFO = 12322;
    public static final int MSG_TYPE_SERVER_GET_PLATFORM_NUMBER = 12295;
    public static final int MSG_TYPE_SERVER_GET_RANDOM = 12292;
    public static final int MSG_TYPE_SERVER_GET_RECORD_DETAIL = 12298;
    public static final int MSG_TYPE_SERVER_GET_RECORD_LIST = 12297;
    public static final int MSG_TYPE_SERVER_GET_UPDATE_STATUS = 12304;
    public static final int MSG_TYPE_SERVER_LOGIN = 12288;
    public static final int MSG_TYPE_SERVER_MSG_MARK_AS_READ = 12303;
    public static final int MSG_TYPE_SERVER_REGISTER = 12289;
    public static final int MSG_TYPE_SERVER_RETURN_ICDATA = 12300;
    public static final int MSG_TYPE_SERVER_SIGNATURE = 12299;
    public static final int MSG_TYPE_SERVER_UNBIND_DEVICE = 12327;
    public static final int MSG_TYPE_SERVER_UPDATE_FIRMWARE = 12305;
    public static final int MSG_TYPE_SERVER_UPDATE_KEY_ONLINE = 12294;
    public static final int MSG_TYPE_SERVER_UPDATE_PASSWORD = 12318;
    public static final int MSG_TYPE_SERVER_UPDATE_PHOTO = 12323;
    public static final int MSG_TYPE_SERVER_UPLOAD = 12312;
    public static final int MSG_TYPE_SERVER_UPLOAD_FINISH = 12313;
    public static final int MSG_TYPE_SERVER_VERIFY_CODE = 12316;
    public static final int MSG_TYPE_SMKEY_ENCRYPT_DATA = 8804;
    /**
     * Last request of the older handshake; its reply is the one that reports the device as
     * connected in WORK_MODE_3RD.
     */
    public static final int MSG_TYPE_SYNC_WKEY = 16388;
    public static final int MSG_TYPE_SYNC_WKEY_FROM_SERVER = 16402;
    public static final int MSG_TYPE_TRADE_ERROR = 16397;
    public static final int MSG_TYPE_TRADE_TIMEOUT = 16396;
    public static final int MSG_TYPE_UPDATE_FIRMWARE = 16400;
    public static final int MSG_TYPE_UPDATE_FIRMWARE_SET_STATUS = 16405;
    public static final int MSG_TYPE_UPDATE_MAIN_KEY = 8807;
    public static final int MSG_TYPE_UPDATE_PUBLIC_KEY_ONLINE = 8805;
    public static final int MSG_TYPE_UPDATE_SCHEDULE = 16401;
    public static final int MSG_TYPE_XLBUSCARD_CHECK = 24587;
    public static final int MSG_TYPE_XLBUSCARD_INIT = 24585;
    public static final int MSG_TYPE_XLBUSCARD_RECHARGE = 24589;
    public static final int MSG_TYPE_XLBUSCARD_RECHARGE_REQUEST = 24588;
    public static final int MSG_TYPE_XLBUSCARD_RECORD_QUERY = 24586;
    public static final int MSG_TYPE_XLBUSCARD_SET_COMMUNICATION_TYPE = 24590;
    public static final int MSG_TYPE_XLCARD_DETECT_GAS_CARD = 24584;
    public static final int MSG_TYPE_XLCARD_DEVICE_AUTH = 24577;
    public static final int MSG_TYPE_XLCARD_EXTERNAL_AUTH = 24576;
    public static final int MSG_TYPE_XLCARD_GET_RANDOM = 24582;
    public static final int MSG_TYPE_XLCARD_GET_TSK = 24578;
    public static final int MSG_TYPE_XLCARD_READ_GAS_CARD = 24579;
    public static final int MSG_TYPE_XLCARD_SYNC_AUTH_KEY = 24583;
    public static final int MSG_TYPE_XLCARD_VERIFY_GAS_CARD = 24581;
    public static final int MSG_TYPE_XLCARD_WRITE_GAS_CARD = 24580;

    /**
     * App callback set with setOnSmitListener. posListener calls onDeviceConnected only once a
     * handshake finishes, or at once in manual auth, with null as the device for UART and USB
     * links, and calls onError with this class's SMIT_ codes.
     */
    public interface OnSmitListener {
        void onResponse(int msgType, Object response);
        void onDeviceConnected(BluetoothDevice device);
        void onDeviceDisconnect(BluetoothDevice device);
        void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device);
        void onScanFinished(List<BluetoothDevice> devices);
        void onError(int errorCode, String message);
    }

    /**
     * onAudioConnected is called when a SYNC_WKEY reply arrives while taskType is
     * TASK_CONNECT_BY_AUDIO, which connectByAudio sets.
     */
    public interface OnSmitAudioListener{
        void onAudioConnected();
        void onAudioDisconnected();
    }

    /**
     * Receives the RSSI updates pos reports for a Bluetooth device, forwarded by posListener when
     * a listener is set.
     */
    public interface OnSmitExListener{
        void onUpdateDeviceRssi(BluetoothDevice device, short rssi);
    }

    private Pos pos;
    /**
     * Serial number from the last device info reply; sendWkeySyncRequest puts it in its request,
     * so the key sync must follow a device info reply.
     */
    private String deviceSn;
    /**
     * Static, so one app listener serves every Smit instance and setOnSmitListener on any instance
     * replaces it for all of them.
     */
    private static OnSmitListener smitListener;
    private Context context;
    /**
     * Starts as TASK_NONE; connect, openUart and onUsbConnected set it, exec clears it, and
     * posListener checks it to decide whether a reply continues the automatic handshake.
     */
    private int taskType = -1;
    /**
     * Set by posListener when a handshake completes or in manual mode, and cleared on disconnect,
     * on a failed key sync in automatic mode, by closeUart and by a failed openUart.
     */
    private boolean connected = false;
    /**
     * Defaults to WORK_MODE_3RD and keeps that value when the config has no readable work_mode.
     */
    private int workMode = 3;
    private int authType = 0; /* Auth mode: 0: Auto; 1: Manual */
    /**
     * True only when the config has is_old_protocol equal to 1; onDeviceConnected and
     * onUsbConnected then start the DEVICE_INFO handshake instead of the newer EX_SR one.
     */
    private boolean useOldProtocol = false;
    /**
     * Copied from the Beep field of a device info reply; a non-zero value makes exec and the
     * card-read handler wait for a beep before delivering.
     */
    private int beepMode = 0;
    // result held back until the confirmation beep has been answered
    private static Object pendingResult = null;
    /**
     * The three flags record what a beep is for: tradePending when exec held back a second auth
     * request, cardPending when a card-read result is held, and beepPending from sendBeep until
     * the beeper reply is handled; like pendingResult they are static.
     */
    private static boolean tradePending = false;
    private static boolean cardPending = false;
    private static boolean beepPending = false;
    private OnSmitAudioListener audioListener;
    private OnSmitExListener exListener;

    private final boolean enabled = true;

    /**
     * Builds a default config by string concatenation with SPP, WORK_MODE_3RD and no encryption;
     * concatenating a null String yields the text null, so the key field holds the four letters
     * null in quotes.
     */
    public Smit(Context context) {
        String config = "{" +
                "\"protocol_type\":"+PROTOCOL_TYPE_SPP+"," + // PROTOCOL_TYPE_SPP/PROTOCOL_TYPE_GATT/PROTOCOL_TYPE_AUTO
                "\"work_mode\":"+WORK_MODE_3RD+"," +
                "\"encrypt_type\":{" +
                "\"type\":"+ENCRYPT_TYPE_NONE+"," +//type: NONE/FIXED KEY/DYNAMIC KEY
                "\"key\":\"" + (String)null + "\"" +
                "}}";
        init(context, config);
    }

    /**
     * Same defaults as the one-argument constructor, but with the caller's encryption type and
     * key.
     */
    public Smit(Context context, int encryptType, String key) {
        String config = "{" +
                "\"protocol_type\":"+PROTOCOL_TYPE_SPP+"," + // PROTOCOL_TYPE_SPP/PROTOCOL_TYPE_GATT/PROTOCOL_TYPE_AUTO
                "\"work_mode\":"+WORK_MODE_3RD+"," +
                "\"encrypt_type\":{" +
                "\"type\":"+encryptType+"," +//type: NONE/FIXED KEY/DYNAMIC KEY
                "\"key\":\"" + key + "\"" +
                "}}";

        // Rebuilds the config with JSONObject, which quotes and escapes the key, and replaces the
        // concatenated string; if building throws, the concatenated form from above is used
        // instead.
        try{
            JSONObject paramJson = new JSONObject();
            paramJson.put("protocol_type", PROTOCOL_TYPE_SPP);
            paramJson.put("work_mode", WORK_MODE_3RD);
            JSONObject encryptJson = new JSONObject();
            encryptJson.put("type", encryptType);
            encryptJson.put("key", key);
            paramJson.put("encrypt_type", encryptJson);
            config = paramJson.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }
        init(context, config);
    }

    /**
     * Takes a full config JSON string, which is passed to pos as it is; it must contain work_mode,
     * or init skips reading the other options.
     */
    public Smit(Context context, String config) {
        init(context, config);
    }

    private void logVersion(){
        Log.i(getClass().getSimpleName(), "Version: JV "+ Version.getVersion());
    }

    /**
     * Reads the options this class needs from the config, then creates pos with the whole config
     * and registers posListener and posDebugListener, so replies are routed here from the start.
     */
    private void init(Context context, String config) {
        this.context = context;
        logVersion();
        try {
            JSONObject paramJson = new JSONObject(config);
            // getInt throws if work_mode is missing or not numeric; the outer catch then skips
            // is_old_protocol and auth_type as well, leaving workMode 3, the old protocol off and
            // authType 0.
            workMode = paramJson.getInt("work_mode");
            if (paramJson.has("is_old_protocol")) {
                int isOldProtocol = paramJson.getInt("is_old_protocol");
                Log.d("Smit", "is_old_protocol = " + isOldProtocol);
                if (isOldProtocol == 1) {
                    useOldProtocol = true;
                    Log.d("Smit", "use old protocol");
                }
            }
            Log.i("Smit", "is_old_protocol: "+useOldProtocol);

            // auth_type is optional: a separate catch keeps authType at 0, automatic, when it is
            // absent.
            try {
                authType = paramJson.getInt("auth_type");
            } catch (Exception ignored) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created after parsing, and even when parsing failed, so every later call can use pos.
        pos = new Pos(context, config);
        pos.setOnPosListener(posListener);
        pos.setOnPosDebugListener(posDebugListener);
    }

    public String getVersion() {
        return Version.getVersion();
    }

    public boolean isHeadsetJackOn() {
        return pos.getAudio().isHeadsetJackOn();
    }

    public int getCommunicationMode() {
        return pos.getCommunicationMode();
    }

    public void setCommunicationMode(int mode) {
        pos.setCommunicationMode(mode);
    }

    public boolean isConnected() {
        return connected;
    }

    public Pos getPos() {
        return pos;
    }

    public BluetoothHelper getBluetooth() {
        return pos.getBluetooth();
    }

    /**
     * Starts pos with no service identifiers, the same as calling the four-argument form with
     * nulls.
     */
    public void start() {
        pos.start(null, null, null, null);
    }

    public void start(String service1, String service2, String service1Write, String service1Notify) {
        pos.start(service1, service2, service1Write, service1Notify);
    }

    public void setEncryptMode(int mode, String key) {
        pos.setEncryptMode(mode, key);
    }

    /**
     * Both ids must be positive, otherwise the call does nothing and reports nothing; taskType is
     * set later, in onUsbConnected, when pos reports the USB link.
     */
    public void openUsb(int vendoeId, int productId){
        if(vendoeId >0 && productId> 0) {
            pos.openUsb(vendoeId, productId);
        }
    }

    /**
     * Rejects a null path or a negative baud rate with false. With automatic auth taskType becomes
     * TASK_CONNECT so replies feed the handshake; with manual auth it stays
     * TASK_CONNECT_BY_SERIAL_UART, so a later SYNC_WKEY reply marks the link connected and reports
     * a null device.
     */
    public boolean openUart(String path, int baudrate) {
        if (path!=null&&baudrate>=0) {
            taskType = TASK_CONNECT_BY_SERIAL_UART;
            if (authType == 0) {
                taskType = TASK_CONNECT;
            }
            if(pos.openUart(path,baudrate)){
                return true;
            }else {
                connected = false;
            }
        }
        return false;
    }

    /**
     * Clears connected only when pos reports that it closed the port.
     */
    public boolean closeUart(String path){
        if(pos.closeUart(path)){
            connected = false;
            return true;
        }
        return false;
    }

    public void stop() {
        pos.stop();
    }

    /**
     * Stops pos before restarting it with the new service identifiers, so the old session is
     * closed first.
     */
    public void changUUID(String service1, String service2, String service1Write, String service1Notify) {
        pos.stop();
        pos.start(service1, service2, service1Write, service1Notify);
    }

    /**
     * Scans only after pos reports it is prepared; the return value tells the caller whether a
     * scan was started.
     */
    public boolean scan() {
        if (pos.isPrepared()) {
            pos.scan();
            return true;
        } else {
            return false;
        }
    }

    public void cancelScan() {
        pos.cancelScan();
    }

    /**
     * Marks a connect task and selects Bluetooth before checking the bond state. A bonded device
     * is not connected here: in WORK_MODE_3RD or WORK_MODE_ONLY_MPOS with automatic auth a
     * DEVICE_INFO request goes out at once, starting the older handshake whatever useOldProtocol
     * says, and other modes send nothing. An unbonded device goes to pos.connect, and the
     * handshake starts when pos calls posListener.onDeviceConnected.
     */
    public void connect(BluetoothDevice device) {
        taskType = TASK_CONNECT;
        setCommunicationMode(COMMUNICATION_MODE_BLUETOOTH);
        pos.setSelectedDevice(device);

        if(pos.getBluetooth().isBonded(device.getAddress())){
            if(workMode == WORK_MODE_ALL){

            }else if(workMode == WORK_MODE_3RD){
                if(authType == AUTH_TYPE_AUTO) {
                    pos.exec(MSG_TYPE_DEVICE_INFO, null);
                }
            }else if(workMode == WORK_MODE_ONLY_MPOS) {
                if(authType == AUTH_TYPE_AUTO) {
                    pos.exec(MSG_TYPE_DEVICE_INFO, null);
                }
            }
            
        }else{
            pos.connect(device);
        }

    }

    /**
     * Resolves the address through the default adapter; getRemoteDevice throws
     * IllegalArgumentException for a malformed address.
     */
    public void connect(String device) {
        connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device));
    }
 
    public void disconnect(String addr){
        pos.disconnect(addr);
    }

    /**
     * Passes a null address to pos.
     */
    public void disconnect() {
        pos.disconnect(null);
    }

    /**
     * Third step of the newer handshake, sent with num 8; the reply, handled under
     * MSG_TYPE_EX_SR_GET_RANDOM, stores pos_random and triggers requestExternalAuth.
     */
    private void requestRandom(){
        try{
            JSONObject paramJson = new JSONObject();
            paramJson.put("num",8);
            pos.exec(MSG_TYPE_EX_SR_GET_RANDOM,paramJson.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Filled from the pos_random field of a successful random reply and sent back by
     * sendRandomAuth; it keeps its initial value until such a reply arrives.
     */
    private String posRandom = "";
    /**
     * Last step of the newer handshake; a status 00 reply to it marks the link connected.
     */
    private void sendRandomAuth() {
        try{
            JSONObject paramJson = new JSONObject();
            paramJson.put("random", posRandom);
            Log.d("Smit", "random = " + posRandom);
            pos.exec(MSG_TYPE_EX_SR_DEVICE_AUTH, paramJson.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * First step of the newer handshake; its reply also sets deviceSn and beepMode.
     */
    private void requestDeviceInfo(){
        pos.exec(MSG_TYPE_EX_SR_READ_DEVICE_INFO, null);
    }

    /**
     * Second step, sent after a good device info reply; a 00 reply leads to requestRandom.
     */
    private void requestFirmwareInfo(){
        try{
            pos.exec(MSG_TYPE_EX_TM_GET_FIRMWARE_INFO, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fourth step, sent once the random is stored; a 00 reply leads to sendRandomAuth.
     */
    private void requestExternalAuth(){
        pos.exec(MSG_TYPE_EX_SR_EXTERNAL_AUTH, null);
    }

    /**
     * First step of the older handshake; the reply's device_sn feeds sendDeviceSn.
     */
    private void sendDeviceInfoRequest() {
        pos.exec(MSG_TYPE_DEVICE_INFO, null);
    }

    /**
     * Sets TASK_CONNECT_BY_AUDIO before asking pos, so a later SYNC_WKEY reply reaches the audio
     * listener. Maps the result of pos: -1 gives SMIT_NO_ERROR (6), 6 gives
     * SMIT_ERROR_AUDIO_HEADSET_JACK_OFF (11), and any other value, such as 0, gives SMIT_FAIL (2).
     */
    public int connectByAudio() {
        taskType = TASK_CONNECT_BY_AUDIO;
        int result = pos.connectByAudio();
        switch (result) {
            case -1: // success
                result = SMIT_NO_ERROR;
                break;
            case 6: // jack off
                result = SMIT_ERROR_AUDIO_HEADSET_JACK_OFF;
                break;
            default:
                result = SMIT_FAIL;
                break;
        }
        return result;
    }

    /**
     * Clears taskType first, so the reply to this or any later request is forwarded instead of
     * continuing a handshake. With beepMode non-zero a SET_SECOND_AUTH request is not sent now:
     * obj is parked in pendingResult, a beep is sent, the beeper reply later sends the parked
     * request, and the call returns an empty string at once. Every other call returns what
     * pos.exec returns.
     */
    public String exec(int msgType, Object obj) {
        taskType = -1;
        if (beepMode != 0 && msgType == MSG_TYPE_EX_PBOC_SET_SECOND_AUTH) {
            pendingResult = obj;
            tradePending = true;
            try {
                // obj must be a JSON string here: trade_status 1 gives a beep of duration 500,
                // anything else gives 1000, so trade_status 0 gives 1000. A missing or non-numeric
                // trade_status throws before sendBeep, so no beep is sent.
                JSONObject response = new JSONObject((String) obj);
                int status = response.getInt("trade_status");
                if (status == 1) {
                    sendBeep(500);
                } else {
                    sendBeep(1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        } else {
            return pos.exec(msgType, obj);
        }
    }

    /**
     * Calls the hidden BluetoothDevice.removeBond method through reflection; any failure,
     * including a missing method, is only logged.
     */
    public void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e("Smit", e.getMessage());
        }
    }

    /**
     * Third step of the older handshake, sent after a 00 device auth reply; its 00 reply leads to
     * sendWkeySyncRequest.
     */
    private void sendDeviceAuth() {
        pos.exec(MSG_TYPE_EXTERNAL_AUTH, null);
    }

    /**
     * Second step of the older handshake, with random_num fixed at 8; WORK_MODE_ONLY_SERVER uses
     * the server device auth message instead.
     */
    private void sendDeviceSn(String deviceSn) {
        int msgType = MSG_TYPE_DEVICE_AUTH;
        if (workMode == WORK_MODE_ONLY_SERVER) {
            msgType = MSG_TYPE_SERVER_DEVICE_AUTH;
        }
        pos.exec(msgType, "{\"random_num\":8,\"device_sn\":\"" + deviceSn + "\"}");
    }

    /**
     * Last step of the older handshake, using deviceSn stored from the device info reply with
     * three fixed request numbers. WORK_MODE_ONLY_MPOS and WORK_MODE_ONLY_SERVER send the online
     * key update message instead; posListener has no case for that reply, so it is forwarded to
     * onResponse.
     */
    private void sendWkeySyncRequest() {
        String param = "{" +
                "\"pin_key_request\":17,\"mac_key_request\":18,\"encrypt_key_request\":19,\"device_sn\":\"" + deviceSn + "\"" + "}";
        int msgType = MSG_TYPE_SYNC_WKEY;
        if (workMode == WORK_MODE_ONLY_MPOS || workMode == WORK_MODE_ONLY_SERVER) {
            msgType = MSG_TYPE_SERVER_UPDATE_KEY_ONLINE;
        }
        pos.exec(msgType, param);
    }

    /**
     * Registers posListener with pos again before storing the listener; because smitListener is
     * static, the new listener replaces any set through another instance.
     */
    public void setOnSmitListener(OnSmitListener listener) {
        pos.setOnPosListener(posListener);
        smitListener = listener;
    }

    public void setOnSmitAudioListener(OnSmitAudioListener l) {
        this.audioListener = l;
    }

    /**
     * Checks coarse location against the context given at construction, not the activity. When it
     * is missing, requests it and, if the platform says a rationale should be shown, also shows
     * message in a short toast; nothing happens when the permission is already granted.
     */
    public void requestBtPermission(final Activity activity, int requestCode, String message) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    requestCode);

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns a bit mask of granted permissions: 1 for BLUETOOTH, 2 for BLUETOOTH_ADMIN, 4 for
     * coarse and 8 for fine location. For example, BLUETOOTH and coarse location granted give 1 +
     * 4 = 5, and all four give 15.
     */
    public int checkPermissions(Context context) {
        int permissions = 0;
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED){
            permissions ++;
        }
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED){
            permissions +=2;
        }
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            permissions +=4;
        }
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            permissions +=8;
        }
        return permissions;
    }

    public void setOnSmitExListener(OnSmitExListener l) {
        exListener = l;
    }

    /**
     * Sets beepPending before sending, so the beeper reply is taken as the answer to this beep
     * rather than forwarded. The request asks for one beep, counter 1 and interval 0, with the
     * given duration and a fixed freq.
     */
    private void sendBeep(int duration) {
        Log.i("Smit", "send beep");
        beepPending = true;
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("counter", 1);
            paramJson.put("freq", 2731);
            paramJson.put("timer", duration);
            paramJson.put("interval", 0);
            Log.i("Smit", "param: " + paramJson.toString());
            pos.exec(MSG_TYPE_EX_TM_BEEPER, paramJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the pos callbacks. onResponse continues the automatic handshake for step replies
     * while authType is automatic and taskType is TASK_CONNECT, releases results held for a beep,
     * and forwards everything else to smitListener.
     */
    private Pos.OnPosListener posListener = new Pos.OnPosListener() {
        @Override
        public void onResponse(int msgType, Object obj, BluetoothDevice device) {
            Log.i("Smit", "msgType: "+msgType);
            switch (msgType) {
                // Fourth step reply of the newer handshake: status 00 sends the random back with
                // sendRandomAuth, any other status reports SMIT_ERROR_CONNECT, and a null response
                // ends the chain with no callback.
                case MSG_TYPE_EX_SR_EXTERNAL_AUTH: {
                    if (authType == AUTH_TYPE_AUTO && taskType == TASK_CONNECT) {
                        try {
                            String response = (String) obj;
                            Log.i("Smit", "Go in the MSG_TYPE_EX_SR_EXTERNAL_AUTH" + response);
                            if (response != null) {
                                JSONObject jsonResponse = new JSONObject(response);
                                String status = jsonResponse.getString("status");
                                if (status.equals("00")) {
                                    sendRandomAuth();
                                } else {
                                    if (smitListener != null) {
                                        smitListener.onError(SMIT_ERROR_CONNECT, "ex external auth failed");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (smitListener != null) {
                            smitListener.onResponse(msgType, obj);
                        } else {
                            Log.e("Smit", "onSmitListener is null");
                        }
                    }
                }
                break;

                // Second step reply of the older handshake: status 00 sends the external auth
                // request, while a failure status is forwarded as a plain response, not through
                // onError.
                case MSG_TYPE_DEVICE_AUTH: {
                    if (authType == AUTH_TYPE_AUTO && taskType == TASK_CONNECT) {
                        try {
                            JSONObject jsonResponse = new JSONObject((String) obj);
                            String status = jsonResponse.getString("status");
                            if (status.equals("00")) {
                                Log.i(Smit.class.getSimpleName(), "Device auth success");
                                sendDeviceAuth();
                            } else {
                                if (smitListener != null) {
                                    smitListener.onResponse(msgType, obj);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (smitListener != null) {
                            smitListener.onResponse(msgType, obj);
                        }
                    }
                }
                break;

                case MSG_TYPE_SYNC_WKEY: {
                    // connected is set before any check, so it stays true for audio, UART and
                    // other-mode replies; only a failed status in WORK_MODE_3RD with automatic
                    // auth sets it back to false.
                    connected = true;
                    // In WORK_MODE_3RD with TASK_CONNECT this reply ends the older handshake:
                    // status 00 with automatic auth calls onDeviceConnected, and with manual auth
                    // the reply is forwarded. With TASK_CONNECT in any other mode the reply is not
                    // passed on.
                    if(taskType == TASK_CONNECT){
                        if (workMode == WORK_MODE_3RD) {
                            try {
                                String response = (String) obj;
                                JSONObject jsonResponse = new JSONObject(response);
                                String status = jsonResponse.getString("status");
                                if (status.equals("00")) {
                                    Log.i(Smit.class.getSimpleName(), "Sync Wkey success");
                                    if (authType == AUTH_TYPE_AUTO) {
                                        connected = true;
                                        if (smitListener != null) {
                                            smitListener.onDeviceConnected(device);
                                        }
                                    } else {
                                        if (smitListener != null) {
                                            smitListener.onResponse(msgType, obj);
                                        }
                                    }
                                } else if (authType == AUTH_TYPE_AUTO) {
                                    connected = false;
                                    if (smitListener != null) {
                                        smitListener.onError(SMIT_ERROR_CONNECT, "Update key failed");
                                    }
                                } else {
                                    if (smitListener != null) {
                                        smitListener.onResponse(msgType, obj);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else if(taskType == TASK_CONNECT_BY_AUDIO){
                        if(audioListener != null){
                            audioListener.onAudioConnected();
                        }
                    }else if(taskType == TASK_CONNECT_BY_SERIAL_UART){
                        connected = true;
                        if(smitListener != null){
                            smitListener.onDeviceConnected(null);
                        }
                    }else {
                        if (smitListener != null) {
                            smitListener.onResponse(msgType, obj);
                        }
                    }
                }
                break;

                // Third step reply of the older handshake: status 00 sends the key sync request,
                // and a failure is forwarded as a response.
                case MSG_TYPE_EXTERNAL_AUTH: {
                    if (authType == AUTH_TYPE_AUTO && taskType == TASK_CONNECT) {
                        try {
                            String response = (String) obj;
                            JSONObject jsonResponse = new JSONObject(response);
                            String status = jsonResponse.getString("status");
                            if (status.equals("00")) {
                                Log.i(Smit.class.getSimpleName(), "external auth success");
                                sendWkeySyncRequest();
                            } else {
                                Log.i(Smit.class.getSimpleName(), "external auth failed");
                                if (smitListener != null) {
                                    smitListener.onResponse(msgType, obj);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (smitListener != null) {
                            smitListener.onResponse(msgType, obj);
                        }
                    }
                }
                break;

                // A pending beep releases what was held: a parked second auth request is sent to
                // pos, or a parked card result is delivered as a READ_ALL_CARD response, and the
                // beeper reply itself is not forwarded. A beeper reply with no beep pending, such
                // as one for the app's own beeper request, reaches the app.
                case MSG_TYPE_EX_TM_BEEPER:
                    Log.i("Smit", "Go in the MSG_TYPE_EX_TM_BEEPER" + obj);
                    if (beepPending) {
                        if (tradePending) {
                            // The parked request goes to pos.exec directly, not through this
                            // class's exec, so the beep check does not run again.
                            pos.exec(MSG_TYPE_EX_PBOC_SET_SECOND_AUTH, pendingResult);
                            pendingResult = null;
                            tradePending = false;
                            beepPending = false;
                        } else {
                            if (cardPending) {
                                // Copied and cleared before the callback, so the listener sees the
                                // pending fields already reset.
                                Object tmpObj = pendingResult;
                                pendingResult = null;
                                cardPending = false;
                                if (smitListener != null) {
                                    smitListener.onResponse(MSG_TYPE_READ_ALL_CARD, tmpObj);
                                }
                            }
                            beepPending = false;
                        }
                    } else {
                        if (smitListener != null) {
                            smitListener.onResponse(msgType, obj);
                        }
                    }
                    break;

                // Second step reply of the newer handshake: status 00 asks for the random, and a
                // failure reports SMIT_ERROR_CONNECT.
                case MSG_TYPE_EX_TM_GET_FIRMWARE_INFO:
                    if (authType == AUTH_TYPE_AUTO && taskType == TASK_CONNECT) {
                        try {
                            String response = (String) obj;
                            Log.i("Smit", "Go in the MSG_TYPE_EX_TM_GET_FIRMWARE_INFO" + response);
                            if (response != null) {
                                JSONObject jsonResponse = new JSONObject(response);
                                String status = jsonResponse.getString("status");
                                if (status.equals("00")) {
                                    Smit.this.requestRandom();
                                } else {
                                    if (smitListener != null) {
                                        Log.e("Smit", "onSmitListener isn't null");
                                        smitListener.onError(SMIT_ERROR_CONNECT, "ex read firmware info failed");
                                    } else {
                                        Log.e("Smit", "onSmitListener is null");
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (smitListener != null) {
                            smitListener.onResponse(msgType, obj);
                        } else {
                            Log.e("Smit", "onSmitListener is null");
                        }
                    }
                    break;

                // Third step reply: status 00 stores pos_random and sends the external auth
                // request, and a failure reports SMIT_ERROR_CONNECT.
                case MSG_TYPE_EX_SR_GET_RANDOM:
                    if (authType == AUTH_TYPE_AUTO && taskType == TASK_CONNECT) {
                        try{
                            String response = (String) obj;
                            Log.i("Smit", "Go in the MSG_TYPE_EX_SR_GET_RANDOM" + response);
                            if (response != null) {
                                JSONObject jsonResponse = new JSONObject(response);
                                String status = jsonResponse.getString("status");
                                if (status.equals("00")) {
                                    posRandom = jsonResponse.getString("pos_random");
                                    Smit.this.requestExternalAuth();
                                } else {
                                    if(smitListener != null){
                                        smitListener.onError(SMIT_ERROR_CONNECT, "ex get random failed");
                                    }
                                }
                            }

                        } catch(JSONException e){
                            e.printStackTrace();
                        }
                    } else {
                        if (smitListener != null) {
                            smitListener.onResponse(msgType, obj);
                        } else {
                            Log.e("Smit", "onSmitListener is null");
                        }
                    }
                    break;
                // Not gated by taskType or authType, so every card-read reply passes through here.
                case MSG_TYPE_READ_ALL_CARD: {
                    try {
                        String response = (String) obj;
                        Log.i("Smit", "Go in the MSG_TYPE_READ_ALL_CARD");
                        if (response != null) {
                            JSONObject statusJson = new JSONObject(response);
                            String status = statusJson.getString("status");
                            // Status 93 carries raw track data: MagCardDecoder decodes raw_track2
                            // and raw_track3, and the result replaces the response only when it is
                            // non-null, so a failed decode still delivers the raw reply.
                            if (status.equals("93")) {
                                try {
                                    Log.i("Smit", "get 93");
                                    String track_data = statusJson.getString("raw_track2");
                                    String track_data_2 = statusJson.getString("raw_track3");
                                    String rst = new MagCardDecoder().decodeSwipe(Smit.this, track_data, track_data_2);
                                    Log.i("Smit", "rst: " + rst);
                                    if (rst != null) {
                                        response = rst;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // With beepMode on, the response, decoded or not, is parked and
                            // delivered only when the beeper answers. status is still the raw
                            // reply's, so 00 beeps for 500 and any other status, including 93,
                            // beeps for 1000.
                            if (beepMode != 0) {
                                pendingResult = response;
                                cardPending = true;
                                if (status.equals("00")) {
                                    sendBeep(500);
                                } else {
                                    sendBeep(1000);
                                }
                            } else {
                                if (smitListener != null) {
                                    smitListener.onResponse(msgType, response);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                // First step reply of the newer handshake, parsed whatever the task: a status 00
                // reply always updates deviceSn and beepMode, so a manual device info request also
                // changes beep behaviour. A missing device_sn or Beep throws and leaves result
                // false, though deviceSn may already be updated.
                case MSG_TYPE_EX_SR_READ_DEVICE_INFO: {
                    Log.i("Smit", "Go in the MSG_TYPE_EX_SR_READ_DEVICE_INFO" + obj);
                    boolean result = false;
                    try {
                        String response = (String) obj;
                        if (response != null) {
                            JSONObject jsonResponse = new JSONObject(response);
                            String status = jsonResponse.getString("status");
                            if (status.equals("00")) {
                                String deviceSn = jsonResponse.getString("device_sn");
                                Smit.this.deviceSn = deviceSn;
                                beepMode = jsonResponse.getInt("Beep");
                                Log.i("Smit", "Beep: " + beepMode);
                                result = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Inside the handshake a failed or unparsable reply reports
                    // SMIT_ERROR_CONNECT; outside it the raw reply is forwarded whatever result
                    // is.
                    if (authType == AUTH_TYPE_AUTO && taskType == TASK_CONNECT) {
                        if (result) {
                            Smit.this.requestFirmwareInfo();
                        } else {
                            if (smitListener != null) {
                                smitListener.onError(SMIT_ERROR_CONNECT, "ex read device info failed");
                            }
                        }
                    } else {
                        if (smitListener != null) {
                            smitListener.onResponse(msgType, obj);
                        }
                    }
                    break;
                }


                // First step reply of the older handshake, for both device info codes: stores
                // device_sn and sends it in the device auth request. A parse failure is only
                // printed, and the chain stops with no error callback.
                case MSG_TYPE_DEVICE_INFO:
                case MSG_TYPE_MPOS_DEVICE_INFO:
                    if (authType == AUTH_TYPE_AUTO && taskType == TASK_CONNECT) {
                        try {
                            JSONObject jsonResponse = new JSONObject((String) obj);
                            String deviceSn = jsonResponse.getString("device_sn");
                            Smit.this.deviceSn = deviceSn;
                            Log.i(Smit.class.getSimpleName(), "Device sn:" + deviceSn);
                            sendDeviceSn(deviceSn);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (smitListener != null) {
                            smitListener.onResponse(msgType, obj);
                        }
                    }
                    break;

                // Last step reply of the newer handshake: status 00 marks the link connected and
                // reports the device, and other statuses report SMIT_ERROR_CONNECT.
                case MSG_TYPE_EX_SR_DEVICE_AUTH:
                    if(authType == AUTH_TYPE_AUTO && taskType == TASK_CONNECT){
                        try{
                            String response = (String) obj;
                            Log.i("Smit", "Go in the MSG_TYPE_EX_SR_DEVICE_AUTH" + response);
                            if (response != null) {
                                JSONObject jsonResponse = new JSONObject(response);
                                String status = jsonResponse.getString("status");
                                if (status.equals("00")) {
                                    connected = true;
                                    if(smitListener != null){
                                        smitListener.onDeviceConnected(device);
                                    }
                                } else {
                                    if (smitListener != null) {
                                        smitListener.onError(SMIT_ERROR_CONNECT, "ex device auth failed");
                                    }
                                }
                            }

                        } catch(JSONException e){
                            e.printStackTrace();
                        }
                    } else {
                        if(smitListener != null){
                            smitListener.onResponse(msgType, obj);
                        } else {
                            Log.e("Smit", "onSmitListener is null");
                        }
                    }
                        break;

                default:
                    if (smitListener != null) {
                        smitListener.onResponse(msgType, obj);
                    } else {
                        Log.e("Smit", "onSmitListener is null");
                    }
                    break;
            }
        }

        @Override
        public void onDeviceDisconnect(BluetoothDevice device) {
            // Cleared before the app is told, so isConnected already returns false inside the
            // callback.
            connected = false;
            if (smitListener != null) {
                smitListener.onDeviceDisconnect(device);
            }
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {

            // Blocks the calling thread for 300 ms and selects the device again before any request
            // is sent.
            SystemClock.sleep(300);
            pos.setSelectedDevice(device);

            // Chooses the next step by workMode: WORK_MODE_ALL and WORK_MODE_XLCARD report the
            // device at once, and only XLCARD sets connected. WORK_MODE_3RD and
            // WORK_MODE_ONLY_MPOS start a handshake with automatic auth or report at once with
            // manual auth, and ONLY_MPOS always uses the older DEVICE_INFO handshake. Other modes
            // do nothing.
            switch (workMode) {
                case WORK_MODE_ALL:
                    if (smitListener != null) {
                        smitListener.onDeviceConnected(device);
                    }
                    break;
                case WORK_MODE_3RD:
                    if (authType == AUTH_TYPE_AUTO) {
                        if(useOldProtocol){
                            sendDeviceInfoRequest();
                        }else {
                            requestDeviceInfo();
                        }
                    } else {
                        connected = true;
                        if (smitListener != null) {
                            smitListener.onDeviceConnected(device);
                        }
                    }
                    break;
                case WORK_MODE_ONLY_MPOS:
                    if(authType == AUTH_TYPE_AUTO){
                        pos.exec(MSG_TYPE_DEVICE_INFO, null);
                    }else{
                        connected = true;
                        if(smitListener != null){
                            smitListener.onDeviceConnected(device);
                        }
                    }
                    break;
                case WORK_MODE_XLCARD:
                    connected = true;
                    if (smitListener != null) {
                        smitListener.onDeviceConnected(device);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScanFinished(List<BluetoothDevice> devices) {
            if (smitListener != null) {
                smitListener.onScanFinished(devices);
            }
        }

        @Override
        public void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device) {
            if (smitListener != null) {
                smitListener.onFoundDevice(devices, device);
            }
        }

        // Turns pos error codes into app errors: 0, 1 and 2 become SMIT_ERROR_CONNECT with fixed
        // messages, 3 and 4 the card and PIN read errors, and 12 and 13 pass the pos message
        // through; any other code is dropped. For example, code 2 arrives as onError(8, "Update
        // key failed").
        @Override
        public void onError(int code, String message) {
            switch (code) {
                case 0:
                    if (smitListener != null) {
                        smitListener.onError(SMIT_ERROR_CONNECT, "Get device info failed");
                    }
                    break;
                case 1:
                    if (smitListener != null) {
                        smitListener.onError(SMIT_ERROR_CONNECT, "Device auth failed");
                    }
                    break;
                case 2:
                    if (smitListener != null) {
                        smitListener.onError(SMIT_ERROR_CONNECT, "Update key failed");
                    }
                    break;
                case 3:
                    if (smitListener != null) {
                        smitListener.onError(SMIT_ERROR_READ_CARD_DATA, "Read card data failed");
                    }
                    break;
                case 4:
                    if (smitListener != null) {
                        smitListener.onError(SMIT_ERROR_READ_PIN, "Read PIN data failed");
                    }
                    break;
                case 12:
                    if (smitListener != null) {
                        smitListener.onError(SMIT_CONNECT_FAILED, message);
                    }
                    break;
                case 13:
                    if (smitListener != null) {
                        smitListener.onError(SMIT_COMMUNICATION_TIMEOUT, message);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onHeadsetJackOn() {
            // Shows a long toast with the context given at construction; no connection state
            // changes.
            Toast.makeText(context, "onHeadsetJackOn", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onHeadsetJackOff() {
            Toast.makeText(context, "onHeadsetJackOff", Toast.LENGTH_LONG).show();
        }

        @Override public void onUpdateDeviceRssi(BluetoothDevice device, short rssi) {
            // Forwarded only after setOnSmitExListener has been called.
            if(exListener!=null){
                exListener.onUpdateDeviceRssi(device, rssi);
            }
        }

        // A USB link always counts as a connect task, whatever workMode is, so with automatic auth
        // the old or new handshake starts here, and manual auth reports a null device at once.
        @Override
        public void onUsbConnected(UsbDevice mUsbDevice) {
            taskType = TASK_CONNECT;
            if(authType == AUTH_TYPE_AUTO){
                if(useOldProtocol){
                    sendDeviceInfoRequest();
                }else {
                    requestDeviceInfo();
                }
            }else {
                connected = true;
                if (smitListener != null) {
                    smitListener.onDeviceConnected(null);
                }
            }
        }

        @Override
        public void onUsbDisConnected(UsbDevice mUsbDevice) {
            // Goes through onDeviceDisconnect, which clears connected, but only when an app
            // listener is set; without one, connected keeps its value.
            if(smitListener != null){
                onDeviceDisconnect(null);
            }
        }

        @Override
        public void onUsbConnectFailed(Exception extra, Object extra2) {
            // The exception and the extra value are not inspected; the app only gets
            // SMIT_ERROR_CONNECT.
            if(smitListener != null){
                smitListener.onError(SMIT_ERROR_CONNECT, "connect failed");
            }
        }

        @Override public void onTick(int optype, boolean cmdStart, boolean waitStart) {

        }
    };

    /**
     * Only posDebugListener reads this; with no listener set, send and receive traces are dropped.
     */
    public void setOnSmitDebugListener(OnSmitDebugListener listener) {
        this.debugListener = listener;
    }

    /**
     * Registered with pos in init; forwards each traced send and receive string to the app's debug
     * listener.
     */
    private Pos.OnPosDebugListener posDebugListener = new Pos.OnPosDebugListener() {
        @Override
        public void onSend(String data) {
            if (debugListener != null) {
                debugListener.onSend(data);
            }
        }

        @Override
        public void onRecv(String data) {
            if (debugListener != null) {
                debugListener.onRecv(data);
            }
        }
    };

    /**
     * Declared after posDebugListener, which works because the anonymous class reads it only when
     * a callback runs.
     */
    private OnSmitDebugListener debugListener;
}

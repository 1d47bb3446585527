/*
 * Gathers the shared constants and process-wide settings of the card reader layer: logging
 * switches, four-character trade result codes, integer state codes for each exchange with the
 * device, the marker characters and one-byte command ids used to frame commands, smart-card status
 * bytes, key strings and preference names. Fields without final are plain static variables, so a
 * single value is seen by every caller in the process and any of them can change it, with no guard
 * against concurrent writes. The class has no methods and only holds values.
 */
package com.zaldalia.p27.lib.util;

public class DcConstant {

	// //////////////////////////swiper 消息定义 //////////////////////////
	public static boolean isDebug = true; // 默认开启日志打印
	public static boolean isWriterLog = false; // 默认关闭本地日志记录

	/**
	 * At this size a payload of 600 units splits into parts of 256, 256 and 88.
	 */
	public static final int PARTPAKAGELEN = 256; // 胖包分包大小
	/**
	 * The unit of this timeout is not fixed here, so check how callers use it before changing the
	 * number.
	 */
	public static final int TOTime = 30; // 交易环节超时时间
	/**
	 * Holds the same "0000" as TRADE_STATE_TAG, so a comparison against either field cannot tell
	 * the two apart.
	 */
	public static final String TRADE_VALUE_SUCCESS = "0000";
	public static final String TRADE_STATE_TAG = "0000";
	/**
	 * The error codes count up from the success code, 0001 through 0005, and each one differs from
	 * "0000".
	 */
	public static final String TRADE_VALUE_EXCEPTION_ERROR = "0001";
	public static final String TRADE_VALUE_EXCEPTION_OUTTIME = "0002";
	public static final String TRADE_VALUE_EXCEPTION_CARD = "0003";
	public static final String TRADE_VALUE_EXCEPTION_NOCONNECT = "0004";
	public static final String TRADE_VALUE_EXCEPTION_SWIPER_IC = "0005";

	/**
	 * Codes run from 1001 to 1064 with no repeats; from 1007 to 1062 they come in request and
	 * result pairs where the result is the request plus one, for example STATE_ENC_DATA 1007 and
	 * STATE_ENC_RESULT 1008.
	 */
	public static final int STATE_CONNECT_SUCCESS = 1001; // 设备链接成功
	public static final int STATE_CONNECT_FAIL = 1002; // 设备链接失败
	public static final int STATE_NO_CONNECTED = 1003; // 没有设备链接
	public static final int STATE_DISCONNECTED = 1004; // 设备已断开
	public static final int STATE_SEND_ORDER = 1005; // 发送指令
	public static final int STATE_RECEIVE_MSG = 1006; // 接收消息
	public static final int STATE_ENC_DATA = 1007; // 加密数据
	public static final int STATE_ENC_RESULT = 1008; // 加密结果
	public static final int STATE_DEC_DATA = 1009; // 解密数据
	public static final int STATE_DEC_RESULT = 1010; // 解密结果
	public static final int STATE_GET_DEVICEINFO = 1011; // 获取设备信息
	public static final int STATE_GET_DEVICEINFO_RESULT = 1012; // 获取设备信息返回结果
	public static final int STATE_OPEN_DEVICE_ICORUP = 1013; // 设备就绪
	public static final int STATE_OPEN_DEVICE_ICORUP_RESULT = 1014; // 设备就绪返回
	public static final int STATE_OPEN_DEVICE_IC = 1015; // 开启IC卡上电
	public static final int STATE_OPEN_DEVICE_IC_RESULT = 1016; // 开启IC卡上电返回
	public static final int STATE_OPEN_DEVICE_UP = 1017; // 开启磁条上电
	public static final int STATE_OPEN_DEVICE_UP_RESULT = 1018; // 开启磁条上电返回
	public static final int STATE_GET_ICCARD_NUMBER = 1019; // 获取inc卡号
	public static final int STATE_GET_ICCARD_NUMBER_RESULT = 1020; // 获取inc卡号返回
	public static final int STATE_GET_UPCARD_NUMBER = 1021; // 获取磁条卡卡号
	public static final int STATE_GET_UPCARD_NUMBER_RESULT = 1022; // 获取磁条卡卡号返回
	public static final int STATE_CANCLE_OPER = 1023; // 取消操作
	public static final int STATE_CANCLE_OPER_RESULT = 1024; // 取消操作返回

	public static final int STATE_DEAL_PBOC_TRANSMIT = 1025; // pboc交易信息
	public static final int STATE_DEAL_PBOC_TRANSMIT_RESULT = 1026; // pboc交易信息返回
	public static final int STATE_DEAL_PBOC_TWO_TRANSMIT = 1027; // pboc交易第二次信息
	public static final int STATE_DEAL_PBOC_TWO_TRANSMIT_RESULT = 1028; // pboc交易第二次信息返回
	public static final int STATE_DELETE_INITDATA_TRANSMIT = 1029; // 删除EMV初始化数据
	public static final int STATE_DELETE_INITDATA_TRANSMIT_RESULT = 1030; // 删除EMV初始化数据返回
	public static final int STATE_ENC_PINBLOCK_TRANSMIT = 1031; // 加密bbk发送信息
	public static final int STATE_ENC_PINBLOCK_TRANSMIT_RESULT = 1032; // 加密bbk返回信息
	public static final int STATE_PBOC_END_TRANSMIT = 1033; // 通知POS交易结果发送信息
	public static final int STATE_PBOC_END_TRANSMIT_RESULT = 1034; // 通知POS交易结果返回信息
	public static final int STATE_GET_REVERSAL_TRANSMIT = 1035; // 获取冲正数据发送信息
	public static final int STATE_GET_REVERSAL_TRANSMIT_RESULT = 1036; // 获取冲正数据返回信息
	public static final int STATE_DEL_REVERSAL_TRANSMIT = 1037; // 删除冲正数据发送信息
	public static final int STATE_DEL_REVERSAL_TRANSMIT_RESULT = 1038; // 删除冲正数据返回信息
	public static final int STATE_SET_TAC_TRANSMIT = 1039; // 把服务器返回的51和91域99接触卡交易返回后台AC值发给pos
	public static final int STATE_SET_TAC_TRANSMIT_RESULT = 1040; // 把服务器返回的51和91域99接触卡交易返回后台AC值发给pos返回信息
	public static final int STATE_SET_TRADEINFO_TRANSMIT = 1041; // 设置交易信息发送信息
	public static final int STATE_SET_TRADEINFO_TRANSMIT_RESULT = 1042; // 设置交易信息返回信息
	public static final int STATE_GET_PIN_STATE_TRANSMIT = 1043; // 获取密码输入状态发送信息
	public static final int STATE_GET_PIN_STATE_TRANSMIT_RESULT = 1044; // 获取密码输入状态返回信息
	public static final int STATE_LOAD_MAINKEY_TRANSMIT = 1045; // 下载主密钥发送信息
	public static final int STATE_LOAD_MAINKEY_TRANSMIT_RESULT = 1046; // 下载主密钥返回信息
	public static final int STATE_LOAD_WORKKEY_TRANSMIT = 1047; // 下载交易密钥发送信息
	public static final int STATE_LOAD_WORKKEY_TRANSMIT_RESULT = 1048; // 下载交易密钥返回信息
	public static final int STATE_CALCMAC_TRANSMIT = 1049; // 计算MAC
	public static final int STATE_CALCMAC_TRANSMIT_RESULT = 1050; // 计算MAC返回结果
	public static final int STATE_VERIFYMAC_TRANSMIT = 1051; // 校验MAC
	public static final int STATE_VERIFYMAC_TRANSMIT_RESULT = 1052; // 校验MAC返回结果

	public static final int STATE_WRITE_USERINFO = 1053; // 写入用户数据
	public static final int STATE_WRITE_USERINFO_RESULT = 1054; // 写入用户数据返回结果
	public static final int STATE_READ_USERINFO = 1055; // 读取用户数据
	public static final int STATE_READ_USERINFO_RESULT = 1056; // 读取用户数据返回结果

	public static final int STATE_GET_IC_CARDNUM = 1057; // 获取IC卡真实卡号
	public static final int STATE_GET_IC_CARDNUM_RESULT = 1058; // 获取IC卡真实卡号返回结果

	public static final int STATE_WRITE_DEVICEINFO = 1059; // 写入设备信息
	public static final int STATE_WRITE_DEVICEINFO_RESULT = 1060; // 写入设备信息返回结果

	public static final int STATE_UPDATE_HARDWARE = 1061; // 硬件在线升级
	public static final int STATE_UPDATE_HARDWARE_RESULT = 1062; // 硬件在线升级返回结果

	/**
	 * 1063 and 1064 have no result partner, unlike the pairs above.
	 */
	public static final int STATE_SCAN_SUCCESS = 1063; // 二维码扫码成功

	public static final int STATE_SCAN_OVER = 1064; // 二维码完成

	// //////////////////////////////////////////
	public static final String AUDIOSTATEPREFERENCES = "com.zaldalia.cswiperapi.audiopreferences";

	// /////////////////////////////////////////
	public static final char START_CHAR_1_4C = 'L';
	/**
	 * The hex in each of these names matches the character it holds: '/' is 0x2F, '?' is 0x3F and
	 * 'O' is 0x4F, just as 'L' is 0x4C and 'K' is 0x4B.
	 */
	public static final char IndicatingBit_2F = '/'; // 转换用于规避转意字符
	public static final char IndicatingBit_3F = '?';

	// /////////////// 指令头 ////////////////
	public static final char START_CHAR_2_4B = 'K';
	public static final char IndicatingBit_4F = 'O'; // 转义用于规避转意字符
	// 指令
	public static final char OrderId_1_1C = 0x1C; // 读取设备信息
	public static final char OrderId_2_1A = 0x1A; // 读同意/不同意
	public static final char OrderId_2_12 = 0x12; // 设置交易信息
	public static final char OrderId_2_01 = 0x01;
	public static final char OrderId_2_02 = 0x02;
	public static final char OrderId_2_03 = 0x03;
	public static final char OrderId_2_04 = 0x04;
	public static final char OrderId_2_05 = 0x05; // 输入密码状态设置
	public static final char OrderId_2_06 = 0x06;
	public static final char OrderId_2_08 = 0x08; // 主密钥下载
	public static final char OrderId_2_09 = 0x09; // 工作密钥下载
	public static final char OrderId_2_07 = 0x07; // 计算MAC
	/**
	 * As a char this is 241. A Java byte holding 0xF1 is -15, so it only equals this constant
	 * after masking with & 0xFF; the same holds for every constant here above 0x7F.
	 */
	public static final char OrderId_1_F1 = 0xF1; // 获取响应指令
	public static final char OrderId_1_1D = 0x1D; // 获取二维
	public static final char OrderId_2_00 = 0x00; // 删除EMV数据
	public static final char OrderId_2_5A = 0x5A; // 写入设备信息
	public static final char OrderId_1_1E = 0x1E; // 读取设备信息
	public static final char OrderId_2_22 = 0x22; // 读取设备信息

	public static final char OrderId_2_10 = 0x10; // 发送结果同服务器刷新主密钥

	// 指令头的子域
	public static final char OrderId_1_1A = 0x1A; // 域1，从服务器返回的报文中，告诉POS现在设备状态，长度1byte标记设备当前的状态，iClocks固定为1
	// 后续byte意义见设备状态定义
	public static final char OrderId_1_D1 = 0xD1; // 域1，表示服务器返回的结果，D1则表示返回的报文没有累加校验或者不符。

	public static final char OrderId_2_21 = 0x21;

	// D2的应答码 00: 成功 01：失败
	// 域0
	public static final char APDU_SW1_90 = 0x90;
	public static final char APDU_SW1_62 = 0x62;
	public static final char APDU_SW1_63 = 0x63;
	public static final char APDU_SW1_65 = 0x65;
	public static final char APDU_SW1_67 = 0x67;
	public static final char APDU_SW1_69 = 0x69;
	public static final char APDU_SW1_6A = 0x6A;
	public static final char APDU_SW1_6D = 0x6d;
	public static final char APDU_SW1_6E = 0x6e;
	public static final char APDU_SW1_6F = 0x6F;
	public static final char APDU_SW1_93 = 0x93;

	public static final char APDU_SW1_94 = 0x94; // 特殊定义为刷卡失败，需要重试
	// 域1
	public static final char APDU_SW2_00 = 0x00;
	public static final char APDU_SW2_82 = 0x82;
	public static final char APDU_SW2_83 = 0x83;
	public static final char APDU_SW2_86 = 0x86;
	public static final char APDU_SW2_87 = 0x87;
	public static final char APDU_SW2_81 = 0x81;
	public static final char APDU_SW2_85 = 0x85;
	public static final char APDU_SW2_03 = 0x03; // 特殊定义为:二类分包第一包

	// 指令结束域
	public static final char OrderEndTAG = 0x03;

	/**
	 * Not final, so the MAC key can be replaced at run time and every reader then sees the new
	 * value.
	 */
	public static String MACKey = "12345678"; // mac密钥

	public static final char TAG_DEAL_PSW = '@';
	public static final char TAG_DEAL_MAC = 0x80;

	/**
	 * Computed once when the class loads; because it is not final, it can later be replaced for
	 * every caller, and so can PIN_ENCKey.
	 */
	public static String REGION_55_ENCKey = new String(
			DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));
	public static String PIN_ENCKey = new String(
			DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));

	/**
	 * Not final, so the server address can be set at run time.
	 */
	public static String SERVER_IP = "192.168.2.115";

	public static String SYSPREFERENCE = "com.zaldalia.p27";
	public static String SYSPREFERENCE_TIME = "signtime";
	public static String SYSPREFERENCE_60_2 = "region_60_2";
	public static boolean PosIsNotInit = false; // 刷卡器是否未初始化
	/**
	 * The casts give chars holding single unsigned byte values, so PosInitStateFF is 255 and not
	 * -1.
	 */
	public static char PosInitStateFF = (char) 0xFF;
	public static char PosInitState00 = (char) 0x00;
	public static char PosInitState01 = (char) 0x01;

	/**
	 * 机型存储， 不需要外放音的机型
	 */
	private static final String playNeedStop = ",ZTE N881E,CoolPad8020+,HUAWEI D2-2010,";

	/**
	 * 对于要在最后添加一个非法值字节为0的机型，均在此处标示
	 */
	private static final String rValue0Str = ",GT-N7000,SCH-I699,GT-S5831i,HUAWEI G700-T00,HTC T329t,Lenovo K860i,ZTE N5,8720,Lenovo S898t,K-Touch U86,8150D,HTC 606w,GT-I9308,SCH-N719,SM-N9008V,";

	/**
	 * 对于要在最后添加一个非法值字节为1的机型，均在此处标示
	 */
	private static final String rValue1Str = ",HUAWEI D2-2010,ZTE U950,HUAWEI A199,HUAWEI P6-U06,";

	/**
	 * Static and mutable with a start value of 0, shared by every user of the class.
	 */
	public static int MESSAGE_SSC = 0; // 扫描条起
}

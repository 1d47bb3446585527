/*
 * Builds ISO 8583 request messages for a card terminal. Most builders send the message through
 * SocketConnectionUtil and return the parsed response fields. Each builder fills numbered fields
 * on a new ISO8583Utils from shared static state: trace and batch numbers from ISO8583 or
 * ParmInfoEntity, terminal and merchant numbers from MerchantEntity, and keys saved by sign-in.
 * The values set depend on the static DeviceType and ProtocolType. Card sale, void and balance
 * query each come as a pair: a packing method returns the bytes to be MACed, then the sending
 * method rebuilds the same fields and carries the caller's MAC in field 64. SignIn dereferences
 * the ParmUnit loaded by the constructor, and later builders read the keys SignIn saves, so the
 * constructor must run first, then SignIn.
 */
package com.evdeto.jlpay.iso8583.iso8583package;

import com.evdeto.jlpay.entity.Construction;
import com.evdeto.jlpay.entity.ISO8583;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.iso8583.entity.ISO8583Utils;
import com.evdeto.jlpay.iso8583.soketbest.SocketConnectionUtil;
import com.evdeto.jlpay.iso8583.utils.ByteUtils;
import com.evdeto.jlpay.iso8583.utils.DESedeTool;
import com.evdeto.jlpay.iso8583.utils.HexUtils;
import com.evdeto.jlpay.tradedatamannager.ReciptTradeDataPackage;
import com.evdeto.jltpay.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Map;

public class ISOPackage {
	/**
	 * Shared by every static builder and overwritten by each constructor call, so the most
	 * recently constructed instance decides the device for all of them. It stays -1 until then,
	 * which sends the entry-mode switches to their default branch.
	 */
	public static int DeviceType = -1;
	/**
	 * Picks one of three field layouts and key schemes, 0, 1 or 2, in nearly every builder. Any
	 * other value skips those branches, so fields such as 3 and 25 are left unset.
	 */
	public static int ProtocolType = 2;
	public String TerminalNo = null;
	public String MerchantNo = null;
	/**
	 * Gates only the verbose logging of card numbers, PIN blocks, track data and keys. Many other
	 * LogShow calls run whatever its value.
	 */
	public static boolean bPringLog = false;
	/**
	 * Created and loaded by the first constructor call only. SignIn reads the kek from it and
	 * writes the new trace number, batch number and keys back into it.
	 */
	private static ParmUnit parmunit = null;

	// 8583报文的初始化
	public ISOPackage(int device) {
		// Stores the device type in the static field, so it also changes the behaviour of every
		// static method from then on.
		DeviceType = device;
		// The null check means readParm runs once, on the first construction. Later instances
		// reuse the same ParmUnit.
		if (parmunit == null) {
			parmunit = new ParmUnit();
			parmunit.readParm();
		}
	}

	/**
	 * 获取与主密钥相关公钥信息
	 * 
	 * @return
	 */
	public static Map<Integer, String> DownLoadPublicKey() {
		// Sends a fixed 0800 request carrying the terminal number, merchant number and constant
		// fields 60 and 62. It returns the response fields, or null when the connection reports no
		// success.
		ISO8583Utils iso8583 = new ISO8583Utils();
		iso8583.putString(0, "0800");
		iso8583.putString(41, MerchantEntity.getBindTermNo());
		iso8583.putString(42, MerchantEntity.getMchtNo());
		iso8583.putString(60, "000000024000");
		iso8583.putString(62, "9F0605DF000000019F220101");
		byte[] data = null;
		try {
			// If packing throws, the exception is only printed, and data stays null when it is
			// passed to the socket call.
			data = iso8583.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ISO8583Utils.Response8583 iso = SocketConnectionUtil.soketconnection(data,
				DeviceType);
		if (!iso.getIsSuccess()) {
			return null;
		}
		return iso.getResponse();
	}

	/**
	 * 在线获取主密钥
	 * 
	 * @return
	 */
	public static Map<Integer, String> OnlinGetMainKey(String keyValue) {
		// Requests a main key online with a 0800 message stamped with the current trace number.
		// The optional keyValue is appended to field 62 behind a length marker.
		ISO8583Utils iso8583 = new ISO8583Utils();
		iso8583.putString(0, "0800");
		iso8583.putString(11, ISO8583.TraceNo);
		iso8583.putString(41, MerchantEntity.getBindTermNo());
		iso8583.putString(42, MerchantEntity.getMchtNo());
		Utils.LogShow("BindTermNo:", MerchantEntity.getBindTermNo());
		Utils.LogShow("MchtNo:", MerchantEntity.getMchtNo());
		iso8583.putString(60, "99000003003100");
		StringBuffer Dos62 = new StringBuffer();
		Dos62.append("9F0605DF000000019F220101DF99");
		if (Utils.isNotEmpty(keyValue)) {
			// keyValue is a hex string, so half its character count is its length in bytes; for
			// example, 64 hex characters give len 32.
			int len = keyValue.length() / 2;
			// From 80 bytes up, the fixed marker "8180" goes in front of the key. Below that, len
			// is appended as a decimal number, so a 32-byte key adds "32" and then the key.
			if (len >= 80) {
				Dos62.append("8180");
				Dos62.append(keyValue);
			} else {
				Dos62.append(len);
				Dos62.append(keyValue);

			}
		}
		// If keyValue is empty or null, field 62 carries only the fixed prefix.
		iso8583.putString(62, Dos62.toString());
		iso8583.putString(63, "00181545240");
		byte[] data = null;
		try {
			data = iso8583.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ISO8583Utils.Response8583 iso = SocketConnectionUtil.soketconnection(data,
				DeviceType);
		if (!iso.getIsSuccess()) {
			return null;
		}
		return iso.getResponse();
	}

	/**
	 * 签到，获取工作密钥
	 * 
	 * @param ZpkKey
	 */
	public static void SignIn(String ZpkKey) {
		// Signs in with a 0800 message whose field 63 carries the ZpkKey argument. On success it
		// records the response's trace number, terminal number, merchant number and batch number,
		// then derives the working keys from field 62 according to ProtocolType. It returns
		// nothing: callers read the outcome from ParmInfoEntity.
		ISO8583Utils iso8583 = new ISO8583Utils();
		iso8583.putString(0, "0800");
		iso8583.putString(11, ISO8583.TraceNo);
		iso8583.putString(41, MerchantEntity.getBindTermNo());
		iso8583.putString(42, MerchantEntity.getMchtNo());
		// Field 60 is "00", then the current batch number, then "00310". For example, batch
		// "000001" gives "0000000100310".
		iso8583.putString(60, "00" + ISO8583.NowBatchNum + "00310");
		// 63域末尾补一个空格
		iso8583.putString(63, ZpkKey + " ");
		byte[] data = null;
		try {
			data = iso8583.toISO8583();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ISO8583Utils.Response8583 iso = SocketConnectionUtil.soketconnection(data,
				DeviceType);
		// When the connection fails, the result code is set to "-2" and the connection's message
		// is kept for the caller.
		if (!iso.getIsSuccess()) {
			ParmInfoEntity.setResultCode("-2");
			ParmInfoEntity.setMessage(iso.getMessage());
			return;
		}
		Map<Integer, String> map = iso.getResponse();
		try {
			// Field 39 is compared as an integer, so "00" counts as success. A non-numeric code
			// throws NumberFormatException, which the catch below turns into a result code holding
			// the raw value.
			if (map.get(39) != null
					&& Integer.parseInt(map.get(39).toString()) == 0) {
				// 返回成功
				ParmInfoEntity.setResultCode("00");
				// 返回流水号
				ParmInfoEntity.setTraceNo(map.get(11));
				// 返回终端号
				ParmInfoEntity.setPosId(map.get(41));
				ParmInfoEntity.setUnitNum(map.get(42));
				// 返回批次号
				ParmInfoEntity.setNowBatchNum(map.get(60).substring(2, 8));
				// The same trace and batch values go into both ParmInfoEntity and the shared
				// ParmUnit, keeping the two in step.
				parmunit.setTraceNo(map.get(11));
				parmunit.setNowBatchNum(map.get(60).substring(2, 8));
				if (bPringLog) {
					Utils.LogShow("62域", "62域内容 ：" + map.get(62));
				}
				if (bPringLog) {
					Utils.LogShow("62域",
							"62域内容 ：" + map.get(62).replace(" ", ""));
				}

				// Spaces are removed before any slicing, because the fixed offsets below count
				// only the hex characters.
				String KEY62 = map.get(62).replace(" ", "");
				// Layout 0 is four back-to-back pieces: 32 hex characters of encrypted PIN key, 6
				// of its check value, 32 of encrypted MAC key and 6 of its check value, 76
				// characters in all. A shorter field throws StringIndexOutOfBoundsException into
				// the catch below.
				if (ProtocolType == 0) {
					String ZpkKeyTemp = KEY62.substring(0, 32);
					String ZpkKeyTempYJ = KEY62.substring(32, 38);
					String ZakKeyTemp = KEY62.substring(38, 70);
					String ZakKeyTempYJ = KEY62.substring(70, 76);
					if (bPringLog) {
						Utils.LogShow("zpk", "zpk " + ZpkKeyTemp + " zpk_yj "
								+ ZpkKeyTempYJ + " zak " + ZakKeyTemp
								+ " zak_yj" + ZakKeyTempYJ);
					}
					// 再用kek对zpk进行3des解密得到真正的zpk，解密后和检查值可用来比较。
					String pinkey = DESedeTool.DES_3_new(ZpkKeyTemp,
							parmunit.getkek1().toString(), 1);
					// 再用kek对zak进行3des解密得到真正的zak，解密后和检查值可用来比较。
					String mackey = DESedeTool.DES_3_new(ZakKeyTemp,
							parmunit.getkek1().toString(), 1);
					// Each check value is made by encrypting 16 zero bytes with the clear key in
					// mode 0. Its first six hex characters correspond to the 6-character pieces
					// received. The code only logs the results and does not compare them.
					String zpkkey_yj = DESedeTool.DES_3_new(
							"00000000000000000000000000000000", pinkey, 0);
					String zakkey_yj = DESedeTool.DES_3_new(
							"00000000000000000000000000000000", mackey, 0);
					if (bPringLog) {
						Utils.LogShow("zpk域", "zpkkey_yj " + zpkkey_yj
								+ " zakkey_yj" + zakkey_yj);
					}
					// 生成32位随机数字作为zek
					SecureRandom random = new SecureRandom();
					String RandomStr = "";
					for (int i = 0; i < 32; i++) {
						RandomStr += (random.nextInt(9) + "");
					}
					// Saved so that layout-0 sale and void messages can encrypt it again under
					// key3 into field 62.
					ParmInfoEntity.setRandom(RandomStr);
					// 通过kek将RandomStr加密得到zekkey_62
					String zekKey_62 = DESedeTool.DES_3_new(RandomStr,
							parmunit.getkek1(), 0);
					String zekKey_yj_62 = DESedeTool.DES_3_new(
							"00000000000000000000000000000000", RandomStr,
							0);
					if (bPringLog) {
						Utils.LogShow("62_zekkey", zekKey_yj_62);
					}
					if (bPringLog) {
						Utils.LogShow("key62", KEY62);
					}
					// KEY62 becomes the 76 received characters, then the encrypted new key, then
					// the first six characters of its check value.
					KEY62 += zekKey_62;
					if (bPringLog) {
						Utils.LogShow("key62", KEY62);
					}
					// substring(0, 6) needs DES_3_new to return at least six characters.
					KEY62 += zekKey_yj_62.substring(0, 6);
					if (bPringLog) {
						Utils.LogShow("key62", KEY62);
					}
					if (bPringLog) {
						Utils.LogShow("zekkey_62", "zekKey_62 " + zekKey_62
								+ "  zekKey_yj_62 " + zekKey_yj_62
								+ " key62 " + KEY62);
					}
					// The PIN key is stored decrypted, but the MAC key is stored in its received,
					// encrypted form. Code that reads getMackey receives the latter.
					ParmInfoEntity.setPinkey(pinkey);
					ParmInfoEntity.setMackey(ZakKeyTemp);
					ParmInfoEntity.setZekKey(RandomStr);
					ParmInfoEntity.setKey62(KEY62);
					parmunit.setPinkey(pinkey);
					parmunit.setMackey(ZakKeyTemp);
					parmunit.setZekKey(RandomStr);
				} else if (ProtocolType == 1) {
					String zekKey = KEY62.substring(10, 10 + 64);
					zekKey = HexUtils.decodehex(zekKey);
					String zpkKey = KEY62.substring(120, 120 + 64);
					zpkKey = HexUtils.decodehex(zpkKey);
					String zakKey = KEY62.substring(230, 230 + 64);
					zakKey = HexUtils.decodehex(zakKey);
					// 再用kek对zpk进行3des解密得到真正的zpk，解密后和检查值可用来比较。
					String pinkey = DESedeTool.DES_3_new(zpkKey, parmunit
							.getkek1().toString(), 1);
					// 再用kek对zak进行3des解密得到真正的zak，解密后和检查值可用来比较。
					String mackey = DESedeTool.DES_3_new(zakKey, parmunit
							.getkek1().toString(), 1);
					String zekkey = DESedeTool.DES_3_new(zekKey, parmunit
							.getkek1().toString(), 1);
					// These check values only feed the rebuilt KEY62 and the log. Nothing is
					// compared against them.
					String zpkkey_yj = DESedeTool.DES_3_new(
							"00000000000000000000000000000000", pinkey, 0);
					String zakkey_yj = DESedeTool.DES_3_new(
							"00000000000000000000000000000000", mackey, 0);
					String zekkey_yj = DESedeTool.DES_3_new(
							"00000000000000000000000000000000", zekkey, 0);
					if (bPringLog) {
						Utils.LogShow("zpkkey", "zpkkey_yj " + zpkkey_yj
								+ " zakkey_yj" + zakkey_yj
								+ "zekKey_yj" + zekkey_yj);
					}
					// KEY62 is rebuilt in a fixed order: PIN key, MAC key, data key, each followed
					// by the first six characters of its check value.
					KEY62 = "";
					KEY62 += zpkKey;
					KEY62 += zpkkey_yj.substring(0, 6);
					if (bPringLog) {
						Utils.LogShow("key62", KEY62);
					}
					KEY62 += zakKey;
					KEY62 += zakkey_yj.substring(0, 6);
					if (bPringLog) {
						Utils.LogShow("key62", KEY62);
					}
					KEY62 += zekKey;
					KEY62 += zekkey_yj.substring(0, 6);
					if (bPringLog) {
						Utils.LogShow("key62", KEY62);
					}
					// The keys stored here are the decoded but still encrypted forms, not the
					// decrypted pinkey, mackey or zekkey computed above.
					ParmInfoEntity.setPinkey(zpkKey);
					ParmInfoEntity.setMackey(zakKey);
					ParmInfoEntity.setZekKey(zekKey);
					ParmInfoEntity.setKey62(KEY62);
					parmunit.setPinkey(zpkKey);
					parmunit.setMackey(zakKey);
					parmunit.setZekKey(zekKey);
				} else if (ProtocolType == 2) {
					Construction.setWorkekey(KEY62);
					if (bPringLog) {
						Utils.LogShow("key62", KEY62);
					}
				}

			} else {
				// On a non-zero response code, field 39 and the text of field 56 are reported. The
				// message becomes an empty string when field 56 is absent.
				if (map.get(39) != null) {
					ParmInfoEntity.setResultCode(map.get(39).toString());
				}
				if (map.get(56) != null) {
					ParmInfoEntity.setMessage(map.get(56));
				} else {
					ParmInfoEntity.setMessage("");
				}
			}
		} catch (Exception e) {
			// This path is reached by any exception in the success branch, such as a short field
			// 60 or 62, a missing field or a non-numeric code. If field 39 is absent, the result
			// code is left at its previous value.
			if (map.get(39) != null) {
				ParmInfoEntity.setResultCode(map.get(39).toString());
			}
			if (map.get(56) != null) {
				ParmInfoEntity.setMessage(map.get(56));
			} else {
				ParmInfoEntity.setMessage("");
			}
			e.printStackTrace();
		}
	}

	/**
	 * IC卡消费
	 * 
	 * @param dAmount
	 * @param track_data
	 * @return
	 */
	public static ByteArrayOutputStream PackDataBankCardConsumerIC(
			Double dAmount, Map<String, String> track_data) {
		// Packs an IC-card sale and returns the packed bytes after the first 13, as input for the
		// MAC. Nothing is sent. BankCardConsumerIC later rebuilds the same message with the
		// computed MAC, so any field value changed here must change identically there, or the MAC
		// will not match the message sent.
		ISO8583Utils iso8583MSG = new ISO8583Utils();
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String Pan = null;
		String Amount = null;
		String SzTraceNum = null;
		String ExpireData = null;
		String PanSeqNo = null;
		String SzEntryMode = null;
		String Pinblock = "";
		String track_55 = null;
		String TerminalID = null;
		String MerchantID = null;
		String BatchData = null;
		String BatchNum = null;

		String szTransMoney = null;

		SzTraceNum = ISO8583.TraceNo;
		BatchNum = ISO8583.NowBatchNum;
		TerminalID = MerchantEntity.getBindTermNo();
		MerchantID = MerchantEntity.getMchtNo();
		BatchData = BatchNum;

		// 金额
		szTransMoney = decimalFormat.format(dAmount * 100 / 100).replace(".",
				"");
		// "%12s" right-aligns with spaces, which are then turned into zeros, so "1250" becomes
		// "000000001250". Longer values are not cut.
		szTransMoney = String.format("%12s", szTransMoney).replace(" ", "0");
		Amount = szTransMoney;
		SzEntryMode = "";
		// 用户卡号
		Pan = track_data.get("PAN");

		// Devices 10, 20, 30, 40, 50 and 56 take the first three characters of the map's
		// SzEntryMode, which must therefore exist and have at least three characters. Device 60
		// uses a fixed value. Any other device gets an empty string.
		switch (DeviceType) {
		case 10:
			SzEntryMode = track_data.get("SzEntryMode").substring(0, 3);
			break;
		case 20:
		case 30:
		case 40:
		case 50:
		case 56:
			SzEntryMode = track_data.get("SzEntryMode").substring(0, 3);
			Utils.LogShow("1_22", SzEntryMode);
			break;
		case 60:
			SzEntryMode = "071";
			break;
		default:
			SzEntryMode = "";
			break;
		}
		// Field 55 is added only when Track55 is non-empty, and field 23 only when PanSeqNo is
		// present as well.
		if (Utils.isNotEmpty(track_data.get("Track55"))) {
			track_55 = track_data.get("Track55");
			if (track_55.length() > 0) {
				if (Utils.isNotEmpty(track_data.get("PanSeqNo"))) {
					PanSeqNo = track_data.get("PanSeqNo");
					iso8583MSG.putString(23, PanSeqNo);
				}
				iso8583MSG.putString(55, track_55);
			}
			if (bPringLog) {
				Utils.LogShow("c55", track_55);
			}
		}
		iso8583MSG.putString(22, SzEntryMode);
		// 输入模式
		Utils.LogShow("2_22", SzEntryMode);
		Utils.LogShow("2_52", "");
		// The third character of the entry mode selects the PIN path. When it is "1", fields 26
		// and 53 get the PIN-related values and field 52 gets the PIN block if one is supplied. An
		// empty entry mode from the default branch throws StringIndexOutOfBoundsException here.
		if (SzEntryMode.substring(2, 3).equals("1")) {
			iso8583MSG.putString(26, "12");
			if (Utils.isNotEmpty(track_data.get("Pinblock"))) {
				Pinblock = track_data.get("Pinblock");
				iso8583MSG.putString(52, Pinblock);
			}
			iso8583MSG.putString(53, "2600000000000000");
		} else {
			iso8583MSG.putString(53, "0600000000000000");
		}

		if (bPringLog) {
			Utils.LogShow("C52", Pinblock);
		}

		// Only the first four characters of ExpireDate are sent. A date shorter than four
		// characters throws here.
		if (Utils.isNotEmpty(track_data.get("ExpireDate"))) {
			if (track_data.get("ExpireDate").length() > 0) {
				ExpireData = track_data.get("ExpireDate").substring(0, 4);
				iso8583MSG.putString(14, ExpireData);
			}
		}
		iso8583MSG.putString(0, "0200");
		iso8583MSG.putString(2, Pan);
		// 交易处理码
		if (ProtocolType == 0 || ProtocolType == 1) {
			iso8583MSG.putString(3, "000000");
		} else if (ProtocolType == 2) {
			if (DeviceType >= 10) {
				iso8583MSG.putString(3, "000000");
			} else {
				iso8583MSG.putString(3, "190000");
			}
		}
		iso8583MSG.putString(4, Amount);
		iso8583MSG.putString(11, SzTraceNum);
		// Here field 25 depends only on DeviceType: "00" from 10 up, "82" below.
		if (DeviceType >= 10) {
			String ServerCode = "00";
			iso8583MSG.putString(25, ServerCode);
		} else {
			String ServerCode = "82";
			iso8583MSG.putString(25, ServerCode);
		}
		Utils.LogShow("25:", "82");
		iso8583MSG.putString(41, TerminalID);
		iso8583MSG.putString(42, MerchantID);
		iso8583MSG.putString(49, "156");

		// The cases are checked in order, so fee setting 20 wins over organization numbers. For
		// example, batch "000001" with fee setting 20 gives "22" + "000001" + "000" + "20" =
		// "2200000100020". With both organization numbers set, "05019" and the two numbers follow
		// the batch. With only FeeSelect set, "050", the fee setting and the area code follow.
		// Otherwise the suffix is "00010".
		if (MerchantEntity.getFeesetting() == 20) {
			iso8583MSG.putString(60, "22" + BatchData + "000"
					+ MerchantEntity.getFeesetting());
		} else if (Utils.isNotEmpty(MerchantEntity.getOrganizationNo())
				&& Utils.isNotEmpty(MerchantEntity.getOrganizationTerNo())) {
			iso8583MSG.putString(60, "22" + BatchData + "05019"
					+ MerchantEntity.getOrganizationNo()
					+ MerchantEntity.getOrganizationTerNo());
			Utils.LogShow(
					"60:",
					"22"
							+ BatchData
							+ "05019"
							+ MerchantEntity.getOrganizationNo()
							+ MerchantEntity.getOrganizationTerNo());
		} else if (Utils.isNotEmpty(MerchantEntity.getFeeSelect())) {
			iso8583MSG.putString(60, "22" + BatchData + "050"
					+ MerchantEntity.getFeesetting()
					+ MerchantEntity.getAreaCode());
			Utils.LogShow(
					"60:",
					"22" + BatchData + "050"
							+ MerchantEntity.getFeesetting()
							+ MerchantEntity.getAreaCode());
		} else {
			iso8583MSG.putString(60, "22" + BatchData + "00010");
		}

		// Layout 2 sends the encrypted track 2 cut to Encrytrack2len characters. That length must
		// parse as an integer and must not exceed the string's length, or this step throws.
		if (ProtocolType == 2) {
			String c35 = track_data.get("Encrytrack2");
			Integer len = Integer.parseInt(track_data.get("Encrytrack2len"));
			Utils.LogShow("c35lenth", "" + len);
			if (bPringLog) {
				Utils.LogShow("c35", "" + c35);
			}
			if (c35.length() > 0) {
				iso8583MSG.putString(35, c35.substring(0, len));
			}
			if (Utils.isNotEmpty(track_data.get("Encrytrack3"))) {
				String c36 = track_data.get("Encrytrack3");
				if (Utils.isNotEmpty(track_data.get("Encrytrack3len"))) {
					Integer.parseInt(track_data.get("Encrytrack3len"));
				}
				if (bPringLog) {
					Utils.LogShow("36:", c36);
				}
				// An odd-length track 3 gets a trailing "0" to make whole bytes; for example, 105
				// characters become 106.
				if (c36.length() > 0) {
					if (c36.length() % 2 != 0) {
						c36 = c36 + "0";
					}
					iso8583MSG.putString(36, c36);
				}
			}
		}

		// For layout 0, field 62 is the sign-in random key encrypted in mode 0 under
		// ParmInfoEntity's key3.
		if (ProtocolType == 0) {
			String workekey_yj = DESedeTool.DES_3_new(
					ParmInfoEntity.getRandom(), ParmInfoEntity.getkey3(), 0);
			iso8583MSG.putString(62, workekey_yj);
		}
		Utils.LogShow("MerchantEntity.getFeesetting() ", ""
				+ MerchantEntity.getFeesetting());
		// Fee setting 20 and above sends "19" plus the fee setting plus 27 zeros plus the
		// organization numbers when both are set. Otherwise it sends "10" plus the fee setting
		// plus 50 zeros. Exactly 19 uses a fixed prefix with the organization numbers, and lower
		// values use a fixed 54-character string.
		if (MerchantEntity.getFeesetting() >= 20) {
			if (Utils.isNotEmpty(MerchantEntity.getOrganizationNo())
					&& Utils.isNotEmpty(MerchantEntity.getOrganizationTerNo())) {
				iso8583MSG.putString(
						63,
						"19"
								+ MerchantEntity.getFeesetting()
								+ "000000000000000000000000000"
								+ MerchantEntity.getOrganizationNo()
								+ MerchantEntity.getOrganizationTerNo());
			} else {
				iso8583MSG
						.putString(
								63,
								"10"
										+ MerchantEntity.getFeesetting()
										+ "00000000000000000000000000000000000000000000000000");
			}
		} else if (MerchantEntity.getFeesetting() == 19) {
			iso8583MSG.putString(63, "1900000000000000000000000000000"
					+ MerchantEntity.getOrganizationNo()
					+ MerchantEntity.getOrganizationTerNo());
		} else {
			iso8583MSG.putString(63,
					"100000000000000000000000000000000000000000000000000000");
		}

		// Field 64 holds 16 zeros while packing, so the packed message has a field 64 like the one
		// sent later with the real MAC.
		iso8583MSG.putString(64, "0000000000000000");
		ByteArrayOutputStream dataout = new ByteArrayOutputStream();

		try {
			// If packing throws, the exception is printed and the stream comes back empty.
			byte[] data = iso8583MSG.toISO8583_64();
			// 去掉前13字节，剩余部分用于计算MAC
			dataout.write(data, 13, data.length - 13);
			if (bPringLog) {
				Utils.LogShow("mac iso8583", "" + new String(data));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return dataout;
	}

	/**
	 * IC卡消费上送
	 * 
	 * @param track_data
	 * @param ReqMac
	 * @return
	 */
	public static Map<Integer, String> BankCardConsumerIC(Double dAmount,
			Map<String, String> track_data, String ReqMac) {
		// Sends the IC-card sale: it sets the same fields as PackDataBankCardConsumerIC, adds
		// ReqMac as field 64, and returns the response fields, or null on connection failure. It
		// also saves receipt data in ReciptTradeDataPackage's static fields.
		ISO8583Utils iso8583 = new ISO8583Utils();
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String Pan = null;
		String Amount = null;
		String SzTraceNum = null;
		String PanSeqNo = null;
		String SzEntryMode = null;
		String Pinblock = null;
		String track_55 = null;
		String TerminalID = null;
		String MerchantID = null;
		String BatchData = null;
		String BatchNum = null;

		String szTransMoney = null;

		SzTraceNum = ISO8583.TraceNo;
		BatchNum = ISO8583.NowBatchNum;
		TerminalID = MerchantEntity.getBindTermNo();
		MerchantID = MerchantEntity.getMchtNo();
		BatchData = BatchNum;

		// 金额
		szTransMoney = decimalFormat.format(dAmount * 100 / 100).replace(".",
				"");
		szTransMoney = String.format("%12s", szTransMoney).replace(" ", "0");
		Amount = szTransMoney;
		SzEntryMode = "";
		// 用户卡号
		Pan = track_data.get("PAN");

		// Every listed device except 60 takes the first three characters of SzEntryMode, so the
		// map must contain that key with at least three characters.
		switch (DeviceType) {
		case 10:
		case 20:
		case 30:
			SzEntryMode = track_data.get("SzEntryMode").substring(0, 3);
			break;
		case 40:
		case 50:
			SzEntryMode = track_data.get("SzEntryMode").substring(0, 3);
			Utils.LogShow("1_22", SzEntryMode);
			break;
		case 56:
			SzEntryMode = track_data.get("SzEntryMode").substring(0, 3);
			break;
		case 60:
			SzEntryMode = "071";
			break;
		default:
			SzEntryMode = "";
			break;
		}

		String ExpmonthYear = null;
		// Unlike the packing method, this one calls length() directly, so ExpireDate must be
		// present in the map, even if empty.
		if (track_data.get("ExpireDate").length() > 0) {
			ExpmonthYear = track_data.get("ExpireDate").substring(0, 4);
			iso8583.putString(14, ExpmonthYear);// 有效期

		} else {
			ExpmonthYear = "";
		}
		if (bPringLog) {
			Utils.LogShow("c14:", ExpmonthYear);
		}
		if (Utils.isNotEmpty(track_data.get("Track55"))) {
			track_55 = track_data.get("Track55");
			if (track_55.length() > 0) {
				if (Utils.isNotEmpty(track_data.get("PanSeqNo"))) {
					PanSeqNo = track_data.get("PanSeqNo");
				} else {
					PanSeqNo = "";
				}
				// Saves a receipt tag for later use: "FF2F03", then PanSeqNo passed through
				// stringAddZero to width 3 and then through String2Ascii.
				ReciptTradeDataPackage.FF2F = "FF2F03"
						+ Utils.String2Ascii(
								Utils.stringAddZero(PanSeqNo, 3), 0);
				// Field 23 is set even when PanSeqNo fell back to an empty string.
				iso8583.putString(23, PanSeqNo);
				iso8583.putString(55, track_55);
				if (bPringLog) {
					Utils.LogShow("55域", track_55);
				}
				// The raw IC data is also saved for the receipt.
				ReciptTradeDataPackage.FF55 = track_55;
			}
		}
		iso8583.putString(22, SzEntryMode);
		Utils.LogShow("C22", SzEntryMode);
		// Same PIN rule as in the packing method: a third entry-mode character of "1" adds fields
		// 26 and 53 with PIN values, plus field 52 when a PIN block exists.
		if (SzEntryMode.substring(2, 3).equals("1")) {
			iso8583.putString(26, "12");
			if (Utils.isNotEmpty(track_data.get("Pinblock"))) {
				Pinblock = track_data.get("Pinblock");
				if (bPringLog) {
					Utils.LogShow("C52", Pinblock);
				}
				iso8583.putString(52, Pinblock);
			}
			iso8583.putString(53, "2600000000000000");
		} else {
			iso8583.putString(53, "0600000000000000");
		}
		iso8583.putString(0, "0200");
		Utils.LogShow("0:", "0200");
		iso8583.putString(2, Pan);
		if (bPringLog) {
			Utils.LogShow("2:", Pan);
		}
		// 交易处理码
		if (ProtocolType == 0 || ProtocolType == 1) {
			iso8583.putString(3, "000000");
			Utils.LogShow("3:", "000000");
		} else if (ProtocolType == 2) {
			if (DeviceType >= 10) {
				iso8583.putString(3, "000000");
			} else {
				iso8583.putString(3, "190000");
			}
		}
		iso8583.putString(4, Amount);
		Utils.LogShow("4:", Amount);
		iso8583.putString(11, SzTraceNum);
		Utils.LogShow("11:", SzTraceNum);
		// Field 25 is chosen by protocol first: layouts 0 and 1 always send "00", while layout 2
		// sends "00" or "82" depending on DeviceType.
		if (ProtocolType == 0 || ProtocolType == 1) {
			String ServerCode = "00";
			iso8583.putString(25, ServerCode);
			Utils.LogShow("25:", ServerCode);
		} else if (ProtocolType == 2) {
			if (DeviceType >= 10) {
				String ServerCode = "00";
				iso8583.putString(25, ServerCode);
			} else {
				String ServerCode = "82";
				iso8583.putString(25, ServerCode);
			}
		}

		iso8583.putString(41, TerminalID);
		Utils.LogShow("41:", TerminalID);
		iso8583.putString(42, MerchantID);
		Utils.LogShow("42:", MerchantID);
		iso8583.putString(49, "156");
		Utils.LogShow("49:", "156");
		// Field 60 follows the same four cases, in the same order, as the packing method, so both
		// messages carry the same value.
		if (MerchantEntity.getFeesetting() == 20) {
			iso8583.putString(60, "22" + BatchData + "000"
					+ MerchantEntity.getFeesetting());
		} else if (Utils.isNotEmpty(MerchantEntity.getOrganizationNo())
				&& Utils.isNotEmpty(MerchantEntity.getOrganizationTerNo())) {
			iso8583.putString(60, "22" + BatchData + "05019"
					+ MerchantEntity.getOrganizationNo()
					+ MerchantEntity.getOrganizationTerNo());
			Utils.LogShow(
					"60:",
					"22"
							+ BatchData
							+ "05019"
							+ MerchantEntity.getOrganizationNo()
							+ MerchantEntity.getOrganizationTerNo());
		} else if (Utils.isNotEmpty(MerchantEntity.getFeeSelect())) {
			iso8583.putString(60, "22" + BatchData + "050"
					+ MerchantEntity.getFeesetting()
					+ MerchantEntity.getAreaCode());
			Utils.LogShow(
					"60:",
					"22" + BatchData + "050"
							+ MerchantEntity.getFeesetting()
							+ MerchantEntity.getAreaCode());
		} else {
			iso8583.putString(60, "22" + BatchData + "00010");
		}
		// This sets field 14 again to the same four characters stored above, leaving its value
		// unchanged.
		if (ExpmonthYear.length() > 0) {
			iso8583.putString(14, ExpmonthYear.substring(0, 4));// 有效期
		}

		// Layout 2 carries encrypted track data with the same length cut and odd-length padding as
		// the packing method. Encrytrack2 and Encrytrack2len must be present.
		if (ProtocolType == 2) {
			String c35 = track_data.get("Encrytrack2");
			Integer len = Integer.parseInt(track_data.get("Encrytrack2len"));
			Utils.LogShow("c35lenth", "" + len);
			if (bPringLog) {
				Utils.LogShow("c35", "" + c35);
			}
			if (c35.length() > 0) {
				iso8583.putString(35, c35.substring(0, len));
			}
			if (track_data.get("Encrytrack3") != null) {
				String c36 = track_data.get("Encrytrack3");
				if (Utils.isNotEmpty(track_data.get("Encrytrack3len"))) {
					Integer.parseInt(track_data.get("Encrytrack3len"));
				}
				if (bPringLog) {
					Utils.LogShow("36:", c36);
				}
				if (c36.length() > 0) {
					if (c36.length() % 2 != 0) {
						c36 = c36 + "0";
					}
					iso8583.putString(36, c36);

				}
			}

		}
		// For layout 0, the key in field 62 is recomputed here. The packing method derives it the
		// same way, so the two agree while ParmInfoEntity is unchanged in between.
		if (ProtocolType == 0) {
			String workekey_yj = DESedeTool.DES_3_new(
					ParmInfoEntity.getRandom(), ParmInfoEntity.getkey3(), 0);
			iso8583.putString(62, workekey_yj);
		}
		Utils.LogShow("MerchantEntity.getFeesetting() ", ""
				+ MerchantEntity.getFeesetting());
		if (MerchantEntity.getFeesetting() >= 20) {
			if (Utils.isNotEmpty(MerchantEntity.getOrganizationNo())
					&& Utils.isNotEmpty(MerchantEntity.getOrganizationTerNo())) {
				iso8583.putString(
						63,
						"19"
								+ MerchantEntity.getFeesetting()
								+ "000000000000000000000000000"
								+ MerchantEntity.getOrganizationNo()
								+ MerchantEntity.getOrganizationTerNo());
			} else {
				iso8583.putString(
						63,
						"10"
								+ MerchantEntity.getFeesetting()
								+ "00000000000000000000000000000000000000000000000000");
			}
		} else if (MerchantEntity.getFeesetting() == 19) {
			iso8583.putString(63, "1900000000000000000000000000000"
					+ MerchantEntity.getOrganizationNo()
					+ MerchantEntity.getOrganizationTerNo());
		} else {
			iso8583.putString(63,
					"100000000000000000000000000000000000000000000000000000");
		}
		// The caller's MAC is placed as given. The MAC itself is computed outside this class from
		// the packing method's output.
		iso8583.putString(64, ReqMac);

		byte[] data = null;
		try {
			data = iso8583.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ISO8583Utils.Response8583 iso = SocketConnectionUtil.soketconnection(data,
				DeviceType);
		// On connection failure the method returns null without recording a message.
		if (!iso.getIsSuccess()) {
			return null;
		}
		return iso.getResponse();

	}

	/**
	 * 扫码交易
	 * 
	 * @param track_data
	 * @return
	 */
	public static Map<Integer, String> QRBarConsumer(Double dAmount,
			Map<String, String> track_data) {
		// Sends a QR-code payment in which the message type, processing code, local time and date,
		// currency, and fields 63 and 64 come straight from the caller's map under the keys F00 to
		// F64. Only the amount, trace number, terminal number and merchant number come from local
		// state. No MAC is computed here: F64 is sent as supplied.
		ISO8583Utils iso8583 = new ISO8583Utils();
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String MTI = null;
		String ProcessCode = null;
		String Amount = null;
		String SzTraceNum = null;
		String TerminalID = null;
		String MerchantID = null;
		String BatchNum = null;
		String LocalTime = null;
		String LocalDate = null;
		String CurrencyType = null;

		String szTransMoney = null;
		SzTraceNum = ISO8583.TraceNo;
		BatchNum = ISO8583.NowBatchNum;
		TerminalID = MerchantEntity.getBindTermNo();
		MerchantID = MerchantEntity.getMchtNo();
		// 金额
		szTransMoney = decimalFormat.format(dAmount * 100 / 100).replace(".",
				"");
		szTransMoney = String.format("%12s", szTransMoney).replace(" ", "0");
		// 报文头
		MTI = track_data.get("F00");
		ProcessCode = track_data.get("F03");
		Amount = szTransMoney;
		LocalTime = track_data.get("F12");
		LocalDate = track_data.get("F13");
		CurrencyType = track_data.get("F49");
		String DOUBLE63 = track_data.get("F63");
		String DOUBLE64 = track_data.get("F64");
		iso8583.putString(0, MTI);
		iso8583.putString(3, ProcessCode);
		iso8583.putString(4, Amount);
		iso8583.putString(11, SzTraceNum);
		iso8583.putString(12, LocalTime);
		iso8583.putString(13, LocalDate);
		iso8583.putString(41, TerminalID);
		iso8583.putString(42, MerchantID);
		iso8583.putString(49, CurrencyType);
		iso8583.putString(63, DOUBLE63);
		iso8583.putString(64, DOUBLE64);

		byte[] data = null;
		try {
			data = iso8583.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ISO8583Utils.Response8583 iso = SocketConnectionUtil.soketconnection(data,
				DeviceType);
		if (!iso.getIsSuccess()) {
			return null;
		}
		return iso.getResponse();
	}

	// 签购结果上送数据组装
	public static Map<Integer, String> ReceiptUpaLoad(double dAmount,
			Map<String, String> datapackmap, TradeInfo.FUNCTION TransType) {
		// Uploads a signed receipt as an 0820 message. The amount goes in field 4, the original
		// transaction's identifiers in fields 2, 11, 15, 37, 41 and 42, the signature data in
		// field 62, and receipt details encoded in field 55. It returns the response fields, or
		// null on connection failure.
		ISO8583Utils iso8583 = new ISO8583Utils();
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String szAbstract = "";
		// The description printed on the receipt is chosen from TransType; any function not listed
		// gets the generic text.
		if (TransType == TradeInfo.FUNCTION.RECHARGE) {// 消费
			szAbstract = "消费";
		} else if (TransType == TradeInfo.FUNCTION.CREPAY) {// 信用卡还款
			szAbstract = "交易凭证(信用卡还款)";
		} else if (TransType == TradeInfo.FUNCTION.BANKTRA) {// 转账
			szAbstract = "交易凭证(转账)";
		} else if (TransType == TradeInfo.FUNCTION.TRANSCANCEL) {// 撤销
			szAbstract = "撤销(VOID)";
		} else {
			szAbstract = "交易凭证";
		}
		datapackmap.get("F02");
		// Despite its name, this value is the amount in twelve-digit cents, for example 100 giving
		// "000000010000".
		String RetrivalNum = String.format("%12s", decimalFormat
				.format(dAmount * 100 / 100).replace(".", "")).replace(" ", "0");
		iso8583.putString(0, "0820");
		iso8583.putString(2, datapackmap.get("cardNo"));
		iso8583.putString(4, RetrivalNum);
		iso8583.putString(11, datapackmap.get("traceNo"));
		iso8583.putString(15, datapackmap.get("settleTradeDate"));
		iso8583.putString(37, datapackmap.get("refNo"));
		iso8583.putString(41, datapackmap.get("terminalNo"));
		iso8583.putString(42, datapackmap.get("merchantNo"));
		// Field 60 is "07" followed by the original batch number.
		iso8583.putString(60, "07" + datapackmap.get("batchNumber"));

		// FF55
		StringBuffer stringBuffer = new StringBuffer();
		byte[] szMerName = null, trade_desc_temp = null;
		byte Name_len = 0, Type_len = 0;
		try {
			// The merchant-name and description lengths are counts of GB2312 bytes, not
			// characters; for example, four Chinese characters give 8. A missing merchantName
			// throws NullPointerException here.
			szMerName = datapackmap.get("merchantName").getBytes("GB2312");
			trade_desc_temp = szAbstract.getBytes("GB2312");
			// The byte cast keeps only the low eight bits, so a single length byte covers at most
			// 255.
			Name_len = (byte) szMerName.length;
			Type_len = (byte) trade_desc_temp.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		stringBuffer.append("FF00");
		stringBuffer.append(Utils.byteToHexString(Name_len));
		stringBuffer.append(Utils.str2HexStr(datapackmap.get("merchantName"), 2));
		stringBuffer.append("FF01");
		stringBuffer.append(Utils.byteToHexString(Type_len));
		stringBuffer.append(Utils.str2HexStr(szAbstract, 2));
		// This entry has a fixed tag, length and value, and is always present.
		stringBuffer.append("FF020101");
		if (Utils.isNotEmpty(datapackmap.get("acqNo"))) {
			int sz_len = 0;
			// Unlike the name and description, these lengths use the platform default encoding and
			// are written with mode 1 of str2HexStr.
			sz_len = datapackmap.get("acqNo").getBytes().length;
			stringBuffer.append("FF03");
			stringBuffer.append(Utils.byteToHexString((byte) sz_len));
			stringBuffer.append(Utils.str2HexStr(datapackmap.get("acqNo"), 1));
		}
		if (Utils.isNotEmpty(datapackmap.get("issNo"))) {
			int sz_len = 0;
			sz_len = datapackmap.get("issNo").getBytes().length;

			stringBuffer.append("FF04");
			stringBuffer.append(Utils.byteToHexString((byte) sz_len));
			stringBuffer.append(Utils.str2HexStr(datapackmap.get("issNo"), 1));
		}

		if (Utils.isNotEmpty(datapackmap.get("expDate"))) {
			int sz_len = 0;
			sz_len = datapackmap.get("expDate").getBytes().length;
			stringBuffer.append("FF05");
			stringBuffer.append(Utils.byteToHexString((byte) sz_len));
			stringBuffer.append(Utils.str2HexStr(datapackmap.get("expDate"), 1));
		}
		if (Utils.isNotEmpty(datapackmap.get("tradeDate"))) {
			// 交易日期固定按7字节长度上送
			stringBuffer.append("FF06");
			stringBuffer.append("07");
			stringBuffer.append(datapackmap.get("tradeDate"));
		}
		if (Utils.isNotEmpty(datapackmap.get("authNo"))) {
			int sz_len = 0;
			sz_len = datapackmap.get("authNo").getBytes().length;
			stringBuffer.append("FF07");
			stringBuffer.append(Utils.byteToHexString((byte) sz_len));
			stringBuffer.append(Utils.str2HexStr(datapackmap.get("authNo"), 1));
		}

		// The FF20 to FF2F entries arrive already encoded and are appended unchanged, in this
		// fixed order. Absent or empty ones are skipped.
		if (Utils.isNotEmpty(datapackmap.get("FF20"))) {
			stringBuffer.append(datapackmap.get("FF20"));
		}
		if (Utils.isNotEmpty(datapackmap.get("FF21"))) {
			stringBuffer.append(datapackmap.get("FF21"));
		}

		if (Utils.isNotEmpty(datapackmap.get("FF22"))) {
			stringBuffer.append(datapackmap.get("FF22"));
		}
		if (Utils.isNotEmpty(datapackmap.get("FF23"))) {
			stringBuffer.append(datapackmap.get("FF23"));
		}
		if (Utils.isNotEmpty(datapackmap.get("FF26"))) {
			stringBuffer.append(datapackmap.get("FF26"));
		}
		if (Utils.isNotEmpty(datapackmap.get("FF27"))) {
			stringBuffer.append(datapackmap.get("FF27"));
		}
		if (Utils.isNotEmpty(datapackmap.get("FF28"))) {
			stringBuffer.append(datapackmap.get("FF28"));
		}
		if (Utils.isNotEmpty(datapackmap.get("FF29"))) {
			stringBuffer.append(datapackmap.get("FF29"));
		}
		if (Utils.isNotEmpty(datapackmap.get("FF2A"))) {
			stringBuffer.append(datapackmap.get("FF2A"));
		}
		if (Utils.isNotEmpty(datapackmap.get("FF2B"))) {
			stringBuffer.append(datapackmap.get("FF2B"));
		}
		if (Utils.isNotEmpty(datapackmap.get("FF2F"))) {
			stringBuffer.append(datapackmap.get("FF2F"));
		}
		iso8583.putString(55, stringBuffer.toString());
		iso8583.putString(62, datapackmap.get("signJbig"));
		byte[] data = null;
		try {
			data = iso8583.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null message is only logged, and the socket call still runs with it.
		if (data == null) {
			Utils.LogShow("data", "data is null");
		} else if (bPringLog) {
			try {
				Utils.LogShow("data", new String(data, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		ISO8583Utils.Response8583 iso = SocketConnectionUtil.soketconnection(data,
				DeviceType);
		if (!iso.getIsSuccess()) {
			return null;
		}
		return iso.getResponse();
	}

	/**
	 * @param dAmount
	 *            金额
	 * @param TraceNum
	 *            原凭证流水号
	 * @param BatchNum1
	 *            原批次号
	 * @param RefNum
	 *            参考号
	 * @param track_data
	 *            磁道信息
	 * @param ReqMac
	 *            报文MAC
	 * @return
	 */
	public static Map<Integer, String> BankCardSaleCancelIC(Double dAmount,
			String TraceNum, String BatchNum1, String RefNum,
			Map<String, String> track_data, String ReqMac) {
		// Sends the void of an IC-card sale, identified by the original batch and trace numbers
		// and the reference number. It returns the response fields, or null on connection failure.
		// Its fields must match BankCardSaleCancelICData, whose output is used to compute ReqMac.
		ISO8583Utils iso8583 = new ISO8583Utils();
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String Pan = null;
		String Amount = null;
		String SzTraceNum = null;
		String ExpireData = null;
		String PanSeqNo = null;
		String SzEntryMode = null;
		String Pinblock = null;
		String track_55 = null;
		String TerminalID = null;
		String MerchantID = null;
		String BatchNum = null;
		String RefData = null;
		String OrgTraceData = null;
		String OrgBatchData = null;

		String szTransMoney = null;

		// The new trace and batch numbers come from ParmInfoEntity, which SignIn fills, whereas
		// the sale builders read ISO8583.
		SzTraceNum = ParmInfoEntity.getTraceNo();
		BatchNum = ParmInfoEntity.getNowBatchNum();
		TerminalID = MerchantEntity.getBindTermNo();
		MerchantID = MerchantEntity.getMchtNo();

		// 金额
		szTransMoney = decimalFormat.format(dAmount * 100 / 100).replace(".",
				"");
		szTransMoney = String.format("%12s", szTransMoney).replace(" ", "0");
		Amount = szTransMoney;

		// 用户卡号
		Pan = track_data.get("PAN");

		SzEntryMode = track_data.get("SzEntryMode");
		SzEntryMode.substring(0, 3);
		ExpireData = track_data.get("ExpireDate");
		PanSeqNo = track_data.get("PanSeqNo");
		Pinblock = track_data.get("Pinblock");
		track_55 = track_data.get("Track55");
		RefData = RefNum;
		OrgTraceData = TraceNum;
		OrgBatchData = BatchNum1;

		iso8583.putString(0, "0200");
		iso8583.putString(2, Pan);
		// 交易处理码
		if (ProtocolType == 2) {
			iso8583.putString(3, "280000");
		} else if (ProtocolType == 0 || ProtocolType == 1) {
			iso8583.putString(3, "200000");
		}
		iso8583.putString(4, Amount);
		iso8583.putString(11, SzTraceNum);
		// ServiceCode
		String ServerCode = "82";
		iso8583.putString(25, ServerCode);
		// 参考号
		iso8583.putString(37, RefData);
		iso8583.putString(41, TerminalID);
		iso8583.putString(42, MerchantID);
		iso8583.putString(49, "156");
		iso8583.putString(53, "2600000000000000");
		// For example, batch "000002" gives field 60 "23" + "000002" + "0010" = "230000020010".
		iso8583.putString(60, "23" + BatchNum + "0010");
		// Field 61 is the original batch number followed by the original trace number; for
		// example, "000001" and "000123" give "000001000123".
		iso8583.putString(61, OrgBatchData + OrgTraceData);
		// For layout 1 this value is what gets sent. For layout 0 it is overwritten further down
		// by the encrypted random key, which is set last.
		if (ProtocolType == 0 || ProtocolType == 1) {
			iso8583.putString(62, "0200" + OrgTraceData + "0000000000");
		}
		// ExpireDate, Pinblock and Track55, plus the track keys of the active layout, must all be
		// present in the map. Each is read with length() and no null check.
		if (ExpireData.length() > 0) {
			iso8583.putString(14, ExpireData);// 有效期
		}
		if (Pinblock.length() > 0) {
			iso8583.putString(26, "12");
			iso8583.putString(52, Pinblock);
		}
		if (ProtocolType == 2) {
			String c35 = track_data.get("Encrytrack2");
			if (c35.length() > 0) {
				iso8583.putString(35, c35);
			}

			String c36 = track_data.get("Encrytrack3");
			if (c36.length() > 0) {
				iso8583.putString(36, c36);
			}
		} else if (ProtocolType == 0 || ProtocolType == 1) {
			// A track 2 longer than 37 characters is cut to 37 and gets an "F" added, giving 38
			// characters.
			String track2 = track_data.get("Track2");
			if (track2.length() > 37) {
				track2 = track2.substring(0, 37) + "F";// 截取前37个+F
			}
			// The stored data key is decrypted under the main key in mode 1. The result, held in
			// Mackey, is the key magneticEncrypt uses for both tracks.
			String key3 = ParmInfoEntity.getMainkey();
			String Zekkey = ParmInfoEntity.getZekKey();
			String Mackey = DESedeTool.DES_3_new(Zekkey, key3, 1);
			if (track2.length() > 0) {
				String c35data = ISO8583Tool.magneticEncrypt(Mackey, track2);
				iso8583.putString(35, c35data);
			}
			String Track3 = track_data.get("Track3");
			// Track 3 is capped at 104 characters before encryption.
			if (Track3.length() > 104) {
				Track3 = Track3.substring(0, 104);
			}
			if (Track3.length() > 0) {
				String c36data = ISO8583Tool.magneticEncrypt(Mackey, Track3);
				iso8583.putString(36, c36data);
			}
		}

		// Field 22 is four characters here. IC data with a PIN gives "0510", IC data without one
		// "0500". Without IC data it is "0210" with a PIN and "0220" without.
		if (track_55.length() > 0) {
			iso8583.putString(23, PanSeqNo);// 卡序列号
			iso8583.putString(55, track_55);
			iso8583.putString(22, Pinblock.length() > 0 ? "0510" : "0500");
		} else {
			iso8583.putString(22, Pinblock.length() > 0 ? "0210" : "0220");
		}
		if (ProtocolType == 0) {
			String key3 = ParmInfoEntity.getkey3();
			String str_item = ParmInfoEntity.getRandom();
			String workekey_yj = DESedeTool.DES_3_new(str_item, key3, 0);
			iso8583.putString(62, workekey_yj);
		}
		iso8583.putString(64, ReqMac);
		byte[] data = null;
		try {
			data = iso8583.toISO8583();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (data == null) {
			Utils.LogShow("data", "data is null");
		} else if (bPringLog) {
			try {
				Utils.LogShow("data", new String(data, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		ISO8583Utils.Response8583 iso = SocketConnectionUtil.soketconnection(data,
				DeviceType);
		if (!iso.getIsSuccess()) {
			return null;
		}
		return iso.getResponse();
	}

	/**
	 * Packs the same void message as BankCardSaleCancelIC, without field 64, and returns the
	 * packed bytes after the first 13 as input for the MAC. It reads the same state, so calling it
	 * immediately before the sending method yields matching fields.
	 */
	public static ByteArrayOutputStream BankCardSaleCancelICData(
			Double dAmount, String TraceNum, String BatchNum1, String RefNum,
			Map<String, String> track_data) {
		ISO8583Utils iso8583 = new ISO8583Utils();
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String Pan = null;
		String Amount = null;
		String SzTraceNum = null;
		String ExpireData = null;
		String PanSeqNo = null;
		String SzEntryMode = null;
		String Pinblock = null;
		String track_55 = null;
		String TerminalID = null;
		String MerchantID = null;
		String BatchNum = null;
		String RefData = null;
		String OrgTraceData = null;
		String OrgBatchData = null;

		String szTransMoney = null;

		// The trace and batch numbers come from ParmInfoEntity, as in the sending method, so the
		// MAC covers the same values.
		SzTraceNum = ParmInfoEntity.getTraceNo();
		BatchNum = ParmInfoEntity.getNowBatchNum();
		TerminalID = MerchantEntity.getBindTermNo();
		MerchantID = MerchantEntity.getMchtNo();

		// 金额
		szTransMoney = decimalFormat.format(dAmount * 100 / 100).replace(".",
				"");
		szTransMoney = String.format("%12s", szTransMoney).replace(" ", "0");
		Amount = szTransMoney;

		Pan = track_data.get("PAN");

		SzEntryMode = track_data.get("SzEntryMode");
		if (SzEntryMode.length() > 3) {
			SzEntryMode = SzEntryMode.substring(0, 3);
		}
		ExpireData = track_data.get("ExpireDate");
		PanSeqNo = track_data.get("PanSeqNo");
		Pinblock = track_data.get("Pinblock");
		track_55 = track_data.get("Track55");
		RefData = RefNum;
		OrgTraceData = TraceNum;
		OrgBatchData = BatchNum1;

		iso8583.putString(0, "0200");

		iso8583.putString(2, Pan);
		if (ProtocolType == 2) {
			iso8583.putString(3, "280000");
		} else if (ProtocolType == 0 || ProtocolType == 1) {
			iso8583.putString(3, "200000");
		}

		iso8583.putString(4, Amount);

		iso8583.putString(11, SzTraceNum);

		String ServerCode = "82";
		iso8583.putString(25, ServerCode);

		iso8583.putString(37, RefData);

		iso8583.putString(41, TerminalID);

		iso8583.putString(42, MerchantID);

		iso8583.putString(49, "156");

		iso8583.putString(53, "2600000000000000");

		// The field 60 format is the same as the sending method's: "23", the batch number, then
		// "0010".
		iso8583.putString(60, "23" + BatchNum + "0010");

		iso8583.putString(61, OrgBatchData + OrgTraceData);
		// For layout 0 this field is overwritten below, in the same order as in the sending
		// method.
		if (ProtocolType == 0 || ProtocolType == 1) {
			iso8583.putString(62, "0200" + OrgTraceData + "0000000000");
		}

		if (ExpireData.length() > 0) {
			iso8583.putString(14, ExpireData);// 有效期

		}
		if (Pinblock.length() > 0) {
			iso8583.putString(26, "12");
			iso8583.putString(52, Pinblock);
		}
		if (ProtocolType == 2) {
			String c35 = track_data.get("Encrytrack2");
			if (c35.length() > 0) {
				iso8583.putString(35, c35);
			}

			String c36 = track_data.get("Encrytrack3");
			if (c36.length() > 0) {
				iso8583.putString(36, c36);
			}
		} else if (ProtocolType == 0 || ProtocolType == 1) {
			// Track cutting and encryption are the same as in the sending method, so the encrypted
			// tracks, and hence the MAC input, agree as long as the stored keys are unchanged.
			String track2 = track_data.get("Track2");
			if (track2.length() > 37) {
				track2 = track2.substring(0, 37) + "F";
			}
			String key3 = ParmInfoEntity.getMainkey();
			String Zekkey = ParmInfoEntity.getZekKey();
			String Mackey = DESedeTool.DES_3_new(Zekkey, key3, 1);
			if (track2.length() > 0) {
				String c35data = ISO8583Tool.magneticEncrypt(Mackey, track2);
				iso8583.putString(35, c35data);
			}
			String Track3 = track_data.get("Track3");
			if (Track3.length() > 104) {
				Track3 = Track3.substring(0, 104);
			}
			if (Track3.length() > 0) {
				String c36data = ISO8583Tool.magneticEncrypt(Mackey, Track3);
				iso8583.putString(36, c36data);
			}
		}

		// Field 22 values are the same as in the sending method: "0510", "0500", "0210" or "0220".
		if (track_55.length() > 0) {
			iso8583.putString(23, PanSeqNo);
			iso8583.putString(55, track_55);
			iso8583.putString(22, Pinblock.length() > 0 ? "0510" : "0500");
		} else {
			iso8583.putString(22, Pinblock.length() > 0 ? "0210" : "0220");
		}
		if (ProtocolType == 0) {
			String key3 = ParmInfoEntity.getkey3();
			String str_item = ParmInfoEntity.getRandom();
			String workekey_yj = DESedeTool.DES_3_new(str_item, key3, 0);
			iso8583.putString(62, workekey_yj);
		}
		// Any packing failure gives a new empty stream, so the caller then computes a MAC over
		// zero bytes.
		try {
			ByteArrayOutputStream dataout = new ByteArrayOutputStream();
			byte[] data = iso8583.toISO8583_64();
			dataout.write(data, 13, data.length - 13);

			ByteUtils.printHexStr(dataout.toByteArray(), "组装mac的内容:");
			return dataout;
		} catch (IOException e) {

			e.printStackTrace();
			return new ByteArrayOutputStream();
		}

	}

	/**
	 * 读卡余额查询
	 * 
	 * @param track_data
	 * @return
	 */
	public static ByteArrayOutputStream PackDataBankTransQuery(
			Map<String, String> track_data) {
		// Builds balance-query MAC input with the same 13-byte prefix drop as the consume builder.
		// ExpireDate and Pinblock must be present.
		Utils.LogShow("交易类型", "查询余额（读卡）");
		// Trace and batch numbers here come from ISO8583. The sending method BankTransQuery reads
		// them from ParmInfoEntity, so both sources must hold the same values for the MAC to
		// match.
		String SzTraceNum = ISO8583.TraceNo;
		String BatchNum = ISO8583.NowBatchNum;
		String TerminalID = MerchantEntity.getBindTermNo();
		String MerchantID = MerchantEntity.getMchtNo();

		ISO8583Utils iso8583MSG = new ISO8583Utils();
		String Pan = null;
		String ExpireData = null;
		String PanSeqNo = null;
		String SzEntryMode = "";
		String Pinblock = null;
		String track_55 = null;

		Pan = track_data.get("PAN");

		// Only devices 10, 30 and 50 get an entry mode. Device 50 builds it from CardType and
		// PinFlag: for example, CardType "1" with PinFlag "1" gives "05" + "1" = "051", and
		// CardType "2" with PinFlag "0" gives "020". CardType and PinFlag must both be present.
		switch (DeviceType) {
		case 10:
			SzEntryMode = track_data.get("SzEntryMode").substring(0, 3);
			break;
		case 30:
			SzEntryMode = track_data.get("SzEntryMode").substring(0, 3);
			Utils.LogShow("1_22", SzEntryMode);
			break;
		case 50:
			if (track_data.get("CardType").equals("1")) {
				SzEntryMode = "05";
			} else {
				SzEntryMode = "02";
			}
			if (track_data.get("PinFlag").equals("1")) {
				SzEntryMode = SzEntryMode + "1";
			} else {
				SzEntryMode = SzEntryMode + "0";
			}
			break;
		default:
			SzEntryMode = "";
			break;
		}

		PanSeqNo = track_data.get("PanSeqNo");

		Pinblock = track_data.get("Pinblock");
		// Field 22 is set only when the map has a Track55 key. Non-empty IC data gives "051" or
		// "050", depending on whether Pinblock is non-null. An empty Track55 gives the device's
		// entry mode. A missing key leaves field 22 unset.
		if (track_data.get("Track55") != null) {
			track_55 = track_data.get("Track55");
			if (track_55.length() > 0) {
				iso8583MSG.putString(23, PanSeqNo);
				iso8583MSG.putString(55, track_55);
				iso8583MSG.putString(22, Pinblock != null ? "051" : "050");
				Utils.LogShow("55   22", Pinblock != null ? "051" : "050");
			} else {
				iso8583MSG.putString(22, SzEntryMode);
			}
		}
		Utils.LogShow("2_22", SzEntryMode);

		ExpireData = track_data.get("ExpireDate");
		iso8583MSG.putString(0, "0200");
		iso8583MSG.putString(2, Pan);

		// A balance query has no amount field. The processing code is "300000" for layout 2 and
		// "000000" for layouts 0 and 1.
		if (ProtocolType == 2) {
			iso8583MSG.putString(3, "300000");
		} else if (ProtocolType == 0 || ProtocolType == 1) {
			iso8583MSG.putString(3, "000000");
		}

		iso8583MSG.putString(11, SzTraceNum);

		// Field 25 for a query is the reverse of the sale pairing: "00" for layout 2 and "82" for
		// layouts 0 and 1.
		if (ProtocolType == 2) {
			iso8583MSG.putString(25, "00");
		} else if (ProtocolType == 0 || ProtocolType == 1) {
			iso8583MSG.putString(25, "82");
		}
		iso8583MSG.putString(41, TerminalID);

		iso8583MSG.putString(42, MerchantID);

		iso8583MSG.putString(49, "156");
		iso8583MSG.putString(53, "2600000000000000");
		// Field 60 is "01", then the batch number, then "0501000"; for example, batch "000001"
		// gives "010000010501000".
		iso8583MSG.putString(60, "01" + BatchNum + "0501000");
		Utils.LogShow("60:", "01" + BatchNum + "05010");
		if (ExpireData.length() > 0) {
			iso8583MSG.putString(14, ExpireData);// 有效期
		}
		if (Pinblock.length() > 0) {
			iso8583MSG.putString(26, "12");
			iso8583MSG.putString(52, Pinblock);
		}
		// Only layout 2 carries track data here. Encrytrack2 must be present, while Encrytrack3 is
		// optional.
		if (ProtocolType == 2) {
			String c35 = track_data.get("Encrytrack2");
			if (c35.length() > 0) {
				c35.substring(2, c35.length());
				iso8583MSG.putString(35, c35);
			}

			if (track_data.get("Encrytrack3") != null) {
				String c36 = track_data.get("Encrytrack3");
				if (bPringLog) {
					Utils.LogShow("36:", c36);
				}
				if (c36.length() > 0) {
					c36.substring(4, c36.length());
					iso8583MSG.putString(36, c36);
				}
			}

		}

		byte[] data = null;
		ByteArrayOutputStream dataout = new ByteArrayOutputStream();

		try {
			// If packing throws, the stream comes back empty.
			data = iso8583MSG.toISO8583_64();
			dataout.write(data, 13, data.length - 13);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return dataout;

	}

	/**
	 * 银行余额查询
	 * 
	 * @param track_data
	 * @param Mac
	 * @return
	 */
	public static Map<Integer, String> BankTransQuery(
			Map<String, String> track_data, String Mac) {

		// Sends the balance query with the caller's MAC and returns the response fields, or null
		// on connection failure. Its field values must match PackDataBankTransQuery's output, over
		// which the MAC was computed.
		Utils.LogShow("交易类型", "查询余额");
		String SzTraceNum = ParmInfoEntity.getTraceNo();
		String BatchNum = ParmInfoEntity.getNowBatchNum();
		ParmInfoEntity.getMackey();
		String TerminalID = MerchantEntity.getBindTermNo();
		String MerchantID = MerchantEntity.getMchtNo();
		ISO8583Utils iso8583 = new ISO8583Utils();
		String Pan = null;
		String PanSeqNo = null;
		String SzEntryMode = "";
		String Pinblock = null;
		String track_55 = null;
		Pan = track_data.get("PAN");

		// Each device case also decides the IC data. Device 10 takes Track55 as given, so the map
		// must contain it or the length check below throws. Device 30 treats a missing key as
		// empty. Device 50 uses Track55 only for CardType "1". Other devices send no IC data.
		switch (DeviceType) {
		case 10:
			SzEntryMode = track_data.get("SzEntryMode").substring(0, 3);
			track_55 = track_data.get("Track55");
			break;
		case 30:
			SzEntryMode = track_data.get("SzEntryMode").substring(0, 3);
			if (track_data.get("Track55") != null) {
				track_55 = track_data.get("Track55");
			} else {
				track_55 = "";
			}
			break;
		case 50:
			if (track_data.get("CardType").equals("1")) {
				track_55 = track_data.get("Track55");
				SzEntryMode = "05";
			} else {
				SzEntryMode = "02";
				track_55 = "";
			}
			if (track_data.get("PinFlag").equals("1")) {
				SzEntryMode = SzEntryMode + "1";
			} else {
				SzEntryMode = SzEntryMode + "0";
			}
			break;
		default:
			SzEntryMode = "";
			track_55 = "";
			break;
		}

		// ExpireDate must be present, because its length is read without a null check. Only its
		// first four characters are sent.
		String ExpmonthYear = null;
		ExpmonthYear = track_data.get("ExpireDate");
		if (bPringLog) {
			Utils.LogShow("c14:", ExpmonthYear);
		}
		// A missing PanSeqNo or Pinblock becomes an empty string, so the length checks below treat
		// it as absent.
		if ((track_data.get("PanSeqNo")) != null) {
			PanSeqNo = track_data.get("PanSeqNo");
		} else {
			PanSeqNo = "";
		}
		if ((track_data.get("Pinblock")) != null) {
			Pinblock = track_data.get("Pinblock");
		} else {
			Pinblock = "";
		}
		iso8583.putString(0, "0200");
		Utils.LogShow("0:", "0200");
		iso8583.putString(2, Pan);
		if (bPringLog) {
			Utils.LogShow("2:", Pan);
		}
		if (ProtocolType == 0 || ProtocolType == 1) {
			iso8583.putString(3, "000000");
			Utils.LogShow("3:", "000000");
		} else if (ProtocolType == 2) {
			iso8583.putString(3, "300000");
			Utils.LogShow("3:", "300000");
		}
		iso8583.putString(11, SzTraceNum);
		Utils.LogShow("11:", SzTraceNum);

		if (ProtocolType == 0 || ProtocolType == 1) {
			iso8583.putString(25, "82");
			Utils.LogShow("25:", "82");
		} else if (ProtocolType == 2) {
			iso8583.putString(25, "00");
			Utils.LogShow("25:", "00");
		}

		iso8583.putString(41, TerminalID);
		Utils.LogShow("41:", TerminalID);
		iso8583.putString(42, MerchantID);
		Utils.LogShow("42:", MerchantID);
		iso8583.putString(49, "156");
		Utils.LogShow("49:", "156");
		iso8583.putString(53, "2600000000000000");
		Utils.LogShow("53:", "2600000000000000");
		iso8583.putString(60, "01" + BatchNum + "0501000");
		Utils.LogShow("60:", "01" + BatchNum + "05010");
		if (ExpmonthYear.length() > 0) {
			iso8583.putString(14, ExpmonthYear.substring(0, 4));// 有效期
		}
		if (Pinblock.length() > 0) {
			iso8583.putString(26, "12");
			iso8583.putString(52, Pinblock);
		}

		if (ProtocolType == 2) {
			String c35 = track_data.get("Encrytrack2");
			if (c35.length() > 0) {
				c35.substring(2, c35.length());
				iso8583.putString(35, c35);
			}

			if (track_data.get("Encrytrack3") != null) {
				String c36 = track_data.get("Encrytrack3");
				if (c36.length() > 0) {
					c36.substring(4, c36.length());
					iso8583.putString(36, c36);
				}
			}

		}

		// With IC data, field 22 is "051" or "050", depending on whether the PIN block is
		// non-empty. Without IC data, it is the device's entry mode.
		if (track_55.length() > 0) {
			iso8583.putString(23, PanSeqNo);// 卡序列号
			iso8583.putString(55, track_55);
			iso8583.putString(22, Pinblock.length() > 0 ? "051" : "050");
			Utils.LogShow("22:", Pinblock.length() > 0 ? "051" : "050");
		} else {
			iso8583.putString(22, SzEntryMode);
			Utils.LogShow("22:", Pinblock != null ? "021" : "022");
		}

		// The MAC is placed as supplied. It is expected to come from PackDataBankTransQuery's
		// output.
		iso8583.putString(64, Mac);
		byte[] data = null;
		try {
			data = iso8583.toISO8583();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ISO8583Utils.Response8583 iso = SocketConnectionUtil.soketconnection(data,
				DeviceType);
		if (!iso.getIsSuccess()) {
			return null;
		}
		return iso.getResponse();
	}

	public static void main(String[] args) {

	}

}

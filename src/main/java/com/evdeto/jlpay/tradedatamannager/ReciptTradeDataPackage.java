/*
 * Holds one acquiring transaction's receipt data in static fields shared across the process and
 * flattens it into a string map. The fields keep their values until resetTradeDataParams nulls
 * them, so data from an earlier transaction remains unless it is called first. ReceiptData2Map
 * copies each field under its own name, returns false at the first missing required field, and
 * once all are present calls compositeF55Data to derive the FF tags from FF55. initFFXX builds
 * each derived tag by prefixing its tag name.
 */
package com.evdeto.jlpay.tradedatamannager;

import com.evdeto.jltpay.utils.Utils;

import java.util.Map;

/**
 * 包装收单交易所需要的数据
 */
public class ReciptTradeDataPackage {
	//卡号
	public  static String cardNo;
	//流水
	public  static String traceNo;
	//批次号
	public  static String batchNumber;
	//收单行
	public  static String acqNo;
	//有效期
	public  static String expDate;
	//发卡行号
	public  static String issNo;
	//商户名
	public static String merchantName;
	//终端号
	public 	static String terminalNo;
	//商户号
	public  static String merchantNo;
	//交易日期
	public  static String tradeDate;
	//交易参考号
	public  static String refNo;
	//授权码
	public  static String authNo;
	//结算日期
	public static String settleTradeDate;
	//交易类型
	public static String tradeTpye;
	//响应码
	public static String responseCode;

	public static String signJbig;
	//55域数据
	public static String FF55;
	//由55域拆分组合出的标签数据
	public static String FF20;
	public static String FF21;
	public static String FF22;
	public static String FF23;
	public static String FF26;
	public static String FF27;
	public static String FF28;
	public static String FF29;
	public static String FF2A;
	public static String FF2B;
	public static String FF2F;


	/**
	 * Nulls every static field including the derived tags; compositeF55Data leaves fields
	 * untouched when FF55 is empty and sets FF20/FF21 only when FF22 is non-empty, so without this
	 * they can carry over from a previous card.
	 */
	public static void resetTradeDataParams() {
		cardNo = null;
		traceNo = null;
		settleTradeDate = null;
		refNo = null;
		responseCode = null;
		terminalNo = null;
		merchantNo = null;
		tradeDate = null;
		expDate = null;
		authNo = null;
		batchNumber = null;

		issNo = null;
		acqNo = null;
		merchantName = null;
		tradeTpye = null;
		signJbig = null;
		FF55 = null;
		FF20 = null;
		FF21 = null;
		FF22 = null;
		FF23 = null;
		FF26 = null;
		FF27 = null;
		FF28 = null;
		FF29 = null;
		FF2A = null;
		FF2B = null;
		FF2F = null;
	}


	/**
	 * Returns false at the first empty required field after storing "" for it, leaving later keys
	 * out of the map. Example: cardNo, traceNo and acqNo set but expDate null gives those three
	 * entries plus expDate="" and false.
	 */
	public static boolean  ReceiptData2Map(Map<String,String> tradeParams) {


		if(Utils.isNotEmpty(cardNo)) {
			tradeParams.put("cardNo", cardNo);
			Utils.LogShow("cardNo",cardNo);
		}else {
			tradeParams.put("cardNo","");
			return false; }
		if(Utils.isNotEmpty(traceNo)) {
			tradeParams.put("traceNo", traceNo);
			Utils.LogShow("traceNo",traceNo);
		}else {
			tradeParams.put("traceNo","");
			return false; }
		if(Utils.isNotEmpty(acqNo)) {
			tradeParams.put("acqNo" ,acqNo);
			Utils.LogShow("acqNo",acqNo);
		}else {
			tradeParams.put("acqNo" ,"");
			return false; }
		if(Utils.isNotEmpty(expDate)) {
			tradeParams.put("expDate", expDate);
			Utils.LogShow("expDate",expDate);
		}else {
			tradeParams.put("expDate", "");
			return false; }
		if(Utils.isNotEmpty(issNo)) {
			tradeParams.put("issNo" , issNo);
			Utils.LogShow("issNo",issNo);
		}else {
			tradeParams.put("issNo" , "");
			return false; }	if(Utils.isNotEmpty(settleTradeDate)) {
			tradeParams.put("settleTradeDate", settleTradeDate);
			Utils.LogShow("settleTradeDate",settleTradeDate);
		}else {
			tradeParams.put("settleTradeDate","");
			return false; }	if(Utils.isNotEmpty(tradeDate)) {
			tradeParams.put("tradeDate",tradeDate );
			Utils.LogShow("tradeDate",tradeDate);
		}else {
			tradeParams.put("tradeDate","");
			return false; }
		if(Utils.isNotEmpty(refNo)) {
			tradeParams.put("refNo",refNo);
			Utils.LogShow("refNo",refNo);
			}else {
			tradeParams.put("refNo","");
			return false;
		}
		// responseCode is optional: empty is stored as "" and the checks continue.
		if(Utils.isNotEmpty(responseCode)) {
			tradeParams.put("responseCode", responseCode);
			Utils.LogShow("responseCode",responseCode);
		}else {
			tradeParams.put("responseCode", "");}
		if(Utils.isNotEmpty(terminalNo)) {
			tradeParams.put("terminalNo",terminalNo );
			Utils.LogShow("terminalNo",terminalNo);
		}else {
			tradeParams.put("terminalNo","");
			return false; }
		if(Utils.isNotEmpty(merchantNo)) {
			tradeParams.put("merchantNo", merchantNo);
			Utils.LogShow("merchantNo",merchantNo);
		}else {
			tradeParams.put("merchantNo","");
			return false; }
		if(Utils.isNotEmpty(batchNumber)) {
			tradeParams.put("batchNumber", batchNumber);//批次号
			Utils.LogShow("batchNumber",batchNumber);
		}else {
			tradeParams.put("batchNumber","");
			return false; }
		if(Utils.isNotEmpty(merchantName)) {
			tradeParams.put("merchantName", merchantName);
			Utils.LogShow("merchantName",merchantName);
		}else {
			tradeParams.put("merchantName","");
			return false; }
		if(Utils.isNotEmpty(authNo)) {
			tradeParams.put("authNo", authNo);
			Utils.LogShow("authNo",authNo);
		}else {
			//  有可能不存在这个字段
			tradeParams.put("authNo","");

		}
		if(Utils.isNotEmpty(tradeTpye)) {
			tradeParams.put("tradeTpye", tradeTpye);
			Utils.LogShow("tradeTpye",tradeTpye);
		}else {//  有可能不存在这个字段
			tradeParams.put("tradeTpye","");}
		// signJbig is the last required field; the FF tags are derived only once it passes.
		if(Utils.isNotEmpty(signJbig)) {
			tradeParams.put("signJbig", signJbig);
			Utils.LogShow("signJbig",signJbig);
		}else {
			tradeParams.put("signJbig","");
			return false; }
		// Derived values reflect the current FF55, or whatever the fields already held if FF55 is
		// empty.
		compositeF55Data();
		if (Utils.isNotEmpty(FF20)) {
			tradeParams.put("FF20", FF20);
			Utils.LogShow("FF20",FF20);
		}else {
			tradeParams.put("FF20","");}
		if (Utils.isNotEmpty(FF21)) {
			tradeParams.put("FF21", FF21);
			Utils.LogShow("FF21",FF21);
		}else {
			tradeParams.put("FF21","");}
		if (Utils.isNotEmpty(FF22)) {
			tradeParams.put("FF22", FF22);
			Utils.LogShow("FF22",FF22);
		}else {
			tradeParams.put("FF22","");}
		if (Utils.isNotEmpty(FF23)) {
			tradeParams.put("FF23", FF23);
			Utils.LogShow("FF23",FF23);
		}else {
			tradeParams.put("FF23","");}
		if (Utils.isNotEmpty(FF26)) {
			tradeParams.put("FF26", FF26);
			Utils.LogShow("FF26",FF26);
		}else {
			tradeParams.put("FF26","");}
		if (Utils.isNotEmpty(FF27)) {
			tradeParams.put("FF27", FF27);
			Utils.LogShow("FF27",FF27);
		}else {
			tradeParams.put("FF27","");}
		if (Utils.isNotEmpty(FF28)) {
			tradeParams.put("FF28", FF28);
			Utils.LogShow("FF28",FF28);
		}else {
			tradeParams.put("FF28","");}
		if (Utils.isNotEmpty(FF29)) {
			tradeParams.put("FF29", FF29);
			Utils.LogShow("FF29",FF29);
		}else {
			tradeParams.put("FF29","");}
		if (Utils.isNotEmpty(FF2A)) {
			tradeParams.put("FF2A", FF2A);
			Utils.LogShow("FF2A",FF2A);
		}else {
			tradeParams.put("FF2A","");}
		if (Utils.isNotEmpty(FF2B)) {
			tradeParams.put("FF2B", FF2B);
			Utils.LogShow("FF2B",FF2B);
		}else {
			tradeParams.put("FF2B","");}
		// compositeF55Data never assigns FF2F, so it holds only what was set on the field
		// directly.
		if (Utils.isNotEmpty(FF2F)) {
			tradeParams.put("FF2F", FF2F);
			Utils.LogShow("FF2F",FF2F);
		}else {
			tradeParams.put("FF2F","");
			Utils.LogShow("FF2F",FF2F);}

		return true;
	}


	public static void compositeF55Data(){

		// Each derived field becomes its tag name plus the value Utils.getData finds for the
		// matching field-55 tag, or null when that tag is absent, which ReceiptData2Map stores as
		// ""; FF22 gets the same prefixing inline and FF29 a constant.
		if (Utils.isNotEmpty(FF55)) {
			//应用密文
			FF23 = initFFXX("FF23",Utils.getData(FF55,"9F26"));
			//应用交易计数器
			FF2A = initFFXX("FF2A",Utils.getData(FF55,"9F36"));
			//发卡行应用数据
			FF2B = initFFXX("FF2B",Utils.getData(FF55,"9F10"));
			//终端验证结果
			FF28 = initFFXX("FF28",Utils.getData(FF55,"95"));
			//应用交互特征
			FF27 = initFFXX("FF27",Utils.getData(FF55,"82"));
			//不可预知数
			FF26 = initFFXX("FF26",Utils.getData(FF55,"9F37"));
			//专用文件名称
			if (Utils.isNotEmpty(Utils.getData(FF55, "84")))
				FF22 = "FF22" + Utils.getData(FF55, "84") ;
			else FF22 = null;
			//固定值
			FF29 = "FF2902E800";
		}
		//根据FF22末位选择借记/贷记标签
		if(Utils.isNotEmpty(FF22)) {
			// FF22 ends with the last character of the tag 84 value, so that one character picks
			// the pair: an ending of 1 gives the debit labels, any other the credit ones.
			if(FF22.endsWith("1")){
				// PBOC DEBIT

				FF20 = "FF200A50424F43204445424954";
				FF21 = "FF210A50424F43204445424954";

			}else {
				// PBOC Credit
				FF20 = "FF200B50424F4320437265646974";
				FF21 = "FF210B50424F4320437265646974";
			}
		}

	}
	/**
	 * Example: initFFXX("FF23", "1A2B") returns "FF231A2B"; empty or null data gives null instead
	 * of a bare tag name.
	 */
	private static String initFFXX( String oldTag ,String data){
		if (Utils.isNotEmpty(data))
			return oldTag+data;
		else
			return null;
	}
	
}

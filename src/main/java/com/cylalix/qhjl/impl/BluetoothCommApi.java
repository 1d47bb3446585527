/*
 * Adapts a Bluetooth card-reader device to the BluetoothCommmanager interface. Each command method
 * builds a byte array, sends it through deviceApi.transCommand with a 300-byte reply buffer and a
 * 3000 timeout, and treats a reply ending in 0x90 0x00 as success. Results come back two ways: as
 * an int return code, and through BlueCommangerCallback as onReceive arrays behind a two-byte tag,
 * as onResult pairs, or as onError. The card-read entry points chain the private steps
 * inputAmount, readCard and getPinBlock, which fill the shared resultMap. That map is cleared
 * first and passed to onReadCardData only when every step returns 0, and stopTransaction follows
 * the chain whatever code it returned. connect is the only place deviceApi is initialised and
 * bound to a device.
 */
package com.cylalix.qhjl.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.mpos.AdiPlugin;
import com.cylalix.qhjl.mposlib.BlueCommangerCallback;
import com.cylalix.qhjl.mposlib.BluetoothCommmanager;
import com.cylalix.qhjl.utils.SharedMSG;
import com.cylalix.qhjl.utils.CryptUtil;
import com.cylalix.qhjl.utils.LogUtil;
import com.cylalix.qhjl.utils.Tlv;
import com.cylalix.qhjl.utils.TlvParser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no connection state of its own: isConnected reads static flags, and every command goes
 * through the single deviceApi created in the constructor.
 */
public class BluetoothCommApi implements BluetoothCommmanager,SharedMSG {
	private final String logTag="BluetoothCommApi";
	/**
	 * Receives every outcome; the methods call it without a null check, so it must be non-null
	 * from construction.
	 */
	private BlueCommangerCallback callback;
	private Context context;
	private AndroidDeviceApi deviceApi;
	
	/**
	 * Only stores the context and callback and creates the device layer; no Bluetooth work happens
	 * until connect is called.
	 */
	public BluetoothCommApi(Context context,BlueCommangerCallback callback){
		this.context=context;
		this.callback=callback;
		this.deviceApi=new AndroidDeviceApi();
	}
	
	
	
	
	/**
	 * 建立蓝牙连接(参数为设备的MAC地址)
	 */
	@Override
	public boolean connect(String mac) {
		if(deviceApi == null){
			LogUtil.debug(logTag, "");
			return false;
		}
		// A null or empty MAC is rejected before any Bluetooth call, returning false without
		// notifying the callback.
		if(mac == null || mac.length() == 0){
			LogUtil.debug(logTag, "传入的MAC地址为空");
			return false;
		}
		try{
			// Prepares a Looper only when the calling thread has none, since Looper.prepare throws
			// if a thread already has one.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			// init runs on every connect call, before AdiPlugin.fixupConn and the device connect,
			// so each reconnect initialises the device layer again with the application context.
			deviceApi.init(context.getApplicationContext(), new Object[]{"BlueToothDevice", null, "", 0, 0, "cancelDiscovery"});
			AdiPlugin.fixupConn(deviceApi,mac);
			// getRemoteDevice throws IllegalArgumentException for a malformed MAC, and
			// getDefaultAdapter returns null where Bluetooth is absent; both cases end in the
			// catch below.
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);	//获取远端设备对象
			if(deviceApi.connect(device)){	//获取device，进行连接
				LogUtil.debug(logTag,"设备连接成功(蓝牙)");
				return true;
			}else{
				LogUtil.debug(logTag, "");
				return false;
			}
		}catch(Exception e){
			// Exceptions are the only connect failure reported through the callback (onError with
			// 230); the other false returns are only logged.
			e.printStackTrace();
			callback.onError(230, e.getMessage());
			LogUtil.error(logTag, "");
			return false;
		}
	}
	
	@Override
	public boolean isConnected() {
		boolean b_cond=false;
		// Connected only when both static flags, BlueToothConfig.BT_CONN_STATE and
		// BlueToothUtil.ACL_BT_CONN_STATE, are true; deviceApi itself is not queried.
		if(BlueToothConfig.BT_CONN_STATE && BlueToothUtil.ACL_BT_CONN_STATE == true){
			b_cond=true;
		}else{
			b_cond=false;
		}
		
		return b_cond;
	}
	
	@Override
	public boolean disConnect() {
		// When isConnected reports false, returns false without calling the device layer.
		if(!isConnected()){
			LogUtil.error(logTag, "无设备连接，无需要断开！");
			return false;
		}else{
			return deviceApi.disConnect();
		}
	}

	/**
	 * 读取密码块，成功时把PinFlag和Pinblock存入结果集合
	 * 
	 * @param AppendDataBufLen
	 * 写入指令第3个字节的值(0x00或0x01)
	 */
	@SuppressLint("DefaultLocale")
	private int getPinBlock(int AppendDataBufLen){
		byte[] cmdBytes=new byte[]{};	//store final command
		if(AppendDataBufLen==0x00){
			cmdBytes[2]=0x00;
		}else if(AppendDataBufLen==0x01){
			cmdBytes[2]=0x01;
		}
		
		
		//store temp variables
		String temp_PinFlag="";
		String temp_PisNblockString="";
		
		try {
			byte[] responseBytes=new byte[300];
			int rlt=deviceApi.transCommand(cmdBytes, cmdBytes.length, responseBytes, 3000);
			if(rlt>0){
				// The reply is copied into an exact-length array so the status checks read the
				// last two received bytes, not the tail of the 300-byte buffer; a one-byte reply
				// makes the index reads throw, which the catch turns into 230.
				byte[] temp_responseBytes=new byte[rlt];
				System.arraycopy(responseBytes, 0, temp_responseBytes, 0, temp_responseBytes.length);
				// Status 0x80 0x27 and 0x80 0x04 both return 226 and 0x80 0x05 returns 225; every
				// non-success branch also sends an empty array to onReceive.
				if(temp_responseBytes[temp_responseBytes.length-2]==(byte)0x80&&temp_responseBytes[temp_responseBytes.length-1]==(byte)0x27){
					LogUtil.debug(logTag, "输入密码超时");
					callback.onReceive(new byte[]{});
					return 226;
				}else if(temp_responseBytes[temp_responseBytes.length-2]==(byte)0x80&&temp_responseBytes[temp_responseBytes.length-1]==(byte)0x04){
					LogUtil.debug(logTag, "密码确认超时");
					callback.onReceive(new byte[]{});
					return 226;
				}else if(temp_responseBytes[temp_responseBytes.length-2]==(byte)0x80&&temp_responseBytes[temp_responseBytes.length-1]==(byte)0x05){
					LogUtil.debug(logTag, "用户取消了输密码操作");
					callback.onReceive(new byte[]{});
					return 225;
				}else if(temp_responseBytes[temp_responseBytes.length-2] == (byte)0x90 && temp_responseBytes[temp_responseBytes.length-1] == (byte)0x00){//命令执行成功
					// A reply holding only the status word means no PIN was entered: PinFlag is
					// "0" and the block is sixteen F characters. Otherwise the bytes before the
					// status word are the block; a 10-byte reply gives 8 bytes, i.e. 16 uppercase
					// hex characters, with PinFlag "1".
					if(temp_responseBytes.length==2){	//no pin input ->bypass
						temp_PinFlag="0";
						temp_PisNblockString="FFFFFFFFFFFFFFFF";
					}else{
						temp_PinFlag="1";
						//remove SW1+SW2 and transform to hex string
						temp_PisNblockString=Utils.bytesToHexString(temp_responseBytes, temp_responseBytes.length-2).toUpperCase();
					}
					// These entries join those readCard already put in the map, so the map given
					// to onReadCardData carries card and PIN data together.
					resultMap.put("PinFlag", temp_PinFlag);
					resultMap.put("Pinblock", temp_PisNblockString);
					return 0;
					
				}
				else{
					//一些异常
					LogUtil.debug(logTag, "");
					callback.onReceive(new byte[]{});
					return 230;
				}
			}else{	//异常
				// A transCommand result of -3 maps to 225, the same code as status 0x80 0x05; any
				// other non-positive result gives 230.
				if(rlt==-3){
					LogUtil.debug(logTag, "用户取消输密码");
					callback.onReceive(new byte[]{});
					return 225;
				}
				callback.onReceive(new byte[]{});
				return 230;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(logTag, "error occurs trying to involke getPinBlock");
			callback.onError(34, e.getMessage());
			return 230;
		}
	}
	/**
	 * 从设备读取输入的金额，成功时存入结果集合
	 * 
	 * @param Amt
	 * @return
	 */
	private int inputAmount(long Amt){
		/*到下位机*/
		byte[] cmdBytes=new byte[]{};
		try {
			byte[] rlt_future=new byte[300];
			int rlt=deviceApi.transCommand(cmdBytes, cmdBytes.length, rlt_future, 3000);
			if(rlt>0){
				byte[] rlt_futureTemp=new byte[rlt];
				System.arraycopy(rlt_future, 0, rlt_futureTemp, 0, rlt_futureTemp.length);
				// Status is read from rlt_future at the trimmed copy's indices; both arrays hold
				// the reply from index 0, so the bytes are the same.
				if(rlt_future[rlt_futureTemp.length-2]==(byte) 0x90&&rlt_future[rlt_futureTemp.length-1]==(byte)0x00){
					LogUtil.debug(logTag, "金额获取成功");
					// The bytes before the status word become hex text parsed as a decimal
					// integer, so the device's digits read directly: 00 00 12 34 gives "00001234"
					// and stores "1234". Leading zeros vanish, and any A-F digit or a value over
					// Integer.MAX_VALUE throws NumberFormatException, caught below as 230.
					resultMap.put("Amount", ""+Integer.valueOf(Utils.bytesToHexString(rlt_future, rlt-2)));
					return 0;
				}else if(rlt_future[rlt_futureTemp.length-2]==(byte) 0x80&&rlt_future[rlt_futureTemp.length-1]==(byte)0x05){
					LogUtil.debug(logTag, "用户取消输入金额");
					callback.onReceive(new byte[]{});
					return 225;
				}
				else if(rlt_future[rlt_futureTemp.length-2]==(byte) 0x80&&rlt_future[rlt_futureTemp.length-1]==(byte) 0x04){
					LogUtil.debug(logTag, "密码确认超时");
					callback.onReceive(new byte[]{});
					return 226;
				}else {
					LogUtil.debug(logTag, "");
					callback.onReceive(new byte[]{});
					return 230;
				}
			}else{
				// -3 maps to 225 and other non-positive results to 230, as in getPinBlock.
				if(rlt==-3){
					LogUtil.debug(logTag, "用户取消输入金额");
					callback.onReceive(new byte[]{});
					return 225;
				}else{
					callback.onReceive(new byte[]{});
					return 230;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(34, e.getMessage());
			return 230;
		}
		
		
	}
	
	/**
	 * Left-pads with '0' to the next multiple of 12 characters, so the hex converts to whole
	 * 6-byte groups. "12345" (length 5) gets 7 zeros and becomes "000000012345", and a
	 * 13-character string gets 11 zeros to reach 24. A length that is already a multiple of 12, 0
	 * included, is returned unchanged.
	 */
	private String paddingLeft(String cardNo){
		int baseLen=12;
		int excedLen=cardNo.length() % baseLen;
		int needPadLen=baseLen - excedLen;
		if(needPadLen==baseLen){
			
		}else{
			String padStr="";
			for(int i=0;i<needPadLen;i++){
				padStr+="0";
			}
			cardNo=padStr+cardNo;
		}
		return cardNo;
	}
	
	private int readCard(String cardNo,int cardType,long amt){
		/*get card No and time and send them to pos*/
		LogUtil.debug(logTag, "开始checkCard");
		// A null card number becomes "0", which paddingLeft turns into twelve '0' characters, i.e.
		// six zero bytes in the command.
		if(cardNo==null){
			cardNo="0";
		}
		String temp_cardNo_server=cardNo;
		temp_cardNo_server=paddingLeft(temp_cardNo_server);
		
		// Only the first 6 bytes of the converted number are sent. A 13-digit number pads to 24
		// characters, so the sent part is eleven zeros plus its first digit and the rest is
		// dropped.
		byte[] cardNo_serverBytes=CryptUtil.hexToBytes(temp_cardNo_server);
		SimpleDateFormat formatter = new SimpleDateFormat("");
		Date curDate = new Date();
		byte[] currTBytes=CryptUtil.hexToBytes(formatter.format(curDate));
		
		int rlt=0;
		try {
			//temp byte array
			byte[] cmdBytes=new byte[]{};
			// The 14 data bytes hold 6 bytes of card number, 6 bytes of time, one card-type byte
			// and one amount byte; behind the 5-byte header they make the 19 bytes sent.
			byte[] tmp_14BLengthBytes=new byte[14];
			byte[] tmp_19BLengthBytes=new byte[19];
			byte[] tmp_rltBytes=new byte[300];	//store message sent by POS
			//first 6 
			System.arraycopy(cardNo_serverBytes, 0, tmp_14BLengthBytes, 0, 6);
			//second 6 
			System.arraycopy(currTBytes, 0, tmp_14BLengthBytes, 6, 6);
			//12
			tmp_14BLengthBytes[12]=(byte)cardType;
			// The cast keeps only the low 8 bits of amt, so 300 becomes 0x2C and 256 becomes 0x00.
			tmp_14BLengthBytes[13]=(byte)amt;
			//5 bytes header + 14 bytes data, 19 in total
			System.arraycopy(cmdBytes, 0, tmp_19BLengthBytes, 0, 5);
			System.arraycopy(tmp_14BLengthBytes, 0, tmp_19BLengthBytes, 5, 14);

			rlt=deviceApi.transCommand(tmp_19BLengthBytes, tmp_19BLengthBytes.length, tmp_rltBytes, 3000);
			if(rlt>0){
				byte[] temp_rlt=new byte[rlt];//store message sent by pinpad
				System.arraycopy(tmp_rltBytes, 0, temp_rlt, 0, rlt);
				
				if((temp_rlt[temp_rlt.length-2]==(byte)0x80&&temp_rlt[temp_rlt.length-1]==(byte)0x27)){
					LogUtil.debug(logTag, "");
					callback.onReceive(new byte[]{});
					return 226;
				}else if(temp_rlt[temp_rlt.length-2]==(byte)0x80&&temp_rlt[temp_rlt.length-1]==(byte)0x04){//卡号确认超时
					LogUtil.debug(logTag, "确认卡号超时");
					callback.onReceive(new byte[]{});
					return 226;
				}else if(temp_rlt[temp_rlt.length-2]==(byte)0x80&&temp_rlt[temp_rlt.length-1]==(byte)0x05){//用户取消刷卡操作
					LogUtil.debug(logTag, "用户取消了刷卡操作");
					callback.onReceive(new byte[]{});
					return 225;
				}else if(temp_rlt[temp_rlt.length-2]==(byte)0x80&&temp_rlt[temp_rlt.length-1]==(byte)0x27){
					LogUtil.debug(logTag, "");
					callback.onReceive(new byte[]{});
					return 228;
				}else if(temp_rlt[temp_rlt.length-2]==(byte)0x90&&temp_rlt[temp_rlt.length-1]==(byte)0x00){//获取成功
					// The TLV data drops the first reply byte and the two status bytes, hence
					// length rlt - 3; that first byte selects magnetic (0x00) or chip handling
					// below.
					int apdu_size=temp_rlt.length-3;
					byte[] apdu=new byte[apdu_size];	//store data by remove first byte and SW1&SW2 section
					System.arraycopy(temp_rlt, 1, apdu, 0, apdu_size);
					// The parsed entries are read by their position in TLVSList, not by tag, when
					// the map keys are filled below.
					byte[] tag={1,2,3,4,5,6,7,8,9,10};
					TlvParser tlvRlt=new TlvParser(tag);
					Tlv[] TLVSList=tlvRlt.parse(apdu);
					byte[] TLVValueBytes=null;	//store resposne tlv value
					int[] s_tlv_lengthArr=null;
					String[] s_tlv_valueArr=null;
					// Entries with a null or empty value leave their slots at 0 and null. A later
					// substring on such a slot throws and ends in the catch as 230.
					if(TLVSList!=null){
						s_tlv_lengthArr=new int[TLVSList.length];
						s_tlv_valueArr=new String[TLVSList.length];
						for(int i=0;i<TLVSList.length;i++){
							if(TLVSList[i].getValue()!=null&&TLVSList[i].getValue().length>0){
								s_tlv_lengthArr[i]=TLVSList[i].getLength();
								TLVValueBytes=TLVSList[i].getValue();
								s_tlv_valueArr[i]=Utils.bytesToHexString(TLVValueBytes, TLVValueBytes.length).toUpperCase();
							}
						}
					}
					// Magnetic replies need at least 5 entries. With 6, entries two and three are
					// the track data and entry four the expiry date; with 5, entry three is the
					// expiry and no track-3 keys are written. More than 6 entries writes no card
					// keys yet still returns 0.
					if(temp_rlt[0]==(byte)0x00){
						//磁条卡
						if(s_tlv_valueArr[0].indexOf("")>0){
							s_tlv_valueArr[0]=s_tlv_valueArr[0].substring(0, s_tlv_valueArr[0].length()-1);
						}
						if(TLVSList.length<5){
							LogUtil.debug(logTag, "checkCard返回信息不全！");
							callback.onReceive(new byte[]{});
							return 230;
						}
						if(TLVSList.length==6){
							resultMap.put("CardType", "0");	//notify pack it as "magn" card
							resultMap.put("", s_tlv_valueArr[0]);
							// The stored track-2 length is one less than the TLV length, and its
							// hex drops the first two characters (one byte): a 20-byte value gives
							// length 19 and 38 hex characters. Track 3 drops two bytes the same
							// way.
							resultMap.put("Encrytrack2len", ""+(s_tlv_lengthArr[1]-1));
							resultMap.put("Encrytrack2", s_tlv_valueArr[1].substring(2, s_tlv_valueArr[1].length()));
							resultMap.put("Encrytrack3len", ""+(s_tlv_lengthArr[2]-2));
							resultMap.put("Encrytrack3", s_tlv_valueArr[2].substring(4, s_tlv_valueArr[2].length()));
							resultMap.put("ExpireDate", s_tlv_valueArr[3]);
						}else if(TLVSList.length==5){		//no track3
							resultMap.put("CardType", "0");
							resultMap.put("", s_tlv_valueArr[0]);
							resultMap.put("Encrytrack2len", ""+(s_tlv_lengthArr[1]-1));
							resultMap.put("Encrytrack2", s_tlv_valueArr[1].substring(2, s_tlv_valueArr[1].length()));
							resultMap.put("ExpireDate", s_tlv_valueArr[2]);
						}
					}else{
						//芯片卡
						if(s_tlv_valueArr[1].indexOf("")>0){
							s_tlv_valueArr[1]=s_tlv_valueArr[1].substring(0, s_tlv_valueArr[1].length()-1);
						}
						// Chip replies with fewer than 6 entries return 227, unlike the magnetic
						// branch's 230. Exactly 6 fills the chip keys, with the third entry as
						// Track55 and the fourth as track 2, and Encrytrack3 is stored as an empty
						// string.
						if(TLVSList.length<6){
							LogUtil.debug(logTag, "checkCard ic返回信息不全！");
							callback.onReceive(new byte[]{});
							return 227;
						}
						if(TLVSList.length==6){
							resultMap.put("CardType", "1");
							resultMap.put("", s_tlv_valueArr[0]);
							resultMap.put("", s_tlv_valueArr[1]);
							resultMap.put("Track55len", ""+s_tlv_lengthArr[2]);
							resultMap.put("Track55", s_tlv_valueArr[2]);
							resultMap.put("Encrytrack2len", ""+(s_tlv_lengthArr[3]-1));
							resultMap.put("Encrytrack2", s_tlv_valueArr[3].substring(2, s_tlv_valueArr[3].length()));
							resultMap.put("ExpireDate", s_tlv_valueArr[4]);
							resultMap.put("Encrytrack3", "");
						}
					}
					
					return 0;
				}else{//其他异常错误
					LogUtil.debug(logTag, "");
					callback.onReceive(new byte[]{});
					return 230;
				}
			}else{//异常
				// -3 returns 225 here too; any other non-positive result is logged with its value
				// and returns 230.
				if(rlt==-3){
					LogUtil.error(logTag, "指令交互超时");
					callback.onReceive(new byte[]{});
					return 225;
				}
				LogUtil.error(logTag, ""+rlt);
				callback.onReceive(new byte[]{});
				return 230;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(logTag, "error occurs trying to involke checkCard.");
			callback.onError(34, e.getMessage());
			return 230;
		}
		
	}
	
	/**
	 * 结束当前交易
	 */
	private void stopTransaction(){
		// Sends the end-of-transaction command once. A failure is only logged and never reaches
		// the callback or the caller, so the card-read methods still return the code of their own
		// steps.
		byte[] cmdBytes=new byte[]{};
		try {
			byte[] responseBytes=new byte[300];
			int rlt=deviceApi.transCommand(cmdBytes, cmdBytes.length, responseBytes, 3000);
			if(rlt>0){
				byte[] temp_rltBytes=new byte[rlt];	//store final result 
				System.arraycopy(responseBytes, 0, temp_rltBytes, 0, temp_rltBytes.length);
				
				if(temp_rltBytes[temp_rltBytes.length-2]==(byte) 0x90 && temp_rltBytes[temp_rltBytes.length-1]==(byte)0x00){
					LogUtil.debug("BluetoothCommApi", "交易结束指令执行成功");
					return;
				}
			}
			LogUtil.debug(logTag, "");
		} catch (Exception e) {
			LogUtil.error(logTag, "error occurs trying to involke checkDevice");
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 结果集合，每次读卡前清空
	 */
	private Map resultMap=new HashMap();
	
	/**
	 * 输入金额后以磁条卡模式读取磁条卡信息（无密码输入）
	 */
	@Override
	public int MagnAmountNoPasswordCard(long arg0) {
		int rlt=0;
		// cleaers old remaining data
		resultMap.clear();
		// The chain is inputAmount, then readCard with card type 0, then PinFlag "0". readCard is
		// given the "Amount" string that inputAmount stored, so that string is left-padded and
		// sent as the card-number field. The first nonzero code is returned, and onReadCardData
		// fires only when both steps return 0.
		rlt=inputAmount(arg0);
		if(rlt==0){
			rlt=readCard((String) resultMap.get("Amount"), 0, arg0);
			if(rlt==0){
				resultMap.put("PinFlag", "0");
				callback.onReadCardData(resultMap);
			}
		}
		//stop this transaction
		stopTransaction();	
		
		return rlt;
	}

	/**
	 * 输入金额后以磁条卡模式读取磁条卡信息（有密码输入）
	 */
	@Override
	public int MagnAmountPasswordCard(long arg0) {
		int rlt=0;
		// cleaers old remaining data
		resultMap.clear();
		rlt=inputAmount(arg0);
		if(rlt==0){
			// Same chain as the no-PIN variant, but getPinBlock(0) then writes PinFlag and
			// Pinblock itself instead of the fixed "0".
			rlt=readCard((String) resultMap.get("Amount"), 0, arg0);
			if(rlt==0){
				rlt=getPinBlock(0);
				if(rlt==0){	//输入密码成功
					callback.onReadCardData(resultMap);
				}
			}
		}
		//stop this transaction
		stopTransaction();	
		
		return rlt;
	}

	/**
	 * 以磁条卡模式读取磁条卡信息（无密码输入）
	 */
	@Override
	public int MagnNoAmountNoPasswordCard(String arg0, long arg1) {
		int rlt=0;
		// cleaers old remaining data
		resultMap.clear();
		// Card type is 0x31 when no card number is given and 0x00 otherwise; inside readCard a
		// null number also becomes "0".
		rlt=readCard(arg0, (arg0==null)?0x31:0x00, arg1);
		if(rlt==0){
			resultMap.put("PinFlag", "0");
			callback.onReadCardData(resultMap);
		}
		//stop this transaction
		stopTransaction();	
		
		return rlt;
	}

	/**
	 * 以磁条卡模式读取磁条卡信息（有密码输入）
	 */
	@Override
	public int MagnNoAmountPasswordCard(String arg0, long arg1) {
		int rlt=0;
		// cleaers old remaining data
		resultMap.clear();
		// Same card-type choice as MagnNoAmountNoPasswordCard, followed by getPinBlock(0) before
		// onReadCardData.
		rlt=readCard(arg0, (arg0==null)?0x31:0x00, arg1);
		if(rlt==0){
			rlt=getPinBlock(0);
			if(rlt==0){	//输入密码成功
				callback.onReadCardData(resultMap);
			}
		}
		//stop this transaction
		stopTransaction();	
		
		return rlt;
	}

	/**
	 * 交易后论证
	 * @param arg0，数据长度
	 * @param arg1，数据
	 */
	@Override
	public int ProofIcData(int arg0, byte[] arg1) {
		// The declared length must equal the array length. On a mismatch nothing is sent, and 231
		// is both returned and reported under 35.
		if(arg1 == null || arg1.length != arg0){
			LogUtil.error(logTag, "交易后论证失败:传入的数据长度有误");
			callback.onResult(35, 231);
			return 231;
		}
		// The command is the 5-byte header followed by the arg0 data bytes.
		byte[] cmdBytes=new byte[arg0+5];
		System.arraycopy(new byte[]{}, 0, cmdBytes, 0, 5);
		System.arraycopy(arg1, 0, cmdBytes, 5, arg1.length);
		try {
			byte[] responseBytes=new byte[300];
			int rlt=deviceApi.transCommand(cmdBytes, cmdBytes.length, responseBytes, 3000);
			if(rlt>0){
				byte[] tempRspData=new byte[rlt];
				System.arraycopy(responseBytes, 0, tempRspData, 0, rlt);
				if(tempRspData[tempRspData.length-2]==(byte) 0x90&&tempRspData[tempRspData.length-1]==(byte)0x00){
					LogUtil.debug(logTag, "交易后论证成功");
					callback.onResult(35, 0);
					return 0;
				}else{
					LogUtil.debug(logTag, "交易后论证失败");
					callback.onResult(35, 230);
					return 230;
				}
			}else{
				// Any non-positive transCommand result, -3 included, is reported as 226 here.
				LogUtil.debug(logTag, "指令交互超时");
				callback.onResult(35, 226);
				return 226;
			}
		} catch (Exception e) {
			// An exception goes only to onError, without the onResult(35, ...) call the other
			// outcomes make.
			callback.onError(230, e.getMessage());
			return 230;
		}
	}

	/**
	 * 下载AID
	 * @param arg0，参数长度
	 * @param arg1，下载的参数
	 */
	@Override
	public int WriteEmvAidParm(int arg0, byte[] arg1) {
		// Reports success under 51 and returns 0 without sending a command; the arguments are not
		// read.
		callback.onResult(51, 0);
		return 0;
	}

	/**
	 * 下载Capk
	 * @param arg0，参数长度
	 * @param arg1，下载的参数
	 */
	@Override
	public int WriteEmvCapkParm(int arg0, byte[] arg1) {
		// Same as WriteEmvAidParm but reported under 50.
		callback.onResult(50, 0);
		return 0;
	}

	/**
	 * 密钥下载
	 * @param arg0，密钥长度
	 * @param arg1，密钥
	 */
	@Override
	public int WriteMainKey(int arg0, byte[] arg1) {
			if(arg1 == null || arg1.length != arg0){
				LogUtil.error(logTag, "更新主密钥失败:传入的数据长度有误");
				callback.onResult(52, 231);
				return 231;
			}
			
			String tempKey= CryptUtil.bytesToHex(arg1);
			// The check value is the first four hex characters (two bytes) of CryptUtil.crypt in
			// mode 0 on the key hex and sixteen '0' characters.
			String checkValue = CryptUtil.crypt(tempKey, "0000000000000000", 0);
			checkValue = checkValue.substring(0,4);
			
			// The payload is the hex result of crypt on thirty-two 'F' characters with the key,
			// followed by the check value. The 23-byte command leaves 18 bytes after the 5-byte
			// header, and a longer payload throws from arraycopy, which runs before the try.
			byte[] payload=CryptUtil.hexToBytes(CryptUtil.crypt("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", tempKey, 0)+checkValue);
				
				byte[] cmd = new byte[23];
				
				System.arraycopy(new byte[]{}, 0, cmd, 0, 5);
				System.arraycopy(payload, 0, cmd, 5, payload.length);
				
				try {
					
					byte[] responseBytes=new byte[300];
					int rlt = deviceApi.transCommand(cmd, cmd.length, responseBytes, 3000);
					if(rlt > 0){
						byte[] tempRspData = new byte[rlt];
						System.arraycopy(responseBytes, 0, tempRspData, 0,rlt);
						if(tempRspData[tempRspData.length - 2] ==(byte) 0x90 &&tempRspData[tempRspData.length - 1] == 0x00){
							LogUtil.debug(logTag, "更新主密钥成功");
							callback.onResult(52, 0);
							return 0;
						}else{
							LogUtil.debug(logTag, "更新主密钥失败");
							callback.onResult(52, 230);
							return 230;
						}
					}else{
						LogUtil.debug(logTag, "指令交互超时");
						callback.onResult(52, 226);
						return 226;
					}
				} catch (Exception e) {
					callback.onError(230, e.getMessage());
					return 230;
				}
	}

	/**
	 * 下载工作密钥
	 * @param workKeyLen,密钥长度
	 * @param workKeyData，密钥
	 */
	@Override
	public int WriteWorkKey(int workKeyLen, byte[] workKeyData) {
		if(workKeyData==null||workKeyData.length!=workKeyLen){
			LogUtil.error(logTag, "更新工作密钥失败:传入的数据长度有误");
			callback.onResult(56, 231);
			return 231;
		}
		// The input is split into three 20-byte segments at offsets 0, 20 and 40, and copyOfRange
		// zero-fills past the end. Input shorter than 40 bytes makes these copies throw, outside
		// the try, and bytes after offset 60 are never sent.
		byte[] pinBlockWriteBytes=Arrays.copyOfRange(workKeyData, 0, 20);
		byte[] macWriteBytes=Arrays.copyOfRange(workKeyData, 20, 40);
		byte[] masrWriteBytes=Arrays.copyOfRange(workKeyData, 40, workKeyLen);
		
		byte[] cmdPinBlockWriteBytes=new byte[25];
		if(pinBlockWriteBytes!=null&&pinBlockWriteBytes.length!=0){
			System.arraycopy(new byte[]{}, 0, cmdPinBlockWriteBytes, 0, 5);
			System.arraycopy(pinBlockWriteBytes, 0, cmdPinBlockWriteBytes, 5, 20);
		}
		byte[] cmdMacWriteBytes=new byte[25];
		if(macWriteBytes!=null&&macWriteBytes.length!=0){
			System.arraycopy(new byte[]{}, 0, cmdMacWriteBytes, 0, 5);
			System.arraycopy(macWriteBytes, 0, cmdMacWriteBytes, 5, 20);
		}
		byte[] cmdMasrWriteBytes=new byte[25];
		// At exactly 40 bytes the third segment is empty, so its 25-byte command stays all zeros.
		// At 41 to 59 bytes it is shorter than 20, and the 20-byte arraycopy below throws.
		if(masrWriteBytes!=null&&masrWriteBytes.length!=0){
			System.arraycopy(new byte[]{}, 0, cmdMasrWriteBytes, 0, 5);
			System.arraycopy(masrWriteBytes, 0, cmdMasrWriteBytes, 5, 20);
		}
		
		try {
			boolean cmdMasrRlt=false;//写入成功为true，失败为false
			boolean cmdMacRlt=false;
			boolean cmdPinBlockRlt=false;
			byte[] tempResponseBytes=new byte[300];
			// The commands go out in the order masr, PIN block, MAC, and each is sent even if an
			// earlier one failed; success needs all three flags true.
			int rlt=deviceApi.transCommand(cmdMasrWriteBytes, cmdMasrWriteBytes.length, tempResponseBytes, 3000);
			if(rlt>0){
				byte[] rlt_tempResponseBytes=new byte[rlt];
				System.arraycopy(tempResponseBytes, 0, rlt_tempResponseBytes, 0, rlt_tempResponseBytes.length);
				if(rlt_tempResponseBytes[rlt_tempResponseBytes.length-2]==(byte) 0x90&&rlt_tempResponseBytes[rlt_tempResponseBytes.length-1]==(byte)0x00){
					LogUtil.debug(logTag, "");
					cmdMasrRlt=true;
				}else{
					LogUtil.debug(logTag,"");
					cmdMasrRlt=false;
				}
			}else{
				LogUtil.debug(logTag, "指令交互超时");
				cmdMasrRlt=false;
			}
			//pin
			byte[] rtmp_responseBytes_pin=new byte[300];
			int rlt_pin=deviceApi.transCommand(cmdPinBlockWriteBytes, cmdPinBlockWriteBytes.length, rtmp_responseBytes_pin, 3000);
			if(rlt_pin>0){
				byte[] rlt_responseBytes_pin=new byte[rlt_pin];
				System.arraycopy(rtmp_responseBytes_pin, 0, rlt_responseBytes_pin, 0, rlt_responseBytes_pin.length);
				if(rlt_responseBytes_pin[rlt_responseBytes_pin.length-2]==(byte) 0x90&&rlt_responseBytes_pin[rlt_responseBytes_pin.length-1]==(byte)0x00){
					LogUtil.debug(logTag, "");
					cmdPinBlockRlt=true;
				}else{
					LogUtil.debug(logTag, "");
					cmdPinBlockRlt=false;
				}
			}else{
				LogUtil.debug(logTag, "指令交互超时");
				cmdPinBlockRlt=false;
			}
			//mac
			byte[] rtmp_responseBytes_mac=new byte[300];
			int rlt_mac=deviceApi.transCommand(cmdMacWriteBytes, cmdMacWriteBytes.length, rtmp_responseBytes_mac, 3000);
			if(rlt_mac>0){
				byte[] rlt_responseBytes_mac=new byte[rlt_mac];
				System.arraycopy(rtmp_responseBytes_mac, 0, rlt_responseBytes_mac, 0, rlt_responseBytes_mac.length);
				if(rlt_responseBytes_mac[rlt_responseBytes_mac.length-2]==(byte) 0x90&&rlt_responseBytes_mac[rlt_responseBytes_mac.length-1]==(byte)0x00){
					LogUtil.debug(logTag, "");
					cmdMacRlt=true;
				}else{
					LogUtil.debug(logTag, "");
					cmdMacRlt=false;
				}
			}else{
				LogUtil.debug(logTag, "指令交互超时");
				cmdMacRlt=false;
			}
			//
			if(cmdPinBlockRlt&&cmdMacRlt&&cmdMasrRlt){
				LogUtil.debug(logTag,"工作密钥更新成功");
				callback.onResult(56, 0);
				return 0;
			}
			else{
				LogUtil.debug(logTag, "工作密钥更新失败");
				callback.onResult(56, 230);
				return 230;
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(230, e.getMessage());
			return 230;
		}
	}

	/**
	 * 清空capk参数
	 */
	@Override
	public int ClearCapkParm() {
		callback.onResult(57, 0);
		return 0;
	}

	/**
	 * 清空AID参数
	 */
	@Override
	public int ClearEmvAidParm() {
		callback.onResult(58, 0);
		return 0;
	}
	
	/**
	 * 更新终端号、商户号
	 * @param data，终端号与商户号
	 */
	@Override
	public int WriteTernumber(byte[] data) {
		// Exactly 23 bytes are accepted, filling the 28-byte command after its 5-byte header.
		if((data == null) || (data.length!=23)){
			LogUtil.error(logTag, "写入终端号商户号失败：传入的数据长度有误");
			callback.onResult(66, 231);
			return 231;
			
		}
		byte[] cmdBytes=new byte[28];
		System.arraycopy(new byte[]{}, 0, cmdBytes, 0, 5);
		System.arraycopy(data, 0, cmdBytes, 5, data.length);	//全部拷贝进去
		try {
			byte[] tmpConfirmBytes=new byte[300];
			int rlt=deviceApi.transCommand(cmdBytes, cmdBytes.length, tmpConfirmBytes, 3000);
			if(rlt>0){
				byte[] rltConfirmBytes=new byte[rlt];
				System.arraycopy(tmpConfirmBytes, 0, rltConfirmBytes, 0, rltConfirmBytes.length);
				if(rltConfirmBytes[rltConfirmBytes.length-2]==(byte) 0x90&&rltConfirmBytes[rltConfirmBytes.length-1]==(byte)0x00){
					LogUtil.debug(logTag, "");
					callback.onResult(66, 0);
					return 0;
				}else{
					LogUtil.debug(logTag, "");
					callback.onResult(66, 230);
					return 230;
				}
			}else{
				LogUtil.debug(logTag, "指令交互超时");
				callback.onResult(66, 226);
				return 226;
			}
		} catch (Exception e) {
			callback.onError(230, e.getMessage());
			return 230;
		}
	}

	/**
	 * 读取终端号、商户号
	 */
	@Override
	public int ReadTernumber() {
		byte[] cmdBytes=new byte[]{};
		try {
			byte[] tmp_RltBytes=new byte[300];
			int rlt=deviceApi.transCommand(cmdBytes, cmdBytes.length, tmp_RltBytes, 3000);
			if(rlt>0){
				byte[] rltBytes=new byte[rlt];
				System.arraycopy(tmp_RltBytes, 0, rltBytes, 0, rltBytes.length);
				if(rltBytes[rltBytes.length-2]==(byte) 0x90&&rltBytes[rltBytes.length-1]==(byte)0x00){
					LogUtil.debug(logTag, "");
					// On success the reply without its status word goes to onReceive behind tag
					// bytes 0x41 0x00, so a 25-byte reply yields 2 + 23 bytes.
					byte[] returnParaBytes=new byte[]{0x41,0x00};
					byte[] tmp_realBytes=Arrays.copyOfRange(rltBytes, 0, rltBytes.length-2);
					
					byte[] total_bytes=new byte[returnParaBytes.length+tmp_realBytes.length];
					System.arraycopy(returnParaBytes, 0, total_bytes, 0, returnParaBytes.length);
					System.arraycopy(tmp_realBytes, 0, total_bytes, returnParaBytes.length, tmp_realBytes.length);
					//rsp
					callback.onReceive(total_bytes);
					return 0;
				}else{
					LogUtil.debug(logTag, "");
					callback.onReceive(new byte[]{});
					return 230;
				}
			}else{
				LogUtil.debug(logTag, "指令交互超时");
				callback.onReceive(new byte[]{});
				return 226;
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(65, e.getMessage());
			return 230;
		}
		
	}

	/**
	 * 读取设备信息
	 */
	@Override
	public int GetSnVersion() {

		byte[] cmdBytes=new byte[] {};
		try {
			byte[] rltBytes=new byte[300];
			int rlt=deviceApi.transCommand(cmdBytes, cmdBytes.length, rltBytes, 3000);
			if(rlt>0){
				byte[] temp_rltBytes=new byte[rlt];
				System.arraycopy(rltBytes, 0, temp_rltBytes, 0, rlt);
				if(temp_rltBytes[temp_rltBytes.length-2]==(byte) 0x90 && temp_rltBytes[temp_rltBytes.length-1]==(byte)0x00){//获取成功
					String res=Utils.bytesToHexString(temp_rltBytes,temp_rltBytes.length-2);
					// The reply minus status is converted to hex text and back, then parsed for
					// tag "06". Only the first parsed entry is used, and a null or empty result
					// makes the [0] access throw, caught as 230.
					TlvParser tlvD=new TlvParser(new String[] {"06"});//按标签06解析
					byte[] hex=Utils.hexString2Bytes(res);
					Tlv[] tlvList=tlvD.parse(hex);

					String newRes=Utils.bytesToHexString(tlvList[0].getValue(), tlvList[0].getValue().length);
					LogUtil.debug(logTag, ""+newRes);

					//返回值
					byte[] newCmdBytes=new byte[]{0x40,0x00};
					//packing
					byte[] successfullResponse=new byte[newCmdBytes.length+tlvList[0].getLength()];
					System.arraycopy(newCmdBytes, 0, successfullResponse, 0, newCmdBytes.length);
					System.arraycopy(tlvList[0].getValue(), 0, successfullResponse, newCmdBytes.length, tlvList[0].getValue().length);
					//response to app
					callback.onReceive(successfullResponse);
					return 0;
				}else{
					LogUtil.debug(logTag, "");
					callback.onReceive(new byte[]{});
					return 230;
				}
			}else{
				LogUtil.debug(logTag, "");
				// This is the only method that signals a non-positive transCommand result through
				// onTimeout, in addition to an empty onReceive.
				callback.onTimeout();
				callback.onReceive(new byte[]{});
				return 226;
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(230, e.getMessage());
			return 230;
		}
	}

	/**
	 * 读取电池电量
	 */
	@Override
	public int ReadBattery() {
		byte[] cmdBytes=new byte[]{};
		try {
			byte[] rltBytes=new byte[300];
			int rlt=deviceApi.transCommand(cmdBytes, cmdBytes.length, rltBytes, 3000);
			if(rlt>0){
				byte[] temp_rltBytes=new byte[rlt];
				System.arraycopy(rltBytes, 0, temp_rltBytes, 0, temp_rltBytes.length);	//store			
				if(rltBytes[rlt-2]==(byte) 0x90&&rltBytes[rlt-1]==(byte)0x00){
					LogUtil.debug(logTag, "电量获取成功");
					// The battery bytes (reply minus status) go to onReceive behind tag bytes 0x45
					// 0x00.
					byte[] newCmdBytes=new byte[] {0x45,0x00};
					byte[] temp_getRlt=Arrays.copyOfRange(temp_rltBytes, 0, temp_rltBytes.length-2);
					
					byte[] returnBytes=new byte[newCmdBytes.length+temp_getRlt.length];
					System.arraycopy(newCmdBytes, 0, returnBytes, 0, newCmdBytes.length);
					System.arraycopy(temp_getRlt, 0, returnBytes, newCmdBytes.length, temp_getRlt.length);
					
					callback.onReceive(returnBytes);
					return 0;
				}else{
					LogUtil.debug(logTag, "");
					callback.onReceive(new byte[]{});
					return 230;
				}
			}else{
				LogUtil.debug(logTag, "指令交互超时");
				callback.onReceive(new byte[]{});
				return 226;
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(69, e.getMessage());
			return 230;
		}
	}

	/**
	 * 计算Mac
	 * @param GetMacDataLen，计算Mac的数据长度
	 * @param GetMacData，计算Mac的数据
	 */
	@Override
	public int GetMac(int GetMacDataLen, byte[] GetMacData) {
		// A length mismatch is signalled with an empty onReceive and 231, not through onResult.
		if((GetMacData == null) || (GetMacData.length != GetMacDataLen)){
			LogUtil.error(logTag, "计算MAC失败:传入的数据长度有误");
			callback.onReceive(new byte[]{});
			return 231;
		}
		byte[] mByte;
		// Data under 256 bytes uses the short header. From 256 bytes on, a 7-byte header ends with
		// the length as two big-endian bytes, so 300 gives 0x01 0x2C; at 65536 or more those two
		// bytes wrap.
		if(GetMacData.length < 256){
			mByte = new byte[]{};
		}else{
			mByte = new byte[]{(byte) 0xF0,(byte) 0xA6,0x00,(byte) 0x80,0x00,
					(byte) (GetMacData.length/256),(byte) (GetMacData.length%256)};
		}
		
		byte rspData[] = new byte[mByte.length + GetMacData.length];
		System.arraycopy(mByte, 0, rspData, 0, mByte.length);
		System.arraycopy(GetMacData, 0, rspData, mByte.length,GetMacData.length);
		
		try {
			byte[] responseBytes=new byte[300];	//stores response
			int rlt=deviceApi.transCommand(rspData, rspData.length, responseBytes, 3000);	//get real length
			if(rlt>0){
				byte[] temp_responseBytes=new byte[rlt];
				System.arraycopy(responseBytes, 0, temp_responseBytes, 0, temp_responseBytes.length);
				
				if(temp_responseBytes[temp_responseBytes.length-2]==(byte) 0x90&&temp_responseBytes[temp_responseBytes.length-1]==(byte)0x00){
					byte[] temp_futureResponse=Arrays.copyOfRange(temp_responseBytes, 0, temp_responseBytes.length-2);
					
					LogUtil.debug(logTag, "");
					// The MAC bytes (reply minus status) go to onReceive behind 0x37 0x00.
					byte[] newResponseBytes=new byte[]{0x37,0x00};
					byte[] finalResponseBytes=new byte[newResponseBytes.length+temp_futureResponse.length];
					System.arraycopy(newResponseBytes, 0, finalResponseBytes, 0, newResponseBytes.length);
					System.arraycopy(temp_futureResponse, 0, finalResponseBytes, newResponseBytes.length, temp_futureResponse.length);
					
					callback.onReceive(finalResponseBytes);
					return 0;
				}else{
					LogUtil.debug(logTag,"");
					callback.onReceive(new byte[]{});
					return 230;
				}
			}else{
				LogUtil.debug(logTag, "指令交互超时");
				callback.onReceive(new byte[]{});
				return 226;
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(55, e.getMessage());
			return 230;
		}
	}

	@Override
	public int IC_GetStatus() {
		// Reports 0 under 19 without querying the device.
		callback.onResult(19, 0);
		return 0;
	}

	/**
	 * 打开cpu卡通道
	 */
	@Override
	public int IC_Open() {
		byte temp_cmdBytes[]=new byte[]{};
		try {
			//open
			byte[] temp_rltBytes=new byte[300];
			// Two commands run in sequence: the open command, then, only after its 0x90 0x00, the
			// reset command. The reset reply minus status goes to onReceive behind 0x14 0x00.
			int rlt=deviceApi.transCommand(temp_cmdBytes, temp_cmdBytes.length, temp_rltBytes, 3000);
			if(rlt>0){
				byte[] temp_responseBytes=new byte[rlt];
				System.arraycopy(temp_rltBytes, 0, temp_responseBytes, 0, temp_responseBytes.length);
				if(temp_responseBytes[temp_responseBytes.length-2]==(byte) 0x90&&temp_responseBytes[temp_responseBytes.length-1]==(byte)0x00){
					LogUtil.debug(logTag, "");
					//reset
					byte resetCmdBytes[]=new byte[]{};
					byte[] newCpuResetRltBytes=new byte[300];
					int newRlt=deviceApi.transCommand(resetCmdBytes, resetCmdBytes.length,newCpuResetRltBytes, 3000);
					if(newRlt>0){
						byte[] temp_cpuResBytes=new byte[newRlt];
						System.arraycopy(newCpuResetRltBytes, 0, temp_cpuResBytes, 0, newRlt);		
						if(temp_cpuResBytes[temp_cpuResBytes.length-2]==(byte) 0x90&&temp_cpuResBytes[temp_cpuResBytes.length-1]==(byte)0x00){
							LogUtil.debug(logTag,"");
							
							byte[] realCardInfo=new byte[temp_cpuResBytes.length-2];
							System.arraycopy(temp_cpuResBytes, 0, realCardInfo, 0, realCardInfo.length);
												
							byte[] newRlt_iccReset=new byte[]{0x14,0x00};
							byte[] succFullRes=new byte[newRlt_iccReset.length+realCardInfo.length];
							System.arraycopy(newRlt_iccReset, 0, succFullRes, 0, newRlt_iccReset.length);
							System.arraycopy(realCardInfo, 0, succFullRes, newRlt_iccReset.length, realCardInfo.length);
							callback.onReceive(succFullRes);
							return 0;
						}else{
							LogUtil.debug(logTag,"");
							callback.onReceive(new byte[]{});
							return 230;
						}
					}else{//卡片复位交互超时
						LogUtil.debug(logTag, "指令交互超时");
						// A timeout on the reset step is reported through onResult(20, 226) rather
						// than the empty onReceive used for the first step.
						callback.onResult(20, 226);
						return 226;
					}
				}else{
					LogUtil.debug(logTag, "");
					callback.onReceive(new byte[]{});
					return 230;
				}
			}else{//设备上电交互超时
				LogUtil.debug(logTag, "指令交互超时");
				callback.onReceive(new byte[]{});
				return 226;
			}
		} catch (Exception e) {
			callback.onError(230, e.getMessage());
			return 230;
		}
	
		
	}

	/**
	 * 发送APDU
	 * @param SendDataLen，发送APDU长度
	 * @param SendData，发送APDU
	 */
	@Override
	public int IC_WriteApdu(int SendDataLen, byte[] SendData) {
		if(SendData == null || SendData.length != SendDataLen){
			LogUtil.error(logTag, "指令发送失败：长度错误");
			callback.onReceive(new byte[]{});
			return 231;
		}
		byte[] responseBytes=new byte[300];
		
		try {
			// SendData is sent unchanged as the whole command, with no header added.
			int rlt=deviceApi.transCommand(SendData, SendData.length, responseBytes, 3000);
			if(rlt>0){
				byte[] temp_responseBytes=new byte[rlt];
				System.arraycopy(responseBytes, 0, temp_responseBytes, 0, temp_responseBytes.length);
							
				if(responseBytes[temp_responseBytes.length-2]==(byte) 0x90&&responseBytes[temp_responseBytes.length-1]==(byte)0x00){
					LogUtil.debug(logTag, "指令发送成功");
					// onSendOK fires before onReceive, and only on a 0x90 0x00 reply; the bytes
					// before the status word are forwarded unparsed behind 0x16 0x00.
					callback.onSendOK();
					byte[] newTempResps=new byte[]{0x16,0x00};//不解析结果
					byte[] otherResps=Arrays.copyOfRange(temp_responseBytes, 0, temp_responseBytes.length-2);
					
					byte[] finalRltB=new byte[newTempResps.length+otherResps.length];
					System.arraycopy(newTempResps, 0, finalRltB, 0, newTempResps.length);
					System.arraycopy(otherResps, 0, finalRltB, newTempResps.length, otherResps.length);
					
					callback.onReceive(finalRltB);
					return 0;
				}else{
					LogUtil.debug(logTag, "指令发送失败");
					callback.onReceive(new byte[]{});
					return 230;
				}
			}else{
				LogUtil.debug(logTag, "指令交互超时");
				callback.onReceive(new byte[]{});
				return 226;
			}
		} catch (Exception e) {
			callback.onError(22, e.getMessage());
			return 230;
		}
	}

	/**
	 * 关闭cpu通道
	 */
	@Override
	public int IC_Close() {
		byte cmdBytes[]=new byte[]{};
		try {
			byte rltBytesAll[]=new byte[300];
			// Outcomes go through onResult under 21, never onReceive: 0 on 0x90 0x00, 230 on any
			// other status, 226 on a non-positive transCommand result, with exceptions going to
			// onError.
			int rlt=deviceApi.transCommand(cmdBytes, cmdBytes.length, rltBytesAll, 3000);
			if(rlt>0){
				byte[] temp_rltBytes=new byte[rlt];
				System.arraycopy(rltBytesAll, 0, temp_rltBytes, 0, temp_rltBytes.length);
				if(rltBytesAll[temp_rltBytes.length-2]==(byte) 0x90&&rltBytesAll[temp_rltBytes.length-1]==(byte)0x00){
					LogUtil.debug(logTag, "");
					callback.onResult(21, 0);
					return 0;
				}else{
					LogUtil.debug(logTag, "");
					callback.onResult(21, 230);
					return 230;
				}
			}else{
				LogUtil.debug(logTag, "指令交互超时");
				callback.onResult(21, 226);
				return 226;
			}
		} catch (Exception e) {
			callback.onError(230, e.getMessage());
			return 230;
		}
		
		
	}
	
}

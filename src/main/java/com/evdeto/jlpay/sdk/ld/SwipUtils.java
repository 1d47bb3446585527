/*
 * Reads card data from a reader, stores it in the shared static DataPackage fields and reports to
 * a handler through Utils.HandlerMessage. The magnetic path chains two reader calls, first the PAN
 * and then the plain track data. The IC path starts a PBOC flow with two listeners: one fills the
 * card fields and one adds the IC data. On success both paths send code 12 and then code 20 with
 * the PAN, and on a reader error they send code 16 with a retry text.
 */
package com.evdeto.jlpay.sdk.ld;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.evdeto.jltpay.utils.DataPackage;
import com.evdeto.jltpay.utils.Utils;

public class SwipUtils {
    public static void Swip_magnetic_card(final LandiMPos reader,Context context, final Message msg, final Handler myHandler) {
        /**进行磁条卡流水读取**/
        reader.getPANPlain(new BasicReaderListeners.GetPANListener() {//明文
            @Override
            public void onError(int paramInt, String paramString) {//读取有误,请重新刷卡
                Utils.HandlerMessage(msg, 16,"数据读取有误，请重新刷卡",myHandler);
            }

            @Override
            public void onGetPANSucc(String s) {//获取账号
                // The PAN is stored before the tracks are read, so if the track read then fails it
                // stays set while code 16 is sent.
                DataPackage.Pan = s;
                reader.getTrackDataPlain(new BasicReaderListeners.GetTrackDataPlainListener() {
                    @Override
                    public void onError(int paramInt, String paramString) {//读取有误,请重新刷卡
                        Utils.HandlerMessage(msg, 16,"数据读取有误，请重新刷卡", myHandler);
                    }

                    @Override
                    public void onGetTrackDataPlainSucc(String track1, String track2, String track3) {
                        // Expiry is the four characters after the first '=' in track 2, so
                        // "1234=2512101" gives "2512". With no '=', indexOf returns -1 and the
                        // slice becomes the first four characters.
                        DataPackage.ExpirDate = track2.substring(track2.indexOf("=") + 1, track2.indexOf("=") + 5);
                        // Each '=' separator becomes 'D', and each length is kept as a decimal
                        // string, so a 37-character track 2 gives "37".
                        DataPackage.EntryTrack2 = track2.replaceAll("=", "D");
                        DataPackage.EntryTrack2length = "" + DataPackage.EntryTrack2.length();
                        DataPackage.EntryTrack3 = track3.replaceAll("=", "D");
                        DataPackage.EntryTrack3length = "" + DataPackage.EntryTrack3.length();
                        Utils.LogShow("磁条卡读取数据","成功");
                        // Code 12 goes out before code 20 with the PAN, and the IC path ends with
                        // the same pair.
                        Utils.HandlerMessage(msg, 12,null,myHandler);
                        Utils.HandlerMessage(msg,20,DataPackage.Pan, myHandler);
                    }
                });
            }
        });
    }


    /**
     * 设置IC卡参数并启动刷IC
     * @param reader
     */
    public static void Swip_ic_card_start(final LandiMPos reader,Context context,final Message msg,  final Handler myHandler,String dateTime,String timeTemp){
        // Builds a consumption transaction with zero authorized and other amounts, and passes the
        // caller's date and time through unchanged.
        StartPBOCParam startPBOCParam = new StartPBOCParam();
        // 设置类型为消费类型
        startPBOCParam.setTransactionType((byte) 0x00);
        startPBOCParam.setAuthorizedAmount("000000000000");
        startPBOCParam.setOtherAmount("000000000000");
        startPBOCParam.setDate(dateTime);
        startPBOCParam.setTime(timeTemp);
        // 如下4个参数依次为：不允许接触卡，需要联机处理，不允许磁条卡，不允许非接卡
        startPBOCParam.setForbidContactCard(false);
        startPBOCParam.setForceOnline(true);
        startPBOCParam.setForbidMagicCard(false);
        startPBOCParam.setForbidContactlessCard(false);

        // The EMV listener fills the PAN, sequence number, expiry and track 2, and the start
        // listener adds the IC card data and sends the success messages.
        reader.startPBOC(startPBOCParam, new BasicReaderListeners.EMVProcessListener() {
            @Override
            public void onError(int paramInt, String paramString) {
                Utils.HandlerMessage(msg, 16,"数据读取有误，请重新刷卡", myHandler);
            }

            @Override
            public void onEMVProcessSucc(MPosEMVProcessResult mPosEMVProcessResult) {
                DataPackage.PanSeqNo = mPosEMVProcessResult.getPanSerial();
                DataPackage.Pan = mPosEMVProcessResult.getPan();//卡号
                DataPackage.ExpirDate = mPosEMVProcessResult.getExpireData();//有效期
                DataPackage.EntryTrack2 = mPosEMVProcessResult.getTrack2().replaceAll("=", "D");//二磁道
                DataPackage.EntryTrack2length =""+ DataPackage.EntryTrack2.length();
            }

        }, new PBOCStartListener() {
            @Override
            public void onError(int paramInt, String paramString) {
                Utils.HandlerMessage(msg, 16,"数据读取有误，请重新刷卡", myHandler);
            }

            @Override
            public void onPBOCStartSuccess(StartPBOCResult startPBOCResult) {
                try {

                    // The IC card data is kept as a hex string in Track55, and its character count
                    // as a decimal string in Track55len.
                    DataPackage.Track55 = Utils.Bytes2HexString(startPBOCResult.getICCardData());
                    DataPackage.Track55len = "" + DataPackage.Track55.length();
                    Utils.LogShow("Track55len",""+DataPackage.Track55len);
                    Utils.HandlerMessage(msg, 12,null,myHandler);
                    // The PAN sent here is whatever DataPackage.Pan holds at this moment, which is
                    // the field that onEMVProcessSucc writes.
                    Utils.HandlerMessage(msg,20,DataPackage.Pan, myHandler);
                } catch (Exception e) {
                    Utils.HandlerMessage(msg, 16,"数据读取有误，请重新刷卡", myHandler);
                    e.printStackTrace();
                }

            }
        });
    }

}

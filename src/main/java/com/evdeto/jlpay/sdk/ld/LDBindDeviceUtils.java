/*
 * Opens a card reader in duplex mode and, once the open succeeds, reads its device info and passes
 * it to the main handler. The two steps are chained through the reader's callbacks, so nothing is
 * returned directly.
 */
package com.evdeto.jlpay.sdk.ld;

import android.os.Handler;
import android.os.Message;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.evdeto.jltpay.utils.Utils;

public class LDBindDeviceUtils {
    /**
     * 设备操作
     */
    public static void openDevice(final LandiMPos reader, Object deviceInfo, final Message msg, final Handler mMainMessageHandler) {
        CommunicationManagerBase.CommunicationMode cm = CommunicationManagerBase.CommunicationMode.MODE_DUPLEX;
        // deviceInfo must be a DeviceInfo, or the cast throws ClassCastException before the reader
        // is called.
        reader.openDevice(cm, (DeviceInfo) deviceInfo, new BasicReaderListeners.OpenDeviceListener() {
            @Override
            public void openFail() {
                // On failure only a log line is written, and the handler receives no message.
                Utils.LogShow("LD设备打开","打开失败");
            }
            @Override
            public void openSucc() {
                Utils.LogShow("LD设备打开","打开成功");
                // Device info is requested only from inside openSucc, so it is never read from a
                // reader that did not open.
                reader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
                    @Override
                    public void onGetDeviceInfoSucc(MPosDeviceInfo mPosDeviceInfo) {
                        Utils.LogShow("获取设备信息SN：",mPosDeviceInfo.deviceSN);
                        Utils.HandlerMessage(msg,64,mPosDeviceInfo,mMainMessageHandler);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            }
        });
    }
}

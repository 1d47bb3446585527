package com.landicorp.android.mpos.reader;

import android.content.Context;

import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

/**
 * Stand-in for the Landi SDK's LandiMPos (DeviceType 40). No Landi reader can be reached: a
 * search finds nothing, opening fails, and every reader command answers onError.
 */
public class LandiMPos {
    private static final int ERROR_NOT_OPEN = -1;
    private static final String NOT_OPEN = "设备未连接";
    private static LandiMPos instance;

    private LandiMPos() {
    }

    public static synchronized LandiMPos getInstance(Context context) {
        if (instance == null) {
            instance = new LandiMPos();
        }
        return instance;
    }

    public void startSearchDev(CommunicationManagerBase.DeviceSearchListener listener, boolean b1, boolean b2, long timeoutMs) {
        listener.discoverComplete();
    }

    public void stopSearchDev() {
    }

    public void openDevice(CommunicationManagerBase.CommunicationMode mode, DeviceInfo deviceInfo,
            BasicReaderListeners.OpenDeviceListener listener) {
        listener.openFail();
    }

    public void closeDevice(BasicReaderListeners.CloseDeviceListener listener) {
        listener.closeSucc();
    }

    public void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener listener) {
        listener.onError(ERROR_NOT_OPEN, NOT_OPEN);
    }

    public void waitingCard(BasicReaderListeners.WaitCardType type, String amount, String prompt, long timeoutMs,
            BasicReaderListeners.WaitingCardListener listener) {
        listener.onError(ERROR_NOT_OPEN, NOT_OPEN);
    }

    public void getPANPlain(BasicReaderListeners.GetPANListener listener) {
        listener.onError(ERROR_NOT_OPEN, NOT_OPEN);
    }

    public void getTrackDataPlain(BasicReaderListeners.GetTrackDataPlainListener listener) {
        listener.onError(ERROR_NOT_OPEN, NOT_OPEN);
    }

    public void startPBOC(StartPBOCParam param, BasicReaderListeners.EMVProcessListener emvListener,
            PBOCStartListener startListener) {
        startListener.onError(ERROR_NOT_OPEN, NOT_OPEN);
    }

    public void encryptPin(EncryptPinData data, BasicReaderListeners.EncryptPinDataListener listener) {
        listener.onError(ERROR_NOT_OPEN, NOT_OPEN);
    }

    public void calculateMac(byte[] data, BasicReaderListeners.CalcMacListener listener) {
        listener.onError(ERROR_NOT_OPEN, NOT_OPEN);
    }
}

package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;

/**
 * Stand-in for the Landi SDK's BasicReaderListeners: the callbacks of the LandiMPos commands and
 * the card kinds.
 */
public class BasicReaderListeners {

    public enum WaitCardType {
        MAGNETIC_IC_CARD_RFCARD
    }

    public enum CardType {
        MAGNETIC_CARD, IC_CARD, RF_CARD
    }

    public interface OpenDeviceListener {
        void openSucc();

        void openFail();
    }

    public interface CloseDeviceListener {
        void closeSucc();
    }

    public interface GetDeviceInfoListener {
        void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo);

        void onError(int errorCode, String message);
    }

    public interface WaitingCardListener {
        void onProgressMsg(String message);

        void onWaitingCardSucc(CardType cardType);

        void onError(int errorCode, String message);
    }

    public interface GetPANListener {
        void onGetPANSucc(String pan);

        void onError(int errorCode, String message);
    }

    public interface GetTrackDataPlainListener {
        void onGetTrackDataPlainSucc(String track1, String track2, String track3);

        void onError(int errorCode, String message);
    }

    public interface EMVProcessListener {
        void onEMVProcessSucc(MPosEMVProcessResult result);

        void onError(int errorCode, String message);
    }

    public interface EncryptPinDataListener {
        void onEncryptPinSucc(String pinBlock);

        void onError(int errorCode, String message);
    }

    public interface CalcMacListener {
        void onCalcMacSucc(byte[] mac);

        void onError(int errorCode, String message);
    }
}

package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the reader SDK's DCSwiperControllerListener: the callbacks CDCSwiperController
 * makes to the app.
 */
public interface DCSwiperControllerListener {
    void onDeviceListRefresh(List<DcBleDevice> devices);

    void onDeviceScanStopped();

    void onDeviceScanning();

    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onWaitingForDevice();

    void onWaitingForCardSwipe();

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    void onNeedInsertICCard();

    void onTimeout();

    void onError(int errorCode);
}

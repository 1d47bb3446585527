/*
 * Contract for a card reader driver covering scanning, connecting, device info, card reading, key
 * download, PIN encryption, MAC calculation and serial number lookup. Most parameters are Object,
 * so each implementation casts them to its own SDK's types.
 */
package com.evdeto.jlpay.sdk.nl;

public interface DeviceSDKInterface {
    void startScan(Object option);
    void deviceScanning();
    void deviceStopScanning();
    void connectDevice(Object listener, Object deviceInfo);
    void disconnectDevice(Object listener, Object deviceInfo);
    void getDeviceInfo(Object listener);
    void readCard(Object listener);
    boolean downloadMainKey(Object command, Object listener);
    boolean downloadWorkKey(Object command, String pinKey, String macKey, String deskey);
    void errorCallbck(Object command);
    void encrypPin(Object command);
    void calcuMac(Object command);
    void getDeviceSN(Object command, String authsrvAddr, String merchantId, String authsrvcafile);
}

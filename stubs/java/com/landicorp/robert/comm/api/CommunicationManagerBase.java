package com.landicorp.robert.comm.api;

/**
 * Stand-in for the Landi SDK's CommunicationManagerBase: the device search listener and the
 * communication mode used to open a reader.
 */
public class CommunicationManagerBase {

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo deviceInfo);

        void discoverComplete();
    }

    public enum CommunicationMode {
        MODE_DUPLEX
    }
}

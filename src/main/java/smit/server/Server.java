/*
 * Forwards server response bytes to the registered DataCallback; if none is registered, the bytes
 * are dropped.
 */
package smit.server;

import smit.sdk.DataCallback;

public class Server {
    private DataCallback listener;

    public void onServerResponse(byte[] data) {
        if (listener != null) {
            listener.onData(data);
        }
    }

    public void setOnServerListener(DataCallback listener) {
        this.listener = listener;
    }
}

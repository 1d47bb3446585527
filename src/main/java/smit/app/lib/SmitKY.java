/*
 * Wraps a Smit instance and adds a key-loading handshake before a Bluetooth device counts as
 * connected. Scanning, connecting and exec calls pass straight to Smit, while Smit's callbacks
 * arrive in smitListener. When Smit reports a link, smitListener sends request 8747. Its reply
 * triggers a main-key update (8807), and that update's success starts loading the work key for key
 * types 0x11, 0x12 and 0x13 in turn (8760). Only after the last load succeeds is connected set and
 * the app's listener told of the device; the fields connected, keyType and connectedDevice carry
 * this state between callbacks.
 */
package smit.app.lib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmitKY {


    private Smit smit;
    /**
     * Device from Smit's link callback, held until the handshake finishes and then handed to the
     * app listener.
     */
    private BluetoothDevice connectedDevice;
    private OnSmitKYListener listener;
    /**
     * True only from the end of the key handshake until a disconnect; it decides whether responses
     * go to the app listener or to the handshake.
     */
    private boolean connected = false;
    /**
     * Work key type being loaded during the handshake, stepped from 0x11 to 0x13 and then reset to
     * 0x11.
     */
    private int keyType = 0x11;

    private final String wKey = "1AE138553EFE49B119A8759115F525EF";
    private final String wKeyChecksum = "6F85477C";

    public SmitKY(Context context){

        // The listener is attached right after construction so that handshake replies reach
        // smitListener.
        smit = new Smit(context, getInitString(3));
        smit.setOnSmitListener(smitListener);
    }

    public String getVersion(){
        return smit.getVersion();
    }



    public void start(){
        smit.start();
    }

    public void stop(){
        smit.stop();
    }

    public boolean scan(){
        return smit.scan();
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(BluetoothDevice device){
        smit.connect(device);
    }

    public void connect(String macPlat){
        smit.connect(macPlat);
    }

    public void disconnect(String macPlat){
        smit.disconnect(macPlat);
    }

    public String exec(int func, Object param){
        return smit.exec(func, param);
    }

    public Smit getSmit(){
        return smit;
    }

    /**
     * Builds the init JSON. For example, workMode 3 gives work_mode 3 with auth_type 0,
     * encrypt_type holding type 1 and key as an empty string, device_type 0 and protocol_type 0.
     * On an exception it logs and returns null.
     */
    public String getInitString(int workMode){
        try {
            JSONObject obj = new JSONObject();
            obj.put("work_mode", workMode);

            JSONObject obj_encrypt = new JSONObject();
            obj_encrypt.put("type", 1);
            obj_encrypt.put("key", "");
            obj.put("auth_type", 0);
            obj.put("encrypt_type", obj_encrypt);

            {
                obj.put("device_type", 0);

                obj.put("protocol_type", 0);
            }


            return obj.toString();
        } catch (Exception e) {
            Log.e("Paramerter", e.getLocalizedMessage(), e.getCause());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Second handshake step, sent after the 8747 reply; its own reply arrives as msgType 8807. A
     * JSONException is printed and no request goes out.
     */
    private void sendMainKeyUpdate() {
        JSONObject obj_param = new JSONObject();
        try {
            obj_param.put("index", 0);
            obj_param.put("mainKey", "11111111111111111111111111111111");
            smit.exec(8807, obj_param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an 8760 work-key request. While not connected, its reply is consumed by the handshake,
     * which then advances keyType. Exceptions are only printed, with no listener callback.
     */
    public void updateWKey(int keyType, int index, String wkey, String wkeyChecksum) {
        try {
            JSONObject obj_param = new JSONObject();
            obj_param.put("wkey",       wkey);
            obj_param.put("wkey_checksum", wkeyChecksum);
            obj_param.put("tmk_index",  index);
            obj_param.put("key_type",   keyType);
            Log.i("SmitKY", "param: " + obj_param.toString());
            smit.exec(8760, obj_param.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Smit.OnSmitListener smitListener = new Smit.OnSmitListener() {
        @Override
        public void onResponse(int msgType, Object rslt) {
            // Once connected, every response is forwarded unchanged. Before that, only 8747, 8807
            // and 8760 are handled, and any other type is dropped.
            if (connected){
                if (listener != null)
                    listener.onResponse(msgType, rslt);
            } else {
                // connection setup: device check, then main key update, then work keys 0x11..0x13
                switch (msgType) {
                    case 8747:
                        sendMainKeyUpdate();
                        break;
                    case 8807:
                        Log.i("SmitKY", "In the MSG_TYPE_UPDATE_MAIN_KEY: response: " + rslt);

                        try {
                            // The result is cast to String and parsed as JSON. A non-string
                            // result, bad JSON or a missing status lands in the catch and reports
                            // SMIT_ERROR_CONNECT.
                            JSONObject json_rslt = new JSONObject((String)rslt);
                            if (json_rslt.getString("status").equals("00")) {
                                Log.i("SmitKY", "更新主密钥成功："+rslt);
                                keyType = 0x11;
                                updateWKey(keyType, 0, wKey, wKeyChecksum);
                            } else {
                                Log.i("SmitKY", "更新主密钥失败："+rslt);
                                if (listener != null)
                                    listener.onError(Smit.SMIT_ERROR_CONNECT, String.valueOf(rslt));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(Smit.SMIT_ERROR_CONNECT, String.valueOf(rslt));
                        }
                        break;
                    case 8760:
                        Log.i("SmitKY", "In the MSG_TYPE_EX_PW_LOAD_WORK_KEY: response: " + rslt);

                        try {
                            JSONObject json_rslt = new JSONObject((String)rslt);
                            if (json_rslt.getString("status").equals("00")) {
                                Log.i("SmitKY", "keyType: "+ keyType +" 同步工作秘钥成功："+rslt);
                                // Trace: 0x11 succeeds, so 0x12 is sent; 0x12 succeeds, so 0x13 is
                                // sent; 0x13 succeeds, so keyType resets to 0x11 and the handshake
                                // finishes.
                                if (keyType!=0x13) {
                                    keyType++;
                                    updateWKey(keyType, 0, wKey, wKeyChecksum);
                                } else {
                                    keyType = 0x11;
                                    // Set before the callback, so the listener already sees
                                    // isConnected() as true.
                                    connected = true;
                                    if (listener!=null)
                                        listener.onDeviceConnected(connectedDevice);
                                }
                            } else {
                                // A failed key load stops the handshake, and connected stays
                                // false.
                                Log.i("SmitKY", "同步工作秘钥失败："+rslt);
                                if (listener != null)
                                    listener.onError(Smit.SMIT_ERROR_CONNECT, String.valueOf(rslt));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(Smit.SMIT_ERROR_CONNECT, String.valueOf(rslt));
                        }
                        break;
                }
            }
        }

        @Override
        public void onScanFinished(List<BluetoothDevice> list) {
            if (listener != null)
                listener.onScanFinished(list);
        }

        @Override
        public void onFoundDevice(List<BluetoothDevice> list, BluetoothDevice bluetoothDevice) {
            if (listener != null)
                listener.onFoundDevice(list, bluetoothDevice);
        }

        @Override
        public void onDeviceConnected(BluetoothDevice bleDevice) {
            // The app listener is not told yet; it learns of the device only when the work keys
            // finish loading.
            connectedDevice = bleDevice;


            // First handshake request; its reply (8747) triggers sendMainKeyUpdate.
            smit.exec(8747, null);

        }

        @Override
        public void onDeviceDisconnect(BluetoothDevice bleDevice) {
            // Clearing the flag routes later responses back through the handshake switch until a
            // new handshake completes.
            connected = false;
            if (listener != null)
                listener.onDeviceDisconnect(bleDevice);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (listener != null)
                listener.onError(errorCode, errorMsg);
        }
    };

    /**
     * A null listener is allowed, because every forward checks for null first.
     */
    public void setOnSmitKYListener(OnSmitKYListener listener){
        this.listener = listener;
    }

    public interface OnSmitKYListener {
        void onResponse(int msgType, Object rslt);
        void onScanFinished(List<BluetoothDevice> list);
        void onFoundDevice(List<BluetoothDevice> list, BluetoothDevice newDevice);
        void onDeviceConnected(BluetoothDevice bleDevice);
        void onDeviceDisconnect(BluetoothDevice bleDevice);
        void onError(int errorCode, String errorMsg);
    }
}

/*
 * Drives a Bluetooth card reader through the Smit object: public methods send numbered tasks with
 * JSON parameters through exec, and the replies come back later in smitListener.onResponse, which
 * moves each flow on and reports to the OnSmitTYListener. Once a link is up, the connect flow runs
 * device info, device auth, external auth and firmware info in turn, and only then reports a
 * connection. A card read runs open, then either a magnetic read or an IC field read, then track
 * decryption, then PIN entry or a direct report. The flows share cardData, trackStage, cancelled
 * and the flag fields. Construct the object, set the listener and call start before you scan or
 * connect.
 */
package smit.app.lib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor replaces the static reader and registers this instance's smitListener on it, so
 * the instance built last receives every reply.
 */
public class SmitTY {

    private Context context;

    /**
     * Static, so all instances share it; getSmit hands it to callers.
     */
    private static Smit smitDevice;
    /**
     * Filled from a successful device info reply, both during the connect handshake and after a
     * standalone getDeviceSN request.
     */
    private String deviceSn;
    private OnSmitTYListener listener;

    /**
     * Set from the firmware reply's pos_type and true for SM10, SM33 and SM12. After track
     * decryption it decides whether card data is reported at once or the reader is first asked for
     * a PIN.
     */
    private boolean noneKeyboard = false;
    /**
     * Becomes true only when the firmware info reply carries status "00". onDeviceDisconnect
     * reports a disconnect only while it is true, then clears it.
     */
    private boolean connected = false;
    /**
     * Both the handshake and getDeviceSN send task 16385, so this flag decides which branch
     * handles the reply; onDeviceConnected sets it before the handshake starts.
     */
    private boolean awaitingDeviceInfo = false;

    /**
     * Set by readCard; read when startTrade and readIcPartData build their parameters.
     */
    private int tradeType;
    private double amount;

    /**
     * Track decryption stage:
     * 0 - idle,
     * 1 - waiting for the decrypted track 2,
     * 2 - waiting for the decrypted track 3.
     */
    private int trackStage = 0;

    /**
     * Is track3 on the card absent?
     */
    private boolean trackThreeAbsent = true;

    /**
     * User cancelled operation
     */
    private boolean cancelled = false;

    /**
     * Collects results across the several replies of one card read. notifyCardRead,
     * abortWithError, resetBusiness and the 8786 reply each empty it.
     */
    private CardData cardData = new CardData();

    /**
     * The switch cases use the same numbers that the request methods pass to exec. Each response
     * is parsed as a JSON string, and wherever a branch reads status, "00" is the success value.
     */
    Smit.OnSmitListener smitListener = new Smit.OnSmitListener() {
        @Override
        public void onResponse(int task, Object response) {
            switch (task) {
                // Device info reply, which is the first handshake step or the answer to
                // getDeviceSN.
                case 16385:
                    Log.i("SmitTY", "In the MSG_TYPE_DEVICE_INFO: response: " + response);
                    try {
                        JSONObject jobj = new JSONObject((String) response);
                        String status = jobj.getString("status");
                        // In the handshake, success passes the serial on to deviceAuth and failure
                        // drops the link and reports onConnectedDevice(false).
                        if (awaitingDeviceInfo) {
                            if (status.equals("00")) {
                                deviceSn = jobj.getString("device_sn");
                                deviceAuth(deviceSn);
                                Log.i("SmitTY", "Device sn:" + deviceSn);
                            } else {
                                if (listener != null) {
                                    smitDevice.disconnect();
                                    listener.onConnectedDevice(false);
                                    Log.e("SmitTY", "In onConnectedDevice: ERR_MSG_DEVICE_INFO");
                                }

                                Log.e("SmitTY", "Go in the MSG_TYPE_DEVICE_INFO" + response);
                            }

                            // Cleared after the handshake's reply, so any later 16385 reply goes
                            // to the onGetDeviceSN branch.
                            awaitingDeviceInfo = false;
                        } else {
                            if (status.equals("00")) {
                                deviceSn = jobj.getString("device_sn");
                                if (listener != null) {
                                    listener.onGetDeviceSN(deviceSn);
                                }
                            } else {

                                if (listener != null) {
                                    // An empty serial tells the caller the standalone query
                                    // failed.
                                    listener.onGetDeviceSN("");
                                }

                                Log.e("SmitTY", "Go in the MSG_TYPE_DEVICE_INFO" + response);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Only a failure during the handshake ends the link here. A parse failure
                        // on a standalone query just logs, and no onGetDeviceSN call is made.
                        if (listener != null && awaitingDeviceInfo) {
                            smitDevice.disconnect();
                            listener.onConnectedDevice(false);
                            Log.e("SmitTY", "In onConnectedDevice: ERR_MSG_DEVICE_INFO");
                        }

                        Log.e("SmitTY", "Go in the MSG_TYPE_DEVICE_INFO" + response);
                    }
                    break;

                // External auth reply, the third handshake step. Success moves on to the firmware
                // query.
                case 16386:
                    Log.i("SmitTY", "In the MSG_TYPE_EXTERNAL_AUTH: response: " + response);
                    try {
                        JSONObject jobj = new JSONObject((String) response);
                        String status = jobj.getString("status");
                        if (status.equals("00")) {
                            queryFirmwareInfo();
                        } else {
                            if (listener != null) {
                                smitDevice.disconnect();
                                listener.onConnectedDevice(false);
                                Log.e("SmitTY", "In onConnectedDevice: ERR_MSG_TYPE_EXTERNAL_AUTH");
                            }

                            Log.e("SmitTY", "Go in the MSG_TYPE_EXTERNAL_AUTH" + response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (listener != null) {
                            smitDevice.disconnect();
                            listener.onConnectedDevice(false);
                            Log.e("SmitTY", "In onConnectedDevice: ERR_MSG_TYPE_EXTERNAL_AUTH");
                        }

                        Log.e("SmitTY", "Go in the MSG_TYPE_EXTERNAL_AUTH" + response);
                    }
                    break;

                // Device auth reply, the second handshake step, sent by deviceAuth. Success
                // triggers externalAuth, so the order is info, device auth, external auth,
                // firmware.
                case 16387:
                    Log.i("SmitTY", "In the MSG_TYPE_DEVICE_AUTH: response: " + response);
                    try {
                        JSONObject jobj = new JSONObject((String) response);
                        String status = jobj.getString("status");
                        if (status.equals("00")) {
                            externalAuth();
                        } else {
                            if (listener != null) {
                                smitDevice.disconnect();
                                listener.onConnectedDevice(false);
                                Log.e("SmitTY", "In onConnectedDevice: ERR_MSG_DEVICE_AUTH");
                            }

                            Log.e("SmitTY", "Go in the MSG_TYPE_DEVICE_AUTH" + response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (listener != null) {
                            smitDevice.disconnect();
                            listener.onConnectedDevice(false);
                            Log.e("SmitTY", "In onConnectedDevice: ERR_MSG_DEVICE_AUTH");
                        }

                        Log.e("SmitTY", "Go in the MSG_TYPE_DEVICE_AUTH" + response);
                    }
                    break;

                // Firmware info reply, the last handshake step and the only one that sets
                // connected and reports success.
                case 8787:
                    Log.i("SmitTY", "In the MSG_TYPE_EX_TM_GET_FIRMWARE_INFO: response: " + response);
                    try {
                        JSONObject jobj = new JSONObject((String) response);
                        String status = jobj.getString("status");
                        if (status.equals("00")) {
                            String device = jobj.getString("pos_type");

                            if (device.equals("SM10") || device.equals("SM33") || device.equals("SM12")) {
                                noneKeyboard = true;
                            } else {
                                noneKeyboard = false;
                            }

                            // Set before the callback, so isConnected already returns true inside
                            // onConnectedDevice(true).
                            connected = true;

                            if (listener != null) {
                                listener.onConnectedDevice(true);
                            }
                        } else {
                            if (listener != null) {
                                smitDevice.disconnect();
                                listener.onConnectedDevice(false);
                                Log.e("SmitTY", "In onConnectedDevice: ERR_MSG_FRIMWARE_INFO");
                            }

                            Log.e("SmitTY", "Go in the MSG_TYPE_FIRMWARE_INFO: " + response);
                        }

                        Log.i("SmitTY", "isNoneKeyboard: " + noneKeyboard);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            smitDevice.disconnect();
                            listener.onConnectedDevice(false);
                            Log.e("SmitTY", "In onConnectedDevice: ERR_MSG_FRIMWARE_INFO");
                        }

                        Log.e("SmitTY", "Go in the MSG_TYPE_FIRMWARE_INFO: " + response);
                    }
                    break;

                // Working key reply to updateWorkingKey. The listener gets true only for status
                // "00", and a parse failure produces no callback.
                case 16402:
                    Log.i("SmitTY", "In the MSG_TYPE_SYNC_WKEY_FROM_SERVER: response: " + response);
                    try {
                        JSONObject jobj = new JSONObject((String) response);
                        String status = jobj.getString("status");
                        boolean ret = status.equals("00");
                        if (listener != null) {
                            listener.onUpdateWorkingKey(ret);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // MAC reply to getMacWithMKIndex. A non-"00" status or a MAC of any length other
                // than 16 produces no callback.
                case 8759:
                    Log.i("SmitTY", "In the MSG_TYPE_EX_PW_CALCULATE_MAC: response: " + response);
                    try {
                        JSONObject jobj = new JSONObject((String) response);
                        String status = jobj.getString("status");
                        if (status.equals("00")) {
                            String mac = jobj.getString("MAC");
                            if (mac.length() == 16) {
                                // the MAC comes as 16 hex digits, two per byte
                                byte[] macInfo = new byte[8];
                                // Each pair parses to 0..255 and is narrowed to a byte. For
                                // example "0A" becomes 10, while "FF" becomes 255 and is stored as
                                // -1.
                                macInfo[0] = (byte) Integer.parseInt(mac.substring(0, 2), 16);
                                macInfo[1] = (byte) Integer.parseInt(mac.substring(2, 4), 16);
                                macInfo[2] = (byte) Integer.parseInt(mac.substring(4, 6), 16);
                                macInfo[3] = (byte) Integer.parseInt(mac.substring(6, 8), 16);
                                macInfo[4] = (byte) Integer.parseInt(mac.substring(8, 10), 16);
                                macInfo[5] = (byte) Integer.parseInt(mac.substring(10, 12), 16);
                                macInfo[6] = (byte) Integer.parseInt(mac.substring(12, 14), 16);
                                macInfo[7] = (byte) Integer.parseInt(mac.substring(14, 16), 16);
                                if (listener != null) {
                                    listener.onGetMacWithMKIndex(macInfo);
                                }

                            } else {
                                Log.e("SmitTY", "Wrong length: mac: " + mac);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // PIN entry reply to requestPin, the last step of a keypad read. The PIN block
                // joins the stored card data, and the whole set goes to onReadCard.
                case 8756:
                    Log.i("SmitTY", "In the MSG_TYPE_EX_PW_INPUT_SYMMETRIC");
                    try {
                        JSONObject jobj = new JSONObject((String) response);
                        String status = jobj.getString("status");

                        if (status.equals("00")) {
                            String pinBlock = jobj.getString("pin_block");
                            cardData.setEncPin(pinBlock);
                            // A cancel issued while the reader waited for the PIN discards the
                            // read without any onReadCard call.
                            if (cancelled) {
                                resetBusiness();
                            } else {
                                notifyCardRead();
                            }
                        } else {
                            if (cancelled) {
                                resetBusiness();
                            } else {
                                abortWithError(status);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Reply to getEncPinbolck. Success goes straight to onGetEncPinblock and bypasses
                // cardData, while failure is reported through onReadCard with only errorCode set.
                case 8790:
                    Log.i("SmitTY", "In the MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN");
                    try {
                        JSONObject jobj = new JSONObject((String) response);
                        String status = jobj.getString("status");

                        if (status.equals("00")) {
                            String encryptPin = jobj.getString("en_pin");
                            if (listener != null) {
                                listener.onGetEncPinblock(encryptPin);
                            }
                        } else {
                            Log.e("SmitTY", "In MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN wrong status" + status);
                            if (cancelled) {
                                resetBusiness();
                            } else {
                                abortWithError(status);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("SmitTY", "In MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN catch block");
                        e.printStackTrace();
                    }
                    break;

                // Only logged; no state changes.
                case 16395:
                    Log.i("SmitTY", "Go in the MSG_TYPE_CANCEL_TRADE: " + response);
                    break;

                // Reply to the reset sent by cancel(). It empties cardData but leaves cancelled
                // set until a later reply calls resetBusiness or a new read calls openMag.
                case 8786:
                    cardData.clear();
                    Log.i("SmitTY", "In the MSG_TYPE_EX_TM_CANCEL_RESET: response: " + response);
                    break;

                // Both track requests use task 8788, so trackStage tells which track this reply
                // holds. A "00" reply while trackStage is 0 changes nothing.
                case 8788:
                    Log.i("SmitTY", "In MSG_TYPE_EX_DECRYPT_TRACK_DATA");
                    try {
                        JSONObject jobj = new JSONObject((String) response);
                        String status = jobj.getString("status");

                        if (status.equals("00")) {
                            if (trackStage == 1) {
                                Log.i("SmitTY", "In MSG_TYPE_EX_DECRYPT_TRACK_DATA trace2");
                                cardData.setCardNo(jobj.getString("PAN"));
                                cardData.setTrace2(jobj.getString("track"));

                                // With no track 3 the read is complete here, and errorCode is set
                                // to "00" before the result is reported or the PIN is requested.
                                if (trackThreeAbsent) {
                                    cardData.setErrorCode(status);
                                    trackStage = 0;
                                    // Readers without a keypad report at once. The others ask for
                                    // a PIN, and the report then waits for the 8756 reply.
                                    if (noneKeyboard) {
                                        if (cancelled) {
                                            resetBusiness();
                                        } else {
                                            notifyCardRead();
                                        }
                                    } else {
                                        if (cancelled) {
                                            resetBusiness();
                                        } else {
                                            requestPin();
                                        }
                                    }
                                } else {
                                    if (cancelled) {
                                        resetBusiness();
                                    } else {
                                        // The stage is set before the request so the next 8788
                                        // reply goes to the track 3 branch.
                                        trackStage = 2;
                                        decryptTrack3(cardData.getEncTrack3());
                                    }
                                }
                            } else if (trackStage == 2) {
                                Log.i("SmitTY", "In MSG_TYPE_EX_DECRYPT_TRACK_DATA trace3");
                                cardData.setTrace3(jobj.getString("track"));
                                cardData.setErrorCode(status);
                                trackStage = 0;
                                if (noneKeyboard) {
                                    if (cancelled) {
                                        resetBusiness();
                                    } else {
                                        notifyCardRead();
                                    }
                                } else {
                                    if (cancelled) {
                                        resetBusiness();
                                    } else {
                                        requestPin();
                                    }
                                }
                            }
                        } else {
                            Log.e("SmitTY", "In MSG_TYPE_EX_DECRYPT_TRACK_DATA: wrong status code: " + status);
                            // Resetting the stage keeps a later decryption reply from being taken
                            // as part of this read.
                            trackStage = 0;
                            if (cancelled) {
                                resetBusiness();
                            } else {
                                abortWithError(status);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("SmitTY", "In MSG_TYPE_EX_DECRYPT_TRACK_DATA catch block");
                        e.printStackTrace();
                    }
                    break;

                // Reply to openMag. card_type chooses the next request: 1 leads to a magnetic read
                // and 2 to an IC field read.
                case 8733:
                    Log.i("SmitTY", "In the MSG_TYPE_EX_MAG_OPEN: response: " + response);
                    if (cancelled) {
                        resetBusiness();
                    } else {
                        try {
                            JSONObject jobj = new JSONObject((String) response);
                            String status = jobj.getString("status");
                            if (status.equals("00")) {
                                int cardType = jobj.getInt("card_type");
                                switch (cardType) {
                                    case 1:
                                        Log.i("SmitTY", "In MSG_TYPE_EX_MAG_OPEN: mag card");
                                        // "00" and "01" are the cardType values callers see in the
                                        // onReadCard map.
                                        cardData.setCardType("00");
                                        startTrade();
                                        break;

                                    case 2:
                                        Log.i("SmitTY", "In MSG_TYPE_EX_MAG_OPEN: IC card");
                                        cardData.setCardType("01");
                                        readIcPartData();
                                        break;

                                    case 4:
                                        Log.i("SmitTY", "In MSG_TYPE_EX_MAG_OPEN: NFC card");
                                        break;

                                    default:
                                        Log.e("SmitTY", "In MSG_TYPE_EX_MAG_OPEN: wrong cardType");
                                        break;
                                }
                            } else { // status != 00
                                // The return leaves onResponse at once, so the log after the try
                                // is skipped.
                                if (cancelled) {
                                    resetBusiness();
                                    return;
                                }
                                abortWithError(status);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i("SmitTY", "In the MSG_TYPE_EX_MAG_OPEN: response: " + response);
                    }
                    break;

                // Magnetic read reply to startTrade. It stores the encrypted tracks and starts
                // decryption at stage 1.
                case 8737:
                    Log.i("SmitTY", "In the MSG_TYPE_EX_MAG_READ_SYMMETRIC");
                    if (cancelled) {
                        resetBusiness();
                    } else {
                        try {
                            JSONObject jobj = new JSONObject((String) response);
                            String status = jobj.getString("status");
                            if (status.equals("00")) {
                                String track2 = jobj.getString("track2");
                                cardData.setEncTrace2(track2);
                                String track3 = jobj.getString("track3");
                                // An empty track3 string leaves trackThreeAbsent true from
                                // openMag, so decryption stops after track 2.
                                if (!track3.equals("")) {
                                    trackThreeAbsent = false;
                                    cardData.setEncTrace3(track3);
                                }

                                if (cancelled) {
                                    resetBusiness();
                                } else {
                                    trackStage = 1;
                                    decryptTrack2(cardData.getEncTrack2());
                                }
                            } else { // status != 00
                                if (cancelled) {
                                    resetBusiness();
                                } else {
                                    abortWithError(status);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // IC field reply to readIcPartData. It holds track 2 data plus a data array of
                // tag/value objects, and the whole array is kept as text in icData.
                case 8778:
                    Log.i("SmitTY", "In the MSG_TYPE_EX_PBOC_GET_FIELD_DATA");
                    if (cancelled) {
                        resetBusiness();
                    } else {
                        try {
                            JSONObject jobj = new JSONObject((String) response);
                            String status = jobj.getString("status");
                            if (status.equals("00")) {
                                cardData.setEncTrace2(jobj.getString("track2"));

                                JSONArray jarrayData = jobj.getJSONArray("data");
                                cardData.setIcData(jarrayData.toString());
                                for (int i = 0; i < jarrayData.length(); ++i) {
                                    JSONObject jobjData = jarrayData.getJSONObject(i);
                                    String tag = jobjData.getString("tag");
                                    // Only tags 5F24 and 5F34 are pulled out into their own
                                    // fields; every tag stays in icData.
                                    if (tag.equals("5F24")) {
                                        cardData.setExpiryDate(jobjData.getString("value"));
                                    }

                                    if (tag.equals("5F34")) {
                                        cardData.setIcSeq(jobjData.getString("value"));
                                    }

                                    if (tag.equals("5F34")) {
                                        cardData.setIcSeq(jobjData.getString("value"));
                                    }
                                }

                                // No track 3 is stored on this path, so trackThreeAbsent stays
                                // true from openMag and only track 2 is decrypted.
                                if (cancelled) {
                                    resetBusiness();
                                } else {
                                    trackStage = 1;
                                    decryptTrack2(cardData.getEncTrack2());
                                }
                            } else { // status != 00
                                if (cancelled) {
                                    resetBusiness();
                                } else {
                                    abortWithError(status);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Reply to confirmTradeResponse. Each status leads to one callback, true for "00"
                // and false otherwise, and a parse failure produces none.
                case 8776:
                    Log.i("SmitTY", "In the MSG_TYPE_EX_PBOC_SET_SECOND_AUTH: response: " + response);
                    try {
                        JSONObject jobj = new JSONObject((String) response);
                        String status = jobj.getString("status");
                        if (status.equals("00")) {
                            if (listener != null) {
                                listener.onConfirmTradeResponse(true);
                            }
                        } else {
                            if (listener != null) {
                                listener.onConfirmTradeResponse(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    Log.e("SmitTY", "In default block: task: " + task + ", response: " + response);
                    break;
            }
        }

        @Override
        public void onScanFinished(List<BluetoothDevice> devices) {
            // Scan results are passed to the listener unchanged; nothing is stored.
            if (listener != null) {
                listener.onScanFinished(devices);
            }
        }

        @Override
        public void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice target) {
            if (listener != null) {
                listener.onDeviceFound(devices, target);
            }
        }

        // After connecting, start the device info / authentication sequence
        @Override
        public void onDeviceConnected(BluetoothDevice target) {
            // The flag must be set before the request, or the device info reply would go to the
            // onGetDeviceSN branch and the handshake would never continue.
            awaitingDeviceInfo = true;
            requestDeviceSn();
        }

        @Override
        public void onDeviceDisconnect(BluetoothDevice device) {
            // A drop during the handshake, before connected is set, is not reported through
            // onDisconnectedDevice.
            if (listener != null && connected) {
                connected = false;
                listener.onDisconnectedDevice(true);
            }
        }

        @Override
        public void onError(int error, String msg) {
            switch (error) {
                // Error 12 is reported as a failed connection; every other code is ignored.
                case 12:
                    if (listener != null) {
                        listener.onConnectedDevice(false);
                    }
                    break;
            }
        }
    };

    /**
     * Builds the reader's config as JSON text. The null keyType is concatenated as the word null,
     * giving
     * {"protocol_type":0,"work_mode":3,"auth_type":1,"encrypt_type":{"type":0,"key":"null","bypass_data":1}}.
     */
    public SmitTY(Context context) {
        this.context = context;
        String keyType = null;
        int byPass = 1;
        int protocolType = 0;
        int workMode = 3;
        int authType = 1;

        String cfg = "{\"protocol_type\":" + protocolType
                + ",\"work_mode\":" + workMode
                + ",\"auth_type\":" + authType
                + ",\"encrypt_type\":{\"type\":" + 0
                + ",\"key\":\"" + keyType
                + "\",\"bypass_data\":" + byPass + "}}";
        // Replaces the shared static reader, so earlier instances now call into this one.
        smitDevice = new Smit(context, cfg);
        smitDevice.setOnSmitListener(smitListener);
    }

    /**
     * Must be called before scan or connect; the Smit object is passed the call unchanged.
     */
    public void start() {
        smitDevice.start();
    }

    public void stop() {
        smitDevice.stop();
    }

    public String getVersion() {
        return smitDevice.getVersion();
    }

    /**
     * The result comes back through onGetDeviceSN, provided no handshake is waiting for its own
     * device info reply.
     */
    public void getDeviceSN() {
        smitDevice.exec(16385, null);
    }

    public boolean scan() {
        return smitDevice.scan();
    }

    public void cancelScan() {
        smitDevice.cancelScan();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Starts an asynchronous read that ends in onReadCard. A non-integer amountStr throws
     * NumberFormatException back to the caller before anything is sent.
     */
    public void readCard(String amountStr, int timeout, int type) {
        // amountStr is given in hundredths of the currency unit
        double amount100s = Integer.parseInt(amountStr);
        // "1250" parses to 1250 and divides to 12.5, since amount100s is a double.
        amount = amount100s / 100;
        // A type of 50 selects tradeType 2; any other value selects 1.
        if (type == 50) {
            tradeType = 2;
        } else {
            tradeType = 1;
        }

        openMag(timeout);
    }

    private void openMag(int timeOut) {
        // Both flags are reset for each new read, so a cancel or a track 3 from an earlier read
        // doesn't affect this one.
        cancelled = false;
        trackThreeAbsent = true;
        try {
            JSONObject json = new JSONObject();
            json.put("timeout", timeOut);
            Log.i("SmitTY", "In openMag: para " + json.toString());
            smitDevice.exec(8733, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the magnetic read once the open reply reports card_type 1. mode and trade_id are
     * fixed, and amount and tradeType come from readCard.
     */
    private void startTrade() {
        try {
            JSONObject json = new JSONObject();
            json.put("mode", 6);
            json.put("trade_id", 0);
            json.put("amount", amount);
            json.put("trade_type", tradeType);

            smitDevice.exec(8737, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the IC field data once the open reply reports card_type 2; the reply arrives as
     * task 8778.
     */
    private void readIcPartData() {
        try {
            JSONObject param = new JSONObject();
            param.put("amount", amount);//amount
            param.put("trade_id", 0);//Trading number
            param.put("trade_type", tradeType);
            Log.i("SmitTY", "In readICPartData para:" + param.toString());
            smitDevice.exec(8778, param.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller must set trackStage to 1 first so the reply is stored as track 2.
     */
    private void decryptTrack2(String encTrack) {
        try {
            JSONObject json = new JSONObject();
            json.put("en_track", encTrack);
            Log.i("SmitTY", "In decryptTrace2Data");
            smitDevice.exec(8788, json.toString());
        } catch (Exception e) {
            Log.e("SmitTY", "In decryptTrace2Data catch block");
            e.printStackTrace();
        }
    }

    /**
     * The caller must set trackStage to 2 first so the reply is stored as track 3.
     */
    private void decryptTrack3(String encTrack) {
        try {
            JSONObject json = new JSONObject();
            json.put("en_track", encTrack);
            Log.i("SmitTY", "In decryptTrace3Data");
            smitDevice.exec(8788, json.toString());
        } catch (Exception e) {
            Log.e("SmitTY", "In decryptTrace3Data catch block");
            e.printStackTrace();
        }
    }

    /**
     * The key index sent is fixed at 0x10. The reply arrives as 8759 and reaches the caller as an
     * 8-byte array through onGetMacWithMKIndex.
     */
    public void getMacWithMKIndex(int keyIndex, String blockData) {
        try {
            JSONObject json = new JSONObject();
            int keyIndexTmp = 0x10;
            json.put("key_index", keyIndexTmp);
            json.put("key_system", 0);
            json.put("mac_mode", 1);
            json.put("block_flag", 3);
            json.put("block_data", blockData);

            Log.i("SmitTY", "In getMacWithMKIndex");
            smitDevice.exec(8759, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        // The flag is set before the reset is sent. Each read reply checks it and calls
        // resetBusiness instead of going on, so a cancelled read produces no onReadCard.
        cancelled = true;
        Log.e("SmitTY", "cancel trade");
        smitDevice.exec(8786, null);
    }

    /**
     * Only statuses 1 to 4 are sent; other values are logged and produce no callback. A
     * non-numeric tradeStatus throws inside the try and is only printed.
     */
    public void confirmTradeResponse(String tradeStatus, String data) {
        try {
            JSONObject json = new JSONObject();
            int iTradeStatus = Integer.valueOf(tradeStatus);
            if (iTradeStatus >= 5 || iTradeStatus <= 0) {
                Log.e("SmitTY", "In confirmTradeResponse: 请传入正确的交易状态");
            } else {
                json.put("trade_status", iTradeStatus);
                json.put("tc_flag", 0);
                json.put("data", data);
                smitDevice.exec(8776, json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateWorkingKey(String encKey, String pinKey, String macKey) {
        // Each key must be 40 characters: the first 32 are the key and the last 8 its checksum.
        // For example, characters 0..31 of pinKey become pin_key and 32..39 become
        // pin_key_checksum. Any other length only logs, and no onUpdateWorkingKey call follows.
        if (encKey.length() == 40 && pinKey.length() == 40 && macKey.length() == 40) {
            String pinKeyNum, pinKeyCheck, macKeyNum, macKeyCheck, encKeyNum, encKeyCheck;

            pinKeyNum = pinKey.substring(0, 32);
            pinKeyCheck = pinKey.substring(32, 40);
            macKeyNum = macKey.substring(0, 32);
            macKeyCheck = macKey.substring(32, 40);
            encKeyNum = encKey.substring(0, 32);
            encKeyCheck = encKey.substring(32, 40);

            try {
                JSONObject wk = new JSONObject();
                wk.put("pin_key", pinKeyNum);
                wk.put("pin_key_checksum", pinKeyCheck);
                wk.put("mac_key", macKeyNum);
                wk.put("mac_key_checksum", macKeyCheck);
                wk.put("encrypt_key", encKeyNum);
                wk.put("encrypt_key_checksum", encKeyCheck);

                // Both index values are fixed at 0 for every update.
                int tmkIndex = 0;
                int wkIndex = 0;

                wk.put("tmk_index", tmkIndex);
                wk.put("wk_index", wkIndex);
                smitDevice.exec(16402, wk.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("SmitTY", "updateWorkingKey: Wrong workingKey length");
        }
    }

    public void connectDevice(String mac) {
        // Success or failure arrives later through onConnectedDevice, after the handshake that
        // onDeviceConnected starts.
        smitDevice.connect(mac);
    }

    public void disConnected() {
        smitDevice.disconnect();
    }

    /**
     * smitListener calls these, on whatever thread the Smit object uses to deliver replies.
     */
    public interface OnSmitTYListener {

        void onDeviceFound(List<BluetoothDevice> devices, BluetoothDevice target);

        void onScanFinished(List<BluetoothDevice> devices);

        void onConnectedDevice(boolean isSuccess);

        void onDisconnectedDevice(boolean isSuccess);

        void onGetDeviceSN(String sn);

        /**
         * Also used for failures: in that case only errorCode is set and every other entry is
         * null.
         */
        void onReadCard(HashMap<String, String> info);

        void onGetEncPinblock(String encPin);

        void onUpdateWorkingKey(boolean isSuccess);

        void onConfirmTradeResponse(boolean isSuccess);

        void onGetMacWithMKIndex(byte[] macWithMKInfo);
    }

    /**
     * Abort business, and notify client caller of the error
     *
     * @param errorCode - error code
     */
    private void abortWithError(String errorCode) {
        // Clearing first means the map holds only the error code and none of the partial card
        // data.
        cardData.clear();
        cardData.setErrorCode(errorCode);
        notifyCardRead();
    }

    /**
     * Notify client caller of the card info
     */
    private void notifyCardRead() {
        if (listener != null) {
            // toMap builds a new HashMap, so the clear that follows doesn't empty the map the
            // listener received.
            listener.onReadCard(cardData.toMap());
        }
        // Emptied after each report so the next read starts with no data left over.
        cardData.clear();
    }

    private void requestDeviceSn() {
        smitDevice.exec(16385, null);
    }

    private void externalAuth() {
        smitDevice.exec(16386, null);
    }

    private void queryFirmwareInfo() {
        smitDevice.exec(8787, null);
    }

    /**
     * Builds the device auth request from the serial that the device info reply returned; the
     * reply arrives as 16387.
     */
    private void deviceAuth(String sn) {
        String info = "{\"random_num\":8,"
                + "\"device_sn\":"
                + "\"" + sn + "\""
                + "}";

        smitDevice.exec(16387, info);
    }

    /**
     * Asks the reader to take a PIN: at most 6 digits, a 20 second timeout and the given
     * display_data text. The reply arrives as 8756 and completes the read.
     */
    private void requestPin() {
        try {
            JSONObject json = new JSONObject();
            json.put("key_index", 17);
            json.put("key_type", 0);
            json.put("pan_flag", 0);
            json.put("pan", "6214000000000085");
            json.put("key", null);
            json.put("pwd_max_len", 6);
            json.put("padding", "FFFFFFFFFF");
            json.put("is_enter", 1);
            json.put("timeout", 20);
            json.put("display_data", "请输入密码…");

            smitDevice.exec(8756, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a cancelled read without any callback and clears the flag so the next reply isn't
     * treated as cancelled.
     */
    private void resetBusiness() {
        cancelled = false;
        cardData.clear();
        Log.e("SmitTY", "reset business");
    }

    /**
     * The result arrives as task 8790 through onGetEncPinblock; failure is reported through
     * onReadCard.
     */
    public void getEncPinbolck(String pin, String pan) {
        try {
            JSONObject json = new JSONObject();
            json.put("PAN", pan);
            json.put("pin", pin);
            Log.i("SmitTY", "In MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN");
            smitDevice.exec(8790, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the reader from the instance constructed last.
     */
    public static Smit getSmit() {
        return smitDevice;
    }

    public void setOnSmitTYListener(OnSmitTYListener listener) {
        this.listener = listener;
    }

    /**
     * Plain holder for one read. Every field stays null until a reply sets it.
     */
    class CardData {

        private String errorCode;
        private String cardType;
        private String cardNo;
        private String trace2;
        private String trace3;
        private String encTrace2;
        private String encTrace3;
        private String expiryDate;
        private String icSeq;
        private String icData;
        private String encPin;

        public CardData() {
        }

        public void clear() {
            errorCode = null;
            cardType = null;
            cardNo = null;
            trace2 = null;
            trace3 = null;
            encTrace2 = null;
            encTrace3 = null;
            expiryDate = null;
            icSeq = null;
            icData = null;
            encPin = null;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public void setEncPin(String encPin) {
            this.encPin = encPin;
        }

        public void setEncTrace2(String encTrace2) {
            this.encTrace2 = encTrace2;
        }

        public void setEncTrace3(String encTrace3) {
            this.encTrace3 = encTrace3;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public void setIcData(String icData) {
            this.icData = icData;
        }

        public void setIcSeq(String icSeq) {
            this.icSeq = icSeq;
        }

        public void setTrace2(String trace2) {
            this.trace2 = trace2;
        }

        public void setTrace3(String trace3) {
            this.trace3 = trace3;
        }

        public String getEncTrack2() {
            return encTrace2;
        }

        public String getEncTrack3() {
            return encTrace3;
        }

        /**
         * Callers must use these exact keys, including "expiryData" and "encPpin". Unset fields
         * are stored as null values, which HashMap accepts.
         */
        public HashMap<String, String> toMap() {
            HashMap<String, String> tmp = new HashMap<>();
            tmp.put("errorCode", errorCode);
            tmp.put("cardType", cardType);
            tmp.put("cardNo", cardNo);
            tmp.put("trace2", trace2);
            tmp.put("trace3", trace3);
            tmp.put("encTrace2", encTrace2);
            tmp.put("encTrace3", encTrace3);
            tmp.put("expiryData", expiryDate);
            tmp.put("icSeq", icSeq);
            tmp.put("icData", icData);
            tmp.put("encPpin", encPin);
            return tmp;
        }
    }
}

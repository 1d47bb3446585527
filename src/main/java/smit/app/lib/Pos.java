/*
 * Connects an app to a payment terminal and, optionally, to a payment server and a TMS server. The
 * transport is chosen from the constructor's protocol_type and can be Bluetooth, audio jack,
 * serial port, USB or USB-to-serial. exec asks LibSmitApp to build each request, and the type of
 * the parsed response decides where its bytes go: 4096 goes to the terminal through sendRequest,
 * 4097 goes to a server, and any other type goes straight back to the listeners. Bytes arriving
 * from the terminal pass through dataRouter, sessionManager and responseDispatcher to
 * handleMposResponse, which decodes them and either forwards them again or reports them. A Handler
 * created first in the constructor serializes server replies, worker-thread results and the timed
 * resend, send-timeout and background download tasks.
 */
package smit.app.lib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import smit.app.lib.LibSmitApp.Response;
import smit.sdk.AudioManager2;
import smit.sdk.AudioManager2.AudioListener;
import smit.sdk.BluetoothHelper;
import smit.sdk.BluetoothHelper.BluetoothListener;
import smit.sdk.Callbacks.Callback2;
import smit.sdk.ClassicBluetoothManager;
import smit.sdk.ContentFilter;
import smit.sdk.DataCallback;
import smit.sdk.FrameBuffer;
import smit.sdk.Packet;
import smit.sdk.PacketBuilder;
import smit.sdk.PacketQueue;
import smit.sdk.TransferType;
import smit.sdk.UsbEventListener;
import smit.sdk.UsbSerialPort;
import smit.sdk.UsbTransceiver;
import smit.server.LibServer;
import smit.server.Server;
import smit.uart.lib.SerialPort;
import smit.uart.lib.UartManager;

/**
 * Unified POS API
 *
 **/
public class Pos {
    private final String tag = Pos.class.getSimpleName();
    private Context context;
    private LibSmitApp libSmitApp;
    /**
     * Raw chunks from the Bluetooth, USB and serial callbacks are enqueued here together with an
     * optional device token; they pass on to sessionManager and responseDispatcher and finally
     * reach responseListener.
     */
    private PacketQueue dataRouter;
    /**
     * Created only when the constructor JSON has "ip"; while it is null, sendToServer returns
     * false and 4097 replies from a server are not sent back.
     */
    private Server server;
    /**
     * Created only when the constructor JSON has "tmsip"; it shares serverListener with server, so
     * replies from both arrive as handler message 0.
     */
    private Server tmsServer;
    private FrameBuffer responseDispatcher;
    /**
     * Created only for protocol_type 0 or 1. scan, connect, disconnect, addOnPosListener and
     * removeOnCommunicationListener call it without a null check, so they need Bluetooth mode.
     */
    private BluetoothHelper bluetooth;
    /**
     * Built by initEvent on the constructing thread; every timed task and every cross-thread
     * result is posted through it.
     */
    private Handler handler;

    /**
     * Indicate the system is well-prepared for EMV payment
     */
    private boolean prepared = false;

    /**
     * Bluetooth device
     */
    private BluetoothDevice selectedDevice;

    /**
     * Usb device
     */
    private UsbTransceiver mUsb;
    /**
     * sendRequest sets usbResType to DATALEN just before each USB or USB-to-serial write.
     */
    public enum UsbResType{
        DATALEN,
        DATA
    }
    private UsbResType usbResType;


    /**
     * Created only for protocol_type 2; openUart, closeUart and the serial branches of sendRequest
     * and stop use it without a null check.
     */
    private UartManager mUart;

    /**
     * Audio manager
     */
    private AudioManager2 audio;

    /**
     * Communication mode
     */
    private int communicationMode = Pos.COMMUNICATION_MODE_NONE;

    /**
     * Communication mode flag of Bluetooth
     */
    public static final int COMMUNICATION_MODE_BLUETOOTH = 0;

    /**
     * Communication mode flag of Audio
     */
    public static final int COMMUNICATION_MODE_AUDIO = 1;

    /*
     * Communication mode flag of Serial port
     */
    public static final int COMMUNICATION_MODE_SERIAL_PORT = 2;

    /*
     * Communication mode flag of Usb
     */
    public static final int COMMUNICATION_MODE_USB = 3;

    /**
     * Selected by protocol_type 4; in this mode sendRequest wraps each frame with PacketBuilder
     * and queues a fixed 12-byte read after the write.
     */
    public static final int COMMUNICATION_MODE_USB_TO_SERIAL = 4;

    /**
     * Initial mode, and the mode left in place when protocol_type matches no case; start and stop
     * then only log an error.
     */
    public static final int COMMUNICATION_MODE_NONE = -1;

    public static final int ERROR_CODE_GET_DEVICE_INFO = 0;

    public static final int ERROR_CODE_DEVICE_AUTH = 1;

    public static final int ERROR_CODE_UPDATE_KEY_ONLINE = 2;

    public static final int ERROR_CODE_READ_CARD = 3;

    public static final int ERROR_CODE_READ_PIN = 4;

    public static final int ERROR_CODE_CANCEL = 5;

    /**
     * Returned by connectByAudio when the headset is not detected.
     */
    public static final int ERROR_CODE_AUDIO_HEADSET_JACK_OFF = 6;

    /**
     * Returned by connectByAudio when initAudio has not yet created the audio manager.
     */
    public static final int ERROR_CODE_AUDIO_HAVE_NOT_INIT = 7;

    /**
     * Returned by connectByAudio once recording has started.
     */
    public static final int ERROR_CODE_NONE = -1;

    /**
     * Secondary listeners; each callback goes to the primary listener first and then to these in
     * order, except for RSSI, USB and openUart/closeUart events, which go only to the primary one.
     */
    private List<OnPosListener> listeners;
    /**
     * Primary listener. usbListener calls it without a null check, so it must be set before any
     * USB event arrives.
     */
    private OnPosListener listener;
    /**
     * Receives the hex form of every frame given to sendRequest and of every buffer received from
     * the terminal.
     */
    private OnPosDebugListener debugListener;

    /**
     * Parses the JSON config, picks the transport, initializes LibSmitApp, wires the receive
     * pipeline and optionally starts the server links. For example,
     * {"protocol_type":2,"work_mode":3,"encrypt_type":{"type":1,"key":…}} with no "ip" selects
     * serial mode, creates a UartManager and no Server objects.
     */
    public Pos(Context context, String param) {
        // Runs first so that handler exists before any task or message can be posted through it.
        initEvent();
        this.context = context;
        String tmsip = null;
        // Defaults used when a key is absent. Because protocol_type, work_mode, encrypt_type, type
        // and key are read with throwing getters inside one try, a missing work_mode aborts
        // parsing there, and the key, ip, port and the rest keep these defaults.
        int tmsport = 8800;
        String ip = null;
        int port = 7700;
        String key = null;
        int type = 1;
        int bypassData = 0;
        int workMode = 3;
        int customId = -1;
        try {
            JSONObject jsonObject = new JSONObject(param);
            // Assigned to the field at once, so a parse failure after this line still keeps the
            // transport choice.
            protocolType= jsonObject.getInt("protocol_type");
            workMode = jsonObject.getInt("work_mode");
            // Stored for later use by setEncryptMode and connectByAudio.
            this.workMode = workMode;
            JSONObject encryptJsonObject = jsonObject.getJSONObject("encrypt_type");
            type = encryptJsonObject.getInt("type");
            key = encryptJsonObject.getString("key");
            // Optional key with its own catch, so its absence leaves bypassData at 0 without
            // aborting the outer parse.
            try {
                bypassData = encryptJsonObject.getInt("bypass_data");
            } catch (Exception e) {
            }
            if (jsonObject.has("custom_id")) {
                customId = jsonObject.getInt("custom_id");
            }
            if (jsonObject.has("ip")) {
                ip = jsonObject.getString("ip");
            }
            if (jsonObject.has("port")) {
                port = jsonObject.getInt("port");
            }
            if (jsonObject.has("tmsip")) {
                tmsip = jsonObject.getString("tmsip");
            }
            if (jsonObject.has("tmsport")) {
                tmsport = jsonObject.getInt("tmsport");
            }
            // Without resend_timeout, resendCtrl stays null, and startResend and stopResend do
            // nothing.
            if (jsonObject.has("resend_timeout")) {
                int resendTimeout = jsonObject.getInt("resend_timeout");
                resendCtrl = new ResendCtrl(resendTimeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int protocol= protocolType;
        // Both 0 and 1 select classic Bluetooth. The USB modes only set the flag here; their
        // transceiver is created later by openUsb.
        switch (protocol){
            case 3:
                setCommunicationMode(Pos.COMMUNICATION_MODE_USB);
                break;
            case 4:
                setCommunicationMode(Pos.COMMUNICATION_MODE_USB_TO_SERIAL);
                break;
            case 1:
            case 0:
                setCommunicationMode(Pos.COMMUNICATION_MODE_BLUETOOTH);
                bluetooth =new ClassicBluetoothManager(this.context);
                bluetooth.setSecureMode(false);
                break;

            case 2:
                setCommunicationMode(Pos.COMMUNICATION_MODE_SERIAL_PORT);
                mUart = new UartManager();
                mUart.setOnMainManagerListener(uartListener);
                break;
        }
        this.listeners = new ArrayList<>();

        // Rebuilds a reduced config for LibSmitApp: work_mode, custom_id only when it is not -1,
        // bypass_data, and the encrypt type and key.
        libSmitApp = new LibSmitApp();
        String initParam = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("work_mode", workMode);
            if (customId != -1) {
                jsonObject.put("custom_id", customId);
            }
            jsonObject.put("bypass_data", bypassData);
            JSONObject encryptJSONObject = new JSONObject();
            encryptJSONObject.put("type", type);
            encryptJSONObject.put("key", key);
            jsonObject.put("encrypt_type", encryptJSONObject);
            initParam = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Hand-built fallback used only when building the JSONObject throws.
            initParam = "{\"work_mode\":" + workMode + ",\"encrypt_type\":{\"type\":" + type + ",\"key\":\"" + key + "\",\"bypass_data\":" + bypassData + "}}";
        }
        libSmitApp.init(initParam);

        // Wires the receive chain: dataRouter feeds sessionManager, which is pointed at
        // responseDispatcher, whose frames go to responseListener.
        responseDispatcher = new FrameBuffer();
        responseDispatcher.setFrameListener(responseListener);
        sessionManager = ContentFilter.getInstance();
        sessionManager.setFrameBuffer(responseDispatcher);
        dataRouter = new PacketQueue(sessionManager);
        if(ip!=null){
            server = new Server();
            server.setOnServerListener(serverListener);
            // Built by string concatenation; with no "port" key the value 7700 is used.
            String serverParam = "{\"ip\":\"" + ip + "\",\"port\":" + port + "}";
            LibServer.initServer(server, serverParam);
        }
        if(tmsip!=null){
            tmsServer = new Server();
            tmsServer.setOnServerListener(serverListener);
            // With no "tmsport" key the value 8800 is used.
            String serverParam = "{\"tmsip\":\"" + tmsip + "\",\"tmsport\":" + tmsport + "}";
            LibServer.initTMSServer(tmsServer, serverParam);
        }
    }

    /**
     * Set encrypt mode
     *
     * @param type encrypt mode(clear text or encryption)
     * @param key  custom encrypt key
     */
    public void setEncryptMode(int type, String key) {
        // Re-initializes LibSmitApp with only work_mode and the new encrypt settings; custom_id
        // and bypass_data from the constructor are not included in this string.
        String param = "{\"work_mode\":" + workMode + ",\"encrypt_type\":{\"type\":" + type + ",\"key\":\"" + key + "\"}}";
        libSmitApp.init(param);
    }

    /**
     * Works only when protocolType is 3 (the transceiver is created and started) or 4 (a
     * UsbSerialPort is created and not started here). Any other value leaves mUsb unchanged, so a
     * null mUsb makes the USB branches of sendRequest return false.
     */
    public void openUsb(int vid, int pid){
        if(protocolType==3) {
            mUsb = new UsbTransceiver(vid, pid, context, usbListener);
            mUsb.start();
        }
        else if(protocolType==4){
           mUsb = new UsbSerialPort(vid, pid, context, usbListener);
        }
    }

    /**
     * Needs serial mode (mUart non-null). A null name or a baud rate of -1 is rejected before
     * anything opens. On success the send flag and command queue are reset so nothing queued on an
     * earlier link goes out, and only the primary listener is told, with a null device.
     */
    public boolean openUart(String uartName, int baudRate){
        boolean open = false;
        if(uartName != null && baudRate != -1) {
            boolean openFlag = mUart.open(uartName, baudRate);
            if (openFlag) {
                Log.i(Pos.class.getSimpleName(), "open uart success");
                setCommunicationMode(Pos.COMMUNICATION_MODE_SERIAL_PORT);
                sending = false;
                pendingCommands.clear();
                if (listener != null) {
                    listener.onDeviceConnected(null);
                }
                open = true;
            } else {
                Log.e(Pos.class.getSimpleName(), "In openUart: open uart failed ");
            }
        }else{
            Log.e(Pos.class.getSimpleName(), "In openUart: wrong uartName or wrong baudRate");
        }
        return open;
    }

    /**
     * Returns true when the port closed. It also clears the send state, the queue and the download
     * flag, then notifies only the primary listener with a null device.
     */
    public boolean closeUart(String uartName){
        boolean open = false;
        if(uartName != null) {
            boolean closeFlag = mUart.close(uartName);
            if (closeFlag) {
                Log.i(Pos.class.getSimpleName(), "close uart success");
                sending = false;
                pendingCommands.clear();
                downloading = false;
                if (listener != null) {
                    listener.onDeviceDisconnect(null);
                }
                open = true;
            } else {
                Log.e(Pos.class.getSimpleName(), "In closeUart: close uart failed ");
            }
        }
        return open;
    }

    /**
     * Init audio mode
     */
    public void initAudio() {
        // Must run before connectByAudio, which otherwise returns ERROR_CODE_AUDIO_HAVE_NOT_INIT.
        audio = new AudioManager2(context);
        audio.setListener(audioListener);
    }

    /**
     * Get the bluetooth object of Pos
     *
     * @return BluetoothHelper object
     */
    public BluetoothHelper getBluetooth() {
        return bluetooth;
    }

    /**
     * Get the selected device
     *
     * @return selected device
     */
    public BluetoothDevice getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Set the selected device
     *
     * @param selectedDevice selected device
     */
    public void setSelectedDevice(BluetoothDevice selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    /**
     * Send data
     *
     * @param data send data
     */
    private boolean sendRequest(byte[] data) {
        // A null frame returns false before the resend timer is armed. Otherwise startResend arms
        // ResendCtrl, which does so only when it is idle.
        boolean isOk = false;
        if (data == null) {
            return false;
        }
        startResend(data);
        if (debugListener != null){
            debugListener.onSend(TypeConvert.bytesToHexString(data));
        }
        // When resendEnabled is set, only one frame may be in flight. While sending is true the
        // frame is appended to pendingCommands (unless it is the same array object as the head or
        // tail, because equals on arrays compares identity) and false is returned. When idle with
        // a non-empty queue, the oldest queued frame is sent in place of data.
        if(resendEnabled) {
            if (!skipNextSend) {
                if (sending) {
                    if (pendingCommands.size() == 0) {
                        pendingCommands.add(data);
                    } else {
                        if (!data.equals(pendingCommands.get(0)) && !data.equals(pendingCommands.get(pendingCommands.size() - 1))) {
                            pendingCommands.add(data);
                        }
                    }
                    return false;
                } else {
                    if (pendingCommands.size() != 0){
                        data = pendingCommands.get(0);
                        pendingCommands.remove(0);
                    }
                }
            }else{
                // Set by exec for 16395 and 8786, it lets exactly one send skip the queue check
                // and is then cleared.
                skipNextSend = false;
            }
        }
        if (data != null && data.length != 0){
            Log.d(tag, "request:" + TypeConvert.bytesToHexString(data));
            if(communicationMode == COMMUNICATION_MODE_AUDIO) {
                if (audio != null) {
                    audio.send(data);
                }else if(resendEnabled){
                    sending = false;
                }
            }else if(communicationMode == COMMUNICATION_MODE_BLUETOOTH){
                // Sends to the selected device's address, or passes null when no device is
                // selected.
                bluetooth.send(data, selectedDevice == null ? null : selectedDevice.getAddress());
            }else if(communicationMode == COMMUNICATION_MODE_SERIAL_PORT){
                SerialPort serialPort = mUart.getCurrentSerialPort();
                if(serialPort != null){
                    // The serial branch returns here with sending set from whether any bytes were
                    // written, so the 90-second timeout below is never posted for serial sends.
                    sending = (serialPort.send(data) > 0);
                    return sending;
                }
                return false;
            }else if(communicationMode == COMMUNICATION_MODE_USB){
                Log.i(Pos.class.getName(),"usb write debug 1");
                if (mUsb == null) {
                    Log.i(Pos.class.getName(),"usb write debug 2");
                    if(resendEnabled) {
                        sending = false;
                    }
                    return false;
                }
                Log.i(Pos.class.getName(),"usb write debug 3");
                usbResType = UsbResType.DATALEN;
                // Bulk transfer with a 125000 timeout argument; the result is not checked, and
                // isOk becomes true once the call returns.
                mUsb.dispatchPackets(TransferType.BULK, data, 125000);
                Log.i(Pos.class.getName(),"usb write debug 4");
            }else if(communicationMode==COMMUNICATION_MODE_USB_TO_SERIAL){
                if (mUsb == null) {
                    if(resendEnabled) {
                        sending = false;
                    }
                    return false;
                }
                usbResType = UsbResType.DATALEN;
                // Frames are wrapped before the write, and a 12-byte read is queued right after
                // it, both with a 5000 timeout argument.
                data = PacketBuilder.wrapPacket(data);
                mUsb.queueBulkSend(TransferType.BULK, data, 5000);
                mUsb.queueRead(TransferType.BULK, new byte[12], 5000);
            }else{
                Log.e(tag, "error communicationMode" + communicationMode);
            }
            // Reached for any non-empty frame that did not return early, including the
            // unknown-mode branch that only logs.
            isOk = true;
        }
        // Under resend control, sending mirrors success. The 90-second sendTimeoutTask clears it
        // later, so an unanswered frame cannot block the queue forever.
        if(resendEnabled){
            sending = isOk;
            if(sending) {
                handler.postDelayed(sendTimeoutTask, 90000);
            }
        }
        return isOk;
    }

    /**
     * Hands the frame to the static LibServer.send. The server field only gates the call, and
     * msgType is not used.
     */
    private boolean sendToServer(byte[] data, final int msgType) {
        boolean isOk = false;
        if (data != null && server != null) {
            Log.d(tag, "request:" + TypeConvert.bytesToHexString(data));
            LibServer.send(data);
            isOk = true;
        }
        return isOk;
    }

    /**
     * Same as sendToServer but uses the TMS link; it returns false when no "tmsip" was configured.
     */
    private boolean sendToTms(byte[] data) {
        boolean isOk = false;
        if (data != null && tmsServer != null) {
            Log.d(tag, "request:" + TypeConvert.bytesToHexString(data));
            LibServer.sendtms(data);
            isOk = true;
        }
        return isOk;
    }

    /**
     * Add OnPosListener
     *
     * @param listener OnPosListener
     */
    public void setOnPosListener(OnPosListener listener) {
        // The Bluetooth helper is only wired to bluetoothListener in Bluetooth mode; the new
        // listener replaces any earlier primary listener.
        if (communicationMode == COMMUNICATION_MODE_BLUETOOTH) {
            bluetooth.setListener(bluetoothListener);
        }
        this.listener = listener;
    }

    /**
     * Add OnPosListener
     *
     * @param listener OnPosListener
     */
    public void addOnPosListener(OnPosListener listener) {
        // Also registers bluetoothListener with the helper on each call, so it needs Bluetooth
        // mode.
        bluetooth.addListener(bluetoothListener);
        listeners.add(listener);
    }

    /**
     * Remove OnPosListener
     *
     * @param listener OnPosListener
     */
    public void removeOnCommunicationListener(OnPosListener listener) {
        // Also detaches bluetoothListener from the helper, whatever listeners remain.
        bluetooth.removeListener(bluetoothListener);
        listeners.remove(listener);
    }


    /**
     * Parses one framed packet. Byte 0 must be 2 or 3 and the last byte 64; byte 1 is not read;
     * bytes 2–3 give desLen, which must be between 5 and length-4. Inside the desLen bytes from
     * offset 4 are the type, version and packet number, a 2-byte payload size, and then the
     * payload. For a 12-byte buffer, desLen can be at most 8; with desLen 7 the payload size can
     * be at most 2. Every failed check returns null.
     */
    public Packet getResponseData(byte[] buffer) {
        if (buffer == null || buffer.length < 6) {
            return null;
        }

        int start = TypeConvert.byteToInt(buffer[0]);
        int end = TypeConvert.byteToInt(buffer[buffer.length - 1]);
        if (!((start == 2 || start == 3) && end == 64)) {
            return null;
        }

        byte[] desLenData = new byte[2];
        System.arraycopy(buffer, 2, desLenData, 0, 2);
        int desLen = TypeConvert.bytesToInt(desLenData);
        if (desLen <=0 || desLen < 5 || desLen > buffer.length - 4){
            return null;
        }

        byte[] desData = new byte[desLen];
        System.arraycopy(buffer, 4, desData, 0, desData.length);

        int type = TypeConvert.byteToInt(desData[0]);
        int version = TypeConvert.byteToInt(desData[1]);
        int packetNum = TypeConvert.byteToInt(desData[2]);


        byte[] packetLen = new byte[2];
        packetLen[0] = desData[3];
        packetLen[1] = desData[4];
        int packetSize = TypeConvert.bytesToInt(packetLen);
        if (packetSize < 0 || packetSize > desData.length - 5) {
            return null;
        }
        byte[] data = new byte[packetSize];
        System.arraycopy(desData, 5, data, 0, packetSize);
        return new Packet(type, version, packetNum, data);
    }

    /**
     * Handle response
     *
     * @param msgType message type
     * @param data    response data
     */
    private void handleResponse(int msgType, Object data, BluetoothDevice device) {
        // Reply type 8747 with status "00" caches device_sn; exec and checkFirmwareUpdate use it
        // to tie a stored background download to one terminal.
        if (msgType == 8747) {
            try {
                JSONObject jsonObject = new JSONObject((String) data);
                String status = jsonObject.getString("status");
                if ("00".equals(status)) {
                    deviceSn = jsonObject.getString("device_sn");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (listener != null) {
            listener.onResponse(msgType, data, device);
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onResponse(msgType, data, device);
            }
        }
        // Each delivered response re-arms the background update check 5 seconds later; the next
        // exec call removes it again.
        handler.postDelayed(updateCheckTask, 5000);
    }

    /**
     * Handle response from server
     *
     * @param buffer data from server
     */
    private void handleServerResponse(byte[] buffer) {
        // Runs on the handler thread through message 0. The reply is decoded by LibSmitApp: 4096
        // sends the payload to the terminal, 4097 sends it back to the payment server (not TMS),
        // and any other type goes to listeners with a null device.
        if (buffer != null) {
            Log.d(tag, "response from server:" + TypeConvert.bytesToHexString(buffer));
        }
        byte[] data = libSmitApp.responseServer(buffer);
        Response response = libSmitApp.parseResponse(data);
        if (response == null) {
            return;
        }
        int msgType = response.getMsgType();
        switch (msgType) {
            case 4096: {
                sendRequest(response.getData());
            }
            break;
            case 4097: {
                if (server != null) {
                    LibServer.send(response.getData());
                }
            }
            break;
            default: {
                try {
                    handleResponse(msgType, new String(response.getData()), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handle response from mpos
     *
     * @param buffer data from mpos
     */
    private void handleMposResponse(byte[] buffer, BluetoothDevice device) {
        // Stopping the resend timer first keeps a late timeout from retransmitting a frame that
        // has been answered, and clearing sending lets the next queued frame go.
        stopResend();
        if (debugListener != null){
            debugListener.onRecv(TypeConvert.bytesToHexString(buffer));
        }
        if(resendEnabled) sending = false;

        if (buffer != null) {
            Log.d(tag, "responseFromMpos:" + buffer.length + " bytes");
        }

        byte[] data = libSmitApp.responseMpos(buffer);
        Response response = libSmitApp.parseResponse(data);
        // Background-update path: a 16400 reply from the terminal marks the stored download as
        // done and clears downloading.
        if (updateEnabled) {
            int msgType = response.getMsgType();
            switch (msgType) {
            case 4096: {

            }
            break;
            case 16400:
            {
                byte[] orderDetails = response.getData();
                String orderDetails2 = new String(orderDetails);
                try {
                    JSONObject jsonObject = new JSONObject(orderDetails2);
                    String result = jsonObject.getString("status");
                    Log.i("Pos", "MSG_TYPE_UPDATE_FIRMWARE status: " + result);
                    SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(prefKeyIsDone, true);
                    editor.apply();
                    downloading = false;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            break;
            default:
           }
        }
        if (response == null) {
            return;
        }
        int msgType = response.getMsgType();
        // 4096 means the decoded reply holds another frame for the terminal, so multi-step
        // exchanges continue without the caller. 4097 forwards to the payment server.
        switch (msgType) {
            case 4096: {
                sendRequest(response.getData());
            }
            break;
            case 4097: {
                sendToServer(response.getData(), msgType);
            }
            break;
            default: {
                try {
                    handleResponse(msgType, new String(response.getData()), device);
                    // After results reach listeners, the head of the queue is passed on; because
                    // sending is already false, sendRequest removes that head from the queue and
                    // sends it.
                    if(resendEnabled) {
                        if (pendingCommands.size() != 0){
                            sendRequest(pendingCommands.get(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Start
     *
     * @param deviceOnly     device only
     * @param filterType     filter type
     * @param filterData     filter data
     * @param filterServices filter services
     */
    public void start(String deviceOnly, String filterType, String filterData, String filterServices) {
        // Only Bluetooth mode starts anything; audio and USB modes reach the error log.
        if (communicationMode == COMMUNICATION_MODE_BLUETOOTH) {
            bluetooth.start(deviceOnly, filterType, filterData, filterServices);
        } else if (communicationMode == COMMUNICATION_MODE_SERIAL_PORT) {
            // nothing to start for serial port
        } else {
            Log.e(tag, "In start: unknown communicationMode: " + communicationMode);
        }
    }

    /**
     * Stop
     */
    public void stop() {
        // Each mode releases its own transport. Serial mode closes every port that UartManager
        // opened.
        switch (communicationMode){
            case COMMUNICATION_MODE_BLUETOOTH:
                bluetooth.stop();
                break;
            case COMMUNICATION_MODE_AUDIO:
                if (audio != null) {
                    audio.stopRecording();
                }
                break;
            case COMMUNICATION_MODE_USB_TO_SERIAL:
            case COMMUNICATION_MODE_USB:
                if(mUsb != null) mUsb.stop();
                break;
            case COMMUNICATION_MODE_SERIAL_PORT:
                mUart.closeAll();
                break;
            default:
                Log.e(tag, "In stop: error communicationMode: " + communicationMode );
        }
    }

    public boolean isPrepared() {
        // Mirrors the flag from the last Bluetooth onTick callback; it stays false in other modes.
        return prepared;
    }

    /**
     * Start scan
     */
    public void scan() {
        // Bluetooth mode only; bluetooth is null otherwise.
        bluetooth.scan();
    }

    /**
     * Cancel scan
     */
    public void cancelScan() {
        if (communicationMode == COMMUNICATION_MODE_BLUETOOTH) {
            bluetooth.cancelScan();
        }
    }

    /**
     * Connect device
     *
     * @param address device address
     */
    public void connect(String address) {
        // Needs Bluetooth mode, as do the other connect and disconnect overloads.
        bluetooth.connectByAddress(address);
    }

    /**
     * Connect device
     *
     * @param device Device object
     */
    public boolean connect(BluetoothDevice device) {
        return bluetooth.connect(device);
    }

    /**
     * Disconnect device
     *
     * @param address device address
     */
    public void disconnect(String address) {
        bluetooth.disconnect(address);
    }

    public void setOnPosDebugListener(OnPosDebugListener listener) { this.debugListener = listener; }

    /**
     * Receives hex strings: onSend before a frame reaches the transport, and onRecv before a
     * terminal reply is decoded.
     */
    public interface OnPosDebugListener {
        void onSend(String message);
        void onRecv(String message);
    }


    /**
     * Execute some command, it includes getting device version...
     *
     * @param msgType message type
     * @param data    request data if it needs
     */
    public String exec(final int msgType, final Object data) {
        // Removes the pending background update check and cancels any running download, so a
        // foreground command never overlaps the background firmware traffic.
        handler.removeCallbacks(updateCheckTask);

        if (downloading) {
            cancelDownload();
        }

        // A 16400 request with dl_counter 0 records a fresh background download: file path,
        // counter 0, not done and the current serial. This happens only when deviceSn was cached
        // from an 8747 reply.
        if (msgType == 16400) {
            try {
                JSONObject jsonObject = new JSONObject((String) data);
                int dl_counter = jsonObject.getInt("dl_counter");
                if (dl_counter == 0) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, 0);
                    String filePath = jsonObject.getString("filename");
                    Log.i("Pos", "write filePath: " + filePath);
                    if (filePath != null && deviceSn != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(prefKeyFilePath, filePath);
                        editor.putInt(prefKeyDlCounter, 0);
                        editor.putBoolean(prefKeyIsDone, false);
                        editor.putString(prefKeyDeviceSn, deviceSn);
                        editor.apply();
                        downloading = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (msgType == 16395 || msgType == 8786) {
            skipNextSend = true;
        }

        // Types 24585–24589 run on a worker thread after the native setEnv; the result comes back
        // as handler message 1 with the reply type in arg1. While commandBusy is true, further
        // calls are dropped, and "" is returned in both cases. data must be a non-null String
        // here.
        switch (msgType) {
            case 24585:
            case 24586:
            case 24587:
            case 24588:
            case 24589: {
                if (!commandBusy) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setEnv();
                            byte[] data2 = libSmitApp.request(msgType, ((String) data).getBytes());
                            Response response = libSmitApp.parseResponse(data2);
                            final byte[] orderDetails = response == null ? null : response.getData();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = response == null ? msgType : response.getMsgType();
                            msg.obj = orderDetails;
                            handler.sendMessage(msg);
                        }
                    });
                    commandBusy = true;
                    thread.start();
                }
                return "";
            }
            default: {

                // Every other type runs synchronously on the caller's thread; data, when present,
                // must be a String.
                byte[] data2 = libSmitApp.request(msgType, data == null ? null : ((String) data).getBytes());
                Response response = libSmitApp.parseResponse(data2);
                byte[] orderDetails = null;
                if (response != null) {
                    orderDetails = response.getData();
                    int requestMsgType = response.getMsgType();
                    switch (requestMsgType) {
                        case 4096: {
                            boolean rst = sendRequest(orderDetails);
                            Log.i("Pos","rst="+rst);
                            // For 28672–28674 the resend timer is stopped right after the send, so
                            // these frames are never retransmitted.
                            switch (msgType) {
                                case 28672:
                                case 28673:
                                case 28674:
                                    stopResend();
                                    break;
                            }
                        }
                        break;
                        case 4097:
                            // Selects the link for server-bound payloads: the listed 1228x and
                            // 1638x types and all unlisted types use the payment server, and the
                            // 1230x–1232x group uses the TMS server.
                            switch (msgType) {
                                case 12289:
                                case 12290:
                                case 12297:
                                case 12298:
                                case 16384:
                                case 16385:
                                case 16386:
                                case 16387:
                                case 16388:
                                case 16389:
                                case 16390:
                                case 16391:
                                case 16392:
                                case 16393:
                                case 16394:
                                case 16395:
                                case 16396:
                                case 16397:
                                case 16398:
                                    sendToServer(orderDetails, msgType);
                                    break;

                                case 12301:
                                case 12302:
                                case 12303:
                                case 12304:
                                case 12305:
                                case 12306:
                                case 12307:
                                case 12308:
                                case 12309:
                                case 12310:
                                case 12311:
                                case 12312:
                                case 12313:
                                case 12315:
                                case 12319:
                                case 12320:
                                case 12321:
                                    sendToTms(orderDetails);
                                    break;
                                default:
                                    sendToServer(orderDetails, msgType);
                                    break;
                            }
                            break;

                        default: {
                            // A reply that is neither 4096 nor 4097 is delivered to listeners at
                            // once; for 16390 this happens only when the request carried no data.
                            if(requestMsgType == 16390){
                                if(data==null && orderDetails != null) {
                                    handleResponse(response.getMsgType(), new String(orderDetails), null);
                                }
                            }else {
                                if (orderDetails != null) {
                                    handleResponse(response.getMsgType(), new String(orderDetails), null);
                                }
                            }
                        }
                    }
                }
                // The caller also gets the decoded payload as a string, or "" when there was none.
                if (orderDetails == null) {
                    return "";
                } else {
                    return new String(orderDetails);
                }
            }
        }
    }

    /**
     * Set communication mode
     *
     * @param communicationMode communication mode
     */
    public void setCommunicationMode(int communicationMode) {
        // Changes only the flag. No transport is created, so switching to a mode whose object was
        // never built leaves its branches with a null object.
        this.communicationMode = communicationMode;
    }

    public int getCommunicationMode() {
        return communicationMode;
    }

    /**
     * Get audio object
     *
     * @return audio object
     */
    public AudioManager2 getAudio() {
        return audio;
    }

    /**
     * Connect by audio port
     */
    public int connectByAudio() {
        // Needs initAudio first. If the headset is present, recording starts and a first request
        // goes out: 16385 for workMode 1 or 3, 8194 for workMode 6, and none for other modes.
        if (audio == null) {
            return ERROR_CODE_AUDIO_HAVE_NOT_INIT;
        }
        setCommunicationMode(COMMUNICATION_MODE_AUDIO);
        if (getAudio().isHeadsetConnected()) {
            audio.startRecording();
            switch (workMode) {
                case 1:
                case 3:
                    exec(16385, null);
                    break;
                case 6:
                    exec(8194, null);
                    break;
            }
            return ERROR_CODE_NONE;
        } else {
            return ERROR_CODE_AUDIO_HEADSET_JACK_OFF;
        }
    }

    /**
     * Native; the worker thread calls it before each 24585–24589 request.
     */
    public static native void setEnv();

    public native void initPosToC(Pos pos);

    /**
     * Field initializers run before the constructor body, so a work_mode from the JSON replaces
     * this 3.
     */
    private int workMode = 3;
    /**
     * Package-private, default 0; the constructor's switch and openUsb branch on it.
     */
    int protocolType = 0;
    /**
     * Resend control
     */
    private ResendCtrl resendCtrl = null;
    /**
     * Background firmware update switch
     */
    private boolean updateEnabled = false;
    /**
     * Resend switch
     */
    private static boolean resendEnabled;
    /**
     * Sending flag
     */
    private static boolean sending;


    /**
     * Pending flag
     */
    private boolean pendingFlag = false;

    /**
     * command cache
     */
    private static ArrayList<byte[]> pendingCommands = new ArrayList<byte[]>();

    private static boolean skipNextSend = false;


    /**
     * SharedPreferences file and keys for the background download: file path, last block counter,
     * done flag and the serial of the terminal it belongs to.
     */
    private String prefsName = "smit_update_background";
    private String prefKeyFilePath = "smit_update_file";
    private String prefKeyDlCounter = "smit_update_dl_counter";
    private String prefKeyIsDone = "smit_update_isDone";
    private String prefKeyDeviceSn = "smit_update_device_sn";
    /**
     * True from the start of a 16400 download until completion or cancelDownload; downloadTask
     * re-posts itself only while it is true.
     */
    private boolean downloading = false;
    private String deviceSn = null;

    private static boolean commandBusy;
    /**
     * Obtained through getInstance and pointed at this instance's responseDispatcher in the
     * constructor.
     */
    private ContentFilter sessionManager;
    /**
     * USB attach, detach and error events go only to the primary listener, without a null check.
     * Data is enqueued without a device token, so responses arrive with a null device.
     */
    private UsbEventListener usbListener = new UsbEventListener() {
        @Override
        public void onDeviceAttached(UsbDevice device) {
            if (mUsb == null) {
                Log.e(tag, "mUsb is null");
            }
            listener.onUsbConnected(device);
        }
        @Override
        public void onDeviceDetached(UsbDevice device) {
            listener.onUsbDisConnected(device);
        }

        @Override
        public void onData(byte[] data){
            byte[] data2 = data;
            Log.i("TAG",TypeConvert.bytesToHexString(data2));
            if(data2!=null) {
                dataRouter.enqueue(data2, null);
            }
        }

        @Override
        public void onError(Exception e, Object rep) {
            listener.onUsbConnectFailed(e, rep);
        }
    };

    /**
     * Port name and id are ignored; every buffer goes into the shared pipeline without a device
     * token.
     */
    UartManager.OnMainManagerListener uartListener =new UartManager.OnMainManagerListener() {
        @Override
        public void onReceive(String serialPortName, int serialPortId, byte[] buffer) {
            if(buffer != null) {
                String data = TypeConvert.bytesToHexString(buffer);
                Log.d(Pos.class.getSimpleName(), "uart: onRead:" + data);
                Log.d(Pos.class.getSimpleName(), "uart: buffer length: " + buffer.length);
            }

            dataRouter.enqueue(buffer, null);
        }
    };

    /**
     * Timed retransmission driven by handler. retryCount is -1 when idle, and 0–3 count resends of
     * pendingData. With a 3000 ms timeout the frame goes out at 0, 3, 6 and 9 s, and at 12 s
     * onError(13) is raised with no further send.
     */
    class ResendCtrl {
        private boolean enabled = true;
        private byte[] pendingData = null;
        private int timeoutMs = -1;
        private int retryCount = -1;
        private Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                resend();
            }
        };

        public ResendCtrl(int msTimeout) {
            this.timeoutMs = msTimeout;
            Log.i("ResendCtrl", "Init ResendCtrl, timeout = " + msTimeout);
        }

        /**
         * Arms only when idle. A resend calls sendRequest, which calls setCommand again, and this
         * guard stops that call from resetting the count.
         */
        public void setCommand(byte[] data) {
            if (retryCount == -1) {
                pendingData = data;
                retryCount = 0;
                handler.postDelayed(timeoutTask, timeoutMs);
                Log.i("ResendCtrl", "In setCommand :data: " + TypeConvert.bytesToHexString(pendingData));
            }
        }

        /**
         * Called through stopResend on every terminal reply and after 28672–28674 sends.
         */
        public void onReceived() {
            reset();
            Log.i("ResendCtrl", "recvCommand");
        }

        public void reset() {
            handler.removeCallbacks(timeoutTask);
            pendingData = null;
            retryCount = -1;
        }

        /**
         * Each timeout in cases 0–2 resends and re-arms. Case 3 gives up, resets and reports error
         * 13 to every listener.
         */
        private void resend() {
            switch (retryCount) {
                case 0:
                case 1:
                case 2: {
                    ++retryCount;
                    Log.i("ResendCtrl", "--------------- Resend " + retryCount + " ---------------");
                    sendRequest(pendingData);
                    handler.postDelayed(timeoutTask, timeoutMs);
                }
                break;
                case 3: {
                    reset();
                    if (listener != null) {
                        listener.onError(13, "No response receive");
                    }
                    if (listeners != null) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onError(13, "No response receive");
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Posted 90 seconds after each successful send under resend control, so sending cannot stay
     * true when no reply comes.
     */
    private Runnable sendTimeoutTask = new Runnable() {
        @Override
        public void run() {
            sending = false;
        }
    };

    /**
     * Sends the queue head, or marks the link idle when the queue is empty.
     */
    private Runnable sendNextTask = new Runnable() {
        @Override
        public void run() {
            if (pendingCommands.size() == 0){
                sending = false;
                return;
            }
            sendRequest(pendingCommands.get(0));
        }
    };

    /**
     * Does nothing unless resend_timeout was configured.
     */
    private void startResend (byte[] data) {
        if(resendCtrl != null) {
            resendCtrl.setCommand(data);
        }
    }

    private void stopResend() {
        if(resendCtrl != null) {
            resendCtrl.onReceived();
        }
    }

    /**
     * The token is whatever was enqueued with the bytes: the BluetoothDevice for Bluetooth reads,
     * and null for USB and serial.
     */
    private FrameBuffer.FrameListener responseListener = new FrameBuffer.FrameListener() {
        @Override
        public void onFrame(byte[] data, Object token) {
            byte[] buffer = data;
            if(buffer != null) {
                Log.d(Pos.class.getSimpleName(), "response:" + buffer.length + " bytes");
                handleMposResponse(buffer, (BluetoothDevice)token);
            }
        }
    };

    private AudioListener audioListener = new AudioListener() {
        @Override
        public void onData(byte[] data) {
            // Audio replies skip the dataRouter pipeline and go straight to handleMposResponse.
            handleMposResponse(data, null);
        }

        @Override
        public void onHeadsetJackOn() {
            if (listener != null) {
                listener.onHeadsetJackOn();
            }
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onHeadsetJackOn();
                }
            }
        }

        @Override
        public void onHeadsetJackOff() {
            if (listener != null) {
                listener.onHeadsetJackOff();
            }
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onHeadsetJackOff();
                }
            }
        }
    };

    /**
     * Posted 5 seconds after each response delivered by handleResponse.
     */
    private Runnable updateCheckTask = new Runnable() {
        @Override
        public void run() {
            checkFirmwareUpdate();
        }
    };

    /**
     * Stops progress polling, asks LibSmitApp for a 16405 request with download_state 0, and sends
     * it when the reply type is 4096. downloading is cleared even when nothing was sent.
     */
    private void cancelDownload() {
        try {
            handler.removeCallbacks(downloadTask);
            JSONObject paramObj = new JSONObject();
            paramObj.put("download_state", 0);
            byte[] data3 = libSmitApp.request(16405, paramObj.toString().getBytes());
            Response response = libSmitApp.parseResponse(data3);
            if (response != null && response.getMsgType() == 4096) {
                sendRequest(response.getData());
            }
            downloading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when updateEnabled is set; while a frame is in flight it retries every 5 seconds.
     */
    private void checkFirmwareUpdate() {
        if (!updateEnabled) {
            return;
        }
        if (sending) {
            handler.postDelayed(updateCheckTask, 5000);
            return;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, 0);
            // The default is true, so an empty preference file means no download is pending.
            if (sharedPreferences.getBoolean(prefKeyIsDone, true)) {
                Log.e("Pos", "update is done or no need to update");
                return;
            }
            String filePath = sharedPreferences.getString(prefKeyFilePath, null);
            Log.i("Pos", "get filePath: " + filePath);
            int dlCounter = sharedPreferences.getInt(prefKeyDlCounter, 0);
            Log.i("Pos", "update firmware get dl_counter: " + dlCounter);
            String storeSn = sharedPreferences.getString(prefKeyDeviceSn, "");
            if (filePath != null) {
                // A download stored for another terminal restarts at block 0; for example, a
                // stored counter of 40 is used only when the stored serial equals deviceSn.
                if (!storeSn.equals(deviceSn)) {
                    dlCounter = 0;
                }

                SharedPreferences.Editor editor2 = context.getSharedPreferences(prefsName, 0).edit();
                editor2.putBoolean(prefKeyIsDone, false);
                editor2.apply();

                JSONObject paramObj = new JSONObject();
                paramObj.put("filename", filePath);
                paramObj.put("dl_counter", dlCounter);
                paramObj.put("dl_mode", 1);
                downloading = true;

                byte[] data3 = libSmitApp.request(16400, paramObj.toString().getBytes());
                Response response = libSmitApp.parseResponse(data3);
                // 4096 means a frame to send, so the download starts and progress polling begins
                // every 2 seconds. Any other type marks the download as done and passes the reply
                // to listeners.
                if (response.getMsgType() == 4096) {
                    sendRequest(response.getData());
                    Log.i("Pos", "updating in the background: param " + paramObj.toString());

                    if (downloading) {
                        handler.postDelayed(downloadTask, 2000);
                    }
                } else {
                    editor2.putBoolean(prefKeyIsDone, true);
                    Log.e("Pos", "write done to shared preferences");
                    editor2.apply();
                    sending = false;

                    handleResponse(response.getMsgType(), new String(response.getData()), null);
                }
            } else {
                Log.e("Pos", "filePath is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls progress with request 16401 and stores dl_counter, so a later checkFirmwareUpdate
     * resumes from that block. It re-posts every 2 seconds while downloading, but a parse failure
     * skips the re-post and stops the polling.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            byte[] data5 = libSmitApp.request(16401, null);
            Response response2 = libSmitApp.parseResponse(data5);
            String response3 = new String(response2.getData());
            int dlCounter2 = 0;
            int schedule = 0;

            try {
                JSONObject jsonObject = new JSONObject(response3);
                schedule = jsonObject.getInt("schedule");
                dlCounter2 = jsonObject.getInt("dl_counter");
                Log.i("Pos", "get dl_counter: " + dlCounter2 + ", schedule: " + schedule);

                SharedPreferences sharedPreferences2 = context.getSharedPreferences(prefsName, 0);
                SharedPreferences.Editor editor3 = sharedPreferences2.edit();
                editor3.putInt(prefKeyDlCounter, dlCounter2);
                editor3.apply();

                if (downloading) {
                    handler.postDelayed(downloadTask, 2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("Pos", "ask schedule");
        }
    };

    private BluetoothListener bluetoothListener = new BluetoothListener() {
        @Override
        public void onScanFinished(List<BluetoothDevice> devices) {
            if (listener != null) {
                listener.onScanFinished(devices);
            }
            if (listeners.size() > 0) {
                for (OnPosListener listener : listeners) {
                    listener.onScanFinished(devices);
                }
            }
        }

        @Override
        public void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (listener != null) {
                listener.onFoundDevice(devices, device);
            }
            if (listeners.size() > 0) {
                for (OnPosListener listener : listeners) {
                    listener.onFoundDevice(devices, device);
                }
            }
        }

        @Override
        public void onRead(byte[] buffer, BluetoothDevice device) {

            if (buffer != null) {
                String data = TypeConvert.bytesToHexString(buffer);
                Log.d(Pos.class.getSimpleName(), "onRead:" + data);
            }

            // Bytes are queued with the sending device as token, which responseListener passes on
            // to listeners with the decoded response.
            dataRouter.enqueue(buffer, device);
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            // A null device means the connection attempt failed, and it is reported as error 12.
            if (device != null) {
                if (listener != null) {
                    listener.onDeviceConnected(device);
                }
                if (listeners.size() > 0) {
                    for (OnPosListener listener : listeners) {
                        listener.onDeviceConnected(device);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onError(12, "Unable to connect device");
                }
                if (listeners.size() > 0) {
                    for (OnPosListener listener : listeners) {
                        listener.onError(12, "Unable to connect device");
                    }
                }
            }
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device) {
            // Clearing sending keeps later requests from queuing behind a frame that can no longer
            // be answered.
            sending = false;
            if (listener != null) {
                listener.onDeviceDisconnect(device);
            }
            if (listeners.size() > 0) {
                for (OnPosListener listener : listeners) {
                    listener.onDeviceDisconnect(device);
                }
            }
        }

        @Override
        public void onTick(int percent, boolean flag, boolean online, List<BluetoothDevice> devices) {
            // Stores the readiness flag that isPrepared returns.
            prepared = flag;
            if (listener != null) {
                listener.onTick(percent, flag, online);
            }
            if (listeners.size() > 0) {
                for (OnPosListener listener : listeners) {
                    listener.onTick(percent, flag, online);
                }
            }
        }

        @Override
        public void onUpdateDeviceRssi(BluetoothDevice device, short rssi) {
            // RSSI updates go only to the primary listener.
            if (listener != null) {
                listener.onUpdateDeviceRssi(device, rssi);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds Pos. Message 0 carries
     * a server reply; message 1 carries a worker result and always clears commandBusy, even when
     * the result is null.
     */
    private void initEvent() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: {
                        byte[] data = (byte[]) msg.obj;
                        handleServerResponse(data);
                    }
                    break;
                    case 1: {
                        commandBusy = false;
                        byte[] data = (byte[]) msg.obj;
                        if (data != null) {
                            String result = new String(data);
                            handleResponse(msg.arg1, result, null);
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Called from the server links; posting to the handler moves reply handling onto the handler's
     * thread.
     */
    private DataCallback serverListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    };

    private Callback2 sendListener = new Callback2() {
    };


    /**
     * Bluetooth EMV Listener
     */
    public interface OnPosListener {
        /**
         * All callbacks reach the primary listener. Added listeners get every callback except
         * RSSI, the USB events, and the connect and disconnect calls made by openUart and
         * closeUart.
         */
        void onHeadsetJackOn();

        void onHeadsetJackOff();

        void onScanFinished(List<BluetoothDevice> devices);

        void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device);

        void onDeviceConnected(BluetoothDevice device);

        void onDeviceDisconnect(BluetoothDevice device);

        void onUpdateDeviceRssi(BluetoothDevice device, short rssi);

        void onResponse(int msgType, Object data, BluetoothDevice device);

        void onTick(int percent, boolean flag, boolean online);

        void onError(int errorCode, String errorMsg);

        /**
         * usb 设备已连接
         */
        void onUsbConnected(UsbDevice device);
        /**
         * usb 连接失败
         */
        void onUsbConnectFailed(Exception e,Object arg0);
        /**
         * usb 设备已断开
         */
        void onUsbDisConnected(UsbDevice device);
    }
}

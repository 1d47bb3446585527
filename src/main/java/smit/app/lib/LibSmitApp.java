/*
 * Loads the native smitsdk library and exposes its native entry points. It also splits a raw
 * native reply into a result code, a message type and a payload, wrapped in a Response.
 */
package smit.app.lib;

import android.util.Log;

public class LibSmitApp {

    static {
        // Runs once when the class is initialised, so the natives below are bound before any call
        // reaches them.
        System.loadLibrary("smitsdk");
    }

    public native boolean init(String address);
    public native byte[] request(int msgType, byte[] payload);

    public native byte[] responseMpos(byte[] reponse);
    public native byte[] responseServer(byte[] response);


    public Response parseResponse(byte[] response){
        Response resp = null;
        // Input under 8 bytes gives null; exactly 8 bytes gives a Response with an empty data
        // array.
        if (response == null || response.length < 8)
            return null;
        // layout: 4-byte code, 4-byte message type, then the payload
        byte[] code = new byte[4];
        byte[] msgType = new byte[4];
        byte[] data = new byte[response.length - 8];
        System.arraycopy(response, 0, code, 0, 4);
        System.arraycopy(response, 4, msgType, 0, 4);
        System.arraycopy(response, 8, data, 0, response.length - 8);

        int codeInt = TypeConvert.bytesToInt(code);
        int msgTypeInt = TypeConvert.bytesToInt(msgType);
        Log.d("LibSmitApp", "code:" + codeInt);
        Log.d("LibSmitApp", "msg type:" + msgTypeInt);
        resp = new Response(codeInt,msgTypeInt,data);

        return resp;
    }

    /**
     * Non-static inner class with a private constructor, so instances come from parseResponse and
     * hold a reference to their LibSmitApp.
     */
    public class Response{

        int code;
        int msgType;
        byte[] data;


        private Response(int code, int msgType, byte[] data) {
            this.code = code;
            this.msgType = msgType;
            this.data = data;
        }

        public int getMsgType() {
            return msgType;
        }

        public byte[] getData() {
            return data;
        }
    }
}

/*
 * Decodes raw magnetic-stripe track data and merges the results into one JSON reply. decodeSwipe
 * checks that the MagdecodeManager class loads, then decodes track 2 (required) and track 3
 * (optional) from hex text. Each decoded track is sent through smit.exec, and buildResultJson
 * combines the two JSON replies. A missing track 2, or a track 2 reply that can't be parsed, gives
 * the fixed error JSON; a failed class lookup gives null.
 */
package smit.sdk;

import android.support.annotation.Nullable;
import android.util.Log;

import com.bf.magdecode.MagdecodeManager;

import org.json.JSONObject;

import smit.app.lib.Smit;
import smit.app.lib.TypeConvert;

public class MagCardDecoder {

    @Nullable
    public static String decodeTrack2(String magSource2Data) {
        // 16进制字符串转字节数组，再每两个字节合成一个字符
        byte[] bytes = TypeConvert.hexStringToBytes(magSource2Data);
        char[] track2Source = new char[bytes.length / 2];
        for (int i = 0; i < bytes.length / 2; i++) {
            // Each pair of bytes becomes one 16-bit char with the first byte high, e.g. 0x12, 0xAB
            // gives 0x12AB. Masking the low byte stops a negative value from setting the high
            // bits. An odd trailing byte is dropped by the integer halving.
            track2Source[i] = (char) (((int) (bytes[2 * i] << 8)) & 0xff00 | ((int)bytes[2 * i + 1]) & 0xff);
        }
        // Selector 1 is used for track 2 and 2 for track 3. An empty result is returned as null.
        byte[] track2Result = MagdecodeManager.getInstance().getMagCardData((byte) 1, track2Source);
        if (track2Result.length == 0) {
            return null;
        }
        // The decoded bytes are turned into text with the platform default charset.
        String track2StrSource = new String(track2Result);
        Log.i("MagCardDecoder", "magSource2Data: " + bytes.length + " bytes");
        Log.i("MagCardDecoder", "track2Source: " + track2Source.length + " chars");
        Log.i("MagCardDecoder", "track2Result: " + track2Result.length + " bytes");
        Log.i("MagCardDecoder", "track2StrSource: " + track2StrSource.length() + " chars");
        return track2StrSource;
    }

    @Nullable
    public static String decodeTrack3(String magSource3Data) {
        // 16进制字符串转字节数组，再每两个字节合成一个字符
        byte[] bytes = TypeConvert.hexStringToBytes(magSource3Data);
        char[] track3Source = new char[bytes.length / 2];
        for (int i = 0; i < bytes.length / 2; i++) {
            track3Source[i] = (char) (((int) (bytes[2 * i] << 8)) & 0xff00 | ((int)bytes[2 * i + 1]) & 0xff);
        }
        byte[] track3Result = MagdecodeManager.getInstance().getMagCardData((byte) 2, track3Source);
        if (track3Result.length == 0) {
            return null;
        }
        String track3StrSource = new String(track3Result);
        Log.i("MagCardDecoder", "magSource3Data: " + bytes.length + " bytes");
        Log.i("MagCardDecoder", "track3Source: " + track3Source.length + " chars");
        Log.i("MagCardDecoder", "track3Result: " + track3Result.length + " bytes");
        Log.i("MagCardDecoder", "track3StrSource: " + track3StrSource.length() + " chars");
        return track3StrSource;
    }

    public String decodeSwipe(Smit smit, String track2, String track3) {

        try {
            // Class.forName throws ClassNotFoundException when the class can't be found, and the
            // catch below returns null for that case.
            if (Class.forName("com.bf.magdecode.MagdecodeManager") == null) {
                Log.i("MagCardDecoder", "MagdecodeManager is not available");
                return null;
            }
            Log.i("MagCardDecoder", "MagdecodeManager is available");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String t2 = decodeTrack2(track2);
        Log.i("MagCardDecoder", "track2 decoded: " + (t2 != null));
        // Track 2 is required. A missing track 3 only leaves track3 empty in the final JSON.
        if (t2 == null) {
            return errorResponse();
        }
        String t3 = decodeTrack3(track3);
        Log.i("MagCardDecoder", "track3 decoded: " + (t3 != null));

        // Each track goes to smit.exec with its own command number, 8815 for track 2 and 8816 for
        // track 3. An exception there is logged and yields null.
        String rt2 = exchangeTrack2(smit, t2);
        String rt3 = null;
        if (t3 != null) {
            rt3 = exchangeTrack3(smit, t3);
        }
        return buildResultJson(rt2, rt3);
    }

    /**
     * Reads status, PAN, track2 and expired_date from the track 2 reply; a missing key throws and
     * the caught exception gives the error JSON. Status "58" sets ICflag to 1, and any other
     * status leaves 0. Track 3 adds its track3 only when its own status is "00", but a track 3
     * reply that fails to parse also sends the whole result to the error JSON.
     */
    private String buildResultJson(String t2, String t3) {
        try {
            JSONObject jsonObj = new JSONObject(t2);
            int ICflag = 0;
            String code = jsonObj.getString("status");
            if (code.equals("58")) {
                ICflag = 1;
            }
            String pan = jsonObj.getString("PAN");
            String track2Msg = jsonObj.getString("track2");
            String expiredDate = jsonObj.getString("expired_date");
            String track3 = "";
            if (t3 != null) {
                jsonObj = new JSONObject(t3);
                String code3 = jsonObj.getString("status");
                if ("00".equals(code3)) {
                    track3 = jsonObj.getString("track3");
                }
            }

            JSONObject resultJson = new JSONObject();
            resultJson.put("status", code);
            resultJson.put("expired_date", expiredDate);
            resultJson.put("PAN", pan);
            resultJson.put("track1", "");
            resultJson.put("track2", track2Msg);
            resultJson.put("track3", track3);
            resultJson.put("ICflag", ICflag);
            // In this result track1 is always empty and card_tag is fixed at 1.
            resultJson.put("card_tag", 1);
            return resultJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorResponse();
    }

    private String exchangeTrack2(Smit smit, String track2) {
        String track2Rst = null;
        try {
            JSONObject jReq = new JSONObject();
            jReq.put("track2", track2);
            // Both exchange requests carry is_encrypt 0 and trade_id 1000.
            jReq.put("is_encrypt", 0);
            jReq.put("trade_id", 1000);
            track2Rst = smit.exec(8815, jReq.toString());
            Log.i("MagCardDecoder", "track2Rst received: " + (track2Rst != null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return track2Rst;
    }

    private String exchangeTrack3(Smit smit, String track3) {
        String track3Rst = null;
        try {
            JSONObject jReq = new JSONObject();
            jReq.put("track3", track3);
            jReq.put("is_encrypt", 0);
            jReq.put("trade_id", 1000);
            track3Rst = smit.exec(8816, jReq.toString());
            Log.i("MagCardDecoder", "track3Rst received: " + (track3Rst != null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return track3Rst;
    }

    /**
     * The fixed error body returned by decodeSwipe and buildResultJson.
     */
    private String errorResponse() {
        return "{\"status\":\"93\"}";
    }
}

/*
 * Converts between byte arrays and hex strings and uses them to decrypt hex-encoded data with
 * triple DES in ECB mode without padding. decrypt turns the hex key and the data into bytes, runs
 * the cipher, and returns the plaintext as uppercase hex.
 */
package smit.app.lib;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Des3 {

    public static String bytesToHexString(byte[] src) {
        return bytesToHexString(src, false);
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits, so 0x0A becomes "0A". When blank is
     * set, a space follows every byte, including the last.
     */
    public static String bytesToHexString(byte[] src, boolean blank) {
        if (src == null) {
            return null;
        }
        String stmp = "";
        String stringBuilder = "";
        for (int i = 0; i < src.length; i++) {
            stmp = Integer.toHexString(src[i] & 0xff);
            if (stmp.length() == 1) {
                stringBuilder += "0" + stmp;
            } else {
                stringBuilder += stmp;
            }
            if (blank)
                stringBuilder += " ";
        }
        return stringBuilder.toUpperCase();
    }


    public static byte hexCharToByte(char hex) {
        return (byte) "0123456789ABCDEF".indexOf(hex);
    }

    /**
     * Each pair of characters forms one byte; for example, "1F" gives 1<<4 | 15 = 31. An odd
     * trailing character is ignored, and null or empty input yields null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[1 + pos]));
        }
        return d;
    }


    public static String decrypt(String key, String dataString) throws Exception {
        // the first 8 key bytes are appended again to form a 24-byte triple-DES key
        byte[] tempKey = hexStringToBytes(key + key.substring(0, 16));
        byte[] byteSource = hexStringToBytes(dataString);
        // With NoPadding the data must be a whole number of 8-byte blocks, or doFinal throws.
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(tempKey, "DESede");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] cipherByte = cipher.doFinal(byteSource);
        return bytesToHexString(cipherByte);
    }
}

/*
 * Computes a 16-bit CRC over bytes given as hex text and formats the result as hex digits, which
 * callers compare with received CRC bytes.
 */
package smit.sdk;

public class Crc16 {

    // Low byte first, then high byte, each as two hex digits
    public static String crc16Hex(String val) {
        // Spaces are removed, and the digits are lowercase from Integer.toHexString. Example: crc
        // 0x0A1B gives high 0x0A and low 0x1B, formatted as "1b" then "0a", which is "1b0a".
        int crc = (int) crc16(val.replace(" ", ""));
        int high = crc / 256;
        int low = crc - (high * 256);
        String str = "";
        if (Integer.toHexString(low).length() < 2) {
            StringBuilder sb = new StringBuilder();
            sb.append("");
            str = "0";
            sb.append(str);
            sb.append(Integer.toHexString(low));
            str = sb.toString();
        } else {
            StringBuilder lowBuilder = new StringBuilder();
            lowBuilder.append(str);
            lowBuilder.append(Integer.toHexString(low));
            str = lowBuilder.toString();
        }
        if (Integer.toHexString(high).length() >= 2) {
            StringBuilder result = new StringBuilder();
            result.append(str);
            result.append(Integer.toHexString(high));
            return result.toString();
        }
        StringBuilder paddedResult = new StringBuilder();
        paddedResult.append(str);
        paddedResult.append("0");
        paddedResult.append(Integer.toHexString(high));
        return paddedResult.toString();
    }


    private static int[] hexToBytes(String str) {
        String cleaned = str.replace(" ", "");
        // An odd-length string gets a trailing space, so its last pair contains a space and
        // Integer.parseInt throws NumberFormatException.
        if (cleaned.length() % 2 != 0)
            cleaned += " ";
        int[] getStrArray = new int[cleaned.length() / 2];
        for (int i = 0; i < getStrArray.length; i++) {
            getStrArray[i] = Integer.parseInt(cleaned.substring(i * 2, (i * 2) + 2), 16) & 0xFF;
        }
        return getStrArray;
    }

    // CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001
    public static long crc16(String str) {
        int[] bytes = hexToBytes(str);
        long crc = 0xFFFFL;
        for (long i = 0; i <= bytes.length - 1; i++) {
            // Recombining quotient and remainder yields crc itself, and the next byte is then
            // XORed into its low bits.
            long current = crc / 256 * 256 + crc % 256;
            crc = bytes[(int) i] ^ current;
            for (long bit = 0; bit <= 7; bit++) {
                long lowestBit = crc & 1;
                // Each of the eight steps shifts right one bit and applies the polynomial when the
                // bit shifted out was 1.
                crc /= 2;
                if (lowestBit == 1)
                    crc ^= 0xA001L;
            }
        }
        // Keeps the low 16 bits.
        return crc % 65536;
    }
}

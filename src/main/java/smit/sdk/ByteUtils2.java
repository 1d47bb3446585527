/*
 * Static byte helpers: hex text from byte arrays, little-endian packing of an int into one to four
 * bytes, and int/byte conversions that keep only the low eight bits.
 */
package smit.sdk;

public class ByteUtils2 {

    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 字节数组
     * @return 16进制字符串
     */
    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, false);
    }

    /**
     * 字节数组转16进制格式的字符
     *
     * @param bytes 字节数组
     * @param space 是否用空格分隔每个字节
     * @return 16进制格式的字符
     */
    public static String toHexString(byte[] bytes, boolean space) {
        String content = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as ff
            // rather than ffffffff. A single digit gets a leading zero, e.g. 10 gives 0a, which is
            // output as 0A.
            String str = Integer.toHexString(bytes[i] & 0xFF);
            if (str.length() == 1) {
                str = '0' + str;
            }
            if (space) {
                // With space on, every byte, the last included, is followed by a space, e.g. {1,
                // (byte) 171} gives "01 AB ".
                content += str.toUpperCase() + " ";
            } else {
                content += str.toUpperCase();
            }
        }
        return content;
    }

    /**
     * 整数转小端字节数组
     *
     * @param x      整数
     * @param length 字节数组长度(1~4有效)
     * @return 字节数组
     */
    public static byte[] intToBytes(int x, int length) {
        byte[] buffer = new byte[length];
        // Lengths other than 1 to 4 fall to default and return a zero-filled array of that length.
        // For example, x=0x1234 with length 2 gives {0x34, 0x12}.
        switch (length) {
            case 1:
                buffer[0] = (byte) (x & 0xFF);
                break;
            case 2:
                buffer[0] = (byte) (x & 0xFF);
                buffer[1] = (byte) ((x >> 8) & 0xFF);
                break;
            case 3:
                buffer[0] = (byte) (x & 0xFF);
                buffer[1] = (byte) ((x >> 8) & 0xFF);
                buffer[2] = (byte) ((x >> 16) & 0xFF);
                break;
            case 4:
                buffer[0] = (byte) (x & 0xFF);
                buffer[1] = (byte) ((x >> 8) & 0xFF);
                buffer[2] = (byte) ((x >> 16) & 0xFF);
                buffer[3] = (byte) ((x >> 24) & 0xFF);
                break;
            default:
                break;
        }
        return buffer;
    }

    /**
     * 取整数的低8位转字节
     *
     * @param i 整数
     * @return 低8位字节
     */
    public static byte toByte(int i) {
        return (byte) (i & 0xFF);
    }

    /**
     * 字节转无符号整数
     */
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }
}

/*
 * Base for thermal printers that builds ESC/POS control sequences as strings and leaves opening,
 * writing, slip printing, closing and listening to subclasses. Each helper writes its command as
 * hex text, converts it to bytes with TypeConvert, then decodes the bytes as GBK so the command
 * can be joined with receipt text. Each helper returns null if decoding throws. The string
 * constants name transaction fields, and subclasses reach the listener set by
 * setOnThermalPrinterListener through a public field.
 */
package smit.termalprinter;

import android.util.Log;

import smit.app.lib.TypeConvert;

public abstract class ThermalPrinter {
    public static final String merchant_name = "merchant_name";
    public static final String terminal_id = "terminal_id";
    public static final String merchant_no = "merchant_no";
    public static final String operator_no = "operator_no";
    public static final String card_no = "card_no";
    public static final String trans_type = "trans_type";
    public static final String amount = "amount";
    public static final String data_time = "date_time";
    public static final String refer_no = "refer_no";
    public static final String auth_no = "auth_no";
    public static final String batch_no = "batch_no";
    public static final String trace_no = "trace_no";
    public static final String trans_no = "trans_no";
    public static final String iss = "iss";
    public static final String signature = "signature";
    public OnThermalPrinterListener onThermalPrinterListener;

    public static final int TYPE_MERCHANT_COPY = 1;
    public static final int TYPE_CARDHOLDER_COPY = 2;

    /**
     * These values become the n byte of ESC a n.
     */
    public static final int POSITION_ALIGNMENT_LEFT = 0; // 居左
    public static final int POSITION_ALIGNMENT_CENTER = 1; // 居中
    public static final int POSITION_ALIGNMENT_RIGHT = 2; // 居右

    public interface OnThermalPrinterListener {
        void onPrintFinished();
    }

    public String addTab() {
        // 添加 \t 制表符的秘密是要添加16进制的0x09，即“\t”
        byte[] buffer = TypeConvert.hexStringToBytes("09");
        String str = null;
        try {
            // GBK decodes a single byte below 0x80 as the same ASCII character, so this yields a
            // one-character string holding the tab.
            str = new String(buffer, "GBK");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * 设置居左或居中或居右 ESC/POS 指令 ESC a n (1B 61 n)
     *
     * @param positionAlignment 0、1、2分别表示居左、居中、居右
     */
    public String setPositionAlignment(int positionAlignment) {
        // Center (1) becomes the bytes 1B 61 01 when intToHexString returns two digits, since
        // hexStringToBytes needs whole byte pairs.
        final String command = "1B61" + TypeConvert.intToHexString(positionAlignment);
        byte[] buffer = TypeConvert.hexStringToBytes(command);
        String str = null;
        try {
            str = new String(buffer, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 0x08译成二进制是0000 1000，8对应的位是1，即设置为加粗，其余位同理
     *
     * @param isUnderline    是否加下划线
     * @param isDoubleWidth  是否加倍宽字体
     * @param isDoubleHeight 是否加倍高字体
     * @param isBold         是否加粗
     */
    public String setPrintMode(boolean isUnderline, boolean isDoubleWidth, boolean isDoubleHeight, boolean isBold) {
        // Example: underline plus bold gives 128 | 8 = 136. The mask below drops bit 128 and
        // leaves 8, so with two-digit hex the bytes are 1B 21 08 followed by 1B 2D 01.
        int printMode = 0;

        if (isUnderline) printMode |= 128;
        if (isDoubleWidth) printMode |= 32;
        if (isDoubleHeight) printMode |= 16;
        if (isBold) printMode |= 8;

        Log.i("ThermalPrinter", "The printMode is : " + printMode + ", in binary is : " + Integer.toBinaryString(printMode));

        // ESC ! n：print mode 转成16进制，作为一个字节传递
        // 下划线改用 ESC - 1 (1B 2D 01) 发送，使每个字节都低于 0x80
        byte[] buffer = TypeConvert.hexStringToBytes("1B21" + TypeConvert.intToHexString(printMode & 0x7F) + (isUnderline ? "1B2D01" : ""));
        String str = null;
        try {
            // All these bytes are below 0x80, so GBK maps each one to a single ASCII character and
            // the command survives as text.
            str = new String(buffer, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 添加换行 0A
     */
    public String addLineFeed() {
        byte[] buffer = TypeConvert.hexStringToBytes("0A");
        String str = null;
        try {
            str = new String(buffer, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public void setOnThermalPrinterListener(OnThermalPrinterListener listener) {
        this.onThermalPrinterListener = listener;
    }


    /**
     * 打开打印端口
     */
    public abstract boolean openPrinter();

    /**
     * 往打印端口写数据
     */
    public abstract void writeToPrinter(byte[] bytes);

    /**
     * 打印消费小票
     *
     * @param transData 交易数据
     */
    public abstract void printSalesSlip(String transData);

    /**
     * 关闭打印端口
     */
    public abstract boolean closePrinter();

    /**
     * 监听打印机反馈信息
     */
    public abstract void listenFromPrinter();
}

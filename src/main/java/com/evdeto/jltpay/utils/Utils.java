/*
 * Static helpers used across the app: logging, input checks, UI conveniences, app and network
 * queries, date formatting, money arithmetic with BigDecimal, hex and TLV handling for card data,
 * and image file work. The methods keep no state. Every hex conversion goes through the private
 * toHex, so all of them share one uppercase, two-digits-per-byte format.
 */
package com.evdeto.jltpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdeto.jlpay.entity.AppInfor;
import com.evdeto.jltpay.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 公共工具类
 */
public class Utils {

    /**
     * Fallback tag used when a caller passes a null tag.
     */
    private static final String TAG = "jltpay";

    /* ---------------- 日志 ---------------- */

    public static void LogShow(String tag, Object msg) {
        // String.valueOf makes a null message print as "null" instead of throwing.
        Log.i(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void LogEShow(String tag, Object msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }

    /**
     * Logs each entry with its key as the tag and its value as the message.
     */
    public static void showMapData(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            LogShow(entry.getKey(), entry.getValue());
        }
    }

    /* ---------------- 字符串校验 ---------------- */

    /** null、空串、空白和 "null" 视为空 */
    public static boolean isNotEmpty(String str) {
        // Blank strings and the literal "null" count as empty, but only the exact "null": " null"
        // trims to a non-empty string and counts as present.
        return str != null && str.trim().length() > 0 && !"null".equals(str);
    }

    public static boolean isPhone(String str) {
        // Eleven digits starting with 1 whose second digit is 3 to 9; e.g. 13800000000 passes and
        // 12800000000 fails.
        return str != null && str.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    /** 身份证号：15 位数字或 18 位（末位可为 X） */
    public static boolean isIdentification(String str) {
        // Only length and characters are checked, not the final check digit.
        return str != null && str.matches("^(\\d{15}|\\d{17}[0-9Xx])$");
    }

    public static boolean verificateStrLength(String str, int length) {
        return str != null && str.length() == length;
    }

    /** 空值返回 "" */
    public static String assignString(String str) {
        return isNotEmpty(str) ? str : "";
    }

    /** 指定长度的随机数字串 */
    public static String getFixLenthString(int length) {
        // Each digit is drawn independently, so leading zeros occur, e.g. "0427"; a length of 0 or
        // less gives "".
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** 用 n 个 * 替换 src 中的 part（第一次出现处） */
    public static String Replace2Asterisks(String src, String part, int n) {
        // Only the first occurrence is replaced, and the star count comes from n, not from the
        // part's length: "13812345678" with part "1234" and n 4 gives "138****5678". An empty part
        // matches at index 0, so the stars are prefixed.
        int index = src.indexOf(part);
        if (index < 0) {
            return src;
        }
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < n; i++) {
            stars.append('*');
        }
        return src.substring(0, index) + stars + src.substring(index + part.length());
    }

    /** MD5，大写十六进制 */
    public static String getMD5Encrypt(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Same digest format as Encryption.encrypt: UTF-8 bytes in, 32 uppercase hex digits
            // out.
            return toHex(md.digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 按 map 顺序拼成 k1=v1&k2=v2... 用于签名 */
    public static String StringbuBuffer2MD5(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // Order follows the map's iterator, so pass a LinkedHashMap or TreeMap when the signature
        // needs a fixed order. Nothing is escaped, a null value appears as "null", and an empty
        // map gives "".
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /* ---------------- 界面 ---------------- */

    public static void setText(TextView view, String text) {
        // Anything isNotEmpty rejects, including "null", is shown as blank.
        view.setText(isNotEmpty(text) ? text : "");
    }

    /** 禁用控件 ms 毫秒，防止重复点击 */
    public static void disabledView(final View view, long ms) {
        view.setEnabled(false);
        // The re-enable is posted to the main looper, so it runs on the UI thread after ms
        // milliseconds, whichever thread made the call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, ms);
    }

    /** 金额输入：最多两位小数，以 "." 开头时补 0 */
    public static void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                int point = str.indexOf('.');
                // More than two digits after the point are cut off: "12.345" becomes "12.34", and
                // the cursor moves to the end.
                if (point >= 0 && str.length() - point - 1 > 2) {
                    str = str.substring(0, point + 3);
                    editText.setText(str);
                    editText.setSelection(str.length());
                } else if (point == 0) {
                    str = "0" + str;
                    editText.setText(str);
                    editText.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // overridePendingTransition must directly follow startActivity for the slide animation to
        // apply to this transition.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void closeActivity(Activity activity, int type) {
        activity.finish();
        // finish gets the same pairing, with the reverse slide.
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /** 新建一条消息发给 handler（msg 参数可为 null，不复用） */
    public static void HandlerMessage(Message msg, int what, Object obj, Handler handler) {
        // A fresh Message is built on every call, so a message the handler may still hold in its
        // queue is never sent a second time.
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /* ---------------- 应用与网络 ---------------- */

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when an active network exists and is connected; a missing service or no active
        // network gives false.
        return info != null && info.isConnected();
    }

    public static SharedPreferences getLoginMerchantInfo(SharedPreferences sharep, Context context) {
        // Always returns the private "applicationData" preferences, whatever sharep is passed.
        return context.getSharedPreferences("applicationData", Context.MODE_PRIVATE);
    }

    /** 读取当前版本名到 AppInfor.curVersionName */
    public static void getCurrentVersion(Context context) {
        try {
            // The version name goes into a static field; if the lookup fails, the previous value
            // stays.
            AppInfor.curVersionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static MyTimeEntity getMyTimeEntity(Context context) {
        return new MyTimeEntity(Calendar.getInstance());
    }

    public static String Domine2IP(String host) throws UnknownHostException {
        // The DNS lookup blocks, so this must run off the main thread; a host that cannot be
        // resolved throws UnknownHostException.
        return InetAddress.getByName(host).getHostAddress();
    }

    /** 是否安装了应用宝 */
    public static boolean isQqdownloaderExist(Context context) {
        try {
            // The app counts as installed exactly when getPackageInfo does not throw
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo("com.tencent.android.qqdownloader", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 用应用宝打开应用详情 */
    public static void goToMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // setPackage limits the intent to that store app. If the app is not installed,
        // startActivity throws ActivityNotFoundException, so check isQqdownloaderExist first.
        intent.setPackage("com.tencent.android.qqdownloader");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /* ---------------- 时间 ---------------- */

    /** yyyyMMddHHmmss */
    public static String getSysTime(Context context) {
        // Formats with Locale.CHINA in the device time zone; the context is not read.
        return format(new Date(), "yyyyMMddHHmmss");
    }

    /** yyyyMMddHHmmssSSS，用于文件名和订单号 */
    public static String getSysMTime(Context context) {
        // Millisecond precision gives 17 digits, but two calls within the same millisecond return
        // the same string.
        return format(new Date(), "yyyyMMddHHmmssSSS");
    }

    /** yyyyMMddHHmmss */
    public static String getStringToday() {
        return format(new Date(), "yyyyMMddHHmmss");
    }

    /** yyyyMMdd 转 Date，格式不对返回 null */
    public static Date String2Date(String date) {
        try {
            // DateFormat.parse ignores any characters after the eight parsed digits.
            return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** end 与 begin 相差的天数 */
    public static int daysBetween(Date begin, Date end) {
        // Rounding instead of truncating lets a 23- or 25-hour day across a daylight-saving change
        // count as one day; 36 hours gives 1.5, which rounds to 2. A begin later than end gives a
        // negative count.
        return (int) Math.round((end.getTime() - begin.getTime()) / 86400000.0);
    }

    /** begin 不晚于 end（yyyyMMdd）返回 true */
    public static boolean dateCompare(String begin, String end) {
        // Equal dates return true. Both strings must parse, because a null result from String2Date
        // is dereferenced here.
        return !String2Date(begin).after(String2Date(end));
    }

    /** yyyyMMdd 转显示格式：1 为 yyyy-MM-dd，2 为 yyyy年MM月dd日；格式不对返回 null */
    public static String FormatDateString(String date, int type) {
        try {
            Date d = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date);
            // Any type other than 2 gives the dashed form.
            return format(d, type == 2 ? "yyyy年MM月dd日" : "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** yyyyMMddHHmmss 转 yyyy-MM-dd HH:mm:ss */
    public static String FormatDateTimeString(String dateTime) {
        return FormatDateTimeString(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    /** yyyyMMddHHmmss 按 pattern 格式化；格式不对原样返回 */
    public static String FormatDateTimeString(String dateTime, String pattern) {
        try {
            // Catching Exception also covers a null input, which is then returned as null.
            return format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(dateTime), pattern);
        } catch (Exception e) {
            return dateTime;
        }
    }

    private static String format(Date date, String pattern) {
        // A new SimpleDateFormat is built on every call, because instances of that class must not
        // be shared across threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /* ---------------- 金额 ---------------- */

    /** value / divisor，保留两位小数，如 ("1250","100.00") -> "12.50" */
    public static String String2Double2(String value, String divisor) {
        // E.g. "1250" / "100.00" = 12.50, rounded HALF_UP at two places; a zero divisor throws
        // ArithmeticException, and non-numeric text throws NumberFormatException.
        return new BigDecimal(value.trim()).divide(new BigDecimal(divisor), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 分转元，"1250" -> "12.50" */
    public static String fen2yuan(String fen) {
        // Moves the decimal point two places left: "000000001250" becomes "12.50" and "5" becomes
        // "0.05", so leading zeros from fixed-width fields drop away.
        return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 元转分，12.5 -> "1250" */
    public static String yuan2fen(double yuan) {
        // valueOf goes through Double.toString, so 0.1 is read as exactly "0.1" and gives "10";
        // 12.345 becomes 1234.5, which rounds HALF_UP to "1235".
        return BigDecimal.valueOf(yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /** 8583 金额域（分）转元，"000000001250" -> "12.50" */
    public static String getDecimalFormat(String amount) {
        return fen2yuan(amount);
    }

    public static double sub(double v1, double v2) {
        // Decimal arithmetic avoids binary rounding error: sub(0.3, 0.1) returns 0.2, not
        // 0.19999999999999998.
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double div(double v1, double v2, int scale) {
        // scale is the number of decimals kept, rounded HALF_UP; a v2 of 0 throws
        // ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** 流水号加一，左补 0 到 length 位，超出位数从 1 重新开始；"" -> "000001" */
    public static String codeAddOne(String code, int length) {
        // Blank text or "null" counts as no code, so counting starts at 1; other non-numeric text
        // throws NumberFormatException.
        long next = isNotEmpty(code) ? Long.parseLong(code.trim()) + 1 : 1;
        // The counter wraps when it outgrows the field: "999999" with length 6 becomes 1000000,
        // which has seven digits, so it restarts at "000001"; "000123" simply becomes "000124".
        if (String.valueOf(next).length() > length) {
            next = 1;
        }
        return String.format(Locale.US, "%0" + length + "d", next);
    }

    /* ---------------- 十六进制与 TLV ---------------- */

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps negative bytes into 0..255, so (byte) -1 prints as "FF"
            // rather than a sign-extended value.
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String convertBytesToHex(byte[] bytes) {
        return toHex(bytes);
    }

    public static String Bytes2HexString(byte[] bytes) {
        return toHex(bytes);
    }

    public static String byteToHexString(byte b) {
        return toHex(new byte[]{b});
    }

    /** 字符串转十六进制：1 按平台默认字符集，2 按 GB2312 */
    public static String str2HexStr(String str, int type) {
        try {
            // Android's default charset is UTF-8, so a Chinese character takes three bytes with
            // type 1 and two bytes with type 2 (GB2312); any type other than 2 uses the default.
            return toHex(type == 2 ? str.getBytes("GB2312") : str.getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 每个字符的 ASCII 码转十六进制，"001" -> "303031" */
    public static String String2Ascii(String str, int type) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // Each char code is printed with at least two hex digits, so "0" gives "30"; a char
            // above 0xFF yields three or four digits and breaks the two-digits-per-char layout.
            sb.append(String.format(Locale.US, "%02X", (int) str.charAt(i)));
        }
        return sb.toString();
    }

    /** 左补 0 到 length 位 */
    public static String stringAddZero(String str, int length) {
        StringBuilder sb = new StringBuilder(str == null ? "" : str);
        // Longer input is returned unchanged, not cut: "12" with length 4 gives "0012", while
        // "12345" stays as it is.
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** 在 TLV 十六进制串中找 tag，返回 长度+值 的十六进制，找不到返回 "" */
    public static String getData(String tlv, String tag) {
        // Both strings are uppercased, so tags match regardless of case.
        String data = tlv.toUpperCase(Locale.US);
        tag = tag.toUpperCase(Locale.US);
        int i = 0;
        try {
            // At least four hex digits, a one-byte tag plus a length byte, must remain before
            // another element is read.
            while (i + 4 <= data.length()) {
                // 标签：首字节低 5 位全 1 时后续字节最高位为 1 则继续
                int tagStart = i;
                int first = Integer.parseInt(data.substring(i, i + 2), 16);
                i += 2;
                // Low five bits all set mark a multi-byte tag: "9F" & 0x1F = 0x1F, so the next
                // byte 26 is read, and because its top bit is clear the tag is "9F26"; "5A" has
                // low bits 0x1A and stays a one-byte tag.
                if ((first & 0x1F) == 0x1F) {
                    int next;
                    do {
                        next = Integer.parseInt(data.substring(i, i + 2), 16);
                        i += 2;
                    } while ((next & 0x80) != 0);
                }
                String curTag = data.substring(tagStart, i);
                // 长度：0x81/0x82 为多字节长度
                int lenStart = i;
                int len = Integer.parseInt(data.substring(i, i + 2), 16);
                i += 2;
                // Only a first length byte above 0x80 introduces a length-of-length: "81A0" means
                // 0xA0 = 160 value bytes. The returned string keeps these length bytes, so
                // "9F2608" followed by 16 hex digits returns "08" plus those digits, and callers
                // must strip the length to reach the value.
                if (len > 0x80) {
                    int n = len & 0x7F;
                    len = Integer.parseInt(data.substring(i, i + n * 2), 16);
                    i += n * 2;
                }
                int end = i + len * 2;
                if (curTag.equals(tag)) {
                    return data.substring(lenStart, end);
                }
                // Values are skipped whole, so tags nested inside a constructed element are never
                // searched.
                i = end;
            }
        } catch (RuntimeException e) {
            // Truncated or non-hex data raises an index or number exception, which ends the search
            // and returns "".
            e.printStackTrace();
        }
        return "";
    }

    /** 签购单特征码：前一半与后一半逐位异或，如 16 位（日期 4 + 参考号 12）得 8 位 */
    public static String transFormSignatureCode(String code) {
        int half = code.length() / 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < half; i++) {
            // Hex digits are XORed in pairs: "12345678" gives 1^5, 2^6, 3^7 and 4^8, i.e. "444C".
            // With an odd length, the last character is not used.
            int x = Character.digit(code.charAt(i), 16) ^ Character.digit(code.charAt(i + half), 16);
            sb.append(Integer.toHexString(x & 0xF).toUpperCase(Locale.US));
        }
        return sb.toString();
    }

    /* ---------------- 图片与文件 ---------------- */

    /** 目录不存在则创建 */
    public static boolean setOutputDir(String dir) {
        File file = new File(dir);
        // True when the directory already exists or mkdirs creates it, along with any missing
        // parents.
        return file.exists() || file.mkdirs();
    }

    public static boolean checkImgType(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.US);
        // The path is compared in lower case, so ".JPG" matches too.
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png");
    }

    /** 读取照片的旋转角度 */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall through to 0, as does a missing tag.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap readBitMap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap readBitMap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * 按 inSampleSize 缩小读取 src，旋转 degree 度，以 JPEG 存到 outPath 并返回该图。
     * quality 为 JPEG 质量，0 表示默认 90。
     */
    public static Bitmap readBitMap(Context context, String src, int inSampleSize, int quality,
                                    String outPath, int degree) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 4 decodes at a quarter of each side, a sixteenth of the pixels;
        // decodeFile returns null for an unreadable file, and that null fails on the next use.
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // filter true smooths the rotated pixels; the bitmap returned is this rotated copy,
            // not the decoded one.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The directory of outPath must already exist; otherwise FileOutputStream throws.
        FileOutputStream out = new FileOutputStream(outPath);
        try {
            // Any quality of 0 or below falls back to 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 ? quality : 90, out);
        } finally {
            out.close();
        }
        return bitmap;
    }

    /** 读取图片并缩放到 width x height */
    public static Bitmap readBitmap(String path, int width, int height) {
        // Stretches the image to exactly width x height without keeping its aspect ratio.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), width, height, true);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the Base64 text on a single line, with no newline inserted every 76
        // characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 截取 view 并缩放到 width x height */
    public static Bitmap shot(View view, int width, int height) {
        // The view must already be laid out with a nonzero width and height, because createBitmap
        // rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 保存图片到 path（.png 存 PNG，否则 JPEG），成功返回 true */
    public static boolean savePic(Bitmap bitmap, String dir, String path) {
        FileOutputStream out = null;
        try {
            // The result of setOutputDir is not checked; a missing directory shows up as an
            // IOException from FileOutputStream, and the method then returns false.
            setOutputDir(dir);
            out = new FileOutputStream(path);
            Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // Quality 100 only affects JPEG output, since PNG is lossless.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void safeReleaseBitmap(Bitmap bitmap) {
        // The isRecycled check makes repeated calls harmless; the bitmap must not be drawn after
        // it is recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}

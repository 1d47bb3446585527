/*
 * Helpers for the quick-pay exchange: AESEntrpy encrypts the business payload, Md5Entrpy signs a
 * parameter map with a shared key, and toMap flattens the XML reply into name-to-text pairs. They
 * share no state, and each call is independent.
 */
package com.evdeto.jltpay.payutils;

import android.util.Base64;

import com.evdeto.jltpay.utils.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 快捷支付工具：业务数据 AES 加密、参数 MD5 签名、应答 XML 解析。
 */
public class QuickPaUtils {

    /**
     * AES/ECB/PKCS5Padding 加密（密钥为 key 的 UTF-8 字节），结果 Base64；失败返回 ""。
     */
    public static String AESEntrpy(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key string's UTF-8 bytes are the AES key, so they must be 16, 24 or 32 bytes
            // long; any other length makes init throw and the method returns "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 签名：参数按键名升序拼成 k1=v1&k2=v2...（空值和 sign 不参与），末尾加 &key=密钥，取 MD5（大写）。
     */
    public static String Md5Entrpy(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order without changing the caller's map;
        // e.g. {b=2, a=1, sign=x, c=""} with key K signs the string "a=1&b=2&key=K".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if ("sign".equals(entry.getKey()) || !Utils.isNotEmpty(entry.getValue())) {
                continue;
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.append("key=").append(key);
        return Utils.getMD5Encrypt(sb.toString());
    }

    /**
     * 应答 XML（如 &lt;xml&gt;&lt;status&gt;0&lt;/status&gt;...&lt;/xml&gt;）转为 Map：根元素下每个元素名对应其文本。
     */
    public static Map<String, String> toMap(byte[] xml, String charset) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new ByteArrayInputStream(xml), charset);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // Depth 2 means direct children of the root, so <xml><status>0</status></xml> yields
            // {status=0} and the root element itself is skipped.
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                String name = parser.getName();
                // nextText returns the element's text and leaves the parser on its end tag; a
                // repeated element name overwrites the earlier value in the map.
                map.put(name, parser.nextText());
            }
            event = parser.next();
        }
        return map;
    }
}

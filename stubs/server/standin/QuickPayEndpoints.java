package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/**
 * Quick pay and its records:
 * <ul>
 * <li>/jlagent/quickPayService (FinalConstant.QUICKPAYSERVICE, posted by XmlHttpManager): form
 * charset, data, mch_id, service, version, signtype, sign. sign = MD5 (upper-case hex) of the
 * non-empty fields but sign, sorted by name, as k=v joined by '&amp;', plus "&amp;key=" + the
 * merchant's mchtKey (QuickPaUtils.Md5Entrpy); data = Base64 of AES/ECB/PKCS5 with the merchant's
 * mchtAnotherKey over a JSON object (QuickPaUtils.AESEntrpy). Reply: XML
 * &lt;xml&gt;&lt;status&gt;0|1&lt;/status&gt;&lt;message/&gt;&lt;payorderno/&gt;&lt;/xml&gt;.
 * Services: "pay.tncard.order" (the stand-in's name; data = QuickPayJsonEntity's order JSON;
 * keeps an order, and for the SMS channel, the one whose data has cvn2, sends a 6-digit code to
 * credittel; payorderno is also the UnionPay tn) and "pay.tncard.sms" (data {outtradeno,
 * payorderno, smscode}: pays the order when the code is right).</li>
 * <li>/jlagent/qpBankNo (QpBankNOEntity: mchtNo, ver, sign): the merchant's settlement card as
 * debit_no, debit_mobile, true_name, cre_type ("01" ID card), cre_id.</li>
 * <li>/jlagent/t1PayOrder (QuickPay01Entity.getData01): keeps a T1 order and sends a 6-digit code
 * to credit_mobile. /jlagent/t1PayConfirm (getData02): pays it when sms_code and money match.</li>
 * <li>/jlagent/qpayResult (QuickPayResultRequset02Entity: mchtNo, trandate, type, ver, sign):
 * resultList = the merchant's quick-pay orders of that day, newest first, as {status ("1" paid,
 * "3" awaiting payment), money (fen), paymentCardNum, creationTime (yyyyMMddHHmmss)}; type "0" or
 * empty lists all, another value only that status.</li>
 * </ul>
 * SMS codes go to the store's SMS log (StandInServer.smsCode(phone)). The sign fields of the JSON
 * endpoints (signed with the app's placeholder key) are not checked.
 */
final class QuickPayEndpoints {

    private QuickPayEndpoints() {
    }

    // ------------------------------------------------------------ XmlHttpManager

    static Reply service(Store s, Req q) {
        Map<String, String> m = s.merchantByNo(q.get("mch_id"));
        if (m == null) {
            return xml("1", "商户不存在", "");
        }
        Map<String, String> signed = new TreeMap<String, String>();
        for (String k : new String[]{"charset", "data", "mch_id", "service", "version", "signtype"}) {
            signed.put(k, q.get(k));
        }
        if (!sign(signed, m.get("mchtKey")).equalsIgnoreCase(q.get("sign"))) {
            return xml("1", "签名错误", "");
        }
        Map<String, String> data;
        try {
            data = parseJson(decrypt(q.get("data"), m.get("mchtAnotherKey")));
        } catch (Exception e) {
            return xml("1", "数据解密失败", "");
        }
        String service = q.get("service");
        if ("pay.tncard.order".equals(service)) {
            return order(s, m, data);
        }
        if ("pay.tncard.sms".equals(service)) {
            return smsPay(s, m, data);
        }
        return xml("1", "不支持的服务 " + service, "");
    }

    private static Reply order(Store s, Map<String, String> m, Map<String, String> d) {
        String fee = value(d, "totalfee");
        if (!fee.matches("\\d+") || Long.parseLong(fee) == 0) {
            return xml("1", "交易金额无效", "");
        }
        if (value(d, "outtradeno").length() == 0 || value(d, "creditcardno").length() == 0) {
            return xml("1", "订单信息不完整", "");
        }
        for (Map<String, String> o : s.quickPays) {
            if (o.get("mchtNo").equals(m.get("mchtNo")) && d.get("outtradeno").equals(o.get("_outtradeno"))) {
                return xml("1", "订单号重复", "");
            }
        }
        boolean sms = d.containsKey("cvn2");
        if (sms && !value(d, "credittel").matches("1\\d{10}")) {
            return xml("1", "银行卡预留手机号不正确", "");
        }
        Map<String, String> o = record(m, "quickpay", fee, d.get("creditcardno"));
        o.put("_outtradeno", d.get("outtradeno"));
        o.put("orderNo", Store.now("yyyyMMddHHmmss") + s.digits(6));
        o.put("_channel", sms ? "1" : "2");
        s.quickPays.add(o);
        if (sms) {
            sendCode(s, o, d.get("credittel"));
        }
        StandInServer.log("quick-pay order " + o.get("orderNo") + " of " + m.get("mchtNo") + ", "
                + Store.yuan(fee) + " yuan, " + (sms ? "SMS" : "UnionPay") + " channel, unpaid");
        return xml("0", "下单成功", o.get("orderNo"));
    }

    private static Reply smsPay(Store s, Map<String, String> m, Map<String, String> d) {
        Map<String, String> o = find(s, m.get("mchtNo"), "quickpay", value(d, "payorderno"));
        if (o == null || !o.get("_outtradeno").equals(value(d, "outtradeno"))) {
            return xml("1", "订单不存在", "");
        }
        String error = pay(o, value(d, "smscode"));
        if (error != null) {
            return xml("1", error, o.get("orderNo"));
        }
        return xml("0", "支付成功", o.get("orderNo"));
    }

    // ------------------------------------------------------------ T1 quick pay

    static Map<String, Object> qpBankNo(Store s, Req q) {
        Map<String, String> m = s.merchantByNo(q.get("mchtNo"));
        if (m == null) {
            return Backend.reply("1", "商户不存在");
        }
        if (m.get("settleAcct").length() == 0) {
            return Backend.reply("1", "商户未登记结算卡");
        }
        Map<String, Object> r = Backend.reply("0", "查询成功");
        r.put("debit_no", m.get("settleAcct"));
        r.put("debit_mobile", m.get("telNo"));
        r.put("true_name", m.get("settleAcctNm"));
        r.put("cre_type", "01");
        r.put("cre_id", m.get("identifyNo"));
        return r;
    }

    static Map<String, Object> t1PayOrder(Store s, Req q) {
        Map<String, String> m = s.merchantByNo(q.get("mchtNo"));
        if (m == null) {
            return Backend.reply("1", "商户不存在");
        }
        String money = q.get("money");
        if (!money.matches("\\d+") || Long.parseLong(money) == 0) {
            return Backend.reply("1", "交易金额无效");
        }
        if (!q.get("debit_no").equals(m.get("settleAcct"))) {
            return Backend.reply("1", "结算卡与商户登记不符");
        }
        if (q.get("credit_no").length() == 0 || q.get("valid_date").length() == 0 || q.get("s_code").length() == 0) {
            return Backend.reply("1", "信用卡信息不完整");
        }
        if (!q.get("credit_mobile").matches("1\\d{10}")) {
            return Backend.reply("1", "银行卡预留手机号不正确");
        }
        String orderNo = q.get("orderNo");
        if (orderNo.length() == 0 || find(s, m.get("mchtNo"), "t1", orderNo) != null) {
            return Backend.reply("1", "订单号重复");
        }
        Map<String, String> o = record(m, "t1", money, q.get("credit_no"));
        o.put("orderNo", orderNo);
        s.quickPays.add(o);
        sendCode(s, o, q.get("credit_mobile"));
        StandInServer.log("T1 quick-pay order " + orderNo + " of " + m.get("mchtNo") + ", " + Store.yuan(money)
                + " yuan, unpaid");
        Map<String, Object> r = Backend.reply("0", "短信验证码已发送");
        r.put("orderNo", orderNo);
        return r;
    }

    static Map<String, Object> t1PayConfirm(Store s, Req q) {
        Map<String, String> o = find(s, q.get("mchtNo"), "t1", q.get("orderNo"));
        if (o == null) {
            return Backend.reply("1", "订单不存在");
        }
        if (!o.get("money").equals(q.get("money"))) {
            return Backend.reply("1", "交易金额与订单不符");
        }
        String error = pay(o, q.get("sms_code"));
        if (error != null) {
            return Backend.reply("1", error);
        }
        Map<String, Object> r = Backend.reply("0", "支付成功");
        r.put("orderNo", o.get("orderNo"));
        return r;
    }

    // ------------------------------------------------------------ records

    static Map<String, Object> qpayResult(Store s, Req q) {
        if (s.merchantByNo(q.get("mchtNo")) == null) {
            return Backend.reply("1", "商户不存在");
        }
        String type = q.get("type");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (int i = s.quickPays.size() - 1; i >= 0; i--) {
            Map<String, String> o = s.quickPays.get(i);
            if (o.get("mchtNo").equals(q.get("mchtNo")) && o.get("creationTime").startsWith(q.get("trandate"))
                    && (type.length() == 0 || "0".equals(type) || o.get("status").equals(type))) {
                found.add(o);
            }
        }
        Collections.sort(found, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("creationTime").compareTo(a.get("creationTime"));
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> o : found) {
            list.add(Backend.pick(o, "status", "money", "paymentCardNum", "creationTime"));
        }
        Map<String, Object> r = Backend.reply("0", "查询成功");
        r.put("resultList", list);
        return r;
    }

    // ------------------------------------------------------------ helpers

    private static Map<String, String> record(Map<String, String> m, String kind, String money, String card) {
        Map<String, String> o = new LinkedHashMap<String, String>();
        o.put("mchtNo", m.get("mchtNo"));
        o.put("_kind", kind);
        o.put("money", money);
        o.put("paymentCardNum", card);
        o.put("creationTime", Store.now("yyyyMMddHHmmss"));
        o.put("status", "3");
        o.put("payTime", "");
        return o;
    }

    private static Map<String, String> find(Store s, String mchtNo, String kind, String orderNo) {
        for (Map<String, String> o : s.quickPays) {
            if (o.get("mchtNo").equals(mchtNo) && o.get("_kind").equals(kind) && o.get("orderNo").equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    private static void sendCode(Store s, Map<String, String> o, String phone) {
        String code = s.digits(6);
        o.put("_smsCode", code);
        s.smsLog.add(phone + "\t" + code);
        StandInServer.log("SMS to " + phone + ": 您的支付验证码是" + code + "，订单" + o.get("orderNo") + "，请勿泄露。");
    }

    /** Pays an awaiting order with its SMS code; returns the error text, or null when paid. */
    private static String pay(Map<String, String> o, String smsCode) {
        if ("1".equals(o.get("status"))) {
            return "订单已支付";
        }
        if (o.get("_smsCode") == null) {
            return "该订单不支持短信支付";
        }
        if (!o.get("_smsCode").equals(smsCode)) {
            return "短信验证码错误";
        }
        o.put("status", "1");
        o.put("payTime", Store.now("yyyyMMddHHmmss"));
        StandInServer.log("quick-pay order " + o.get("orderNo") + " of " + o.get("mchtNo") + " paid, "
                + Store.yuan(o.get("money")) + " yuan");
        return null;
    }

    private static String value(Map<String, String> d, String key) {
        String v = d.get(key);
        return v == null ? "" : v;
    }

    static String sign(Map<String, String> sorted, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (e.getValue() != null && e.getValue().length() > 0) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(key);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** Reads one flat JSON object (as org.json writes it) into strings. */
    static Map<String, String> parseJson(String json) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        int[] pos = {skip(json, 0)};
        expect(json, pos, '{');
        if (json.charAt(skip(json, pos[0])) == '}') {
            return map;
        }
        while (true) {
            pos[0] = skip(json, pos[0]);
            String key = string(json, pos);
            pos[0] = skip(json, pos[0]);
            expect(json, pos, ':');
            pos[0] = skip(json, pos[0]);
            String value;
            if (json.charAt(pos[0]) == '"') {
                value = string(json, pos);
            } else {
                int start = pos[0];
                while (",}".indexOf(json.charAt(pos[0])) < 0) {
                    pos[0]++;
                }
                value = json.substring(start, pos[0]).trim();
            }
            map.put(key, value);
            pos[0] = skip(json, pos[0]);
            char c = json.charAt(pos[0]++);
            if (c == '}') {
                return map;
            }
            if (c != ',') {
                throw new IllegalArgumentException("bad JSON at " + (pos[0] - 1));
            }
        }
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private static void expect(String s, int[] pos, char c) {
        if (s.charAt(pos[0]) != c) {
            throw new IllegalArgumentException("expected " + c + " at " + pos[0]);
        }
        pos[0]++;
    }

    private static String string(String s, int[] pos) {
        expect(s, pos, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(pos[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(pos[0]++);
            switch (e) {
            case 'b':
                sb.append('\b');
                break;
            case 'f':
                sb.append('\f');
                break;
            case 'n':
                sb.append('\n');
                break;
            case 'r':
                sb.append('\r');
                break;
            case 't':
                sb.append('\t');
                break;
            case 'u':
                sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                pos[0] += 4;
                break;
            default:
                sb.append(e);
            }
        }
    }

    private static Reply xml(String status, String message, String payorderno) {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xml><status>" + status + "</status><message>"
                + escape(message) + "</message><payorderno>" + escape(payorderno) + "</payorderno></xml>\n";
        return new Reply("text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

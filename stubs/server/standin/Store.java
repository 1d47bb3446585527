package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.evdeto.jltpay.utils.Encryption;

/**
 * The stand-in's data: users with their merchants, notices, banks and branches, the area tree,
 * routing merchants, T0 settings, trades, dispatch cases, QR orders, T0 cards, SMS codes and the
 * uploaded files. Seeded from one tab-separated file (see seed.tsv) and changed by the requests.
 * Every record is a map whose keys are the field names the app reads; keys starting with "_" are
 * the stand-in's own. All access goes through this object's lock.
 */
final class Store {

    /** The 19 keys of one GETMCHNTINFO item, in the caller's order. */
    static final String[] TRADE_KEYS = {"respCode", "instDate", "cardAccpTermId", "sysSeqNum",
            "retrivlRef", "instTime", "acqInstIdCode", "cancelFlag", "pan", "cardAccpId", "txnNum",
            "fldReserved", "revsal_flag", "cardAccpName", "amtTrans", "clearType", "settleFlag",
            "refuseReason", "settleMoney"};

    /** The merchant keys QUERYMCHTINFO answers with. */
    static final String[] MCHT_KEYS = {"mchtNo", "mchtNm", "commEmail", "mchtStatus", "TermNoList",
            "termCount", "allowType", "userName", "identifyNo", "telNo", "speSettleDs", "openStlno",
            "settleAcct", "settleAcctNm", "areaNo", "ageUserName", "addr"};

    static final String[] DISPATCH_KEYS = {"mchtNo", "mchtNm", "updtDate", "sysSeqNum", "termNo",
            "retrivlRef", "pan", "amtTrans", "uploadFlag", "checkFlag", "dispatchReason",
            "refuseReason", "needUploadData"};

    static final String[] ORDER_KEYS = {"mchtNo", "orderNo", "tradeMoney", "tradeTime", "goodsName",
            "payStatus", "payTime", "orderType", "revokeStatus", "reverseStatus", "refundStatus"};

    final Map<String, String> config = new LinkedHashMap<String, String>();
    /** Users by userName; each also carries its merchant's fields (mchtNo, mchtStatus, ...). */
    final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
    final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> banks = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> branches = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> areas = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> insts = new ArrayList<Map<String, String>>();
    final Map<String, Map<String, String>> t0 = new LinkedHashMap<String, Map<String, String>>();
    final List<Map<String, String>> trades = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> dispatches = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
    /** Bank cards the payment host answers with their respCode instead of approving, by pan. */
    final Map<String, Map<String, String>> bankcards = new LinkedHashMap<String, Map<String, String>>();
    /** Quick-pay orders (QuickPayEndpoints): quick pay and T1 quick pay, oldest first. */
    final List<Map<String, String>> quickPays = new ArrayList<Map<String, String>>();
    /** Unspent SMS codes by phone, and every SMS sent, oldest first. */
    final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    final List<String> smsLog = new ArrayList<String>();
    /** Uploaded files: "register/<userName>/03", "receipt/<refNo>", "card/<mchtNo>/<cardId>", ... */
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    final Random random = new Random();
    private long nextRef;

    // ---------------------------------------------------------------- seed

    static Store load(File seed) throws IOException {
        Store s = new Store();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed),
                StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\t");
                Map<String, String> r = new LinkedHashMap<String, String>();
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    if (eq > 0) {
                        String v = parts[i].substring(eq + 1);
                        r.put(parts[i].substring(0, eq), v.startsWith("TODAY") ? now("yyyyMMdd") + v.substring(5) : v);
                    }
                }
                s.add(parts[0], r);
            }
        } finally {
            in.close();
        }
        return s;
    }

    private void add(String kind, Map<String, String> r) {
        if ("config".equals(kind)) {
            config.putAll(r);
        } else if ("merchant".equals(kind)) {
            String plain = r.remove("password");
            r.put("_pwd", encrypt(plain));
            r.put("_plainPwd", plain);
            fillMerchant(r);
            users.put(r.get("userName"), r);
        } else if ("notice".equals(kind)) {
            r.put("messageText", config.get("baseUrl") + "/notice/" + r.get("messageId") + ".html");
            notices.add(r);
        } else if ("bank".equals(kind)) {
            banks.add(r);
        } else if ("branch".equals(kind)) {
            branches.add(r);
        } else if ("area".equals(kind)) {
            areas.add(r);
        } else if ("inst".equals(kind)) {
            insts.add(r);
        } else if ("t0".equals(kind)) {
            t0.put(r.get("mchtNo"), r);
        } else if ("trade".equals(kind)) {
            Map<String, String> m = merchantByNo(r.get("cardAccpId"));
            fill(r, "respCode", "00");
            fill(r, "cardAccpTermId", m == null ? "" : m.get("TermNoList").split(",")[0]);
            fill(r, "acqInstIdCode", config.get("acqNo"));
            fill(r, "cancelFlag", "0");
            fill(r, "txnNum", "消费");
            fill(r, "fldReserved", "");
            fill(r, "revsal_flag", "0");
            fill(r, "cardAccpName", m == null ? "" : m.get("mchtNm"));
            fill(r, "clearType", "00");
            fill(r, "settleFlag", "1");
            fill(r, "refuseReason", "");
            fill(r, "settleMoney", yuan(r.get("amtTrans")));
            fill(r, "_batchNo", config.get("batchNo"));
            trades.add(r);
            nextRef = Math.max(nextRef, Long.parseLong(r.get("retrivlRef")));
        } else if ("order".equals(kind)) {
            orders.add(r);
        } else if ("quickpay".equals(kind)) {
            quickPays.add(r);
        } else if ("card".equals(kind)) {
            cards.add(r);
        } else if ("bankcard".equals(kind)) {
            bankcards.put(r.get("pan"), r);
        } else if ("dispatch".equals(kind)) {
            Map<String, String> t = trade(r.get("retrivlRef"));
            Map<String, String> m = merchantByNo(t.get("cardAccpId"));
            r.put("mchtNo", t.get("cardAccpId"));
            r.put("mchtNm", m.get("mchtNm"));
            r.put("updtDate", t.get("instDate") + t.get("instTime"));
            r.put("sysSeqNum", t.get("sysSeqNum"));
            r.put("termNo", t.get("cardAccpTermId"));
            r.put("pan", t.get("pan"));
            r.put("amtTrans", t.get("amtTrans"));
            fill(r, "uploadFlag", "1");
            fill(r, "checkFlag", "1");
            fill(r, "refuseReason", "");
            dispatches.add(r);
        } else {
            throw new IllegalArgumentException("seed: unknown record kind " + kind);
        }
    }

    /** Defaults for a merchant record: status, allowType, terminal count, keys, empty fields. */
    void fillMerchant(Map<String, String> r) {
        fill(r, "mchtStatus", "1");
        fill(r, "allowType", config.get("defaultAllowType"));
        fill(r, "TermNoList", "");
        r.put("termCount", String.valueOf(r.get("TermNoList").length() == 0 ? 0
                : r.get("TermNoList").split(",").length));
        fill(r, "mchtKey", hex(32));
        fill(r, "mchtAnotherKey", hex(16));
        if (r.containsKey("refuseReason")) {
            r.put("_refuseReason", r.remove("refuseReason"));
        }
        fill(r, "_refuseReason", "");
        for (String k : MCHT_KEYS) {
            fill(r, k, "");
        }
        fill(r, "mail", r.get("commEmail"));
    }

    private static void fill(Map<String, String> r, String key, String value) {
        if (r.get(key) == null) {
            r.put(key, value == null ? "" : value);
        }
    }

    // ---------------------------------------------------------------- helpers

    static String encrypt(String plain) {
        try {
            return Encryption.encrypt(plain);
        } catch (Exception e) {
            throw new IllegalStateException("Encryption.encrypt failed", e);
        }
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Fen digits to yuan with two decimals: "1250" gives "12.50". */
    static String yuan(String fen) {
        if (fen == null || fen.length() == 0) {
            return "0.00";
        }
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        }
        return sb.toString();
    }

    /** The next retrieval reference number, 12 digits, above every one seen so far. */
    String nextRef() {
        nextRef++;
        return String.format("%012d", nextRef);
    }

    /** A merchant number one above the highest held, 15 digits. */
    String nextMchtNo() {
        long max = 0;
        for (Map<String, String> u : users.values()) {
            max = Math.max(max, Long.parseLong(u.get("mchtNo")));
        }
        return String.format("%015d", max + 1);
    }

    /** A terminal number one above the highest held, 8 digits. */
    String nextTermNo() {
        long max = 0;
        for (Map<String, String> u : users.values()) {
            for (String t : u.get("TermNoList").split(",")) {
                if (t.length() > 0) {
                    max = Math.max(max, Long.parseLong(t));
                }
            }
        }
        return String.format("%08d", max + 1);
    }

    Map<String, String> merchantByNo(String mchtNo) {
        for (Map<String, String> u : users.values()) {
            if (u.get("mchtNo").equals(mchtNo)) {
                return u;
            }
        }
        return null;
    }

    String bankName(String bankcode) {
        for (Map<String, String> b : banks) {
            if (b.get("bankcode").equals(bankcode)) {
                return b.get("bankname");
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- for the tests (see StandInServer)

    synchronized Map<String, String> user(String userName) {
        return copy(users.get(userName));
    }

    synchronized void setMerchantStatus(String userName, String status, String refuseReason) {
        Map<String, String> u = users.get(userName);
        u.put("mchtStatus", status);
        u.put("_refuseReason", refuseReason == null ? "" : refuseReason);
    }

    synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    /** The last SMS code sent to a phone, or null. */
    synchronized String smsCode(String phone) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            String[] s = smsLog.get(i).split("\t");
            if (s[0].equals(phone)) {
                return s[1];
            }
        }
        return null;
    }

    /** The live trade of a retrieval reference number, or null. */
    synchronized Map<String, String> trade(String retrivlRef) {
        for (Map<String, String> t : trades) {
            if (t.get("retrivlRef").equals(retrivlRef)) {
                return t;
            }
        }
        return null;
    }

    synchronized List<Map<String, String>> trades(String mchtNo) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> t : trades) {
            if (t.get("cardAccpId").equals(mchtNo)) {
                list.add(copy(t));
            }
        }
        return list;
    }

    synchronized Map<String, String> dispatchCase(String retrivlRef) {
        for (Map<String, String> d : dispatches) {
            if (d.get("retrivlRef").equals(retrivlRef)) {
                return d;
            }
        }
        return null;
    }

    synchronized void setDispatchCheck(String retrivlRef, String checkFlag, String refuseReason) {
        Map<String, String> d = dispatchCase(retrivlRef);
        d.put("checkFlag", checkFlag);
        d.put("refuseReason", refuseReason == null ? "" : refuseReason);
    }

    /** The live QR order of an order number, or null. */
    synchronized Map<String, String> order(String orderNo) {
        for (Map<String, String> o : orders) {
            if (o.get("orderNo").equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    /** The live T0 cards of a merchant, oldest first. */
    synchronized List<Map<String, String>> cards(String mchtNo) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : cards) {
            if (c.get("mchtNo").equals(mchtNo)) {
                list.add(c);
            }
        }
        return list;
    }

    synchronized void setCardCheck(String mchtNo, String cardId, String checkFlag, String refuseReason) {
        for (Map<String, String> c : cards(mchtNo)) {
            if (c.get("cardId").equals(cardId)) {
                c.put("checkFlag", checkFlag);
                c.put("refuseReason", refuseReason == null ? "" : refuseReason);
            }
        }
    }

    synchronized byte[] file(String key) {
        return files.get(key);
    }

    static Map<String, String> copy(Map<String, String> record) {
        return record == null ? null : new LinkedHashMap<String, String>(record);
    }
}

package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The payment host: ISO8583 over TCP, read as the app's client frames and packs it and answered
 * as the client reads it.
 *
 * Request: the client's length and TPDU/header bytes are blank, so a request is MTI (2 BCD bytes)
 * + primary bitmap (8 bytes) + fields, with no length in front; its end is found by parsing it
 * (a request that does carry a 2-byte length + 11 header bytes is read too). In card flows the
 * client writes every variable-length prefix one short, so a prefix n means n+1 units (digits,
 * characters or bytes); a request is parsed that way first and with exact prefixes otherwise.
 *
 * Reply: 2-byte big-endian length N, then N bytes: 11 header bytes (TPDU + header), MTI, bitmap,
 * fields with exact BCD length prefixes. The socket is closed after the reply.
 */
final class IsoHost implements Runnable {

    // Field definitions 1..64 as the client has them: max length, coding, length prefix.
    // Coding: 'L' left-aligned BCD, 'R' right-aligned BCD, 'A' ASCII left-aligned, 'S' ASCII
    // right-aligned, 'B' binary. Prefix: 0 fixed, 1 one BCD byte (LLVAR), 2 two BCD bytes (LLLVAR).
    private static final int[] LEN = new int[65];
    private static final char[] TYPE = new char[65];
    private static final int[] VAR = new int[65];

    static {
        def(1, 8, 'L', 0); def(2, 19, 'L', 1); def(3, 6, 'L', 0); def(4, 12, 'R', 0);
        def(5, 12, 'L', 0); def(6, 12, 'L', 0); def(7, 10, 'R', 0); def(8, 8, 'R', 0);
        def(9, 8, 'R', 0); def(10, 8, 'R', 0); def(11, 6, 'L', 0); def(12, 6, 'L', 0);
        def(13, 4, 'L', 0); def(14, 4, 'L', 0); def(15, 4, 'L', 0); def(16, 4, 'R', 0);
        def(17, 4, 'R', 0); def(18, 4, 'R', 0); def(19, 3, 'R', 0); def(20, 3, 'R', 0);
        def(21, 3, 'R', 0); def(22, 3, 'L', 0); def(23, 3, 'R', 0); def(24, 3, 'R', 0);
        def(25, 2, 'L', 0); def(26, 2, 'L', 0); def(27, 1, 'L', 0); def(28, 6, 'L', 0);
        def(29, 8, 'L', 0); def(30, 8, 'L', 0); def(31, 8, 'L', 0); def(32, 11, 'L', 1);
        def(33, 11, 'L', 1); def(34, 512, 'L', 2); def(35, 99, 'L', 1); def(36, 200, 'L', 2);
        def(37, 12, 'A', 0); def(38, 6, 'A', 0); def(39, 2, 'A', 0); def(40, 3, 'L', 0);
        def(41, 8, 'S', 0); def(42, 15, 'S', 0); def(43, 40, 'L', 0); def(44, 25, 'A', 1);
        def(45, 76, 'L', 1); def(46, 999, 'R', 2); def(47, 999, 'R', 2); def(48, 322, 'L', 2);
        def(49, 3, 'S', 0); def(50, 3, 'R', 0); def(51, 3, 'R', 0); def(52, 8, 'B', 0);
        def(53, 16, 'L', 0); def(54, 20, 'S', 2); def(55, 255, 'B', 2); def(56, 48, 'S', 2);
        def(57, 999, 'R', 2); def(58, 100, 'S', 2); def(59, 999, 'R', 2); def(60, 17, 'L', 2);
        def(61, 29, 'L', 2); def(62, 999, 'B', 2); def(63, 3, 'S', 2); def(64, 8, 'B', 0);
    }

    private static void def(int f, int len, char type, int var) {
        LEN[f] = len;
        TYPE[f] = type;
        VAR[f] = var;
    }

    private final Store s;
    private final ServerSocket server;

    IsoHost(Store s, int port) throws IOException {
        this.s = s;
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    void start() {
        Thread t = new Thread(this, "stand-in ISO8583 host");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        while (true) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "stand-in ISO8583 connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                StandInServer.log("ISO8583 accept failed: " + e);
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            Map<Integer, String> req = read(socket);
            if (req == null) {
                return;
            }
            Map<Integer, String> rsp;
            synchronized (s) {
                rsp = answer(req);
            }
            StandInServer.log("ISO8583 " + brief(req) + " -> " + brief(rsp));
            byte[] body = pack(rsp);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = 11 + body.length;
            out.write(n >> 8);
            out.write(n);
            out.write(new byte[]{0x60, 0x00, 0x00, 0x00, 0x00, 0x60, 0x31, 0x00, 0x31, 0x00, 0x00});
            out.write(body);
            OutputStream os = socket.getOutputStream();
            os.write(out.toByteArray());
            os.flush();
        } catch (Exception e) {
            StandInServer.log("ISO8583 error: " + e);
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    /** The message for the log, long values cut short. */
    private static String brief(Map<Integer, String> msg) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, String> e : msg.entrySet()) {
            String v = e.getValue();
            sb.append(e.getKey() == 0 ? "MTI" : "F" + e.getKey()).append('=')
                    .append(v.length() > 40 ? v.substring(0, 32) + "...(" + v.length() + ")" : v).append(' ');
        }
        return sb.toString().trim();
    }

    /** Reads one request: until it parses completely, or until the client pauses. */
    private Map<Integer, String> read(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream acc = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        socket.setSoTimeout(60000);
        int n = in.read(b);
        if (n <= 0) {
            return null;
        }
        acc.write(b, 0, n);
        while (true) {
            byte[] data = acc.toByteArray();
            Map<Integer, String> req = decode(data, true);
            if (req != null) {
                return req;
            }
            socket.setSoTimeout(500);
            try {
                n = in.read(b);
            } catch (SocketTimeoutException e) {
                n = -1;
            }
            if (n <= 0) {
                StandInServer.log("ISO8583 request did not parse exactly; reading what there is");
                return decode(data, false);
            }
            acc.write(b, 0, n);
        }
    }

    /** MTI under key 0, fields under their numbers; null when strict and not exactly parsed. */
    static Map<Integer, String> decode(byte[] data, boolean strict) {
        Map<Integer, String> m = null;
        if (data.length >= 13 && (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) == data.length - 2) {
            m = parse(data, 13, true, true);
            if (m == null) {
                m = parse(data, 13, false, true);
            }
        }
        if (m == null) {
            m = parse(data, 0, true, true);
        }
        if (m == null) {
            m = parse(data, 0, false, true);
        }
        if (m == null && !strict) {
            m = parse(data, 0, true, false);
        }
        return m;
    }

    /**
     * Parses MTI + bitmap + fields from off. shortPrefix: a prefix n means n+1 units. strict:
     * null unless every field fits and the data ends right after the last one.
     */
    private static Map<Integer, String> parse(byte[] d, int off, boolean shortPrefix, boolean strict) {
        if (d.length < off + 10) {
            return null;
        }
        Map<Integer, String> m = new TreeMap<Integer, String>();
        m.put(0, hex(d, off, 2));
        int bitmap = off + 2;
        int p = off + 10;
        for (int f = 2; f <= 64; f++) {
            if ((d[bitmap + (f - 1) / 8] & (0x80 >> ((f - 1) % 8))) == 0) {
                continue;
            }
            int units = LEN[f];
            if (VAR[f] > 0) {
                if (p + VAR[f] > d.length) {
                    return strict ? null : m;
                }
                units = bcd(d, p, VAR[f]) + (shortPrefix ? 1 : 0);
                p += VAR[f];
            }
            boolean bcd = TYPE[f] == 'L' || TYPE[f] == 'R';
            int bytes = bcd ? (units + 1) / 2 : units;
            if (p + bytes > d.length) {
                return strict ? null : m;
            }
            String v;
            if (bcd) {
                String h = hex(d, p, bytes);
                v = TYPE[f] == 'R' ? h.substring(h.length() - units) : h.substring(0, units);
            } else if (TYPE[f] == 'B') {
                v = hex(d, p, bytes);
            } else {
                v = new String(d, p, bytes, StandardCharsets.ISO_8859_1).replace("\u0000", "");
            }
            m.put(f, v);
            p += bytes;
        }
        if (strict && p != d.length) {
            return null;
        }
        return m;
    }

    private static int bcd(byte[] d, int p, int count) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            n = n * 100 + ((d[p + i] >> 4) & 0x0F) * 10 + (d[p + i] & 0x0F);
        }
        return n;
    }

    private static String hex(byte[] d, int p, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(String.format("%02X", d[p + i] & 0xFF));
        }
        return sb.toString();
    }

    /** Packs MTI (key 0) + bitmap + fields with exact prefixes, as the client's reader expects. */
    static byte[] pack(Map<Integer, String> msg) {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        byte[] bitmap = new byte[8];
        for (int f = 2; f <= 64; f++) {
            String v = msg.get(f);
            if (v == null) {
                continue;
            }
            bitmap[(f - 1) / 8] |= (byte) (0x80 >> ((f - 1) % 8));
            boolean bcd = TYPE[f] == 'L' || TYPE[f] == 'R';
            byte[] value;
            if (bcd) {
                if (VAR[f] == 0) {
                    while (v.length() < LEN[f]) {
                        v = TYPE[f] == 'R' ? "0" + v : v + "0";
                    }
                }
                String even = v.length() % 2 == 0 ? v : (TYPE[f] == 'R' ? "0" + v : v + "0");
                value = unhex(even);
            } else if (TYPE[f] == 'B') {
                value = unhex(v);
            } else {
                value = v.getBytes(StandardCharsets.ISO_8859_1);
                if (VAR[f] == 0 && value.length < LEN[f]) {
                    byte[] padded = new byte[LEN[f]];
                    System.arraycopy(value, 0, padded, TYPE[f] == 'S' ? LEN[f] - value.length : 0, value.length);
                    value = padded;
                }
            }
            if (VAR[f] > 0) {
                int units = bcd ? v.length() : value.length;
                String len = String.format(VAR[f] == 1 ? "%02d" : "%04d", units);
                fields.write(unhex(len), 0, VAR[f]);
            }
            fields.write(value, 0, value.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] mti = unhex(msg.get(0));
        out.write(mti, 0, mti.length);
        out.write(bitmap, 0, 8);
        byte[] f = fields.toByteArray();
        out.write(f, 0, f.length);
        return out.toByteArray();
    }

    private static byte[] unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    // ---------------------------------------------------------------- the host's answers

    private Map<Integer, String> answer(Map<Integer, String> q) {
        String mti = q.get(0);
        Map<Integer, String> r = new TreeMap<Integer, String>();
        r.put(0, mti.substring(0, 2) + String.format("%02d", Integer.parseInt(mti.substring(2)) + 10));
        echo(q, r, 2, 3, 4, 11, 14, 25, 41, 42, 49);
        r.put(12, Store.now("HHmmss"));
        r.put(13, Store.now("MMdd"));
        Map<String, String> m = s.merchantByNo(value(q, 42));
        Map<String, String> card = s.bankcards.get(value(q, 2));
        if ("0200".equals(mti) && m == null) {
            r.put(39, "03"); // invalid merchant
        } else if ("0200".equals(mti) && value(q, 22).endsWith("1") && q.get(52) == null) {
            r.put(39, "55"); // the entry mode says a PIN was entered, but no PIN block came
        } else if ("0200".equals(mti) && card != null) {
            r.put(39, card.get("respCode")); // the issuer's answer for this card
        } else if ("0200".equals(mti) && "300000".equals(q.get(3))) {
            balance(q, r);
        } else if ("0200".equals(mti) && ("000000".equals(q.get(3)) || "190000".equals(q.get(3)))) {
            sale(q, r, m);
        } else if ("0820".equals(mti)) {
            receipt(q, r);
        } else {
            r.put(39, "12"); // invalid transaction
        }
        return r;
    }

    private static void echo(Map<Integer, String> q, Map<Integer, String> r, int... fields) {
        for (int f : fields) {
            if (q.get(f) != null) {
                r.put(f, q.get(f));
            }
        }
    }

    private static String value(Map<Integer, String> q, int f) {
        return q.get(f) == null ? "" : q.get(f).trim();
    }

    /** A sale: approved, answered with the fields the receipt needs, and kept as a trade. */
    private void sale(Map<Integer, String> q, Map<Integer, String> r, Map<String, String> m) {
        String ref = s.nextRef();
        String auth = s.digits(6);
        String batch = s.config.get("batchNo");
        r.put(37, ref);
        r.put(38, auth);
        r.put(39, "00");
        r.put(44, s.config.get("issNo") + s.config.get("acqNo"));
        r.put(60, "22" + batch + "000");

        // F63 of the request carries the fee setting after its first two digits: 20 and up is a
        // T+0 trade, settled at once; anything else is T+1.
        String f63 = value(q, 63);
        String fee = f63.length() >= 4 ? f63.substring(2, 4) : "00";
        boolean t0 = fee.matches("\\d\\d") && Integer.parseInt(fee) >= 20;
        String amount = value(q, 4).replaceFirst("^0+(?=.)", "");

        Map<String, String> t = new LinkedHashMap<String, String>();
        t.put("respCode", "00");
        t.put("instDate", Store.now("yyyyMMdd"));
        t.put("cardAccpTermId", value(q, 41));
        t.put("sysSeqNum", value(q, 11));
        t.put("retrivlRef", ref);
        t.put("instTime", r.get(12));
        t.put("acqInstIdCode", s.config.get("acqNo"));
        t.put("cancelFlag", "0");
        t.put("pan", value(q, 2));
        t.put("cardAccpId", m.get("mchtNo"));
        t.put("txnNum", "消费");
        t.put("fldReserved", "");
        t.put("revsal_flag", "0");
        t.put("cardAccpName", m.get("mchtNm"));
        t.put("amtTrans", amount);
        t.put("clearType", t0 ? fee : "00");
        t.put("settleFlag", t0 ? "0" : "1");
        t.put("refuseReason", "");
        t.put("settleMoney", Store.yuan(amount));
        t.put("_authNo", auth);
        t.put("_batchNo", batch);
        t.put("_entryMode", value(q, 22));
        s.trades.add(t);
        StandInServer.log("sale " + ref + ": " + Store.yuan(amount) + " yuan, card " + t.get("pan") + ", merchant "
                + m.get("mchtNo") + ", terminal " + t.get("cardAccpTermId") + (t0 ? ", T+0" : ", T+1"));
    }

    /** A balance inquiry: the configured card balance less the card's approved sales. */
    private void balance(Map<Integer, String> q, Map<Integer, String> r) {
        long fen = Long.parseLong(s.config.get("cardBalance"));
        for (Map<String, String> t : s.trades) {
            if (t.get("pan").equals(value(q, 2)) && "0".equals(t.get("cancelFlag"))) {
                fen -= Long.parseLong(t.get("amtTrans"));
            }
        }
        r.put(37, s.nextRef());
        r.put(39, "00");
        r.put(54, "1002156" + (fen < 0 ? "D" : "C") + String.format("%012d", Math.abs(fen)));
        r.put(60, "01" + s.config.get("batchNo") + "000");
    }

    /** A receipt upload (0820): kept with the trade of its reference number. */
    private void receipt(Map<Integer, String> q, Map<Integer, String> r) {
        echo(q, r, 15, 37);
        Map<String, String> t = s.trade(value(q, 37));
        if (t == null) {
            r.put(39, "25"); // no such record
            return;
        }
        t.put("_receipt", "1");
        t.put("_receiptF55", value(q, 55));
        t.put("_receiptSettleDate", value(q, 15));
        if (q.get(62) != null) {
            s.files.put("receipt/" + t.get("retrivlRef"), unhex(q.get(62)));
        }
        r.put(39, "00");
        StandInServer.log("receipt of " + t.get("retrivlRef") + " kept (signature " + value(q, 62).length() / 2 + " bytes)");
    }
}

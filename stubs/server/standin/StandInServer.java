package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the merchant backend (HTTP on 127.0.0.1:80) and the payment host (ISO8583 over
 * TCP on 127.0.0.1:28090, see {@link IsoHost}). Both answer from one {@link Store}, seeded from
 * stubs/server/seed.tsv (or the file named by -Dstandin.seed).
 *
 * Tests call {@link #start()} (any number of times: it starts once per JVM) and may use the other
 * public statics to look into the store or act as the back office; run alone with
 * {@link #main(String[])}. Robolectric loads test classes again in each sandbox class loader, so
 * every public static runs on the copy of this class that the system class loader holds: one
 * server and one store per JVM, reached with JDK types only.
 */
public class StandInServer {

    public static final int HTTP_PORT = 80;
    public static final int ISO_PORT = 28090;

    private static Store store;
    private static HttpServer http;

    /** Starts both servers once in this JVM, on daemon threads. */
    public static void start() {
        Class<?> home = home();
        if (home != null) {
            call(home, "start");
        } else {
            running();
        }
    }

    /** The user (with its merchant's fields) of a user name, as a copy; null if none. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> user(String userName) {
        Class<?> home = home();
        return home != null ? (Map<String, String>) call(home, "user", userName) : running().user(userName);
    }

    /**
     * Reviews a merchant as the back office does: status "0" approved, "1" new and pending,
     * "2" rejected (login then answers 802 with the reason), "3" modified and pending.
     */
    public static void setMerchantStatus(String userName, String status, String refuseReason) {
        Class<?> home = home();
        if (home != null) {
            call(home, "setMerchantStatus", userName, status, refuseReason);
        } else {
            running().setMerchantStatus(userName, status, refuseReason);
        }
    }

    /** Changes a config value of the seed, e.g. "minVersion" (login answers 701 below it). */
    public static void setConfig(String key, String value) {
        Class<?> home = home();
        if (home != null) {
            call(home, "setConfig", key, value);
        } else {
            running().setConfig(key, value);
        }
    }

    /** The last SMS code sent to a phone (also written to the log), or null. */
    public static String smsCode(String phone) {
        Class<?> home = home();
        return home != null ? (String) call(home, "smsCode", phone) : running().smsCode(phone);
    }

    /** The trades of a merchant (seeded and from the payment host), oldest first, as copies. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> trades(String mchtNo) {
        Class<?> home = home();
        return home != null ? (List<Map<String, String>>) call(home, "trades", mchtNo) : running().trades(mchtNo);
    }

    /** The trade of a retrieval reference number, as a copy; null if none. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> trade(String retrivlRef) {
        Class<?> home = home();
        if (home != null) {
            return (Map<String, String>) call(home, "trade", retrivlRef);
        }
        Store s = running();
        synchronized (s) {
            return Store.copy(s.trade(retrivlRef));
        }
    }

    /** The dispatch case of a retrieval reference number, as a copy; null if none. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> dispatchCase(String retrivlRef) {
        Class<?> home = home();
        if (home != null) {
            return (Map<String, String>) call(home, "dispatchCase", retrivlRef);
        }
        Store s = running();
        synchronized (s) {
            return Store.copy(s.dispatchCase(retrivlRef));
        }
    }

    /** Reviews the proof of a dispatch case: checkFlag "0" approved, "2" refused with a reason. */
    public static void setDispatchCheck(String retrivlRef, String checkFlag, String refuseReason) {
        Class<?> home = home();
        if (home != null) {
            call(home, "setDispatchCheck", retrivlRef, checkFlag, refuseReason);
        } else {
            running().setDispatchCheck(retrivlRef, checkFlag, refuseReason);
        }
    }

    /** The QR order of an order number, as a copy; null if none. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> order(String orderNo) {
        Class<?> home = home();
        if (home != null) {
            return (Map<String, String>) call(home, "order", orderNo);
        }
        Store s = running();
        synchronized (s) {
            return Store.copy(s.order(orderNo));
        }
    }

    /** The T0 cards uploaded for a merchant, oldest first, as copies. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> cards(String mchtNo) {
        Class<?> home = home();
        if (home != null) {
            return (List<Map<String, String>>) call(home, "cards", mchtNo);
        }
        Store s = running();
        synchronized (s) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : s.cards(mchtNo)) {
                list.add(Store.copy(c));
            }
            return list;
        }
    }

    /** Reviews an uploaded T0 card: checkFlag "0" approved, "2" refused with a reason. */
    public static void setCardCheck(String mchtNo, String cardId, String checkFlag, String refuseReason) {
        Class<?> home = home();
        if (home != null) {
            call(home, "setCardCheck", mchtNo, cardId, checkFlag, refuseReason);
        } else {
            running().setCardCheck(mchtNo, cardId, checkFlag, refuseReason);
        }
    }

    /**
     * An uploaded file, or null: "register/<userName>/03" (also 06, 08, 09), "receipt/<refNo>"
     * (the 0820 signature), "receiptImg/<refNo>", "dispatch/<refNo>/pic_<n>",
     * "card/<mchtNo>/<cardId>".
     */
    public static byte[] file(String key) {
        Class<?> home = home();
        return home != null ? (byte[]) call(home, "file", key) : running().file(key);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }

    /** The system class loader's copy of this class when this copy is another loader's, else null. */
    private static Class<?> home() {
        try {
            Class<?> c = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            return c == StandInServer.class ? null : c;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object call(Class<?> home, String name, Object... args) {
        try {
            for (Method m : home.getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store of the running servers, starting them first if need be. */
    static synchronized Store running() {
        if (store != null) {
            return store;
        }
        try {
            final Store s = Store.load(seedFile());
            final IOException[] failure = new IOException[1];
            // Threads inherit the daemon flag of the thread that creates them, so the servers are
            // started from a daemon thread and never keep a test JVM alive.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
                        h.createContext("/", new Handler(s));
                        h.setExecutor(pool());
                        h.start();
                        http = h;
                        new IsoHost(s, ISO_PORT).start();
                    } catch (IOException e) {
                        failure[0] = e;
                    }
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failure[0] != null) {
                if (http != null) {
                    http.stop(0);
                    http = null;
                }
                throw failure[0];
            }
            store = s;
            log("HTTP on 127.0.0.1:" + HTTP_PORT + ", ISO8583 host on 127.0.0.1:" + ISO_PORT);
            return store;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    private static File seedFile() throws IOException {
        String name = System.getProperty("standin.seed");
        if (name != null) {
            return new File(name);
        }
        File f = new File("stubs/server/seed.tsv");
        if (f.isFile()) {
            return f;
        }
        // Run from elsewhere: look upwards from the compiled classes (target/test-classes).
        try {
            File dir = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                f = new File(dir, "stubs/server/seed.tsv");
                if (f.isFile()) {
                    return f;
                }
            }
        } catch (URISyntaxException e) {
            // fall through
        }
        throw new IOException("seed file stubs/server/seed.tsv not found (set -Dstandin.seed)");
    }

    static ExecutorService pool() {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            }
        });
    }

    // ====================================================================== HTTP plumbing

    /** One HTTP reply. */
    static final class Reply {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One HTTP request: its fields (query, form or multipart text parts) and uploaded files. */
    static final class Req {
        final HttpExchange ex;
        final byte[] body;
        final Map<String, String> p = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        Req(HttpExchange ex, byte[] body) throws UnsupportedEncodingException {
            this.ex = ex;
            this.body = body;
            form(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (type.startsWith("multipart/form-data")) {
                multipart(body, boundary(ex.getRequestHeaders().getFirst("Content-Type")), p, files);
            } else if (type.contains("x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.ISO_8859_1), p);
            }
        }

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        /** A field sent as a request header with a URL-encoded value (GETMCHNTINFO). */
        String header(String key) throws UnsupportedEncodingException {
            String v = ex.getRequestHeaders().getFirst(key);
            return v == null ? "" : URLDecoder.decode(v, "UTF-8");
        }
    }

    static final class Handler implements HttpHandler {
        private final Store s;

        Handler(Store s) {
            this.s = s;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Reply r;
            try {
                byte[] body = readAll(ex.getRequestBody());
                Req req = new Req(ex, body);
                String path = ex.getRequestURI().getPath();
                synchronized (s) {
                    r = new Backend(s).route(path, req);
                }
                log(ex.getRequestMethod() + " " + path + " " + req.p.keySet() + " -> " + r.status
                        + (r.type.startsWith("application/json") ? " " + new String(r.body, StandardCharsets.UTF_8) : ""));
            } catch (Exception e) {
                log("error on " + ex.getRequestURI() + ": " + e);
                e.printStackTrace();
                r = new Reply("text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
                r.status = 500;
            }
            try {
                ex.getResponseHeaders().set("Content-Type", r.type);
                for (Map.Entry<String, String> h : r.headers.entrySet()) {
                    ex.getResponseHeaders().set(h.getKey(), h.getValue());
                }
                ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
                if (r.body.length > 0) {
                    ex.getResponseBody().write(r.body);
                }
            } finally {
                ex.close();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    static void form(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static String boundary(String contentType) {
        int i = contentType.indexOf("boundary=");
        String b = contentType.substring(i + "boundary=".length());
        int semi = b.indexOf(';');
        if (semi >= 0) {
            b = b.substring(0, semi);
        }
        return b.trim().replace("\"", "");
    }

    /** Splits a multipart/form-data body into text fields and files (by part name). */
    static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, crlf2, start);
            if (next < 0 || head < 0) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String name = attr(headers, "name");
            if (attr(headers, "filename") != null) {
                files.put(name, content);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        String k = " " + key + "=\"";
        int i = headers.indexOf(k);
        if (i < 0) {
            k = ";" + key + "=\"";
            i = headers.indexOf(k);
        }
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + k.length());
        return headers.substring(i + k.length(), end);
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

// Stand-in for the app's servers, which cannot be reached here: a small HTTPS server (plain JDK) that
// answers every fixed https host the app uses, for tests and runs. Not part of the app.
// Usage: java StubServer ROOT [--stdin]   (--stdin: exit when standard input closes, i.e. the parent died)
// Address and key come from ROOT/_stub (made by scripts/stub-server.sh prepare ROOT).
// Files: GET https://HOST/PATH is served from ROOT/HOST/PATH (exact Content-Length; "Range: bytes=N-"
// gives 206 with "Content-Range: bytes N-M/T", a range past the end 416; no file 404).
// Every request is logged to ROOT/_data/requests.log (method, URL, Range, body).
// Endpoints (POST form bodies, matched by the last path segment on any host; a missing field gives 400)
// answer from data under ROOT/_data that a test or a run writes, or that the server keeps there:
//   checkUpdate.php (market_phrase, app_num): checkUpdate.txt lines "KEY VALUE", value for market_phrase or "*"
//   testp.php (sku, app_num): prices.txt lines "SKU PRICE" ("*" for any)
//   get_products.php (app_num): products.json as it is (a JSON array)
//   kharid.php (tmobile, mahsool, refid): appends to kharid.txt; "sabtshod" only for a refid listed in paid.txt
//   paymentCheck.php (sku, app_num, imei): how many lines of paid.txt equal imei, else "false"
//   karbar_sign_in.php (karbar_mobile, app_num): karbar_id kept per mobile in karbars.txt; days_left -50000
//   lookup.json (receptor, token, template): keeps the SMS code in sms/<receptor>.txt; {"return":{"status":200}}
// Billing, payment and sign-in endpoints are plain stand-ins: the server never writes paid.txt and never
// reports a subscription, so nothing here reports a payment unless a test writes paid.txt.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final char[] PW = "stubpass".toCharArray();
    static Path root, data;

    public static void main(String[] args) throws Exception {
        System.setProperty("sun.net.httpserver.nodelay", "true");   // no Nagle stalls between headers and body
        root = Paths.get(args[0]).toAbsolutePath();
        data = root.resolve("_data");
        Files.createDirectories(data);
        String ip = Files.readAllLines(root.resolve("_stub/hosts")).get(0).split("\\s+")[0];
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(root.resolve("_stub/server.p12"))) { ks.load(in, PW); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PW);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer ready on " + ip + ":443 serving " + root);
        if (args.length > 1 && args[1].equals("--stdin")) {
            while (System.in.read() != -1) { }
            System.exit(0);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String range = ex.getRequestHeaders().getFirst("Range");
            append("requests.log", LocalDateTime.now() + " " + ex.getRequestMethod() + " https://" + host + path
                    + (range == null ? "" : " Range:" + range) + (body.isEmpty() ? "" : " body:" + body));
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (ex.getRequestMethod().equals("POST")) endpoint(ex, name, form(body));
            else if (ex.getRequestMethod().equals("GET")) file(ex, host, path, range);
            else ex.sendResponseHeaders(405, -1);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static void file(HttpExchange ex, String host, String path, String range) throws IOException {
        Path base = root.resolve(host), f = base.resolve(path.substring(1)).normalize();
        if (!f.startsWith(base) || !Files.isRegularFile(f)) { ex.sendResponseHeaders(404, -1); return; }
        long total = Files.size(f), start = 0, end = total - 1;
        int code = 200;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", 2);
            start = Long.parseLong(p[0].trim());
            if (p.length > 1 && !p[1].isBlank()) end = Math.min(Long.parseLong(p[1].trim()), total - 1);
            if (start >= total || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        long len = end - start + 1;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (len == 0) { ex.sendResponseHeaders(code, -1); return; }
        ex.sendResponseHeaders(code, len);
        try (RandomAccessFile in = new RandomAccessFile(f.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            for (int n; len > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, len))) != -1; len -= n)
                out.write(buf, 0, n);
        }
    }

    static void endpoint(HttpExchange ex, String name, Map<String, String> f) throws IOException {
        String answer = null;
        switch (name) {
            case "checkUpdate.php":       // latest versionCode for the posted market (market_phrase, app_num)
                if (need(f, "market_phrase", "app_num")) answer = lookup("checkUpdate.txt", f.get("market_phrase"));
                break;
            case "testp.php":             // price of the posted sku (sku, app_num)
                if (need(f, "sku", "app_num")) answer = lookup("prices.txt", f.get("sku"));
                break;
            case "get_products.php":      // the product list as given (app_num)
                if (need(f, "app_num") && Files.exists(data.resolve("products.json")))
                    answer = Files.readString(data.resolve("products.json"));
                break;
            case "kharid.php":            // records a purchase; "sabtshod" only for a refid named in paid.txt
                if (need(f, "tmobile", "mahsool", "refid")) {
                    append("kharid.txt", f.get("tmobile") + " " + f.get("mahsool") + " " + f.get("refid"));
                    answer = paidCount(f.get("refid")) > 0 ? "sabtshod" : "not paid: " + f.get("refid");
                }
                break;
            case "paymentCheck.php":      // how many payments carry the posted reference (sku, app_num, imei)
                if (need(f, "sku", "app_num", "imei")) {
                    int n = paidCount(f.get("imei"));
                    answer = n > 0 ? String.valueOf(n) : "false";
                }
                break;
            case "karbar_sign_in.php":    // an account id kept per mobile; no subscription is ever bought here
                if (need(f, "karbar_mobile", "app_num"))
                    answer = "{\"karbar_id\":\"" + karbarId(f.get("karbar_mobile")) + "\",\"days_left\":-50000,"
                            + "\"tarikh\":\"\",\"days_num\":0,\"title\":\"بدون اشتراک\"}";
                break;
            case "lookup.json":           // SMS verify: keeps the code sent to each receptor in _data/sms/<receptor>.txt
                if (need(f, "receptor", "token", "template")) {
                    Files.createDirectories(data.resolve("sms"));
                    Files.writeString(data.resolve("sms/" + f.get("receptor").replaceAll("[^0-9+]", "") + ".txt"), f.get("token"));
                    answer = "{\"return\":{\"status\":200,\"message\":\"OK\"},\"entries\":[{\"receptor\":\""
                            + f.get("receptor") + "\",\"status\":5}]}";
                }
                break;
            default:
                ex.sendResponseHeaders(404, -1);
                return;
        }
        if (answer == null) { ex.sendResponseHeaders(400, -1); return; }
        byte[] b = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    static boolean need(Map<String, String> f, String... keys) {
        for (String k : keys) if (f.get(k) == null || f.get(k).isEmpty()) return false;
        return true;
    }

    /** Value for key in a "key value" lines file under _data ("*" matches any key); null if none. */
    static String lookup(String file, String key) throws IOException {
        Path p = data.resolve(file);
        if (!Files.exists(p)) return null;
        String any = null;
        for (String line : Files.readAllLines(p)) {
            String[] kv = line.trim().split("\\s+", 2);
            if (kv.length < 2) continue;
            if (kv[0].equals(key)) return kv[1];
            if (kv[0].equals("*")) any = kv[1];
        }
        return any;
    }

    static int paidCount(String ref) throws IOException {
        Path p = data.resolve("paid.txt");
        return Files.exists(p) ? (int) Files.readAllLines(p).stream().filter(l -> l.trim().equals(ref)).count() : 0;
    }

    static synchronized String karbarId(String mobile) throws IOException {
        Path p = data.resolve("karbars.txt");
        List<String> lines = Files.exists(p) ? Files.readAllLines(p) : new ArrayList<>();
        for (String l : lines) if (l.startsWith(mobile + " ")) return l.substring(mobile.length() + 1);
        String id = String.valueOf(lines.size() + 1);
        append("karbars.txt", mobile + " " + id);
        return id;
    }

    static synchronized void append(String file, String line) throws IOException {
        Files.writeString(data.resolve(file), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}

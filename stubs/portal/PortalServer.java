/*
 * A stand-in for the school portal server the app talks to (app.portal.example and
 * app.schoolportal.example) and for the store's app page at play.google.com.
 * It is for tests and for starting the app on a machine that reaches none of them:
 * it answers the app's calls on 127.0.0.1 port 80 (http) and 443 (https, key from
 * stubs/portal.p12) and keeps everything it is sent in memory only.
 * Point the JVM at it with -Djdk.net.hosts.file=stubs/hosts and trust its certificate
 * with -Djavax.net.ssl.trustStore=stubs/portal.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer implements HttpHandler {
    /** The version the store page shows; null = versionName from src/main/AndroidManifest.xml. */
    public static String storeVersion;

    public final List<JSONObject> diaries = new ArrayList<>();
    public final List<JSONObject> comments = new ArrayList<>();
    public final Map<String, String> devices = new LinkedHashMap<>();
    public final List<JSONObject> payments = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();

    private static final String JSON = "application/json; charset=utf-8";
    private final Set<String> paid = new HashSet<>();   // "student_nid/pfd_sid"
    private JSONObject fees;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    /** An answer: status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, Object body) {
            this.status = status;
            this.type = type;
            this.body = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    public static PortalServer start() throws IOException {
        PortalServer s = new PortalServer();
        try {
            s.fees = new JSONObject(read("stubs/fees.json"));
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "portal-stub");
                t.setDaemon(true);
                return t;
            });
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] {s.http, s.https}) {
                server.createContext("/", s);
                server.setExecutor(s.pool);
                server.start();
            }
            return s;
        } catch (Exception e) {   // JSONException is checked in Android's org.json, unchecked in org.json's jar
            s.stop();
            throw e instanceof IOException ? (IOException) e : new IOException("portal stub failed to start", e);
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/portal.p12")) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> q = parseQuery(query);
            List<String> seg = new ArrayList<>();   // empty segments dropped: the app sends "mobileapp//postcomment"
            for (String s : path.split("/")) {
                if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            reply = route(seg, q, type, body);
        } catch (Exception e) {   // a malformed JSON body is the client's fault
            reply = new Reply(e instanceof JSONException ? 400 : 500, JSON, failed(e.toString()));
        }
        System.out.println("portal: " + ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply route(List<String> s, Map<String, String> q, String type, byte[] body) throws JSONException {
        String p = String.join("/", s.subList(0, Math.min(2, s.size())));
        int n = s.size();
        if (n == 4 && p.equals("mobileapp/post_diary")) {
            return post(diaries, s, q, type, body, "diary_post", "Diary has been posted", "diary_classification");
        }
        if (n == 4 && p.equals("mobileapp/postcomment")) {
            return post(comments, s, q, type, body, "comment_body", "Comment has been posted", "nid");
        }
        if (n == 3 && p.equals("mobileapp/files")) return file(s.get(2));
        if (n == 4 && p.equals("mobileapp/fee_details")) return feeDetails(s.get(3));
        if (n == 4 && p.equals("mobileapp/save_payment_gateway")) return savePayment(s.get(2), s.get(3), body);
        if (n == 4 && p.equals("mapp/device_registration")) {
            synchronized (this) {
                devices.put(s.get(2), s.get(3));
            }
            JSONObject answer = new JSONObject().put("status", "registered").put("uid", s.get(2));
            return new Reply(200, JSON, new JSONArray().put(answer));
        }
        if (n == 3 && p.equals("mapp/device_unregistration")) {
            int removed;
            synchronized (this) {
                int before = devices.size();
                devices.values().removeIf(s.get(2)::equals);
                removed = before - devices.size();
            }
            JSONObject answer = new JSONObject().put("status", "unregistered").put("count", removed);
            return new Reply(200, JSON, new JSONArray().put(answer));
        }
        if (n == 3 && String.join("/", s).equals("store/apps/details")) return storePage(q.getOrDefault("id", ""));
        return new Reply(404, JSON, failed("not found"));
    }

    /** A diary entry or a comment: {uid, student_nid, username, textKey, extraKey, attachment}. */
    private Reply post(List<JSONObject> into, List<String> s, Map<String, String> q, String type, byte[] body,
            String textKey, String message, String extraKey) throws JSONException {
        Map.Entry<String, byte[]> upload = readParts(q, type, body);
        if (q.getOrDefault(textKey, "").isEmpty()) return new Reply(400, JSON, failed(textKey + " is empty"));
        JSONObject entry = new JSONObject().put("uid", s.get(2)).put("student_nid", s.get(3))
                .put("username", q.getOrDefault("username", "")).put(textKey, q.get(textKey))
                .put(extraKey, q.getOrDefault(extraKey, ""));
        JSONObject answer = new JSONObject().put("status", "success").put("message", message);
        synchronized (this) {
            String name = "";
            if (upload != null) {
                name = upload.getKey();
                for (int i = 2; files.containsKey(name); i++) name = i + "_" + upload.getKey();
                files.put(name, upload.getValue());
            }
            into.add(entry.put("attachment", name));
            if (into == diaries) answer.put("nid", String.valueOf(diaries.size()));
        }
        return new Reply(200, JSON, answer);
    }

    /** Reads a multipart/form-data body: text fields go into q; returns the first file part (name, bytes) or null. */
    private static Map.Entry<String, byte[]> readParts(Map<String, String> q, String type, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !b.find()) return null;
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map.Entry<String, byte[]> upload = null;
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;   // the first has no CRLF before it
        while (pos >= -2 && pos + delim.length + 2 <= body.length) {
            int start = pos + delim.length;
            if (body[start] == '-' && body[start + 1] == '-') break;        // the closing boundary
            int headEnd = indexOf(body, blank, start);
            int end = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                if (upload == null && !file.group(1).isEmpty()) {
                    upload = new AbstractMap.SimpleEntry<>(file.group(1).replaceAll(".*[/\\\\]", ""), data);
                }
            } else if (name.find()) {
                q.putIfAbsent(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = end;
        }
        return upload;
    }

    private synchronized Reply file(String name) {
        byte[] data = files.get(name);
        if (data == null) return new Reply(404, JSON, failed("not found"));
        String type = URLConnection.guessContentTypeFromName(name);
        return new Reply(200, type == null ? "application/octet-stream" : type, data);
    }

    private synchronized Reply feeDetails(String nid) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONObject students = fees.getJSONObject("students");
        JSONArray all = students.has(nid) ? students.getJSONArray(nid) : new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!paid.contains(nid + "/" + all.getJSONObject(i).optString("pfd_sid"))) rows.put(all.getJSONObject(i));
        }
        return new Reply(200, JSON, new JSONObject().put("payNextdueFee", fees.get("payNextdueFee"))
                .put("payOverDueFee", fees.get("payOverDueFee")).put("merchants", fees.get("merchants"))
                .put("fees", rows));
    }

    private Reply savePayment(String uid, String nid, byte[] body) throws JSONException {
        JSONObject pay = new JSONObject(new String(body, StandardCharsets.UTF_8));
        pay.put("uid", uid).put("student_nid", nid);
        String status = pay.optString("gatewayStatus");
        synchronized (this) {
            payments.add(pay);
            if (!status.equalsIgnoreCase("success_00")) {
                return new Reply(200, JSON, failed("Payment not completed (gateway status " + status + ")"));
            }
            StringBuilder receipt = new StringBuilder("Payment receipt\nStudent: " + nid
                    + "\nMerchant: " + pay.optString("merchant_id") + "\n");
            JSONArray pfd = pay.getJSONArray("pfd_sid");
            for (int i = 0; i < pfd.length(); i++) {
                paid.add(nid + "/" + pfd.getString(i));
                receipt.append(pay.getJSONArray("component_name").getString(i)).append(' ')
                        .append(pay.getJSONArray("fee_duration").getString(i)).append(": ")
                        .append(pay.getJSONArray("amount_t").getString(i)).append('\n');
            }
            receipt.append("Total: ").append(pay.optString("amount")).append('\n');
            String fileName = "receipt_" + nid + "_" + payments.size();
            files.put(fileName + ".pdf", receipt.toString().getBytes(StandardCharsets.UTF_8));
            return new Reply(200, JSON, new JSONObject().put("status", "success").put("message", "Payment saved")
                    .put("receipt_url", "http://app.portal.example/mobileapp/files/" + fileName + ".pdf")
                    .put("file_name", fileName));
        }
    }

    private Reply storePage(String id) {
        String version = storeVersion;
        if (version == null) {
            try {
                Matcher m = Pattern.compile("android:versionName\\s*=\\s*\"([^\"]*)\"")
                        .matcher(read("src/main/AndroidManifest.xml"));
                version = m.find() ? m.group(1) : "";
            } catch (IOException e) {
                version = "";
            }
        }
        // The Updated, Size and Installs rows are fixed text here, and Current Version comes from
        // storeVersion or the local manifest, whereas the real Google Play page shows the
        // listing's published details.
        String row = "<div class=\"hAyfc\"><span>%s</span><span><div><span>%s</span></div></span></div>\n";
        String html = "<!DOCTYPE html><html><head><title>" + escape(id) + " - Apps on Google Play</title></head>\n"
                + "<body><h1>" + escape(id) + "</h1>\n<div class=\"IxB2fe\">\n"
                + String.format(row, "Updated", "January 1, 2026") + String.format(row, "Size", "12M")
                + String.format(row, "Installs", "1,000+") + String.format(row, "Current Version", escape(version))
                + "</div>\n</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html);
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String failed(String message) {
        return "{\"status\":\"failed\",\"message\":" + JSONObject.quote(message) + "}";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

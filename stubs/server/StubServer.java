// Stand-in backend for the PaperCloud app's server (the real one can't be had here), written from the app's
// callers (BusinessUtil, TaskManager, UserManager, StrokeManager, SignatureManager and the image URLs).
// JDK HttpServer + fastjson only. Run: java -cp <classes>:<fastjson jar> stubserver.StubServer [dataFile] [port]
// (port also from -Dstub.port or STUB_PORT; default 8001). Binds 127.0.0.1, path prefix /papercloud/.
// Tests: StubServer s = StubServer.start(0, null); BusinessUtil.baseUrl = s.baseUrl(); ... s.stop();
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves one HTTP context on the loopback address: paths under app/ merge query and form fields,
 * call Api with the accessToken header while holding the Store's lock, and wrap the result in a
 * code/msg/data JSON envelope with status 200. Other paths are files: the APK from the Store, or a
 * blank PNG whose proportions come from the template, finished-task or signing-document record,
 * with out-of-range page numbers answered 404. A thrown Fail becomes a JSON error with its own
 * status, and any other runtime exception becomes a 500. Store access is synchronized because the
 * cached thread pool handles exchanges in parallel.
 */
public class StubServer {
    static final String PREFIX = "/papercloud/";
    private static final Pattern PAGE_IMAGE =
            Pattern.compile("(templateFile|taskFinishFile|signTaskFile/originalFile)/imgs/([^/]+)/(\\d+)(@low|@height)?\\.png");

    /** A failed call: answered with this HTTP status and {"code":status,"msg":message,"data":null}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The server's state, for tests to read (and to raise the version). */
    public final Store store;
    private final Api api;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        this.api = new Api(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(PREFIX, this::handle);
        http.setExecutor(executor);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the data file (null = stubs/server/seed.json). */
    public static StubServer start(int port, String dataFile) throws IOException {
        StubServer server = new StubServer(new Store(Store.findDataFile(dataFile)), port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/papercloud/", the value for BusinessUtil.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + PREFIX;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        String dataFile = args.length > 0 ? args[0] : null;
        String port = args.length > 1 ? args[1]
                : System.getProperty("stub.port", System.getenv().getOrDefault("STUB_PORT", "8001"));
        StubServer server = start(Integer.parseInt(port), dataFile);
        System.out.println("PaperCloud stand-in server: " + server.baseUrl() + " (data: " + server.store.dataFile + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            if (path.startsWith("app/")) {
                Map<String, String> params = params(ex);
                Object data;
                synchronized (store) {
                    data = api.call(path.substring("app/".length()), params, ex.getRequestHeaders().getFirst("accessToken"));
                }
                sendJson(ex, 200, "操作成功", data);
            } else {
                serveFile(ex, path);
            }
        } catch (Fail f) {
            sendJson(ex, f.status, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, "服务器内部错误", null);
        } finally {
            ex.close();
        }
    }

    /** Query parameters merged with form (x-www-form-urlencoded) body fields; the body wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange ex, int status, String msg, Object data) throws IOException {
        JSONObject body = new JSONObject(true);
        body.put("code", status);
        body.put("msg", msg);
        body.put("data", data);
        byte[] bytes = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        send(ex, status, "application/json; charset=utf-8", bytes);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Page images (white pages of the page's proportions) and the APK; no auth. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.equals("download/PaperCloud.apk")) {
            java.io.File apk = store.apkFile();
            if (apk == null) throw new Fail(404, "文件不存在");
            send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            return;
        }
        Matcher m = PAGE_IMAGE.matcher(path);
        if (!m.matches()) throw new Fail(404, "文件不存在");
        String id = m.group(2);
        int page = Integer.parseInt(m.group(3));
        int pageCount;
        double width, height;
        synchronized (store) {
            JSONObject sized;
            if (m.group(1).equals("templateFile")) {
                sized = store.template(id);
                pageCount = sized == null ? 0 : sized.getIntValue("pageCount");
            } else if (m.group(1).equals("taskFinishFile")) {
                Store.Place place = store.place(id);
                sized = place == null ? null : store.template(place.file.getString("templateId"));
                pageCount = sized == null ? 0 : sized.getIntValue("pageCount") + store.pages(id).size();
            } else {
                sized = store.signDoc(id);
                pageCount = sized == null ? 0 : sized.getIntValue("pageCount");
            }
            if (page < 1 || page > pageCount) throw new Fail(404, "页面不存在");
            width = sized.getDoubleValue("pageWidth");
            height = sized.getDoubleValue("pageHeight");
        }
        int pixelWidth = "@low".equals(m.group(4)) ? 300 : "@height".equals(m.group(4)) ? 1600 : 800;
        send(ex, 200, "image/png", Images.whitePage(width, height, pixelWidth));
    }
}

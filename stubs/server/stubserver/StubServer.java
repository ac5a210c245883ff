package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers the app names: api.example (the CSLink REST API) and m.apps.example
 * (app download). One HTTP server on this machine; runs reach it by pointing the JVM's
 * http.proxyHost / http.proxyPort at it, so requests keep their full URLs. Files are served from
 * its folder, and what the app sends is kept in the public fields for a run to check.
 */
public class StubServer {

    /** pushId by userId (POST /rest/push/{userId}) */
    public final Map<String, String> pushIds = Collections.synchronizedMap(new HashMap<String, String>());
    /** pushSeqIds reported as received (POST /rest/push/{userId}/receive) */
    public final List<String> receivedPushSeqIds = Collections.synchronizedList(new ArrayList<String>());
    /** uploaded file bodies by fileGrpNo (POST /rest/file/upload) */
    public final Map<String, List<byte[]>> uploads = Collections.synchronizedMap(new HashMap<String, List<byte[]>>());
    /** reported positions, each the posted form (POST /rest/location) */
    public final List<Map<String, String>> positions = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final File folder;
    private final HttpServer server;
    private final Gson gson = new Gson();

    public StubServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends the JVM's http requests through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        try {
            if (path.startsWith("/rest/initConn/")) {
                Map<String, String> bean = new LinkedHashMap<String, String>();
                if (query.get("deviceId") == null || query.get("deviceId").equals("null")) {
                    bean.put("retCd", "1");
                    bean.put("retMsg", "deviceId 없음");
                } else {
                    JsonObject info = JsonParser.parseString(new String(Files.readAllBytes(
                            new File(folder, "json/Appinfo.JSON").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                    bean.put("retCd", "0");
                    bean.put("appVer", info.getAsJsonObject("cslink").getAsJsonObject("android").get("version").getAsString());
                    bean.put("appUrl", "http://m.apps.example/applink/app/app.apk");
                    bean.put("updNessYn", "Y");
                }
                json(ex, bean);
            } else if (path.startsWith("/rest/push/") && path.endsWith("/receive")) {
                String seq = form(new String(body, StandardCharsets.UTF_8)).get("pushSeqId");
                if (seq != null) receivedPushSeqIds.add(seq);
                json(ex, ret(seq != null));
            } else if (path.startsWith("/rest/push/") && parts.length == 4) {
                String pushId = form(new String(body, StandardCharsets.UTF_8)).get("pushId");
                if (pushId != null) pushIds.put(parts[3], pushId);
                json(ex, ret(pushId != null));
            } else if (path.equals("/rest/location")) {
                Map<String, String> position = form(new String(body, StandardCharsets.UTF_8));
                boolean ok = position.get("latitude") != null && position.get("longitude") != null;
                if (ok) positions.add(position);
                json(ex, ret(ok));
            } else if (path.equals("/rest/file/upload")) {
                upload(ex, body);
            } else {
                File file = new File(folder, path);
                if (!file.isFile()) {
                    send(ex, 404, new byte[0]);
                } else {
                    send(ex, 200, Files.readAllBytes(file.toPath()));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> ret(boolean ok) {
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("retCd", ok ? 0 : 1);
        bean.put("retMsg", ok ? "성공" : "필수 항목 없음");
        return bean;
    }

    /** Multipart form: the "file" parts are kept under the "fileGrpNo" part's value. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        String fileGrpNo = null;
        List<byte[]> files = new ArrayList<byte[]>();
        if (at > -1) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0];
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                String value = part.substring(split + 4, part.length() - 2);
                if (headers.contains("name=\"fileGrpNo\"")) {
                    fileGrpNo = value;
                } else if (headers.contains("name=\"file\"") && headers.contains("filename=")) {
                    files.add(value.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        if (fileGrpNo == null || files.isEmpty()) {
            send(ex, 400, new byte[0]);
            return;
        }
        synchronized (uploads) {
            if (!uploads.containsKey(fileGrpNo)) uploads.put(fileGrpNo, new ArrayList<byte[]>());
            uploads.get(fileGrpNo).addAll(files);
        }
        send(ex, 200, new byte[0]);
    }

    private void json(HttpExchange ex, Object bean) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, 200, gson.toJson(bean).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) baos.write(buffer, 0, count);
        return baos.toByteArray();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}

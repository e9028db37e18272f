// Stand-in for the EMM management server (not to be had): a small HTTP server on this machine, at the port of the shipped EMM config's serverUrl; its static state is what the server's administrator would set.
package org.sytavik.emm.server;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.EMMConfigManager;

public class EMMServer {
    /** Published version of the app (null: none) with its package URL, "upgrade" or "patch", and update settings. */
    public static String version, pkgUrl, pkgType = "upgrade", updateHints;
    public static boolean forceUpdate, grayRelease;
    /** The whole app disabled, or only this version; the replacement version's URL. */
    public static boolean appDisabled;
    public static String disabledVersion, replaceVerUrl;
    /** Erase command for the devices' app data. */
    public static boolean erase;
    public static int reportStrategy = 1;
    public static String appParam = "", disablePlugins = "", disableWindows = "";
    /** Non-null: the start report is refused with this info. */
    public static String errorInfo;
    /** Downloadable files under baseUrl + "/files/" + name. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Received event reports, one body each. */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static String baseUrl;
    private static HttpServer sServer;

    /** Starts the server once; a system property "emmserver.FIELD=value" sets that field of the state first, "emmserver.serve=PATH,..." serves those files. */
    public static synchronized void start(Context ctx) throws Exception {
        if (sServer == null) {
            for (java.lang.reflect.Field field : EMMServer.class.getFields()) {
                String value = System.getProperty("emmserver." + field.getName());
                if (value != null) {
                    field.set(null, field.getType() == boolean.class ? (Object) Boolean.parseBoolean(value)
                            : field.getType() == int.class ? (Object) Integer.parseInt(value) : value);
                }
            }
            for (String path : System.getProperty("emmserver.serve", "").split(",")) {
                if (!path.isEmpty()) {
                    files.put(new java.io.File(path).getName(), java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)));
                }
            }
            URL url = new URL(EMMConfigManager.getEMMConfigByXML(ctx).serverUrl);
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
            sServer.createContext("/", EMMServer::handle);
            sServer.setExecutor(Executors.newCachedThreadPool());
            sServer.start();
            baseUrl = "http://127.0.0.1:" + url.getPort();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().split("/");
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String text = body.toString("UTF-8");
            System.out.println("EMM SERVER: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + text);
            JSONObject req = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                req.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String name = path.length > 1 ? path[1] : "";
            if ("files".equals(name)) {
                sendFile(ex, files.get(path[path.length - 1]));
                return;
            }
            if ("userCert".equals(name)) {
                String user = req.optString("userName");
                send(ex, user.isEmpty() ? 404 : 200, ("client certificate of " + user).getBytes("UTF-8"));
                return;
            }
            JSONObject answer = new JSONObject().put("status", "ok");
            if ("eventReport".equals(name)) {
                events.add(text);
            } else if ("ipLocation".equals(name)) {
                answer.put("ip", ex.getRemoteAddress().getAddress().getHostAddress());
            } else if ("login".equals(name)) {
                String user = req.optString("loginName"), pwd = req.optString("password");
                if (user.isEmpty() || pwd.isEmpty()) {
                    answer.put("status", "fail").put("info", "wrong login name or password");
                } else {
                    answer.put("accessToken", UUID.nameUUIDFromBytes((user + ":" + pwd).getBytes("UTF-8")).toString());
                }
            } else if ("startReport".equals(name)) {
                startReport(req, answer);
            } else {
                answer = req.put("status", "ok");
            }
            send(ex, 200, answer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        }
    }

    private static void startReport(JSONObject req, JSONObject answer) throws Exception {
        String ver = req.optString("version");
        if (errorInfo != null || req.optString("appId").isEmpty()) {
            answer.put("status", "fail").put("info", errorInfo != null ? errorInfo : "no appId");
            return;
        }
        if (appDisabled || ver.equals(disabledVersion)) {
            answer.put("appDisabled", "true").putOpt("replaceVerUrl", replaceVerUrl);
        }
        if (erase) {
            answer.put("eraseData", "true");
        }
        if (version != null && !version.equals(ver)) {
            answer.put("newAppVersion", version).put("newAppUrl", pkgUrl).put("pkgType", pkgType)
                    .put("forceUpdate", String.valueOf(forceUpdate))
                    .put("grayRelease", String.valueOf(grayRelease)).putOpt("updateHints", updateHints);
        }
        answer.put("reportStrategy", reportStrategy).put("appParam", appParam)
                .put("disablePlugins", disablePlugins).put("disableWindows", disableWindows);
    }

    private static void sendFile(HttpExchange ex, byte[] file) throws IOException {
        if (file == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        if (from > 0 && from < file.length) {
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            byte[] part = new byte[file.length - from];
            System.arraycopy(file, from, part, 0, part.length);
            send(ex, 206, part);
        } else {
            send(ex, 200, file);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}

/*
 * Sends one GET or JSON POST through HttpURLConnection and keeps the raw body of a 200 answer;
 * getResult decodes it as UTF-8 and getBytes returns it unchanged. HTTPS connections take their
 * client certificate from static fields set by setCertificate or setAppCanCertificate, so a
 * certificate applies to every later request in the process.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * EMM服务请求. getResult()为服务器应答, 未连通或非200时为null.
 */
public class EMMHttpURLConnection {
    private static String sCertPath;
    private static String sCertPwd;
    /**
     * Assigned only after a 200 body has been read completely, so failures and partial reads leave
     * it null.
     */
    private byte[] mBody;

    public String getResult() {
        return mBody == null ? null : new String(mBody, java.nio.charset.StandardCharsets.UTF_8);
    }

    public byte[] getBytes() {
        return mBody;
    }

    /** 应答为 status "ok" */
    public static boolean isSuccess(String result) {
        // Null, non-JSON text or a missing status all give false.
        try {
            return "ok".equals(new JSONObject(result).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }

    public static void setCertificate(boolean isCertificate, String certPath, String certPwd) {
        // A false flag leaves any earlier certificate in place rather than clearing it.
        if (isCertificate) {
            sCertPath = certPath;
            sCertPwd = certPwd;
        }
    }

    public static void setAppCanCertificate(AppCanCertVO certVO) {
        // Overwrites unconditionally; a null certPath means later HTTPS connections send no client
        // certificate.
        sCertPath = certVO.certPath;
        sCertPwd = certVO.certPwd;
    }

    public static EMMHttpURLConnection sendPostRequestByStream(Context ctx, EMMWWidgetData wData, String url, String data) {
        // A POST with no extra headers.
        return request(ctx, url, data, new HashMap<String, String>());
    }

    /**
     * data为null时GET, 否则POST.
     */
    public static EMMHttpURLConnection request(Context ctx, String url, String data, Map<String, String> heads) {
        EMMHttpURLConnection res = new EMMHttpURLConnection();
        HttpURLConnection conn = null;
        try {
            // The 30000 ms limit applies to both connecting and reading.
            conn = getHttpURLConnection(ctx, url, 30000, data != null);
            // Caller headers are set first, so on a POST any Content-Type among them is replaced
            // below.
            for (Map.Entry<String, String> head : heads.entrySet()) {
                conn.setRequestProperty(head.getKey(), head.getValue());
            }
            if (data != null) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            // Any other status leaves mBody null, so callers see the same null as for a network
            // error.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                res.mBody = bytes.toByteArray();
            }
        } catch (Exception e) {
            LogUtils.oe("request " + url, e);
        } finally {
            // Disconnecting in finally releases the connection on success and on failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return res;
    }

    public static HttpURLConnection getHttpURLConnection(Context ctx, String url, int timeout, boolean isPost) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The socket factory is rebuilt from the current static settings for each HTTPS
        // connection; a failure there becomes an IOException, which request logs.
        if (conn instanceof HttpsURLConnection) {
            try {
                ((HttpsURLConnection) conn).setSSLSocketFactory(Http.getSSLSocketFactory(sCertPath, sCertPwd));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(isPost);
        conn.setUseCaches(false);
        return conn;
    }
}

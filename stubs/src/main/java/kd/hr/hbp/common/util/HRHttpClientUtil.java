/*
 * Stand-in for kd.hr.hbp.common.util.HRHttpClientUtil of Kingdee HR platform: an HTTP POST of form
 * fields with java.net; the status and the body come back in an HRHttpResult.
 */
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.HRHttpResult;

public class HRHttpClientUtil {

    private static final Log LOG = LogFactory.getLog(HRHttpClientUtil.class);
    private static final int TIMEOUT_MILLIS = 30000;

    private HRHttpClientUtil() {
    }

    /** Posts {@code params} url-encoded; status 500 and the error text when the call fails. */
    public static HRHttpResult doPost(String url, Map<String, String> headers, Map<String, String> params) {
        HRHttpResult result = new HRHttpResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                headers.forEach(conn::setRequestProperty);
            }
            byte[] body = encode(params).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            result.setStatusCode(status);
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            result.setResult(in == null ? "" : read(in));
        } catch (IOException e) {
            LOG.error("HRHttpClientUtil.doPost error: " + url, e);
            result.setStatusCode(500);
            result.setResult(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            return IOUtils.toString(input, StandardCharsets.UTF_8);
        }
    }
}

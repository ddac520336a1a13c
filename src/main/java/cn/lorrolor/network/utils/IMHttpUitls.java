/*
 * Sends form-encoded POST requests through HttpURLConnection and returns the response text in a
 * map under BODY. A non-2xx status or any exception leaves the map empty, so callers can tell
 * failure only by the key being absent.
 */
package cn.lorrolor.network.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP form POST. The response body is returned under key "10"; a failed request gives an empty map.
 */
public class IMHttpUitls {
    /**
     * The only key doPost ever puts into its result map.
     */
    public static final String BODY = "10";
    private static final IMHttpUitls instance = new IMHttpUitls();

    public static IMHttpUitls getInstance() {
        return instance;
    }

    /**
     * @param params form fields
     * @param headers request headers (e.g. "token")
     */
    public Map<String, String> doPost(String url, Map<String, String> params, Map<String, String> headers) {
        Map<String, String> result = new HashMap<>();
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Pairs are joined with '&' in the map's iteration order; for a map giving a=1
                    // then b="x y" the body is "a=1&b=x+y", since URLEncoder turns a space into
                    // '+'. A null value becomes the text "null" through String.valueOf.
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    // A header whose value is null is skipped rather than sent.
                    if (e.getValue() != null) connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Integer division takes the status class: 200 to 299 give 2, so 204 passes, while 302
            // or 404 returns the empty map without reading a body.
            if (connection.getResponseCode() / 100 != 2) {
                return result;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies 4096-byte chunks until read reports end of stream; the whole body is
                // decoded as UTF-8 only after it is complete.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                result.put(BODY, body.toString("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return for a non-2xx status.
            if (connection != null) connection.disconnect();
        }
        return result;
    }
}

/*
 * Sends HTTP requests through java.net.HttpURLConnection and returns the response body as text, or
 * null when the status is not 200 or an I/O error occurs. request does a GET and decodes the body
 * as UTF-8 through readAll; post and postWithContentType write the text body under a given
 * Content-Type and read the reply with a loop of their own. Every connection uses 20-second
 * connect and read timeouts.
 */
package com.quaralia.frame.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET of a text resource, and POST of a text body.
 */
public class HttpUtil {

    /** The body as UTF-8 text for status 200, else null. */
    public static String request(String url) {
        // A timeout, an unreachable host or a malformed address raises IOException, which the
        // outer catch turns into null.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // The inner finally disconnects on every exit, including the early null for a non-200
            // status.
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = conn.getInputStream()) {
                    return new String(readAll(in), StandardCharsets.UTF_8);
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the stream at most 8 KB per read until read reports end of stream; a 20000-byte body,
     * for example, needs at least three reads (8192, 8192, 3616).
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static String post(String strURL, String content) {

        // Callers that give no content type get application/octet-stream.
        return postWithContentType(strURL, content,
            "application/octet-stream");
    }

    public static String postWithContentType(String strURL, String content,
        String contentType) {

        String xmlInfo = null;

        try {
            URL url = new URL(strURL);
            HttpURLConnection httpConn = (HttpURLConnection) url
                .openConnection();
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setReadTimeout(20000);
            httpConn.setConnectTimeout(20000);
            httpConn.setUseCaches(false);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type", contentType);
            DataOutputStream out = new DataOutputStream(
                httpConn.getOutputStream());
            out.write(content.getBytes());
            out.flush();

            // Any status but 200 leaves xmlInfo null, and that null is returned.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpConn.getInputStream();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[256];
                int l = 0;
                while ((l = inputStream.read(b)) >= 0) {
                    bos.write(b, 0, l);
                }
                byte[] getByte = bos.toByteArray();
                inputStream.close();

                xmlInfo = new String(getByte);
            }

            out.close();
            httpConn.disconnect();
        } catch (IOException e) {

            // On an I/O failure the trace is printed and null is returned.
            e.printStackTrace();
        }

        return xmlInfo;
    }

}

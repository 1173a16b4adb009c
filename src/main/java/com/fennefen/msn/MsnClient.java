/*
 * Sends requests over HttpURLConnection to a base URL and returns response bodies as strings.
 * setCredentials builds a Basic Authorization header with the local Base64 encoder and keeps it in
 * mutable instance state, and request attaches it to every call until clearCredentials empties it.
 * Responses outside 2xx become exceptions whose message comes from extractJsonError when the body
 * carries an error string.
 */
package com.fennefen.msn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Thin HTTP client for the MSN Explorer backend.
 * request blocks on the network and must be called off the UI thread.
 */
public final class MsnClient {

    private static final char[] B64 =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    private final String baseUrl;
    private String authHeader = "";

    public MsnClient(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/")
            ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /** Base64 without java.util.Base64. */
    public static String base64Encode(byte[] src) {
        StringBuilder out = new StringBuilder((src.length * 4 / 3) + 4);
        for (int i = 0; i < src.length; ) {
            int b0 = src[i++] & 0xFF;
            int b1 = i < src.length ? src[i] & 0xFF : 0;
            int b2 = i + 1 < src.length ? src[i + 1] & 0xFF : 0;
            i += 2;
            // pad counts how many of this group's three bytes lie past the end. For a 4-byte
            // input, the second group reads only b0, i becomes 6 and pad is 2, so it emits two '='
            // characters. A 5-byte input gives pad 1.
            int pad = i > src.length ? i - src.length : 0;
            int triple = (b0 << 16) | (b1 << 8) | b2;
            out.append(B64[(triple >> 18) & 0x3F])
               .append(B64[(triple >> 12) & 0x3F])
               .append(pad >= 2 ? '=' : B64[(triple >> 6) & 0x3F])
               .append(pad >= 1 ? '=' : B64[triple & 0x3F]);
        }
        return out.toString();
    }

    /** Greeting register by local hour: 0 = morning, 1 = afternoon, 2 = evening. */
    public static int greetingSlot(int hour) {
        // Hours 0 to 11 give 0, 12 to 17 give 1, and 18 upward gives 2. Negative values also give
        // 0.
        if (hour < 12) return 0;
        if (hour < 18) return 1;
        return 2;
    }

    /** JSON string body escape; carriage returns are dropped. */
    public static String jsonEscape(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Quote and backslash get a backslash prefix and newline becomes \n. Other control
            // characters, tab included, become backslash-u escapes; every other character is
            // copied as is.
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c == '\n') out.append("\\n");
            else if (c == '\r') { /* drop */ }
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    /** Pull the "error" string value out of a JSON error body; "" if absent or unterminated. */
    public static String extractJsonError(String body) {
        if (body == null || body.isEmpty()) return "";
        int key = body.indexOf("\"error\"");
        if (key < 0) return "";
        // Searches for the colon past the 7-character key. Whitespace after it is skipped, and the
        // value must open with a quote, so a numeric or null error yields "".
        int colon = body.indexOf(':', key + 7);
        if (colon < 0) return "";
        int i = colon + 1;
        while (i < body.length() && Character.isWhitespace(body.charAt(i))) i++;
        if (i >= body.length() || body.charAt(i) != '"') return "";
        StringBuilder sb = new StringBuilder();
        i++;
        while (i < body.length()) {
            char c = body.charAt(i++);
            // A backslash consumes the next character. n, r and t map to control characters, and
            // any other character, such as a quote, is kept literally, so an escaped quote does
            // not end the value.
            if (c == '\\' && i < body.length()) {
                char e = body.charAt(i++);
                sb.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e == 't' ? '\t' : e);
            } else if (c == '"') return sb.toString().trim();
            else sb.append(c);
        }
        return "";
    }

    public void setCredentials(String user, String pass) {
        // The user name is trimmed but the password is not. A null in either becomes empty, so a
        // header is still produced.
        String raw = (user == null ? "" : user.trim()) + ":"
            + (pass == null ? "" : pass);
        authHeader = "Basic " + base64Encode(raw.getBytes(StandardCharsets.UTF_8));
    }

    public void clearCredentials() { authHeader = ""; }

    /**
     * One request; returns the response body or throws with the server's
     * {"error": "..."} when present, else a generic HTTP error.
     */
    public String request(String method, String path, String jsonBody)
            throws Exception {
        URL url = new URI(baseUrl + path).toURL();
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(8000);
        c.setReadTimeout(8000);
        c.setRequestMethod(method);
        c.setRequestProperty("User-Agent", "MSN-Explorer-Android/7.0");
        if (!authHeader.isEmpty()) {
            c.setRequestProperty("Authorization", authHeader);
        }
        if (jsonBody != null) {
            byte[] payload = jsonBody.getBytes(StandardCharsets.UTF_8);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) { os.write(payload); }
        }
        int code = c.getResponseCode();
        // Codes 200 to 399 read the normal stream and all others read the error stream, which may
        // be null, hence the check below.
        InputStream is = (code >= 200 && code < 400)
            ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (is != null) {
            byte[] tmp = new byte[4096];
            int n;
            while ((n = is.read(tmp)) > 0) buf.write(tmp, 0, n);
            is.close();
        }
        c.disconnect();
        String body = buf.toString("UTF-8");
        // 3xx bodies are read above but still throw here, because only 200 to 299 return.
        if (code < 200 || code >= 300) {
            String err = extractJsonError(body);
            throw new RuntimeException(
                err.isEmpty() ? ("Server error (" + code + ")") : err);
        }
        return body;
    }
}

package schoolserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** One request: method, path (no leading slash), path slots, parameters from query, form or multipart, files, caller. */
final class Req {
    final String method;
    final String path;
    final Map<String, String> params = new TreeMap<>();
    final Map<String, Part> files = new HashMap<>();
    final Map<String, String> slots = new HashMap<>();
    final String headerToken;
    /** The caller's token, set by the server before the handler runs; null on open routes and without a token. */
    Accounts.Token token;

    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    Req(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod().toUpperCase();
        path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        parseForm(exchange.getRequestURI().getRawQuery());
        headerToken = exchange.getRequestHeaders().getFirst("accessToken");
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(exchange.getRequestBody());
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The token text: the accessToken header first, else the access_token parameter. */
    String tokenText() {
        String text = headerToken;
        if (blank(text)) {
            text = params.get("access_token");
        }
        return blank(text) ? null : text;
    }

    long uid() {
        return token == null ? 0 : token.uid;
    }

    String str(String name) {
        String value = slots.containsKey(name) ? slots.get(name) : params.get(name);
        return value == null ? null : value.trim();
    }

    String need(String name) {
        String value = str(name);
        if (blank(value)) {
            throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "缺少参数 " + name);
        }
        return value;
    }

    long num(String name, long def) {
        try {
            return Long.parseLong(str(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    static boolean blank(String text) {
        return text == null || text.trim().isEmpty() || text.equals("null");
    }

    private void parseForm(String text) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                String type = head.matches("(?is).*content-type:\\s*([^\\r\\n]+).*") ? head.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : null;
                files.put(name, new Part(head.replaceFirst("(?is).*filename=\"([^\"]*)\".*", "$1"), type, data));
            } else {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}

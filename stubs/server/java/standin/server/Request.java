// Stand-in for the app's backend: one parsed request (query, form, JSON or multipart).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a request, read alike from the query string, urlencoded bodies, JSON bodies
 * (top-level values, the object kept as {@link #json()}) and multipart bodies (text fields, and
 * file parts as {@link UploadedFile}). Body values win over query values.
 */
public class Request {

    /** A file part of a multipart body. */
    public static class UploadedFile {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        UploadedFile(String field, String filename, String contentType, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final String method;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, UploadedFile> files = new LinkedHashMap<String, UploadedFile>();
    private JsonObject json;
    private byte[] body = new byte[0];

    public Request(String method, String path) {
        this.method = method;
        this.path = path;
    }

    static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        request.params.putAll(decodeForm(exchange.getRequestURI().getRawQuery()));
        request.body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (request.body.length == 0) {
            return request;
        }
        if (type.startsWith("multipart/form-data")) {
            request.readMultipart(headerParam(exchange.getRequestHeaders().getFirst("Content-Type"), "boundary"));
        } else if (type.contains("json")) {
            request.readJson(new String(request.body, StandardCharsets.UTF_8));
        } else {
            request.params.putAll(decodeForm(new String(request.body, StandardCharsets.UTF_8)));
        }
        return request;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** The value of a parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** The value of a parameter, or the default when absent or empty. */
    public String param(String name, String defaultValue) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public int intParam(String name, int defaultValue) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long longParam(String name, long defaultValue) {
        try {
            return Long.parseLong(param(name, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double doubleParam(String name, double defaultValue) {
        try {
            return Double.parseDouble(param(name, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public Map<String, String> params() {
        return params;
    }

    /** The JSON body, or null when the body was not a JSON object. */
    public JsonObject json() {
        return json;
    }

    /** A file part of a multipart body, or null. */
    public UploadedFile file(String field) {
        return files.get(field);
    }

    public Map<String, UploadedFile> files() {
        return files;
    }

    /** The raw body. */
    public byte[] body() {
        return body;
    }

    // Credentials as the app sends them (see Store.currentUser).

    public String username() {
        return param("username", "");
    }

    public String password() {
        return param("password", "");
    }

    /** 0 student, 1 club, 2 coach; -1 when absent or not a number. */
    public int userType() {
        return intParam("userType", -1);
    }

    /** True when the app sends no login: userType -1, or no username or password. */
    public boolean isAnonymous() {
        return userType() == -1 || username().isEmpty() || password().isEmpty();
    }

    // Parsing.

    /** Decodes "a=1&b=2" (UTF-8); a value that is not well encoded is kept as sent. */
    public static Map<String, String> decodeForm(String form) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return result;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(urlDecode(key), urlDecode(value));
        }
        return result;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void readJson(String text) {
        JsonElement element;
        try {
            element = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Failure("请求不是有效的JSON");
        }
        if (!element.isJsonObject()) {
            return;
        }
        json = element.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
    }

    private void readMultipart(String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineBreak(start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end - 1 >= start && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(start, end);
            pos = next;
        }
    }

    private void readPart(int start, int end) {
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headersEnd < 0 || headersEnd > end) {
            return;
        }
        String name = null;
        String filename = null;
        String contentType = null;
        String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String header = line.substring(0, colon).trim();
            if (header.equalsIgnoreCase("Content-Disposition")) {
                name = headerParam(line, "name");
                filename = headerParam(line, "filename");
            } else if (header.equalsIgnoreCase("Content-Type")) {
                contentType = line.substring(colon + 1).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = Arrays.copyOfRange(body, headersEnd + 4, end);
        if (filename == null) {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        } else if (!filename.isEmpty() || data.length > 0) {
            files.put(name, new UploadedFile(name, filename, contentType, data));
        }
    }

    /** The value of a "; key=value" parameter of a header line, unquoted, or null. */
    private static String headerParam(String header, String key) {
        if (header == null) {
            return null;
        }
        String[] parts = header.split(";");
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private int skipLineBreak(int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

// A stand-in for the Google Drive server (the Drive v3 REST API at https://www.googleapis.com/), a
// server that can't be had here. It is a small local replacement: a JDK HTTP server on 127.0.0.1
// (a free port) that keeps files in memory and answers the requests the real Drive v3 Java client
// sends for the calls storage.DriveServiceHelper makes: files.list (spaces, the q terms
// "mimeType = '…'", "name contains '…'", "'<id>' in parents", "trashed = false", orderBy, fields,
// pageToken), files.create (metadata), files.update with a resumable media upload
// (X-HTTP-Method-Override: PATCH, then PUT to the session's Location), files.get (metadata, and
// alt=media under /download/), files.delete; failures come back as Drive's JSON error body.
// Point the app at it with -Dsticky.drive.rootUrl=<its URL> (BackupFragment.setupDriveService).
// Standalone: java -cp target/classes drive.LocalDriveServer prints its URL and serves until killed.
package drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalDriveServer {
    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final List<String> FILE_FIELDS = Arrays.asList(
            "kind", "id", "name", "mimeType", "parents", "createdTime", "modifiedTime", "size");
    private static final List<String> DEFAULT_FILE_FIELDS = Arrays.asList("kind", "id", "name", "mimeType");
    /** One term of q: "'<id>' in parents" or "<field> <op> '<text>'|true|false", then "and" or the end. */
    private static final Pattern TERM = Pattern.compile("\\s*(?:'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents"
            + "|(\\w+)\\s*(=|!=|contains)\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(true|false)))\\s*(?:and\\b|$)");
    private static final int PAGE_SIZE = 100;

    /** A file or folder as the server keeps it. */
    public static class StoredFile {
        public final String id;
        public String name;
        public String mimeType;
        public final List<String> parents;
        public final String space;
        public final long createdTime;
        public long modifiedTime;
        public byte[] content = new byte[0];

        StoredFile(String id, String name, String mimeType, List<String> parents, String space, long time) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.parents = parents;
            this.space = space;
            this.createdTime = time;
            this.modifiedTime = time;
        }
    }

    /** An open resumable upload: the file it updates, the metadata sent first, the bytes so far. */
    private static class Upload {
        final String fileId;
        final Map<String, Object> metadata;
        final String fields;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Upload(String fileId, Map<String, Object> metadata, String fields) {
            this.fileId = fileId;
            this.metadata = metadata;
            this.fields = fields;
        }
    }

    /** A Drive API error, sent as {"error":{"code":…,"message":…,"errors":[…]}}. */
    private static class DriveError extends Exception {
        final int code;
        final String reason;
        final String location;

        DriveError(int code, String reason, String message, String location) {
            super(message);
            this.code = code;
            this.reason = reason;
            this.location = location;
        }
    }

    private final HttpServer server;
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private long lastTime;

    public LocalDriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new LocalDriveServer().getRootUrl());
    }

    /** The root URL to give the Drive client (Drive.Builder.setRootUrl). */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored files and folders, oldest first. */
    public synchronized List<StoredFile> files() {
        return new ArrayList<>(files.values());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) {
                method = exchange.getRequestMethod();
            }
            String[] path = exchange.getRequestURI().getRawPath().split("/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readBody(exchange);
            synchronized (this) {
                route(exchange, method, path, query, body);
            }
        } catch (DriveError e) {
            String location = e.location == null ? ""
                    : ",\"locationType\":\"parameter\",\"location\":" + quote(e.location);
            send(exchange, e.code, "{\"error\":{\"code\":" + e.code + ",\"message\":" + quote(e.getMessage())
                    + ",\"errors\":[{\"message\":" + quote(e.getMessage()) + ",\"domain\":\"global\",\"reason\":"
                    + quote(e.reason) + location + "}]}}");
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String[] path, Map<String, String> query,
                       byte[] body) throws IOException, DriveError {
        // path: ["", ("upload"|"download")?, "drive", "v3", "files", fileId?]
        int base = path.length > 1 && (path[1].equals("upload") || path[1].equals("download")) ? 2 : 1;
        String prefix = base == 2 ? path[1] : "";
        if (path.length < base + 3 || path.length > base + 4 || !path[base].equals("drive")
                || !path[base + 1].equals("v3") || !path[base + 2].equals("files")) {
            throw new DriveError(404, "notFound", "Not Found", null);
        }
        String fileId = path.length == base + 4 ? URLDecoder.decode(path[base + 3], "UTF-8") : null;
        String fields = query.get("fields");
        if (prefix.isEmpty() && fileId == null && method.equals("GET")) {
            send(exchange, 200, list(query));
        } else if (prefix.isEmpty() && fileId == null && method.equals("POST")) {
            send(exchange, 200, fileJson(create(parseObject(body)), fields));
        } else if (!prefix.equals("upload") && fileId != null && method.equals("GET")) {
            StoredFile file = find(fileId);
            if ("media".equals(query.get("alt"))) {
                exchange.getResponseHeaders().set("Content-Type", file.mimeType);
                exchange.sendResponseHeaders(200, file.content.length == 0 ? -1 : file.content.length);
                exchange.getResponseBody().write(file.content);
            } else {
                send(exchange, 200, fileJson(file, fields));
            }
        } else if (prefix.isEmpty() && fileId != null && method.equals("DELETE")) {
            delete(find(fileId));
            exchange.sendResponseHeaders(204, -1);
        } else if (prefix.equals("upload") && fileId != null && method.equals("PATCH")
                && "resumable".equals(query.get("uploadType"))) {
            find(fileId);
            String uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, new Upload(fileId, parseObject(body), fields));
            exchange.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v3/files/" + fileId
                    + "?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
        } else if (prefix.equals("upload") && fileId != null && method.equals("PUT")
                && uploads.containsKey(query.get("upload_id"))) {
            upload(exchange, query.get("upload_id"), body);
        } else {
            throw new DriveError(404, "notFound", "Not Found", null);
        }
    }

    private String list(Map<String, String> query) throws DriveError {
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split("\\s*,\\s*"));
        List<StoredFile> found = new ArrayList<>();
        for (StoredFile file : files.values()) {
            if (spaces.contains(file.space) && matches(file, query.get("q"))) {
                found.add(file);
            }
        }
        if (query.get("orderBy") != null) {
            Collections.sort(found, order(query.get("orderBy")));
        }
        int from = 0;
        if (query.get("pageToken") != null) {
            try {
                from = Integer.parseInt(query.get("pageToken"));
            } catch (NumberFormatException e) {
                throw new DriveError(400, "invalid", "Invalid Value", "pageToken");
            }
        }
        int size = query.get("pageSize") == null ? PAGE_SIZE : Integer.parseInt(query.get("pageSize"));
        int to = Math.min(found.size(), from + size);
        Map<String, String> fields = parseFields(query.getOrDefault("fields",
                "kind,incompleteSearch,nextPageToken,files(" + String.join(",", DEFAULT_FILE_FIELDS) + ")"));
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String name = field.getKey();
            if (name.equals("nextPageToken")) {
                if (to < found.size()) {
                    json.append("\"nextPageToken\":").append(quote(String.valueOf(to))).append(',');
                }
            } else if (name.equals("kind")) {
                json.append("\"kind\":\"drive#fileList\",");
            } else if (name.equals("incompleteSearch")) {
                json.append("\"incompleteSearch\":false,");
            } else if (name.equals("files")) {
                json.append("\"files\":[");
                for (int i = from; i < to; i++) {
                    json.append(i > from ? "," : "").append(fileJson(found.get(i), field.getValue()));
                }
                json.append("],");
            } else {
                throw new DriveError(400, "invalidParameter", "Invalid field selection " + name, "fields");
            }
        }
        if (json.length() > 1) {
            json.setLength(json.length() - 1);
        }
        return json.append('}').toString();
    }

    private boolean matches(StoredFile file, String q) throws DriveError {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        Matcher term = TERM.matcher(q);
        boolean result = true;
        int at = 0;
        while (at < q.length()) {
            term.region(at, q.length());
            if (!term.lookingAt()) {
                throw new DriveError(400, "invalid", "Invalid Value", "q");
            }
            at = term.end();
            if (term.group(1) != null) {
                result &= file.parents.contains(unescape(term.group(1)));
                continue;
            }
            String field = term.group(2);
            String op = term.group(3);
            String text = term.group(4) == null ? null : unescape(term.group(4));
            boolean hit;
            if (field.equals("trashed") && text == null && !op.equals("contains")) {
                hit = !Boolean.parseBoolean(term.group(5));
            } else if (field.equals("name") && text != null && op.equals("contains")) {
                // Drive matches name terms by prefix: at the start of the name or of one of its words.
                hit = (" " + file.name).contains(" " + text);
            } else if ((field.equals("name") || field.equals("mimeType")) && text != null && !op.equals("contains")) {
                hit = text.equals(field.equals("name") ? file.name : file.mimeType);
            } else {
                throw new DriveError(400, "invalid", "Invalid Value", "q");
            }
            result &= op.equals("!=") != hit;
        }
        return result;
    }

    private static Comparator<StoredFile> order(String orderBy) throws DriveError {
        Comparator<StoredFile> order = null;
        for (String key : orderBy.trim().split("\\s*,\\s*")) {
            String[] parts = key.split("\\s+");
            Comparator<StoredFile> next;
            if (parts[0].equals("createdTime")) {
                next = Comparator.comparingLong(f -> f.createdTime);
            } else if (parts[0].equals("modifiedTime")) {
                next = Comparator.comparingLong(f -> f.modifiedTime);
            } else if (parts[0].equals("name")) {
                next = Comparator.comparing(f -> f.name);
            } else {
                throw new DriveError(400, "invalid", "Invalid Value", "orderBy");
            }
            if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        return order;
    }

    @SuppressWarnings("unchecked")
    private StoredFile create(Map<String, Object> metadata) throws DriveError {
        List<String> parents = metadata.get("parents") instanceof List
                ? (List<String>) metadata.get("parents") : Collections.singletonList("root");
        String space = "drive";
        for (String parent : parents) {
            if (parent.equals("appDataFolder")) {
                space = "appDataFolder";
            } else if (!parent.equals("root")) {
                StoredFile folder = files.get(parent);
                if (folder == null || !folder.mimeType.equals(FOLDER_MIME_TYPE)) {
                    throw new DriveError(404, "notFound", "File not found: " + parent + ".", "fileId");
                }
                space = folder.space;
            }
        }
        String name = metadata.get("name") instanceof String ? (String) metadata.get("name") : "Untitled";
        String mimeType = metadata.get("mimeType") instanceof String
                ? (String) metadata.get("mimeType") : "application/octet-stream";
        StoredFile file = new StoredFile(UUID.randomUUID().toString().replace("-", ""), name, mimeType,
                new ArrayList<>(parents), space, now());
        files.put(file.id, file);
        return file;
    }

    private void upload(HttpExchange exchange, String uploadId, byte[] body) throws IOException, DriveError {
        Upload upload = uploads.get(uploadId);
        upload.data.write(body);
        // Content-Range: "bytes <first>-<last>/<total>" or "bytes */<total>"; total "*" while unknown.
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? null : range.substring(range.lastIndexOf('/') + 1);
        if (total != null && !total.equals("*") && upload.data.size() < Long.parseLong(total)) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
            exchange.sendResponseHeaders(308, -1);
            return;
        }
        uploads.remove(uploadId);
        StoredFile file = find(upload.fileId);
        if (upload.metadata.get("name") instanceof String) {
            file.name = (String) upload.metadata.get("name");
        }
        if (upload.metadata.get("mimeType") instanceof String) {
            file.mimeType = (String) upload.metadata.get("mimeType");
        }
        file.content = upload.data.toByteArray();
        file.modifiedTime = now();
        send(exchange, 200, fileJson(file, upload.fields));
    }

    private void delete(StoredFile file) {
        files.remove(file.id);
        for (StoredFile child : new ArrayList<>(files.values())) {
            if (child.parents.contains(file.id) && files.containsKey(child.id)) {
                delete(child);
            }
        }
    }

    private StoredFile find(String fileId) throws DriveError {
        StoredFile file = files.get(fileId);
        if (file == null) {
            throw new DriveError(404, "notFound", "File not found: " + fileId + ".", "fileId");
        }
        return file;
    }

    /** Each new or changed file gets a later time than the one before, so orderBy is exact. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String fileJson(StoredFile file, String fields) throws DriveError {
        List<String> names = fields == null || fields.trim().equals("*")
                ? (fields == null ? DEFAULT_FILE_FIELDS : FILE_FIELDS)
                : new ArrayList<>(parseFields(fields).keySet());
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder json = new StringBuilder("{");
        for (String name : names) {
            if (!FILE_FIELDS.contains(name)) {
                throw new DriveError(400, "invalidParameter", "Invalid field selection " + name, "fields");
            }
            if (name.equals("size") && file.mimeType.equals(FOLDER_MIME_TYPE)) {
                continue;
            }
            json.append(json.length() > 1 ? "," : "").append(quote(name)).append(':');
            if (name.equals("kind")) {
                json.append("\"drive#file\"");
            } else if (name.equals("id")) {
                json.append(quote(file.id));
            } else if (name.equals("name")) {
                json.append(quote(file.name));
            } else if (name.equals("mimeType")) {
                json.append(quote(file.mimeType));
            } else if (name.equals("parents")) {
                json.append('[');
                for (int i = 0; i < file.parents.size(); i++) {
                    json.append(i > 0 ? "," : "").append(quote(file.parents.get(i)));
                }
                json.append(']');
            } else if (name.equals("createdTime")) {
                json.append(quote(time.format(new Date(file.createdTime))));
            } else if (name.equals("modifiedTime")) {
                json.append(quote(time.format(new Date(file.modifiedTime))));
            } else {
                json.append(quote(String.valueOf(file.content.length)));
            }
        }
        return json.append('}').toString();
    }

    /** "a,b(c,d)" -> {a: null, b: "c,d"}. */
    private static Map<String, String> parseFields(String fields) {
        Map<String, String> result = new LinkedHashMap<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                String item = fields.substring(start, i).trim();
                int open = item.indexOf('(');
                if (open < 0) {
                    result.put(item, null);
                } else {
                    result.put(item.substring(0, open).trim(), item.substring(open + 1, item.lastIndexOf(')')));
                }
                start = i + 1;
            }
        }
        return result;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static String unescape(String text) {
        return text.replaceAll("\\\\(.)", "$1");
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** Parses a request body holding one JSON object (empty body: no fields). */
    private static Map<String, Object> parseObject(byte[] body) throws DriveError {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new HashMap<>();
        }
        int[] at = {0};
        Object value = parseValue(text, at);
        skipSpace(text, at);
        if (!(value instanceof Map) || at[0] != text.length()) {
            throw new DriveError(400, "parseError", "Parse Error", null);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> object = (Map<String, Object>) value;
        return object;
    }

    /** JSON value: object -> Map, array -> List, string -> String, anything else -> its literal text. */
    private static Object parseValue(String text, int[] at) throws DriveError {
        skipSpace(text, at);
        if (at[0] >= text.length()) {
            throw new DriveError(400, "parseError", "Parse Error", null);
        }
        char c = text.charAt(at[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> object = new LinkedHashMap<>();
            List<Object> array = new ArrayList<>();
            char close = c == '{' ? '}' : ']';
            at[0]++;
            skipSpace(text, at);
            if (at[0] < text.length() && text.charAt(at[0]) == close) {
                at[0]++;
            } else {
                while (true) {
                    if (c == '{') {
                        Object key = parseValue(text, at);
                        skipSpace(text, at);
                        if (!(key instanceof String) || at[0] >= text.length() || text.charAt(at[0]++) != ':') {
                            throw new DriveError(400, "parseError", "Parse Error", null);
                        }
                        object.put((String) key, parseValue(text, at));
                    } else {
                        array.add(parseValue(text, at));
                    }
                    skipSpace(text, at);
                    char next = at[0] < text.length() ? text.charAt(at[0]++) : 0;
                    if (next == close) {
                        break;
                    } else if (next != ',') {
                        throw new DriveError(400, "parseError", "Parse Error", null);
                    }
                }
            }
            return c == '{' ? object : array;
        }
        if (c == '"') {
            StringBuilder out = new StringBuilder();
            for (at[0]++; at[0] < text.length() && text.charAt(at[0]) != '"'; at[0]++) {
                char d = text.charAt(at[0]);
                if (d == '\\' && at[0] + 1 < text.length()) {
                    char e = text.charAt(++at[0]);
                    if (e == 'u' && at[0] + 4 < text.length()) {
                        out.append((char) Integer.parseInt(text.substring(at[0] + 1, at[0] + 5), 16));
                        at[0] += 4;
                    } else {
                        out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b'
                                : e == 'f' ? '\f' : e);
                    }
                } else {
                    out.append(d);
                }
            }
            if (at[0]++ >= text.length()) {
                throw new DriveError(400, "parseError", "Parse Error", null);
            }
            return out.toString();
        }
        int start = at[0];
        while (at[0] < text.length() && ",]} \t\r\n".indexOf(text.charAt(at[0])) < 0) {
            at[0]++;
        }
        return text.substring(start, at[0]);
    }

    private static void skipSpace(String text, int[] at) {
        while (at[0] < text.length() && Character.isWhitespace(text.charAt(at[0]))) {
            at[0]++;
        }
    }
}

// A stand-in for the Google Drive server (the Drive v3 REST API at https://www.googleapis.com/), a
// server that can't be had here. It is a small local replacement: a JDK HTTP server on 127.0.0.1
// (a free port) that keeps files in memory and answers the requests the real Drive v3 Java client
// sends for the calls storage.DriveServiceHelper makes: files.list (spaces=appDataFolder, q terms
// joined by "and" out of "mimeType = '…'", "name contains '…'", "'<id>' in parents" and
// "trashed = false", orderBy "createdTime desc", fields "files(…)", "nextPageToken,files(…)" or
// none; pages of Drive's default 100 files, the next one asked by pageToken), files.create (metadata
// with name, mimeType and one parent), files.update with a resumable media upload
// (X-HTTP-Method-Override: PATCH with the new name, then one PUT of the whole content to the
// session's Location), files.get (metadata, and alt=media under /download/), files.delete. An
// unknown file id gets Drive's 404; any other request gets one plain 400 error.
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
    private static final List<String> DEFAULT_FILE_FIELDS = Arrays.asList("kind", "id", "name", "mimeType");
    /** Drive's default pageSize for files.list. */
    private static final int PAGE_SIZE = 100;
    /** One term of q, then "and" or the end. Quoted texts hold no quote or backslash. */
    private static final Pattern TERM = Pattern.compile("\\s*(?:'([^'\\\\]*)'\\s+in\\s+parents"
            + "|name\\s+contains\\s+'([^'\\\\]*)'|mimeType\\s*=\\s*'([^'\\\\]*)'|trashed\\s*=\\s*false)"
            + "\\s*(?:and\\b|$)");

    /** A file or folder as the server keeps it. */
    public static class StoredFile {
        public final String id;
        public String name;
        public final String mimeType;
        public final List<String> parents;
        public final long createdTime;
        public long modifiedTime;
        public byte[] content = new byte[0];

        StoredFile(String id, String name, String mimeType, List<String> parents, long time) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.parents = parents;
            this.createdTime = time;
            this.modifiedTime = time;
        }
    }

    /** An open resumable upload: the file it updates, the name sent first, the fields to answer with. */
    private static class Upload {
        final String fileId;
        final String name;
        final String fields;

        Upload(String fileId, String name, String fields) {
            this.fileId = fileId;
            this.name = name;
            this.fields = fields;
        }
    }

    /** A Drive API error, sent as {"error":{"code":…,"message":…}}. */
    private static class DriveError extends Exception {
        final int code;

        DriveError(int code, String message) {
            super(message);
            this.code = code;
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
            send(exchange, e.code, "{\"error\":{\"code\":" + e.code + ",\"message\":" + quote(e.getMessage()) + "}}");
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
            throw unsupported();
        }
        String fileId = path.length == base + 4 ? path[base + 3] : null;
        String fields = query.get("fields");
        if (prefix.isEmpty() && fileId == null && method.equals("GET")) {
            send(exchange, 200, list(query));
        } else if (prefix.isEmpty() && fileId == null && method.equals("POST")) {
            send(exchange, 200, fileJson(create(parseObject(body)), fields));
        } else if (prefix.isEmpty() && fileId != null && method.equals("GET")) {
            send(exchange, 200, fileJson(find(fileId), fields));
        } else if (prefix.equals("download") && fileId != null && method.equals("GET")
                && "media".equals(query.get("alt"))) {
            StoredFile file = find(fileId);
            exchange.getResponseHeaders().set("Content-Type", file.mimeType);
            exchange.sendResponseHeaders(200, file.content.length == 0 ? -1 : file.content.length);
            exchange.getResponseBody().write(file.content);
        } else if (prefix.isEmpty() && fileId != null && method.equals("DELETE")) {
            files.remove(find(fileId).id);
            exchange.sendResponseHeaders(204, -1);
        } else if (prefix.equals("upload") && fileId != null && method.equals("PATCH")
                && "resumable".equals(query.get("uploadType"))) {
            find(fileId);
            Map<String, Object> metadata = parseObject(body);
            if (metadata.size() != 1 || !(metadata.get("name") instanceof String)) {
                throw unsupported();
            }
            String uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, new Upload(fileId, (String) metadata.get("name"), fields));
            exchange.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v3/files/" + fileId
                    + "?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
        } else if (prefix.equals("upload") && fileId != null && method.equals("PUT")
                && uploads.containsKey(query.get("upload_id"))) {
            // The client sends the whole content in this one request.
            Upload upload = uploads.remove(query.get("upload_id"));
            StoredFile file = find(upload.fileId);
            file.name = upload.name;
            file.content = body;
            file.modifiedTime = now();
            send(exchange, 200, fileJson(file, upload.fields));
        } else {
            throw unsupported();
        }
    }

    private String list(Map<String, String> query) throws DriveError {
        String q = query.get("q");
        String fields = query.get("fields");
        boolean withToken = fields == null || fields.startsWith("nextPageToken,");
        if (fields != null && withToken) {
            fields = fields.substring("nextPageToken,".length());
        }
        String pageToken = query.get("pageToken");
        if (!"appDataFolder".equals(query.get("spaces")) || q == null
                || !"createdTime desc".equals(query.get("orderBy"))
                || fields != null && !(fields.startsWith("files(") && fields.endsWith(")"))
                || pageToken != null && !pageToken.matches("\\d{1,9}")) {
            throw unsupported();
        }
        List<StoredFile> found = new ArrayList<>(files.values());
        Matcher term = TERM.matcher(q);
        int at = 0;
        do {
            term.region(at, q.length());
            if (!term.lookingAt()) {
                throw unsupported();
            }
            at = term.end();
            String parent = term.group(1);
            String name = term.group(2);
            String mimeType = term.group(3);
            // Nothing is ever trashed here, so "trashed = false" keeps every file.
            // Drive matches name terms by prefix: at the start of the name or of one of its words.
            found.removeIf(file -> parent != null && !file.parents.contains(parent)
                    || name != null && !(" " + file.name).contains(" " + name)
                    || mimeType != null && !mimeType.equals(file.mimeType));
        } while (at < q.length());
        Collections.sort(found, Comparator.comparingLong((StoredFile file) -> file.createdTime).reversed());
        String fileFields = fields == null ? null : fields.substring("files(".length(), fields.length() - 1);
        StringBuilder json = new StringBuilder(fields == null
                ? "{\"kind\":\"drive#fileList\",\"incompleteSearch\":false,\"files\":[" : "{\"files\":[");
        int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
        int to = Math.min(found.size(), from + PAGE_SIZE);
        for (int i = from; i < to; i++) {
            json.append(i > from ? "," : "").append(fileJson(found.get(i), fileFields));
        }
        json.append(']');
        if (withToken && to < found.size()) {
            json.append(",\"nextPageToken\":").append(quote(String.valueOf(to)));
        }
        return json.append('}').toString();
    }

    private StoredFile create(Map<String, Object> metadata) throws DriveError {
        Object parents = metadata.get("parents");
        if (metadata.size() != 3 || !(metadata.get("name") instanceof String)
                || !(metadata.get("mimeType") instanceof String) || !(parents instanceof List)
                || ((List<?>) parents).size() != 1) {
            throw unsupported();
        }
        Object parent = ((List<?>) parents).get(0);
        StoredFile folder = files.get(parent);
        if (!"appDataFolder".equals(parent) && (folder == null || !folder.mimeType.equals(FOLDER_MIME_TYPE))) {
            throw unsupported();
        }
        StoredFile file = new StoredFile(UUID.randomUUID().toString().replace("-", ""),
                (String) metadata.get("name"), (String) metadata.get("mimeType"),
                Collections.singletonList((String) parent), now());
        files.put(file.id, file);
        return file;
    }

    private StoredFile find(String fileId) throws DriveError {
        StoredFile file = files.get(fileId);
        if (file == null) {
            throw new DriveError(404, "File not found");
        }
        return file;
    }

    /** The one answer to a request this server does not serve. */
    private static DriveError unsupported() {
        return new DriveError(400, "Unsupported request");
    }

    /** Each new or changed file gets a later time than the one before, so orderBy is exact. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String fileJson(StoredFile file, String fields) throws DriveError {
        List<String> names = fields == null ? DEFAULT_FILE_FIELDS : Arrays.asList(fields.split(","));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder json = new StringBuilder("{");
        for (String name : names) {
            json.append(json.length() > 1 ? "," : "").append(quote(name)).append(':');
            if (name.equals("kind")) {
                json.append("\"drive#file\"");
            } else if (name.equals("id")) {
                json.append(quote(file.id));
            } else if (name.equals("name")) {
                json.append(quote(file.name));
            } else if (name.equals("mimeType")) {
                json.append(quote(file.mimeType));
            } else if (name.equals("createdTime")) {
                json.append(quote(time.format(new Date(file.createdTime))));
            } else if (name.equals("modifiedTime")) {
                json.append(quote(time.format(new Date(file.modifiedTime))));
            } else {
                throw unsupported();
            }
        }
        return json.append('}').toString();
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

    /** A JSON string; no stored text holds a quote, a backslash or a control character (see parseValue). */
    private static String quote(String text) {
        return "\"" + text + "\"";
    }

    /** Parses a request body holding one JSON object. */
    private static Map<String, Object> parseObject(byte[] body) throws DriveError {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        int[] at = {0};
        Object value = parseValue(text, at);
        if (!(value instanceof Map) || at[0] != text.length()) {
            throw unsupported();
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> object = (Map<String, Object>) value;
        return object;
    }

    /** JSON value: object -> Map, array -> List, string -> String; strings with escapes are refused. */
    private static Object parseValue(String text, int[] at) throws DriveError {
        skipSpace(text, at);
        char c = at[0] < text.length() ? text.charAt(at[0]++) : 0;
        if (c == '"') {
            int end = text.indexOf('"', at[0]);
            if (end < 0 || text.substring(at[0], end).chars().anyMatch(d -> d == '\\' || d < 0x20)) {
                throw unsupported();
            }
            String string = text.substring(at[0], end);
            at[0] = end + 1;
            return string;
        }
        if (c != '{' && c != '[') {
            throw unsupported();
        }
        Map<String, Object> object = new LinkedHashMap<>();
        List<Object> array = new ArrayList<>();
        char close = c == '{' ? '}' : ']';
        skipSpace(text, at);
        if (at[0] < text.length() && text.charAt(at[0]) == close) {
            at[0]++;
        } else {
            while (true) {
                if (c == '{') {
                    Object key = parseValue(text, at);
                    skipSpace(text, at);
                    if (!(key instanceof String) || at[0] >= text.length() || text.charAt(at[0]++) != ':') {
                        throw unsupported();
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
                    throw unsupported();
                }
            }
        }
        return c == '{' ? object : array;
    }

    private static void skipSpace(String text, int[] at) {
        while (at[0] < text.length() && Character.isWhitespace(text.charAt(at[0]))) {
            at[0]++;
        }
    }
}

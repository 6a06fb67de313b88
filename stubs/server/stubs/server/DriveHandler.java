/*
 * A local replacement of the Google Drive v3 REST service (part of ReplacementServer), enough for what the Drive
 * client sends: files list (q by mimeType or by parent), create, update (metadata, and content by resumable
 * upload), delete and get?alt=media. It keeps its files and folders in memory.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Registered under "/drive/" and "/upload/drive/" (the client's root URL is the server's): metadata calls come
 * to /drive/v3/files[/id] and uploads to /upload/drive/v3/files[/id]. A resumable upload is opened with the
 * metadata (POST, or PATCH for an existing file) and its content arrives with PUT at the returned upload_id.
 */
public class DriveHandler implements HttpHandler {

    private static final String FILES = "drive/v3/files";
    private static final Pattern Q_MIME = Pattern.compile("mimeType\\s*=\\s*'([^']*)'");
    private static final Pattern Q_PARENT = Pattern.compile("'([^']*)'\\s+in\\s+parents");

    /** A file or folder as kept here. */
    public static final class Item {
        public final String id;
        public String name;
        public String mimeType = "application/octet-stream";
        public String parent;
        public byte[] content = new byte[0];

        Item(String id) {
            this.id = id;
        }

        String toJson() {
            List<String> parents = new ArrayList<>();
            if (parent != null)
                parents.add(parent);
            // A folder reports size "0" here, while Drive leaves size out for folders.
            return ReplacementServer.json("kind", "drive#file", "id", id, "name", name, "mimeType", mimeType,
                    "parents", parents, "size", String.valueOf(content.length));
        }
    }

    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Item> uploads = new HashMap<>();
    private int lastId;

    /**
     * Adds a file (or, with null content, a folder) to a folder, as if made earlier; for tests that need backups
     * in place. A null parent is the root.
     */
    public synchronized Item add(String parent, String name, byte[] content) {
        Item item = newItem();
        item.name = name;
        item.parent = parent;
        if (content == null)
            item.mimeType = "application/vnd.google-apps.folder";
        else
            item.content = content;
        return item;
    }

    public synchronized List<Item> list(String parent) {
        List<Item> found = new ArrayList<>();
        for (Item item : items.values())
            if (parent == null ? item.parent == null : parent.equals(item.parent))
                found.add(item);
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (method == null)
            method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        // Only q, alt and upload_id are read. The fields parameter is ignored, so every reply
        // carries all item fields; Drive returns only the fields asked for.
        Map<String, String> query = FormReader.query(exchange);
        boolean upload = path.startsWith("/upload/");
        int at = path.indexOf(FILES);
        if (at < 0) {
            error(exchange, 404, "Not found: " + path);
            return;
        }
        String rest = path.substring(at + FILES.length());
        String id = rest.length() > 1 ? rest.substring(1) : null;
        byte[] body = body(exchange);
        try {
            synchronized (this) {
                if (upload && "PUT".equals(method))
                    receiveUpload(exchange, query.get("upload_id"), body);
                else if (upload)
                    openUpload(exchange, id, body);
                else if (id == null && "GET".equals(method))
                    ReplacementServer.reply(exchange, 200, listJson(query.get("q")));
                else if (id == null && "POST".equals(method))
                    ReplacementServer.reply(exchange, 200, applyMetadata(newItem(), body).toJson());
                else if (!items.containsKey(id))
                    error(exchange, 404, "File not found: " + id);
                else if ("GET".equals(method) && "media".equals(query.get("alt")))
                    ReplacementServer.send(exchange, 200, items.get(id).content, "application/octet-stream");
                else if ("GET".equals(method))
                    ReplacementServer.reply(exchange, 200, items.get(id).toJson());
                else if ("PATCH".equals(method))
                    ReplacementServer.reply(exchange, 200, applyMetadata(items.get(id), body).toJson());
                else if ("DELETE".equals(method)) {
                    deleteTree(id);
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                } else
                    error(exchange, 405, "Method not allowed: " + method);
            }
        } catch (JSONException e) {
            error(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    /** Answers with the upload URL (Location) that the content is then PUT to. */
    private void openUpload(HttpExchange exchange, String id, byte[] body) throws IOException, JSONException {
        Item item = id == null ? new Item(null) : items.get(id);
        if (item == null) {
            error(exchange, 404, "File not found: " + id);
            return;
        }
        Item pending = new Item(id);
        applyMetadata(pending, body);
        pending.name = pending.name == null ? item.name : pending.name;
        pending.parent = pending.parent == null ? item.parent : pending.parent;
        String uploadId = "u" + (uploads.size() + 1) + "-" + System.nanoTime();
        uploads.put(uploadId, pending);
        String host = exchange.getRequestHeaders().getFirst("Host");
        exchange.getResponseHeaders().set("Location",
                "http://" + host + exchange.getRequestURI().getPath() + "?uploadType=resumable&upload_id=" + uploadId);
        ReplacementServer.send(exchange, 200, new byte[0], "application/json");
    }

    /**
     * Content-Range "bytes a-b/total" (or "bytes * /0" for an empty file): a chunk short of the total gets 308
     * and the range received so far; the last one stores the file.
     */
    private void receiveUpload(HttpExchange exchange, String uploadId, byte[] body) throws IOException {
        Item pending = uploads.get(uploadId);
        if (pending == null) {
            error(exchange, 404, "Upload not found: " + uploadId);
            return;
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(pending.content);
        joined.write(body);
        pending.content = joined.toByteArray();
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? "" : range.substring(range.indexOf('/') + 1);
        if (!total.equals("*") && !total.isEmpty() && Long.parseLong(total) > pending.content.length) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (pending.content.length - 1));
            exchange.sendResponseHeaders(308, -1);
            exchange.close();
            return;
        }
        uploads.remove(uploadId);
        Item item = pending.id == null ? newItem() : items.get(pending.id);
        item.name = pending.name;
        item.parent = pending.parent;
        item.mimeType = pending.mimeType;
        item.content = pending.content;
        ReplacementServer.reply(exchange, 200, item.toJson());
    }

    private Item newItem() {
        Item item = new Item("id" + (++lastId));
        items.put(item.id, item);
        return item;
    }

    private Item applyMetadata(Item item, byte[] body) throws JSONException {
        if (body.length == 0)
            return item;
        JSONObject metadata = new JSONObject(new String(body, StandardCharsets.UTF_8));
        item.name = metadata.optString("name", item.name);
        item.mimeType = metadata.optString("mimeType", item.mimeType);
        JSONArray parents = metadata.optJSONArray("parents");
        if (parents != null && parents.length() > 0)
            item.parent = parents.getString(0);
        return item;
    }

    private void deleteTree(String id) {
        items.remove(id);
        for (Item child : new ArrayList<>(items.values()))
            if (id.equals(child.parent))
                deleteTree(child.id);
    }

    /** Only the two filters the app uses: mimeType='x' and 'id' in parents (there is no trash). */
    private String listJson(String q) {
        Matcher mime = Q_MIME.matcher(q == null ? "" : q);
        Matcher parent = Q_PARENT.matcher(q == null ? "" : q);
        // Any other term in q, such as name = 'x', is ignored. The whole list comes in one page
        // with no nextPageToken; Drive applies the full query and pages the result.
        String wantMime = mime.find() ? mime.group(1) : null;
        String wantParent = parent.find() ? parent.group(1) : null;
        List<ReplacementServer.Raw> files = new ArrayList<>();
        for (Item item : items.values())
            if ((wantMime == null || wantMime.equals(item.mimeType))
                    && (wantParent == null || wantParent.equals(item.parent)))
                files.add(new ReplacementServer.Raw(item.toJson()));
        return ReplacementServer.json("kind", "drive#fileList", "files", files);
    }

    /** The client gzips its request bodies. */
    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream input = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
            input = new GZIPInputStream(input);
        try (InputStream in = input) {
            return in.readAllBytes();
        }
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        ReplacementServer.reply(exchange, status, ReplacementServer.json("error",
                new ReplacementServer.Raw(ReplacementServer.json("code", status, "message", message))));
    }
}

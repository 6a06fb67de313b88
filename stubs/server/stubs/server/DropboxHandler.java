/*
 * A local replacement of the Dropbox API v2 (part of ReplacementServer), enough for what the Dropbox client sends:
 * files/upload, files/list_folder (and /continue), files/download and files/delete_v2. The files are kept in a
 * folder of this machine.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Registered under "/dropbox/": the client's https://host/2/files/... calls arrive as /dropbox/2/files/....
 * Paths are matched without regard to case, as Dropbox does; "" is the root folder.
 */
public class DropboxHandler implements HttpHandler {

    private final File root;

    public DropboxHandler() {
        try {
            root = Files.createTempDirectory("dropbox").toFile();
            root.deleteOnExit();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder that holds the files. */
    public File getRoot() {
        return root;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().replaceFirst("^/dropbox/2/", "");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        try {
            synchronized (this) {
                switch (route) {
                    case "files/upload":
                        upload(exchange, argument(exchange), body);
                        break;
                    case "files/download":
                        download(exchange, argument(exchange));
                        break;
                    case "files/list_folder":
                        listFolder(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                        break;
                    case "files/list_folder/continue":
                        // list_folder gives everything at once, so there is never more
                        ReplacementServer.reply(exchange, 200, ReplacementServer.json("entries", new ArrayList<>(),
                                "cursor", "end", "has_more", false));
                        break;
                    case "files/delete_v2":
                        delete(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                        break;
                    default:
                        ReplacementServer.reply(exchange, 404, ReplacementServer.json("error_summary", "unknown route " + route));
                }
            }
        } catch (JSONException e) {
            ReplacementServer.reply(exchange, 400, ReplacementServer.json("error_summary", e.getMessage()));
        }
    }

    private void upload(HttpExchange exchange, JSONObject argument, byte[] body) throws IOException {
        File file = resolve(argument.optString("path"));
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
        Files.write(file.toPath(), body);
        ReplacementServer.reply(exchange, 200, metadata(file));
    }

    private void download(HttpExchange exchange, JSONObject argument) throws IOException {
        File file = resolve(argument.optString("path"));
        if (!file.isFile()) {
            notFound(exchange, "path");
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file));
        ReplacementServer.send(exchange, 200, content, "application/octet-stream");
    }

    private void listFolder(HttpExchange exchange, JSONObject argument) throws IOException {
        File folder = resolve(argument.optString("path"));
        File[] files = folder.listFiles();
        if (files == null) {
            notFound(exchange, "path");
            return;
        }
        List<ReplacementServer.Raw> entries = new ArrayList<>();
        for (File file : files) {
            entries.add(new ReplacementServer.Raw(metadata(file)));
        }
        ReplacementServer.reply(exchange, 200, ReplacementServer.json("entries", entries, "cursor", "end",
                "has_more", false));
    }

    private void delete(HttpExchange exchange, JSONObject argument) throws IOException {
        File file = resolve(argument.optString("path"));
        if (!file.exists() || file.equals(root)) {
            notFound(exchange, "path_lookup");
            return;
        }
        String metadata = metadata(file);
        deleteTree(file);
        ReplacementServer.reply(exchange, 200, ReplacementServer.json("metadata", new ReplacementServer.Raw(metadata)));
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        Files.delete(file.toPath());
    }

    /** Each folder of the path is found without regard to case; a missing one keeps the name given. */
    private File resolve(String path) {
        File file = root;
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            File found = new File(file, name);
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(name)) {
                        found = child;
                    }
                }
            }
            file = found;
        }
        return file;
    }

    private String metadata(File file) {
        String display = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        display = "/" + display;
        String lower = display.toLowerCase(Locale.ROOT);
        if (file.isDirectory()) {
            return ReplacementServer.json(".tag", "folder", "name", file.getName(), "id", "id:" + lower,
                    "path_lower", lower, "path_display", display);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String modified = format.format(new Date(file.lastModified()));
        return ReplacementServer.json(".tag", "file", "name", file.getName(), "id", "id:" + lower,
                "client_modified", modified, "server_modified", modified,
                "rev", String.format("%012x", file.lastModified()), "size", file.length(),
                "path_lower", lower, "path_display", display, "is_downloadable", true);
    }

    /** The call's argument comes in the Dropbox-API-Arg header. */
    private static JSONObject argument(HttpExchange exchange) throws JSONException {
        String argument = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        return new JSONObject(argument == null ? "{}" : argument);
    }

    /** Dropbox's error for a missing path: 409 with the route's error tag. */
    private static void notFound(HttpExchange exchange, String tag) throws IOException {
        ReplacementServer.reply(exchange, 409, ReplacementServer.json("error_summary", tag + "/not_found/",
                "error", new ReplacementServer.Raw(ReplacementServer.json(".tag", tag,
                        tag, new ReplacementServer.Raw(ReplacementServer.json(".tag", "not_found"))))));
    }
}

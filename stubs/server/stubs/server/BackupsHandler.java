/*
 * A local replacement of the app's backup server (part of ReplacementServer): under /backups/ it keeps each
 * user's backups (the JSON of every table the app uploads) in memory and answers search, list, upload,
 * download and delete in the JSON shapes the app reads.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every reply has "status" (1 done, 0 refused) and "message"; a refusal comes with an HTTP error status.
 */
public class BackupsHandler implements HttpHandler {

    public static final class Backup {
        public final String idBackup;
        public final String dateCreation;
        public final String createdIn;
        /** The JSON array of tables, as uploaded */
        public final String json;

        Backup(String idBackup, String createdIn, String json) {
            this.idBackup = idBackup;
            this.dateCreation = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            this.createdIn = createdIn;
            this.json = json;
        }
    }

    private final Map<String, Map<String, Backup>> users = new LinkedHashMap<>();

    /** The backups of a user, oldest first. */
    public synchronized List<Backup> backups(String idUser) {
        return new ArrayList<>(users.getOrDefault(idUser, new LinkedHashMap<>()).values());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String operation = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
        Map<String, String> query = FormReader.query(exchange);
        String idUser = query.getOrDefault("id_user", "");
        if (idUser.isEmpty()) {
            refuse(exchange, 400, "No user");
            return;
        }
        Map<String, Backup> backups = users.computeIfAbsent(idUser, key -> new LinkedHashMap<>());
        switch (operation) {
            case "search":
                done(exchange, "found", backups.isEmpty() ? 0 : 1);
                break;
            case "list": {
                List<ReplacementServer.Raw> content = new ArrayList<>();
                for (Backup backup : backups.values())
                    content.add(0, new ReplacementServer.Raw(ReplacementServer.json("id_backup", backup.idBackup,
                            "date_creation", backup.dateCreation, "created_in", backup.createdIn)));
                done(exchange, "content", content);
                break;
            }
            case "upload": {
                Map<String, FormReader.Part> form = FormReader.multipart(exchange);
                FormReader.Part json = form.get("backup");
                if (!form.containsKey("id_backup") || json == null || !json.text().startsWith("[")) {
                    refuse(exchange, 400, "The backup is missing");
                    return;
                }
                String idBackup = form.get("id_backup").text();
                backups.put(idBackup, new Backup(idBackup, text(form, "created_in"), json.text()));
                done(exchange, "id_backup", idBackup);
                break;
            }
            case "download": {
                Backup backup = backups.get(query.getOrDefault("id_backup", ""));
                if (backup == null)
                    refuse(exchange, 404, "The backup was not found");
                else
                    done(exchange, "content", new ReplacementServer.Raw(backup.json));
                break;
            }
            case "delete":
                backups.keySet().removeAll(Arrays.asList(query.getOrDefault("id_backup", "").split(",")));
                done(exchange, "found", backups.isEmpty() ? 0 : 1);
                break;
            default:
                refuse(exchange, 404, "Unknown operation");
        }
    }

    private static String text(Map<String, FormReader.Part> form, String name) {
        return form.containsKey(name) ? form.get(name).text() : "";
    }

    static void done(HttpExchange exchange, String key, Object value) throws IOException {
        ReplacementServer.reply(exchange, 200, ReplacementServer.json("status", 1, "success", true, "message", "", key, value));
    }

    static void refuse(HttpExchange exchange, int status, String message) throws IOException {
        ReplacementServer.reply(exchange, status, ReplacementServer.json("status", 0, "success", false, "message", message));
    }
}

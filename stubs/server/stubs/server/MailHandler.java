/*
 * A local replacement of the app's e-mail backup service and its mail sender (part of ReplacementServer): under
 * /mail/ it keeps e-mail accounts (password, daily backup switch, the backup files mailed to them) in memory,
 * and writes the mail it would send to an outbox folder: one folder per mail with mail.txt (recipient,
 * subject, attachment name, text) and the attachment.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class MailHandler implements HttpHandler {

    public static final class Account {
        public String password;
        public boolean daily;
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> dates = new LinkedHashMap<>();
    }

    /** Where the mail goes: 1/, 2/, ... in the order sent */
    public final File outbox;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Random random = new Random();
    private int mails;

    public MailHandler() {
        try {
            outbox = Files.createTempDirectory("outbox").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized Account account(String email) {
        return accounts.get(email);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String operation = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
        Map<String, String> query = FormReader.query(exchange);
        String email = query.getOrDefault("email", "");
        Account account = accounts.get(email);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            BackupsHandler.refuse(exchange, 400, "This is not an e-mail address");
            return;
        }
        switch (operation) {
            case "check":
                BackupsHandler.done(exchange, "found", account == null ? 0 : 1);
                return;
            case "password":
            case "send_password":
                // "password" opens an account for a new address; "send_password" only reminds a known one
                if (account == null && operation.equals("send_password")) {
                    BackupsHandler.refuse(exchange, 404, "No backups are kept for this e-mail");
                    return;
                }
                account = open(email);
                mail(email, "Your password for your backups", "Password: " + account.password, null, null);
                BackupsHandler.done(exchange, "found", 1);
                return;
            case "send_file": {
                FormReader.Part file = FormReader.multipart(exchange).get("file");
                if (file == null || file.fileName == null) {
                    BackupsHandler.refuse(exchange, 400, "The file is missing");
                    return;
                }
                account = open(email);
                String id = account.files.size() + 1 + "_" + file.fileName;
                account.files.put(id, file.data);
                account.dates.put(id, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                mail(email, "Backup " + file.fileName, "Your backup is attached.", file.fileName, file.data);
                BackupsHandler.done(exchange, "id_backup", id);
                return;
            }
        }
        // The rest is for the account's owner
        if (account == null) {
            BackupsHandler.refuse(exchange, 404, "No backups are kept for this e-mail");
            return;
        }
        if (!account.password.equals(query.get("password"))) {
            BackupsHandler.refuse(exchange, 401, "Wrong password");
            return;
        }
        switch (operation) {
            case "access": {
                List<ReplacementServer.Raw> content = new ArrayList<>();
                for (String id : account.files.keySet())
                    content.add(0, new ReplacementServer.Raw(ReplacementServer.json("id_backup", id, "date_creation",
                            account.dates.get(id), "created_in", id.substring(id.indexOf('_') + 1), "is_file", true)));
                ReplacementServer.reply(exchange, 200, ReplacementServer.json("status", 1, "success", true, "message", "",
                        "daily", account.daily ? 1 : 0, "content", content));
                break;
            }
            case "daily":
                account.daily = "1".equals(query.get("daily"));
                BackupsHandler.done(exchange, "daily", account.daily ? 1 : 0);
                break;
            case "file": {
                byte[] data = account.files.get(query.getOrDefault("id_backup", ""));
                if (data == null) {
                    BackupsHandler.refuse(exchange, 404, "The backup was not found");
                    return;
                }
                ReplacementServer.send(exchange, 200, data, "application/octet-stream");
                break;
            }
            default:
                BackupsHandler.refuse(exchange, 404, "Unknown operation");
        }
    }

    private Account open(String email) {
        return accounts.computeIfAbsent(email, key -> {
            Account account = new Account();
            account.password = String.format(Locale.US, "%06d", random.nextInt(1000000));
            return account;
        });
    }

    private void mail(String to, String subject, String text, String attachment, byte[] data) throws IOException {
        File folder = new File(outbox, String.valueOf(++mails));
        Files.createDirectories(folder.toPath());
        String mail = "To: " + to + "\nSubject: " + subject + "\nAttachment: " + (attachment == null ? "" : attachment)
                + "\n\n" + text + "\n";
        Files.write(new File(folder, "mail.txt").toPath(), mail.getBytes(StandardCharsets.UTF_8));
        if (attachment != null)
            Files.write(new File(folder, attachment).toPath(), data);
    }
}

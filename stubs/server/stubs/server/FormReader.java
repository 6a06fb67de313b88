/*
 * Part of the local replacement server (ReplacementServer): reads what the app sends to the backup and mail
 * replacements, the query of a URL and the fields and files of a multipart/form-data body.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class FormReader {

    private FormReader() {
    }

    /** One field of a form; fileName is null for a text field. */
    public static final class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The parts of a multipart/form-data body by field name; empty for any other body. */
    public static Map<String, Part> multipart(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (type == null || !type.contains("boundary="))
            return parts;
        // ISO-8859-1 maps each byte to one char and back, so files come through unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n"))
                continue;
            String headers = part.substring(0, end);
            String name = attribute(headers, "name");
            if (name != null)
                parts.put(name, new Part(attribute(headers, "filename"),
                        part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        int start = headers.indexOf(" " + key + "=\"");
        if (start < 0)
            start = headers.indexOf(";" + key + "=\"");
        if (start < 0)
            return null;
        start += key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}

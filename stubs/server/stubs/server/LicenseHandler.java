/*
 * A local replacement of the app's licence service (part of ReplacementServer): POST /license with
 * {"license_key": ...} always answers that the key was not found. No key is valid here.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class LicenseHandler implements HttpHandler {

    public static final String MESSAGE = "This licence key does not exist.";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            ReplacementServer.reply(exchange, 405, ReplacementServer.json("error", "POST only"));
            return;
        }
        exchange.getRequestBody().readAllBytes();
        ReplacementServer.reply(exchange, 200, ReplacementServer.json("found", false, "message", MESSAGE));
    }
}

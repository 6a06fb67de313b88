/*
 * A local replacement of the app's location service (part of ReplacementServer): GET /location gives the city and
 * country code of the calling address, looked up in its own table.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The client's address is the X-Forwarded-For header when a caller sets one, else the socket's remote address.
 * Loopback callers get the city the server was started with; other addresses must be added with
 * {@link #add(String, String, String)}, and an unknown one gets 404 with empty fields.
 */
public class LocationHandler implements HttpHandler {

    private static final String LOOPBACK = "loopback";
    private final Map<String, String[]> places = new HashMap<>();

    public LocationHandler(String city, String countryCode) {
        add(LOOPBACK, city, countryCode);
    }

    public synchronized LocationHandler add(String address, String city, String countryCode) {
        places.put(address, new String[]{city, countryCode});
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            ReplacementServer.reply(exchange, 405, ReplacementServer.json("error", "GET only"));
            return;
        }
        String address = exchange.getRequestHeaders().getFirst("X-Forwarded-For");
        if (address == null)
            address = exchange.getRemoteAddress().getAddress().getHostAddress();
        String[] place = find(address.trim());
        if (place == null)
            ReplacementServer.reply(exchange, 404, ReplacementServer.json("city", "", "country_code", ""));
        else
            ReplacementServer.reply(exchange, 200, ReplacementServer.json("city", place[0], "country_code", place[1]));
    }

    private synchronized String[] find(String address) {
        String[] place = places.get(address);
        if (place == null && isLoopback(address))
            place = places.get(LOOPBACK);
        return place;
    }

    private static boolean isLoopback(String address) {
        // Only literal addresses are checked, so no name lookup happens here
        if (!address.matches("[0-9.]+|[0-9a-fA-F:]+"))
            return "localhost".equals(address);
        try {
            return InetAddress.getByName(address).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }
}

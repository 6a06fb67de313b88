/*
 * A local replacement of the app's exchange-rate service (part of ReplacementServer): GET /rates?from=X&to=Y gives the
 * value of one X in Y, from a fixed table of rates per US dollar that this server holds.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

/**
 * Cross rates are worked out through the dollar: rate(X to Y) = perDollar(Y) / perDollar(X), six significant digits.
 * The reply is {"status":1,"success":true,"from":X,"to":Y,"rate":"..."}; an unknown code gets 404 with status 0 and a
 * message.
 */
public class RatesHandler implements HttpHandler {

    private final Map<String, BigDecimal> perDollar = new HashMap<>();

    public RatesHandler() {
        String[] table = {
                "USD", "1", "EUR", "0.92", "GBP", "0.79", "CHF", "0.88", "CAD", "1.36", "AUD", "1.52",
                "NZD", "1.64", "JPY", "150", "CNY", "7.2", "HKD", "7.8", "INR", "83", "KRW", "1330",
                "SGD", "1.34", "MXN", "17", "BRL", "5", "ARS", "850", "CLP", "950", "COP", "3900",
                "PEN", "3.75", "UYU", "39", "GTQ", "7.8", "CRC", "515", "DOP", "59", "PYG", "7300",
                "BOB", "6.9", "SEK", "10.4", "NOK", "10.6", "DKK", "6.9", "PLN", "4", "CZK", "23",
                "HUF", "360", "RUB", "92", "TRY", "31", "ZAR", "18.8", "ILS", "3.6", "AED", "3.67",
                "SAR", "3.75", "EGP", "31", "PHP", "56", "THB", "36", "IDR", "15700", "VND", "24500"};
        for (int i = 0; i + 1 < table.length; i += 2)
            put(table[i], table[i + 1]);
    }

    private void put(String isoCode, String unitsPerDollar) {
        perDollar.put(isoCode, new BigDecimal(unitsPerDollar));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = FormReader.query(exchange);
        String from = query.getOrDefault("from", "").toUpperCase();
        String to = query.getOrDefault("to", "").toUpperCase();
        BigDecimal rate = rate(from, to);
        if (rate == null)
            ReplacementServer.reply(exchange, 404, ReplacementServer.json("status", 0, "success", false,
                    "message", "No rate for " + from + " to " + to));
        else
            ReplacementServer.reply(exchange, 200, ReplacementServer.json("status", 1, "success", true,
                    "from", from, "to", to, "rate", rate.stripTrailingZeros().toPlainString()));
    }

    private synchronized BigDecimal rate(String from, String to) {
        BigDecimal fromPerDollar = perDollar.get(from);
        BigDecimal toPerDollar = perDollar.get(to);
        if (fromPerDollar == null || toPerDollar == null)
            return null;
        return toPerDollar.divide(fromPerDollar, new MathContext(6));
    }
}

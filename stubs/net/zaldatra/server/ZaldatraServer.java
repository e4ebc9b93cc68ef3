/*
 * Stand-in for the Zaldatra ad server, which can't be had here. It serves each unit's mediation
 * configuration from a folder of unit files (<unit id>.json: adType, currencyName,
 * currencyAmount, and networks in order with id, key and credentials), adding a fresh transaction
 * id and a tracking URL at itself, and prints each tracking request it gets. An unknown unit gets
 * 404 with a message. Run on its own: ZaldatraServer [units folder] [port].
 */
package net.zaldatra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ZaldatraServer {
    /** The port that the SDK's default setting, zaldatra_server_url, points at. */
    public static final int PORT = 8620;

    private final File mUnits;
    private final HttpServer mServer;
    private final List<Map<String, String>> mTracking = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public ZaldatraServer(File units, int port) throws IOException {
        mUnits = units;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/config", this::config);
        mServer.createContext("/tracking", this::tracking);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The parameters of each tracking request, in the order they came. */
    public List<Map<String, String>> tracking() {
        return mTracking;
    }

    private void config(HttpExchange exchange) throws IOException {
        String unitId = query(exchange).get("unit_id");
        File file = new File(mUnits, unitId + ".json");
        if (unitId == null || !file.isFile()) {
            answer(exchange, 404, "Unknown unit: " + unitId);
            return;
        }
        String unit = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        String trackingUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/tracking";
        answer(exchange, 200, "{\"transactionId\":\"" + UUID.randomUUID() + "\",\"trackingUrl\":\"" + trackingUrl
                + "\"," + unit.substring(unit.indexOf('{') + 1));
    }

    private void tracking(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = query(exchange);
        System.out.println("[server] tracking " + parameters);
        mTracking.add(parameters);
        answer(exchange, 200, "OK");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return parameters;
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) continue;
            parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return parameters;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        File units = new File(args.length > 0 ? args[0] : "stubs/units");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        new ZaldatraServer(units, port).start();
        System.out.println("[server] Zaldatra stand-in server on 127.0.0.1:" + port + ", units in " + units);
    }
}

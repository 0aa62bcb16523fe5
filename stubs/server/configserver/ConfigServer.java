/*
 * Stand-in for the app's remote config server: a small HTTP server on 127.0.0.1 that answers
 * GET /api/config/js (the call of net/Api.fetchJs, e.g. ?clientId=..&vn=21) with the JSON of a
 * data file (a JsBean: code, data {data [{domain, js}], sites, hotQuery, ads}). The file is read
 * on every request, so it can be edited while the server runs; every other path answers 404.
 *
 * Run:   java stubs/server/configserver/ConfigServer.java [port] [data-file]
 *        (defaults: port 8089, data file stubs/server/config.json; port 0 picks a free port)
 * Tests: HttpServer server = ConfigServer.start(0, dataFile); ... server.stop(0);
 */

package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {
    public static final String CONFIG_PATH = "/api/config/js";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/config.json");
        HttpServer server = start(port, dataFile);
        System.out.println("config server on http://127.0.0.1:" + server.getAddress().getPort()
                + CONFIG_PATH + " serving " + dataFile.toAbsolutePath());
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) and returns it, already running. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, dataFile));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path dataFile) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod()) || !CONFIG_PATH.equals(path)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body;
            try {
                body = Files.readAllBytes(dataFile);
            } catch (IOException e) {
                send(exchange, 500, "text/plain", ("cannot read " + dataFile + ": " + e)
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", body);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * A small replacement for the maker's game-test and promotion servers, which can't be had here:
 * one HTTP server on loopback answering from its own data folder (stubs/server-data).
 *   GET /gametest/admob?package=P  "1" when P is listed in gametest-packages.txt, else "0"
 *   GET /promo?package=P           {"link": ..., "image": ...} from promo.properties
 *   GET /promo/NAME                a file of the data folder (the promotion's image)
 * Run: java FenvabexStubServer [port] [data folder]; the default port is the manifest's 18480.
 */
package com.fenvabex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class FenvabexStubServer {
    public static final int PORT = 18480;
    private final HttpServer server;

    private FenvabexStubServer(int port, final File data) throws IOException {
        final Set<String> testPackages = new HashSet<>();
        for (String line : Files.readAllLines(new File(data, "gametest-packages.txt").toPath())) {
            if (!line.isBlank() && !line.startsWith("#")) testPackages.add(line.trim());
        }
        final Properties promo = new Properties();
        try (FileReader reader = new FileReader(new File(data, "promo.properties"))) {
            promo.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gametest/admob", exchange ->
                answer(exchange, 200, testPackages.contains(query(exchange)) ? "1" : "0"));
        server.createContext("/promo", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/promo")) {
                String image = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/promo/"
                        + promo.getProperty("image");
                answer(exchange, 200, "{\"link\":\"" + promo.getProperty("link") + "\",\"image\":\"" + image + "\"}");
                return;
            }
            File file = new File(data, path.substring("/promo/".length()));
            if (file.getName().isEmpty() || !file.getParentFile().equals(data) || !file.isFile()) {
                answer(exchange, 404, "not found");
                return;
            }
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        });
        server.start();
    }

    public static FenvabexStubServer start(int port, File data) throws IOException {
        return new FenvabexStubServer(port, data.getAbsoluteFile());
    }

    public void stop() {
        server.stop(0);
    }

    private static String query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        return query != null && query.startsWith("package=") ? query.substring("package=".length()) : "";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, new File(args.length > 1 ? args[1] : "stubs/server-data"));
        System.out.println("Fenvabex stub server on 127.0.0.1:" + port);
    }
}

// Stand-in (stubs/) for the ad SDK's own server, which cannot be had: it answers the paths that the
// SDK and the controller script call, from the files in stubs/data/ad, on 127.0.0.1.
// "{base}" in those files becomes this server's own address. Gzipped log posts are unpacked and
// kept; GET on the same path reads them back.
// Start: java stubs/server/stubserver/AdServer.java [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public class AdServer {
    public final HttpServer server;
    public final Path dataDir;
    public final String base;
    /** The unpacked bodies of the log posts, oldest first. */
    public final List<String> logs = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        AdServer adServer = new AdServer(port, Paths.get("stubs", "data", "ad"));
        System.out.println("Ad server on " + adServer.base);
    }

    public AdServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            if (path.equals("/api/init")) {
                send(exchange, 200, "application/json", file("config.json"));
            } else if (path.equals("/api/scripts")) {
                String scripts = "{\"controller.html\":" + quote(file("controller.html"))
                        + ",\"tag.html\":" + quote(file("tag.html"))
                        + ",\"player.html\":" + quote(file("player.html")) + "}";
                send(exchange, 200, "application/json", scripts);
            } else if (path.equals("/api/publications")) {
                send(exchange, 200, "application/json", file("publications.json"));
            } else if (path.equals("/api/ad")) {
                String type = query == null ? "" : query.replaceAll(".*\\btype=([a-z]+).*", "$1");
                exchange.getResponseHeaders().set("X-Pricing-CPM", "1.25");
                send(exchange, 200, "application/json", file("ad-" + type + ".json"));
            } else if (path.equals("/api/logs/errors/native")) {
                if (exchange.getRequestMethod().equals("POST")) {
                    try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                        logs.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                    send(exchange, 200, "application/json", "{\"status\":\"ok\"}");
                } else {
                    send(exchange, 200, "application/json", "[" + String.join(",", logs) + "]");
                }
            } else if (path.endsWith(".png")) {
                sendImage(exchange, path.contains("icon") ? new Color(0x1E88E5) : new Color(0x43A047));
            } else if (path.startsWith("/ads/")) {
                String name = path.substring("/ads/".length());
                send(exchange, 200, name.endsWith(".xml") ? "application/xml" : "text/html", file(name));
            } else if (path.startsWith("/track/")) {
                send(exchange, 200, "text/plain", "ok");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (java.nio.file.NoSuchFileException e) {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private String file(String name) throws IOException {
        Path p = dataDir.resolve(name).normalize();
        if (!p.startsWith(dataDir.normalize())) throw new java.nio.file.NoSuchFileException(name);
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8).replace("{base}", base);
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** A plain one-colour placeholder image for native ad assets. */
    private static void sendImage(HttpExchange exchange, Color color) throws IOException {
        BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 80, 80);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

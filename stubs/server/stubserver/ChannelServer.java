// Stand-in (stubs/) for the channel list server that the app's MainActivity asks: serves
// stubs/data/channels.json at /channels.json on 127.0.0.1. Start: java stubs/server/stubserver/ChannelServer.java [port]
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ChannelServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port, Paths.get("stubs", "data"));
        System.out.println("Channel server on http://127.0.0.1:" + port + "/channels.json");
    }

    public static HttpServer start(int port, final Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/channels.json", exchange -> {
            byte[] body = Files.readAllBytes(dataDir.resolve("channels.json"));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}

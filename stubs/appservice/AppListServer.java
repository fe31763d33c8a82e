/*
 * Stand-in for the app service behind AppConfig.serviceUrl, an outside server that can't be had
 * here: an HTTP server on 127.0.0.1 that answers any request on /app_service with the list in
 * app-list.json ("{base}" becomes its own address) and serves the placeholder icons under /icons/.
 * Run it alone with: java -cp target/classes appservice.AppListServer [port]
 */
package appservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AppListServer {
    private final HttpServer server;

    private AppListServer(HttpServer server) {
        this.server = server;
    }

    public static AppListServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AppListServer stub = new AppListServer(server);
        server.createContext("/app_service", exchange -> stub.reply(exchange, "application/json",
                new String(read("app-list.json"), StandardCharsets.UTF_8).replace("{base}", stub.base()).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/icons/", exchange -> stub.reply(exchange, "image/png", read(exchange.getRequestURI().getPath().substring(1))));
        server.start();
        return stub;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The address to set as AppConfig.serviceUrl.
     */
    public String url() {
        return base() + "/app_service";
    }

    public void stop() {
        server.stop(0);
    }

    private void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = AppListServer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void main(String[] args) throws IOException {
        AppListServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("app service stand-in at " + stub.url());
    }
}

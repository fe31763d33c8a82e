/*
 * Stand-in for the live service behind com.rd.auth.LiveUtils, an outside server that can't be
 * had here: an HTTP server on 127.0.0.1 that keeps each live's status and answers LiveUtils'
 * calls under /api/live/ (setliveid, getinfo, getuserinfo, getliveuser, getuploadpath, and upload
 * for the files posted to the upload path), each with {"code": 200, "data": ...}. It remembers
 * the headers of the last request, so the signing can be seen.
 */
package liveservice;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LiveServer {
    private final HttpServer server;
    /** each live's status: 2 reconnecting, 3 pausing, 4 ended, ... */
    public final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /** the bytes uploaded for each live */
    public final Map<String, Integer> uploads = new ConcurrentHashMap<>();
    public volatile Headers lastHeaders;

    private LiveServer(HttpServer server) {
        this.server = server;
    }

    public static LiveServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        LiveServer live = new LiveServer(server);
        server.createContext("/api/live/", live::handle);
        server.start();
        return live;
    }

    /**
     * The address to set as LiveUtils.baseUrl.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/live/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        lastHeaders = exchange.getRequestHeaders();
        String call = exchange.getRequestURI().getPath().substring("/api/live/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Object data;
        try {
            Map<String, String> params = type.startsWith("application/json") ? json(body) : type.startsWith("multipart") ? new HashMap<>() : form(body);
            switch (call) {
                case "setliveid":
                    statuses.put(params.get("liveid"), Integer.parseInt(params.get("status")));
                    data = JSONObject.NULL;
                    break;
                case "getinfo":
                    data = info(params.get("liveid"));
                    break;
                case "getuserinfo":
                    data = new JSONObject().put("uid", params.get("uid")).put("lives", lives());
                    break;
                case "getliveuser":
                    data = lives();
                    break;
                case "getuploadpath":
                    data = new JSONObject().put("path", baseUrl() + "upload?liveid=" + params.get("liveid"));
                    break;
                case "upload":
                    String query = exchange.getRequestURI().getQuery();
                    uploads.merge(query == null ? "" : query.substring(query.indexOf('=') + 1), body.length, Integer::sum);
                    data = JSONObject.NULL;
                    break;
                default:
                    reply(exchange, 404, new JSONObject().put("code", 404).put("message", "no such call: " + call));
                    return;
            }
            reply(exchange, 200, new JSONObject().put("code", 200).put("data", data));
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private JSONObject info(String liveId) throws JSONException {
        return new JSONObject().put("liveid", liveId).put("status", statuses.getOrDefault(liveId, 0));
    }

    private JSONArray lives() throws JSONException {
        JSONArray lives = new JSONArray();
        for (String id : statuses.keySet()) lives.put(info(id));
        return lives;
    }

    private static Map<String, String> json(byte[] body) throws JSONException {
        JSONObject object = new JSONObject(new String(body, StandardCharsets.UTF_8));
        Map<String, String> params = new HashMap<>();
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, object.getString(key));
        }
        return params;
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int code, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

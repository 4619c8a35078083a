// Stand-in for the outside servers the app talks to, a small working replacement on this
// machine: the Gmail API endpoints the mail code calls. It keeps what it is sent and answers from
// what it keeps. The auth stand-in's tokens ("token-<account>") name the account of a request.
// Start it with `java stubserver.StubServer [port]` or from a test; a setting points the app at url().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class StubServer {
    private final HttpServer http;
    private final Gson gson = new Gson();
    /** The raw MIME text of each mail sent, per account. */
    public final Map<String, List<String>> sentMail = new ConcurrentHashMap<>();

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/gmail/v1/users/", this::gmail);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void gmail(HttpExchange exchange) throws IOException {
        String account = account(exchange);
        String path = exchange.getRequestURI().getPath();
        if (account == null) {
            answer(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Login required\"}}");
        } else if (path.endsWith("/messages/send") && exchange.getRequestMethod().equals("POST")) {
            JsonObject message = gson.fromJson(read(exchange), JsonObject.class);
            String raw = new String(Base64.getUrlDecoder().decode(message.get("raw").getAsString()), StandardCharsets.UTF_8);
            List<String> mails = sentMail.computeIfAbsent(account, a -> new ArrayList<>());
            mails.add(raw);
            answer(exchange, 200, "{\"id\":\"" + mails.size() + "\",\"labelIds\":[\"SENT\"]}");
        } else if (path.endsWith("/labels")) {
            answer(exchange, 200, "{\"labels\":[{\"id\":\"INBOX\",\"name\":\"INBOX\"},{\"id\":\"SENT\",\"name\":\"SENT\"}]}");
        } else {
            answer(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
        }
    }

    /** The account the request's bearer token names, or null without one. */
    private static String account(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String prefix = "Bearer token-";
        return authorization != null && authorization.startsWith(prefix) ? authorization.substring(prefix.length()) : null;
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream body = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) body = new GZIPInputStream(body);
        return new String(body.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + server.url());
    }
}

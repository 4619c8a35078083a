// Stand-in for the outside servers the app talks to, a small working replacement on this
// machine: the Gmail API endpoints the mail code calls, the Dropbox file endpoints the backup
// code calls (upload, list_folder, download, per account token), and the sync server (Google login,
// registration id update, and the sync exchange: it keeps each user's reminders and categories and
// answers with what changed since the client's marks). It keeps what it is sent and answers from what
// it keeps. The auth stand-in's tokens ("token-<account>") name the account of a request.
// Start it with `java stubserver.StubServer [port]` or from a test; a setting points the app at url().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class StubServer {
    private final HttpServer http;
    private final Gson gson = new Gson();
    /** The raw MIME text of each mail sent, per account. */
    public final Map<String, List<String>> sentMail = new ConcurrentHashMap<>();
    /** The files uploaded to Dropbox, per account token and path. */
    public final Map<String, Map<String, byte[]>> dropboxFiles = new ConcurrentHashMap<>();
    /** Sync users by email: their login answer (email, name, picture, api_token). */
    public final Map<String, JsonObject> syncUsers = new ConcurrentHashMap<>();
    /** The registration ids each sync user's devices sent. */
    public final Map<String, List<String>> registrationIds = new ConcurrentHashMap<>();
    /** Each sync user's reminders and categories, by kind ("reminders", "categories") and uid. */
    public final Map<String, Map<String, Map<String, JsonObject>>> syncData = new ConcurrentHashMap<>();
    private static final int SYNC_PAGE = 100;
    private static final DateTimeFormatter SYNC_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/gmail/v1/users/", this::gmail);
        http.createContext("/2/files/", this::dropbox);
        http.createContext("/api/v1.0/", this::sync);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void gmail(HttpExchange exchange) throws IOException {
        // Any bearer token of the form token-<account> is accepted and names the account, while
        // Gmail checks an OAuth access token instead.
        String account = account(exchange);
        String path = exchange.getRequestURI().getPath();
        if (account == null) {
            answer(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Login required\"}}");
        } else if (path.endsWith("/messages/send") && exchange.getRequestMethod().equals("POST")) {
            JsonObject message = gson.fromJson(read(exchange), JsonObject.class);
            String raw = new String(Base64.getUrlDecoder().decode(message.get("raw").getAsString()), StandardCharsets.UTF_8);
            List<String> mails = sentMail.computeIfAbsent(account, a -> new ArrayList<>());
            mails.add(raw);
            // The message id is the count of mails this account has sent, and the answer has no
            // threadId, which Gmail's send answer carries.
            answer(exchange, 200, "{\"id\":\"" + mails.size() + "\",\"labelIds\":[\"SENT\"]}");
        } else if (path.endsWith("/labels")) {
            // Every account gets the same two labels, with only id and name, while Gmail lists the
            // account's own labels with their type and more fields.
            answer(exchange, 200, "{\"labels\":[{\"id\":\"INBOX\",\"name\":\"INBOX\"},{\"id\":\"SENT\",\"name\":\"SENT\"}]}");
        } else {
            answer(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
        }
    }

    private void dropbox(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            answer(exchange, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
            return;
        }
        // Any bearer token is accepted, and each distinct token gets its own file store, while
        // Dropbox rejects tokens it did not issue.
        Map<String, byte[]> files = dropboxFiles.computeIfAbsent(authorization, a -> new ConcurrentHashMap<>());
        String endpoint = exchange.getRequestURI().getPath().substring("/2/files/".length());
        String argument = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        if (endpoint.equals("upload")) {
            String path = gson.fromJson(argument, JsonObject.class).get("path").getAsString();
            byte[] content = exchange.getRequestBody().readAllBytes();
            // An upload always replaces a file whose path matches ignoring case, whatever mode the
            // argument asks for, while Dropbox's default add mode reports a conflict instead.
            files.keySet().removeIf(p -> p.equalsIgnoreCase(path));
            files.put(path, content);
            answer(exchange, 200, gson.toJson(fileMetadata(path, content.length)));
        } else if (endpoint.equals("list_folder")) {
            // Every file whose path starts with the folder is listed, subfolders included, with no
            // folder entries and the recursive argument ignored, while Dropbox lists only the
            // folder's direct children unless recursive is true.
            String folder = gson.fromJson(read(exchange), JsonObject.class).get("path").getAsString().toLowerCase() + "/";
            com.google.gson.JsonArray entries = new com.google.gson.JsonArray();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                if (file.getKey().toLowerCase().startsWith(folder)) entries.add(fileMetadata(file.getKey(), file.getValue().length));
            }
            JsonObject listing = new JsonObject();
            listing.add("entries", entries);
            // The whole listing comes in one page, while Dropbox may split a listing and set
            // has_more with a cursor for list_folder/continue.
            listing.addProperty("cursor", "end");
            listing.addProperty("has_more", false);
            answer(exchange, 200, gson.toJson(listing));
        } else if (endpoint.equals("download")) {
            String path = gson.fromJson(argument, JsonObject.class).get("path").getAsString();
            byte[] content = files.entrySet().stream().filter(f -> f.getKey().equalsIgnoreCase(path))
                    .map(Map.Entry::getValue).findFirst().orElse(null);
            if (content == null) {
                answer(exchange, 409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
                return;
            }
            exchange.getResponseHeaders().set("Dropbox-API-Result", gson.toJson(fileMetadata(path, content.length)));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(content);
            }
        } else {
            answer(exchange, 404, "{\"error_summary\":\"not_found/\"}");
        }
    }

    private void sync(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = gson.fromJson(read(exchange), JsonObject.class);
        if (path.endsWith("/users/logingooglev2")) {
            String email = body.get("email").getAsString();
            if (!("token-" + email).equals(body.get("id_token").getAsString())) {
                answer(exchange, 401, "{\"error\":\"invalid id token\"}");
                return;
            }
            JsonObject user = syncUsers.computeIfAbsent(email, e -> {
                JsonObject created = new JsonObject();
                created.addProperty("email", e);
                created.addProperty("name", body.get("fullname").getAsString());
                created.addProperty("picture", "");
                created.addProperty("api_token", UUID.randomUUID().toString());
                return created;
            });
            registrationIds.computeIfAbsent(email, e -> new ArrayList<>()).add(body.get("regid").getAsString());
            answer(exchange, 200, gson.toJson(user));
            return;
        }
        String email = syncUser(exchange);
        if (email == null) {
            answer(exchange, 401, "{\"error\":\"login required\"}");
        } else if (path.endsWith("/users/updateregid")) {
            List<String> ids = registrationIds.computeIfAbsent(email, e -> new ArrayList<>());
            if (body.has("reg_id_old")) ids.remove(body.get("reg_id_old").getAsString());
            ids.add(body.get("reg_id_new").getAsString());
            answer(exchange, 200, "{\"status\":\"ok\"}");
        } else if (path.endsWith("/reminders/sync")) {
            Map<String, Map<String, JsonObject>> data = syncData.computeIfAbsent(email, e -> new ConcurrentHashMap<>());
            boolean ignoreDeleted = body.has("ignore_deleted");
            JsonObject reply = new JsonObject();
            boolean more = false;
            for (String[] kind : new String[][] {{"categories", "last_modified_category"}, {"reminders", "last_modified_reminders"}}) {
                Map<String, JsonObject> stored = data.computeIfAbsent(kind[0], k -> new ConcurrentHashMap<>());
                JsonArray answerItems = new JsonArray();
                for (JsonElement sent : body.getAsJsonArray(kind[0])) {
                    JsonObject item = sent.getAsJsonObject();
                    stored.put(item.get("uid").getAsString(), item);
                    answerItems.add(item);
                }
                Instant mark = syncDate(body.get(kind[1]).getAsString());
                List<JsonObject> changed = new ArrayList<>();
                for (JsonObject item : stored.values()) {
                    boolean deleted = "1".equals(item.get("is_deleted").getAsString()) || "true".equals(item.get("is_deleted").getAsString());
                    if (!answerItems.contains(item) && !syncDate(item.get("last_modified").getAsString()).isBefore(mark)
                            && !(ignoreDeleted && deleted)) {
                        changed.add(item);
                    }
                }
                changed.sort(Comparator.comparing(item -> syncDate(item.get("last_modified").getAsString())));
                more |= changed.size() > SYNC_PAGE;
                changed.stream().limit(SYNC_PAGE).forEach(answerItems::add);
                reply.add(kind[0], answerItems);
            }
            reply.addProperty("has_more_data", more);
            answer(exchange, 200, gson.toJson(reply));
        } else {
            answer(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** The sync user that the request's Basic authorization (email:api_token) names, or null. */
    private String syncUser(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JsonObject user = syncUsers.get(credentials[0]);
        return user != null && credentials.length == 2 && user.get("api_token").getAsString().equals(credentials[1]) ? credentials[0] : null;
    }

    private static Instant syncDate(String date) {
        try {
            return OffsetDateTime.parse(date, SYNC_DATE).toInstant();
        } catch (RuntimeException e) {
            return Instant.MIN;
        }
    }

    private static JsonObject fileMetadata(String path, long size) {
        JsonObject file = new JsonObject();
        file.addProperty(".tag", "file");
        file.addProperty("name", path.substring(path.lastIndexOf('/') + 1));
        file.addProperty("id", "id:" + Integer.toHexString(path.hashCode()));
        // Every file gets the same fixed timestamps and revision, while Dropbox reports each
        // file's own times and a revision that changes with each upload.
        file.addProperty("client_modified", "2026-01-01T00:00:00Z");
        file.addProperty("server_modified", "2026-01-01T00:00:00Z");
        file.addProperty("rev", "0123456789abcdef");
        file.addProperty("size", size);
        file.addProperty("path_lower", path.toLowerCase());
        file.addProperty("path_display", path);
        return file;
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

/*
 * Stand-in for the shop's cash server (CSrest), which is not available here.
 *
 * It serves, under http://127.0.0.1:<port>/CSrest/rest/, the part of the CSrest API that
 * SCO Assistant calls through its Retrofit client (su.obvaza.sco.http.client.CashServerApi):
 *
 *   POST v2/login                        body {"login","password"} -> the user with its userRights
 *                                        (map right name -> {rightOrder, typeUserRight, value}), or 401
 *   POST v2/shops/find?converterType=X   body {"filter": {field: StringFilter}} -> JSON array of shops
 *   POST v2/cashes/find?converterType=X  body {"filter": {field: StringFilter}} -> JSON array of registers
 *   GET  system/info                     -> {"date": "yyyy-MM-dd"} (today, or the --date given)
 *
 * A StringFilter is {"values": [...], "exclude": bool, "useRegex": bool, "objectType": "STRING"}.
 * An object matches when it matches every filter: the field's value (numbers in their string form)
 * equals one of the values (or fully matches one of them as a regex when useRegex); exclude inverts.
 * converterType (SHORT / PLAIN) is accepted but every field is always returned.
 * The find endpoints accept requests without credentials (the program's "no auth" client sends none);
 * when an "Authorization: Basic ..." header is sent, it must name a user of the data file, else 401.
 *
 * Users, shops and registers come from a JSON data file, re-read on every request:
 *   {"users": [{"login","password","userRights"}], "shops": [{"id","code","name"}],
 *    "cashes": [{"id","code","name","ip","parentId","type"}]}
 *
 * Start:  java -cp <classes>:<gson.jar> standin.cashserver.CashServerStandIn
 *             [--port=38051] [--data=stubs/standin/cashserver/cash-server-data.json] [--date=yyyy-MM-dd]
 * (or the system properties cashserver.port, cashserver.data, cashserver.date). Binds to 127.0.0.1 only.
 */
package standin.cashserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class CashServerStandIn {

    private static final String BASE = "/CSrest/rest/";

    private final Path dataFile;
    private final LocalDate fixedDate;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private CashServerStandIn(Path dataFile, LocalDate fixedDate) {
        this.dataFile = dataFile;
        this.fixedDate = fixedDate;
    }

    public static void main(String[] args) throws IOException {
        String port = System.getProperty("cashserver.port", "38051");
        String data = System.getProperty("cashserver.data", "stubs/standin/cashserver/cash-server-data.json");
        String date = System.getProperty("cashserver.date");
        for (String arg : args) {
            if (arg.startsWith("--port=")) {
                port = arg.substring("--port=".length());
            } else if (arg.startsWith("--data=")) {
                data = arg.substring("--data=".length());
            } else if (arg.startsWith("--date=")) {
                date = arg.substring("--date=".length());
            } else {
                System.err.println("Usage: CashServerStandIn [--port=38051] [--data=path/to/cash-server-data.json]"
                        + " [--date=yyyy-MM-dd]");
                System.exit(2);
            }
        }

        CashServerStandIn standIn = new CashServerStandIn(Path.of(data),
                date == null || date.isBlank() ? null : LocalDate.parse(date));
        standIn.readData(); // fail fast on a missing or broken data file

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), 0);
        server.createContext(BASE, standIn::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Cash server stand-in listening on http://127.0.0.1:" + port + BASE
                + " with data from " + Path.of(data).toAbsolutePath());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        int status;
        try {
            status = switch (path) {
                case "v2/login" -> requirePost(exchange, method) ? login(exchange) : 405;
                case "v2/shops/find" -> requirePost(exchange, method) ? find(exchange, "shops") : 405;
                case "v2/cashes/find" -> requirePost(exchange, method) ? find(exchange, "cashes") : 405;
                case "system/info" -> {
                    if (!"GET".equals(method)) {
                        yield sendError(exchange, 405, "Method " + method + " not allowed");
                    }
                    JsonObject info = new JsonObject();
                    info.addProperty("date", (fixedDate != null ? fixedDate : LocalDate.now()).toString());
                    yield send(exchange, 200, info);
                }
                default -> sendError(exchange, 404, "No such endpoint: " + path);
            };
        } catch (BadRequest e) {
            status = sendError(exchange, 400, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = sendError(exchange, 500, String.valueOf(e.getMessage()));
        }
        String remoteAddress = exchange.getRequestHeaders().getFirst("remoteAddress");
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + status
                + (remoteAddress != null ? " (remoteAddress " + remoteAddress + ")" : ""));
    }

    private boolean requirePost(HttpExchange exchange, String method) throws IOException {
        if ("POST".equals(method)) {
            return true;
        }
        sendError(exchange, 405, "Method " + method + " not allowed");
        return false;
    }

    // ---------------------------------------------------------------- endpoints

    /** POST v2/login with {"login","password"}; answers the user of the data file with its rights, or 401. */
    private int login(HttpExchange exchange) throws IOException {
        JsonObject body = readBodyObject(exchange);
        String login = stringOrNull(body.get("login"));
        String password = stringOrNull(body.get("password"));
        if (login == null) { // not what the program sends, but tolerate basic auth too
            String[] basic = basicCredentials(exchange);
            if (basic != null) {
                login = basic[0];
                password = basic[1];
            }
        }
        JsonObject user = findUser(readData(), login, password);
        if (user == null) {
            return sendError(exchange, 401, "Wrong login or password");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("login", login);
        answer.addProperty("password", password);
        answer.add("userRights", user.has("userRights") ? user.get("userRights") : new JsonObject());
        return send(exchange, 200, answer);
    }

    /** POST v2/{shops|cashes}/find with a FilteredRequest; answers a JSON array of the matching objects. */
    private int find(HttpExchange exchange, String collection) throws IOException {
        JsonObject data = readData();
        if (exchange.getRequestHeaders().containsKey("Authorization")) {
            String[] basic = basicCredentials(exchange);
            if (basic == null || findUser(data, basic[0], basic[1]) == null) {
                return sendError(exchange, 401, "Wrong credentials in the Authorization header");
            }
        }
        JsonObject body = readBodyObject(exchange);
        JsonElement filter = body.get("filter");
        if (filter != null && !filter.isJsonNull() && !filter.isJsonObject()) {
            throw new BadRequest("\"filter\" must be an object of field name -> StringFilter");
        }
        List<Map.Entry<String, JsonElement>> filters = filter == null || filter.isJsonNull()
                ? List.of() : new ArrayList<>(filter.getAsJsonObject().entrySet());
        for (Map.Entry<String, JsonElement> f : filters) {
            if (!f.getValue().isJsonObject()) {
                throw new BadRequest("Filter for field \"" + f.getKey() + "\" must be an object");
            }
        }

        JsonArray result = new JsonArray();
        for (JsonElement item : arrayOf(data, collection)) {
            JsonObject object = item.getAsJsonObject();
            boolean matches = true;
            for (Map.Entry<String, JsonElement> f : filters) {
                matches &= matchesFilter(object.get(f.getKey()), f.getValue().getAsJsonObject());
            }
            if (matches) {
                result.add(object);
            }
        }
        return send(exchange, 200, result);
    }

    // ---------------------------------------------------------------- filtering

    /** StringFilter: the value is one of "values" (regex full match when useRegex); "exclude" inverts. */
    private static boolean matchesFilter(JsonElement fieldValue, JsonObject stringFilter) {
        boolean exclude = booleanOf(stringFilter.get("exclude"));
        boolean useRegex = booleanOf(stringFilter.get("useRegex"));
        JsonElement values = stringFilter.get("values");
        String value = fieldValue == null || fieldValue.isJsonNull() ? null
                : fieldValue.isJsonPrimitive() ? fieldValue.getAsString() : fieldValue.toString();

        boolean found = false;
        if (value != null && values != null && values.isJsonArray()) {
            for (JsonElement candidate : values.getAsJsonArray()) {
                String wanted = stringOrNull(candidate);
                if (wanted == null) {
                    continue;
                }
                if (useRegex ? regexMatches(wanted, value) : wanted.equals(value)) {
                    found = true;
                    break;
                }
            }
        } else if (values != null && !values.isJsonNull() && !values.isJsonArray()) {
            throw new BadRequest("\"values\" of a filter must be an array");
        }
        return found != exclude;
    }

    private static boolean regexMatches(String regex, String value) {
        try {
            return Pattern.compile(regex).matcher(value).matches();
        } catch (PatternSyntaxException e) {
            throw new BadRequest("Bad regex in filter: " + regex);
        }
    }

    // ---------------------------------------------------------------- data and helpers

    private JsonObject readData() throws IOException {
        try {
            JsonObject data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (String collection : List.of("users", "shops", "cashes")) {
                for (JsonElement item : arrayOf(data, collection)) {
                    if (!item.isJsonObject()) {
                        throw new IllegalStateException("Every entry of \"" + collection + "\" must be an object");
                    }
                }
            }
            return data;
        } catch (JsonParseException | IllegalStateException e) {
            throw new IllegalStateException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    private static JsonArray arrayOf(JsonObject data, String name) {
        JsonElement array = data.get(name);
        return array != null && array.isJsonArray() ? array.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject findUser(JsonObject data, String login, String password) {
        if (login == null) {
            return null;
        }
        for (JsonElement item : arrayOf(data, "users")) {
            JsonObject user = item.getAsJsonObject();
            if (login.equals(stringOrNull(user.get("login")))
                    && Objects.equals(password, stringOrNull(user.get("password")))) {
                return user;
            }
        }
        return null;
    }

    /** Decodes "Authorization: Basic ..." as okhttp's Credentials.basic writes it (ISO-8859-1 by default). */
    private static String[] basicCredentials(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                    StandardCharsets.ISO_8859_1);
            int colon = decoded.indexOf(':');
            return colon < 0 ? null : new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject readBodyObject(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.isBlank()) {
            return new JsonObject();
        }
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonObject()) {
                throw new BadRequest("Request body must be a JSON object");
            }
            return parsed.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new BadRequest("Request body is not valid JSON: " + e.getMessage());
        }
    }

    private static String stringOrNull(JsonElement element) {
        return element == null || element.isJsonNull() ? null
                : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static boolean booleanOf(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()
                ? element.getAsBoolean()
                : element != null && element.isJsonPrimitive() && "true".equalsIgnoreCase(element.getAsString());
    }

    private int sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        return send(exchange, status, error);
    }

    private int send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }
}

/*
 * Stand-in for the app's account service and the TVOD service's account calls, part of the stub
 * server. It loads the accounts and their sessions from stubs/data/app/accounts.json ("app" for
 * the app's own accounts, "tvod" for the TVOD service's) and keeps them in memory per server:
 * a delete removes the account that the request names when the request's bearer token is a live
 * session of it, and ends its other sessions (the request's own ends with the logout that the app
 * sends next); any other delete is refused; a logout ends the request's live session and refuses
 * a token that is not one.
 */
package stubs.app;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.StubServer;
import stubs.StubServer.Answer;

public final class AccountRoutes {
    /** Per service: session token to account id, and the accounts that exist. */
    private final Map<String, Map<String, String>> sessions = new HashMap<>();
    private final Map<String, Set<String>> accounts = new HashMap<>();

    private AccountRoutes(JsonObject data) {
        for (Map.Entry<String, JsonElement> service : data.entrySet()) {
            Map<String, String> tokens = new HashMap<>();
            Set<String> ids = new HashSet<>();
            for (JsonElement account : service.getValue().getAsJsonArray()) {
                String id = account.getAsJsonObject().get("id").getAsString();
                ids.add(id);
                tokens.put(account.getAsJsonObject().get("token").getAsString(), id);
            }
            sessions.put(service.getKey(), tokens);
            accounts.put(service.getKey(), ids);
        }
    }

    public static void register(StubServer stub) throws IOException {
        File file = new File(StubServer.DATA, "app/accounts.json");
        AccountRoutes routes = new AccountRoutes(JsonParser.parseString(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        stub.route("/app/account/delete", (exchange, body) -> routes.delete("app", exchange, body));
        stub.route("/tvod/account/delete", (exchange, body) -> routes.delete("tvod", exchange, body));
        stub.route("/app/account/logout", (exchange, body) -> routes.logout(exchange));
    }

    private synchronized Answer delete(String service, HttpExchange exchange, String body) {
        JsonElement account = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject().get("account");
        String id = account == null ? null : account.getAsString();
        String token = token(exchange);
        if (id == null || !id.equals(sessions.get(service).get(token)) || !accounts.get(service).remove(id)) {
            return Answer.json(404, "{\"message\":\"No such account\"}");
        }
        sessions.get(service).entrySet().removeIf(session -> id.equals(session.getValue()) && !session.getKey().equals(token));
        return Answer.json(200, "{\"message\":\"Account deleted\"}");
    }

    private synchronized Answer logout(HttpExchange exchange) {
        String token = token(exchange);
        for (Map<String, String> tokens : sessions.values()) {
            if (token != null && tokens.remove(token) != null) {
                return Answer.json(200, "{\"message\":\"Logged out\"}");
            }
        }
        return Answer.json(401, "{\"message\":\"No session\"}");
    }

    /** The request's bearer token, or null. */
    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header == null || !header.startsWith("Bearer ") ? null : header.substring("Bearer ".length());
    }
}

/*
 * Stand-in for the app's feed server: answers the app feed and section pages, computed from
 * stubs/data/app/feed.json (read on each request, so edits show at once).
 *   GET /app/feed?per_page=N          the feed; with "pagination" on, every section's children cut to N
 *   GET /app/sections/<id>?page=P&per_page=N   {"menus":[page P of the section's children],"lastPage":bool}
 */
package stubs.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubs.StubServer;

public final class FeedRoutes {
    private FeedRoutes() {
    }

    public static void register(StubServer stub) {
        stub.route("/app/feed", (exchange, body) -> {
            JsonObject feed = feed();
            if (feed.has("pagination") && feed.get("pagination").getAsBoolean()) {
                cut(feed.getAsJsonArray("menus"), query(exchange, "per_page", Integer.MAX_VALUE), false);
            }
            return StubServer.Answer.json(200, feed.toString());
        });
        stub.route("/app/sections/", (exchange, body) -> {
            JsonObject feed = feed();
            String id = exchange.getRequestURI().getPath().substring("/app/sections/".length());
            JsonObject section = find(feed.getAsJsonArray("menus"), id);
            if (section == null) return StubServer.Answer.json(404, "{\"error\":\"no section " + id + "\"}");
            JsonArray all = section.has("menus") ? section.getAsJsonArray("menus") : new JsonArray();
            int size = query(exchange, "per_page", Integer.MAX_VALUE);
            int from = (int) Math.min((long) (query(exchange, "page", 1) - 1) * size, all.size());
            int to = (int) Math.min((long) from + size, all.size());
            JsonArray page = new JsonArray();
            for (int i = from; i < to; i++) page.add(all.get(i).deepCopy());
            if (feed.has("pagination") && feed.get("pagination").getAsBoolean()) cut(page, size, false);
            JsonObject answer = new JsonObject();
            answer.add("menus", page);
            answer.addProperty("lastPage", to >= all.size());
            return StubServer.Answer.json(200, answer.toString());
        });
    }

    private static JsonObject feed() throws IOException {
        File file = new File(StubServer.DATA, "app/feed.json");
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Cuts the children of each entry (at any depth) to their first page. */
    private static void cut(JsonArray entries, int size, boolean self) {
        if (entries == null) return;
        while (self && entries.size() > size) entries.remove(entries.size() - 1);
        for (JsonElement entry : entries) {
            if (entry.isJsonObject() && entry.getAsJsonObject().has("menus")) {
                cut(entry.getAsJsonObject().getAsJsonArray("menus"), size, true);
            }
        }
    }

    private static JsonObject find(JsonArray entries, String id) {
        if (entries == null) return null;
        for (JsonElement entry : entries) {
            JsonObject object = entry.getAsJsonObject();
            if (object.has("identifier") && id.equals(object.get("identifier").getAsString())) return object;
            JsonObject found = find(object.has("menus") ? object.getAsJsonArray("menus") : null, id);
            if (found != null) return found;
        }
        return null;
    }

    private static int query(HttpExchange exchange, String name, int fallback) {
        String query = exchange.getRequestURI().getQuery();
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        try {
            return values.containsKey(name) ? Math.max(1, Integer.parseInt(values.get(name))) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

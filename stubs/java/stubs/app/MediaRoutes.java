/*
 * Stand-in for the app's media server: GET /media/<name> answers the media clip
 * (stubs/data/media/clip.mp4) when an entry of stubs/data/app/feed.json plays that address,
 * and 404 for any other. Every item plays the same short clip.
 */
package stubs.app;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import stubs.StubServer;

public final class MediaRoutes {
    private MediaRoutes() {
    }

    public static void register(StubServer stub) {
        stub.route("/media/", (exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            String feed = new String(Files.readAllBytes(new File(StubServer.DATA, "app/feed.json").toPath()), StandardCharsets.UTF_8);
            if (!Pattern.compile("\"contentUrl\"\\s*:\\s*\"" + Pattern.quote(path) + "\"").matcher(feed).find()) return StubServer.Answer.json(404, "{\"error\":\"no media " + path + "\"}");
            return new StubServer.Answer(200, "video/mp4", Files.readAllBytes(new File(StubServer.DATA, "media/clip.mp4").toPath()));
        });
    }
}

/*
 * Stand-in for the app's download service: the download address of an item and its file.
 *   GET /tvod/download/<cid>   {"url":"/downloads/<cid>.mp4","length":N} when stubs/data/downloads/<cid>.mp4 exists, else 404
 *   GET /downloads/<file>      the file; with "Range: bytes=S-" the rest of it from byte S (206)
 */
package stubs.app;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.StubServer;

public final class DownloadRoutes {
    private DownloadRoutes() {
    }

    public static void register(StubServer stub) {
        stub.route("/tvod/download/", (exchange, body) -> {
            String cid = exchange.getRequestURI().getPath().substring("/tvod/download/".length());
            File file = file(cid + ".mp4");
            if (file == null) return StubServer.Answer.json(404, "{\"error\":\"no download for " + cid + "\"}");
            return StubServer.Answer.json(200, "{\"url\":\"/downloads/" + cid + ".mp4\",\"length\":" + file.length() + "}");
        });
        stub.route("/downloads/", (exchange, body) -> {
            File file = file(exchange.getRequestURI().getPath().substring("/downloads/".length()));
            if (file == null) return StubServer.Answer.json(404, "{\"error\":\"not found\"}");
            byte[] bytes = Files.readAllBytes(file.toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range == null || !range.matches("bytes=\\d+-")) return new StubServer.Answer(200, "video/mp4", bytes);
            int from = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), bytes.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            return new StubServer.Answer(206, "video/mp4", Arrays.copyOfRange(bytes, from, bytes.length));
        });
    }

    private static File file(String name) throws IOException {
        File dir = new File(StubServer.DATA, "downloads").getCanonicalFile();
        File file = new File(dir, name).getCanonicalFile();
        return file.getParentFile().equals(dir) && file.isFile() ? file : null;
    }
}

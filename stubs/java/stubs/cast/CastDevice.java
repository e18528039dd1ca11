/*
 * Stand-in for a Chromecast receiver on the local network and the sender SDK's session calls.
 * A session goes available -> connecting -> connected on the device's own thread;
 * load fetches the media address as a receiver would and reports an error when the address
 * doesn't answer with media; a load without a session, and a second session, are errors too.
 */
package stubs.cast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CastDevice {
    /** Called on the device's thread. */
    public interface Listener {
        void onStateChanged(String state);

        void onError(String code, String message);
    }

    private final String name;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread device = new Thread(task, "cast-device");
        device.setDaemon(true);
        return device;
    });
    private Listener listener;
    private String state = "AVAILABLE";

    private CastDevice(String name) {
        this.name = name;
    }

    /** The receiver found on this machine's network. */
    public static CastDevice discover() {
        return new CastDevice("Living room");
    }

    /** Ends the device's thread once its queued calls are done. */
    public void shutdown() {
        thread.shutdown();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        thread.execute(() -> report(state));
    }

    public void startSession() {
        thread.execute(() -> {
            if (!"AVAILABLE".equals(state)) {
                error("SESSION_BUSY", name + " is " + state.toLowerCase());
                return;
            }
            report("CONNECTING");
            report("CONNECTED");
        });
    }

    public void load(String url) {
        thread.execute(() -> {
            if (!"CONNECTED".equals(state)) {
                error("NO_SESSION", "no session with " + name);
                return;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                int status = connection.getResponseCode();
                String type = connection.getContentType();
                connection.disconnect();
                if (status != 200) {
                    error("LOAD_FAILED", url + " answered " + status);
                } else if (type == null || !(type.startsWith("video/") || type.startsWith("audio/") || type.contains("mpegurl"))) {
                    error("LOAD_FAILED", url + " is no media (" + type + ")");
                }
            } catch (Exception e) {
                error("LOAD_FAILED", url + ": " + e.getMessage());
            }
        });
    }

    public void endSession() {
        thread.execute(() -> {
            if (!"AVAILABLE".equals(state)) report("AVAILABLE");
        });
    }

    private void report(String next) {
        state = next;
        if (listener != null) listener.onStateChanged(next);
    }

    private void error(String code, String message) {
        if (listener != null) listener.onError(code, message);
    }
}

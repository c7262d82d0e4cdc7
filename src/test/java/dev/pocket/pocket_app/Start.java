/*
 * Replays a script of channel calls against a Robolectric MainActivity and prints one reply line
 * per call. start reads the file named by the calls system property, and play turns each line into
 * a method name and an optional argument map. play then calls DartSide.call and formats whatever
 * reply was recorded.
 */
package dev.pocket.pocket_app;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity under Robolectric, with this file playing the Dart side. Each line of
 * the file named by -Dcalls is METHOD or METHOD {json object}; a string "base64:..." is sent as
 * bytes. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() throws Exception {
        play(DartSide.start(), Files.readAllLines(Paths.get(System.getProperty("calls"))),
            System.out);
    }

    /** Invokes each line's method on pocket/platform and prints its reply. */
    static void play(MainActivity activity, List<String> lines, PrintStream out)
            throws Exception {
        for (String line : lines) {
            if (line.isBlank()) continue;
            // This splits at the first run of white space only, so the JSON may itself hold
            // spaces: m {"a": 1} gives m and {"a": 1}.
            String[] parts = line.trim().split("\\s+", 2);
            Map<String, Object> args = null;
            if (parts.length > 1) {
                args = new HashMap<>();
                JSONObject json = new JSONObject(parts[1]);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object v = json.get(key);
                    // JSON null becomes Java null, so handlers get null from the map rather than
                    // JSONObject.NULL.
                    if (v == JSONObject.NULL) v = null;
                    if (v instanceof String && ((String) v).startsWith("base64:")) {
                        // This strips the 7-character prefix and decodes the rest; a body that is
                        // not valid base64 throws IllegalArgumentException and ends the run.
                        v = Base64.getDecoder().decode(((String) v).substring(7));
                    }
                    args.put(key, v);
                }
            }
            DartSide r = DartSide.call(activity, parts[0], args);
            // The cases are checked in order: pending, not implemented, error, bytes re-encoded as
            // base64, and otherwise String.valueOf, so a null value prints null.
            String shown = !r.answered ? "pending"
                : r.notImplemented ? "not implemented"
                : r.code != null ? "error " + r.code + ": " + r.message
                : r.value instanceof byte[]
                    ? "base64:" + Base64.getEncoder().encodeToString((byte[]) r.value)
                : String.valueOf(r.value);
            out.println(parts[0] + " -> " + shown);
        }
    }
}

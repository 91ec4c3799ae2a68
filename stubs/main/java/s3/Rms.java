// Stand-in for the game client's record stores: one file per store under the session's RMS
// directory, or kept in memory when there is none.
package s3;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

public final class Rms {
    private static Path root;
    private static final HashMap<String, String> memory = new HashMap<>();

    private Rms() {
    }

    static void open(Path dir) {
        root = dir;
        memory.clear();
    }

    public static void saveString(String name, String value) {
        if (root == null) {
            memory.put(name, value);
            return;
        }
        try {
            Files.createDirectories(root);
            Files.write(root.resolve(name), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            memory.put(name, value);
        }
    }

    public static String loadString(String name) {
        if (root != null) {
            try {
                Path file = root.resolve(name);
                if (Files.isRegularFile(file)) {
                    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                // falls back to what this run kept
            }
        }
        return memory.get(name);
    }
}

package s1;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

/**
 * One character's automation settings taken as a whole: {@link HostAutoConfigBackend} fills it
 * from the live host (captureBlob) and writes it back (applyBlob). Each setting is a key and its
 * ints; encoded as one line per key, the key, a tab and the ints joined by commas.
 */
public final class CharAutoSettingsBlob {

    private final TreeMap<String, int[]> values = new TreeMap<>();

    public void put(String key, int[] value) {
        values.put(key, value.clone());
    }

    public int[] get(String key) {
        int[] value = values.get(key);
        return value == null ? null : value.clone();
    }

    public Set<String> keys() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public byte[] encode() {
        StringBuilder out = new StringBuilder();
        for (java.util.Map.Entry<String, int[]> entry : values.entrySet()) {
            out.append(entry.getKey()).append('\t');
            int[] value = entry.getValue();
            for (int i = 0; i < value.length; i++) {
                out.append(i == 0 ? "" : ",").append(value[i]);
            }
            out.append('\n');
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Lines that do not parse are skipped. */
    public static CharAutoSettingsBlob decode(byte[] data) {
        CharAutoSettingsBlob blob = new CharAutoSettingsBlob();
        for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
            int tab = line.indexOf('\t');
            if (tab <= 0) {
                continue;
            }
            String ints = line.substring(tab + 1);
            try {
                String[] parts = ints.isEmpty() ? new String[0] : ints.split(",");
                int[] value = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    value[i] = Integer.parseInt(parts[i]);
                }
                blob.values.put(line.substring(0, tab), value);
            } catch (NumberFormatException skipped) {
                // A damaged line loses only its own setting.
            }
        }
        return blob;
    }
}

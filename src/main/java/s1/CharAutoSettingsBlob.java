package s1;

/**
 * One character's automation settings taken as a whole: {@link HostAutoConfigBackend} fills it
 * from the live host (captureBlob) and writes it back (applyBlob).
 */
public final class CharAutoSettingsBlob {
}

/*
 * Immutable value pairing one linked device's config document with its revision, update time,
 * device label and three sync flags. The constructor only copies its arguments, and each accessor
 * returns one field unchanged, so nothing is checked or shared.
 */
package xyz.torravia.multi.link;

/** One linked device's config together with its sync state. */
public final class ConfigSnapshot {

    private final boolean conflicted;
    private final String deviceLabel;
    private final String docJson;
    private final boolean offline;
    private final boolean pending;
    private final long revision;
    private final long updatedAtMs;

    /**
     * The argument order differs from the field order: revision and time come first and the three
     * flags come last, as pending, offline, conflicted, so callers passing booleans by position
     * must keep that order.
     */
    public ConfigSnapshot(long revision, long updatedAtMs, String deviceLabel, String docJson,
                          boolean pending, boolean offline, boolean conflicted) {
        this.revision = revision;
        this.updatedAtMs = updatedAtMs;
        this.deviceLabel = deviceLabel;
        this.docJson = docJson;
        this.pending = pending;
        this.offline = offline;
        this.conflicted = conflicted;
    }

    public boolean conflicted() {
        return conflicted;
    }

    public String deviceLabel() {
        return deviceLabel;
    }

    public String docJson() {
        return docJson;
    }

    public boolean offline() {
        return offline;
    }

    public boolean pending() {
        return pending;
    }

    public long revision() {
        return revision;
    }

    public long updatedAtMs() {
        return updatedAtMs;
    }
}

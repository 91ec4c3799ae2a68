package xyz.torravia.multi.link;

/**
 * A config document as the server hands it back.
 */
public final class RemoteConfig {
    private final long revision;
    private final long updatedAtMs;
    private final String deviceLabel;
    /**
     * The stored config document as JSON text.
     */
    private final String docJson;

    /**
     * Nothing is checked, so a null label or document is stored and returned as given. The
     * revision and update time are kept exactly as received.
     */
    public RemoteConfig(long revision, long updatedAtMs, String deviceLabel, String docJson) {
        this.revision = revision;
        this.updatedAtMs = updatedAtMs;
        this.deviceLabel = deviceLabel;
        this.docJson = docJson;
    }

    public String deviceLabel() {
        return deviceLabel;
    }

    /**
     * The document, kept as an unparsed string.
     */
    public String docJson() {
        return docJson;
    }

    public long revision() {
        return revision;
    }

    public long updatedAtMs() {
        return updatedAtMs;
    }
}

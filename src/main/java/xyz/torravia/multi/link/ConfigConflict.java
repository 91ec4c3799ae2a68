package xyz.torravia.multi.link;

/** A config push that lost to a stored document. */
public final class ConfigConflict {

    private final String mineJson;
    private final RemoteConfig theirs;

    /**
     * Both sides are stored as given, with no checks, so either may be null.
     */
    public ConfigConflict(String mineJson, RemoteConfig theirs) {
        this.mineJson = mineJson;
        this.theirs = theirs;
    }

    /** The document the caller sent. */
    public String mine() {
        return mineJson;
    }

    /** The stored document the caller lost to. */
    public RemoteConfig theirs() {
        return theirs;
    }
}

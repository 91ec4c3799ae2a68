package xyz.torravia.multi.resources;

/** How long the cache keeps an entry: always, until memory runs low, or while it is in use. */
public enum Retention {
    /**
     * Listed in the same order as the type comment: always, until memory runs low, while in use.
     */
    PINNED,
    SOFT,
    WEAK
}

/*
 * Immutable snapshot of cache counters, built by the cache's stats method after it drains
 * collected slots; it only holds the values and derives the deduplicated byte count from two of
 * them.
 */
package xyz.torravia.multi.resources;

public final class CacheStats {

    private final int blobs;

    private final long retainedBytes;

    private final long requestedBytes;

    private final long requests;

    private final long sourceLoads;

    public CacheStats(int aBlobs, long aRetainedBytes, long aRequestedBytes, long aRequests, long aSourceLoads) {
        blobs = aBlobs;
        retainedBytes = aRetainedBytes;
        requestedBytes = aRequestedBytes;
        requests = aRequests;
        sourceLoads = aSourceLoads;
    }

    public int blobs() {
        return blobs;
    }

    public long retainedBytes() {
        return retainedBytes;
    }

    public long requestedBytes() {
        return requestedBytes;
    }

    /**
     * Bytes asked for beyond those actually held; for example, 300 requested and 100 retained
     * gives 200 bytes served from existing content.
     */
    public long dedupedBytes() {
        return requestedBytes - retainedBytes;
    }

    public long requests() {
        return requests;
    }

    public long sourceLoads() {
        return sourceLoads;
    }

    @Override
    public String toString() {
        return "CacheStats[blobs=" + blobs + ", retained=" + retainedBytes
                + ", requested=" + requestedBytes + ", requests=" + requests
                + ", sourceLoads=" + sourceLoads + "]";
    }
}

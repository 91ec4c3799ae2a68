/*
 * An immutable value giving a party leader's map, zone and x, y position, with the millisecond
 * time it was published. The constructor stores whatever it is given without checking it.
 */
package xyz.torravia.multi.fleet;

/**
 * Where a party leader stood, and when that was published.
 */
public final class LeaderPosition {

    private final int mapId;
    private final int zoneId;
    private final int x;
    private final int y;
    private final long publishedAtMs;

    public LeaderPosition(int mapId, int zoneId, int x, int y, long publishedAtMs) {
        this.mapId = mapId;
        this.zoneId = zoneId;
        this.x = x;
        this.y = y;
        this.publishedAtMs = publishedAtMs;
    }

    public int mapId() {
        return mapId;
    }

    public int zoneId() {
        return zoneId;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public long publishedAtMs() {
        return publishedAtMs;
    }
}

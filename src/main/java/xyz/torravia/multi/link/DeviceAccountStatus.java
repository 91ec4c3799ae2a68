/*
 * Immutable description of one console account's link state, built by
 * DeviceAccountsClient.parseAccount from the server reply. The nested Slot holds an assignment
 * flag and two times, and the enums carry the parsed proof and link tokens.
 */
package xyz.torravia.multi.link;

/** The link state of one console account. */
public final class DeviceAccountStatus {

    public enum Link { ACTIVE, NONE, NAME_MISMATCH }

    public enum Proof { OK, INVALID }

    /**
     * The slot's assignment flag and its two times, which default to false and 0 when the reply
     * leaves them out.
     */
    public static final class Slot {

        private final boolean assigned;
        private final long expiresAtMs;
        private final long nextSwapAtMs;

        public Slot(boolean assigned, long expiresAtMs, long nextSwapAtMs) {
            this.assigned = assigned;
            this.expiresAtMs = expiresAtMs;
            this.nextSwapAtMs = nextSwapAtMs;
        }

        public boolean assigned() {
            return assigned;
        }

        public long expiresAtMs() {
            return expiresAtMs;
        }

        public long nextSwapAtMs() {
            return nextSwapAtMs;
        }
    }

    private final String deviceLabel;
    private final Link link;
    private final int playerId;
    private final Proof proof;
    private final Slot slot;
    private final String webUserRef;

    /**
     * Nothing here is checked. An INVALID proof arrives with webUserRef, link, slot and
     * deviceLabel all null. A NONE link arrives with a null webUserRef, and slot is null whenever
     * the reply has no slot object.
     */
    public DeviceAccountStatus(int playerId, Proof proof, String webUserRef, Link link, Slot slot,
                               String deviceLabel) {
        this.playerId = playerId;
        this.proof = proof;
        this.webUserRef = webUserRef;
        this.link = link;
        this.slot = slot;
        this.deviceLabel = deviceLabel;
    }

    public String deviceLabel() {
        return deviceLabel;
    }

    public Link link() {
        return link;
    }

    public int playerId() {
        return playerId;
    }

    public Proof proof() {
        return proof;
    }

    public Slot slot() {
        return slot;
    }

    public String webUserRef() {
        return webUserRef;
    }
}

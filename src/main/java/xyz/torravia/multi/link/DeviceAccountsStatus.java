package xyz.torravia.multi.link;

import java.util.List;

/** The result of asking about the accounts a console actually has. */
public final class DeviceAccountsStatus {

    private final List<DeviceAccountStatus> accounts;
    private final int skipped;
    private final long receivedAtMs;
    private final long syncedAtMs;
    private final List<WebUserStatus> webUsers;

    /**
     * The lists are stored as given. The client passes unmodifiable ones.
     */
    public DeviceAccountsStatus(long syncedAtMs, long receivedAtMs,
                                List<WebUserStatus> webUsers,
                                List<DeviceAccountStatus> accounts, int skipped) {
        this.syncedAtMs = syncedAtMs;
        this.receivedAtMs = receivedAtMs;
        this.webUsers = webUsers;
        this.accounts = accounts;
        this.skipped = skipped;
    }

    /**
     * This is a linear search. It returns null when the id was not asked about or not answered.
     * Ids are unique because the client keeps only the first entry per id.
     */
    public DeviceAccountStatus account(int playerId) {
        for (DeviceAccountStatus status : accounts) {
            if (status.playerId() == playerId) return status;
        }
        return null;
    }

    public List<DeviceAccountStatus> accounts() {
        return accounts;
    }

    /** Whether this console account's web user has the given masked e-mail. */
    public boolean belongsTo(DeviceAccountStatus status, String emailMasked) {
        WebUserStatus user = webUser(status.webUserRef());
        return user != null && emailMasked != null && emailMasked.equals(user.emailMasked());
    }

    /** Clock time at which this answer arrived. */
    public long receivedAtMs() {
        return receivedAtMs;
    }

    /** Console accounts that hold a device token but were not asked about (over the 64 cap). */
    public int skipped() {
        return skipped;
    }

    public long syncedAtMs() {
        return syncedAtMs;
    }

    public WebUserStatus webUser(String ref) {
        // A null ref gives null. Otherwise the first user with an equal ref is returned.
        if (ref == null) return null;
        for (WebUserStatus user : webUsers) {
            if (user.ref().equals(ref)) return user;
        }
        return null;
    }

    public List<WebUserStatus> webUsers() {
        return webUsers;
    }
}

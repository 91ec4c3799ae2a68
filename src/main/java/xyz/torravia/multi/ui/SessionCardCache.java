package xyz.torravia.multi.ui;

import xyz.torravia.multi.SessionStatus;

/**
 * Caches display models for {@link InstanceRowModel} rows. A card model is
 * rebuilt only when one of the fields captured in its row snapshot changes;
 * otherwise the previous card model is reused.
 */
final class SessionCardCache {
    private SessionCardModel[] cards = {};
    private RowSnapshot[] snapshots = {};

    public SessionCardCache() {}

    /**
     * Returns the cache's own array. A call that rebuilds any card returns a new array and one
     * that changes nothing returns the same array, so callers can tell a change by identity. Every
     * element in models must be non-null with a non-null status.
     */
    public SessionCardModel[] refresh(InstanceRowModel[] models) {
        SessionCardModel[] before = cards;
        // Any change in row count drops every cached card and snapshot, so the next pass rebuilds
        // all rows even where a row itself did not change.
        if (cards.length != models.length) {
            cards = new SessionCardModel[models.length];
            snapshots = new RowSnapshot[models.length];
        }
        for (int index = 0; index < models.length; index++) {
            InstanceRowModel model = models[index];
            RowSnapshot previous = snapshots[index];
            // A null snapshot marks an index that has not been built since the arrays were last
            // reallocated.
            if (previous == null || !previous.matches(model)) {
                // Copied on the first change, so an array handed out earlier is never overwritten.
                if (cards == before) cards = before.clone();
                cards[index] = SessionCardModel.of(model);
                snapshots[index] = new RowSnapshot(model);
            }
        }
        return cards;
    }

    /**
     * Holds every input that SessionCardModel.of reads, fps included, because fps appears in the
     * card subtitle. A new input read there must also be added here, or its changes will not show.
     */
    public static final class RowSnapshot {
        private final int slot;
        private final InstanceRowModel.State state;
        private final boolean active;
        private final boolean loggedIn;
        private final boolean connected;
        private final String accountName;
        private final String characterName;
        private final String mapName;
        private final int fps;
        private final int level;
        private final int hp;
        private final int maxHp;
        private final int mp;
        private final int maxMp;

        public RowSnapshot(InstanceRowModel model) {
            SessionStatus status = model.status;
            slot = model.slot;
            state = model.state;
            active = model.active;
            loggedIn = status.loggedIn();
            connected = status.connected();
            accountName = status.accountName();
            characterName = status.characterName();
            mapName = status.mapName();
            fps = status.fps();
            level = status.level();
            hp = status.hp();
            maxHp = status.maxHp();
            mp = status.mp();
            maxMp = status.maxMp();
        }

        /**
         * The string fields are compared with equals, so the account, character and map names must
         * be non-null.
         */
        public boolean matches(InstanceRowModel model) {
            SessionStatus status = model.status;
            return slot == model.slot
                    && state == model.state
                    && active == model.active
                    && loggedIn == status.loggedIn()
                    && connected == status.connected()
                    && accountName.equals(status.accountName())
                    && characterName.equals(status.characterName())
                    && mapName.equals(status.mapName())
                    && fps == status.fps()
                    && level == status.level()
                    && hp == status.hp()
                    && maxHp == status.maxHp()
                    && mp == status.mp()
                    && maxMp == status.maxMp();
        }
    }
}

/*
 * Holds the state of a quick-jump search palette: an open flag, a query of up to 60 characters, up
 * to 8 result entries and a selected index. refresh rebuilds the results from the UI models. It
 * searches accounts first, then roster pools and the bench, and falls back to stage tiles only if
 * nothing matched. Results are deduplicated by account id and filtered by a case-insensitive
 * substring match over several fields. Entry objects are allocated once and overwritten in place
 * by fill, so an Entry obtained from entry(i) changes on the next refresh. Keys arrive through
 * onChar, which routes to type or pickAndClose; step cycles the selection; pick turns an entry
 * into FleetUiActions calls.
 */
package xyz.torravia.multi.ui.fleet.shell;

import java.util.Locale;

import xyz.torravia.multi.telemetry.TraceContext;
import xyz.torravia.multi.ui.fleet.model.AccountRow;
import xyz.torravia.multi.ui.fleet.model.AccountsModel;
import xyz.torravia.multi.ui.fleet.model.AvatarChip;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.RosterGroupSection;
import xyz.torravia.multi.ui.fleet.model.RosterModel;
import xyz.torravia.multi.ui.fleet.model.StageTile;

public final class JumpPalette {
    public static final int MAX_RESULTS = 8;
    public static final int MAX_QUERY_CHARS = 60;

    /**
     * One result row. A slot above 0 is the stage tile slot holding the account; 0 means no tile.
     */
    public static final class Entry {
        public String accountId;
        public String name;
        public String sub;
        public String poolId;
        public String detail;
        public boolean lead;
        public FleetTone tone;
        public int slot;
    }

    /**
     * Only the first count slots are valid for the current results.
     */
    private final Entry[] entries = new Entry[MAX_RESULTS];
    /**
     * typed is the edit buffer. query and queryLower are refreshed after each edit so that
     * matches() does not lowercase the query on every comparison.
     */
    private final StringBuilder typed = new StringBuilder(MAX_QUERY_CHARS);
    private boolean open;
    private int selected;
    private int count;
    private String query = "";
    private String queryLower = "";

    public JumpPalette() {
        for (int i = 0; i < MAX_RESULTS; i += 1) {
            entries[i] = new Entry();
        }
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Opening from closed clears the query and selection. Reopening while already open, or
     * closing, keeps them. Results are not cleared here.
     */
    public void setOpen(boolean open) {
        if (open && !this.open) {
            typed.setLength(0);
            query = "";
            queryLower = "";
            selected = 0;
        }
        this.open = open;
    }

    public String query() {
        return query;
    }

    /**
     * Backspace drops the last character and returns false on an empty buffer. Characters of code
     * 32 or higher, except 127, are appended while the buffer holds under 60. Anything else
     * returns false with no change. Every accepted edit resets the selection to 0.
     */
    public boolean type(char c) {
        if (c == '\b') {
            if (typed.length() == 0) {
                return false;
            }
            typed.setLength(typed.length() - 1);
        } else if (c >= 32 && c != 127 && typed.length() < MAX_QUERY_CHARS) {
            typed.append(c);
        } else {
            return false;
        }
        query = typed.toString();
        queryLower = query.toLowerCase(Locale.ROOT);
        selected = 0;
        return true;
    }

    /**
     * Unlike type, this neither caps the length nor filters characters. A negative index becomes
     * 0, and the upper bound is clamped by the next refresh.
     */
    public void set(boolean open, String query, int selectedIndex) {
        this.open = open;
        typed.setLength(0);
        typed.append(query == null ? "" : query);
        this.query = typed.toString();
        queryLower = this.query.toLowerCase(Locale.ROOT);
        selected = Math.max(0, selectedIndex);
    }

    /**
     * A null snapshot yields no results. Tiles are searched only when accounts and roster produced
     * nothing.
     */
    public void refresh(FleetUiSnapshot snapshot) {
        count = 0;
        PoolScreenModel poolModel = snapshot == null ? null : snapshot.pool;
        collectFromAccounts(snapshot == null ? null : snapshot.accounts, poolModel);
        collectFromRoster(snapshot == null ? null : snapshot.roster, poolModel);
        if (count == 0) {
            collectFromTiles(poolModel);
        }
        // Keeps the selection on the last entry, or at 0 when there are no results.
        if (selected >= count) {
            selected = Math.max(0, count - 1);
        }
    }

    /**
     * Same as the snapshot form, but the accounts list is not searched.
     */
    public void refresh(RosterModel rosterModel, PoolScreenModel poolModel) {
        count = 0;
        collectFromRoster(rosterModel, poolModel);
        if (count == 0) {
            collectFromTiles(poolModel);
        }
        if (selected >= count) {
            selected = Math.max(0, count - 1);
        }
    }

    public int count() {
        return count;
    }

    /**
     * Not checked against count: indices from count to 7 return rows left from an earlier refresh,
     * and indices outside 0–7 throw ArrayIndexOutOfBoundsException.
     */
    public Entry entry(int i) {
        return entries[i];
    }

    public int selectedIndex() {
        return selected;
    }

    /**
     * Refreshing first makes count reflect current data. The double modulo wraps negative steps:
     * selected 0, delta −1 and count 5 give ((−1 % 5) + 5) % 5 = 4.
     */
    public boolean step(int delta, FleetUiSnapshot snapshot) {
        refresh(snapshot);
        if (count == 0) {
            return false;
        }
        selected = ((selected + delta) % count + count) % count;
        return true;
    }

    public boolean step(int delta, RosterModel rosterModel, PoolScreenModel poolModel) {
        refresh(rosterModel, poolModel);
        if (count == 0) {
            return false;
        }
        selected = ((selected + delta) % count + count) % count;
        return true;
    }

    /**
     * Either '\n' or '\r' picks the current selection and closes; every other character goes to
     * type.
     */
    public boolean onChar(char c, FleetUiSnapshot snapshot, FleetUiActions actions) {
        if (c == '\n' || c == '\r') {
            return pickAndClose(selected, snapshot, actions);
        }
        return type(c);
    }

    /**
     * Refreshes first so that the index refers to the current results. It closes and returns true
     * even when pick rejected the index or actions.
     */
    public boolean pickAndClose(int index, FleetUiSnapshot snapshot, FleetUiActions actions) {
        refresh(snapshot);
        // A pick by Enter or by click is one console action, in one trace.
        try (TraceContext trace = TraceContext.open(null, null)) {
            pick(index, actions);
        }
        open = false;
        return true;
    }

    /**
     * A tile slot takes priority: open its pool, so the pool page shows even from another page,
     * then focus the tile. Otherwise open the pool, else focus the account. An out-of-range index or null
     * actions returns false.
     */
    public boolean pick(int index, FleetUiActions actions) {
        if (index < 0 || index >= count || actions == null) {
            return false;
        }
        Entry entry = entries[index];
        if (entry.slot > 0) {
            if (entry.poolId != null && !entry.poolId.isEmpty()) {
                actions.openPool(entry.poolId);
            }
            actions.focusTile(entry.slot);
        } else if (entry.poolId != null && !entry.poolId.isEmpty()) {
            actions.openPool(entry.poolId);
        } else if (entry.accountId != null && !entry.accountId.isEmpty()) {
            actions.focusAccount(entry.accountId);
        }
        return true;
    }

    /**
     * Matches on name, account id, login name, pool text and level text, and stops at 8 entries.
     */
    private void collectFromAccounts(AccountsModel model, PoolScreenModel poolModel) {
        if (model == null || model.accounts == null) {
            return;
        }
        for (int i = 0; i < model.accounts.size() && count < MAX_RESULTS; i += 1) {
            AccountRow row = model.accounts.get(i);
            String poolId = parsePoolId(row.poolText);
            if (matches(row.name, row.accountId, row.loginName, row.poolText, row.levelText)
                    && !containsAccount(row.accountId)) {
                fill(row.accountId, row.name, row.levelText, poolId, row.stateText, false, row.stateTone, slotOf(poolModel, row.accountId));
            }
        }
    }

    /**
     * Gives "" for null, empty or the "Hàng chờ" literal. Otherwise it takes the text before the
     * first " · ", or else the first space-separated word: "P7 · 3/6" and "P7 running" both give
     * "P7".
     */
    private static String parsePoolId(String poolText) {
        if (poolText == null || poolText.isEmpty() || "Hàng chờ".equals(poolText)) {
            return "";
        }
        int dot = poolText.indexOf(" · ");
        if (dot > 0) {
            return poolText.substring(0, dot);
        }
        return poolText.split(" ")[0];
    }

    /**
     * Walks groups, then pools, then avatars, then the bench preview. Ids starting with "empty-"
     * are skipped. Roster rows use the account id as the name, and bench rows have an empty
     * poolId, so picking one focuses the account unless it sits on a tile.
     */
    private void collectFromRoster(RosterModel rosterModel, PoolScreenModel poolModel) {
        if (rosterModel == null) {
            return;
        }
        if (rosterModel.groups != null) {
            for (int i = 0; i < rosterModel.groups.size() && count < MAX_RESULTS; i += 1) {
                RosterGroupSection group = rosterModel.groups.get(i);
                if (group == null || group.pools == null) {
                    continue;
                }
                for (int j = 0; j < group.pools.size() && count < MAX_RESULTS; j += 1) {
                    PoolCard pool = group.pools.get(j);
                    if (pool == null || pool.avatars == null) {
                        continue;
                    }
                    for (int k = 0; k < pool.avatars.size() && count < MAX_RESULTS; k += 1) {
                        AvatarChip avatar = pool.avatars.get(k);
                        if (avatar == null || avatar.accountId == null || avatar.accountId.isEmpty() || avatar.accountId.startsWith("empty-")) {
                            continue;
                        }
                        // The duplicate check keeps accounts already listed from the accounts
                        // model from appearing twice.
                        if (!containsAccount(avatar.accountId)
                                && matches(avatar.accountId, pool.id, group.title, pool.doingText)) {
                            fill(avatar.accountId, avatar.accountId, group.title, pool.id, pool.doingText, avatar.lead, avatar.tone, slotOf(poolModel, avatar.accountId));
                        }
                    }
                }
            }
        }
        if (rosterModel.benchPreview != null) {
            for (int i = 0; i < rosterModel.benchPreview.size() && count < MAX_RESULTS; i += 1) {
                AvatarChip avatar = rosterModel.benchPreview.get(i);
                if (avatar == null || avatar.accountId == null || avatar.accountId.isEmpty() || avatar.accountId.startsWith("empty-")) {
                    continue;
                }
                if (containsAccount(avatar.accountId)) {
                    continue;
                }
                if (!matches(avatar.accountId, "Hàng chờ", "Chưa vào pool")) {
                    continue;
                }
                fill(avatar.accountId, avatar.accountId, "Hàng chờ", "", "Chưa vào pool", false, avatar.tone, slotOf(poolModel, avatar.accountId));
            }
        }
    }

    private boolean containsAccount(String accountId) {
        if (accountId == null) {
            return false;
        }
        for (int i = 0; i < count; i += 1) {
            if (accountId.equals(entries[i].accountId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the first tile with an equal accountId. A negative slot is clamped to 0, which pick
     * treats as no tile.
     */
    private static int slotOf(PoolScreenModel poolModel, String accountId) {
        if (poolModel == null || poolModel.tiles == null || accountId == null) {
            return 0;
        }
        for (int i = 0; i < poolModel.tiles.size(); i += 1) {
            if (accountId.equals(poolModel.tiles.get(i).accountId)) {
                return Math.max(0, poolModel.tiles.get(i).slot);
            }
        }
        return 0;
    }

    /**
     * Solo pools get an empty poolId, so pick only focuses the tile. Because the slot number is
     * matchable text, typing "3" finds slot 3. Unlike slotOf, the slot is not clamped here.
     */
    private void collectFromTiles(PoolScreenModel poolModel) {
        if (poolModel == null || poolModel.tiles == null) {
            return;
        }
        for (int i = 0; i < poolModel.tiles.size() && count < MAX_RESULTS; i += 1) {
            StageTile tile = poolModel.tiles.get(i);
            if (!matches(tile.name, tile.accountId, poolModel.poolId, String.valueOf(tile.slot))) {
                continue;
            }
            fill(tile.accountId, tile.name, tile.caption, poolModel.solo ? "" : poolModel.poolId, tile.zoneText, tile.lead, tile.tone, tile.slot);
        }
    }

    /**
     * An empty query matches everything. Otherwise any non-null field containing the lowercased
     * query matches. Locale.ROOT keeps case folding independent of the device locale.
     */
    private boolean matches(String... fields) {
        if (queryLower.isEmpty()) {
            return true;
        }
        for (String field : fields) {
            if (field != null && field.toLowerCase(Locale.ROOT).contains(queryLower)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes to entries[count]. Every caller's loop condition keeps count below MAX_RESULTS, which
     * avoids an index overflow.
     */
    private void fill(String accountId, String name, String sub, String poolId, String detail, boolean lead, FleetTone tone, int slot) {
        Entry entry = entries[count];
        entry.accountId = accountId;
        entry.name = name;
        entry.sub = sub;
        entry.poolId = poolId;
        entry.detail = detail;
        entry.lead = lead;
        entry.tone = tone;
        entry.slot = slot;
        count += 1;
    }
}

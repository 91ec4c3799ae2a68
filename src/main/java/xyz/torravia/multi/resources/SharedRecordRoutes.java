package xyz.torravia.multi.resources;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.IntSupplier;

/**
 * Routes shared record stores of a slot to files under a shared root.
 *
 * <ul>
 * <li>character stores to {@code <shared>/characters/<serverId>/<store>}
 * <li>pack stores to {@code <shared>/packs/<serverId>/<store>}
 * </ul>
 */
public final class SharedRecordRoutes {

    /** Process-wide lock object for shared files. */
    private static final Object FILE_LOCK = new Object();

    /**
     * Every shared store name starts with this prefix, and the rest is matched against the tables
     * below.
     */
    private static final String STORE_PREFIX = "nsoc";

    /** Length of the lowercase hex token ending a character store name. */
    private static final int HEX_TAIL = 8;

    /** Base character store names before the 8 hex name token. */
    private static final String[] CHARACTER_PREFIXES = {
            "CharAutoCfg", "PotentialAllocCfg", "AutoLedger", "MenuHDTgl", "MenuHDSched",
            "atfilt", "custfiltc", "isShow", "nhaynhay", "nstconnect", "nstglv", "autoatt",
            "autodd", "autoanv", "nstvacuum", "nstpickrange", "nsttargetmob"};

    /** Exact pack store names after the store prefix. */
    private static final String[] PACK_NAMES = {
            "data", "dataVersion", "item", "itemVersion", "map", "mapVersion",
            "skill", "skillnhanban", "skillVersion",
            "nj_arrow", "nj_effect", "nj_image", "nj_part", "nj_skill"};
    /**
     * A store must have at least one character after the prefix. The second entry's trailing space
     * is part of the match.
     */
    private static final String[] PACK_NAME_PREFIXES = {"t130r2_", "ImgEffect "};

    private final Path sharedRoot;
    private final IntSupplier serverId;

    private SharedRecordRoutes(Path sharedRoot, IntSupplier serverId) {
        this.sharedRoot = sharedRoot;
        this.serverId = serverId;
    }

    /**
     * The same object for every instance in the process. Callers synchronize on it around shared
     * file access.
     */
    public static Object fileLock() {
        return FILE_LOCK;
    }

    /** Builds routes for one slot root, reading the server id lazily per resolution. */
    public static SharedRecordRoutes forSlotRoot(Path slotRoot, IntSupplier serverId) {
        Objects.requireNonNull(serverId, "serverId");
        Path sharedRoot = sharedRootFor(slotRoot);
        // Returns null when slotRoot lacks the slot layout, but serverId must still be non-null.
        return sharedRoot == null ? null : new SharedRecordRoutes(sharedRoot, serverId);
    }

    /** Whether the remainder after the prefix is {@code <known base name>} immediately followed by 8 hex. */
    public static boolean isCharacterStore(String name) {
        if (name == null || !name.startsWith(STORE_PREFIX)) {
            return false;
        }
        for (String base : CHARACTER_PREFIXES) {
            int tailStart = STORE_PREFIX.length() + base.length();
            // The exact length check fixes the tail at 8 characters. Example: "nsoc" + "autodd" +
            // "0a1b2c3d" is 4 + 6 + 8 = 18 characters.
            if (name.length() == tailStart + HEX_TAIL && name.startsWith(base, STORE_PREFIX.length())
                    && isLowerHex(name, tailStart)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLowerHex(String text, int from) {
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            // Uppercase hex letters are rejected.
            if ((c < '0' || c > '9') && (c < 'a' || c > 'f')) {
                return false;
            }
        }
        return true;
    }

    /** Whether the store is a known pack store, by exact name or by name prefix. */
    public static boolean isPackStore(String name) {
        if (name == null || !name.startsWith(STORE_PREFIX)) {
            return false;
        }
        String payload = name.substring(STORE_PREFIX.length());
        for (String exact : PACK_NAMES) {
            if (payload.equals(exact)) {
                return true;
            }
        }
        for (String prefix : PACK_NAME_PREFIXES) {
            // A payload equal to the prefix itself does not match.
            if (payload.startsWith(prefix) && payload.length() > prefix.length()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a slot root {@code <accountLibraryRoot>/slot-N/rms} returns its sibling
     * {@code <accountLibraryRoot>/shared} dir. Returns null for anything else.
     */
    public static Path sharedRootFor(Path slotRoot) {
        if (slotRoot == null || slotRoot.getFileName() == null
                || !"rms".equals(slotRoot.getFileName().toString())) {
            return null;
        }
        Path slotDir = slotRoot.getParent();
        if (slotDir == null || slotDir.getFileName() == null) {
            return null;
        }
        String slotName = slotDir.getFileName().toString();
        // A length of 5 is a bare "slot-" with no number.
        if (!slotName.startsWith("slot-") || slotName.length() == 5) {
            return null;
        }
        // The slot dir name must be "slot-" followed by decimal digits only.
        for (int i = 5; i < slotName.length(); i++) {
            if (slotName.charAt(i) < '0' || slotName.charAt(i) > '9') {
                return null;
            }
        }
        Path accountLibraryRoot = slotDir.getParent();
        // Example: /lib/slot-3/rms maps to /lib/shared.
        return accountLibraryRoot != null ? accountLibraryRoot.resolve("shared") : null;
    }

    /** Resolves a store to its shared file, or null when the store is not a shared family member. */
    public Path route(String name) {
        if (isCharacterStore(name)) {
            // The server id is read on each call, so later routes follow a change in its value.
            // Character stores are checked before pack stores.
            return sharedRoot.resolve("characters").resolve(Integer.toString(serverId.getAsInt())).resolve(name);
        }
        if (isPackStore(name)) {
            return sharedRoot.resolve("packs").resolve(Integer.toString(serverId.getAsInt())).resolve(name);
        }
        return null;
    }

    public Path sharedRoot() {
        return sharedRoot;
    }
}

/*
 * Connects the kernel's login, control and reconnect ports to the game's static state (LoginScr,
 * Auto, TileMap, GameScr, Char). NsoSession calls afterUpdate after every game step: on entering
 * the game it loads the character's saved file under the RMS root into HostAutoSettings, and on a
 * drop it asks the armed ReconnectPort once. readConfig reports the settings typed by SHAPE, and
 * applyPatch checks a patch, writes it into the live settings, then saves the whole map back to
 * the same file. logoutRequested, set by NsoSession and cleared by the login starts, keeps a
 * logout from being reconnected.
 */
package s1;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import s1.xyz.torravia.gdx.SafePoint;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.fleet.AutoDefaults;
import xyz.torravia.multi.fleet.AutoKeys;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.kernel.SessionControlPort;
import xyz.torravia.multi.kernel.SessionLoginPort;
import xyz.torravia.multi.kernel.SessionReconnectPort;
import xyz.torravia.multi.kernel.StaggeredLoginCoordinator;
import xyz.torravia.multi.telemetry.GameReading;

// Universe 1's session as the kernel drives it: logins through the login screen, the auto
// commands on the game's auto state, the character's auto settings (kept under the slot's RMS
// root), readings of the character, bag and map, and the reconnect after a dropped connection.
// Everything but post() runs on the game thread.
final class HostSessionPort implements SessionLoginPort, SessionControlPort, SessionReconnectPort {
    // Value types of the settings readConfig reports, from the default profile.
    private static final Map<String, Object> SHAPE = new LinkedHashMap<>();

    static {
        // Only the class of each value matters: readConfig uses it to pick how the key is read.
        SHAPE.putAll(AutoDefaults.defaultProfiles().get(0).values());
        // These two keys are read as an int and as a list.
        SHAPE.put(AutoKeys.FOOD_LEVEL, 0);
        SHAPE.put(AutoKeys.POSITIONS, new int[0]);
    }

    private final NsoSession session;
    private final int slot;
    private final Path rmsRoot;
    private final HostAutoSettings settings = new HostAutoSettings();
    /**
     * Read once into a local in afterUpdate, so a hook replaced meanwhile is either run whole or
     * not at all.
     */
    private volatile Runnable tickHook;
    private StaggeredLoginCoordinator.ReconnectPort reconnect;
    private int accountIndex;
    private boolean inGame;
    /**
     * Set on the first update after a drop so the reconnect is asked once; cleared only when the
     * game is entered again.
     */
    private boolean reconnectAsked;
    /**
     * While set, reconnectExpected is false, so a drop does not start a reconnect.
     */
    boolean logoutRequested;

    HostSessionPort(NsoSession session, int slot, Path rmsRoot) {
        this.session = session;
        this.slot = slot;
        this.rmsRoot = rmsRoot;
    }

    // After each game update: the character's saved settings on entering the game, the
    // reconnect after a drop, then the kernel's tick hook.
    void afterUpdate() {
        // Being in game needs both a character and a live connection; either one missing counts as
        // out.
        boolean inGameNow = Char.getMyChar() != null && Session_ME.gI().isConnected();
        // Only on the update that enters the game: saved settings replace the live map whole,
        // since applyBlob clears it first, and a missing or unreadable file leaves the live map as
        // it is.
        if (inGameNow && !inGame) {
            byte[] saved = readBlob();
            if (saved != null) {
                settings.applyBlob(CharAutoSettingsBlob.decode(saved));
            }
            reconnectAsked = false;
        }
        // Only on the update that leaves the game, and only when reconnectExpected holds; the port
        // gets the account index given to armReconnect.
        if (inGame && !inGameNow && reconnectExpected() && !reconnectAsked) {
            reconnectAsked = true;
            reconnect.reconnect(accountIndex);
        }
        inGame = inGameNow;
        Runnable hook = tickHook;
        if (hook != null) {
            hook.run();
        }
    }

    private boolean reconnectExpected() {
        // Needs an armed port, no logout asked and the AUTO_RECONNECT flag on; readTelemetry
        // reports this same value.
        return reconnect != null && !logoutRequested && settings.getFlag(AutoKeys.AUTO_RECONNECT);
    }

    private Path blobFile() {
        Char me = Char.getMyChar();
        // One file per character name under the RMS root, named auto. plus the name; null when
        // there is no root or no character, and then settings are neither loaded nor saved.
        return rmsRoot == null || me == null ? null : rmsRoot.resolve("auto." + me.cName);
    }

    private byte[] readBlob() {
        Path file = blobFile();
        try {
            // A missing file and a read error both give null, which afterUpdate takes as nothing
            // saved.
            return file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ---- login

    @Override
    public boolean startTicketLogin(String screenName, String ticket, boolean initialConnect) {
        // Refused while a character is in game; starting a login clears logoutRequested so a later
        // drop can reconnect again.
        if (Char.getMyChar() != null) {
            return false;
        }
        logoutRequested = false;
        return LoginScr.gI().loginWithTicket(screenName, ticket);
    }

    @Override
    public boolean startTokenLogin() {
        if (Char.getMyChar() != null) {
            return false;
        }
        logoutRequested = false;
        return LoginScr.gI().loginWithToken();
    }

    @Override
    public boolean isBootReady() {
        // The boot counts as ready once the login screen is the current screen.
        return GameCanvas.currentScreen == LoginScr.gI();
    }

    @Override
    public void prepareSavedTokenLogin(String selectedAccount) {
        LoginScr.gI().account = selectedAccount;
    }

    @Override
    public int state() {
        // Maps the login screen's numeric state to the kernel's constants; any value outside 1 to
        // 4 reads as idle.
        switch (LoginScr.gI().loginState) {
            case 1:
                return STATE_CONNECTING;
            case 2:
                return STATE_WAITING_SERVER;
            case 3:
                return STATE_SUCCESS;
            case 4:
                return STATE_ERROR;
            default:
                return STATE_IDLE;
        }
    }

    @Override
    public int lastResult() {
        return LoginScr.gI().loginResult;
    }

    @Override
    public void post(Runnable task) {
        // The task runs later, when NsoSession.step drains the safe point before the next game
        // update.
        SafePoint.post(task);
    }

    // ---- reconnect

    @Override
    public void armReconnect(StaggeredLoginCoordinator.ReconnectPort port, int accountIndex) {
        // Until this is called, reconnect is null and reconnectExpected stays false.
        this.reconnect = port;
        this.accountIndex = accountIndex;
    }

    // ---- control

    @Override
    public String execute(AutoCommandType type, Map<String, String> params) {
        Char me = Char.getMyChar();
        // LOGOUT alone works without a character; every other command needs one, so me is non-null
        // in the cases below.
        if (me == null && type != AutoCommandType.LOGOUT) {
            return "Chưa vào game";
        }
        switch (type) {
            // Clears pause, peace and activity, then targets the mob in targetMobId, or -1 when it
            // is missing or not a number.
            case START_HUNT:
                Auto.paused = false;
                Auto.inPeace = false;
                Auto.activityMode = 0;
                Auto.inActivity = false;
                Auto.taskKind = 0;
                Auto.targetMobId = intArg(params, "targetMobId", -1);
                return null;
            case STOP_AUTO:
                Auto.reset();
                return null;
            case PAUSE_AUTO:
            case SET_MANUAL_OVERRIDE:
                // PAUSE_AUTO always pauses; SET_MANUAL_OVERRIDE pauses unless mode is NONE, so
                // mode NONE resumes and any other mode, or none given, pauses.
                Auto.paused = type == AutoCommandType.PAUSE_AUTO || !"NONE".equals(params.get("mode"));
                return null;
            case RESUME_AUTO:
                Auto.paused = false;
                return null;
            case GO_VILLAGE:
                Auto.inPeace = true;
                return null;
            case CHANGE_ZONE:
            case FOLLOW_LEADER_ZONE: {
                int zone = intArg(params, "zoneId", -1);
                // A missing or unparsable zoneId reads as -1 and is refused with a message.
                if (zone < 0) {
                    return "Thiếu khu";
                }
                TileMap.zoneID = zone;
                return null;
            }
            case SELL_TRASH_NOW:
                // Each unlocked gear item adds its quantity to yen and its bag slot is emptied;
                // locked items and other kinds stay.
                for (int i = 0; i < me.arrItemBag.length; i++) {
                    Item item = me.arrItemBag[i];
                    if (item != null && !item.isLock && item.kind == Item.GEAR) {
                        me.yen += item.quantity;
                        me.arrItemBag[i] = null;
                    }
                }
                return null;
            case RESUME_AUTO_AT_CURRENT_POS:
                // Saves the current map, zone and position as the anchor before resuming.
                settings.setAnchor(TileMap.mapID, TileMap.zoneID, me.cx, me.cy);
                Auto.paused = false;
                return null;
            case RESUME_AUTO_AT_SAVED_POINT:
                // A negative map part means no anchor is saved; only the zone and position parts
                // are restored here, the map part is not used.
                if (settings.anchorPart(0) < 0) {
                    return "Chưa lưu điểm";
                }
                TileMap.zoneID = settings.anchorPart(1);
                me.cx = settings.anchorPart(2);
                me.cy = settings.anchorPart(3);
                Auto.paused = false;
                return null;
            case SEND_CHAT:
                // The reply is HostChat's result; it is told whether the party list and the clan
                // name are non-empty.
                return HostChat.send(Session_ME.gI(), params.get("channel"), params.get("target"), params.get("text"),
                        !GameScr.vParty.isEmpty(), !me.cClanName.isEmpty());
            case REQUEST_INVENTORY:
                // Returns no error and changes nothing; the bag itself is read by readInventory.
                return null;
            case LOGOUT:
                session.requestLogout();
                return null;
            case SYNC_PARTY_ROSTER:
            case FORM_POOL_PARTY:
                // Rebuilds the party list from scratch, leader first then members; a missing
                // parameter joins as the text null, which names drops, so leader A with no members
                // gives just A. The own name maps to the live character, others to new Char
                // objects.
                GameScr.vParty.clear();
                for (String name : names(params.get("leader") + "," + params.get("members"))) {
                    Party member = new Party();
                    member.member = name.equals(me.cName) ? me : new Char(name);
                    GameScr.vParty.add(member);
                }
                return null;
            case CHANGE_PARTY_LEADER: {
                int at = partyIndex(params.get("targetName"));
                if (at < 0) {
                    return "Không có trong nhóm";
                }
                // Moves the named member to the front; those before it shift back by one.
                GameScr.vParty.add(0, GameScr.vParty.remove(at));
                return null;
            }
            case LEAVE_POOL_PARTY: {
                String kick = params.get("kickName");
                // With no kickName the whole party list is cleared; otherwise only that member is
                // removed.
                if (kick == null || kick.isEmpty()) {
                    GameScr.vParty.clear();
                    return null;
                }
                int at = partyIndex(kick);
                if (at < 0) {
                    return "Không có trong nhóm";
                }
                GameScr.vParty.remove(at);
                return null;
            }
            case START_MAIN_QUEST:
                Auto.paused = false;
                Auto.inActivity = true;
                return null;
            default:
                // Any other command is refused with a message naming it.
                return "Lệnh không hỗ trợ: " + type;
        }
    }

    /**
     * Surrounding spaces are trimmed, so " 7 " gives 7; null or a non-number such as "x" gives
     * missing.
     */
    private static int intArg(Map<String, String> params, String key, int missing) {
        try {
            String value = params.get(key);
            return value == null ? missing : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return missing;
        }
    }

    /**
     * Keeps the order of first appearance and drops blanks, repeats and the text null, so "A,
     * B,A,null" gives A and B.
     */
    private static List<String> names(String joined) {
        List<String> names = new ArrayList<>();
        for (String name : joined.split(",")) {
            String trimmed = name.trim();
            if (!trimmed.isEmpty() && !trimmed.equals("null") && !names.contains(trimmed)) {
                names.add(trimmed);
            }
        }
        return names;
    }

    private static int partyIndex(String name) {
        for (int i = 0; i < GameScr.vParty.size(); i++) {
            // Exact, case-sensitive match on the member's name; the first match wins.
            if (((Party) GameScr.vParty.get(i)).member.cName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Map<String, Object> readConfig() {
        Map<String, Object> config = new LinkedHashMap<>();
        // Empty while no character is in game.
        if (Char.getMyChar() == null) {
            return config;
        }
        for (Map.Entry<String, Object> entry : SHAPE.entrySet()) {
            String key = entry.getKey();
            Object shape = entry.getValue();
            // The class of the SHAPE value picks the reader: booleans as flags, integers as ints,
            // strings as formatted times, anything else as an int list.
            if (shape instanceof Boolean) {
                config.put(key, settings.getFlag(key));
            } else if (shape instanceof Integer) {
                config.put(key, settings.getInt(key));
            } else if (shape instanceof String) {
                config.put(key, Schedule.formatMinutes(settings.getTime(key)));
            } else {
                int[] list = new int[settings.listSize(key)];
                for (int i = 0; i < list.length; i++) {
                    list[i] = settings.listAt(key, i);
                }
                config.put(key, list);
            }
        }
        // The anchor follows the SHAPE keys as four parts, each -1 when no anchor is set.
        config.put(AutoKeys.ANCHOR, new int[] {settings.anchorPart(0), settings.anchorPart(1),
                settings.anchorPart(2), settings.anchorPart(3)});
        return config;
    }

    // Every value is checked before any is set, so a refused patch changes nothing.
    @Override
    public String applyPatch(Map<String, Object> patch) {
        if (Char.getMyChar() == null) {
            return "Chưa vào game";
        }
        // First pass only checks: flags go through checkFlag with ownedMissing false, times must
        // parse, and the anchor must be an int array of length four; the first failure is
        // returned.
        for (Map.Entry<String, Object> entry : patch.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                String refused = settings.checkFlag(key, (Boolean) value, false);
                if (refused != null) {
                    return refused;
                }
            } else if (value instanceof String && Schedule.parseMinutes((String) value) < 0) {
                return "Giờ không hợp lệ: " + key;
            } else if (key.equals(AutoKeys.ANCHOR) && (!(value instanceof int[]) || ((int[]) value).length != 4)) {
                return "Điểm neo không hợp lệ";
            }
        }
        // Second pass writes: the anchor is matched by key, everything else by the class of its
        // value, with anything that is not a boolean, integer or string taken as an int list.
        for (Map.Entry<String, Object> entry : patch.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.equals(AutoKeys.ANCHOR)) {
                int[] anchor = (int[]) value;
                settings.setAnchor(anchor[0], anchor[1], anchor[2], anchor[3]);
            } else if (value instanceof Boolean) {
                settings.setFlag(key, (Boolean) value);
            } else if (value instanceof Integer) {
                settings.setInt(key, (Integer) value);
            } else if (value instanceof String) {
                int minutes = Schedule.parseMinutes((String) value);
                // Splits the parsed minutes back into hour and minute, so 450 becomes 7 and 30,
                // which setTime stores again as 450.
                settings.setTime(key, minutes / 60, minutes % 60);
            } else {
                settings.setList(key, (int[]) value);
            }
        }
        // After the writes the whole live map is saved; with no file path nothing is saved and
        // null is still returned, and a write error returns a message with the live settings
        // already changed.
        Path file = blobFile();
        if (file != null) {
            CharAutoSettingsBlob blob = new CharAutoSettingsBlob();
            settings.captureBlob(blob);
            try {
                // Creates the root first so the first save on a new slot can write its file.
                Files.createDirectories(rmsRoot);
                Files.write(file, blob.encode());
            } catch (IOException e) {
                return "Không lưu được cài đặt";
            }
        }
        return null;
    }

    @Override
    public InventorySnapshot readInventory(int maxAgeMillis, long timeoutMillis) {
        Char me = Char.getMyChar();
        if (me == null) {
            return null;
        }
        // Built from the live bag at once, skipping empty slots, and stamped with the slot number
        // and the current time.
        List<InventorySnapshot.Entry> bag = new ArrayList<>();
        for (Item item : me.arrItemBag) {
            if (item != null) {
                bag.add(new InventorySnapshot.Entry(item.templateId, item.quantity, item.upgrade, item.isLock));
            }
        }
        return new InventorySnapshot(slot, System.currentTimeMillis(), bag, null, me.yen, me.xu, me.luong, 0);
    }

    @Override
    public boolean readTelemetry(GameReading r) {
        Char me = Char.getMyChar();
        // Connection and activity fields are filled even out of game; character fields only when a
        // character exists, and true is returned either way.
        r.connected = Session_ME.gI().isConnected();
        r.loggedIn = me != null;
        r.logoutRequested = logoutRequested;
        r.reconnectExpected = reconnectExpected();
        r.accountName = LoginScr.gI().account;
        r.fps = session.status().fps();
        r.autoActivity = HostAutoActivity.of(Auto.paused, Auto.inPeace, Auto.activityMode, Auto.inActivity,
                Auto.upkeepPending, Auto.taskKind);
        if (me == null) {
            return true;
        }
        r.characterName = me.cName;
        r.level = me.clevel;
        r.hp = me.cHp;
        r.maxHp = me.cMaxHp;
        r.mp = me.cMP;
        r.maxMp = me.cMaxMP;
        // Dead is taken as HP at or below 0.
        r.dead = me.cHp <= 0;
        r.captcha = me.isCaptcha;
        r.mapId = TileMap.mapID;
        r.zoneId = TileMap.zoneID;
        r.x = me.cx;
        r.y = me.cy;
        r.mapName = TileMap.mapName;
        r.bagCapacity = me.arrItemBag.length;
        // Empty slots count as free; potions and food add their stack quantities, so a stack of 5
        // adds 5, and other items add nothing.
        for (Item item : me.arrItemBag) {
            if (item == null) {
                r.bagFreeSlots++;
            } else if (item.kind == Item.HP_POTION) {
                r.hpPotions += item.quantity;
            } else if (item.kind == Item.MP_POTION) {
                r.mpPotions += item.quantity;
            } else if (item.kind == Item.FOOD) {
                r.foodItems += item.quantity;
            }
        }
        return true;
    }

    @Override
    public void requestLogout() {
        session.requestLogout();
    }

    @Override
    public String accountId() {
        return LoginScr.gI().account;
    }

    @Override
    public String characterKey() {
        return settings.characterKey();
    }

    @Override
    public void setTickHook(Runnable hook) {
        tickHook = hook;
    }

    @Override
    public int configFingerprint() {
        // The blob encodes keys in sorted order, so the same settings always give the same bytes
        // and hash whatever order the live map holds them in.
        CharAutoSettingsBlob blob = new CharAutoSettingsBlob();
        settings.captureBlob(blob);
        return Arrays.hashCode(blob.encode());
    }
}

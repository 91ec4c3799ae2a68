/*
 * Turns one InstanceRowModel row into a fixed set of display strings, ratios and flags for a
 * session card. of() reads the row's slot, state, active flag and status, works out HP and MP
 * values only for INGAME rows with a positive max HP, then uses a switch on the state to choose
 * the title, subtitles, note and main action. Any state other than INGAME, LOGIN and DISCONNECTED
 * gets the empty-session layout. The helpers levelAndMap, ratio and sessionName have no state of
 * their own and are only called from of().
 */
package xyz.torravia.multi.ui;

import xyz.torravia.multi.SessionStatus;

/**
 * View-model for one session card, mapped from a row's status and its
 * active/state flags.
 */
public final class SessionCardModel {
    /**
     * Compared against the unclamped hp/maxHp, so a low value is strictly below a quarter: 24/100
     * is low, 25/100 is not.
     */
    public static final float LOW_HP_RATIO = 0.25f;

    /**
     * Main-button action: VIEWING whenever an open session is active, otherwise SWITCH, REJOIN or
     * OPEN according to the row state.
     */
    public enum Primary { SWITCH, VIEWING, REJOIN, OPEN }

    public final int slot;
    public final InstanceRowModel.State state;
    public final boolean active;
    public final boolean lowHp;
    public final String title;
    public final String statusLabel;
    public final String railSubtitle;
    public final String cardSubtitle;
    public final String note;
    /**
     * False also means both ratios are 0 and both texts are empty.
     */
    public final boolean hasBars;
    public final float hpRatio;
    public final float mpRatio;
    public final String hpText;
    public final String mpText;
    public final Primary primary;
    public final String primaryLabel;
    public final boolean canClose;
    final boolean hasCharacterName;

    private SessionCardModel(
            int slot,
            InstanceRowModel.State state,
            boolean active,
            boolean lowHp,
            String title,
            String statusLabel,
            String railSubtitle,
            String cardSubtitle,
            String note,
            boolean hasBars,
            float hpRatio,
            float mpRatio,
            String hpText,
            String mpText,
            Primary primary,
            String primaryLabel,
            boolean canClose,
            boolean hasCharacterName) {
        this.slot = slot;
        this.state = state;
        this.active = active;
        this.lowHp = lowHp;
        this.title = title;
        this.statusLabel = statusLabel;
        this.railSubtitle = railSubtitle;
        this.cardSubtitle = cardSubtitle;
        this.note = note;
        this.hasBars = hasBars;
        this.hpRatio = hpRatio;
        this.mpRatio = mpRatio;
        this.hpText = hpText;
        this.mpText = mpText;
        this.primary = primary;
        this.primaryLabel = primaryLabel;
        this.canClose = canClose;
        this.hasCharacterName = hasCharacterName;
    }

    /** Level/map suffix shared by the rail and full-card ingame summaries. */
    private static String levelAndMap(SessionStatus s) {
        String base = "Lv " + s.level();
        // An empty map name gives just "Lv 12", otherwise "Lv 12 · " followed by the map name.
        return s.mapName().isEmpty() ? base : base + " · " + s.mapName();
    }

    public static SessionCardModel of(InstanceRowModel row) {
        SessionStatus status = row.status;
        int slot = row.slot;
        InstanceRowModel.State state = row.state;
        // A CLOSED row is never reported active, even when the row's own flag is set.
        boolean active = state != InstanceRowModel.State.CLOSED && row.active;
        // Checking maxHp > 0 keeps the lowHp division below from dividing by zero; maxMp is not
        // checked here, because ratio() already returns 0 for it.
        boolean hasVitals = state == InstanceRowModel.State.INGAME && status.maxHp() > 0;
        float hpRatio = hasVitals ? ratio(status.hp(), status.maxHp()) : 0f;
        float mpRatio = hasVitals ? ratio(status.mp(), status.maxMp()) : 0f;
        // Uses the raw division rather than ratio(), so an hp above maxHp is never low and a
        // negative hp always is.
        boolean lowHp = hasVitals && (float) status.hp() / (float) status.maxHp() < LOW_HP_RATIO;
        String hpText = hasVitals ? (status.hp() + "/" + status.maxHp()) : "";
        String mpText = hasVitals ? (status.mp() + "/" + status.maxMp()) : "";

        // Defaults; some states overwrite title and cardSubtitle below.
        String title = status.accountName().isEmpty() ? "Màn đăng nhập" : "Tài khoản " + status.accountName();
        String cardSubtitle = status.accountName().isEmpty() ? "Chưa đăng nhập" : "Tài khoản " + status.accountName();
        String statusLabel;
        String railSubtitle;
        String note;
        String primaryLabel = "Đang xem";
        SessionCardModel.Primary primary;
        switch (state) {
            case INGAME:
                title = status.characterName().isEmpty() ? sessionName(slot) : status.characterName();
                // Low HP replaces the map with a percentage taken from the clamped ratio; hp 20 of
                // 100 gives 0.2, which shows as 20%.
                railSubtitle = lowHp ? "Lv " + status.level() + " · Máu thấp " + Math.round(100f * hpRatio) + "%" : levelAndMap(status);
                cardSubtitle = levelAndMap(status) + " · " + status.fps() + " FPS";
                statusLabel = "Trong game";
                note = "";
                primary = active ? Primary.VIEWING : Primary.SWITCH;
                primaryLabel = active ? "Đang xem" : "Chuyển tới";
                break;
            // Keeps the default title and cardSubtitle built from the account name.
            case LOGIN:
                statusLabel = "Đang đăng nhập";
                railSubtitle = "Đang đăng nhập";
                note = "Phiên đã mở, đang ở màn đăng nhập hoặc chọn nhân vật.";
                primary = active ? Primary.VIEWING : Primary.SWITCH;
                primaryLabel = active ? "Đang xem" : "Chuyển tới";
                break;
            case DISCONNECTED:
                statusLabel = "Mất kết nối";
                // The account-based title is kept unless a character name is known.
                if (!status.characterName().isEmpty()) {
                    title = status.characterName();
                }
                railSubtitle = "Mất kết nối · chạm để vào lại";
                note = "Mất kết nối với máy chủ. Vào lại phiên để đăng nhập tiếp; các phiên khác không bị ảnh hưởng.";
                primary = active ? Primary.VIEWING : Primary.REJOIN;
                primaryLabel = active ? "Đang xem" : "Vào lại phiên";
                break;
            // Reached by CLOSED rows; the main action is OPEN regardless of the active flag.
            default:
                title = sessionName(slot) + " trống";
                primary = Primary.OPEN;
                statusLabel = "Trống";
                railSubtitle = "Chạm để mở phiên";
                cardSubtitle = "Mở để đăng nhập thêm một tài khoản khác";
                note = "";
                primaryLabel = "Mở phiên";
                break;
        }

        // canClose is false only for CLOSED rows.
        return new SessionCardModel(
                slot, state, active, lowHp, title, statusLabel, railSubtitle, cardSubtitle,
                note, hasVitals, hpRatio, mpRatio, hpText, mpText, primary, primaryLabel,
                state != InstanceRowModel.State.CLOSED, !status.characterName().isEmpty());
    }

    private static float ratio(int value, int max) {
        // Clamps the result to the range 0 to 1: 150 of 100 gives 1, -5 of 100 gives 0, and a max
        // of 0 or below gives 0.
        return max <= 0 ? 0f : Math.max(0f, Math.min(1f, (float) value / (float) max));
    }

    private static String sessionName(int slot) {
        // The slot number is shown exactly as stored, with no offset added.
        return "Phiên " + slot;
    }
}

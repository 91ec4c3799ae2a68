/*
 * Holds the board's colour palette, pixel geometry and pure resolvers that turn a card model,
 * session state or alert kind into sprite names, frame-state names and colours. Each geometry
 * helper chooses between two variants: slot counts above three use the x6 values and two card
 * rows, and three or fewer use the x3 values and one row. The switch-based resolvers map CLOSED
 * and any unlisted state to the closed variant. Because they switch on an enum, a null state
 * throws NullPointerException.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.Color;

/**
 * Fixed view constants for the board: the fixed pixel palette, sprite-name and
 * state resolvers. Plain data holder; cannot be instantiated.
 */
public final class SessionViewStyle {

    private SessionViewStyle() {
    }

    /**
     * Built with libGDX Color(int), which reads the int as packed RGBA8888. Some constants share
     * an int, such as STATUS_CLOSED with MUTED_TAN, AMBER_PILL with STATUS_LOGIN, and DIVIDER with
     * BAR_TRACK. Each is still a separate mutable Color instance.
     */
    public static final Color COLOR_GOLD_TITLE = new Color(-2983169);
    public static final Color COLOR_CREAM_TEXT = new Color(-135871233);
    public static final Color COLOR_MUTED_TAN = new Color(-911639809);
    public static final Color COLOR_WARM_SAND = new Color(-388779777);
    public static final Color COLOR_BADGE_INACTIVE = new Color(-389440769);
    public static final Color COLOR_DARK_INK = new Color(436930047);
    public static final Color COLOR_STATUS_INGAME = new Color(-1881105153);
    public static final Color COLOR_STATUS_LOGIN = new Color(-222212353);
    public static final Color COLOR_STATUS_OFFLINE = new Color(-7702785);
    public static final Color COLOR_STATUS_CLOSED = new Color(-911639809);
    public static final Color COLOR_HP_LABEL = new Color(-7701761);
    public static final Color COLOR_MP_LABEL = new Color(-1967587329);
    public static final Color COLOR_BAR_TRACK = new Color(974785791);
    public static final Color COLOR_HP_FILL = new Color(-532137217);
    public static final Color COLOR_MP_FILL = new Color(1250615551);
    public static final Color COLOR_GOLD_PILL = new Color(-257937153);
    public static final Color COLOR_AMBER_PILL = new Color(-222212353);
    public static final Color COLOR_BRONZE_BORDER = new Color(-1973802241);
    public static final Color COLOR_DIVIDER = new Color(974785791);
    public static final Color COLOR_DANGER_FILL = new Color(-1036902401);
    public static final Color COLOR_DANGER_PRESS = new Color(-1641670913);
    public static final Color COLOR_DANGER_TEXT = new Color(-727297);

    public static final float CARD_WIDTH = 196f;

    // === Board geometry ===
    public static final float BOARD_WIDTH = 620f;
    public static final float BOARD_HEADER_HEIGHT = 24f;
    public static final float BOARD_FOOTER_HEIGHT = 14f;
    public static final float BOARD_GAP = 6f;
    public static final float BOARD_PAD_Y_X3 = 9f;
    public static final float BOARD_PAD_Y_X6 = 8f;
    public static final float BOARD_PAD_X = 10f;
    public static final float CARD_HEIGHT_X3 = 164f;
    public static final float CARD_HEIGHT_X6 = 132f;
    public static final float RAIL_WIDTH = 204f;
    public static final float RAIL_GAP = 4f;
    public static final float RAIL_GAP_X6 = 3f;
    public static final float RAIL_PAD = 6f;
    public static final float RAIL_HEADER_HEIGHT = 36f;
    public static final float RAIL_CHIP_HEIGHT_X3 = 40f;
    public static final float RAIL_CHIP_HEIGHT_X6 = 38f;
    public static final float BUBBLE_SIZE = 36f;
    public static final float PRIMARY_BUTTON_HEIGHT = 22f;
    public static final float SQUARE_BUTTON_SIZE = 22f;
    public static final float ALERT_WIDTH = 488f;
    public static final float ALERT_HEIGHT = 42f;
    public static final float ALERT_TOP_MARGIN = 9f;
    public static final float ALERT_BUTTON_HEIGHT = 22f;
    public static final float ALERT_GAP = 4f;

    public static final float CONFIRM_WIDTH = 320f;
    public static final float CONFIRM_HEIGHT = 146f;
    public static final float CONFIRM_BUTTON_HEIGHT = 22f;

    /**
     * The slot count alone picks rows and padding. For 6 slots: 2 rows, padY 8, cards 2*132+6=270,
     * total 16+24+6+270+6+14=336. For 3 slots: 1 row, padY 9, cards 164, total 232.
     */
    public static float boardHeight(int slotCount) {
        int rows = slotCount > 3 ? 2 : 1;
        float padY = slotCount > 3 ? BOARD_PAD_Y_X6 : BOARD_PAD_Y_X3;
        float cardsHeight = rows * cardHeight(slotCount) + (rows - 1) * BOARD_GAP;
        return padY * 2f + BOARD_HEADER_HEIGHT + BOARD_GAP + cardsHeight + BOARD_GAP + BOARD_FOOTER_HEIGHT;
    }

    /**
     * Shares the above-three threshold with boardHeight, so card and board sizes switch together.
     */
    public static float cardHeight(int slotCount) {
        return slotCount > 3 ? CARD_HEIGHT_X6 : CARD_HEIGHT_X3;
    }

    /**
     * For 3 slots: 6+36+4+3*40+2*4+6=180. For 6 slots: 6+36+3+6*38+5*3+6=294. The max keeps a slot
     * count of 0 from subtracting a gap, giving 52.
     */
    public static float railHeight(int slotCount) {
        float chip = railChipHeight(slotCount);
        float gap = railGap(slotCount);
        return RAIL_PAD + RAIL_HEADER_HEIGHT + gap + slotCount * chip + Math.max(0, slotCount - 1) * gap + RAIL_PAD;
    }

    public static float railChipHeight(int slotCount) {
        return slotCount > 3 ? RAIL_CHIP_HEIGHT_X6 : RAIL_CHIP_HEIGHT_X3;
    }

    public static float railGap(int slotCount) {
        return slotCount > 3 ? RAIL_GAP_X6 : RAIL_GAP;
    }

    // === Sprite names and frame states ===
    private static final String[] COUNT_ICON_NAMES = {
            "count-1", "count-1", "count-2", "count-3", "count-4", "count-5", "count-6"
    };

    /**
     * Disabled wins over pressed: a VIEWING or active card never reports "press". A null model
     * throws on field access.
     */
    public static String primaryButtonState(SessionCardModel model, boolean pressed) {
        boolean disabled = model.primary == SessionCardModel.Primary.VIEWING || model.active;
        if (disabled) return "disabled";
        if (pressed) return "press";
        return "idle";
    }

    /**
     * The checks run in priority order. A press shows unless the card is VIEWING; then active,
     * closed, offline, low HP, idle. So an active low-HP card shows "active", and a pressed
     * VIEWING card falls through to its other checks.
     */
    public static String cardFrameState(SessionCardModel model, boolean pressed) {
        if (pressed && model.primary != SessionCardModel.Primary.VIEWING) return "press";
        if (model.active) return "active";
        if (model.state == InstanceRowModel.State.CLOSED) return "closed";
        if (model.state == InstanceRowModel.State.DISCONNECTED) return "offline";
        if (model.lowHp) return "lowhp";
        return "idle";
    }

    /**
     * Pressed overrides the on flag.
     */
    public static String squareButtonState(boolean on, boolean pressed) {
        if (pressed) return "press";
        return on ? "on" : "idle";
    }

    /**
     * Only DISCONNECTED maps to "alert"; every other kind, including null, maps to "info".
     */
    public static String alertBannerState(SessionAlerts.Kind kind) {
        return kind == SessionAlerts.Kind.DISCONNECTED ? "alert" : "info";
    }

    public static String statusIconName(InstanceRowModel.State state) {
        switch (state) {
            case INGAME:       return "status-ingame";
            case LOGIN:        return "status-login";
            case DISCONNECTED: return "status-offline";
            case CLOSED:
            default:           return "status-closed";
        }
    }

    public static String pipIconName(InstanceRowModel.State state) {
        switch (state) {
            case INGAME:       return "pip-ingame";
            case LOGIN:        return "pip-login";
            case DISCONNECTED: return "pip-offline";
            case CLOSED:
            default:           return "pip-closed";
        }
    }

    /**
     * The slot index is clamped to 1..6 before lookup, so 0 or negative gives "count-1" and 9
     * gives "count-6".
     */
    public static String countIconName(int slotIndex) {
        int clamped = Math.max(1, Math.min(6, slotIndex));
        return COUNT_ICON_NAMES[clamped];
    }

    public static Color cardStatusColor(InstanceRowModel.State state) {
        switch (state) {
            case INGAME:       return COLOR_STATUS_INGAME;
            case LOGIN:        return COLOR_STATUS_LOGIN;
            case DISCONNECTED: return COLOR_STATUS_OFFLINE;
            case CLOSED:
            default:           return COLOR_STATUS_CLOSED;
        }
    }

    /**
     * Like cardStatusColor, except an in-game card uses the login colour when low on HP and the
     * muted tan otherwise.
     */
    public static Color railSubtitleColor(SessionCardModel model) {
        switch (model.state) {
            case INGAME:       return model.lowHp ? COLOR_STATUS_LOGIN : COLOR_MUTED_TAN;
            case LOGIN:        return COLOR_STATUS_LOGIN;
            case DISCONNECTED: return COLOR_STATUS_OFFLINE;
            case CLOSED:
            default:           return COLOR_STATUS_CLOSED;
        }
    }

    /**
     * Same value as SQUARE_BUTTON_SIZE and PRIMARY_BUTTON_HEIGHT.
     */
    public static final float MIN_TOUCH_WORLD = 22f;
}

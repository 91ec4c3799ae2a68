package xyz.torravia.multi.ui.fleet.model;

/**
 * Trạng thái panel: ghim cứng, thu mini rail hoặc trôi nổi.
 */
public enum SidebarMode {
    PINNED,
    RAIL,
    FLOATING;

    /** Chuyển trạng thái chu kỳ: PINNED → RAIL → FLOATING → PINNED. */
    public SidebarMode next() {
        // Any constant without its own case falls to default, so a new mode would cycle back to
        // PINNED and be labelled FLOAT.
        switch (this) {
            case PINNED:
                return RAIL;
            case RAIL:
                return FLOATING;
            default:
                return PINNED;
        }
    }

    /** Nhãn hiển thị trên nút panel. */
    public String panelButtonLabel() {
        switch (this) {
            case PINNED:
                return "Panel: GHIM";
            case RAIL:
                return "Panel: RAIL";
            default:
                return "Panel: FLOAT";
        }
    }

    /** Badge ngắn của trạng thái. */
    public String shortBadge() {
        switch (this) {
            case PINNED:
                return "GHIM";
            case RAIL:
                return "RAIL";
            default:
                return "FLOAT";
        }
    }
}

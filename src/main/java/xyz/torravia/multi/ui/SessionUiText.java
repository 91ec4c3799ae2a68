/*
 * Supplies the fixed display strings for the session board. It combines constants for labels,
 * buttons, notes and footer with helpers that build text from a slot count or a slot index. The
 * index helpers read a seven-entry table for indexes 0 through 6. Any other index, negative or
 * larger, falls back to concatenating the number, so these helpers return text for every int.
 * confirmBody joins a subject, taken from the card model or from the per-slot default, to a fixed
 * suffix.
 */
package xyz.torravia.multi.ui;

/**
 * Static Vietnamese strings for the session board. Methods taking a slot count
 * adapt the header/footer copy to it.
 */
public final class SessionUiText {

    /**
     * Private constructor; the class exposes only static members.
     */
    private SessionUiText() {
    }

    // === Rail ===
    public static String railTitle(int slots) { return slots == 3 ? "Phiên (3)" : slots == 6 ? "Phiên (6)" : "Phiên (" + slots + ")"; }

    // === Card status text ===
    public static final String BADGE_LOW_HP = "MÁU THẤP";
    public static final String BADGE_VIEWING = "ĐANG XEM";
    public static final String LABEL_HP = "HP";
    public static final String LABEL_MP = "MP";

    // === Primary button ===
    public static final String BTN_OPEN_BOARD = "Bảng phiên";
    public static final String BTN_SWITCH_TO = "Chuyển tới";

    public static final String NOTE_SHORT_LOGIN = "Phiên đã mở, chưa vào game.";
    public static final String NOTE_SHORT_OFFLINE = "Phiên khác không bị ảnh hưởng.";

    /**
     * Only DISCONNECTED and LOGIN produce a note; every other state, and a null state, returns the
     * empty string.
     */
    public static String shortNote(InstanceRowModel.State state) {
        if (state == InstanceRowModel.State.DISCONNECTED) return "Phiên khác không bị ảnh hưởng.";
        if (state == InstanceRowModel.State.LOGIN) return "Phiên đã mở, chưa vào game.";
        return "";
    }

    // === Confirm dialog ===
    private static final String[] CONFIRM_TITLES = {
            "Đóng phiên?", "Đóng phiên 1?", "Đóng phiên 2?", "Đóng phiên 3?", "Đóng phiên 4?", "Đóng phiên 5?", "Đóng phiên 6?"
    };

    public static final String BTN_CANCEL = "Huỷ";
    public static final String BTN_CONFIRM_CLOSE = "Đóng phiên";

    /**
     * Index 0 gives the table entry with no number; index 2 gives CONFIRM_TITLES[2]; index 9 is
     * outside the seven entries and is built by concatenation around 9.
     */
    public static String confirmTitle(int index) {
        return index >= 0 && index < CONFIRM_TITLES.length ? CONFIRM_TITLES[index] : "Đóng phiên " + index + "?";
    }

    /**
     * Starts with a space so it can be appended directly after the subject in confirmBody.
     */
    private static final String CONFIRM_BODY_SUFFIX = " sẽ thoát khỏi game. Các phiên khác vẫn chạy bình thường, và bạn có thể mở lại phiên này bất cứ lúc nào.";

    /**
     * A null model, or one whose hasCharacterName is false, uses the per-slot default; for example
     * index 3 with no name yields CONFIRM_DEFAULT_SUBJECTS[3] followed by the suffix.
     */
    public static String confirmBody(int index, SessionCardModel model) {
        String subject = model != null && model.hasCharacterName ? model.title : confirmDefaultSubject(index);
        return subject + CONFIRM_BODY_SUFFIX;
    }

    private static final String[] CONFIRM_DEFAULT_SUBJECTS = {
            "Tài khoản", "Tài khoản ở phiên 1", "Tài khoản ở phiên 2", "Tài khoản ở phiên 3",
            "Tài khoản ở phiên 4", "Tài khoản ở phiên 5", "Tài khoản ở phiên 6"
    };

    /**
     * Index 0 maps to the entry without a slot number; indexes outside 0 to 6 are concatenated, so
     * -1 gives the prefix followed by "-1".
     */
    public static String confirmDefaultSubject(int index) {
        return index >= 0 && index < CONFIRM_DEFAULT_SUBJECTS.length
                ? CONFIRM_DEFAULT_SUBJECTS[index] : "Tài khoản ở phiên " + index;
    }

    // === Floating bubble ===
    public static final String PIN_LABEL_OFF = "Ghim thanh phiên trên màn hình";
    public static final String PIN_LABEL_ON = "Bỏ ghim thanh phiên";

    // === Footer ===
    public static final String FOOTER_LEFT_TEXT = "Mỗi tài khoản chỉ mở ở một phiên.  ·  Đóng phiên chỉ thoát nhân vật đó, các phiên khác vẫn chạy.";
    public static final String FOOTER_ACCOUNT_RULE = "Mỗi tài khoản chỉ mở ở một phiên.";
    public static final String FOOTER_CLOSE_RULE = "Đóng phiên chỉ thoát nhân vật đó, các phiên khác vẫn chạy.";

    /**
     * The slot count becomes the upper bound of the Ctrl range; slots 4 yields "Ctrl+1…4".
     */
    public static String footerHotkeyHint(int slots) {
        return slots == 3 ? "Máy tính: F4 mở bảng, Ctrl+1…3 chuyển phiên."
                : slots == 6 ? "Máy tính: F4 mở bảng, Ctrl+1…6 chuyển phiên."
                : "Máy tính: F4 mở bảng, Ctrl+1…" + slots + " chuyển phiên.";
    }

    // === Board header ===
    public static String boardTitle(int slots) { return slots == 3 ? "Bảng phiên · x3" : slots == 6 ? "Bảng phiên · x6" : "Bảng phiên · x" + slots; }

    private static final String[] SLOT_NUMBERS = {"0", "1", "2", "3", "4", "5", "6"};

    /**
     * Indexes 0 to 6 come from the table; anything else goes through Integer.toString, so -1 gives
     * "-1".
     */
    public static String slotNumber(int index) {
        return index >= 0 && index < SLOT_NUMBERS.length
                ? SLOT_NUMBERS[index] : Integer.toString(index);
    }
    /**
     * A single U+2026 character, not three dots.
     */
    public static final String ELLIPSIS = "\u2026";
}

/*
 * Singleton full-screen help page that draws a fixed list of text rows in a clipped, scrollable
 * area and returns to the previously current screen when closed. show() must be used to open it,
 * because it records the screen to return to, resets the scroll and computes the scroll limit from
 * the current screen height. Each updateKey call moves scrollY and clamps it to the range 0 to
 * maxScrollY, and paint reads scrollY every frame to offset the rows.
 */
package s2;

public final class HelpCanvas extends mScreen implements IActionListener {
    /**
     * Created lazily by getInstance; synchronized so concurrent first calls still build a single
     * instance.
     */
    private static HelpCanvas instance;
    
    /**
     * Set by show; if show was never called, close falls back to the game screen.
     */
    private mScreen lastScreen;
    private int scrollY = 0;
    /**
     * Upper clamp for scrollY; it stays 0 until show computes it from the current screen height.
     */
    private int maxScrollY = 0;

    /**
     * Each entry is drawn as one unwrapped row 14 px below the previous one, so a long entry is
     * cut off by the text clip rather than wrapped.
     */
    private static final String[] HELP_LINES = {
        "--- TIEN ICH NSO CLASSIC ---",
        "",
        "1. LOC DO & BAN THAT (PHIM 'i', 'bt'):",
        "- 'i': Quet thu hanh trang (Dry-run), bao so luong",
        "  trang bi rac, yen thu ve, KHONG ban.",
        "- 'bt': Kich hoat Ban That qua MutationGate an toan.",
        "- Giu nguyen do tren nguoi, do thu (29-33), do nang cap,",
        "  do khoa, do co dong tang dame quai (Option 85).",
        "- Tu dong ngat mach (Circuit Breaker) neu server tu choi.",
        "",
        "2. LIVE HUD THONG KE (LENH 'hud'):",
        "- Hien thi Yen va EXP tang them theo thoi gian thuc.",
        "- Hien thi toc do Yen/gio, EXP/gio.",
        "- Toi uu 0 cap phat bo nho khi ve.",
        "",
        "3. AUTO LAT HINH (LENH 'alh' HOAC 'alh <so luot>'):",
        "- Tu dong chon the bai trong minigame Lat Hinh.",
        "- Hien thi so luot con lai va trang thai ngay tren bang.",
        "- Cho phan hoi server tung luot (Single-flight) tranh lag.",
        "",
        "4. AUTO DIEM DANH (LENH 'dd'):",
        "- Tu dong tuong tac voi NPC Admin (ID 38) tai truong.",
        "- Tu dong chon 'Diem danh' nhan thuong hang ngay.",
        "",
        "5. AUTO HANG DONG (LENH 'ahd'):",
        "- 'ahd': bat/tat, giu nguyen gio da hen (neu co).",
        "- 'ahd now': bat, vao ngay khi du dieu kien (khong hen gio).",
        "- 'ahd HH:MM' hoac 'ahd HH': bat, hen gio trong ngay.",
        "- Can level 30+, uu tien cao nhat trong moi tinh nang tu dong.",
        "",
        "6. AUTO NHIEM VU 1-30 (LENH 'nv'):",
        "- Tu dong di chuyen, tim NPC, danh quai lam nhiem vu.",
        "- Tu ve lang hoi sinh neu kiet suc.",
        "",
        "7. MENU AUTO (LENH 'auto'):",
        "- Mot menu cho moi tinh nang treo: tan sat, nhat do,",
        "  vi tri, khu/map, giu acc, PK, nhiem vu, chinh chi so.",
        "- Lenh ngan cu (ts, ak, x, pk...) van dung duoc.",
        "",
        "Nhan phim Len/Xuong hoac Phim 2/8 de cuon.",
        "Nhan Dong (Softkey Phai) de quay lai."
    };

    public static synchronized HelpCanvas getInstance() {
        if (instance == null) {
            instance = new HelpCanvas();
        }
        return instance;
    }

    private HelpCanvas() {
        // The command id 1000 is the value perform matches to close the screen.
        this.right = new Command1(mResources.close, this, 1000, null);
    }

    public void close() {
        if (lastScreen != null) {
            lastScreen.switchToMe();
        } else {
            GameScr.gI().switchToMe();
        }
    }

    @Override
    public void paint(mGraphics g) {
        // Undoes any translation left by earlier drawing so the coordinates below are
        // screen-absolute.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x111111);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, 22);
        mFont.tahoma_7b_white.drawString(g, "HUONG DAN TIEN ICH", GameCanvas.screenWidth / 2, 4, 2);

        // Text clip starts below the 22 px header and leaves 25 px at the bottom for the footer
        // bar, with 5 px side margins.
        g.setClip(5, 25, GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 50);
        // Scrolling subtracts from the first row's top, shifting every row up by the same amount.
        int y = 25 - scrollY;
        for (int i = 0; i < HELP_LINES.length; i++) {
            // Rows outside this band are skipped, but y still advances so later rows keep their
            // positions.
            if (y >= 10 && y <= GameCanvas.screenHeight - 40) {
                // headings and lines with a label colon are highlighted
                if (HELP_LINES[i].startsWith("---") || HELP_LINES[i].indexOf(":") > 0) {
                    mFont.tahoma_7b_yellow.drawString(g, HELP_LINES[i], 10, y, 0);
                } else {
                    mFont.tahoma_7_white.drawString(g, HELP_LINES[i], 10, y, 0);
                }
            }
            y += 14;
        }
        // Restores the full clip so the footer bar and the softkeys drawn by super.paint are not
        // cut off.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(0x222222);
        g.fillRect(0, GameCanvas.screenHeight - 22, GameCanvas.screenWidth, 22);
        
        super.paint(g);
    }

    @Override
    public void perform(int actionId, Object p) {
        if (actionId == 1000) close();
    }

    public void show() {
        this.lastScreen = GameCanvas.currentScreen;
        this.scrollY = 0;
        // This is the last line's top (from y = 25) minus the lowest top drawn. For example, 41
        // lines give 25 + 40 * 14 = 585, and on a 320 px screen 585 - 280 = 305.
        this.maxScrollY = 25 + (HELP_LINES.length - 1) * 14 - (GameCanvas.screenHeight - 40);
        // A list that already fits gives a negative value, clamped to 0 so scrolling down does
        // nothing.
        if (maxScrollY < 0) maxScrollY = 0;
        switchToMe();
    }

    @Override
    public void updateKey() {
        // While held, a key moves the view 15 px per updateKey call; if both keys are held, the up
        // key wins.
        if (GameCanvas.keyHold[2]) {
            scrollY -= 15;
            if (scrollY < 0) scrollY = 0;
        } else if (GameCanvas.keyHold[8]) {
            scrollY += 15;
            if (scrollY > maxScrollY) scrollY = maxScrollY;
        }
        // Lets the base screen handle the softkeys, including the close command.
        super.updateKey();
    }
}

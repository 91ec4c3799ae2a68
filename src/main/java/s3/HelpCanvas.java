/*
 * A full-screen, scrollable help page that draws the fixed HELP_LINES text under a header bar and
 * above a bottom softkey bar. getInstance hands out one shared screen. show() must run before
 * display: it remembers the current screen, resets the scroll and computes the scroll limit, then
 * switches in. updateKey moves scrollY in 15-pixel steps and paint shifts the rows by it. The
 * Close softkey (action 1000) goes back to the remembered screen.
 */
package s3;

public final class HelpCanvas extends mScreen implements IActionListener {
    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static HelpCanvas instance;
    /**
     * Captured by show(); null until show() has run once, which is why close() has a fallback.
     */
    private mScreen lastScreen;
    /**
     * Pixel offset subtracted from each row's y; updateKey keeps it within 0..maxScrollY.
     */
    private int scrollY = 0;
    private int maxScrollY = 0;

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

    private HelpCanvas() {
        // Action id 1000 is the only id perform() reacts to, so this softkey closes the page.
        this.right = new Command1(mResources.CLOSE, this, 1000, null);
    }

    /**
     * synchronized so two first calls cannot each build an instance.
     */
    public static synchronized HelpCanvas getInstance() {
        if (instance == null) {
            instance = new HelpCanvas();
        }
        return instance;
    }

    public void close() {
        if (lastScreen != null) {
            lastScreen.switchToMe();
        } else {
            // Reached when close() runs before any show(), so the game screen is the default
            // target.
            GameScr.gI().switchToMe();
        }
    }

    @Override
    public void paint(mGraphics g) {
        // Undoes any translation left by the previous screen so the coordinates below are
        // absolute.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0x111111);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        
        // Header
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, 22);
        mFont.tahoma_7b_white.drawString(g, "HUONG DAN TIEN ICH", GameCanvas.width / 2, 4, 2);
        
        // Draw help text with scrollY
        g.setClip(5, 25, GameCanvas.width - 10, GameCanvas.height - 50);
        // Rows start just under the 22 px header and are spaced 14 px apart, shifted up by the
        // scroll offset.
        int y = 25 - scrollY;
        for (int i = 0; i < HELP_LINES.length; i++) {
            // Rows outside the 10..height-40 band are skipped entirely; partly visible ones are
            // trimmed by the clip. With scrollY 30, the first row lands at y = -5 and is not
            // drawn.
            if (y >= 10 && y <= GameCanvas.height - 40) {
                // Any line with a colon after its first character is drawn bold yellow, so bullet
                // lines such as "- 'i': ..." are highlighted along with section titles.
                if (HELP_LINES[i].startsWith("---") || HELP_LINES[i].indexOf(":") > 0) {
                     mFont.tahoma_7b_yellow.drawString(g, HELP_LINES[i], 10, y, 0);
                } else {
                     mFont.tahoma_7_white.drawString(g, HELP_LINES[i], 10, y, 0);
                }
            }
            y += 14;
        }
        
        // Restores the full clip so the bottom bar and the softkeys drawn by super.paint are not
        // cut off.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        // Bottom bar for buttons
        g.setColor(0x222222);
        g.fillRect(0, GameCanvas.height - 22, GameCanvas.width, 22);
        
        // Runs last so the base screen's commands are drawn over the bottom bar.
        super.paint(g);
    }

    @Override
    public void perform(int idAction, Object p) {
        if (idAction == 1000) {
            close();
        }
    }

    public void show() {
        lastScreen = GameCanvas.currentScreen;
        scrollY = 0;
        // The last line's top down to height-40. With 41 lines on a 320 px screen:
        // 25 + 40*14 - (320-40) = 585 - 280 = 305 px of scroll.
        maxScrollY = 25 + (HELP_LINES.length - 1) * 14 - (GameCanvas.height - 40);
        // When all lines fit on screen the formula goes negative; clamping to 0 disables
        // scrolling.
        if (maxScrollY < 0) maxScrollY = 0;
        switchToMe();
    }

    @Override
    public void updateKey() {
        // Indices 2 and 8 match the 2/8 keys named in the help text. If both are held, Up wins.
        boolean[] k = GameCanvas.keyDown;
        if (k[2]) { // Up
            scrollY -= 15;
            if (scrollY < 0) scrollY = 0;
        } else if (k[8]) { // Down
            scrollY += 15;
            if (scrollY > maxScrollY) scrollY = maxScrollY;
        }
        // Lets the base screen handle softkey presses such as Close.
        super.updateKey();
    }
}

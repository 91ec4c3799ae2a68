/*
 * A scrollable full-screen help page that paints a fixed list of text lines and then returns to
 * whichever screen was current when it opened. Callers use getInstance and then show. show records
 * the previous screen, resets the scroll and computes its limit. After that, updateKey moves
 * scrollY between 0 and that limit, paint draws from it, and the close softkey reaches perform
 * with action 1000, which calls close. The single shared instance keeps lastScreen and the scroll
 * limit between openings.
 */
package s1;

public final class HelpCanvas extends mScreen implements IActionListener {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static HelpCanvas instance;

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

    /**
     * The screen to restore on close. show sets it, so it is null only if show was never called.
     */
    private mScreen lastScreen;
    /**
     * How many pixels the text is shifted up. updateKey keeps it between 0 and maxScrollY.
     */
    private int scrollY = 0;
    private int maxScrollY = 0;

    private HelpCanvas() {
        // The right softkey carries action id 1000, which perform maps to close.
        this.right = new Command1(mResources.CLOSE, this, 1000, null);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized HelpCanvas getInstance() {
        if (instance == null) {
            instance = new HelpCanvas();
        }
        return instance;
    }

    /**
     * Falls back to the game screen when show never recorded a previous screen.
     */
    public void close() {
        if (lastScreen != null) {
            lastScreen.switchToMe();
        } else {
            GameScr.gI().switchToMe();
        }
    }

    @Override
    public void paint(mGraphics g) {
        // Reset translation to paint full screen
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        // Draw background
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x111111);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Draw header title
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, 22);
        mFont.tahoma_7b_white.drawString(g, "HUONG DAN TIEN ICH", GameCanvas.screenWidth / 2, 4, 2);

        // Content box
        g.setClip(5, 25, GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 50);
        
        // Rows are 14 pixels apart, starting at y=25 minus the scroll. With scrollY 28, the third
        // line (index 2) lands at 25 + 28 - 28 = 25, the top of the content box.
        int y = 25 - this.scrollY;
        for (int i = 0; i < HELP_LINES.length; i++) {
            // A row is drawn only when its top lies between 10 and screenHeight-40. The clip set
            // above then trims whatever falls outside the content box.
            if (y >= 10 && y <= GameCanvas.screenHeight - 40) {
                String line = HELP_LINES[i];
                // Bold yellow marks the title line and any line with a colon after its first
                // character. That covers the numbered section headings and also bullet lines such
                // as the one for 'i'.
                if (line.startsWith("---") || line.indexOf(":") > 0) {
                    mFont.tahoma_7b_yellow.drawString(g, line, 10, y, 0);
                } else {
                    mFont.tahoma_7_white.drawString(g, line, 10, y, 0);
                }
            }
            y += 14;
        }

        // Reset clipping
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        // Footer bar
        g.setColor(0x222222);
        g.fillRect(0, GameCanvas.screenHeight - 22, GameCanvas.screenWidth, 22);

        // Runs after the footer is filled, so whatever the base screen paints lands on top of the
        // footer.
        super.paint(g);
    }

    @Override
    public void perform(int idAction, Object obj) {
        if (idAction == 1000) {
            close();
        }
    }

    public void show() {
        // Read before switchToMe, so it holds the screen being left rather than this one.
        this.lastScreen = GameCanvas.currentScreen;
        this.scrollY = 0;
        // The last line's top (from y=25) minus the lowest top drawn. With 41 lines and
        // screenHeight 320: 25 + 40*14 - 280 = 305. The result is clamped to 0 when all text fits.
        this.maxScrollY = 25 + (HELP_LINES.length - 1) * 14 - (GameCanvas.screenHeight - 40);
        if (this.maxScrollY < 0) {
            this.maxScrollY = 0;
        }
        this.switchToMe();
    }

    @Override
    public void updateKey() {
        // Each press moves 15 pixels, a little more than one 14-pixel row.
        if (GameCanvas.keyPressed[2]) { // Up key
            this.scrollY -= 15;
            // Clamps at the top: from scrollY 10, one up press gives -5, which becomes 0.
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
        } else if (GameCanvas.keyPressed[8]) { // Down key
            this.scrollY += 15;
            // Clamps to the limit computed in show, so the last line never scrolls above the
            // lowest drawn row position.
            if (this.scrollY > this.maxScrollY) {
                this.scrollY = this.maxScrollY;
            }
        }
        // The base screen's key handling still runs after the scroll handling, on every call.
        super.updateKey();
    }
}

package s3;

// Stand-in for the game client's Command1: a soft key or on-screen button with a caption; x < 0
// means mScreen places it in its default slot.
public class Command1 {
    public static final int W = 76;
    public static final int H = 22;

    public String caption;
    public int x = -1;
    public int y = -1;
    private final IActionListener actionListener;
    private final int idAction;
    private final Object p;

    public Command1(String caption, IActionListener actionListener, int idAction, Object p) {
        this.caption = caption;
        this.actionListener = actionListener;
        this.idAction = idAction;
        this.p = p;
    }

    public void performAction() {
        actionListener.perform(idAction, p);
    }

    boolean contains(int px, int py) {
        return px >= x && px < x + W && py >= y && py < y + H;
    }

    void paint(mGraphics g) {
        g.setColor(0x3A2A1A);
        g.fillRect(x, y, W, H);
        g.setColor(0xC8A060);
        g.drawRect(x, y, W - 1, H - 1);
        mFont.tahoma_7b_white.drawString(g, caption, x + W / 2, y + 4, mFont.CENTER);
    }
}

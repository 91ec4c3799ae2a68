// Stand-in for the game client's Command1: a soft key or on-screen button with a caption; x < 0
// leaves it in its soft-key slot.
package s1;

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
}

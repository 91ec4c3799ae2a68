// Stand-in for the game client's softkey command (not rebuilt): a caption and the action it
// performs.
package s2;

public class Command1 {

    public static final int W = 70, H = 22;

    public String caption;
    public IActionListener actionListener;
    public int idAction;
    public Object p;
    /** Where a screen placed it; -1 leaves it in its softkey slot. */
    public int x = -1, y = -1;

    public Command1(String caption, IActionListener actionListener, int idAction, Object p) {
        this.caption = caption;
        this.actionListener = actionListener;
        this.idAction = idAction;
        this.p = p;
    }

    public void performAction() {
        if (actionListener != null) {
            actionListener.perform(idAction, p);
        }
    }
}

// Stand-in for the game client's command listener (not rebuilt).
package s2;

public interface IActionListener {

    void perform(int idAction, Object p);
}

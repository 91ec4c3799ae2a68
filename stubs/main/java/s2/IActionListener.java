package s2;

// Stand-in for the game client's command listener (not rebuilt).
public interface IActionListener {

    void perform(int idAction, Object p);
}

package s3;

// Stand-in for the game client's IActionListener: what a Command1 runs.
public interface IActionListener {
    void perform(int idAction, Object p);
}

// Stand-in for the game client's IActionListener: what a Command1 runs.
package s3;

public interface IActionListener {
    void perform(int idAction, Object p);
}

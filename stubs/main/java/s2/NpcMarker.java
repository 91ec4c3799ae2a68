// Stand-in for the game client's NPC marker (not rebuilt): a map position.
package s2;

public class NpcMarker {

    public int x, y;
}

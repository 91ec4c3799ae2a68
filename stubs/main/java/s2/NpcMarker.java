package s2;

// Stand-in for the game client's NPC marker (not rebuilt): a map position.
public class NpcMarker {

    public int x, y;
}

package s1;

// Stand-in for the game client's blinking hint marker.
public final class HintMarker {
    public int x;
    public int y;
}

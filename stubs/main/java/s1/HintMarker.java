// Stand-in for the game client's blinking hint marker.
package s1;

public final class HintMarker {
    public int x;
    public int y;
}

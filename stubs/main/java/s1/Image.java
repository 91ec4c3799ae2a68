// Stand-in for the game client's Image: a solid block of one colour, painted by mGraphics.
package s1;

public final class Image {
    final int w;
    final int h;
    final int color;

    Image(int w, int h, int color) {
        this.w = w;
        this.h = h;
        this.color = color;
    }
}

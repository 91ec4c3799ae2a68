// Stand-in for the game client's image (not rebuilt): a size and the plain colour its placeholder
// box is drawn in.
package s2;

public class Image {

    final int w, h, rgb;

    Image(int w, int h, int rgb) {
        this.w = w;
        this.h = h;
        this.rgb = rgb;
    }
}

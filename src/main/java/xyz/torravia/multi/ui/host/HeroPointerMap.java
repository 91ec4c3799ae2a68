/*
 * Converts a position on the hero rectangle into a game-window pixel: first to a canvas pixel,
 * then through uniform scaling centred in the window.
 */
package xyz.torravia.multi.ui.host;

/** Maps logical Hero-screen pointer pixels into the game window. */
public final class HeroPointerMap {
  private HeroPointerMap() {}

  public static int canvasPixel(float raw, float origin, float width, int canvasSize) {
    // Example: raw 150, origin 100, width 200 and canvas 640 give floor(0.25 * 640) = 160; the
    // result is clamped to 0..canvasSize-1.
    int pixel = (int) Math.floor((raw - origin) / width * canvasSize);
    return pixel < 0 ? 0 : Math.min(pixel, canvasSize - 1);
  }

  public static int gameWindowX(
      int canvasX, int canvasWidth, int canvasHeight, int windowWidth, int windowHeight) {
    float scale =
        scale(canvasWidth, canvasHeight, windowWidth, windowHeight);
    float dx = (windowWidth - canvasWidth * scale) / 2.0f;
    return inside(canvasX * scale + dx, scale);
  }

  public static int gameWindowY(
      int canvasY, int canvasWidth, int canvasHeight, int windowWidth, int windowHeight) {
    float scale =
        scale(canvasWidth, canvasHeight, windowWidth, windowHeight);
    float dy = (windowHeight - canvasHeight * scale) / 2.0f;
    return inside(canvasY * scale + dy, scale);
  }

  /**
   * Picks the window pixel nearest the centre of the scaled span [value, value + scale) and clamps
   * it into that span. Example: value 10 and scale 2 give round(11) = 11.
   */
  private static int inside(float value, float scale) {
    float high = value + scale;
    int mapped = Math.round(value + scale * 0.5f);
    if (mapped < value) mapped = (int) Math.ceil(value);
    if (mapped >= high) mapped = (int) Math.ceil(high) - 1;
    return mapped;
  }

  private static float scale(
      int canvasWidth, int canvasHeight, int windowWidth, int windowHeight) {
    return Math.min(
        (float) windowWidth / (float) canvasWidth,
        (float) windowHeight / (float) canvasHeight);
  }
}

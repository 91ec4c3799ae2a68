package xyz.torravia.multi.ui.fleet.widgets;

/**
 * Rect the active screen reported for the hero visual during one canvas build, in canvas
 * coordinates (y down, body items in document space).
 */
public final class HeroScreenRect {
  private float x;
  private float y;
  private float w;
  private float h;
  private boolean marked;

  public void clear() {
    // Only the flag is reset. The old numbers stay but read() ignores them.
    marked = false;
  }

  public void mark(float x, float y, float w, float h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    marked = true;
  }

  /** Fills out with x, y, width, height; false when no hero visual was marked in this build. */
  public boolean read(float[] out) {
    // out must hold at least four floats. It is left untouched when nothing was marked.
    if (!marked) return false;
    out[0] = x;
    out[1] = y;
    out[2] = w;
    out[3] = h;
    return true;
  }
}

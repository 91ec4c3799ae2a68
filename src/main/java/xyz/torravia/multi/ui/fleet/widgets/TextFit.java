package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/** Truncates text with "…" to fit a pixel width (BitmapFont). */
public final class TextFit {
  private static final String ELLIPSIS = "…";

  private TextFit() {}

  public static String ellipsize(
      FleetTextCache text, BitmapFont font, String value, float maxWidthPx) {
    if (value == null || value.isEmpty()) {
      return "";
    }
    if (text.width(font, value) <= maxWidthPx) {
      return value;
    }
    // Binary search for the longest prefix that fits with the ellipsis
    int lo = 0;
    // The full string already failed to fit, so the search covers prefixes of length 0 to
    // length-1.
    int hi = value.length() - 1;
    while (lo < hi) {
      // Rounding mid up keeps the loop finite when lo = mid.
      int mid = (lo + hi + 1) >>> 1;
      String candidate = value.substring(0, mid) + ELLIPSIS;
      if (text.width(font, candidate) <= maxWidthPx) {
        lo = mid;
      } else {
        hi = mid - 1;
      }
    }
    // Trailing spaces are dropped before the ellipsis. If even "…" alone is too wide, an empty
    // string is returned.
    String out = value.substring(0, lo).trim() + ELLIPSIS;
    if (text.width(font, out) > maxWidthPx) {
      return "";
    }
    return out;
  }
}

/*
 * Encodes a payload string as a QR code and keeps one texture for the most recent payload.
 * regionFor returns the cached region while the payload is unchanged; otherwise it disposes the
 * old texture and rasterizes a new one into a Pixmap. The caller owns the cache and must call
 * dispose, and a region from an earlier call is invalid once the payload changes or dispose runs.
 */
package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import io.nayuki.qrcodegen.QrCode;

import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/**
 * QR Code renderer: encodes a payload into a Pixmap texture
 * and draws it via TextureRegion. Uses io.nayuki:qrcodegen.
 */
public final class QrCodeTexture implements Disposable {
  /**
   * The pixel size to aim for; the image is rounded down to whole cells, so it is usually a little
   * smaller.
   */
  private static final int TARGET_PIXELS = 196;
  private static final int BORDER_MODULES = 2;

  private Texture cachedTexture;
  private TextureRegion cachedRegion;
  private String cachedPayload;

  @Override
  public void dispose() {
    if (cachedTexture != null) {
      cachedTexture.dispose();
      cachedTexture = null;
      cachedRegion = null;
    }
  }

  /** Returns a TextureRegion for the QR code of the given payload, regenerating if needed. */
  public TextureRegion regionFor(String payload) {
    if (payload == null || payload.isEmpty()) {
      // Null and empty payloads are replaced by a fixed default, so regionFor always encodes
      // something.
      payload = "https://app.example/link";
    }
    if (payload.equals(cachedPayload) && cachedRegion != null) {
      return cachedRegion;
    }
    if (cachedTexture != null) {
      // Freed before rebuilding, so regions handed out earlier must not be drawn after the payload
      // changes.
      cachedTexture.dispose();
      cachedTexture = null;
      cachedRegion = null;
    }

    QrCode qr = QrCode.encodeText(payload, QrCode.Ecc.MEDIUM);
    int modules = qr.size + BORDER_MODULES * 2;
    // qr.size 25 gives 29 modules, a cellPx of 6 and a 174px image; if there are more than 196
    // modules, cellPx stays 1 and the image exceeds the target.
    int cellPx = Math.max(1, TARGET_PIXELS / modules);
    int imgSize = modules * cellPx;

    Pixmap pm = new Pixmap(imgSize, imgSize, Pixmap.Format.RGBA8888);
    // Fill white background
    pm.setColor(FleetTokens.WHITE);
    pm.fill();
    // Draw dark modules
    pm.setColor(FleetTokens.WELL);
    for (int y = 0; y < qr.size; y++) {
      for (int x = 0; x < qr.size; x++) {
        if (qr.getModule(x, y)) {
          int px = (x + BORDER_MODULES) * cellPx;
          int py = (y + BORDER_MODULES) * cellPx;
          pm.fillRectangle(px, py, cellPx, cellPx);
        }
      }
    }

    cachedTexture = new Texture(pm);
    // Nearest filtering keeps module edges sharp when the texture is scaled.
    cachedTexture.setFilter(
        Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    pm.dispose();

    cachedPayload = payload;
    cachedRegion = new TextureRegion(cachedTexture);
    return cachedRegion;
  }
}

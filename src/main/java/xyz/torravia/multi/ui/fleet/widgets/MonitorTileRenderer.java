/*
 * Draws monitor-style fleet tiles on a FleetCanvas. Each tile is a 16:9 body showing a stage frame
 * texture or a scanline fallback, with top badges and a border chosen by focus, hover and tone,
 * above a band holding the avatar, name and HP/MP bars. The 13-argument drawTile paints its layers
 * in a fixed order: background, frame or simulated screen, badges, border, hero mark, hit region,
 * band, then action pills, so each layer is drawn after the one it sits on. Seats with no member
 * get a separate placeholder tile with a member-swap hit. fullTileHeight and stripTileHeight
 * return the total heights for the two band sizes, and every method is static and stateless.
 */
package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import xyz.torravia.ui.first.view.ImmutableLists;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.StageFrames;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/** Monitor-bezel tile: simulated screen with UMD bar. */
public final class MonitorTileRenderer {

  /**
   * Band height used in full mode; drawTile adds it below the body height th, and fullTileHeight
   * adds it to the rounded 16:9 body.
   */
  public static final float UMD_H_FULL = 42;
  /**
   * Shorter band used when strip is true; in strip mode the band shows only the avatar and name,
   * with no caption or bars.
   */
  public static final float UMD_H_STRIP = 34;
  /**
   * Indexed by seat number 0 to 5; any other seatIdx falls back to the generic title without a
   * seat number.
   */
  private static final String[] EMPTY_SEAT_TITLES = {
    "+ Thêm thành viên · Ghế 1",
    "+ Thêm thành viên · Ghế 2",
    "+ Thêm thành viên · Ghế 3",
    "+ Thêm thành viên · Ghế 4",
    "+ Thêm thành viên · Ghế 5",
    "+ Thêm thành viên · Ghế 6"
  };

  private MonitorTileRenderer() {}

  private static void drawActionPill(
      FleetCanvas canvas,
      float px,
      float py,
      float pillW,
      float pillH,
      String text,
      boolean emphasized) {
    // Unhovered pills look the same whether emphasized or not; emphasis only turns the hovered
    // fill, border and text amber instead of the plain hover colours.
    boolean hovered = canvas.isHovered(px, py, pillW, pillH);
    canvas.roundRect(
        px,
        py,
        pillW,
        pillH,
        3,
        hovered
            ? (emphasized ? FleetTokens.AMBER_WASH : FleetTokens.HOVER)
            : FleetTokens.MON_FPS_BG,
        hovered
            ? (emphasized ? FleetTokens.AMBER : FleetTokens.BORDER_HOVER)
            : FleetTokens.LINE_STRONG);
    canvas.textBoxCenter(
        canvas.fonts.mono10,
        text,
        px,
        py,
        pillW,
        pillH,
        hovered && emphasized ? FleetTokens.AMBER : FleetTokens.INK_2);
  }

  /**
   * h is the body height and umdH the band height; pass the same band height as the neighbouring
   * tiles so that rows line up.
   */
  public static void drawEmptySlotTile(
      FleetCanvas canvas,
      String poolId,
      int seatIdx,
      float x,
      float y,
      float w,
      float h,
      float umdH) {
    // The tile height includes the umdH band below the body, so fill, border, hover and hit all
    // cover both.
    float th = h + umdH;
    boolean hovered = canvas.isHovered(x, y, w, th);
    canvas.fillRect(x, y, w, th, hovered ? FleetTokens.HOVER : FleetTokens.WELL);
    canvas.strokeRect(x, y, w, th, 1, hovered ? FleetTokens.AMBER_LINE : FleetTokens.LINE_STRONG);

    // For example, seatIdx 2 picks the third entry, while -1 or 6 picks the generic title.
    String title =
        seatIdx >= 0 && seatIdx < EMPTY_SEAT_TITLES.length
            ? EMPTY_SEAT_TITLES[seatIdx]
            : "+ Thêm thành viên";
    var bodyFont = canvas.fonts.bodySemiBold;
    // Both text lines share a 12px inset on each side and are ellipsized to this width.
    float textWidth = w - 24;
    String fit = TextFit.ellipsize(canvas.text, bodyFont, title, textWidth);
    float textX = x + 12;
    // The title box starts at 32% of the body height, and the subtitle sits directly under it,
    // 24px lower, which matches the title box height.
    float titleY = y + h * 0.32f;
    canvas.textBoxCenter(
        bodyFont, fit, textX, titleY, textWidth, 24, hovered ? FleetTokens.AMBER : FleetTokens.INK_2);

    var smallFont = canvas.fonts.smallRegular;
    String subFit =
        TextFit.ellipsize(
            canvas.text, smallFont, "Từ Hàng chờ hoặc Pool khác (tối đa 6)", textWidth);
    canvas.textBoxCenter(smallFont, subFit, textX, titleY + 24, textWidth, 20, FleetTokens.INK_3);

    // Without a pool id the tile still highlights on hover, but no click region is registered.
    if (poolId != null && !poolId.isEmpty()) {
      canvas.hit(x, y, w, th, FleetHitKind.OPEN_MEMBER_SWAP, poolId, seatIdx);
    }
  }

  private static void drawSimulatedScreen(
      FleetCanvas canvas,
      StageTile tile,
      float rx,
      float ry,
      float rw,
      float rh,
      boolean focused,
      String screenLabel) {
    // Draws 1px scanlines every 4px, starting 3px below the top and stopping more than 2px above
    // the bottom; with rh 90 they fall at ry+3, ry+7 and so on up to ry+87, for 22 lines.
    for (float ly = ry + 3; ly < ry + rh - 2; ly += 4) {
      canvas.fillRect(rx + 2, ly, rw - 4, 1, FleetTokens.MON_SCANLINE);
    }
    // A disconnected tile shows only the reconnect text and skips the label, even when it is
    // focused.
    if (tile.tone == FleetTone.DANGER) {
      canvas.textBoxCenter(
          canvas.fonts.mono11, "đang kết nối lại…", rx + 8, ry, rw - 16, rh, FleetTokens.INK_3);
      return;
    }
    // Only the focused tile shows the label, ellipsized to rw-24 inside 12px insets.
    if (focused && screenLabel != null && !screenLabel.isEmpty()) {
      var mono = canvas.fonts.mono12;
      float labelWidth = rw - 24;
      canvas.textBoxCenter(
          mono,
          TextFit.ellipsize(canvas.text, mono, screenLabel, labelWidth),
          rx + 12,
          ry,
          labelWidth,
          rh,
          FleetTokens.INK_3);
    }
  }

  /**
   * Draws one fleet tile: screen area, role/FPS badges, focus/hover frame, HP/MP UMD bar.
   *
   * @param strip when true, uses the shorter UMD strip height.
   * @param focused when true, draws the main-screen badge, amber frame and hero mark.
   */
  public static void drawTile(
      FleetCanvas canvas,
      StageTile tile,
      float tx,
      float ty,
      float tw,
      float th,
      boolean strip,
      boolean focused,
      boolean slotEmpty,
      String screenLabel,
      int clickKindOnTile) {
    // Passes a null pool id and seat -1, so this overload never draws action pills.
    drawTile(
        canvas, tile, tx, ty, tw, th, strip, focused, slotEmpty, screenLabel, clickKindOnTile, null, -1);
  }

  /**
   * Action pills drawn at the bottom-right of the screen area, right to left: [Đổi] [Tới] [ĐTr].
   * The last two only for non-lead tiles with an account id.
   */
  private static void drawTileActionPills(
      FleetCanvas canvas,
      StageTile tile,
      float tx,
      float rowY,
      float tw,
      String poolId,
      int seatIndex) {
    float pillH = 18;
    float btnGap = 4;

    // "Đổi" — rightmost
    float doiW = 28;
    // Each further pill's x is the previous x minus the 4px gap and its own width, so the row
    // grows leftward; if the swap pill starts at 264, the next starts at 234 and the emphasized
    // one at 202.
    float x = ImmutableLists.rightAligned(tx, tw, 8, doiW);
    drawActionPill(canvas, x, rowY, doiW, pillH, "Đổi", false);
    // The swap hit needs only the pool and the seat, so every tile that gets pills has it.
    canvas.hit(x, rowY, doiW, pillH, FleetHitKind.OPEN_MEMBER_SWAP, poolId, seatIndex);

    // Lead tiles and tiles without an account id get only the swap pill; hit2 also carries the
    // account id for the two extra actions.
    if (!tile.lead && tile.accountId != null && !tile.accountId.isEmpty()) {
      // "Tới"
      float toiW = 26;
      x = x - btnGap - toiW;
      drawActionPill(canvas, x, rowY, toiW, pillH, "Tới", false);
      canvas.hit2(x, rowY, toiW, pillH, FleetHitKind.MOVE_TO_LEADER, poolId, tile.accountId, seatIndex);

      // "ĐTr" — emphasized
      float drW = 28;
      x = x - btnGap - drW;
      drawActionPill(canvas, x, rowY, drW, pillH, "ĐTr", true);
      canvas.hit2(x, rowY, drW, pillH, FleetHitKind.PROMOTE_POOL_LEADER, poolId, tile.accountId, seatIndex);
    }
  }

  private static void drawTopBadges(
      FleetCanvas canvas,
      StageTile tile,
      float tx,
      float ty,
      float tw,
      boolean strip,
      boolean focused) {
    if (focused) {
      // Any roleBadge other than exactly "SOLO", including null, shows the main-screen text.
      String roleText = "SOLO".equals(tile.roleBadge) ? "SOLO" : "MÀN CHÍNH";
      var tagFont = canvas.fonts.monTag;
      // The badge is 12px wider than its text, and the text starts 6px in from the badge's left
      // edge.
      float roleW = canvas.text.width(tagFont, roleText) + 12;
      canvas.fillRect(tx + 8, ty + 8, roleW, 18, FleetTokens.AMBER);
      canvas.textVCenter(tagFont, roleText, tx + 14, ty + 8, 18, FleetTokens.AMBER_INK);
    } else if (tile.tone == FleetTone.DANGER) {
      String dis = "MẤT KẾT NỐI";
      var tagFont = canvas.fonts.monTag;
      float disW = canvas.text.width(tagFont, dis) + 12;
      canvas.fillRect(tx + 8, ty + 8, disW, 18, FleetTokens.BAD);
      canvas.textVCenter(tagFont, dis, tx + 14, ty + 8, 18, FleetTokens.INK);
      // Disconnected, unfocused tiles return here, so they never show an FPS badge.
      return;
    }
    // Fixed labels chosen by focus first, then strip; nothing is measured.
    String fpsText = focused ? "60 fps" : strip ? "20 fps" : "30 fps";
    float fpsW = canvas.text.width(canvas.fonts.mono11, fpsText) + 10;
    float fpsX = ImmutableLists.rightAligned(tx, tw, 8, fpsW);
    canvas.fillRect(fpsX, ty + 8, fpsW, 18, FleetTokens.MON_FPS_BG);
    canvas.textVCenter(canvas.fonts.mono11, fpsText, fpsX + 5, ty + 8, 18, FleetTokens.INK_2);
  }

  private static void drawUmdBar(
      FleetCanvas canvas, StageTile tile, float ux, float uy, float uw, float uh, boolean strip) {
    canvas.fillRect(ux, uy, uw, uh, FleetTokens.WELL);
    canvas.strokeRect(ux, uy, uw, uh, 1, FleetTokens.LINE);

    float av = 24;
    // Centres the 24px avatar vertically: the 42px band gives avy = uy+9, the 34px band gives
    // uy+5.
    float avy = uy + (uh - av) / 2f;
    FleetWidgets.avatar(canvas, ux + 8, avy, av, tile.accountId, tile.name, tile.lead, null);
    float nameX = ux + 8 + av + 8;
    if (strip) {
      // In strip mode the name runs to 8px before the band's right edge, with a 40px floor.
      float nameMax = Math.max(40, ux + uw - nameX - 8);
      var nf = canvas.fonts.umdName;
      canvas.textVCenter(nf, TextFit.ellipsize(canvas.text, nf, tile.name, nameMax), nameX, uy, uh, FleetTokens.INK);
      return;
    }

    float bw = 54;
    float xBar = ImmutableLists.rightAligned(ux, uw, 8, bw);
    // Full mode reserves a 54px bar column on the right, and the name stops 8px before it.
    float nameMax = Math.max(40, xBar - nameX - 8);
    var nf = canvas.fonts.umdName;
    canvas.text(nf, TextFit.ellipsize(canvas.text, nf, tile.name, nameMax), nameX, uy + 4, FleetTokens.INK);
    // The caption is preferred, zone text is the fallback, and nothing is drawn when both are null
    // or empty.
    String cap = tile.caption != null && !tile.caption.isEmpty() ? tile.caption : tile.zoneText;
    if (cap != null && !cap.isEmpty()) {
      var microFont = canvas.fonts.microRegular;
      canvas.text(microFont, TextFit.ellipsize(canvas.text, microFont, cap, nameMax), nameX, uy + 24, FleetTokens.INK_3);
    }
    // Negative percents clamp to 0, and the fill width caps at 100; hp 50 fills 27 of 54px, while
    // hp 130 fills all 54.
    int hp = tile.hpPercent < 0 ? 0 : tile.hpPercent;
    int mp = tile.mpPercent < 0 ? 0 : tile.mpPercent;
    canvas.fillRect(xBar, uy + 16, bw, 3, FleetTokens.LINE_STRONG);
    if (hp > 0) {
      canvas.fillRect(xBar, uy + 16, bw * Math.min(100, hp) / 100f, 3,
          tile.tone == FleetTone.DANGER ? FleetTokens.BAD : FleetTokens.OK);
    }
    canvas.fillRect(xBar, uy + 22, bw, 3, FleetTokens.LINE_STRONG);
    if (mp > 0) {
      canvas.fillRect(xBar, uy + 22, bw * Math.min(100, mp) / 100f, 3, FleetTokens.INFO);
    }
  }

  /** Full tile height: 16:9 body + UMD bar. */
  public static float fullTileHeight(float tileWidth) {
    // Width 320 gives 180 + 42 = 222; width 100 gives 56.25, rounded to 56, + 42 = 98.
    return Math.round(tileWidth * 9f / 16f) + UMD_H_FULL;
  }

  /** Strip-height tile: 16:9 body + shorter UMD bar. */
  public static float stripTileHeight(float tileWidth) {
    // Width 320 gives 180 + 34 = 214.
    return Math.round(tileWidth * 9f / 16f) + UMD_H_STRIP;
  }

  /** Full variant; draws inline action pills when a pool id and seat index are given. */
  public static void drawTile(
      FleetCanvas canvas,
      StageTile tile,
      float tx,
      float ty,
      float tw,
      float th,
      boolean strip,
      boolean focused,
      boolean slotEmpty,
      String screenLabel,
      int clickKindOnTile,
      String poolId,
      int seatIndex) {
    // A null tile draws nothing and registers no hit.
    if (tile == null) {
      return;
    }
    float uh = strip ? UMD_H_STRIP : UMD_H_FULL;
    // th covers only the body; totalH adds the band so that hover and the tile hit cover both,
    // while borders outline only the body.
    float totalH = th + uh;

    // 1. Layered monitor background
    canvas.fillRect(tx, ty, tw, th, FleetTokens.MON_BOTTOM);
    // The middle layer covers the top 65%, and the top layer is inset 10% from each side and 8%
    // down, at 80% width and 45% height.
    canvas.fillRect(tx, ty, tw, th * 0.65f, FleetTokens.MON_MID);
    canvas.fillRect(tx + tw * 0.1f, ty + th * 0.08f, tw * 0.8f, th * 0.45f, FleetTokens.MON_TOP);

    // 2. Stage frame for the slot (or simulated screen fallback)
    StageFrames frames = canvas.stageFrames;
    // Falls back to the simulated screen when the canvas has no StageFrames or no frame for this
    // slot.
    TextureRegion frame = frames != null ? frames.frame(tile.slot) : null;
    if (frame != null) {
      canvas.texture(frame, tx, ty, tw, th, FleetTokens.WHITE);
    } else {
      // Fallback: simulated screen with scanlines
      drawSimulatedScreen(canvas, tile, tx, ty, tw, th, focused, screenLabel);
    }

    // 3. Role badge (top-left) + FPS badge (top-right)
    drawTopBadges(canvas, tile, tx, ty, tw, strip, focused);

    // 4. Frame border
    if (focused) {
      // Border priority: focus gives 3px amber, then hover gives 2px amber, then tone decides
      // (DANGER 3px, WARN 2px, otherwise 1px line).
      canvas.strokeRect(tx, ty, tw, th, 3, FleetTokens.AMBER);
    } else if (canvas.isHovered(tx, ty, tw, totalH)) {
      canvas.strokeRect(tx, ty, tw, th, 2, FleetTokens.AMBER);
    } else {
      FleetTone tone = tile.tone;
      if (tone == FleetTone.DANGER) {
        canvas.strokeRect(tx, ty, tw, th, 3, FleetTokens.BAD);
      } else if (tone == FleetTone.WARN) {
        canvas.strokeRect(tx, ty, tw, th, 2, FleetTokens.WARN);
      } else {
        canvas.strokeRect(tx, ty, tw, th, 1, FleetTokens.LINE);
      }
    }

    // 5. Hero marker for focused tile
    if (focused && !slotEmpty) {
      // An empty slot gets no hero mark, even when focused.
      canvas.hero.mark(tx, ty, tw, th);
    }

    // 6. Hit region
    if (clickKindOnTile != 0) {
      // A clickKindOnTile of 0 disables the whole-tile hit.
      canvas.hit(tx, ty, tw, totalH, clickKindOnTile, tile.accountId, tile.slot);
    }

    // 7. UMD bar with avatar, name, HP/MP
    drawUmdBar(canvas, tile, tx, ty + th, tw, uh, strip);

    // 8. Action pills — only for non-focused tiles with a pool id
    if (poolId != null && !poolId.isEmpty() && seatIndex >= 0 && !focused) {
      // Pills are 18px tall, so placing them 22px above the body's bottom leaves a 4px margin;
      // focused tiles never get pills.
      float pillY = ty + th - 22;
      drawTileActionPills(canvas, tile, tx, pillY, tw, poolId, seatIndex);
    }
  }
}

package xyz.torravia.multi.ui.fleet.shell;

import xyz.torravia.multi.ui.fleet.model.ConfigConflictModel;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetHitKind;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;

/**
 * Vẽ JumpPalette overlay + ConflictDialog overlay. Logic ở {@link JumpPalette} —
 * đây chỉ là vẽ. Cả hai phủ full-screen.
 */
public final class JumpPaletteRenderer {

	private JumpPaletteRenderer() {}

	/**
	 * Draws one 44px row. idx goes with the JUMP_PICK hit so a click reports which row it was. A
	 * selected row gets the amber wash and a 3px left bar in place of the divider.
	 */
	private static void drawJumpRow(FleetCanvas c, float x, float y, float w,
			boolean selected, boolean divider, JumpPalette.Entry e, int idx) {
		if (selected) {
			c.fillRect(x + 1, y, w - 2, 44f, FleetTokens.AMBER_WASH);
			c.fillRect(x + 1, y, 3f, 44f, FleetTokens.AMBER);
		} else if (divider) {
			c.hLine(x + 14, y, w - 28, FleetTokens.LINE_SOFT);
		}
		FleetWidgets.avatar(c, x + 16, y + 10, 24f, e.accountId, e.name, e.lead, e.tone);
		c.text(c.fonts.bodySemiBold, e.name, x + 50, y + 8, selected ? FleetTokens.AMBER : FleetTokens.INK);
		if (e.sub != null) c.text(c.fonts.smallRegular, e.sub, x + 50, y + 24, FleetTokens.INK_3);
		FleetWidgets.chip(c, x + 220, y + 12, e.poolId, null, selected);
		if (e.detail != null) {
			c.textVCenter(c.fonts.mono12, e.detail, x + 275, y, 44f, FleetTokens.INK_2);
		}
		c.textRight(c.fonts.mono11, "Enter", x + w - 18, y + 15,
				selected ? FleetTokens.AMBER : FleetTokens.INK_3);
		c.hit(x, y, w, 44f, FleetHitKind.JUMP_PICK, null, idx);
	}

	/** Wrap đơn giản theo maxWidth, vẽ từ (x,y) xuống, mỗi dòng cách 19px. */
	private static void drawWrapped(FleetCanvas c, String text, float x, float y, float maxW) {
		if (text == null || text.isEmpty()) return;
		// Splits on single spaces only, so two spaces in a row give an empty word. A word wider
		// than maxW is not broken: it gets a line to itself and runs past maxW.
		String[] words = text.split(" ");
		StringBuilder line = new StringBuilder();
		float lineY = y;
		for (int i = 0; i < words.length; i++) {
			String test = line.length() == 0 ? words[i] : line + " " + words[i];
			// The line.length() > 0 check keeps the first word on the current line even when it
			// alone is too wide, so no empty line is drawn.
			if (line.length() > 0 && c.text.width(c.fonts.smallRegular, test) > maxW) {
				c.text(c.fonts.smallRegular, line.toString(), x, lineY, FleetTokens.INK_2);
				lineY += 19f;
				line.setLength(0);
				line.append(words[i]);
			} else {
				line.setLength(0);
				line.append(test);
			}
		}
		if (line.length() > 0) c.text(c.fonts.smallRegular, line.toString(), x, lineY, FleetTokens.INK_2);
	}

	/**
	 * Centers a 580×260 dialog; on a 1280×720 canvas, X = 350 and Y = 230. A null model draws
	 * nothing, not even the backdrop.
	 */
	public static void renderConflict(FleetCanvas c, ConfigConflictModel m) {
		if (m == null) return;
		c.fillRect(0, 0, c.width(), c.height(), FleetTokens.BACKDROP);
		// Id 0 catches clicks outside the dialog, so they do not reach the widgets under it.
		c.hit(0, 0, c.width(), c.height(), 0, null, 0);

		final float W = 580, X = (c.width() - W) * 0.5f, Y = (c.height() - 260f) * 0.5f;
		c.roundRect(X, Y, W, 260f, FleetTokens.RADIUS_DIALOG, FleetTokens.RAISE, FleetTokens.LINE_STRONG);
		c.fillRect(X + 1, Y + 1, W - 2, 3f, FleetTokens.WARN);   // 3px warn strip top

		c.icon("cloud", X + 24, Y + 22, 18f, FleetTokens.WARN);
		c.text(c.fonts.sectionTitle, m.title, X + 50, Y + 20, FleetTokens.INK);
		FleetWidgets.chip(c, X + W - 96, Y + 20, "HTTP 409", FleetTone.WARN, false);

		// Column A spans X+24..X+284 and column B spans X+296..X+556, leaving 24px to the right
		// edge of the 580px dialog. Text sits 12px inside each column, so the wrap width is 260 -
		// 2*12 = 236.
		final float COL_Y = Y + 64, COL_H = 116f;
		// Cột A — bản này. WELL bg + LINE border
		c.roundRect(X + 24, COL_Y, 260f, COL_H, FleetTokens.RADIUS_CTL, FleetTokens.WELL, FleetTokens.LINE);
		c.text(c.fonts.tableHead, "BẢN MÁY NÀY (LOCAL)", X + 36, COL_Y + 14, FleetTokens.INK_3);
		drawWrapped(c, m.mineText, X + 36, COL_Y + 38, 236f);

		// Cột B — trên web. AMBER_LINE border
		c.roundRect(X + 36 + 260, COL_Y, 260f, COL_H, FleetTokens.RADIUS_CTL,
				FleetTokens.WELL, FleetTokens.AMBER_LINE);
		c.text(c.fonts.tableHead, "BẢN TRÊN WEB (CLOUD)", X + 48 + 260, COL_Y + 14, FleetTokens.AMBER);
		drawWrapped(c, m.theirsText, X + 48 + 260, COL_Y + 38, 236f);

		// Actions row — keepMine | takeTheirs (có cloud icon)
		final float ACT_Y = Y + 260 - 56f;
		c.hLine(X, ACT_Y, W, FleetTokens.LINE);
		float keepW = FleetWidgets.measureButtonWidth(c, null, m.keepMineLabel, false), takeW =
				FleetWidgets.measureButtonWidth(c, "cloud", m.takeTheirsLabel, false);
		// Buttons are placed right to left. Take-theirs sits 24px from the right edge and
		// keep-mine 10px to its left, so a longer take label pushes keep-mine further left.
		float takeX = X + W - 24 - takeW, keepX = takeX - 10 - keepW;
		FleetWidgets.button(c, keepX, Y + 260 - 42f, null, m.keepMineLabel, 0, FleetHitKind.RESOLVE_CONFLICT_LOCAL, null);
		FleetWidgets.button(c, takeX, Y + 260 - 42f, "cloud", m.takeTheirsLabel,
				1, FleetHitKind.RESOLVE_CONFLICT_CLOUD, null);
	}

	// region JumpPalette

	/** Vẽ JumpPalette overlay nếu đang mở. */
	public static void renderJump(FleetCanvas c, JumpPalette jump) {
		// Returns before the backdrop, so a closed palette adds no hit areas.
		if (jump == null || !jump.isOpen()) return;

		// The backdrop hit and the ESC chip hit share id CLOSE_MODAL, so clicking outside the panel acts
		// like pressing ESC.
		c.fillRect(0, 0, c.width(), c.height(), FleetTokens.BACKDROP);
		// Backdrop catcher
		c.hit(0, 0, c.width(), c.height(), FleetHitKind.CLOSE_MODAL, null, 0);

		// H fits the 50px input row, 8 rows of 44px and the 44px footer.
		final float W = 560, H = 446f, X = (c.width() - W) * 0.5f, Y = 110f;
		// Id 0 covers the panel itself, so a click inside the panel is not reported as the
		// backdrop's CLOSE_MODAL.
		c.hit(X, Y, W, H, 0, null, 0);
		c.roundRect(X, Y, W, H, FleetTokens.RADIUS_DIALOG, FleetTokens.RAISE, FleetTokens.LINE_STRONG);

		// Input row
		c.fillRect(X + 1, Y + 1, W - 2, 48f, FleetTokens.WELL);
		c.hLine(X, Y + 49, W, FleetTokens.LINE);
		c.icon("search", X + 18, Y + 16, 16f, FleetTokens.AMBER);
		String q = jump.query();
		String placeholder = q.isEmpty() ? "Tìm nhân vật, pool, khu…" : q;
		c.textVCenter(c.fonts.bodyMedium, placeholder, X + 44, Y, 48f,
				q.isEmpty() ? FleetTokens.INK_3 : FleetTokens.INK);
		// caret amber
		float qW = q.isEmpty() ? 0f : c.text.width(c.fonts.bodyMedium, placeholder);
		// With an empty query qW is 0, so the caret sits at the start of the placeholder, not
		// after it.
		c.fillRect(X + 46 + qW, Y + 15, 2f, 18f, FleetTokens.AMBER);
		FleetWidgets.chip(c, X + W - 62, Y + 14, "ESC", null, false);
		c.hit(X + W - 66, Y + 10, 54f, 28f, FleetHitKind.CLOSE_MODAL, null, 0);

		// Rows
		int n = Math.min(jump.count(), JumpPalette.MAX_RESULTS);
		float rowY = Y + 50;
		// Không có scroll bar: tối đa 8 dòng.
		for (int i = 0; i < n; i++) {
			JumpPalette.Entry e = jump.entry(i);
			drawJumpRow(c, X, rowY, W, i == jump.selectedIndex(), i > 0, e, i);
			rowY += 44f;
		}
		// With no matches, the message takes the first row slot at Y+50.
		if (n == 0) {
			c.textVCenter(c.fonts.bodyRegular, "Không có nhân vật nào khớp", X + 18, rowY, 44f, FleetTokens.INK_3);
		}

		// Footer hints
		c.hLine(X, Y + H - 44, W, FleetTokens.LINE);
		final float FT_Y = Y + H - 44f;
		c.textVCenter(c.fonts.mono11, "↑↓ Chọn nhân vật · Enter Mở màn chính · Ctrl+J Đóng", X + 18,
				FT_Y, 44f, FleetTokens.INK_3);
	}

	// endregion
}

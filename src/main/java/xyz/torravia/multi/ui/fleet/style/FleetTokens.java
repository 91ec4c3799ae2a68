package xyz.torravia.multi.ui.fleet.style;

import com.badlogic.gdx.graphics.Color;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.ItemTone;

/**
 * Token cố định (static) cho shell Fleet: spacing, radius, layout, motion,
 * bảng màu và các helper avatar / tone.
 */
public final class FleetTokens {

	private FleetTokens() {}

	// ── Spacing & radius ────────────────────────────────────────────────────
	public static final float SPACE_1 = 4f;
	public static final float SPACE_2 = 6f;
	public static final float SPACE_3 = 8f;
	public static final float SPACE_4 = 12f;
	public static final float SPACE_5 = 16f;
	public static final float SPACE_6 = 24f;

	public static final float RADIUS_CTL = 4f;
	public static final float RADIUS_CARD = 6f;
	public static final float RADIUS_DIALOG = 8f;
	public static final float RADIUS_CHIP = 3f;

	// ── Sidebar widths ──────────────────────────────────────────────────────
	public static final float SIDEBAR_W = 232f;
	public static final float SIDEBAR_W_FLOAT = 236f;
	public static final float SIDEBAR_W_RAIL = 56f;

	// ── Header ──────────────────────────────────────────────────────────────
	public static final float HEADER_H = 60f;

	// ── Layout body paddings ────────────────────────────────────────────────
	public static final float BODY_PAD_X = 28f;
	public static final float BODY_PAD_Y = 22f;
	/** Độ rộng mép kích hoạt float panel. */
	public static final float FLOAT_TRIGGER_EDGE_W = 14f;

	// ── Aside widths ────────────────────────────────────────────────────────
	/** Aside cho Profiles. */
	public static final float ASIDE_W_PROFILES = 380f;
	/** Aside ở chế độ float. */
	public static final float ASIDE_W_FLOAT = 356f;
	/** Aside cho Pool. */
	public static final float ASIDE_W_POOL = 340f;
	/** Aside thu gọn (rail). */
	public static final float ASIDE_W_RAIL = 44f;

	// ── Motion tokens (giây) ────────────────────────────────────────────────
	public static final float HERO_TRANSITION_SEC = 0.36f;
	public static final float ROUTE_TRANSITION_SEC = 0.12f;
	public static final float DIALOG_TRANSITION_SEC = 0.16f;

	// ── Bảng màu mặc định ───────────────────────────────────────────────────
	public static final Color GROUND       = new Color(0x090C12FF);
	public static final Color WELL         = new Color(0x06080DFF);
	public static final Color RAISE        = new Color(0x0F141EFF);
	public static final Color HOVER        = new Color(0x171E2CFF);
	public static final Color PRESS        = new Color(0x1F283AFF);
	public static final Color LINE         = new Color(0x1E293BFF);
	public static final Color LINE_SOFT    = new Color(0x151D2AFF);
	public static final Color LINE_STRONG  = new Color(0x2B3950FF);

	public static final Color INK          = new Color(0xF1F5F9FF);
	public static final Color INK_2        = new Color(0x94A3B8FF);
	public static final Color INK_3        = new Color(0x64748BFF);

	public static final Color AMBER        = new Color(0xF0B45AFF);
	public static final Color AMBER_HOVER  = new Color(0xF7C252FF);
	public static final Color AMBER_PRESS  = new Color(0xD99B26FF);
	public static final Color AMBER_INK    = new Color(0x160F04FF);
	public static final Color AMBER_WASH   = new Color(0x2B200EFF);
	public static final Color AMBER_LINE   = new Color(0x785822FF);

	public static final Color SELECTION    = new Color(0xF0B45A55);   // amber, alpha 0x55
	public static final Color ROW_HOVER    = new Color(0x141B28FF);
	/** Viền khi hover. */
	public static final Color BORDER_HOVER = new Color(0x3B4C66FF);

	/** Status accents và nền wash tương ứng. */
	public static final Color OK           = new Color(0x28D08AFF);
	public static final Color OK_WASH      = new Color(0x0D261DFF);
	public static final Color WARN         = new Color(0xF59E0BFF);
	public static final Color WARN_WASH    = new Color(0x2B1C0AFF);
	public static final Color BAD          = new Color(0xF25757FF);
	public static final Color BAD_WASH     = new Color(0x2D1215FF);
	public static final Color INFO         = new Color(0x47A8F5FF);
	public static final Color INFO_WASH    = new Color(0x0E1F33FF);

	// ── Avatar monogram palette — mỗi hệ vũ khí một màu ─────────────────────
	public static final Color AV_DEFAULT = new Color(0x26303BFF);  // không rõ hệ
	public static final Color AV_KIEM    = new Color(0xC9A46BFF);  // Kiếm
	public static final Color AV_TIEU    = new Color(0x8FB6D9FF);  // Tiêu
	public static final Color AV_KUNAI   = new Color(0xB49AD6FF);  // Kunai
	public static final Color AV_CUNG    = new Color(0x8FCF9FFF);  // Cung
	public static final Color AV_DAO     = new Color(0xD98F86FF);  // Đao
	public static final Color AV_QUAT    = new Color(0xE3C76EFF);  // Quạt

	/**
	 * Alpha 0xCC is 80% opacity.
	 */
	public static final Color AV_TEXT    = new Color(0x0D1116CC);  // dark text on bright avatar

	/** Nền meter. */
	public static final Color METER_BG = new Color(0x1B232CFF);

	// ── Monitor palette ─────────────────────────────────────────────────────
	public static final Color MON_TOP      = new Color(0x18222CFF);
	public static final Color MON_MID      = new Color(0x121922FF);
	public static final Color MON_BOTTOM   = new Color(0x0B1015FF);
	/** Scanline overlay tint. */
	public static final Color MON_SCANLINE = new Color(0xFFFFFF06);
	/** FPS chip bg. */
	public static final Color MON_FPS_BG   = new Color(0x0D1116B3);

	// ── Schedule pills (S1/S2/S3) ───────────────────────────────────────────
	public static final Color SCHED_S1_BG = new Color(0x26483BFF);  public static final Color SCHED_S1_FG = new Color(0x8FE3BEFF);
	public static final Color SCHED_S2_BG = new Color(0x3D3118FF);  public static final Color SCHED_S2_FG = new Color(0xF5CA6EFF);
	public static final Color SCHED_S3_BG = new Color(0x1C3148FF);  public static final Color SCHED_S3_FG = new Color(0x92C8FFFF);

	public static final Color BACKDROP     = new Color(0x0A0D11D9);  // overlay modal
	public static final Color SHADOW       = new Color(0x0000008C);  // rgba(0,0,0,0.55)
	public static final Color WHITE        = new Color(0xFFFFFFFF);
	public static final Color TRANSPARENT  = new Color(0x00000000);

	// ── Avatar helpers — pure, dùng chung bảng mỹ thuật ─────────────────────

	/**
	 * Mã avatar 2 ký tự theo hệ vũ khí có trong tên nhân vật
	 * (Kiếm / Quạt / Tiêu / Kunai / Cung / Đao).
	 * Fallback ⇒ 2 ký tự đầu in hoa.
	 */
	public static String avatarCode(String name) {
		// Checks run in order and the first match wins, so a name containing both Kiếm and Quạt
		// gets KI. Matching is case-sensitive and covers only the capitalized accented form and
		// the lowercase unaccented form.
		if (name == null || name.isEmpty() || "—".equals(name)) return "—";
		if (name.contains("Kiếm") || name.contains("kiem"))   return "KI";
		if (name.contains("Quạt") || name.contains("quat"))   return "QU";
		if (name.contains("Tiêu") || name.contains("tieu"))   return "TI";
		if (name.contains("Kunai")|| name.contains("kunai"))  return "KU";
		if (name.contains("Cung") || name.contains("cung"))   return "CU";
		if (name.contains("Đao")  || name.contains("dao"))    return "ĐA";
		// Fallback example: "Lan" gives "LA". A one-character name returns just that character
		// uppercased. toUpperCase uses the default locale.
		return name.substring(0, Math.min(2, name.length())).toUpperCase();
	}

	/** Màu nền avatar theo họ vũ khí. Cùng name → luôn cùng màu (deterministic). */
	public static Color avatarColor(String name) {
		// Null, empty and "—" all get the neutral color, matching the "—" code from avatarCode.
		if (name == null || name.isEmpty() || "—".equals(name)) return AV_DEFAULT;
		// startsWith also matches the uppercase codes from avatarCode, so passing "KI" returns
		// AV_KIEM.
		if (name.contains("Kiếm") || name.contains("kiem")  || name.startsWith("KI")) return AV_KIEM;
		if (name.contains("Quạt") || name.contains("quat")  || name.startsWith("QU")) return AV_QUAT;
		if (name.contains("Tiêu") || name.contains("tieu")  || name.startsWith("TI")) return AV_TIEU;
		if (name.contains("Kunai")|| name.contains("kunai") || name.startsWith("KU")) return AV_KUNAI;
		if (name.contains("Cung") || name.contains("cung")  || name.startsWith("CU")) return AV_CUNG;
		if (name.contains("Đao")  || name.contains("dao")   || name.startsWith("ĐA")) return AV_DAO;
		return AV_DEFAULT;
	}

	// ── ItemTone palette — màu viền/glyph của trang bị theo tier ────────────
	public static Color itemToneBorder(ItemTone t) {
		// In all three item helpers, null and unlisted tiers fall back to the faintest styling.
		// GOOD uses INFO for both border and glyph.
		if (t == null) return LINE_SOFT;
		switch (t) {
			case RARE:   return AMBER_LINE;
			case GOOD:   return INFO;
			case NORMAL: return LINE_STRONG;
			default:     return LINE_SOFT;
		}
	}

	public static Color itemToneColor(ItemTone t) {
		if (t == null) return INK_3;
		switch (t) {
			case RARE:   return AMBER;
			case GOOD:   return INFO;
			case NORMAL: return INK_2;
			default:     return INK_3;
		}
	}

	/** Nền wash cho item theo tier. */
	public static Color itemToneWash(ItemTone t) {
		if (t == null) return WELL;
		switch (t) {
			case RARE:   return AMBER_WASH;
			case GOOD:   return INFO_WASH;
			case NORMAL: return RAISE;
			default:     return WELL;
		}
	}

	// ── FleetTone palette — chip / pill / indicator status enum ─────────────
	public static Color toneColor(FleetTone t) {
		// DANGER maps to BAD. Null gives INK_3 here but unlisted tones give LINE_STRONG, whereas
		// toneTextColor uses INK_3 for both.
		if (t == null) return INK_3;
		switch (t) {
			case OK:     return OK;
			case WARN:   return WARN;
			case DANGER: return BAD;
			case INFO:   return INFO;
			default:     return LINE_STRONG;
		}
	}

	/** Màu chữ theo tone. */
	public static Color toneTextColor(FleetTone t) {
		if (t == null) return INK_3;
		switch (t) {
			case OK:     return OK;
			case WARN:   return WARN;
			case DANGER: return BAD;
			case INFO:   return INFO;
			default:     return INK_3;
		}
	}

	/** Nền wash cho pill/chip theo tone. */
	public static Color toneWash(FleetTone t) {
		// Null and unlisted tones fall back to RAISE, the plain raised surface.
		if (t == null) return RAISE;
		switch (t) {
			case OK:     return OK_WASH;
			case WARN:   return WARN_WASH;
			case DANGER: return BAD_WASH;
			case INFO:   return INFO_WASH;
			default:     return RAISE;
		}
	}
}

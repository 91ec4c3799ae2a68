package xyz.torravia.multi.ui.fleet.style;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Atlas icon hai mức (@1x và @2x), đọc theo fleet/icons/fleet-icons.json.
 *
 * <p>Caller gọi {@code region(name, displayPx)} để pick tier.</p>
 *
 * <p>Nếu atlas không load được (vd. headless, không có GL), tất cả
 * `region(...)` trả về fallback từ texture trắng — đảm bảo code render không vỡ.</p>
 */
public final class FleetIcons implements Disposable {

	private static final String META_JSON = "fleet/icons/fleet-icons.json";
	private static final String ATLAS_1X = "fleet/icons/fleet-icons@1x.png";
	private static final String ATLAS_2X = "fleet/icons/fleet-icons@2x.png";

	private final Texture atlas1x;     // nullable nếu asset thiếu
	private final Texture atlas2x;
	private final Map<String, TextureRegion> regions1x = new HashMap<>();
	private final Map<String, TextureRegion> regions2x = new HashMap<>();
	private final TextureRegion fallbackRegion;
	private final Texture fallbackWhite;

	public FleetIcons(Texture fallbackWhite) {
		this.fallbackWhite = fallbackWhite;
		this.fallbackRegion = new TextureRegion(fallbackWhite);

		// Gdx.files is null before a backend starts, and the handles stay null in that case.
		FileHandle meta = Gdx.files != null ? Gdx.files.classpath(META_JSON) : null;
		FileHandle png1 = Gdx.files != null ? Gdx.files.classpath(ATLAS_1X) : null;
		FileHandle png2 = Gdx.files != null ? Gdx.files.classpath(ATLAS_2X) : null;

		// Headless guard: Texture cần GL context. Nếu Gdx.gl null hoặc thiếu meta,
		// bỏ qua toàn bộ atlas — mọi region() trả về fallbackRegion.
		if (Gdx.gl == null || meta == null || !meta.exists()) {
			this.atlas1x = null;
			this.atlas2x = null;
			return;
		}

		JsonValue root = new JsonReader().parse(meta);
		JsonValue scales = root.get("scales");

		// Each tier loads on its own. A missing PNG or scale entry leaves that texture null and
		// its map empty, and region() then falls through to the other tier.
		if (png1 != null && png1.exists() && scales != null && scales.get("1x") != null) {
			this.atlas1x = new Texture(png1);
			this.atlas1x.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			parseScale(scales.get("1x"), atlas1x, regions1x);
		} else {
			this.atlas1x = null;
		}

		if (png2 != null && png2.exists() && scales != null && scales.get("2x") != null) {
			this.atlas2x = new Texture(png2);
			this.atlas2x.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			parseScale(scales.get("2x"), atlas2x, regions2x);
		} else {
			this.atlas2x = null;
		}
	}

	private static void parseScale(JsonValue scaleNode, Texture atlas,
			Map<String, TextureRegion> out) {
		JsonValue icons = scaleNode.get("icons");
		if (icons == null) return;
		// Each child's JSON key is the icon name, and a repeated name replaces the earlier region.
		// Missing coordinates default to 0,0 and a missing size to 16×16.
		for (JsonValue ic = icons.child; ic != null; ic = ic.next) {
			int x = ic.getInt("x", 0);
			int y = ic.getInt("y", 0);
			int w = ic.getInt("w", 16);
			int h = ic.getInt("h", 16);
			out.put(ic.name, new TextureRegion(atlas, x, y, w, h));
		}
	}

	@Override
	public void dispose() {
		// Only the atlases are disposed here; fallbackWhite stays owned by whoever passed it in.
		if (atlas1x != null) atlas1x.dispose();
		if (atlas2x != null) atlas2x.dispose();
	}

	/**
	 * Lấy region cho icon theo tên + size hiển thị.
	 * size × (backBufferWidth/width) &gt; 16.5 → ưu tiên @2x; ngược lại @1x.
	 * Không có ở tier ưu tiên → thử tier kia; tên không tồn tại → fallback.
	 */
	public TextureRegion region(String name, float displayPx) {
		// Scales the display size by backbuffer width over logical width. A 16px icon at ratio 2
		// gives 32 > 16.5 and picks @2x. At ratio 1 it stays @1x, while an 18px icon goes to @2x.
		// A zero window width or a null Gdx.graphics uses ratio 1.
		boolean wantHi = displayPx * (Gdx.graphics != null && Gdx.graphics.getWidth() > 0
				? (float) Gdx.graphics.getBackBufferWidth() / Gdx.graphics.getWidth() : 1f) > 16.5f;
		Map<String, TextureRegion> tryFirst = wantHi ? regions2x : regions1x;
		Map<String, TextureRegion> tryFallback = wantHi ? regions1x : regions2x;
		TextureRegion r = tryFirst.get(name);
		if (r == null) r = tryFallback.get(name);
		return r != null ? r : fallbackRegion;
	}

	public Texture white() { return fallbackWhite; }

	/** Default version — size hiển thị 16px. */
	public TextureRegion region(String name) { return region(name, 16f); }
}

package xyz.torravia.multi.ui.fleet.style;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;

import java.util.Arrays;
import java.util.LinkedHashSet;

import xyz.torravia.multi.ui.VietnameseText;

/**
 * Font của fleet console: DejaVu Sans thường và đậm (fleet/fonts/), dựng bằng FreeType theo pixel.
 * Không có bản Medium/SemiBold/Mono riêng: Medium dùng bản thường, SemiBold dùng bản đậm, các
 * font mono dùng chung DejaVu Sans (bản Mono thiếu chữ tiếng Việt).
 */
public final class FleetFonts implements Disposable {

	private static final String REGULAR = "fleet/fonts/DejaVuSans.ttf";
	private static final String BOLD = "fleet/fonts/DejaVuSans-Bold.ttf";
	/** ASCII in được, chữ tiếng Việt, và các dấu/mũi tên mà màn hình dùng. */
	private static final String CHARACTERS = ascii() + VietnameseText.LETTERS
			+ "\u00B7\u2026\u2013\u2014\u2190\u2191\u2192\u2193\u21D2\u2264\u2265\u2500";

	public final BitmapFont pageTitle;
	public final BitmapFont sectionTitle;
	public final BitmapFont bodyRegular;
	public final BitmapFont bodyMedium;
	public final BitmapFont bodySemiBold;
	public final BitmapFont smallRegular;
	public final BitmapFont smallMedium;
	public final BitmapFont smallSemiBold;
	public final BitmapFont microRegular;
	public final BitmapFont tableHead;
	public final BitmapFont umdName;
	public final BitmapFont monTag;
	public final BitmapFont mono10;
	public final BitmapFont mono11;
	public final BitmapFont mono12;
	public final BitmapFont monoKpi16;

	public FleetFonts() {
		// Both generators are disposed in the finally block, even if building a font throws.
		FreeTypeFontGenerator regular = new FreeTypeFontGenerator(Gdx.files.classpath(REGULAR));
		FreeTypeFontGenerator bold = new FreeTypeFontGenerator(Gdx.files.classpath(BOLD));
		try {
			// Roles of the same face and size share one font.
			BitmapFont regular10 = font(regular, 10), regular12 = font(regular, 12), regular13 = font(regular, 13);
			// Fonts built once here are assigned to several roles below.
			BitmapFont bold10 = font(bold, 10), bold12 = font(bold, 12);
			pageTitle = font(bold, 18);
			sectionTitle = font(bold, 15);
			bodyRegular = regular13;
			bodyMedium = regular13;
			bodySemiBold = font(bold, 13);
			smallRegular = regular12;
			smallMedium = regular12;
			smallSemiBold = bold12;
			microRegular = regular10;
			tableHead = bold10;
			umdName = bold12;
			monTag = bold10;
			mono10 = regular10;
			mono11 = font(regular, 11);
			mono12 = regular12;
			monoKpi16 = font(bold, 16);
		} finally {
			// Fonts keep their own glyph pages; the generators are only needed while rasterising.
			regular.dispose();
			bold.dispose();
		}
	}

	private static BitmapFont font(FreeTypeFontGenerator generator, int size) {
		FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
		p.size = size;
		// Glyphs are rasterised only for CHARACTERS. Any other character has no glyph in these
		// fonts.
		p.characters = CHARACTERS;
		// Linear filtering on both sides keeps text smooth when drawn at a scale other than 1.
		p.minFilter = Texture.TextureFilter.Linear;
		p.magFilter = Texture.TextureFilter.Linear;
		return generator.generateFont(p);
	}

	@Override
	public void dispose() {
		// Many roles hold the same BitmapFont. The identity-based set drops the repeats, so each
		// font is disposed exactly once.
		for (BitmapFont f : new LinkedHashSet<>(Arrays.asList(pageTitle, sectionTitle, bodyRegular, bodyMedium, bodySemiBold,
				smallRegular, smallMedium, smallSemiBold, microRegular, tableHead, umdName, monTag, mono10,
				mono11, mono12, monoKpi16))) {
			f.dispose();
		}
	}

	private static String ascii() {
		StringBuilder s = new StringBuilder();
		// 0x20 to 0x7E is the 95 printable ASCII characters, space included.
		for (char c = 0x20; c <= 0x7E; c++) s.append(c);
		return s.toString();
	}
}

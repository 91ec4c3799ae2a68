/*
 * Draws a stat bar as a ratio-clipped fill region under a NinePatch frame; setRatio sets both the
 * texels used and the drawn width.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

/**
 * Thanh HP/MP: khung NinePatch + phần fill vẽ bằng TextureRegion cắt theo tỉ lệ.
 */
final class InstanceStatBar extends Widget {
	private final NinePatch frame;
	private final TextureRegion clippedFill;
	private final int fillFullWidth;
	private float drawRatio = 1f;

	public InstanceStatBar(NinePatch frame, TextureRegion fillRegion, float width, float height) {
		this.frame = frame;
		// Copies the region so that trimming its width leaves the caller's fill region unchanged.
		this.clippedFill = new TextureRegion(fillRegion);
		this.fillFullWidth = fillRegion.getRegionWidth();
		setSize(width, height);
	}

	public void setRatio(float ratio) {
		drawRatio = Math.max(0f, Math.min(1f, ratio));
		// Keeps at least one texel. For example, a 64px fill at 0.25 uses 16 texels drawn 10px
		// wide on a 40px bar, and a zero ratio skips drawing the fill.
		clippedFill.setRegionWidth(Math.max(1, Math.round(fillFullWidth * drawRatio)));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float actorX = getX();
		float actorY = getY();
		float width = getWidth();
		float height = getHeight();
		if (drawRatio > 0f) {
			batch.draw(clippedFill, actorX, actorY, width * drawRatio, height);
		}
		frame.draw(batch, actorX, actorY, width, height);
	}
}

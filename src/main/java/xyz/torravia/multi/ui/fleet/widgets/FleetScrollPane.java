/*
 * Wraps a scene2d ScrollPane around an empty Widget whose preferred size is the stored content
 * size, so the pane computes its scroll range while the Widget's draw hands the scroll offset to
 * the canvas and renders the canvas body layer. updateContent is expected on each layout pass: it
 * syncs bounds and content size within half a pixel, and it carries out a pending scroll-to-bottom
 * once the content is committed and scrollable. setTransition feeds a horizontal offset and an
 * alpha into that draw only.
 */
package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/**
 * Vertical LibGDX scroll pane whose content is drawn by a {@link FleetCanvas} layer,
 * with a render-only slide/fade transition.
 */
public final class FleetScrollPane extends ScrollPane {
  /**
   * Starting content size until updateContent replaces it; the Widget's preferred size reads these
   * fields.
   */
  private float contentWidth = 1220f;
  private float contentHeight = 844f;
  /**
   * Set only by setTransition and read only in the Widget's draw, so slide and fade never affect
   * layout or scroll range.
   */
  private float slideOffsetX;
  private float fadeAlpha = 1f;
  /**
   * Set by requestScrollToBottom. It is cleared by resetScroll, by scrolling upward, or when
   * updateContent performs the scroll.
   */
  private boolean pendingScrollToBottom;

  public FleetScrollPane(final FleetCanvas canvas, final Texture pixel) {
    // The style needs the pixel texture, so the actor is passed as null here and installed right
    // after.
    super(null, createStyle(pixel));
    setActor(new Widget() {
      @Override
      public float getPrefWidth() {
        return contentWidth;
      }

      @Override
      public float getPrefHeight() {
        return contentHeight;
      }

      @Override
      public void draw(final Batch batch, final float parentAlpha) {
        // The visual scroll position can lag the target during smooth scrolling, and it is clamped
        // so the canvas never gets a negative value.
        final float scrollY = Math.max(0f, getVisualScrollY());
        canvas.setScrollY(scrollY);
        // The canvas gets the horizontal offset as slide minus pane X, and the vertical offset as
        // pane Y minus scroll. For example, a pane at x 240 with slide 30 gives -210.
        canvas.renderLayer(batch, FleetCanvas.LAYER_BODY, slideOffsetX - FleetScrollPane.this.getX(),
            FleetScrollPane.this.getY() - scrollY, fadeAlpha * parentAlpha);
      }
    });
    setSmoothScrolling(true);
    setFlickScroll(false);
    setFadeScrollBars(false);
    setScrollbarsOnTop(true);
    // Only vertical scrolling is enabled; flick, overscroll and fading bars are off, so the bar is
    // always shown over the content.
    setScrollingDisabled(true, false);
    setOverscroll(false, false);
    setVariableSizeKnobs(true);
  }

  private static ScrollPaneStyle createStyle(final Texture pixel) {
    ScrollPaneStyle style = new ScrollPaneStyle();
    TextureRegion white = new TextureRegion(pixel);
    // Only the vertical track and knob are styled, matching the disabled horizontal scroll. The
    // track is 6 px wide and the knob is at least 28 px tall.
    Drawable track = new TextureRegionDrawable(white).tint(FleetTokens.WELL);
    track.setMinWidth(6f);
    Drawable knob = new TextureRegionDrawable(white).tint(FleetTokens.BORDER_HOVER);
    knob.setMinWidth(6f);
    knob.setMinHeight(28f);
    style.vScroll = track;
    style.vScrollKnob = knob;
    return style;
  }

  /** No scissor clipping; only reports whether the area is non-empty. */
  @Override
  public boolean clipBegin(final float x, final float y, final float width, final float height) {
    // Returning true for a positive area lets children draw, but no scissor is pushed, and clipEnd
    // is empty to match.
    return width > 0f && height > 0f;
  }

  @Override
  public void clipEnd() {
  }

  public boolean isAtBottom() {
    // A scroll range of 1 px or less always counts as bottom; otherwise anything within 12 px
    // does, so with max 500 a scroll of 490 gives true.
    return getMaxY() <= 1f || getScrollY() >= getMaxY() - 12f;
  }

  public void requestScrollToBottom() {
    pendingScrollToBottom = true;
    // Scrolls now and keeps the flag, so updateContent scrolls again after the content grows.
    scrollToBottom();
  }

  public void resetScroll() {
    pendingScrollToBottom = false;
    setScrollY(0f);
    // Snapping the visual position stops smooth scrolling from animating back to the top.
    updateVisualScroll();
  }

  public void scrollByPixels(final float pixels) {
    // Only upward movement cancels a pending bottom request. The result is clamped to 0 through
    // max, so with max 300, scroll 280 and +50 the result is 300.
    if (pixels < 0f) pendingScrollToBottom = false;
    setScrollY(Math.max(0f, Math.min(getMaxY(), getScrollY() + pixels)));
  }

  public void scrollToBottom() {
    // Validating first makes getMaxY reflect the current content size.
    validate();
    setScrollY(getMaxY());
    updateVisualScroll();
  }

  public void setTransition(final float px, final float alpha) {
    slideOffsetX = px;
    fadeAlpha = alpha;
  }

  public void updateContent(final float x, final float y, final float width, final float height,
      final float viewportHeight, final boolean committed) {
    // A half-pixel tolerance avoids re-laying out on float jitter.
    boolean geometryChanged = Math.abs(getX() - x) > 0.5f || Math.abs(getY() - y) > 0.5f
        || Math.abs(getWidth() - width) > 0.5f || Math.abs(getHeight() - height) > 0.5f;
    if (geometryChanged) setBounds(x, y, width, height);
    // Committed content is at least one viewport tall; uncommitted content uses its raw height and
    // is scrolled back to the top.
    float requestedHeight = committed ? Math.max(height, viewportHeight) : height;
    if (!committed && getVisualScrollY() > 0f) resetScroll();
    if (Math.abs(contentWidth - width) > 0.5f || Math.abs(contentHeight - requestedHeight) > 0.5f || geometryChanged) {
      contentWidth = width;
      contentHeight = requestedHeight;
      // Invalidating the hierarchy makes the pane re-read the preferred size, and validate
      // recomputes the scroll range before the bottom check below.
      if (getActor() instanceof Widget) ((Widget) getActor()).invalidateHierarchy();
      invalidate();
      validate();
    }
    // The pending request waits until content is committed and the scroll range exceeds half a
    // pixel.
    if (committed && pendingScrollToBottom && getMaxY() > 0.5f) {
      pendingScrollToBottom = false;
      scrollToBottom();
    }
  }
}

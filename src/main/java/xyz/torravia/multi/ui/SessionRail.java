/*
 * Draws a compact panel with a header and a column of chips, one per slot. The header holds a
 * title, a headline and pin, board and close buttons placed right to left. The constructor fixes
 * the size and every child's bounds; refresh() gives each chip the model at its index, hiding
 * chips without one, and caches the headline; draw() paints the panel and header text, then the
 * children. A chip click hands its model to flow.pick and the pin toggles the flow's pin, both
 * then running onFlowChanged; board and close go through RailActionRunnable, which also receives
 * that callback.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import xyz.torravia.multi.ui.InstanceFonts.Weight;

/**
 * The session rail beside the bubble: a header with the title, the header counts and the pin,
 * board and close buttons, then one chip per slot that picks it. Sized in the constructor from
 * the slot count; refresh() only swaps the models it draws.
 */
final class SessionRail extends Group {

    /** Header buttons from the right: close 22, board 62, pin 32, 4 apart. */
    private static final float CLOSE_WIDTH = 22f;
    /**
     * The three widths plus three gaps, 128 in all, are kept clear to the right of the title in
     * draw().
     */
    private static final float BOARD_WIDTH = 62f;
    private static final float PIN_WIDTH = 32f;
    private static final float BUTTON_GAP = 4f;

    private final InstanceArt art;
    private final SessionArt sessionArt;
    private final InstanceFonts fonts;
    private final ManagerFlow flow;
    private final Runnable onFlowChanged;
    private final String title;
    private final GlyphLayout layout = new GlyphLayout();
    private final RailChip[] chips;
    /**
     * Kept so HeaderButton.draw can tell the pin from the other buttons by identity.
     */
    private final HeaderButton pinButton;

    private SessionSummary summary;
    /**
     * Empty until the first refresh(), so the count line draws nothing before then.
     */
    private String headline = "";

    public SessionRail(int slotCount, InstanceArt art, SessionArt sessionArt, InstanceFonts fonts,
                       ManagerFlow flow, Runnable onFlowChanged) {
        this.art = art;
        this.sessionArt = sessionArt;
        this.fonts = fonts;
        this.flow = flow;
        this.onFlowChanged = onFlowChanged;
        this.title = SessionUiText.railTitle(slotCount);
        setName("session-rail");
        setSize(SessionViewStyle.RAIL_WIDTH, SessionViewStyle.railHeight(slotCount));
        // Children draw at their offset position, as the body does.
        setTransform(false);
        // Touches on the rail's empty parts stop here, so they never reach the scrim or the game.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        float pad = SessionViewStyle.RAIL_PAD;
        float top = getHeight() - pad;
        // The button row hangs from top, one padding below the rail's top edge.
        float buttonY = top - SessionViewStyle.SQUARE_BUTTON_SIZE;
        // x walks right to left: close starts at width - pad - 22, board at width - pad - 88 and
        // pin at width - pad - 124.
        float x = getWidth() - pad - CLOSE_WIDTH;
        addActor(new HeaderButton("rail-close", null, x, buttonY, CLOSE_WIDTH,
                new RailActionRunnable(flow, onFlowChanged, 1)));
        x -= BUTTON_GAP + BOARD_WIDTH;
        addActor(new HeaderButton("rail-board", SessionUiText.BTN_OPEN_BOARD, x, buttonY, BOARD_WIDTH,
                new RailActionRunnable(flow, onFlowChanged, RailActionRunnable.ACTION_SWITCH)));
        x -= BUTTON_GAP + PIN_WIDTH;
        // HeaderButton.draw reads the toggled pin state every frame for its "on" look.
        pinButton = new HeaderButton("rail-pin", "Ghim", x, buttonY, PIN_WIDTH, () -> {
            flow.togglePin();
            onFlowChanged.run();
        });
        addActor(pinButton);

        float chipHeight = SessionViewStyle.railChipHeight(slotCount);
        float gap = SessionViewStyle.railGap(slotCount);
        chips = new RailChip[slotCount];
        for (int i = 0; i < slotCount; i++) {
            // Chip i has its bottom at top - header - gap - (i + 1) * chipHeight - i * gap, so
            // each chip sits one chipHeight plus one gap below the previous one.
            RailChip chip = new RailChip(i + 1);
            // Chips stack down from under the header, slot 1 on top.
            chip.setBounds(pad, top - SessionViewStyle.RAIL_HEADER_HEIGHT - gap - (i + 1) * chipHeight - i * gap,
                    getWidth() - pad * 2f, chipHeight);
            chips[i] = chip;
            addActor(chip);
        }
    }

    /** Board button: leaves the rail for the board. */
    static void onSwitchAction(ManagerFlow flow, Runnable callback) {
        // Asks the flow for the board, then runs the callback so the owner reacts.
        flow.openBoard();
        callback.run();
    }

    /** Close button: a pinned rail closes by dropping the pin, an open one collapses. */
    static void onCloseAction(ManagerFlow flow, Runnable callback) {
        // A pinned rail is unpinned rather than sent back; the callback runs either way.
        if (flow.pinned()) {
            flow.togglePin();
        } else {
            flow.back();
        }
        callback.run();
    }

    /** Called every frame; the header text is rebuilt only when the summary object changes. */
    public void refresh(SessionCardModel[] cards, SessionSummary summary) {
        if (summary != this.summary) {
            this.summary = summary;
            headline = summary.headline();
        }
        for (int i = 0; i < chips.length; i++) {
            // A shorter cards array leaves the trailing chips empty and hidden; extra models are
            // ignored.
            chips[i].card = i < cards.length ? cards[i] : null;
            chips[i].setVisible(chips[i].card != null);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float x = getX();
        float y = getY();
        float pad = SessionViewStyle.RAIL_PAD;
        batch.setColor(1f, 1f, 1f, parentAlpha);
        art.panelBackground.draw(batch, x, y, getWidth(), getHeight());
        float top = y + getHeight() - pad;
        BitmapFont titleFont = fonts.font(Weight.BOLD, 11);
        setFontColor(titleFont, SessionViewStyle.COLOR_GOLD_TITLE, parentAlpha);
        // width - pad - 128 is 4 left of the pin's left edge, and the title width takes off one
        // more gap, so the title stops 8 short of the pin.
        float titleRight = getWidth() - pad - CLOSE_WIDTH - BOARD_WIDTH - PIN_WIDTH - BUTTON_GAP * 3f;
        // The title is centred on the 22-high button row.
        EllipsisText.draw(titleFont, batch, title, x + pad,
                top - (SessionViewStyle.SQUARE_BUTTON_SIZE - titleFont.getCapHeight()) * 0.5f,
                titleRight - pad - BUTTON_GAP, Align.left);
        BitmapFont countFont = fonts.font(Weight.REGULAR, 9);
        setFontColor(countFont, SessionViewStyle.COLOR_WARM_SAND, parentAlpha);
        // The headline sits 3 below the button row and may use the full inner width, since no
        // button reaches that low.
        EllipsisText.draw(countFont, batch, headline, x + pad, top - SessionViewStyle.SQUARE_BUTTON_SIZE - 3f,
                getWidth() - pad * 2f, Align.left);
        batch.setColor(1f, 1f, 1f, parentAlpha);
        super.draw(batch, parentAlpha);
    }

    private static void setFontColor(BitmapFont font, Color color, float alpha) {
        font.setColor(color.r, color.g, color.b, alpha);
    }

    /** Pin, board or close: a word, or the close cross when it has none. */
    private final class HeaderButton extends Actor {
        /**
         * A null word draws the close cross instead of text.
         */
        private final String word;
        private final ClickListener click;

        HeaderButton(String name, String word, float x, float y, float width, Runnable action) {
            this.word = word;
            setName(name);
            setBounds(x, y, width, SessionViewStyle.SQUARE_BUTTON_SIZE);
            click = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    action.run();
                }
            };
            addListener(click);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Only the pin button shows "on", while the rail is pinned.
            boolean on = this == pinButton && flow.pinned();
            batch.setColor(1f, 1f, 1f, parentAlpha);
            sessionArt.squareButtonDrawable(SessionViewStyle.squareButtonState(on, click.isVisualPressed()))
                    .draw(batch, getX(), getY(), getWidth(), getHeight());
            if (word == null) {
                TextureRegion cross = sessionArt.icon("close-x");
                // The cross is centred as an 11-square, and the word drawing is skipped.
                batch.draw(cross, getX() + (getWidth() - 11f) * 0.5f, getY() + (getHeight() - 11f) * 0.5f, 11f, 11f);
                return;
            }
            BitmapFont font = fonts.font(Weight.BOLD, 9);
            // Gold text marks the pinned state, cream otherwise.
            setFontColor(font, on ? SessionViewStyle.COLOR_GOLD_TITLE : SessionViewStyle.COLOR_CREAM_TEXT, parentAlpha);
            layout.setText(font, word);
            font.draw(batch, word, getX() + (getWidth() - layout.width) * 0.5f,
                    getY() + (getHeight() + layout.height) * 0.5f);
        }
    }

    /** One slot: its number, title, rail subtitle and status light; a tap picks the slot. */
    private final class RailChip extends Actor {
        private final ClickListener click;
        /**
         * Set by refresh(), which also shows or hides the chip depending on whether it is null.
         */
        SessionCardModel card;

        RailChip(int slot) {
            setName("rail-chip-" + slot);
            click = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The card is read at release, as refresh() may have replaced it since the press.
                    if (card == null) return;
                    // Same pick path as the board's primary button: the model, the current time,
                    // then onFlowChanged.
                    flow.pick(card, TimeUtils.millis());
                    onFlowChanged.run();
                }
            };
            addListener(click);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (card == null) return;
            float x = getX();
            float y = getY();
            float w = getWidth();
            float h = getHeight();
            batch.setColor(1f, 1f, 1f, parentAlpha);
            // The frame shows the pressed state while the chip is held.
            sessionArt.cardDrawable(SessionViewStyle.cardFrameState(card, click.isVisualPressed()))
                    .draw(batch, x, y, w, h);
            TextureRegion count = art.icon(SessionViewStyle.countIconName(card.slot));
            // The count icon is 6 in from the left and vertically centred; the active marker
            // overlaps its lower-left corner, 3 out each way.
            if (count != null) batch.draw(count, x + 6f, y + (h - 18f) * 0.5f, 18f, 18f);
            if (card.active) {
                TextureRegion marker = art.icon("active-marker");
                if (marker != null) batch.draw(marker, x + 3f, y + (h - 18f) * 0.5f - 3f, 8f, 8f);
            }
            TextureRegion status = art.icon(SessionViewStyle.statusIconName(card.state));
            // The 12-square status light sits 6 in from the right edge.
            if (status != null) batch.draw(status, x + w - 18f, y + (h - 12f) * 0.5f, 12f, 12f);
            float textX = x + 30f;
            // Text runs from 30 in to 24 short of the right edge, clear of the count icon and the
            // status light.
            float textWidth = w - 30f - 24f;
            BitmapFont titleFont = fonts.font(Weight.BOLD, 11);
            setFontColor(titleFont, SessionViewStyle.COLOR_CREAM_TEXT, parentAlpha);
            EllipsisText.draw(titleFont, batch, card.title, textX, y + h - 7f, textWidth, Align.left);
            BitmapFont subFont = fonts.font(Weight.REGULAR, 9);
            setFontColor(subFont, SessionViewStyle.railSubtitleColor(card), parentAlpha);
            // The subtitle sits 15 under the title, in a colour chosen from the model.
            EllipsisText.draw(subFont, batch, card.railSubtitle, textX, y + h - 22f, textWidth, Align.left);
            // A chip is a plain Actor with no children, so it ends by restoring the batch colour.
            batch.setColor(1f, 1f, 1f, parentAlpha);
        }
    }
}

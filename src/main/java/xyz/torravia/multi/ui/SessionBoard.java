/*
 * Draws a fixed grid of slot cards, three to a row, between a header (a title and a headline) and
 * a footer that has one or two parts, and sends each card's two buttons into the flow. The
 * constructor sizes the board and places every card and button once. refresh() hands each card the
 * model at its index and caches the headline. draw() paints the panel, header, divider and footer,
 * then super.draw paints the cards. refresh() must run before the first draw, because cards start
 * visible and their draw reads the model's fields.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import xyz.torravia.multi.ui.InstanceFonts.Weight;

/**
 * The full session board: title and header counts, a card per slot (three to a row) with its
 * state, bars, badges, primary action and close button, and a footer that adds the hotkey hint on
 * desktop. Sized in the constructor from the slot count; refresh() only swaps the models it draws.
 */
final class SessionBoard extends Group {

    /**
     * Inset used inside each card: the buttons sit this far from the bottom and sides, and the
     * icons and text this far from the top and left.
     */
    private static final float CARD_PAD = 8f;
    /**
     * Slot index i lands in column i % 3 and row i / 3, so index 4 (slot 5) is the middle card of
     * the second row.
     */
    private static final int CARDS_PER_ROW = 3;

    private final InstanceArt art;
    private final SessionArt sessionArt;
    private final InstanceFonts fonts;
    private final ManagerFlow flow;
    private final Runnable onFlowChanged;
    private final int slotCount;
    private final String title;
    private final String footerLeft;
    private final String footerRight;
    /**
     * One layout measures text for the header title, every badge and every primary label; each use
     * calls setText just before reading width or height, so nothing carries between uses.
     */
    private final GlyphLayout layout = new GlyphLayout();
    private final SessionCard[] cards;

    /**
     * Kept only for the reference comparison in refresh().
     */
    private SessionSummary summary;
    /**
     * Empty until the first refresh(), so the count line draws nothing before then.
     */
    private String headline = "";

    public SessionBoard(int slotCount, InstanceArt art, SessionArt sessionArt, InstanceFonts fonts,
                        ManagerFlow flow, Runnable onFlowChanged, boolean desktop) {
        this.art = art;
        this.sessionArt = sessionArt;
        this.fonts = fonts;
        this.flow = flow;
        this.onFlowChanged = onFlowChanged;
        this.slotCount = slotCount;
        this.title = SessionUiText.boardTitle(slotCount);
        // Desktop splits the footer: the account rule on the left, the hotkey hint on the right.
        this.footerLeft = desktop ? SessionUiText.FOOTER_ACCOUNT_RULE : SessionUiText.FOOTER_LEFT_TEXT;
        // An empty right part makes draw() give the left footer text the whole inner width instead
        // of half.
        this.footerRight = desktop ? SessionUiText.footerHotkeyHint(slotCount) : "";
        setName("session-board");
        setSize(SessionViewStyle.BOARD_WIDTH, SessionViewStyle.boardHeight(slotCount));
        // With transform off, the group adds its own position to each child's while drawing
        // children, so cards and buttons use getX()/getY() directly as batch coordinates.
        setTransform(false);
        // Touches between the cards stop here, so they never reach the scrim or the game.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        // More than three slots means a second row, which takes the X6 padding; draw() repeats
        // this choice so the header matches these positions.
        float padY = slotCount > 3 ? SessionViewStyle.BOARD_PAD_Y_X6 : SessionViewStyle.BOARD_PAD_Y_X3;
        float cardHeight = SessionViewStyle.cardHeight(slotCount);
        float gap = SessionViewStyle.BOARD_GAP;
        // Actor y grows upward, so the cards start below the top padding, the header and one gap.
        float cardsTop = getHeight() - padY - SessionViewStyle.BOARD_HEADER_HEIGHT - gap;
        cards = new SessionCard[slotCount];
        for (int i = 0; i < slotCount; i++) {
            int col = i % CARDS_PER_ROW;
            int row = i / CARDS_PER_ROW;
            // Slots are 1-based for names; the card in row r gets its bottom at cardsTop - (r + 1)
            // * cardHeight - r * gap, so row 1 sits one card and one gap below row 0.
            SessionCard card = new SessionCard(i + 1, cardHeight);
            // Three 196-wide cards and two gaps fill the 600 between the side paddings.
            card.setPosition(SessionViewStyle.BOARD_PAD_X + col * (SessionViewStyle.CARD_WIDTH + gap),
                    cardsTop - (row + 1) * cardHeight - row * gap);
            cards[i] = card;
            addActor(card);
        }
    }

    /** Called every frame; the header text is rebuilt only when the summary object changes. */
    public void refresh(SessionCardModel[] models, SessionSummary summary) {
        // A summary mutated in place would not rebuild the headline, while any new object does,
        // even an equal one.
        if (summary != this.summary) {
            this.summary = summary;
            headline = summary.headline();
        }
        for (int i = 0; i < cards.length; i++) {
            // A shorter models array leaves the trailing cards with null, which hides them; models
            // beyond the card count are ignored.
            cards[i].setModel(i < models.length ? models[i] : null);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float x = getX();
        float y = getY();
        float w = getWidth();
        float padX = SessionViewStyle.BOARD_PAD_X;
        float padY = slotCount > 3 ? SessionViewStyle.BOARD_PAD_Y_X6 : SessionViewStyle.BOARD_PAD_Y_X3;
        batch.setColor(1f, 1f, 1f, parentAlpha);
        // The panel goes first and the cards last, so the cards draw over it.
        art.panelBackground.draw(batch, x, y, w, getHeight());

        float headerTop = y + getHeight() - padY;
        float headerMid = headerTop - SessionViewStyle.BOARD_HEADER_HEIGHT * 0.5f;
        BitmapFont titleFont = fonts.font(Weight.BOLD, 14);
        setFontColor(titleFont, SessionViewStyle.COLOR_GOLD_TITLE, parentAlpha);
        layout.setText(titleFont, title);
        // BitmapFont.draw takes the top of the text, so adding half the measured height centres
        // the title on the middle of the header band.
        titleFont.draw(batch, title, x + padX, headerMid + layout.height * 0.5f);
        // Relative to the board's left edge: the headline box starts 12 past the title's end and
        // runs, right-aligned, to the right padding.
        float titleRight = padX + layout.width + 12f;
        BitmapFont countFont = fonts.font(Weight.REGULAR, 10);
        setFontColor(countFont, SessionViewStyle.COLOR_WARM_SAND, parentAlpha);
        EllipsisText.draw(countFont, batch, headline, x + titleRight, headerMid + countFont.getCapHeight() * 0.5f,
                w - padX - titleRight, Align.right);
        sessionArt.drawSolidRect(batch, SessionViewStyle.COLOR_DIVIDER, x + padX,
                headerTop - SessionViewStyle.BOARD_HEADER_HEIGHT, w - padX * 2f, 1f, parentAlpha);

        BitmapFont footerFont = fonts.font(Weight.REGULAR, 9);
        // For footer height F and cap height C the text top sits at padY + (F + C) / 2 above the
        // bottom, centring the capitals in the footer band.
        float footerTop = y + padY + (SessionViewStyle.BOARD_FOOTER_HEIGHT + footerFont.getCapHeight()) * 0.5f;
        setFontColor(footerFont, SessionViewStyle.COLOR_MUTED_TAN, parentAlpha);
        // With a right part present, each side gets half the inner width, left-aligned and
        // right-aligned respectively.
        float half = (w - padX * 2f) * 0.5f;
        EllipsisText.draw(footerFont, batch, footerLeft, x + padX, footerTop,
                footerRight.isEmpty() ? w - padX * 2f : half, Align.left);
        EllipsisText.draw(footerFont, batch, footerRight, x + padX + half, footerTop, half, Align.right);
        // Resets the batch to white at the parent's alpha so the cards start from a known colour.
        batch.setColor(1f, 1f, 1f, parentAlpha);
        super.draw(batch, parentAlpha);
    }

    /**
     * The colour's own alpha is dropped, so text fades with parentAlpha.
     */
    private static void setFontColor(BitmapFont font, Color color, float alpha) {
        font.setColor(color.r, color.g, color.b, alpha);
    }

    /** One slot's card; its body takes no touches, only its two buttons do. */
    private final class SessionCard extends Group {
        private final PrimaryButton primary;
        private final CloseButton close;
        private SessionCardModel model;

        SessionCard(int slot, float height) {
            setName("session-card-" + slot);
            setSize(SessionViewStyle.CARD_WIDTH, height);
            setTransform(false);
            // With childrenOnly, only the buttons take hits; a touch on the card body reaches the
            // board's own listener.
            setTouchable(Touchable.childrenOnly);
            float size = SessionViewStyle.SQUARE_BUTTON_SIZE;
            close = new CloseButton(slot);
            // Close sits in the bottom right corner; the primary button fills the rest of the
            // bottom row, 4 short of it.
            close.setBounds(getWidth() - CARD_PAD - size, CARD_PAD, size, size);
            addActor(close);
            primary = new PrimaryButton(slot);
            primary.setBounds(CARD_PAD, CARD_PAD, getWidth() - CARD_PAD * 2f - size - 4f,
                    SessionViewStyle.PRIMARY_BUTTON_HEIGHT);
            addActor(primary);
        }

        void setModel(SessionCardModel model) {
            this.model = model;
            // A hidden card is neither drawn nor hit, so once setModel has run its draw and
            // buttons never see a null model.
            setVisible(model != null);
            close.setVisible(model != null && model.canClose);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            float x = getX();
            float y = getY();
            float w = getWidth();
            float h = getHeight();
            batch.setColor(1f, 1f, 1f, parentAlpha);
            // The frame follows the primary button's pressed look, so pressing it highlights the
            // whole card.
            sessionArt.cardDrawable(SessionViewStyle.cardFrameState(model, primary.click.isVisualPressed()))
                    .draw(batch, x, y, w, h);
            float top = y + h - CARD_PAD;
            TextureRegion count = art.icon(SessionViewStyle.countIconName(model.slot));
            // Icons missing from the art come back null and are skipped.
            if (count != null) batch.draw(count, x + CARD_PAD, top - 18f, 18f, 18f);
            if (model.active) {
                TextureRegion marker = art.icon("active-marker");
                // The 8-square marker overlaps the count icon's lower-left corner, sticking out 3
                // to the left and below.
                if (marker != null) batch.draw(marker, x + CARD_PAD - 3f, top - 21f, 8f, 8f);
            }

            // The badge sits top right: viewing wins over low HP.
            float textX = x + CARD_PAD + 24f;
            float textRight = x + w - CARD_PAD;
            String badge = model.active ? SessionUiText.BADGE_VIEWING : model.lowHp ? SessionUiText.BADGE_LOW_HP : null;
            if (badge != null) {
                BitmapFont badgeFont = fonts.font(Weight.BOLD, 8);
                layout.setText(badgeFont, badge);
                float badgeW = layout.width + 8f;
                // The title loses the pill width plus 4: badge text 30 wide makes a 38-wide pill
                // and a title area 42 narrower.
                textRight -= badgeW + 4f;
                sessionArt.drawSolidRect(batch, model.active ? SessionViewStyle.COLOR_GOLD_PILL : SessionViewStyle.COLOR_AMBER_PILL,
                        x + w - CARD_PAD - badgeW, top - 13f, badgeW, 13f, parentAlpha);
                setFontColor(badgeFont, SessionViewStyle.COLOR_DARK_INK, parentAlpha);
                // The text is inset 4 in the pill and centred in its 13 height.
                badgeFont.draw(batch, badge, x + w - CARD_PAD - badgeW + 4f, top - (13f - layout.height) * 0.5f);
            }
            BitmapFont titleFont = fonts.font(Weight.BOLD, 12);
            setFontColor(titleFont, SessionViewStyle.COLOR_CREAM_TEXT, parentAlpha);
            EllipsisText.draw(titleFont, batch, model.title, textX, top - 2f, textRight - textX, Align.left);
            BitmapFont smallFont = fonts.font(Weight.REGULAR, 9);
            setFontColor(smallFont, SessionViewStyle.COLOR_WARM_SAND, parentAlpha);
            EllipsisText.draw(smallFont, batch, model.cardSubtitle, x + CARD_PAD, top - 24f,
                    w - CARD_PAD * 2f, Align.left);

            // Status line: the pip in the state colour, then the label.
            TextureRegion pip = sessionArt.icon(SessionViewStyle.pipIconName(model.state));
            // The pip is drawn plain white; its colour comes from the icon chosen by state.
            batch.setColor(1f, 1f, 1f, parentAlpha);
            batch.draw(pip, x + CARD_PAD, top - 42f, 7f, 7f);
            // The same small font is recoloured for the status label, which starts 11 right of the
            // pip.
            setFontColor(smallFont, SessionViewStyle.cardStatusColor(model.state), parentAlpha);
            EllipsisText.draw(smallFont, batch, model.statusLabel, x + CARD_PAD + 11f, top - 35f,
                    w - CARD_PAD * 2f - 11f, Align.left);

            // Bars or the note go under the status line, above the buttons.
            if (model.hasBars) {
                // HP row at top - 58 and MP row 13 lower, each 9 high.
                drawBar(batch, SessionUiText.LABEL_HP, SessionViewStyle.COLOR_HP_LABEL, SessionViewStyle.COLOR_HP_FILL,
                        model.hpRatio, model.hpText, x, top - 58f, w, parentAlpha);
                drawBar(batch, SessionUiText.LABEL_MP, SessionViewStyle.COLOR_MP_LABEL, SessionViewStyle.COLOR_MP_FILL,
                        model.mpRatio, model.mpText, x, top - 71f, w, parentAlpha);
            } else {
                // Tall cards have room for the full note; the shorter six-slot cards take the short one.
                String note = slotCount > 3 ? SessionUiText.shortNote(model.state) : model.note;
                setFontColor(smallFont, SessionViewStyle.COLOR_MUTED_TAN, parentAlpha);
                // With wrap on, the note breaks into lines within the inner width.
                smallFont.draw(batch, note, x + CARD_PAD, top - 52f, w - CARD_PAD * 2f, Align.left, true);
            }
            batch.setColor(1f, 1f, 1f, parentAlpha);
            // Buttons draw after the body so they sit over the frame.
            super.draw(batch, parentAlpha);
        }

        /** Label, track with its fill, and the value text at the right, 9 high. */
        private void drawBar(Batch batch, String label, Color labelColor, Color fill, float ratio, String text,
                             float x, float y, float w, float alpha) {
            BitmapFont font = fonts.font(Weight.BOLD, 8);
            setFontColor(font, labelColor, alpha);
            font.draw(batch, label, x + CARD_PAD, y + 9f);
            float trackX = x + CARD_PAD + 18f;
            // The track starts 18 past the label and ends 58 before the right inset, leaving 4 of
            // gap and 54 for the value text.
            float trackW = w - CARD_PAD * 2f - 18f - 58f;
            sessionArt.drawSolidRect(batch, SessionViewStyle.COLOR_BAR_TRACK, trackX, y + 2f, trackW, 5f, alpha);
            // The fill is trackW * ratio wide from the track's left, so a ratio of 0.5 covers its
            // left half.
            sessionArt.drawSolidRect(batch, fill, trackX, y + 2f, trackW * ratio, 5f, alpha);
            setFontColor(font, SessionViewStyle.COLOR_CREAM_TEXT, alpha);
            EllipsisText.draw(font, batch, text, trackX + trackW + 4f, y + 9f, 54f, Align.right);
        }
    }

    /** Open, switch or rejoin through flow.pick; a viewed card shows it disabled. */
    private final class PrimaryButton extends Actor {
        /**
         * Package-visible so the parent card can read the pressed state for its frame.
         */
        final ClickListener click;

        PrimaryButton(int slot) {
            setName("card-primary-" + slot);
            click = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Read from the parent at click time, so a model that refresh() swapped in
                    // since the press is the one picked.
                    SessionCardModel model = ((SessionCard) getParent()).model;
                    if (model == null) return;
                    flow.pick(model, TimeUtils.millis());
                    // Tells the owner the flow has moved after the pick, which is stamped with the
                    // current time in milliseconds.
                    onFlowChanged.run();
                }
            };
            addListener(click);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Drawn only inside a visible card, which setModel ties to a non-null model.
            SessionCardModel model = ((SessionCard) getParent()).model;
            batch.setColor(1f, 1f, 1f, parentAlpha);
            sessionArt.primaryButtonDrawable(SessionViewStyle.primaryButtonState(model, click.isVisualPressed()))
                    .draw(batch, getX(), getY(), getWidth(), getHeight());
            BitmapFont font = fonts.font(Weight.BOLD, 11);
            setFontColor(font, SessionViewStyle.COLOR_DARK_INK, parentAlpha);
            layout.setText(font, model.primaryLabel);
            // The label is centred both ways using the measured width and height.
            font.draw(batch, model.primaryLabel, getX() + (getWidth() - layout.width) * 0.5f,
                    getY() + (getHeight() + layout.height) * 0.5f);
        }
    }

    /** Asks before closing: the flow moves to the confirm dialog. */
    private final class CloseButton extends Actor {
        final ClickListener click;

        CloseButton(int slot) {
            setName("card-close-" + slot);
            click = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Passes the 1-based slot number rather than the model to the flow.
                    flow.askClose(slot);
                    onFlowChanged.run();
                }
            };
            addListener(click);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(1f, 1f, 1f, parentAlpha);
            // Never in the "on" state; only pressing changes its look.
            sessionArt.squareButtonDrawable(SessionViewStyle.squareButtonState(false, click.isVisualPressed()))
                    .draw(batch, getX(), getY(), getWidth(), getHeight());
            batch.draw(sessionArt.icon("close-x"), getX() + (getWidth() - 11f) * 0.5f,
                    getY() + (getHeight() - 11f) * 0.5f, 11f, 11f);
        }
    }
}

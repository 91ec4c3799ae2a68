/*
 * Builds one fixed-layout row of the session board and repaints it from an InstanceRowModel. The
 * constructor places the background, status icon, active marker, label, HP/MP bars and two buttons
 * from left to right, sized from the art's design size. Each refresh then swaps drawables,
 * visibility, text and bar ratios. The two button listeners fetch the Runnables stored by the
 * latest refresh at the moment of the click.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Một hàng của bảng phiên: icon trạng thái, dấu phiên đang xem, nhãn
 * "Char (Acc)", hai thanh HP/MP 40×5, một nút chính (mở/đổi) và một nút đóng riêng.
 */
final class InstancePanelRow extends Group {
	private static final float BAR_WIDTH = 40f;
	private static final float BAR_HEIGHT = 5f;
	private static final float ICON_SIZE = 18f;
	private static final float MARKER_SIZE = 8f;
	private static final Runnable NO_OP = new Runnable() {
		@Override
		public void run() {
		}
	};

	// Mặc định cả hai hành động là NO_OP để chạm nút trước lần refresh() đầu không gây NPE.
	private Runnable closeAction = primaryAction = NO_OP;
	private final Image background;
	private final Image statusIcon;
	private final Image activeMarker;
	private final Label infoLabel;
	private final InstanceStatBar hpBar;
	private final InstanceStatBar mpBar;
	private final Image primaryIcon;
	private final ClickListener primaryClick;
	private final Image closeIcon;
	private final ClickListener closeClick;
	private Runnable primaryAction;

	public InstancePanelRow(InstanceArt art, BitmapFont font) {
		float width = art.rowDesignWidth;
		float height = art.rowDesignHeight;
		setSize(width, height);

		background = new Image(art.rowDrawable("idle"));
		background.setBounds(0f, 0f, width, height);
		addActor(background);

		statusIcon = new Image();
		// Centres the 18px icons vertically, and the primary and close buttons reuse this value.
		// For a 30px row, iconY is 6.
		float iconY = (height - ICON_SIZE) / 2f;
		statusIcon.setBounds(4f, iconY, ICON_SIZE, ICON_SIZE);
		addActor(statusIcon);

		activeMarker = new Image(art.iconDrawable("active-marker"));
		activeMarker.setBounds(2f, 2f, MARKER_SIZE, MARKER_SIZE);
		activeMarker.setVisible(false);
		addActor(activeMarker);

		infoLabel = new Label("", new Label.LabelStyle(font, Color.WHITE));
		infoLabel.setFontScale(0.7f);
		infoLabel.setAlignment(Align.topLeft);
		infoLabel.setWrap(true);
		// The label takes 42% of the row width, starting at x 28 just past the status icon. With a
		// 200px row it is 84px wide, so the bars start at 116, the primary button at 162 and the
		// close button at 184.
		float infoWidth = width * 0.42f;
		infoLabel.setBounds(28f, 2f, infoWidth, height - 4f);
		addActor(infoLabel);

		float barX = 28f + infoWidth + 4f;
		hpBar = new InstanceStatBar(art.barFrame, art.barHpFill, BAR_WIDTH, BAR_HEIGHT);
		// The HP bar sits 1px above the vertical centre and the MP bar 1px below it, leaving a 2px
		// gap. In a 30px row the bars span y 16 to 21 and 9 to 14.
		float barCenterY = height / 2f;
		hpBar.setBounds(barX, barCenterY + 1f, BAR_WIDTH, BAR_HEIGHT);
		addActor(hpBar);
		mpBar = new InstanceStatBar(art.barFrame, art.barMpFill, BAR_WIDTH, BAR_HEIGHT);
		mpBar.setBounds(barX, barCenterY - 1f - BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
		addActor(mpBar);

		float buttonX = barX + BAR_WIDTH + 6f;
		primaryIcon = new Image();
		primaryIcon.setBounds(buttonX, iconY, ICON_SIZE, ICON_SIZE);
		primaryClick = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float localX, float localY) {
				// Reads the field through the static accessor when the click fires. This runs the
				// Runnable set by the most recent refresh, not one captured at construction.
				getPrimaryAction(InstancePanelRow.this).run();
			}
		};
		primaryIcon.addListener(primaryClick);
		addActor(primaryIcon);

		closeIcon = new Image(art.iconDrawable("action-close"));
		closeIcon.setBounds(buttonX + ICON_SIZE + 4f, iconY, ICON_SIZE, ICON_SIZE);
		closeClick = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float localX, float localY) {
				getCloseAction(InstancePanelRow.this).run();
			}
		};
		closeIcon.addListener(closeClick);
		addActor(closeIcon);
	}

	public static Runnable getCloseAction(InstancePanelRow row) {
		return row.closeAction;
	}

	public static Runnable getPrimaryAction(InstancePanelRow row) {
		return row.primaryAction;
	}

	public void refresh(InstanceArt art, InstanceRowModel model, Runnable open, Runnable switchOnly, Runnable close) {
		// The background shows its pressed look while either button is held. This is read from the
		// listeners on each refresh.
		boolean pressed = primaryClick.isVisualPressed() || closeClick.isVisualPressed();
		background.setDrawable(art.rowDrawable(model.rowCatalogState(pressed)));
		statusIcon.setDrawable(art.iconDrawable(model.statusIconName()));
		activeMarker.setVisible(model.active);
		infoLabel.setText(describe(model));

		boolean inGame = model.state == InstanceRowModel.State.INGAME;
		hpBar.setVisible(inGame);
		mpBar.setVisible(inGame);
		if (inGame) {
			hpBar.setRatio(ratio(model.status.hp(), model.status.maxHp()));
			mpBar.setRatio(ratio(model.status.mp(), model.status.maxMp()));
		}

		// Open takes priority over switch when both are set. With InstanceRowModel.of, a closed
		// slot gets open and an open inactive slot gets switch. The open active slot hides the
		// button, and primaryAction keeps its earlier value.
		boolean showPrimary = model.canOpen || model.canSwitch;
		primaryIcon.setVisible(showPrimary);
		if (model.canOpen) {
			primaryIcon.setDrawable(art.iconDrawable("action-open"));
			primaryAction = open;
		} else if (model.canSwitch) {
			primaryIcon.setDrawable(art.iconDrawable("action-switch"));
			primaryAction = switchOnly;
		}
		closeIcon.setVisible(model.canClose);
		closeAction = close;
	}

	private static String describe(InstanceRowModel model) {
		// The first line is the character name, or "-" when it is empty, followed by " (account)"
		// only if an account name exists. The second line is a state note, which in game reads as
		// map, level and fps.
		String character = model.status.characterName().isEmpty() ? "-" : model.status.characterName();
		String account = model.status.accountName().isEmpty() ? "" : " (" + model.status.accountName() + ")";
		String note;
		switch (model.state) {
			case CLOSED:
				note = "Chua mo";
				break;
			case LOGIN:
				note = "Da ket noi, chua vao game";
				break;
			case DISCONNECTED:
				note = "Mat ket noi";
				break;
			default:
				note = model.status.mapName() + " Lv" + model.status.level() + " " + model.status.fps() + "fps";
		}
		return character + account + "\n" + note;
	}

	private static float ratio(int value, int max) {
		// A max of zero or less gives 0 instead of dividing by zero. For example, 30 of 120 gives
		// 0.25; values outside 0..1 are clamped later by the bar's setRatio.
		return max > 0 ? (float)value / (float)max : 0f;
	}
}

package xyz.torravia.multi.ui;

/**
 * Trạng thái và quyết định của luồng bong bóng: rail ↔ bảng
 * toàn màn ↔ xác nhận đóng. Mọi lựa chọn được suy ra ở đây và phát lệnh qua
 * {@link Actions}.
 */
public final class ManagerFlow {
	public enum View {
		NONE,
		RAIL,
		BOARD,
		CONFIRM
	}

	/** Lệnh từ UI tới phần quản lý phiên. */
	public interface Actions {
		void open(int slot);
		void switchTo(int slot);
		void close(int slot);
	}

	private final PinStore pins;
	private final Actions actions;
	private final SessionAlerts alerts;
	private final boolean railEnabled;
	private View view = View.NONE;
	/**
	 * 0 means no slot. Slots are numbered from 1.
	 */
	private int confirmSlot;

	public ManagerFlow(PinStore pins, Actions actions, SessionAlerts alerts, boolean railEnabled) {
		this.pins = pins;
		this.actions = actions;
		this.alerts = alerts;
		this.railEnabled = railEnabled;
	}

	public View view() {
		return view;
	}

	/** Bong bóng hiện khi không mở bảng hay hộp xác nhận. */
	public boolean bubbleVisible() {
		return view != View.BOARD && view != View.CONFIRM;
	}

	/** Rail đang phải hiện: đã bung, hoặc ghim giữ suốt (rail tắt thì không). */
	public boolean railVisible() {
		// A pinned rail shows only while no board or confirm is up.
		return railEnabled && (view == View.RAIL || (pinned() && view == View.NONE));
	}

	public boolean modal() {
		return view == View.BOARD || view == View.CONFIRM;
	}

	public boolean pinned() {
		return pins.pinned();
	}

	/**
	 * Chạm bóng trôi. Tắt rail: bung/thu bảng. Bật rail: đang ghim thì chạm gỡ
	 * ghim, còn lại là bung/thu rail.
	 */
	public void bubbleTap() {
		if (!railEnabled) {
			if (view == View.NONE) {
				view = View.BOARD;
			} else if (view == View.BOARD) {
				view = View.NONE;
			}
		} else if (pinned()) {
			pins.setPinned(false);
			view = View.NONE;
		} else if (view == View.NONE) {
			view = View.RAIL;
		} else if (view == View.RAIL) {
			view = View.NONE;
		}
	}

	public void openBoard() {
		view = View.BOARD;
	}

	/** Backdrop toàn màn: thu bảng, hoặc thu rail chưa ghim. */
	public void outsideTap() {
		// CONFIRM ignores outside taps, and a pinned rail stays.
		if (view == View.BOARD || (view == View.RAIL && !pinned())) {
			view = View.NONE;
		}
	}

	/** Chạm ngoài có thu rail không: rail đã ghim thì giữ nó. */
	public boolean dismissOnOutsideTap() {
		return view == View.RAIL && !pinned();
	}

	/** ESC: xác nhận → bảng → thu rail. @return đã ăn phím (consume). */
	public boolean back() {
		switch (view) {
		case CONFIRM:
			// confirmSlot is kept but reads as 0 outside CONFIRM. Returning false from NONE lets
			// the key pass on.
			view = View.BOARD;
			return true;
		case BOARD:
		case RAIL:
			view = View.NONE;
			return true;
		default:
			return false;
		}
	}

	public void togglePin() {
		// Always collapses to NONE. A pinned rail then shows through railVisible().
		pins.setPinned(!pinned());
		view = View.NONE;
	}

	public void askClose(int slot) {
		confirmSlot = slot;
		view = View.CONFIRM;
	}

	public void cancelClose() {
		confirmSlot = 0;
		view = View.BOARD;
	}

	public int confirmSlot() {
		return view == View.CONFIRM ? confirmSlot : 0;
	}

	public void confirmClose() {
		if (view == View.CONFIRM) {
			// Closes only from CONFIRM, so a repeated confirm sends nothing. It always ends on the
			// board.
			actions.close(confirmSlot);
		}
		confirmSlot = 0;
		view = View.BOARD;
	}

	/** Chạm thẻ: hành động chính của thẻ quyết lệnh, rồi thu mọi overlay. */
	public void pick(SessionCardModel card, long nowMs) {
		switch (card.primary) {
		case OPEN:
			actions.open(card.slot);
			alerts.info(card.slot, "Đã mở Phiên " + card.slot, "Đăng nhập tài khoản ở màn hình này.", nowMs);
			break;
		case SWITCH:
			actions.switchTo(card.slot);
			alerts.info(card.slot, "Đang xem Phiên " + card.slot + " · " + card.title, "Chạm bong bóng để đổi phiên khác.", nowMs);
			break;
		case REJOIN:
			actions.switchTo(card.slot);
			alerts.info(card.slot, "Đang xem Phiên " + card.slot + " · " + card.title, "Phiên này đã mất kết nối, hãy đăng nhập lại.", nowMs);
			break;
		default:
			// Other primaries leave the view unchanged.
			return;
		}
		view = View.NONE;
	}

	/** Phím tắt toggle bảng: bung/thu bảng, đang xác nhận thì thu luôn. */
	public void toggleBoard() {
		// From CONFIRM it collapses fully, and from RAIL it opens the board.
		view = (view == View.BOARD || view == View.CONFIRM) ? View.NONE : View.BOARD;
	}
}

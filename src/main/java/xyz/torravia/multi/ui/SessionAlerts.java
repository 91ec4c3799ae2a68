package xyz.torravia.multi.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bounded alert stack for the session manager. A disconnect alert stays
 * until the session is resolved or becomes the active one; info notices expire.
 * The current time is supplied by the caller.
 */
public final class SessionAlerts {
	/**
	 * Only the first two alerts, in insertion order, are shown. The rest wait.
	 */
	public static final int MAX_VISIBLE = 2;

	public static final long INFO_TTL_MS = 2_600L;

	public enum Kind {
		DISCONNECTED,

		INFO
	}

	public static final class Alert {
		public final Kind kind;
		public final int slot;
		public final String title;
		public final String detail;
		public final boolean canSwitch;
		private final long expiresAtMs;

		private Alert(Kind kind, int slot, String title, String detail, boolean canSwitch, long expiresAtMs) {
			this.kind = kind;
			this.slot = slot;
			this.title = title;
			this.detail = detail;
			this.canSwitch = canSwitch;
			this.expiresAtMs = expiresAtMs;
		}
	}

	private final ArrayList<Alert> alerts = new ArrayList<Alert>();
	private List<Alert> visible = Collections.emptyList();
	/**
	 * Indexed by card position, not slot number.
	 */
	private InstanceRowModel.State[] previousStates;
	private boolean initialized;
	private int version;

	public void dismiss(Alert alert) {
		if (alerts.remove(alert)) {
			refreshVisible();
		}
	}

	/** Adds an info notice that expires after INFO_TTL_MS, replacing any earlier info notice. */
	public void info(int slot, String title, String detail, long nowMs) {
		// Iterates backwards so removals don't skip entries. The new notice goes last, so two
		// disconnect alerts keep it hidden.
		for (int i = alerts.size() - 1; i >= 0; i--) {
			if (alerts.get(i).kind == Kind.INFO) {
				alerts.remove(i);
			}
		}
		alerts.add(new Alert(Kind.INFO, slot, title, detail, false, nowMs + INFO_TTL_MS));
		refreshVisible();
	}

	public List<Alert> visible() {
		return visible;
	}

	/**
	 * Raises an alert once for an in-game or login connection that drops, and
	 * removes expired or resolved alerts. The active instance gets no disconnect
	 * alert.
	 */
	public void update(SessionCardModel[] cards, int activeSlot, long nowMs) {
		// Expiry runs even on the baseline call.
		boolean changed = removeInactiveAlerts(cards, activeSlot, nowMs);
		// The first call or a change in card count only records states. Sessions already
		// disconnected then raise nothing.
		if (!initialized || previousStates.length != cards.length) {
			previousStates = new InstanceRowModel.State[cards.length];
			for (int i = 0; i < cards.length; i++) {
				previousStates[i] = cards[i].state;
			}
			initialized = true;
			if (changed) {
				refreshVisible();
			}
			return;
		}
		for (int i = 0; i < cards.length; i++) {
			InstanceRowModel.State before = previousStates[i];
			SessionCardModel card = cards[i];
			boolean wasConnected = before == InstanceRowModel.State.INGAME || before == InstanceRowModel.State.LOGIN;
			// Only a drop from INGAME or LOGIN alerts. Since a reconnect removes the old alert
			// first, each slot has at most one.
			if (wasConnected && card.state == InstanceRowModel.State.DISCONNECTED && card.slot != activeSlot) {
				alerts.add(disconnected(card));
				changed = true;
			}
			previousStates[i] = card.state;
		}
		if (changed) {
			refreshVisible();
		}
	}

	public int version() {
		return version;
	}

	private static Alert disconnected(SessionCardModel card) {
		String title = card.hasCharacterName
			? "Phiên " + card.slot + " · " + card.title + " mất kết nối"
			: "Phiên " + card.slot + " mất kết nối";
		return new Alert(
			Kind.DISCONNECTED,
			card.slot,
			title,
			"Chuyển tới để đăng nhập lại; các phiên khác không bị ảnh hưởng.",
			true,
			Long.MAX_VALUE
		);
	}

	private static boolean isDisconnected(SessionCardModel[] cards, int slot) {
		for (SessionCardModel card : cards) {
			if (card.slot == slot) {
				return card.state == InstanceRowModel.State.DISCONNECTED;
			}
		}
		// An alert for a slot missing from cards counts as resolved.
		return false;
	}

	/** Drops expired info and resolved or exempted disconnect alerts. */
	private boolean removeInactiveAlerts(SessionCardModel[] cards, int activeSlot, long nowMs) {
		boolean changed = false;
		for (int i = alerts.size() - 1; i >= 0; i--) {
			Alert alert = alerts.get(i);
			boolean remove = alert.kind == Kind.INFO
				? nowMs >= alert.expiresAtMs
				: alert.slot == activeSlot || !isDisconnected(cards, alert.slot);
			if (remove) {
				alerts.remove(i);
				changed = true;
			}
		}
		return changed;
	}

	private void refreshVisible() {
		int count = Math.min(MAX_VISIBLE, alerts.size());
		// Visibility is compared by identity. version only bumps when the shown alerts change, so
		// callers can compare it to decide whether to rebuild.
		boolean same = visible.size() == count;
		for (int i = 0; same && i < count; i++) {
			same = visible.get(i) == alerts.get(i);
		}
		if (!same) {
			// A copied, unmodifiable snapshot, so later changes to alerts don't show through.
			visible = Collections.unmodifiableList(new ArrayList<Alert>(alerts.subList(0, count)));
			version++;
		}
	}
}

/*
 * Derives a row's display state and allowed actions from whether the slot is open, whether it is
 * the active one, and its SessionStatus. It also maps that state to the art names used by the
 * panel row.
 */
package xyz.torravia.multi.ui;

import xyz.torravia.multi.SessionStatus;

/**
 * Immutable per-slot row state for the compact session board.
 */
public final class InstanceRowModel {
	public enum State {
		CLOSED,
		LOGIN,
		INGAME,
		DISCONNECTED
	}

	public final int slot;
	public final State state;
	public final boolean active;
	public final boolean canOpen;
	public final boolean canSwitch;
	public final boolean canClose;
	public final SessionStatus status;

	private InstanceRowModel(int slot, State state, boolean active, boolean canOpen, boolean canSwitch, boolean canClose, SessionStatus status) {
		this.slot = slot;
		this.state = state;
		this.active = active;
		this.canOpen = canOpen;
		this.canSwitch = canSwitch;
		this.canClose = canClose;
		this.status = status;
	}

	public static InstanceRowModel of(int slot, boolean open, boolean active, SessionStatus status) {
		State state;
		// The checks run in order, so a closed slot is CLOSED whatever its status, and a lost
		// connection outranks being logged out. An open, inactive, connected, logged-in slot
		// becomes INGAME, with switch and close allowed but not open.
		if (!open) {
			state = State.CLOSED;
		} else if (!status.connected()) {
			state = State.DISCONNECTED;
		} else if (!status.loggedIn()) {
			state = State.LOGIN;
		} else {
			state = State.INGAME;
		}
		return new InstanceRowModel(slot, state, open && active, !open, open && !active, open, status);
	}

	public static int openCount(InstanceRowModel[] rows) {
		int count = 0;
		for (InstanceRowModel row : rows) {
			if (row.state != State.CLOSED) {
				count++;
			}
		}
		return count;
	}

	public static boolean anyDisconnected(InstanceRowModel[] rows) {
		for (InstanceRowModel row : rows) {
			if (row.state == State.DISCONNECTED) {
				return true;
			}
		}
		return false;
	}

	/** NinePatch-row state name: pressed, active, closed or idle. */
	public String rowCatalogState(boolean pressed) {
		// Pressed outranks active, and active outranks closed. Since an active row is always open,
		// "active" and "closed" never compete.
		if (pressed) {
			return "press";
		}
		if (active) {
			return "active";
		}
		if (state == State.CLOSED) {
			return "closed";
		}
		return "idle";
	}

	/** Icon name for the row's status light. */
	public String statusIconName() {
		switch (state) {
		case CLOSED:
			return "status-closed";
		case LOGIN:
			return "status-login";
		case INGAME:
			return "status-ingame";
		default:
			return "status-offline";
		}
	}
}

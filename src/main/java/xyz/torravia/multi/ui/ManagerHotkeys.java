package xyz.torravia.multi.ui;

import com.badlogic.gdx.Input;

/**
 * Phím tắt của trình quản lý phiên: phím số (hàng số hoặc numpad) kèm phím
 * bổ trợ chọn phiên, và một phím mở/đóng bảng.
 */
public final class ManagerHotkeys {
	private ManagerHotkeys() {
	}

	/** Phím bổ trợ + 1..9 → slot; không giữ phím bổ trợ, phím khác hoặc slot vượt slotCount thì 0. */
	public static int slotFor(int keycode, boolean modifierHeld, int slotCount) {
		// Without the modifier, no key selects a slot.
		if (!modifierHeld) {
			return 0;
		}
		int slot;
		switch (keycode) {
		// Number-row and numpad keys are distinct keycodes, so both are listed.
		case Input.Keys.NUM_1:
		case Input.Keys.NUMPAD_1:
			slot = 1;
			break;
		case Input.Keys.NUM_2:
		case Input.Keys.NUMPAD_2:
			slot = 2;
			break;
		case Input.Keys.NUM_3:
		case Input.Keys.NUMPAD_3:
			slot = 3;
			break;
		case Input.Keys.NUM_4:
		case Input.Keys.NUMPAD_4:
			slot = 4;
			break;
		case Input.Keys.NUM_5:
		case Input.Keys.NUMPAD_5:
			slot = 5;
			break;
		case Input.Keys.NUM_6:
		case Input.Keys.NUMPAD_6:
			slot = 6;
			break;
		case Input.Keys.NUM_7:
		case Input.Keys.NUMPAD_7:
			slot = 7;
			break;
		case Input.Keys.NUM_8:
		case Input.Keys.NUMPAD_8:
			slot = 8;
			break;
		case Input.Keys.NUM_9:
		case Input.Keys.NUMPAD_9:
			slot = 9;
			break;
		default:
			return 0;
		}
		// Slots above slotCount are ignored. With slotCount 3, modifier+5 gives 0. A slotCount of
		// 0 or less disables all slot keys.
		return slot <= slotCount ? slot : 0;
	}

	/** Phím mở/đóng bảng: F4. */
	public static boolean isBoardToggle(int keycode) {
		return keycode == Input.Keys.F4;
	}
}

package xyz.torravia.multi.ui;

/**
 * Lưu trạng thái ghim rail theo khóa tài khoản. Prefs truyền qua constructor;
 * mỗi lần ghi đều flush ngay.
 */
public final class PinStore {
	private static final String PINNED_SUFFIX = ".session-rail-pinned";

	private final BubblePositionStore.Prefs prefs;
	private final String key;

	public PinStore(BubblePositionStore.Prefs prefs, String accountKey) {
		this.prefs = prefs;
		// Pins are stored per account: "acc" becomes "acc.session-rail-pinned". Absent means
		// unpinned.
		this.key = accountKey + PINNED_SUFFIX;
	}

	public boolean pinned() {
		return prefs.getBoolean(key, false);
	}

	public void setPinned(boolean pinned) {
		prefs.putBoolean(key, pinned);
		// Flushes on every toggle.
		prefs.flush();
	}
}

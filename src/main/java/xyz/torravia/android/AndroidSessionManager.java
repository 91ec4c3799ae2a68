/*
 * Routes the libGDX lifecycle to game sessions in slots 1 to sessionCount; index 0 of every array
 * stays unused. Slots boot lazily. The reaper of every opened slot is drained each frame, but only
 * the active slot renders. With more than one slot, an instance-manager overlay is drawn on top
 * and placed ahead of the active session in the input chain. Closing or ending a slot switches to
 * the first still-live slot, and once none is left the process-end callback runs. Work from other
 * threads returns to the render thread through SlotRunnable and MainThreadExecutor.
 */
package xyz.torravia.android;

import android.app.Activity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.nio.file.Path;

import xyz.torravia.multi.ExitOnceGuard;
import xyz.torravia.multi.NsoSession;
import xyz.torravia.multi.RmsLayout;
import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.SessionStatus;
import xyz.torravia.multi.Universes;
import xyz.torravia.multi.ui.InstanceManagerStage;

/**
 * Multi-instance Android lifecycle manager.
 */
final class AndroidSessionManager implements ApplicationListener, InstanceManagerStage.Host {

	private final int sessionCount;
	private final Path filesRmsDir;

	private final NsoSession[] sessions;
	private final ApplicationListener[] listeners;
	/**
	 * opened marks booted slots and is never cleared; closed marks booted slots that were later
	 * closed. A slot is live only when opened is set and closed is not.
	 */
	private final boolean[] opened;

	private final boolean[] closed;

	private final Activity activity;

	private final Runnable onProcessEnd;

	/**
	 * Starts at 1 because create always boots slot 1 first.
	 */
	private int activeSlot = 1;

	/**
	 * Replayed to whichever session becomes active; sessions that are switched away from get 0
	 * instead.
	 */
	private int lastKeyboardHeightPx;

	/**
	 * Read lazily on the first boot and reused for every later slot.
	 */
	private int[] realScreenSizePx;

	private InstanceManagerStage manager;
	private Texture managerWhite;

	public AndroidSessionManager(int sessionCount, Path filesRmsDir, Activity activity, Runnable onProcessEnd) {
		this.sessionCount = sessionCount;
		this.filesRmsDir = filesRmsDir;
		this.activity = activity;
		this.onProcessEnd = onProcessEnd;

		sessions = new NsoSession[sessionCount + 1];
		listeners = new ApplicationListener[sessionCount + 1];
		opened = new boolean[sessionCount + 1];
		closed = new boolean[sessionCount + 1];
	}

	// Entry points for the helper runnables and executor in this package.
	public static void postToMainThread(Runnable runnable) {
		Gdx.app.postRunnable(runnable);
	}

	public static void notifySessionEnded(AndroidSessionManager manager, int slot) {
		manager.sessionEnded(slot);
	}

	public static void applyKeyboardHeight(AndroidSessionManager manager, int px) {
		manager.lastKeyboardHeightPx = px;
		// Stores the height for later switches and passes it only to the active session.
		manager.sessions[manager.activeSlot].keyboardHeightChanged(px);
	}

	public void handleBackKeyForActiveSession() {
		// The overlay gets the first chance to consume back; only if it declines does the active
		// session receive it, and only when that slot was booted.
		if (manager != null && manager.flow().back()) return;
		if (opened[activeSlot]) {
			sessions[activeSlot].handleBackKey();
		}
	}

	@Override public void create() {
		bootSlot(1);
		listeners[1].create();
		sessions[1].setVisible(true);

		Gdx.input.setKeyboardHeightObserver(new Input.KeyboardHeightObserver() {
			@Override public void onKeyboardHeightChanged(int px) { reportKeyboardHeight(px); }
		});

		// With one slot, manager stays null; every other method checks for null before touching
		// the overlay.
		if (sessionCount <= 1) return;

		// A 1x1 opaque white texture for the overlay, released in dispose.
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(1f, 1f, 1f, 1f);
		pixmap.fill();
		managerWhite = new Texture(pixmap);
		pixmap.dispose();

		manager = new InstanceManagerStage(this, managerWhite);
		manager.setWorldSize(sessions[1].canvasWidth(), sessions[1].canvasHeight());
		// The overlay comes first in the multiplexer, so it sees each event before the session
		// does.
		Gdx.input.setInputProcessor(new InputMultiplexer(manager, sessions[1].input()));
	}

	@Override public void resize(int width, int height) {
		for (int i = 1; i <= sessionCount; i++) {
			if (opened[i]) {
				listeners[i].resize(width, height);
			}
		}
		if (manager != null) {

			manager.getViewport().update(width, height, true);
		}
	}
	@Override public void render() {

		for (int i = 1; i <= sessionCount; i++) {
			// Closed and background slots are drained too, as long as they were booted.
			if (opened[i]) sessions[i].drainReaper();
		}
		listeners[activeSlot].render();
		if (manager != null) {
			manager.act(Gdx.graphics.getDeltaTime());
			manager.draw();
		}
	}
	@Override public void pause() {

		for (int i = 1; i <= sessionCount; i++) {
			if (opened[i]) {
				listeners[i].pause();
				// Pause hides every opened session, while resume re-shows only the active one, and
				// only if it is still live.
				sessions[i].setVisible(false);
			}
		}
	}
	@Override public void resume() {
		for (int i = 1; i <= sessionCount; i++) {
			if (opened[i]) listeners[i].resume();
		}
		if (opened[activeSlot] && !closed[activeSlot]) {
			sessions[activeSlot].setVisible(true);
		}
	}
	@Override public void dispose() {
		for (int i = 1; i <= sessionCount; i++) {
			if (opened[i]) listeners[i].dispose();
		}
		if (manager != null) manager.dispose();
		if (managerWhite != null) managerWhite.dispose();
	}

	@Override public int sessionCount() { return sessionCount; }

	@Override public boolean isOpen(int slot) { return opened[slot] && !closed[slot]; }

	@Override public boolean isActive(int slot) { return slot == activeSlot && opened[slot] && !closed[slot]; }

	@Override
	public SessionStatus statusOf(int slot) {
		return opened[slot] ? sessions[slot].status()
				: new SessionStatus(false, false, "", "", "", 0);
	}

	@Override
	public void switchTo(int slot) {
		// A non-live slot goes through open, which boots or reopens it and calls back here. The
		// slot is live by then, so the recursion stops after one step.
		if (!opened[slot] || closed[slot]) {
			open(slot);
			return;
		}
		if (activeSlot != slot) {
			if (opened[activeSlot]) {
				// The outgoing session drops held keys and sees a zero keyboard height, so no
				// input or keyboard inset stays stuck while it is hidden.
				sessions[activeSlot].releaseHeldKeys();
				sessions[activeSlot].setVisible(false);
				sessions[activeSlot].keyboardHeightChanged(0);
			}
			activeSlot = slot;
			sessions[activeSlot].keyboardHeightChanged(lastKeyboardHeightPx);
		}
		sessions[slot].setVisible(true);
		// The input chain is rebuilt on every switch so that events reach the new slot's session.
		Gdx.input.setInputProcessor(manager != null
				? new InputMultiplexer(manager, sessions[slot].input())
				: sessions[slot].input());
	}

	@Override
	public void open(int slot) {
		if (!opened[slot]) {
			bootSlot(slot);
			listeners[slot].create();
			// A slot booted after startup has missed the lifecycle resize, so it gets the current
			// size at once.
			listeners[slot].resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		} else {
			closed[slot] = false;
		}
		switchTo(slot);
	}

	@Override
	public void close(int slot) {
		if (!opened[slot]) return;
		NsoSession s = sessions[slot];
		markClosedAndSwitchAwayIfActive(slot);
		// Checked after marking the slot closed. If it was the last live slot, the session, the
		// exit callback and a 2000 ms limit go to ExitOnceGuard. Otherwise the session is asked to
		// log out and the process continues.
		if (isEveryOpenedSlotClosed()) {

			exitAfterLogout(s);
		} else {
			s.requestLogout(null);
		}
	}

	private void markClosedAndSwitchAwayIfActive(int slot) {
		closed[slot] = true;
		if (opened[slot]) sessions[slot].setVisible(false);
		// Picks the lowest-numbered live slot. If there is none, activeSlot stays on the closed
		// slot.
		if (slot == activeSlot) {
			for (int i = 1; i <= sessionCount; i++) {
				if (opened[i] && !closed[i]) {
					switchTo(i);
					break;
				}
			}
		}
	}

	private boolean isEveryOpenedSlotClosed() {
		for (int i = 1; i <= sessionCount; i++) {
			if (opened[i] && !closed[i]) return false;
		}
		return true;
	}

	private void exitAfterLogout(NsoSession s) {

		ExitOnceGuard.afterLogoutOrTimeout(s, onProcessEnd, 2000L);
	}

	private void bootSlot(int slot) {
		NsoSession session = Universes.create(slot);
		// The root is built from the parent of filesRmsDir, which the launcher sets to the app's
		// files directory.
		Path dir = RmsLayout.slotRoot(sessionCount, slot, filesRmsDir.getParent(), "");
		if (realScreenSizePx == null) {
			realScreenSizePx = RealScreenSize.read(activity);
		}
		session.boot(new SessionContext(slot, dir, new MainThreadExecutor(),
				new SlotRunnable(this, slot, 1),
				realScreenSizePx[0], realScreenSizePx[1]));
		sessions[slot] = session;
		listeners[slot] = session.listener();
		// Marked opened only after boot returns, so a slot whose boot throws stays unbooted.
		opened[slot] = true;
		closed[slot] = false;
	}

	private void sessionEnded(int slot) {
		markClosedAndSwitchAwayIfActive(slot);
		if (isEveryOpenedSlotClosed()) {
			// Unlike close, a session that ended by itself triggers the exit directly, without a
			// logout request.
			onProcessEnd.run();
		}
	}

	private void reportKeyboardHeight(int px) {

		// Posted so the height is stored and applied on the render thread, in order with other
		// posted work.
		Gdx.app.postRunnable(new SlotRunnable(this, px, 0));
	}
}

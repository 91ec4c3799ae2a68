/*
 * Sends hardware Back down and up into the activity and checks that each press removes one layer.
 * The confirm dialog goes back to the board, the board closes the overlay, and then the game's
 * help screen closes to GameScr.
 */
package xyz.torravia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.torravia.multi.ui.ManagerFlow;

/** One hardware Back press (down and up sent into the activity) unwinds one step. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

	@After
	public void clearGdx() {
		LaunchedApp.clearGdx();
	}

	@Test
	public void eachBackPressUnwindsOneStep() {
		LaunchedApp app = new LaunchedApp();
		app.login();
		// Menu opens the game's help, which the later asserts find once the overlay is gone.
		app.keys(KeyEvent.KEYCODE_MENU);
		app.tap("FloatingBubble");
		app.tap("rail-board");
		// Closing slot 1's card first asks for confirmation.
		app.tap("card-close-1");
		assertEquals(ManagerFlow.View.CONFIRM, app.overlay.flow().view());

		back(app);
		assertEquals(ManagerFlow.View.BOARD, app.overlay.flow().view());
		back(app);
		assertEquals(ManagerFlow.View.NONE, app.overlay.flow().view());
		assertTrue(s1.GameCanvas.currentScreen instanceof s1.HelpCanvas);
		back(app);
		assertTrue(s1.GameCanvas.currentScreen instanceof s1.GameScr);
	}

	private static void back(LaunchedApp app) {
		long now = SystemClock.uptimeMillis();
		// Down and up carry the same time, so the activity sees one short press.
		app.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		app.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		// Two frames let the overlay and the game act on the press.
		app.frames(2);
	}
}

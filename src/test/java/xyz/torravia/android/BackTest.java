package xyz.torravia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.torravia.multi.ui.ManagerFlow;

/** Job 4: back goes to the overlay first, then to the active session. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

	@After
	public void clearGdx() {
		LaunchedApp.clearGdx();
	}

	@Test
	public void overlayTakesBackBeforeTheSession() {
		LaunchedApp app = new LaunchedApp();
		app.login();
		// The left softkey (Menu) opens the game's help; back is its close.
		app.keys(KeyEvent.KEYCODE_MENU);
		assertTrue(s1.GameCanvas.currentScreen instanceof s1.HelpCanvas);
		app.tap("FloatingBubble");
		assertEquals(ManagerFlow.View.RAIL, app.overlay.flow().view());

		// The first press is taken by the open rail, which closes; the help screen underneath
		// stays open.
		app.activity.onBackPressed();
		app.frames(2);
		assertEquals(ManagerFlow.View.NONE, app.overlay.flow().view());
		assertTrue(s1.GameCanvas.currentScreen instanceof s1.HelpCanvas);

		// With the overlay closed, the second press reaches the session and closes its help
		// screen.
		app.activity.onBackPressed();
		app.frames(2);
		assertTrue(s1.GameCanvas.currentScreen instanceof s1.GameScr);
	}
}

/*
 * Launches the app once and checks what startup leaves behind: the nso system properties, slot 1
 * active on its login screen with slot 2 not open, and the overlay in its NONE view with the
 * bubble visible. It then logs slot 1 in and checks that after three frames slot 1 is logged in
 * and on GameScr.
 */
package xyz.torravia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.torravia.multi.ui.ManagerFlow;

/** Job 1: the app starts, slot 1 boots, logs in and renders its game, the overlay is there. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void clearGdx() {
		LaunchedApp.clearGdx();
	}

	@Test
	public void slotOneBootsLogsInAndRendersUnderTheOverlay() {
		LaunchedApp app = new LaunchedApp();
		assertEquals(new File(app.activity.getFilesDir(), "rms").getAbsolutePath(), System.getProperty("nso.rms.dir"));
		assertEquals("true", System.getProperty("nso.touchUi"));
		assertEquals("v1", System.getProperty("nso.hud"));
		assertEquals(BuildConfig.VERSION_NAME, System.getProperty("nso.version"));

		// Only slot 1 starts at launch: it is active while slot 2 is not even open.
		assertTrue(app.sessions.isActive(1));
		assertFalse(app.sessions.isOpen(2));
		assertTrue(s1.GameCanvas.currentScreen instanceof s1.LoginScr);
		assertEquals(ManagerFlow.View.NONE, app.overlay.flow().view());
		assertTrue(app.actor("FloatingBubble").isVisible());

		app.login();
		// The screen change is checked only after three rendered frames.
		app.frames(3);
		assertTrue(app.sessions.statusOf(1).loggedIn());
		assertTrue(s1.GameCanvas.currentScreen instanceof s1.GameScr);
	}
}

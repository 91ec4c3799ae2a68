/*
 * Drives the overlay of a launched app by tapping actors by name. The floating bubble opens the
 * rail, the rail opens the board, and board cards open, switch and close game slots. A close waits
 * for a confirm, and closing the last open slot finishes the activity and kills the process.
 */
package xyz.torravia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import xyz.torravia.multi.ui.InstanceRowModel;
import xyz.torravia.multi.ui.ManagerFlow;

/** Job 2: bubble, rail and board open, switch and close slots; the last close ends the process. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	@After
	public void clearGdx() {
		LaunchedApp.clearGdx();
	}

	@Test
	public void bubbleRailAndBoardOpenSwitchAndCloseSlots() {
		LaunchedApp app = new LaunchedApp();
		app.login();
		app.tap("FloatingBubble");
		assertEquals(ManagerFlow.View.RAIL, app.overlay.flow().view());
		app.tap("rail-board");
		assertEquals(ManagerFlow.View.BOARD, app.overlay.flow().view());

		// Opening slot 2 makes it the active slot and starts it on its login screen.
		app.tap("card-primary-2");
		assertTrue(app.sessions.isActive(2));
		assertTrue(s2.GameCanvas.currentScreen instanceof s2.LoginScr);
		// The OK softkey at the bottom centre of slot 2's canvas, in screen pixels.
		app.tapScreen(640, 694);
		assertTrue(app.sessions.statusOf(2).loggedIn());

		app.tap("FloatingBubble");
		app.tap("rail-chip-1");
		// Switching to slot 1 deactivates slot 2 without logging it out.
		assertTrue(app.sessions.isActive(1));
		assertFalse(app.sessions.isActive(2));

		app.tap("FloatingBubble");
		app.tap("rail-board");
		app.tap("card-close-2");
		// The close card only asks, so slot 2 stays logged in until DangerConfirmButton is tapped.
		assertEquals(ManagerFlow.View.CONFIRM, app.overlay.flow().view());
		assertTrue(app.sessions.statusOf(2).loggedIn());
		app.tap("DangerConfirmButton");
		// Index 1 of cards() is slot 2's card.
		assertEquals(InstanceRowModel.State.CLOSED, app.overlay.cards()[1].state);
		assertFalse(app.sessions.statusOf(2).loggedIn());

		// Slot 1 is now the last open slot, so confirming its close also finishes the activity and
		// kills the process.
		app.tap("card-close-1");
		app.tap("DangerConfirmButton");
		assertFalse(app.sessions.statusOf(1).loggedIn());
		assertTrue(app.activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}

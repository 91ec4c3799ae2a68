/*
 * Starts the app, logs in both slots, leaves slot 1 active and drops slot 2's connection. It then
 * checks that a DISCONNECTED alert for slot 2 shows on a visible banner and that the banner's
 * switch button makes slot 2 active.
 */
package xyz.torravia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.torravia.multi.ui.SessionAlerts;

/** Job 3: a hidden slot that loses its connection raises a banner whose switch goes to it. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	@After
	public void clearGdx() {
		LaunchedApp.clearGdx();
	}

	@Test
	public void droppedHiddenSlotRaisesABannerThatSwitchesToIt() {
		LaunchedApp app = new LaunchedApp();
		app.login();
		// The bubble opens the rail, and its chips pick the slot; slot 2 is logged in and then
		// left hidden behind slot 1.
		app.tap("FloatingBubble");
		app.tap("rail-chip-2");
		app.login();
		app.tap("FloatingBubble");
		app.tap("rail-chip-1");
		assertTrue(app.sessions.isActive(1));

		// s2's GameCanvas runs slot 2's game, so its hidden session loses the connection.
		s2.GameCanvas.dropConnection();
		// Two frames give the overlay time to raise the alert.
		app.frames(2);
		SessionAlerts.Alert alert = app.overlay.alerts().visible().stream()
				.filter(a -> a.kind == SessionAlerts.Kind.DISCONNECTED).findFirst().orElseThrow();
		assertEquals(2, alert.slot);
		assertTrue(app.actor("AlertBanner").isVisible());

		app.tap("BannerSwitchButton");
		assertTrue(app.sessions.isActive(2));
	}
}

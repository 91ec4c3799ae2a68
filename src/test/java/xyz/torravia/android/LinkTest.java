/*
 * Checks with Robolectric that PlatformRequests.open hands a URL to Android as a view intent and
 * returns true, and that it returns false once no activity can take that intent.
 */
package xyz.torravia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.torravia.multi.PlatformRequests;

/** Job 6: a link opened through PlatformRequests starts a browser; with none it reports false. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@After
	public void clearGdx() {
		// Runs after each test so the next LaunchedApp does not start on what this launch left
		// behind.
		LaunchedApp.clearGdx();
	}

	@Test
	public void linkStartsABrowserIntent() {
		LaunchedApp app = new LaunchedApp();
		assertTrue(PlatformRequests.open("https://example.org/help"));
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/help", intent.getDataString());

		// With checkActivities(true), Robolectric makes startActivity throw when no activity
		// resolves the intent, which is the no-browser case that open reports as false.
		shadowOf(app.activity.getApplication()).checkActivities(true);
		assertFalse(PlatformRequests.open("https://example.org/help"));
	}
}

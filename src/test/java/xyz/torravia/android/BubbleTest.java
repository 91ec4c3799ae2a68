/*
 * Drags the floating bubble close to the left edge, then checks that it snaps to x = 9 and that
 * its place is saved in the shared preferences.
 */
package xyz.torravia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the bubble dragged near an edge snaps to it and keeps its place in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class BubbleTest {

	@After
	public void clearGdx() {
		LaunchedApp.clearGdx();
	}

	@Test
	public void draggedBubbleSnapsToTheLeftEdgeAndIsSaved() {
		LaunchedApp app = new LaunchedApp();
		Actor bubble = app.actor("FloatingBubble");
		// The target is a stage point; the drag moves there in four steps before the finger lifts.
		app.drag(bubble, 80f, 90f);
		assertEquals(9f, bubble.getX(), 0.01f);

		// The saved place is a set flag, a left-side flag and a position ratio above 0.
		SharedPreferences prefs = app.activity.getSharedPreferences("nso-instance-bubble", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("x3.set", false));
		assertTrue(prefs.getBoolean("x3.left", false));
		assertTrue(prefs.getFloat("x3.ratio", 0f) > 0f);
	}
}

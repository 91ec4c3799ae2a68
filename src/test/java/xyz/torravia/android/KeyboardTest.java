/*
 * Checks the desktop-style hotkeys and where the on-screen keyboard height goes. Ctrl with a digit
 * makes that slot active and F4 opens and closes the board. The keyboard inset reaches only the
 * active slot's GameCanvas, and it moves over when the active slot changes.
 */
package xyz.torravia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.view.KeyEvent;
import android.view.WindowInsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.torravia.multi.ui.ManagerFlow;

/** Job 5: the keyboard height reaches the active slot only; Ctrl + 2 and F4 work. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	@After
	public void clearGdx() {
		LaunchedApp.clearGdx();
	}

	@Test
	public void keyboardHeightGoesToTheActiveSlotAndHotkeysSwitchAndToggle() {
		LaunchedApp app = new LaunchedApp();
		// Ctrl is held down while 2 is pressed, which switches to slot 2.
		app.keys(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_2);
		assertTrue(app.sessions.isActive(2));
		// F4 toggles: first press opens the board, the second closes it.
		app.keys(KeyEvent.KEYCODE_F4);
		assertEquals(ManagerFlow.View.BOARD, app.overlay.flow().view());
		app.keys(KeyEvent.KEYCODE_F4);
		assertEquals(ManagerFlow.View.NONE, app.overlay.flow().view());
		app.keys(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_1);
		assertTrue(app.sessions.isActive(1));

		// The on-screen keyboard covers 240 of the 720 screen rows: 120 canvas rows in both games.
		app.activity.findViewById(android.R.id.content).dispatchApplyWindowInsets(new WindowInsets.Builder()
				.setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 240))
				.setVisible(WindowInsets.Type.ime(), true).build());
		app.frames(2);
		// Slot 1 is active, so only its canvas gets the height and slot 2 stays at 0.
		assertEquals(120, s1.GameCanvas.keyboardHeight);
		assertEquals(0, s2.GameCanvas.keyboardHeight);

		// Switching to slot 2 moves the height there and resets slot 1 to 0.
		app.keys(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_2);
		assertEquals(0, s1.GameCanvas.keyboardHeight);
		assertEquals(120, s2.GameCanvas.keyboardHeight);
	}
}

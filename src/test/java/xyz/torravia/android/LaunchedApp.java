package xyz.torravia.android;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.robolectric.Robolectric;

import xyz.torravia.android.gpu.GlThreadDriver;
import xyz.torravia.multi.ui.InstanceManagerStage;

/**
 * AndroidLauncher as a user starts it, under Robolectric with the GPU stand-in: the activity is
 * set up, the GL thread driver brings up the surface, and input reaches the libGDX view as the
 * device sends it. One launch per process (AndroidLauncher's guard): one test class per launch.
 */
final class LaunchedApp {

	final AndroidLauncher activity;
	final AndroidSessionManager sessions;
	final InstanceManagerStage overlay;
	private final View view;

	LaunchedApp() {
		// setup() takes the activity through create, start and resume before the GL thread is
		// started.
		activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		// The lines below read Gdx.app, Gdx.input and Gdx.graphics, so the surface must be brought
		// up first.
		GlThreadDriver.start(activity);
		sessions = (AndroidSessionManager) Gdx.app.getApplicationListener();
		// The overlay must be the multiplexer's first processor so it sees input before the
		// sessions; the cast fails if that order changes.
		overlay = (InstanceManagerStage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().first();
		view = ((AndroidGraphics) Gdx.graphics).getView();
		// The first frames render before any test looks at actors or screens.
		frames(2);
	}

	void frames(int count) {
		GlThreadDriver.frames(activity, count);
	}

	/** Hardware keys: each pressed in turn and held over a frame, then all released in reverse. */
	void keys(int... keyCodes) {
		long now = SystemClock.uptimeMillis();
		for (int code : keyCodes) view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		frames(1);
		// Keys are released in reverse, so a modifier such as Ctrl stays held until the key it
		// modifies is up.
		for (int i = keyCodes.length - 1; i >= 0; i--) {
			view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCodes[i], 0));
		}
		frames(2);
	}

	/** Logs the active session in: OK (Enter) on the stand-in's login screen. */
	void login() {
		keys(KeyEvent.KEYCODE_ENTER);
	}

	/** The first visible overlay actor with this name or class name (banners and dialog have no names). */
	Actor actor(String name) {
		Actor actor = find(overlay.getRoot(), name);
		if (actor == null) throw new AssertionError("no visible actor " + name);
		return actor;
	}

	/**
	 * This search is depth first. An invisible actor hides its whole subtree, so its children are
	 * never matched.
	 */
	private static Actor find(Actor actor, String name) {
		if (!actor.isVisible()) return null;
		// Matching on the simple class name lets unnamed actors be found by type; the first match
		// in child order wins.
		if (name.equals(actor.getName()) || name.equals(actor.getClass().getSimpleName())) return actor;
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = find(child, name);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A finger down and up on the middle of the named actor. */
	void tap(String name) {
		Actor a = actor(name);
		// The actor's centre is taken in stage coordinates and turned into screen pixels (y down)
		// for the touch.
		Vector2 p = screen(a.localToStageCoordinates(new Vector2(a.getWidth() / 2f, a.getHeight() / 2f)));
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
		frames(2);
	}

	/** A finger down and up at a screen point (pixels, y down). */
	void tapScreen(float x, float y) {
		Vector2 p = new Vector2(x, y);
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
		frames(2);
	}

	/** A finger pressed on the actor, moved in steps to the stage point (x, y), and lifted. */
	void drag(Actor a, float x, float y) {
		Vector2 from = a.localToStageCoordinates(new Vector2(a.getWidth() / 2f, a.getHeight() / 2f));
		// from is copied each time because stageToScreenCoordinates changes the vector it is
		// given, and from is reused for every step.
		touch(MotionEvent.ACTION_DOWN, screen(from.cpy()));
		frames(1);
		// Four moves of a quarter each, one frame apart. From (10, 10) to (80, 90), the first move
		// lands at (27.5, 30).
		for (int step = 1; step <= 4; step++) {
			touch(MotionEvent.ACTION_MOVE, screen(from.cpy().lerp(new Vector2(x, y), step / 4f)));
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, screen(new Vector2(x, y)));
		frames(2);
	}

	private Vector2 screen(Vector2 stagePoint) {
		return overlay.stageToScreenCoordinates(stagePoint);
	}

	private void touch(int action, Vector2 p) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
	}

	/** Gdx's statics outlive a test in the sandbox. */
	static void clearGdx() {
		// Every static is cleared, including each GL level, so the next launch in the same sandbox
		// finds none of this app's objects.
		Gdx.app = null;
		Gdx.graphics = null;
		Gdx.audio = null;
		Gdx.input = null;
		Gdx.files = null;
		Gdx.net = null;
		Gdx.gl = null;
		Gdx.gl20 = null;
		Gdx.gl30 = null;
		Gdx.gl31 = null;
		Gdx.gl32 = null;
	}
}

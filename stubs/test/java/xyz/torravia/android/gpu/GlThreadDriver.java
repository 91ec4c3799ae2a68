// Stand-in (test scope) for libGDX's GL thread, which never gets a surface under Robolectric.
package xyz.torravia.android.gpu;

import android.opengl.GLES20;
import android.util.DisplayMetrics;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for libGDX's GL thread under Robolectric, where the GLSurfaceView never gets a surface.
 * start() does what the GL thread does once the surface exists (setupGL, then onSurfaceChanged,
 * which runs create and resize); each frame() is one onDrawFrame: posted runnables, input events,
 * render. It runs on the calling (test) thread. The GL10 it hands over answers glGetString from
 * the GLES20 device stand-in and ignores everything else.
 */
public final class GlThreadDriver {

	/**
	 * Every GL10 call except glGetString is dropped and answers false, 0 or null, where a real
	 * GL10 would run it on the device.
	 */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> {
				if (method.getName().equals("glGetString")) return GLES20.glGetString((Integer) args[0]);
				Class<?> type = method.getReturnType();
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				return null;
			});

	private GlThreadDriver() {}

	/** The surface appears at the display's size: create and resize run. */
	public static void start(AndroidApplication app) {
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		AndroidGraphics graphics = graphics(app);
		try {
			Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
			setupGL.setAccessible(true);
			setupGL.invoke(graphics, GL);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		graphics.onSurfaceChanged(GL, metrics.widthPixels, metrics.heightPixels);
	}

	/** Runs the given number of frames. */
	public static void frames(AndroidApplication app, int count) {
		for (int i = 0; i < count; i++) frame(graphics(app));
	}

	static void frame(AndroidGraphics graphics) {
		graphics.onDrawFrame(GL);
	}

	private static AndroidGraphics graphics(AndroidApplication app) {
		return (AndroidGraphics) app.getGraphics();
	}

	static boolean flag(AndroidGraphics graphics, String name) {
		try {
			return field(name).getBoolean(graphics);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void setFlag(AndroidGraphics graphics, String name, boolean value) {
		try {
			Field f = field(name);
			Object synch = field("synch").get(graphics);
			synchronized (synch) {
				f.setBoolean(graphics, value);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field f = AndroidGraphics.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}

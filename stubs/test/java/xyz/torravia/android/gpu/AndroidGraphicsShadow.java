// Stand-in (test scope) for the EGL side of libGDX's AndroidGraphics, which cannot run under Robolectric.
package xyz.torravia.android.gpu;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the EGL side of libGDX's AndroidGraphics under Robolectric (needs
 * instrumentedPackages com.badlogic.gdx.backends.android). The EGL natives cannot load here, so the
 * GL 2.0 check passes as on a device that has it. pause() and destroy() hand their frame to the
 * GL thread and wait for it; that thread is {@link GlThreadDriver}, so the frame runs here
 * instead of waiting for one that never comes.
 */
@Implements(AndroidGraphics.class)
public class AndroidGraphicsShadow {

	@RealObject private AndroidGraphics real;

	@Implementation
	protected boolean checkGL20() {
		return true;
	}

	@Implementation
	protected void pause() {
		if (!GlThreadDriver.flag(real, "running")) return;
		GlThreadDriver.setFlag(real, "running", false);
		GlThreadDriver.setFlag(real, "pause", true);
		GlThreadDriver.frame(real);
	}

	@Implementation
	protected void destroy() {
		GlThreadDriver.setFlag(real, "running", false);
		GlThreadDriver.setFlag(real, "destroy", true);
		if (GlThreadDriver.flag(real, "created")) GlThreadDriver.frame(real);
	}
}

/*
 * Returns the current window bounds or the real display size in pixels as a {width, height} array.
 * It uses window metrics on API 30 and later and the deprecated display query on older devices.
 */
package xyz.torravia.android;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;

/**
 * Reads the real display size of the device in pixels.
 */
final class RealScreenSize {

	private RealScreenSize() {}

	public static int[] read(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

			Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
			return new int[] {bounds.width(), bounds.height()};
		}
		@SuppressWarnings("deprecation")
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		return new int[] {size.x, size.y};
	}
}

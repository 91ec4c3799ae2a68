/*
 * Android activity that boots the game once per process. It publishes storage and UI settings as
 * system properties, installs a URL opener, and builds the multi-session listener that libGDX
 * drives. Back presses, from either the legacy override or the API 33 dispatcher, are posted to
 * the render thread so the session manager handles them there. Destroying the activity kills the
 * process.
 */
package xyz.torravia.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.window.OnBackInvokedDispatcher;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.io.File;

import xyz.torravia.multi.PlatformRequests;
import xyz.torravia.multi.Universes;

public class AndroidLauncher extends AndroidApplication {

	/**
	 * Static, so a second activity instance in the same process sees it set, then finishes and
	 * kills the process instead of starting a second engine.
	 */
	private static volatile boolean booted;

	private AndroidSessionManager sessions;

	// Entry points for the helper callbacks in this package.
	public static void triggerBackKey(AndroidLauncher launcher) {
		launcher.sendBackKey();
	}

	public static void exitProcess(AndroidLauncher launcher) {
		launcher.finish();
		Process.killProcess(Process.myPid());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (booted) {
			finish();
			Process.killProcess(Process.myPid());
			return;
		}
		booted = true;

		File rmsDir = new File(getFilesDir(), "rms");
		System.setProperty("nso.rms.dir", rmsDir.getAbsolutePath());

		System.setProperty("nso.touchUi", "true");
		System.setProperty("nso.hud", "v1");
		System.setProperty("nso.version", BuildConfig.VERSION_NAME);

		AndroidLauncher activity = this;
		// Reports false rather than throwing when no installed activity can handle the view
		// intent.
		PlatformRequests.setUrlOpener(url -> {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} catch (ActivityNotFoundException noBrowser) {
				return false;
			}
		});

		int sessionCount = Universes.count();
		// Action 1 makes the runnable call exitProcess, which the manager uses once its last
		// session is gone.
		sessions = new AndroidSessionManager(sessionCount, rmsDir.toPath(), this, new ActionRunnable(this, 1));

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useImmersiveMode = true;
		config.renderUnderCutout = true;

		View gameView = initializeForView(sessions, config);
		setContentView(gameView);

		if (Build.VERSION.SDK_INT >= 33) {
			getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
					OnBackInvokedDispatcher.PRIORITY_DEFAULT, new BackInvokedForwarder(this));
		}
	}

	@Override
	public void onBackPressed() {
		sendBackKey();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Process.killProcess(Process.myPid());
	}

	private void sendBackKey() {
		Gdx.app.postRunnable(new ActionRunnable(sessions, 0));
	}
}

package xyz.torravia.android;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the libGDX render thread.
 */
public final class MainThreadExecutor implements Executor {

	@Override
	public final void execute(Runnable command) {
		// Always queued for a later frame, never run inline.
		AndroidSessionManager.postToMainThread(command);
	}
}

/*
 * Keeps a reference to the activity so that finishing it can be posted for later.
 */
package unnamed;

import android.app.Activity;

/** Closes the activity when run. */
public class DelayedFinishRunnable implements Runnable {

	private final Activity activity;

	public DelayedFinishRunnable(Activity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.finish();
	}
}

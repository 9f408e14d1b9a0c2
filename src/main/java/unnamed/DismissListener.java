/*
 * Finishes the given activity whenever the dialog it is attached to is dismissed, by any means.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/** Closing the proxy's dialog closes the proxy. */
public class DismissListener implements DialogInterface.OnDismissListener {

	private final Activity activity;

	public DismissListener(Activity activity) {
		this.activity = activity;
	}

	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}

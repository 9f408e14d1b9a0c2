/*
 * One listener class serves four buttons, told apart by the which code given at construction. Each
 * branch reads or changes the ScanActivity's public fields directly.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimousefree.material.ScanActivity;

/**
 * The scan screen's buttons: 0 cycles the Enter presses after a code (0, 1, 2), 1 shows the last
 * code typed, 2 switches the torch, 3 closes the scanner.
 */
public class ActionClickListener implements View.OnClickListener {

	private final ScanActivity activity;
	private final byte which;

	public ActionClickListener(ScanActivity activity, byte which) {
		this.activity = activity;
		this.which = which;
	}

	public void onClick(View v) {
		switch (which) {
		case 0:
			// The count wraps after 2, going 0, 1, 2, 0. The new value is stored under
			// enter_key_count and passed to updateEnterCount.
			activity.enterKeyCount = (activity.enterKeyCount + 1) % 3;
			ConfigStore.getInstance(activity).putInt("enter_key_count", activity.enterKeyCount);
			activity.updateEnterCount(activity.enterKeyCount);
			break;
		case 1:
			new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
					.setTitle(R.string.scan_history).setMessage(activity.scannedText).show();
			break;
		case 2:
			// camera is set only once binding succeeds. The button flips first and its new state
			// drives the torch, so button and torch match.
			if (activity.camera != null) {
				activity.flashButton.setSelected(!activity.flashButton.isSelected());
				activity.camera.getCameraControl().enableTorch(activity.flashButton.isSelected());
			}
			break;
		default:
			activity.finish();
		}
	}
}

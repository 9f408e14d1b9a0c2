/*
 * Serves both buttons of the camera notice, told apart by which; any code other than 1 closes the
 * scanner.
 */
package unnamed;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.melverix.wifimousefree.material.ScanActivity;

/** The camera notice: 1 continue (asks for the camera), 0 not now (closes the scanner). */
public class PermissionClickListener implements DialogInterface.OnClickListener {

	private final ScanActivity activity;
	private final byte which;

	public PermissionClickListener(ScanActivity activity, byte which) {
		this.activity = activity;
		this.which = which;
	}

	public void onClick(DialogInterface dialog, int button) {
		// The request code 1001 comes back to the activity's permission result callback, which
		// uses it to tell this request apart.
		if (which == 1)
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1001);
		else
			activity.finish();
	}
}

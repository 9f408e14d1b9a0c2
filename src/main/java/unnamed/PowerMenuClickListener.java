/*
 * Each menu item gets an instance with its index. A click sends the matching command through the
 * proxy, then dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.melverix.wifimousefree.material.ClipboardProxyActivity;

/** The power menu's items: 0 log out, 1 restart, 2 shut down, 3 sleep. */
public class PowerMenuClickListener implements View.OnClickListener {

	/**
	 * Indexed by item, so item must be 0 to 3. The strings match those the older Shutdown screen
	 * sends.
	 */
	private static final String[] COMMANDS = {"logout", "restart", "shutdown", "sleep"};

	private final ClipboardProxyActivity activity;
	private final AlertDialog dialog;
	private final byte item;

	public PowerMenuClickListener(ClipboardProxyActivity activity, AlertDialog dialog, byte item) {
		this.activity = activity;
		this.dialog = dialog;
		this.item = item;
	}

	public void onClick(View v) {
		activity.runCommand(COMMANDS[item]);
		dialog.dismiss();
	}
}

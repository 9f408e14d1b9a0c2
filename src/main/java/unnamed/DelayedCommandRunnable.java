/*
 * Captures one command and its proxy so the pair can be posted as a Runnable; run passes the
 * command to runCommand on whichever thread executes it.
 */
package unnamed;

import com.melverix.wifimousefree.material.ClipboardProxyActivity;

/** Runs the proxy's command once its delay is over. */
public class DelayedCommandRunnable implements Runnable {

	private final ClipboardProxyActivity activity;
	private final String command;

	public DelayedCommandRunnable(ClipboardProxyActivity activity, String command) {
		this.activity = activity;
		this.command = command;
	}

	public void run() {
		activity.runCommand(command);
	}
}

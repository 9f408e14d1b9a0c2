/*
 * Writes the command plus a newline to the shared socket off the main thread, then reports the
 * outcome on this same worker thread.
 */
package unnamed;

import com.melverix.wifimousefree.globalapplication.rmapplication;

import java.io.OutputStream;

/**
 * Sends one command line to the connected desktop and tells the callback whether it went out.
 */
public class CommandThread extends Thread {

	public interface Callback {
		void onResult(String command, boolean sent);
	}

	public Callback callback;
	private final String command;

	public CommandThread(String command) {
		this.command = command;
	}

	public void run() {
		// sent stays false unless both write and flush return, so any exception, such as no open
		// connection, reports the command as not sent.
		boolean sent = false;
		try {
			OutputStream os = rmapplication.instance.getSocket().getOutputStream();
			os.write((command + "\n").getBytes());
			os.flush();
			sent = true;
		} catch (Exception e) {
		}
		if (callback != null)
			callback.onResult(command, sent);
	}
}

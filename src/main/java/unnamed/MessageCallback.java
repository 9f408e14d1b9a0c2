/*
 * Receives the proxy handler's messages: arg1 0 shows the not-sent toast, and any other value
 * shows nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melverix.wifimouse.R;
import com.melverix.wifimousefree.material.ClipboardProxyActivity;

/** Shows on the proxy that a command could not be sent (message arg1 is 1 when it was sent). */
public class MessageCallback implements Handler.Callback {

	private final ClipboardProxyActivity activity;

	public MessageCallback(ClipboardProxyActivity activity) {
		this.activity = activity;
	}

	public boolean handleMessage(Message msg) {
		if (msg.arg1 == 0)
			Toast.makeText(activity, R.string.command_not_sent, Toast.LENGTH_SHORT).show();
		// Returning true marks the message as handled, so the Handler's own handleMessage is not
		// called.
		return true;
	}
}

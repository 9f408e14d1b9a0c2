package unnamed;

import com.melverix.wifimousefree.material.ClipboardProxyActivity;

/** 4: hands the proxy's command result to its handler. */
public class SetupPageProvider implements CommandThread.Callback {

	private final Object owner;

	public SetupPageProvider(Object owner, byte which) {
		this.owner = owner;
	}

	public void onResult(String command, boolean sent) {
		((ClipboardProxyActivity) owner).handler.obtainMessage(0, sent ? 1 : 0, 0).sendToTarget();
	}
}

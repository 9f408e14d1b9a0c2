/*
 * Starts a ConnectTask. On success it stores the address, name, system, socket and connected flag
 * on the application from the task's thread; a failed attempt changes nothing.
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.melverix.wifimouse.util.ConnectTask;
import com.melverix.wifimousefree.globalapplication.rmapplication;

import java.net.Socket;

/** The main screen's connection: connect() opens the control connection to a desktop. */
public class MainViewModel extends AndroidViewModel {

	public MainViewModel(Application application) {
		super(application);
	}

	public void connect(final String ip, final String name) {
		ConnectTask task = new ConnectTask(ip);
		task.setCallback(new ConnectTask.ConnectCallback() {
			public void onConnectResult(boolean success, Socket socket, String connectedText) {
				if (!success)
					return;
				rmapplication app = getApplication();
				app.setServerAddress(ip);
				app.setDeviceName(name);
				app.setSystemName(connectedText);
				app.setSocket(socket);
				// The flag is set last, so a reader that sees connected also finds the socket and
				// system already stored.
				app.setConnected(true);
			}
		});
		task.start();
	}
}

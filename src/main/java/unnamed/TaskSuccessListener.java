/*
 * Logs the string passed to onSuccess at info level under the tag "push token".
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/** Receives the push token. */
public class TaskSuccessListener implements OnSuccessListener<String> {

	public void onSuccess(String token) {
		Log.i("push token", token);
	}
}

/*
 * On boot completion, starts messageService. When the user unlocks the device, shows the floating
 * icon if the stored "showfloat" option is true; the option counts as false when unset.
 */
package com.melverix.wifimouse.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melverix.wifimouse.widget.FloatingIcon;

public class actionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("actionReceiver", intent.getAction());
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Intent serviceIntent = new Intent(context, messageService.class);
			context.startService(serviceIntent);

		} else if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
			if (ConfigStore.getInstance(context).getBoolean(
					"showfloat", false)) {
				FloatingIcon fb = FloatingIcon.getInstance(context);
				fb.show();
			}
		}
	}

}

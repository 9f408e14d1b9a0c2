/*
 * Casts its untyped owner per role: a ClipboardProxyActivity for command results, a MainActivity
 * for navigation.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melverix.wifimousefree.material.ClipboardProxyActivity;
import com.melverix.wifimousefree.material.MainActivity;

/**
 * As a command callback: hands the proxy's command result to its handler. As a navigation
 * listener: shows the main screen's page of the chosen bottom navigation item.
 */
public class SetupPageProvider implements CommandThread.Callback, BottomNavigationView.OnNavigationItemSelectedListener {

	private final Object owner;

	public SetupPageProvider(Object owner) {
		this.owner = owner;
	}

	/**
	 * Called on the CommandThread's worker thread, so the result goes through the handler as what
	 * 0, with arg1 1 for sent and 0 for not sent.
	 */
	public void onResult(String command, boolean sent) {
		((ClipboardProxyActivity) owner).handler.obtainMessage(0, sent ? 1 : 0, 0).sendToTarget();
	}

	public boolean onNavigationItemSelected(MenuItem item) {
		MainActivity activity = (MainActivity) owner;
		Menu menu = ((BottomNavigationView) activity.findViewById(com.melverix.wifimouse.R.id.bnv_bottom)).getMenu();
		// Matches the item by identity to find its index, then jumps to that page without a scroll
		// animation.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i) == item)
				activity.viewPager.setCurrentItem(i, false);
		// Returning true lets the navigation show the item as selected.
		return true;
	}
}

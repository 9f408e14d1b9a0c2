/*
 * Sizes the ViewPager2 page count to the bottom navigation's menu, which is read once when the
 * adapter is built.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melverix.wifimouse.R;
import com.melverix.wifimousefree.material.MainActivity;

/** One page for each item of the main screen's bottom navigation. */
public class PagerAdapter extends FragmentStateAdapter {

	private final int count;

	public PagerAdapter(MainActivity activity) {
		super(activity);
		// The navigation menu must be inflated before construction, and items added later do not
		// change the count.
		count = ((BottomNavigationView) activity.findViewById(R.id.bnv_bottom)).getMenu().size();
	}

	@Override
	public Fragment createFragment(int position) {
		return new Fragment();
	}

	@Override
	public int getItemCount() {
		return count;
	}
}

/*
 * Each button gets an instance with its which code. Code 0 toggles the keyboard picture and the
 * arrow icon; codes 1 to 5 select a row of KEYBOARDS.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimousefree.material.MaterialFullKeyboardActivity;

/**
 * The full keyboard's buttons: 0 hides or shows the keyboard; 1 Korean, 2 Russian, 3 French,
 * 4 German, 5 English mark their button and show that keyboard picture (Mac or Windows).
 */
public class ButtonClickListener implements View.OnClickListener {

	/**
	 * Rows follow the button order of codes 1 to 5; column 0 is the Windows picture and column 1
	 * the Mac one.
	 */
	private static final int[][] KEYBOARDS = {
			{R.mipmap.keyboard_korean_win, R.mipmap.keyboard_korean_mac},
			{R.mipmap.keyboard_russian_win, R.mipmap.keyboard_russian_mac},
			{R.mipmap.keyboard_french_win, R.mipmap.keyboard_french_mac},
			{R.mipmap.keyboard_german_win, R.mipmap.keyboard_german_mac},
			{R.mipmap.keyboard_english_win, R.mipmap.keyboard_english_mac}};

	private final MaterialFullKeyboardActivity activity;
	private final byte which;

	public ButtonClickListener(MaterialFullKeyboardActivity activity, byte which) {
		this.activity = activity;
		this.which = which;
	}

	public void onClick(View v) {
		if (which == 0) {
			// The arrow points up while the picture shows and down while it is hidden.
			boolean hidden = activity.keyboardTouchImage.getVisibility() == View.INVISIBLE;
			activity.keyboardTouchImage.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
			activity.hideButton.setImageResource(hidden ? R.drawable.ic_arrow_drop_up_black_24dp : R.drawable.ic_arrow_drop_down_black_24dp);
			return;
		}
		TextView[] buttons = {activity.koreaButton, activity.russianButton, activity.frenchButton,
				activity.germanButton, activity.englishButton};
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setSelected(i == which - 1);
		// For example, code 3 with layoutType 1 gives row 2, column 1, which is
		// keyboard_french_mac; any other layoutType gives the Windows picture.
		activity.keyboardTouchImage.setBackgroundResource(KEYBOARDS[which - 1][activity.layoutType == 1 ? 1 : 0]);
	}
}

/*
 * Shows a first-run guide as swipeable pages in a ViewPager2, with a row of indicator dots under
 * them. A page-change callback sets the dot matching the current page to the selected drawable.
 * Pressing back, or calling finishGuide, records that the guide has been seen and closes it.
 */
package com.melverix.wifimousefree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.MainMaterial;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.DisplayUtil;

import java.util.ArrayList;

import unnamed.SetupPagerAdapter;

public class SetupActivity extends FragmentActivity {

    public ViewPager2 viewPager;
    public LinearLayout indicatorContainer;
    /**
     * Dot views kept in page order, so index i stands for page i in the page-change callback.
     */
    public final ArrayList<ImageView> indicatorViews = new ArrayList<>();
    /**
     * The page whose dot is drawn as selected when the dots are first built.
     */
    public static final int initialIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        viewPager = findViewById(R.id.viewPager);
        indicatorContainer = findViewById(R.id.ll_pager_num);
        SetupPagerAdapter setupPagerAdapter = new SetupPagerAdapter(this);
        viewPager.setAdapter(setupPagerAdapter);
        // 注册页面切换回调，用于更新指示点
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Sets the selected drawable on the dot whose index equals the new position and the
            // plain one on all the others. A position past the last dot leaves every dot plain.
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicatorViews.size(); i++)
                    indicatorViews.get(i).setImageResource(i == position
                            ? R.drawable.ic_setup_focus_sel
                            : R.drawable.ic_setup_focus);
            }
        });
        // Dot size example: 8 dp is 16 px on a 2x screen, which gives 4 px of margin on each side
        // of a dot.
        int sizePx = (int) DisplayUtil.dpToPx(this, 8);
        // Clearing the container and the list first keeps the dots from being added twice if this
        // code runs again on the same views.
        indicatorContainer.removeAllViews();
        indicatorViews.clear();
        // Exactly four dots are built, whatever number of pages the adapter supplies.
        for (int i = 0; i < 4; i++) {
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizePx, sizePx);
            params.setMargins(sizePx / 4, 0, sizePx / 4, 0);
            dot.setLayoutParams(params);
            dot.setImageResource(i == initialIndex
                    ? R.drawable.ic_setup_focus_sel
                    : R.drawable.ic_setup_focus);
            indicatorContainer.addView(dot);
            indicatorViews.add(dot);
        }
        // Back is handled for as long as this activity is started. It ends the guide through
        // finishGuide instead of simply closing the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishGuide();
            }
        });
    }

    /**
     * Leaving or finishing the guide marks it as seen, so the next start goes to the main screen.
     * Started from the splash, the guide is the task's root and opens the main screen itself.
     */
    public void finishGuide() {
        ConfigStore.getInstance(this).putBoolean("setupguide", true);
        if (isTaskRoot())
            startActivity(new Intent(this, MainMaterial.class));
        // The guide closes whether or not the main screen was started.
        finish();
    }
}

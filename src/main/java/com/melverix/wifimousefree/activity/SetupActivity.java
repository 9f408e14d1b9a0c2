package com.melverix.wifimousefree.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.melverix.wifimouse.R;

import java.util.ArrayList;

import unnamed.IndicatorPageCallback;
import unnamed.BackPressCallback;
import unnamed.DensityUtils;
import unnamed.LifecycleActivity;
import unnamed.SetupPageProvider;
import unnamed.SetupPagerAdapter;

/**
 * First-run setup screen: a ViewPager2 of setup pages with a row of indicator dots below it.
 */
public class SetupActivity extends LifecycleActivity {

    public ViewPager2 viewPager;
    public LinearLayout indicatorContainer;
    public final ArrayList<ImageView> indicatorViews = new ArrayList<>();
    public static final int initialIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        viewPager = findViewById(R.id.viewPager);
        indicatorContainer = findViewById(R.id.ll_pager_num);
        // A pager page-change callback is registered right after the adapter is set, so the dots
        // can follow page changes.
        SetupPagerAdapter setupPagerAdapter = new SetupPagerAdapter(new SetupPageProvider(this, (byte) 24));
        viewPager.setAdapter(setupPagerAdapter);
        // 注册页面切换回调，用于更新指示点
        ((ArrayList) viewPager.f0.b).add(new IndicatorPageCallback(this, setupPagerAdapter));
        // The dots are 8dp square with a 2dp margin on each side (8 / 4). At density 3 that is
        // 24px with a 6px margin.
        int sizePx = (int) DensityUtils.dpToPx(this, 8);
        indicatorContainer.removeAllViews();
        indicatorViews.clear();
        // The dot count is fixed at 4 here and is not read from the adapter.
        for (int i = 0; i < 4; i++) {
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizePx, sizePx);
            params.setMargins(sizePx / 4, 0, sizePx / 4, 0);
            dot.setLayoutParams(params);
            // Only the dot at initialIndex (0) starts selected, matching the pager's first page.
            dot.setImageResource(i == initialIndex
                    ? R.drawable.ic_setup_focus_sel
                    : R.drawable.ic_setup_focus);
            indicatorContainer.addView(dot);
            indicatorViews.add(dot);
        }
        // This callback is tied to this activity's lifecycle, so it is removed when the activity
        // is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, (byte) 2));
    }
}

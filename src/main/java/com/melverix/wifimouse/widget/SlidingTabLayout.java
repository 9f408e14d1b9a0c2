/*
 * A horizontally scrolling row of icon tabs held in a single TabStrip child. initTab builds one
 * TabView per icon pair. A click calls setCurrentTab, which moves the selected state between tabs,
 * scrolls the row, passes the position to the strip and then notifies the TabClickListener. Tab
 * sizes come from this layout's own width, captured in onMeasure before the children are measured,
 * and each tab takes a quarter of it. The colour and divider setters only forward to the strip.
 */
package com.melverix.wifimouse.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabLayout extends HorizontalScrollView {
	/**
	 * Used only by selectTab to decide from which index the row scrolls forward; it does not
	 * change tab widths.
	 */
	private int fixedTabCount = 4;//默认可见页卡的数目
	/**
	 * -1 means no tab is selected yet, so the first selection has no previous tab to clear.
	 */
	private int selectedIndex = -1;//被选择的页卡索引

	private Context context;
	private TabStrip tabStrip;
	private List<TabView> tabViews = new ArrayList<TabView>();
	private List<String> titles;//标题集合
	private List<String> labels;//标题集合
	private int measuredWidth;
	private TabClickListener tabClickListener;
	
	public SlidingTabLayout(Context context) {
		this(context, null);
	}
	
	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setHorizontalScrollBarEnabled(false);
		// Filling the viewport stretches the strip to at least this view's width even when the
		// tabs are narrower.
		setFillViewport(true);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setFadingEdgeLength(0);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		titles = new ArrayList<String>();
		labels = new ArrayList<String>();
	}
	
	private void selectTab(int index) {
		// Selecting the current tab again does nothing. The index must be a valid tab index,
		// because it is used on tabViews before being checked against the strip.
		if (index != selectedIndex){
			if (selectedIndex >= 0){
				tabViews.get(selectedIndex).setTabSelected(false);
				tabViews.get(selectedIndex).invalidate();
			}
			TabView tabView = tabViews.get(index);
			tabView.setTabSelected(true);
			tabView.invalidate();

			final int tabCount = tabStrip.getChildCount();
			if (tabCount == 0 || index < 0 || index >= tabCount) {
				return;
			}
			boolean left = false; // 向左滑动
			if (index - selectedIndex > 0)//向右滑动
				left = false;
			else
				//向左滑动
				left = true;
			selectedIndex = tabView.getIndex();
			final View selectedChild = tabStrip.getChildAt(index);
			if (selectedChild != null) {
				int scrollAmountX = selectedChild.getLeft();
				// From index fixedTabCount - 1 onward, the row scrolls so the previous tab sits at
				// the left edge: with 200 px tabs, index 5 at left 1000 scrolls to 800. Moving
				// left to a lower index does the same, clamped at 0; moving right to a lower index
				// does not scroll.
				if (index >= fixedTabCount - 1) {
					smoothScrollTo(scrollAmountX - tabView.getWidth(), 0);
				} else if (left) {
					if (scrollAmountX - tabView.getWidth() < 0) {
						smoothScrollTo(0, 0);
					} else {
						smoothScrollTo(scrollAmountX - tabView.getWidth(), 0);
					}
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Captured before super.onMeasure because measuring the children reads this value to size
		// each TabView.
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);//得到SlidingTabLayout measure之后的宽度
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 设置当前页卡的位置
	 * @param position 即页卡的索引位置
	 */
	public void setCurrentTab(int position) {
		selectTab(position);
		// The strip gets the same position with a zero offset.
		tabStrip.setSelectedPosition(position, 0f);
	}
	/**
	 * 设置自定义页卡的颜色
	 * @param tabColorizer
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomTabColorizer(tabColorizer);
	}
	
	/**
	 * 设置分割线的颜色数组
	 * @param colors
	 */
	public void setDividerColors(final int... colors) {
		tabStrip.setDividerColors(colors);
	}
	
	public void setSelectedIndicatorColors(final int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}
	
	/**
	 * 设置可见页卡的数目
	 * @param count
	 */
	public void setShowFixedTabCount(int count) {
		fixedTabCount = count;
	}
	
	public void setTabClickListener(TabClickListener tabClickListener) {
		this.tabClickListener = tabClickListener;
	}

	/**
	 * Adds one tab for each pair of icons (normal, selected). A click selects the tab and tells
	 * the listener its index.
	 */
	public void initTab(int[] icons, int[] selectedIcons) {
		for (int i = 0; i < icons.length; i++) {
			final TabView tabView = new TabView(context);
			tabView.owner = this;
			tabView.index = i;
			tabView.icon = getResources().getDrawable(icons[i]);
			// selectedIcons must be at least as long as icons.
			tabView.iconSelected = getResources().getDrawable(selectedIcons[i]);
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(tabView.getIndex());
					// Called without a null check, so setTabClickListener must be called before
					// any tab can be clicked.
					tabClickListener.onTabClick(tabView.getIndex());
				}
			});
			tabViews.add(tabView);
			tabStrip.addView(tabView);
		}
	}

	public void setTabBackground(int index, Drawable background) {
		tabViews.get(index).setBackgroundDrawable(background);
	}
	
	/*******************TabView******************/
	class TabView extends View {
		SlidingTabLayout owner;
		private int index;
		private String title; // 标题
		private String subtitle; // 副标题
		private int tabWidth; // 页卡的宽度
		private int tabHeight; // 页卡的高度
		private int textWidth;
		private int textHeight;
		private boolean selected;
		private Drawable icon, iconSelected;

		public TabView(Context context) {
			super(context);
		}

		public int getIndex() {
			return index;
		}

		public void setTabSelected(boolean bol) {
			selected = bol;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The icon of the state, as large as fits, centred.
			Drawable d = selected ? iconSelected : icon;
			// The icon is a square with the tab's shorter side, centred: a 270 by 150 tab gives
			// bounds 60, 0, 210, 150.
			int side = Math.min(tabWidth, tabHeight);
			d.setBounds((tabWidth - side) / 2, (tabHeight - side) / 2, (tabWidth + side) / 2, (tabHeight + side) / 2);
			d.draw(canvas);
			RectF rect = new RectF();
			rect.top = (tabHeight - textHeight) / 2;
			rect.left = (tabWidth - textWidth) / 2;
			rect.right = rect.left + textWidth;
			rect.bottom = rect.top + textHeight;
			Paint paint = new Paint();
			paint.setStrokeWidth(3f);
			paint.setTextSize(50f);
			paint.setColor(Color.parseColor("#ddffffff"));
			paint.setTextAlign(Paint.Align.CENTER);
			// The subtitle is drawn while the tab is selected and the title otherwise, each only
			// when set.
			if (selected) {
				if (subtitle != null) {
					canvas.drawText(subtitle, rect.left, rect.top, paint);
				}
			} else {
				if (title != null){
					canvas.drawText(title, rect.left, rect.top, paint);
				}
			}
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Always a quarter of the layout width, such as 270 px in a 1080 px layout, whatever
			// fixedTabCount holds.
			tabWidth = this.owner.measuredWidth / 4;
			tabHeight = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(tabWidth, tabHeight);
		}
	}//TabView end
	
	public interface TabClickListener {
		void onTabClick(int index);
	}
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}
}

/*
 * Builds a horizontally scrolling strip of tab labels that follows a ViewPager. setViewPager
 * creates one tab per adapter page from the page titles and keeps the strip and the pager in step
 * both ways. Tapping a tab sets the pager's current page, and a page-change listener highlights
 * the new page's tab and scrolls the strip to it. The pager needs its adapter set before
 * setViewPager, because the tab count and titles are read only at that call.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.android.gms.games.R;

public class TabsLayout extends HorizontalScrollView {

	private ViewGroup mContainer;
	private PagerAdapter mPagerAdapter;
	private LayoutInflater mInflater;
	private final Rect mRect = new Rect();
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mPageChangeListener;

	public TabsLayout(Context context) {
		super(context);
		init(context, null);
	}

	public TabsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TabsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mInflater = LayoutInflater.from(context);
		// Tabs live in a single horizontal LinearLayout, the scroll view's only child; its
		// LayoutTransition animates tabs being added or removed.
		mContainer = new LinearLayout(context);
		((LinearLayout) mContainer).setOrientation(LinearLayout.HORIZONTAL);
		mContainer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mContainer.setLayoutTransition(new LayoutTransition());
		addView(mContainer);
	}

	public void setViewPager(ViewPager viewPager) {
		// Old tabs are cleared only when a pager was attached before. The old pager's listener
		// is unregistered.
		if (mPagerAdapter != null) {
			mContainer.removeAllViews();
		}
		if (mPager != null) {
			mPager.removeOnPageChangeListener(mPageChangeListener);
		}

		// viewPager must be non-null; a pager without an adapter yields an empty strip.
		mPager = viewPager;
		mPagerAdapter = mPager.getAdapter();
		populateViews();
		// The tab of the page the pager currently shows is highlighted.
		setItemSelected(mPager.getCurrentItem());
		mPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setItemSelected(position);
				// getHitRect gives the tab's bounds within the container, which are also scroll
				// offsets, so scrolling to the left edge brings that tab to the strip's start.
				final View currentTab = mContainer.getChildAt(position);
				currentTab.getHitRect(mRect);
				// The scroll is posted to run later on the UI thread and reads the shared mRect at
				// that time.
				post(new Runnable() {

					@Override
					public void run() {
						smoothScrollTo(mRect.left, 0);
					}
				});
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		};
		mPager.addOnPageChangeListener(mPageChangeListener);
	}

	private void populateViews() {
		// A pager without an adapter gives 0 tabs.
		final int count = (mPagerAdapter != null) ? mPagerAdapter.getCount()
				: 0;

		if (count < 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			TextView tab = createTabView();
			// This makes the view occupy equal screen width.
			final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab
					.getLayoutParams();
			layoutParams.width = 0;
			layoutParams.weight = 1;
			tab.setText(mPagerAdapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each listener captures its own final copy of the index, so tab i always
					// selects page i.
					mPager.setCurrentItem(position);
				}
			});
			mContainer.addView(tab, i);
		}
	}

	private TextView createTabView() {
		// Inflating against mContainer without attaching gives the tab LinearLayout params, which
		// the cast in populateViews relies on.
		return (TextView) mInflater.inflate(R.layout.view_tab_item, mContainer,
				false);
	}

	public void setItemSelected(int position) {
		final int tabCount = mContainer.getChildCount();

		for (int i = 0; i < tabCount; i++) {
			final View child = mContainer.getChildAt(i);
			// Only the tab at position gets the selected state and the fixed highlight color; an
			// out-of-range position leaves every tab unselected and transparent.
			child.setSelected(i == position);
			if (i == position)
				mContainer.getChildAt(i).setBackgroundColor(
						Color.parseColor("#A6ACAF"));
			else
				mContainer.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		}
	}
}

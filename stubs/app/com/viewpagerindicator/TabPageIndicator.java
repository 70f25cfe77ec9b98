package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the TabPageIndicator of the ViewPagerIndicator library, written for this app. The
 * published class lacks setTextSize, setSelectedTextColor and setIsWrapContent, which the app
 * calls, and needs the library's own resources; this one builds its tabs in code.
 *
 * One tab per page title of the pager's adapter. A tap on a tab selects its page. The indicator
 * is the pager's OnPageChangeListener: it follows the pager and passes every call on to the
 * listener given to setOnPageChangeListener. The selected tab shows in the selected colour.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int DEFAULT_TEXT_COLOR = 0xFF666666;
    private static final int DEFAULT_SELECTED_TEXT_COLOR = 0xFFCF3925;

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedIndex = 0;
    /** Text size in pixels; 0 keeps the TextView default. */
    private float mTextSize = 0;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    private int mSelectedTextColor = DEFAULT_SELECTED_TEXT_COLOR;
    /** False: the tabs share the width equally. True: each tab is as wide as its title. */
    private boolean mIsWrapContent = false;

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int index = mTabLayout.indexOfChild(view);
            if (index < 0) {
                return;
            }
            if (mViewPager != null) {
                mViewPager.setCurrentItem(index);
            }
            // The pager reports no change when the page is already current.
            selectTab(index);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A null pager, or one without an adapter, leaves the row empty here. The library's
     * setViewPager throws IllegalStateException when the pager has no adapter. Unlike the library,
     * this also rebuilds when given the same pager again, and it never clears the listener on the
     * previous pager.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter and selects the pager's current page.
     */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(title == null ? "" : title);
        }
        selectTab(Math.min(mViewPager.getCurrentItem(), Math.max(0, count - 1)));
        requestLayout();
    }

    /**
     * The tabs' text size, in pixels.
     */
    public void setTextSize(float size) {
        mTextSize = size;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            applyTextSize((TextView) mTabLayout.getChildAt(i));
        }
    }

    /**
     * The selected tab's text colour, as Color.parseColor reads it (e.g. "#cf3925").
     */
    public void setSelectedTextColor(String color) {
        mSelectedTextColor = Color.parseColor(color);
        updateTabColors();
    }

    public void setIsWrapContent(boolean isWrapContent) {
        mIsWrapContent = isWrapContent;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            mTabLayout.getChildAt(i).setLayoutParams(newTabParams());
        }
    }

    private void addTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        int horizontal = dip(12);
        int vertical = dip(8);
        tab.setPadding(horizontal, vertical, horizontal, vertical);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setText(title);
        tab.setFocusable(true);
        tab.setOnClickListener(mTabClickListener);
        applyTextSize(tab);
        mTabLayout.addView(tab, newTabParams());
    }

    private LinearLayout.LayoutParams newTabParams() {
        if (mIsWrapContent) {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
    }

    private void applyTextSize(TextView tab) {
        if (mTextSize > 0) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }

    private void selectTab(int index) {
        mSelectedIndex = index;
        updateTabColors();
        final View selected = mTabLayout.getChildAt(index);
        if (selected != null) {
            post(new Runnable() {

                @Override
                public void run() {
                    // Keep the selected tab in view, centred when the row is wider than the screen.
                    int scrollX = selected.getLeft() - (getWidth() - selected.getWidth()) / 2;
                    smoothScrollTo(Math.max(0, scrollX), 0);
                }
            });
        }
    }

    private void updateTabColors() {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            boolean selected = i == mSelectedIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? mSelectedTextColor : mTextColor);
        }
    }

    private int dip(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}

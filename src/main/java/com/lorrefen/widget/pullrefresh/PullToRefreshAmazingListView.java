package com.lorrefen.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lorrefen.widget.AmazingListView;

/**
 * Pull to refresh around an AmazingListView. The list's scroll listener stays the adapter's (see
 * AmazingListView.setAdapter); the last-item check runs from the list's own scroll notification
 * instead.
 */
public class PullToRefreshAmazingListView extends PullToRefreshBase<AmazingListView> {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;

    public PullToRefreshAmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AmazingListView createRefreshableView(Context context, AttributeSet attrs) {
        // Runs from the super constructor: it must not use this class's fields yet.
        return new AmazingListView(context, attrs) {

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                // AbsListView calls this right after its OnScrollListener on every scroll step.
                super.onScrollChanged(l, t, oldl, oldt);
                checkLastItemVisible();
            }
        };
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /**
     * Tells the listener once each time the last row (not counting the loading footer) comes into
     * view.
     */
    private void checkLastItemVisible() {
        AmazingListView list = getRefreshableView();
        if (list == null) {
            return;
        }
        // Footers are counted in getCount, so with a count of 21 that includes one footer, the
        // last row is 19.
        int lastRow = list.getCount() - 1 - list.getFooterViewsCount();
        // With no rows lastRow is negative, which never counts as visible.
        boolean visible = lastRow >= 0 && list.getLastVisiblePosition() >= lastRow;
        // Fires only on the change from not visible to visible, so scrolling about at the bottom
        // does not repeat it.
        if (visible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        mLastItemVisible = visible;
    }

    @Override
    protected boolean isReadyForPull() {
        AmazingListView list = getRefreshableView();
        // With an empty list, or none laid out yet, a pull is always allowed.
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = list.getChildAt(0);
        // At the top only while the first row is not scrolled above the top padding.
        return first.getTop() >= list.getPaddingTop();
    }
}

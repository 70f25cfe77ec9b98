package com.lorrefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for the project's paging adapters (AmazingAdapter and AmazingCursorAdapter).
 *
 * setAdapter hands the list to the adapter as its HasMorePagesListener and makes the adapter the
 * list's scroll listener. The adapter then asks for the next page itself when its last row is
 * bound while paging is on. The loading view given to setLoadingView sits in a footer and shows
 * only between the adapter's notifyMayHaveMorePages and notifyNoMorePages.
 */
public class AmazingListView extends ListView implements AmazingAdapterInterface.HasMorePagesListener {

    private AmazingAdapterInterface mAmazingAdapter;
    /** Footer holding the loading view; it wraps to nothing while the loading view is gone. */
    private FrameLayout mLoadingFooter;
    private View mLoadingView;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the view shown at the end of the list while more pages may come. Callers set it before
     * the adapter, so the footer is in place before the list wraps its adapter.
     */
    public void setLoadingView(View loadingView) {
        if (mLoadingFooter == null) {
            mLoadingFooter = new FrameLayout(getContext());
            addFooterView(mLoadingFooter, null, false);
        }
        mLoadingFooter.removeAllViews();
        mLoadingView = loadingView;
        if (loadingView == null) {
            return;
        }
        if (loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        mLoadingFooter.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Takes any ListAdapter. An AmazingAdapter or AmazingCursorAdapter is also wired for paging
     * and becomes the scroll listener; the loading view stays hidden until the new adapter says
     * more pages may come.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAmazingAdapter != null && mAmazingAdapter != adapter) {
            mAmazingAdapter.setHasMorePagesListener(null);
        }
        if (adapter instanceof AmazingAdapterInterface) {
            mAmazingAdapter = (AmazingAdapterInterface) adapter;
            mAmazingAdapter.setHasMorePagesListener(this);
            setOnScrollListener(mAmazingAdapter);
        } else {
            mAmazingAdapter = null;
            setOnScrollListener(null);
        }
        noMorePages();
        super.setAdapter(adapter);
    }

    /**
     * Called by the adapter's onScroll. No screen of the app sets a pinned header view; the rows
     * show their own section titles (bindSectionHeader), so there is nothing to move here.
     */
    public void configureHeaderView(int firstVisibleItem) {
    }

    @Override
    public void noMorePages() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void mayHaveMorePages() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }
}

package com.lorrefen.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Shared contract of AmazingAdapter and AmazingCursorAdapter. It extends OnScrollListener so the
 * adapter can be set as the list's scroll listener to update the pinned header.
 */
public interface AmazingAdapterInterface extends AbsListView.OnScrollListener {
	
	public void setHasMorePagesListener(HasMorePagesListener hasMorePagesListener);
	public void setInitialPage(int initialPage);
	public void resetPage();
	public void nextPage();
	/**
	 * The page is the one to load; the second argument is the position of the last row.
	 */
	public void onNextPageRequested(int page, int totalItemsCount);	
	public void notifyNoMorePages();
	public void notifyMayHaveMorePages();
	public BaseAdapter getAdapter();

	/**
	 * Return the pinned header state for the given position in the list.
	 * 
	 * @param position The position for which to determine the header state.
	 * @return {@link AmazingAdapter#PINNED_HEADER_GONE} if the header should be gone,
	 * 	{@link AmazingAdapter#PINNED_HEADER_VISIBLE} if the header should be visible,
	 * 	{@link AmazingAdapter#PINNED_HEADER_PUSHED_UP} if the header should be visible but pushed up by the following header.
	 */
	public int getPinnedHeaderState(int position);
	
	public void bindSectionHeader(View target, int position, boolean visible);
	public void configurePinnedHeader(View header, int position, int alpha);
	
	public View getAmazingView(int position, View convertView, ViewGroup parent);
	public int getPositionForSection(int section);
	public int getSectionForPosition(int position);
	public Object[] getSections();
	
	/**
	 * Called when automatic paging is switched off or back on.
	 */
	public static interface HasMorePagesListener{
		public void noMorePages();
		public void mayHaveMorePages();
	}

}

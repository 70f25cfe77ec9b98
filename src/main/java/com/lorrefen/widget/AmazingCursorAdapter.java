package com.lorrefen.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

/**
 * Cursor-backed list adapter with pinned section headers and paging.
 */
public abstract class AmazingCursorAdapter extends CursorAdapter implements SectionIndexer, AmazingAdapterInterface{
	
	/**
	 * The same values as the AmazingAdapter constants, so either adapter's states mean the same to
	 * the list.
	 */
	public final static int PINNED_HEADER_GONE = 0;
	public final static int PINNED_HEADER_VISIBLE = 1;
	public final static int PINNED_HEADER_PUSHED_UP = 2;
	
	public static final String TAG = AmazingCursorAdapter.class.getSimpleName();
	
	HasMorePagesListener hasMorePagesListener;
	int page = 1;
	int initialPage = 1;
	boolean automaticNextPageLoading = false;
	/**
	 * True while the list is scrolling; it gates automatic next-page requests.
	 */
	private boolean mIsTrack = false;

	public AmazingCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void setHasMorePagesListener(HasMorePagesListener hasMorePagesListener){
		this.hasMorePagesListener = hasMorePagesListener;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		
		// A negative position or an empty cursor hides the pinned header.
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		
		// The header is pushed up on the last row before the next section; -1 means no next
		// section.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		} else {
			return PINNED_HEADER_VISIBLE;
		}
		
	}

	@Override
	public void setInitialPage(int initialPage){
		this.initialPage = initialPage;
	}
	
	@Override
	public void resetPage(){
		this.page = this.initialPage;
	}
	
	@Override
	public void nextPage(){
		this.page = this.page + 1;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		Log.d(TAG,"onScroll() firstVisibleItem: "+firstVisibleItem+" visibleItemCount: "+visibleItemCount+" totalItemCount: "+totalItemCount);
		
		if(view instanceof AmazingListView){
			AmazingListView amazingListView = ((AmazingListView)view);
			amazingListView.configureHeaderView(firstVisibleItem);
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d(TAG, "onScrollStateChanged() scrollState: " + scrollState);

		// A scroll state of 0 is SCROLL_STATE_IDLE; any other state counts as scrolling.
		if (scrollState != SCROLL_STATE_IDLE)
		{
			mIsTrack = true;
		}
		else
		{
			mIsTrack = false;
		}
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		// The row comes from CursorAdapter's newView/bindView, so getAmazingView is never called
		// by this class.
		View res = super.getView(position, convertView, parent);
		
		// Unlike AmazingAdapter, a page is requested only while the list is scrolling. A last row
		// bound at rest, such as in a short list filling the screen, triggers nothing.
		if(position == getCount()-1 && automaticNextPageLoading && mIsTrack){
			onNextPageRequested(page+1, position);
		}
		
		int section = getSectionForPosition(position);
		// True only for the first row of its section.
		bindSectionHeader(res, position, getPositionForSection(section)==position);
		
		return res;
		
	}
	
	@Override
	public void notifyNoMorePages(){
		this.automaticNextPageLoading = false;
		if(hasMorePagesListener!=null){
			hasMorePagesListener.noMorePages();
		}
	}
	
	@Override
	public void notifyMayHaveMorePages(){
		this.automaticNextPageLoading = true;
		if(hasMorePagesListener!=null){
			hasMorePagesListener.mayHaveMorePages();
		}
	}
	
	@Override
	public BaseAdapter getAdapter() {
		return this;
	}

	/**
	 * Bind the section header for the given position in the list.
	 * 
	 * Called from {@link #getView} for every item view.
	 * 
	 * @param target The item view where the section header is shown.
	 * @param position The position of the item in the list.
	 * @param visible Whether the item is the first of its section, so its section header should be shown.
	 */
	public abstract void bindSectionHeader(View target, int position, boolean visible);
	
	/**
	 * Configure the pinned header view, e.g. to implement animations.
	 * 
	 * @param header The pinned header view.
	 * @param position The position of the first visible item in the list.
	 * @param alpha The alpha value used for fading the pinned header in or out.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
	
	public abstract void onNextPageRequested(int page, int totalItemsCount);
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);
	public abstract int getPositionForSection(int section);
	public abstract int getSectionForPosition(int position);
	public abstract Object[] getSections();

}

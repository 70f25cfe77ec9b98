package com.lorrefen.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.lorrefen.util.log.Logger;

/**
 * Base list adapter with pinned section headers and automatic paging. Registered as the list's
 * scroll listener, it drives AmazingListView's header.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AmazingAdapterInterface {
	
	public final static int PINNED_HEADER_GONE = 0;
	public final static int PINNED_HEADER_VISIBLE = 1;
	public final static int PINNED_HEADER_PUSHED_UP = 2;
	public static final String TAG = "AmazingAdapter";
	
	HasMorePagesListener hasMorePagesListener;
	/**
	 * The page starts at 1; resetPage returns it to initialPage, not to 1.
	 */
	int page = 1;
	int initialPage = 1;
	boolean automaticNextPageLoading = false;

	@Override
	public void setHasMorePagesListener(HasMorePagesListener hasMorePagesListener){
		this.hasMorePagesListener = hasMorePagesListener;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		
		// A negative position or an empty list hides the pinned header.
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		
		//获取当前position所在的section
		int section = getSectionForPosition(position);
		//获取下一个section的第一个position
		int nextSectionPosition = getPositionForSection(section + 1);
		Logger.i("header state position: " + position + " nextsection: " + nextSectionPosition);
		
		// If section 1 starts at position 10, position 9 returns PUSHED_UP so the next header
		// pushes the current one off. A -1 from getPositionForSection means there is no next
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
		// No upper bound; the page is advanced only when a caller invokes this.
		this.page = this.page + 1;
	}
	
	public int getCurPage() {
		return page;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		Log.d(TAG,"onScroll() firstVisibleItem: "+firstVisibleItem+" visibleItemCount: "+visibleItemCount+" totalItemCount: "+totalItemCount);
		
		// Only an AmazingListView repositions its header; other lists get no header update.
		if(view instanceof AmazingListView){
			AmazingListView amazingListView = ((AmazingListView)view);
			amazingListView.configureHeaderView(firstVisibleItem);
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Final so paging and header binding always run; subclasses supply rows through
	 * getAmazingView.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View res = getAmazingView(position, convertView, parent);
		
		// With 20 items, binding position 19 calls onNextPageRequested(page + 1, 19). It fires on
		// every bind of the last row while loading is on, and page itself is not advanced here.
		if(position == getCount()-1 && automaticNextPageLoading){
			onNextPageRequested(page+1, position);
		}
		
		int section = getSectionForPosition(position);
		// True only when this position is the first of its section.
		bindSectionHeader(res, position, getPositionForSection(section)==position);
		
		return res;

	}
	
	@Override
	public void notifyNoMorePages(){
		// Automatic loading is turned off before the listener hears of it.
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

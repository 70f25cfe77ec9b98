/*
 * Shows one tab of a video browser in one of two modes chosen when newInstance is called: a
 * suggestion page grouped into titled sections, or a channel page with category, location and year
 * filter rows and paged loading. Loading follows one path in both modes. An AsyncTask clears the
 * local tables when a full reload is due, fetches text through HttpTools and hands it to a parser
 * that returns a BaseData result. On the UI thread the adapter then re-reads its rows from the
 * local data inside notifyDataSetChanged. The chosen filters live in mSelectParams, and a
 * timestamp stored in preferences for each tab index lets onResume decide whether the page is
 * stale. onCreate must run before onViewCreated, which looks up the views, attaches listeners and
 * starts the first load for the mode.
 */
package com.lorrefen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrefen.R;
import com.lorrefen.base.BaseFragment;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.base.SingleFragmentHelper;
import com.lorrefen.bitmap.ImageDownLoader;
import com.lorrefen.bitmap.ImageDownloaderFactory;
import com.lorrefen.constants.Const;
import com.lorrefen.data.BaseData;
import com.lorrefen.data.ChannelGroupData;
import com.lorrefen.data.CursorGroupData;
import com.lorrefen.data.VideoInfo;
import com.lorrefen.data.VideoPairContainer;
import com.lorrefen.data.parser.ChannelParser;
import com.lorrefen.data.parser.FollowPushParser;
import com.lorrefen.data.parser.SuggestionParser;
import com.lorrefen.db.BaseContentProvider;
import com.lorrefen.db.table.ChannelTable;
import com.lorrefen.db.table.SuggestItemTable;
import com.lorrefen.db.table.SuggestTable;
import com.lorrefen.http.HttpTools;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.net.NetUtils;
import com.lorrefen.util.pref.PrefHelper;
import com.lorrefen.util.string.StringUtil;
import com.lorrefen.util.string.ViewStringUtil;
import com.lorrefen.util.sys.SystemUtils;
import com.lorrefen.widget.AmazingAdapter;
import com.lorrefen.widget.AmazingListView;
import com.lorrefen.widget.CustomToast;
import com.lorrefen.widget.TouchEventHandler;
import com.lorrefen.widget.pullrefresh.PullToRefreshAmazingListView;
import com.lorrefen.widget.pullrefresh.PullToRefreshBase;
import com.lorrefen.widget.pullrefresh.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the hosting MainActivity's TouchEventHandler for channel tabs, so touches outside the
 * filter panel can close it.
 */
public final class TestFragment 
extends BaseFragment 
implements TouchEventHandler {

	private static final String TAG="TestFragment";
	/**
	 * onResume compares this against the stored refresh time. 60*60*1000*12 = 43,200,000 ms, which
	 * still fits in an int before it is widened to long.
	 */
	private static long 
	//12 hours
	REFRESH_INTERVAL = 60 * 60 * 1000 * 12;
	//填充布局标识符
	private int mLayoutId = -1;
	//当前所在位置
	private int mIndex = -1;
	/**
	 * Server channel id worked out from mIndex in onViewCreated (index 1→1, 2→0, 3→3, 4→4). Filter
	 * taps and page requests send this id, not mIndex.
	 */
	private int mChannelId = -1;
	/**
	 * Text passed to newInstance, returned by getTitle and saved across state restores.
	 */
	private String mTitle = "";
	
	private View mLayoutView;
	/**
	 * onCreate restores the other saved keys only when this key is present, so it also marks a
	 * saved state written by this class.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Page size for the follows request that onResume starts; channel paging uses
	 * Const.CHANNEL_PAGE_SIZE instead.
	 */
	private static final int PER_PAGE_SIZE=10;
	
	//只有频道栏才有该变量
	PullToRefreshAmazingListView mChannelPullToRefreshList;
	/**
	 * The channel list and adapter are assigned only in channel mode, yet GetChannelTask and
	 * PullRefreshGetChannelTask call the adapter without a null check, so those tasks must run
	 * only in that mode.
	 */
	AmazingListView mChannelList;
	AmazingAdapter mChannelAdapter;
	//只有推荐栏才有该变量
	PullToRefreshAmazingListView mSuggestPullToRefreshList;
    AmazingListView mSuggestList;
    /**
     * Stays null until onViewCreated finds local suggestion rows or GetSuggestTask finishes;
     * PullRefreshGetSuggestTask and GetFollowsTask call it once it exists.
     */
    SectionComposerAdapter mSuggestAdapter;
    
    /**
     * Application context, set again in onViewCreated. Background work and the content resolver
     * use it, so they do not depend on the activity's lifetime.
     */
    private Context mApplicationContext;
    //mImageLoader读取网络资源与加载
    Bitmap mDefaultBmp = null;
    /**
     * Created in onCreate with mDefaultBmp as the placeholder image, then shared by both adapters
     * for every thumbnail.
     */
    ImageDownLoader mImageLoader = null;
    
	/**
	 * Set by newInstance and restored from saved state. onViewCreated builds views only for
	 * STATE_SUGGEST and STATE_CHANNEL, so other values leave the fragment empty.
	 */
	private int mState = STATE_IDLE;
	/**
	 * These values are also passed to MainActivity.switchToPage from section header clicks in the
	 * suggestion adapter.
	 */
	public static final int STATE_IDLE = -1;
	public static final int STATE_SUGGEST = 1;
	public static final int STATE_CHANNEL = 2;
	public static final int STATE_FOLLOWS = 3;
	public static final int STATE_RECORDS = 4;
	
	/**
	 * Both modes look up the same view ids for the no-network and no-content indicators. The task
	 * callbacks toggle them as a pair, so at most one of the two shows after a failed load.
	 */
	private View mNoNetLayout;
	private Button mNoNetRetry;
	private View mNoContentLayout;
	private TextView mNoContentText;
	
	/**
	 * Set to true by onResume when the page is stale. Only the completion of GetChannelTask or
	 * GetSuggestTask sets it back to false, so once set it stays set across resumes until one of
	 * them finishes.
	 */
	private boolean isNeedFresh = false;
	/**
	 * Combined with mIndex into a preference key, for example "PREF_KEY_REFRESH_INDEX_2" for index
	 * 2, so each tab keeps its own last-refresh time.
	 */
	private String freshKeyPrefix = "PREF_KEY_REFRESH_INDEX_";
	
	/**
	 * A new task is created for each run, because an AsyncTask can execute only once. The previous
	 * one is cancelled first, so only the newest full load updates the views.
	 */
	private GetChannelTask mGetChannelTask = new GetChannelTask();
	private GetSuggestTask    mGetSuggestTask = new GetSuggestTask();
	//分页获取的progressLayout
	private View mProgressLayout;
	
	//频道栏按钮
	private Button mBtnCategory;
	/**
	 * Filter panel views, assigned only in channel mode. mScrollYear and mSelectDivider2 are
	 * hidden for index 4, which has no year row.
	 */
	private View mSelectLayout;
	private LinearLayout mSelectCategory;
	private LinearLayout mSelectLocation;
	private LinearLayout mSelectYears;
	private HorizontalScrollView mScrollYear;
	private View mSelectDivider2;
	
	/**
	 * One slot per filter row: 0 category, 1 location, 2 years. Each slot holds the label sent to
	 * the server and the view id drawn as selected.
	 */
	private SelectedInfo mSelectParams[] = new SelectedInfo[3];
	
	//当前模板文本内容
	private String mContent = "???";

	/**
	 * Values are written straight into the fields rather than into fragment arguments, so
	 * onSaveInstanceState must save them for a rebuilt fragment.
	 */
	public static TestFragment newInstance(String content,int index,int layoutId,int state) {
		Logger.i(TAG, "newInstance index:" + index + ", layoutid" + layoutId);
		TestFragment testFragment= new TestFragment();
		testFragment.mIndex = index;
		testFragment.mLayoutId = layoutId;
		testFragment.mState = state;
		testFragment.mTitle = content;
		
		// Builds mContent from 20 copies of content separated by spaces, then drops the trailing
		// space. "A" gives 39 characters; an empty content leaves 19 spaces.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}
		builder.deleteCharAt(builder.length() - 1);
		testFragment.mContent = builder.toString();
		
		return testFragment;
	}
	
	
	public String getTitle(){
		return mTitle;
	}

    //重新初始化相应的参数，并且获取数据
  	public void resetSelect(int pos){
  		// Called by the host to reload a page. pos 0 reloads suggestions; any other value reloads
  		// the channel page for this fragment's mIndex.
  		Logger.i(TAG, "##############################resetSelect pos: " + pos);
  		// The indicator is set before the request starts. GetSuggestTask sets it again once the
  		// result arrives.
  		if(pos == 0){	//先判断终端是否有网络，若无则告诉用户网络未连接
  			if (NetUtils.checkNetwork(mApplicationContext)) {
  				mNoNetLayout.setVisibility(View.GONE);
  			} else {
  				mNoNetLayout.setVisibility(View.VISIBLE);
  			}

  			// cancel(false) lets a running background fetch finish, but AsyncTask then skips
  			// onPostExecute for it, so only the new task updates the list.
  			if (mGetSuggestTask != null) {
  				mGetSuggestTask.cancel(false);
  			}
  			mGetSuggestTask = new GetSuggestTask();
  			mGetSuggestTask.execute(new Void[] {});
  		}else{
  			//根据页面位置换算频道id
  			int id = 1;
  	    	// The same index-to-channel mapping as onViewCreated. Any index other than 1 to 4
  	    	// keeps channel 1.
  	    	if (mIndex == 1) {
  	    		id = 1;
  	    	} else if (mIndex == 2) {
  	    		id = 0;
  	    	} else if (mIndex == 3) {
  	    		id = 3;
  	    	} else if (mIndex == 4) {
  	    		id = 4;
  	    	}
  	    	//获取搜索框内容
  	    	String searchKey = ((MainActivity) getActivity()).getSearchKey();
  	    	// A search key from the activity replaces only the location label. mResId is left as
  	    	// it was, and the row is re-highlighted by matching text instead.
  	    	if (!TextUtils.isEmpty(searchKey)) {
  	    		mSelectParams[1].mName = searchKey;
  	    		setSelectLocationSelected(searchKey);
  	    	}
  	    	// cancel(true) may interrupt the running fetch. Page 1 is then requested with
  	    	// clearDatabase true, so the channel's rows are deleted before the new ones arrive.
  	    	if (mGetChannelTask != null) {
  	    		mGetChannelTask.cancel(true);
  	    	}
  	    	mGetChannelTask = new GetChannelTask();
  	    	mProgressLayout.setVisibility(View.VISIBLE);
  	    	mGetChannelTask.execute(id,
  	    			mSelectParams[0].mName, mSelectParams[1].mName, mSelectParams[2].mName,
  	    			1, Const.CHANNEL_PAGE_SIZE, true);
  	    	//重置查询按键，清除查询码
  	    	((MainActivity) getActivity()).clearFromSuggestion();
      		((MainActivity) getActivity()).clearSearchKey();
  		}
  	}
  	
	//Fragment初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the saved fields before anything reads them. onCreateView needs mLayoutId, and
		// onViewCreated branches on mState and mIndex.
		super.onCreate(savedInstanceState);
		mApplicationContext = getActivity().getApplicationContext();
		
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
			mIndex = savedInstanceState.getInt("TestFragment:Index");
			mLayoutId = savedInstanceState.getInt("TestFragment:LayoutId");
			mState = savedInstanceState.getInt("TestFragment:State");
			mTitle = savedInstanceState.getString("TestFragment:Title");
		}

		// Decoded once per fragment and handed to the image loader as the placeholder for
		// thumbnails that have not loaded yet.
		mDefaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_default_bg);
		mImageLoader = ImageDownloaderFactory.getImageDownLoader(mApplicationContext, mDefaultBmp);
		
		//init
		//全部 R.id.select_quanbu
		mSelectParams[0] = new SelectedInfo("全部",R.id.select_quanbu);
		// All three filter slots start with the same default label and the same view id.
		// resetSelect, onViewCreated and the tasks read these slots, so they must be filled here,
		// before any of them run.
		mSelectParams[1] = new SelectedInfo("全部",R.id.select_quanbu);
		mSelectParams[2] = new SelectedInfo("全部",R.id.select_quanbu);
		
		Logger.i(TAG, "onCreate() state: " + mState + " index: " + mIndex);
	}
	
	//whole Fragment destroy
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt a fetch in progress, and AsyncTask skips onPostExecute for
		// cancelled tasks, so neither callback touches views after the fragment is destroyed.
		if (mGetChannelTask != null) {
			mGetChannelTask.cancel(true);
		}
		if (mGetSuggestTask != null) {
			mGetSuggestTask.cancel(true);
		}
	}
	
	//fragment destory
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	  }
	
	//create View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView() state: " + mState + " index: " + mIndex);
		// mLayoutId comes from newInstance or the saved state. attachToRoot is false because the
		// fragment manager adds the view to its container.
		View layout = inflater.inflate(mLayoutId, container, false);
		mLayoutView = layout;
		return layout;
	}

	//create View
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Refreshed here as well as in onCreate, because the listeners created below capture this
		// field.
		mApplicationContext = getActivity().getApplicationContext();
		Logger.i(TAG, "onViewCreated() state: " + mState + " index: " + mIndex);
		// Suggestion mode looks up its views, sets pull-to-refresh and a retry listener, then
		// either builds the adapter from local rows or starts the first fetch.
		if (mState == STATE_SUGGEST) {
			mSuggestPullToRefreshList = (PullToRefreshAmazingListView) view.findViewById(R.id.lsComposer);
			mNoNetLayout = view.findViewById(R.id.no_network_indicator);
			mNoNetRetry = (Button) view.findViewById(R.id.no_network_retry);
			mNoContentLayout = view.findViewById(R.id.no_content_layout);
			mNoContentText = (TextView) view.findViewById(R.id.no_conent_text);
			// The no-content text differs by mode: this one asks the user to try again later,
			// while the channel mode's text asks them to change the filters.
			mNoContentText.setText("没有得到结果，稍后再试试！");
			mProgressLayout = view.findViewById(R.id.progress_layout);

			//set the PullToRefreshListener's onRefresh
			mSuggestPullToRefreshList.setOnRefreshListener(new OnRefreshListener<AmazingListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<AmazingListView> refreshView) {
					//update lastupdatetime label
					String label = DateUtils.formatDateTime(mApplicationContext, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// The label shows the current time and is set before the request, so it marks
					// when the refresh started.
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					boolean isNetworkOk = NetUtils.checkNetwork(mApplicationContext);
					if (isNetworkOk) { //if network is available
						//if no local data,set mProgressLayout
						int count = suggestDataCount();
						// The progress layout shows only when the list is empty; with rows
						// present, the pull-to-refresh header is the only indicator.
						if(count < 1){
							mProgressLayout.setVisibility(View.VISIBLE);
						}
						PullRefreshGetSuggestTask pullRefreshGetSuggestTask = new PullRefreshGetSuggestTask();
						pullRefreshGetSuggestTask.execute();
					} else {//if network is not available and has no local data
						int count = suggestDataCount();
						if (count < 1) {
							// With no network, an empty page shows the no-network layout, while a
							// page that has rows keeps them and shows a toast.
							mNoNetLayout.setVisibility(View.VISIBLE);
						} else {
							//显示一个网络不可用的toast
							CustomToast.show(mApplicationContext, "网络不可用");
						}
						//延时结束刷新状态
						mSuggestPullToRefreshList.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Ends the refresh after a 1000 ms delay, so the header stays
								// visible briefly even though no request was made.
								mSuggestPullToRefreshList.onRefreshComplete();
							}
						}, 1000);
					}
				}
			});
			// In suggestion mode the whole no-network layout acts as the retry target, unlike the
			// channel mode, which listens on the retry button.
			mNoNetLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PullRefreshGetSuggestTask pullRefreshGetSuggestTask = new PullRefreshGetSuggestTask();
					pullRefreshGetSuggestTask.execute();
				}
			});
	        // Set the adapter
			mSuggestList = mSuggestPullToRefreshList.getRefreshableView();
			mSuggestList.setDivider(null);
			//获取推荐表的条目计数，==0则表示是首次执行
			int count = suggestDataCount();
			// An empty suggest table means no data is stored yet: the network indicator is set,
			// the refresh time is recorded and a full fetch starts. The adapter is created only
			// when that fetch completes.
			if ( count < 1) {
				if (NetUtils.checkNetwork(mApplicationContext)) {
					mNoNetLayout.setVisibility(View.GONE);
				} else {
					mNoNetLayout.setVisibility(View.VISIBLE);
				}
				//reset fresh time
				PrefHelper.putLong(mApplicationContext, freshKeyPrefix + mIndex, System.currentTimeMillis());
				if (mGetSuggestTask != null) {
					mGetSuggestTask.cancel(false);
				}
				mGetSuggestTask = new GetSuggestTask();
				mGetSuggestTask.execute();
			} else { 
				// Children such as the thumbnails and titles carry their own click listeners, so
				// the list lets them take focus and is not clickable itself.
				mSuggestList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				//disable listview click ,otherwise the onItemClick to be called
				mSuggestList.setClickable(false);
				//set adapter
				mSuggestList.setAdapter(mSuggestAdapter = new SectionComposerAdapter(mApplicationContext,getActivity()));
				mSuggestAdapter.notifyDataSetChanged();
				((MainActivity) getActivity()).hideLauncherBackground();
			}
		} else if (mState == STATE_CHANNEL) {
			mNoNetLayout = view.findViewById(R.id.no_network_indicator);
			mNoNetRetry = (Button) view.findViewById(R.id.no_network_retry);
			mNoContentLayout = view.findViewById(R.id.no_content_layout);
			mNoContentText = (TextView) view.findViewById(R.id.no_conent_text);
			// Channel mode builds the filter rows from typed array resources chosen by mIndex,
			// attaches their listeners, restores the highlight from mSelectParams, then loads from
			// the database or the server.
			mNoContentText.setText("没有得到结果，重新筛选试试！");
			
			mBtnCategory = (Button) view.findViewById(R.id.btn_category);
			mSelectLayout = view.findViewById(R.id.select_layout);
			mProgressLayout = view.findViewById(R.id.progress_layout);
			mSelectCategory = (LinearLayout) mSelectLayout.findViewById(R.id.select_category_layout);
			mSelectLocation = (LinearLayout) mSelectLayout.findViewById(R.id.select_location_layout);
			mSelectYears = (LinearLayout) mSelectLayout.findViewById(R.id.select_years_layout);
			
			mScrollYear = (HorizontalScrollView) mSelectLayout.findViewById(R.id.scroll_movie_years);
			mSelectDivider2 = mSelectLayout.findViewById(R.id.divider2);
			
			int id = 1;
			// Each index gets its own category and location arrays; the year arrays are shared by
			// indexes 1 to 3. Index 4 hides the year row and its divider instead of filling it.
			if (mIndex == 1) {
				id = 1;
				this.resetChannelLayout(mSelectCategory,
						R.array.channel_select_tv_category_id, R.array.channel_select_tv_category_name);
				this.resetChannelLayout(mSelectLocation,
						R.array.channel_select_tv_location_id, R.array.channel_select_tv_location_name);
				this.resetChannelLayout(mSelectYears,
						R.array.channel_select_moive_years_id, R.array.channel_select_movie_years_name);
				
			} else if (mIndex == 2) {
				id = 0;
				this.resetChannelLayout(mSelectCategory,
						R.array.channel_select_movie_category_id, R.array.channel_select_movie_category_name);
				this.resetChannelLayout(mSelectLocation,
						R.array.channel_select_movie_location_id, R.array.channel_select_movie_location_string);
				this.resetChannelLayout(mSelectYears,
						R.array.channel_select_moive_years_id, R.array.channel_select_movie_years_name);
				
			} else if (mIndex == 3) {
				id = 3;
				this.resetChannelLayout(mSelectCategory,
						R.array.channel_select_cartoon_category_id, R.array.channel_select_cartoon_category_name);
				this.resetChannelLayout(mSelectLocation,
						R.array.channel_select_cartoon_location_id, R.array.channel_select_cartoon_location_name);
				this.resetChannelLayout(mSelectYears,
						R.array.channel_select_moive_years_id, R.array.channel_select_movie_years_name);
				
			} else if (mIndex == 4) {
				id = 4;
				this.resetChannelLayout(mSelectCategory,
						R.array.channel_select_zongyi_category_id, R.array.channel_select_zongyi_category_name);
				this.resetChannelLayout(mSelectLocation,
						R.array.channel_select_zongyi_location_id, R.array.channel_select_zongyi_location_name);
				mScrollYear.setVisibility(View.GONE);
				mSelectDivider2.setVisibility(View.GONE);
			}
			//将相应的touch设计传给getactivity
			((MainActivity)getActivity()).setTouchEventHandler(mIndex, this);
			// Lets MainActivity route touch events for this page index to onTouchEvent, which
			// closes the filter panel.
			Log.i(TAG, "channelId : " + id);
			// cid is a final copy for the anonymous listeners below; mChannelId serves the inner
			// classes that read the field later.
			final int cid = id;
			mChannelId = id;
			mChannelPullToRefreshList = (PullToRefreshAmazingListView) view.findViewById(R.id.lsComposer);
			mChannelPullToRefreshList.setOnRefreshListener(new OnRefreshListener<AmazingListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<AmazingListView> refreshView) {
					//update lastupdatetime label
					String label = DateUtils.formatDateTime(mApplicationContext, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					boolean isNetworkOk = NetUtils.checkNetwork(mApplicationContext);

					// Pull to refresh always requests page 1 with clearDatabase true, using the
					// filters chosen at the moment of the pull.
					if (isNetworkOk) { //if network is available
						//if no local data,set mProgressLayout
						int count = channelDataCount(cid);
						if(count < 1){
							mProgressLayout.setVisibility(View.VISIBLE);
						}
						PullRefreshGetChannelTask pullRefreshGetChannelTask = new PullRefreshGetChannelTask();
						pullRefreshGetChannelTask.execute(cid, 
								mSelectParams[0].mName,mSelectParams[1].mName, mSelectParams[2].mName,
								1, Const.CHANNEL_PAGE_SIZE, true);
					} else { //if network is not available and has no local data
						int count = channelDataCount(cid);
						if (count < 1) {
							mNoNetLayout.setVisibility(View.VISIBLE);
						} else {
							//显示一个网络不可用的toast
							CustomToast.show(mApplicationContext, "网络不可用");
						}
						//延时结束刷新状态
						mChannelPullToRefreshList.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mChannelPullToRefreshList.onRefreshComplete();
							}
						}, 1000);
					}
				}
			});
			// Retries with the current filters through the pull-refresh task. That task also
			// completes the refresh header, even when no pull started it.
			mNoNetRetry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PullRefreshGetChannelTask pullRefreshGetChannelTask = new PullRefreshGetChannelTask();
					pullRefreshGetChannelTask.execute(cid, 
							mSelectParams[0].mName,mSelectParams[1].mName, mSelectParams[2].mName,
							1, Const.CHANNEL_PAGE_SIZE, true);
					
				}
			});
			mChannelList = mChannelPullToRefreshList.getRefreshableView();
			// enable pagination
			LayoutInflater lLayoutInflater = getActivity().getLayoutInflater();
			// The inflated footer is the list's loading view for pagination; the adapter is
			// created with the channel id so it reads only that channel's rows.
			View lFooterView = lLayoutInflater.inflate(R.layout.loading_view, null);
			mChannelList.setLoadingView(lFooterView);
			mChannelList.setAdapter(mChannelAdapter = new PaginationComposerAdapter(getActivity().getApplicationContext(),id));
			
			mBtnCategory.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the button's selected state and the filter panel together.
					// onTouchEvent clears both when a touch falls outside the panel area.
					if(v.isSelected()){
						v.setSelected(false);
						mSelectLayout.setVisibility(View.GONE);
					}else{
						v.setSelected(true);
						mSelectLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			
			// Must follow resetChannelLayout, because only the child views present at this moment
			// receive a listener.
			this.setupSelectListener(mSelectCategory, mSelectCategoryListener);
			this.setupSelectListener(mSelectLocation, mSelectLocationListener);
			this.setupSelectListener(mSelectYears, mSelectYearsListener);
			
			//初始化选择中的状态
			this.initSelectedState();
			// With no stored rows, the indicator and progress are set and a full page-1 load
			// starts; otherwise the stored rows are shown at once.
			int count = channelDataCount(id);
			if (count < 1) {
				if (NetUtils.checkNetwork(mApplicationContext)) {
					mNoNetLayout.setVisibility(View.GONE);
					mProgressLayout.setVisibility(View.VISIBLE);
				} else {
					mNoNetLayout.setVisibility(View.VISIBLE);
				}
				//重置数据更新时间和标记
				PrefHelper.putLong(mApplicationContext, freshKeyPrefix + mIndex, System.currentTimeMillis());
				if (mGetChannelTask != null) {
					mGetChannelTask.cancel(true);
				}
				Logger.i(TAG, "%%%%%%%%%%%%%%%%run: " + this.mSelectParams[0].mName + " " + mSelectParams[1].mName + " " + mSelectParams[2].mName);
				mGetChannelTask = new GetChannelTask();
				mGetChannelTask.execute(id,
						mSelectParams[0].mName, mSelectParams[1].mName, mSelectParams[2].mName,
						1, Const.CHANNEL_PAGE_SIZE, true);
			} else {
				mChannelAdapter.notifyDataSetChanged();
				// A stored count of at least one full page means more pages may exist, so paging
				// stays enabled; fewer rows leave the adapter's paging state as it was.
				if (count >= Const.CHANNEL_PAGE_SIZE) {
					mChannelAdapter.notifyMayHaveMorePages();
				}
			}
		}
	}
	
	//fragment自身的每次resume
	@Override
	public void onResume() {
		Logger.i(TAG, "onResume: Fragment " + mTitle);
		super.onResume();
		// A missing key returns -1, which counts as stale. Otherwise the page is stale when more
		// than REFRESH_INTERVAL has passed; for example 13 hours is 46,800,000 ms, above
		// 43,200,000, so a refresh is triggered.
		Long lastUpdteTime = PrefHelper.getLong(mApplicationContext, freshKeyPrefix + mIndex, -1L);
		Long nowTime = System.currentTimeMillis();
		//if has not FRESH_KEY or has but > REFRESH_INTERVAL
		if (lastUpdteTime < 0) {
			isNeedFresh = true;
		} else {
			if (nowTime - lastUpdteTime > REFRESH_INTERVAL ) {
				isNeedFresh = true;
			}
		}
		Logger.d(TAG, "&&& last update time is: " + new Date(lastUpdteTime).toString() + "isNeedFresh: " + isNeedFresh);
		// A stale page is shown as refreshing through its pull-to-refresh list, with the header
		// label set to the current time first.
		if (isNeedFresh) {
			String label = DateUtils.formatDateTime(mApplicationContext, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			if (mState == STATE_SUGGEST) {
				mSuggestPullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mSuggestPullToRefreshList.setRefreshing();
			} else if (mState == STATE_CHANNEL) {
				mChannelPullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mChannelPullToRefreshList.setRefreshing();
			}
		} else {
			// Only index 0 reacts to the follow-changed flag, and only when the page is not stale.
			// The flag is read here but not cleared.
			boolean isFollowsChanged = PrefHelper.getBoolean(mApplicationContext, "pref_key_follow_changed", false);
			if (mIndex == 0 && isFollowsChanged) {
				new GetFollowsTask().execute(1, PER_PAGE_SIZE);
			}
		}
		
	}
	
	//***************variable Counter***************
	private int suggestDataCount(){
		// Counts every row in the suggest table, and 0 when the query returns no cursor. Callers
		// treat 0 as having no local data.
		String selection = null;
		String[] selectionArgs = new String[]{};
		String[] projection = new String[]{};
		Cursor cursor = mApplicationContext.getContentResolver().query(SuggestTable.URL, projection, selection, selectionArgs, null);
		int count = 0;
        if (null != cursor) {
        	count = cursor.getCount();
        	cursor.close();
        }
		return count;
	}
	
	//***********计算当前频道在数据库中的条目数***********
	private int channelDataCount(int id){
		// Turns the channel id into the category value stored in the channel table: 0 movie, 1 tv,
		// 3 cartoon, 4 zongyi. Any other id falls back to "tv".
		String pid = "tv";
		switch (id) {
		case 0:
			pid = "movie";
			break;
		case 1:
			pid = "tv";
			break;
		case 3:
			pid = "cartoon";
			break;
		case 4:
			pid = "zongyi";
		}
    	String where = "category=?";
    	String[] bindArgs = new String[]{pid};
    	String[] projection = new String[]{};
    	Cursor cursor = mApplicationContext.getContentResolver().query(ChannelTable.URL, 
    			projection, where, bindArgs, null);
    	
    	// The cursor is read only for its row count and then closed; a null cursor counts as 0
    	// rows.
    	int count = 0;
    	if (null != cursor) {
    		count = cursor.getCount();
    	}
    	if (null != cursor) {
    		cursor.close();
    	}
    	
    	return count;
	}

	
	//这个选择过滤项进入函数这边，确保每次都是重建
	private void resetChannelLayout(LinearLayout linearLayout,int res_ids,int res_names){
		// Removing the old children first means repeated calls rebuild the row instead of
		// appending duplicates.
		linearLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		TypedArray ids = getResources().obtainTypedArray(res_ids);
		TypedArray names = getResources().obtainTypedArray(res_names);
		
		//size 
		int len = ids.length();
		for (int i = 0; i < len; i++) {
			View layoutView = inflater.inflate(R.layout.channel_select_item_textview, linearLayout, false);
			//ids is relative resource id
			layoutView.setId(ids.getResourceId(i, 0));
			TextView textView = (TextView)layoutView.findViewById(R.id.channel_select_text);
			LinearLayout.LayoutParams realLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			//set right margin
			realLayoutParams.rightMargin = (int) (getActivity().getResources().getDimension(R.dimen.channel_select_text_margin_left) * SystemUtils.getDeivceDensity(getActivity()));
			textView.setText(names.getString(i));
			//set textColor to white
			textView.setTextColor(Color.WHITE);
			linearLayout.addView(layoutView,realLayoutParams);
		}
		// TypedArrays must be recycled after use, which is why both are released once the loop
		// ends.
		ids.recycle();
		names.recycle();
	}
	
	//frame select frame init action 
	private void clearLayoutChildSelect(ViewGroup viewGroup){
		// Works on direct children only; a null group is ignored, so this can run before the rows
		// exist.
		if (viewGroup != null) {
			int len = viewGroup.getChildCount();
			for (int i = 0; i < len; i++) {
				View view = viewGroup.getChildAt(i);
				if (view != null) {
					view.setSelected(false);
				}
			}
		}
	}
	
	//初始化选择的参数
	private void initSelectedState(){
		//category
		this.clearLayoutChildSelect(mSelectCategory);
		// Each row is cleared, then the child whose id matches its slot's mResId is selected. If
		// no child has that id, the row shows no selection.
		View selectView = mSelectCategory.findViewById(mSelectParams[0].mResId);
		if (selectView != null) {
			selectView.setSelected(true);
		}
		//location
		this.clearLayoutChildSelect(mSelectLocation);
		selectView = mSelectLocation.findViewById(mSelectParams[1].mResId);
		if (selectView != null) {
			selectView.setSelected(true);
		}
		//years
		this.clearLayoutChildSelect(mSelectYears);
		selectView = mSelectYears.findViewById(mSelectParams[2].mResId);
		if (selectView != null) {
			selectView.setSelected(true);
		}
	}
	//********************init layout**********************
	private void setupSelectListener(ViewGroup viewGroup,OnClickListener listener) {
		// Sets the same listener on every current child, so all items of one row report to that
		// row's handler with the same slot index.
		if (viewGroup != null) {
			int len = viewGroup.getChildCount();
			for (int i = 0; i < len; i++) {
				View view = viewGroup.getChildAt(i);
				if (view != null) {
					view.setOnClickListener(listener);
				}
			}
		}
	}
	
	//setSelectLocationSelected
	private void setSelectLocationSelected(String str) {
		// Matches items by their visible text, not by id. Every item whose text equals str is
		// selected, and the rest are cleared, so an unknown name leaves the row empty.
		if (mSelectLocation != null) {
			
			int len = mSelectLocation.getChildCount();
			for (int i = 0 ; i < len; i++) {
				View view = mSelectLocation.getChildAt(i);
				if (view != null) {
					view.setSelected(false);
					
					TextView textView = (TextView)view.findViewById(R.id.channel_select_text);
					String selectText = textView.getText().toString();
					if (str.equals(selectText)) {
						view.setSelected(true);
					}
				}
			}

		}
	}
	
	/**
	 * A mutable holder: handleSelectAction and resetSelect overwrite its fields in place, and the
	 * tasks read mName when they build request parameters.
	 */
	class SelectedInfo{
		
		public String mName;
		public int mResId;
		public SelectedInfo(String name,int resId) {
			this.mName = name;
			this.mResId = resId;
		}
	}
	
	//*****************listener*******************
	//监听切换的类
	class SelectCategoryListener implements OnClickListener {
		/**
		 * Each of the three listeners passes its own row and slot index (0, 1 or 2) to
		 * handleSelectAction.
		 */
		@Override
		public void onClick(View v) {
			//handle action
			handleSelectAction(v, mSelectCategory,0);
		}
	}
	
	class SelectLocationListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			//handle action
			handleSelectAction(v, mSelectLocation,1);
		}
	}
	
	class SelectYearsListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			//handle action
			handleSelectAction(v, mSelectYears,2);
		}
	}
	
	//****************set value listener********************
	private SelectCategoryListener mSelectCategoryListener = new SelectCategoryListener();
	private SelectLocationListener mSelectLocationListener = new SelectLocationListener();
	private SelectYearsListener    mSelectYearsListener    = new SelectYearsListener();

	
	//响应点击效果
	private void handleSelectAction(View v,ViewGroup viewGroup,int index){
		//中断过去在持续的下载
		if (mGetChannelTask != null && !mGetChannelTask.isCancelled()) {
			// Any unfinished channel load is cancelled so its result cannot replace the list for
			// the newly chosen filter.
			mGetChannelTask.cancel(true);
		}
		// The tapped item's id and text become the slot's selection. The text is sent to the
		// server, and the id restores the highlight in initSelectedState.
		int resId = v.getId();
		TextView textView = (TextView)v.findViewById(R.id.channel_select_text);
		String content = textView.getText().toString();
		
		this.clearLayoutChildSelect(viewGroup);
		//view select
		v.setSelected(true);
		
		this.mSelectParams[index].mName = content;
		this.mSelectParams[index].mResId = resId;
		this.mGetChannelTask = new GetChannelTask();
		
		// A filter change always reloads page 1 with clearDatabase true, combining the new choice
		// with the other two slots' current labels.
		mGetChannelTask.execute(this.mChannelId,
				 this.mSelectParams[0].mName, 
				 this.mSelectParams[1].mName,
				 this.mSelectParams[2].mName, 
				 1, Const.CHANNEL_PAGE_SIZE, true);
	}
	
	//********数据接口**********
	private BaseData getChannelData(Object... params) {
		// Expects exactly seven parameters in this order: channel id, category, location, years,
		// page number, page size and the clear flag. A different order or type fails at these
		// casts.
		int id = (Integer) params[0];
		String category = (String) params[1];
		String location = (String) params[2];
		String years = (String) params[3];
		int pageNum     = (Integer) params[4];
		int pageSize    = (Integer) params[5];
		boolean clearDatabase = (Boolean) params[6];
		
		// Empty or null filter labels fall back to the same default label that onCreate sets.
		if (TextUtils.isEmpty(category)) {
			category = "全部";
		}
		if (TextUtils.isEmpty(location)) {
			location = "全部";
		}
		if (TextUtils.isEmpty(years)) {
			years = "全部";
		}

		Logger.i(TAG, "%%%%%category: " + category + " location: " + location + " years: " + years + " id: " + id);
		
		//used id to identy which type to request
		String pid = "tv";
		// The same id-to-category mapping as channelDataCount; both must agree, or the count would
		// check a different category from the one loaded.
		switch (id) {
		case 0:
			pid = "movie";
			break;
		case 1:
			pid = "tv";
			break;
		case 3:
			pid = "cartoon";
			break;
		case 4:
			pid = "zongyi";
			break;
		}
		String where = "category=?";
		String[] selectionArgs = new String[]{pid};
		Log.i(TAG, "pid : " + pid);
		// A full reload deletes this category's rows first; paging passes false, so later pages
		// are added to the rows already stored.
		if (clearDatabase) {
			mApplicationContext.getContentResolver().delete(ChannelTable.URL, where, selectionArgs);
		}
		
		// Runs on the calling background thread, since every caller invokes this from
		// doInBackground.
		String hcStr = HttpTools.getChannelStr(mApplicationContext, pid, category, location, years, pageNum, pageSize);
		
		// The parser gets the numeric channel id along with the reply text and returns the
		// BaseData that the tasks inspect for errors, data and count.
		return ChannelParser.instance().parser(mApplicationContext, hcStr, id);
	}
	
	//******************task*************************
	//获取频道的内容
	private class GetChannelTask extends AsyncTask<Object, Void, BaseData> {
		/**
		 * Paging is switched off before the reload starts, so scrolling cannot request page 2
		 * while page 1 is being replaced.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mChannelAdapter.notifyNoMorePages();
		}

		@Override
		protected BaseData doInBackground(Object... params) {
			Log.d("GetChannelTask", "doInBackground()");
			return getChannelData(params);
		}

		@Override
		protected void onPostExecute(BaseData result) {
			Log.d("GetChannelTask", "doInBackground()");
			Logger.i(TAG, "%%%%%%%%%%%%%%%%onPostExecute run: " + mSelectParams[0].mName + " " + mSelectParams[1].mName + " " + mSelectParams[2].mName);
			// After a network error, a live connection shows the no-content layout and a dead one
			// shows the no-network layout. A successful result just hides no-network.
			mProgressLayout.setVisibility(View.GONE);
			if (result.isNetError()) { //if net error show No Network
				if (NetUtils.checkNetwork(mApplicationContext)) {
					mNoNetLayout.setVisibility(View.GONE);
					mNoContentLayout.setVisibility(View.VISIBLE);
				} else {
					mNoNetLayout.setVisibility(View.VISIBLE);
					mNoContentLayout.setVisibility(View.GONE);
				}
			} else {
				mNoNetLayout.setVisibility(View.GONE);
			}
			// While connected, the no-content layout follows whether the result has data, possibly
			// overriding the choice made in the error branch above.
			if (NetUtils.checkNetwork(mApplicationContext)) {
				if (!result.isHasData()) {
					mNoContentLayout.setVisibility(View.VISIBLE);
				} else {
					mNoContentLayout.setVisibility(View.GONE);
				}
			}
			// resetPage returns paging to its start, and notifyDataSetChanged re-reads the channel
			// rows from the data layer.
			mChannelAdapter.resetPage();
			mChannelAdapter.notifyDataSetChanged();
			//notify pagination status
			if (result != null && result.isHasData() && result.getDataCount() >= Const.CHANNEL_PAGE_SIZE) {
				//notify may have more pages
				if (mChannelAdapter != null) {
					// A result with at least CHANNEL_PAGE_SIZE rows enables paging; a short or
					// empty page marks the end.
					mChannelAdapter.notifyMayHaveMorePages();
				}
			} else {
				//notify no more pages to load
				if (mChannelAdapter != null) {
					mChannelAdapter.notifyNoMorePages();
				}
			}
			mProgressLayout.setVisibility(View.GONE);
			// A completed load counts as a refresh, so onResume waits another REFRESH_INTERVAL
			// before marking the page stale again.
			PrefHelper.putLong(mApplicationContext, freshKeyPrefix + mIndex, System.currentTimeMillis());
			isNeedFresh = false;
			super.onPostExecute(result);
		}
	}
	
	// ***********************************
	// 获取推荐内容的任务
	// ***********************************
	private class GetSuggestTask extends AsyncTask<Void, Void, BaseData> {
		@Override
		protected BaseData doInBackground(Void... params) {
			Log.d("GetSuggestTask", "doInBackground()");
	        // Both suggestion tables are emptied before the request, so a failed request leaves
	        // nothing from the previous load.
	        mApplicationContext.getContentResolver().delete(SuggestTable.URL, null, new String[]{});
	        mApplicationContext.getContentResolver().delete(SuggestItemTable.URL, null, new String[]{});

			// Reads the activity through getActivity on the background thread, while the
			// pull-refresh variant passes the application context.
			String suggestion = HttpTools.getSuggestionStr(getActivity());
			return SuggestionParser.instance().parser(mApplicationContext, suggestion);
		}

		@Override
		protected void onPostExecute(BaseData result) {
			Log.d("GetSuggestTask", "doInBackground()");
			// Uses the same error and no-content logic as the channel tasks.
			mProgressLayout.setVisibility(View.GONE);
			if (result.isNetError()) {
				if (NetUtils.checkNetwork(mApplicationContext)) {
					mNoNetLayout.setVisibility(View.GONE);
					mNoContentLayout.setVisibility(View.VISIBLE);
				} else {
					mNoNetLayout.setVisibility(View.VISIBLE);
					mNoContentLayout.setVisibility(View.GONE);
				}
			} else {
				mNoNetLayout.setVisibility(View.GONE);
			}
			if (NetUtils.checkNetwork(mApplicationContext)) {
				if (!result.isHasData()) {
					mNoContentLayout.setVisibility(View.VISIBLE);
				} else {
					mNoContentLayout.setVisibility(View.GONE);
				}
			}
			// A new SectionComposerAdapter is created here because onViewCreated leaves the list
			// without an adapter when the table was empty. Its constructor reads the freshly
			// stored rows.
			mSuggestList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			//disable listview click ,otherwise the onItemClick to be called
			mSuggestList.setClickable(false);
			LayoutInflater inflater = LayoutInflater.from(mApplicationContext);
			View headerView = inflater.inflate(R.layout.item_composer_header, mSuggestList, false);
			mSuggestList.setAdapter(mSuggestAdapter = new SectionComposerAdapter(mApplicationContext,getActivity()));
			mSuggestAdapter.notifyDataSetChanged();
			((MainActivity) getActivity()).hideLauncherBackground();
			// Records the refresh time and clears isNeedFresh, just as GetChannelTask does.
			PrefHelper.putLong(mApplicationContext, freshKeyPrefix + mIndex, System.currentTimeMillis());
			isNeedFresh = false;
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Everything newInstance sets survives a state restore, which builds the fragment with the
		// default constructor.
		outState.putString(KEY_CONTENT, mContent);
		// These keys must match the ones onCreate reads back.
		outState.putInt("TestFragment:Index", mIndex);
		outState.putInt("TestFragment:LayoutId", mLayoutId);
		outState.putInt("TestFragment:State", mState);
		outState.putString("TestFragment:Title", mTitle);
	}
	
	/**
	 * Shows one channel's rows three videos per row and loads further pages on demand. mData holds
	 * the stored rows for the channel, and list is the snapshot re-read in notifyDataSetChanged.
	 */
	class PaginationComposerAdapter extends AmazingAdapter {
		/**
		 * The only page request in flight. A newer request or reset() cancels it, and a cancelled
		 * task skips its UI update.
		 */
		private AsyncTask<Object, Void, BaseData> backgroundTask;
		List<VideoPairContainer> list = null;
		ChannelGroupData mData;
		
		public PaginationComposerAdapter(Context context,int channelId) {
			// list starts as the rows already stored for this channel, so a page with local data
			// shows them before any network request.
			mData = new ChannelGroupData(context,channelId);
			list = mData.getData();
		}

		/**
		 * Cancels any page request in flight before re-reading the data, so a late page cannot be
		 * applied to the reloaded list.
		 */
		public void reset() {
			if (backgroundTask != null) {
				backgroundTask.cancel(false);
			}
			list = mData.getData();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public VideoPairContainer getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Position of the last row that asked for a page. It stops repeated callbacks from the
		 * same row from starting duplicate requests.
		 */
		int pos = -1;
		
		// a full reload puts page 1 back, so its last row may ask for page 2 again
		@Override
		public void resetPage() {
			super.resetPage();
			pos = -1;
		}
		
		// 分页时需要的回调函数
		@Override
		public void onNextPageRequested(int page,int position) {
			// Example: the last row at position 9 asks for page 2. A repeat call for position 9 is
			// ignored until resetPage sets pos back to -1. Position 0 never triggers a request.
			Log.d("AmazingAdapter", "Got onNextPageRequested page=" + page);
			//only true,when scroll down
			if (pos == position || position == 0) {
				return;
			}
			pos = position;
			// Only one page request runs at a time. cancel(false) lets the fetch finish, but its
			// onPostExecute is then skipped.
			if(backgroundTask != null){
				boolean re = backgroundTask.cancel(false);
				Log.d("AmazingAdapter", "Got onNextPageRequested cancel: " + re);
			}
			
			// Requests the next page with clearDatabase false, so its rows are added after the
			// rows already stored for this channel.
			backgroundTask = new AsyncTask<Object, Void, BaseData>() {

				@Override
				protected BaseData doInBackground(Object... params) {
					return getChannelData(params);
				}

				@Override
				protected void onPostExecute(BaseData result) {
					// nextPage advances the adapter's page counter, and notifyDataSetChanged
					// reloads every stored row. Any data in the result keeps paging open, while an
					// empty result ends it.
					if (!isCancelled()) {
						nextPage();
						notifyDataSetChanged();
						if (result.isHasData()) {
							notifyMayHaveMorePages();
						} else {
							notifyNoMorePages();
						}
					}
				}
			}.execute(mChannelId,
					mSelectParams[0].mName, mSelectParams[1].mName, mSelectParams[2].mName,
					page, Const.CHANNEL_PAGE_SIZE, false);
		}

		@Override
		public void bindSectionHeader(View convertView, int position,
				boolean displaySectionHeader) {
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			// Reuses the recycled row and its ViewHolder; a new row is inflated and its nine child
			// views are cached in the tag once.
			View res = convertView;
			if (res == null) {
				res = getActivity().getLayoutInflater().inflate(R.layout.suggest_item_layout, null);
				ViewHolder resHolder = new ViewHolder();
				resHolder.mLeftImage = (ImageView)res.findViewById(R.id.left_movie_pic);
				resHolder.mLeftText = (TextView)res.findViewById(R.id.left_movie_name);
				//right pic and text
				resHolder.mRightImage = (ImageView)res.findViewById(R.id.right_movie_pic);
				resHolder.mRightText = (TextView)res.findViewById(R.id.right_movie_name);
				//middle pic and text
				resHolder.mMidImage = (ImageView)res.findViewById(R.id.mid_movie_pic);
				resHolder.mMidText = (TextView)res.findViewById(R.id.mid_movie_name);

				resHolder.mLeftDesc = (TextView)res.findViewById(R.id.left_movie_desc);
				resHolder.mRightDesc = (TextView)res.findViewById(R.id.right_movie_desc);
				resHolder.mMidDesc  = (TextView)res.findViewById(R.id.mid_movie_desc);
				//now this view has no channel mark
				if (mIndex == 2) {
					// Index 2 has no description line, so descriptions are hidden once when the
					// row is created, and the bind code below never shows them for that index.
					resHolder.mLeftDesc.setVisibility(View.GONE);
					resHolder.mRightDesc.setVisibility(View.GONE);
					resHolder.mMidDesc.setVisibility(View.GONE);
				}
				res.setTag(resHolder);
			}
			ViewHolder resHolder = (ViewHolder) res.getTag();
			// Only the first row gets 13 density-scaled pixels of top padding. Recycled rows are
			// reset to zero, so the padding does not move to other positions.
			if (position == 0) {
				res.setPadding(0, (int) (13 * SystemUtils.getDeivceDensity(mApplicationContext)), 0, 0);
			} else {
				res.setPadding(0, 0, 0, 0);
			}
			// This adapter has no sections, so the header shared with the suggestion layout is
			// always hidden.
			res.findViewById(R.id.header).setVisibility(View.GONE);

			// One listener serves all six thumbnails and titles; it reads the VideoInfo tag set
			// during binding to know which video was tapped.
			OnClickListener clickLintener = new OnClickListener(){

				@Override
				public void onClick(View v) {
				    VideoInfo tag = (VideoInfo) v.getTag();
					String aid = tag.mAlbumId;
					String newest = tag.mNewestNum;
					String channel = tag.mChannel;
					String url = tag.mImageUrl;
					String total = tag.mTotal;
					
					Bundle args = new Bundle();
					args.putInt("layout", R.layout.movie_detail_layout);
					Intent intent = SingleFragmentHelper.getStartIntent(mApplicationContext,
							MovieDetailFragment.class.getName(), "MovieDetailFragment", null, args,
							SingleFragmentActivity.class);
					// The album id, newest number, total and channel are parsed as integers for
					// the detail screen. Integer.parseInt throws NumberFormatException for null or
					// non-numeric text.
					intent.putExtra("albumId", Integer.parseInt(aid));
					intent.putExtra("newestNum", Integer.parseInt(newest));
					intent.putExtra("total", Integer.parseInt(total));
					intent.putExtra("channel", Integer.parseInt(channel));
					intent.putExtra("url", url);
					startActivity(intent);
				}
			};

			// Each slot is filled from its video when present. An empty slot clears its image and
			// texts and makes its description INVISIBLE, so the column keeps its space.
			VideoPairContainer composer = getItem(position);
			VideoInfo leftVideoInfo = composer.getLeftVideo();
			VideoInfo midVideoInfo = composer.getMidVideo();
			VideoInfo rightVideoInfo = composer.getRightVideo();
			
			if (leftVideoInfo != null) {
				mImageLoader.loadImage(leftVideoInfo.mImageUrl, resHolder.mLeftImage);
				resHolder.mLeftImage.setTag(leftVideoInfo);
				resHolder.mLeftText.setTag(leftVideoInfo);
				resHolder.mLeftDesc.setText(leftVideoInfo.mDescription);
				resHolder.mLeftText.setText(leftVideoInfo.mName);
				resHolder.mLeftImage.setOnClickListener(clickLintener);
				resHolder.mLeftText.setOnClickListener(clickLintener);
				//movie has no channel mark
				if (mIndex != 2) {
					resHolder.mLeftDesc.setVisibility(View.VISIBLE);
				}
			} else {
				resHolder.mLeftImage.setImageBitmap(null);
				resHolder.mLeftText.setText("");
				resHolder.mLeftDesc.setText("");
				resHolder.mLeftDesc.setVisibility(View.INVISIBLE);
			}
			
			if (rightVideoInfo != null) {
				mImageLoader.loadImage(rightVideoInfo.mImageUrl, resHolder.mRightImage);
				resHolder.mRightImage.setTag(rightVideoInfo);
				resHolder.mRightText.setTag(rightVideoInfo);
				resHolder.mRightDesc.setText(rightVideoInfo.mDescription);
				resHolder.mRightText.setText(rightVideoInfo.mName);
				resHolder.mRightImage.setOnClickListener(clickLintener);
				resHolder.mRightText.setOnClickListener(clickLintener);
				//movie has no channel mark
				if (mIndex != 2) {
					resHolder.mRightDesc.setVisibility(View.VISIBLE);
				}
			} else {
				resHolder.mRightImage.setImageBitmap(null);
				resHolder.mRightText.setText("");
				resHolder.mRightDesc.setText("");
				resHolder.mRightDesc.setVisibility(View.INVISIBLE);
			}
			if (midVideoInfo != null) {
				mImageLoader.loadImage(midVideoInfo.mImageUrl, resHolder.mMidImage);
				resHolder.mMidImage.setTag(midVideoInfo);
				resHolder.mMidText.setTag(midVideoInfo);
				resHolder.mMidDesc.setText(midVideoInfo.mDescription);
				resHolder.mMidText.setText(midVideoInfo.mName);
				resHolder.mMidImage.setOnClickListener(clickLintener);
				resHolder.mMidText.setOnClickListener(clickLintener);
				//movie has no channel mark
				if (mIndex != 2) {
					resHolder.mMidDesc.setVisibility(View.VISIBLE);
				}
			} else {
				resHolder.mMidImage.setImageBitmap(null);
				resHolder.mMidText.setText("");
				resHolder.mMidDesc.setText("");
				resHolder.mMidDesc.setVisibility(View.INVISIBLE);
			}
			return res;
		}

		@Override
		public int getPositionForSection(int section) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
		
		@Override
		public Object[] getSections() {
			return null;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Overridden so that any caller, including the tasks, first reloads the rows through
			// mData before the list redraws.
			mData.reset();
			//refresh list
			list = mData.getData();
			Log.i("AmazingAdapter", "notifyDataChanged() list size: " + list.toString());
			super.notifyDataSetChanged();
		}

		class ViewHolder{
			ImageView mLeftImage;
			TextView mLeftText;
			ImageView mMidImage;
			TextView mMidText;
			TextView mLeftDesc;
			TextView mMidDesc;
			ImageView mRightImage;
			TextView mRightText;
			TextView mRightDesc;
		}
		
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {

		}

	}
	
	// *********************************************************
	// 订阅界面的asycTask
	// *********************************************************
	class GetFollowsTask extends AsyncTask<Object, Void, BaseData> {

		@Override
		protected BaseData doInBackground(Object... params) {
			// Expects the page number and page size as two Integers; type is fixed at 0.
			int pageNum = (Integer) params[0];
			int pageSize = (Integer) params[1];
			int type = 0;
			String where = null;
			String[] args = new String[]{};
			// Every row of the follows table is deleted through the no-notify URI before the
			// request, so only the newly parsed list is kept.
			mApplicationContext.getContentResolver().delete(BaseContentProvider.getTableUriNoNotify("follows_tbl"), where, args);
			String hcStr = HttpTools.getFollowListStr(mApplicationContext, pageNum, pageSize, type);
			return FollowPushParser.instance().parser(mApplicationContext, hcStr);
		}

		@Override
		protected void onPostExecute(BaseData result) {
			super.onPostExecute(result);
			// The suggestion adapter re-reads its rows and then tells MainActivity to reset its
			// follow action.
			mSuggestAdapter.notifyDataSetChanged();
		}
		
	}
	
	
	// 下拉刷新新的异步任务类
	private class PullRefreshGetChannelTask extends AsyncTask<Object, Void, BaseData> {
		/**
		 * A pull-refresh copy of GetChannelTask: paging is switched off before the fetch, and the
		 * same error, no-content and paging logic runs afterwards.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mChannelAdapter.notifyNoMorePages();
		}
		@Override
		protected BaseData doInBackground(Object... params) {
			return getChannelData(params);
		}

		@Override
		protected void onPostExecute(BaseData result) {
			mProgressLayout.setVisibility(View.GONE);
			if (result.isNetError()) {
				if (NetUtils.checkNetwork(mApplicationContext)) {
					mNoNetLayout.setVisibility(View.GONE);
					mNoContentLayout.setVisibility(View.VISIBLE);
				} else {
					mNoNetLayout.setVisibility(View.VISIBLE);
					mNoContentLayout.setVisibility(View.GONE);
				}
			} else {
				mNoNetLayout.setVisibility(View.GONE);
			}
			if (NetUtils.checkNetwork(mApplicationContext)) {
				if (!result.isHasData()) {
					mNoContentLayout.setVisibility(View.VISIBLE);
				} else {
					mNoContentLayout.setVisibility(View.GONE);
				}
			}
			mChannelAdapter.resetPage();
			mChannelAdapter.notifyDataSetChanged();
			
			//notify pagination status
			if (result != null && result.isHasData() && result.getDataCount() >= Const.CHANNEL_PAGE_SIZE) {
				//notify may have more pages
				if (mChannelAdapter != null) {
					mChannelAdapter.notifyMayHaveMorePages();
				}
			} else {
				//notify no more pages to load
				if (mChannelAdapter != null) {
					mChannelAdapter.notifyNoMorePages();
				}
			}
			// Ends the pull-to-refresh animation, which stays on until this point. Unlike
			// GetChannelTask, no refresh time is recorded here.
			mChannelPullToRefreshList.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	// 下拉刷新新的异步任务类
	private class PullRefreshGetSuggestTask extends AsyncTask<Void, Void, BaseData> {
		@Override
		protected BaseData doInBackground(Void... params) {
	        // As in GetSuggestTask, both suggestion tables are emptied before the request.
	        mApplicationContext.getContentResolver().delete(SuggestTable.URL, null, new String[]{});
	        mApplicationContext.getContentResolver().delete(SuggestItemTable.URL, null, new String[]{});
			
			String suggestion = HttpTools.getSuggestionStr(mApplicationContext);
			return SuggestionParser.instance().parser(mApplicationContext, suggestion);
		}

		@Override
		protected void onPostExecute(BaseData result) {
			mProgressLayout.setVisibility(View.GONE);
			if (result.isNetError()) {
				if (NetUtils.checkNetwork(mApplicationContext)) {
					mNoNetLayout.setVisibility(View.GONE);
					mNoContentLayout.setVisibility(View.VISIBLE);
				} else {
					mNoNetLayout.setVisibility(View.VISIBLE);
					mNoContentLayout.setVisibility(View.GONE);
				}
			} else {
				mNoNetLayout.setVisibility(View.GONE);
			}
			if (NetUtils.checkNetwork(mApplicationContext)) {
				if (!result.isHasData()) {
					mNoContentLayout.setVisibility(View.VISIBLE);
				} else {
					mNoContentLayout.setVisibility(View.GONE);
				}
			}
			// Keeps the existing adapter and makes it re-read the stored rows, instead of creating
			// a new adapter as GetSuggestTask does.
			mSuggestAdapter.notifyDataSetChanged();
			mSuggestPullToRefreshList.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	// ****************************************
	// a composer adapter that groups videos into sections and shows headers
	// ****************************************
	class SectionComposerAdapter extends AmazingAdapter {
		/**
		 * Sections as (title, rows) pairs in display order. A flat list position is found by
		 * walking the sections and adding up their sizes.
		 */
		List<Pair<String, List<VideoPairContainer>>> all = null;
		CursorGroupData mCursorWraper = null;
		Activity mActivity = null;
		Context mContext = null;
		
		public SectionComposerAdapter(Context context, Activity activity) {
			mCursorWraper = new CursorGroupData(context);
			// The rows are read once here and re-read in each notifyDataSetChanged; between those
			// calls the adapter works on this snapshot.
			all =  mCursorWraper.getAllData();
			mActivity = activity;
			mContext = context;
		}

		@Override
		public int getCount() {
			// Sum of all section sizes; for sizes [3, 2] the count is 5.
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public VideoPairContainer getItem(int position) {
			int offset = 0;
			for (int i = 0; i < all.size(); i++) {
				// Walks the sections, keeping a running offset. With sizes [3, 2], position 4
				// falls in the second section at index 4 - 3 = 1. Positions at or past the total
				// return null.
				if (position >= offset && position < offset + all.get(i).second.size()) {
					return all.get(i).second.get(position - offset);
				}
				offset += all.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 分页时需要的回调函数
		@Override
		public void onNextPageRequested(int page,int position) {
		}

		// 当position为SectionHeaderView时候执行
		@Override
		public void bindSectionHeader(View convertView, int position,
		        boolean displaySectionHeader) {
			Logger.d("AmazingAdapter", "bindSectionHeader() display: " + displaySectionHeader);
			// The header view lives inside each item layout. It shows only on a section's first
			// row, titled with that row's section name.
			View v = convertView.findViewById(R.id.header);
			if (displaySectionHeader) {
				v.setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView) convertView.findViewById(R.id.section_title);
				lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
				VideoPairContainer composer = getItem(position);
				// The header keeps the section's first row container so the click below can read
				// the left video's channel, search key and follow flag.
				v.setTag(composer);
				v.setOnClickListener(new OnClickListener() { 
					@Override
					public void onClick(View v) {
						VideoPairContainer data = (VideoPairContainer) v.getTag();
						String searchKey = data.getLeftVideo().mSearchKey;
						String channel = data.getLeftVideo().mChannel;
						// A follow suggestion switches the host to the follows page. Otherwise
						// channel "1" to "4" switches to page 1 to 4 with a matching state and the
						// search key; any other channel does nothing.
						if (data.getLeftVideo().mIsSuggestFollow) {
							//follow
							((MainActivity) mActivity).switchToFollows();
						} else {
							if ("1".equals(channel)) {
								((MainActivity) mActivity).switchToPage(1, STATE_CHANNEL, searchKey);
							} else if ("2".equals(channel)) {
								((MainActivity) mActivity).switchToPage(2, STATE_SUGGEST, searchKey);
							} else if ("3".equals(channel)) {
								((MainActivity) mActivity).switchToPage(3, STATE_FOLLOWS, searchKey);
							} else if ("4".equals(channel)) {
								((MainActivity) mActivity).switchToPage(4, STATE_RECORDS, searchKey);
							}
						}
						
					}
					
				});
			} else {
				v.setVisibility(View.GONE);
			}
		}

		public void configAmazingView() {}
		
		// 当position为ItemView时候执行的回调函数
		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			View res = convertView;

			// A new row is inflated only when none is recycled; the ViewHolder also caches the
			// four detail lines used by follow suggestions.
			if (res == null) {
				res = getActivity().getLayoutInflater().inflate(R.layout.suggest_item_layout, null);
				ViewHolder tag = new ViewHolder();
				tag.mLeftImage = (ImageView)res.findViewById(R.id.left_movie_pic);
				tag.mLeftText = (TextView)res.findViewById(R.id.left_movie_name);
				//right pic and text
				tag.mRightImage = (ImageView)res.findViewById(R.id.right_movie_pic);
				tag.mRightText = (TextView)res.findViewById(R.id.right_movie_name);
				//middle pic and text
				tag.mMidImage = (ImageView)res.findViewById(R.id.mid_movie_pic);
				tag.mMidText = (TextView)res.findViewById(R.id.mid_movie_name);
				
				tag.mLeftDesc  = (TextView)res.findViewById(R.id.left_movie_desc);
				tag.mRightDesc = (TextView)res.findViewById(R.id.right_movie_desc);
				tag.mMidDesc   = (TextView)res.findViewById(R.id.mid_movie_desc);
				
				//订阅推荐的详细信息：actor,duration,playtype,updatetime
				tag.mActorView = (TextView)res.findViewById(R.id.movie_text_actor);
				tag.mDurationView = (TextView)res.findViewById(R.id.movie_text_duration);
				tag.mPlayCategoryView = (TextView)res.findViewById(R.id.movie_text_playtype);
				tag.mUpdateTimeView = (TextView)res.findViewById(R.id.movie_text_updatetime);
				res.setTag(tag);
			}
			
			// Opens the detail screen with album id, channel and total parsed as integers.
			// Non-numeric values make Integer.parseInt throw.
			OnClickListener clickLintener = new OnClickListener(){
				
				@Override
				public void onClick(View view) {
				    VideoInfo tag = (VideoInfo) view.getTag();
					String aid = tag.mAlbumId;
					String total = tag.mTotal;
					
					Bundle args = new Bundle();
					args.putInt("layout", R.layout.movie_detail_layout);
					Intent intent = SingleFragmentHelper.getStartIntent(mActivity,
							MovieDetailFragment.class.getName(), "MovieDetailFragment", null, args,
							SingleFragmentActivity.class);
					intent.putExtra("albumId", Integer.parseInt(aid));
					intent.putExtra("channel", Integer.parseInt(tag.mChannel));
					intent.putExtra("total", Integer.parseInt(total));
					startActivity(intent);
				}
			};
			
			VideoPairContainer composer = getItem(position);
			ViewHolder tag = (ViewHolder) res.getTag();
			VideoInfo leftVideoInfo  = composer.getLeftVideo();
			VideoInfo midVideoInfo   = composer.getMidVideo();
			VideoInfo rightVideoInfo = composer.getRightVideo();
			// Binds the left slot when present. The update badge for each slot is set whether or
			// not the slot has a video.
			if (leftVideoInfo != null) {
				mImageLoader.loadImage(leftVideoInfo.mImageUrl, tag.mLeftImage);
				tag.mLeftText.setText(leftVideoInfo.mName);
				tag.mLeftDesc.setVisibility(View.VISIBLE);
				tag.mLeftDesc.setText(leftVideoInfo.mDescription);
				
				tag.mLeftImage.setTag(leftVideoInfo);
				tag.mLeftText.setTag(leftVideoInfo);
				
				tag.mLeftText.setOnClickListener(clickLintener);
				tag.mLeftImage.setOnClickListener(clickLintener);
			}
			setUpdateNumView(res, leftVideoInfo, R.id.left_update_number);

			// With a middle video the row is a normal three-column row: the right column is shown,
			// the middle weight is 1 and the follow detail lines are hidden.
			if (midVideoInfo != null) {
				RelativeLayout rigLayout = (RelativeLayout) res.findViewById(R.id.right_movie);
				rigLayout.setVisibility(View.VISIBLE);
				//middle place
				RelativeLayout midLayout = (RelativeLayout) res.findViewById(R.id.mid_movie);
				LinearLayout.LayoutParams midParams = (LinearLayout.LayoutParams) midLayout.getLayoutParams();
				midParams.weight = 1.0f;
				midLayout.setLayoutParams(midParams);
				
				tag.mActorView.setVisibility(View.GONE);
				tag.mDurationView.setVisibility(View.GONE);
				tag.mPlayCategoryView.setVisibility(View.GONE);
				tag.mUpdateTimeView.setVisibility(View.GONE);
				
				tag.mMidDesc.setVisibility(View.VISIBLE);
				tag.mMidImage.setVisibility(View.VISIBLE);
				tag.mMidText.setVisibility(View.VISIBLE);
				
				mImageLoader.loadImage(midVideoInfo.mImageUrl, tag.mMidImage);
				tag.mMidText.setText(midVideoInfo.mName);
				tag.mMidDesc.setVisibility(View.VISIBLE);
				tag.mMidDesc.setText(midVideoInfo.mDescription);
				
				tag.mMidImage.setTag(midVideoInfo);
				tag.mMidText.setTag(midVideoInfo);
				tag.mMidText.setOnClickListener(clickLintener);
				tag.mMidImage.setOnClickListener(clickLintener);
			} else {
				// Without a middle video the layout depends on the left video, which must be
				// present here, or reading mIsSuggestFollow throws.
				VideoInfo tmpVideo = leftVideoInfo;
				// A follow suggestion takes the whole row: the right column is hidden, the middle
				// weight is set to 2, the middle slot's own views are hidden and the left detail
				// panel shows four lines.
				if (tmpVideo.mIsSuggestFollow) {
					//订阅全信息
					RelativeLayout rightLayout = (RelativeLayout) res.findViewById(R.id.right_movie);
					rightLayout.setVisibility(View.GONE);
					LinearLayout leftDescLayout = (LinearLayout) res.findViewById(R.id.left_movie_pannel_desc);
					//set LeftLayout params
					RelativeLayout midLayout = (RelativeLayout) res.findViewById(R.id.mid_movie);
					LinearLayout.LayoutParams midParams = (LinearLayout.LayoutParams) midLayout.getLayoutParams();
					midParams.weight = 2;
					midLayout.setLayoutParams(midParams);	
					leftDescLayout.setVisibility(View.VISIBLE);
					tag.mActorView.setVisibility(View.VISIBLE);
					tag.mDurationView.setVisibility(View.VISIBLE);
					tag.mPlayCategoryView.setVisibility(View.VISIBLE);
					tag.mUpdateTimeView.setVisibility(View.VISIBLE);
					
					tag.mMidDesc.setVisibility(View.GONE);
					tag.mMidImage.setVisibility(View.GONE);
					tag.mMidText.setVisibility(View.GONE);
					tmpVideo.mPubTime = StringUtil.getYMDFromDate(tmpVideo.mPubTime);
					
					// The four detail views are paired with the formatted values collected below;
					// bindViewAndValue matches them up.
					ArrayList<TextView> detailViews = new ArrayList<TextView>();
					detailViews.add(tag.mActorView);
					detailViews.add(tag.mDurationView);
					detailViews.add(tag.mPlayCategoryView);
					detailViews.add(tag.mUpdateTimeView);
					
					ArrayList<String> detailValues = new ArrayList<String>();
					String channel = tmpVideo.mChannel;
					// Each channel shows a different set of details: "1" director, actor, duration
					// and date; "2" actor, duration, newest episode and date; "3" type, duration,
					// newest episode and date; "4" host, duration, newest issue and date.
					if ("1".equals(channel)) {
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mDirector, String.format(mContext.getString(R.string.pref_movie_director),tmpVideo.mDirector));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mActor,String.format(mContext.getString(R.string.pref_movie_star),tmpVideo.mActor));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mDuration,String.format(mContext.getString(R.string.pref_play_duration),tmpVideo.mDuration));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mPubTime,String.format(mContext.getString(R.string.pref_play_update_time_2),tmpVideo.mPubTime));

					} else if ("2".equals(channel)) {
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mActor,String.format(mContext.getString(R.string.pref_movie_star),tmpVideo.mActor));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mDuration,String.format(mContext.getString(R.string.pref_play_duration),tmpVideo.mDuration));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mNewestNum,String.format(mContext.getString(R.string.pref_tv_update_item),tmpVideo.mNewestNum));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mPubTime,String.format(mContext.getString(R.string.pref_play_update_time_2),tmpVideo.mPubTime));
						
					} else if ("3".equals(channel)) {
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mPlayType,String.format(mContext.getString(R.string.pref_cartoon_type),tmpVideo.mPlayType));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mDuration,String.format(mContext.getString(R.string.pref_play_duration),tmpVideo.mDuration));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mNewestNum,String.format(mContext.getString(R.string.pref_tv_update_item),tmpVideo.mNewestNum));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mPubTime,String.format(mContext.getString(R.string.pref_play_update_time_2),tmpVideo.mPubTime));
						
					} else if ("4".equals(channel)) {
						tmpVideo.mNewestNum = StringUtil.getDateFromString(tmpVideo.mNewestNum);
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mActor,String.format(mContext.getString(R.string.pref_zongyi_director),tmpVideo.mActor));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mDuration,String.format(mContext.getString(R.string.pref_play_duration),tmpVideo.mDuration));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mNewestNum,String.format(mContext.getString(R.string.pref_zongyi_update_item),tmpVideo.mNewestNum));
						ViewStringUtil.appendViewText(detailValues,tmpVideo.mPubTime,String.format(mContext.getString(R.string.pref_play_update_time),tmpVideo.mPubTime));
					}
					
					ViewStringUtil.bindViewAndValue(detailViews, detailValues);
				} else {
					// A plain row without a middle video keeps the middle column in place but
					// empty, and hides the follow detail lines so no earlier binding shows
					// through.
					tag.mActorView.setVisibility(View.GONE);
					tag.mDurationView.setVisibility(View.GONE);
					tag.mPlayCategoryView.setVisibility(View.GONE);
					tag.mUpdateTimeView.setVisibility(View.GONE);
					
					tag.mMidDesc.setVisibility(View.VISIBLE);
					tag.mMidImage.setVisibility(View.VISIBLE);
					tag.mMidText.setVisibility(View.VISIBLE);
					tag.mMidImage.setImageBitmap(null);
					tag.mMidText.setText("");
					tag.mMidDesc.setText("");
					tag.mMidDesc.setVisibility(View.GONE);
				}
			}
			setUpdateNumView(res, midVideoInfo, R.id.mid_update_number);
			
			// An empty right slot is cleared and its description kept INVISIBLE; the update-time
			// line is hidden too.
			if (rightVideoInfo != null) {
				mImageLoader.loadImage(rightVideoInfo.mImageUrl, tag.mRightImage);
				tag.mRightText.setText(rightVideoInfo.mName);
				tag.mRightDesc.setVisibility(View.VISIBLE);
				tag.mRightDesc.setText(rightVideoInfo.mDescription);
				
				tag.mRightImage.setTag(rightVideoInfo);
				tag.mRightText.setTag(rightVideoInfo);
				tag.mRightText.setOnClickListener(clickLintener);
				tag.mRightImage.setOnClickListener(clickLintener);
			} else {
				tag.mRightImage.setImageBitmap(null);
				tag.mRightText.setText("");
				tag.mRightDesc.setText("");
				tag.mRightDesc.setVisibility(View.INVISIBLE);
				
				tag.mUpdateTimeView.setVisibility(View.GONE);
			}
			setUpdateNumView(res, rightVideoInfo, R.id.right_update_number);
			
			//频道为"1"时不显示描述
			String channel = leftVideoInfo.mChannel;
			// The channel is read from the left video. Channel "1" hides all three descriptions
			// after every branch above has run.
			if (channel != null && channel.equals("1")) {
				tag.mLeftDesc.setVisibility(View.GONE);
				tag.mRightDesc.setVisibility(View.GONE);
				tag.mMidDesc.setVisibility(View.GONE);
			}
			return res;
		}
		
		//视频为空或没有更新数时隐藏更新数，否则显示（超过99显示99+）
		private void setUpdateNumView(View res,VideoInfo videoInfo,int id){
			// A null video or an update count of zero or less hides the badge. Counts above 99
			// show "99+", so 150 gives "99+" and 42 gives "42". A non-numeric count makes
			// Integer.valueOf throw.
			TextView updateNumView = (TextView)res.findViewById(id);
			if (videoInfo == null) {
				//不显示
				updateNumView.setVisibility(View.GONE);
			} else {
				if (videoInfo.mUpdateNum != null && Integer.valueOf(videoInfo.mUpdateNum) > 0) {
					updateNumView.setVisibility(View.VISIBLE);
					if (Integer.valueOf(videoInfo.mUpdateNum) > 99) {
						updateNumView.setText("99+");
					} else {
						updateNumView.setText(videoInfo.mUpdateNum);
					}
				} else {
					updateNumView.setVisibility(View.GONE);
				}
			}

		}

		@Override
		public void configurePinnedHeader(View header, int position,
				int alpha) {
			Log.i("AmazingAdapter", "configurePinnedHeader() position: " + position);
			// Gives the pinned header the title of the section that contains position.
			TextView lSectionHeader = (TextView) header.findViewById(R.id.section_title);
			Log.i("AmazingAdapter", "configurePinnedHeader() section: " + getSectionForPosition(position) + " text: " + getSections()[getSectionForPosition(position)]);
			lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
			// alpha (0 to 255) fades the background and is shifted into the top byte of a white
			// text colour, so alpha 128 gives 0x80FFFFFF.
			header.getBackground().setAlpha(alpha);
			lSectionHeader.setTextColor(alpha << 24 | (0x00ffffff));
		}

		@Override
		public int getPositionForSection(int section) {
		    Logger.d("SectionComposerAdapter", "getPositionForSection() section" + section);
			// Out-of-range sections are clamped to the first or last one: with two sections,
			// section 5 becomes 1 and returns offset 3 for sizes [3, 2]. With no sections the loop
			// does not run and 0 is returned.
			if (section < 0)
				section = 0;
			if (section >= all.size())
				section = all.size() - 1;
			int offset = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) {
					return offset;
				}
				offset += all.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			Logger.d("SectionComposerAdapter", "getSectionForPosition() pisiton: " + position + " all: " + all.size());
			// The same offset walk as getItem, returning the section index; a position past the
			// end returns -1.
			int offset = 0;
			for (int i = 0; i < all.size(); i++) {
			    Logger.d("SectionComposerAdapter", "second size: " + all.get(i).second.size());
				if (position >= offset && position < offset + all.get(i).second.size()) {
					return i;
				}
				offset += all.get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
			// Section titles in the same order as all, so the indexes from getSectionForPosition
			// can index this array directly.
			String[] res = new String[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}
		
		@Override
		public void notifyDataSetChanged(){
			// Re-reads the grouped rows before the list redraws, then tells MainActivity to reset
			// its follow action, so every data refresh also refreshes that action.
			mCursorWraper.reset();
			all =  mCursorWraper.getAllData();
			super.notifyDataSetChanged();
			//notify actionbar
			((MainActivity)mActivity).resetMyFollowAction();
		}
		
		class ViewHolder{
			
			ImageView mLeftImage;
			TextView mLeftText;
			ImageView mMidImage;
			TextView mMidText;
			ImageView mRightImage;
			TextView mRightText;
			
			TextView mLeftDesc;
			TextView mMidDesc;
			TextView mRightDesc;
			
			TextView mActorView;
			TextView mDurationView;
			TextView mPlayCategoryView;
			TextView mUpdateTimeView;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//点击在选择栏区域之外时，隐藏选择栏并消费该事件
		int[] selectCategoryLocation = new int[2]; 
		int[] btnCategoryLocation = new int[2]; 
		mSelectCategory.getLocationOnScreen(selectCategoryLocation);
		mBtnCategory.getLocationOnScreen(btnCategoryLocation);
		Logger.i(TAG, "mBtnCategory location:  " + btnCategoryLocation[0] + " " + btnCategoryLocation[1] + " h: " + mBtnCategory.getHeight());
		boolean res = true;
		// The allowed band starts at the bottom of the category button and extends 171
		// density-scaled pixels below it. With the button at y 100, height 50 and density 2, the
		// band is 150 to 492.
		int lower = btnCategoryLocation[1] + mBtnCategory.getHeight();
		int y = (int) event.getY();
		int higher = (int) (lower + 171 * SystemUtils.getDeivceDensity(mApplicationContext));
		// A touch outside the band while the filter panel is visible closes the panel, clears the
		// button's selected state and returns true; any other touch returns false and is not
		// consumed.
		if(!(y >= lower && y <= higher) && mSelectLayout != null && mSelectLayout.getVisibility() == View.VISIBLE){
			mSelectLayout.setVisibility(View.GONE);
			mBtnCategory.setSelected(false);
		} else {
			Logger.i(TAG, "select lower: " + lower + " " + higher + " event: " + event.getY());
			res = false;
		}
		return res;
	}
}

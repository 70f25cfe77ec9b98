/*
 * Shows the user's followed series as a paged, pull-to-refresh list backed by a cursor over the
 * local follows table, and lets each row be opened or unfollowed. A full reload (GetFollowsTask,
 * or PullRefreshTask on pull) deletes every local row, fetches page 1 from the server, parses it,
 * then re-counts the table to decide whether the list may ask for more pages; later pages come
 * from the adapter's own task. onResume picks between showing what is stored and doing a full
 * reload, using a shared preference flag and the row count. The edit-mode flag is shared by the
 * action bar, the back key and bindView, which shows a cancel button on each row while it is set.
 */
package com.lorrefen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrefen.R;
import com.lorrefen.base.BaseFragment;
import com.lorrefen.base.HandleAction;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.base.SingleFragmentHelper;
import com.lorrefen.bitmap.ImageDownLoader;
import com.lorrefen.bitmap.ImageDownloaderFactory;
import com.lorrefen.data.BaseData;
import com.lorrefen.data.VideoInfo;
import com.lorrefen.data.parser.FollowCountsHelper;
import com.lorrefen.data.parser.FollowPushParser;
import com.lorrefen.db.BaseContentProvider;
import com.lorrefen.db.table.FollowsTable;
import com.lorrefen.http.HttpTools;
import com.lorrefen.http.PingbackTools;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.net.NetUtils;
import com.lorrefen.util.pref.PrefHelper;
import com.lorrefen.util.string.StringUtil;
import com.lorrefen.util.string.ViewStringUtil;
import com.lorrefen.widget.AmazingCursorAdapter;
import com.lorrefen.widget.AmazingListView;
import com.lorrefen.widget.CustomToast;
import com.lorrefen.widget.CustomTouchDelegate;
import com.lorrefen.widget.pullrefresh.PullToRefreshAmazingListView;
import com.lorrefen.widget.pullrefresh.PullToRefreshBase;

import java.util.ArrayList;

/**
 * Also the list's item click listener, so a tap on a row opens the detail screen for that row's
 * album.
 */
public class MyFollowsFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private static final String TAG = "MyFollowsFragment";
    /**
     * Used both as the page size for every server request and as the threshold after a reload:
     * fewer than 10 local rows means no further page is offered.
     */
    private static final int PER_PAGE_SIZE = 10;
    /**
     * Taken in onCreateView and used by every query, preference access and network call, including
     * those made from background tasks.
     */
    private Context mApplicationContext;
    
    PullToRefreshAmazingListView mPullToRefreshList;
    AmazingListView mChannelList;
    FollowsAdapter mChannelAdapter;
    private ImageView mGoSideAction, mRightAction;
    
    private View mNoNetLayout;
    private Button mNoNetBtn;
    private View mNoContentLayout, mProgressLayout;
    private TextView mNoContentText;
    private View mMainPannel;
    /**
     * Edit mode; bindView reads it for every row to show or hide the cancel button, and the right
     * action and onBackPressed toggle it.
     */
    private boolean isShowDeleteBtn = false;
    
    private HandleAction mHandleActionListener;
    /**
     * Row count cached by getFollowCounts and decremented by CancelFollowsTask; when it reaches
     * zero a fresh reload is started.
     */
    private int mCurCount = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity() must be non-null here; the same application context is reused for the
        // fragment's whole life.
        mApplicationContext = getActivity().getApplicationContext();
        
        Logger.i("container: "+container.getClass().getName());
        
        // The base view is inflated for its return value only; the container is then emptied and
        // filled with this fragment's own action bar and list layouts.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        container.removeAllViews();
        
        FrameLayout bar_layout = (FrameLayout)inflater
                .inflate(R.layout.normal_action_bar_layout, container, false);
        // Inflating with the container as root gives the container's layout params type, so this
        // cast only holds when the container is a RelativeLayout.
        RelativeLayout.LayoutParams bar_params = (RelativeLayout.LayoutParams)bar_layout.getLayoutParams();
        bar_params.alignWithParent = true;
        bar_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(bar_layout, bar_params);
        
        View pager_layout = inflater.inflate(R.layout.pull_refresh_follow_record_layout, container, false);
        RelativeLayout.LayoutParams pager_params = (RelativeLayout.LayoutParams)pager_layout.getLayoutParams();
        // The list layout sits below the view with id search_layout, the same view that
        // onViewCreated uses as the action bar panel.
        pager_params.addRule(RelativeLayout.BELOW, R.id.search_layout);
        container.addView(pager_layout, pager_params);
                
        // Called with the container rather than the returned view, so all findViewById lookups in
        // onViewCreated search both layouts just added.
        onViewCreated(container, savedInstanceState);
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view opens its own cursor in onViewCreated, so this view's one is closed with it.
        mChannelAdapter.changeCursor(null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.i(TAG,"onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
                
        TextView title = (TextView)view.findViewById(R.id.search);
        title.setText(R.string.side_menu_my_follows);

        mNoNetLayout = view.findViewById(R.id.no_network_indicator);
        mNoNetBtn = (Button)view.findViewById(R.id.no_network_retry);
        
        mNoContentLayout = view.findViewById(R.id.no_content_layout);
        mProgressLayout = view.findViewById(R.id.progress_layout);
        mNoContentText = (TextView)view.findViewById(R.id.no_conent_text);
        mNoContentText.setText("暂无追剧，快去追喜欢的剧集吧！");
         
        mGoSideAction = (ImageView)view.findViewById(R.id.go_side_menu);
        // 设置返回键的图标
        mGoSideAction.setImageResource(R.drawable.btn_action_bar_back);
        
        mMainPannel = view.findViewById(R.id.search_layout);
        mGoSideAction = (ImageView)view.findViewById(R.id.go_side_menu);
        // Widens the back icon's touch area inside the panel by the given margins; posted to the
        // panel's queue so it runs after the current pass instead of during view creation.
        mMainPannel.post(CustomTouchDelegate.getTouchDelegateAction(mMainPannel, mGoSideAction, 10, 10, 50, 50));

        // 设置右侧的图标
        mRightAction = (ImageView)view.findViewById(R.id.right_action);
        mRightAction.setImageResource(R.drawable.btn_action_bar_setting);
        // Every new view starts out of edit mode.
        isShowDeleteBtn = false;
        
        mGoSideAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).goMainAction();
                }
            }
        });
        
        // Retry does a full reload of page 1, clearing the local table first.
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             
                GetFollowsTask task = new GetFollowsTask();
                task.execute(1, PER_PAGE_SIZE);
            }
        });
        
        mRightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips edit mode; notifyDataSetChanged rebinds each visible row, which shows or
                // hides its cancel button and swaps the right action icon.
                if (isShowDeleteBtn) {
                    isShowDeleteBtn = false;
                } else {
                    isShowDeleteBtn = true;
                }
                mChannelAdapter.notifyDataSetChanged();
            }
        });
        
        mPullToRefreshList = (PullToRefreshAmazingListView)view.findViewById(R.id.lsComposer);
        mPullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AmazingListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<AmazingListView> refreshView) {
                // Label shows the current date and time in abbreviated form, e.g. a short month
                // and hour:minute.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                boolean netAvailable = NetUtils.checkNetwork(mApplicationContext);
                if (netAvailable) {
                    // With a network, the progress layout appears only when nothing is stored yet;
                    // otherwise the existing rows stay visible while PullRefreshTask runs.
                    int count = getFollowCounts();
                    if (count < 1) {
                        mProgressLayout.setVisibility(View.VISIBLE);
                    }
                    new PullRefreshTask().execute();
                } else {
                    // Without a network, an empty table shows the no-network layout and a
                    // non-empty one only shows a toast, keeping the stored rows on screen.
                    int count = getFollowCounts();
                    if (count < 1) {
                        mNoNetLayout.setVisibility(View.VISIBLE);
                    } else {
                        CustomToast.show(mApplicationContext, "网络不可用");
                    }
                    // No task is started in this branch, so the refresh header is closed here
                    // after 1000 ms instead of by a task's onPostExecute.
                    mPullToRefreshList.postDelayed(new Runnable() {
                        public void run() {
                            mPullToRefreshList.onRefreshComplete();
                        }
                    }, 1000);
                }
            }
        });
                
        mChannelList = mPullToRefreshList.getRefreshableView();
        mChannelList.setLoadingView(getActivity().getLayoutInflater().inflate(R.layout.loading_view, null));
        
        // Rows are ordered by updateTime ascending; the adapter owns this cursor until the view is
        // destroyed.
        Cursor cursor = mApplicationContext.getContentResolver().query(FollowsTable.URL, new String[]{
                }, null, new String[]{
                }, "updateTime asc;");
        // The adapter is created once per view over a cursor sorted by updateTime ascending; later
        // reloads only notify it rather than swapping the cursor.
        mChannelAdapter = new FollowsAdapter(mApplicationContext, cursor);
        mChannelList.setAdapter(mChannelAdapter);
        mChannelList.setOnItemClickListener(this);
        mChannelList.setClickable(true);
    }
    
    @Override
    public void onResume() {
        Logger.i(TAG, "onResum");
        super.onResume();
        
        // The flag is set elsewhere when follows change and forces a reload even when rows exist.
        boolean isFollowsChanged = PrefHelper.getBoolean(mApplicationContext, "pref_key_follow_changed", false);
        int count = getFollowCounts();
        // Example: 12 stored rows and no change flag keeps the list and allows paging; 5 rows and
        // no flag keeps the list with no paging call; 0 rows or a set flag runs a full reload of
        // page 1.
        if (count >= 1 && !isFollowsChanged) {
            if (count >= PER_PAGE_SIZE) {	
                mChannelAdapter.notifyMayHaveMorePages();
            } 
        } else {
            // Shows the no-network layout when offline, otherwise the progress layout, and starts
            // the reload in both cases.
            if (!NetUtils.checkNetwork(mApplicationContext))
                mNoNetLayout.setVisibility(View.VISIBLE);
            else 
                mProgressLayout.setVisibility(View.VISIBLE);
            GetFollowsTask task = new GetFollowsTask();
            task.execute(1, PER_PAGE_SIZE); 
        }

        // Cleared on every resume, so a change forces only one reload.
        PrefHelper.putBoolean(mApplicationContext, "pref_key_follow_changed", false);
    }
    
    /**
     * Cursor adapter that binds one follow row per record and loads further pages on demand; it
     * has no section headers.
     */
    class FollowsAdapter extends AmazingCursorAdapter {

        public FollowsAdapter(Context context, Cursor c) {
            super(context, c);
        }
        
        /**
         * At most one page request is tracked; a new one cancels the previous.
         */
        private AsyncTask<Integer, Void, BaseData> backgroundTask;
        
        /**
         * Cancels any pending page request without interrupting it, so its onPostExecute is
         * skipped, then rebinds.
         */
        public void reset() {
            if (null != backgroundTask) {
                backgroundTask.cancel(false);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so onItemClick receives a position here, not a database
            // id.
            return position;
        }

        /**
         * Position that last triggered a page request; -1 means none yet.
         */
        int pos = -1;

        // a full reload puts page 1 back, so the end of the list may ask for page 2 again
        @Override
        public void resetPage() {
            super.resetPage();
            pos = -1;
        }

        @Override
        public void onNextPageRequested(int page, int position) {
            Log.d(TAG, "Got onNextPageRequested page=" + page + " position: "+position + " pos: " + pos);
            // Ignores a repeated request from the same position and any request at position 0.
            // Example: two requests at position 9 in a row start only one fetch.
            if (pos == position || position == 0) { 
                return;
            } 
            pos = position;
            
            boolean re;
            if (null != backgroundTask) {
                // cancel(false) lets the running fetch finish but marks it cancelled, so its
                // result is dropped in onPostExecute.
                re = backgroundTask.cancel(false);
                Log.d(TAG, "Got onNextPageRequested cancel: " + re);
            }

            backgroundTask = new AsyncTask<Integer, Void, BaseData>() {
                @Override
                protected BaseData doInBackground(Integer... params) {
                    // The requested page number is passed as the single task parameter.
                    int page = params[0];
                    String res = HttpTools.getFollowListStr(mApplicationContext, page, PER_PAGE_SIZE, 0);
                    return FollowPushParser.instance().parser(mApplicationContext, res);                     
                }
                @Override
                protected void onPostExecute(BaseData result) {
                    // A task replaced by a newer request ends here without changing pages.
                    if (isCancelled()) {
                        return;
                    }
                    // Advances the adapter's page counter, rebinds, and offers another page only
                    // when the parsed result reports data.
                    nextPage();
                    notifyDataSetChanged();
                    if (result.isHasData()) {
                        notifyMayHaveMorePages();
                    } else {
                        Log.i(TAG,"notifyNoMorePages nexpage");
                        notifyNoMorePages();
                    }
                }
            };
            backgroundTask.execute(page);
        }

        /**
         * Section header, pinned header and section methods do nothing: headers are hidden in
         * bindView and every position maps to section 0.
         */
        @Override
        public void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // The recycled view is returned unchanged; rows are built through newView and
            // bindView.
            return convertView;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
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
        public void bindView(View view, Context context, final Cursor cursor) {
            // The holder was attached in newView, so views are not looked up again on each bind.
            final ViewHolder holder = (ViewHolder)view.getTag();
            // Each row's header is hidden because this list has no sections.
            view.findViewById(R.id.header).setVisibility(View.GONE);
            
            String title = cursor.getString(cursor.getColumnIndex("albumTitle"));
            String image = cursor.getString(cursor.getColumnIndex("albumVImage"));
            String hImage = cursor.getString(cursor.getColumnIndex("albumHImage"));
            String aImage = cursor.getString(cursor.getColumnIndex("albumPic"));
            
            String director = cursor.getString(cursor.getColumnIndex("director"));
            String total = cursor.getString(cursor.getColumnIndex("itemTotalNumber"));
            String newest = cursor.getString(cursor.getColumnIndex("newestNumber"));
            String star = cursor.getString(cursor.getColumnIndex("star"));
            String albumId = cursor.getString(cursor.getColumnIndex("albumId"));
            
            String updateNumber = cursor.getString(cursor.getColumnIndex("pushNumber"));            
            
            String channel = cursor.getString(cursor.getColumnIndex("channel"));
            String source = cursor.getString(cursor.getColumnIndex("siteId"));
            
            String duration = cursor.getString(cursor.getColumnIndex("itemDuration"));
            String types = cursor.getString(cursor.getColumnIndex("types"));
           
            String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
            // Picks the first non-empty image: vertical image, then albumPic, then horizontal.
            // Example: empty albumVImage and a set albumPic uses albumPic.
            if (TextUtils.isEmpty(image))
                image = aImage;
            if (TextUtils.isEmpty(image))
                image = hImage;
            
            // The default background is decoded from resources on each bind and passed as the
            // placeholder for the image download.
            ImageDownLoader downloader = ImageDownloaderFactory.getImageDownLoader(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.img_default_bg));
            downloader.downloadImgForView(image, holder.mMoviePic);
            // The category view stays hidden although its text is set below.
            holder.mPlayCategoryView.setVisibility(View.GONE);            
                
            // A VideoInfo is built for every bound row and later attached to the row's cancel
            // button.
            final VideoInfo vInfo = new VideoInfo();
            vInfo.mAlbumId = albumId;
            vInfo.mChannel = channel;
            vInfo.mName = title;
            vInfo.mNewestNum = newest;
            vInfo.mTotal = total;            
            vInfo.mImageUrl = image;
            vInfo.mActor = star;
            vInfo.mDirector = director;
            vInfo.mDuration = vInfo.formatDuration(duration);
            vInfo.mPlayType = types;
            
            // 修改最新更新时间
            vInfo.mUpateTime = StringUtil.getYMDFromDate(updateTime);
            vInfo.mUpdateNum = updateNumber;
            vInfo.mSiteName = source;
            
            // The channel column must hold an integer string, since Integer.valueOf is applied to
            // it.
            String category = ViewStringUtil.getChannelDesc(mApplicationContext, Integer.valueOf(vInfo.mChannel));
            holder.mPlayCategoryView.setText(category);
            // All six text views and the badge are made visible before binding because rows are
            // reused and a previous bind may have hidden them.
            holder.mUpdateNumberView.setVisibility(View.VISIBLE);
            holder.mPlayNameView.setVisibility(View.VISIBLE);
            holder.mDirectorView.setVisibility(View.VISIBLE);
            holder.mActorView.setVisibility(View.VISIBLE);
            holder.mUpateItemView.setVisibility(View.VISIBLE);
            holder.mDurationView.setVisibility(View.VISIBLE);
            holder.mUpdateTimeView.setVisibility(View.VISIBLE);;
            
            // Views are listed in the order name, director, actor, duration, update item, update
            // time; each channel branch below appends six values in that order and
            // bindViewAndValue pairs the two lists.
            ArrayList<TextView> viewList = new ArrayList<TextView>();
            viewList.add(holder.mPlayNameView);
            viewList.add(holder.mDirectorView);
            viewList.add(holder.mActorView);
            viewList.add(holder.mDurationView);
            viewList.add(holder.mUpateItemView);
            viewList.add(holder.mUpdateTimeView);
            ArrayList<String> valueList = new ArrayList<String>();
            // Channels "1" to "4" differ in which label resources and which value they pass for
            // each slot; any other channel leaves valueList empty.
            if ("1".equals(channel)) {
                ViewStringUtil.appendViewText(valueList, vInfo.mName, vInfo.mName);
                ViewStringUtil.appendViewText(valueList, director, String.format(mApplicationContext.getString(R.string.pref_movie_director), director));
                ViewStringUtil.appendViewText(valueList, star, String.format(mApplicationContext.getString(R.string.pref_movie_star), star));
                ViewStringUtil.appendViewText(valueList, vInfo.mDuration, String.format(mApplicationContext.getString(R.string.pref_play_duration), vInfo.mDuration));
                ViewStringUtil.appendViewText(valueList, null, String.format(mApplicationContext.getString(R.string.pref_tv_update_item), vInfo.mNewestNum));
                ViewStringUtil.appendViewText(valueList, vInfo.mUpateTime, String.format(mApplicationContext.getString(R.string.pref_play_update_time), vInfo.mUpateTime));
            } else if ("2".equals(channel)) {
                ViewStringUtil.appendViewText(valueList, vInfo.mName, vInfo.mName);
                ViewStringUtil.appendViewText(valueList, null, String.format(mApplicationContext.getString(R.string.pref_movie_director), director));
                ViewStringUtil.appendViewText(valueList, star, String.format(mApplicationContext.getString(R.string.pref_movie_star), star));
                ViewStringUtil.appendViewText(valueList, vInfo.mDuration, String.format(mApplicationContext.getString(R.string.pref_play_duration), vInfo.mDuration));
                ViewStringUtil.appendViewText(valueList, vInfo.mNewestNum, String.format(mApplicationContext.getString(R.string.pref_tv_update_item), vInfo.mNewestNum));
                ViewStringUtil.appendViewText(valueList, vInfo.mUpateTime, String.format(mApplicationContext.getString(R.string.pref_play_update_time), vInfo.mUpateTime));
            } else if ("3".equals(channel)) {
                ViewStringUtil.appendViewText(valueList, vInfo.mName, vInfo.mName);
                ViewStringUtil.appendViewText(valueList, null, String.format(mApplicationContext.getString(R.string.pref_movie_director), director));
                ViewStringUtil.appendViewText(valueList, vInfo.mPlayType, String.format(mApplicationContext.getString(R.string.pref_cartoon_type), vInfo.mPlayType));
                ViewStringUtil.appendViewText(valueList, vInfo.mDuration, String.format(mApplicationContext.getString(R.string.pref_play_duration), vInfo.mDuration));
                ViewStringUtil.appendViewText(valueList, vInfo.mNewestNum, String.format(mApplicationContext.getString(R.string.pref_tv_update_item), vInfo.mNewestNum));
                ViewStringUtil.appendViewText(valueList, vInfo.mUpateTime, String.format(mApplicationContext.getString(R.string.pref_play_update_time), vInfo.mUpateTime));
            } else if ("4".equals(channel)) { 
                // For channel "4" the newest number is turned into a date string before it is
                // formatted.
                vInfo.mNewestNum = StringUtil.getDateFromString(vInfo.mNewestNum);
                ViewStringUtil.appendViewText(valueList, vInfo.mName, vInfo.mName);
                ViewStringUtil.appendViewText(valueList, null, String.format(mApplicationContext.getString(R.string.pref_movie_director), director));
                ViewStringUtil.appendViewText(valueList, vInfo.mActor, String.format(mApplicationContext.getString(R.string.pref_zongyi_director), vInfo.mActor));
                ViewStringUtil.appendViewText(valueList, vInfo.mDuration, String.format(mApplicationContext.getString(R.string.pref_play_duration), vInfo.mDuration));
                ViewStringUtil.appendViewText(valueList, vInfo.mNewestNum, String.format(mApplicationContext.getString(R.string.pref_zongyi_update_item), vInfo.mNewestNum));
                ViewStringUtil.appendViewText(valueList, vInfo.mUpateTime, String.format(mApplicationContext.getString(R.string.pref_play_update_time), vInfo.mUpateTime));
            }
            ViewStringUtil.bindViewAndValue(viewList, valueList);
            
            // Badge rule: null or non-positive pushNumber hides it, 1 to 99 shows the number and
            // above 99 shows the pref_update_more text. Example: 7 shows 7, 150 shows the more
            // text. A non-null value must parse as an integer.
            if (null != updateNumber && Integer.parseInt(updateNumber) > 0) {
                holder.mUpateItemView.setVisibility(View.VISIBLE);
                if (Integer.parseInt(updateNumber) > 99) {
                    holder.mUpdateNumberView.setText(mApplicationContext.getString(R.string.pref_update_more));
                } else {
                    holder.mUpdateNumberView.setText(updateNumber);
                }
                
            } else {
                holder.mUpdateNumberView.setVisibility(View.GONE);
            }
            // The action bar icon is set from here as well, so it tracks edit mode whenever rows
            // are rebound.
            if (isShowDeleteBtn) {
                holder.mCancel.setVisibility(View.VISIBLE);
                mRightAction.setImageResource(R.drawable.btn_action_bar_setting_selected);
            } else {
                holder.mCancel.setVisibility(View.GONE);
                mRightAction.setImageResource(R.drawable.btn_action_bar_setting);
            }
            
            // The row's VideoInfo travels with the button, so the click reads the album id of the
            // row last bound to it; that id must parse as an integer.
            holder.mCancel.setTag(vInfo);
            holder.mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoInfo tag = (VideoInfo) v.getTag();
                    int id = Integer.parseInt(tag.mAlbumId);
                    
                    CancelFollowsTask task = new CancelFollowsTask();
                    task.execute(id);
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent; the holder below caches every view bindView needs.
            View res = getActivity().getLayoutInflater().inflate(R.layout.follows_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.mMoviePic = (ImageView) res.findViewById(R.id.movie_pic);
            holder.mPlayCategoryView = (TextView) res.findViewById(R.id.movie_category);
            holder.mPlayNameView = (TextView) res.findViewById(R.id.movie_text_1);
            holder.mDirectorView = (TextView) res.findViewById(R.id.movie_text_2);
            holder.mActorView = (TextView) res.findViewById(R.id.movie_text_3);
            holder.mUpateItemView = (TextView) res.findViewById(R.id.movie_text_4);
            holder.mDurationView = (TextView) res.findViewById(R.id.movie_text_5);
            holder.mUpdateTimeView = (TextView) res.findViewById(R.id.movie_text_6);
            holder.mCancel = (Button)res.findViewById(R.id.movie_cancel_follows);
            
            holder.mUpdateNumberView = (TextView) res.findViewById(R.id.update_number);            
            res.setTag(holder);
            return res;
        }
        
        /**
         * Holds the row views found once in newView for reuse by bindView.
         */
        class ViewHolder {
            ImageView mMoviePic;
            TextView mPlayCategoryView;
            TextView mPlayNameView;
            TextView mDirectorView;
            TextView mActorView;
            TextView mUpateItemView;
            TextView mDurationView;
            TextView mUpdateTimeView;
            TextView mUpdateNumberView;
            Button mCancel;
        }

    }
    
    // 清空旧数据并获取指定页
    class GetFollowsTask extends AsyncTask<Object, Void, BaseData> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Paging is disabled while the table is being cleared and reloaded, so the list end
            // cannot request a page meanwhile.
            mChannelAdapter.notifyNoMorePages();
        }
        
        @Override
        protected BaseData doInBackground(Object... params) {
            // Expects two Integer parameters, page number then page size, as passed by every
            // execute call in this class.
            int pageNum = (Integer)params[0];
            int pageSize = (Integer)params[1];
            // 删除数据库中所有旧数据
            mApplicationContext.getContentResolver().delete(
                    BaseContentProvider.getTableUriNoNotify("follows_tbl"), null, new String[]{});
            
            // 获取最新的数据
            String res = HttpTools.getFollowListStr(mApplicationContext, pageNum, pageSize, 0);            
            // The request's last argument is fixed at 0 here and in every other follow list
            // request in this class.
            return FollowPushParser.instance().parser(mApplicationContext, res);
        }
        
        @Override
        protected void onPostExecute(BaseData result) {
            super.onPostExecute(result);
                    
            // Visibility trace: a network error while online shows the no-content layout, a
            // network error while offline shows the no-network layout, and success hides the
            // no-network layout; then, when online, hasData alone decides the no-content layout.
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
            
            // Page state is reset and rows rebound before counting. Example: 10 stored rows allow
            // another page; 7 rows mean no more pages.
            mChannelAdapter.resetPage();
            mChannelAdapter.notifyDataSetChanged();            
            
            int count = getFollowCounts();
            if (count < PER_PAGE_SIZE) {
                // 没有更多的页面
                if (mChannelAdapter != null) { 
                    Log.i(TAG, "notifyNoMorePages getfollows");
                    mChannelAdapter.notifyNoMorePages();
                }
            } else {
                if (mChannelAdapter != null) { 
                    mChannelAdapter.notifyMayHaveMorePages();
                }
            }
        }
    }
    
    /**
     * Full reload of page 1 started by a pull or by removing the last follow; like GetFollowsTask,
     * but it also ends the refresh header and leaves edit mode when nothing comes back.
     */
    private class PullRefreshTask extends AsyncTask <Void, Void, BaseData> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Paging is disabled until the reload has finished and the rows are re-counted.
            mChannelAdapter.notifyNoMorePages();
        }

        @Override
        protected BaseData doInBackground(Void... params) {
        	// Every local row is deleted before page 1 is fetched again.
        	mApplicationContext.getContentResolver().delete(
                    BaseContentProvider.getTableUriNoNotify("follows_tbl"), null, new String[]{});
            
            String res = HttpTools.getFollowListStr(mApplicationContext, 1, PER_PAGE_SIZE, 0);   
            return FollowPushParser.instance().parser(mApplicationContext, res);
                   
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
                    // With no rows, bindView will not run to reset the icon, so edit mode and the
                    // icon are reset here.
                    mRightAction.setImageResource(R.drawable.btn_action_bar_setting);
                    isShowDeleteBtn = false;
                } else {
                    mNoContentLayout.setVisibility(View.GONE);                    
                }
            }
            
            // Closes the refresh header whatever the result, then resets paging before the count
            // check.
            mPullToRefreshList.onRefreshComplete();
            mChannelAdapter.resetPage();
            int count = getFollowCounts();
            Log.i(TAG, "onPostExecute() count: "+count);
            if (count < PER_PAGE_SIZE) {
                // 没有更多的页面
                if (mChannelAdapter != null) { 
                    Log.i(TAG, "notifyNoMorePages ");
                    mChannelAdapter.notifyNoMorePages();
                }
            } else {
                if (mChannelAdapter != null) { 
                    Log.i(TAG, "notifyMayHaveMorePages ");
                    mChannelAdapter.notifyMayHaveMorePages();
                }
            }
            super.onPostExecute(result);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header count is only logged; getItemAtPosition takes the position as given by the list.
        int headers = mChannelList.getHeaderViewsCount();
        Log.d(TAG, "onItemClick "+position+" headers: " + headers);
        // For a cursor adapter the item is the cursor moved to the tapped row.
        Cursor cursor = (Cursor)mChannelList.getItemAtPosition(position);
        if (null != cursor) { 
            String aid = cursor.getString(cursor.getColumnIndex("albumId"));
            String newestNum = cursor.getString(cursor.getColumnIndex("newestNumber"));
            String total = cursor.getString(cursor.getColumnIndex("itemTotalNumber"));
            String channel = cursor.getString(cursor.getColumnIndex("channel"));
            Log.d(TAG, "aid: "+aid);
            
            Bundle b = new Bundle();
            // The detail fragment is told which layout to use through the arguments bundle.
            b.putInt("layout", R.layout.movie_detail_layout);
            
            Intent intent = SingleFragmentHelper.getStartIntent(mApplicationContext, MovieDetailFragment.class.getName(), "MovieDetailFragment", null, b, SingleFragmentActivity.class);
            // Album id, newest number, total and channel are parsed to int, so each must be a
            // numeric string.
            intent.putExtra("albumId", Integer.parseInt(aid));
            intent.putExtra("newestNum", Integer.parseInt(newestNum)); 
            intent.putExtra("total", Integer.parseInt(total));
            intent.putExtra("channel", Integer.parseInt(channel));
            startActivity(intent);      
                
        }
        
    }
    
    /**
     * Holds a HandleAction listener set by the caller.
     */
    public HandleAction getHandleActionListener() {
        return mHandleActionListener;
    }

    public void setHandleActionListener(HandleAction mHandleActionListener) {
        this.mHandleActionListener = mHandleActionListener;
    }
    
    /**
     * Queries all rows of the follows table, counts them, closes the cursor, and stores the result
     * in mCurCount. Runs on the calling thread; every caller in this class is on the UI thread.
     */
    private int getFollowCounts() {
        int count = 0;
        Cursor cursor = mApplicationContext.getContentResolver().query(FollowsTable.URL, new String[]{
            }, null, new String[]{
            }, null);
        if (cursor != null) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        // Keeps the count in step with the table for CancelFollowsTask's zero check.
        mCurCount = count;
        return count;
    }
    
    /**
     * Unfollows one album: the server call and pingback run in the background, then the local row
     * and counters are updated on the UI thread.
     */
    class CancelFollowsTask extends AsyncTask<Integer, Void, Boolean> {
        private int mId = -1;
        @Override
        protected Boolean doInBackground(Integer... params) {
            // mId is written in doInBackground and read in onPostExecute; AsyncTask makes that
            // write visible to the UI thread.
            mId = params[0];
            
            String res = HttpTools.deleteFromFollows(mApplicationContext, mId);
            PingbackTools.pingbackDeleteFollow(mApplicationContext, "uid", "" + mId);
            Log.i(TAG, "delete result: "+res);
            // The result does not depend on the server reply, so onPostExecute always goes on to
            // the local removal.
            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                String where = "albumId=?";
                String[] args = {"" + mId};
                // The row is read before it is deleted because its pushNumber is needed to adjust
                // the update total.
                Cursor cursor = mApplicationContext.getContentResolver().query(
                        FollowsTable.URL, null, where, args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mApplicationContext.getContentResolver().delete(FollowsTable.URL, where, args);
                    int pushNumber = cursor.getInt(cursor
                            .getColumnIndex("pushNumber"));
                    
                    cursor.close();
                    // Example: a row with pushNumber 3 lowers total updates by 3, and total count
                    // and the item-count preference each drop by 1.
                    pushNumber = 0 - pushNumber;
                    FollowCountsHelper.increaseTotalUpdates(mApplicationContext, pushNumber);
                    FollowCountsHelper.increaseTotalCount(mApplicationContext, -1);
                    PrefHelper.changeInt(mApplicationContext, "pref_key_follow_item_counts", -1);
                    mCurCount--;
                    // When the last row goes, a full reload runs so the empty state and paging are
                    // refreshed from the server.
                    if (mCurCount == 0) {
                        new PullRefreshTask().execute();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // The first back press leaves edit mode and rebinds the rows; a back press outside edit
        // mode returns to the main screen when hosted by MainActivity.
        super.onBackPressed();
        
        if (isShowDeleteBtn) {
            isShowDeleteBtn = false;
            mChannelAdapter.notifyDataSetChanged();
        } else {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).goMainAction();
            }
        }
    }
}

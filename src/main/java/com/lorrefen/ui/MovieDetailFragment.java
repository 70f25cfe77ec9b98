/*
 * Shows the detail screen for one video album: poster, credits, summary, a pager of episodes, and
 * buttons to follow the album, play it, hand it to ShortcutView or open search. onViewCreated
 * reads the album id, channel and other extras from the activity's intent and starts one of two
 * background fetches, by album id or, when the screen was opened from search, by document id. Both
 * fetches end in reFreshMovieDetail. That method fills the header from the MovieDetailTable row
 * for the album and builds twenty-episode pages from the play list that ObjectDiskLruCache holds
 * under the album id. The last-played episode index is kept per album in DetailPlayPosTable;
 * episode taps write it, and the pager and the play button read it. Follow state lives in
 * FollowsTable and in mShouldAdd, and the add and delete tasks update the button once their server
 * calls return.
 */
package com.lorrefen.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrefen.R;
import com.lorrefen.base.BaseFragment;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.base.SingleFragmentHelper;
import com.lorrefen.bitmap.ImageDownloaderFactory;
import com.lorrefen.data.BaseData;
import com.lorrefen.data.PlaySetsData;
import com.lorrefen.data.VideoInfo;
import com.lorrefen.data.parser.DetailParser;
import com.lorrefen.data.parser.FollowCountsHelper;
import com.lorrefen.data.parser.FollowItemParser;
import com.lorrefen.db.table.DetailPlayPosTable;
import com.lorrefen.db.table.FollowsTable;
import com.lorrefen.db.table.MovieDetailTable;
import com.lorrefen.http.HttpTools;
import com.lorrefen.http.PingbackTools;
import com.lorrefen.util.cache.ObjectDiskLruCache;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.net.NetUtils;
import com.lorrefen.util.pref.PrefHelper;
import com.lorrefen.util.string.StringUtil;
import com.lorrefen.util.string.ViewStringUtil;
import com.lorrefen.widget.CustomToast;
import com.lorrefen.widget.CustomTouchDelegate;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Handles the two tab switchers and the search icon through its own onClick; every other button
 * gets an anonymous listener in setupListener.
 */
public class MovieDetailFragment extends BaseFragment implements
        View.OnClickListener {
    private static final String TAG = "MovieDetailFragment";

    private ImageView mActionbarBack;
    private ImageView mActionbarSearch;

    private TextView mSwitcherList;
    private TextView mSwitcherSummary;

    private View mPannelList;
    private View mPannelSummary;

    private TextView mTitel;

    private ImageView mMoviePoster;

    private TextView mPicDescText;
    private TextView mDirectorView;
    private TextView mActorView;
    private TextView mDurationView;
    private TextView mAreaView;
    private TextView mTotalView;
    private TextView mPlayTypeView;
    private TextView mSourceView;
    private TextView mDescription;
    private Button mBtnAddFollows;
    private Button mBtnPlayback;
    private Button mBtnAddDesktop;

    private String mName;
    private ViewPager mPager;
    private TabPageIndicator mPageIndicator;

    // 电影详情UrL
    private GetMovieDetailTask mGetMovieDetailTask;
    // 专辑信息的返回
    private GetMovieDetailByDocTask mGetMovieDetailByDocTask;

    private View mSwitcherLayout;

    private View mMainPannel;

    private ListView mVideoList;
    private VideoSetPagerAdapter mPagerAdapter;

    private View mProgress;
    private View mNoNetworkLayout;
    private View mNoContentLayout;
    private Button mNoNetworkRetry;
    private TextView mNoContentText;

    /**
     * True only when the intent's channel is 1. onViewCreated sets it, and resetPanel reads it to
     * decide whether the follow button is managed at all or the summary tab stands alone.
     */
    private Boolean mIsMovie = false;
    /**
     * Album id from the intent, -1 when the extra is missing. When the screen came from search,
     * reFreshMovieDetail replaces it with the id from the parsed result. It is the key for every
     * table query and for the disk-cache lookup of the play list.
     */
    private int mAlbumId = -1;
    /**
     * Newest episode number and total episode count start as intent extras. reFreshMovieDetail
     * overwrites them from the detail row, and they are forwarded to the player and to the
     * shortcut.
     */
    private int mNewestNum = -1;
    private int mTotal = -1;
    /**
     * Channel code. onViewCreated titles 1 as movie, 2 as series, 3 as cartoon and 4 as variety.
     * reFreshMovieDetail folds other codes from the detail row into 2 or 4 before parsing the code
     * into this field.
     */
    private int mChannel = -1;
    /**
     * Document id, read only by GetMovieDetailByDocTask, which is the fetch chosen when the search
     * extra is true.
     */
    private String mDocId = "";
    private String mImageUrl;
    private String mSiteName;
    private String mChannelTitel = "";
    // 是否是从搜索界面进入的
    private boolean isFromSearch = false;
    /**
     * When this equals "launcher", both the action-bar back button and the back key start
     * MainActivity before this activity finishes.
     */
    private String mFromLauncher = "";

    private String mSearchPos;

    // 是否可以加入追剧
    private boolean mAddFollow = false;

    // 上下文
    private Context mApplicationContext;

    /**
     * Tells the follow button what a tap does: true means add, false means cancel. resetPanel sets
     * it from FollowsTable, and the add and delete tasks change it only after their server calls
     * return. TurnToPlayFragment reads false as meaning the album is followed.
     */
    private boolean mShouldAdd = true;

    /**
     * Episodes per pager page. For example, 45 episodes make (45 - 1) / 20 + 1 = 3 pages, holding
     * 20, 20 and 5 items.
     */
    private static final int PER_COUNT = 20;

    // 当前播放的item的id
    private String mItemId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "%%%%%%%%%%%%%%%%%%%%onCreateView()");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Passes the container, which holds the layout the activity set from the intent. No view is
        // returned, so the framework does not call onViewCreated a second time.
        onViewCreated(container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, " %%%%%%%%%%%%%%%onDestroy()");
        super.onDestroy();
        // cancel(false) does not interrupt a fetch that is mid-request, but onPostExecute is not
        // delivered after cancellation, so reFreshMovieDetail never runs against a destroyed
        // fragment.
        if (mGetMovieDetailTask != null) {
            mGetMovieDetailTask.cancel(false);
        }
        if (mGetMovieDetailByDocTask != null) {
            mGetMovieDetailByDocTask.cancel(false);
        }
    }

    @Override
    public void onPause() {
        Logger.i(TAG, " %%%%%%%%%%%%%%%onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.i(TAG, " %%%%%%%%%%%%%%%onResume()");

        super.onResume();
    }

    /**
     * Sets the follow button from FollowsTable and lays out the summary tab. It is called from
     * reFreshMovieDetail only once a non-empty episode list has been found. For anything other
     * than a movie, the button reads 取消追剧 when a follow row exists. Otherwise it reads 加入追剧, and
     * it is greyed out and disabled when the detail row did not mark the album followable. Nothing
     * in this fragment enables the button again.
     */
    private void resetPanel() {
        mSwitcherSummary.setGravity(Gravity.LEFT);
        if (!mIsMovie) {
            mSwitcherSummary.setGravity(Gravity.CENTER);
            // Only one tab may look selected, so the list tab is cleared while the summary tab is
            // active.
            if (mSwitcherSummary.isSelected()) {
                mSwitcherList.setSelected(false);
            }

            if (hasFollowByAlbumId(mAlbumId)) {
                mBtnAddFollows.setText("取消追剧");
                mShouldAdd = false;

            } else {
                mBtnAddFollows.setText("加入追剧");
                mShouldAdd = true;
                if (!mAddFollow) {
                    mBtnAddFollows.setEnabled(false);
                    mBtnAddFollows.setBackgroundColor(Color.GRAY);
                }
            }
        } else {

            // Movies have the list tab hidden in onViewCreated, so the summary tab loses its
            // background and is shown alone.
            mSwitcherSummary.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated()");
        Logger.i(TAG, " %%%%%%%%%%%%%%%onViewCreate()");
        // The application context serves the content-provider queries, preferences and toasts in
        // the tasks, the refresh and the listeners.
        mApplicationContext = getActivity().getApplicationContext();
        mSwitcherList = (TextView) view.findViewById(R.id.switcher_list);
        mSwitcherSummary = (TextView) view.findViewById(R.id.switcher_summary);
        mPannelList = view.findViewById(R.id.movie_video_list_pannel);
        mPannelSummary = view.findViewById(R.id.movie_video_summary_pannel);
        mActionbarBack = (ImageView) view.findViewById(R.id.go_side_menu);
        mActionbarSearch = (ImageView) view.findViewById(R.id.right_action);
        mBtnAddFollows = (Button) view.findViewById(R.id.movie_add_follow);
        mBtnPlayback = (Button) view.findViewById(R.id.movie_playback);
        mBtnAddDesktop = (Button) view.findViewById(R.id.movie_put_desktop);
        mSwitcherLayout = view.findViewById(R.id.movie_detail_switcher);

        // 进度条
        mProgress = view.findViewById(R.id.progress_layout);

        mPicDescText = (TextView) view.findViewById(R.id.movie_desc);
        mNoNetworkLayout = view.findViewById(R.id.no_network_indicator);
        mNoContentLayout = view.findViewById(R.id.no_content_layout);
        mNoNetworkRetry = (Button) view.findViewById(R.id.no_network_retry);
        mNoContentText = (TextView) view.findViewById(R.id.no_conent_text);
        mNoContentText.setText("暂时没有专辑详情哦");

        mVideoList = (ListView) view.findViewById(R.id.video_list);
        mMoviePoster = (ImageView) view.findViewById(R.id.movie_pic);
        mDirectorView = (TextView) view.findViewById(R.id.movie_director);
        mActorView = (TextView) view.findViewById(R.id.movie_actor);
        mSourceView = (TextView) view.findViewById(R.id.movie_source);
        mDurationView = (TextView) view.findViewById(R.id.movie_duration);
        mAreaView = (TextView) view.findViewById(R.id.movie_area);
        mPlayTypeView = (TextView) view.findViewById(R.id.movie_types);
        mTotalView = (TextView) view.findViewById(R.id.movie_total);
        mDescription = (TextView) view.findViewById(R.id.movie_video_summary);
        mTitel = (TextView) view.findViewById(R.id.search);

        // Must run after the findViewById calls above, because it dereferences the follow, play,
        // desktop, back and retry buttons to attach their listeners.
        setupListener();

        mActionbarBack.setImageResource(R.drawable.btn_action_bar_back);
        mActionbarSearch.setImageResource(R.drawable.btn_action_bar_search);

        mMainPannel = view.findViewById(R.id.action_bar);

        // Posting defers building the enlarged touch area for the back icon to a later main-thread
        // turn, after the views bound here have been attached.
        mMainPannel
                .post(CustomTouchDelegate.getTouchDelegateAction(mMainPannel,
                        mActionbarBack, 10, 10, 50, 50));

        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPageIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);

        // Missing extras fall back to -1, false or null. mDocId may be null when the search flag
        // is false, which does not matter because only the search task reads it.
        Intent intent = getActivity().getIntent();
        mAlbumId = intent.getIntExtra("albumId", -1);
        mNewestNum = intent.getIntExtra("newestNum", -1);
        mTotal = intent.getIntExtra("total", -1);
        isFromSearch = intent.getBooleanExtra("search", false);
        mChannel = intent.getIntExtra("channel", -1);
        mDocId = intent.getStringExtra("docId");
        mImageUrl = intent.getStringExtra("url");
        mSiteName = intent.getStringExtra("siteName");
        mFromLauncher = intent.getStringExtra("launcher");

        mSearchPos = intent.getStringExtra("searchPos");

        mChannelTitel = intent.getStringExtra("titel");
        Log.i(TAG, "mAlbumId: " + mAlbumId);
        Log.i(TAG, "mNewestNum: " + mNewestNum);
        Log.i(TAG, "mTotal: " + mTotal);
        Log.i(TAG, "mChannel: " + mChannel);

        // 默认不显示错误界面
        mNoNetworkLayout.setVisibility(View.GONE);
        // 默认进度条显示
        mProgress.setVisibility(View.VISIBLE);

        // Reset here; only channel 1 in the switch below sets it to true.
        mIsMovie = false;

        // The fetch starts before the switch below. Its onPostExecute runs on the main thread only
        // after this method returns, so the channel-based layout and mIsMovie are always in place
        // when reFreshMovieDetail runs.
        if (isFromSearch) {
            // Any earlier task is cancelled first, so only the newest one delivers a result.
            if (mGetMovieDetailByDocTask != null) {
                mGetMovieDetailByDocTask.cancel(false);
            }
            mGetMovieDetailByDocTask = new GetMovieDetailByDocTask();
            mGetMovieDetailByDocTask.execute();
        } else {
            if (mGetMovieDetailTask != null) {
                mGetMovieDetailTask.cancel(false);
            }
            mGetMovieDetailTask = new GetMovieDetailTask();
            mGetMovieDetailTask.execute();
        }
        // Channel 1 hides the episode tab, shows the summary and disables following. Channels 2 to
        // 4 start on the episode-list tab. Any other value leaves the title and tabs untouched
        // until the refresh sets the title from the detail row.
        switch (mChannel) {
        case 1:
            mIsMovie = true;
            mTitel.setText("电影");
            mSwitcherList.setVisibility(View.GONE);
            mPannelList.setVisibility(View.GONE);
            mPannelSummary.setVisibility(View.VISIBLE);
            mSwitcherSummary.setSelected(true);
            mBtnAddFollows.setEnabled(false);
            mBtnAddFollows.setBackgroundColor(Color.GRAY);
            mAddFollow = false;
            break;
        case 2:
            mTitel.setText("电视剧");
            mSwitcherList.setSelected(true);
            break;
        case 3:
            mTitel.setText("动漫");
            mSwitcherList.setSelected(true);
            break;
        case 4:
            mTitel.setText("综艺");
            mSwitcherList.setSelected(true);
            break;
        default:
            break;
        }

        mSwitcherList.setOnClickListener(this);
        mSwitcherSummary.setOnClickListener(this);

        mActionbarSearch.setOnClickListener(this);

    }

    /**
     * Removes the follow locally, then on the server. The local row's pushNumber is subtracted
     * from the running update total, and the follow count drops by one. For example, a row with
     * pushNumber 3 calls increaseTotalUpdates with -3 and increaseTotalCount with -1. With no
     * local row, only the preference flag and the server call happen. The button returns to 加入追剧
     * in DeleteFollowTask.onPostExecute.
     */
    private void deleteTask() {
        boolean hasValue = false;
        int updateNums = 0;
        String select = "albumId=?";
        String[] selectionArgs = { (mAlbumId + "") };
        Cursor cursor = mApplicationContext.getContentResolver().query(
                FollowsTable.URL, new String[] {}, select, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            hasValue = true;
            updateNums = cursor.getInt(cursor
                    .getColumnIndex("pushNumber"));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (hasValue) {
            ContentValues values = new ContentValues();
            values.put("albumId", mAlbumId + "");
            mApplicationContext.getContentResolver().delete(FollowsTable.URL,
                    select, selectionArgs);
            FollowCountsHelper.increaseTotalUpdates(mApplicationContext,
                    0 - updateNums);
            FollowCountsHelper.increaseTotalCount(mApplicationContext, -1);
        }

        // Raised on every path, so anything reading pref_key_follow_changed sees the follow list
        // as changed even when no local row existed.
        PrefHelper.putBoolean(mApplicationContext,
                "pref_key_follow_changed", true);

        DeleteFollowTask delete = new DeleteFollowTask();
        delete.execute();
    }

    private void setupListener() {
        mBtnAddFollows.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Logger.i(TAG, "mBtnAddFollows onClick() " + mAddFollow + " "
                        + mIsMovie + " " + mShouldAdd + " " + isFromSearch);

                // mShouldAdd picks the action. The FollowsTable check stops an add for an album
                // that already has a row; in that case the tap does nothing.
                if (mShouldAdd) {
                    if (!hasFollowByAlbumId(mAlbumId)) {
                        PrefHelper.putBoolean(mApplicationContext,
                                "pref_key_follow_changed", true);
                        AddFollowTask add = new AddFollowTask();
                        add.execute(mAlbumId);
                    }
                } else {
                    deleteTask();
                }
            }

        });

        mBtnAddDesktop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the fields as they stand: intent extras until reFreshMovieDetail replaces
                // them, and mName stays null until a detail row has been read.
                ShortcutView.addShortCut(getActivity(), mName, mImageUrl,
                        mAlbumId, mTotal, mNewestNum, mChannel);
            }

        });

        mBtnPlayback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The play list is read from the disk cache under the album id as a string, for
                // example "123" for album 123. With nothing cached, the tap does nothing.
                final PlaySetsData dataSet = (PlaySetsData) ObjectDiskLruCache
                        .getInstance(getActivity()).get(
                                mAlbumId + String.valueOf(""));
                if (dataSet != null) {

                    // Defaults to the first cache entry when no position is saved for the album. A
                    // saved value is the index an episode tap wrote, which is the item's order
                    // minus one.
                    int playPos = 0;

                    String positon = "";
                    String select = "albumId=?";
                    String[] selectionArgs = { (mAlbumId + "") };
                    Cursor cursor = mApplicationContext.getContentResolver()
                            .query(DetailPlayPosTable.URL, new String[] {},
                                    select, selectionArgs, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        positon = cursor.getString(cursor
                                .getColumnIndex("positon"));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (!TextUtils.isEmpty(positon)) {

                        playPos = Integer.parseInt(positon);

                    }

                    List<Map<String, Object>> list = dataSet.getPlayList();
                    final Map<String, Object> map = list.get(playPos);

                    // Recording the playback is a network call, so it runs off the main thread.
                    // The player is started without waiting for it, and the preference flag marks
                    // the playback record as changed.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {

                            PrefHelper.putBoolean(mApplicationContext,
                                    "pref_key_record_changed", true);

                            HttpTools.addToPlaybackRecord(mApplicationContext,
                                    (String) map.get("itemId"), null);
                            return null;
                        }

                    }.execute();

                    // Tells the player whether to offer following, based on the followable flag
                    // from the detail row.
                    map.put("showAddfollow", mAddFollow);

                    TurnToPlayFragment(map);
                }
            }

        });

        mActionbarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When the screen was opened from the launcher, the main screen is started before
                // this activity finishes.
                if ("launcher".equals(mFromLauncher)) {

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }

                getActivity().finish();
            }

        });

        mNoNetworkRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Retries with the same kind of fetch onViewCreated chose. The error layout stays
                // visible until reFreshMovieDetail runs, and that method hides the no-network
                // layout when the fetch succeeds.
                if (isFromSearch) {

                    if (mGetMovieDetailByDocTask != null) {
                        mGetMovieDetailByDocTask.cancel(false);
                    }
                    mGetMovieDetailByDocTask = new GetMovieDetailByDocTask();
                    mGetMovieDetailByDocTask.execute();

                } else {

                    if (mGetMovieDetailTask != null) {
                        mGetMovieDetailTask.cancel(false);
                    }
                    mGetMovieDetailTask = new GetMovieDetailTask();
                    mGetMovieDetailTask.execute();
                }

            }
        });
    }

    /**
     * Handles only the views registered with this fragment in onViewCreated: the list tab, the
     * summary tab and the search icon.
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick()");
        int id = v.getId();
        switch (id) {
        case R.id.switcher_list:
            handleSwitcherList();
            break;
        case R.id.switcher_summary:
            handleSwitcherSummary();
            break;
        case R.id.right_action:

            // The search screen is hosted by SingleFragmentActivity, and the layout id for it
            // travels in the bundle under "layout".
            Bundle b = new Bundle();
            b.putInt("layout", R.layout.search_detail_layout);

            Intent intent = SingleFragmentHelper.getStartIntent(getActivity(),
                    SearchFragment.class.getName(), "SearchFragment", null, b,
                    SingleFragmentActivity.class);
            startActivity(intent);

            break;

        default:
            break;
        }
    }

    /**
     * Shows the episode pager and hides the summary, so exactly one tab is selected;
     * handleSwitcherSummary does the reverse.
     */
    private void handleSwitcherList() {
        Log.i(TAG, "handleSwitcherList()");
        mSwitcherSummary.setSelected(false);
        mPannelList.setVisibility(View.VISIBLE);
        mPannelSummary.setVisibility(View.GONE);
        mSwitcherList.setSelected(true);
    }

    private void handleSwitcherSummary() {
        Log.i(TAG, "handleSwitcherSummary()");
        mSwitcherList.setSelected(false);
        mPannelList.setVisibility(View.GONE);
        mPannelSummary.setVisibility(View.VISIBLE);
        mSwitcherSummary.setSelected(true);
    }

    /**
     * True when FollowsTable has at least one row for the album. Only the existence of a first row
     * matters, and no column is read. A null cursor counts as not followed.
     */
    private boolean hasFollowByAlbumId(int albumId) {
        boolean hasFollow  = false;
        String select = "albumId=?";
        String[] selectionArgs = { (albumId + "") };
        Cursor cursor = mApplicationContext.getContentResolver().query(
                FollowsTable.URL, new String[] {}, select, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            hasFollow  = true;
        }
        
        if (cursor != null) {
            cursor.close();
        }
        
        return hasFollow ;
    }

    /**
     * Raises the follow-changed flag and starts the add task, but only when no local follow row
     * exists.
     */
    private void autoAddTask(int albumId) {
        if (!hasFollowByAlbumId(albumId)) {

            PrefHelper.putBoolean(mApplicationContext,
                    "pref_key_follow_changed", true);
            AddFollowTask task = new AddFollowTask();
            task.execute(mAlbumId);
        }
    }

    /**
     * Starts PlaybackActivity hosting PlaybackFragment, passing the episode link from the map and
     * the album fields. The map must carry showAddfollow as a Boolean, and every caller in this
     * file puts it first. The follow-changed flag is raised when the album is followed (mShouldAdd
     * false) or when following is offered.
     */
    public void TurnToPlayFragment(Map<String, Object> map) {
        Intent intent = SingleFragmentHelper.getStartIntent(getActivity(),
                PlaybackFragment.class.getName(), "PlaybackFragment", null,
                null, PlaybackActivity.class);
        intent.putExtra("itemLink", (String) map.get("itemLink"));
        intent.putExtra("albumId", mAlbumId);
        intent.putExtra("albumIds", mAlbumId);
        intent.putExtra("newestNum", mNewestNum);
        intent.putExtra("total", mTotal);
        intent.putExtra("channel", mChannel);
        intent.putExtra("title", mName);
        intent.putExtra("showAddfollow",
                (Boolean) map.get("showAddfollow"));

        if (!mShouldAdd || (Boolean) map.get("showAddfollow")) {
            PrefHelper.putBoolean(mApplicationContext,
                    "pref_key_follow_changed", true);
        }
        startActivity(intent);
    }

    /**
     * Handles a finished detail fetch on the main thread. On a network error, it shows the
     * no-network layout when the device is offline and the no-content layout otherwise, and does
     * nothing more. On success, it reads the album row from MovieDetailTable to fill the header,
     * then builds the episode pager from the cached play list. Either part is left untouched when
     * its data is missing.
     */
    public void reFreshMovieDetail(BaseData result) {

        mProgress.setVisibility(View.GONE);
        if (result.isNetError()) {
            boolean netState = NetUtils.checkNetwork(mApplicationContext);
            if (!netState) {
                mNoNetworkLayout.setVisibility(View.VISIBLE);
            } else {
                mNoContentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mNoNetworkLayout.setVisibility(View.GONE);
            if (!result.isHasData()) {
                mNoContentLayout.setVisibility(View.VISIBLE);
            } else {
                mNoContentLayout.setVisibility(View.GONE);
            }

            VideoInfo videoInfo = new VideoInfo();
            // From search, the album id is unknown until the server answers. It must be set before
            // the table and cache lookups below, which are keyed on it.
            if (isFromSearch) {
                mAlbumId = result.getAlbumId();
            }

            String where = "albumId=?";
            String[] selectionArgs = { mAlbumId + "" };
            Cursor cursor = mApplicationContext.getContentResolver().query(
                    MovieDetailTable.URL, new String[] {}, where,
                    selectionArgs, null);

            String itemTotal;
            String newestNum;
            String channel;
            String director;
            String name;
            String star;
            String description;

            // Everything up to the cursor close depends on this row. With no row, only the pager
            // section further down can run, using the intent's channel and counts.
            if (cursor != null && cursor.moveToFirst()) {
                String imgUrl = cursor.getString(cursor
                        .getColumnIndex("albumVImage"));
                String imgHUrl = cursor.getString(cursor
                        .getColumnIndex("albumHImage"));
                String imgAUrl = cursor.getString(cursor
                        .getColumnIndex("albumPic"));
                name = cursor.getString(cursor
                        .getColumnIndex("albumTitle"));
                director = cursor.getString(cursor
                        .getColumnIndex("director"));
                star = cursor.getString(cursor
                        .getColumnIndex("star"));
                description = cursor.getString(cursor
                        .getColumnIndex("description"));
                channel = cursor.getString(cursor
                        .getColumnIndex("channel"));
                itemTotal = cursor.getString(cursor
                        .getColumnIndex("itemTotalNumber"));
                newestNum = cursor.getString(cursor
                        .getColumnIndex("newestNumber"));
                String duration = cursor.getString(cursor
                        .getColumnIndex("duration"));
                String source = cursor.getString(cursor
                        .getColumnIndex("siteId"));
                String pubTime = cursor.getString(cursor
                        .getColumnIndex("pubDate"));
                String area = cursor.getString(cursor
                        .getColumnIndex("area"));
                String types = cursor.getString(cursor
                        .getColumnIndex("itemtypes"));

                String followable = cursor.getString(cursor
                        .getColumnIndex("followable"));

                // A followable value of "1" allows following and any other number forbids it. An
                // empty value leaves mAddFollow as it was, which is false unless an earlier row
                // set it.
                if (!TextUtils.isEmpty(followable)) {
                    mAddFollow = Integer.parseInt(followable) == 1;
                }

                // The poster falls back from the vertical image to albumPic, then to the
                // horizontal image. For example, with only albumHImage set, the poster uses that
                // image.
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = imgAUrl;
                }

                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = imgHUrl;
                }

                if (description == null || TextUtils.isEmpty(description)) {
                    mDescription.setText("暂时没有剧情简介。");
                }

                duration = videoInfo.formatDuration(duration);

                // Folds other channel codes into the four this screen knows. A code containing 6
                // or 7 is treated as variety (4), and one containing 8 as a series (2). The test
                // is a substring match, so "16" also becomes "4". A code such as "5" matches none
                // of the branches below, so valueList stays empty and no info line is bound.
                if (channel.contains("6") || channel.contains("7")) {
                    channel = "4";
                } else if (channel.contains("8")) {
                    channel = "2";
                }

                // These parse cursor text, so a null or non-numeric itemTotalNumber or channel value
                // throws NumberFormatException here; an empty newestNumber, as for a movie, gives 0.
                mNewestNum = StringUtil.getInteger(newestNum);
                mTotal = Integer.parseInt(itemTotal);
                mChannel = Integer.parseInt(channel);
                mImageUrl = imgUrl;
                mSiteName = source;

                // All seven info views are made visible before binding; the channel branch below
                // decides what each one shows.
                mDirectorView.setVisibility(View.VISIBLE);
                mActorView.setVisibility(View.VISIBLE);
                mSourceView.setVisibility(View.VISIBLE);
                mDurationView.setVisibility(View.VISIBLE);
                mPlayTypeView.setVisibility(View.VISIBLE);
                mTotalView.setVisibility(View.VISIBLE);
                mAreaView.setVisibility(View.VISIBLE);

                // Each channel branch below makes seven appendViewText calls in this same order:
                // director, actor, duration, total, types, area and source. A branch with nothing
                // for a slot still makes the call, passing null as the value.
                ArrayList<TextView> viewList = new ArrayList<TextView>();

                viewList.add(mDirectorView);
                viewList.add(mActorView);
                viewList.add(mDurationView);
                viewList.add(mTotalView);
                viewList.add(mPlayTypeView);
                viewList.add(mAreaView);
                viewList.add(mSourceView);

                ArrayList<String> valueList = new ArrayList<String>();

                // Appends the year to the area. An area "X" with a pubDate gives "X/" plus the
                // year StringUtil extracts, and an empty area gives "未知/" plus the year. If the
                // extraction throws, the area is left unchanged.
                if (!(pubTime == null || TextUtils.isEmpty(pubTime))) {
                    try {
                        if (TextUtils.isEmpty(area)) {
                            area = "未知" + "/"
                                    + StringUtil.getYearFromDate(pubTime);
                        } else {
                            area = area + "/"
                                    + StringUtil.getYearFromDate(pubTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Logger.i(TAG, "ccccccccccccccccccccchannel: " + channel);

                mTitel.setText(name);
                // Movies show director, actors, duration, no episode count, types, area and
                // source.
                if ("1".equals(channel)) {

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    director,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_movie_director),
                                            director));

                    ViewStringUtil.appendViewText(
                            valueList,
                            star,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_movie_star),
                                    star));

                    ViewStringUtil.appendViewText(
                            valueList,
                            duration,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_play_duration),
                                    duration));

                    ViewStringUtil.appendViewText(valueList, null, null);

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    types,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_play_types),
                                            types));
                    ViewStringUtil.appendViewText(
                            valueList,
                            area,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_play_area),
                                    area));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    source,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_play_source),
                                            source));

                } else if ("2".equals(channel)) {

                    // Series show the same lines as movies, plus the episode count in the fourth
                    // slot.
                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    director,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_movie_director),
                                            director));

                    ViewStringUtil.appendViewText(
                            valueList,
                            star,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_movie_star),
                                    star));

                    ViewStringUtil.appendViewText(
                            valueList,
                            duration,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_play_duration),
                                    duration));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    itemTotal,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_tv_set_num),
                                            itemTotal));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    types,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_play_types),
                                            types));
                    ViewStringUtil.appendViewText(
                            valueList,
                            area,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_play_area),
                                    area));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    source,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_play_source),
                                            source));
                } else if ("3".equals(channel)) {

                    // Cartoons pass null as the duration value but keep the episode count.
                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    director,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_movie_director),
                                            director));

                    ViewStringUtil.appendViewText(
                            valueList,
                            star,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_movie_star),
                                    star));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    null,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_play_duration),
                                            duration));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    itemTotal,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_tv_set_num),
                                            itemTotal));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    types,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_play_types),
                                            types));
                    ViewStringUtil.appendViewText(
                            valueList,
                            area,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_play_area),
                                    area));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    source,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_play_source),
                                            source));
                } else if ("4".equals(channel)) {

                    // Variety shows put the star value under the variety director label, and pass
                    // null for the actor and episode-count slots.
                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    star,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_zongyi_director),
                                            star));

                    ViewStringUtil.appendViewText(
                            valueList,
                            null,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_movie_star),
                                    star));

                    ViewStringUtil.appendViewText(
                            valueList,
                            duration,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_play_duration),
                                    duration));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    null,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_tv_set_num),
                                            itemTotal));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    types,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_play_types),
                                            types));
                    ViewStringUtil.appendViewText(
                            valueList,
                            area,
                            String.format(
                                    mApplicationContext
                                            .getString(R.string.pref_play_area),
                                    area));

                    ViewStringUtil
                            .appendViewText(
                                    valueList,
                                    source,
                                    String.format(
                                            mApplicationContext
                                                    .getString(R.string.pref_play_source),
                                            source));
                }

                // Skipped when the channel matched no branch, so the views keep whatever text they
                // already had.
                if (valueList.size() != 0) {
                    ViewStringUtil.bindViewAndValue(viewList, valueList);
                }

                // Kept for the player title and for the desktop shortcut.
                mName = name;

                String desc = "";

                // Builds the caption over the poster. Variety shows get a date built from
                // newestNumber. For other channels, an album whose total equals its newest number,
                // compared as strings such as "40" and "40", gets the complete text. Otherwise
                // series and cartoons get their newest-episode text, and movies get nothing. An
                // empty channel leaves the caption empty.
                if ((TextUtils.isEmpty(channel))
                        || channel.equals("4")) {

                    if ("4".equals(channel)) {
                        desc = StringUtil.getDateFromString(newestNum);
                    }

                } else {
                    if (itemTotal.equals(newestNum)) {
                        desc = String
                                .format(mApplicationContext
                                        .getResources()
                                        .getString(
                                                R.string.main_page_video_complete),
                                        newestNum);
                    } else if ("1".equals(channel)) {
                        desc = "";
                    } else if ("2".equals(channel)) {
                        desc = String
                                .format(mApplicationContext
                                        .getResources()
                                        .getString(
                                                R.string.main_page_tv_newest_number),
                                        newestNum);
                    } else if ("3".equals(channel)) {
                        desc = String
                                .format(mApplicationContext
                                        .getResources()
                                        .getString(
                                                R.string.main_page_cartoon_newest_number),
                                        newestNum);
                    }

                }

                // INVISIBLE hides the caption for movies but keeps its space in the layout.
                if ("1".equals(channel)) {
                    mPicDescText.setVisibility(View.INVISIBLE);
                } else {

                    mPicDescText.setVisibility(View.VISIBLE);
                    mPicDescText.setText(desc);
                }

                // Text that is only whitespace counts as having no description.
                String des = description == null ? "" : description.trim();
                if (TextUtils.isEmpty(des)) {
                    mDescription.setText("暂时没有剧情简介。");
                } else {
                    mDescription.setText(description.trim());
                }

                Bitmap bmp = BitmapFactory.decodeResource(
                        mApplicationContext.getResources(),
                        R.drawable.img_default_bg);

                ImageDownloaderFactory
                        .getImageDownLoader(mApplicationContext, bmp)
                        .loadImage(imgUrl, mMoviePoster);
                mImageUrl = imgUrl;

                Logger.i(TAG, "GetMovieDetailTask URL: " + mImageUrl);

            }
            if (cursor != null) {
                cursor.close();
            }

            // The episode list comes from the disk cache rather than from the detail row, keyed by
            // the album id as a string.
            final PlaySetsData dataSet = (PlaySetsData) ObjectDiskLruCache
                    .getInstance(getActivity()).get(
                            mAlbumId + String.valueOf(""));
            if (dataSet != null) {
                Log.i(TAG, "dataSet: " + dataSet.toString());
                int total = dataSet.getTotals();
                // A negative total or an empty list ends the refresh here, before resetPanel, so
                // the follow button keeps its earlier state and no pager is built.
                if (total < 0) {
                    return;
                }
                List<Map<String, Object>> datalist = dataSet.getPlayList();

                if (datalist == null || datalist.size() < 1) {
                    return;
                }
                Log.i(TAG, "dataSet total: " + total + " item num: "
                        + datalist.size());
                // The list length takes precedence over the reported total, so the page loops
                // below never index past the end of the list.
                if (total != datalist.size()) {
                    total = datalist.size();
                }

                // Ceiling division: 1 to 20 items give 1 page, and 21 items give 2.
                int pages = (total - 1) / PER_COUNT + 1;

                String positon = "";
                String select = "albumId=?";
                String[] posArgs = { (mAlbumId + "") };
                Cursor posionCursor = mApplicationContext.getContentResolver()
                        .query(DetailPlayPosTable.URL, new String[] {}, select,
                                posArgs, null);
                if (posionCursor != null && posionCursor.moveToFirst()) {
                    positon = posionCursor.getString(posionCursor
                            .getColumnIndex("positon"));
                }
                if (posionCursor != null) {
                    posionCursor.close();
                }

                boolean hasPos = false;
                boolean setSelected = false;

                int pageNum = 0;

                // Pages are reversed by the adapter, so the page holding the saved index is
                // counted from the end. With 3 pages and saved index 25, 25 / 20 = 1 and pageNum =
                // 3 - 1 - 1 = 1; index 5 gives page 2. With no saved index, pageNum stays 0, which
                // is the first page after reversal.
                if (!TextUtils.isEmpty(positon)) {
                    hasPos = true;
                    pageNum = pages - Integer.parseInt(positon) / PER_COUNT - 1;
                }

                Logger.i(TAG, "cccccccccccccccccccccpageNum: " + pageNum
                        + " pos: " + positon);

                // The first cached item's id is kept; the play button records the episode it plays.
                Map<String, Object> map = datalist.get(0);
                mItemId = (String) map.get("itemId");

                List<List<Map<String, Object>>> datas = new ArrayList<List<Map<String, Object>>>();

                // Splits the list into pages in cache order. With 45 items, page 0 holds indices 0
                // to 19, page 1 holds 20 to 39, and page 2 holds 40 to 44, where the bound total -
                // i * PER_COUNT stops the inner loop at 5. The maps are datalist's own entries,
                // not copies, so the selected flags are written onto them.
                for (int i = 0; i < pages; i++) {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int j = 0; j < PER_COUNT && j < total - i * PER_COUNT; j++) {
                        Map<String, Object> datamap = datalist.get(i
                                * PER_COUNT + j);
                        // With a saved index, exactly that entry is flagged 1. Without one, the
                        // first entry in cache order is flagged. Every other entry gets 0, so
                        // MyBinder marks a single cell.
                        if (hasPos) {
                            if (i * PER_COUNT + j == Integer.parseInt(positon)) {
                                datamap.put("selected", 1);
                            } else {
                                datamap.put("selected", 0);
                            }

                        } else {

                            if (!setSelected) {
                                datamap.put("selected", 1);
                                setSelected = true;
                            } else {
                                datamap.put("selected", 0);
                            }
                        }

                        list.add(datamap);
                    }
                    datas.add(list);
                }

                resetPanel();

                // The adapter reverses the pages and each page's items in place. pageNum was
                // computed for that reversed order.
                mPagerAdapter = new VideoSetPagerAdapter(datas);
                mPagerAdapter.setPageNum(pageNum);
                mPager.setAdapter(mPagerAdapter);

                mPageIndicator.setSelectedTextColor("#cf3925");
                mPageIndicator.setIsWrapContent(true);
                mPageIndicator.setViewPager(mPager);

                mPageIndicator.notifyDataSetChanged();

                // Opens the pager on the page that holds the saved episode.
                mPager.setCurrentItem(pageNum);
            }

        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        if ("launcher".equals(mFromLauncher)) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }

        // Unlike onDestroy, this cancels with interruption, so a fetch blocked in doInBackground
        // may be interrupted as the activity finishes.
        if (mGetMovieDetailTask != null) {
            mGetMovieDetailTask.cancel(true);
        }
        if (mGetMovieDetailByDocTask != null) {
            mGetMovieDetailByDocTask.cancel(true);
        }
        getActivity().finish();
    }

    /**
     * Adds the album given as the only parameter to the server's follows and parses the reply with
     * FollowItemParser. A pingback is sent first when the channel falls within
     * PingbackTools.sPingArray.
     */
    class AddFollowTask extends AsyncTask<Integer, Void, BaseData> {

        @Override
        protected BaseData doInBackground(Integer... params) {

            int albumId = params[0];
            // Channels start at 1, because the channel is used as mChannel - 1 in sPingArray.
            if (mChannel > 0 && mChannel <= PingbackTools.sPingArray.length) {
                PingbackTools.pingbackAddFollow(
                        mApplicationContext,
                        "uid",
                        mAlbumId + "",
                        "" + PingbackTools.sPingArray[mChannel - 1]);
            }

            String inStr = HttpTools.addToFollows(mApplicationContext,
                    albumId);
            return FollowItemParser.instance().parser(
                    mApplicationContext, inStr);
        }

        @Override
        protected void onPostExecute(BaseData result) {

            super.onPostExecute(result);
            // The button switches to "cancel" only when the server returned the followed album.
            if (!result.isHasData()) {
                CustomToast.show(mApplicationContext, "加入追剧失败");
                return;
            }
            mShouldAdd = false;
            mBtnAddFollows.setText("取消追剧");
            CustomToast.show(mApplicationContext, "成功加入追剧");
        }

    }

    /**
     * Removes mAlbumId from the server's follows and sends the delete pingback. The reply is only
     * logged, so onPostExecute resets the button to 加入追剧 and shows the success toast whenever it
     * runs.
     */
    class DeleteFollowTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String res = HttpTools.deleteFromFollows(mApplicationContext,
                    mAlbumId);

            Logger.i(TAG, "playback fragment delete: " + res);

            PingbackTools.pingbackDeleteFollow(mApplicationContext,
                    "uid", mAlbumId + "");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mShouldAdd = true;
            mBtnAddFollows.setText("加入追剧");
            CustomToast.show(mApplicationContext, "成功取消追剧");
        }

    }

    /**
     * Fetch used when the screen came from search. It looks the album up by document id, and the
     * album id comes back in the parsed result that reFreshMovieDetail reads.
     */
    class GetMovieDetailByDocTask extends AsyncTask<Void, Void, BaseData> {

        @Override
        protected BaseData doInBackground(Void... params) {

            // A null selection deletes every row of the detail table, not just this album's,
            // before the request is sent.
            mApplicationContext.getContentResolver().delete(
                    MovieDetailTable.URL, null, new String[] {});
            String res = HttpTools.getMovieDetailStrByDoc(mApplicationContext,
                    mDocId);
            return DetailParser.instance().parser(
                    mApplicationContext, res);
        }

        @Override
        protected void onPostExecute(BaseData result) {
            super.onPostExecute(result);

            reFreshMovieDetail(result);
        }
    }

    /**
     * Fetch by album id, used when the screen was not opened from search; it clears the detail
     * table the same way before its request.
     */
    class GetMovieDetailTask extends AsyncTask<Void, Void, BaseData> {

        @Override
        protected BaseData doInBackground(Void... params) {

            mApplicationContext.getContentResolver().delete(
                    MovieDetailTable.URL, null, new String[] {});
            String res = HttpTools.getMovieDetailStr(mApplicationContext,
                    mAlbumId);
            return DetailParser.instance().parser(
                    mApplicationContext, res);
        }

        @Override
        protected void onPostExecute(BaseData result) {
            super.onPostExecute(result);

            reFreshMovieDetail(result);
        }
    }

    /**
     * Serves one page view per twenty-episode chunk. Variety shows (channel 4) get a list of
     * titles, and other channels get a grid of episode numbers. A tap saves the episode's index in
     * DetailPlayPosTable, moves the selected flag to that episode and starts the player.
     */
    class VideoSetPagerAdapter extends PagerAdapter {

        private List<List<Map<String, Object>>> mData;
        private SparseArray mCacheArray = new SparseArray();

        private int mCount = 0;

        /**
         * Set from reFreshMovieDetail; the pager's current item is set separately there.
         */
        private int pageNum = 0;

        /**
         * Reverses the outer list and every page in place, so the caller's list changes too. For
         * example, pages of indices [0..19], [20..39], [40..44] become [44..40], [39..20],
         * [19..0].
         */
        public VideoSetPagerAdapter(List<List<Map<String, Object>>> data) {
            this.mData = data;
            Collections.reverse(mData);
            for (List<Map<String, Object>> item : mData) {
                Collections.reverse(item);
            }

            mCount = mData.size();
            this.notifyDataSetChanged();
        }

        /**
         * Applies the same in-place reversal as the constructor, so passing an already reversed
         * list flips it back.
         */
        public void setData(List<List<Map<String, Object>>> data) {
            this.mData = data;
            Collections.reverse(mData);
            for (List<Map<String, Object>> item : mData) {
                Collections.reverse(item);
            }
            mCount = mData.size();
            this.notifyDataSetChanged();
        }

        /**
         * Clears the selected flag on every page and rebinds the pages the pager keeps, so an
         * episode tapped on one page leaves no earlier one marked on another.
         */
        void clearSelected() {
            for (List<Map<String, Object>> page : mData) {
                for (Map<String, Object> item : page) {
                    item.put("selected", 0);
                }
            }
            for (int i = 0; i < mPager.getChildCount(); i++) {
                AdapterView<?> cells = (AdapterView<?>) mPager.getChildAt(i).findViewById(
                        mChannel == 4 ? R.id.video_list : R.id.video_set_grid);
                ((SimpleAdapter) cells.getAdapter()).notifyDataSetChanged();
            }
        }

        /**
         * Labels a page with the order values of its first and last items after reversal; for
         * example, items ordered 41 to 45 read "45-41". The page must be non-empty, and each item
         * must hold an Integer under "order".
         */
        @Override
        public CharSequence getPageTitle(int position) {

            List<Map<String, Object>> pageList = mData.get(position);
            int size = pageList.size();
            int start = (Integer) pageList.get(0).get("order");
            int end = (Integer) pageList.get(size - 1).get("order");

            return start + "-" + end;
        }

        @Override
        public int getCount() {
            Log.i(TAG, "==================getCount() ");
            return mCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Log.i("VideoSetPagerAdapter", "isViewFromObject()");
            // Each page view is its own key, because instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position,
                Object object) {
            Log.i("VideoSetPagerAdapter", "destoryItem() position: " + position);
            container.removeView((View) object);
        }

        /**
         * Inflates a page layout that holds both a list and a grid, hides both, then shows and
         * fills the one that fits the channel.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.i("VideoSetPagerAdapter", "instantiateItem() position: "
                    + position);
            View view = (View) mCacheArray.get(position);
            if (view == null) {
                view = LayoutInflater
                        .from(getActivity())
                        .inflate(
                                R.layout.movie_detail_set_page_layout,
                                container,
                                false);

                final ListView list = (ListView) view
                        .findViewById(R.id.video_list);

                final GridView grid = (GridView) view
                        .findViewById(R.id.video_set_grid);
                
                grid.setVisibility(View.GONE);
                list.setVisibility(View.GONE);

                if (mChannel == 4) {

                    list.setVisibility(View.VISIBLE);

                    // Both "itemTitle" and "selected" map to the same view id, so MyBinder
                    // receives the title String as that cell's text and the selected Integer as
                    // its selected state.
                    final ListSimpleAdapter listAdapter = new ListSimpleAdapter(
                            getActivity(),
                            mData.get(position),
                            R.layout.movie_detail_set_list_item_layout,
                            new String[] { "itemTitle", "selected" },
                            new int[] { R.id.set_title, R.id.set_title });

                    MyBinder listBinder = new MyBinder();
                    listAdapter.setViewBinder(listBinder);
                    list.setAdapter(listAdapter);

                    listAdapter.notifyDataSetChanged();
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int positions, long id) {
                            Log.i("VideoSetPagerAdapter",
                                    "onItemClick()1 position: " + position);
                            // The map is the page's own entry, so the flags and showAddfollow
                            // written to it below stay on the shared data.
                            final Map<String, Object> map = (Map<String, Object>) parent
                                    .getAdapter().getItem(positions);

                            final String itemLink = (String) map.get("itemLink");
                            final String itemId = (String) map.get("itemId");

                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {

                                    PrefHelper.putBoolean(
                                            mApplicationContext,
                                            "pref_key_record_changed",
                                            true);

                                    HttpTools.addToPlaybackRecord(
                                            getActivity(), itemId, null);
                                    return null;
                                }

                            }.execute();

                            // The saved index is the item's order minus one, so order 25 is stored
                            // as 24. reFreshMovieDetail compares that value with each item's
                            // position in the cache list. The two line up when the cache holds
                            // orders 1, 2, 3 and so on in sequence.
                            int realPos = (Integer) map.get("order") - 1;

                            String select = "albumId=?";
                            String[] selectionArgs = { (mAlbumId + "") };
                            Cursor cursor = mApplicationContext
                                    .getContentResolver().query(
                                            DetailPlayPosTable.URL,
                                            new String[] {}, select,
                                            selectionArgs, null);
                            // Updates the album's existing position row, or inserts one if none
                            // exists, so repeated taps do not add rows.
                            if (cursor != null && cursor.moveToFirst()) {
                                ContentValues values = new ContentValues();
                                values.put("positon", realPos);
                                mApplicationContext.getContentResolver()
                                        .update(DetailPlayPosTable.URL, values,
                                                select, selectionArgs);

                            } else {
                                ContentValues values = new ContentValues();
                                values.put("positon", realPos);
                                values.put("albumId", mAlbumId
                                        + "");
                                mApplicationContext.getContentResolver()
                                        .insert(DetailPlayPosTable.URL, values);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }

                            // Clearing every page first leaves one selected cell across all pages.
                            // This page's flags are then set by the tapped position, which matches
                            // the data because the list adapter serves mData.get(position)
                            // directly.
                            clearSelected();
                            List<Map<String, Object>> list = mData
                                    .get(position);
                            for (int i = 0; i < list.size(); i++) {
                                Map<String, Object> maps = list.get(i);
                                if (positions == i) {
                                    maps.put("selected", new Integer(1));
                                } else {
                                    maps.put("selected", new Integer(0));
                                }
                            }
                            // Marks the tapped cell at once; the notify then rebinds every cell
                            // from the flags just written.
                            view.findViewById(R.id.set_title).setSelected(true);
                            listAdapter.notifyDataSetChanged();
                            // The list path always tells the player to offer following, while the
                            // grid path passes mAddFollow.
                            map.put("showAddfollow", true);
                            TurnToPlayFragment(map);
                        }

                    });
                } else {
                    
                    // Grid of episode numbers for channels other than 4, bound by the same kind of
                    // MyBinder as the list.
                    grid.setVisibility(View.VISIBLE);

                    final GridSimpleAdapter gridAdapter = new GridSimpleAdapter(
                            getActivity(),
                            mData.get(position),
                            R.layout.movie_detail_set_grid_item_layout,
                            new String[] { "itemNumber", "selected" },
                            new int[] { R.id.set_number, R.id.set_number });

                    MyBinder gridBinder = new MyBinder();
                    gridAdapter.setViewBinder(gridBinder);

                    grid.setAdapter(gridAdapter);

                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int positions, long id) {
                            Log.i("VideoSetPagerAdapter",
                                    "onItemClick()2 position: " + positions);
                            Map<String, Object> map = (Map<String, Object>) parent
                                    .getAdapter().getItem(positions);
                            final String itemLink = (String) map.get("itemLink");
                            final String itemId = (String) map.get("itemId");

                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {

                                    PrefHelper.putBoolean(
                                            mApplicationContext,
                                            "pref_key_record_changed",
                                            true);
                                    HttpTools.addToPlaybackRecord(
                                            getActivity(), itemId, null);
                                    return null;
                                }

                            }.execute();
                            // Uses the same index rule and the same update-or-insert as the list
                            // path.
                            int realPos = (Integer) map.get("order") - 1;

                            String select = "albumId=?";
                            String[] selectionArgs = { (mAlbumId + "") };
                            Cursor cursor = mApplicationContext
                                    .getContentResolver().query(
                                            DetailPlayPosTable.URL,
                                            new String[] {}, select,
                                            selectionArgs, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                ContentValues values = new ContentValues();
                                values.put("positon", realPos);
                                mApplicationContext.getContentResolver()
                                        .update(DetailPlayPosTable.URL, values,
                                                select, selectionArgs);

                            } else {
                                ContentValues values = new ContentValues();
                                values.put("positon", realPos);
                                values.put("albumId", mAlbumId
                                        + "");
                                mApplicationContext.getContentResolver()
                                        .insert(DetailPlayPosTable.URL, values);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }

                            clearSelected();
                            List<Map<String, Object>> list = mData
                                    .get(position);
                            for (int i = 0; i < list.size(); i++) {
                                Map<String, Object> maps = list.get(i);
                                if (positions == i) {
                                    maps.put("selected", new Integer(1));
                                } else {
                                    maps.put("selected", new Integer(0));
                                }
                            }
                            view.findViewById(R.id.set_number).setSelected(true);
                            gridAdapter.notifyDataSetChanged();

                            // Following is offered in the player only when the detail row marked
                            // the album followable.
                            map.put("showAddfollow", mAddFollow);

                            TurnToPlayFragment(map);
                        }

                    });
                    gridAdapter.notifyDataSetChanged();
                }
                
            }
            container.addView(view);
            return view;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        /**
         * SimpleAdapter that, after the normal binding, tags each row's title view with the row
         * position.
         */
        class ListSimpleAdapter extends SimpleAdapter {

            public ListSimpleAdapter(Context context,
                    List<? extends Map<String, ?>> data, int resource,
                    String[] from, int[] to) {
                super(context, data, resource, from, to);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                view.findViewById(R.id.set_title)
                        .setTag(new Integer(position));
                return view;
            }
        }

        /**
         * SimpleAdapter that, after the normal binding, tags each grid cell's number view with its
         * position.
         */
        class GridSimpleAdapter extends SimpleAdapter {

            public GridSimpleAdapter(Context context,
                    List<? extends Map<String, ?>> data, int resource,
                    String[] from, int[] to) {
                super(context, data, resource, from, to);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                view.findViewById(R.id.set_number).setTag(new Integer(position));
                return view;
            }
        }

        /**
         * Binds both mapped keys onto one view. A String becomes its text; an Integer of 1 selects
         * the view, and any other Integer clears the selection. Returning true tells SimpleAdapter
         * the value is handled, so it does not bind the value itself.
         */
        class MyBinder implements SimpleAdapter.ViewBinder {
            private int mPage = 0;

            @Override
            public boolean setViewValue(View view, Object data,
                    String textRepresentation) {
                if (data instanceof String) {
                    ((TextView) view).setText((String) data);
                }
                if (data instanceof Integer) {
                    if (((Integer) data).intValue() == 1) {
                        view.setSelected(true);
                    } else {
                        view.setSelected(false);
                    }
                }
                return true;
            }

            public int getPage() {
                return mPage;
            }

            public void setPage(int page) {
                this.mPage = page;
            }
        }

    }

}

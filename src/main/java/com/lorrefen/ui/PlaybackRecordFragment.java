/*
 * Shows playback records as a sectioned, pull-to-refresh list, and lets each row be played, opened
 * in detail, followed, pinned as a shortcut or deleted. Background tasks first empty the local
 * PlayRecordTable, then fetch records from the server and hand the response to RecordsParser. The
 * list adapter never reads a response itself; each time it is notified it re-reads grouped rows
 * from that table through PlayRecordGroupData. On creation or resume, an empty table or the
 * "pref_key_record_changed" flag forces a reload, and the row count against PER_PAGE_COUNT decides
 * whether the end of the list asks for another page. Follow and unfollow calls go to the server
 * with pingbacks and set "pref_key_follow_changed".
 */
package com.lorrefen.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorrefen.data.PlayRecordGroupData;
import com.lorrefen.data.VideoInfo;
import com.lorrefen.data.parser.FollowCountsHelper;
import com.lorrefen.data.parser.FollowItemParser;
import com.lorrefen.data.parser.RecordsParser;
import com.lorrefen.db.table.FollowsTable;
import com.lorrefen.db.table.PlayRecordTable;
import com.lorrefen.http.HttpTools;
import com.lorrefen.http.PingbackTools;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.net.NetUtils;
import com.lorrefen.util.pref.PrefHelper;
import com.lorrefen.util.string.StringUtil;
import com.lorrefen.util.string.ViewStringUtil;
import com.lorrefen.widget.AmazingAdapter;
import com.lorrefen.widget.AmazingListView;
import com.lorrefen.widget.CustomToast;
import com.lorrefen.widget.CustomTouchDelegate;
import com.lorrefen.widget.pullrefresh.PullToRefreshAmazingListView;
import com.lorrefen.widget.pullrefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The delete-mode flag, the adapter field and the right action-bar icon are shared by the click
 * listeners, the tasks' onPostExecute steps and the adapter's row binding, all of which run on the
 * main thread.
 */
public class PlaybackRecordFragment extends BaseFragment {
    private static final String TAG = "PlaybackRecordFragment";

    /**
     * Used by every task, query and toast in this class; it is first set in onCreateView, so
     * nothing here may run before that.
     */
    private Context mApplicationContext;
    private ImageView mGoSideAction;
    private ImageView mRightAction;
    private View mMainPannel;

    private View mNoNetLayout;
    private Button mNoNetBtn;
    private View mNoContentLayout;
    private TextView mNoContentText;
    private View mProgressLayout;

    /**
     * True while the per-row delete buttons are shown. The right action button toggles it, a back
     * press and a reload that returns no data clear it, and each row bind reads it.
     */
    private boolean isShowDeleteBtn = false;

    AmazingListView mChannelList;
    PullToRefreshAmazingListView mPullToRefreshList;
    /**
     * GetRecordsTask replaces this field with a new instance. Listeners and tasks read the field
     * when they run, so they reach the current adapter.
     */
    SectionComposerAdapter mPlaybackAdapter;

    /**
     * Page size sent with each records request. It is also the threshold: a table or a response
     * with at least this many rows is taken to mean another page may exist.
     */
    private static final int PER_PAGE_COUNT = 10;
    private ImageDownLoader loader;
    /**
     * Title format for series and cartoon rows: the album name fills the first slot and the item
     * number the second.
     */
    private static final String TITLE = "%s第%s集";

    private HandleAction mHandleActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The views are added straight into container rather than into the returned view. The inflated
     * layout params are cast to RelativeLayout.LayoutParams, so container must be a
     * RelativeLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mApplicationContext = getActivity().getApplicationContext();
        Logger.i("container: " + container.getClass().getName());

        View res = super.onCreateView(inflater, container, savedInstanceState);
        // Clearing container first means a repeated call does not stack a second action bar and
        // list on the old ones.
        container.removeAllViews();
        FrameLayout bar_layout = (FrameLayout) inflater.inflate(R.layout.normal_action_bar_layout,
                container, false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bar_layout.getLayoutParams();
        layoutParams.alignWithParent = true;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(bar_layout, layoutParams);

        View pager_layout = inflater.inflate(R.layout.pull_refresh_follow_record_layout, container,
                false);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) pager_layout.getLayoutParams();
        // The list is placed below the view with id R.id.search_layout, which onViewCreated also
        // uses as the panel around the back button.
        layoutParams1.addRule(RelativeLayout.BELOW, R.id.search_layout);
        container.addView(pager_layout, layoutParams1);
        // onViewCreated is called by hand with container, so its findViewById lookups search the
        // views just added to container rather than res.
        onViewCreated(container, savedInstanceState);

        return res;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.i(TAG, "onViewCreated()");

        this.loader = ImageDownloaderFactory.getImageDownLoader(
                this.mApplicationContext, BitmapFactory.decodeResource(getActivity()
                        .getResources(), R.drawable.img_default_bg));

        TextView lTitleTextView = (TextView) view.findViewById(R.id.search);
        lTitleTextView.setText(R.string.side_menu_playback_record);

        // Each new view hierarchy starts outside delete mode, whatever the flag held before.
        isShowDeleteBtn = false;

        this.mNoNetLayout = view.findViewById(R.id.no_network_indicator);
        this.mNoNetBtn = (Button) view.findViewById(R.id.no_network_retry);
        this.mNoContentLayout = view.findViewById(R.id.no_content_layout);
        this.mProgressLayout = view.findViewById(R.id.progress_layout);
        this.mNoContentText = (TextView) view.findViewById(R.id.no_conent_text);
        this.mNoContentText.setText("暂无播放记录，快去看视频吧！");
        this.mGoSideAction = (ImageView) view.findViewById(R.id.go_side_menu);
        mGoSideAction.setImageResource(R.drawable.btn_action_bar_back);

        mMainPannel = view.findViewById(R.id.search_layout);
        mGoSideAction = (ImageView) view.findViewById(R.id.go_side_menu);
        // The touch-delegate action is posted to the panel's message queue, so it runs later
        // rather than during view creation.
        mMainPannel.post(CustomTouchDelegate.getTouchDelegateAction(mMainPannel, mGoSideAction, 50,
                50, 50, 50));

        mRightAction = (ImageView) view.findViewById(R.id.right_action);
        mRightAction.setImageResource(R.drawable.btn_action_bar_setting);

        mGoSideAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity ac = getActivity();
                // The back button only acts when the host is MainActivity; in any other activity
                // the click does nothing.
                if (ac instanceof MainActivity) {
                    MainActivity activity = (MainActivity) ac;
                    activity.goMainAction();
                }
            }
        });

        this.mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads page 1 from scratch. Like every full reload, GetRecordsTask
                // empties the table before fetching.
                GetRecordsTask task = new GetRecordsTask();
                task.execute(1, PER_PAGE_COUNT);
            }
        });

        mRightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag alone changes nothing on screen. notifyDataSetChanged rebinds
                // each row, and the row binding shows or hides the delete buttons and swaps this
                // button's icon.
                if (isShowDeleteBtn) {
                    isShowDeleteBtn = false;
                } else {
                    isShowDeleteBtn = true;
                }
                mPlaybackAdapter.notifyDataSetChanged();
            }
        });
        // Find Views
        mPullToRefreshList = (PullToRefreshAmazingListView) view.findViewById(R.id.lsComposer);
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AmazingListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<AmazingListView> refreshView) {
                // The label is the current date and time in abbreviated form, shown as the last
                // update time.
                String label = DateUtils.formatDateTime(mApplicationContext,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                boolean isNetAvailable = NetUtils.checkNetwork(mApplicationContext);
                if (isNetAvailable) {

                    // The progress view is shown only over an empty list; when rows are present,
                    // the pull header is the only feedback.
                    int count = databaseCount();
                    if (count < 1) {
                        mProgressLayout.setVisibility(View.VISIBLE);
                    }
                    // PullRefreshTask closes the refresh header itself at the end of
                    // onPostExecute.
                    new PullRefreshTask().execute(PER_PAGE_COUNT);
                } else {
                    // When offline, an empty table gets the full-screen no-network view; otherwise
                    // a toast is shown and the old rows stay visible.
                    int count = databaseCount();
                    if (count < 1) {
                        mNoNetLayout.setVisibility(View.VISIBLE);
                    } else {// 有返回值，就提示网络不可用激活toast
                        CustomToast.show(mApplicationContext, "网络不可用");
                    }
                    // No task runs on this path, so nothing else would close the header; it is
                    // closed here after 1000 ms.
                    mPullToRefreshList.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mPullToRefreshList.onRefreshComplete();
                        }
                    }, 1000);
                }

            }
        });
        // Left empty: further pages are requested through the adapter's onNextPageRequested, not
        // through this listener.
        mPullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        mChannelList = mPullToRefreshList.getRefreshableView();

        mChannelList.setLoadingView(getActivity().getLayoutInflater().inflate(R.layout.loading_view,
                null));

        // The adapter reads the current table in its constructor, so rows stored earlier appear at
        // once, before any network call.
        mChannelList.setAdapter(mPlaybackAdapter = new SectionComposerAdapter(mApplicationContext));

        // When set, this flag forces a reload here even when the table already holds rows.
        boolean isFollowsChanged = PrefHelper.getBoolean(mApplicationContext,
                "pref_key_record_changed", false);

        int count = databaseCount();
        // Example: 0 rows means a fetch. 25 rows with the flag false means no fetch, and paging is
        // enabled because 25 >= 10. 6 rows with the flag false means no fetch and paging is not
        // turned on.
        if (count < 1 || isFollowsChanged) {
            boolean isNetAvailable = NetUtils.checkNetwork(mApplicationContext);
            if (!isNetAvailable) {
                mNoNetLayout.setVisibility(View.VISIBLE);
            } else {
                mProgressLayout.setVisibility(View.VISIBLE);
            }

            GetRecordsTask task = new GetRecordsTask();
            task.execute(1, PER_PAGE_COUNT);
        } else { // 数据库有数据，加载
            if (count >= PER_PAGE_COUNT) {
                mPlaybackAdapter.notifyMayHaveMorePages();
            }
        }
        // The flag is cleared after the check in both branches, so one change triggers only one
        // reload.
        PrefHelper.putBoolean(mApplicationContext, "pref_key_record_changed", false);

    }

    /**
     * Repeats the reload check from onViewCreated but does not touch the no-network or progress
     * views. onViewCreated has just cleared the flag, so the first resume reloads only when the
     * table is still empty.
     */
    @Override
    public void onResume() {
        Logger.i(TAG, "onResume");
        super.onResume();
        boolean isFollowsChanged = PrefHelper.getBoolean(mApplicationContext,
                "pref_key_record_changed", false);

        int count = databaseCount();
        if (count < 1 || isFollowsChanged) {

            GetRecordsTask task = new GetRecordsTask();
            task.execute(1, PER_PAGE_COUNT);
        } else { // 数据库有数据，加载
            if (count >= PER_PAGE_COUNT) {
                mPlaybackAdapter.notifyMayHaveMorePages();
            }
        }
        PrefHelper.putBoolean(mApplicationContext, "pref_key_record_changed", false);

    }

    /**
     * Starts a follow only when no follows row exists for the album; the query is just an
     * existence test, so an empty projection is enough. AddFollowTask makes the server call. The
     * changed flag is set even when a row already exists.
     */
    private void addFollowTask(int aid, int channel) {
        String selection = "albumId=?";
        String value = new StringBuilder(String.valueOf(aid)).toString();
        String selectionArgs[] = {
                value
        };
        Cursor cursor = mApplicationContext.getContentResolver().query(FollowsTable.URL,
                new String[] {}, selection, selectionArgs, null);

        boolean reslut = false;
        if (cursor != null && cursor.moveToFirst()) {
            reslut = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!reslut) {
            AddFollowTask task = new AddFollowTask();
            task.execute(aid, channel);
        }
        PrefHelper.putBoolean(mApplicationContext, "pref_key_follow_changed", true);
    }

    /**
     * Returns the row count of PlayRecordTable, or 0 when the provider returns no cursor. It runs
     * on the caller's thread, and each shown caller is on the main thread.
     */
    private int databaseCount() {
        int count = 0;
        Cursor cursor = mApplicationContext.getContentResolver().query(PlayRecordTable.URL,
                new String[] {}, null, new String[] {}, null);
        if (cursor != null) {
            count = cursor.getCount();
        }

        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Takes the album id, then the channel. It runs the pingback and the server add off the main
     * thread, then reports the outcome with a toast.
     */
    class AddFollowTask extends AsyncTask<Integer, Void, BaseData> {

        @Override
        protected BaseData doInBackground(Integer... params) {
            int aid = params[0];
            int channel = params[1];
            // Channels start at 1, because the channel is used as channel - 1 in sPingArray.
            if (channel > 0 && channel <= PingbackTools.sPingArray.length) {
                PingbackTools.pingbackAddFollow(mApplicationContext, "uid",
                        new StringBuilder(String.valueOf(aid)).toString(),
                        "" + PingbackTools.sPingArray[channel - 1]);
            }

            // FollowItemParser turns the server reply into a BaseData, whose isHasData decides the
            // toast in onPostExecute.
            String addToFollows = HttpTools.addToFollows(mApplicationContext, aid);
            return FollowItemParser.instance().parser(mApplicationContext, addToFollows);
        }

        @Override
        protected void onPostExecute(BaseData result) {
            super.onPostExecute(result);
            if (!result.isHasData()) {
                // The server refused the follow or did not answer; rebinding the rows sets the
                // button back from the follows table.
                CustomToast.show(mApplicationContext, "加入追剧失败");
                mPlaybackAdapter.notifyDataSetChanged();
                return;
            }
            CustomToast.show(mApplicationContext, "成功加入追剧");
        }

    }

    /**
     * super runs first in both cases. A back press first leaves delete mode, and only a second one
     * returns to the main screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (isShowDeleteBtn) {
            isShowDeleteBtn = false;
            mPlaybackAdapter.notifyDataSetChanged(); // 刷新
        } else {
            Activity ac = getActivity();
            if (ac instanceof MainActivity) {
                MainActivity activity = (MainActivity) ac;
                activity.goMainAction();
            }
        }
    }

    /**
     * Takes the album id. The local row removal, the counter changes, the server delete and the
     * pingback all run on the background thread.
     */
    class DeleteFollowTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            int aid = params[0];
            String selection = "albumId=?";
            String value = new StringBuilder(String.valueOf(aid)).toString();
            String selectionArgs[] = {
                value
            };
            Cursor cursor = mApplicationContext.getContentResolver().query(FollowsTable.URL,
                    new String[] {}, selection, selectionArgs, null);

            int pushNumber = 0;
            boolean reslut = false;

            if (cursor != null && cursor.moveToFirst()) {
                reslut = true;
                // The row's pushNumber is read before the row is deleted, so the total-updates
                // counter can be lowered by exactly that amount. For example, a row with
                // pushNumber 3 lowers total updates by 3 and total count by 1.
                pushNumber = cursor.getInt(cursor
                        .getColumnIndex("pushNumber"));

            }
            if (cursor != null) {
                cursor.close();
            }

            // The counters change only when a local row was found, so an album with no row leaves
            // them untouched.
            if (reslut) {
                ContentValues updated = new ContentValues();
                updated.put("albumId",
                        new StringBuilder(String.valueOf(aid)).toString());
                mApplicationContext.getContentResolver().delete(FollowsTable.URL, selection,
                        selectionArgs);
                FollowCountsHelper.increaseTotalUpdates(mApplicationContext, 0 - pushNumber);
                FollowCountsHelper.increaseTotalCount(mApplicationContext, -1);
            }

            // The server delete and the pingback run whether or not a local row existed.
            HttpTools.deleteFromFollows(mApplicationContext, aid);
            PingbackTools.pingbackDeleteFollow(mApplicationContext, "uid",
                    new StringBuilder(String.valueOf(aid)).toString());
            PrefHelper.putBoolean(mApplicationContext, "pref_key_follow_changed", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // doInBackground returns nothing to test, so this success toast is shown after every
            // run.
            CustomToast.show(mApplicationContext, "成功取消追剧");
        }

    }

    /**
     * Takes the page, then the count per page; both are passed as Objects and unboxed as Integer.
     */
    class GetRecordsTask extends AsyncTask<Object, Void, BaseData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paging is switched off before the reload, so the end of the list cannot start a
            // next-page request while the table is emptied and refilled. onPostExecute turns
            // paging back on when enough rows arrive.
            mPlaybackAdapter.notifyNoMorePages();
        }

        @Override
        protected BaseData doInBackground(Object... params) {
            int page = (Integer) params[0];
            int countPerPage = (Integer) params[1];
            // 在请求网络结果之前，清空改用户之前的浏览数据
            mApplicationContext.getContentResolver()
                    .delete(PlayRecordTable.URL, null, new String[] {});
            String s = HttpTools.getPlaybackRecordsStr(mApplicationContext, page, countPerPage);
            // The response goes to the parser; the adapter built in onPostExecute reads whatever
            // rows the parser stored in the table.
            return RecordsParser.instance().parser(mApplicationContext, s);
        }

        @Override
        protected void onPostExecute(BaseData result) {
            super.onPostExecute(result);
            mProgressLayout.setVisibility(View.GONE);

            // The two checks below overlap. When online, the second check decides the no-content
            // view again from isHasData, so a net error whose result still has data ends with that
            // view hidden.
            if (result.isNetError()) {

                boolean isAvailable = NetUtils.checkNetwork(mApplicationContext);
                if (isAvailable) {// 网络可用，但是无返回
                    mNoNetLayout.setVisibility(View.GONE);
                    mNoContentLayout.setVisibility(View.VISIBLE);
                } else {
                    mNoNetLayout.setVisibility(View.VISIBLE);// 显示网络错误
                    mNoContentLayout.setVisibility(View.GONE);
                }

            } else {
                mNoNetLayout.setVisibility(View.GONE);
            }

            if (NetUtils.checkNetwork(mApplicationContext)) {
                if (!result.isHasData()) {// 网络可用，但是无返回
                    mNoContentLayout.setVisibility(View.VISIBLE);
                    // With nothing left to delete, delete mode is left and the action icon is
                    // reset to its normal image.
                    isShowDeleteBtn = false;
                    mRightAction.setImageResource(R.drawable.btn_action_bar_setting);
                } else {
                    mNoContentLayout.setVisibility(View.GONE);
                }
            }
            // A fresh adapter is installed here rather than only notifying the old one, so the
            // sections are re-read from the table the parser just filled; paging is set on it below.
            mChannelList.setAdapter(mPlaybackAdapter = new SectionComposerAdapter(
                    mApplicationContext));
            // Example: if the table now holds 7 rows, paging is turned off. If it holds 10, paging
            // may continue, so scrolling to the end can request the next page.
            int count = databaseCount();
            if (count < PER_PAGE_COUNT) {// 不是整数页数据，就是没有更多的啦
                if (mPlaybackAdapter != null) {
                    mPlaybackAdapter.notifyNoMorePages();
                }
            } else {
                if (mPlaybackAdapter != null) {
                    mPlaybackAdapter.notifyMayHaveMorePages();
                }

            }

            mPlaybackAdapter.notifyDataSetChanged(); //用于更新总条数
        }
    }

    /**
     * Always fetches page 1 with the given count and keeps the current adapter, unlike
     * GetRecordsTask. It does not leave delete mode when nothing comes back.
     */
    private class PullRefreshTask extends AsyncTask<Integer, Void, BaseData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPlaybackAdapter.notifyNoMorePages();
        }

        @Override
        protected BaseData doInBackground(Integer... params) {
            Integer countPerPage = params[0];
            int page = 1;
            // 在请求网络结果之前，清空改用户之前的浏览数据
            mApplicationContext.getContentResolver()
                    .delete(PlayRecordTable.URL, null, new String[] {});
            String s = HttpTools.getPlaybackRecordsStr(mApplicationContext, page, countPerPage);
            return RecordsParser.instance().parser(mApplicationContext, s);
        }

        @Override
        protected void onPostExecute(BaseData result) {

            mProgressLayout.setVisibility(View.GONE);

            if (result.isNetError()) {

                boolean isAvailable = NetUtils.checkNetwork(mApplicationContext);
                if (isAvailable) {// 网络可用，但是无返回
                    mNoNetLayout.setVisibility(View.GONE);
                    mNoContentLayout.setVisibility(View.VISIBLE);
                } else {
                    mNoNetLayout.setVisibility(View.VISIBLE);// 显示网络错误
                    mNoContentLayout.setVisibility(View.GONE);
                }

            } else {
                mNoNetLayout.setVisibility(View.GONE);
            }

            if (NetUtils.checkNetwork(mApplicationContext)) {
                if (!result.isHasData()) {// 网络可用，但是无返回
                    mNoContentLayout.setVisibility(View.VISIBLE);
                } else {
                    mNoContentLayout.setVisibility(View.GONE);
                }
            }

            // Paging here is decided from the parser's count of returned items, not from the
            // table. For example, 10 returned items allow more pages, while 4 leave paging off as
            // onPreExecute set it.
            int countPerPage = result.getDataCount();
            // resetPage puts the adapter back on its first page and clears pos, so an older
            // position cannot block the next-page request after this reload.
            mPlaybackAdapter.resetPage();
            if (countPerPage >= PER_PAGE_COUNT) {
                mPlaybackAdapter.notifyMayHaveMorePages();
            }
            // Re-reads the table, which doInBackground emptied and the parser refilled.
            mPlaybackAdapter.notifyDataSetChanged();
            mPullToRefreshList.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

    /**
     * Flattens a list of sections, each a title paired with its rows, into one run of positions:
     * first the rows of section 0, then those of section 1, and so on. Every lookup walks the
     * sections and adds up their sizes.
     */
    class SectionComposerAdapter extends AmazingAdapter {
        /**
         * Each entry pairs a section title with its row maps. The list is rebuilt from
         * mCursorWraper on every notifyDataSetChanged.
         */
        List<Pair<String, List<Map<String, Object>>>> all = null;
        PlayRecordGroupData mCursorWraper = null;
        /**
         * The last position that started a next-page request; -1 means none since the last
         * resetPage.
         */
        int pos = -1;

        /**
         * The constructor reads the table immediately, so the table must already hold the rows to
         * show when the adapter is built.
         */
        public SectionComposerAdapter(Context context) {
            mCursorWraper = new PlayRecordGroupData(context);
            all = mCursorWraper.getAllData();
        }

        /**
         * Cancels any running next-page task before rebinding, so that task's result is dropped.
         */
        public void reset() {
            if (backgroundTask != null) {
                backgroundTask.cancel(false);
            }
            notifyDataSetChanged();
        }

        // a full reload puts page 1 back, so the end of the list may ask for page 2 again
        @Override
        public void resetPage() {
            super.resetPage();
            pos = -1;
        }

        @Override
        public int getCount() {
            int res = 0;
            // Sums the section sizes; for example, sections of 3 and 5 rows give 8.
            for (int i = 0; i < all.size(); i++) {
                res += all.get(i).second.size();
            }
            return res;
        }

        @Override
        public Map<String, Object> getItem(int position) {
            // Example with sections of 3 and 5 rows: position 4 misses 0..2, c becomes 3, and it
            // falls in 3..7, so row 1 of the second section is returned. Position 8 or more
            // returns null.
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                    return all.get(i).second.get(position - c);
                }
                c += all.get(i).second.size();
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The one next-page task that may be running; a new request cancels it first.
         */
        private AsyncTask<Integer, Void, BaseData> backgroundTask;

        @Override
        public void onNextPageRequested(final int page, int position) {

            Log.d("AmazingAdapter", "Got onNextPageRequested page=" + page);
            // A request at the same position as the previous one, or at position 0, is ignored, so
            // repeated calls while the list sits at its end start only one fetch. resetPage sets
            // pos back to -1.
            if (pos != position && position != 0) {
                pos = position;
                if (backgroundTask != null) {
                    boolean re = backgroundTask.cancel(false);
                    Log.d("AmazingAdapter", "Got onNextPageRequested cancel: " + re);
                }

                // Unlike the full reloads, this task does not empty the table before fetching, so
                // rows already stored stay in place.
                backgroundTask = new AsyncTask<Integer, Void, BaseData>() {
                    @Override
                    protected BaseData doInBackground(Integer... params) {
                        int page = params[0];
                        int countPerPage = PER_PAGE_COUNT;
                        String strResult = HttpTools
                                .getPlaybackRecordsStr(mApplicationContext, page,
                                        countPerPage);

                        return RecordsParser.instance().parser(
                                mApplicationContext, strResult);
                    }

                    @Override
                    protected void onPostExecute(BaseData result) {
                        // A cancelled task skips every step, leaving the page counter and the
                        // paging state to the task that replaced it.
                        if (!isCancelled()) {
                            // nextPage advances the page counter before the rebind re-reads the
                            // table. A page without data turns paging off, so the end of the list
                            // stops asking.
                            nextPage();
                            notifyDataSetChanged();
                            if (result.isHasData()) {
                                notifyMayHaveMorePages();
                            } else {
                                notifyNoMorePages();
                            }

                            super.onPostExecute(result);
                        }
                    }
                };
                backgroundTask.execute(page);
            }
        }

        /**
         * Shows the header only where the base adapter asks for one, and titles it with the
         * section of this position. The "more" view is always hidden here.
         */
        @Override
        public void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            Logger.d("AmazingAdapter", "bindSectionHeader() display: " + displaySectionHeader);
            View lSectionHeader = view.findViewById(R.id.header);
            if (displaySectionHeader) {
                lSectionHeader.setVisibility(View.VISIBLE);
                TextView lSectionTitle = (TextView) view.findViewById(R.id.section_title);
                View more = view.findViewById(R.id.more);
                more.setVisibility(View.GONE);
                lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
            } else {
                lSectionHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // Rows reuse convertView with a ViewHolder stored in its tag, so the findViewById
            // lookups run only when a row is inflated.
            View res = convertView;

            ViewHolder holder;
            if (res == null) {
                holder = new ViewHolder();
                res = getActivity().getLayoutInflater().inflate(
                        R.layout.playback_record_item_layout, null);

                holder.mMoviePic = (ImageView) res.findViewById(R.id.movie_pic);
                holder.mText1 = (TextView) res.findViewById(R.id.movie_text_1);
                holder.mText2 = (TextView) res.findViewById(R.id.movie_text_2);
                holder.mText3 = (TextView) res.findViewById(R.id.movie_text_3);
                holder.mText4 = (TextView) res.findViewById(R.id.movie_text_4);
                holder.mPlay = (Button) res.findViewById(R.id.movie_playback);
                holder.mAdd = (Button) res.findViewById(R.id.movie_add_follow);
                holder.mCancel = (Button) res.findViewById(R.id.movie_cancel_records);

                res.setTag(holder);
            }
            holder = (ViewHolder) res.getTag();

            // Each value is cast to String, so these fields must be stored as strings. total is
            // dereferenced below and must not be null.
            Map<String, Object> currentMap = getItem(position);

            String title = (String) currentMap.get("itemTitle");
            String url = (String) currentMap.get("albumVImage");
            String hurl = (String) currentMap.get("albumHImage");
            String aurl = (String) currentMap.get("albumPic");
            String iurl = (String) currentMap.get("itemVImage");

            String total = (String) currentMap.get("itemTotalNumber");
            String newest = (String) currentMap.get("newestNumber");
            String albumId = (String) currentMap.get("albumId");
            String link = (String) currentMap.get("itemLink");
            String itemId = (String) currentMap.get("itemId");
            String itemNumber = (String) currentMap.get("itemNumber");
            String channel = (String) currentMap.get("channel");
            String siteid = (String) currentMap.get("siteId");
            String director = (String) currentMap.get("director");
            String star = (String) currentMap.get("star");
            String itemDuration = (String) currentMap.get("itemDuration");
            String name = (String) currentMap.get("albumTitle");

            final VideoInfo info = new VideoInfo();
            info.mDuration = info.formatDuration(itemDuration);
            info.mName = name;
            info.mTotal = total;
            info.mNewestNum = newest;
            info.mAlbumId = albumId;
            info.mChannel = channel;
            info.mSiteName = siteid;
            info.mActor = star;
            info.mDirector = director;
            info.mItemId = itemId;
            info.mItmeTitle = title;
            info.mItemUrl = iurl;
            info.mItemNumber = itemNumber;
            info.mItemLink = link;

            Logger.i("AmazingAdapter", "v url: " + url);
            Logger.i("AmazingAdapter", "h url: " + hurl);
            // The image is chosen in order: vertical album image, then album picture, then
            // horizontal album image. For example, an empty albumVImage with albumPic set uses
            // albumPic, and albumHImage is tried only when both are empty.
            if (TextUtils.isEmpty(url)) {
                url = aurl;
            }
            if (TextUtils.isEmpty(url)) {
                url = hurl;
            }

            info.mImageUrl = url;
            Logger.i("AmazingAdapter", "url: " + url + " title: " + title);

            // loadImage is pointed at the recycled image view on every bind, so the row asks for
            // this position's image.
            ImageDownLoader loader = ImageDownloaderFactory.getImageDownLoader(
                    mApplicationContext, BitmapFactory.decodeResource(
                            mApplicationContext.getResources(),
                            R.drawable.img_default_bg));
            loader.loadImage(info.mImageUrl, holder.mMoviePic);

            // All four lines are made visible again before binding, because a recycled row may
            // have had some of them hidden; bindViewAndValue then sets each line from vals.
            holder.mText1.setVisibility(View.VISIBLE);
            holder.mText2.setVisibility(View.VISIBLE);
            holder.mText3.setVisibility(View.VISIBLE);
            holder.mText4.setVisibility(View.VISIBLE);

            ArrayList<TextView> views = new ArrayList<TextView>();
            views.add(holder.mText1);
            views.add(holder.mText2);
            views.add(holder.mText3);
            views.add(holder.mText4);

            ArrayList<String> vals = new ArrayList<String>();

            // Channel codes pick the text lines: "1" movie, "2" TV series, "3" cartoon, "4"
            // variety show. ViewStringUtil is given each field together with its formatted label.
            // Any other channel gets an empty value for each line, which hides it.
            if ("1".equals(channel)) {
                ViewStringUtil.appendViewText(vals, info.mName, info.mName);
                ViewStringUtil.appendViewText(
                        vals,
                        info.mDirector,
                        String.format(
                                mApplicationContext.getString(R.string.pref_movie_director),
                                info.mDirector));
                ViewStringUtil
                        .appendViewText(vals, info.mActor, String.format(
                                mApplicationContext.getString(R.string.pref_movie_star), info.mActor));
                ViewStringUtil
                        .appendViewText(vals, info.mSiteName, String.format(
                                mApplicationContext.getString(R.string.pref_movie_source), info.mSiteName));
            } else if ("2".equals(channel)) {
                ViewStringUtil.appendViewText(vals, info.mName,
                        String.format(TITLE, info.mName, info.mItemNumber));
                ViewStringUtil
                        .appendViewText(vals, info.mActor, String.format(
                                mApplicationContext.getString(R.string.pref_tv_star), info.mActor));
                ViewStringUtil
                        .appendViewText(vals, info.mTotal, String.format(
                                mApplicationContext.getString(R.string.pref_tv_set_num), info.mTotal));
                ViewStringUtil
                        .appendViewText(vals, info.mSiteName, String.format(
                                mApplicationContext.getString(R.string.pref_tv_source), info.mSiteName));
            } else if ("3".equals(channel)) {
                ViewStringUtil.appendViewText(vals, info.mName, String.format(TITLE, info.mName,
                        info.mItemNumber));
                ViewStringUtil.appendViewText(vals, info.mPlayType,
                        String.format(mApplicationContext.getString(R.string.pref_cartoon_type),
                                info.mPlayType));
                ViewStringUtil.appendViewText(vals, info.mDuration,
                        String.format(mApplicationContext.getString(R.string.pref_cartoon_time),
                                info.mDuration));
                ViewStringUtil.appendViewText(vals, info.mSiteName,
                        String.format(mApplicationContext.getString(R.string.pref_cartoon_source),
                                info.mSiteName));
            } else if ("4".equals(channel)) {
                // Variety titles get the album name as a prefix unless they already contain it.
                // For example, name "A" with item title "B" gives "A之B", while item title "A 12"
                // stays as it is.
                String displayTitle = info.mItmeTitle;
                if (!(info.mItmeTitle).contains(info.mName)) {
                    displayTitle = String.format("%s之%s", info.mName, info.mItmeTitle);
                }

                String newestNumString = StringUtil.getDateFromString(info.mNewestNum);
                ViewStringUtil.appendViewText(vals, displayTitle, displayTitle);
                ViewStringUtil
                        .appendViewText(vals, newestNumString, String.format(
                                mApplicationContext.getString(R.string.pref_zongyi_update_item),
                                newestNumString));
                ViewStringUtil
                        .appendViewText(
                                vals,
                                info.mDuration,
                                String.format(mApplicationContext.getString(R.string.pref_zongyi_time),
                                        info.mDuration));
                ViewStringUtil
                        .appendViewText(vals, info.mSiteName, String.format(
                                mApplicationContext.getString(R.string.pref_zongyi_source),
                                info.mSiteName));
            } else {
                // One empty string per view keeps vals the same length as views for
                // bindViewAndValue.
                vals.addAll(Collections.nCopies(views.size(), ""));
            }
            ViewStringUtil.bindViewAndValue(views, vals);

            boolean reslut = false;
            String selection = "albumId=?";
            String selectionArgs[] = {
                albumId
            };
            // The follows table decides the follow label: any row with this albumId counts as
            // already following.
            Cursor cursor = mApplicationContext.getContentResolver().query(FollowsTable.URL,
                    new String[] {}, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    reslut = true;
                }
                cursor.close();
            }

            // A row needs following when total differs from newest or when the row is a variety
            // show. For example, total "40" with newest "32" on channel "2" needs following, while
            // "40" with "40" does not.
            if (!total.equals(newest) || "4".equals(channel)) {
                info.mIsNeedFollow = true;
            }
            if (reslut) {// 已在追剧，显示取消追剧
                holder.mAdd.setText("取消追剧");
            } else {
                holder.mAdd.setText("加入追剧");
            }
            // This override comes after the follow label, so movies and rows that need no follow
            // always get the shortcut label, whatever the follows table says. The click handler
            // reads mIsNeedFollow and the label to choose its action.
            if ("1".equals(channel) || !info.mIsNeedFollow) { // 电影不允许追剧
                info.mIsNeedFollow = false;
                holder.mAdd.setText("放到桌面");
            }

            Logger.i("AmazingAdapter", "aid: " + albumId);
            // Each click handler reads the VideoInfo from the clicked view's tag, which is set
            // again on every bind, so a recycled row acts on the item it shows now.
            holder.mAdd.setTag(info);
            holder.mPlay.setTag(info);
            holder.mMoviePic.setTag(info);

            // The action-bar icon is set on every bind, so after a rebind it matches
            // isShowDeleteBtn.
            if (isShowDeleteBtn) {// 删除浏览记录按钮
                holder.mCancel.setVisibility(View.VISIBLE);
                mRightAction.setImageResource(R.drawable.btn_action_bar_setting_selected);
            } else {
                holder.mCancel.setVisibility(View.GONE);
                mRightAction.setImageResource(R.drawable.btn_action_bar_setting);
            }

            holder.mMoviePic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The detail screen gets the album id, channel and total as ints.
                    // Integer.parseInt throws unless each of these strings is a decimal number.
                    VideoInfo videoInfo = (VideoInfo) v.getTag();
                    String aid = videoInfo.mAlbumId;
                    String total = videoInfo.mTotal;
                    Bundle bundle = new Bundle();
                    bundle.putInt("layout", R.layout.movie_detail_layout);
                    Intent intent = SingleFragmentHelper.getStartIntent(getActivity(),
                            MovieDetailFragment.class.getName(), "MovieDetailFragment",
                            null, bundle, SingleFragmentActivity.class);
                    intent.putExtra("albumId", Integer.parseInt(aid));
                    intent.putExtra("channel", Integer.parseInt(videoInfo.mChannel));
                    intent.putExtra("total", Integer.parseInt(total));
                    startActivity(intent);
                }
            });

            // The delete button carries the item id, not the album id; CancelFollowsTask removes
            // the record with that itemId.
            holder.mCancel.setTag(itemId);
            holder.mCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String aid = (String) v.getTag();
                    int id = Integer.parseInt(aid);
                    CancelFollowsTask task = new CancelFollowsTask();
                    task.execute(id);
                }
            });
            holder.mAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button label also serves as the follow state. The add label starts a
                    // follow; any other label unfollows and removes the shortcut. The label is
                    // flipped at once, without waiting for the server.
                    VideoInfo videoInfo = (VideoInfo) v.getTag();
                    String aid = videoInfo.mAlbumId;
                    String albName = videoInfo.mName;
                    String codePic = videoInfo.mImageUrl;
                    int channel = Integer.parseInt(videoInfo.mChannel);
                    int newest = Integer.parseInt(videoInfo.mNewestNum);
                    int total = Integer.parseInt(videoInfo.mTotal);
                    boolean isNeedFollow = videoInfo.mIsNeedFollow;
                    int id = Integer.parseInt(aid);
                    Logger.i("AmazingAdapter", "aid: " + aid);
                    if (!videoInfo.mIsNeedFollow) {
                        ShortcutView.addShortCut(
                                getActivity(), albName, codePic,
                                Integer.parseInt(aid), total, newest, channel);
                    } else {
                        String cont = (String) ((Button) v).getText();
                        if ("加入追剧".equals(cont)) {
                            addFollowTask(id, channel);
                            ((Button) v).setText("取消追剧");
                        } else {
                            DeleteFollowTask task1 = new DeleteFollowTask();
                            task1.execute(Integer.parseInt(aid));
                            ShortcutView.delShortcut(getActivity(), albName,
                                    codePic, Integer.parseInt(aid), total, newest, channel);
                            ((Button) v).setText("加入追剧");
                        }
                    }
                }
            });

            holder.mPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Playback gets the album id under both "albumId" and "albumIds", plus
                    // showAddfollow taken from mIsNeedFollow. newest, total and channel must parse
                    // as decimal ints.
                    VideoInfo videoInfo = (VideoInfo) v.getTag();
                    String link = videoInfo.mItemLink;
                    String aid = videoInfo.mAlbumId;
                    String title = videoInfo.mName;
                    String url = videoInfo.mImageUrl;
                    String channel = videoInfo.mChannel;
                    String total = videoInfo.mTotal;
                    String newest = videoInfo.mNewestNum;
                    Intent intent = SingleFragmentHelper.getStartIntent(
                            mApplicationContext, PlaybackFragment.class.getName(),
                            "PlaybackFragment", null, null, PlaybackActivity.class);
                    intent.putExtra("itemLink", link);
                    intent.putExtra("albumId", Integer.parseInt(aid));
                    intent.putExtra("albumIds", Integer.parseInt(aid));
                    intent.putExtra("newestNum", Integer.parseInt(newest));
                    intent.putExtra("total", Integer.parseInt(total));
                    intent.putExtra("channel", Integer.parseInt(channel));
                    intent.putExtra("title", title);
                    intent.putExtra("imageUrl", url);
                    intent.putExtra("showAddfollow", videoInfo.mIsNeedFollow);
                    Logger.i("AmazingAdapter", "aid: " + aid);
                    startActivity(intent);
                }
            });

            return res;
        }

        /**
         * Fades the pinned header: alpha is applied to the background and placed in the top byte
         * of a white text colour. For example, alpha 128 gives 0x80FFFFFF, half-transparent white,
         * and 255 gives opaque white.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            Log.i("AmazingAdapter", "configurePinnedHeader() position: " + position);
            TextView lSectionHeader = (TextView) header.findViewById(R.id.section_title);
            Log.i("AmazingAdapter", "configurePinnedHeader() section: "
                    + getSectionForPosition(position) + " text: "
                    + getSections()[getSectionForPosition(position)]);
            lSectionHeader.setText(getSections()[getSectionForPosition(position)]);

            // set the alpha property of the pinned view
            header.getBackground().setAlpha(alpha);
            lSectionHeader.setTextColor(alpha << 24 | (0xFFFFFF));
        }

        /**
         * Clamps an out-of-range section to the first or last one, then returns the first position
         * of that section. With sections of 3 and 5 rows: section 1 gives 3, section 9 clamps to 1
         * and gives 3, section -2 gives 0. With no sections the clamp yields -1, the loop never
         * matches, and 0 is returned.
         */
        @Override
        public int getPositionForSection(int section) {
            Logger.d("SectionComposerAdapter", "getPositionForSection() section" + section);
            if (section < 0)
                section = 0;
            if (section >= all.size())
                section = all.size() - 1;
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (section == i) {
                    return c;
                }
                c += all.get(i).second.size();
            }
            return 0;
        }

        /**
         * Returns the index of the section that contains position, or -1 past the last row. With
         * sections of 3 and 5 rows, position 2 gives 0 and position 3 gives 1.
         */
        @Override
        public int getSectionForPosition(int position) {
            Logger.d("SectionComposerAdapter", "getSectionForPosition() pisiton: " + position
                    + " all: " + all.size());
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                Logger.d("SectionComposerAdapter", "second size: " + all.get(i).second.size());
                if (position >= c && position < c + all.get(i).second.size()) {
                    return i;
                }
                c += all.get(i).second.size();
            }
            return -1;
        }

        /**
         * Titles come back in section order, so index i matches the indexes that
         * getSectionForPosition returns.
         */
        @Override
        public String[] getSections() {
            String[] res = new String[all.size()];
            for (int i = 0; i < all.size(); i++) {
                res[i] = all.get(i).first;
            }
            return res;
        }

        /**
         * Every notify first resets the wrapper and re-reads the table, so code anywhere in the
         * fragment only needs to notify after changing the table.
         */
        @Override
        public void notifyDataSetChanged() {
            mCursorWraper.reset();
            all = mCursorWraper.getAllData();
            super.notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView mMoviePic;
            TextView mText1;
            TextView mText2;
            TextView mText3;
            TextView mText4;
            Button mPlay;
            Button mAdd;
            Button mCancel;
        }

    }

    /**
     * Takes an item id, asks the server to delete that record, then removes the record from the
     * local table on the main thread.
     */
    class CancelFollowsTask extends AsyncTask<Integer, Void, Boolean> {
        private int mId = -1;

        @Override
        protected Boolean doInBackground(Integer... params) {
            // mId is written here and read in onPostExecute, which AsyncTask runs after this
            // method returns.
            mId = params[0];
            // Uses the application context, which stays set if the fragment is detached first.
            String string = HttpTools.deleteFromRecords(mApplicationContext, mId);
            Log.i(TAG, "delete result: " + string);

            return true; // 即使服务器端失败，也要在本地删除
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                String selection = "itemId=?";
                String selectionArgs[] = {
                    mId + ""
                };
                mApplicationContext.getContentResolver().delete(PlayRecordTable.URL, selection,
                        selectionArgs);
                if (mPlaybackAdapter != null) {
                    mPlaybackAdapter.notifyDataSetChanged();
                }

                // When the last shown record is deleted, a page-1 refresh starts, so records still
                // on the server can refill the list.
                if (mPlaybackAdapter.getCount() == 0) {
                    new PullRefreshTask().execute(PER_PAGE_COUNT);
                }
            }
        }
    }

}

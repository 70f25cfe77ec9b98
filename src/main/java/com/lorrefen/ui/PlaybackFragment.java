/*
 * Plays an episode's web page in a WebView and tracks it. onViewCreated reads the link, album id,
 * channel and title from the activity's intent, wires the action-bar buttons, checks the follows
 * content provider and sends a view pingback. onResume then loads the link, unless playback is
 * limited to Wi-Fi or there is no network. Play time runs from each onResume and is reported by
 * onPause, or by destroyWebView when no pause has reported it, with mStartTime as the shared
 * marker. MyWebChromeClient swaps the WebView for a full-screen custom view while a video plays,
 * and onBackPressed closes that view first.
 */
package com.lorrefen.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrefen.R;
import com.lorrefen.base.BaseWebFragment;
import com.lorrefen.data.BaseData;
import com.lorrefen.data.parser.FollowItemParser;
import com.lorrefen.db.table.FollowsTable;
import com.lorrefen.http.HttpTools;
import com.lorrefen.http.PingbackTools;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.net.NetUtils;
import com.lorrefen.util.pref.PrefHelper;
import com.lorrefen.widget.CustomToast;
import com.lorrefen.widget.CustomTouchDelegate;

public class PlaybackFragment extends BaseWebFragment {

    private static final String TAG = "PlaybackFragment";
    private TextView mUrlText;
    private String mUrl = "";
    /**
     * Album id from the intent's albumId extra, or -1 when absent. It keys the follows queries and
     * every pingback, and -1 stops the follow button from starting a task.
     */
    private int mAid = -1;
    private TextView mAddFollow;
    /**
     * Overwritten in onViewCreated by the showAddfollow extra, which defaults to false, so the
     * follow button stays hidden unless the caller asks for it.
     */
    private boolean mShowAddFollow = true;
    /**
     * True while no follows row exists for mAid. It is set from the query in onViewCreated and
     * cleared once AutoFollowTask reports the album as followed.
     */
    private boolean mShouldAdd = true;
    /**
     * Cleared after the first loadUrl, by onResume or the no-network retry. The source suffix is
     * therefore appended at most once, and later resumes only resume the WebView.
     */
    private boolean mFirstLaunch = true;
    private Context mAppliactionContext;
    private View mProgress;
    private View mNoNetLayout;
    private View mBack;
    private TextView mNameView;
    private View mNoContentLayout;
    private TextView mNoContenTextView;
    private View mPush;
    /**
     * Read and written only by the WebView click listener; other code changes the action bar's
     * visibility directly without updating it.
     */
    private boolean mIsShowActionBar = false;
    private View mActionBar;
    private View mCustomView = null; // 播放全屏视频的View
    private WebChromeClient.CustomViewCallback customViewCallback; // 播放视频的一个回调
    private MyWebChromeClient myWebChromeClient;
    private View mMainPannel;
    private int mAlbumId = -1;
    private int mNewestNum = -1;
    private int mTotal = -1;
    /**
     * Channel number from the intent, used as a 1-based index into PingbackTools.sPingArray for
     * the view and follow pingbacks and sent unmapped with play time.
     */
    private int mChannel = -1;
    private String mName = "";
    private String mImageUrl = "";
    /**
     * Set by the first back press and cleared by a Handler 2000 ms later; a second press inside
     * that window exits.
     */
    private boolean mPlayExit = false;
    /**
     * Wall-clock milliseconds of the last onResume, or 0 once onPause has reported the span.
     */
    private long mStartTime;

    @Override
    protected void setupWebView(WebView webView) {
        // Kept in a field so onBackPressed can call onHideCustomView on the same client that
        // showed the custom view.
        myWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(myWebChromeClient);
        webView.setWebViewClient(new MyWebViewClient());
        // JavaScript and DOM storage are turned on for the played pages, and overview mode fits
        // wide pages to the view width.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    protected View addAdditionViews(View layout) {
        // No extra views are added; the layout is returned unchanged.
        return layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the action bar and portrait shows it, whatever state the WebView click
        // toggle was in.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActionBar.setVisibility(View.GONE);
        } else {
            mActionBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAppliactionContext = getActivity().getApplicationContext();
        // All input comes from the hosting activity's intent. Missing int extras become -1 and
        // missing strings null, so mUrl and mName are checked with TextUtils.isEmpty before use.
        Intent intent = getActivity().getIntent();
        mUrl = intent.getStringExtra("itemLink");
        mAid = intent.getIntExtra("albumId", -1);
        mAlbumId = intent.getIntExtra("albumIds", -1);
        mNewestNum = intent.getIntExtra("newestNum", -1);
        mTotal = intent.getIntExtra("total", -1);
        mChannel = intent.getIntExtra("channel", -1);
        mName = intent.getStringExtra("title");
        mImageUrl = intent.getStringExtra("imageUrl");
        mShowAddFollow = intent.getBooleanExtra("showAddfollow", false);
        mActionBar = view.findViewById(R.id.action_layout);
        mBack = view.findViewById(R.id.back);
        // Looked up by the same id as mActionBar, so both fields refer to one view.
        mMainPannel = view.findViewById(R.id.action_layout);
        // Posting defers the touch-delegate action until the panel has been laid out, when its
        // bounds and the back button's are known.
        mMainPannel.post(CustomTouchDelegate.getTouchDelegateAction(mMainPannel,
                mBack, 10, 10, 50, 50));
        mPush = view.findViewById(R.id.push);
        mAddFollow = (TextView) view.findViewById(R.id.add_follow);
        mNameView = (TextView) view.findViewById(R.id.play_name);
        mUrlText = (TextView) view.findViewById(R.id.url_text);
        mProgress = view.findViewById(R.id.progress_layout);
        mNoNetLayout = view.findViewById(R.id.no_network_indicator);
        mNoContentLayout = view.findViewById(R.id.no_content_layout);
        mNoContenTextView = (TextView) view.findViewById(R.id.no_conent_text_2);
        // Text for the no-content panel, which onResume shows when the intent carries no episode
        // link.
        mNoContenTextView.setText("对不起，暂时无法播放此集");
        // The link toggle starts collapsed, with the push button unselected and the URL text
        // hidden.
        mPush.setSelected(false);
        mUrlText.setVisibility(View.GONE);
        Logger.i(TAG, "onViewCreated() aid: " + mAid + " showAddFollows: "
                + mShowAddFollow);
        // Counts follows rows for this album id to set the button's starting state. A null cursor
        // counts as zero, so the button then offers to add.
        String WHERE_SELECTION = "albumId"
                + "=?";
        String[] WHERE_PARAMS = {
                String.valueOf(mAid)
        };
        int count = 0;
        Cursor cursor = getActivity().getContentResolver().query(
                FollowsTable.URL, new String[] {}, WHERE_SELECTION,
                WHERE_PARAMS, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (count > 0) {
            mShouldAdd = false;
            mAddFollow.setText("已追剧");
        } else {
            mShouldAdd = true;
            mAddFollow.setText("加入追剧");
        }
        if (!TextUtils.isEmpty(mName)) {
            mNameView.setText(mName);
        }
        // Hiding the button only prevents AutoFollowTask from being started; the follow state
        // above is still computed.
        if (!mShowAddFollow) {
            mAddFollow.setVisibility(View.GONE);
        }
        // Each WebView click toggles the action bar. Because mIsShowActionBar starts false, the
        // first click shows the bar.
        mWebView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "webview click in webview $$$$$$$$$");
                if (!mIsShowActionBar) {
                    mActionBar.setVisibility(View.VISIBLE);
                    mIsShowActionBar = true;
                } else {
                    mActionBar.setVisibility(View.GONE);
                    mIsShowActionBar = false;
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // A tap starts AutoFollowTask only when the album is not yet followed and mAid came from
        // the intent. The record-changed flag is set at once, before the task has any result.
        mAddFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.i(TAG,
                        "onClick() aid: " + mAid + " should add: " + mShouldAdd);
                if (mShouldAdd) {
                    if (mAid != -1) {
                        new AutoFollowTask().execute(mAid);
                        PrefHelper.putBoolean(mAppliactionContext,
                                "pref_key_record_changed", true);
                    }
                } else {
                    CustomToast.show(mAppliactionContext, "已经加入追剧列表");
                }
            }
        });
        // Shows or hides the loaded URL text, with the push button's selected state following it.
        mPush.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int visi = mUrlText.getVisibility();
                if (visi == View.GONE) {
                    mPush.setSelected(true);
                    mUrlText.setVisibility(View.VISIBLE);
                } else {
                    mPush.setSelected(false);
                    mUrlText.setVisibility(View.GONE);
                }
            }
        });
        mNoNetLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetUtils.checkNetwork(mAppliactionContext)) {
                    mNoNetLayout.setVisibility(View.VISIBLE);
                } else {
                    mNoNetLayout.setVisibility(View.GONE);
                    // Tapping the no-network panel retries the load; the suffix is added only on the
                    // first load, as in onResume, which afterwards just resumes the WebView.
                    if (!TextUtils.isEmpty(mUrl)) {
                        if (mFirstLaunch && mUrl.contains("iqiyi")) {
                            mUrl = mUrl + "?src=fromfollowkingmbl";
                        }
                        mWebView.loadUrl(mUrl);
                        mUrlText.setText(mUrl);
                        mFirstLaunch = false;
                    }
                }

            }
        });
        // Sends the view pingback from doInBackground, off the main thread, once per view
        // creation.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                Logger.d(TAG, "channel :" + mChannel);
                // -1 means no channel in the intent; the table is indexed from mChannel - 1, so
                // channel numbers start at 1 and 0 has no entry either.
                if (mChannel > 0
                        && mChannel <= PingbackTools.sPingArray.length) {
                    // Example: channel 3 sends sPingArray[2], while channel 0 or one past the
                    // table's length sends nothing.
                    PingbackTools.pingbackVV(mAppliactionContext, "uid",
                            mAid + "", "" + PingbackTools.sPingArray[mChannel - 1]);
                }
                return null;
            }
        }.execute();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The Wi-Fi-only setting is checked on every resume, so a device that leaves Wi-Fi while
        // paused ends playback when it returns.
        boolean justOnWifi = SettingsFragment.SettingsHelper
                .isPlaybackInWifi(getActivity());
        boolean isWifi = NetUtils.isWifi(getActivity());
        // When playback is limited to Wi-Fi and the device is not on Wi-Fi, the activity is
        // finished and nothing is loaded.
        if (!isWifi && justOnWifi) {
            CustomToast.show(mAppliactionContext, "仅wifi情况下可以播放！");
            getActivity().finish();
        } else if (!NetUtils.checkNetwork(mAppliactionContext)) {
            mNoNetLayout.setVisibility(View.VISIBLE);
        } else {
            mNoNetLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mUrl)) {
                // Only the first resume with a network and a link loads the page; later ones
                // resume the paused WebView instead of reloading it.
                if (mFirstLaunch) {
                    // The source parameter is appended only to links containing this marker.
                    if (mUrl.contains("iqiyi")) {
                        mUrl = mUrl + "?src=fromfollowkingmbl";
                    }
                    Logger.i(TAG, "play back url: " + mUrl);
                    mWebView.loadUrl(mUrl);
                    mUrlText.setText(mUrl);
                    mFirstLaunch = false;
                } else {
                    mWebView.onResume();
                }
            } else {
                // Without a link there is nothing to play, so the follow button and spinner are
                // hidden and the no-content panel is shown.
                mAddFollow.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mNoContentLayout.setVisibility(View.VISIBLE);
                mUrlText.setText("对不起，本剧没有该集");
            }
        }
        // The timer restarts on every resume, whichever branch ran above.
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        // Destroying the WebView here also reports any play time that onPause did not.
        destroyWebView();
        Logger.d(TAG, "webview onDestroy");
        super.onDestroy();
    }

    /**
     * mWebView is nulled after destroy, so a second call does nothing and onPause skips its report
     * from then on.
     */
    public void destroyWebView() {
        if (null != mWebView) {
            mWebView.destroy();
            mWebView = null;

            // Destroy reports the time since the last resume only if no pause has reported it;
            // onPause clears mStartTime once it has.
            if (mStartTime != 0) {
                // Example: resumed at 10,000 ms and destroyed at 70,000 ms with no pause in
                // between, this reports "60000".
                long time = System.currentTimeMillis() - mStartTime;
                PlayTimeTask task = new PlayTimeTask();
                task.execute(String.valueOf(time));
            }
        }
    }

    /**
     * Sends one play-time pingback with the elapsed milliseconds as a string, the album id and the
     * raw channel number; unlike the other pingbacks, the channel is not mapped through
     * sPingArray.
     */
    class PlayTimeTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String time = params[0];
            PingbackTools.pingbackPlayTime(mAppliactionContext, "uid",
                    mAid + "", time, mChannel + "");
            return null;
        }

    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "webview onBackPressed");
        // Back first closes a full-screen video. Only when none is showing does the press count
        // toward exiting.
        if (mCustomView != null) {
            myWebChromeClient.onHideCustomView();
        } else {
            // The first press arms mPlayExit and shows a hint; a second press within 2000 ms runs
            // the base handler and finishes the activity.
            if (mPlayExit) {
                super.onBackPressed();
                getActivity().finish();
            } else {
                mPlayExit = true;
                CustomToast.show_normal(mAppliactionContext, "再按一次退出播放");
                // Handler() binds to the looper of the calling thread, so the reset of mPlayExit
                // runs on that same thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPlayExit = false;
                    }
                }, 2000);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped once destroyWebView has nulled the WebView, so no span is reported after
        // destruction.
        if (null != mWebView) {
            Logger.d(TAG, "webview pause");
            mWebView.onPause();
            
            // Example: resumed at 5,000 ms and paused at 65,000 ms, this reports "60000" and then
            // zeroes mStartTime.
            long time = System.currentTimeMillis() - mStartTime;
            PlayTimeTask task = new PlayTimeTask();
            task.execute(String.valueOf(time));
            mStartTime = 0;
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

    /**
     * Checks the local follows table, sends the add-follow pingback and sets
     * pref_key_follow_changed. It asks the server to add the album only when no local row exists.
     * hasValue is written on the worker thread and read in onPostExecute to choose the toast.
     */
    class AutoFollowTask extends AsyncTask<Integer, Void, BaseData> {
        private boolean hasValue = false;

        @Override
        protected BaseData doInBackground(Integer... params) {
            int albumId = params[0];
            String WHERE_SELECTION = "albumId" + "=?";
            String[] WHERE_PARAMS = new String[] {
                    String.valueOf(albumId)
            };
            Cursor cursor = mAppliactionContext.getContentResolver().query(
                    FollowsTable.URL, new String[] {}, WHERE_SELECTION,
                    WHERE_PARAMS, null);
            // moveToFirst returns true only when at least one row matches the album id.
            if (cursor != null && cursor.moveToFirst()){
                hasValue = true;
            }
            if (cursor != null) {
                cursor.close();
            }
            // Uses the same 1-based channel range check as the view pingback in onViewCreated.
            if (mChannel > 0
                    && mChannel <= PingbackTools.sPingArray.length) {
                PingbackTools.pingbackAddFollow(mAppliactionContext,
                        "uid", mAid + "",
                        "" + PingbackTools.sPingArray[mChannel - 1]);
            }
            // The follow-changed flag is set whether the album was already followed or the server
            // call is still to come.
            PrefHelper.putBoolean(mAppliactionContext,
                    "pref_key_follow_changed", true);
            BaseData data = null;
            // data stays null when a local row exists; onPostExecute then takes the hasValue
            // branch first.
            if (!hasValue) {
                String json = HttpTools.addToFollows(mAppliactionContext,
                        albumId);
                data = FollowItemParser.instance().parser(mAppliactionContext,
                        json);
            }
            return data;
        }

        @Override
        protected void onPostExecute(BaseData result) {
            super.onPostExecute(result);
            if (hasValue) {
                CustomToast.show(mAppliactionContext, "已经加入追剧列表");
            } else if (!result.isHasData()) {
                // The server refused the follow or did not answer; the button stays as it was.
                CustomToast.show(mAppliactionContext, "加入追剧失败");
                return;
            } else {
                CustomToast.show(mAppliactionContext, "成功加入追剧");
            }
            // Once followed, a later tap only shows the "already followed" toast.
            mShouldAdd = false;
            mAddFollow.setText("已追剧");
        }

    }

    /**
     * Deletes any local follows row for the album. It then asks the server to remove the album and
     * sends the delete pingback whether or not a row existed.
     */
    class DeleteFollowTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            int albumId = params[0];
            String WHERE_SELECTION = "albumId" + "=?";
            String[] WHERE_PARAMS = new String[] {
                    String.valueOf(albumId)
            };
            boolean hasValue = false;
            Cursor cursor = mAppliactionContext.getContentResolver().query(
                    FollowsTable.URL, new String[] {}, WHERE_SELECTION,
                    WHERE_PARAMS, null);
            if (cursor != null && cursor.moveToFirst()){
                hasValue = true;
            }
            if (cursor != null) {
                cursor.close();
            }
            if (hasValue) {
                ContentValues values = new ContentValues();
                values.put("albumId", albumId + "");
            	mAppliactionContext.getContentResolver().delete(FollowsTable.URL,
                    WHERE_SELECTION, WHERE_PARAMS);
            }
            // The server delete and the pingback run even when no local row matched.
            HttpTools.deleteFromFollows(mAppliactionContext, albumId);
            PingbackTools.pingbackDeleteFollow(mAppliactionContext,
                    "uid", mAid + "");
            PrefHelper.putBoolean(mAppliactionContext,
                    "pref_key_follow_changed", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            CustomToast.show(mAppliactionContext, "已取消追剧");
        }
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.i(TAG, "onPageFinished() url: " + url);
            // Hides the loading panel when the page finishes; onProgressChanged may already have
            // hidden it after progress passed 50.
            mProgress.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(TAG, "onPageStarted() url: " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.i(TAG, "shouldOverrideUrlLoading() url: " + url);
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * Also listens for VideoView completion, so a full-screen video closes itself when it ends.
     */
    public class MyWebChromeClient extends WebChromeClient implements
            MediaPlayer.OnCompletionListener {
        /**
         * The first title received is skipped. A later title fills mName only when the intent gave
         * none. Example: with no title extra, titles A, B and then C leave the name as B.
         */
        boolean isFirstTitle = true;
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.d(TAG, "webview title :" + title);
            if (isFirstTitle) {
                isFirstTitle = false;
            } else if (TextUtils.isEmpty(mName)) {
                mName = title;
            }
            if (!TextUtils.isEmpty(mName)) {
                mNameView.setText(mName);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.i(TAG, "onProgressChanged() progress: " + newProgress);
            // The spinner goes away once progress passes 50, before the page has fully finished.
            if (newProgress > 50) {
                mProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            Logger.d(TAG, "MyWebChromeClient: onShowCustomView $$$$$$$$$$$$$$");
            super.onShowCustomView(view, callback);
            // Only one custom view is allowed at a time, so a second request is dismissed at once
            // through its own callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Only FrameLayout views are shown; any other view is neither added nor tracked, and
            // its callback is not kept.
            if (view instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) view;
                View focusedChild = frameLayout.getFocusedChild();
                mCustomView = view;
                mWebView.setVisibility(View.GONE);
                mCustomViewContainer.setVisibility(View.VISIBLE);
                mCustomViewContainer.addView(view);
                customViewCallback = callback;
                // Auto-close on completion works only when the focused child is a VideoView;
                // otherwise the user leaves full screen with back.
                if (focusedChild instanceof VideoView) {
                    VideoView videoView = (VideoView) focusedChild;
                    videoView.setOnCompletionListener(this);
                }
            }
        }

        @Override
        public void onHideCustomView() {
            Logger.d(TAG, "MyWebChromeClient: onHideCustomView $$$$$$$$$$$$$$");
            super.onHideCustomView();
            // The null check makes a second call harmless, for example back pressed after
            // completion has already hidden the view.
            if (mCustomView != null) {
                mWebView.setVisibility(View.VISIBLE);
                mCustomViewContainer.setVisibility(View.GONE);
                mCustomView.setVisibility(View.GONE);
                mActionBar.setVisibility(View.GONE);
                mCustomViewContainer.removeView(mCustomView);
                // The WebView is told that its view is gone only after it has been removed from
                // the container.
                customViewCallback.onCustomViewHidden();
                // Clearing mCustomView sends back presses to the exit logic again and lets the
                // next full-screen request through.
                mCustomView = null;
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.d(TAG, "MyWebChromeClient: onCompletion $$$$$$$$$$$$$$");
            onHideCustomView();
        }

    }

    /**
     * Hands a download started by the page to an ACTION_VIEW intent on its URL, after logging the
     * request details.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            Logger.i(TAG, "url=" + url);
            Logger.i(TAG, "userAgent=" + userAgent);
            Logger.i(TAG, "contentDisposition=" + contentDisposition);
            Logger.i(TAG, "mimetype=" + mimetype);
            Logger.i(TAG, "contentLength=" + contentLength);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

}

/*
 * Runs the app's main screen: a slide-out side menu beside a main panel that either shows a
 * five-tab channel pager or one fragment chosen from the menu. On create, a first launch shows a
 * welcome pager and a shortcut dialog, while later launches show the launcher background and start
 * a silent update check. Each menu entry moves the activity into one of the STATE_ values:
 * handleSideMenuSwitch detaches the fragment of the old state, and the caller then adds the new
 * one into main_pannel through SingleFragmentHelper. AsyncTasks send pingbacks, fetch a user id
 * and check for updates off the UI thread. Touch events pass through an optional gesture detector
 * and any registered TouchEventHandlers before normal dispatch.
 */
package com.lorrefen.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrefen.R;
import com.lorrefen.base.BaseFragment;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.base.SingleFragmentHelper;
import com.lorrefen.constants.DownloadInterface;
import com.lorrefen.data.parser.FollowCountsHelper;
import com.lorrefen.http.HttpTools;
import com.lorrefen.http.PingbackTools;
import com.lorrefen.push.UpdateService;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.net.NetUtils;
import com.lorrefen.util.pref.PrefHelper;
import com.lorrefen.util.sys.AppHelper;
import com.lorrefen.util.sys.SystemUtils;
import com.lorrefen.widget.CustomDialog;
import com.lorrefen.widget.CustomToast;
import com.lorrefen.widget.CustomTouchDelegate;
import com.lorrefen.widget.SlideHolder;
import com.lorrefen.widget.TouchEventHandler;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every side-menu entry and the search box, and as the SlideHolder
 * mode listener, so one onClick and one onModeChanged serve all of them.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, SlideHolder.ModeChangedListener {

    private static final String TAG = "MainActivity";
    /**
     * The STATE_ values are what handleSideMenuSwitch switches on to pick which fragment tag to
     * detach when leaving a state.
     */
    public static final int STATE_IDLE = -1;
    public static final int STATE_MAIN = 0;
    public static final int STATE_RECORD = 1;
    public static final int STATE_FOLLOWS = 2;
    public static final int STATE_RADAR = 3;
    public static final int STATE_QR = 4;
    public static final int STATE_SETTINGS = 5;
    public static final int STATE_UPDATE = 6;
    /**
     * Changed only by handleSideMenuSwitch and by the reset in onCreate; the menu handlers compare
     * against it to decide between closing the menu and swapping the fragment.
     */
    private int mState = STATE_MAIN;
    private RelativeLayout mMainPannel;
    private LinearLayout mSidePannel;
    private SlideHolder mSlideHolder;
    private GoogleMusicAdapter mFragmentPagerAdapter;
    private ViewPager mMainPager;
    /**
     * Tab titles; the array length is the pager's page count, and getItem and getPageTitle index
     * it by position, with position 0 getting the suggestion layout.
     */
    private static final String[] CONTENT = new String[] {
            "推荐", "电视剧", "电影", "动漫", "综艺"
    };
    private View mActionQR;
    /** 主界面控制按钮 */
    private View mActionMain;
    /** 追剧列表控制按钮 */
    private View mActionFollows;
    /** 播出记录控制按钮 */
    private View mActionRecord;
    /** 资源雷达控制按钮 */
    private View mActionRadar;
    /** 设置界面控制按钮 */
    private View mActionSettings;
    /** 软件升级控制按钮 */
    private View mActionUpdate;
    /**
     * Created in onCreate; besides adding fragments by tag it holds the current fragment tag that
     * onBackPressed looks up.
     */
    private SingleFragmentHelper mSingleFragmentHelper;
    private Context mApplicationContext;
    private LayoutInflater mInflater;

    /**
     * Index of the selected tab; the side menu's swipe is enabled only while this is 0, and
     * onModeChanged reads it too.
     */
    private int mCurrentPage = 0;

    /**
     * Created only on a first launch, so it stays null otherwise and both touch methods check it
     * before use.
     */
    private GestureDetector mGestureDetector = null;
    /**
     * Keyed by the caller's Integer, so registering again under the same key replaces the earlier
     * handler.
     */
    private HashMap<Integer, TouchEventHandler> mTouchHandlerContainer = new HashMap<Integer, TouchEventHandler>();
    private TouchEventHandler mTouchEventHandler;

    private View mLauncherBackground;
    private View mWelcomeIndicator;
    private ViewPager mWelcomeViewPager;
    /**
     * Updated by the welcome pager's listener; the fling handler hides the welcome overlay only
     * when this is 1, the second and last page.
     */
    private int mCurrentWelcomePage = 0;

    /**
     * Reached only for events that no view consumed; the detector sees them here as well as in
     * dispatchTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.i(TAG, "onTouchEvent() ");
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplicationContext = getApplicationContext();
        // Defaults to true, so a fresh install with no stored value counts as a first launch.
        boolean is_first_launch = PrefHelper.getBoolean(this, "pref_key_first_launch", true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        setupViews();

        if (is_first_launch) {
            Logger.i(TAG, "first launch!!!");
            shortCutDialog();
            setupWelcomeView();
            mLauncherBackground.setVisibility(View.GONE);
            mGestureDetector = new GestureDetector(this, new MyGestureListener());
        } else {
            mWelcomeViewPager.setVisibility(View.GONE);
            mLauncherBackground.setVisibility(View.VISIBLE);
            // Arguments are isLanuch=false and isAutoCheck=true, so a failed check or "no update"
            // stays silent and only a real update opens a dialog.
            new UpdateTask().execute(false, true);
        }
        
        if(is_first_launch){
            PingbackInstallTask piTask = new PingbackInstallTask();
            piTask.execute();
            // Cleared after the install pingback has started, so later launches take the else
            // branch above and never repeat the welcome flow.
            PrefHelper.putBoolean(this, "pref_key_first_launch", false);
        }
        FollowCountsHelper.initFollowCountsTable(mApplicationContext, 0, 0);
        PingbackLaunchTask plTask = new PingbackLaunchTask();
        plTask.execute();
        GetUIDTask getUidTask = new GetUIDTask();
        getUidTask.execute();
        mState = STATE_MAIN;
        mActionMain.setSelected(true);
        mInflater = LayoutInflater.from(this);
        mSingleFragmentHelper = new SingleFragmentHelper(this);
        Log.i(TAG, "Device DPI: " + SystemUtils.getDeviceDPI(this));
        Log.i(TAG, "Device Density: " + SystemUtils.getDeivceDensity(this));
        Log.i(TAG, "Device ID: " + SystemUtils.getDeviceId(this));
        // Builds the action bar and pager layouts into the main panel; the search box, pager and
        // indicator looked up below exist only after this.
        resetMainPannel(R.layout.main_action_bar_layout, R.layout.main_pager_layout);
        mSearch = (EditText) findViewById(R.id.search);
         
        mQRImage = findViewById(R.id.icon_edit_text_right);
        mSearch.setOnClickListener(this);
        mQRImage.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                mainToQRpage(0);
            }
        });
        mFragmentPagerAdapter = new GoogleMusicAdapter(getSupportFragmentManager());
        mMainPager = (ViewPager) findViewById(R.id.pager);
        mMainPager.setAdapter(mFragmentPagerAdapter);
        mFragmentPagerAdapter.notifyDataSetChanged();
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mMainPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.i(TAG, "onPageSelected() page: " + position);

                // Resets the selection of the tab's fragment when the switch came from a
                // suggestion, or when tab 0 is selected after the follow list changed.
                boolean isFollowsChanged = PrefHelper.getBoolean(
                        mApplicationContext,
                        "pref_key_follow_changed", false);
                if (mIsFromSuggestion || (position == 0 && isFollowsChanged)) {
                    // The tag comes from the map filled in instantiateItem; the cast is sound
                    // because getItem creates only TestFragment pages.
                    String tag = mFragmentPagerAdapter.getTagMap().get(position);
                    Fragment ff = getSupportFragmentManager().findFragmentByTag(
                            tag);
                    if (ff != null && !ff.isDetached()) {
                        ((TestFragment) ff).resetSelect(position);
                    }
                }

                mCurrentPage = position;
                
                // The side menu can be swiped open only from the first tab; for example, selecting
                // position 2 disables it so horizontal swipes page the pager instead.
                if(mCurrentPage<1){
                    mSlideHolder.setEnabled(true);
                }else{
                    mSlideHolder.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The dimension value is multiplied by the device density before it is passed on.
        mIndicator.setTextSize(getResources().getDimension(
                R.dimen.main_suggest_title_size)
                * SystemUtils.getDeivceDensity(this));
        mIndicator.notifyDataSetChanged();

        // The push alarm is armed only when the stored setting is on; it defaults to off.
        boolean isPush = PrefHelper.getBoolean(this, "pref_key_push", false);
        if (isPush) {
            startPush();
        }

         // The change flags are cleared after the pager is built, so a later tab-0 selection
         // resets its fragment only if something sets the flag again.
         PrefHelper.putBoolean(this,
         "pref_key_follow_changed", false);
         PrefHelper.putBoolean(this,
         "pref_key_record_changed", false);

    }

    /**
     * Marks the main menu entry selected on every resume, whatever mState holds.
     */
    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume MainPage");
        super.onResume();
        setMainBtnSelected();
    }

    /**
     * Removes every pager fragment whose tag the adapter recorded, using a separate transaction
     * for each.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (String tag : mFragmentPagerAdapter.getTagMap().values()) {
            Fragment ff = getSupportFragmentManager().findFragmentByTag(tag);
            if (ff != null) {
                getSupportFragmentManager().beginTransaction().remove(ff)
                        .commit();
            }
        }
    }

    /**
     * Each pingback task sends one report on a worker thread, passing the literal string "uid".
     */
    class PingbackLaunchTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            PingbackTools.pingbackAPPLanch(MainActivity.this,"uid");
            return null;
        }
        
    }
    
    /**
     * Raw AsyncTask started from onBackPressed just before finish().
     */
    class PingbackExitTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object... params) {
            PingbackTools.pingbackAPPExit(MainActivity.this,"uid");
            return null;
        }
        
    }
    
    class PingbackInstallTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            PingbackTools.pingbackAPPInstall(MainActivity.this,"uid");
            return null;
        }
    }
    
    /**
     * The gesture detector sees every event before any view does, so a fling over the welcome
     * ViewPager is still detected even though the pager consumes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(ev);
        Logger.i(TAG, "dispatchTouchEvent()");
        if (mTouchHandlerContainer != null) {
            // the first registered handler that consumes the event stops dispatching
            for (Integer k : mTouchHandlerContainer.keySet()) {
                TouchEventHandler han = mTouchHandlerContainer.get(k);
                boolean res = han.onTouchEvent(ev);
                // When a handler consumes the event, super is skipped and no view in the window
                // receives it.
                if (res) {
                    return res;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks up the views declared in activity_main; setupListener runs last because it
     * dereferences these fields.
     */
    private void setupViews() {
        mMainPannel = (RelativeLayout) findViewById(R.id.main_pannel);
        mSidePannel = (LinearLayout) findViewById(R.id.side_pannel);
        mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
        mLauncherBackground = findViewById(R.id.launcher);
        mWelcomeIndicator = findViewById(R.id.welcome_indicator);
        mWelcomeViewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
        mActionQR = findViewById(R.id.side_QR_code_pannel);
        mActionMain = findViewById(R.id.side_main_page_pannel);
        mActionFollows = findViewById(R.id.side_my_follows_pannel);
        mActionRecord = findViewById(R.id.side_playback_record_pannel);
        mActionRadar = findViewById(R.id.side_video_radar_pannel);
        mActionSettings = findViewById(R.id.side_settings_pannel);
        mActionUpdate = findViewById(R.id.side_check_update_pannel);
        setupListener();
    }

    /**
     * Every entry routes to this activity's onClick, which tells them apart by view id.
     */
    private void setupListener() {
        mActionQR.setOnClickListener(this);
        mActionMain.setOnClickListener(this);
        mActionFollows.setOnClickListener(this);
        mActionRecord.setOnClickListener(this);
        mActionRadar.setOnClickListener(this);
        mActionSettings.setOnClickListener(this);
        mActionUpdate.setOnClickListener(this);
        mSlideHolder.setModeChangedListener(this);
    }

    /**
     * Shows the welcome overlay with a two-page adapter; the page listener keeps
     * mCurrentWelcomePage current for the fling check.
     */
    private void setupWelcomeView(){
        mWelcomeIndicator.setVisibility(View.VISIBLE);
        WelcomePagerAdapter adapter = new WelcomePagerAdapter();
        mWelcomeViewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mWelcomeViewPager.setCurrentItem(0);
        mWelcomeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentWelcomePage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Unselects all seven menu entries; callers then select the one that matches the new state.
     */
    private void clearActionBtnSelected() {
        mActionQR.setSelected(false);
        mActionMain.setSelected(false);
        mActionFollows.setSelected(false);
        mActionRecord.setSelected(false);
        mActionRadar.setSelected(false);
        mActionSettings.setSelected(false);
        mActionUpdate.setSelected(false);
    }

    /**
     * Same as clearActionBtnSelected except that the main entry ends up selected.
     */
    private void setMainBtnSelected() {
        mActionQR.setSelected(false);
        mActionMain.setSelected(true);
        mActionFollows.setSelected(false);
        mActionRecord.setSelected(false);
        mActionRadar.setSelected(false);
        mActionSettings.setSelected(false);
        mActionUpdate.setSelected(false);
    }

    /**
     * The suggestion flag is set before setCurrentItem, so the onPageSelected it triggers sees
     * mIsFromSuggestion true and calls resetSelect on the target tab's fragment. The key is stored
     * in preferences for getSearchKey, and notifyDataSetChanged recreates every page because
     * getItemPosition returns POSITION_NONE.
     */
    public void switchToPage(int channelId, int page, String keys) {
        Logger.i(TAG, "$$$$$$search page: " + page + " key : " + keys);
        PrefHelper.putString(this, "pref_key_suggest_click_item", keys);
        PrefHelper.putBoolean(this, "pref_key_from_suggest", true);
        mIsFromSuggestion = true;
        mFragmentPagerAdapter.notifyDataSetChanged();
        mMainPager.setCurrentItem(page, true);
        mSwitchSearchKey = keys;
    }

    /**
     * Stores an empty string rather than removing the key, so getSearchKey's default is not
     * returned afterwards.
     */
    public void clearSearchKey() {
        Logger.i(TAG, "clearSearchKey() ");
        PrefHelper.putString(MainActivity.this,
                "pref_key_suggest_click_item", "");
    }

    public String getSearchKey() {
        Logger.i(TAG, "getSearchKey() ");
        return PrefHelper.getString(MainActivity.this,
                "pref_key_suggest_click_item", "全部");
    }

    /**
     * Reads the stored flag; the mIsFromSuggestion field is what the page listeners actually
     * check.
     */
    public boolean isFromSuggestion() {
        return PrefHelper.getBoolean(this, "pref_key_from_suggest", false);
    }

    /**
     * Clears both the stored flag and the field so the next tab selection no longer resets its
     * fragment.
     */
    public void clearFromSuggestion() {
        PrefHelper.putBoolean(this, "pref_key_from_suggest", false);
        mIsFromSuggestion = false;
    }

    /**
     * Same switch as the side-menu follows entry but passes toggled=false, so the menu is not
     * opened or closed; it does nothing if the follows fragment is already current.
     */
    public void switchToFollows() {
        if (mState != STATE_FOLLOWS) {
            clearActionBtnSelected();
            mActionFollows.setSelected(true);
            handleSideMenuSwitch(mState, STATE_FOLLOWS, false);
            mSingleFragmentHelper.addFragmentByTag(R.id.main_pannel,
                    MyFollowsFragment.class.getName(), "MyFollowsFragment", null);
            mSingleFragmentHelper.setCurrentFragmentTag("MyFollowsFragment");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * True during the three seconds after a first back press in the main state.
     */
    private boolean mShouldExit = false;

    /**
     * In the main state, the first press shows a toast and arms mShouldExit for 3000 ms, and a
     * second press inside that window sends the exit pingback and finishes. In any other state the
     * press goes to the current fragment's own onBackPressed, and super is never called, so the
     * activity is not closed from there.
     */
    @Override
    public void onBackPressed() {
        if (mState == STATE_MAIN) {
            if (mShouldExit) {
                PingbackExitTask eTask = new PingbackExitTask();
                eTask.execute();
                finish();
            } else {
                mShouldExit = true;
                CustomToast.show(getApplicationContext(), "再按一次退出追剧王");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mShouldExit = false;
                    }
                }, 3000);
            }
        } else {
            String tag = mSingleFragmentHelper.getCurrentFragmentTag();
            Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
            Logger.i(TAG, "fragment tag: " + tag + " fragment: " + f);
            if (f != null && f instanceof BaseFragment) {
                Logger.i(TAG, "into fragment onbackpressed");
                ((BaseFragment) f).onBackPressed();
            }

        }

    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm that broadcasts the CHECK_PUSH action.
     */
    private void startPush() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent();
        i.setAction("com.lorrefen.CHECK_PUSH");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call, so
        // AlarmManager.set replaces any earlier pending alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar now = Calendar.getInstance();
        long nowMilli = now.getTimeInMillis();

        // next push check six hours from now
        am.set(AlarmManager.RTC_WAKEUP, nowMilli + AlarmManager.INTERVAL_HOUR * 6, pi);
    }

    /**
     * Both launcher methods are null-guarded so other screens can call them at any time.
     */
    public void hideLauncherBackground() {
        if (mLauncherBackground != null)
            mLauncherBackground.setVisibility(View.GONE);
    }

    public void showLauncherBackground() {
        if (mLauncherBackground != null)
            mLauncherBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the total update count on the follows button; for example, 5 is shown as "5", 150 as
     * the pref_update_more string, and 0 only switches to the plain background.
     */
    public void resetMyFollowAction() {
        int followCounts = FollowCountsHelper
                .getTotalUpdates(mApplicationContext);
        if (followCounts > 0) {
            String followString = String.valueOf(followCounts);
            if (followCounts > 99) {
                followString = mApplicationContext
                        .getString(R.string.pref_update_more);
            }
            mRightAction.setBackgroundResource(R.drawable.btn_action_bar_follows_upadte);
            mRightAction.setText(followString);
            mRightAction.setTextColor(Color.RED);
        } else {
            mRightAction.setBackgroundResource(R.drawable.btn_action_bar_follows);
        }
    }

    /**
     * These are reassigned by resetMainPannel each time the panel's views are inflated again.
     */
    private EditText mSearch;
    TabPageIndicator mIndicator;
    private View mGoSideAction;
    private TextView mRightAction;
    private View mQRImage;

    /**
     * Clears the main panel and inflates the bar and the pager with the panel as parent but not
     * attached, so their LayoutParams come out as RelativeLayout params and the casts hold. The
     * pager is placed below R.id.search_layout, which must exist in the bar layout. Listeners are
     * bound again because the previous views were discarded.
     */
    private void resetMainPannel(int barResId, int mainResId) {
        mMainPannel.removeAllViews();
        RelativeLayout bar_layout = (RelativeLayout) mInflater.inflate(barResId, mMainPannel, false);
        RelativeLayout.LayoutParams bar_params = (RelativeLayout.LayoutParams) bar_layout.getLayoutParams();
        bar_params.alignWithParent = true;
        bar_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainPannel.addView(bar_layout, bar_params);
        View pager_layout = mInflater.inflate(mainResId, mMainPannel, false);
        RelativeLayout.LayoutParams pager_params = (RelativeLayout.LayoutParams) pager_layout.getLayoutParams();
        pager_params.addRule(RelativeLayout.BELOW, R.id.search_layout);
        mMainPannel.addView(pager_layout, pager_params);
        mGoSideAction = mMainPannel.findViewById(R.id.go_side_menu);
        // Posted so it runs after layout, when the button's bounds are known; it enlarges the
        // button's touch area by 50 on each side.
        mMainPannel.post(CustomTouchDelegate.getTouchDelegateAction(mMainPannel, mGoSideAction, 50, 50, 50, 50));
        mRightAction = (TextView) mMainPannel.findViewById(R.id.follows);

        mSearch = (EditText) findViewById(R.id.search);
         
        mQRImage = findViewById(R.id.icon_edit_text_right);
         
        mSearch.setOnClickListener(this);
        mQRImage.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                mainToQRpage(0);
            }
        });
        
        mGoSideAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while the holder reports mode 1; otherwise sliding is enabled
                // before the toggle so the menu can open from any tab.
                int mode = mSlideHolder.getMode();
                if(1 == mode){
                    return;
                }
                Logger.i(TAG, "onClick() mode: " + mode);
                
                mSlideHolder.setEnabled(true);
                if(mode == 0 && mCurrentPage!= 0){
                    mSlideHolder.setEnabled(true);
                }
                goSideAction();
            }
        });

        mRightAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sliding is re-enabled first because a non-first tab may have disabled it, and
                // the follows screen needs the menu.
                mSlideHolder.setEnabled(true);
                rightAction(0);
            }
        });

    }

    /**
     * detach tears down the fragment's view but keeps the instance in the FragmentManager under
     * its tag; fragments that are missing or already detached are skipped.
     */
    private void detachFragment(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        Logger.i(TAG, "detachFragment() tag: " + tag + " f: " + f);
        if (f != null && !f.isDetached()) {
            getSupportFragmentManager().beginTransaction().detach(f).commit();
        }
    }

    /**
     * Does nothing when the state does not change. Leaving STATE_MAIN detaches every pager
     * fragment, and leaving STATE_IDLE or an unknown value detaches nothing. mState is updated
     * before the optional toggle, and callers add the new fragment afterwards.
     */
    private void handleSideMenuSwitch(int preState, int nowState, boolean toggled) {
        if (preState != nowState) {
            switch (preState) {
            case STATE_RECORD:
                detachFragment("PlaybackRecordFragment");
                break;
            case STATE_FOLLOWS:
                detachFragment("MyFollowsFragment");
                break;
            case STATE_SETTINGS:
                detachFragment("SettingsFragment");
                break;
            case STATE_QR:
                detachFragment("QRCodeFragment");
                break;
            case STATE_UPDATE:
                detachFragment("UpdateFragment");
                break;
            case STATE_RADAR:
                detachFragment("VideoRadarFragment");
                break;
            case STATE_MAIN:
                mFragmentPagerAdapter.resetDataSet();
                break;
            default:
                break;

            }
            mState = nowState;
            if (toggled) {
                mSlideHolder.toggle();
            }
        }
    }

    /**
     * Shows a confirm dialog; only the positive button adds the launcher shortcut, and the
     * negative one just dismisses.
     */
    protected void shortCutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("创建追剧王快捷方式?").setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShortcutView.addAppShortCut(getApplicationContext(), "追剧王");
            }
        });
        builder.create().show();
    }
    
    /**
     * Two fixed pages; the button is hidden on both, so the overlay is dismissed by the fling
     * handled in MyGestureListener.
     */
    class WelcomePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison is enough.
            return view == object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
 
 
        /**
         * Inflates a new page view on each call and adds it to the container; destroyItem removes
         * it again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.i(TAG, "$$$$$$instantiateItem: " + position);
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.welcome_pager_item_layout, container, false);
            Button btn = (Button) view.findViewById(R.id.welcome_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                 
                @Override
                public void onClick(View v) {
                    mWelcomeIndicator.setVisibility(View.GONE);
                }
            });
            ImageView image = (ImageView) view.findViewById(R.id.welcome_image);
            if(position == 0){
                btn.setVisibility(View.GONE);
                image.setImageResource(R.drawable.welcome_1);
            }else if( position == 1){
                btn.setVisibility(View.GONE);
                image.setImageResource(R.drawable.welcome_2);
            }
            container.addView(view);
            return view;
        }
        
    }

    /**
     * An empty or null url gives a dialog whose positive button only dismisses; otherwise the
     * positive button starts UpdateService with the app name, an alias and the download URL, then
     * dismisses.
     */
    protected void dialog(String title, String content, final String url) {
        final CustomDialog d = new CustomDialog(this);
        d.setTitle(title);
        d.setContent(content);
        if (TextUtils.isEmpty(url)) {
            d.setPositiveText("以后再说");
        } else {
            d.setPositiveText("点击更新");
        }
        d.setOnPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
                    updateIntent.putExtra("app_name", SystemUtils.getAppName(mApplicationContext));
                    updateIntent.putExtra("app_alias", "追剧王");
                    updateIntent.putExtra("app_download_url", url);

                    startService(updateIntent);

                }
                d.dismiss();
            }
        });
        d.setOnNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * The first parameter sets isLanuch and the second isAutoCheck; the background step returns
     * null when the check failed, an empty map when the reply carried no matching code or data,
     * and a filled map when an update exists.
     */
    class UpdateTask extends AsyncTask<Boolean, Void, Map<String, Object>> {
        boolean isLanuch = false;
        boolean isAutoCheck = true;

        @Override
        protected Map<String, Object> doInBackground(Boolean... params) {
            isLanuch = params[0];
            isAutoCheck = params[1];
            final String appVersion = SystemUtils.getVersionName(mApplicationContext);
            String result = HttpTools.checkUpdate(mApplicationContext, appVersion);
            Logger.i(TAG, "current version" + appVersion + " UpdateTask : " + result);
            Map<String, Object> map = new HashMap<String, Object>();

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    String code = jobj.optString("code");
                    // Only this exact code string with a data object fills the map; any other code
                    // leaves it empty, which onPostExecute treats as "no update".
                    if ("A00000".equals(code)) {
                        JSONObject data = jobj.optJSONObject("data");
                        if (data != null) {
                            String version = data.optString("version");
                            String desc = data.optString("desc");
                            String url = data.optString("url");
                            map.put("version", version);
                            map.put("desc", desc);
                            map.put("url", url);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON is a failed check, not "no update".
                    map = null;
                }
            } else {
                // So is no reply at all.
                map = null;
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // For example, the side-menu check runs execute(false, false), so a null result shows
            // the failure message and an empty map shows the no-update message, while the launch
            // check (false, true) shows neither.
            if (result == null || result.size() < 1) {
                if (!isLanuch && !isAutoCheck) {
                    dialog("追剧王", result == null ? "检查更新失败。" : "暂无版本更新。", null);
                }
            } else {
                // optString returns "" for missing fields, so an update reply without a version
                // still opens a dialog with an empty version in the title.
                String title = "追剧王" + (String) result.get("version") + "更新";
                String content = "更新内容:\n";
                content += ((String) result.get("desc"));
                dialog(title, content, (String) result.get("url"));
            }
        }
    }

    /**
     * The update entry is only highlighted and starts a check; it does not change mState or clear
     * the other entries. Every other id clears the highlights first, which includes the search
     * box.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.side_check_update_pannel) {
            mActionUpdate.setSelected(true);
            UpdateTask task = new UpdateTask();
            task.execute(false, false);
        } else {
            clearActionBtnSelected();
            switch (id) {
            // Picking the current state's entry again just toggles the menu closed. Otherwise the
            // switch detaches the old fragments, and a fresh adapter is needed because
            // resetDataSet detached the previous pages.
            case R.id.side_main_page_pannel: {
                mActionMain.setSelected(true);
                if (mState == STATE_MAIN) {
                    mSlideHolder.toggle();
                    break;
                }
                handleSideMenuSwitch(mState, STATE_MAIN, true);
                resetMainPannel(R.layout.main_action_bar_layout,
                        R.layout.main_pager_layout);
                mSearch = (EditText) findViewById(R.id.search);
                mSearch.setOnClickListener(this);
                mFragmentPagerAdapter = new GoogleMusicAdapter(getSupportFragmentManager());
                mMainPager = (ViewPager) findViewById(R.id.pager);
                mMainPager.setAdapter(mFragmentPagerAdapter);
                // Reset because the new pager starts on tab 0.
                mCurrentPage = 0;

                mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
                mIndicator.setViewPager(mMainPager);
                mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Unlike the listener in onCreate, this one ignores the follow-changed
                        // flag and resets only for suggestion switches.
                        if (MainActivity.this.mIsFromSuggestion) {
                            String tag = mFragmentPagerAdapter.getTagMap().get(position);
                            Fragment ff = getSupportFragmentManager().findFragmentByTag(tag);
                            if (ff != null && !ff.isDetached()) {
                                ((TestFragment) ff).resetSelect(position);
                            }
                        }
                        mCurrentPage = position;
                        
                        if (mCurrentPage < 1) {
                            mSlideHolder.setEnabled(true);
                        } else {
                            mSlideHolder.setEnabled(false);
                        }
                    
                    
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        
                    }
                });
                mIndicator.notifyDataSetChanged();
                mFragmentPagerAdapter.notifyDataSetChanged();
            }
                break;
            case R.id.side_playback_record_pannel: {
                mActionRecord.setSelected(true);
                if (mState == STATE_RECORD) {
                    mSlideHolder.toggle();
                    break;
                }
                // Each fragment case follows the same order: highlight, detach the old state with
                // the menu toggled, add the fragment by tag, then record it as current for
                // onBackPressed.
                handleSideMenuSwitch(mState, STATE_RECORD, true);
                mSingleFragmentHelper.addFragmentByTag(R.id.main_pannel,
                        PlaybackRecordFragment.class.getName(),
                        "PlaybackRecordFragment", null);
                mSingleFragmentHelper.setCurrentFragmentTag("PlaybackRecordFragment");
            }
                break;
            case R.id.side_my_follows_pannel: {
                mActionFollows.setSelected(true);
                if (mState == STATE_FOLLOWS) {
                    mSlideHolder.toggle();
                    break;
                }
                handleSideMenuSwitch(mState, STATE_FOLLOWS, true);
                mSingleFragmentHelper.addFragmentByTag(R.id.main_pannel,
                        MyFollowsFragment.class.getName(), "MyFollowsFragment", null);
                mSingleFragmentHelper.setCurrentFragmentTag("MyFollowsFragment");

            }
                break;
            case R.id.side_video_radar_pannel: {
                mActionRadar.setSelected(true);
                if (mState == STATE_RADAR) {
                    mSlideHolder.toggle();
                    break;
                }
                handleSideMenuSwitch(mState, STATE_RADAR, true);
                mSingleFragmentHelper.addFragmentByTag(R.id.main_pannel,
                        VideoRadarFragment.class.getName(), "VideoRadarFragment", null);
                mSingleFragmentHelper.setCurrentFragmentTag("VideoRadarFragment");

            }
                break;
            case R.id.side_QR_code_pannel:
            case R.id.icon_edit_text_right: {
                mActionQR.setSelected(true);
                Logger.i(TAG,"QQQQQQQQQQQQQRRRR mState="+mState);

                if (mState == STATE_QR) {
                    mSlideHolder.toggle();
                    break;
                }
                handleSideMenuSwitch(mState, STATE_QR, true);
                mSingleFragmentHelper.addFragmentByTag(R.id.main_pannel,
                        QRCodeFragment.class.getName(), "QRCodeFragment", null);
                mSingleFragmentHelper.setCurrentFragmentTag("QRCodeFragment");

            }
                break;
            case R.id.side_settings_pannel:
                mActionSettings.setSelected(true);
                if (mState == STATE_SETTINGS) {
                    mSlideHolder.toggle();
                    break;
                }
                handleSideMenuSwitch(mState, STATE_SETTINGS, true);
                mSingleFragmentHelper.addFragmentByTag(R.id.main_pannel,
                        SettingsFragment.class.getName(), "SettingsFragment", null);
                mSingleFragmentHelper.setCurrentFragmentTag("SettingsFragment");

                break;
            // Opens search in a separate SingleFragmentActivity, passing the layout id in the
            // bundle; mState is left unchanged.
            case R.id.search: {
                Bundle b = new Bundle();
                b.putInt("layout", R.layout.search_detail_layout);
                Intent intent = SingleFragmentHelper.getStartIntent(this,
                        SearchFragment.class.getName(), "SearchFragment", null, b,
                        SingleFragmentActivity.class);
                startActivity(intent);
            }
                break;
            }
        }
    }

    /**
     * Opens or closes the side menu, whichever it is not.
     */
    public void goSideAction() {
        mSlideHolder.toggle();
    }

    /**
     * Rebuilds the main screen like the main menu entry but without toggling the menu, then
     * refreshes the follow badge and highlight. ViewPager clamps an offscreen limit below 1 up to
     * 1.
     */
    public void goMainAction() {
        handleSideMenuSwitch(mState, MainActivity.STATE_MAIN, false);
        resetMainPannel(R.layout.main_action_bar_layout,
                R.layout.main_pager_layout);
        mSearch = (EditText) findViewById(R.id.search);
        mSearch.setOnClickListener(this);
        mFragmentPagerAdapter = new GoogleMusicAdapter(getSupportFragmentManager());
        mMainPager = (ViewPager) findViewById(R.id.pager);
        mMainPager.setAdapter(mFragmentPagerAdapter);
        mMainPager.setOffscreenPageLimit(0);
        mFragmentPagerAdapter.notifyDataSetChanged();
        mCurrentPage = 0;

        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mMainPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (MainActivity.this.mIsFromSuggestion) {
                    String tag = mFragmentPagerAdapter.getTagMap().get(position);
                    Fragment ff = getSupportFragmentManager().findFragmentByTag(tag);
                    if (ff != null && !ff.isDetached()) {
                        ((TestFragment) ff).resetSelect(position);
                    }
                }
                mCurrentPage = position;

                if (mCurrentPage < 1) {
                    mSlideHolder.setEnabled(true);
                } else {
                    mSlideHolder.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        mIndicator.setTextSize(getResources().getDimension(
                R.dimen.main_suggest_title_size)
                * SystemUtils.getDeivceDensity(this));
        mIndicator.notifyDataSetChanged();
        mFragmentPagerAdapter.notifyDataSetChanged();
        resetMyFollowAction();
        setMainBtnSelected();
    }

    /**
     * Type 0 opens follows and types 1 and 2 open settings, each only if not already current and
     * without toggling the menu; other types only clear the highlights.
     */
    public void rightAction(int type) {
        clearActionBtnSelected();
        switch (type) {

        case 0:
            mActionFollows.setSelected(true);
            if (mState != STATE_FOLLOWS) {
                handleSideMenuSwitch(mState, STATE_FOLLOWS, false);
                mSingleFragmentHelper.addFragmentByTag(R.id.main_pannel,
                        MyFollowsFragment.class.getName(), "MyFollowsFragment", null);
                mSingleFragmentHelper.setCurrentFragmentTag("MyFollowsFragment");
            }
            break;
        case 1:
        case 2:
            mActionSettings.setSelected(true);
            if (mState != STATE_SETTINGS) {
                handleSideMenuSwitch(mState, STATE_SETTINGS, false);

                mSingleFragmentHelper.addFragmentByTag(R.id.main_pannel,
                        SettingsFragment.class.getName(), "SettingsFragment", null);
            }
            break;
        }
    }

    /**
     * Enables sliding and opens the QR fragment without toggling the menu; only type 0 is handled.
     */
    private void mainToQRpage(int type) {
        mSlideHolder.setEnabled(true);
        clearActionBtnSelected();
        switch (type) {
        case 0:
            mActionQR.setSelected(true);
            if (mState != STATE_QR) {
                handleSideMenuSwitch(mState, STATE_QR, false);
                mSingleFragmentHelper.addFragmentByTag(R.id.main_pannel,
                		 QRCodeFragment.class.getName(), "QRCodeFragment", null);
                mSingleFragmentHelper.setCurrentFragmentTag("QRCodeFragment");
            }
            break;

        }
    }

    /**
     * Records the FragmentManager tag of each page in instantiateItem so the activity can find
     * live tab fragments later, to reset them, detach them or remove them in onDestroy.
     */
    class GoogleMusicAdapter extends FragmentPagerAdapter {

        private Map<Integer, String> mTagMap = new HashMap<Integer, String>();

        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        private Map<Integer, String> getTagMap() {
            return mTagMap;
        }

        /**
         * Detaches every recorded page fragment that is still attached, each in its own
         * transaction, without clearing the tag map.
         */
        public void resetDataSet() {
            for (String tag : mTagMap.values()) {
                Fragment ff = getSupportFragmentManager().findFragmentByTag(tag);
                if (ff != null && !ff.isDetached()) {
                    getSupportFragmentManager().beginTransaction().detach(ff).commit();
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.i("GoogleMusicAdapter", "destroyItem: " + position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.i("GoogleMusicAdapter", "instantiateItem: " + position);
            Object obj = super.instantiateItem(container, position);
            // The cast holds because getItem creates only TestFragment pages.
            TestFragment f = (TestFragment) obj;
            String tag = f.getTag();

            mTagMap.remove(position);
            mTagMap.put(position, tag);
            Logger.i("GoogleMusicAdapter", "fragment tag: " + f.getTag());
            return obj;
        }

        @Override
        public Fragment getItem(int position) {
            Logger.i("GoogleMusicAdapter", "getItem: " + position);
            // Position 0 gets the suggestion layout and state, and every other position a channel
            // layout; the modulo keeps the index inside CONTENT, though getCount already limits
            // positions to 0 through 4.
            if (position == 0) {
                return TestFragment.newInstance(CONTENT[position % CONTENT.length], position,
                        R.layout.pull_refresh_follow_record_layout, TestFragment.STATE_SUGGEST);
            } else {
                return TestFragment.newInstance(CONTENT[position % CONTENT.length], position,
                        R.layout.main_channel_layout, TestFragment.STATE_CHANNEL);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // toUpperCase leaves CJK titles unchanged, since those characters have no case.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
        
        
        
        @Override
        public int getItemPosition(Object object) {
            // pages are always recreated on notifyDataSetChanged
            return POSITION_NONE;
        }
        

    }

    /**
     * Set by switchToPage, cleared by clearFromSuggestion, and read by the page listeners to
     * decide whether to reset the selected tab's fragment.
     */
    boolean mIsFromSuggestion = false;
    String mSwitchSearchKey = "";

    /**
     * Returns null for a key that was never registered.
     */
    public TouchEventHandler getTouchEventHandler(Integer key) {
        return mTouchHandlerContainer.get(key);
    }

    /**
     * Handlers registered here are consulted by dispatchTouchEvent before any view sees the event.
     */
    public void setTouchEventHandler(Integer key, TouchEventHandler handler) {
        this.mTouchHandlerContainer.put(key, handler);
    }

    /**
     * Only onFling acts, and every callback returns false, so the detector never consumes events.
     */
    class MyGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float startX = e1.getX();
            float endX = e2.getX();
            float flipDistance = MainActivity.this.getResources().getDimension(R.dimen.fly_distance);
            // The threshold is negated so that only leftward flings qualify; for example, with
            // fly_distance 100, a fling from x=500 to x=300 gives -200, which is below -100 and
            // passes.
            flipDistance = 0 - flipDistance;

            // Also needs a horizontal speed above 200 and a visible overlay, and it hides the
            // overlay only from the last welcome page.
            if (endX - startX < flipDistance && Math.abs(velocityX) > 200 && mWelcomeIndicator!=null && mWelcomeIndicator.getVisibility() == View.VISIBLE) {
                if(mCurrentWelcomePage == 1)
                    mWelcomeIndicator.setVisibility(View.GONE);
            }
            Logger.i(TAG, "onFling() startx: " + startX + " endX: " + endX + " offset: "
                    + (endX - startX) + " vX: "+ velocityX);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }

    /**
     * Remembers the mode, and when the mode is 0 on a non-first tab of the main screen it disables
     * sliding again, matching the per-tab rule in onPageSelected.
     */
    @Override
    public void onModeChanged(int mode) {
        Logger.i(TAG, "onModeChanged() mode: " + mode + " mCurrentPage: " + mCurrentPage+" mState: "+mState);
        mSlideMode = mode;
        if(mode == 0 && mCurrentPage!= 0&&mState == STATE_MAIN){
            mSlideHolder.setEnabled(false);
        }
        
    }
    
    private int mSlideMode = -1;
    
    /**
     * Download callbacks: downloading is allowed only with a network connection, and install hands
     * the file path to apkHandler in a Message bundle.
     */
    class FollowsApkUpdateInterface implements DownloadInterface {


        @Override
        public boolean isCanDownload() {
            return NetUtils.checkNetwork(mApplicationContext);
        }

        @Override
        public void processing(int percent) {
            
        }

        @Override
        public void install(String path) {
            Bundle b = new Bundle();
            b.putString("path", path);
            Message msg = new Message();
            msg.setData(b);
            apkHandler.sendMessage(msg);
        }

        @Override
        public void error(String msg) {
            
        }
        
    }
    
    /**
     * Created when the activity is constructed, so installApk runs on the activity's UI thread
     * even when install is called from a worker thread.
     */
    private Handler apkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String path = b.getString("path");
            AppHelper.installApk(mApplicationContext, path);
        }

    };
    
    /**
     * Returns an empty string on no reply, bad JSON, an unmatched code or missing data;
     * onPostExecute then keeps the previous static sUID and overwrites it only with a non-empty
     * id.
     */
    class GetUIDTask extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            String UID = "";
            String result = HttpTools.getUIDStr(mApplicationContext);
            if(!TextUtils.isEmpty(result)){
                try {
                    JSONObject jobj = new JSONObject(result);
                    String code = jobj.optString("code");
                    if ("A00000".equals(code)) {
                        JSONObject data = jobj.optJSONObject("data");
                        if (data != null) {
                            UID = data.optString("uid");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return UID;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(result)) {
                SystemUtils.sUID = result;
            } 
        }
    }

}

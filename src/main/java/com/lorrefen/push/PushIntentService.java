/*
 * Runs a periodic check of the user's followed albums. When an intent carrying RUN_PUSH_CHECKING
 * arrives, onHandleIntent fetches the follow list through HttpTools and parses it with
 * FollowPushParser. It then posts one notification for each entry whose pushNumber is positive,
 * and each notification opens MovieDetailFragment with that entry's albumId and channel. After
 * every check, setAlarmManager schedules a CHECK_PUSH broadcast PushReceiver.CHECK_DURATION later,
 * and PushReceiver turns that broadcast back into RUN_PUSH_CHECKING, so the cycle repeats while
 * the push preference stays on.
 */
package com.lorrefen.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lorrefen.R;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.base.SingleFragmentHelper;
import com.lorrefen.data.BaseData;
import com.lorrefen.data.parser.FollowPushParser;
import com.lorrefen.http.HttpTools;
import com.lorrefen.ui.MovieDetailFragment;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.string.StringUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * IntentService handles queued intents one at a time on a worker thread, so the blocking network
 * call in onHandleIntent stays off the main thread.
 */
public class PushIntentService extends IntentService {
    private static final String TAG = "PushIntentService";
    
    private static final String PUSH_KEY_LASTPUSH   = "lastPush";
    private static final String PUSH_KEY_V          = "v";
    private static final String PUSH_KEY_PLATFORM   = "platform"; // Android or Iphone
    private static final int PLATFORM_ID            = 2; // Android or Iphone
    
    private static final String PUSH_RESULT_KEY_CONTENT     = "content";
    private static final String PUSH_RESULT_KEY_PUSH_ID     = "pushid";
    private static final String PREFERENCE_KEY_PUSH_ID      = "preference_key_push_id";
    
    /**
     * PushReceiver sets this action on the intent it starts; onHandleIntent only logs any other
     * action and does nothing else.
     */
    public static final String RUN_PUSH_CHECKING    = "com.lorrefen.RUN_PUSH_CHECKING";
    public static final String CHECKING_URL = "";
    public static final int    CHECKING_TIME_OUT = 3000;
    
    private String mContent;
    /**
     * Serves as the request code of the alarm PendingIntent; nothing in this class reassigns it,
     * so every alarm is built with -1.
     */
    private int mPushId = -1;
    
    private SharedPreferences mPreference;
    
    public static final int PUSH_ID = 10045;
    
    /**
     * The system needs a no-argument constructor to create the service; the name labels the worker
     * thread.
     */
    public PushIntentService() {
        super("lorrefen_push");
    }
    
    public PushIntentService(String name) {
        super(name);
    }
    
    /**
     * Stores an int and commits it synchronously; does nothing if called before onHandleIntent has
     * opened mPreference.
     */
    private void setPreferenceValue(String key, int value){
        if (mPreference != null) {
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }
    
    /**
     * Returns -1 both when the key is absent and when mPreference has not been opened yet.
     */
    private int getPreferenceValue(String key){
        int result = -1;
        if (mPreference != null) {
            result = mPreference.getInt(key, -1);
        }
        
        return result;
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Logger.i(TAG, "onHandleIntent: " + action);
        
        // Opened at the start of every intent, so the preference helpers see a non-null handle
        // from here on.
        mPreference = getSharedPreferences("push_service_preference", Context.MODE_PRIVATE);
        
        
        if ( RUN_PUSH_CHECKING.equals(action) ) {
            Logger.i(TAG, "RUN_PUSH_CHECKING: " + action);
            
            // Blocking fetch of the follow list text; the parser turns it into BaseData whose list
            // holds one Map of string fields per followed album.
            String follows = HttpTools.getFollowListStr(this, 1, 20, 1);
            BaseData data = FollowPushParser.instance().parser(this, follows);
            
            int updateCountNow = data.getDataCount();
            
            // When the count is zero no notification is posted, but the alarm below is still
            // rescheduled.
            if (updateCountNow > 0 ) {
                List<Object> list = data.getListData();
                if (list != null && list.size() > 0) {
                    
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        Map<String, Object> map = (Map<String, Object>) list.get(i);
                        
                        String title = (String) map.get("albumTitle");
                        String newest = (String) map.get("newestNumber");
                        String channel = (String) map.get("channel");
                        String pushNumber = (String) map.get("pushNumber");
                        String albumId = (String) map.get("albumId");
                        
                        // Only entries with a positive pushNumber produce a notification; albumId
                        // and channel are then parsed to int, so they must hold digits.
                        if( Integer.parseInt(pushNumber) > 0 ) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("layout", R.layout.movie_detail_layout);
                            bundle.putInt("albumId", Integer.parseInt(albumId));
                            bundle.putInt("channel", Integer.parseInt(channel));
                            
                            title = "你的追剧 " + title + " 更新了！";
                            String content;
                            // For channel 4 the newest value is passed through
                            // StringUtil.getDateFromString; for other channels it is shown
                            // unchanged.
                            if ( Integer.valueOf(channel) == 4 ) {
                            	content = "更新至" + StringUtil.getDateFromString(newest) + "期了哦~";
                            }else{
                            	content = "更新至" + newest + "集了哦~";
                            }
                            
                            // The loop index serves as both notification id and request code, so
                            // entries within one run stay separate, and entry 0 of the next run
                            // replaces entry 0 of this one.
                            notification(i, CHECKING_URL, title, content, bundle);
                        }
                    }
                }
            }
            // Rescheduling after every check keeps the loop alive; without it the alarm chain
            // would end after a single run.
            setAlarmManager();
        }
    }
    
    private void setAlarmManager() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent checkIntent = new Intent();
        checkIntent.setAction(PushReceiver.CHECK_PUSH);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, which matches the single alarm set
        // below.
        PendingIntent pi = PendingIntent.getBroadcast(this, mPushId,
                checkIntent, PendingIntent.FLAG_ONE_SHOT);

        Calendar now = Calendar.getInstance();
        long nowMilli = now.getTimeInMillis();

        // RTC_WAKEUP wakes the device at wall-clock time now + CHECK_DURATION, for example now +
        // 21,600,000 ms with the six hours PushReceiver defines.
        am.set(AlarmManager.RTC_WAKEUP, nowMilli + PushReceiver.CHECK_DURATION, pi);
    }
    
    @SuppressLint("NewApi")
    private void notification(int pushId, String imageUrl, String title, String content, Bundle bundle){
        // Builds a launch intent for SingleFragmentActivity hosting MovieDetailFragment with the
        // bundle; albumId and channel are also copied in as top-level extras.
        Intent intent = SingleFragmentHelper.getStartIntent(getApplicationContext(), 
                MovieDetailFragment.class.getName(), "MovieDetailFragment", 
                null, bundle, SingleFragmentActivity.class);
        intent.putExtra("albumId", bundle.getInt("albumId"));
        intent.putExtra("channel", bundle.getInt("channel"));
        // A separate request code for each pushId matters because PendingIntents that differ only
        // in their extras would otherwise count as the same one.
        PendingIntent pIntent = PendingIntent.getActivity(this, pushId, intent, PendingIntent.FLAG_ONE_SHOT);
        
        
        // Build notification
        Notification noti = new Notification.Builder(this)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentIntent(pIntent).build();
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // AUTO_CANCEL removes the notification when it is tapped; SHOW_LIGHTS requests the
        // notification LED.
        noti.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(pushId, noti);    
    }
    
}

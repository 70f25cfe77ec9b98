/*
 * Receives broadcasts and, only when the pref_key_push preference is true and the action is
 * CHECK_PUSH, starts PushIntentService with RUN_PUSH_CHECKING; any other action, or a disabled
 * preference, does nothing.
 */
package com.lorrefen.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrefen.util.log.Logger;
import com.lorrefen.util.pref.PrefHelper;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";
    
    private static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String CHECK_PUSH = "com.lorrefen.CHECK_PUSH";
    /**
     * Six hours in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000, which fits in int before it is
     * widened to long.
     */
    public static final long CHECK_DURATION = 6 * 60 * 60 * 1000; // 6小时检查
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Defaults to false, so checks stay off until the preference is set.
        boolean isPush = PrefHelper.getBoolean(context, "pref_key_push", false);
        
        if (isPush) {
        	if ( CHECK_PUSH.equals(action)  ) {
        	    
        		Logger.i(TAG, "onReceive: " + action);
        		
        		Intent i = new Intent();
        		i.setAction(PushIntentService.RUN_PUSH_CHECKING);
        		// Setting the package limits this implicit service intent to the app itself.
        		i.setPackage(context.getPackageName());
                context.startService(i);
        		
        	}
        }
        
        
    }

}

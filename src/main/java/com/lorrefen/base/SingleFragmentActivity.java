/*
 * Hosts one fragment chosen by its start intent, with SingleFragmentHelper doing the work.
 * onCreate creates a helper only for intents built by SingleFragmentHelper or carrying a non-empty
 * "launcher" extra. It applies the window feature and flags before the activity's own creation,
 * and only then makes sure the fragment exists. The helper remembers the fragment tag, which
 * onBackPressed uses to forward back presses to a BaseFragment.
 */
package com.lorrefen.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;

import com.lorrefen.util.log.Logger;

public class SingleFragmentActivity extends BaseActivity {
	private SingleFragmentHelper mSingleFragmentHelper;
	private static final String TAG = "singleFragmentActicity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate() 1");
        // Read only for logging; it is -1 when the intent has no albumId.
        int albumId = getIntent().getIntExtra("albumId", -1);
        Logger.i(TAG, "onCreate() albumid: "+ albumId);
		if (SingleFragmentHelper.isSingleFragmentIntent(this)
				|| SingleFragmentHelper.isFromLauncherIntent(this)) {
			Logger.i(TAG, "onCreate() 2");
			mSingleFragmentHelper = new SingleFragmentHelper(this);
		}
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate.
		if (mSingleFragmentHelper != null) {
			Logger.i(TAG, "onCreate() 3");
			mSingleFragmentHelper.requestWindowFeature();
			mSingleFragmentHelper.setWindowFlags();
			
		}
		super.onCreate(savedInstanceState);
		// After super.onCreate a restored fragment can be found by its tag, so the ensure methods
		// reuse it instead of adding a duplicate.
		if (mSingleFragmentHelper != null) {
			if (SingleFragmentHelper.isFromLauncherIntent(this)) {
				mSingleFragmentHelper.ensureLauncherFragment(this);
				
			} else {
				Logger.i(TAG, "onCreate() 4");
			    mSingleFragmentHelper.ensureFragment();
			}
		}

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 没有通过SingleFragmentHelper启动时没有当前fragment
		if (mSingleFragmentHelper == null) {
			return;
		}
		String tag = mSingleFragmentHelper.getCurrentFragmentTag();
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		Logger.i(TAG, "fragment tag: " + tag +" fragment: " + f);
		if (f != null && f instanceof BaseFragment) {
			Logger.i(TAG, "into fragment onbackpressed");
			((BaseFragment) f).onBackPressed();
		}
	}

}

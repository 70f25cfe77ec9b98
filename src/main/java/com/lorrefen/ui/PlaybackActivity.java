package com.lorrefen.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorrefen.base.BaseActivity;
import com.lorrefen.base.BaseFragment;
import com.lorrefen.base.SingleFragmentHelper;

/**
 * Hosts PlaybackFragment, started with SingleFragmentHelper.getStartIntent like
 * SingleFragmentActivity. Unlike SingleFragmentActivity it gives the back key to the fragment
 * first and does not finish by itself: the player leaves full screen on back, and closes the
 * activity on a second press.
 */
public class PlaybackActivity extends BaseActivity {

    private SingleFragmentHelper mSingleFragmentHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (SingleFragmentHelper.isSingleFragmentIntent(this)
                || SingleFragmentHelper.isFromLauncherIntent(this)) {
            mSingleFragmentHelper = new SingleFragmentHelper(this);
            // Window features go in before super.onCreate and before any content view.
            mSingleFragmentHelper.requestWindowFeature();
            mSingleFragmentHelper.setWindowFlags();
        }
        super.onCreate(savedInstanceState);
        if (mSingleFragmentHelper != null) {
            if (SingleFragmentHelper.isFromLauncherIntent(this)) {
                mSingleFragmentHelper.ensureLauncherFragment(this);
            } else {
                mSingleFragmentHelper.ensureFragment();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f = null;
        if (mSingleFragmentHelper != null) {
            f = getSupportFragmentManager().findFragmentByTag(
                    mSingleFragmentHelper.getCurrentFragmentTag());
        }
        if (f instanceof BaseFragment) {
            ((BaseFragment) f).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}

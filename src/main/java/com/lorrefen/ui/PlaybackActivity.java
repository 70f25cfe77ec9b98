package com.lorrefen.ui;

import android.support.v4.app.Fragment;

import com.lorrefen.base.BaseFragment;
import com.lorrefen.base.SingleFragmentActivity;

/**
 * Hosts PlaybackFragment, started with SingleFragmentHelper.getStartIntent like
 * SingleFragmentActivity. Unlike SingleFragmentActivity it gives the back key to the fragment
 * and does not finish by itself: the player closes the activity on a second press.
 */
public class PlaybackActivity extends SingleFragmentActivity {

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f instanceof BaseFragment) {
            ((BaseFragment) f).onBackPressed();
        } else {
            finish();
        }
    }
}

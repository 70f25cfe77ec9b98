/*
 * Base fragment with no-op hooks; SingleFragmentActivity forwards back presses to onBackPressed
 * for subclasses to override.
 */
package com.lorrefen.base;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	public boolean canBack(){
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

    public void onBackPressed(){
    }
}

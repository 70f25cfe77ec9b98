/*
 * Shared base activity; currently adds nothing beyond the support FragmentActivity.
 */
package com.lorrefen.base;

import android.support.v4.app.FragmentActivity;

public class  BaseActivity extends FragmentActivity {

}

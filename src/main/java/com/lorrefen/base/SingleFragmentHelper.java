/*
 * Builds and reads start intents for a single-fragment activity and adds that fragment to the
 * activity. getStartIntent and putSingleBundle pack the fragment class name, tag, arguments and an
 * extra bundle (layout, container, window feature, window flags) into one nested bundle. On the
 * receiving side, requestWindowFeature and setWindowFlags must run before content is set. Then
 * ensureFragment, or ensureLauncherFragment for flat launcher extras, sets the layout and adds the
 * fragment through addFragmentByTag. The tag of the displayed fragment is kept in
 * mCurrentFragmentTag for the host activity.
 */
package com.lorrefen.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

public class SingleFragmentHelper {
	/**
	 * fragment名字，即fragment类的完整路径
	 */
	public static final String FRAGMENT_NAME = "fragment_name";
	public static final String FRAGMENT_TAG = "fragment_tag";

	/**
	 * Keys read from the extra bundle; ensureLauncherFragment also reads the layout key directly
	 * from the intent.
	 */
	public static final String EXTRA_PARAM_LAYOUT = "layout";
	public static final String EXTRA_PARAM_CONTAINER = "container";
	public static final String EXTRA_PARAM_WINDOW_FEATURE = "window_feature";
	public static final String EXTRA_PARAM_WINDOW_FLAGS = "window_flags";

	/**
	 * Intent key of the nested bundle; isSingleFragmentIntent tests only whether it is present.
	 */
	private static final String SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM = "SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM";
	private static final String FRAGMENT_ARGU = "fragment_argu";
	private static final String EXTRA = "extra";

	Fragment mFragment;
	FragmentActivity mActivity;
	/** 当前所显示的fragment的tag */
	private String mCurrentFragmentTag;

	public SingleFragmentHelper(FragmentActivity activity) {
		mActivity = activity;
	}

	public void requestWindowFeature() {
		Bundle param = mActivity.getIntent().getBundleExtra(
				SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM);
		// Without the nested bundle no feature is requested; with it, a missing extra or key falls
		// back to FEATURE_NO_TITLE.
		if (param != null) {
			Bundle extra = param.getBundle(EXTRA);
			int windowFeature = extra == null ? Window.FEATURE_NO_TITLE
					: extra.getInt(EXTRA_PARAM_WINDOW_FEATURE,
							Window.FEATURE_NO_TITLE);
			mActivity.requestWindowFeature(windowFeature);
		}
	}

	public void setWindowFlags() {
		Bundle param = mActivity.getIntent().getBundleExtra(
				SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM);
		if (param != null) {
			Bundle extra = param.getBundle(EXTRA);
			// extra中放的数据请参考启动activity时相应的的getIntent
			int[] flags = extra == null ? null : extra
					.getIntArray(EXTRA_PARAM_WINDOW_FLAGS);
			if (flags != null) {
				Window win = mActivity.getWindow();
				// Each flag is used as its own mask, so only its bits are turned on; for example,
				// flags {A, B} set both and clear nothing.
				for (int flag : flags) {
					win.setFlags(flag, flag);
				}
			}
		}
	}

	/**
	 * intent中要用SingleFragmentHelper.getStartIntent(...)来生成
	 */
	public void ensureFragment() {
		Bundle param = mActivity.getIntent().getBundleExtra(
				SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM);
		if (param != null) {
			ensureFragmentInternal(param);
		}
	}

	/**
	 * 从启动器方式启动时，直接从intent中取layout、fragment的TAG和名字
	 */
	public void ensureLauncherFragment(FragmentActivity activity) {
		Intent intent = activity.getIntent();
		// Launcher intents carry flat extras, not the nested bundle; a missing layout gives 0,
		// which leaves the content view unset.
		int layoutid = intent.getIntExtra(EXTRA_PARAM_LAYOUT, 0);
		String fragmentTag = intent.getStringExtra(FRAGMENT_TAG);
		String fragmentName = intent.getStringExtra(FRAGMENT_NAME);
		if (layoutid != 0)
			mActivity.setContentView(layoutid);

		setCurrentFragmentTag(fragmentTag);
		mFragment = mActivity.getSupportFragmentManager()
				.findFragmentByTag(fragmentTag);

		if (mFragment == null) {

			// Placed in the activity's content root with no arguments.
			mFragment = addFragmentByTag(android.R.id.content,
					fragmentName, fragmentTag, null);
		}
	}

	private void ensureFragmentInternal(Bundle param) {
		Bundle extra = param.getBundle(EXTRA);
		// The container is only honoured together with a layout: layout L plus container C adds
		// the fragment to C, but layout 0 with C set adds it to android.R.id.content.
		int layoutid = extra == null ? 0 : extra.getInt(EXTRA_PARAM_LAYOUT, 0);
		if (layoutid != 0)
			mActivity.setContentView(layoutid);

		String fragmentTag = param.getString(FRAGMENT_TAG);
		setCurrentFragmentTag(fragmentTag);
		// An existing fragment with this tag, such as one restored after recreation, is kept and
		// not added again.
		mFragment = mActivity.getSupportFragmentManager()
				.findFragmentByTag(fragmentTag);

		if (mFragment == null) {
			String fragmentName = param.getString(FRAGMENT_NAME);
			Bundle fragmentArgu = param.getBundle(FRAGMENT_ARGU);
			int container = 0;
			if (layoutid != 0 && extra != null) {
				container = extra.getInt(EXTRA_PARAM_CONTAINER, 0);
			}

			if (container != 0) {
				mFragment = addFragmentByTag(container, fragmentName,
						fragmentTag, fragmentArgu);
			} else {
				mFragment = addFragmentByTag(android.R.id.content,
						fragmentName, fragmentTag, fragmentArgu);
			}
		}
	}

	/**
	 * 动态使用fragment
	 * 
	 * @param container
	 *            容器id
	 * @param clazz
	 *            fragment完整路径
	 * @param tag
	 *            fragment的TAG，在界面中使用FragmentManager.findFragmentByTag()了，这个值要取得好
	 * @param argument
	 *            fragment的参数
	 */
	public Fragment addFragmentByTag(int container, String clazz, String tag,
			Bundle argument) {
		FragmentManager fm = mActivity.getSupportFragmentManager();
		// Reuses a fragment already under this tag; a detached one is re-attached, and an attached
		// one is returned untouched.
		Fragment f = fm.findFragmentByTag(tag);

		if (f == null) {
			FragmentTransaction ft = fm.beginTransaction();
			f = Fragment.instantiate(mActivity, clazz, argument);
			// Container 0 adds the fragment without a view container.
			if (container == 0) {
				ft.add(f, tag);
			} else {
				ft.add(container, f, tag);
			}
			// commit schedules the transaction, so the new fragment cannot yet be found by tag
			// when this returns.
			ft.commit();
		} else {
			if (f.isDetached()) {

				FragmentTransaction ft = fm.beginTransaction();
				ft.attach(f);
				ft.commit();

			}
		}
		return f;
	}

	/**
	 * 生成启动intent，extra中组织数据，比如窗口特性、窗口标志等
	 * 
	 * @param context
	 * @param clazz
	 *            要启动的activity
	 */
	public static Intent getStartIntent(Context context, String fragmentName,
			String fragmentTag, Bundle fragmentArgu, Bundle extra, Class clazz) {
		Intent intent = new Intent(context, clazz);
		putSingleBundle(intent, fragmentName, fragmentTag, fragmentArgu, extra);
		return intent;
	}

	/**
	 * 向已有的intent中统一赋值
	 * 
	 * @param intent
	 * @param fragmentName
	 * @param fragmentTag
	 * @param fragmentArgu
	 * @param extra
	 */
	public static void putSingleBundle(Intent intent, String fragmentName,
			String fragmentTag, Bundle fragmentArgu, Bundle extra) {
		putSingleBundleInternal(intent, fragmentName, fragmentTag, fragmentArgu,
				extra);
	}

	public static void putSingleBundleInternal(Intent intent,
			String fragmentName, String fragmentTag, Bundle fragmentArgu,
			Bundle extra) {
		// Null fragment arguments or a null extra are stored as null entries and are read back as
		// null by ensureFragmentInternal.
		Bundle b = new Bundle();
		b.putString(SingleFragmentHelper.FRAGMENT_NAME, fragmentName);
		b.putString(SingleFragmentHelper.FRAGMENT_TAG, fragmentTag);
		b.putBundle(FRAGMENT_ARGU, fragmentArgu);
		b.putBundle(EXTRA, extra);
		intent.putExtra(SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM, b);
	}

	public static boolean isSingleFragmentIntent(FragmentActivity activity) {
		Bundle param = activity.getIntent().getBundleExtra(
				SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM);
		return param != null;
	}

	public static boolean isFromLauncherIntent(FragmentActivity activity) {
		// Any non-empty "launcher" string extra counts; UnCeHandler's restart intent sets it.
		return !TextUtils.isEmpty(activity.getIntent().getStringExtra("launcher"));
	}
	
	public String getCurrentFragmentTag() {
		return mCurrentFragmentTag;
	}

	/**
	 * 设置当前界面的fragment的tag
	 * 
	 * @param mCurrentFragmentTag
	 */
	public void setCurrentFragmentTag(String mCurrentFragmentTag) {
		this.mCurrentFragmentTag = mCurrentFragmentTag;
	}

}

/*
 * Shows the settings page. onCreateView rebuilds the host container with the shared action bar and
 * the settings layout, then runs onViewCreated on that container to find the views, attach
 * listeners and load the stored state into four check boxes. Each box writes its own boolean key
 * through PrefHelper when toggled, and SettingsHelper reads the same keys for the rest of the app.
 * Feedback text is capped by FeedbackTextWatcher and sent by FeedbackSubmitTask, an AsyncTask
 * whose result clears the box and shows a toast. Checking push also schedules a one-shot alarm
 * broadcast through startPush.
 */
package com.lorrefen.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrefen.R;
import com.lorrefen.base.BaseFragment;
import com.lorrefen.base.HandleAction;
import com.lorrefen.http.HttpTools;
import com.lorrefen.push.PushReceiver;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.pref.PrefHelper;
import com.lorrefen.widget.CustomToast;
import com.lorrefen.widget.CustomTouchDelegate;

import java.util.Calendar;

public class SettingsFragment extends BaseFragment {

    private static final String TAG = "SettingsFragment";
    private HandleAction mHandleActionListener;

    private ImageView mRightAction;
    private ImageView mGoSideAction;
    private Button mFeedbackSubmit;
    /**
     * Shared by the submit button, the watcher and the task; all three use this one reference.
     */
    private EditText mFeedbackEdit;
    private View mMainPannel;

    private CheckBox mCheckBoxWIFI;
    private CheckBox mCheckBoxPush;
    private CheckBox mCheckBoxHome;
    private CheckBox mCheckBoxFollows;

    /**
     * Set in onCreateView and used for every toast here, including the task's, so those calls do
     * not depend on getActivity().
     */
    private Context mApplicationContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("container: " + container.getClass().getName());
        // Read first, while the fragment is attached and getActivity() returns the host; the
        // toasts later rely on this field.
        mApplicationContext = getActivity().getApplicationContext();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        container.removeAllViews();
        FrameLayout bar_layout = (FrameLayout) inflater.inflate(R.layout.normal_action_bar_layout, container, false);
        RelativeLayout.LayoutParams bar_params = (RelativeLayout.LayoutParams) bar_layout.getLayoutParams();
        bar_params.alignWithParent = true;
        bar_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(bar_layout, bar_params);
        View pager_layout = inflater.inflate(R.layout.settings_layout, container, false);
        RelativeLayout.LayoutParams pager_params = (RelativeLayout.LayoutParams) pager_layout.getLayoutParams();
        pager_params.addRule(RelativeLayout.BELOW, R.id.search_layout);
        container.addView(pager_layout, pager_params);
        // Called directly with the container, so lookups cover both the bar and the settings
        // layout just added.
        onViewCreated(container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.i("SettingsFragment", "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        TextView searchText = (TextView) view.findViewById(R.id.search);
        searchText.setText(R.string.side_menu_settings);
        View rightImage = view.findViewById(R.id.right_action);
        if (rightImage != null) {
            rightImage.setVisibility(View.GONE);
        }
        mFeedbackEdit = (EditText) view.findViewById(R.id.feedback_edit_text);
        mGoSideAction = (ImageView) view.findViewById(R.id.go_side_menu);
        mGoSideAction.setImageResource(R.drawable.btn_action_bar_back);
        mMainPannel = view.findViewById(R.id.search_layout);
        mGoSideAction = (ImageView) view.findViewById(R.id.go_side_menu);
        // Wider margins than on the QR page, passed as given to the posted touch-delegate task,
        // which runs later on the UI thread.
        mMainPannel.post(CustomTouchDelegate.getTouchDelegateAction(mMainPannel, mGoSideAction, 50, 50, 50, 50));
        mRightAction = (ImageView) view.findViewById(R.id.right_action);
        mFeedbackSubmit = (Button) view.findViewById(R.id.feedback_submit);

        mCheckBoxPush = (CheckBox) view.findViewById(R.id.check_box_puah);
        mCheckBoxWIFI = (CheckBox) view.findViewById(R.id.check_box_wifi);

        mCheckBoxFollows = (CheckBox) view.findViewById(R.id.settings_auto_to_follows);
        mCheckBoxHome = (CheckBox) view.findViewById(R.id.settings_auto_to_home);

        // Listeners are attached before the stored state is loaded, so any setChecked call there
        // that changes a box runs its listener. Stored values are then written back unchanged, a
        // stored push flag calls startPush, and a checked home or follows box unchecks the other.
        setupListener();
        initPreferenceItemState();
    }

    private void setupListener() {
        // Attached to the edit box once per onViewCreated call; the watcher keeps its own state
        // between edits.
        mFeedbackEdit.addTextChangedListener(new FeedbackTextWatcher());
        mGoSideAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).goMainAction();
                }
            }
        });

        // Passes 5 to MainActivity.rightAction; right_action is set to GONE in onViewCreated when
        // the view exists.
        mRightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).rightAction(5);
                }
            }
        });

        mFeedbackSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mFeedbackEdit != null) {
                    String feedbackContent = mFeedbackEdit.getText().toString();
                    // Only empty text is refused with a prompt toast; whitespace passes, and each
                    // tap with text starts a separate task.
                    if (!TextUtils.isEmpty(feedbackContent)) {
                        FeedbackSubmitTask task = new FeedbackSubmitTask();
                        task.execute(feedbackContent);
                    } else {
                        CustomToast.show(mApplicationContext, "请输入反馈信息");
                    }
                }
            }
        });

        mCheckBoxWIFI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key matches the one SettingsHelper.isPlaybackInWifi reads.
                if (isChecked) {
                    PrefHelper.putBoolean(getActivity(), "pref_key_wifi", true);
                } else {
                    PrefHelper.putBoolean(getActivity(), "pref_key_wifi", false);
                }
            }
        });

        mCheckBoxPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking schedules the alarm and then stores true; unchecking only stores false.
                if (isChecked) {
                    startPush();
                    PrefHelper.putBoolean(getActivity(), "pref_key_push", true);
                } else {
                    PrefHelper.putBoolean(getActivity(), "pref_key_push", false);
                }
            }
        });

        mCheckBoxHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Home and follows exclude each other: checking one unchecks the other, whose own
                // listener then stores false for its key, so through these boxes at most one of
                // the two stays true.
                if (isChecked) {
                    PrefHelper.putBoolean(getActivity(), "pref_key_auto_add_home", true);
                    mCheckBoxFollows.setChecked(false);
                } else {
                    PrefHelper.putBoolean(getActivity(), "pref_key_auto_add_home", false);
                }
            }
        });

        mCheckBoxFollows.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefHelper.putBoolean(getActivity(), "pref_key_auto_add_follows", true);
                    mCheckBoxHome.setChecked(false);
                } else {
                    PrefHelper.putBoolean(getActivity(), "pref_key_auto_add_follows", false);
                }
            }
        });

    }

    /**
     * Schedules one RTC_WAKEUP alarm CHECK_DURATION milliseconds from now that broadcasts the
     * CHECK_PUSH action. Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
     * every call, so a new call replaces the pending alarm instead of adding a second one. For
     * example, with a duration of 60000 and a check at 12:00:00, it fires at about 12:01:00.
     */
    private void startPush() {
        // start push
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.lorrefen.CHECK_PUSH");
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar now = Calendar.getInstance();
        // Wall-clock time, matching RTC_WAKEUP, which also wakes the device when the alarm fires.
        long nowMilli = now.getTimeInMillis();
        am.set(AlarmManager.RTC_WAKEUP, nowMilli + PushReceiver.CHECK_DURATION,
                pi);
    }

    public HandleAction getHandleActionListener() {
        return mHandleActionListener;
    }

    public void setHandleActionListener(HandleAction mHandleActionListener) {
        this.mHandleActionListener = mHandleActionListener;
    }

    /**
     * Each box starts from the stored value; wifi defaults to on, as SettingsHelper reads it.
     */
    private void initPreferenceItemState() {
        boolean isWifi = PrefHelper.getBoolean(getActivity(), "pref_key_wifi", true);
        // Push, home and follows read as off here when never written.
        boolean isPush = PrefHelper.getBoolean(getActivity(), "pref_key_push", false);
        boolean isHome = PrefHelper.getBoolean(getActivity(), "pref_key_auto_add_home", false);
        boolean isFollow = PrefHelper.getBoolean(getActivity(), "pref_key_auto_add_follows", false);
        // Each box is set either way, so the layout's initial check state never survives.
        if (isWifi) {
            mCheckBoxWIFI.setChecked(true);
        } else {
            mCheckBoxWIFI.setChecked(false);
        }
        if (isPush) {
            mCheckBoxPush.setChecked(true);
        } else {
            mCheckBoxPush.setChecked(false);
        }
        if (isHome) {
            mCheckBoxHome.setChecked(true);
        } else {
            mCheckBoxHome.setChecked(false);
        }
        if (isFollow) {
            mCheckBoxFollows.setChecked(true);
        } else {
            mCheckBoxFollows.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).goMainAction();
        }
    }

    /**
     * Static readers for code outside this screen. Each takes any Context and reads one of the
     * keys the check boxes write, with its own default for a key never written.
     */
    static public class SettingsHelper {

        static public boolean isPlaybackInWifi(Context context) {
            return PrefHelper.getBoolean(context, "pref_key_wifi", true);
        }

        static public boolean isPushEnabled(Context context) {
            return PrefHelper.getBoolean(context, "pref_key_push", true);
        }

        static public boolean isAutoToHome(Context context) {
            return PrefHelper.getBoolean(context, "pref_key_auto_add_home", false);
        }

        static public boolean isAutoToFollows(Context context) {
            return PrefHelper.getBoolean(context, "pref_key_auto_add_follows", false);
        }
    }

    /**
     * Posts feedback off the UI thread; the box is cleared only when the server replied, so
     * feedback that was not sent stays for another try.
     */
    class FeedbackSubmitTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Only the first argument is used; the submit button always executes the task with
            // exactly one string.
            String content = params[0];
            // Runs on the worker thread, so the request does not block the UI; a null or empty
            // reply counts as failure.
            String res = HttpTools.feedbackSubmit(getActivity(), content);
            Log.i(TAG, "feedback res: " + res);
            return !TextUtils.isEmpty(res);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so changing mFeedbackEdit and showing toasts
            // here is allowed.
            if (!result) {
                CustomToast.show(mApplicationContext, "反馈信息提交失败");
                return;
            }
            mFeedbackEdit.setText("");
            CustomToast.show(mApplicationContext, "反馈信息已提交");
        }

    }

    /**
     * Caps feedback at 1000 characters by deleting the last typed or pasted characters past the
     * limit.
     */
    class FeedbackTextWatcher implements TextWatcher {

        private CharSequence mTemp;// 監聽前的文字
        private int mStart = 0;
        private int mEnd = 0;

        @Override
        public void afterTextChanged(Editable s) {
            // Read after the change, so mStart is the caret position following the typed or pasted
            // text.
            mStart = mFeedbackEdit.getSelectionStart();
            mEnd = mFeedbackEdit.getSelectionEnd();
            // Only a length above 1000 triggers the toast and trim; exactly 1000 passes.
            if (mTemp.length() > 1000) {
                CustomToast.show(mApplicationContext, "你输入的字数已经超过了限制！");
                // Removes the characters past the limit just before the caret in one edit; with
                // mStart = 1001 it deletes index 1000 up to the selection end.
                s.delete(mStart - (mTemp.length() - 1000), mEnd);
                // Worked case: when mTemp.length() is 1005 and mStart is 505, the delete above
                // removes indexes 500 to 505, dropping the last five characters before the caret.
                // setText resets the caret, so the saved start is put back afterwards.
                int tempSelection = mStart;
                // setText runs this watcher again; on the trimmed text the length check fails, so
                // that pass makes no edit.
                mFeedbackEdit.setText(s);
                mFeedbackEdit.setSelection(tempSelection);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Only the reference is kept; afterTextChanged reads its length.
            mTemp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }
}

package com.lorrefen.widget.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout with a refresh header above a refreshable view (a list). Pulling the list
 * down while it shows its top, by more than a threshold, starts a refresh: the header stays on
 * with "正在刷新..." and the OnRefreshListener runs until onRefreshComplete hides it again.
 *
 * Built from XML: the XML id stays on this view; the refreshable view, made by
 * createRefreshableView, gets the same XML attributes except the id.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final String LABEL_PULL = "下拉刷新";
    private static final String LABEL_RELEASE = "松开刷新";
    private static final String LABEL_REFRESHING = "正在刷新...";

    /** How far, in dip, the header must be pulled open to start a refresh on release. */
    private static final int PULL_THRESHOLD_DIP = 60;
    /** The finger moves this many times the distance the header opens. */
    private static final float FRICTION = 2f;

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing = false;

    private final int mTouchSlop;
    private final int mPullThreshold;
    private float mDownX;
    private float mDownY;
    private boolean mBeingPulled = false;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dip rounded to pixels: 90 px at density 1.5.
        mPullThreshold = (int) (PULL_THRESHOLD_DIP
                * context.getResources().getDisplayMetrics().density + 0.5f);

        mHeader = new LoadingLayout(context);
        // A hidden header takes no space until a pull or a refresh shows it.
        mHeader.setVisibility(View.GONE);
        addView(mHeader, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Added after the header, so it sits below it; height 0 with weight 1 gives it all the
        // rest.
        mRefreshableView = createRefreshableView(context, attrs);
        // The XML id belongs to this view only, so lookups by that id find this view.
        mRefreshableView.setId(View.NO_ID);
        addView(mRefreshableView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Creates the view that is pulled, from the same XML attributes as this view.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its very top, so a pull down means refresh.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final LoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Shows the header in its refreshing state and runs the refresh listener. Does nothing while a
     * refresh is already running.
     */
    public void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        // Any pull in progress ends as the refresh takes over.
        mBeingPulled = false;
        mHeader.setLabel(LABEL_REFRESHING);
        // The full header, not the height it was pulled to.
        mHeader.setVisibleHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeader.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            // The listener runs inside this call, on the caller's thread; the header stays on
            // until onRefreshComplete.
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * Ends the refresh and hides the header.
     */
    public void onRefreshComplete() {
        // There is no check here, so a call while not refreshing just hides the header.
        mRefreshing = false;
        hideHeader();
    }

    private void hideHeader() {
        mHeader.setVisibility(View.GONE);
        // Reset so that no pulled height is left on the hidden header.
        mHeader.setVisibleHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeader.setLabel(LABEL_PULL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches go straight to the list, so no second refresh can start.
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mBeingPulled = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mBeingPulled) {
                float dy = ev.getY() - mDownY;
                float dx = ev.getX() - mDownX;
                // Only a mostly downward move past the slop, with the list at its top, starts a
                // pull; other gestures stay with the list.
                if (dy > mTouchSlop && dy > Math.abs(dx) && isReadyForPull()) {
                    // Count the pull from here, so the header opens from nothing.
                    mDownY = ev.getY();
                    mBeingPulled = true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mBeingPulled = false;
            break;
        default:
            break;
        }
        // Once this is true, the rest of the gesture goes to onTouchEvent.
        return mBeingPulled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Reached only when no child took the touch, e.g. on an empty list.
            mDownX = ev.getX();
            mDownY = ev.getY();
            mBeingPulled = false;
            // The stream is kept only when a pull could start from here.
            return isReadyForPull();
        case MotionEvent.ACTION_MOVE:
            if (!mBeingPulled) {
                float dy = ev.getY() - mDownY;
                // Unlike the intercept path, there is no sideways check here.
                if (dy > mTouchSlop && isReadyForPull()) {
                    mDownY = ev.getY();
                    mBeingPulled = true;
                }
                // Moves under the slop are consumed so the stream stays here.
                return true;
            }
            // The header opens half the finger travel: 240 px of movement shows 120 px. At density
            // 1.5 the 90 px threshold needs 180 px of travel.
            int shown = (int) (Math.max(0f, ev.getY() - mDownY) / FRICTION);
            // GONE at zero, so a header pulled back to nothing takes no space.
            mHeader.setVisibility(shown > 0 ? View.VISIBLE : View.GONE);
            mHeader.setVisibleHeight(shown);
            // The label flips exactly at the threshold, the same test that release uses.
            mHeader.setLabel(shown >= mPullThreshold ? LABEL_RELEASE : LABEL_PULL);
            return true;
        case MotionEvent.ACTION_UP:
            if (mBeingPulled) {
                mBeingPulled = false;
                // Release decides from the position of the up event, with the same formula as the
                // moves.
                int pulled = (int) (Math.max(0f, ev.getY() - mDownY) / FRICTION);
                if (pulled >= mPullThreshold) {
                    setRefreshing();
                } else {
                    hideHeader();
                }
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (mBeingPulled) {
                mBeingPulled = false;
                // A cancel never starts a refresh.
                hideHeader();
            }
            return true;
        default:
            return mBeingPulled;
        }
    }

    /**
     * The refresh header: a state line ("下拉刷新", "松开刷新", "正在刷新...") and, below it, the
     * time of the last update once one is set.
     */
    public static class LoadingLayout extends LinearLayout {

        private final TextView mLabelView;
        private final TextView mLastUpdatedView;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
            setPadding(0, padding, 0, padding);

            mLabelView = new TextView(context);
            mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mLabelView.setGravity(Gravity.CENTER);
            mLabelView.setText(LABEL_PULL);
            addView(mLabelView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mLastUpdatedView = new TextView(context);
            mLastUpdatedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mLastUpdatedView.setGravity(Gravity.CENTER);
            mLastUpdatedView.setVisibility(View.GONE);
            addView(mLastUpdatedView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedView.setText(label);
            // A null or empty label hides the line.
            mLastUpdatedView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }

        void setLabel(CharSequence label) {
            mLabelView.setText(label);
        }

        /**
         * A height in pixels while pulled open, or WRAP_CONTENT for the full header.
         */
        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // Skips an unchanged height, so moves that give the same height request no layout.
            if (params != null && params.height != height) {
                params.height = height;
                setLayoutParams(params);
            }
        }
    }
}

package com.lorrefen.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a side menu and the main panel. The first child is the menu, laid out at the left edge
 * with its own width (at most the holder's width less 60dp, so part of the panel stays in view);
 * the second child is the main panel, laid out over it at full size. Opening the menu slides the
 * main panel to the right by the menu's width, uncovering the menu.
 *
 * Modes, as reported by {@link #getMode()} and to the {@link ModeChangedListener}: 0 the menu is
 * closed, 1 the panel is moving, 2 the menu is open.
 *
 * {@link #toggle()} always works. Touch works as follows: while the menu is open a tap on the
 * visible part of the main panel closes it, and a drag moves the panel. While it is closed a drag
 * to the right opens it, but only while the holder is enabled.
 */
public class SlideHolder extends FrameLayout {

    /**
     * These numbers are what getMode and the listener report, so they must match the class
     * comment.
     */
    private static final int MODE_CLOSED = 0;
    private static final int MODE_SLIDING = 1;
    private static final int MODE_OPENED = 2;

    /**
     * In milliseconds. At one step per 16 ms a 200 ms slide takes about 13 steps.
     */
    private static final int SLIDE_DURATION = 200;
    private static final int FRAME_DELAY = 16;
    /** The main panel keeps at least this much of its width in view while the menu is open. */
    private static final int MIN_PANEL_VISIBLE_DIP = 60;

    public interface ModeChangedListener {
        void onModeChanged(int mode);
    }

    private ModeChangedListener mModeChangedListener;
    private int mMode = MODE_CLOSED;
    /** How far the main panel is moved to the right, in pixels. */
    private int mOffset = 0;
    /** Where the panel rests when it is not moving: true for open. */
    private boolean mOpen = false;
    private int mMenuWidth = 0;

    private int mSlideFrom;
    private int mSlideTo;
    private long mSlideStart;
    private boolean mSliding = false;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;
    private boolean mTracking = false;
    private boolean mDragging = false;

    /**
     * Moves the panel linearly by elapsed time, not by step count, so late frames do not slow the
     * slide. From 0 to 300 px, 100 ms in: done is 0.5 and the offset is 150.
     */
    private final Runnable mSlideStep = new Runnable() {

        @Override
        public void run() {
            // slideTo clears the flag, so a step still queued from an earlier slide stops here.
            if (!mSliding) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - mSlideStart;
            float done = Math.min(1f, elapsed / (float) SLIDE_DURATION);
            setOffset(mSlideFrom + Math.round((mSlideTo - mSlideFrom) * done));
            if (done < 1f) {
                postDelayed(this, FRAME_DELAY);
            } else {
                mSliding = false;
                // Ends exactly on the target and reports the final mode.
                settle(mSlideTo > 0);
            }
        }
    };

    public SlideHolder(Context context) {
        this(context, null);
    }

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setModeChangedListener(ModeChangedListener listener) {
        mModeChangedListener = listener;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Opens the menu when it is closed and closes it when it is open. Returns false when there is
     * nothing to slide (fewer than two children).
     */
    public boolean toggle() {
        if (getMenuView() == null || getMainView() == null) {
            return false;
        }
        // While moving, the destination counts as the state: a slide toward 0 is turned round to
        // open.
        boolean open = mSliding ? mSlideTo == 0 : !mOpen;
        slideTo(open);
        return true;
    }

    private View getMenuView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getMainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void setMode(int mode) {
        if (mMode != mode) {
            mMode = mode;
            if (mModeChangedListener != null) {
                mModeChangedListener.onModeChanged(mode);
            }
        }
    }

    private void slideTo(boolean open) {
        // The new slide starts from the current offset, so reversing halfway carries on smoothly
        // from where the panel is.
        removeCallbacks(mSlideStep);
        mSliding = false;
        int target = open ? mMenuWidth : 0;
        if (mMenuWidth <= 0 || target == mOffset) {
            // Not laid out yet, or already there: no animation, the layout places the panel.
            settle(open);
            requestLayout();
            return;
        }
        mSlideFrom = mOffset;
        mSlideTo = target;
        mSlideStart = SystemClock.uptimeMillis();
        mSliding = true;
        setMode(MODE_SLIDING);
        post(mSlideStep);
    }

    /**
     * Sets the resting side; onLayout relies on mOpen to place the panel after any relayout.
     */
    private void settle(boolean open) {
        mOpen = open;
        setOffset(open ? mMenuWidth : 0);
        setMode(open ? MODE_OPENED : MODE_CLOSED);
    }

    private void setOffset(int offset) {
        View menu = getMenuView();
        View main = getMainView();
        if (menu == null || main == null) {
            return;
        }
        // offsetLeftAndRight moves by a difference, so mOffset must always match where the panel
        // really is.
        int delta = offset - mOffset;
        mOffset = offset;
        if (delta != 0) {
            main.offsetLeftAndRight(delta);
        }
        // Hidden while covered, so taps on empty parts of the panel never reach the menu.
        menu.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View menu = getMenuView();
        if (menu == null) {
            return;
        }
        // 60 dp rounded to pixels: 90 px at density 1.5, so a 540 px wide holder allows a menu of
        // at most 450 px.
        int minVisible = (int) (MIN_PANEL_VISIBLE_DIP
                * getResources().getDisplayMetrics().density + 0.5f);
        // Never negative, even when the holder is narrower than 60 dp.
        int maxMenuWidth = Math.max(0, getMeasuredWidth() - minVisible);
        if (menu.getMeasuredWidth() > maxMenuWidth) {
            // Only the width is forced; the menu keeps its measured height.
            menu.measure(MeasureSpec.makeMeasureSpec(maxMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(menu.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View menu = getMenuView();
        View main = getMainView();
        if (menu == null || main == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // The open offset follows the menu width of this layout pass.
        mMenuWidth = menu.getMeasuredWidth();
        if (!mSliding && !mDragging) {
            // At rest the panel is either fully closed or fully open, whatever the menu width is now.
            mOffset = mOpen ? mMenuWidth : 0;
        }
        // While sliding or dragging the offset is kept as is, but a narrower menu must not leave
        // the panel past it.
        mOffset = Math.max(0, Math.min(mOffset, mMenuWidth));
        int height = bottom - top;
        // The menu is never taller than the holder.
        menu.layout(0, 0, mMenuWidth, Math.min(height, menu.getMeasuredHeight()));
        // Placing the panel at mOffset keeps a layout pass from undoing a slide or a drag.
        main.layout(mOffset, 0, mOffset + main.getMeasuredWidth(), main.getMeasuredHeight());
        menu.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
        // Any further child is not part of the slide: it covers the holder from the top left.
        for (int i = 2; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getMainView() == null) {
            return false;
        }
        if (mSliding) {
            // Swallow touches while the panel moves.
            return true;
        }
        // The mask drops the pointer index bits, so secondary pointer actions fall to the default
        // case.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownOffset = mOffset;
            mDragging = false;
            // While open, anything on the main panel is ours: a tap closes, a drag slides.
            mTracking = mOffset > 0 && mDownX >= mOffset;
            return mTracking;
        case MotionEvent.ACTION_MOVE:
            if (mTracking) {
                return true;
            }
            // A drag opens only from fully closed and only when it is mostly to the right: past
            // the slop and more than twice the vertical move. 30 px right with 10 down qualifies;
            // 30 right with 20 down does not.
            if (mOffset == 0 && isEnabled()) {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (dx > mTouchSlop && dx > 2 * Math.abs(dy)) {
                    mTracking = true;
                    startDrag();
                    return true;
                }
            }
            return false;
        default:
            return mTracking;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getMainView() == null) {
            return super.onTouchEvent(ev);
        }
        if (mSliding) {
            return true;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // No child took the touch: follow it when a drag could open or move the panel.
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownOffset = mOffset;
            mDragging = false;
            // Closed and disabled: the stream is declined, so nothing here follows it.
            mTracking = mOffset > 0 || isEnabled();
            return mTracking;
        case MotionEvent.ACTION_MOVE:
            if (!mTracking) {
                return false;
            }
            if (!mDragging) {
                float dx = ev.getX() - mDownX;
                // A closed menu opens only by a rightward drag while enabled; an open one moves
                // either way.
                boolean mayOpen = mOffset > 0 || (isEnabled() && dx > 0);
                if (Math.abs(dx) > mTouchSlop && mayOpen) {
                    startDrag();
                } else {
                    // Under the slop, or the wrong way: the stream is kept, but the panel does not
                    // move.
                    return true;
                }
            }
            // The panel follows the finger from where it was at the down event, clamped to 0
            // through the menu width.
            int offset = mDownOffset + Math.round(ev.getX() - mDownX);
            setOffset(Math.max(0, Math.min(offset, mMenuWidth)));
            return true;
        case MotionEvent.ACTION_UP:
            if (!mTracking) {
                return false;
            }
            mTracking = false;
            if (mDragging) {
                mDragging = false;
                // Past halfway it opens, otherwise it closes: with a 300 px menu, 151 opens and
                // 150 closes.
                slideTo(mOffset > mMenuWidth / 2);
            } else if (mOpen) {
                // A tap on the uncovered part of the main panel closes the menu.
                slideTo(false);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (mTracking) {
                mTracking = false;
                if (mDragging) {
                    mDragging = false;
                    // A cancelled drag goes back to where the panel rested before it.
                    slideTo(mOpen);
                }
            }
            return true;
        default:
            return mTracking;
        }
    }

    /**
     * The menu is shown before the panel moves, so it is seen as soon as it is uncovered.
     */
    private void startDrag() {
        mDragging = true;
        View menu = getMenuView();
        if (menu != null) {
            menu.setVisibility(View.VISIBLE);
        }
        setMode(MODE_SLIDING);
    }
}

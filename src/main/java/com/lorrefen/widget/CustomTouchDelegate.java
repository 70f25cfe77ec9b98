package com.lorrefen.widget;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * Enlarges the touch area of a small view inside one of its ancestors.
 */
public class CustomTouchDelegate {

    /**
     * Returns a Runnable to post on the parent, so that it runs after layout when the sizes are
     * known. It takes the delegate's bounds in the parent's coordinates, widens them by the given
     * pixels on each side and sets the result as the parent's TouchDelegate. The parent keeps one
     * TouchDelegate, so a later call for the same parent replaces the earlier one.
     *
     * @param parent an ancestor of the delegate (or its direct parent)
     * @param delegate the view that receives the taps
     * @param top pixels added above
     * @param bottom pixels added below
     * @param left pixels added to the left
     * @param right pixels added to the right
     */
    public static Runnable getTouchDelegateAction(final View parent, final View delegate,
            final int top, final int bottom, final int left, final int right) {
        return new Runnable() {

            @Override
            public void run() {
                // Nulls are checked when the Runnable runs, not when it is made.
                if (parent == null || delegate == null) {
                    return;
                }
                Rect bounds = new Rect();
                // getHitRect is in the direct parent's coordinates, so it fits only then; for a
                // farther ancestor the drawing rect is mapped up through each level between.
                if (delegate.getParent() == parent || !(parent instanceof ViewGroup)) {
                    delegate.getHitRect(bounds);
                } else {
                    delegate.getDrawingRect(bounds);
                    try {
                        ((ViewGroup) parent).offsetDescendantRectToMyCoords(delegate, bounds);
                    } catch (IllegalArgumentException e) {
                        // The delegate is not inside the parent (any more): nothing to widen.
                        return;
                    }
                }
                // Every side moves outward. A 20x20 view at (100,100,120,120) with 10 on each side
                // gets the touch area (90,90,130,130).
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                parent.setTouchDelegate(new TouchDelegate(bounds, delegate));
            }
        };
    }
}

/*
 * Shrinks the first child of a view group to the visible window height while the soft keyboard
 * covers part of the screen, and restores the full height when the keyboard goes away.
 * handleResizing must be called once to register a global-layout listener. On each layout pass the
 * listener compares the visible frame height with the last one seen, and only when it has changed
 * does it rewrite the child's layout height and request a new layout.
 */
package com.obvolix.lib.util;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ActivityResizer {

    private static final String TAG = ActivityResizer.class.getCanonicalName();
    private ViewGroup viewGroup;
    private View rootView;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible frame always applies a height.
     */
    private int usableHeightPrevious;

    public ActivityResizer(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public void handleResizing() {
        // Falls back to the group itself when it has no children.
        rootView = viewGroup.getChildAt(0);
        if (rootView == null)
            rootView = viewGroup;

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });

        layoutParams = rootView.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = rootView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A shortfall above a quarter of the total height counts as the keyboard. With a
            // 1920-pixel root, a visible height of 1100 gives 820 > 480, so the height becomes
            // 1100; a visible height of 1850 gives 70, which restores 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                Log.i(TAG, "Keyboard becomes visisble");
                // keyboard probably just became visible
                layoutParams.height = usableHeightSansKeyboard
                        - heightDifference;
            } else {
                // keyboard probably just became hidden
                layoutParams.height = usableHeightSansKeyboard;
            }
            rootView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }


}

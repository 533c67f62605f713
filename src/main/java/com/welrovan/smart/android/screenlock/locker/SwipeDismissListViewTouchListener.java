/*
 * Turns a sideways drag on a ListView row into a dismiss. ACTION_DOWN records where the touch
 * began, which row lies under it and whether that row may go. ACTION_MOVE starts a swipe once the
 * drag passes the slop and is more horizontal than vertical, then moves the row with the finger.
 * ACTION_UP or ACTION_CANCEL either slides the row out and reports it or snaps it back. The
 * gesture's state lives in fields between events, and setViewPager is optional.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

/**
 * Lets the user swipe a ListView row sideways to dismiss it. The row follows the finger; released
 * past half its width, a row that canDismiss allows slides out and onDismiss gets its position,
 * else it goes back. A move shorter than the touch slop is left to the list, so taps go through. While a
 * row is swiped, the pager does not take the gesture.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    /**
     * Duration in milliseconds of both the slide-out and the snap-back.
     */
    private static final long ANIMATION_TIME = 200;
    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * Scaled touch slop: how far a finger may move before the move counts as a drag.
     */
    private final int slop;
    private ViewPager viewPager;
    private float downX;
    private float downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;
    private boolean dismissable;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // getX and getY are relative to the list, which pointToPosition needs. The raw
                // values above are screen coordinates, so the drag distance is measured the same
                // way however the row moves.
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                downView = null;
                // Whether a row may be swiped away is fixed at touch down. A row that canDismiss
                // refuses can still be dragged, but it always returns.
                dismissable = downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition);
                if (downPosition != ListView.INVALID_POSITION) {
                    // Children are indexed from the first visible row: if row 7 is touched and row
                    // 5 is first on screen, the child at index 2 is used.
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                }
                // Returning false leaves the touch to the list, so taps and scrolling keep working
                // until a swipe starts.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float dx = event.getRawX() - downX;
                // The horizontal move must pass the slop and beat the vertical one. With a slop of
                // 16, dx 20 and dy 10 start a swipe, while dx 20 and dy 25 leave the gesture to
                // the list's scroll.
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                    // The list and the pager are both asked not to intercept the rest of the
                    // gesture, so neither a scroll nor a page turn takes it.
                    listView.requestDisallowInterceptTouchEvent(true);
                    if (viewPager != null) {
                        viewPager.requestDisallowInterceptTouchEvent(true);
                    }
                    // A copy of the event sent as ACTION_CANCEL makes the list drop its own
                    // handling of this touch, such as a pressed row or a pending click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // The row is offset by the raw horizontal distance from the touch-down point.
                    downView.setTranslationX(dx);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No swipe started, so the gesture belonged to the list and only the row reference
                // is cleared.
                if (!swiping) {
                    downView = null;
                    return false;
                }
                final View row = downView;
                final int position = downPosition;
                float moved = event.getRawX() - downX;
                // Only a release, not a cancel, of an allowed row dragged past half its width
                // dismisses it. On a 1000-pixel row, a 600-pixel drag either way dismisses and a
                // 400-pixel drag snaps back.
                boolean dismiss = dismissable && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(moved) > row.getWidth() / 2f;
                if (dismiss) {
                    // The row slides one full width in the swipe's direction while it fades out.
                    row.animate().translationX(Math.signum(moved) * row.getWidth()).alpha(0f)
                            .setDuration(ANIMATION_TIME).withEndAction(() -> {
                                // onDismiss runs once the slide ends, and then the row's offset
                                // and alpha are reset, since the list may reuse that view for
                                // another item.
                                callbacks.onDismiss(listView, new int[]{position});
                                row.setTranslationX(0f);
                                row.setAlpha(1f);
                            });
                } else {
                    row.animate().translationX(0f).setDuration(ANIMATION_TIME);
                }
                // State is cleared at once, before the animation ends; the end action keeps its
                // own captured row and position.
                swiping = false;
                downView = null;
                return true;
        }
        return false;
    }
}

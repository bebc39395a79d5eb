/*
 * Turns a ListView's touch stream into sideways dismissal of single rows. onTouch finds the row
 * under a press and tracks the drag with a VelocityTracker. Once the drag is clearly horizontal,
 * onTouch moves and fades the row itself, and on release it either slides the row off or back. A
 * finished slide-out goes to performDismiss, which folds the row's height and queues it in
 * pendingDismisses. dismissAnimationRefCount counts the dismisses still running, and only when it
 * reaches zero are the queued positions reported together and the rows restored.
 */
package com.jalvanex.qiyubrowser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the rows of a ListView be swiped sideways to dismiss them. A swipe past half the row's
 * width, or a fling, slides the row out and folds its height; when every running dismiss has
 * ended, the callbacks get the dismissed positions from highest to lowest. Set it as the list's
 * touch listener and its {@link #makeScrollListener()} as the scroll listener, so no swipe starts
 * while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked once per press with the adapter position. onDismiss gets one array per
     * batch, sorted descending, so taking entries out in array order never shifts a position still
     * to be handled.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    /**
     * Touch slop in pixels; horizontal travel must pass it before a swipe starts.
     */
    private final int slop;
    /**
     * Flings below this speed, in pixels per second, do not dismiss; it is 16 times the platform
     * minimum fling velocity.
     */
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Duration in milliseconds shared by the slide-out, slide-back and height-fold animations.
     */
    private final long animationTime;

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * Starts at 1 so onTouch reads the list width on first use, and keeps re-reading it while the
     * list reports a width below 2.
     */
    private int viewWidth = 1;

    /**
     * Rows whose slide-out has ended and whose height is folding or folded, waiting to be reported
     * as one batch.
     */
    private final List<PendingDismiss> pendingDismisses = new ArrayList<PendingDismiss>();
    /**
     * Incremented when a slide-out starts and decremented when its fold ends; reaching zero
     * triggers the batch report.
     */
    private int dismissAnimationRefCount = 0;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * The slop, signed toward the swipe, subtracted from the drag so the row starts moving from 0
     * instead of jumping by slop pixels.
     */
    private int swipingSlop;
    /**
     * Non-null only between a press on a dismissable row and its up or cancel; the other cases
     * check it to know whether a gesture is being tracked.
     */
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView;
    /**
     * Set by the listener from makeScrollListener; while true, presses and moves are ignored.
     */
    private boolean paused;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    /**
     * Pauses swiping while the user scrolls the list.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a touch scroll pauses; a fling or idle state clears the flag.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                // Finds the row under the finger.
                Rect rect = new Rect();
                // Raw coordinates are screen-based, so subtracting the list's screen position
                // gives the list-relative point that the children's hit rects use, e.g. a press at
                // raw (300, 900) on a list at (0, 200) is tested at (300, 700).
                int[] listViewCoords = new int[2];
                listView.getLocationOnScreen(listViewCoords);
                int x = (int) event.getRawX() - listViewCoords[0];
                int y = (int) event.getRawY() - listViewCoords[1];
                downView = null;
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }
                if (downView != null) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // An adapter position, not a child index, so canDismiss and onDismiss both see
                    // adapter positions.
                    downPosition = listView.getPositionForView(downView);
                    if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                        // Only a dismissable row gets a tracker; without one, later moves, ups and
                        // cancels fall through and the list handles them alone.
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                // The list still gets the press, so taps and scrolls work as usual.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                // Slides back only a row that had moved; a tracked press that never became a swipe
                // needs no animation.
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                resetTracking();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                // computeCurrentVelocity(1000) below makes the velocities pixels per second.
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance is checked first: on a 720-pixel list a drag of more than 360 pixels
                // dismisses toward its sign whatever the speed.
                if (swiping && Math.abs(deltaX) > viewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (swiping && minFlingVelocity <= absVelocityX
                        && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX) {
                    // A fling counts only in the direction the row was dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // The row leaves toward the fling, e.g. deltaX -50 with velocityX -2000
                    // dismisses left, while deltaX +50 with velocityX -2000 leaves dismiss false
                    // and the row slides back.
                    dismissRight = velocityX > 0;
                }
                // The row and position are copied into finals because resetTracking clears the
                // fields before the slide-out ends.
                if (dismiss && downPosition != ListView.INVALID_POSITION) {
                    final View dismissView = downView;
                    final int dismissPosition = downPosition;
                    // Counted at slide-out start, so a batch is not reported while this row is
                    // still sliding.
                    ++dismissAnimationRefCount;
                    downView.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss(dismissView, dismissPosition);
                                }
                            });
                } else if (swiping) {
                    // A swipe that failed both tests slides back and fades in; setListener(null)
                    // drops any listener left from an earlier animation on this view.
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                resetTracking();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A swipe starts only when horizontal travel passes slop and vertical travel stays
                // under half of it, e.g. with slop 16, dx 20 and dy 9 starts one but dy 10 does
                // not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = deltaX > 0 ? slop : -slop;
                    // Keeps the list and its parents from taking the gesture as a scroll.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Once it is a swipe, the list's own press and scroll handling is cancelled.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX - swipingSlop);
                    // Alpha falls by twice the dragged fraction of the width, so a quarter-width
                    // drag gives 0.5 and a half-width drag gives 0, clamped to 0..1.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // Consuming the move keeps the list from scrolling under the swipe.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Recycles the tracker unconditionally, so callers check it is non-null first.
     */
    private void resetTracking() {
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    private static class PendingDismiss {
        final int position;
        final View view;

        PendingDismiss(int position, View view) {
            this.position = position;
            this.view = view;
        }
    }

    /**
     * Folds the row's height; once the last running dismiss ends, reports all dismissed positions
     * (highest first) and puts the rows' look and height back for reuse.
     */
    private void performDismiss(final View dismissView, int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();
        // Folds the row's layout height from its current value down to 1 pixel.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                --dismissAnimationRefCount;
                // Other dismisses are still running, so this row stays folded and unreported until
                // the last one ends.
                if (dismissAnimationRefCount > 0) {
                    return;
                }
                int[] positions = new int[pendingDismisses.size()];
                for (int i = 0; i < positions.length; i++) {
                    positions[i] = pendingDismisses.get(i).position;
                }
                // Sorting ascending and then swapping the ends gives descending order, e.g. [5, 2,
                // 9] becomes [2, 5, 9] and then [9, 5, 2].
                Arrays.sort(positions);
                for (int i = 0; i < positions.length / 2; i++) {
                    int t = positions[i];
                    positions[i] = positions[positions.length - 1 - i];
                    positions[positions.length - 1 - i] = t;
                }
                callbacks.onDismiss(listView, positions);

                // Rows are reused by the list, so each gets its look and height back.
                downPosition = ListView.INVALID_POSITION;
                for (PendingDismiss pending : pendingDismisses) {
                    pending.view.setAlpha(1f);
                    pending.view.setTranslationX(0);
                    ViewGroup.LayoutParams rowParams = pending.view.getLayoutParams();
                    // Every queued row gets originalHeight, the height this closure captured
                    // before its own row folded.
                    rowParams.height = originalHeight;
                    pending.view.setLayoutParams(rowParams);
                }
                // Clears any pressed state the list kept from the swipe.
                long time = SystemClock.uptimeMillis();
                // Sent with the current time as both down time and event time, at (0, 0).
                MotionEvent cancelEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                listView.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
                // Cleared last, after the callback and the restore loop have read the queue.
                pendingDismisses.clear();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
        // Queued before the fold starts, so the row is in the batch even if this fold is the last
        // to end.
        pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView));
        animator.start();
    }
}

/*
 * Turns a sideways drag on one view into a swipe-out of that view. onTouch records the press point
 * and, when canDismiss allows it, a VelocityTracker; moves past the slop shift and fade the view,
 * and the release decides by distance or fling whether it slides out. A slide-out ends in
 * performDismiss, which folds the height, calls onDismiss with the token and then restores the
 * view. Each gesture stands alone, with no batching or count of running dismisses.
 */
package com.jalvanex.qiyubrowser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets one view be swiped sideways out of its parent. A swipe past half the view's width, or a
 * fling, slides the view out, folds its height to nothing and then tells the callbacks; a shorter
 * swipe slides it back. Taps still reach the view's own click listener.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * token is the caller's object, handed unchanged to both methods, so one callbacks object can
     * serve several views.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Duration in milliseconds shared by the slide, slide-back and fold animations.
     */
    private final long animationTime;

    private final View view;
    private final Object token;
    private final DismissCallbacks callbacks;
    /**
     * Starts at 1 so the first touch reads the view's width; it is re-read while the width is
     * below 2.
     */
    private int viewWidth = 1;

    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Signed slop subtracted from the drag so the view starts moving from 0 rather than jumping.
     */
    private int swipingSlop;
    /**
     * Non-null only during a gesture whose press canDismiss accepted.
     */
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (viewWidth < 2) {
            viewWidth = view.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Asked on every press; when it refuses, no tracker is made and the rest of the
                // gesture is ignored here.
                if (callbacks.canDismiss(token)) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // The view itself still gets the press, so a tap stays a click.
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // With slop 16, dx 20 and dy 9 starts a swipe; dy 10 does not, since 10 is not
                // below 20 / 2.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = deltaX > 0 ? slop : -slop;
                    // Keeps the parent from claiming the gesture as a scroll.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // Once it is a swipe, the view's pressed state and pending click are cancelled.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    view.setTranslationX(deltaX - swipingSlop);
                    // A drag of 100 pixels on a 400-pixel view gives alpha 0.5; at 200 pixels the
                    // view is fully transparent.
                    view.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, the unit of the fling limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Integer half width: on a 401-pixel view the drag must pass 200 pixels.
                if (swiping && Math.abs(deltaX) > viewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (swiping && minFlingVelocity <= absVelocityX
                        && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX) {
                    // A fling counts only in the direction the view was dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // A leftward fling after a rightward drag leaves dismiss false, so the view
                    // slides back below.
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    view.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The fold starts only after the view has slid off and faded
                                    // out.
                                    performDismiss();
                                }
                            });
                } else if (swiping) {
                    view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                resetTracking();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                // Slides back even without a swipe; for a view that never moved this animates to
                // where it already is.
                view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                resetTracking();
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
        swiping = false;
    }

    /**
     * Folds the swiped-out view's height to nothing, then hands it to the callbacks and puts its
     * look and height back as they were.
     */
    private void performDismiss() {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = view.getHeight();
        // Folds the layout height from its current value down to 1 pixel.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onDismiss runs while the view is still folded and transparent; its look and
                // height are put back only afterwards.
                callbacks.onDismiss(view, token);
                view.setAlpha(1f);
                view.setTranslationX(0);
                lp.height = originalHeight;
                view.setLayoutParams(lp);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}

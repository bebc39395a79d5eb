/*
 * A LinearLayout the user can drag sideways, which reports long horizontal swipes to an
 * OnSwipeListener. With no listener it never intercepts. Otherwise it takes the gesture from its
 * children once the horizontal travel passes the touch slop. From then on the layout follows the
 * finger. On release it animates back to 0 and fires onSwipeRight or onSwipeLeft when the travel
 * exceeds eight times the slop. mInitialMotionX is recorded on the down event in
 * onInterceptTouchEvent and read by onTouchEvent.
 */
package com.jalvanex.qiyubrowser.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.jalvanex.qiyubrowser.listener.OnSwipeListener;

public class InterceptLinearLayout extends LinearLayout {


    /**
     * The system distance, in pixels, a touch may move before it counts as a drag.
     */
    private int mTouchSlop;
    private float mInitialMotionX;
    private boolean mIsBeingDragged;
    private OnSwipeListener onSwipeListener;


    public void setOnSwipeListener(OnSwipeListener onSwipeListener){
        this.onSwipeListener = onSwipeListener;
    }

    public InterceptLinearLayout(Context context) {
        this(context,null);
    }

    public InterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onSwipeListener==null) return false;
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                float x = ev.getRawX();
                if (x==-1) return false;
                mInitialMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                x = ev.getRawX();
                if (x==-1) return false;
                float abs = Math.abs(x - mInitialMotionX);
                // Only horizontal distance counts. For example, with a 24 px slop a 30 px move
                // intercepts, and the children then receive ACTION_CANCEL.
                if (abs>mTouchSlop){

                    mIsBeingDragged = true;
                }
                break;
        }
        // Once true, it stays true until the next down, so the rest of the gesture goes to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // Raw screen X is used because translating this view would shift view-relative
                // coordinates during the drag.
                float eventX = event.getRawX();
                if (eventX==-1) return false;
                float deltaX = eventX - mInitialMotionX;
                setTranslationX(deltaX);
                break;
            case MotionEvent.ACTION_UP:
                eventX = event.getRawX();
                if (eventX==-1) return false;
                final float releaseDeltaX = eventX - mInitialMotionX;
                // animate the layout back to its original position
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ValueAnimator animator = ValueAnimator.ofFloat(releaseDeltaX,0).setDuration(100);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float value = (float) valueAnimator.getAnimatedValue();
                                InterceptLinearLayout.this.setTranslationX(value);
                            }
                        });
                        animator.start();
                    }
                },0);


                float absDeltaX = Math.abs(releaseDeltaX);
                // For example, with a 24 px slop the release must land more than 192 px from the
                // start; positive travel means right.
                if (absDeltaX>mTouchSlop*8){
                    if (releaseDeltaX>0){
                        if (onSwipeListener!=null)
                            onSwipeListener.onSwipeRight();
                    }else {
                        if (onSwipeListener!=null)
                            onSwipeListener.onSwipeLeft();
                    }
                    // A reported swipe consumes the up event, so super never sees it.
                    return true;
                }



                break;
            case MotionEvent.ACTION_CANCEL:
                // A drag the system takes away puts the layout back, with no swipe.
                setTranslationX(0);
                break;
        }
        // Shorter releases and other actions fall through to the default handling.
        return super.onTouchEvent(event);
    }
}

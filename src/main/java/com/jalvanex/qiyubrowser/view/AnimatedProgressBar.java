package com.jalvanex.qiyubrowser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jalvanex.qiyubrowser.R;

/**
 * Page loading bar under the URL text: a filled strip whose width follows the progress (0 to 100).
 * Progress moves there animated; at 100 the bar fills, then hides and goes back to 0.
 */
public class AnimatedProgressBar extends View {

    /**
     * Where the slow progress shown before the first real value stops.
     */
    public static final int SLOW_FINAL_WIDTH = 80;

    private final Paint paint = new Paint();
    private float progress;
    private ValueAnimator animator;

    public AnimatedProgressBar(Context context) {
        this(context, null);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.qiyuBlue));
    }

    public void setProgress(int newProgress) {
        setVisibility(VISIBLE);
        // Animates from the value shown now, not from the last value asked for. animateTo drops
        // the old animator's listeners, so a reset queued by an earlier 100 never fires.
        animateTo(progress, newProgress, 200);
        // The reset listener goes on after animateTo because animateTo strips all listeners. The
        // bar hides only after the fill animation has finished.
        if (newProgress >= 100) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    reset();
                }
            });
        }
        animator.start();
    }

    /**
     * Creeps from one value to the other over a few seconds, while no real progress is known.
     */
    public void startSlowProgress(int from, int to) {
        setVisibility(VISIBLE);
        animateTo(from, to, 5000);
        animator.start();
    }

    public void reset() {
        if (animator != null) {
            // Listeners come off before cancel. Cancel fires onAnimationEnd, which after a 100
            // would call reset again.
            animator.removeAllListeners();
            animator.cancel();
        }
        progress = 0;
        setVisibility(INVISIBLE);
        invalidate();
    }

    private void animateTo(float from, float to, long duration) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to).setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Filled width is the view width scaled by progress. For example, 1080 px at 40 gives a
        // strip 432 px wide.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}

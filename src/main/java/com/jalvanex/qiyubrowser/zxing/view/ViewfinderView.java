/*
 * Draws the overlay for the capture screen on each onDraw pass. It paints four mask bands around
 * the framing rectangle that CameraManager supplies, a border BORDER pixels thick inside that
 * rectangle, and a laser bar that moves LINE_STEP pixels down per draw. Each draw schedules the
 * next redraw of the frame area after ANIMATION_DELAY_MS, so the bar keeps animating without
 * outside calls. drawViewfinder sends the bar back to the top.
 */
package com.jalvanex.qiyubrowser.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.zxing.camera.CameraManager;

/**
 * Laid over the camera preview: darkens everything outside the framing square, outlines the
 * square and moves a scan line through it while scanning.
 */
public final class ViewfinderView extends View {

    /**
     * At 50 ms per redraw and 5 pixels per step, the bar moves about 100 pixels a second.
     */
    private static final long ANIMATION_DELAY_MS = 50L;
    private static final int LINE_STEP = 5;
    private static final int BORDER = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    /**
     * Top edge of the laser bar in view pixels. The value -1 fails the range check in onDraw for
     * any on-screen frame, so the next draw restarts the bar at frame.top.
     */
    private int laserTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        frameColor = getResources().getColor(R.color.viewfinder_frame);
        laserColor = getResources().getColor(R.color.viewfinder_laser);
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        // Without a camera manager there is no framing rectangle, so nothing is drawn and no
        // further redraw is scheduled.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(maskColor);
        // The bands above and below the frame run full width, while the left and right bands are
        // only as tall as the frame, so no pixel is painted twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(frameColor);
        // Each border strip lies inside the frame, so the outline does not change the frame's
        // outer size.
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + BORDER, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + BORDER, frame.bottom, paint);
        canvas.drawRect(frame.right - BORDER, frame.top, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - BORDER, frame.right, frame.bottom, paint);

        // Wraps the bar back to the top when it is out of range. For example, with top 100 and
        // bottom 400 the limit is 397: the bar draws at 100, 105, up to 395, and then 400 resets
        // it to 100.
        if (laserTop < frame.top || laserTop >= frame.bottom - BORDER) {
            laserTop = frame.top;
        }
        paint.setColor(laserColor);
        canvas.drawRect(frame.left + BORDER, laserTop, frame.right - BORDER, laserTop + BORDER, paint);
        // Advances the bar for the next draw rather than this one.
        laserTop += LINE_STEP;

        // Only the frame area is invalidated, so the mask outside the frame is not redrawn on
        // every tick.
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Starts drawing the scan afresh, as at the start of a scan.
     */
    public void drawViewfinder() {
        // The value -1 fails the range check in onDraw, which moves the bar to the frame top on
        // the next draw.
        laserTop = -1;
        invalidate();
    }
}

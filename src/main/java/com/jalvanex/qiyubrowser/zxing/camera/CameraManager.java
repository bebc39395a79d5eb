package com.jalvanex.qiyubrowser.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the back camera for the scan screen: opens it on the preview surface, runs the preview,
 * hands single preview frames and auto-focus results to handlers, and knows the framing square
 * the viewfinder shows. The screen is portrait, so frames are decoded turned upright.
 */
public final class CameraManager {

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Single instance for the app; it stays null until init runs, and ViewfinderView checks for
     * that.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;
    private Camera.Size previewSize;

    public static void init(Context context) {
        // Only the first context is kept. Later calls do nothing, even with another context.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Calling again while the camera is open does nothing, so the surface may be handed over
        // more than once.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            camera.setPreviewDisplay(holder);
            // This turns only the on-screen preview for the portrait screen. Frame bytes still
            // arrive in sensor order, so the decoder turns them itself.
            camera.setDisplayOrientation(90);
            // Read once when the camera opens; every frame message reports this size.
            previewSize = camera.getParameters().getPreviewSize();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // A released camera no longer previews, so the flag must drop with it or startPreview
            // would skip the next start.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops a pending one-shot request so no frame is delivered after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame bytes as obj and
     * the frame width and height as arg1 and arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot: only the next frame arrives, so the caller must ask again for each frame
            // it wants.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Focuses once; the handler gets message what a while after it ends, to ask again.
     */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // The next request is scheduled whether or not focus succeeded; the
                        // handler decides whether to go on.
                        handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
                    }
                });
            } catch (RuntimeException e) {
                // A camera without auto focus: the fixed focus stays.
            }
        }
    }

    /**
     * The centred square on screen where the code is to be held, 5/8 of the screen width.
     */
    public Rect getFramingRect() {
        // Computed on first use and cached, so later display size changes are not picked up.
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: a 1080×1920 screen gives side 675, left (1080−675)/2 = 202 and top
            // (1920−675)/2 = 622, so the rect is (202, 622, 877, 1297).
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The framing square's part of an upright (turned) frame of the given size.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect frame = getFramingRect();
        // Screen coordinates are scaled to the frame, multiplying before dividing so the fraction
        // is not lost. Example: with the 1080×1920 rect and a 480×640 upright frame, left 89,
        // right 389, top 207 and bottom 432 give a 300×225 crop.
        int left = frame.left * width / metrics.widthPixels;
        int right = frame.right * width / metrics.widthPixels;
        int top = frame.top * height / metrics.heightPixels;
        int bottom = frame.bottom * height / metrics.heightPixels;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
    }
}

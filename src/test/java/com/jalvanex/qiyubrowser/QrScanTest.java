/*
 * A Robolectric test opens the QR scanner from the URL bar and feeds the shadow camera a synthetic
 * preview frame that holds a QR code. It then reads the URL that the main tab loads. scan reads
 * the camera from CameraManager's private field by reflection, sizes the frame from the camera's
 * preview size and waits for the capture screen to finish. frame draws the code rotated so it
 * falls inside the scanner's framing rectangle once the landscape frame is mapped to the portrait
 * screen.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.zxing.camera.CameraManager;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 37: a code seen by the camera opens as a URL or a search in the current tab. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    /**
     * The test assigns this field, and close uses it unchecked.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** Opens the scanner from the URL bar, shows the camera a QR code of the text, returns the URL loaded. */
    private String scan(String text) throws Exception {
        MainActivity main = controller.get();
        click(main, R.id.ib_home_urlBar_qrcode);
        ActivityController<MipcaActivityCapture> c = AppRun.follow(shadowOf(main).getNextStartedActivity());
        MipcaActivityCapture capture = c.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // surfaceCreated is called directly so the capture screen sets up its camera, which the
        // reflection below then reads.
        capture.surfaceCreated(preview.getHolder());
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame must match the reported preview size, because the decoder reads it as a w by h
        // luminance buffer.
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height, capture.getResources().getDisplayMetrics()));
        // Decoding completes asynchronously, so the test polls until the capture screen finishes.
        assertTrue(AppRun.waitFor(capture::isFinishing));
        c.pause().stop().destroy();
        // The scanned result loads into the current tab's pending WebView.
        SwipeWebView page = main.getCurrentTab().getPendingWebView();
        return shadowOf(page).getLastLoadedUrl();
    }

    /** A landscape luminance frame that shows the code upright in the viewfinder of a portrait screen. */
    private static byte[] frame(String text, int w, int h, DisplayMetrics dm) throws Exception {
        // The framing rectangle is in screen pixels. Screen x is scaled to the frame's height and
        // screen y to the frame's width, because the frame is landscape while the screen is
        // portrait.
        Rect r = CameraManager.get().getFramingRect();
        // For example, with a 480x800 screen and a 640x480 frame, centerX 240 gives cx =
        // 240*480/480 = 240, and centerY 400 gives cy = 400*640/800 = 320.
        int cx = r.centerX() * h / dm.widthPixels;
        int cy = r.centerY() * w / dm.heightPixels;
        // side is the smaller scaled edge of the rectangle, cut to 90% so the code sits inside it.
        // A width of 300 on that screen gives 300*480/480 = 300, which becomes 270.
        int side = Math.min(r.width() * h / dm.widthPixels, r.height() * w / dm.heightPixels) * 9 / 10;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // w*h*3/2 is the size of a YUV 4:2:0 frame. Only the first w*h luminance bytes are
        // written, and the chroma bytes stay zero.
        byte[] data = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Rotates the code by 90 degrees. Moving along frame x walks the code's rows,
                // moving down frame y walks its columns in reverse, and the code's centre falls at
                // x = cy and y = h - 1 - cx.
                int col = h - 1 - y - (cx - side / 2);
                int row = x - (cy - side / 2);
                // Pixels outside the code's square stay white.
                boolean dark = col >= 0 && row >= 0 && col < side && row < side && code.get(col, row);
                data[x + y * w] = (byte) (dark ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void scannedTextOpensAsUrlOrSearch() throws Exception {
        controller = AppRun.start();
        assertEquals("http://m.example/qr?id=7", scan("m.example/qr?id=7"));
        assertEquals("https://m.example/s", scan("https://m.example/s"));
        assertEquals(SearchPanel.searchUrl + "qiyu+%26+%E6%97%97%E9%B1%BC+%231", scan("qiyu & 旗鱼 #1"));
    }
}

package com.jalvanex.qiyubrowser.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalvanex.qiyubrowser.MipcaActivityCapture;
import com.jalvanex.qiyubrowser.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan loop of the capture screen: starts the preview, sends each preview frame to a
 * decode thread, asks for the next frame until one decodes, then hands the result to the
 * activity.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * DECODE goes to the decode thread's handler. The other codes come back to this handler on the
     * main thread.
     */
    private static final int AUTO_FOCUS = 1;
    private static final int DECODE = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int DECODE_FAILED = 4;

    /**
     * PREVIEW means scanning, SUCCESS means a result is in or a scan is about to start, and DONE
     * means the handler has quit.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final MipcaActivityCapture activity;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private State state;

    /**
     * Null or no formats means QR codes, Data Matrix and the common product and industrial
     * barcodes; a null character set lets the reader guess it.
     */
    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.RSS_14, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        // Decoding runs on its own thread so the preview and the UI are not held up by a slow
        // frame.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), reader);
        // SUCCESS lets the guard in restartPreviewAndDecode pass, which starts the first scan.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again only while still scanning.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Leaving PREVIEW stops the focus loop from re-arming, and no new frame is
                // requested until a restart.
                state = State.SUCCESS;
                activity.handleDecode((Result) message.obj, null);
                break;
            case DECODE_FAILED:
                // Nothing found in this frame: try the next one.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                break;
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        // Stopping the preview cancels a pending frame request, so no new DECODE reaches the
        // decode thread.
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for a decode in progress. That decode may still post its
            // result, which the removals below then drop.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // go on
        }
        // No decode result may arrive after the activity let go of this handler.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // Runs only from SUCCESS, so a second call cannot request two frames at once.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            // Starts the focus loop; each AUTO_FOCUS message re-arms it while the state stays
            // PREVIEW.
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /**
     * Decodes frames on the decode thread and answers DECODE_SUCCEEDED or DECODE_FAILED.
     */
    private final class DecodeHandler extends Handler {

        /**
         * Used only on the decode thread, one frame at a time.
         */
        private final MultiFormatReader reader;

        DecodeHandler(Looper looper, MultiFormatReader reader) {
            super(looper);
            this.reader = reader;
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == DECODE) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        }

        private void decode(byte[] data, int width, int height) {
            // The sensor is landscape and the screen portrait: turn the luminance plane upright.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            Result result = null;
            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                        CameraManager.get().buildLuminanceSource(rotated, height, width)));
                result = reader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // not found in this frame
            } finally {
                // Reset in finally so nothing from this frame carries over to the next, whether it
                // decoded or not.
                reader.reset();
            }
            if (result != null) {
                Message.obtain(CaptureActivityHandler.this, DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                Message.obtain(CaptureActivityHandler.this, DECODE_FAILED).sendToTarget();
            }
        }
    }
}

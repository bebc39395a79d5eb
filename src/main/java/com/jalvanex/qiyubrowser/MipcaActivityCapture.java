/*
 * Scans a code with the camera and opens the result in the browser's current tab. The camera is
 * opened only when a preview surface exists. onResume opens it directly if hasSurface shows the
 * surface survived, and otherwise registers for surfaceCreated. onPause stops the
 * CaptureActivityHandler and closes the camera driver. The handler created in initCamera calls
 * back through getHandler, getViewfinderView and drawViewfinder, and delivers results to
 * handleDecode. handleDecode beeps and vibrates, turns the text into a URL or a search URL, opens
 * it, and finishes the screen.
 */
package com.jalvanex.qiyubrowser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.zxing.camera.CameraManager;
import com.jalvanex.qiyubrowser.zxing.decoding.CaptureActivityHandler;
import com.jalvanex.qiyubrowser.zxing.decoding.InactivityTimer;
import com.jalvanex.qiyubrowser.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

	private CaptureActivityHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. It tells onResume whether it can open
	 * the camera at once or must wait for the callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	
	/**
	 * Applied to both the left and right channels of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new RewindOnCompletionListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_capture);
		// CameraManager.get() is used in initCamera and onPause, so it is initialized here first.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, such as silent or vibrate, turns the beep off, while
		// vibrate stays true.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		try{
			// Nulling the handler lets initCamera build a fresh one on the next resume. Exceptions
			// while stopping are swallowed.
			if (captureHandler != null) {
				captureHandler.quitSynchronously();
				captureHandler = null;
			}
			CameraManager.get().closeDriver();
		}catch(Exception ex){}
	}

	@Override
	protected void onDestroy() {
		try{
			inactivityTimer.shutdown();
		}catch(Exception ex){}
		
		super.onDestroy();
	}

	/**
	 * Handles a scan result
	 * 
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();

		playBeepAndVibrate();
		
		String resultString = rawResult.getText();
	
		// Empty scan text only shows a toast and opens nothing, but the screen still finishes.
		if (resultString.equals("")) {
			Toast.makeText(MipcaActivityCapture.this, R.string.activity_capture_scanFailed, Toast.LENGTH_SHORT).show();
		} else {
			if(DensityUtil.isUrl(resultString)){
				if(!DensityUtil.hasScheme(resultString)){
					resultString = "http://" + resultString;
				}
			}else{
				// not a URL: search for the scanned text
				resultString = SearchPanel.searchUrlFor(resultString);
			}
			
			// Requires the static MainActivity instance and its current tab to exist.
			MainActivity.instance.getCurrentTab().getHomeView().openUrl(resultString);
		}
		
		finish();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the driver fails to open, the method returns without a handler, so no decoding
		// starts.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// At most one handler exists at a time; onPause resets it to null.
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(MipcaActivityCapture.this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard ensures a repeated surfaceCreated does not open the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		// The player is created once and only while beeping is allowed. If MediaPlayer.create
		// returns null, it stays null and later scans stay silent.
		if (playBeep && beepPlayer == null) {
			// The beep plays on the music stream, so the volume keys set how loud it is.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = MediaPlayer.create(this, R.raw.beep);
			if (beepPlayer != null) {
				beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				beepPlayer.setOnCompletionListener(beepCompletionListener);
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}

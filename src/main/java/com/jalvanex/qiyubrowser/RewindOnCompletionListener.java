package com.jalvanex.qiyubrowser;

import android.media.MediaPlayer;

/**
 * Rewinds a MediaPlayer to the start once playback completes, so the next start() plays the sound
 * from the beginning.
 */
class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener {
    final MipcaActivityCapture activity;

    RewindOnCompletionListener(MipcaActivityCapture activity) {
        this.activity = activity;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}

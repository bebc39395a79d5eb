/*
 * Completion listener holding the main activity. Its onCompletion body is empty, so a finished
 * MediaPlayer triggers nothing in this class.
 */
package com.jalvanex.qiyubrowser;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    final MainActivity activity;

    MediaCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }
}

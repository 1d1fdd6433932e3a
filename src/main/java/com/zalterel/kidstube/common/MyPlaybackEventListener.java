/*
 * Receives the YouTube player's playback callbacks and writes each one to the debug log under a
 * single tag, leaving playback itself untouched.
 */
package com.zalterel.kidstube.common;

import android.util.Log;

import com.google.android.youtube.player.YouTubePlayer;

/**
 * Playback events of the YouTube player; they are only logged.
 */
public class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
    private static final String TAG = "PlaybackEvent";

    @Override
    public void onPlaying() {
        Log.d(TAG, "playing");
    }

    @Override
    public void onPaused() {
        Log.d(TAG, "paused");
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "stopped");
    }

    @Override
    public void onBuffering(boolean isBuffering) {
        // The flag tells whether buffering began or ended, so each start and each end gets its own
        // line.
        Log.d(TAG, "buffering " + isBuffering);
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
        Log.d(TAG, "seek to " + newPositionMillis);
    }
}

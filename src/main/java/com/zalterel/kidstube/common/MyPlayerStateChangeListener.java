/*
 * Receives the YouTube player's state callbacks, from loading through the end of a video, and logs
 * each one: errors go to the error log, the rest to the debug log.
 */
package com.zalterel.kidstube.common;

import android.util.Log;

import com.google.android.youtube.player.YouTubePlayer;

/**
 * Player state changes of the YouTube player; they are only logged.
 */
public class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
    private static final String TAG = "PlayerState";

    @Override
    public void onLoading() {
        Log.d(TAG, "loading");
    }

    @Override
    public void onLoaded(String videoId) {
        Log.d(TAG, "loaded " + videoId);
    }

    @Override
    public void onAdStarted() {
        Log.d(TAG, "ad started");
    }

    @Override
    public void onVideoStarted() {
        Log.d(TAG, "video started");
    }

    @Override
    public void onVideoEnded() {
        Log.d(TAG, "video ended");
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        // Only the reason is logged; nothing here retries or reloads the player.
        Log.e(TAG, "error " + errorReason);
    }
}

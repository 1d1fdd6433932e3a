package com.google.android.youtube.player;

/**
 * The stand-in's player (the real API has no such public class): plays no video, records the
 * last loaded video id, whether it plays and the fullscreen flag, and calls the listeners as the
 * real player would.
 */
public class StandInYouTubePlayer implements YouTubePlayer {

    private String loadedVideoId;
    private boolean playing;
    private boolean started;
    private boolean fullscreen;
    private PlayerStyle playerStyle;
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private OnFullscreenListener fullscreenListener;

    @Override
    public void loadVideo(String videoId) {
        loadedVideoId = videoId;
        playing = false;
        started = false;
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
        }
    }

    /** Plays the loaded video; the first play after a load also starts it. No video, no play. */
    @Override
    public void play() {
        if (loadedVideoId == null || playing) {
            return;
        }
        playing = true;
        if (playbackListener != null) {
            playbackListener.onPlaying();
        }
        if (!started) {
            started = true;
            if (stateListener != null) {
                stateListener.onVideoStarted();
            }
        }
    }

    @Override
    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        if (playbackListener != null) {
            playbackListener.onPaused();
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreen(fullscreen);
        }
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        playerStyle = style;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    public String getLoadedVideoId() {
        return loadedVideoId;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public PlayerStyle getPlayerStyle() {
        return playerStyle;
    }
}

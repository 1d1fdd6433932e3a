package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's {@code YouTubePlayer}: only the members the app
 * calls. {@link StandInYouTubePlayer} is the one implementation.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void setFullscreen(boolean fullscreen);

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /** What can initialize a player (the fragment). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Told whether a player could be made. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    /** Told about loading and the video's start and end. */
    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /** Told about play, pause, stop, buffering and seeks. */
    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /** Told when fullscreen is entered or left. */
    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    /** The player's controls style. */
    enum PlayerStyle {
        DEFAULT
    }

    /** Why the player reported an error. */
    enum ErrorReason {
        NETWORK_ERROR,
        UNKNOWN
    }
}

package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's {@code YouTubeInitializationResult}: the outcome
 * of initializing a player. The stand-in player always initializes, so only failures' names matter.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}

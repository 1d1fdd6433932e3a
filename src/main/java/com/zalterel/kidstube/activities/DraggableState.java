package com.zalterel.kidstube.activities;

/**
 * The states of the player panel that are saved and recovered.
 */
public enum DraggableState {
    MAXIMIZED, MINIMIZED, CLOSED_AT_LEFT, CLOSED_AT_RIGHT
}

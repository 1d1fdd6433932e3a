package com.github.pedrovgs;

/**
 * Stand-in for DraggablePanel's {@code DraggableListener}: told each time the panel is
 * maximized, minimized or closed to a side.
 */
public interface DraggableListener {

    void onMaximized();

    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();
}

package com.github.pedrovgs;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for DraggablePanel's {@code DraggableView}: a column holding the top container (the
 * drag view) above the bottom container (the second view), each with a generated id.
 */
public class DraggableView extends LinearLayout {

    private final FrameLayout dragView;
    private final FrameLayout secondView;

    public DraggableView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        dragView = new FrameLayout(context);
        dragView.setId(View.generateViewId());
        addView(dragView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        secondView = new FrameLayout(context);
        secondView.setId(View.generateViewId());
        addView(secondView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** The top container, where the top fragment's view goes. */
    public View getDragView() {
        return dragView;
    }

    /** The bottom container, where the bottom fragment's view goes. */
    public View getSecondView() {
        return secondView;
    }
}

package com.github.pedrovgs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for DraggablePanel's {@code DraggablePanel} (the served one keeps its DraggableView
 * private). Holds a top and a bottom fragment in a {@link DraggableView} and has four states:
 * maximized (both shown), minimized (the top view shrunk to the bottom right corner), closed to
 * the left or right (nothing shown). There is no dragging; each call changes the state at once and
 * tells the listener. Before the first maximize() the panel is in none of these states.
 */
public class DraggablePanel extends FrameLayout {

    private static final int NONE = 0;
    private static final int MAXIMIZED = 1;
    private static final int MINIMIZED = 2;
    private static final int CLOSED_AT_LEFT = 3;
    private static final int CLOSED_AT_RIGHT = 4;

    public DraggableView draggableView;

    private FragmentManager fragmentManager;
    private Fragment topFragment;
    private Fragment bottomFragment;
    private int topViewHeight = LayoutParams.WRAP_CONTENT;
    private boolean clickToMaximizeEnabled;
    private DraggableListener listener;
    private int state = NONE;

    public DraggablePanel(Context context) {
        super(context);
    }

    public DraggablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTopFragment(Fragment topFragment) {
        this.topFragment = topFragment;
    }

    public void setBottomFragment(Fragment bottomFragment) {
        this.bottomFragment = bottomFragment;
    }

    public void setTopViewHeight(int topViewHeight) {
        this.topViewHeight = topViewHeight;
        if (draggableView != null) {
            draggableView.getDragView().getLayoutParams().height = topViewHeight;
            draggableView.getDragView().requestLayout();
        }
    }

    public void setClickToMaximizeEnabled(boolean clickToMaximizeEnabled) {
        this.clickToMaximizeEnabled = clickToMaximizeEnabled;
    }

    public void setDraggableListener(DraggableListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the draggable view (made once, so its container ids stay the same after
     * removeAllViews()) and puts the fragments in its containers with one commit.
     */
    public void initializeView() {
        if (draggableView == null) {
            draggableView = new DraggableView(getContext());
            draggableView.getDragView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickToMaximizeEnabled && isMinimized()) {
                        maximize();
                    }
                }
            });
        }
        if (draggableView.getParent() == null) {
            addView(draggableView);
        }
        setTopViewHeight(topViewHeight);
        state = NONE;
        layOut(false);
        fragmentManager.beginTransaction()
                .replace(draggableView.getDragView().getId(), topFragment)
                .replace(draggableView.getSecondView().getId(), bottomFragment)
                .commit();
    }

    public void maximize() {
        state = MAXIMIZED;
        layOut(false);
        if (listener != null) {
            listener.onMaximized();
        }
    }

    public void minimize() {
        state = MINIMIZED;
        layOut(true);
        if (listener != null) {
            listener.onMinimized();
        }
    }

    public void closeToLeft() {
        state = CLOSED_AT_LEFT;
        draggableView.setVisibility(INVISIBLE);
        if (listener != null) {
            listener.onClosedToLeft();
        }
    }

    public void closeToRight() {
        state = CLOSED_AT_RIGHT;
        draggableView.setVisibility(INVISIBLE);
        if (listener != null) {
            listener.onClosedToRight();
        }
    }

    public boolean isMaximized() {
        return state == MAXIMIZED;
    }

    public boolean isMinimized() {
        return state == MINIMIZED;
    }

    public boolean isClosedAtLeft() {
        return state == CLOSED_AT_LEFT;
    }

    public boolean isClosedAtRight() {
        return state == CLOSED_AT_RIGHT;
    }

    /** Shows the draggable view full size, or only its top view at half size in the corner. */
    private void layOut(boolean minimized) {
        draggableView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                minimized ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                minimized ? Gravity.BOTTOM : Gravity.TOP));
        draggableView.getSecondView().setVisibility(minimized ? GONE : VISIBLE);
        draggableView.setPivotX(getWidth());
        draggableView.setPivotY(draggableView.getDragView().getHeight());
        draggableView.setScaleX(minimized ? 0.5f : 1f);
        draggableView.setScaleY(minimized ? 0.5f : 1f);
        draggableView.setVisibility(VISIBLE);
    }
}

/*
 * Watches the touches going to a RecyclerView and passes each one to a gesture detector. When the
 * detector reports a tap over a row, the row and its adapter position go to the listener, and the
 * touch is never consumed.
 */
package com.zalterel.kidstube.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a RecyclerView that turns a single tap on a row into
 * {@link OnItemClickListener#onItemClick(View, int)} with that row and its adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector answer true for the up event that ends a tap,
                // which is the signal onInterceptTouchEvent acts on.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // A row that is being removed, or is not yet laid out, has no adapter position, so
            // such a tap is dropped.
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(child, position);
            }
        }
        // Returning false lets the gesture carry on to the RecyclerView and its rows, so scrolling
        // and the rows' own clicks still work.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

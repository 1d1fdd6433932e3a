package com.zalterel.kidstube.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item clicks for a RecyclerView: each row gets a click listener as it is attached, and a click
 * reports the row's adapter position to the {@link OnItemClickListener}.
 */
public class ItemClickSupport {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null) {
                return;
            }
            int position = mRecyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(View view) {
                        view.setOnClickListener(mOnClickListener);
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View view) {
                    }
                });
    }

    /** Starts reporting clicks on the rows of the given RecyclerView. */
    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}

/*
 * Binds a list of VideoItem objects to video cards and each null element to a progress row. With a
 * LinearLayoutManager, a scroll listener calls the OnLoadMoreListener when the last visible row
 * comes within visibleThreshold of the end, then sets loading; setLoaded reopens the trigger after
 * the caller has added its page. swap replaces the list's contents in place. Each bound card takes
 * its text and thumbnail from the item and its favourite state from MainActivity.isVideoExist.
 */
package com.zalterel.kidstube.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.squareup.picasso.Picasso;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.common.ISO8601;
import com.zalterel.kidstube.common.popularVideos;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.utills.OnLoadMoreListener;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class DetailsAdaptor extends RecyclerView.Adapter {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private List<VideoItem> studentList;

    private Handler mhander;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;
    /**
     * Is set only after onLoadMore has actually been called, and is cleared by setLoaded.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    ArrayList<VideoItem> persons;
    Context mContext;
    public int position;
    private RecyclerView.ViewHolder holder;
    private final popularVideos mpopulare;



    public DetailsAdaptor(Context context, ArrayList<VideoItem> persons, RecyclerView recyclerView) throws IOException {
        this.persons = persons;
        mContext=context;
        mpopulare= new popularVideos();
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Example: with 10 rows and visibleThreshold 3, a load fires once the
                            // last visible position is 7 or more, since 10 <= 7 + 3.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // The listener check is part of the condition, so without a listener
                            // loading stays false and the test repeats on every scroll.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)
                                    && onLoadMoreListener != null) {
                                // End has been reached
                                onLoadMoreListener.onLoadMore();
                                loading = true;
                            }
                        }
                    });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A null list yields the progress type without being indexed.
        return persons != null && persons.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Works on the list passed to the constructor, so the caller's own list changes too. Nothing
     * here notifies the RecyclerView, so the caller must notify it for the rows to redraw. If
     * datas is that same list, clear empties it first and the list ends up empty.
     */
    public void swap(ArrayList<VideoItem> datas){
        persons.clear();
        persons.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);

            vh = new PersonViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder personViewHolder, int i) {
        // The holder class, chosen from the view type in onCreateViewHolder, decides whether row i
        // is bound as a video card or a spinner.
        if (personViewHolder instanceof PersonViewHolder) {
            ((PersonViewHolder) personViewHolder).setItem(persons.get(i));

        } else {
            if (!((ProgressViewHolder) personViewHolder).progressBar.isShown()) {
                ((ProgressViewHolder) personViewHolder).progressBar.setIndeterminate(true);
            }
        }
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Converts an ISO 8601 timestamp to epoch milliseconds, then lets TimeAgo phrase the gap to
     * now as relative text; a malformed string raises ParseException to the caller.
     */
    public String getpublishdatetime(String pdate) throws ParseException {
        return TimeAgo.using(ISO8601.toEpochMillis(pdate).longValue());
    }

    @Override
    public int getItemCount() {
        // A null list reports one row, so getItemViewType can show a single progress row.
        return (persons != null ? persons.size() : 1);
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView personName;
        TextView personTitle;
        TextView viewCount;
        TextView published;
        TextView duration;
        TextView likes;
        TextView dislikes;
        ImageView personPhoto;
        ImageButton mFavourit;



        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            personTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            personName = (TextView) itemView.findViewById(R.id.txtDescription);
            personPhoto = (ImageView) itemView.findViewById(R.id.imageView_thumbnail1);
            viewCount = (TextView) itemView.findViewById(R.id.txtViewCount);
            published = (TextView) itemView.findViewById(R.id.txtPublish);
            duration = (TextView) itemView.findViewById(R.id.txtDuration);
            mFavourit = (ImageButton) itemView.findViewById(R.id.img_btn_favourite);
            // The favourite button is hidden on these cards, though setItem still keeps its
            // selected state in step with MainActivity.
            mFavourit.setVisibility(View.GONE);

        }
        public void setItem(VideoItem item) {
            // The thumbnail is loaded at its natural size, with the placeholder shown until
            // Picasso delivers the image.
            Picasso.with(mContext)
                    .load(item.getThumbnailURL())
                    .placeholder(R.drawable.ic_unsupported_file_format)
                    .into(personPhoto);

            personName.setText(item.getDescription());
            personTitle.setText(item.getTitle());
            duration.setText(item.getDuration());

            // A separator is appended after the publish date, which is shown as stored rather than
            // through getpublishdatetime.
            published.setText(item.getPublishDate() +" \u2022 ");
            // The view count is written only when present; otherwise the TextView keeps its
            // previous text.
            if(item.getViewCount()!=null)
            viewCount.setText(item.getViewCount() + " Views");


            if(MainActivity.isVideoExist(item.getId())){
                mFavourit.setSelected(true);
            }else{
                mFavourit.setSelected(false);
            }
        }
    }



    /**
     * Wraps the progress_item layout and exposes its bar to onBindViewHolder.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}

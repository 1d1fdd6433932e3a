/*
 * Backs a RecyclerView with a shared list that mixes VideoItem entries, NativeExpressAdView
 * entries and possibly nulls, giving each a video card, an ad container or a progress row. When
 * the list uses a LinearLayoutManager, a scroll listener calls the load-more listener once the
 * last visible row comes within three rows of the end. It then sets a loading flag that blocks
 * further calls until setLoaded clears it, so the caller must call setLoaded after each batch. The
 * favourite button toggles its state and reports the video to MainActivity, and binding restores
 * the state from MainActivity.isVideoExist.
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
import com.google.android.gms.ads.NativeExpressAdView;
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

public class RVAdapter extends RecyclerView.Adapter {
    private final int VIEW_ITEM = 1;
    public int position;
    private final int VIEW_PROG = 0;
    /**
     * View type 2 marks list entries that are NativeExpressAdView objects.
     */
    private List<Object> mRecyclerViewItems;
    private OnLoadMoreListener onLoadMoreListener;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
    Context mContext;
    private List<VideoItem> studentList;
    /**
     * The caller's list is stored by reference, so ads and videos the caller adds show up here
     * once the adapter is notified.
     */
    ArrayList<Object> persons;
    private final popularVideos mpopulare;

    /**
     * True from the moment a load-more call fires until setLoaded; while true, scrolling never
     * triggers another load.
     */
    private boolean loading;
    /**
     * Number of rows from the end at which loading starts. With 30 items and the last visible
     * position at 27, 30 <= 27 + 3 holds and a load fires.
     */
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;
    private RecyclerView.ViewHolder holder;

    private Handler mhander;

    public RVAdapter(Context context,ArrayList<Object> persons, RecyclerView recyclerView) throws IOException {
        this.persons = persons;
        mContext = context;
        mpopulare = new popularVideos();
        // With any other layout manager no scroll listener is added, and load-more is never
        // called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so scroll-triggered
                        // loads stay off until setLoaded runs.
                        loading = true;

                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // A progress row is used only when the whole list is null. A null entry fails the
        // instanceof test and is typed as a video row.
        return persons != null ? (persons.get(position) instanceof NativeExpressAdView ? NATIVE_EXPRESS_AD_VIEW_TYPE : VIEW_ITEM) : VIEW_PROG;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Clears and refills the shared list in place without notifying the RecyclerView, so the
     * caller must notify after calling it.
     */
    public  void swap(ArrayList<VideoItem> datas){
        persons.clear();
        persons.addAll(datas);

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Ad rows inflate a container layout that stays empty until onBindViewHolder adds the ad
        // view.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
            vh = new PersonViewHolder(v);
        }else if (viewType == NATIVE_EXPRESS_AD_VIEW_TYPE) {
            View nativeExpressLayoutView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.native_express_ad_container,
                    parent, false);
            vh = new NativeExpressAdViewHolder(nativeExpressLayoutView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new RVAdapter.ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder personViewHolder, final int i) {
        // Dispatches on the type computed again for this position, which matches the type used to
        // create the holder.
        switch (getItemViewType(i)) {
            case VIEW_ITEM:
                // A null entry leaves the card's views as they were, so it is not filled.
                if(persons.get(i)!=null)
                    ((PersonViewHolder) personViewHolder).setItem((VideoItem) persons.get(i));
                break;
            // Ad and default cases share one branch; the holder's class decides between the ad
            // path and the progress path.
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                // fall through
            default:
                if(personViewHolder instanceof NativeExpressAdViewHolder) {
                    NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) personViewHolder;
                    NativeExpressAdView adView = (NativeExpressAdView) persons.get(i);
                    final ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;

                    // A recycled container may still hold a previously bound ad, so it is emptied
                    // before the new one is added.
                    if (adCardView.getChildCount() > 0) {
                        adCardView.removeAllViews();
                    }
                    // A view can have only one parent, and addView fails on a view that is still
                    // attached. The ad is therefore detached from any container it was bound to
                    // earlier.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    // Add the Native Express ad to the native express ad view.
                    adCardView.addView(adView);

                }else {
                    // The progress bar is set to indeterminate only while it is not yet on screen.
                    if (!((ProgressViewHolder) personViewHolder).progressBar.isShown()) {
                        ((ProgressViewHolder) personViewHolder).progressBar.setIndeterminate(true);
                    }
                }
        }

    }

    /**
     * Re-arms the scroll trigger; call it once the requested batch has been added.
     */
    public void setLoaded() {
        loading = false;

    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    @Override
    public int getItemCount() {
        // A null list reports one row, which getItemViewType turns into a progress row.
        return persons != null ? persons.size() : 1;
    }

    public String getpublishdatetime(String time) throws ParseException {
        // Converts the ISO 8601 string to epoch milliseconds, then formats it as relative text
        // through TimeAgo.
        return TimeAgo.using(ISO8601.toEpochMillis(time).longValue());
}

    /**
     * Wraps the ad container; the ad view itself is attached during binding, not here.
     */
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder{

        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Inner, not static, so it can read the adapter's persons list and mContext.
     */
    public  class  PersonViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener
    {

        CardView cv;
        TextView personTitle;
        TextView personName;
        ImageView personPhoto;
        TextView viewCount;
        TextView published;
        TextView likes;
        TextView dislikes;
        TextView duration;
        ImageButton mFavourit;



         PersonViewHolder(final View itemView) {
            super(itemView);
             cv = (CardView)itemView.findViewById(R.id.cv);
             personTitle = (TextView)itemView.findViewById(R.id.txtTitle);
             personName = (TextView)itemView.findViewById(R.id.txtDescription);
             personPhoto = (ImageView)itemView.findViewById(R.id.imageView_thumbnail1);
             viewCount = (TextView)itemView.findViewById(R.id.txtViewCount);
             published = (TextView)itemView.findViewById(R.id.txtPublish);
             duration = (TextView)itemView.findViewById(R.id.txtDuration);
             mFavourit = (ImageButton)itemView.findViewById(R.id.img_btn_favourite);
             // The click listener is attached only when the inflated layout contains the favourite
             // button.
             if (mFavourit != null) {
                 mFavourit.setOnClickListener(this);
             }
        }
        @Override
        public void onClick(View v) {
                // Flips the button state first, then hands the video at this holder's current
                // adapter position to MainActivity.
                if (v.getId() == mFavourit.getId()) {
                    if (mFavourit.isSelected()) {
                        mFavourit.setSelected(false);
                    } else {
                        mFavourit.setSelected(true);
                    }
                    MainActivity.updateFavVideoList((VideoItem) persons.get(getAdapterPosition()));
                }
            }
        /**
         * Called on every bind, so each view is set on every call; a recycled holder would
         * otherwise show the previous video's values.
         */
        public void setItem(VideoItem item) {

            Picasso.with(mContext)
                    .load(item.getThumbnailURL())
                    .placeholder(R.drawable.ic_unsupported_file_format)
                    .into(personPhoto);

            personName.setText(item.getDescription());
            personTitle.setText(item.getTitle());
            duration.setText(item.getDuration());
            // A bullet separator is appended after the publish date.
            published.setText(item.getPublishDate()+ " \u2022 ");

           // A missing view count clears the text rather than showing "null Views".
           if(item.getViewCount() != null) {
               viewCount.setText(item.getViewCount() + " Views");
           } else {
               viewCount.setText("");
           }
            // Both branches are needed because recycled holders keep the selected state from their
            // last video.
            if(MainActivity.isVideoExist(item.getId())){
                mFavourit.setSelected(true);
            }else{
                mFavourit.setSelected(false);
            }
        }

    }
    /**
     * Holds the spinner shown when the adapter's list is null.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}

/*
 * Maps a list of CategoryItem objects onto RecyclerView rows, with mode choosing the item card and
 * null elements becoming progress rows. Only in modes 2 and 3, and only with a
 * LinearLayoutManager, does scrolling near the end call the OnLoadMoreListener. The loading flag
 * then blocks further calls until setLoaded is invoked. Channel cards take their favourite state
 * from MainActivity.isChannelExist at bind time and forward favourite taps to
 * MainActivity.updateFavChannelList.
 */
package com.zalterel.kidstube.adapters;

import android.content.Context;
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

import com.squareup.picasso.Picasso;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.data.CategoryItem;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.utills.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for category and channel lists. Each row is a CategoryItem from channels, and a null
 * element is drawn as a progress row. mode is fixed at construction and chooses which layout item
 * rows use.
 */
public class FCRVAdapter extends RecyclerView.Adapter {
    ArrayList<VideoItem> persons;
    ArrayList<CategoryItem> channels;
    /**
     * These are the two values getItemViewType can return; onCreateViewHolder branches on them to
     * build an item card or a progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private int mode =0;
    private List<VideoItem> studentList;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 2;
    /**
     * Both are overwritten from the layout manager on each scroll event and are read only inside
     * that event.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Becomes true when a load is triggered and stays true until setLoaded; scroll events in
     * between trigger nothing.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Each adapter keeps the context it was built with, for Picasso and resource lookups.
     */
    Context mContext ;

    public FCRVAdapter(Context context, ArrayList<CategoryItem> channels, RecyclerView recyclerView, int mode){
        this.channels = channels;
        mContext=context;
        this.mode=mode;
        // Paging needs findLastVisibleItemPosition, so the scroll listener is only added for a
        // LinearLayoutManager. It is also only added when mode is 2 or 3; other modes never
        // call onLoadMore.
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            if(mode==3 || mode==2){
                recyclerView
                        .addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView,
                                                   int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);

                                // Worked example: with 30 rows and visibleThreshold 2, the
                                // listener fires once the last visible position reaches 28, since
                                // 30 <= 28 + 2.
                                totalItemCount = linearLayoutManager.getItemCount();
                                lastVisibleItem = linearLayoutManager
                                        .findLastVisibleItemPosition();
                                if (!loading
                                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    // End has been reached
                                    if (onLoadMoreListener != null) {
                                        onLoadMoreListener.onLoadMore();
                                    }
                                    // The flag is raised even with no listener registered, so the
                                    // trigger stays closed until setLoaded is called.
                                    loading = true;
                                }
                            }
                        });
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // channels is tested first, so a null list gives a progress row instead of throwing.
        return channels != null && channels.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh=null;
        if (viewType == VIEW_ITEM) {
            // Mode 0 inflates the plain category card. Modes 2 and 3, the paging modes, inflate
            // the channel card with a thumbnail and a favourite button.
            if(mode==0){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chanel_cat_list_item, parent, false);
                vh = new ChanelCatViewHolder(v);
            }else if(mode==2 || mode==3){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_item, parent, false);
                vh = new ChanelListViewHolder(v);
            }
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder personViewHolder, int i) {
        // Which branch runs depends on the holder class that onCreateViewHolder built from mode
        // and view type.
        if(personViewHolder instanceof ChanelCatViewHolder){
            ((ChanelCatViewHolder)personViewHolder).catTitle.setText(channels.get(i).getTitle());
            ((ChanelCatViewHolder)personViewHolder).catSubscribers.setText(channels.get(i).getSubscribers());
        }else if(personViewHolder instanceof ChanelListViewHolder){
            ((ChanelListViewHolder) personViewHolder).setItem(channels.get(i));
        }else{
            // The bar is made indeterminate only while it is not yet shown; a spinner already on
            // screen is left untouched.
            if(!((ProgressViewHolder)personViewHolder).progressBar.isShown()){
                ((ProgressViewHolder)personViewHolder).progressBar.setIndeterminate(true);
            }
        }
    }
    /**
     * Call this after the new page has been appended, so the next approach to the end can trigger
     * another load.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * The scroll listener reads this field at each event, so assigning a listener after
     * construction works from the next scroll on.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    @Override
    public int getItemCount() {
        // With a null list one row is reported, and getItemViewType turns it into a lone progress
        // row; an empty list gives no rows.
        return (channels != null ? channels.size() : 1);
    }
    /**
     * Keeps the views of a video card, each found by id once in the constructor.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView personName;
        TextView personTitle;
        TextView subscribercountCount;
        TextView published;
        TextView videoCount;
        ImageView personPhoto;
        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            personTitle = (TextView)itemView.findViewById(R.id.txtTitle);
            personName = (TextView)itemView.findViewById(R.id.txtDescription);
            personPhoto = (ImageView)itemView.findViewById(R.id.imageView_thumbnail1);
            subscribercountCount = (TextView)itemView.findViewById(R.id.txtViewCount);
            published = (TextView)itemView.findViewById(R.id.txtPublish);
            videoCount = (TextView)itemView.findViewById(R.id.txtDuration);
        }
    }

    /**
     * Static, because it is bound from onBindViewHolder and needs no access to the adapter.
     */
    public static class ChanelCatViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView catTitle;
        TextView catSubscribers;
        ChanelCatViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv_chanel);
            catTitle = (TextView)itemView.findViewById(R.id.txt_chanel_Title);
            catSubscribers = (TextView)itemView.findViewById(R.id.txt_chanel_subscribers);
        }
    }

    /**
     * This class is inner rather than static so that onClick can reach the enclosing adapter's
     * channels.
     */
    public class ChanelListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView cv;
        TextView chanelTitle;
        TextView chanelSubscribers;
        TextView chanelVidoeCount;
        ImageView chanelPhoto;
        ImageButton mFavourit;

        @Override
        public void onClick(View v) {

            // Clicks on the card body also arrive here but are ignored, since only the favourite
            // button's id passes this test.
            if(v.getId()==mFavourit.getId()){
                // Toggles the button's selected state; after either branch the item is marked with
                // setFavourite(true) and handed to MainActivity.
                if (mFavourit.isSelected()) {
                    mFavourit.setSelected(false);
                } else {
                    mFavourit.setSelected(true);
                }
                // getAdapterPosition returns the row's current position in the data, which can
                // differ from its bind-time position after insertions.
                int position = getAdapterPosition();
                channels.get(position).setFavourite(true);
                MainActivity.updateFavChannelList(channels.get(getAdapterPosition()));
            }
        }

        ChanelListViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv_chanel);
            chanelTitle = (TextView)itemView.findViewById(R.id.txt_chanel_Title);
            chanelSubscribers = (TextView)itemView.findViewById(R.id.txt_chanel_subscribers);
            chanelVidoeCount = (TextView)itemView.findViewById(R.id.txt_chanel_video_count);
            chanelPhoto = (ImageView)itemView.findViewById(R.id.img_chanel_thumbnail1);
            // The card and the favourite button both route clicks to this holder's onClick.
            mFavourit = (ImageButton) itemView.findViewById(R.id.img_btn_favourite);
            itemView.setOnClickListener(this);
            mFavourit.setOnClickListener(this);
        }
        public void setItem(CategoryItem item) {
            // Picasso shows the placeholder, then loads the thumbnail resized to the imgwidth and
            // imgheight dimensions; getDimension returns float pixels, truncated by the int cast.
            Picasso.with(mContext)
                    .load(item.getThumbnailURL())
                    .resize((int)mContext.getResources().getDimension(R.dimen.imgwidth)
                            ,(int)mContext.getResources().getDimension(R.dimen.imgheight))
                    .placeholder(R.drawable.ic_unsupported_file_format)
                    .into(chanelPhoto);
            chanelTitle.setText(item.getTitle());
            // A count is written with its suffix only when non-null; otherwise the TextView keeps
            // the text it already held.
            if(item.getSubscribers()!=null)
            chanelSubscribers.setText(item.getSubscribers()+" Subscribers");
            if(item.getVideoCount()!=null)
            chanelVidoeCount.setText(item.getVideoCount()+" Videos");

            // Setting selected in both branches stops a recycled holder from showing the previous
            // row's favourite state.
            if(MainActivity.isChannelExist(item.getId())){
                mFavourit.setSelected(true);
            }else{
                mFavourit.setSelected(false);
            }
        }
    }



    /**
     * Holds the progress_item layout's bar, found once here and reused on every bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}

/*
 * Fills a ListView with video rows from a caller-owned list, caching each row's views in a Holder
 * tag so recycled rows skip the findViewById lookups. A row click counts toward MainActivity's
 * shared video counter. On every third click it hands the video to the activity as an
 * AdCloseListener; on other clicks it loads the video into MainActivity's YouTube player when the
 * player type is "1" and MainActivity.playerstuts is true. Every click then asks the
 * DetailFragment to show that video's details.
 */
package com.zalterel.kidstube.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.activities.AdCloseListener;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.fragments.DetailFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ListDetailsAdapter extends BaseAdapter {
    Activity mContext;
    int[] imageId;
    HashMap<String, String> map = new HashMap<String, String>();
    private static LayoutInflater inflater = null;
    ArrayList<Object> mDataList;
    String mPlayerType;
    DetailFragment mDetailFragment;

    /**
     * The activity is cast to AdCloseListener on every third click, so it must implement that
     * interface. Every entry of alist must be a VideoItem.
     */
    public ListDetailsAdapter(Activity context, ArrayList<Object> alist, DetailFragment detailFragment, String mplayerType) {
        mDataList = alist;
        mPlayerType = mplayerType;
        mContext = context;
        mDetailFragment = detailFragment;
    }

    public int getCount() {
        // A null list gives an empty ListView instead of failing.
        return mDataList != null ? mDataList.size() : 0;
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the entry; row code reads mDataList directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView title;
        ImageView thumbnail;
        TextView description;
        TextView publish;
        TextView viewCount;
        TextView duration;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        LayoutInflater minflater = mContext.getLayoutInflater();
        // A fresh row is inflated and tagged with its Holder; a recycled row reuses the Holder
        // stored in its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = minflater.inflate(R.layout.list_item, null);
            holder.duration = (TextView) convertView.findViewById(R.id.txtDuration);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.txtDescription);
            holder.publish = (TextView) convertView.findViewById(R.id.txtPublish);
            holder.viewCount = (TextView) convertView.findViewById(R.id.txtViewCount);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView_thumbnail1);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A new listener is set on every call, capturing this call's position, so a recycled row
        // opens the video it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The counter is raised before the check. If it was 2, it becomes 3 and 3 % 3 ==
                // 0, so the ad path runs; at 4 and 5 the player path runs.
                ++MainActivity.videocounter;

                // every third click shows an ad first
                if (MainActivity.videocounter % 3 == 0) {
                    ((AdCloseListener) mContext).onAdClosed((VideoItem) mDataList.get(position));
                } else {
                    // The player is used only for player type "1" and only when MainActivity
                    // reports it ready through playerstuts.
                    if ("1".equals(mPlayerType) && MainActivity.playerstuts) {
                        MainActivity.youTubePlayer.loadVideo(((VideoItem) mDataList.get(position)).getId());
                    }
                }
                // Runs after either branch, so the details update whether or not an ad was shown.
                mDetailFragment.showdetails(((VideoItem) mDataList.get(position)).getId(), mPlayerType, (VideoItem) mDataList.get(position));
            }
        });
        holder.title.setText(((VideoItem) mDataList.get(position)).getTitle());
        // fit() scales the thumbnail to the ImageView's measured size.
        Picasso.with(mContext).load(((VideoItem) mDataList.get(position)).getThumbnailURL()).fit().into(holder.thumbnail);
        holder.description.setText(((VideoItem) mDataList.get(position)).getDescription());
        holder.publish.setText(((VideoItem) mDataList.get(position)).getPublishDate());
        holder.viewCount.setText(((VideoItem) mDataList.get(position)).getViewCount());
        holder.duration.setText(((VideoItem) mDataList.get(position)).getDuration());

        return convertView;
    }

}

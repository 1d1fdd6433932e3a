/*
 * Shows the details of one video and a list of related videos. ChenalFragment calls showdetails
 * with the tapped VideoItem; showdetails fills the text views and runs Mostpopular, which searches
 * by the static VIDEO_ID and MainActivity's channel id and puts the results into a
 * ListDetailsAdapter. Mdetail keeps the last created instance so that the adapter can call back
 * into it. showdetails needs onCreateView to have run first, since it writes to the views found
 * there.
 */
package com.zalterel.kidstube.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.adapters.ListDetailsAdapter;
import com.zalterel.kidstube.common.ExpandableHeightListView;
import com.zalterel.kidstube.common.popularVideos;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.utills.LocationFinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Handler;

public class DetailFragment extends Fragment {
    private static final String API_KEY = Constant.getAPI_KEY();
    /**
     * Tag passed with each showdetails call, for example "1" from the channel list, and handed on
     * to ListDetailsAdapter.
     */
    private static String mactivity;
    /**
     * Set by showdetails and setVideoId, and read by getVideoId and by the related search.
     */
    private static String VIDEO_ID = null;
    /**
     * Set to the fragment whose view was created last, and passed to each ListDetailsAdapter.
     */
    static DetailFragment Mdetail;
    Handler handler;
    RecyclerView rv;
    ExpandableHeightListView mRelatedVideosList;//List views for videos list found
    ArrayList<Object> videoItems; //this ArrayList will hold all the display items
    ArrayList<Object> videoItemsnext;    //this ArrayList hold next 15 display items
    private VideoItem item;//Hold  one item
    private TextView videoTitleView, descriptionView, uploadDateView, uploaderView, viewCountView, likeView, dislikeView;
    private View topView;
    private ProgressBar progressBar;
    private Button view;
    private TextView textView;

    public DetailFragment() {
        // Empty constructor required for fragment subclasses
    }

    public static String getVideoId() {
        return VIDEO_ID;
    }

    public static void setVideoId(String VIDEO_ID) {
        DetailFragment.VIDEO_ID = VIDEO_ID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_details, container, false);
        Mdetail = this;
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar2);
        mRelatedVideosList = (ExpandableHeightListView) rootView.findViewById(R.id.videos_found1);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        View topView = rootView.findViewById(R.id.detailTopView);

        likeView = (TextView) rootView.findViewById(R.id.detail_thumbs_up_count_view);
        dislikeView = (TextView) rootView.findViewById(R.id.detail_thumbs_down_count_view);
        videoTitleView = (TextView) rootView.findViewById(R.id.detail_video_title_view);
        uploaderView = (TextView) rootView.findViewById(R.id.detail_uploader_view);
        viewCountView = (TextView) rootView.findViewById(R.id.detail_view_count_view);
        uploadDateView = (TextView) rootView.findViewById(R.id.detail_upload_date_view);
        descriptionView = (TextView) rootView.findViewById(R.id.detail_description_view);
        // Toggles the extra description view when the top view is touched
        topView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ImageView arrow = (ImageView) rootView.findViewById(R.id.toggle_description_view);
                    View extra = rootView.findViewById(R.id.detailExtraView);
                    if (extra.getVisibility() == View.VISIBLE) {
                        extra.setVisibility(View.GONE);
                        arrow.setImageResource(R.drawable.arrow_down);
                    } else {
                        extra.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.drawable.arrow_up);

                    }

                }

                return true;
            }
        });

        return rootView;
    }

    /**
     * Stores the id in the arguments under "VideoId"; the id that is shown is set by showdetails.
     */
    public static DetailFragment newInstance(String videoId) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putString("VideoId", videoId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With a null item the text views keep their previous content, but the id is still stored and
     * the related search still runs. Likes and dislikes are passed straight to setText.
     */
    public void showdetails(String id, String activity, VideoItem videoItem) {
        mactivity = activity;
        item = new VideoItem();
        item = videoItem;
        VIDEO_ID = id;
        if (item != null) {
            videoTitleView.setText(item.getTitle());
            dislikeView.setText(item.getDislikes());
            likeView.setText(item.getLikes());
            uploadDateView.setText("Published " + item.getPublishDate());
            viewCountView.setText(item.getViewCount() + " views");
            descriptionView.setText(item.getDescription());
            uploaderView.setText(item.getChenal_title());
        }
        Mostpopular mostpopular = new Mostpopular();
        mostpopular.execute();
    }

    /**
     * Sizes a ListView to show every row without scrolling. Each row is measured with the list
     * width as an AT_MOST limit and an unbounded height, and the heights are summed with the
     * dividers between rows. For example, three rows of 100 px with 2 px dividers give 300 + 2 × 2
     * = 304. One view is reused as the convertView for all rows, and a list with no adapter is
     * left as it is.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListDetailsAdapter listAdapter = (ListDetailsAdapter) listView.getAdapter();
        if (listAdapter != null) {

            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
            int totalHeight = 0;

            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                view = listAdapter.getView(i, view, listView);
                if (i == 0)
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            desiredWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();


        }
    }


    /*
    For asynchronously loading the display items
     */
    private class Mostpopular extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is hidden while the search runs, so the progress bar shows alone.
            if (mRelatedVideosList != null)
                mRelatedVideosList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            if (!progressBar.isShown()) {
                progressBar.bringToFront();
                progressBar.setEnabled(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            videoItems = null;
            popularVideos mpopulare = new popularVideos();
            HashMap<String, String> value = new HashMap<>();
            value.put("language", "en");
            // Before the search, a country code may be fetched through a LocationFinder on the
            // activity and stored in Constant; the code is not added to this request.
            if (Constant.getContry_code() == "") {
                Constant.Lfinder = new LocationFinder(getActivity());
                Constant.setContry_code(Constant.Lfinder.fetchCountryCode());
            }
            // No page token is sent, so the related search always starts at the first page.
            value.put("nextPageToken", null);
            value.put("v_id", VIDEO_ID);
            value.put("channel_id", MainActivity.getChannel_id());
            videoItems = mpopulare.search(value, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each search builds a new adapter that replaces the old list, and setExpanded lets
            // the list grow to hold all its rows.
            ListDetailsAdapter adapter = new ListDetailsAdapter(getActivity(), videoItems, Mdetail, mactivity);
            mRelatedVideosList.setAdapter(adapter);
            mRelatedVideosList.setExpanded(true);
            adapter.notifyDataSetChanged();
            if (progressBar.isShown()) {
                progressBar.setEnabled(false);
                progressBar.setVisibility(View.GONE);
            }

            mRelatedVideosList.setVisibility(View.VISIBLE);

        }
    }

    /*
  For asynchronously loading next display items
   */
    private class MostpopularNext extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so that onPostExecute sees null when the lookup threw.
            videoItemsnext = null;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                popularVideos mpopulare = new popularVideos();
                HashMap<String, String> value = new HashMap<>();
                value.put("language", "en");
                value.put("nextPageToken", MainActivity.getNextPageToken());
                videoItemsnext = mpopulare.getVideoLocalization(value);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On a non-empty page the last entry is removed and 15 entries are appended; the
            // list's adapter is not notified here.
            if (videoItemsnext != null)


                if (videoItemsnext.size() != 0) {
                    videoItems.remove(videoItems.size() - 1);

                    int index = videoItems.size();
                    int end = index + 15;
                    // i advances in the condition, so the body runs 15 times, copying entries 0 to
                    // 14 of the page.
                    for (int i = index, j = 0; i++ < end; j++) {
                        videoItems.add(videoItemsnext.get(j));

                    }

                }

        }
    }

}

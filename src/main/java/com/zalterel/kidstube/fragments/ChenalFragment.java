/*
 * Shows one channel's videos in a RecyclerView and hands taps to the player and detail panel held
 * in static MainActivity fields. onCreateView checks connectivity and starts Mostpopular, which
 * fetches the first page for MainActivity's channel id, builds an RVAdapter and starts one
 * UpdateItemsTask per row to fill in likes, views and duration. Scrolling near the end adds a null
 * row and runs MostpopularNext, which swaps that row for the next page. The static count flag
 * keeps only one page load in flight. videoItems is static, so the tap handler and every task
 * share one list.
 */
package com.zalterel.kidstube.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.activities.AdCloseListener;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.adapters.RVAdapter;
import com.zalterel.kidstube.common.ItemClickSupport;
import com.zalterel.kidstube.common.MyPlaybackEventListener;
import com.zalterel.kidstube.common.MyPlayerStateChangeListener;
import com.zalterel.kidstube.common.RecyclerItemClickListener;
import com.zalterel.kidstube.common.popularVideos;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.utills.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ChenalFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Reset to an empty list in onCreateView, set to null at the start of each first-page fetch,
     * then replaced by the search result; a null entry marks the loading row at the bottom.
     */
    private static ArrayList<Object> videoItems; //this ArrayList will hold all the display items

    public static String nextPageToken = null;
    public static int totalpages = 0;
    protected Handler handler;
    /**
     * First fully visible row, saved before the adapter is rebuilt on rotation so the list can
     * scroll back to it.
     */
    static int lastFirstVisiblePosition = 0;
    /**
     * 1 while a next-page load is in flight with its placeholder row present, 0 otherwise;
     * onLoadMore starts a new load only at 0.
     */
    static int count = 0;
    /**
     * Read from MainActivity when the class loads and overwritten on each tap that takes the
     * player path; initializePlayer loads this id.
     */
    private static String VIDEO_ID = MainActivity.getVideoId();
    private static int height = 0;
    /**
     * Holds the latest next page until MostpopularNext.onPostExecute copies it into videoItems; it
     * is cleared before each fetch.
     */
    private static ArrayList<Object> videoItemsnext;//this ArrayList hold next display items
    int counter = 0;
    DetailFragment detailFragment;
    Activity mactivity;
    RVAdapter adapter;
    ProgressDialog progressDialog;
    MainActivity mActivity = new MainActivity();
    FragmentManager manager;
    private popularVideos mpopular;
    private Context mContext;
    private MyPlayerStateChangeListener myPlayerStateChangeListener;
    private MyPlaybackEventListener myPlaybackEventListener;
    private YouTubePlayerSupportFragment youtubeFragment;
    private RecyclerView rv;
    private View view;
    private GoogleApiClient client;
    // Container Activity must implement this interface
    private AdCloseListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mactivity = getActivity();
        handler = new Handler();
        mpopular = new popularVideos();
        mContext = getContext();
        myPlayerStateChangeListener = new MyPlayerStateChangeListener();
        myPlaybackEventListener = new MyPlaybackEventListener();
        view = inflater.inflate(R.layout.fragment_home, container, false);
        videoItems = new ArrayList<>();
        rv = (RecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);
        // With no connection no fetch starts, so the list stays empty and only MainActivity's
        // error text is shown.
        if (isOnline()) {
            if (MainActivity.errMsg.getVisibility() == View.VISIBLE)
                MainActivity.errMsg.setVisibility(View.GONE);
            Mostpopular mostpopular = new Mostpopular();
            mostpopular.execute();
        } else
            MainActivity.errMsg.setVisibility(View.VISIBLE);
        Log.d("sa", "ad");
        ItemClickSupport.addTo(rv).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The id is taken from the clicked row before the counter decides between the ad
                // path and the player path. The loading row at the end holds no video.
                if (videoItems != null && videoItems.get(position) == null) {
                    return;
                }
                if (videoItems != null) {
                    MainActivity.setVideoId(((VideoItem) videoItems.get(position)).getId());
                }
                // Each tap on a video increments the shared counter. When the result is a multiple
                // of 3, for example the 3rd and 6th taps if it starts at 0, the item goes to the
                // host's onAdClosed instead of the player.
                MainActivity.videocounter++;
                if (MainActivity.videocounter % 3 == 0) {
                    if (mCallback != null)
                        mCallback.onAdClosed(((VideoItem) videoItems.get(position)));
                } else {
                    // The id set just above is read back here, so the detail panel and the player
                    // both get the tapped video.
                    VIDEO_ID = MainActivity.getVideoId();//Getting video id
                    MainActivity.hide();
                    MainActivity.draggablePanel.setVisibility(View.VISIBLE);
                    MainActivity.draggablePanel.maximize();
                    // The detail fragment shows the item's stats and loads its related list; "1"
                    // is passed as its activity tag.
                    MainActivity.detailFragment.showdetails(VIDEO_ID, "1", (VideoItem) videoItems.get(position));

                    // The video is loaded only while MainActivity.playerstuts is true; otherwise
                    // only the panel opens.
                    if (MainActivity.playerstuts)
                        initializePlayer();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that is not an AdCloseListener fails to attach, with a ClassCastException
            // that carries the host's description.
            mCallback = (AdCloseListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AdCloseListener");
        }
    }

    @Override
    public void onDetach() {
        mCallback = null; // => avoid leaking
        super.onDetach();
    }

    //    ---------------------------------------Initialize Youtube player------------------------------
    private void initializePlayer() {

        // Does nothing until MainActivity holds a player. In landscape the player goes fullscreen
        // before loading, using the configuration saved by onConfigurationChanged, and status is
        // set true once play is requested.
        if (MainActivity.youTubePlayer != null) {
            if (MainActivity.newConfig != null && MainActivity.newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                MainActivity.youTubePlayer.setFullscreen(true);
            MainActivity.youTubePlayer.loadVideo(VIDEO_ID);
            MainActivity.youTubePlayer.play();
            MainActivity.status = true;
        }

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /*
    For asynchronously loading the display items
     */
    private class Mostpopular extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A channel's list starts from its first page, not from another list's token.
            MainActivity.setNextPageToken(null);
            // Shows the shared dialog only when it is hidden and counter is not 1, then sets
            // counter to 1; onPostExecute dismisses the dialog whenever counter is 1 and sets it
            // back to 0.
            if (!MainActivity.progressDialog.isShowing() && MainActivity.counter != 1) {

                MainActivity.progressDialog.show();
                MainActivity.counter = 1;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Set to null first so the tap handler's null check skips the id update while the
            // fetch runs; a null result from search leaves it null.
            videoItems = null;
            popularVideos mpopulare = new popularVideos();
            HashMap<String, String> value = new HashMap<>();
            value.put("language", "en");
            // Token and channel come from MainActivity; the token was cleared in onPreExecute.
            value.put("nextPageToken", MainActivity.getNextPageToken());
            value.put("channel_id", MainActivity.getChannelid());
            videoItems = mpopulare.search(value, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null or empty result keeps whatever adapter the list already had.
            if (videoItems != null && videoItems.size() != 0) {
                try {
                    if (rv != null)
                        adapter = new RVAdapter(mContext, videoItems, rv);

                    rv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Starts one detail task per row, for example 20 tasks for rows 0 to 19.
                    update(0, videoItems.size());

                    adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {

                            // More rows are requested only while MainActivity's total exceeds the
                            // rows held, placeholder included. For example, a total of 50 with 20
                            // rows loads more, while 50 rows stops.
                            if (MainActivity.getTotalpagecount() > videoItems.size()) {

                                //add null , so the adapter will check view_type and show progress bar at bottom
                                if (count == 0) {
                                    videoItems.add(null);
                                    adapter.notifyItemInserted(videoItems.size() - 1);
                                    count = 1;
                                    MostpopularNext p = new MostpopularNext();
                                    p.execute();
                                }

                                // setLoaded is posted one second after each trigger, even when a
                                // load is already running, so the adapter can fire onLoadMore
                                // again later.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setLoaded();
                                    }
                                }, 1000);

                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Dismissed whether or not the channel's videos came back.
            if (MainActivity.counter == 1) {
                MainActivity.progressDialog.dismiss();
                MainActivity.counter = 0;
            }
        }
    }

    /*
    For asynchronously loading next display items
     */
    private class MostpopularNext extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so that a failed fetch shows up as null in onPostExecute rather than as the
            // previous page.
            videoItemsnext = null;
        }

        @Override
        protected Void doInBackground(Void... params) {

            HashMap<String, String> value = new HashMap<>();
            value.put("language", "en");
            // The page token comes from MainActivity and is not reset here, unlike in the
            // first-page task.
            value.put("nextPageToken", MainActivity.getNextPageToken());
            value.put("channel_id", MainActivity.getChannelid());
            videoItemsnext = mpopular.search(value, null);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On a null or empty result the placeholder is removed, count goes back to 0 and the
            // listener set earlier stays.
            if (videoItemsnext != null && videoItemsnext.size() != 0) {

                // The page is merged and count reset only when the list exists; otherwise count
                // stays 1.
                if (videoItems != null) {
                    // drop the loading placeholder before appending the next page
                    if (videoItems.size() != 0) {
                        videoItems.remove(videoItems.size() - 1);
                        // After the removal the size equals the removed row's old index, so 21
                        // rows become 20 and row 20 is reported removed.
                        adapter.notifyItemRemoved(videoItems.size());
                    }

                    int index = videoItems.size();
                    int end = index + videoItemsnext.size();
                    // The increment sits in the condition, so the body runs end minus index times
                    // with j counting from 0. For example, index 20 and a page of 10 give 10
                    // appends, with j running from 0 to 9.
                    for (int i = index, j = 0; i++ < end; j++) {
                        videoItems.add(videoItemsnext.get(j));
                        adapter.notifyItemInserted(videoItems.size() - 1);
                    }
                    // Detail tasks start only for the appended range, for example update(20, 30).
                    update(index, videoItems.size());

                    count = 0;
                }

                // The listener is installed again with the same rule as the first page's listener,
                // here tested as size < total.
                adapter.setOnLoadMoreListener(new OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {

                        if (videoItems.size() < MainActivity.getTotalpagecount()) {

                            //add null , so the adapter will check view_type and show progress bar at bottom
                            if (count == 0) {
                                videoItems.add(null);
                                adapter.notifyItemInserted(videoItems.size() - 1);
                                count = 1;
                                MostpopularNext p = new MostpopularNext();
                                p.execute();
                            }


                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setLoaded();
                                }
                            }, 1000);

                        }
                    }
                });
            } else if (count == 1) {
                videoItems.remove(videoItems.size() - 1);
                adapter.notifyItemRemoved(videoItems.size());
                count = 0;
            }

        }
    }

    /*
    For asynchronously loading details of display items
     */
    private class UpdateItemsTask extends AsyncTask<Integer, Void, Void> {
        /**
         * Row position, kept so that onPostExecute can refresh just that row after the background
         * lookup.
         */
        private int id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Only the first argument is read; update passes one position per task.
            id = params[0];
            try {
                updateitems(id);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter.notifyItemChanged(id);
        }
    }

    /**
     * Starts one task per position from index up to but not including arraySize; nothing runs when
     * index is at least arraySize.
     */
    public void update(int index, int arraySize) {
        for (int i = index; i < arraySize; i++) {
            UpdateItemsTask updateItemsTask = new UpdateItemsTask();
            updateItemsTask.execute(i);
        }


    }

    /**
     * Runs on a background thread. It fetches the row's video by id and copies dislikes, likes,
     * view count and duration onto the existing VideoItem, which is written back at the same
     * position. A null lookup or an IOException leaves the row unchanged. The row must hold a
     * VideoItem, not the null placeholder.
     */
    public void updateitems(int id) throws IOException {

        VideoItem video = new VideoItem();
        video = (VideoItem) videoItems.get(id);
        HashMap<String, String> value = new HashMap<>();
        value.put("language", "en");
        value.put("id", ((VideoItem) videoItems.get(id)).getId());
        VideoItem mv = null;

        try {
            mv = mpopular.getVideo(value);
            if (mv != null) {
                video.setDislikes(mv.getDislikes());
                video.setLikes(mv.getLikes());
                video.setViewCount(mv.getViewCount());
                video.setDuration(mv.getDuration());
                videoItems.set(id, video);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
    This callbeck will called when screen will change orientation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Saved for initializePlayer, which uses the orientation to decide on fullscreen.
        MainActivity.newConfig = newConfig;
        // Fullscreen follows the orientation only while the panel is visible and maximized; a
        // minimized panel changes nothing.
        if (MainActivity.draggablePanel.isMaximized() && MainActivity.draggablePanel.getVisibility() == View.VISIBLE) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (MainActivity.youTubePlayer != null)
                    MainActivity.youTubePlayer.setFullscreen(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (MainActivity.youTubePlayer != null)
                    MainActivity.youTubePlayer.setFullscreen(false);
            }
        } else if (MainActivity.draggablePanel.isMinimized() && MainActivity.draggablePanel.getVisibility() == View.VISIBLE) {
        }


        // The adapter is rebuilt with the application context, and the list is scrolled back to
        // the row that was first fully visible.
        if (videoItems != null && videoItems.size() != 0) {
            lastFirstVisiblePosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            try {
                adapter = new RVAdapter(getActivity().getApplicationContext(), videoItems, rv);
            } catch (IOException e) {
                e.printStackTrace();
            }
            rv.setAdapter(adapter);
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
            adapter.notifyDataSetChanged();
        }

        //This code for avoiding activity from resizing when orientation change
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // The draggable panel's saved state is restored after every rotation, whichever branch ran
        // above.
        MainActivity.recoverDraggablePanelState(MainActivity.state);

    }

    /*
    To Check internet status
    */
    public boolean isOnline() {
        // True only when an active network exists and reports itself both connected and available;
        // with no active network the result is false.
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected()
                && netInfo.isAvailable();
    }


}

/*
 * Shows a channel's videos in a RecyclerView and lets the user play one. When the device is
 * online, onCreateView starts Mostpopular, which clears MainActivity's page token, fetches the
 * first page in the background and installs an RVAdapter on the list. Each time that adapter
 * reports load-more, a null loading row is appended and MostpopularNext fetches and appends the
 * next page. The static videoItems list and the count flag are shared by both tasks and the click
 * handler, so only one next-page fetch runs at a time. A click either plays the video in
 * MainActivity's draggable panel or hands it to the AdCloseListener stored in onAttach.
 */
package com.zalterel.kidstube.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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

public class ChannelSearchFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener, AdapterView.OnItemSelectedListener {
    RVAdapter adapter;
    //for gto view
    static int lastFirstVisiblePosition = 0;
    /**
     * Filled by the tasks and read by the click handler. A null entry at its end is the loading
     * row. onCreateView sets it to a new empty list, and each first-page fetch replaces it.
     */
    private static ArrayList<Object> videoItems;
    private static ArrayList<Object> videoItemsnext;
    public static String nextPageToken = null;
    public static int totalpages = 0;
    /**
     * Stays 1 while a next-page fetch is running and 0 otherwise. It is set in onLoadMore and set
     * back to 0 once a page has been appended or the loading row removed.
     */
    static int count = 0;
    private View view;
    private RecyclerView rv;
    /**
     * Set once when the class loads, then read again from MainActivity before each direct play.
     */
    private static String VIDEO_ID = MainActivity.getVideoId();
    private static int height = 0;
    private YouTubePlayerSupportFragment youtubeFragment;
    private MyPlaybackEventListener myPlaybackEventListener;
    private MyPlayerStateChangeListener myPlayerStateChangeListener;
    private GoogleApiClient client;
    FragmentManager manager;
    protected Handler handler;
    ProgressDialog progressDialog;
    int counter = 0;
    DetailFragment detailFragment;
    MainActivity mActivity = new MainActivity();
    Activity mactivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the click handler can tell whether the host is MainActivity.
        mactivity = this.getActivity();
        handler = new Handler();
        myPlayerStateChangeListener = new MyPlayerStateChangeListener();
        myPlaybackEventListener = new MyPlaybackEventListener();
        view = inflater.inflate(R.layout.fragment_home, container, false);
        videoItems = new ArrayList<>();
        rv = (RecyclerView)view.findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        // When offline, the error message is shown, no fetch starts and the list stays empty.
        if (isOnline()){
            if (MainActivity.errMsg.getVisibility()==View.VISIBLE){
                MainActivity.errMsg.setVisibility(View.GONE);
            }
            new Mostpopular().execute();
        }else{
            MainActivity.errMsg.setVisibility(View.VISIBLE);
        }

        Log.d("sa","ad");
        ItemClickSupport.addTo(rv).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The loading row at the end holds no video.
                        if (videoItems != null && videoItems.get(position) == null) {
                            return;
                        }
                        if (videoItems!=null){
                            MainActivity.setVideoId(((VideoItem) videoItems.get(position)).getId());
                        }
                        MainActivity.videocounter++;
                        // videocounter is incremented before the test, so clicks 3, 6, 9 go to the
                        // ad callback and all others play directly in MainActivity's panel; another
                        // host (SearchActivity) gets every click, to play in its own panel.
                        if (MainActivity.videocounter % 3==0 || !(mactivity instanceof MainActivity)){
                            if (mCallback != null) {
                                mCallback.onAdClosed((VideoItem)videoItems.get(position));
                            }
                        }else{
                            // Reads the id that was just set from the clicked item, so
                            // initializePlayer loads that video and not an earlier one.
                            VIDEO_ID = MainActivity.getVideoId();
                            MainActivity.hide();
                            MainActivity.draggablePanel.setVisibility(View.VISIBLE);
                            MainActivity.draggablePanel.maximize();

                            MainActivity.detailFragment.showdetails(VIDEO_ID,"1",(VideoItem)videoItems.get(position));
                            // The player loads the video only while MainActivity.playerstuts is
                            // true. Otherwise only the details panel is updated.
                            if( MainActivity.playerstuts){
                                initializePlayer();
                            }
                        }
                    }
                }
        );
        return view;
    }

 // initialize youtube player
    private void initializePlayer() {
        // Does nothing until MainActivity has a player. In landscape the player goes fullscreen
        // before loading, and status is marked true once play has been called.
        if (MainActivity.youTubePlayer!=null){
            if (MainActivity.newConfig!=null){
                if (MainActivity.newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    MainActivity.youTubePlayer.setFullscreen(true);
                }
            }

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
    // get popular list
    private class Mostpopular extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
         if (!MainActivity.progressDialog.isShowing()){
             MainActivity.progressDialog.show();
          }

            // Clearing the token makes the fetch in doInBackground start at the first page of the
            // channel.
            MainActivity.setNextPageToken(null);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Nulled first, so if ChannelSearch returns null, onPostExecute builds no adapter and
            // the list shows nothing.
            videoItems = null;
            popularVideos mpopulare = new popularVideos();
            HashMap<String, String> value = new HashMap<>();
            value.put("language", "en");

            // This value is null here because onPreExecute cleared it. A HashMap accepts null
            // values.
            value.put("nextPageToken",MainActivity.getNextPageToken());
            value.put("channel_id", MainActivity.getChannel_id());
            videoItems = mpopulare.ChannelSearch(value);



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An empty or null result leaves the list without a new adapter, but the progress
            // dialog is still dismissed below.
            if (videoItems != null) {


                if (videoItems.size() != 0) {

                    try {
                        // The adapter is given the RecyclerView so it can detect scrolling to the
                        // end and call the load-more listener.
                        adapter = new RVAdapter(getActivity().getApplicationContext(), videoItems,rv);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    rv.setAdapter(adapter);



                    adapter.notifyDataSetChanged();
                    adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {


                            // Only a call made while count is 0 adds the loading row and starts
                            // MostpopularNext. Calls that arrive while that fetch runs just re-arm
                            // the adapter. For example, three quick calls start one fetch.
                            if (count==0){
                                videoItems.add(null);
                                adapter.notifyItemInserted(videoItems.size() - 1);
                                count =1;
                                new MostpopularNext().execute();
                            }
                            // After one second, setLoaded lets the adapter raise onLoadMore again.
                            // This happens even while a fetch is running, and the count guard
                            // above stops a second fetch.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setLoaded();

                                }
                            },1000);
                        }
                    });


                }






            }
            // Dismissed whether or not any videos came back.
            MainActivity.progressDialog.dismiss();
            Handler handler = new Handler();
            // Runs 300 ms later on the main thread. It hides the keyboard and the search
            // suggestions after the results are shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
        MainActivity.hideKeyboard(getActivity());
                   MainActivity. searchAutoComplete.setCursorVisible(false);
                MainActivity.    searchAutoComplete.dismissDropDown();
                }
            }, 300);


        }
    }
    private class MostpopularNext extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Nulled so that a skipped or empty fetch reaches the else branch, which only takes
            // off the loading row.
            videoItemsnext=null;
        }

        @Override
        protected Void doInBackground(Void... voids) {


            popularVideos mpopulare = new popularVideos();
            HashMap<String, String> value = new HashMap<>();
            value.put("language", "en");

            value.put("nextPageToken",MainActivity.getNextPageToken());
            value.put("channel_id", MainActivity.getChannel_id());

            // Past the last page there is no token, and none would fetch the first page again.
            if (MainActivity.getNextPageToken() != null)
                videoItemsnext = mpopulare.ChannelSearch(value);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // For a non-empty page, the loading row is dropped, the page is appended, count is
            // reset and the listener is registered again.
            if (videoItemsnext!=null && videoItemsnext.size() != 0) {
            if (videoItemsnext.size() != 0) {

                if (videoItems != null) {
                    if (videoItems.size() != 0) {
                        // Removes the null loading row added by onLoadMore. After the removal,
                        // size equals that row's old index: with 21 entries and the loader at 20,
                        // size becomes 20 and index 20 is reported as removed.
                        videoItems.remove(videoItems.size() - 1);
                        adapter.notifyItemRemoved(videoItems.size());
                    }



                    // Copies every item of the next page. Example: start 20 and a page of 10,
                    // end 30, i runs 21..30, j runs 0..9.
                    int start = videoItems.size();
                    int end = start + videoItemsnext.size();
                    int j = 0;
                    for (int i = start + 1; i <= end; i++) {
                        videoItems.add(videoItemsnext.get(j));
                        adapter.notifyItemInserted(videoItems.size() - 1);
                        j++;
                    }

                    // Reset only after the page is appended, so the next scroll to the end can
                    // start another fetch.
                    count=0;


                }

            }

                // Registers the same load-more behaviour as the first page, so further pages keep
                // chaining through new MostpopularNext tasks.
                adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {


                        if (count == 0) {
                            videoItems.add(null);
                            adapter.notifyItemInserted(videoItems.size() - 1);
                            count = 1;
                            new MostpopularNext().execute();
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setLoaded();

                            }
                        }, 1000);
                    }
                });
            }else{
                // if there no next video, or the page is empty, then we remove progress
                if (videoItems.size() != 0) {
                    // Dropping the loading row and resetting count lets a later scroll try again.
                    // If the token is still null, that attempt again fetches nothing.
                    videoItems.remove(videoItems.size() - 1);
                    adapter.notifyItemRemoved(videoItems.size());
                    count = 0;
                }
            }
        }

    }

    /**
     * Returns true only when an active network exists that reports itself both connected and
     * available.
     */
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            return false;
        }
        return true;
    }
private void initializeDraggablePanel2(){

}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //when screen rotate w also post this value
        MainActivity.newConfig = newConfig;
        // While the player panel is maximized and visible, rotation only switches fullscreen.
        // Otherwise the list is rebuilt with a new adapter for the new layout.
        if (MainActivity.draggablePanel.isMaximized() && MainActivity.draggablePanel.getVisibility() == View.VISIBLE) {

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && MainActivity.youTubePlayer!=null) {

                MainActivity.youTubePlayer.setFullscreen(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && MainActivity.youTubePlayer!=null) {
                MainActivity.youTubePlayer.setFullscreen(false);

            }

        }else{
            if (videoItems!=null&&videoItems.size()!=0) {
                // The first fully visible position is saved before the adapter is swapped, so the
                // list can scroll back to it afterwards.
                lastFirstVisiblePosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                try {
                    adapter = new RVAdapter(getActivity().getApplicationContext(), videoItems,rv);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                rv.setAdapter(adapter);
                ((LinearLayoutManager) rv.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
                adapter.notifyDataSetChanged();}
        }

    }
    // use for notifaction video choosed from list
    // interface callbac adpter and mainractivity to receive data
    private AdCloseListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // So that our Activity can receive the ad close request, the Activity must
        // implement our communication interface.
        try {
            mCallback = (AdCloseListener) context;
        } catch (ClassCastException e) {
            // Attaching to any context that is not an AdCloseListener fails at once, with a
            // message naming that context.
            throw new ClassCastException(context.toString() + " must implement AdCloseListener");
        }
    }

    @Override
    public void onDetach() {
        mCallback = null; // We no longer need to keep the callback, so null it out
        super.onDetach();
    }

}

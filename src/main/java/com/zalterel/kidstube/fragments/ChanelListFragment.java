/*
 * Shows a paged list of channels in a RecyclerView and opens a channel's videos on click.
 * onCreateView checks connectivity and runs Mostpopular, which fetches the first page through
 * popularVideos.searchChannel, using the page token and category read from MainActivity's static
 * state, then builds a CRVAdapter. For every loaded item, update starts an UpdateItemsTask that
 * fills in its video count and subscribers and refreshes that row. When the adapter asks for more,
 * a null loading row is appended and MostpopularNext swaps it for the next page. The static
 * videoItems list and the count flag are shared by all of these steps.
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
import android.widget.ImageButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.adapters.CRVAdapter;
import com.zalterel.kidstube.common.ItemClickSupport;
import com.zalterel.kidstube.common.MarginDecoration;
import com.zalterel.kidstube.common.MyPlaybackEventListener;
import com.zalterel.kidstube.common.MyPlayerStateChangeListener;
import com.zalterel.kidstube.common.RecyclerItemClickListener;
import com.zalterel.kidstube.common.popularVideos;
import com.zalterel.kidstube.data.CategoryItem;
import com.zalterel.kidstube.utills.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The item-click and spinner callbacks declared here have empty bodies; row clicks are handled by
 * the ItemClickSupport listener set in onCreateView.
 */
public class ChanelListFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private RecyclerView rv;

    MainActivity mActivity = new MainActivity();
    int counter = 0;
    /**
     * Static and shared by the tasks below. A null entry is the loading row. Mostpopular replaces
     * the whole list, MostpopularNext appends to it, and UpdateItemsTask edits entries from a
     * background thread.
     */
    private static ArrayList<CategoryItem> videoItems;
    /**
     * Holds the most recently fetched page until onPostExecute appends it to videoItems.
     */
    private static ArrayList<CategoryItem> videoItemsnext;
    public static String nextPageToken = null;
    public static int totalpages = 0;
    private popularVideos mpopular;
    /**
     * 0 means no page fetch is pending; 1 means a loading row was added and a MostpopularNext task
     * is running.
     */
    static int count = 0;

    /**
     * Records the first fully visible row so the list can scroll back there after its adapter is
     * rebuilt on rotation.
     */
    static int lastFirstVisiblePosition = 0;
    FragmentManager manager;
    ProgressDialog progressDialog;
    Activity mactivity;
    private View view;
    private GoogleApiClient client;

    private static String VIDEO_ID = MainActivity.getVideoId();
    private static int height = 0;
    private YouTubePlayerSupportFragment youtubeFragment;

    /**
     * Listener for player state changes
     */
    private MyPlayerStateChangeListener myPlayerStateChangeListener;

    /**
     * Listener for playback events
     */
    private MyPlaybackEventListener myPlaybackEventListener;

    CRVAdapter adapter;

    protected Handler handler;

    DetailFragment detailFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mactivity = getActivity();
        // Created while onCreateView runs on the main thread, so the delayed setLoaded calls
        // posted to it run there too.
        handler = new Handler();

        mpopular = new popularVideos();

        myPlayerStateChangeListener = new MyPlayerStateChangeListener();
        myPlaybackEventListener = new MyPlaybackEventListener();

        view = inflater.inflate(R.layout.fragment_channel_list,container,false);
        // Starts empty; Mostpopular sets it to null while it fetches, which the click handler
        // checks for.
        videoItems = new ArrayList<CategoryItem>();
        rv=(RecyclerView)view.findViewById(R.id.rv);
        rv.addItemDecoration(new MarginDecoration(getActivity().getApplicationContext()));
        rv.setHasFixedSize(true);
        // When offline, the error message is shown and no fetch starts, so the list stays empty
        // until the view is created again.
        if(isOnline()) {
            if(MainActivity.errMsg.getVisibility() == View.VISIBLE) {
                MainActivity.errMsg.setVisibility(View.GONE);
            }
            new Mostpopular().execute();
        } else {
            MainActivity.errMsg.setVisibility(View.VISIBLE);
        }

        Log.d("sa","ad");
        ItemClickSupport.addTo(rv).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The loading row at the end holds no channel.
                if (videoItems != null && videoItems.get(position) == null) {
                    return;
                }
                if (!(v instanceof ImageButton)) {
                    if(videoItems != null) {
                        // The channel id is stored in MainActivity before ChenalFragment is
                        // created, and the transaction goes on the back stack as "videos" so Back
                        // returns to this list.
                        MainActivity.setChannelid(videoItems.get(position).getId());
                    }
                    ChenalFragment cfrag = new ChenalFragment();
                    MainActivity.manager.beginTransaction().replace(R.id.root_frame, cfrag).addToBackStack("videos").commit();
                }
            }
        });

        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Starts an update task for each item from start (inclusive) to end (exclusive)
     * to load its video count and subscribers.
     *
     * @param start
     * @param end
     */
    public void update(int start, int end) {
        // Starts one task per position. For example, update(20, 30) starts ten tasks, each loading
        // one row's details and refreshing only that row.
        for(int i = start; i < end; i++) {
            new UpdateItemsTask().execute(i);
        }
    }

    /**
     * Loads the video count and subscribers of the item at the given position
     * @param id
     * @throws IOException
     */
    public void updateitems(int id) throws IOException {
        // Copies video count and subscribers onto the item object already in the list. The size is
        // checked again before set, because the list can shrink during the network call.
        CategoryItem chennalItem = new CategoryItem();
        if(videoItems.size()>id) {
            chennalItem = videoItems.get(id);
            HashMap<String, String> value = new HashMap<String, String>();
            // Only the channel id varies between requests; the language is fixed to "en".
            value.put("language", "en");
            value.put("id", videoItems.get(id).getId());

            CategoryItem mv = mpopular.getChennal(value);
            if (mv != null) {
                chennalItem.setVideoCount(mv.getVideoCount());
                chennalItem.setSubscribers(mv.getSubscribers());
                if (videoItems.size() > id) {
                    videoItems.set(id, chennalItem);
                }
            }
        }
    }

    /**
     * Keeps the position in a field during doInBackground so onPostExecute can refresh just that
     * row on the main thread.
     */
    private class UpdateItemsTask extends AsyncTask<Integer, Void, Void> {

        private int id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... param) {
            id = param[0];
            try {
                updateitems(id);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            adapter.notifyItemChanged(id);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stores the new configuration in MainActivity. While the player panel is maximized and
        // visible, rotation only toggles fullscreen. Otherwise the adapter is rebuilt over the
        // same list and the list scrolls back to the saved row.
        super.onConfigurationChanged(newConfig);
        MainActivity.newConfig = newConfig;
        if(MainActivity.draggablePanel.isMaximized() && MainActivity.draggablePanel.getVisibility() == View.VISIBLE) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (MainActivity.youTubePlayer != null) {
                    MainActivity.youTubePlayer.setFullscreen(true);
                }

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (MainActivity.youTubePlayer != null) {
                    MainActivity.youTubePlayer.setFullscreen(false);
                }

            }
        } else {
            if(videoItems != null && videoItems.size() != 0) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                lastFirstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                adapter = new CRVAdapter(getActivity().getApplicationContext(), videoItems, rv, 2);
                rv.setAdapter(adapter);
                ((LinearLayoutManager) rv.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * This class calls next page of the results and updates existing one
     */
    private class MostpopularNext extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Cleared first, so a failed or empty fetch reaches the else branch of onPostExecute.
            videoItemsnext = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> value = new HashMap<String, String>();
            value.put("language", "en");
            value.put("nextPageToken", MainActivity.getNextPageTokenC());
            value.put("cat_id", MainActivity.getGuideCatid());

            // The page token and category come from MainActivity's static getters, with the query
            // text "kids ".
            videoItemsnext = mpopular.searchChannel(value, "kids ");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(videoItemsnext != null && videoItemsnext.size() != 0) {
                if (videoItemsnext.size() != 0) {
                    if(videoItems != null) {
                        if (videoItems.size() != 0) {
                            // Removes the null loading row, which is last. With 21 entries, index
                            // 20 is removed and notifyItemRemoved(20) uses the new size, which
                            // equals the old last index.
                            videoItems.remove(videoItems.size() - 1);
                            adapter.notifyItemRemoved(videoItems.size());
                        }
                        int start = videoItems.size();
                        int end = start + videoItemsnext.size();

                        int j = 0;
                        // Runs once per fetched item. Starting from 20 items with a page of 10, it
                        // adds indexes 20 to 29 and notifies each, then update(20, 30) loads their
                        // details.
                        for (int i = start + 1; i <= end; i++) {
                            if (j < videoItemsnext.size()) {
                                videoItems.add(videoItemsnext.get(j));
                            }
                            adapter.notifyItemInserted(videoItems.size() - 1);
                            j++;
                        }
                        update(start, videoItems.size());
                        // Clearing the flag lets the next load-more request add a loading row and
                        // start another fetch.
                        count = 0;
                    }
                }
                // The listener is set again on every page with the same behaviour as the first
                // one.
                adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // After the last page there is no next token: the list ends there.
                        if (MainActivity.getNextPageTokenC() == null) {
                            return;
                        }
                        // count acts as a flag, so only one null loading row and one fetch are
                        // started until a page arrives.
                        if(count == 0) {

                            //add null , so the adapter will check view_type and show progress bar at bottom
                            videoItems.add(null);
                            adapter.notifyItemInserted(videoItems.size() - 1);
                            count = 1;
                            new MostpopularNext().execute();
                        }
                        // Re-enables the adapter's load-more trigger one second later, whether or
                        // not this call started a fetch.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setLoaded();

                            }
                        }, 1000);
                    }
                });
            } else {
                // On a failed fetch or an empty page the loading row is removed and count reset, so
                // the next load-more adds one again; the listener set earlier stays.
                videoItems.remove(videoItems.size() - 1);
                adapter.notifyItemRemoved(videoItems.size());
                count = 0;
            }
        }
    }

    /**
     * This class loads channels from server and assigns them to the adapter
     */
    private class Mostpopular extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Clears the page token and maximum result count so the request fetches the first
            // page. MainActivity.counter keeps the progress dialog from being shown twice.
            MainActivity.setNextPageTokenC(null);
            MainActivity.setMaxResult(0);
            if(!MainActivity.progressDialog.isShowing() && MainActivity.counter != 1) {
                MainActivity.progressDialog.show();
                MainActivity.counter = 1;
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Null during the fetch, so the click handler skips its lookup.
            videoItems = null;
            HashMap<String, String> value = new HashMap<String, String>();
            value.put("language", "en");
            value.put("nextPageToken", MainActivity.getNextPageTokenC());
            value.put("cat_id", MainActivity.getGuideCatid());

            videoItems = mpopular.searchChannel(value, "kids ");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(videoItems != null) {
                if(videoItems.size() != 0 ) {
                    // No adapter is built when the fragment is detached; if adapter is still null
                    // from earlier, the rest of this branch is skipped.
                    if(getActivity() != null) {
                        adapter = new CRVAdapter(getActivity().getApplicationContext(), videoItems, rv, 2);
                    }
                    if(adapter != null) {
                        rv.setAdapter(adapter);
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Loads counts and subscribers for every row of the first page, one task
                        // per row.
                        update(0, videoItems.size());

                        // Resetting the counter allows the next Mostpopular run to show the dialog
                        // again.
                        MainActivity.counter = 0;
                        if(getActivity() != null) {
                            if (MainActivity.progressDialog.isShowing()) {
                                MainActivity.progressDialog.dismiss();
                            }
                        }

                        // Stops at the last page, when the token is null; otherwise count allows a
                        // single loading row and fetch at a time.
                        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                if (MainActivity.getNextPageTokenC() == null) {
                                    return;
                                }
                                if(count == 0) {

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
                    }
                } else {
                    // An empty first page only dismisses the dialog; no adapter or load-more
                    // listener is set.
                    if (MainActivity.progressDialog.isShowing()) {
                        MainActivity.progressDialog.dismiss();
                    }
                }
            } else {
                // A failed fetch leaves videoItems null and only dismisses the dialog.
                if (MainActivity.progressDialog.isShowing()) {
                    MainActivity.progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Returns false when there is no active network or it is not connected or not available;
     * onCreateView uses this to decide whether to fetch.
     */
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            return false;
        }
        return true;
    }
}

/*
 * Shows a scrolling list of kids' videos in a RecyclerView and loads more pages as the user
 * reaches the end. onCreateView starts from the list and page token cached in Constant, builds an
 * RVAdapter over the shared static videoItems list, and registers a load-more listener.
 * MostpopularNext searches for the next page off the UI thread, swaps the trailing null loading
 * row for the new items, then starts one UpdateItemsTask per appended index to fill in likes,
 * dislikes, views and duration. A click on a video hands it to MainActivity's draggable panel and
 * YouTube player, except every third click, which goes to the AdCloseListener host. The page
 * token, progress dialog, counters, player and panel are static fields of MainActivity that this
 * class reads and writes.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.activities.AdCloseListener;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.adapters.RVAdapter;
import com.zalterel.kidstube.common.ItemClickSupport;
import com.zalterel.kidstube.common.MarginDecoration;
import com.zalterel.kidstube.common.MyPlaybackEventListener;
import com.zalterel.kidstube.common.MyPlayerStateChangeListener;
import com.zalterel.kidstube.common.RecyclerItemClickListener;
import com.zalterel.kidstube.common.Utills;
import com.zalterel.kidstube.common.popularVideos;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.utills.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragement extends Fragment implements RecyclerItemClickListener.OnItemClickListener, AdapterView.OnItemSelectedListener {
    RVAdapter adapter;
    Activity mactivity;
    int counter = 0;
    protected Handler handler;
    /**
     * Holds VideoItem entries, NativeExpressAdView slots and, while a page is loading, one
     * trailing null loading row; it is static, so background tasks and every instance of this
     * fragment share the same list.
     */
    private static ArrayList<Object> videoItems;
    /**
     * Buffer for one fetched page, written in MostpopularNext.doInBackground and read in its
     * onPostExecute on the UI thread.
     */
    private static ArrayList<Object> videoItemsnext;
    private RecyclerView rv;
    private View view;
    private popularVideos mpopulare;
    private AdCloseListener mCallback;
    ProgressDialog progressDialog;
    public static String nextPageToken = null;
    /**
     * Saved in onConfigurationChanged before the adapter is rebuilt, then used to scroll the new
     * adapter back to the same row.
     */
    static int lastFirstVisiblePosition = 0;
    public static int totalpages = 0;
    /**
     * 0 when no page fetch is pending; 1 from the moment the null loading row is added until
     * MostpopularNext.onPostExecute appends a page or removes that row.
     */
    static int count = 0;
    private MyPlayerStateChangeListener myPlayerStateChangeListener;
    private MyPlaybackEventListener myPlaybackEventListener;
    /**
     * Copied from MainActivity when the class loads and again on each directly played click, just
     * before initializePlayer loads it.
     */
    private static String VIDEO_ID = MainActivity.getVideoId();
    FragmentManager manager;
    DetailFragment detailFragment;
    private GoogleApiClient client;
    private static int height = 0;
    MainActivity mActivity = new MainActivity();
    private YouTubePlayerSupportFragment youtubeFragment;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mactivity = getActivity();
        handler = new Handler();

        mpopulare = new popularVideos();
        myPlayerStateChangeListener = new MyPlayerStateChangeListener();
        myPlaybackEventListener = new MyPlaybackEventListener();
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // A fresh empty list is set first, so the click handler and onConfigurationChanged see an
        // empty list when no usable cache exists.
        videoItems = new ArrayList<>();
        rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.addItemDecoration(new MarginDecoration(getActivity().getApplicationContext()));
        rv.setHasFixedSize(true);
        // The list is shown only when the device is online and the cache has more than one entry;
        // in every other case MainActivity's error message is made visible and no adapter is set
        // (a cache holding exactly one entry counts as empty).
        if (isOnline()) {
            if (MainActivity.errMsg.getVisibility() == View.VISIBLE) {
                MainActivity.errMsg.setVisibility(View.GONE);
            }
            if(Constant.getVideoList()!=null && Constant.getVideoList().size()>1) {
                videoItems = Constant.getVideoList();




                try {
                    adapter = new RVAdapter(getActivity().getApplicationContext(), videoItems, rv);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                rv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // MainActivity.counter is 1 only after Mostpopular.onPreExecute has shown the
                // shared progress dialog, so the dialog is dismissed only when this class opened
                // it.
                if (MainActivity.counter == 1) {
                    MainActivity.progressDialog.dismiss();
                }

                // This listener belongs to the adapter built from the cache; MostpopularNext
                // installs an equivalent one after each page it appends.
                adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // After the last page there is no next token: the list ends there.
                        if (MainActivity.getNextPageToken() == null) {
                            return;
                        }
                        // count is 1 while a null loading row sits at the end of the list.
                        // Repeated scroll-to-end events therefore add only one placeholder and
                        // start only one fetch.
                        if (count == 0) {
                            videoItems.add(null);
                            adapter.notifyItemInserted(videoItems.size() - 1);
                            count = 1;
                            new MostpopularNext().execute();
                        }
                        // adapter.setLoaded() is called one second after every load-more event,
                        // whether or not a fetch was started; the count flag, not this delay,
                        // stops duplicate fetches.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setLoaded();
                            }
                        }, 1000);
                    }
                });

                // Three seconds later the counter is cleared, so a later Mostpopular run may show
                // the progress dialog again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.counter = 0;
                    }
                }, 3000);
                // The token stored with the cached list becomes MainActivity's current token,
                // which is what MostpopularNext sends with its next search.
                MainActivity.setNextPageToken(Constant.getNextPageToken());
            }else{
                MainActivity.errMsg.setVisibility(View.VISIBLE);
            }
        } else {
            MainActivity.errMsg.setVisibility(View.VISIBLE);
        }
        Log.d("sa", "ad");

        ItemClickSupport.addTo(rv).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The loading row and ad slots hold no video.
                if (videoItems != null && !(videoItems.get(position) instanceof VideoItem)) {
                    return;
                }
                if (videoItems != null) {
                    MainActivity.setVideoId(((VideoItem) videoItems.get(position)).getId());
                }
                // videocounter is a shared static that counts video clicks: clicks 1 and 2 play at
                // once, click 3 (3 % 3 == 0) is passed to mCallback.onAdClosed with its item, and
                // click 4 plays at once again.
                MainActivity.videocounter++;
                // Every third click goes through the ad callback instead of playing directly
                if (MainActivity.videocounter % 3 == 0) {
                    if (mCallback != null) {
                        mCallback.onAdClosed(((VideoItem) videoItems.get(position)));
                    }
                } else {

                    // VIDEO_ID must be refreshed before initializePlayer, which loads VIDEO_ID.
                    // The panel is shown and maximized and the details are filled in every time,
                    // but the video itself is loaded only when MainActivity.playerstuts is true.
                    VIDEO_ID = MainActivity.getVideoId();
                    MainActivity.hide();
                    MainActivity.draggablePanel.setVisibility(View.VISIBLE);
                    MainActivity.draggablePanel.maximize();
                    MainActivity.detailFragment.showdetails(VIDEO_ID, "1", ((VideoItem) videoItems.get(position)));
                    if (MainActivity.playerstuts) {

                        initializePlayer();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Does nothing while MainActivity.youTubePlayer is null; otherwise loads VIDEO_ID, starts
     * playback and sets MainActivity.status to true after both calls.
     */
    private void initializePlayer() {

        if (MainActivity.youTubePlayer != null) {

            // In landscape the player goes fullscreen before the video loads.
            if (MainActivity.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                MainActivity.youTubePlayer.setFullscreen(true);
            }
            MainActivity.youTubePlayer.loadVideo(VIDEO_ID);
            MainActivity.youTubePlayer.play();

            MainActivity.status = true;
        }
    }


    /**
     * This RecyclerItemClickListener callback and the two spinner callbacks below have empty
     * bodies; row clicks are handled by the ItemClickSupport listener set in onCreateView.
     */
    @Override
    public void onItemClick(View view, int position) {


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    private void initializeDraggablePanel2() {

    }

    /**
     * The host context must implement AdCloseListener. If it does not, a ClassCastException naming
     * the context is thrown while the fragment attaches, rather than at the first ad click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {

            mCallback = (AdCloseListener) context;
        } catch (ClassCastException e) {

            throw new ClassCastException(context.toString()

                    + " must implement AdCloseListener");
        }

    }

    @Override
    public void onDetach() {
        // Cleared so that a detached fragment skips the ad callback; the click handler checks
        // mCallback for null before using it.
        mCallback = null;
        super.onDetach();
    }

    /**
     * Runs in a fixed order: resize the draggable panel for the new orientation, rebuild the list
     * adapter, update the fullscreen window flags before Jelly Bean, store the new screen size in
     * MainActivity, and finally restore the panel state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MainActivity.newConfig = newConfig;
        // With the panel maximized and visible, landscape sets its top view height to the screen
        // width in pixels (a 1920-pixel-wide screen gives a top view 1920 pixels high) and enters
        // fullscreen; portrait restores R.dimen.top_fragment_height and leaves fullscreen.
        if (MainActivity.draggablePanel.isMaximized() && (MainActivity.draggablePanel.getVisibility() == View.VISIBLE)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics dm1 = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);
                int width = dm1.widthPixels;

                int height = dm1.heightPixels;
                MainActivity.draggablePanel.setTopViewHeight(width);
                if (MainActivity.youTubePlayer != null) {
                    MainActivity.fullscreen = true;
                    MainActivity.youTubePlayer.setFullscreen(true);
                }

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                DisplayMetrics dm1 = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);
                int width = dm1.widthPixels;
                int height = dm1.heightPixels;

                MainActivity.draggablePanel.setTopViewHeight(getActivity().getResources().getDimensionPixelSize
                        (R.dimen.top_fragment_height));
                if (MainActivity.youTubePlayer != null) {
                    MainActivity.fullscreen = false;
                    MainActivity.youTubePlayer.setFullscreen(false);
                }
            }
        } else if (MainActivity.draggablePanel.isMinimized() && (MainActivity.draggablePanel.getVisibility() == View.VISIBLE)) {

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics dm1 = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);
                int width = dm1.widthPixels;

                int height = dm1.heightPixels;
                MainActivity.draggablePanel.setTopViewHeight(width);
                MainActivity.draggablePanel.maximize();
            }
        }

        // The adapter is rebuilt over the same list so that rows are inflated for the new
        // configuration. The first fully visible position is read before the swap and scrolled
        // back to afterwards.
        if (videoItems != null && videoItems.size() != 0) {
            HomeFragement.lastFirstVisiblePosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

            try {
                adapter = new RVAdapter(getActivity().getApplicationContext(), videoItems, rv);
            } catch (IOException e) {
                e.printStackTrace();
            }
            rv.setAdapter(adapter);
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
            adapter.notifyDataSetChanged();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Pre-Jelly Bean devices need the fullscreen flags updated explicitly
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // Screen size in pixels as measured after the change; MainActivity.width and height are
        // set before recoverDraggablePanelState runs.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dwidth = displayMetrics.widthPixels;
        int dheight = displayMetrics.heightPixels;
        MainActivity.width = dwidth;
        MainActivity.height = dheight;

        MainActivity.recoverDraggablePanelState(MainActivity.state);
    }

    /**
     * Starts one UpdateItemsTask per index from itemsbefore up to, but not including, noitems; for
     * example, update(20, 30) starts ten tasks, for indices 20 to 29.
     */
    public void update(int itemsbefore, int noitems) {


        for (int i = itemsbefore; i < noitems; i++) {
            new UpdateItemsTask().execute(i);

        }

    }

    /**
     * Runs on a background thread. Ad slots are skipped; for a video, getVideo is queried with
     * language "en" and the item's id, and dislikes, likes, view count and duration are copied
     * into the existing VideoItem, which is written back at the same index. A null result leaves
     * the item unchanged, and an IOException is only printed.
     */
    public void updateitems(int i) throws IOException {
        VideoItem videoItem = new VideoItem();
        if (!(videoItems.get(i) instanceof NativeExpressAdView)) {
            videoItem = (VideoItem) videoItems.get(i);
            HashMap<String, String> value = new HashMap<>();
            value.put("language", "en");
            value.put("id", ((VideoItem) videoItems.get(i)).getId());
            try {
                VideoItem mv = mpopulare.getVideo(value);


                if (mv != null) {
                    videoItem.setDislikes(mv.getDislikes());
                    videoItem.setLikes(mv.getLikes());
                    videoItem.setViewCount(mv.getViewCount());
                    videoItem.setDuration(mv.getDuration());
                    videoItems.set(i, videoItem);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True only when an active network exists and reports itself both connected and available;
     * with no active network, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
    }

    /**
     * Loads the first page through getVideoLocalization and replaces both the list and its adapter
     * with the result, showing the shared progress dialog while it works.
     */
    private class Mostpopular extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // The dialog is shown only if it is not already up and no other load has claimed it;
            // counter = 1 tells onPostExecute that this task owns the dialog.
            if (!MainActivity.progressDialog.isShowing() && MainActivity.counter != 1) {

                MainActivity.progressDialog.show();
                MainActivity.counter = 1;
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Nulled before the request, so a request that throws IOException leaves videoItems
            // null and onPostExecute builds no adapter.
            videoItems = null;
            try {

                HashMap<String, String> value = new HashMap<>();
                value.put("language", "en");
                value.put("nextPageToken", MainActivity.getNextPageToken());
                videoItems = mpopulare.getVideoLocalization(value);

            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only a non-null, non-empty result replaces the adapter; the three-second counter
            // reset below runs in every case.
            if (videoItems != null) {
                if (videoItems.size() != 0) {
                    try {
                        adapter = new RVAdapter(getActivity().getApplicationContext(), videoItems, rv);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    rv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    if (MainActivity.counter == 1) {
                        MainActivity.progressDialog.dismiss();
                    }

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
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.counter = 0;
                }
            }, 3000);
        }
    }

    /**
     * Fetches the next page of the "most popular videos for kids" search, using MainActivity's
     * current token and video id, and appends it to videoItems.
     */
    private class MostpopularNext extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared on the UI thread, so a search skipped for lack of a token reads as an empty
            // result in onPostExecute.
            videoItemsnext = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HashMap<String, String> value = new HashMap<>();
            value.put("language", "en");
            value.put("nextPageToken", MainActivity.getNextPageToken());
            value.put("v_id", MainActivity.getVideoId());
            // channel_id is sent as a null value, which HashMap accepts.
            value.put("channel_id", null);
            // Past the last page there is no token, and a search without one would fetch the
            // first page again.
            if (MainActivity.getNextPageToken() != null)
                videoItemsnext = mpopulare.search(value, "most popular videos for kids");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (videoItemsnext != null && videoItemsnext.size() != 0) {


                if (videoItemsnext.size() != 0) {
                    if (videoItems != null) {
                        // Remove the loading placeholder before appending the next page
                        if (videoItems.size() != 0) {
                            // After removing the last element, size() equals the removed index: a
                            // list of 21 entries with the loading row at index 20 drops to 20, and
                            // notifyItemRemoved(20) is sent.
                            videoItems.remove(videoItems.size() - 1);
                            adapter.notifyItemRemoved(videoItems.size());
                        }
                        // The loop runs once per fetched item, appending in order and notifying
                        // each insert; for example, start 20 with a page of 10 runs i from 21 to
                        // 30 and fills indices 20 to 29. The j check keeps the loop within the
                        // page.
                        int start = videoItems.size();
                        int end = start + videoItemsnext.size();
                        int j = 0;

                        for (int i = start + 1; i <= end; i++) {
                            if (j != videoItemsnext.size()) {
                                videoItems.add(videoItemsnext.get(j));
                                adapter.notifyItemInserted(videoItems.size() - 1);
                                j++;
                            }
                        }
                        // Details are fetched only for the newly appended range, from start up to
                        // the new size.
                        update(start, videoItems.size());
                        // The cached list's token follows it, so a Home shown again continues
                        // after its last page rather than the launch's first.
                        Constant.setNextPageToken(MainActivity.getNextPageToken());
                        // Cleared only after the page has been appended, which lets the next
                        // load-more event add a loading row and start another fetch.
                        count = 0;
                    }
                }
                // The listener is registered again after every page.
                adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if (MainActivity.getNextPageToken() == null) {
                            return;
                        }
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
            } else if (count == 1) {
                // A failed search or an empty page drops the trailing loading row so it does not
                // stay on screen, and the next scroll to the end adds one again. A fetch asked for
                // while the last page was coming finds no token and no loading row: nothing is
                // removed.
                videoItems.remove(videoItems.size() - 1);
                adapter.notifyItemRemoved(videoItems.size());
                count = 0;
            }
        }
    }


    /**
     * Refreshes the details of one list position in the background, then tells the adapter that
     * this position changed.
     */
    private class UpdateItemsTask extends AsyncTask<Integer, Void, Void> {
        private int id;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Integer... params) {

            // The index is kept in a field because onPostExecute, which runs on the UI thread,
            // needs it to notify the adapter after updateitems finishes.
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
     * Starting at index 9 and stepping by MainActivity.ITEMS_PER_AD, puts a new
     * NativeExpressAdView in each slot: an existing ad is replaced in place, and any other entry
     * gets an ad inserted before it, which shifts later items right. The list size is re-read on
     * every pass, so inserted ads extend the range.
     */
    private void addNativeExpressAds() {
        // Loop through the items array and place a new Native Express ad in every ith position in
        // the items List.
        for (int i = 9; i <= videoItems.size(); i += MainActivity.ITEMS_PER_AD) {
            if (videoItems.get(i) instanceof NativeExpressAdView) {
                final NativeExpressAdView adView = new NativeExpressAdView(getContext());
                videoItems.set(i, adView);
            } else {
                final NativeExpressAdView adView = new NativeExpressAdView(getContext());
                videoItems.add(i, adView);

            }


        }

    }

    /**
     * Posting to rv delays the work until the RecyclerView has been laid out, so the screen
     * metrics used are final.
     */
    private void setUpAndLoadNativeExpressAds(View view) {


        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native Express ad.
        rv.post(new Runnable() {
            @Override
            public void run() {
                NativeExpressAdView adView;
                // We need to find out how much horizontal space is available to display the ad.
                float scale = getContext().getResources().getDisplayMetrics().density;
                // AdSize takes its width and height in dp, so the screen width is converted from
                // pixels; the ad is 8 dp narrower than that and 160 dp high.
                int space = (int)Utills.dpFromPx(getContext(), getContext().getResources().getDisplayMetrics().widthPixels);
                int finalAdWidth = space-8;
                // Visits the same positions that addNativeExpressAds fills (9, 9 + ITEMS_PER_AD,
                // ...) and casts each one, so those positions must already hold ad views. Loading
                // then starts from the first slot.
                for (int i = 9; i <= videoItems.size(); i += MainActivity.ITEMS_PER_AD) {
                      adView = (NativeExpressAdView) videoItems.get(i);
                      AdSize adSize = new AdSize(
                              finalAdWidth,
                             160);
                      adView.setAdSize(adSize);
                      adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                 }
                loadNativeExpressAd(9);
            }
        });


    }

    /**
     * Loads ads one at a time in a chain: whether the ad at index loads or fails, its listener
     * calls this method for index + ITEMS_PER_AD, and the chain stops at the first index at or
     * past the end of the list. An entry that is not an ad view at a visited index throws
     * ClassCastException.
     */
    private void loadNativeExpressAd(final int index) {

        if (index < videoItems.size()) {
            Object item = videoItems.get(index);
            if (!(item instanceof NativeExpressAdView)) {
                throw new ClassCastException("Expected item at index " + index + " to be a Native"

                        + " Express ad.");
            }

            final NativeExpressAdView adView = (NativeExpressAdView) item;
            // The listener must be set before loadAd is called, or the load result would not
            // continue the chain.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // The previous Native Express ad loaded successfully, call this method again to
                    // load the next ad in the items list.
                    loadNativeExpressAd(index + MainActivity.ITEMS_PER_AD);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The previous Native Express ad failed to load. Call this method again to load
                    // the next ad in the items list.
                    Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"

                            + " load the next Native Express ad in the items list.");
                    loadNativeExpressAd(index + MainActivity.ITEMS_PER_AD);
                }
            });

            // Load the Native Express ad.
            adView.loadAd(new AdRequest.Builder().build());
        }
    }


}

/*
 * Runs a keyword search for either videos or channels, chosen by MainActivity.type (0 for videos),
 * and shows the results in one RecyclerView with paging and per-row detail fetches. searchQuery
 * starts Mostpopular, which resets the page tokens, searches off the main thread, installs an
 * RVAdapter or CRVAdapter and registers a load-more listener. Each load-more adds a null footer
 * row and starts MostpopularNext, which swaps the footer for the next page. After every page,
 * UpdateItemsTask or UpdateItemsTask2 fetch stats for each new row and refresh it. The lists, the
 * count flag and most player and panel state sit in static fields shared with MainActivity.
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
import android.support.v4.app.FragmentTransaction;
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
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.activities.AdCloseListener;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.adapters.CRVAdapter;
import com.zalterel.kidstube.adapters.RVAdapter;
import com.zalterel.kidstube.common.ItemClickSupport;
import com.zalterel.kidstube.common.MyPlaybackEventListener;
import com.zalterel.kidstube.common.MyPlayerStateChangeListener;
import com.zalterel.kidstube.common.RecyclerItemClickListener;
import com.zalterel.kidstube.common.Utills;
import com.zalterel.kidstube.common.popularVideos;
import com.zalterel.kidstube.data.CategoryItem;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.utills.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both listener interfaces are implemented with empty bodies; list taps are handled by the
 * ItemClickSupport listener set in onCreateView instead.
 */
public class SearchFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener,
        AdapterView.OnItemSelectedListener {


    /**
     * Read from MainActivity when the class loads and read again on each video tap, before it is
     * passed to showdetails and initializePlayer.
     */
    private static String VIDEO_ID = MainActivity.getVideoId();
    /**
     * Row at the top of the list when the configuration changes; onConfigurationChanged scrolls
     * back to it after rebuilding the adapter.
     */
    static int lastFirstVisiblePosition = 0;
    public static String nextPageToken = null;
    public static int totalpages = 0;
    /**
     * Load-more guard shared by every instance: set to 1 when a footer row is added and
     * MostpopularNext is started, and set back to 0 when MostpopularNext merges a page or removes
     * the footer.
     */
    static int count = 0;
    /**
     * Set to 1 when Mostpopular shows the shared progress dialog; Mostpopular.onPostExecute
     * dismisses the dialog only when it is 1.
     */
    int counter = 0;
    /**
     * Created in onCreateView on the main thread; load-more callbacks post their delayed setLoaded
     * calls through it.
     */
    protected Handler handler;
    ProgressDialog progressDialog;
    FragmentManager manager;
    DetailFragment detailFragment;
    MainActivity mActivity = new MainActivity();
    Activity mactivity;
    RVAdapter adapter;
    private GoogleApiClient client;
    private YouTubePlayerSupportFragment youtubeFragment;
    /**
     * Rows of the video search: VideoItem entries, a null at the end while a page loads, and
     * possibly NativeExpressAdView entries, hence the Object type. Static, so every instance
     * shares it, and null while channel results are shown.
     */
    private static ArrayList<Object> videoItems;

    /**
     * Page fetched by MostpopularNext; cleared in its onPreExecute so a skipped or failed fetch is
     * not mistaken for the previous page.
     */
    private static ArrayList<Object> videoItemsnext;
    /**
     * Rows of the channel search, with the same null footer row while a page loads; null while
     * video results are shown.
     */
    private ArrayList<CategoryItem> categoryItems;
    private ArrayList<CategoryItem> categoryItemsnext;
    private Context mContext;
    private RecyclerView rv;
    /**
     * Search client made anew by each Mostpopular run and reused by MostpopularNext and the
     * per-row update tasks, so those depend on a search having run first.
     */
    private popularVideos mpopular;
    private static int height = 0;
    private MyPlayerStateChangeListener myPlayerStateChangeListener;
    private MyPlaybackEventListener myPlaybackEventListener;
    private View view;
    private CRVAdapter Cadapter;
    /**
     * Host activity, cast in onAttach and cleared in onDetach; every third video tap hands the
     * tapped item to it.
     */
    private AdCloseListener mCallback;



    /**
     * Inflates the list, sets its layout manager, shows or hides the offline message and installs
     * tap handling; the search itself starts only through searchQuery.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        mactivity = getActivity();
        handler = new Handler();
        mContext = getActivity().getApplicationContext();
        myPlayerStateChangeListener = new MyPlayerStateChangeListener();
        myPlaybackEventListener = new MyPlaybackEventListener();
        this.view = inflater.inflate(R.layout.fragment_home, container, false);
        // A fresh empty list, so a tap or a configuration change before any search sees zero rows
        // rather than null.
        videoItems = new ArrayList<>();
        rv = (RecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        // Hides MainActivity's error message when a connected network exists and shows it when
        // none does.
        if (isOnline()) {
            if (MainActivity.errMsg.getVisibility() == View.VISIBLE)
                MainActivity.errMsg.setVisibility(View.GONE);
        } else
            MainActivity.errMsg.setVisibility(View.VISIBLE);

        Log.d("sa", "ad");
        // The branch is picked by MainActivity.type at tap time, so the list read must be the one
        // loaded for that mode.
        ItemClickSupport.addTo(rv).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        if (MainActivity.type == 0) {
                            // The loading row at the end holds no video.
                            if (videoItems != null && videoItems.get(position) == null) {
                                return;
                            }
                            if (videoItems != null)
                                MainActivity.setVideoId(((VideoItem) videoItems.get(position)).getId());
                            // Counts every opened video; the value after the increment picks the
                            // route. Example: going from 2 to 3 gives 3 % 3 == 0, so the host
                            // receives the item and the panel is not opened here.
                            MainActivity.videocounter++;
                            if (MainActivity.videocounter % 3 == 0) {
                                if (mCallback != null) {
                                    mCallback.onAdClosed(((VideoItem) videoItems.get(position)));
                                }
                            } else {

                                // Read back from MainActivity because setVideoId just changed it
                                // there.
                                VIDEO_ID = MainActivity.getVideoId();
                                MainActivity.hide();

                                // The panel is shown and maximized before showdetails fills it;
                                // playback is started only when MainActivity.playerstuts is set.
                                MainActivity.draggablePanel.setVisibility(View.VISIBLE);
                                MainActivity.draggablePanel.maximize();
                                MainActivity.detailFragment.showdetails(VIDEO_ID, "1", ((VideoItem) videoItems.get(position)));
                                if (MainActivity.playerstuts) {
                                    initializePlayer();
                                }
                            }
                        }
                        else {
                            // Same footer check for channel rows: the trailing null row is not a
                            // channel.
                            if (categoryItems != null && categoryItems.get(position) == null) {
                                return;
                            }
                            MainActivity.clickd = 3;
                            // The channel id is stored in MainActivity before the new fragment is
                            // added.
                            if (categoryItems != null && categoryItems.size() > 0)
                                MainActivity.setChannel_id(categoryItems.get(position).getId());
                             MainActivity.setSearchvid(true);
                             FragmentTransaction fragmentTransaction = MainActivity.manager.beginTransaction();
                             // The list is hidden without removing it or its adapter while the
                             // channel fragment is added to search_container.
                             rv.setVisibility(View.INVISIBLE);
                             fragmentTransaction.add(R.id.search_container, new ChannelSearchFragment());
                            // Named back-stack entry, so Back removes the channel fragment again.
                            fragmentTransaction.addToBackStack("channel1");
                            fragmentTransaction.commit();
                        }
                    }
                }
        );

        return view;
    }


    /**
     * Fails at attach time when the host does not implement AdCloseListener, rethrowing with the
     * host's toString in the message.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mCallback = (AdCloseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AdCloseListener");
        }
    }

    @Override
    public void onDetach() {
        mCallback = null; // => avoid leaking
        super.onDetach();
    }


    /**
     * Starts VIDEO_ID in MainActivity's shared player, fullscreen when the last recorded
     * configuration was landscape; does nothing when no player exists yet.
     */
    private void initializePlayer() {

        if (MainActivity.youTubePlayer != null) {
            if (MainActivity.newConfig != null && MainActivity.newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                MainActivity.youTubePlayer.setFullscreen(true);
            }
           MainActivity.youTubePlayer.loadVideo(VIDEO_ID);
            MainActivity.youTubePlayer.play();
            MainActivity.status = true;
        }

    }


    /**
     * Empty; taps arrive through ItemClickSupport instead.
     */
    @Override
    public void onItemClick(View view, int position) {

    }


    /**
     * Starts a new search on MainActivity.keyword from the first page; the mode is read from
     * MainActivity.type while the task runs.
     */
    public void searchQuery() {
        new Mostpopular().execute();
    }

    /**
     * Starts one UpdateItemsTask per index in [start, end). Example: update(20, 40) starts 20
     * tasks, one for each of rows 20 to 39, each redrawing its own row when done.
     */
    public void update(int start, int end) {
        for (int i = start; i < end; i++) {
            new UpdateItemsTask().execute(i);
        }
    }

    /**
     * Runs on a background thread from UpdateItemsTask. Fetches the full record for the row's id
     * and copies dislikes, likes, view count and duration onto the stored VideoItem, so the list
     * keeps the same object; ad rows are skipped, and a null result or an IOException leaves the
     * row as it was.
     */
    public void updateitems(int id) throws IOException {
        VideoItem videoItem = new VideoItem();
        if (!(videoItems.get(id) instanceof NativeExpressAdView)) {
            videoItem = (VideoItem) videoItems.get(id);
            HashMap<String, String> value = new HashMap<>();
            value.put("language", "en");
            value.put("id", ((VideoItem) videoItems.get(id)).getId());
            try {
                VideoItem mv = mpopular.getVideo(value);
                if (mv != null) {
                    videoItem.setDislikes(mv.getDislikes());
                    videoItem.setLikes(mv.getLikes());
                    videoItem.setViewCount(mv.getViewCount());
                    videoItem.setDuration(mv.getDuration());
                    videoItems.set(id, videoItem);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Channel counterpart of update: one UpdateItemsTask2 per index in [start, end).
     */
    public void update2(int start, int end) {
        for (int i = start; i < end; i++) {
            new UpdateItemsTask2().execute(i);
        }
    }

    /**
     * Background step for a channel row: copies video count and subscribers from getChennal's
     * result onto the stored CategoryItem; a null result or an IOException leaves it unchanged,
     * and there is no ad check here.
     */
    public void updateitems2(int id) throws IOException {
        CategoryItem chennalItem = new CategoryItem();
        chennalItem = categoryItems.get(id);
        HashMap<String, String> value = new HashMap<>();
        value.put("language", "en");
        value.put("id", categoryItems.get(id).getId());
        try {
            CategoryItem mv = mpopular.getChennal(value);
            if (mv != null) {
                chennalItem.setVideoCount(mv.getVideoCount());
                chennalItem.setSubscribers(mv.getSubscribers());
                categoryItems.set(id, chennalItem);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the new configuration and screen size in MainActivity, matches the player's
     * fullscreen state to the orientation, then rebuilds the video adapter and returns to the same
     * row.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initializePlayer reads this to decide on fullscreen for the next video started.
        MainActivity.newConfig = newConfig;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        MainActivity.width = displayMetrics.widthPixels;
        MainActivity.height = displayMetrics.heightPixels;
        // Only a visible panel is touched: when maximized, landscape turns fullscreen on and
        // portrait turns it off; when minimized, the same happens if a player exists, otherwise
        // the panel is restored from MainActivity.state.
        if (MainActivity.draggablePanel.isMaximized() && MainActivity.draggablePanel.getVisibility() == View.VISIBLE) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (MainActivity.youTubePlayer != null)
                    MainActivity.youTubePlayer.setFullscreen(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (MainActivity.youTubePlayer != null)
                    MainActivity.youTubePlayer.setFullscreen(false);
            }
        } else if (MainActivity.draggablePanel.isMinimized() && MainActivity.draggablePanel.getVisibility() == View.VISIBLE) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (MainActivity.youTubePlayer != null)
                    MainActivity.youTubePlayer.setFullscreen(true);
                else
                    MainActivity.recoverDraggablePanelState(MainActivity.state);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (MainActivity.youTubePlayer != null)
                    MainActivity.youTubePlayer.setFullscreen(false);
                else
                    MainActivity.recoverDraggablePanelState(MainActivity.state);
            }
        }

        // Channel mode leaves videoItems null and an empty search leaves it empty, so both skip
        // the rebuild.
        if (videoItems == null || videoItems.size() == 0) {

        } else {
            // Taken before the new adapter replaces the old one, then used to scroll back to the
            // same row.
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


        // Below Jelly Bean the window flags are switched directly: fullscreen in landscape,
        // fullscreen cleared otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * True only when an active network exists and reports itself both connected and available; a
     * null NetworkInfo counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Empty; no spinner selection is handled here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Empty, like onItemSelected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Starting at index 9 and stepping by MainActivity.ITEMS_PER_AD, puts a new
     * NativeExpressAdView in each slot: an existing ad view is replaced, while any other row gets
     * one inserted before it, which shifts every later row down by one.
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
     * Posted to the RecyclerView so sizes are set after layout; each ad slot gets the same size
     * and ad unit id, then loading starts at the first slot, index 9.
     */
    private void setUpAndLoadNativeExpressAds(View view) {

        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native Express ad.
        rv.post(new Runnable() {
            @Override
            public void run() {
                final float density = getContext().getResources().getDisplayMetrics().density;

                // Width taken from Utills.dpFromPx of the screen's pixel width, less 4; the size
                // below divides it by density again and subtracts 30, with a fixed height of 160.
                int adWidth = (int) Utills.dpFromPx(getContext(), getContext().getResources().getDisplayMetrics().widthPixels) - 4;


                for (int i = 9; i <= videoItems.size(); i += MainActivity.ITEMS_PER_AD) {
                    final NativeExpressAdView adView = (NativeExpressAdView) videoItems.get(i);
                    AdSize adSize = new AdSize((int) (adWidth / density) - 30, 160);

                    // Set the adSize (width and height) and adUnitId properties on the given adView.
                    adView.setAdSize(adSize);
                    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                }

                // Finally, load the first Native Express ad.
                loadNativeExpressAd(9);
            }
        });
    }

    /**
     * Loads ads one at a time: each ad's listener moves on to index + ITEMS_PER_AD whether its
     * load succeeded or failed, and the chain ends at the first index past the list. Example: from
     * 9 it continues at 9 + ITEMS_PER_AD, then 9 + 2 * ITEMS_PER_AD. A slot holding anything but
     * an ad view ends it with a ClassCastException.
     */
    private void loadNativeExpressAd(final int index) {

        if (index < videoItems.size()) {
            Object item = videoItems.get(index);
            if (!(item instanceof NativeExpressAdView)) {
                throw new ClassCastException("Expected item at index " + index + " to be a Native"
                        + " Express ad.");
            }

            final NativeExpressAdView adView = (NativeExpressAdView) item;

            // Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad
            // to finish loading before loading the next ad in the items list.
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


    /**
     * Fetches the next page for the current mode with the stored page token and merges it into the
     * shown list in place of the null footer row the load-more listener added.
     */
    private class MostpopularNext extends
            AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both are cleared, so onPostExecute sees null for the mode not fetched and for a page
            // skipped for lack of a token.
            videoItemsnext = null;
            categoryItemsnext = null;
        }

        @Override
        protected Void doInBackground(Void... param) {

            HashMap<String, String> value = new HashMap<>();
            value.put("language", "en");
            value.put("cat_id", null);
            if (MainActivity.type == 0) {

                value.put("v_id", MainActivity.getVideoId());
                value.put("nextPageToken", MainActivity.getNextSPageToken());

                // Past the last page there is no token, and a search without one would fetch the
                // first page again.
                if (MainActivity.getNextSPageToken() != null)
                    videoItemsnext = mpopular.search(value, MainActivity.keyword);
            } else {

                value.put("nextPageToken", MainActivity.getNextSPageTokenC());
                value.put("v_id", null);
                if (MainActivity.getNextSPageTokenC() != null)
                    categoryItemsnext = mpopular.searchChannel(value, MainActivity.keyword);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The footer goes first and the page is appended after it, so the new rows follow the
            // last real row directly.
            if (MainActivity.type == 0) {
                if (videoItemsnext != null && videoItemsnext.size() != 0) {
                    if (videoItems != null) {
                        if (videoItems.size() != 0) {
                            videoItems.remove(videoItems.size() - 1);
                            // Reported at the new size, which equals the removed footer's old
                            // index. Example: 21 rows with the footer at 20 leave 20 rows, so row
                            // 20 is reported removed.
                            adapter.notifyItemRemoved(videoItems.size());
                        }
                        // Index of the first appended row, kept for the stats refresh below.
                        int scrollPosition = videoItems.size();
                        int currentSize = scrollPosition;
                        // Takes every entry of the page. With 20 rows left after the footer is
                        // removed and a page of 20, j runs 0 to 19 and the list ends at 40 rows.
                        int nextLimit = currentSize + videoItemsnext.size();

                        for (int i = currentSize + 1, j = 0; i <= nextLimit; i++, j++) {
                            videoItems.add(videoItemsnext.get(j));
                            // Each new row is reported at its own index, the current last one.
                            adapter.notifyItemInserted(videoItems.size() - 1);
                        }
                        // Only the newly added rows, 20 to 39 in that example, are refreshed.
                        update(scrollPosition, videoItems.size());
                        // Lets the next load-more add a footer and start another fetch.
                        count = 0;
                    }

                    // A fresh listener is installed after every merged page, doing the same as the
                    // one Mostpopular set: add a footer, set count and start the next
                    // MostpopularNext.
                    adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Keeps a single footer and a single fetch when load-more fires again
                            // before the page arrives.
                            if (count == 0) {
                                videoItems.add(null);
                                adapter.notifyItemInserted(videoItems.size() - 1);
                                count = 1;
                                new MostpopularNext().execute();
                            }

                            // Runs on every load-more call, whether or not a fetch was started,
                            // releasing the adapter through setLoaded one second later.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setLoaded();
                                }
                            }, 1000);
                        }
                    });
                } else
                    if (videoItems.size() != 0) {
                        // No page, or an empty one, came back, so the footer is removed so that it
                        // does not stay at the end of the list, and the next load-more adds one
                        // again.
                        videoItems.remove(videoItems.size() - 1);
                        adapter.notifyItemRemoved(videoItems.size());
                        count = 0;
                    }
            } else {

                // Channel mode repeats the footer removal, append and stats refresh with
                // categoryItems, Cadapter and update2.
                if (categoryItemsnext != null && categoryItemsnext.size() != 0) {
                    if (categoryItems != null) {
                        if (categoryItems.size() != 0) {
                            categoryItems.remove(categoryItems.size() - 1);
                            Cadapter.notifyItemRemoved(categoryItems.size());
                        }
                        int scrollPosition = categoryItems.size();
                        int currentSize = scrollPosition;
                        // Channel pages are merged whole too. With 30 rows left after the footer
                        // and a page of 15, the list ends at 45 rows.
                        int nextLimit = currentSize + categoryItemsnext.size();

                        for (int i = currentSize + 1, j = 0; i <= nextLimit; i++, j++) {
                            categoryItems.add(categoryItemsnext.get(j));
                            Cadapter.notifyItemInserted(categoryItems.size() - 1);
                        }
                        // Refreshes channel stats only for the appended rows, from scrollPosition
                        // to the new end.
                        update2(scrollPosition, categoryItems.size());
                        count = 0;
                    }

                    // Same load-more behaviour as in video mode, against the channel list and
                    // Cadapter.
                    Cadapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            if (count == 0) {
                                categoryItems.add(null);
                                Cadapter.notifyItemInserted(categoryItems.size() - 1);
                                count = 1;
                                new MostpopularNext().execute();
                            }

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Cadapter.setLoaded();
                                }
                            }, 1000);
                        }
                    });
                } else
                    if (categoryItems.size() != 0) {
                        categoryItems.remove(categoryItems.size() - 1);
                        Cadapter.notifyItemRemoved(categoryItems.size());
                        count = 0;
                    }
            }
        }
    }


    /**
     * Fetches one channel row's stats off the main thread, then on the main thread reports that
     * row changed so Cadapter redraws it.
     */
    private class UpdateItemsTask2 extends AsyncTask<Integer, Void, Void> {
        private int id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Kept in a field because onPostExecute receives no value and needs the row index.
            id = params[0];
            try {
                updateitems2(id);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Cadapter.notifyItemChanged(id);
        }
    }

    /**
     * Video counterpart of UpdateItemsTask2: updateitems runs in the background and
     * adapter.notifyItemChanged follows on the main thread.
     */
    private class UpdateItemsTask extends AsyncTask<Integer, Void, Void> {
        private int id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            id = params[0];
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

    /**
     * Runs a new search from the first page for the current mode and replaces the shown list only
     * when results come back.
     */
    private class Mostpopular extends
            AsyncTask<Void, Void, Void> {
        private ArrayList<Object> videos;
        private ArrayList<CategoryItem> channels;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The video id and both page tokens are cleared so the search starts at the first
            // page; doInBackground then sends these null values.
            MainActivity.setVideoId(null);
            MainActivity.setNextSPageToken(null);
            MainActivity.setNextSPageTokenC(null);

            // The progress dialog is shared through MainActivity and is shown only when it is not
            // already up.
            if (!MainActivity.progressDialog.isShowing()) {
                MainActivity.progressDialog.show();
                counter = 1;
            }

        }

        @Override
        protected Void doInBackground(Void... param) {

            // The results stay in this task until onPostExecute, which makes them the shared
            // lists (the other mode's list cleared) only when it shows them: an empty or failed
            // search leaves the rows on screen and the lists their taps read as they were.

            mpopular = new popularVideos();
            // Request parameters: no channel or category, English, and for videos the video id and
            // page token, both null after onPreExecute; a channel search sends the channel token,
            // also null.
            HashMap<String, String> value = new HashMap<>();
            value.put("channel_id", null);
            value.put("language", "en");
            value.put("cat_id", null);
            if (MainActivity.type == 0) {

                value.put("v_id", MainActivity.getVideoId());
                value.put("nextPageToken", MainActivity.getNextSPageToken());
                videos = mpopular.search(value, MainActivity.keyword);

            } else {

                value.put("nextPageToken", MainActivity.getNextSPageTokenC());
                value.put("v_id", null);
                channels = mpopular.searchChannel(value, MainActivity.keyword);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Each adapter adds its own load-more listener to the list; the last search's must not
            // page this one too.
            rv.clearOnScrollListeners();
            if (MainActivity.type == 0) {
                if (videos != null && videos.size() != 0) {
                    // The results become the shared list and the channel list is dropped, so taps
                    // and update tasks see only this mode.
                    videoItems = videos;
                    categoryItems = null;
                    try {
                        adapter = new RVAdapter(mContext, videoItems, rv);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    rv.setAdapter(adapter);

                    adapter.notifyDataSetChanged();
                    // Starts a stats fetch for every row of the first page.
                    update(0, videoItems.size());

                    // Load-more adds a null footer row and starts MostpopularNext unless count
                    // shows a fetch is already pending.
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

            } else {
                if (channels != null && channels.size() != 0) {
                    categoryItems = channels;
                    videoItems = null;
                    // Channel results get a CRVAdapter on the same RecyclerView, and the shared
                    // video list is dropped.
                    Cadapter = new CRVAdapter(mContext, categoryItems, rv, 2);
                    rv.setAdapter(Cadapter);

                    Cadapter.notifyDataSetChanged();
                    // Starts a stats fetch for every channel row of the first page.
                    update2(0, categoryItems.size());
                    Cadapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {

                            if (count == 0) {
                                categoryItems.add(null);
                                Cadapter.notifyItemInserted(categoryItems.size() - 1);
                                count = 1;
                                new MostpopularNext().execute();
                            }

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Cadapter.setLoaded();
                                }
                            }, 1000);
                        }
                    });
                }
            }
            // The search is done, whether or not anything was found.
            if (counter == 1) {
                MainActivity.progressDialog.dismiss();
            }
            // After 300 ms, a new main-thread Handler hides the keyboard and clears the search
            // box's cursor and suggestion drop-down.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.hideKeyboard(getActivity());

                    MainActivity.searchAutoComplete.setCursorVisible(false);
                    MainActivity.searchAutoComplete.dismissDropDown();
                }
            }, 300);
        }
    }

}

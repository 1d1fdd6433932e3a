/*
 * Shows the user's saved favourites as two lists, videos and channels, inside a view flipper that
 * a two-position segmented switch pages between. The chosen page is kept in the static
 * MainActivity.whichBtn, so a recreated view opens on the same page. Both lists are filled only
 * while the device is online; otherwise MainActivity's shared error message is shown. Tapping a
 * video stores its id in MainActivity, maximizes the draggable player panel and passes the item to
 * the detail fragment, while tapping a channel opens ChenalFragment. Much of the state is static,
 * here and in MainActivity, so it is shared across instances.
 */
package com.zalterel.kidstube.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ViewFlipper;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.adapters.CRVAdapter;
import com.zalterel.kidstube.adapters.FCRVAdapter;
import com.zalterel.kidstube.adapters.FRVAdapter;
import com.zalterel.kidstube.adapters.RVAdapter;
import com.zalterel.kidstube.common.ItemClickSupport;
import com.zalterel.kidstube.common.MarginDecoration;
import com.zalterel.kidstube.common.MyPlaybackEventListener;
import com.zalterel.kidstube.common.MyPlayerStateChangeListener;
import com.zalterel.kidstube.common.RecyclerItemClickListener;
import com.zalterel.kidstube.common.popularVideos;
import com.zalterel.kidstube.data.CategoryItem;
import com.zalterel.kidstube.data.VideoItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The listener methods declared by these interfaces are empty here; list taps are handled by the
 * ItemClickSupport listeners attached in the two init methods.
 */
public class FavouritesFragement extends Fragment implements RecyclerItemClickListener.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private View view;
    /**
     * Application context set in onCreateView and handed to the list adapters.
     */
    private static Context mContext;
    /**
     * Set to an empty list on every onCreateView and replaced by the fetched favourites on each
     * video tap, so onConfigurationChanged rebuilds the video adapter only after at least one tap.
     */
    private static ArrayList<Object> videoItems;
    private static ArrayList<Object> videoItemsnext;
    private static RecyclerView rv, rvC;
    /**
     * First fully visible row, saved just before the video adapter is rebuilt on a configuration
     * change and scrolled back to afterwards.
     */
    static int lastFirstVisiblePosition = 0;
    public static String nextPageToken = null;
    public static int totalpages = 0;
    static int count = 0;
    private SegmentedButtonGroup mSegmentedSwitch;
    private ViewFlipper myViewFlipper;
    private ArrayList<CategoryItem> categoryItems, categoryItemsnext;
    private CRVAdapter Cadapter;
    private Button button;
    private YouTubePlayerSupportFragment youtubeFragment;
    private MyPlayerStateChangeListener myPlayerStateChangeListener;
    private MyPlaybackEventListener myPlaybackEventListener;
    protected Handler handler;
    FragmentManager manager;
    /**
     * Read from MainActivity once, when the class loads, then refreshed on every video tap before
     * initializePlayer reads it.
     */
    private static String VIDEO_ID = MainActivity.getVideoId();
    private Animation slide_in_left, slide_in_right, slide_out_left, slide_out_right;
    private GoogleApiClient client;
    ProgressDialog progressDialog;
    int counter = 0;
    private static int height = 0;

    private popularVideos mpopular;
    MainActivity mActivity = new MainActivity();

    Activity mactivity;
    DetailFragment detailFragment;
    RVAdapter adapter;

    public FavouritesFragement() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favourites, container, false);
        mSegmentedSwitch = (SegmentedButtonGroup) view.findViewById(R.id.fab_group);
        button = (Button) view.findViewById(R.id.button);
        mactivity = getActivity();
        handler = new Handler();
        mContext = getActivity().getApplicationContext();
        myPlayerStateChangeListener = new MyPlayerStateChangeListener();
        myPlaybackEventListener = new MyPlaybackEventListener();
        videoItems = new ArrayList<>();
        myViewFlipper = (ViewFlipper) view.findViewById(R.id.myviewflipper);

        slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
        slide_in_right = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);

        slide_out_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        slide_out_right = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);

        // Restores the switch to the page chosen last time.
        mSegmentedSwitch.setPosition(MainActivity.whichBtn, false);

        // The flipper starts on its first child, so it is advanced once when the saved page is the
        // second one, keeping the flipper in step with the switch.
        if (MainActivity.whichBtn == 1) {
            myViewFlipper.setInAnimation(slide_in_right);
            myViewFlipper.setOutAnimation(slide_out_left);
            myViewFlipper.showNext();
        }


        mSegmentedSwitch.setOnClickedButtonPosition(new SegmentedButtonGroup.OnClickedButtonPosition() {
            @Override
            public void onClickedButtonPosition(int position) {
                // The whichBtn check makes tapping the current page do nothing. For example, with
                // whichBtn at 1, tapping position 1 neither flips nor animates, so the flipper
                // cannot drift out of step with the switch.
                if (position == 1 && MainActivity.whichBtn != position) {
                    MainActivity.whichBtn = 1;
                    myViewFlipper.setInAnimation(slide_in_right);
                    myViewFlipper.setOutAnimation(slide_out_left);
                    myViewFlipper.showNext();
                } else if (position == 0 && MainActivity.whichBtn != position) {
                    MainActivity.whichBtn = 0;
                    myViewFlipper.setInAnimation(slide_in_left);
                    myViewFlipper.setOutAnimation(slide_out_right);
                    myViewFlipper.showPrevious();
                }
            }
        });

        // Both lists must be looked up before the init methods run, because those methods read rv
        // and rvC.
        rv = (RecyclerView) view.findViewById(R.id.rv);
        rvC = (RecyclerView) view.findViewById(R.id.rvc);
        initRecyclerView1();
        initRecyclerView2();
        return view;
    }

    private void initRecyclerView1() {
        rv.addItemDecoration(new MarginDecoration(getActivity().getApplicationContext()));
        rv.setHasFixedSize(true);


        // When offline, no adapter is set and the error message is shown instead, but the tap
        // listener below is still attached.
        if (isOnline()) {
            if (MainActivity.errMsg.getVisibility() == View.VISIBLE) {
                MainActivity.errMsg.setVisibility(View.GONE);
            }

            try {
                // If the adapter constructor throws IOException, the stack trace is printed and
                // mRvAdaptor keeps its previous value, which is then set on the list.
                MainActivity.mRvAdaptor = new FRVAdapter(mContext, Constant.getFavouriteVideos(), rv);

            } catch (IOException e) {
                e.printStackTrace();
            }
            rv.setAdapter(MainActivity.mRvAdaptor);
        } else {
            MainActivity.errMsg.setVisibility(View.VISIBLE);
        }

        Log.d("sa", "ad");

        ItemClickSupport.addTo(rv).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // The favourites are fetched again on every tap, and the tapped position is used
                // as an index into this fresh list.
                videoItems = Constant.getFavouriteVideos();
                // clickd is set only when there are at least two favourites. With exactly one, it
                // keeps whatever value it had.
                if (videoItems != null && videoItems.size() > 1) {
                    MainActivity.clickd = 1;
                }

                MainActivity.setVideoId(((VideoItem) videoItems.get(position)).getId());
                VIDEO_ID = MainActivity.getVideoId();

                // Hides MainActivity's other content, then shows and maximizes the player panel.
                MainActivity.hide();
                MainActivity.draggablePanel.setVisibility(View.VISIBLE);
                MainActivity.draggablePanel.maximize();

                // The video is loaded only when MainActivity's player status flag is set, but the
                // detail view is filled in either way.
                if (MainActivity.playerstuts)
                    initializePlayer();
                MainActivity.detailFragment.showdetails(VIDEO_ID, "1", ((VideoItem) videoItems.get(position)));

            }
        });

    }

    private void initRecyclerView2() {
        rvC.addItemDecoration(new MarginDecoration(getActivity().getApplicationContext()));
        rvC.setHasFixedSize(true);
        if (isOnline()) {
            if (MainActivity.errMsg.getVisibility() == View.VISIBLE) {
                MainActivity.errMsg.setVisibility(View.GONE);
            }

            MainActivity.mCRvAdaptor = new FCRVAdapter(mContext, Constant.getFavouriteChannels(), rvC, 2);
            rvC.setAdapter(MainActivity.mCRvAdaptor);
        } else {
            MainActivity.errMsg.setVisibility(View.VISIBLE);
        }
        Log.d("sa", "ad");

        ItemClickSupport.addTo(rvC).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                categoryItems = Constant.getFavouriteChannels();
                // The clicked channel's id is stored before ChenalFragment opens.
                if (categoryItems != null && categoryItems.size() > 0 && videoItems != null) {
                    MainActivity.setChannelid(categoryItems.get(position).getId());
                }
                // The channel fragment opens even when no id was stored above, in which case
                // MainActivity still holds the previous channel id.
                ChenalFragment fragment2 = new ChenalFragment();
                // Adding to the back stack lets Back return from the channel page to the
                // favourites.
                MainActivity.manager.beginTransaction().replace(R.id.favourite_container, fragment2).addToBackStack("favVideos").commit();

            }
        });
    }

    /**
     * Does nothing while MainActivity has no player. newConfig is only assigned in
     * onConfigurationChanged, so fullscreen is forced here only after a landscape change has been
     * recorded.
     */
    private void initializePlayer() {
        if (MainActivity.youTubePlayer != null) {
            if (MainActivity.newConfig != null)
                if (MainActivity.newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    MainActivity.youTubePlayer.setFullscreen(true);
                }
            MainActivity.youTubePlayer.loadVideo(VIDEO_ID);

                    MainActivity.youTubePlayer.play();
            // Marks playback as started for the rest of the app.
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

    /**
     * Stores the new configuration and screen size in MainActivity's statics so other code sees
     * the current orientation, then matches the player and list to it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainActivity.newConfig = newConfig;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        MainActivity.width = displayMetrics.widthPixels;
        MainActivity.height = displayMetrics.heightPixels;

        // With the panel maximized and visible, fullscreen simply follows orientation. A minimized
        // visible panel does the same when a player exists; without one, the panel is restored
        // from MainActivity's saved state. A hidden panel is left alone.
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
                if (MainActivity.youTubePlayer != null) {
                    MainActivity.youTubePlayer.setFullscreen(true);
                } else {
                    MainActivity.recoverDraggablePanelState(MainActivity.state);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (MainActivity.youTubePlayer != null) {
                    MainActivity.youTubePlayer.setFullscreen(false);
                } else {
                    MainActivity.recoverDraggablePanelState(MainActivity.state);
                }
            }

        }
        // Rebuilds the video list so its rows are laid out for the new screen. The first fully
        // visible position is read first and scrolled back to after the new adapter is set, so the
        // user keeps their place.
        if (videoItems != null && videoItems.size() != 0) {
            lastFirstVisiblePosition = ((LinearLayoutManager) rv.getLayoutManager()).
                    findFirstCompletelyVisibleItemPosition();

            try {
                adapter = new RVAdapter(getActivity().getApplicationContext(), videoItems, rv);
            } catch (IOException e) {
                e.printStackTrace();
            }
            rv.setAdapter(adapter);
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
            adapter.notifyDataSetChanged();
        }

        // Below API 16 the window fullscreen flags are switched by hand. Landscape clears
        // FLAG_FORCE_NOT_FULLSCREEN and adds FLAG_FULLSCREEN, while portrait only clears
        // FLAG_FULLSCREEN.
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
     * Returns false when there is no active network, for example with every connection off.
     * Otherwise it returns true only if that network is both connected and available.
     */
    public boolean isOnline() {

        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
    }


}

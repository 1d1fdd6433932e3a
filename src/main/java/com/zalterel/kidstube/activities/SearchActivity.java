/*
 * Runs a search screen for videos or channels, chosen by an integer "type" extra, with a search
 * field in the toolbar, a result list, and a draggable panel holding a YouTube player above a
 * detail fragment. Each typed change starts a background suggestion fetch, and a main-thread
 * Handler posts its results back into the suggestion adapter. Submitting a query or clicking a
 * suggestion runs the Mostpopular task, which replaces the list and registers a load-more listener
 * that runs MostpopularNext for later pages. Tapping a video, or the onAdClosed callback, loads
 * that video into the player and its details, while the panel callbacks record its state in a
 * static bundle that a configuration change may read back. Most state sits in static fields, so it
 * outlives a single activity instance and other classes can reach it.
 */
package com.zalterel.kidstube.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.adapters.CRVAdapter;
import com.zalterel.kidstube.adapters.RVAdapter;
import com.zalterel.kidstube.adapters.SuggestionListAdapter;
import com.zalterel.kidstube.common.Finder;
import com.zalterel.kidstube.common.MyPlaybackEventListener;
import com.zalterel.kidstube.common.MyPlayerStateChangeListener;
import com.zalterel.kidstube.common.RecyclerItemClickListener;
import com.zalterel.kidstube.common.popularVideos;
import com.zalterel.kidstube.data.CategoryItem;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.fragments.ChannelSearchFragment;
import com.zalterel.kidstube.fragments.DetailFragment;
import com.zalterel.kidstube.utills.LocationFinder;
import com.zalterel.kidstube.utills.OnLoadMoreListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements AdCloseListener {

    /**
     * Static so the static state helpers below, and other classes, can reach the panel; each
     * onCreate replaces it with the panel from the new layout.
     */
    public static DraggablePanel draggablePanel;
    public static YouTubePlayer youTubePlayer;
    /**
     * Becomes true only when the player fragment finishes initializing, and false again on a
     * failed initialization; player calls elsewhere check it or youTubePlayer first.
     */
    public static boolean playerstuts = false;
    static SearchView.SearchAutoComplete searchAutoComplete;
    static int lastFirstVisiblePosition = 0;
    /**
     * Reset to 0 when MostpopularNext finishes, whether or not it got a page, so another load-more
     * can start.
     */
    static int count = 0;
    /**
     * 0 until a query is submitted or a suggestion clicked, then 1; collapsing the search field
     * uses it to choose between leaving for MainActivity and opening the field again.
     */
    static int searched = 0;
    Activity mactivity;
    FragmentManager manager;
    YouTubePlayerSupportFragment youTubePlayerFragment;
    EditText text;
    public static ProgressDialog progressDialog;
    public static TextView errMsg;
    public static String[] typeAheadData;
    private static SearchView searchView;
    Context mContext;
    MainActivity mActivity = new MainActivity();
    EditText searchField;
    FragmentManager fragmentManager;
    private static int width = 0;
    private static int height = 0;
    /**
     * Set once a video has been loaded into the player; playVideo resumes playback only when it is
     * true.
     */
    public static boolean status = false;
    private static boolean minimized = false;
    private static boolean closedToLeft = false;
    private static boolean querySubmitted = false;
    private RecyclerView rv;
    /**
     * 1 after a result tap, 2 after the panel minimizes, 0 after the panel closes or back closes
     * it; losing focus in the search field branches on this value.
     */
    private static int clickd = 0;
    /**
     * Query of the last submitted search; both the first-page and the next-page search use it.
     */
    private static String keyword = null;
    /**
     * Id of the video last chosen; it goes to the player, to the detail fragment and, as v_id,
     * into both search requests.
     */
    private static String VIDEO_ID = null;
    private static String channel_id;

    public static String getVideoId() {
        return VIDEO_ID;
    }

    public static String getChannel_id() {
        return channel_id;
    }

    public static void setChannel_id(String channel_id) {
        SearchActivity.channel_id = channel_id;
    }

    public static void setVideoId(String videoId) {
        VIDEO_ID = videoId;
    }

    private MenuItem searchItem;
    public static Configuration newConfig;
    private YouTubePlayerSupportFragment youtubeFragment;
    private static String contry_code;
    public static DetailFragment detailFragment;
    private Handler handler;
    /**
     * Mostpopular clears it before each new search, and MostpopularNext fetches only while it is
     * non-null.
     */
    private static String nextPageToken = null;
    public static int totalpages = 0;

    public static String getNextPageToken() {
        return nextPageToken;
    }

    public static void setNextPageToken(String nextPageToken) {
        SearchActivity.nextPageToken = nextPageToken;
    }

    private static ArrayList<Object> videoItemsnext;
    RVAdapter adapter;
    int counter = 0;
    /**
     * The list the current video adapter shows and that item clicks index into; a null entry at
     * its end is the loading row.
     */
    private static ArrayList<Object> videoItems;
    private ArrayList<CategoryItem> categoryItems;
    private MyPlaybackEventListener myPlaybackEventListener;
    private MyPlayerStateChangeListener myPlayerStateChangeListener;
    private boolean onceMinized = false;
    private GoogleApiClient client;
    private int currentStreamingServiceId = -1;
    private String searchQuery = "";
    private ListView videosFound;
    private EditText searchInput;
    private Thread searchThread;
    /**
     * SuggestionRunnable which handle the network Access
     */
    private SuggestionSearchRunnable suggestionSearchRunnable;
    private List<VideoItem> searchResults;
    /**
     * SuggestionListAdapter which represents the suggestion list contents
     */
    private SuggestionListAdapter suggestionListAdapter;
    private SearchRecentSuggestions suggestions;
    private View view;
    public static LocationFinder Lfinder;

    private static final float ZOOM = 10;

    /**
     * 0 searches videos and any other value searches channels; the hint text, click handling and
     * both search tasks branch on it.
     */
    private static int type;

    private static final String DRAGGABLE_PANEL_STATE = "draggable_panel_state";
    private static final String LAST_LOADED_PLACE_POSITION = "last_place_loaded_position";

    /**
     * Delay in milliseconds before a restored maximize or close is applied to the panel.
     */
    private static final int DELAY_MILLIS = 100;

    /**
     * In-memory bundle, replaced in each onCreate, in which the panel listeners store the panel
     * state that onConfigurationChanged may restore.
     */
    public static Bundle state;

    private static InterstitialAd interstitialAd;

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        state = new Bundle();
        // Each opening of this screen starts before any search.
        searched = 0;
        // Without extras, type keeps its static value, which starts at 0, so an instance opened
        // without extras repeats the mode of the previous one.
        Intent iin = getIntent();
        Bundle b = iin.getExtras();
        Lfinder = new LocationFinder(SearchActivity.this);
        if (b != null) {
            type = (int) b.get("type");
        }

        errMsg = (TextView) findViewById(R.id.errMsg);
        mContext = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a reference to the draggable panel
        draggablePanel = (DraggablePanel) findViewById(R.id.draggable_panel);
        // One dialog shared through a static field; Mostpopular shows it at the start of a search
        // and dismisses it only if that run opened it.
        progressDialog = new ProgressDialog(SearchActivity.this);
        manager = getSupportFragmentManager();

        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The SearchView is built here rather than inflated from a menu, because
        // onCreateOptionsMenu later installs this same object as the menu item's action view.
        searchView = new SearchView(getSupportActionBar().getThemedContext());

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        // The hint tells which kind of search the type selects; types other than 0 and 1 keep the
        // default hint.
        EditText txt = (EditText) searchView.findViewById(R.id.search_src_text);
        if (type == 0) {
            txt.setHint("Search videos");
        } else if (type == 1) {
            txt.setHint("Search Channels");
        }
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.parseColor("#A9AAAB"));
        searchField = (EditText) searchView.findViewById(R.id.search_src_text);
        final View goButton = searchView.findViewById(R.id.search_go_btn);
        goButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchField.setCursorVisible(true);
                querySubmitted = true;
                Toast.makeText(getApplicationContext(), "user", Toast.LENGTH_SHORT).show();
            }
        });
        // Caps the suggestion drop-down at 500 pixels.
        searchAutoComplete.setDropDownHeight(500);
        searchAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                querySubmitted = false;
                return false;
            }
        });
        searchAutoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAutoComplete.setCursorVisible(true);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String search) {
                querySubmitted = true;
                searchView.setQuery(search, false);
                searched = 1;
                keyword = search;

                searchAutoComplete.setCursorVisible(false);

                // Offline, the search is skipped and errMsg is shown; online, any visible error is
                // hidden first and the search task starts.
                if (isOnline()) {
                    if (errMsg.getVisibility() == View.VISIBLE) {
                        errMsg.setVisibility(View.GONE);

                    }
                    new Mostpopular().execute();
                } else {
                    errMsg.setVisibility(View.VISIBLE);
                }
                // Keeps the soft keyboard hidden for this window once a search has been submitted.
                SearchActivity.this.getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Returning false lets the SearchView also carry out its default submit handling
                // after this listener.
                return false;
            }


            @Override
            public boolean onQueryTextChange(String newText) {

                searchField.setCursorVisible(true);
                // Only non-empty text fetches suggestions, and each such change starts its own
                // thread; the adapter is attached again here if the SearchView has none.
                if (!newText.isEmpty()) {
                    if (searchView.getSuggestionsAdapter() == null) {
                        searchView.setSuggestionsAdapter(suggestionListAdapter);
                    }

                    searchSuggestions(newText);
                }
                return false;
            }
        });

        searchAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, after a result tap the field stays open; after a minimize it
                // stays open and the minimized player closes to the left; otherwise back is
                // handled and the field collapses, which before any search returns to
                // MainActivity.
                if (!hasFocus) {
                    if (clickd == 1) {
                        showSearch(true);

                    } else if (clickd == 2) {
                        showSearch(true);
                        if (draggablePanel.isMinimized()) {
                            draggablePanel.closeToLeft();
                        }
                    } else {
                        onBackPressed();

                        showSearch(false);
                    }
                }
            }
        });
        // The field is private in TextView, so it is reached by reflection; if that fails, the
        // empty catch leaves the default cursor in place.
        try {
            Field mCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchAutoComplete, 0); //This sets the cursor resource ID to 0 (@null)
        } catch (Exception e) {
        }

        handler = new Handler();

        myPlayerStateChangeListener = new MyPlayerStateChangeListener();
        myPlaybackEventListener = new MyPlaybackEventListener();

        // Starts empty so clicks and configuration changes find a list before the first search
        // returns.
        videoItems = new ArrayList<Object>();
        rv = (RecyclerView) findViewById(R.id.rv);
        draggablePanel.setClickToMaximizeEnabled(true);

        youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        fragmentManager = getSupportFragmentManager();
        LinearLayoutManager llm = new LinearLayoutManager(this);

        rv.setLayoutManager(llm);

        rv.setHasFixedSize(true);

        // youtubeinit starts the player fragment's initialization, whose result arrives later
        // through its listener; initializeDraggablePanel then puts that fragment in the panel's
        // top view and hides the panel until a result is tapped.
        youtubeinit();


        hookDraggablePanelListeners();


        initializeDraggablePanel();

        Log.d("sa", "ad");

        rv.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks a result tap, so the search field stays open when it later loses focus.
                clickd = 1;
                if (type == 0) {
                    // On a video click, `position` indexes `videoItems`, the list the adapter is
                    // showing. The loading row at its end holds no video.
                    if (videoItems.get(position) == null) {
                        return;
                    }
                    if (videoItems != null) {
                        setVideoId(((VideoItem) videoItems.get(position)).getId());
                    }

                    draggablePanel.setVisibility(View.VISIBLE);
                    draggablePanel.maximize();
                    // Without an initialized player the panel still opens and shows the details,
                    // but no video is loaded.
                    if (playerstuts) {

                        initializePlayer();
                    }

                    detailFragment.showdetails(VIDEO_ID, "2", (VideoItem) videoItems.get(position));

                } else {
                    // A channel click stores the channel id on MainActivity, hides the list and
                    // shows a ChannelSearchFragment in its place under the back-stack name
                    // "channel"; onBackPressed pops it and shows the list again.
                    MainActivity.setChannel_id(categoryItems.get(position).getId());

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    rv.setVisibility(View.INVISIBLE);
                    fragmentTransaction.replace(R.id.channelPlaceHolder, new ChannelSearchFragment());
                    fragmentTransaction.addToBackStack("channel");
                    fragmentTransaction.commit();
                }
            }
        }));


    }

    /**
     * Loads VIDEO_ID into the player and starts it, going fullscreen when the last configuration
     * change was to landscape. newConfig stays null until the first change, so before that the
     * player stays windowed. Nothing happens before the player exists.
     */
    private void initializePlayer() {

        if (youTubePlayer != null) {
            if (newConfig != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    youTubePlayer.setFullscreen(true);
                }
            }
            youTubePlayer.loadVideo(VIDEO_ID);
            youTubePlayer.play();
            status = true;
        }

    }

    /**
     * The lists this screen hosts hand every third video click here: it plays in this screen's own
     * panel, as a plain click on a result does.
     */
    @Override
    public void onAdClosed(VideoItem item) {
        setVideoId(item.getId());
        draggablePanel.setVisibility(View.VISIBLE);
        draggablePanel.maximize();
        if (playerstuts) {
            initializePlayer();
        }
        detailFragment.showdetails(VIDEO_ID, "2", item);
    }

    /**
     * Initializes the player fragment with the API key from Constant. On success the callback
     * keeps the player in the static field and hooks the state, playback and fullscreen listeners;
     * on failure it rebuilds the panel and shows the error as a toast.
     */
    public void youtubeinit() {

        youTubePlayerFragment.initialize(Constant.getAPI_KEY(), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                playerstuts = true;
                youTubePlayer = player;
                youTubePlayer.setPlayerStateChangeListener(myPlayerStateChangeListener);
                youTubePlayer.setPlaybackEventListener(myPlaybackEventListener);
                youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean b) {

                    }
                });
                // A restored player keeps its style; a fresh one gets the default controls.
                if (!wasRestored) {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
                playerstuts = false;
                // Without a player, the panel is rebuilt from scratch and hidden, so later taps
                // show only the details.
                draggablePanel.removeAllViews();
                initializeDraggablePanel();
                String errorMessage = error.toString();

                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                Log.d("errorMessage:", errorMessage);
            }
        });


    }

    public void onResume() {
        super.onResume();
        Toast.makeText(this, "OnResueme", Toast.LENGTH_SHORT).show();


    }

    /**
     * With no focused view, getCurrentFocus returns null and the call throws; the catch turns that
     * case into doing nothing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the listeners that react to the state changes of the draggable panel.
     */
    private void hookDraggablePanelListeners() {
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                // Clearing the flag makes saveDraggableState store MAXIMIZED.
                minimized = false;
                saveDraggableState(state);
                // Once the panel has been minimized at least once, the drag view's width is set
                // back to the full display width 600 ms after each maximize.
                if (onceMinized) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            DisplayMetrics displayMetrics = new DisplayMetrics();

                            SearchActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                            width = displayMetrics.widthPixels;
                            height = displayMetrics.heightPixels;
                            draggablePanel.draggableView.getDragView().getLayoutParams().width = width;
                            draggablePanel.draggableView.getDragView().requestLayout();

                        }
                    }, 600);

                }

                // A visible maximized panel covers the screen, so the toolbar is hidden;
                // onMinimized shows it again.
                if (draggablePanel.getVisibility() == View.VISIBLE) {
                    getSupportActionBar().hide();


                }
                playVideo();

            }

            @Override
            public void onMinimized() {

                minimized = true;
                // clickd 2 makes a later focus loss in the search field close this minimized
                // player to the left.
                clickd = 2;
                onceMinized = true;

                saveDraggableState(state);
                playVideo();
                getSupportActionBar().show();
            }

            @Override
            public void onClosedToLeft() {


                closedToLeft = true;
                clickd = 0;
                saveDraggableState(state);
                pauseVideo();
                // If the player never initialized, closing rebuilds and hides the panel so its
                // next opening starts fresh.
                if (!playerstuts) {
                    draggablePanel.removeAllViews();
                    initializeDraggablePanel();
                }
            }

            @Override
            public void onClosedToRight() {


                closedToLeft = false;
                clickd = 0;
                saveDraggableState(state);
                pauseVideo();
                // Same handling as a close to the left; only the closedToLeft flag differs.
                if (!playerstuts) {
                    draggablePanel.removeAllViews();
                    initializeDraggablePanel();
                }
            }

        });
    }

    /**
     * Passing true expands the search action view and false collapses it; a collapse runs the
     * expand listener set in onCreateOptionsMenu.
     */
    protected void showSearch(boolean collapse) {

        if (collapse) {
            MenuItemCompat.expandActionView(searchItem);
        } else {
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    private void pauseVideo() {
        if (playerstuts) {
            youTubePlayer.pause();
        }
    }

    /**
     * Resumes only when the player exists, is not already playing and has had a video loaded, so
     * maximizing or minimizing before any video starts nothing.
     */
    private void playVideo() {
        if (playerstuts) {
            if (youTubePlayer != null) {
                if (!youTubePlayer.isPlaying()) {
                    if (status) {
                        youTubePlayer.play();

                    }
                }
            }
        }
    }

    /**
     * D-pad left, right and centre are consumed with a toast; every other key falls through to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                handled = true;
                Toast.makeText(getApplicationContext(),
                        "Left", Toast.LENGTH_SHORT).show();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handled = true;
                Toast.makeText(getApplicationContext(),
                        "Right", Toast.LENGTH_SHORT).show();
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                handled = true;
                Toast.makeText(getApplicationContext(),
                        "Centre Button", Toast.LENGTH_SHORT).show();
                break;
        }

        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back first minimizes a maximized player (leaving fullscreen in landscape), then closes a
        // minimized one, then pops a channel fragment. It leaves the activity only when none of
        // these apply. A closed panel stays visible (off screen), so its state is asked too.
        if (draggablePanel.getVisibility() == View.VISIBLE && (draggablePanel.isMaximized() || draggablePanel.isMinimized())) {
            if (draggablePanel.isMaximized()) {
                // In landscape the maximized player was fullscreen, so it leaves fullscreen before
                // minimizing, and the panel's alpha is reset to fully opaque.
                if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    if (playerstuts)
                        youTubePlayer.setFullscreen(false);
                    draggablePanel.minimize();
                    draggablePanel.setAlpha(1);
                } else {
                    draggablePanel.minimize();
                }
            } else {
                if (draggablePanel.isMinimized()) {
                    // Closing resets clickd and keeps the search field open.
                    draggablePanel.closeToLeft();
                    clickd = 0;

                    showSearch(true);
                }
            }
        } else {


            // With no channel fragment on the back stack, playback pauses and the activity handles
            // back as usual; otherwise the top fragment is popped and the list shown again.
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() < 1) {
                pauseVideo();
                super.onBackPressed();

            } else {
                rv.setVisibility(View.VISIBLE);
                fragmentManager.popBackStack();
            }
        }
    }

    /* Voice search result */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is used: the first recognized phrase fills the search field
        // without submitting it, and other result codes go to the default handling.
        if (resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                String searchWrd = matches.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd, false);
                }
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The keys match SearchManager.USER_QUERY and SearchManager.QUERY, the extras a search
        // intent carries.
        Bundle extras = intent.getExtras();
        String msg = String.valueOf(extras.get("user_query"));
        String query = String.valueOf(extras.get("query"));

    }

    /**
     * Each call installs a new DetailFragment, so the static detailFragment refers to the one in
     * the current panel. The top height is set before initializeView builds the panel, and the
     * panel starts hidden until a result is tapped.
     */
    private void initializeDraggablePanel() {
        draggablePanel.setFragmentManager(getSupportFragmentManager());
        draggablePanel.setTopFragment(youTubePlayerFragment);
        detailFragment = new DetailFragment();
        draggablePanel.setTopViewHeight(getResources().getDimensionPixelSize(R.dimen.top_fragment_height));
        draggablePanel.setBottomFragment(detailFragment);

        draggablePanel.initializeView();
        draggablePanel.setVisibility(View.GONE);

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen hides the cursor and any open suggestion drop-down.
        if (searchAutoComplete != null) {
            searchAutoComplete.setCursorVisible(false);
            searchAutoComplete.dismissDropDown();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // android.R.string.search_go gives the item its title; the SearchView built in onCreate
        // becomes its action view.
        searchItem = menu.add(android.R.string.search_go);
        searchItem.setIcon(R.drawable.ic_search_white_36dp);
        MenuItemCompat.setActionView(searchItem, searchView);
        suggestionListAdapter = new SuggestionListAdapter(this);

        // The suggestion listener reads suggestions by position from this same adapter.
        searchView.setSuggestionsAdapter(suggestionListAdapter);

        searchView.setOnSuggestionListener(new SearchSuggestionListener(searchView));

        // The item always shows in the toolbar and can collapse to its icon.
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);


        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Before any search, collapsing opens a new MainActivity and finishes this one;
                // after a search, the field is asked to expand again.
                if (searched == 0) {

                    Intent intent = new Intent(getApplication(), MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (searched == 1) {
                    showSearch(true);
                }
                return true;  // Return true to collapse action view
            }
        });


        // The search field opens as soon as the menu is built.
        showSearch(true);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Waits seven seconds on a new background thread and then calls loadAdds from that same
     * thread.
     */
    public void showads2() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(7 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loadAdds();
            }
        });
        t.start();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Kept so initializePlayer and onBackPressed can see the latest orientation.
        SearchActivity.newConfig = newConfig;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // A visible maximized panel follows the orientation, fullscreen in landscape and windowed
        // in portrait. A visible minimized one does the same when the player exists, and otherwise
        // reapplies the state the panel listeners last stored in state.
        if (draggablePanel.isMaximized() && draggablePanel.getVisibility() == View.VISIBLE) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (youTubePlayer != null) {
                    youTubePlayer.setFullscreen(true);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //video details
                if (youTubePlayer != null) {
                    youTubePlayer.setFullscreen(false);

                }
            }
        } else if (draggablePanel.isMinimized() && draggablePanel.getVisibility() == View.VISIBLE) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (youTubePlayer != null) {
                    youTubePlayer.setFullscreen(true);
                } else {
                    recoverDraggablePanelState(state);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //video details
                if (youTubePlayer != null) {
                    youTubePlayer.setFullscreen(false);

                } else {
                    recoverDraggablePanelState(state);
                }
            }
        }

        // The adapter is rebuilt so the rows lay out for the new size. The first fully visible row
        // is read before and scrolled back to after, so if row 12 was at the top it stays at the
        // top.
        if (videoItems != null) {
            if (videoItems.size() != 0) {
                lastFirstVisiblePosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                try {
                    adapter = new RVAdapter(getApplicationContext(), videoItems, rv);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                rv.setAdapter(adapter);
                ((LinearLayoutManager)rv.getLayoutManager())
                        .scrollToPosition(lastFirstVisiblePosition);
                adapter.notifyDataSetChanged();
            }
        }
       // Below Jelly Bean the window flags are switched here: fullscreen in landscape, normal in
       // any other orientation.
       if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
           if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
               getWindow()
                       .clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
               getWindow()
                       .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           } else {
               getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           }
       }
    }

    /**
     * True only when an active network exists and reports both connected and available; with no
     * active network it gives false.
     */
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected() && netInfo.isAvailable());
    }


    /**
     * Starts a background thread that fetches the suggestions for the query.
     *
     * @param query text to get suggestions for
     */
    private void searchSuggestions(String query) {
        // Each call makes a new runnable and a new thread, so several suggestion fetches can run
        // at the same time.
        suggestionSearchRunnable = new SuggestionSearchRunnable(currentStreamingServiceId, query);
        searchThread = new Thread(suggestionSearchRunnable);
        searchThread.start();
    }

    /*//////////////////////////////////////////////////////////////////////////
    // Suggestions Util
    //////////////////////////////////////////////////////////////////////////*/

    /**
     * SuggestionRunnable which helps to access web with another Thread
     */

    private class SuggestionSearchRunnable implements Runnable {
        /**
         * Created with the runnable on the thread that constructs it, the main thread in this
         * class, so posted results run where the adapter may be touched.
         */
        final Handler handler = new Handler();
        private final int serviceId;
        private final String query;
        private Context context;

        private SuggestionSearchRunnable(int serviceId, String query) {
            this.serviceId = serviceId;
            this.query = query;
            this.context = SearchActivity.this;
        }

        public void run() {

            // The search language comes from the default shared preferences, falling back to the
            // default language string.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String searchLanguageKey = context.getString(R.string.search_language_key);
            String searchLanguage = sp.getString(searchLanguageKey, SearchActivity.this.getString(R.string.default_language_value));
            try {
                Finder yt = new Finder(context, query, searchLanguage);
                final ArrayList<String> suggestions = yt.getSuggessions();

                // A null result posts nothing, and any exception is logged and posts nothing as
                // well.
                if (suggestions != null) {
                    handler.post(new SuggestionResultRunnable(suggestions));
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());

            }

        }

        /**
         * Nested here, so it is created through a SuggestionSearchRunnable instance, although it
         * uses only the activity's fields. It fetches the next page into videoItemsnext and
         * appends it to videoItems in place of the loading row.
         */
        private class MostpopularNext extends AsyncTask<Void, Void, Void> {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cleared first, so a skipped fetch reads as no page in onPostExecute.
                videoItemsnext = null;


            }

            @Override
            protected Void doInBackground(Void... voids) {


                popularVideos mpopulare = new popularVideos();

                HashMap<String, String> value = new HashMap<>();
                value.put("nextPageToken", getNextPageToken());
                value.put("v_id", getVideoId());
                value.put("channel_id", null);

                // Past the last page there is no token, and a search without one would fetch the
                // first page again.
                if (type == 0 && getNextPageToken() != null) {

                    videoItemsnext = mpopulare.search(value, keyword);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (videoItemsnext != null && videoItemsnext.size() != 0) {
                    if (videoItemsnext.size() != 0) {
                        if(videoItems!=null) {

                            // The loading row is the last item; after removing it, its old index
                            // equals the new size. For example, 21 items shrink to 20 and index 20
                            // is reported as removed.
                            if (videoItems.size() != 0) {
                                videoItems.remove(videoItems.size() - 1);
                                adapter.notifyItemRemoved(videoItems.size());
                            }
                            int start = videoItems.size();
                            int end = start + videoItemsnext.size();
                            // This appends every item of the next page. For example, with 20
                            // items after the placeholder is removed and a page of 10, start is
                            // 20, end is 30, i runs 21..30 and j reads indices 0..9.
                            for (int i = (start + 1), j = 0; i <= end; i++, j++) {
                                videoItems.add(videoItemsnext.get(j));
                                adapter.notifyItemInserted(videoItems.size() - 1);
                            }
                            // Clearing count lets the next scroll to the end add a new loading row
                            // and fetch again.
                            count = 0;
                        }
                    }
                } else if (count == 1) {
                    // No page came back: the placeholder goes, and the next scroll to the end
                    // adds one again.
                    videoItems.remove(videoItems.size() - 1);
                    adapter.notifyItemRemoved(videoItems.size());
                    count = 0;
                }
            }
        }
    }

    /**
     * Posted through the main-thread handler, so the adapter update runs on the UI thread.
     */
    private class SuggestionResultRunnable implements Runnable {
        private ArrayList<String> suggestions;

        private SuggestionResultRunnable(ArrayList<String> suggestions) {
            this.suggestions = suggestions;
        }

        @Override
        public void run() {
            suggestionListAdapter.updateAdapter(suggestions);
        }
    }

    private class SearchSuggestionListener implements SearchView.OnSuggestionListener {

        private SearchView searchView;

        private SearchSuggestionListener(SearchView searchView) {
            this.searchView = searchView;
        }

        @Override
        public boolean onSuggestionSelect(int position) {
            String suggestion = suggestionListAdapter.getSuggestion(position);
            // Passing true submits the query, so selecting a suggestion runs onQueryTextSubmit.
            searchView.setQuery(suggestion, true);
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            String suggestion = suggestionListAdapter.getSuggestion(position);
            searchAutoComplete.setCursorVisible(false);
            // A click sets the query without submitting it and repeats the submit steps of
            // onQueryTextSubmit here instead.
            searchView.setQuery(suggestion, false);

            querySubmitted = true;

            searched = 1;
            keyword = suggestion;


            if (isOnline()) {
                if (errMsg.getVisibility() == View.VISIBLE) {
                    errMsg.setVisibility(View.GONE);

                }
                new Mostpopular().execute();
            } else {
                errMsg.setVisibility(View.VISIBLE);
            }
            SearchActivity.this.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Returning false leaves the SearchView's default suggestion-click handling to run as
            // well.
            return false;
        }
    }

    /**
     * Runs the video or channel search for the current keyword.
     */
    private class Mostpopular extends AsyncTask<Void, Void, Void> {
        private ArrayList<Object> videos;
        private ArrayList<CategoryItem> channels;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared so that MostpopularNext fetches nothing until a token is stored for the new
            // results.
            setNextPageToken(null);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                // `counter` records that this run opened the dialog, and only then does
                // onPostExecute dismiss it, whether or not the search found anything.
                counter = 1;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The results stay in this task until onPostExecute, which makes them the shared
            // lists only when it shows them. An empty or failed search leaves the previous
            // results shown, and a tap during the search reads the list on screen.
            popularVideos mpopulare = new popularVideos();

            HashMap<String, String> value = new HashMap<>();
            // A null token asks for the first page of results.
            value.put("nextPageToken", null);
            value.put("v_id", getVideoId());
            value.put("channel_id", null);

            if (type == 0) {

                videos = mpopulare.search(value, keyword);
            } else {
                channels = popularVideos.searchChannel(null, keyword);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (type == 0) {


                // Only a non-empty result replaces videoItems and gets a new adapter, and the
                // load-more listener is attached to that adapter. An empty or failed result leaves
                // the old list and adapter in place.
                if (videos != null) {
                    if (videos.size() != 0) {
                        videoItems = videos;
                        try {
                            adapter = new RVAdapter(mContext, videoItems, rv);


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        rv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {

                                // `count` is 1 while a null loading placeholder sits at the end of
                                // the list. This keeps repeated load-more callbacks from adding
                                // more than one placeholder or starting more than one fetch.
                                if (count == 0) {
                                    videoItems.add(null);
                                    adapter.notifyItemInserted(videoItems.size() - 1);
                                    count = 1;
                                    // MostpopularNext is an inner class of
                                    // SuggestionSearchRunnable, so a new runnable supplies the
                                    // enclosing instance; that runnable is never run here.
                                    new SuggestionSearchRunnable(currentStreamingServiceId, keyword).new MostpopularNext().execute();
                                }

                                // This runs on every load-more callback, even while a fetch is
                                // already pending, and marks the adapter loaded two seconds later.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setLoaded();
                                    }
                                }, 2000);
                            }
                        });
                    }
                }
            } else {
                if (channels != null) {
                    if (channels.size() != 0) {
                        // categoryItems is the list channel clicks index into; like the video
                        // branch, an empty or null result keeps the previous list.
                        categoryItems = channels;
                        CRVAdapter Cadapter = new CRVAdapter(mContext, categoryItems, rv, 2);

                        rv.setAdapter(Cadapter);
                        Cadapter.notifyDataSetChanged();
                    }
                }

            }
            // Runs after either branch, so the dialog closes whether or not anything was found.
            if (counter == 1) {
                progressDialog.dismiss();
            }

            // 300 ms later, after the new list is set, the keyboard, cursor and drop-down are
            // hidden.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    hideKeyboard(SearchActivity.this);
                    searchAutoComplete.setCursorVisible(false);
                    searchAutoComplete.dismissDropDown();
                }
            }, 300);
        }
    }


    /*//////////////////////////////////////////////////////////////////////////
    // Save and Recover functions
    //////////////////////////////////////////////////////////////////////////*/

    /**
     * Stores the state of the {@link DraggablePanel} in the given bundle.
     *
     * @param outState Bundle
     */
    public static void saveDraggableState(Bundle outState) {
        // Called from each panel callback. The first test holds when minimized is false or the
        // panel reports maximized; with minimized true and the panel not maximized, the second
        // test holds and MINIMIZED is stored.
        DraggableState draggableState = null;
        if (draggablePanel.isMaximized() || !minimized) {
            draggableState = DraggableState.MAXIMIZED;
        } else if (draggablePanel.isMinimized() || minimized) {
            draggableState = DraggableState.MINIMIZED;
        } else if (draggablePanel.isClosedAtLeft() || closedToLeft) {
            draggableState = DraggableState.CLOSED_AT_LEFT;
        } else if (draggablePanel.isClosedAtRight() || !closedToLeft) {
            draggableState = DraggableState.CLOSED_AT_RIGHT;
        }

        outState.putSerializable(DRAGGABLE_PANEL_STATE, draggableState);
    }

    /**
     * A minimize is applied at once, while a maximize or a close waits DELAY_MILLIS on a Handler;
     * a close hides the panel before moving it. new Handler needs a thread with a Looper, here the
     * main thread that calls onConfigurationChanged.
     */
    public static void updateDraggablePanelStateDelayed(DraggableState draggableState) {
        Handler handler = new Handler();
        switch (draggableState) {
            case MAXIMIZED:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        draggablePanel.maximize();
                    }
                }, DELAY_MILLIS);
                break;
            case MINIMIZED:
                draggablePanel.minimize();
                break;
            case CLOSED_AT_LEFT:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        draggablePanel.setVisibility(View.GONE);
                        draggablePanel.closeToLeft();
                    }
                }, DELAY_MILLIS);
                break;
            case CLOSED_AT_RIGHT:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        draggablePanel.setVisibility(View.GONE);
                        draggablePanel.closeToRight();
                    }
                }, DELAY_MILLIS);
                break;
            default:
                draggablePanel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Applies the stored state to the {@link DraggablePanel}, or hides the panel
     * when no state was stored.
     *
     * @param savedInstanceState Bundle to recover
     */
    public static void recoverDraggablePanelState(Bundle savedInstanceState) {
        // In this class the bundle is the static state that saveDraggableState fills.
        DraggableState draggableState = (DraggableState) savedInstanceState
                .getSerializable(DRAGGABLE_PANEL_STATE);

        if (draggableState == null) {
            draggablePanel.setVisibility(View.GONE);
        } else {
            updateDraggablePanelStateDelayed(draggableState);
        }
    }


    /**
     * Decrements Constant's counter, then creates an interstitial ad held in a static field; its
     * listener shows it once it has loaded.
     */
    public void loadAdds() {

        int currentCounter = Constant.getCounter();
        currentCounter = currentCounter - 1;
        Constant.setCounter(currentCounter);

        AdRegistration.enableTesting(true);
        interstitialAd = new InterstitialAd(this);
        MyCustomAdListener myListener = new MyCustomAdListener();
        interstitialAd.setListener(myListener);
        interstitialAd.loadAd();

    }


    class MyCustomAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {

            // Shows only the ad this activity requested last, the one held in the static
            // interstitialAd.
            if (ad == interstitialAd) {
                interstitialAd.showAd();
                Log.d("AMAZOOOON", "SHOOOOOOOO");
            }

        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
        }

        @Override
        public void onAdDismissed(Ad ad) {
        }
    }

}

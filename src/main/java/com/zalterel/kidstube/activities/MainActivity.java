/*
 * Runs the main screen: a FragmentTabHost with three tabs, a drawer of category groups, a search
 * view in the toolbar and a draggable panel that holds a YouTube player above a details fragment.
 * onCreate must run first. It builds the views and the search view, creates the player fragment
 * and starts its initialization, hooks the panel's listener and then lays the panel out hidden;
 * onCreateOptionsMenu later attaches the search view to a menu item. A video reaches the screen
 * through onAdClosed, which plays it once the interstitial is dismissed or fails to load. Each
 * drag of the panel records its position in the in-memory state bundle and pauses or resumes the
 * player. Favourite toggles edit Constant's lists, store them with TinyDB and refresh the
 * favourites adapters.
 */
package com.zalterel.kidstube.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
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
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.adapters.CustomExpandableListAdapter;
import com.zalterel.kidstube.adapters.FCRVAdapter;
import com.zalterel.kidstube.adapters.FRVAdapter;
import com.zalterel.kidstube.adapters.SuggestionListAdapter;
import com.zalterel.kidstube.common.Finder;
import com.zalterel.kidstube.common.MyPlaybackEventListener;
import com.zalterel.kidstube.common.MyPlayerStateChangeListener;
import com.zalterel.kidstube.data.CategoryItem;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.fragments.ChanelListFragment;
import com.zalterel.kidstube.fragments.ChenalCatFragment;
import com.zalterel.kidstube.fragments.DetailFragment;
import com.zalterel.kidstube.fragments.FavouritesFragement;
import com.zalterel.kidstube.fragments.HomeFragement;
import com.zalterel.kidstube.fragments.SearchFragment;
import com.zalterel.kidstube.utills.TinyDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: tabs (Home, Channels, Favourites), the drawer of guide categories, the search
 * in the toolbar and the player panel. Its static state is what the fragments and adapters share.
 */
public class MainActivity extends AppCompatActivity implements AdCloseListener {
    public static final int ITEMS_PER_AD = 8;

    public static DraggablePanel draggablePanel;
    public static YouTubePlayer youTubePlayer;
    public static DetailFragment detailFragment;
    /**
     * True only after the player initialized; it goes false again on a failed initialization, and
     * pause and play check it before touching youTubePlayer.
     */
    public static boolean playerstuts = false;
    /**
     * Set by play() once a video has been loaded; playVideo resumes only when it is true, so
     * maximizing the panel before any video was loaded starts nothing.
     */
    public static boolean status = false;
    /**
     * Set by onConfigurationChanged while the maximized panel turns landscape; onBackPressed
     * leaves fullscreen and clears it before minimizing.
     */
    public static boolean fullscreen = false;
    public static Configuration newConfig;
    /**
     * Stays 0 until the first configuration change, so play() goes fullscreen only after a change
     * reported landscape.
     */
    public static int orientation = 0;
    public static int width = 0;
    public static int height = 0;
    /**
     * The bundle that every drag end writes its panel state into; onCreate replaces it, so a new
     * activity starts with no stored state.
     */
    public static Bundle state = new Bundle();
    public static int videocounter = 0;
    public static int counter = 0;
    /**
     * Reset to 0 by a new search and by closing the panel to either side, and set to 2 when the
     * panel is minimized.
     */
    public static int clickd = 0;
    public static int whichBtn = 0;
    /**
     * 1 for a channel search and 0 for a video search, as runSearch picks from the current tab.
     */
    public static int type = 0;
    public static String keyword = null;
    public static TextView errMsg;
    public static ProgressDialog progressDialog;
    public static FragmentManager manager;
    public static SearchView.SearchAutoComplete searchAutoComplete;
    public static ExpandableListView mExpandableListView;
    public static CustomExpandableListAdapter mExpandableListAdapter;
    /**
     * The titles and arrayLists run in parallel: the group at position i is titled
     * mExpandableListTitle.get(i), and its children are arrayLists.get(i).
     */
    public static List<String> mExpandableListTitle = new ArrayList<String>();
    public static ArrayList<ArrayList<CategoryItem>> arrayLists = new ArrayList<ArrayList<CategoryItem>>();
    public static FRVAdapter mRvAdaptor;
    public static FCRVAdapter mCRvAdaptor;

    private static String VIDEO_ID = null;
    private static String channel_id;
    private static String channelid;
    private static String guideCatid;
    private static String nextPageToken = null;
    private static String nextPageTokenC = null;
    private static String nextSPageToken = null;
    private static String nextSPageTokenC = null;
    private static int totalpagecount = 0;
    private static int maxResult = 0;
    private static boolean searchvid = false;
    /**
     * Set by onMinimized and cleared by onMaximized, so saveDraggableState records MINIMIZED
     * whenever the last drag ended minimized, even when the panel's own isMinimized does not
     * report it.
     */
    private static boolean minimized = false;
    /**
     * Replaced on each onAdClosed call; onAdLoaded compares the loaded ad with it, so only the
     * newest request is shown.
     */
    private static InterstitialAd interstitialAd;

    /**
     * The one key under which the state enum sits in the bundle; save and recover must use the
     * same key.
     */
    private static final String DRAGGABLE_PANEL_STATE = "draggable_panel_state";
    private static final int DELAY_MILLIS = 100;
    /**
     * The Channels tag is compared with the current tab in three places: to pick a channel or
     * video search, as the drawer's target tab, and for the search screen's type extra.
     */
    private static final String TAB_HOME = "home";
    private static final String TAB_CHANNELS = "channels";
    private static final String TAB_FAVOURITES = "favourites";

    private FragmentTabHost mTabHost;
    private DrawerLayout mDrawerLayout;
    private View searchContainer;
    private SearchView searchView;
    private MenuItem searchItem;
    private SuggestionListAdapter suggestionListAdapter;
    private SearchFragment searchFragment;
    private YouTubePlayerSupportFragment youTubePlayerFragment;

    public static String getVideoId() {
        return VIDEO_ID;
    }

    public static void setVideoId(String videoId) {
        VIDEO_ID = videoId;
    }

    public static String getChannel_id() {
        return channel_id;
    }

    public static void setChannel_id(String channel_id) {
        MainActivity.channel_id = channel_id;
    }

    public static String getChannelid() {
        return channelid;
    }

    public static void setChannelid(String channelid) {
        MainActivity.channelid = channelid;
    }

    public static String getGuideCatid() {
        return guideCatid;
    }

    public static void setGuideCatid(String guideCatid) {
        MainActivity.guideCatid = guideCatid;
    }

    public static String getNextPageToken() {
        return nextPageToken;
    }

    public static void setNextPageToken(String nextPageToken) {
        MainActivity.nextPageToken = nextPageToken;
    }

    public static String getNextPageTokenC() {
        return nextPageTokenC;
    }

    public static void setNextPageTokenC(String nextPageTokenC) {
        MainActivity.nextPageTokenC = nextPageTokenC;
    }

    public static String getNextSPageToken() {
        return nextSPageToken;
    }

    public static void setNextSPageToken(String nextSPageToken) {
        MainActivity.nextSPageToken = nextSPageToken;
    }

    public static String getNextSPageTokenC() {
        return nextSPageTokenC;
    }

    public static void setNextSPageTokenC(String nextSPageTokenC) {
        MainActivity.nextSPageTokenC = nextSPageTokenC;
    }

    public static int getTotalpagecount() {
        return totalpagecount;
    }

    public static void setTotalpagecount(int totalpagecount) {
        MainActivity.totalpagecount = totalpagecount;
    }

    public static void setMaxResult(int maxResult) {
        MainActivity.maxResult = maxResult;
    }

    public static void setSearchvid(boolean searchvid) {
        MainActivity.searchvid = searchvid;
    }

    /**
     * Hides the search's suggestion drop-down and cursor before a list click opens the player.
     */
    public static void hide() {
        if (searchAutoComplete != null) {
            searchAutoComplete.setCursorVisible(false);
            searchAutoComplete.dismissDropDown();
        }
    }

    public static void hideKeyboard(Activity activity) {
        SearchActivity.hideKeyboard(activity);
    }

    public static boolean isVideoExist(String id) {
        // A linear scan of the favourites that compares ids with equals; every entry is cast to
        // VideoItem, so the list must hold only VideoItems with non-null ids.
        for (Object video : Constant.getFavouriteVideos()) {
            if (((VideoItem) video).getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChannelExist(String id) {
        // The same scan over the favourite channels; each entry needs a non-null id.
        for (CategoryItem channel : Constant.getFavouriteChannels()) {
            if (channel.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A heart on a video row: adds the video to the favourites when it is not there and removes it
     * (by id) when it is, then keeps the list and refreshes the Favourites tab.
     */
    public static void updateFavVideoList(VideoItem item) {
        // The list Constant holds is edited in place, so every screen that reads it sees the
        // change.
        ArrayList<Object> videos = Constant.getFavouriteVideos();
        // The entry is found twice, once by the check and once by the loop. The break removes only
        // the first match, so toggling a in the list [a, b, a] leaves [b, a].
        if (isVideoExist(item.getId())) {
            for (int i = 0; i < videos.size(); i++) {
                if (((VideoItem) videos.get(i)).getId().equals(item.getId())) {
                    videos.remove(i);
                    break;
                }
            }
        } else {
            videos.add(item);
        }
        // The whole list is written after each toggle, which keeps the stored copy equal to the
        // one in memory.
        TinyDB.putVideoListArray(Constant.FAVOURITE_VIDEO, videos, Constant.getInstance());
        // The adapter is null when none has been assigned, so a toggle made before then only
        // updates the list and storage.
        if (mRvAdaptor != null) {
            mRvAdaptor.notifyDataSetChanged();
        }
    }

    /**
     * A heart on a channel row: the same rule as {@link #updateFavVideoList} for channels.
     */
    public static void updateFavChannelList(CategoryItem item) {
        ArrayList<CategoryItem> channels = Constant.getFavouriteChannels();
        // The same rule as for videos: the first entry with a matching id goes, otherwise the item
        // is added at the end.
        if (isChannelExist(item.getId())) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getId().equals(item.getId())) {
                    channels.remove(i);
                    break;
                }
            }
        } else {
            channels.add(item);
        }
        TinyDB.putChannelListArray(Constant.FAVOURITE_CHANNEL, channels, Constant.getInstance());
        if (mCRvAdaptor != null) {
            mCRvAdaptor.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The panel state lives in this in-memory bundle, like SearchActivity's.
        state = new Bundle();
        errMsg = (TextView) findViewById(R.id.errMsg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        draggablePanel = (DraggablePanel) findViewById(R.id.draggable_panel);
        searchContainer = findViewById(R.id.search_container);
        manager = getSupportFragmentManager();
        // Cancelable, so the back key dismisses the dialog.
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);

        // The drawer's groups are filled by ChenalCatFragment once the guide categories arrive.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mExpandableListView = (ExpandableListView) findViewById(R.id.navList);
        // Fresh lists on each creation, so a recreated activity has an empty drawer until the
        // groups are filled again.
        mExpandableListTitle = new ArrayList<String>();
        arrayLists = new ArrayList<ArrayList<CategoryItem>>();
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The click's group and child positions index arrayLists directly, so it must stay
                // parallel with the adapter's titles.
                CategoryItem category = arrayLists.get(groupPosition).get(childPosition);
                // Constant.maps is keyed by category id; with no entry the guide id keeps its
                // earlier value.
                if (Constant.maps.get(category.getId()) != null) {
                    setGuideCatid(Constant.maps.get(category.getId()).getKidsname());
                }
                // Selecting the tab that is already current does not switch tabs, so on the
                // Channels tab the fragment in root_frame is replaced to show the new category.
                if (TAB_CHANNELS.equals(mTabHost.getCurrentTabTag())) {
                    manager.beginTransaction().replace(R.id.root_frame, new ChanelListFragment()).commit();
                }
                // From another tab, the Channels tab lists the category it finds set.
                mTabHost.setCurrentTabByTag(TAB_CHANNELS);
                mDrawerLayout.closeDrawers();
                // Returning true marks the click as handled.
                return true;
            }
        });

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab; each tab's fragment class is created by the host in
        // realtabcontent when the tab is shown.
        mTabHost.setup(this, manager, R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_HOME).setIndicator("Home"), HomeFragement.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_CHANNELS).setIndicator("Channels"), ChenalCatFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_FAVOURITES).setIndicator("Favourites"), FavouritesFragement.class, null);

        // Built here, before any menu exists; onCreateOptionsMenu only attaches it, so the query
        // listener is set once.
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        // Integer.MAX_VALUE lets the search field stretch across the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // The text field is kept in a static field so the static hide() can reach it.
        searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String search) {
                runSearch(search);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text skips the fetch, so clearing the field leaves the last suggestions in
                // the adapter; returning false keeps SearchView's default handling.
                if (!newText.isEmpty()) {
                    searchSuggestions(newText);
                }
                return false;
            }
        });

        // The player fragment must exist before youtubeinit initializes it and
        // initializeDraggablePanel sets it as the top fragment, and the listener is hooked before
        // the panel is built.
        youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        youtubeinit();
        hookDraggablePanelListeners();
        initializeDraggablePanel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item's title is the platform's "go" search string.
        searchItem = menu.add(android.R.string.search_go);
        searchItem.setIcon(R.drawable.ic_search_white_36dp);
        MenuItemCompat.setActionView(searchItem, searchView);
        // The suggestions that searchSuggestions fetches are posted into this adapter.
        suggestionListAdapter = new SuggestionListAdapter(this);
        searchView.setSuggestionsAdapter(suggestionListAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // setQuery with false fills the field without submitting, and the search is then
                // run directly, so it runs once.
                String suggestion = suggestionListAdapter.getSuggestion(position);
                searchView.setQuery(suggestion, false);
                runSearch(suggestion);
                return true;
            }
        });
        // COLLAPSE_ACTION_VIEW turns the icon into the expanding search view; collapsing it calls
        // closeSearch through the listener below.
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the expand go ahead.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                closeSearch();
                return true;
            }
        });
        // The overflow's way to the search screen: channels from the Channels tab, videos elsewhere,
        // as runSearch picks.
        menu.add(R.string.search_screen).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The type extra is 1 on the Channels tab and 0 on the other tabs.
                startActivity(new Intent(MainActivity.this, SearchActivity.class)
                        .putExtra("type", TAB_CHANNELS.equals(mTabHost.getCurrentTabTag()) ? 1 : 0));
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows SearchFragment over the tabs and runs the search for the keyword.
     */
    private void runSearch(String search) {
        keyword = search;
        // The search lists channels on the Channels tab and videos elsewhere.
        type = TAB_CHANNELS.equals(mTabHost.getCurrentTabTag()) ? 1 : 0;
        // A new search starts with clickd back at 0.
        clickd = 0;
        searchContainer.setVisibility(View.VISIBLE);
        // The first search adds the fragment with commitNow, so it exists before searchQuery is
        // called. Later searches reuse it, first popping a channel view opened from a result so
        // that the results show.
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            manager.beginTransaction().replace(R.id.search_container, searchFragment).commitNow();
        } else if (manager.getBackStackEntryCount() > 0) {
            closeChannelResult();
        }
        searchFragment.searchQuery();
    }

    /**
     * Leaves the search: its fragments go and the tabs show again.
     */
    private void closeSearch() {
        if (searchFragment != null) {
            // Pops every entry up to and including the one named "channel1", so channel views
            // opened from results leave before the fragment itself is removed.
            manager.popBackStackImmediate("channel1", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            manager.beginTransaction().remove(searchFragment).commitNow();
            // Cleared so the next runSearch builds and adds a new fragment.
            searchFragment = null;
        }
        searchContainer.setVisibility(View.GONE);
    }

    /**
     * Pops the channel's videos opened from a channel result and shows the results again.
     */
    private void closeChannelResult() {
        // Pops one entry only, going back a single level.
        manager.popBackStackImmediate();
        // The results list rv inside the search fragment is shown again; this needs the fragment's
        // view to exist.
        searchFragment.getView().findViewById(R.id.rv).setVisibility(View.VISIBLE);
    }

    private void searchSuggestions(final String query) {
        // The Handler is bound to the calling thread's looper, the UI thread here, so the result
        // is posted back there while the lookup runs on a new thread for each change of text.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // The language comes from the default shared preferences, with the default
                // language value when none is set.
                String searchLanguage = sp.getString(getString(R.string.search_language_key), getString(R.string.default_language_value));
                final ArrayList<String> suggestions = new Finder(MainActivity.this, query, searchLanguage).getSuggessions();
                // A null result posts nothing and leaves the previous suggestions showing.
                if (suggestions != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            suggestionListAdapter.updateAdapter(suggestions);
                        }
                    });
                }
            }
        }).start();
    }

    public void youtubeinit() {
        // The key comes from Constant and is empty when its system property is unset.
        youTubePlayerFragment.initialize(Constant.getAPI_KEY(), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // The player is kept in a static field so the other methods and classes can drive
                // it.
                playerstuts = true;
                youTubePlayer = player;
                youTubePlayer.setPlayerStateChangeListener(new MyPlayerStateChangeListener());
                youTubePlayer.setPlaybackEventListener(new MyPlaybackEventListener());
                // The style is set only on a fresh initialization; a restored player keeps the one
                // it had.
                if (!wasRestored) {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
                // A failure clears the flag, so pause and play leave the player alone, and shows
                // the error text as a long toast.
                playerstuts = false;
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The player on top, the details below; hidden until a video is clicked.
     */
    private void initializeDraggablePanel() {
        // All setters run before initializeView, which builds the panel from them.
        draggablePanel.setFragmentManager(manager);
        draggablePanel.setTopFragment(youTubePlayerFragment);
        // Kept static so play() can hand it the chosen item's details.
        detailFragment = new DetailFragment();
        draggablePanel.setTopViewHeight(getResources().getDimensionPixelSize(R.dimen.top_fragment_height));
        draggablePanel.setBottomFragment(detailFragment);
        draggablePanel.setClickToMaximizeEnabled(true);
        draggablePanel.initializeView();
        // Hidden until play() makes it visible.
        draggablePanel.setVisibility(View.GONE);
    }

    private void hookDraggablePanelListeners() {
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                // Every drag end stores the new position in state; maximized and minimized then
                // try to resume playback, and the two closes pause it.
                minimized = false;
                saveDraggableState(state);
                playVideo();
            }

            @Override
            public void onMinimized() {
                minimized = true;
                // Minimizing sets clickd to 2, while closing to either side sets it to 0.
                clickd = 2;
                saveDraggableState(state);
                playVideo();
            }

            @Override
            public void onClosedToLeft() {
                clickd = 0;
                saveDraggableState(state);
                pauseVideo();
            }

            @Override
            public void onClosedToRight() {
                clickd = 0;
                saveDraggableState(state);
                pauseVideo();
            }
        });
    }

    private void pauseVideo() {
        // Only the initialization flag is checked here.
        if (playerstuts) {
            youTubePlayer.pause();
        }
    }

    private void playVideo() {
        // All four must hold: the player initialized, it exists, it is not already playing and
        // play() has loaded a video.
        if (playerstuts && youTubePlayer != null && !youTubePlayer.isPlaying() && status) {
            youTubePlayer.play();
        }
    }

    /**
     * Every third click lands here: the interstitial is asked for, and once it is dismissed or
     * fails the item plays as a plain click plays it.
     */
    @Override
    public void onAdClosed(final VideoItem item) {
        AdRegistration.enableTesting(true);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setListener(new DefaultAdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                // An ad from an earlier call has been replaced in interstitialAd and is not shown.
                if (ad == interstitialAd) {
                    interstitialAd.showAd();
                }
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                // A failed load plays the video at once, without waiting for an ad.
                play(item);
            }

            @Override
            public void onAdDismissed(Ad ad) {
                play(item);
            }
        });
        // Loading is asynchronous; the item plays from one of the callbacks above.
        interstitialAd.loadAd();
    }

    private void play(VideoItem item) {
        // The id is set first because the details and loadVideo both read VIDEO_ID.
        setVideoId(item.getId());
        hide();
        // The panel is made visible before maximize.
        draggablePanel.setVisibility(View.VISIBLE);
        draggablePanel.maximize();
        detailFragment.showdetails(VIDEO_ID, "1", item);
        // When the player is not ready, the panel opens with its details but nothing loads and
        // status stays false.
        if (playerstuts && youTubePlayer != null) {
            // orientation holds landscape only after a configuration change, so a video started
            // before any change is not made fullscreen.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                youTubePlayer.setFullscreen(true);
            }
            youTubePlayer.loadVideo(VIDEO_ID);
            youTubePlayer.play();
            status = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back minimizes a maximized player, then closes a minimized one, then steps back in the
        // search, before the default handling leaves the screen.
        if (draggablePanel.getVisibility() == View.VISIBLE && draggablePanel.isMaximized()) {
            // Fullscreen is left first, so the player is back in the panel when it minimizes.
            if (fullscreen && playerstuts) {
                youTubePlayer.setFullscreen(false);
                fullscreen = false;
            }
            draggablePanel.minimize();
        } else if (draggablePanel.getVisibility() == View.VISIBLE && draggablePanel.isMinimized()) {
            draggablePanel.closeToLeft();
            // The panel is hidden after closing, so the next back press reaches the search or
            // default branches, which test visibility first.
            draggablePanel.setVisibility(View.GONE);
        } else if (searchContainer.getVisibility() == View.VISIBLE) {
            // Any entry on the back stack is a channel opened from a result and is popped;
            // otherwise collapsing the search item runs closeSearch through the collapse listener.
            if (manager.getBackStackEntryCount() > 0) {
                closeChannelResult();
            } else {
                MenuItemCompat.collapseActionView(searchItem);
            }
        } else {
            // Playback is paused before the default handling leaves the screen.
            pauseVideo();
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored in static fields so other classes can read the newest configuration and size.
        MainActivity.newConfig = newConfig;
        orientation = newConfig.orientation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics are read after the change, so the width and height match the new
        // orientation.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // Only a visible, maximized panel follows the orientation: turning to landscape sets
        // fullscreen to true and turning back sets it to false, while a minimized panel is left as
        // it is.
        if (draggablePanel.getVisibility() == View.VISIBLE && draggablePanel.isMaximized() && youTubePlayer != null) {
            fullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            youTubePlayer.setFullscreen(fullscreen);
        }
    }

    /**
     * Stores the state of the {@link DraggablePanel} in the given bundle.
     */
    public static void saveDraggableState(Bundle outState) {
        DraggableState draggableState = null;
        // The checks run in this order and the first match wins; when none matches, null is
        // stored, which recoverDraggablePanelState takes as "hide the panel".
        if (draggablePanel.isMaximized()) {
            draggableState = DraggableState.MAXIMIZED;
        } else if (draggablePanel.isMinimized() || minimized) {
            draggableState = DraggableState.MINIMIZED;
        } else if (draggablePanel.isClosedAtLeft()) {
            draggableState = DraggableState.CLOSED_AT_LEFT;
        } else if (draggablePanel.isClosedAtRight()) {
            draggableState = DraggableState.CLOSED_AT_RIGHT;
        }
        outState.putSerializable(DRAGGABLE_PANEL_STATE, draggableState);
    }

    /**
     * Applies the stored state to the {@link DraggablePanel}, or hides the panel when no state was
     * stored. Must run on the UI thread.
     */
    public static void recoverDraggablePanelState(Bundle savedInstanceState) {
        // A missing key also gives null.
        final DraggableState draggableState = (DraggableState) savedInstanceState.getSerializable(DRAGGABLE_PANEL_STATE);
        if (draggableState == null) {
            draggablePanel.setVisibility(View.GONE);
            return;
        }
        // The Handler posts to the calling thread's looper, and the stored state is applied
        // DELAY_MILLIS later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (draggableState) {
                    case MAXIMIZED:
                        draggablePanel.maximize();
                        break;
                    case MINIMIZED:
                        draggablePanel.minimize();
                        break;
                    case CLOSED_AT_LEFT:
                        // In both closed cases the panel is hidden first and then closed to its
                        // side.
                        draggablePanel.setVisibility(View.GONE);
                        draggablePanel.closeToLeft();
                        break;
                    case CLOSED_AT_RIGHT:
                        draggablePanel.setVisibility(View.GONE);
                        draggablePanel.closeToRight();
                        break;
                }
            }
        }, DELAY_MILLIS);
    }
}

package com.zalterel.kidstube.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.StandInYouTubePlayer;
import com.zalterel.kidstube.AppDriver;
import com.zalterel.kidstube.AppTest;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.adapters.SuggestionListAdapter;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

/** The search in MainActivity's toolbar, its suggestions, results, paging and a channel's videos. */
public class MainSearchTest extends AppTest {

    @After
    public void serverAnswersAgain() {
        AppDriver.server().clearFailures();
    }

    /** The toolbar search as a user goes through it, from the app's launch. */
    @Test
    public void searchSuggestsListsVideosAndChannelsAndOpensAChannelsVideos() {
        MainActivity.videocounter = 0;
        MainActivity main = launch();
        SearchView search = openSearch(main);

        search.setQuery("cartoon", false);
        List<String> suggested = suggestions(search, "cartoon");
        assertEquals("cartoon collection marathon", suggested.get(1));
        search.setQuery("cartoon", true);
        RecyclerView videos = shownList(main);
        loadTheNextPageOnce(videos, 30);
        pageToEnd(videos, 30);
        AppDriver.waitFor(() -> IntStream.range(0, 30).allMatch(i -> AppDriver.rowText(videos, i).stream()
                .anyMatch(s -> s.endsWith(" Views"))), 60000);

        String title = AppDriver.rowText(videos, 0).get(0);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(MainActivity.draggablePanel.isMaximized());
        assertEquals(title, ((TextView) main.findViewById(R.id.detail_video_title_view)).getText().toString());
        assertEquals(MainActivity.getVideoId(), ((StandInYouTubePlayer) MainActivity.youTubePlayer).getLoadedVideoId());

        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.search_container).getVisibility());
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("channels");
        search = openSearch(main);
        search.setQuery("tiny", true);
        RecyclerView channels = shownList(main);
        AppDriver.waitFor(() -> AppDriver.rowText(channels, 1).contains("3 Videos"), 60000);
        AppDriver.awaitAsyncTasks(); // the load-more that the short list fires at once finds no next page
        assertEquals(2, channels.getAdapter().getItemCount());
        assertEquals(List.of("Tiny Tunes Kids", "163K Subscribers", "29 Videos"), AppDriver.rowText(channels, 0));

        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle();
        RecyclerView channelVideos = shownList(main);
        loadTheNextPageOnce(channelVideos, 29);
        pageToEnd(channelVideos, 29);
        assertTrue(AppDriver.rowText(channelVideos, 28).get(0).endsWith("Song"));
        main.onBackPressed();
        assertEquals(View.VISIBLE, channels.getVisibility());
        assertTrue(AppDriver.viewText(main.findViewById(R.id.search_container)).contains("Tiny Tunes Kids"));
    }

    /** A picked suggestion is searched, on the Home tab for videos whatever an earlier search left. */
    @Test
    public void aSuggestionClickSearchesItAndAFailingSuggestionServiceKeepsTheRows() {
        MainActivity.type = 1; // left by a channel search on an earlier MainActivity
        MainActivity main = launch();
        SearchView search = openSearch(main);
        search.setQuery("marathon", false);
        List<String> suggested = suggestions(search, "marathon");

        AppDriver.server().failPath("/complete/search");
        search.setQuery("dino", false);
        AppDriver.settle(1000);
        assertEquals(suggested, suggestions(search, "marathon"));

        int row = suggested.indexOf("knock knock jokes marathon");
        MainActivity.searchAutoComplete.getOnItemClickListener().onItemClick(null, null, row, row);
        assertEquals("knock knock jokes marathon", search.getQuery().toString());
        RecyclerView videos = shownList(main);
        assertEquals("Knock Knock Jokes Marathon", AppDriver.rowText(videos, 0).get(0));
    }

    /** Channel results page to a short last page; a new search from a channel's videos lists only its own results. */
    @Test
    public void channelResultsPageToTheEndAndASearchFromAChannelsVideosShowsNewResults() {
        MainActivity main = launch();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("channels");
        SearchView search = openSearch(main);
        search.setQuery("kids", true);
        RecyclerView channels = shownList(main);
        pageToEnd(channels, 34);
        AppDriver.waitFor(() -> AppDriver.rowText(channels, 33).stream().anyMatch(s -> s.endsWith(" Videos")), 60000);

        channels.findViewHolderForAdapterPosition(33).itemView.performClick();
        AppDriver.idle();
        assertTrue(shownList(main) != channels);
        search.setQuery("tiny", true);
        AppDriver.waitFor(() -> AppDriver.rowText(channels, 1).contains("Tiny Wheels Kids"), 60000);
        AppDriver.awaitAsyncTasks();
        assertEquals(2, channels.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, channels.getVisibility());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A keyword without matches lists nothing and leaves no "Loading..." dialog up. */
    @Test
    public void aKeywordWithoutMatchesClosesTheLoadingDialog() {
        MainActivity main = launch();
        openSearch(main).setQuery("zzyzx", true);
        AppDriver.awaitAsyncTasks();
        assertNull(((RecyclerView) main.findViewById(R.id.search_container).findViewById(R.id.rv)).getAdapter());
        assertFalse(MainActivity.progressDialog.isShowing());
    }

    /** After a keyword without matches, a row of the results still shown plays. */
    @Test
    public void afterAKeywordWithoutMatchesARowOfTheShownResultsStillPlays() {
        MainActivity.videocounter = 0;
        MainActivity main = launch();
        SearchView search = openSearch(main);
        search.setQuery("cartoon", true);
        RecyclerView videos = shownList(main);
        String title = AppDriver.rowText(videos, 1).get(0);
        search.setQuery("zzyzx", true);
        AppDriver.awaitAsyncTasks();

        videos.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(title, ((TextView) main.findViewById(R.id.detail_video_title_view)).getText().toString());
    }

    /** A channel result whose videos fail to come leaves no "Loading..." dialog up. */
    @Test
    public void aChannelResultWhoseVideosFailClosesTheLoadingDialog() {
        MainActivity main = launch();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("channels");
        openSearch(main).setQuery("tiny", true);
        RecyclerView channels = shownList(main);
        AppDriver.waitFor(() -> !AppDriver.rowText(channels, 0).isEmpty(), 60000);
        AppDriver.server().failPath("/youtube/v3/search");
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle();
        AppDriver.awaitAsyncTasks();
        assertFalse(MainActivity.progressDialog.isShowing());
    }

    static MainActivity launch() {
        return (MainActivity) AppDriver.follow(AppDriver.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    /** Taps the toolbar's search icon. */
    static SearchView openSearch(MainActivity main) {
        AppDriver.idle();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(0);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /** The rows of the drop-down once the typed text's suggestions arrived: the text, then titles holding it. */
    static List<String> suggestions(SearchView search, String typed) {
        SuggestionListAdapter adapter = (SuggestionListAdapter) search.getSuggestionsAdapter();
        AppDriver.waitFor(() -> adapter.getCount() > 1 && adapter.getSuggestion(0).equals(typed), 30000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getSuggestion(i));
            assertTrue(rows.get(i).contains(typed));
        }
        return rows;
    }

    /** The list in the search's place once it has rows: the results, or a channel's videos over them. */
    static RecyclerView shownList(MainActivity main) {
        AppDriver.waitFor(() -> {
            Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.search_container);
            return top != null && top.getView() != null && ((RecyclerView) top.getView()).getAdapter() != null;
        }, 60000);
        return (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.search_container).getView();
    }

    /**
     * Scrolls to the end, page after page, until the list holds all n results; then once more,
     * and once the load it started is done, nothing was added.
     */
    static void pageToEnd(RecyclerView list, int n) {
        while (list.getAdapter().getItemCount() < n) {
            int before = list.getAdapter().getItemCount();
            scrollToEnd(list);
            AppDriver.waitFor(() -> list.getAdapter().getItemCount() > before + 1, 60000);
        }
        assertEquals(n, list.getAdapter().getItemCount());
        scrollToEnd(list);
        AppDriver.awaitAsyncTasks();
        assertEquals(n, list.getAdapter().getItemCount());
    }

    /**
     * While the next page is held back, the user scrolls to the end twice, a second apart, and
     * taps the loading row; then the page comes once, and the list holds n rows.
     */
    static void loadTheNextPageOnce(RecyclerView list, int n) {
        int shown = list.getAdapter().getItemCount();
        CountDownLatch held = AppDriver.holdAsyncTasks();
        try {
            scrollToEnd(list);
            scrollToEnd(list);
            list.findViewHolderForAdapterPosition(shown).itemView.performClick();
        } finally {
            held.countDown();
        }
        AppDriver.awaitAsyncTasks();
        assertEquals(n, list.getAdapter().getItemCount());
    }

    /** A next page that fails leaves no loading row, and the next scroll to the end loads it: n rows. */
    static void aFailedPageIsAskedForAgain(RecyclerView list, int n) {
        int shown = list.getAdapter().getItemCount();
        AppDriver.server().failPath("/youtube/v3/search");
        scrollToEnd(list);
        AppDriver.awaitAsyncTasks();
        assertEquals(shown, list.getAdapter().getItemCount());
        AppDriver.server().clearFailures();
        scrollToEnd(list);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == n, 60000);
    }

    /** The user scrolls to the last row, once the list is ready to load more (1 s on its clock). */
    private static void scrollToEnd(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollToPosition(0);
        AppDriver.idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.idle();
    }
}

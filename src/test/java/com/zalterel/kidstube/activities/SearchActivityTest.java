/*
 * Reaches SearchActivity the way a user does, by launching through MainSearchTest.launch and
 * performing the toolbar's second menu item, and checks that the int extra type carries the tab: 0
 * from Home, 1 from Channels. Tests then submit or type queries into the returned SearchView and
 * read the RecyclerView of results. From there they play a row in the draggable panel, open a
 * channel's videos in channelPlaceHolder, feed a voice result or collapse the search. Static
 * fields such as draggablePanel, youTubePlayer and progressDialog are read on the SearchActivity
 * class, while views come from the activity that open stores in search.
 */
package com.zalterel.kidstube.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.StandInYouTubePlayer;
import com.zalterel.kidstube.AppDriver;
import com.zalterel.kidstube.AppTest;
import com.zalterel.kidstube.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** SearchActivity, opened from MainActivity's overflow item with the int extra "type". */
public class SearchActivityTest extends AppTest {
    /**
     * Set by open and read by searchItem, results and text, so none of those helpers may run
     * before open.
     */
    private SearchActivity search;

    /** Launches the app and opens the search screen from its overflow item, on the Channels tab for 1. */
    private SearchView open(int type) {
        MainActivity main = MainSearchTest.launch();
        // Only 1 switches to the Channels tab; any other value stays on the tab the launch shows,
        // and the assert below expects the extra to equal the argument.
        if (type == 1) {
            ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("channels");
        }
        AppDriver.idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Checks that item 1 is the search-screen entry before performing it, so a reordered menu
        // fails here instead of opening something else.
        assertEquals(main.getString(R.string.search_screen), menu.getItem(1).getTitle().toString());
        ((MenuBuilder) menu).performItemAction(menu.getItem(1), 0);
        // AppDriver.follow returns the activity that MainActivity started, which the cast requires
        // to be a SearchActivity.
        search = (SearchActivity) AppDriver.follow(main);
        assertEquals(type, search.getIntent().getIntExtra("type", -1));
        AppDriver.idle();
        // Item 0 of SearchActivity's own toolbar holds the SearchView; the idle before it lets
        // that menu be built.
        return (SearchView) searchItem().getActionView();
    }

    private MenuItem searchItem() {
        return ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().getItem(0);
    }

    /**
     * Waits up to 60 s for an adapter and at least one laid-out row, so a search with no matches
     * would time out here; aKeywordWithoutMatchesShowsNoList reads rv directly for that reason.
     */
    private RecyclerView results() {
        RecyclerView rv = search.findViewById(R.id.rv);
        AppDriver.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 0, 60000);
        return rv;
    }

    /** A finger's tap on a row. */
    private static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    @Test
    public void aSubmittedKeywordListsVideosAndAClickPlaysItWithDetailsAndRelatedVideos() {
        SearchView view = open(0);
        assertEquals("Search videos", SearchActivity.searchAutoComplete.getHint().toString());
        view.setQuery("cartoon", true);
        RecyclerView rv = results();
        // A first page holds 20 results, and the first three rows are checked to mention the
        // keyword.
        assertEquals(20, rv.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(String.join(" ", AppDriver.rowText(rv, i)).toLowerCase().contains("cartoon"));
        }
        String title = AppDriver.rowText(rv, 1).get(0);

        tap(rv, 1);

        assertEquals(View.VISIBLE, SearchActivity.draggablePanel.getVisibility());
        assertTrue(SearchActivity.draggablePanel.isMaximized());
        assertEquals(title, text(R.id.detail_video_title_view));
        assertEquals(SearchActivity.getVideoId(), ((StandInYouTubePlayer) SearchActivity.youTubePlayer).getLoadedVideoId());
        ListView related = search.findViewById(R.id.videos_found1);
        AppDriver.waitFor(() -> related.getVisibility() == View.VISIBLE && related.getChildCount() > 0, 60000);
        // The tapped video must not be among its related videos, judged by the text
        // AppDriver.viewText reads from the list.
        assertFalse(AppDriver.viewText(related).contains(title));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPagesUntilTheLast() {
        open(0).setQuery("cartoon", true);
        // Pages until the list holds 30 rows in all, then checks that one more scroll to the end
        // adds nothing.
        MainSearchTest.pageToEnd(results(), 30);
    }

    @Test
    public void afterAKeywordWithoutMatchesARowOfTheShownListStillPlays() {
        SearchView view = open(0);
        view.setQuery("cartoon", true);
        RecyclerView rv = results();
        String title = AppDriver.rowText(rv, 1).get(0);
        // A second query without matches must leave the earlier list and its items in place, so
        // row 1 still plays the title read before.
        view.setQuery("zzyzx", true);
        AppDriver.awaitAsyncTasks();

        tap(rv, 1);

        assertEquals(title, text(R.id.detail_video_title_view));
    }

    @Test
    public void typingSuggestsAndASuggestionClickListsItsVideos() {
        SearchView view = open(0);
        view.setQuery("marathon", false);
        List<String> suggested = MainSearchTest.suggestions(view, "marathon");
        int row = suggested.indexOf("knock knock jokes marathon");
        // Calls the drop-down's item-click listener directly, with the suggestion's index as both
        // position and id and with no parent or view.
        SearchActivity.searchAutoComplete.getOnItemClickListener().onItemClick(null, null, row, row);
        assertEquals("Knock Knock Jokes Marathon", AppDriver.rowText(results(), 0).get(0));
    }

    @Test
    public void aChannelClickListsItsVideosAndBackShowsTheChannelsAgain() {
        SearchView view = open(1);
        assertEquals("Search Channels", SearchActivity.searchAutoComplete.getHint().toString());
        view.setQuery("tiny", true);
        RecyclerView channels = results();
        assertEquals("Tiny Tunes Kids", AppDriver.rowText(channels, 0).get(0));

        tap(channels, 0);
        // The channel's videos come as a fragment in channelPlaceHolder, while the channel list
        // turns INVISIBLE rather than GONE.
        Fragment shown = search.getSupportFragmentManager().findFragmentById(R.id.channelPlaceHolder);
        AppDriver.waitFor(() -> ((RecyclerView) shown.getView()).getAdapter() != null, 60000);
        assertEquals(View.INVISIBLE, channels.getVisibility());
        RecyclerView videos = (RecyclerView) shown.getView();
        String title = AppDriver.rowText(videos, 5).get(0);
        assertTrue(title.endsWith("Song"));

        videos.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(View.VISIBLE, SearchActivity.draggablePanel.getVisibility());
        assertEquals(title, text(R.id.detail_video_title_view));
        search.onBackPressed(); // minimizes the player
        search.onBackPressed(); // closes it
        search.onBackPressed();
        // The third Back removes the channel fragment and shows the channel list again; idle lets
        // that change run before the asserts.
        AppDriver.idle();
        assertEquals(View.VISIBLE, channels.getVisibility());
        assertNull(search.getSupportFragmentManager().findFragmentById(R.id.channelPlaceHolder));
    }

    @Test
    public void aVoiceResultPutsItsFirstMatchInTheQuery() {
        SearchView view = open(0);
        ArrayList<String> matches = new ArrayList<>(List.of("dinosaur facts", "dinosaur fax"));
        // Request code 1 with RESULT_OK and two matches in EXTRA_RESULTS; the first one is
        // expected in the query.
        search.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
        assertEquals("dinosaur facts", view.getQuery().toString());
    }

    @Test
    public void collapsingBeforeAnySearchOpensMainActivityAndFinishes() {
        open(1);
        // Collapsing the search before any query starts MainActivity and finishes this one, here
        // with type 1.
        searchItem().collapseActionView();
        assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void aKeywordWithoutMatchesShowsNoList() {
        SearchView view = open(0);
        // The keyword without matches must leave rv with no adapter and no rows, and the progress
        // dialog closed once the background tasks end.
        view.setQuery("zzyzx", true);
        AppDriver.awaitAsyncTasks();
        RecyclerView rv = search.findViewById(R.id.rv);
        assertNull(rv.getAdapter());
        assertEquals(0, rv.getChildCount());
        assertFalse(SearchActivity.progressDialog.isShowing());
    }
}

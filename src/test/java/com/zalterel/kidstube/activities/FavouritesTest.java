/*
 * Tests the favourites feature through the screens: each test launches the app from
 * SplashActivity, taps the heart buttons on rows of the Home and Channels tab lists, then opens
 * the Favourites tab to check what it lists and what its rows do. showTab switches a tab and idles
 * the main looper, so tab-dependent lookups must go through it. row and heartOf first scroll the
 * row into view through rowText, because only a bound row has a view holder to click. The
 * favourites themselves live in Constant and MainActivity statics, which carry over from test to
 * test unless reset.
 */
package com.zalterel.kidstube.activities;

import static com.zalterel.kidstube.AppDriver.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.google.android.youtube.player.StandInYouTubePlayer;
import com.zalterel.kidstube.AppDriver;
import com.zalterel.kidstube.AppTest;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.data.VideoItem;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FavouritesTest extends AppTest {
    /** The Favourites tab opens on its videos, and no channel was opened before. */
    @Before
    public void freshFavouritesState() {
        // Both are static fields, so launching a new MainActivity does not reset them and a
        // previous test's choice of tab or channel would otherwise carry into this one.
        MainActivity.whichBtn = 0;
        MainActivity.setChannelid(null);
    }

    /** Hearts on a Home row and a channel row; the Favourites tab lists both, switches, plays, opens. */
    @Test
    public void heartedVideoAndChannelAreListedInFavourites() {
        MainActivity main = launch();
        RecyclerView home = list(main, "home");
        // The id of the first video in Constant's list, which backs the Home list's first row; it
        // is checked later against the id the player was asked to load.
        String video = ((VideoItem) Constant.getVideoList().get(0)).getId();
        String title = rowText(home, 0).get(0);
        heart(home, 0);
        assertTrue(heartOf(home, 0).isSelected());
        // channels switches to the Channels tab and waits for the first row's counts, so the heart
        // is tapped on a fully bound row.
        RecyclerView channelList = channels(main);
        heart(channelList, 0);
        assertTrue(heartOf(channelList, 0).isSelected());

        // The favourite video list shows the hearted Home video under the same title it had on
        // Home.
        View favourites = showTab(main, "favourites");
        assertEquals(title, rowText(favourites.findViewById(R.id.rv), 0).get(0));
        // A tap on a favourite row loads that video's id into the player and maximises the
        // draggable panel, as the next two asserts check.
        row(favourites.findViewById(R.id.rv), 0).performClick();
        assertEquals(video, ((StandInYouTubePlayer) MainActivity.youTubePlayer).getLoadedVideoId());
        assertTrue(MainActivity.draggablePanel.isMaximized());

        ((ViewGroup) favourites.findViewById(R.id.fab_group)).getChildAt(1).performClick();
        // The flipper change runs on the main looper, so it is idled before the displayed child is
        // read.
        AppDriver.idle();
        // Child 1 of the flipper is the favourite channel list, selected by the second button of
        // fab_group.
        assertEquals(1, ((ViewFlipper) favourites.findViewById(R.id.myviewflipper)).getDisplayedChild());
        RecyclerView channels = favourites.findViewById(R.id.rvc);
        assertEquals(List.of("Best Bits Kids", "44K Subscribers", "3 Videos"), rowText(channels, 0));
        // Clicking a favourite channel opens its videos inside favourite_container; channelVideos
        // waits there for their stats.
        row(channels, 0).performClick();
        assertEquals(List.of("Best Bits Weekly Round Up", "Most Popular Songs of the Month", "Best Cartoon Moments"),
                channelVideos(favourites));

        ((ViewGroup) favourites.findViewById(R.id.fab_group)).getChildAt(0).performClick();
        AppDriver.idle();
        // The first fab_group button flips back to the video list at child 0.
        assertEquals(0, ((ViewFlipper) favourites.findViewById(R.id.myviewflipper)).getDisplayedChild());
    }

    /** A heart adds what is absent and removes what is present, wherever it is tapped. */
    @Test
    public void secondHeartRemovesTheFavourite() {
        MainActivity main = launch();
        RecyclerView home = list(main, "home");
        String second = rowText(home, 1).get(0);
        heart(home, 0);
        heart(home, 1);
        // Row 0 is tapped a second time, so only the video from row 1 stays a favourite.
        heart(home, 0);
        assertFalse(heartOf(home, 0).isSelected());
        RecyclerView channels = channels(main);
        heart(channels, 0);
        heart(channels, 1);

        View favourites = showTab(main, "favourites");
        RecyclerView videos = favourites.findViewById(R.id.rv);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals(second, rowText(videos, 0).get(0));
        // A heart tapped inside the Favourites list removes the video from that list at once: the
        // count goes from 1 to 0.
        heart(videos, 0);
        assertEquals(0, videos.getAdapter().getItemCount());

        ((ViewGroup) favourites.findViewById(R.id.fab_group)).getChildAt(1).performClick();
        RecyclerView favouriteChannels = favourites.findViewById(R.id.rvc);
        // Removing the first favourite channel (Best Bits Kids) leaves the second one hearted,
        // which moves up to row 0.
        heart(favouriteChannels, 0);
        assertEquals(1, favouriteChannels.getAdapter().getItemCount());
        assertEquals("Kids Collection Box", rowText(favouriteChannels, 0).get(0));
    }

    /**
     * A new launch lists the kept favourites in their order, knows them by id (the Home heart is
     * on and a tap removes that video) and opens the clicked one of several favourite channels.
     */
    @Test
    public void newLaunchReadsTheFavouritesBack() {
        MainActivity first = launch();
        String title = rowText(list(first, "home"), 0).get(0);
        heart(list(first, "home"), 0);
        heart(channels(first), 0);
        heart(channels(first), 1);
        // A new process would start with empty lists: only the app data can bring them back.
        Constant.setFavouriteVideos(new ArrayList<>());
        Constant.setFavouriteChannels(new ArrayList<>());

        // Second launch with Constant's favourite lists emptied; anything listed now has been read
        // back from stored data.
        MainActivity main = launch();
        View favourites = showTab(main, "favourites");
        assertEquals(title, rowText(favourites.findViewById(R.id.rv), 0).get(0));
        ((ViewGroup) favourites.findViewById(R.id.fab_group)).getChildAt(1).performClick();
        RecyclerView channels = favourites.findViewById(R.id.rvc);
        assertEquals("Best Bits Kids", rowText(channels, 0).get(0));
        assertEquals("Kids Collection Box", rowText(channels, 1).get(0));
        // Clicking the second channel row must open that channel's videos, not the first one's.
        row(channels, 1).performClick();
        assertEquals("Cartoon Collection Marathon", channelVideos(favourites).get(0));

        RecyclerView home = list(main, "home");
        // The heart on Home is on because the stored video is matched by id against the freshly
        // fetched list.
        assertTrue(heartOf(home, 0).isSelected());
        heart(home, 0);
        assertEquals(0, ((RecyclerView) showTab(main, "favourites").findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    private static MainActivity launch() {
        // Unlike LaunchTest.launch, this does not reset the country code or video list, so a Home
        // list left by an earlier launch may be reused.
        return (MainActivity) AppDriver.follow(AppDriver.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    /** Opens a tab and returns its content. */
    private static View showTab(MainActivity main, String tag) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // The tab change is carried out on the main looper; idling first lets findFragmentByTag
        // see the fragment and its view.
        AppDriver.idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static RecyclerView list(MainActivity main, String tab) {
        return showTab(main, tab).findViewById(R.id.rv);
    }

    /** The Channels tab's list once its first row has its counts. */
    private static RecyclerView channels(MainActivity main) {
        showTab(main, "channels");
        // A channel row has three texts (title, subscribers, videos) only once its counts have
        // arrived.
        AppDriver.waitFor(() -> rowText(main.findViewById(R.id.root_frame).findViewById(R.id.rv), 0).size() == 3, 60000);
        return main.findViewById(R.id.root_frame).findViewById(R.id.rv);
    }

    /** The titles of the channel's videos opened in favourite_container, once their stats are in. */
    private static List<String> channelVideos(View favourites) {
        ViewGroup container = favourites.findViewById(R.id.favourite_container);
        // The container's list appears only after the channel's videos load, and a row text ending
        // in " Views" shows that their stats are in.
        AppDriver.waitFor(() -> container.findViewById(R.id.rv) != null
                && rowText(container.findViewById(R.id.rv), 0).stream().anyMatch(t -> t.endsWith(" Views")), 60000);
        RecyclerView videos = container.findViewById(R.id.rv);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < videos.getAdapter().getItemCount(); i++) {
            // rowText scrolls each row into view in turn, so rows beyond the screen are read too.
            titles.add(rowText(videos, i).get(0));
        }
        return titles;
    }

    private static View row(RecyclerView list, int position) {
        // Called for its side effects: it scrolls the row into view and idles so that the holder
        // exists. Its text is not used.
        rowText(list, position);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View heartOf(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.img_btn_favourite);
    }

    private static void heart(RecyclerView list, int position) {
        heartOf(list, position).performClick();
        // The idle lets the heart's click take effect in the list before the next assert or tap.
        AppDriver.idle();
    }
}

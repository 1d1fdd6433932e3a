package com.zalterel.kidstube.activities;

import static com.zalterel.kidstube.AppDriver.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalterel.kidstube.AppDriver;
import com.zalterel.kidstube.AppTest;
import com.zalterel.kidstube.R;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class ChannelsTest extends AppTest {
    @After
    public void serverAnswersAgain() {
        AppDriver.server().clearFailures();
    }

    /** The first row of the Sports category's kids channels. */
    private static final List<String> SPORTS = List.of("Kids Sports Sprouts", "51K Subscribers", "4 Videos");

    /** Categories in the drawer, the first category's channels paged, a channel's videos paged. */
    @Test
    public void channelsTabListsFirstCategoryChannelsAndAChannelOpensItsVideos() {
        MainActivity main = openChannelsTab();
        ExpandableListView drawer = main.findViewById(R.id.navList);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppDriver.waitFor(() -> drawer.getVisibility() == View.VISIBLE && drawer.getChildCount() > 4, 30000);
        assertEquals(List.of("Channels", "Best of YouTube", "Paid Channels", "Music"), AppDriver.viewText(drawer).subList(0, 4));
        assertEquals(19, drawer.getExpandableListAdapter().getChildrenCount(0));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);

        RecyclerView channels = list(main);
        AppDriver.waitFor(() -> rowText(channels, 0).equals(List.of("Best Bits Kids", "44K Subscribers", "3 Videos")), 60000);
        assertEquals(15, channels.getAdapter().getItemCount());

        MainSearchTest.loadTheNextPageOnce(channels, 30);
        // Counts come row by row (a reused row shows the old ones until then).
        AppDriver.waitFor(() -> rowText(channels, 17).equals(List.of("Tiny Tunes Kids", "163K Subscribers", "29 Videos")), 60000);
        channels.findViewHolderForAdapterPosition(17).itemView.performClick();

        AppDriver.waitFor(() -> list(main) != channels && rowText(list(main), 0).stream().anyMatch(t -> t.endsWith(" Views")), 60000);
        RecyclerView videos = list(main);
        assertEquals(20, videos.getAdapter().getItemCount());
        MainSearchTest.loadTheNextPageOnce(videos, 29);
        // The channel's 29 videos (as its row said), most viewed first, each with its own stats.
        AppDriver.waitFor(() -> titleAndViews(rowText(videos, 28)).equals(List.of("Hot Cross Buns Song", "6K Views")), 60000);
        assertEquals(List.of("Das Zahlenlied", "100M Views"), titleAndViews(rowText(videos, 0)));
    }

    /** The channels end with the category's last page (34 channels here): no more pages after it. */
    @Test
    public void channelListEndsAfterItsLastPage() {
        MainActivity main = openChannelsTab();
        RecyclerView channels = list(main);
        AppDriver.waitFor(() -> rowText(channels, 0).size() == 3, 60000);
        for (int shown : new int[] {30, 34, 34}) {
            // The list takes another page one second after the last one was asked for.
            AppDriver.settle(1500);
            channels.scrollBy(0, -500);
            channels.scrollBy(0, 100000);
            AppDriver.waitFor(() -> channels.getAdapter().getItemCount() >= shown, 60000);
        }
        AppDriver.settle(3000);
        assertEquals(34, channels.getAdapter().getItemCount());
        assertEquals("Junior Chef Kids", rowText(channels, 33).get(0));
    }

    /** A next page that fails, of the channels or of a channel's videos, comes with the next scroll to the end. */
    @Test
    public void aFailedNextPageIsAskedForAgain() {
        MainActivity main = openChannelsTab();
        RecyclerView channels = list(main);
        AppDriver.waitFor(() -> rowText(channels, 0).size() == 3, 60000);
        MainSearchTest.aFailedPageIsAskedForAgain(channels, 30);
        AppDriver.waitFor(() -> rowText(channels, 17).contains("Tiny Tunes Kids"), 60000);
        channels.findViewHolderForAdapterPosition(17).itemView.performClick();
        AppDriver.waitFor(() -> list(main) != channels && list(main).getAdapter() != null, 60000);
        MainSearchTest.aFailedPageIsAskedForAgain(list(main), 29);
    }

    /** A channel whose videos fail to come shows none and leaves no "Loading..." dialog up. */
    @Test
    public void aChannelWhoseVideosFailClosesTheLoadingDialog() {
        MainActivity main = openChannelsTab();
        RecyclerView channels = list(main);
        AppDriver.waitFor(() -> rowText(channels, 0).size() == 3, 60000);
        // (after the three seconds in which Home holds the dialog's counter)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppDriver.server().failPath("/youtube/v3/search");
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle();
        AppDriver.awaitAsyncTasks();
        assertNull(list(main).getAdapter());
        assertFalse(MainActivity.progressDialog.isShowing());
    }

    /** A category picked in the drawer lists that category's channels and closes the drawer. */
    @Test
    public void drawerCategoryListsItsChannels() {
        MainActivity main = openChannelsTab();
        AppDriver.waitFor(() -> rowText(list(main), 0).contains("Best Bits Kids"), 60000);
        DrawerLayout drawerLayout = pickCategory(main, 11, "Sports");

        AppDriver.waitFor(() -> rowText(list(main), 0).equals(SPORTS), 60000);
        // The drawer slides shut as frames are drawn (Robolectric draws none: computeScroll stands in).
        AppDriver.waitFor(() -> {
            drawerLayout.computeScroll();
            return !drawerLayout.isDrawerOpen(GravityCompat.START);
        }, 30000);
    }

    /** Back on the Channels tab the drawer keeps one group; a pick made on another tab lists that category. */
    @Test
    public void drawerHoldsTheCategoriesOnceAndAPickFromHomeListsThatCategory() {
        MainActivity main = openChannelsTab();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        AppDriver.waitFor(() -> rowText(list(main), 0).size() == 3, 60000);
        tabs.setCurrentTabByTag("home");
        AppDriver.idle();
        tabs.setCurrentTabByTag("channels");
        AppDriver.waitFor(() -> rowText(list(main), 0).equals(List.of("Best Bits Kids", "44K Subscribers", "3 Videos")), 60000);
        assertEquals(1, ((ExpandableListView) main.findViewById(R.id.navList)).getExpandableListAdapter().getGroupCount());

        tabs.setCurrentTabByTag("home");
        pickCategory(main, 11, "Sports");
        assertEquals("channels", tabs.getCurrentTabTag());
        AppDriver.waitFor(() -> rowText(list(main), 0).equals(SPORTS), 60000);
    }

    /** Opens the drawer and clicks the category at index as a user does; returns the drawer. */
    private static DrawerLayout pickCategory(MainActivity main, int index, String title) {
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        ExpandableListView drawer = main.findViewById(R.id.navList);
        drawerLayout.openDrawer(GravityCompat.START, false);
        int position = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, index));
        drawer.setSelection(position);
        AppDriver.idle();
        View row = drawer.getChildAt(position - drawer.getFirstVisiblePosition());
        assertEquals(title, AppDriver.viewText(row).get(0));
        drawer.performItemClick(row, position, drawer.getItemIdAtPosition(position));
        return drawerLayout;
    }

    private static MainActivity openChannelsTab() {
        MainActivity main = (MainActivity) AppDriver.follow(AppDriver.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("channels");
        ExpandableListView drawer = main.findViewById(R.id.navList);
        AppDriver.waitFor(() -> drawer.getExpandableListAdapter() != null && list(main) != null, 60000);
        return main;
    }

    private static List<String> titleAndViews(List<String> row) {
        return List.of(row.get(0), row.get(2));
    }

    /** The list shown in the Channels tab's root_frame, if any. */
    private static RecyclerView list(MainActivity main) {
        View frame = main.findViewById(R.id.root_frame);
        return frame == null ? null : frame.findViewById(R.id.rv);
    }
}

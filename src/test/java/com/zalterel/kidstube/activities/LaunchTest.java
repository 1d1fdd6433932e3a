package com.zalterel.kidstube.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;

import com.zalterel.kidstube.AppDriver;
import com.zalterel.kidstube.AppTest;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.data.VideoItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The launch to the Home list, its paging, and the Home tab offline. */
public class LaunchTest extends AppTest {

    @After
    public void serverAnswersAgain() {
        AppDriver.server().clearFailures();
    }

    static MainActivity launch() {
        // Without this reset, Splash could reuse the country and list left by an earlier test and
        // skip the fetch under test.
        Constant.setContry_code(null);
        Constant.setVideoList(null);
        return (MainActivity) AppDriver.follow(AppDriver.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    static RecyclerView homeList(MainActivity main) {
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.rv);
    }

    @Test
    public void launchShowsTheRegionsPopularVideosWithTheirStats() {
        MainActivity main = launch();

        assertEquals("US", Constant.getContry_code());
        assertEquals(20, homeList(main).getAdapter().getItemCount());
        // the stand-in's best match for the launch search, with getVideo's counts and duration
        List<String> screen = AppDriver.screenText(main);
        // In the screen's text order the title comes two entries before its view count, so the
        // index of "389K Views" minus 2 gives that row's title.
        assertEquals("Most Popular Songs of the Month", screen.get(screen.indexOf("389K Views") - 2));
        assertTrue(screen.contains("16:10"));
        for (Object row : Constant.getVideoList()) {
            VideoItem video = (VideoItem) row;
            assertFalse(video.getLikes().isEmpty());
            assertFalse(video.getViewCount().isEmpty());
            // The duration is minutes:seconds with two-digit seconds, with an optional leading
            // hours part, e.g. "16:10" or "1:02:03".
            assertTrue(video.getDuration().matches("(\\d+:)?\\d+:\\d\\d"));
        }
    }

    @Test
    public void aFailedPopularSearchIsTriedAgain() {
        AppDriver.server().failPath("/youtube/v3/search");
        Constant.setContry_code(null);
        Constant.setVideoList(null);
        SplashActivity splash = AppDriver.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // This gives Splash half a second to try the search and fail. Reaching MainActivity with
        // 20 rows after the failure is cleared proves the search was retried.
        AppDriver.settle(500);
        AppDriver.server().clearFailures();

        MainActivity main = (MainActivity) AppDriver.follow(splash);

        assertEquals(20, homeList(main).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryComesFromTheSecondLookupThenFromTheDeviceLocale() {
        AppDriver.server().failPath("/json");
        launch();
        assertEquals("US", Constant.getContry_code());

        // The /json failure is not cleared before this, so both lookups fail and the country comes
        // from the fr-rFR locale set by Config.
        AppDriver.server().failPath("/geoip/");
        MainActivity main = launch();
        assertEquals("FR", Constant.getContry_code());
        assertEquals(20, homeList(main).getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageWithStats() {
        MainActivity main = launch();
        RecyclerView list = homeList(main);
        Set<String> firstPage = ids(Constant.getVideoList());

        MainSearchTest.loadTheNextPageOnce(list, 40);
        // Each video gets its duration only after its stats call, so waiting for all durations
        // covers the appended page too.
        AppDriver.waitFor(() -> Constant.getVideoList().stream().allMatch(v -> ((VideoItem) v).getDuration() != null), 60000);

        Set<String> secondPage = ids(Constant.getVideoList().subList(20, 40));
        assertEquals(20, secondPage.size());
        secondPage.retainAll(firstPage);
        // The second page's 20 ids share none with the first page.
        assertTrue(secondPage.isEmpty());
        // (not to the very end: that would start fetching a third page)
        VideoItem row = (VideoItem) Constant.getVideoList().get(30);
        list.scrollToPosition(30);
        AppDriver.idle();
        List<String> screen = AppDriver.screenText(main);
        assertTrue(screen.contains(row.getTitle()));
        assertTrue(screen.contains(row.getViewCount() + " Views"));
        assertTrue(screen.contains(row.getDuration()));
    }

    /** After its last page the list takes no more however often it is scrolled, also when Home shows again. */
    @Test
    public void theListStopsAtItsLastPageWithNoVideoTwice() {
        MainActivity main = launch();
        MainSearchTest.pageToEnd(homeList(main), 131);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("favourites");
        // Switching away and back re-shows Home, which must not page past the end again.
        tabs.setCurrentTabByTag("home");
        AppDriver.idle();
        MainSearchTest.pageToEnd(homeList(main), 131);
        // ids collects into a set, so 131 here means the list holds 131 videos with no id
        // repeated.
        assertEquals(131, ids(Constant.getVideoList()).size());
    }

    @Test
    public void offlineTheHomeTabShowsTheErrorMessage() {
        launch();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // MainActivity is started directly after the network is removed, so the Home tab is built
        // while offline.
        MainActivity main = AppDriver.start(MainActivity.class, new Intent());

        assertTrue(AppDriver.screenText(main).contains(main.getString(R.string.no_internet)));
        assertNull(homeList(main).getAdapter());
    }

    private static Set<String> ids(List<Object> videos) {
        Set<String> ids = new HashSet<>();
        // Copying first means the loop reads one fixed snapshot of the list.
        for (Object v : new ArrayList<>(videos)) {
            ids.add(((VideoItem) v).getId());
        }
        return ids;
    }
}

/*
 * Drives the app from SplashActivity into MainActivity and checks the draggable player panel. A
 * Home row click loads that video into the player, fills the detail views and lists related videos
 * without it. A related-row click switches the video, and a third click plays only after the main
 * looper runs. A landscape configuration change goes fullscreen, after which three Back presses
 * minimize, close, then finish. Each test calls launch first, which fills the controller and main
 * fields that every other helper reads.
 */
package com.zalterel.kidstube.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.StandInYouTubePlayer;
import com.zalterel.kidstube.AppDriver;
import com.zalterel.kidstube.AppTest;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.fragments.DetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Playing a video in the player panel, its related videos, Back and rotation. */
public class PlayerPanelTest extends AppTest {
    /**
     * Kept from launch so the rotation test can call configurationChange on the same activity that
     * the other helpers read through main.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Launches the app to MainActivity, keeping its controller for the rotation. */
    private void launch() {
        // Zeroes the static counter on MainActivity; being static, it would otherwise carry over
        // from an earlier test into the clicks these tests count.
        MainActivity.videocounter = 0;
        SplashActivity splash = AppDriver.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Waits until the splash screen has asked to start its next activity, then builds
        // MainActivity from that same Intent instead of letting AppDriver follow it, so the
        // ActivityController stays in hand for configurationChange.
        AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 60000);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = controller.get();
    }

    /**
     * Clicks the Home list row at position and returns the item at the same index of
     * Constant.getVideoList(), which the tests take as the video that row shows, so both indices
     * must agree.
     */
    private VideoItem clickHomeRow(int position) {
        LaunchTest.homeList(main).findViewHolderForAdapterPosition(position).itemView.performClick();
        return (VideoItem) Constant.getVideoList().get(position);
    }

    /**
     * Reads the static player that MainActivity holds, cast so the tests can ask for its loaded
     * id, playing state and fullscreen state.
     */
    private static StandInYouTubePlayer player() {
        return (StandInYouTubePlayer) MainActivity.youTubePlayer;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 60 s for the related list to be visible with at least one child; getChildCount
     * counts only rows laid out, so titles sees just those and not the whole adapter.
     */
    private ListView relatedList() {
        ListView list = (ListView) main.findViewById(R.id.videos_found1);
        AppDriver.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0, 60000);
        return list;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aHomeRowClickPlaysItWithDetailsAndRelatedVideos() {
        launch();
        VideoItem video = clickHomeRow(0);

        assertEquals(View.VISIBLE, MainActivity.draggablePanel.getVisibility());
        assertTrue(MainActivity.draggablePanel.isMaximized());
        assertEquals(video.getId(), player().getLoadedVideoId());
        assertTrue(player().isPlaying());
        // The expected strings are the server's answer for the first Home row, with counts
        // shortened, for example 5K.
        assertEquals("Most Popular Songs of the Month", text(R.id.detail_video_title_view));
        assertEquals("5K", text(R.id.detail_thumbs_up_count_view));
        assertEquals("459", text(R.id.detail_thumbs_down_count_view));
        assertEquals("389K views", text(R.id.detail_view_count_view));
        assertEquals("Published " + video.getPublishDate(), text(R.id.detail_upload_date_view));
        assertEquals(video.getDescription(), text(R.id.detail_description_view));
        assertEquals("Best Bits Kids", text(R.id.detail_uploader_view));
        // The video that is playing must not appear among its own related videos.
        List<String> related = titles(relatedList());
        assertFalse(related.contains(video.getTitle()));
    }

    @Test
    public void theThirdClickPlaysAfterTheAd() {
        launch();
        clickHomeRow(0);
        VideoItem second = clickHomeRow(1);
        VideoItem third = clickHomeRow(0);
        // the stand-in ad reports its failure later, on the main looper; then the video plays
        assertEquals(second.getId(), player().getLoadedVideoId());
        AppDriver.idle();

        assertEquals(third.getId(), player().getLoadedVideoId());
        assertTrue(player().isPlaying());
        assertTrue(MainActivity.draggablePanel.isMaximized());
        assertEquals(third.getTitle(), text(R.id.detail_video_title_view));
    }

    @Test
    public void aRelatedVideoClickSwitchesDetailsAndPlayer() {
        launch();
        VideoItem video = clickHomeRow(0);
        ListView related = relatedList();
        String title = titles(related).get(0);

        // The click replaces the playing video, so DetailFragment's static id must match the
        // player and the refreshed related list must leave out the new title.
        related.getChildAt(0).performClick();

        assertEquals(title, text(R.id.detail_video_title_view));
        assertNotEquals(video.getId(), player().getLoadedVideoId());
        assertEquals(DetailFragment.getVideoId(), player().getLoadedVideoId());
        assertFalse(titles(relatedList()).contains(title));
    }

    @Test
    public void rotationGoesFullscreenAndBackMinimizesClosesThenLeaves() {
        launch();
        clickHomeRow(0);
        // Adds the land qualifier and applies it through the controller, then advances the main
        // looper clock by one second so work posted within that time runs before the asserts.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player().isFullscreen());
        assertTrue(MainActivity.draggablePanel.isMaximized());

        // Each press steps down one level: fullscreen off with the panel minimized, then closed to
        // the left, hidden and stopped; only the third press finishes the activity.
        main.onBackPressed();
        assertFalse(player().isFullscreen());
        assertTrue(MainActivity.draggablePanel.isMinimized());
        main.onBackPressed();
        assertTrue(MainActivity.draggablePanel.isClosedAtLeft());
        assertEquals(View.GONE, MainActivity.draggablePanel.getVisibility());
        assertFalse(player().isPlaying());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

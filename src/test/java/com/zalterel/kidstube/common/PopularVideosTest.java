/*
 * Calls popularVideos directly against the test server and checks which search each map of
 * parameters makes and which static field receives its next page token: Constant, MainActivity's
 * video, search and channel tokens, or SearchActivity's. Because those tokens and the total page
 * count are static, noTokens clears them before each test, and serverAnswersAgain lifts failures
 * set by failPath afterwards. The last tests check the short counts and the duration format of one
 * video's details, and that each request returns null when the API path fails.
 */
package com.zalterel.kidstube.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalterel.kidstube.AppDriver;
import com.zalterel.kidstube.AppTest;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.activities.SearchActivity;
import com.zalterel.kidstube.data.VideoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** popularVideos' rules: what a search searches, where its next page token goes, null on failure. */
public class PopularVideosTest extends AppTest {
    /**
     * Channel id passed as channel_id; results for it are asserted to carry the channel title Tiny
     * Tunes Kids.
     */
    private static final String TINY_TUNES = "UCldpPDT7F1kakUCWcDibsWn";
    /**
     * Video id passed as v_id; related results must not contain it.
     */
    private static final String SONGS_OF_THE_MONTH = "XO9qwBAnbNX";

    /**
     * One instance serves the instance calls; searchChannel is static and is called on the class.
     */
    private final popularVideos youtube = new popularVideos();

    @Before
    public void noTokens() {
        // These holders are static and the tests assert null or non-null on them, so each is
        // cleared before every test, along with the page count.
        Constant.setNextPageToken(null);
        MainActivity.setNextPageToken(null);
        MainActivity.setNextSPageToken(null);
        MainActivity.setNextPageTokenC(null);
        MainActivity.setNextSPageTokenC(null);
        SearchActivity.setNextPageToken(null);
        MainActivity.setTotalpagecount(0);
    }

    @After
    public void serverAnswersAgain() {
        AppDriver.server().clearFailures();
    }

    @Test
    public void keywordThenRelatedVideoThenChannelDecideWhatIsSearched() {
        // Language plus v_id with a keyword is a plain keyword search: 20 results whose title or
        // description holds the keyword.
        List<Object> cartoons = youtube.search(map("language", "en", "v_id", SONGS_OF_THE_MONTH), "cartoon");
        assertEquals(20, cartoons.size());
        for (Object row : cartoons) {
            VideoItem video = (VideoItem) row;
            assertTrue((video.getTitle() + video.getDescription()).toLowerCase().contains("cartoon"));
        }
        // Passing MainActivity's token asks for the next page: 10 more, none repeated, and on this
        // last page MainActivity's token goes back to null.
        List<Object> moreCartoons = youtube.search(map("language", "en", "nextPageToken", MainActivity.getNextPageToken()), "cartoon");
        assertEquals(10, moreCartoons.size());
        assertTrue(disjoint(cartoons, moreCartoons));
        assertNull(MainActivity.getNextPageToken());
        // regionCode narrows the keyword search: hindi finds a song for IN and nothing for US.
        assertEquals("Hindi Alphabet Song", ((VideoItem) youtube.search(map("regionCode", "IN"), "hindi").get(0)).getTitle());
        assertTrue(youtube.search(map("regionCode", "US"), "hindi").isEmpty());

        // With v_id and channel_id but no keyword the result is related videos: the v_id video is
        // left out and at least one comes from another channel.
        List<Object> related = youtube.search(map("language", "en", "v_id", SONGS_OF_THE_MONTH, "channel_id", TINY_TUNES), null);
        assertFalse(related.isEmpty());
        assertFalse(ids(related).contains(SONGS_OF_THE_MONTH));
        assertTrue(related.stream().anyMatch(v -> !"Tiny Tunes Kids".equals(((VideoItem) v).getChenal_title())));

        // With v_id null and a channel id, only that channel's videos come: 20 on this page and a
        // total of 29 stored on MainActivity, which leaves 9 behind the next page token.
        List<Object> channel = youtube.search(map("language", "en", "v_id", null, "channel_id", TINY_TUNES), null);
        assertEquals(20, channel.size());
        assertTrue(channel.stream().allMatch(v -> "Tiny Tunes Kids".equals(((VideoItem) v).getChenal_title())));
        assertEquals(29, MainActivity.getTotalpagecount());
        assertNotNull(MainActivity.getNextPageToken());
    }

    @Test
    public void eachCallersNextPageTokenIsLeftWhereThatCallerReadsIt() {
        // The keys in the map pick the token holder: with regionCode it is Constant's, with a
        // cat_id key MainActivity's search token, and with v_id alone SearchActivity's, leaving
        // MainActivity's null.
        youtube.search(map("language", "en", "regionCode", "US"), "song");
        assertNotNull(Constant.getNextPageToken());
        youtube.search(map("language", "en", "cat_id", null), "song");
        assertNotNull(MainActivity.getNextSPageToken());
        youtube.search(map("v_id", null), "song");
        assertNotNull(SearchActivity.getNextPageToken());
        assertNull(MainActivity.getNextPageToken());
        // A related-video search, with v_id and no keyword, writes no MainActivity token.
        youtube.search(map("language", "en", "v_id", SONGS_OF_THE_MONTH), null);
        assertNull(MainActivity.getNextPageToken());

        // With no map, 15 channels come and neither channel token is set; a cat_id key, even a
        // null one, sets the search channel token, and a non-null cat_id sets the other.
        assertEquals(15, popularVideos.searchChannel(null, "kids").size());
        assertNull(MainActivity.getNextPageTokenC());
        assertNull(MainActivity.getNextSPageTokenC());
        popularVideos.searchChannel(map("cat_id", null), "kids");
        assertNull(MainActivity.getNextPageTokenC());
        assertNotNull(MainActivity.getNextSPageTokenC());
        popularVideos.searchChannel(map("cat_id", "Kids Music"), "kids ");
        assertNotNull(MainActivity.getNextPageTokenC());

        // A channel's video search by channel_id leaves its token in MainActivity's video token.
        youtube.ChannelSearch(map("channel_id", TINY_TUNES));
        assertNotNull(MainActivity.getNextPageToken());
    }

    @Test
    public void videoDetailsGiveShortCountsAndAnHourLongDurationWithHours() throws Exception {
        // Counts are shortened to thousands with a K, and an hour-long duration is given as
        // h:mm:ss.
        VideoItem planets = youtube.getVideo(map("id", "tFBdmbh-_yY"));
        assertEquals("134K", planets.getViewCount());
        assertEquals("1K", planets.getLikes());
        assertEquals("190", planets.getDislikes());
        assertEquals("1:11:29", planets.getDuration());
    }

    @Test
    public void aFailedRequestGivesNull() throws Exception {
        // Failing the /youtube/v3/ path makes each call below fail, and each one returns null
        // rather than an empty list or an exception.
        AppDriver.server().failPath("/youtube/v3/");
        assertNull(youtube.search(map("language", "en"), "cartoon"));
        assertNull(youtube.search(map("channel_id", TINY_TUNES), null));
        assertNull(popularVideos.searchChannel(null, "kids"));
        assertNull(youtube.ChannelSearch(map("channel_id", TINY_TUNES)));
        assertNull(youtube.getVideo(map("id", SONGS_OF_THE_MONTH)));
        assertNull(youtube.getChennal(map("id", TINY_TUNES)));
    }

    /**
     * Pairs consecutive arguments as key and value, so an odd count throws
     * ArrayIndexOutOfBoundsException; a null value is still stored, and the key alone can decide
     * which token is set, as with cat_id.
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Set<String> ids(List<Object> videos) {
        Set<String> ids = new HashSet<>();
        for (Object v : videos) {
            ids.add(((VideoItem) v).getId());
        }
        return ids;
    }

    /**
     * True only when the lists share no id and a holds no repeated id, since a duplicate in a
     * shrinks its set below its size; for example, a with ids x, x against b with y gives a set of
     * one against a size of two, so false.
     */
    private static boolean disjoint(List<Object> a, List<Object> b) {
        Set<String> both = ids(a);
        both.retainAll(ids(b));
        return both.isEmpty() && ids(a).size() == a.size();
    }
}

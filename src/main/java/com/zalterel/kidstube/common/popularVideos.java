package com.zalterel.kidstube.common;

import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeRequestInitializer;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.GuideCategory;
import com.google.api.services.youtube.model.GuideCategoryListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.activities.SearchActivity;
import com.zalterel.kidstube.data.CategoryItem;
import com.zalterel.kidstube.data.VideoItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's YouTube Data API v3 calls, made with Google's Java client against
 * {@link Constant#YOUTUBE_ROOT} with the key {@link Constant#getAPI_KEY()}, turned into the rows
 * the lists show ({@link VideoItem}, {@link CategoryItem}; counts through {@link Converter}).
 * <p>
 * The maps callers pass use the keys language, nextPageToken (the page to fetch, null: the first),
 * regionCode, v_id, channel_id, cat_id and id. Pages hold 20 videos or 15 channels.
 * <p>
 * Paging: callers never store tokens themselves; each paged call leaves the response's next page
 * token (null after the last page) where its caller reads it next time:
 * <ul>
 * <li>{@code search} with a keyword: a map with a "regionCode" key (the launch) in
 * {@code Constant.setNextPageToken}; with a "cat_id" key (SearchFragment) in
 * {@code MainActivity.setNextSPageToken}; without a "language" key (SearchActivity) in
 * {@code SearchActivity.setNextPageToken}; otherwise (the Home list) in
 * {@code MainActivity.setNextPageToken}.</li>
 * <li>{@code search} without a keyword: a channel's videos in {@code MainActivity.setNextPageToken},
 * with the total in {@code MainActivity.setTotalpagecount}; related videos (v_id) are not paged
 * and store nothing.</li>
 * <li>{@code ChannelSearch} and {@code getVideoLocalization}: {@code MainActivity.setNextPageToken}.</li>
 * <li>{@code searchChannel}: a map with a non-null cat_id in {@code MainActivity.setNextPageTokenC},
 * another map in {@code MainActivity.setNextSPageTokenC}, a null map nowhere.</li>
 * </ul>
 * Failures: search, searchChannel, ChannelSearch, getVideo and getChennal give null on an
 * IOException or an error answer; getVideoLocalization and searchChannelCat let it out.
 */
public class popularVideos {
    private static final long VIDEOS_PER_PAGE = 20;
    private static final long CHANNELS_PER_PAGE = 15;
    private static final NetHttpTransport TRANSPORT = new NetHttpTransport();
    private static final Pattern DURATION =
            Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)(?:\\.\\d+)?S)?)?");

    private static YouTube youtube() {
        return new YouTube.Builder(TRANSPORT, GsonFactory.getDefaultInstance(), null)
                .setApplicationName("youtube-data-client")
                .setRootUrl(Constant.YOUTUBE_ROOT)
                .setYouTubeRequestInitializer(new YouTubeRequestInitializer(Constant.getAPI_KEY()))
                .build();
    }

    /**
     * With a keyword: videos matching it (in the map's regionCode when there is one). Without:
     * videos related to v_id when it is given, else the videos of channel_id.
     */
    public ArrayList<Object> search(HashMap<String, String> value, String keyword) {
        try {
            YouTube.Search.List request = youtube().search().list("id,snippet")
                    .setType("video")
                    .setMaxResults(VIDEOS_PER_PAGE)
                    .setPageToken(value.get("nextPageToken"));
            if (keyword != null) {
                request.setQ(keyword);
                if (value.get("regionCode") != null) {
                    request.setRegionCode(value.get("regionCode"));
                }
            } else if (value.get("v_id") != null) {
                request.setRelatedToVideoId(value.get("v_id"));
            } else {
                request.setChannelId(value.get("channel_id"));
            }
            SearchListResponse response = request.execute();
            String next = response.getNextPageToken();
            if (keyword != null) {
                if (value.containsKey("regionCode")) {
                    Constant.setNextPageToken(next);
                } else if (value.containsKey("cat_id")) {
                    MainActivity.setNextSPageToken(next);
                } else if (!value.containsKey("language")) {
                    SearchActivity.setNextPageToken(next);
                } else {
                    MainActivity.setNextPageToken(next);
                }
            } else if (value.get("v_id") == null) {
                MainActivity.setNextPageToken(next);
                if (response.getPageInfo() != null && response.getPageInfo().getTotalResults() != null) {
                    MainActivity.setTotalpagecount(response.getPageInfo().getTotalResults());
                }
            }
            return videoRows(response.getItems());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Channels matching the keyword followed by the map's cat_id, when it has one. */
    public static ArrayList<CategoryItem> searchChannel(HashMap<String, String> value, String keyword) {
        String q = keyword;
        if (value != null && value.get("cat_id") != null) {
            q = (keyword == null ? "" : keyword) + value.get("cat_id");
        }
        try {
            YouTube.Search.List request = youtube().search().list("id,snippet")
                    .setType("channel")
                    .setMaxResults(CHANNELS_PER_PAGE)
                    .setQ(q);
            if (value != null) {
                request.setPageToken(value.get("nextPageToken"));
            }
            SearchListResponse response = request.execute();
            if (value != null && value.get("cat_id") != null) {
                MainActivity.setNextPageTokenC(response.getNextPageToken());
            } else if (value != null) {
                MainActivity.setNextSPageTokenC(response.getNextPageToken());
            }
            ArrayList<CategoryItem> rows = new ArrayList<CategoryItem>();
            if (response.getItems() != null) {
                for (SearchResult result : response.getItems()) {
                    CategoryItem item = new CategoryItem();
                    item.setId(result.getId().getChannelId());
                    item.setTitle(result.getSnippet().getTitle());
                    item.setThumbnailURL(thumbnailUrl(result.getSnippet().getThumbnails()));
                    rows.add(item);
                }
            }
            return rows;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The guide categories of the country in Constant (US when none is known yet). */
    public ArrayList<CategoryItem> searchChannelCat() throws IOException {
        String region = Constant.getContry_code();
        GuideCategoryListResponse response = youtube().guideCategories().list("snippet")
                .setRegionCode(region == null || region.isEmpty() ? "US" : region)
                .execute();
        ArrayList<CategoryItem> rows = new ArrayList<CategoryItem>();
        if (response.getItems() != null) {
            for (GuideCategory category : response.getItems()) {
                CategoryItem item = new CategoryItem();
                item.setId(category.getId());
                item.setTitle(category.getSnippet().getTitle());
                rows.add(item);
            }
        }
        return rows;
    }

    /** The video with the map's id, with its statistics and duration; null when there is none. */
    public VideoItem getVideo(HashMap<String, String> value) throws IOException {
        try {
            VideoListResponse response = youtube().videos().list("snippet,statistics,contentDetails")
                    .setId(value.get("id"))
                    .execute();
            if (response.getItems() == null || response.getItems().isEmpty()) {
                return null;
            }
            return videoRow(response.getItems().get(0));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The channel with the map's id, with its subscriber and video counts; null when there is none. */
    public CategoryItem getChennal(HashMap<String, String> value) throws IOException {
        try {
            ChannelListResponse response = youtube().channels().list("snippet,statistics")
                    .setId(value.get("id"))
                    .execute();
            if (response.getItems() == null || response.getItems().isEmpty()) {
                return null;
            }
            Channel channel = response.getItems().get(0);
            CategoryItem item = new CategoryItem();
            item.setId(channel.getId());
            if (channel.getSnippet() != null) {
                item.setTitle(channel.getSnippet().getTitle());
                item.setThumbnailURL(thumbnailUrl(channel.getSnippet().getThumbnails()));
            }
            if (channel.getStatistics() != null) {
                item.setSubscribers(Converter.convert(channel.getStatistics().getSubscriberCount()));
                item.setVideoCount(Converter.convert(channel.getStatistics().getVideoCount()));
            }
            return item;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A page of the most popular videos in the country kept in Constant. */
    public ArrayList<Object> getVideoLocalization(HashMap<String, String> value) throws IOException {
        YouTube.Videos.List request = youtube().videos().list("snippet,statistics,contentDetails")
                .setChart("mostPopular")
                .setMaxResults(VIDEOS_PER_PAGE)
                .setPageToken(value.get("nextPageToken"));
        String region = Constant.getContry_code();
        if (region != null && !region.isEmpty()) {
            request.setRegionCode(region);
        }
        VideoListResponse response = request.execute();
        MainActivity.setNextPageToken(response.getNextPageToken());
        ArrayList<Object> rows = new ArrayList<Object>();
        if (response.getItems() != null) {
            for (Video video : response.getItems()) {
                rows.add(videoRow(video));
            }
        }
        return rows;
    }

    /** A page of the videos of the map's channel_id. */
    public ArrayList<Object> ChannelSearch(HashMap<String, String> value) {
        try {
            SearchListResponse response = youtube().search().list("id,snippet")
                    .setType("video")
                    .setMaxResults(VIDEOS_PER_PAGE)
                    .setChannelId(value.get("channel_id"))
                    .setPageToken(value.get("nextPageToken"))
                    .execute();
            MainActivity.setNextPageToken(response.getNextPageToken());
            return videoRows(response.getItems());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ArrayList<Object> videoRows(List<SearchResult> results) {
        ArrayList<Object> rows = new ArrayList<Object>();
        if (results != null) {
            for (SearchResult result : results) {
                VideoItem item = new VideoItem();
                item.setId(result.getId().getVideoId());
                item.setTitle(result.getSnippet().getTitle());
                item.setDescription(result.getSnippet().getDescription());
                item.setThumbnailURL(thumbnailUrl(result.getSnippet().getThumbnails()));
                item.setChenal_title(result.getSnippet().getChannelTitle());
                item.setPublishDate(timeAgo(result.getSnippet().getPublishedAt()));
                rows.add(item);
            }
        }
        return rows;
    }

    private static VideoItem videoRow(Video video) {
        VideoItem item = new VideoItem();
        item.setId(video.getId());
        if (video.getSnippet() != null) {
            item.setTitle(video.getSnippet().getTitle());
            item.setDescription(video.getSnippet().getDescription());
            item.setThumbnailURL(thumbnailUrl(video.getSnippet().getThumbnails()));
            item.setChenal_title(video.getSnippet().getChannelTitle());
            item.setPublishDate(timeAgo(video.getSnippet().getPublishedAt()));
        }
        if (video.getStatistics() != null) {
            item.setViewCount(Converter.convert(video.getStatistics().getViewCount()));
            item.setLikes(Converter.convert(video.getStatistics().getLikeCount()));
            item.setDislikes(Converter.convert(video.getStatistics().getDislikeCount()));
        }
        if (video.getContentDetails() != null) {
            item.setDuration(duration(video.getContentDetails().getDuration()));
        }
        return item;
    }

    /** The medium thumbnail, or whichever there is. */
    private static String thumbnailUrl(ThumbnailDetails thumbnails) {
        if (thumbnails == null) {
            return null;
        }
        Thumbnail thumbnail = thumbnails.getMedium() != null ? thumbnails.getMedium()
                : thumbnails.getHigh() != null ? thumbnails.getHigh() : thumbnails.getDefault();
        return thumbnail == null ? null : thumbnail.getUrl();
    }

    /** "3 years ago" and the like; null when there is no date. */
    private static String timeAgo(DateTime publishedAt) {
        if (publishedAt == null) {
            return null;
        }
        try {
            return TimeAgo.using(ISO8601.toEpochMillis(publishedAt.toStringRfc3339()).longValue());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** An ISO 8601 duration such as PT3M12S as 3:12, or PT1H2M3S as 1:02:03. */
    private static String duration(String iso) {
        if (iso == null) {
            return null;
        }
        Matcher m = DURATION.matcher(iso);
        if (!m.matches()) {
            return iso;
        }
        long hours = number(m.group(1)) * 24 + number(m.group(2));
        long minutes = number(m.group(3));
        long seconds = number(m.group(4));
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    private static long number(String digits) {
        return digits == null ? 0 : Long.parseLong(digits);
    }
}

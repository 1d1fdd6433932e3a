package com.zalterel.kidstube.data;

/**
 * One channel row, or one guide category in the drawer: id, title, thumbnail and, for channels,
 * the subscriber and video counts as display text.
 */
public class CategoryItem {
    private String id;
    private String title;
    private String thumbnailURL;
    private String subscribers;
    private String videoCount;
    private boolean favourite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(String subscribers) {
        this.subscribers = subscribers;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}

/*
 * Holds one video's fields as text, each set and read through a plain getter and setter with no
 * checks. A field stays null until it is set, and a null passed in is stored as it is.
 */
package com.zalterel.kidstube.data;

/**
 * One video row: what a search gives (id, title, description, thumbnail, date, channel) and the
 * statistics the detail call adds (views, likes, dislikes, duration), all as display text.
 */
public class VideoItem {
    private String id;
    private String title;
    private String description;
    private String thumbnailURL;
    /**
     * Holds relative text such as "3 years ago" rather than a timestamp, so it cannot be compared
     * or sorted as a date.
     */
    private String publishDate;
    private String chenal_title;
    /**
     * These counts hold formatted text rather than numbers, so sorting or summing them needs the
     * raw statistics from the API answer.
     */
    private String viewCount;
    private String likes;
    private String dislikes;
    /**
     * Text such as 3:12 or 1:02:03, or the unchanged ISO value when it did not match the duration
     * pattern.
     */
    private String duration;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getChenal_title() {
        return chenal_title;
    }

    public void setChenal_title(String chenal_title) {
        this.chenal_title = chenal_title;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}

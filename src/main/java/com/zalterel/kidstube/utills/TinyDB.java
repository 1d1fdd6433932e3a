package com.zalterel.kidstube.utills;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalterel.kidstube.data.CategoryItem;
import com.zalterel.kidstube.data.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the favourite videos and channels across restarts: each list is stored as a JSON array
 * (Gson) under its key in the app's default SharedPreferences.
 */
public class TinyDB {

    /** The favourite videos saved under key (VideoItem elements), or an empty list. */
    public static ArrayList<Object> getVideoListArray(String key, Context context) {
        List<VideoItem> videos = read(key, context, new TypeToken<List<VideoItem>>() { });
        return new ArrayList<Object>(videos);
    }

    /** The favourite channels saved under key, or an empty list. */
    public static ArrayList<CategoryItem> getChannelListArray(String key, Context context) {
        List<CategoryItem> channels = read(key, context, new TypeToken<List<CategoryItem>>() { });
        return new ArrayList<CategoryItem>(channels);
    }

    /** Saves the favourite videos (VideoItem elements) under key. */
    public static void putVideoListArray(String key, ArrayList<Object> videos, Context context) {
        ArrayList<VideoItem> items = new ArrayList<VideoItem>();
        for (Object video : videos) {
            if (video != null) {
                items.add((VideoItem) video);
            }
        }
        write(key, context, items, new TypeToken<List<VideoItem>>() { });
    }

    /** Saves the favourite channels under key. */
    public static void putChannelListArray(String key, ArrayList<CategoryItem> channels, Context context) {
        ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
        for (CategoryItem channel : channels) {
            if (channel != null) {
                items.add(channel);
            }
        }
        write(key, context, items, new TypeToken<List<CategoryItem>>() { });
    }

    private static <T> List<T> read(String key, Context context, TypeToken<List<T>> type) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        List<T> list = json == null ? null : new Gson().<List<T>>fromJson(json, type.getType());
        return list != null ? list : new ArrayList<T>();
    }

    private static <T> void write(String key, Context context, List<T> items, TypeToken<List<T>> type) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, new Gson().toJson(items, type.getType()))
                .apply();
    }
}

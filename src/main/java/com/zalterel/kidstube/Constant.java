package com.zalterel.kidstube;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalterel.kidstube.data.CategoryItem;
import com.zalterel.kidstube.data.GuideCatData;
import com.zalterel.kidstube.utills.LocationFinder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: Volley's request queue and the state the screens share (country code, the
 * launch's video list and its next page token, favourites, the ad counter, guide categories).
 * <p>
 * Every outside service's address comes from one setting, the system property
 * {@code kidstube.server}: unset, the public services; set (the start command and the tests set
 * it), the server at that base, such as the stand-in in stubs/. The API key comes from the system
 * property {@code kidstube.apiKey}.
 */
public class Constant extends Application {
    private static final String SERVER = System.getProperty("kidstube.server");
    public static final String YOUTUBE_ROOT = SERVER == null ? "https://www.googleapis.com/" : SERVER + "/";
    public static final String URL_COUNTRY_CODE = SERVER == null ? "http://ip-api.com/json" : SERVER + "/json";
    public static final String URL_ISO_CODE = SERVER == null ? "https://geoip.maxmind.com/geoip/v2.1/country/me" : SERVER + "/geoip/v2.1/country/me";
    public static final String URL_SUGGESSIONS = SERVER == null ? "https://suggestqueries.google.com/complete/search?ds=yt" : SERVER + "/complete/search?ds=yt";
    public static final String FAVOURITE_VIDEO = "favourite_video";
    public static final String FAVOURITE_CHANNEL = "favourite_channel";

    public static HashMap<String, GuideCatData> maps;
    public static LocationFinder Lfinder;

    private static Constant mInstance;
    private static String contry_code = "";
    private static ArrayList<Object> videoList;
    private static String nextPageToken;
    private static ArrayList<Object> favouriteVideos = new ArrayList<Object>();
    private static ArrayList<CategoryItem> favouriteChannels = new ArrayList<CategoryItem>();
    private static int counter = 0;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized Constant getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }

    public static String getAPI_KEY() {
        return System.getProperty("kidstube.apiKey", "");
    }

    public static String getContry_code() {
        return contry_code;
    }

    public static void setContry_code(String contry_code) {
        Constant.contry_code = contry_code;
    }

    public static ArrayList<Object> getVideoList() {
        return videoList;
    }

    public static void setVideoList(ArrayList<Object> videoList) {
        Constant.videoList = videoList;
    }

    public static String getNextPageToken() {
        return nextPageToken;
    }

    public static void setNextPageToken(String nextPageToken) {
        Constant.nextPageToken = nextPageToken;
    }

    public static ArrayList<Object> getFavouriteVideos() {
        return favouriteVideos;
    }

    public static void setFavouriteVideos(ArrayList<Object> favouriteVideos) {
        Constant.favouriteVideos = favouriteVideos;
    }

    public static ArrayList<CategoryItem> getFavouriteChannels() {
        return favouriteChannels;
    }

    public static void setFavouriteChannels(ArrayList<CategoryItem> favouriteChannels) {
        Constant.favouriteChannels = favouriteChannels;
    }

    public static int getCounter() {
        return counter;
    }

    public static void setCounter(int counter) {
        Constant.counter = counter;
    }
}

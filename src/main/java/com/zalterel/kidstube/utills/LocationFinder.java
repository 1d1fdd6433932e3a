package com.zalterel.kidstube.utills;

import android.content.Context;

import com.zalterel.kidstube.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Finds the device's country from the first country lookup ({@link Constant#URL_COUNTRY_CODE}),
 * synchronously: call it from a background thread.
 */
public class LocationFinder {

    public LocationFinder(Context context) {
    }

    /**
     * The lookup's "countryCode", or "" when the lookup fails (so a caller's
     * {@code Constant.getContry_code() == ""} still sees no country and may ask again).
     */
    public String fetchCountryCode() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constant.URL_COUNTRY_CODE).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new JSONObject(body).getString("countryCode");
        } catch (IOException | JSONException | NoSuchElementException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

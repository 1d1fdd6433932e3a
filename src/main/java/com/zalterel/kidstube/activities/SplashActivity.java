/*
 * Startup screen that loads saved favourites into Constant, resolves a country code, fetches a
 * popular-videos list for that region, fills in each video's details, then publishes the list and
 * opens MainActivity. Control flows from onCreate through makeJsonObjectRequest (country lookup,
 * then a second lookup, then the device locale) into Mostpopular, whose result starts
 * UpdateItemsTask through update. When UpdateItemsTask completes it hides the progress bar and
 * starts MainActivity. The videos and mCode fields are shared between the Volley callbacks, the
 * background tasks and the UI thread, and when offline only a dialog leading to Wi-Fi settings
 * appears.
 */
package com.zalterel.kidstube.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.common.popularVideos;
import com.zalterel.kidstube.data.CategoryItem;
import com.zalterel.kidstube.data.GuideCatData;
import com.zalterel.kidstube.data.VideoItem;
import com.zalterel.kidstube.utills.LocationFinder;
import com.zalterel.kidstube.utills.TinyDB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Filled by Mostpopular on a background thread, changed in place by updateitems, and finally
     * handed to Constant.setVideoList.
     */
    private ArrayList<Object> videos;
    private Context mContext;
    private ProgressBar progressBar;
    /**
     * Set by Mostpopular when the search returns null; its onPostExecute reads it to decide
     * whether to retry and resets it before doing so.
     */
    private boolean mError = false;
    /**
     * Region code from the latest lookup or the locale fallback, passed as regionCode to the
     * search.
     */
    private String mCode = null;
    private popularVideos mpopular;
    private LocationFinder Lfinder;
    private ArrayList<CategoryItem> fChannels;
    private ArrayList<Object> fVideos;
    private String country_code = null;
    SharedPreferences mSharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;

        // Favourites are loaded and published to Constant before any network work starts.
        fChannels = TinyDB.getChannelListArray(Constant.FAVOURITE_CHANNEL,mContext);
        fVideos = TinyDB.getVideoListArray(Constant.FAVOURITE_VIDEO,mContext);

        Constant.setFavouriteChannels(fChannels);
        Constant.setFavouriteVideos(fVideos);

        Lfinder = new LocationFinder(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar.setIndeterminate(false);
        mpopular = new popularVideos();


        // The lookup chain starts only when a connection is present; showDialog is posted to run
        // 5000 ms later on the main thread's Handler.
        if (isOnline()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            }, 5000);

            // id 0 reads "countryCode" from this response; if the request fails, the error
            // listener moves on to URL_ISO_CODE with id 1.
            makeJsonObjectRequest(Constant.URL_COUNTRY_CODE, 0);
        }else {

            // A button titled "OK" makes the dialog open Wi-Fi settings when pressed (see
            // dialogMsg).
            dialogMsg("Turn WiFi ON and Retry", "OK");
           }

        // The guide category map is built on every launch, whether or not a connection was found.
        Constant.maps = setguidecategories();


    }
    /**
     * The title is chosen by comparing the button text, ignoring case, with R.string.install: a
     * match gives the mcpe error title and anything else the generic error title. The single
     * neutral button opens Wi-Fi settings only when its title equals "OK" in any case, and always
     * dismisses the dialog.
     */
    public void dialogMsg(String msg,String button_title) {
        AlertDialog alertDialog=new AlertDialog.Builder(SplashActivity.this).create();
        alertDialog.setMessage(msg);
        if(button_title.equalsIgnoreCase(getString(R.string.install))){
            alertDialog.setTitle(getString(R.string.app_mcpe_error_title));
        }else{
            alertDialog.setTitle(getString(R.string.app_error));
        }
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,button_title,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(button_title.equalsIgnoreCase("OK")){
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }


    public void showDialog() {

        progressBar.setVisibility(View.VISIBLE);
        // isShown can still be false after setting VISIBLE when an ancestor view is hidden, and in
        // that case the bar is brought to the front and enabled.
        if (!progressBar.isShown()) {
            progressBar.bringToFront();
            progressBar.setEnabled(true);
        }
    }

    public void hideDialog() {

        // Acts only when isShown is true, so a bar that is not currently on screen is left as it
        // is.
        if (progressBar.isShown()) {
            progressBar.setEnabled(false);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * id selects how a response is read: 0 reads "countryCode" and 1 reads "isoCode". Both store
     * the value in mCode and Constant and start Mostpopular when it is non-empty. On error, id 0
     * issues a new request with id 1, while id 1 falls back to the locale's country, so the chain
     * makes at most two requests.
     */
    private void makeJsonObjectRequest(String URL_Contacts, final int id) {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL_Contacts, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Volley", response.toString());
                        try {
                            if (id == 0) {
                                if (response != null) {
                                    // getString throws JSONException when the key is absent; the
                                    // catch shows a toast, and Mostpopular is not started.
                                    mCode = response.getString("countryCode");
                                }

                                Constant.setContry_code(mCode);
                                if (Constant.getContry_code() != null && !Constant.getContry_code().isEmpty()) {
                                    new Mostpopular().execute();
                                }


                            } else if (id == 1) {
                                if (response != null) {
                                    mCode = response.getString("isoCode");
                                }
                                Constant.setContry_code(mCode);


                                if (Constant.getContry_code() != null && !Constant.getContry_code().isEmpty()) {
                                    new Mostpopular().execute();
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Volley", "Error: " + error.getMessage());
                if (id == 1) {
                    // fall back to the device locale's country
                    Locale current = getResources().getConfiguration().locale;
                    // Locale.getCountry returns an empty string when the locale has no country,
                    // and the emptiness check below then skips the search.
                    mCode = current.getCountry();
                    Constant.setContry_code(mCode);

                    if (Constant.getContry_code() != null && !Constant.getContry_code().isEmpty()) {
                        new Mostpopular().execute();
                    }

                } else {
                    makeJsonObjectRequest(Constant.URL_ISO_CODE, 1);
                }

            }
        });


        // A 20000 ms timeout with 0 retries means each request fails after one attempt, so this
        // error listener, not Volley, decides the next step.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers both listeners on the main thread, so they can touch mCode and start
        // AsyncTasks directly.
        Constant.getInstance().addToRequestQueue(jsonObjReq);

    }


    /**
     * Only end is passed on; UpdateItemsTask walks indices 0 to end-1.
     */
    public void update(int start, int end) {

        new UpdateItemsTask().execute(end);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    /**
     * Asks mpopular for details of the video at index id with language "en" and copies dislikes,
     * likes, view count and duration into the existing item. A null result leaves the item
     * unchanged, and an IOException is printed without stopping the loop in UpdateItemsTask.
     */
    public void updateitems(int id) throws IOException {

        VideoItem video = (VideoItem) videos.get(id);

        HashMap<String, String> value = new HashMap<String, String>();
        value.put("language", "en");
        value.put("id", ((VideoItem) videos.get(id)).getId());
        try {
            VideoItem mv = mpopular.getVideo(value);
            if (mv != null) {
                video.setDislikes(mv.getDislikes());
                video.setLikes(mv.getLikes());
                video.setViewCount(mv.getViewCount());
                video.setDuration(mv.getDuration());
                videos.set(id, video);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // To check if the internet is enabled or not
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Reports offline when there is no active network or when it is not both connected and
        // available.
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable())
            return false;
        return true;
    }

    /**
     * Each key maps to a GuideCatData holding a title, a description and a drawable; onCreate
     * stores the map in Constant.maps.
     */
    public HashMap<String, GuideCatData> setguidecategories() {
        HashMap<String, GuideCatData> maps = new HashMap<String, GuideCatData>();
        maps.put("GCQmVzdCBvZiBZb3VUdWJl", new GuideCatData("Best of YouTube", "Best of YouTube for Kids", R.drawable.category0));
        maps.put("GCUGFpZCBDaGFubmVscw", new GuideCatData("Paid Channels", "Paid Channels for Kids", R.drawable.category1));
        maps.put("GCTXVzaWM", new GuideCatData("Music", "Kids Music", R.drawable.category2));
        maps.put("GCQ29tZWR5", new GuideCatData("Comedy", "Kids Comedy", R.drawable.category3));
        maps.put("GCRmlsbSAmIEVudGVydGFpbm1lbnQ", new GuideCatData("Film & Entertainment", "Film & Entertainment for Kids", R.drawable.category4));
        maps.put("GCR2FtaW5n", new GuideCatData("Gaming", "Kids Gaming", R.drawable.category5));
        maps.put("GCQmVhdXR5ICYgRmFzaGlvbg", new GuideCatData("Beauty & Fashion", "Beauty & Fashion for Kids", R.drawable.category6));
        maps.put("GCRnJvbSBUVg", new GuideCatData("From TV", "TV for Kids", R.drawable.category7));
        maps.put("GCQXV0b21vdGl2ZQ", new GuideCatData("Automotive", "Kids Automotive", R.drawable.category8));
        maps.put("GCQW5pbWF0aW9u", new GuideCatData("Animation", "Kids Animation", R.drawable.category9));
        maps.put("GCVG9wIFlvdVR1YmUgQ29sbGVjdGlvbnM", new GuideCatData("Top YouTube Collections", "Top YouTube Collections for Kids", R.drawable.category10));
        maps.put("GCU3BvcnRz", new GuideCatData("Sports", "Kids Sports", R.drawable.category11));
        maps.put("GCSG93LXRvICYgRElZ", new GuideCatData("How-to & DIY", "How-to & DIY for Kids", R.drawable.category12));
        maps.put("GCVGVjaA", new GuideCatData("Tech", "Tech for Kids", R.drawable.category13));
        maps.put("GCU2NpZW5jZSAmIEVkdWNhdGlvbg", new GuideCatData("Science & Education", "Science & Education for Kids", R.drawable.category14));
        maps.put("GCQ29va2luZyAmIEhlYWx0aA", new GuideCatData("Cooking & Health", "Cooking & Health for Kids", R.drawable.category15));
        maps.put("GCQ2F1c2VzICYgTm9uLXByb2ZpdHM", new GuideCatData("Causes & Non-profits", "Kids Causes & Non-profits", R.drawable.category16));
        maps.put("GCTmV3cyAmIFBvbGl0aWNz", new GuideCatData("News & Politics", "News & Politics for Kids", R.drawable.category17));
        maps.put("GCTGlmZXN0eWxl", new GuideCatData("Lifestyle", "Kids Lifestyle", R.drawable.category18));
        return maps;


    }


    /**
     * Fetches details one item at a time in the background, then on the UI thread publishes the
     * list and opens MainActivity. It calls finish so that Back does not return to the splash.
     */
    private class UpdateItemsTask extends AsyncTask<Integer, Void, Void> {
        private int total;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // For example, update(0, 25) passes 25, so items 0 through 24 each get one getVideo
            // call.
            total = params[0];
            for (int id = 0; id < total; id++) {
                try {
                    updateitems(id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs only after every item has been processed, so MainActivity receives the
            // filled-in list.
            Constant.setVideoList(videos);
            hideDialog();
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }


    }


    /**
     * Searches with regionCode taken from mCode. A null result sets mError, and onPostExecute then
     * starts a fresh Mostpopular, repeating until a non-null list arrives.
     */
    private class Mostpopular extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            HashMap<String, String> value = new HashMap<String, String>();
            value.put("language", "en");
            value.put("nextPageToken", null);
            // The region comes from mCode, which the two JSON responses and the locale fallback
            // set.
            value.put("regionCode", mCode);
            // The result is written to the shared videos field here and read in onPostExecute,
            // which AsyncTask runs on the UI thread after this method returns.
            videos = mpopular.search(value, "most popular videos for kids");

            if (videos == null)
                mError = true;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!mError) {
                // UpdateItemsTask starts only for lists with more than one entry; with zero or one
                // entry nothing further is started here.
                if (videos != null && videos.size() > 1) {
                    update(0, videos.size());
                }
            } else {
                // The flag is cleared before the retry so the new task's outcome decides the next
                // step on its own.
                mError = false;
                new Mostpopular().execute();
            }
        }
    }


    /**
     * Makes the progress bar visible in onPreExecute, does no background work, and in
     * onPostExecute starts Mostpopular when Constant holds a non-empty country code.
     */
    private class GetRelgionCode extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (Constant.getContry_code() != null && !Constant.getContry_code().isEmpty()) {
                new Mostpopular().execute();
            }

        }
    }

}

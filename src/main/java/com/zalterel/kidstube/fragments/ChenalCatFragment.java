/*
 * Fills MainActivity's drawer with channel categories and then shows ChanelListFragment in
 * root_frame. When online and the drawer's title list is still empty, Mostpopular calls
 * searchChannelCat in the background. Its onPostExecute adds a "Channels" group, builds and
 * expands the drawer adapter, may set the guide category id and then swaps in ChanelListFragment.
 * When the titles are already present, the swap happens at once without a fetch. Rotation only
 * toggles fullscreen on MainActivity's player. A separate helper writes a string to a file on
 * external storage.
 */
package com.zalterel.kidstube.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.zalterel.kidstube.Constant;
import com.zalterel.kidstube.R;
import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.adapters.CRVAdapter;
import com.zalterel.kidstube.adapters.CustomExpandableListAdapter;
import com.zalterel.kidstube.common.MyPlaybackEventListener;
import com.zalterel.kidstube.common.MyPlayerStateChangeListener;
import com.zalterel.kidstube.common.popularVideos;
import com.zalterel.kidstube.data.CategoryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ChenalCatFragment extends Fragment {
    CRVAdapter  adapter;
    //for gto view
    static int lastFirstVisiblePosition = 0;
    /**
     * Set to null and then to the result of searchChannelCat. The same list object is then added
     * to MainActivity.arrayLists as the drawer's group.
     */
    private static ArrayList<CategoryItem> videoItems;
    private static ArrayList<CategoryItem> videoItemsnext;
    public static String nextPageToken = null;
    public static int totalpages = 0;
    static int count = 0;
    private View view;
    private RecyclerView rv;
    private static String VIDEO_ID = MainActivity.getVideoId();
    private static int height = 0;
    private YouTubePlayerSupportFragment youtubeFragment;
    private MyPlaybackEventListener myPlaybackEventListener;
    private MyPlayerStateChangeListener myPlayerStateChangeListener;
    private GoogleApiClient client;
    FragmentManager manager;
    protected Handler handler;
    ProgressDialog progressDialog;
    int counter = 0;
    DetailFragment detailFragment;
    MainActivity mActivity = new MainActivity();
    Activity mactivity;
    FragmentTransaction transaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mactivity = this.getActivity();
        handler = new Handler();

        // Returned at once. The channel list appears only when ChanelListFragment replaces
        // root_frame, either below or after the fetch.
        View view = inflater.inflate(R.layout.root_fragment, container, false);
        videoItems = new ArrayList<>();





        if (isOnline()){
            if (MainActivity.errMsg.getVisibility()==View.VISIBLE){
                MainActivity.errMsg.setVisibility(View.GONE);
            }
            // The categories are loaded once per MainActivity; once the drawer holds them, the
            // chosen category's channels are listed again.
            if (MainActivity.mExpandableListTitle.isEmpty()) {
                new Mostpopular().execute();
            } else {
                // Uses a plain commit, which is allowed here because onCreateView runs while the
                // fragment's state is still live.
                MainActivity.manager.beginTransaction().replace(R.id.root_frame, new ChanelListFragment()).commit();
            }
        }else{
            // When offline, the error message is shown and neither the fetch nor the fragment swap
            // happens.
            MainActivity.errMsg.setVisibility(View.VISIBLE);
        }





        return view;
    }

    /**
     * Writes the string's bytes in the default charset to sadam.txt inside a "dataa" folder at the
     * external storage root. The folder and file are created first if missing. FileOutputStream
     * without append overwrites earlier contents. Any exception is logged under the method's tag
     * rather than thrown.
     */
    public void saveValueToExternalStorage(String data) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dataa/";
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(path, "sadam.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            try{
                OutputStream fOut = new FileOutputStream(file);
                try {
                    fOut.write(data.getBytes());
                } finally {
                    fOut.close();
                }
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                Log.e("saveToExternalStorage()", e.getMessage());
            }



        } catch (Exception e) {
            Log.e("saveToExternalStorage()", e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //when screen rotate w also post this value
        MainActivity.newConfig = newConfig;
        // Unlike the search fragment, nothing is rebuilt when the panel is closed. Only the
        // player's fullscreen state follows the orientation.
        if (MainActivity.draggablePanel.isMaximized() && MainActivity.draggablePanel.getVisibility() == View.VISIBLE) {

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && MainActivity.youTubePlayer!=null) {

                MainActivity.youTubePlayer.setFullscreen(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && MainActivity.youTubePlayer!=null) {
                MainActivity.youTubePlayer.setFullscreen(false);

            }

        }

    }

    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            return false;
        }
        return true;
    }
    // get popular list
    private class Mostpopular extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Nulled first, so an IOException from searchChannelCat leaves null and onPostExecute
            // changes nothing.
            videoItems = null;
            try {

                popularVideos mpopulare = new popularVideos();
                HashMap<String, String> value = new HashMap<>();
                value.put("language", "en");


                if (Constant.getContry_code()==""){
                }else {

                }

                // Any IOException from this call is caught below and only printed.
                videoItems = mpopulare.searchChannelCat();
            } catch (IOException e) {
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (videoItems!=null) {
                // A fragment that was left before the load ended has no activity to show it in.
                if (videoItems.size() != 0 && getActivity() != null) {
                    // The title and the list stay index-paired because the adapter is built from both.
                    MainActivity.mExpandableListTitle.add("Channels");

                    MainActivity.arrayLists.add(videoItems);
                    MainActivity.mExpandableListAdapter = new CustomExpandableListAdapter(getActivity().getApplicationContext(), MainActivity.mExpandableListTitle, MainActivity.arrayLists);
                    MainActivity.mExpandableListView.setAdapter(MainActivity.mExpandableListAdapter);
                    // Group 0 is the "Channels" group just added, because this task runs only when
                    // the title list was empty.
                    MainActivity.mExpandableListView.expandGroup(0);
                    // Constant.maps is looked up by the first category's id. When an entry exists,
                    // its getKidsname value becomes the guide category id. Otherwise that id is
                    // left as it was.
                    if (Constant.maps.get(videoItems.get(0).getId())!=null){
                        MainActivity.setGuideCatid(Constant.maps.get(videoItems.get(0).getId()).getKidsname());
                    }

                    transaction = MainActivity.manager.beginTransaction();
                    // This runs after an asynchronous load, possibly once the activity has saved
                    // its state. A plain commit throws in that case, but commitAllowingStateLoss
                    // does not.
                    transaction.replace(R.id.root_frame, new ChanelListFragment()).commitAllowingStateLoss();

                }



            }
        }

    }


}

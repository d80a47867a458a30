/*
 * Shows one category of videos as a grid built from a Firestore query, and lets the user play a
 * video already on external storage or download it over one particular Wi-Fi network. onCreate
 * reads the stored phone and starts the query. Read_from_Database then builds the tiles plus two
 * parallel lists of names and URLs that share the grid's positions. A tap goes through
 * Check_Videos, which either opens the player with the file name or runs DownloadFile; a finished
 * download is recorded in a Video_Download document, and then the activity restarts itself so the
 * new thumbnail appears. onResume turns on Firestore's local cache and switches its network on or
 * off to match isNetworkOnline.
 */
package com.ixnevio.rahbar_appliction.DashboardActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnevio.rahbar_appliction.Adapter.CustomGridViewAdapter;
import com.ixnevio.rahbar_appliction.CustomClass.CustomDownload;
import com.ixnevio.rahbar_appliction.CustomClass.Item;
import com.ixnevio.rahbar_appliction.R;
import com.ixnevio.rahbar_appliction.VideoPlayActivities.ActVideoPlay_SSL;
import com.ixnevio.rahbar_appliction.slider.DefaultExceptionHandler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Safe_Swallowing_Lang_Activity extends Activity {

    /**
     * The activity itself, used as the context for dialogs, the adapter, intents and resources.
     */
    Context ctx = this;
    GridView gridView;
    /**
     * One tile per document, in query order; tile i pairs with entry i of the two lists below,
     * which is how a tapped position finds its video.
     */
    ArrayList<Item> gridArray = new ArrayList<Item>();
    CustomGridViewAdapter customGridAdapter;

    WifiInfo wifiInfo;
    WifiManager wifiManager;
    FirebaseFirestore db;
    /**
     * Filled only by VideoDownload_DBCreated, just before a download record is written.
     */
    String current_date, current_time;
    long timestamp;
    FirebaseAuth auth;
    String userPhone, user_id;
    /**
     * The most recently tapped item; Check_Videos, DownloadFile, onCancelled and
     * VideoDownload_DBCreated all read these fields rather than taking parameters.
     */
    String video_name, video_url;
    final ArrayList<String> arrayListVideoName = new ArrayList<String>();
    final ArrayList<String> arrayListVideoUrl = new ArrayList<String>();

    ProgressBar progressBar;
    TextView txt_load;
    /**
     * Created on the main thread, so the Runnable that reload posts runs on the main thread, where
     * startActivity and finish belong.
     */
    private Handler mHandler = new Handler();
    // for sharedPreferences
    public static String mypref = "mypreference";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe__swallowing__lang_);

        // Installs a process-wide handler for uncaught exceptions, built from this activity and
        // its class.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(Safe_Swallowing_Lang_Activity.this, Safe_Swallowing_Lang_Activity.class));

        progressBar = findViewById(R.id.progressBar);
        txt_load = findViewById(R.id.txt_loading);
        // The loading indicators stay up until the query result either hides them or swaps in the
        // empty-collection text.
        progressBar.setVisibility(View.VISIBLE);
        txt_load.setVisibility(View.VISIBLE);
        // getData runs first and synchronously; Read_DB only starts the query, and its results
        // arrive later on the success listener.
        getData();
        Read_DB();
        // connect to Firestore and firebase Auth;
        db = FirebaseFirestore.getInstance();
        // Read_DB and VideoDownload_DBCreated each fetch their own Firestore instance, so they do
        // not depend on these fields being set first.
        auth = FirebaseAuth.getInstance();
    }

    // Read user phone from preferences
    public void getData() {
        // If no phone was ever saved under "user_phone", userPhone becomes an empty string, and
        // that value is what goes into download records.
        SharedPreferences sp = getSharedPreferences(mypref, Context.MODE_PRIVATE);
        userPhone = sp.getString("user_phone", "");
    }

    // Read videos of this category from the server
    public void Read_DB() {
        try {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // The match is on the exact category text, which is also the storage folder name and
            // the category written into download records.
            db.collection("Videos").whereEqualTo("category", "Safe Swallowing and Language")
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot documentSnapshots) {
                            // An empty result replaces the loading text with a bold "No Video
                            // Collection" message and shows no grid.
                            if (documentSnapshots.isEmpty()) {
                                progressBar.setVisibility(View.GONE);
                                txt_load.setVisibility(View.VISIBLE);
                                txt_load.setText(Html.fromHtml("<b>No Video Collection</b>"));
                            } else {
                                Read_from_Database(documentSnapshots.getDocuments());
                            }
                        }
                    });
        } catch (Exception e) {
            // This catch covers only exceptions thrown while the query is being set up; the
            // results are handled inside the listener.
            Log.d("000999", "msssg: " + e.getMessage());
        }
    }

    public void Read_from_Database(List<DocumentSnapshot> list) {
        for (int i = 0; i < list.size(); i++) {
            DocumentSnapshot firebaseObject = list.get(i);
            Log.d("000999", firebaseObject.getString("video_name"));
            // The indicators are hidden on every pass; only the first pass changes anything.
            progressBar.setVisibility(View.GONE);
            txt_load.setVisibility(View.GONE);
            // Names and URLs are added before the tile is built, and both tile branches add a
            // tile, so positions stay aligned.
            arrayListVideoName.add(firebaseObject.getString("video_name"));
            arrayListVideoUrl.add(firebaseObject.getString("url"));
            try {
                // Create video grid: thumbnail of downloaded video, else default image
                String videoName = firebaseObject.getString("video_name");
                // The local path is the external storage root, then RahbarApp/<category>/, then
                // the video name; Check_Videos, doInBackground and onCancelled build the same
                // path.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "RahbarApp/Safe Swallowing and Language/" + videoName);
                final String path = String.valueOf(file);
                if (file.exists()) {
                    try {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        media.setDataSource(path);
                        // 20000000 microseconds is 20 seconds; OPTION_CLOSEST_SYNC takes the sync
                        // frame nearest that time. The retriever is released as soon as the frame
                        // is taken.
                        Bitmap video_Thumbnail = media.getFrameAtTime(20000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        media.release();
                        // Scales and center-crops the frame to a 500 by 500 tile image.
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(video_Thumbnail, 500, 500);
                        gridArray.add(new Item(thumbnail, firebaseObject.getString("title")));
                    } catch (Exception e) {
                        Log.d("000999", "Error : " + e.getMessage());
                        // An unreadable file still gets its tile, so positions keep matching the lists.
                        gridArray.add(new Item(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_aku_image), firebaseObject.getString("title")));
                    }
                } else {
                    // When no local copy exists, the tile shows the default mipmap image with the
                    // document's title.
                    Bitmap aku_image = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_aku_image);
                    gridArray.add(new Item(aku_image, firebaseObject.getString("title")));
                }
                // The adapter is rebuilt and set on every pass, so after the last document the
                // grid holds every tile collected so far.
                gridView = findViewById(R.id.gridView1);
                // Adapter
                customGridAdapter = new CustomGridViewAdapter(ctx, R.layout.row_grid, gridArray);
                gridView.setAdapter(customGridAdapter);
                // Open video screen onItemClickListener
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The position indexes the parallel lists, so item 3 in the grid picks the
                        // fourth name and the fourth URL.
                        video_name = arrayListVideoName.get(position);
                        video_url = arrayListVideoUrl.get(position);
                        Check_Videos();
                    }
                });
            } catch (Exception e) {
                Log.d("000999", "Error" + e.getMessage());
            }
        }

    }

    /**
     * Plays the selected video when its file exists locally. Otherwise it downloads the video, but
     * only when Wi-Fi is fully connected to one particular network; in every other case it shows a
     * message.
     */
    public void Check_Videos() {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "RahbarApp/Safe Swallowing and Language/" + video_name);
            if (file.exists()) {
                try {
                    Intent videoplay = new Intent(ctx, ActVideoPlay_SSL.class);
                    // Only the file name is passed, under "KeyVideoLink"; the player activity
                    // works out the location from it.
                    videoplay.putExtra("KeyVideoLink", video_name);
                    startActivity(videoplay);
                } catch (Exception e) {
                    Log.d("000999", "Error: " + e.getMessage());
                }
            } else {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiInfo = wifiManager.getConnectionInfo();
                // COMPLETED means Wi-Fi association and authentication have finished. Mobile data
                // is not checked here, so without Wi-Fi the user sees the no-connection message.
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    // getSSID returns the name wrapped in double quotes, which is why the literal
                    // includes them; the comparison ignores case.
                    if (wifiInfo.getSSID().equalsIgnoreCase("\"FACULTY/STAFF\"")) {
                        // The URL is copied into the outer url field and also passed to execute,
                        // where doInBackground reads it as f_url[0].
                        url = video_url;
                        new DownloadFile().execute(url);
                    } else {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.SSL_Layout), "Please connect to AKU network.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(2000);
                        snackbar.show();
                    }
                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.SSL_Layout), "There is no Internet Connection.", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(2000);
                    snackbar.show();
                }
            }
        } catch (Exception e) {
            Log.d("000999", "Message " + e.getMessage());
        }
    }

    // download video from server url
    private String url;

    /**
     * Saves one file into the category folder and shows a horizontal percent dialog. The dialog's
     * Cancel button cancels the task, which then stops unrecorded.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String fileName;
        private String folder;
        private boolean isDownloaded;
        /**
         * Holds the task itself so the Cancel button's listener, an inner anonymous class, can
         * cancel it.
         */
        private AsyncTask<String, String, String> updateTask = null;

        @Override
        protected void onPreExecute() {
            updateTask = this;
            progressDialog = new ProgressDialog(ctx, R.style.AppCompatAlertDialogStyle);
            progressDialog.setTitle("Downloading, please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);

            // Back presses and touches outside do not close the dialog, so the Cancel button is
            // the only way to end the download early.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel(true) marks the task cancelled, which the read loop checks, and
                    // interrupts the background thread.
                    updateTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                File file;
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The first connection is used only for the length; getContentLength gives -1 when
                // the server sends none. openStream then opens a second connection for the body.
                int lengthOfFile = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Saved under the name that the grid and the player look it up by
                fileName = video_name;
                //External directory path to save file
                folder = Environment.getExternalStorageDirectory() + File.separator + "RahbarApp/Safe Swallowing and Language/";
                //Create folder if it does not exist
                file = new File(folder);
                if (!file.exists()) {
                    // Creates the RahbarApp/<category> folders when they are missing, so that
                    // opening the output file can succeed.
                    file.mkdirs();
                }
                // Output stream to write file
                OutputStream output = new FileOutputStream(folder + fileName);
                byte data[] = new byte[1024];
                long total = 0;
                // Stops at end of stream or at the first check after cancellation; a 1024-byte
                // buffer is read from the 8192-byte buffered stream.
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    total += count;
                    // Percent = total * 100 / lengthOfFile. For example, 2,500,000 of 10,000,000
                    // bytes gives 25. total is a long, so total * 100 does not overflow for large
                    // files. Without a length from the server no percent is shown.
                    if (lengthOfFile > 0) {
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        Log.d("000999", "Progress: " + (int) (total * 100 / lengthOfFile));
                    }
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // A cancelled download is left to onCancelled, which deletes the partial file.
                if (isCancelled()) {
                    return null;
                }
                // Order on success: write the Firestore record, show the success message, then
                // restart the activity after one second so the grid shows the new thumbnail.
                VideoDownload_DBCreated();
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.SSL_Layout), "Video Download Successfully.", Snackbar.LENGTH_LONG);
                snackbar.setDuration(1000);
                snackbar.show();
                reload();
                return null;
            } catch (Exception e) {
                Log.e("000999", "Error: " + e.getMessage());
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.SSL_Layout), "Please contact hotline number.", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000);
                snackbar.show();
                // Calls onCancelled directly so that a failed download also dismisses the dialog
                // and deletes the partial file.
                onCancelled();
            }
            // onPostExecute ignores the result, so null and an empty string lead to the same
            // outcome.
            return "";
        }


        @Override
        protected void onCancelled() {
            updateTask.cancel(true);
            progressDialog.dismiss();
            // Deletes the partial file, saved under video_name.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "RahbarApp/Safe Swallowing and Language/" + video_name);
            file.delete();
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Turns the percent string from publishProgress back into an int from 0 to 100 for the
            // horizontal bar.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs only on normal completion; for a cancelled task AsyncTask calls onCancelled
            // instead, which dismisses the dialog itself.
            progressDialog.dismiss();
        }

    }

    // Record the download in Firestore
    private void VideoDownload_DBCreated() {

        // The date uses the full month name, a two-digit day and a four-digit year; the time uses
        // a 12-hour clock with seconds and an AM/PM marker.
        current_date = new SimpleDateFormat("MMMM dd , yyyy").format(new Date());
        current_time = new SimpleDateFormat("hh:mm:ss a").format(new Date());
        timestamp = System.currentTimeMillis();

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final DocumentReference docRef = db.collection("Video_Download").document();

        CustomDownload downloadobj = new CustomDownload();
        downloadobj.setCategory("Safe Swallowing and Language");
        downloadobj.setVideo_name(video_name);
        downloadobj.setUrl(video_url);
        downloadobj.setDate(current_date);
        downloadobj.setTime(current_time);
        // Epoch milliseconds, stored as a string next to the formatted date and time.
        downloadobj.setTimestamp(String.valueOf(timestamp));
        downloadobj.setUser_phone(userPhone);

        // The write is asynchronous; nothing happens on completion, and only a failure shows a
        // message.
        docRef.set(downloadobj).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.SSL_Layout), "There is no Internet Connection.", Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000);
                snackbar.show();
            }
        });
    }

    public void reload() {
        // Starts a fresh copy of this activity and finishes the current one after 1000 ms, so the
        // grid is rebuilt from the query and the local files.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                //  Re-run the activity after 1 second
                Intent intent = new Intent(ctx, Safe_Swallowing_Lang_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Together with FLAG_ACTIVITY_NO_ANIMATION, passing 0 for both transition
                // animations makes the restart show no visible transition.
                Safe_Swallowing_Lang_Activity.this.overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    private boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // to see database offline on Android phone even airplane mode
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        // Persistence lets Firestore answer queries from its local cache when it cannot reach the
        // server.
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.setFirestoreSettings(settings);
        // code to make firebase work on connection off
        if (isNetworkOnline() != true) {
            // When offline, the network is disabled so reads come straight from the cache; when
            // online, it is enabled again. Both completion listeners take no action.
            FirebaseFirestore.getInstance().disableNetwork().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } else {
            FirebaseFirestore.getInstance().enableNetwork().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        }
    }

    /**
     * Checks mobile data, then Wi-Fi. It returns true if either is connected and false on any
     * exception.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wi-Fi is queried only when mobile data is not reported as connected; a null
            // NetworkInfo counts as not connected.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

}

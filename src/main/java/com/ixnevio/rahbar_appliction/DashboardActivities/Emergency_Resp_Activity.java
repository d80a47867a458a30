/*
 * Shows one category's videos in a grid and plays or downloads the one tapped. onCreate reads the
 * saved phone number and queries Firestore's Videos collection for documents whose category
 * matches; Read_from_Database then fills three index-aligned lists of names, URLs and thumbnail
 * tiles, so a tapped grid position picks the name and URL at that index. Check_Videos plays an
 * existing local file, otherwise starts DownloadFile on the allowed Wi-Fi network. A finished
 * download writes a Video_Download record through VideoDownload_DBCreated, and reload restarts the
 * screen so the new thumbnail is drawn.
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
import android.widget.Toast;

import com.ixnevio.rahbar_appliction.Adapter.CustomGridViewAdapter;
import com.ixnevio.rahbar_appliction.CustomClass.CustomDownload;
import com.ixnevio.rahbar_appliction.CustomClass.Item;
import com.ixnevio.rahbar_appliction.R;
import com.ixnevio.rahbar_appliction.Utils;
import com.ixnevio.rahbar_appliction.VideoPlayActivities.ActVideoPlay_ER;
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

/**
 * Lists videos of the "Emergency Response for Survival" category in a grid. Tapping one plays the
 * local copy if it exists, otherwise downloads it first. The other sets' screens extend this one
 * with their own category and player.
 */
public class Emergency_Resp_Activity extends Activity {
    /**
     * Used wherever an Activity context is needed; the grid adapter and the download dialog both
     * rely on it being this Activity.
     */
    Context ctx = this;

    // The category listed here, which is also its folder under RahbarApp/, and its video player
    String category = Utils.folder_2;
    Class<?> videoPlayer = ActVideoPlay_ER.class;

    GridView gridView;
    /**
     * Tiles for the grid; entry i belongs to the same video as entry i of the two lists below.
     */
    ArrayList<Item> gridArray = new ArrayList<Item>();
    CustomGridViewAdapter customGridAdapter;
    final ArrayList<String> arrayListVideoName = new ArrayList<>();
    final ArrayList<String> arrayListVideoUrl = new ArrayList<>();
    /**
     * Hold the last tapped video; Check_Videos, DownloadFile and VideoDownload_DBCreated all read
     * them after the tap.
     */
    String video_name,video_url;

    WifiInfo wifiInfo;
    WifiManager wifiManager;

    /**
     * Name of the preferences file that getData reads user_phone from.
     */
    public static String mypref = "mypreference";
    String userPhone, current_date, current_time;
    long timestamp;

    ProgressBar progressBar;
    TextView txt_load;

    FirebaseAuth auth;
    FirebaseFirestore db;

    /**
     * Created on the main thread, so reload's delayed restart runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency__resp_);

        // Installed process-wide, so it handles uncaught exceptions from every thread, not just
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(Emergency_Resp_Activity.this, getClass()));

        progressBar = findViewById(R.id.progressBar);
        txt_load = findViewById(R.id.txt_loading);

        // Both stay visible until the query returns: the first document hides them, and an empty
        // result swaps the text for a message.
        progressBar.setVisibility(View.VISIBLE);
        txt_load.setVisibility(View.VISIBLE);

        // getData runs first so userPhone is set before any download record can be written.
        getData();

        Read_DB();

        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance(); //Authentication
    }

    public void getData() {
        SharedPreferences sp = getSharedPreferences(mypref, Context.MODE_PRIVATE);
        // Falls back to an empty string, not null, which is what a download record stores when no
        // phone was saved.
        this.userPhone = sp.getString("user_phone", "");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Offline persistence lets the query and writes use the local cache while the network is
        // disabled below.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        FirebaseFirestore.getInstance().setFirestoreSettings(settings);

        // Firestore's network is turned off when neither mobile nor Wi-Fi reports CONNECTED and
        // turned on otherwise; every resume checks again.
        if (!isNetworkOnline()) {
            FirebaseFirestore.getInstance().disableNetwork()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
        } else {
            FirebaseFirestore.getInstance().enableNetwork()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
        }
    }

    /**
     * Checks mobile first, then Wi-Fi, rather than the single active network that
     * isConnectingToInternet looks at.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // Online means either one is CONNECTED. Any exception counts as offline.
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

    /**
     * Starts an asynchronous query whose results arrive later on the success listener, so this try
     * only covers building and starting the query.
     */
    public void Read_DB() {
        try {
            FirebaseFirestore.getInstance().collection("Videos")
                    .whereEqualTo("category", category)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // No matching documents: the spinner goes away and the loading text
                            // becomes the message.
                            if (queryDocumentSnapshots.isEmpty()) {
                                progressBar.setVisibility(View.GONE);
                                txt_load.setVisibility(View.VISIBLE);
                                txt_load.setText(Html.fromHtml("<b>No Video Collection</b>"));
                            } else {
                                List<DocumentSnapshot> types = queryDocumentSnapshots.getDocuments();
                                Read_from_Database(types);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d("000999", "msssg: " + e.getMessage());
        }
    }

    /**
     * Per document a name, a URL and a tile are appended in the same order, keeping the three
     * lists aligned by index for the click listener.
     */
    public void Read_from_Database(List<DocumentSnapshot> types) {
        for (int i = 0; i < types.size(); i++) {
            DocumentSnapshot ds = types.get(i);

            Log.d("000999", ds.getString("video_name"));
            // Hidden on every pass, but only the first pass has any visible effect.
            progressBar.setVisibility(View.GONE);
            txt_load.setVisibility(View.GONE);

            arrayListVideoName.add(ds.getString("video_name"));
            arrayListVideoUrl.add(ds.getString("url"));

            try {
                String videoName = ds.getString("video_name");

                // Local copy lives at external storage/RahbarApp/<category>/<video_name>, where a
                // download saves it.
                File mediaStorageDir = new File(
                        Environment.getExternalStorageDirectory() + File.separator + "RahbarApp/" + category + "/"
                                + videoName);

                String mediaPreviewFilePath = String.valueOf(mediaStorageDir);
                if (mediaStorageDir.exists()) {
                    //Exist
                    try {
                        MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
                        mMMR.setDataSource(mediaPreviewFilePath);
                        // getFrameAtTime takes microseconds, so this asks for the first sync frame
                        // at or after 18 seconds.
                        Bitmap frame = mMMR.getFrameAtTime(18000000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                        mMMR.release();
                        // Scales and centre-crops the frame to a 500 by 500 tile.
                        frame = ThumbnailUtils.extractThumbnail(frame, 500, 500);
                        gridArray.add(new Item(frame, ds.getString("title")));
                    } catch (Exception e) {
                        Log.d("000999", "Error : " + e.getMessage());
                        // An unreadable file still gets its tile, so positions keep matching the lists.
                        gridArray.add(new Item(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_aku_image), ds.getString("title")));
                    }

                } else {
                    // Not downloaded yet: the tile shows the placeholder image until a download
                    // and reload replace it.
                    Bitmap aku_image = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_aku_image);
                    gridArray.add(new Item(aku_image, ds.getString("title")));
                }

                // A new adapter is bound after each document, so when the loop ends the grid shows
                // every tile added.
                gridView = findViewById(R.id.gridView1);
                customGridAdapter = new CustomGridViewAdapter(ctx, R.layout.row_grid, gridArray);
                gridView.setAdapter(customGridAdapter);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The tapped position indexes the name and URL lists directly, which works
                        // because the tiles were added in the same order.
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
     * Chooses between playing and downloading the last tapped video, testing the same path the
     * thumbnail loop checked.
     */
    public void Check_Videos() {
        try {
            File mediaStorageDir = new File(
                    Environment.getExternalStorageDirectory() + File.separator + "RahbarApp/" + category + "/"
                            + video_name);

            if (mediaStorageDir.exists()) {
                try {
                    Intent intent = new Intent(ctx, videoPlayer);
                    // Only the bare file name is passed, not its path.
                    intent.putExtra("KeyVideoLink", video_name);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.d("000999", "Error: " + e.getMessage());
                }
            } else {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiInfo = wifiManager.getConnectionInfo();
                // COMPLETED means Wi-Fi association and authentication have finished; any other
                // state, including Wi-Fi off, counts as no connection, and mobile data is not
                // considered.
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {

                    // getSSID wraps a UTF-8 network name in double quotes, so the literal includes
                    // them; the comparison ignores case.
                    if (wifiInfo.getSSID().equalsIgnoreCase("\"FACULTY/STAFF\"")) {

                        // Kept in the url field before the task starts; the task itself reads its
                        // argument.
                        url = video_url;
                        new DownloadFile().execute(url);

                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.ER_Layout), "Please connect to Example Institute network.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(2000);
                        snackbar.show();
                    }

                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.ER_Layout), "There is no Internet Connection.", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(2000);
                    snackbar.show();
                }
            }

        } catch (Exception e) {
            Log.d("000999", "Message " + e.getMessage());
        }
    }

    /**
     * Holds the last URL handed to DownloadFile.
     */
    private String url;

    /**
     * Downloads to RahbarApp/<category>/<video_name>. It then logs the download in Firestore
     * and restarts the activity so the grid shows the new thumbnail. Cancel stops it unrecorded.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String fileName;
        private String folder;
        private boolean isDownloaded;
        /**
         * Points at this task so the dialog's Cancel button can cancel it.
         */
        private AsyncTask<String, String, String> updateTask = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateTask = this;
            progressDialog = new ProgressDialog(ctx, R.style.AppCompatAlertDialogStyle);
            progressDialog.setTitle("Downloading, please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            // Back and outside touches do not dismiss it, so Cancel is the only way to stop the
            // download from the dialog.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        /**
         * Runs on a worker thread and streams the body to a file in 1 KB chunks.
         */
        @Override
        protected String doInBackground(String... f_url) {
            try {
                // The connection is opened only to read the length; the bytes come from a second
                // stream opened by openStream.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Saved under the name that the grid and the player look it up by.
                fileName = video_name;

                // The same folder layout that Read_from_Database and Check_Videos test, so a
                // finished file is found on the next pass.
                folder = Environment.getExternalStorageDirectory() + File.separator + "RahbarApp/" + category + "/";
                File direct = new File(folder);
                // mkdirs creates RahbarApp and the category folder in one call when either is
                // missing.
                if (!direct.exists()) {
                    direct.mkdirs();
                }

                OutputStream output = new FileOutputStream(folder + fileName);
                byte data[] = new byte[1024];
                long total = 0;
                int count;

                // isCancelled is checked before each chunk, so Cancel stops the copy within one
                // read.
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    total += count;
                    // publishing the progress, when the server gave a length....
                    // After this onProgressUpdate will be called
                    if (fileLength > 0) {
                        // total is a long, so total * 100 does not overflow; 512000 bytes of
                        // 2048000 publishes "25", which onProgressUpdate parses back to an int.
                        publishProgress("" + (int) ((total * 100) / fileLength));
                        Log.d("000999", "Progress: " + (int) ((total * 100) / fileLength));
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();

                // The output is closed before the cancel check, so onCancelled's delete acts on a
                // closed file.
                output.close();
                input.close();
                // A cancelled download is left to onCancelled, which deletes the partial file.
                if (isCancelled()) {
                    return null;
                }

                // Runs only after the file is fully written and closed, so a record is never
                // written for a failed or cancelled download.
                VideoDownload_DBCreated();

                // Reached only for a complete, uncancelled download; reload then restarts the
                // screen one second later.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.ER_Layout), "Video Download Successfully.", Snackbar.LENGTH_LONG);
                snackbar.setDuration(1000);
                snackbar.show();
                reload();
                return null;

            } catch (Exception e) {
                Log.e("000999", "Error: " + e.getMessage());
                Snackbar snackbar = Snackbar.make(findViewById(R.id.ER_Layout), "Please contact hotline number.", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000);
                snackbar.show();
                // Deletes the partial file, saved under video_name.
                onCancelled();
            }

            // onPostExecute does not use this result.
            return "";
        }

        /**
         * Called by the framework on the main thread after a cancel, in place of onPostExecute; it
         * closes the dialog and deletes the file named by the current video_name, whether complete
         * or not.
         */
        @Override
        protected void onCancelled() {
            updateTask.cancel(true);
            progressDialog.dismiss();
            File direct = new File(Environment.getExternalStorageDirectory() + File.separator + "RahbarApp/" + category + "/" + video_name);
            direct.delete();
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // after posting the progress to this method, we will update the progress in our progress_dialog
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the main thread after a download that was not cancelled.
         */
        @Override
        protected void onPostExecute(String unused) {
            // dismiss the dialog on completion
            progressDialog.dismiss();
        }
    }

    private void VideoDownload_DBCreated() {
        // Full month name, two-digit day, a spaced comma, then the four-digit year, in the
        // device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("MMMM dd , yyyy");
        current_date = df.format(new Date());

        // Twelve-hour clock with seconds and an AM/PM marker.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss a");
        current_time = formatter.format(new Date());

        Date date = new Date();
        // Milliseconds since the epoch, stored as text in the record.
        timestamp = date.getTime();

        DocumentReference dr;
        dr = FirebaseFirestore.getInstance().collection("Video_Download").document();

        CustomDownload downloadCollection = new CustomDownload();

        downloadCollection.setCategory(category);
        downloadCollection.setVideo_name(video_name);
        downloadCollection.setUrl(video_url);
        downloadCollection.setDate(current_date);
        downloadCollection.setTime(current_time);
        downloadCollection.setTimestamp(String.valueOf(timestamp));
        downloadCollection.setUser_phone(userPhone);

        // On a failed write both listeners run: the complete listener shows a toast and the
        // failure listener shows a snackbar.
        dr.set(downloadCollection).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                } else {
                    Toast.makeText(ctx, "Failed", Toast.LENGTH_SHORT).show();

                }
            }
        }).addOnFailureListener(new OnFailureListener() { //Offline Firestore
            @Override
            public void onFailure(@NonNull Exception exception) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.ER_Layout), "There is no Internet Connection.", Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000);
                snackbar.show();
            }
        });
    }

    /**
     * Waits one second, then starts a fresh instance of the running class and finishes this one,
     * which reruns onCreate and the query; getClass makes a subclass restart itself.
     */
    public void reload() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Emergency_Resp_Activity.this.ctx, Emergency_Resp_Activity.this.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    /**
     * Looks only at the currently active network, unlike isNetworkOnline.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return ((netInfo != null) && netInfo.isConnected());
    }

}

package com.ixnevio.rahbar_appliction.VideoPlayActivities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixnevio.rahbar_appliction.R;
import com.ixnevio.rahbar_appliction.Utils;
import com.ixnevio.rahbar_appliction.slider.DefaultExceptionHandler;

import java.io.File;

/**
 * Plays a downloaded video of the "Emergency Response for Survival" set, with playback controls.
 * The extra "KeyVideoLink" names the file in RahbarApp/<category>/ on external storage. The other
 * sets' players extend this one with their own category.
 */
public class ActVideoPlay_ER extends Activity {

    String category = Utils.folder_2;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(ActVideoPlay_ER.this, getClass()));

        videoView = findViewById(R.id.videoView);
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Utils.downloadDirectory
                + File.separator + category + File.separator + getIntent().getStringExtra("KeyVideoLink"));

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(file.getPath());
        videoView.start();
    }
}

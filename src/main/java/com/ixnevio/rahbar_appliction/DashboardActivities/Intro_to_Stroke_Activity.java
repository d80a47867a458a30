package com.ixnevio.rahbar_appliction.DashboardActivities;

import com.ixnevio.rahbar_appliction.Utils;
import com.ixnevio.rahbar_appliction.VideoPlayActivities.ActVideoPlay_ITS;

/**
 * Lists the videos of the "Introduction to Stroke" set, as Emergency_Resp_Activity does for its own.
 */
public class Intro_to_Stroke_Activity extends Emergency_Resp_Activity {

    public Intro_to_Stroke_Activity() {
        category = Utils.folder_1;
        videoPlayer = ActVideoPlay_ITS.class;
    }
}

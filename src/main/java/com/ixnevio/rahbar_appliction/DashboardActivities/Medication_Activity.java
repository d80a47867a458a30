package com.ixnevio.rahbar_appliction.DashboardActivities;

import com.ixnevio.rahbar_appliction.Utils;
import com.ixnevio.rahbar_appliction.VideoPlayActivities.ActVideoPlay_Med;

/**
 * Lists the videos of the "Medication" set, as Emergency_Resp_Activity does for its own.
 */
public class Medication_Activity extends Emergency_Resp_Activity {

    public Medication_Activity() {
        category = Utils.folder_5;
        videoPlayer = ActVideoPlay_Med.class;
    }
}

package com.ixnevio.rahbar_appliction.DashboardActivities;

import com.ixnevio.rahbar_appliction.Utils;
import com.ixnevio.rahbar_appliction.VideoPlayActivities.ActVideoPlay_RS;

/**
 * Lists the videos of the "Rehab Skills" set, as Emergency_Resp_Activity does for its own.
 */
public class Rehab_Skills_Activity extends Emergency_Resp_Activity {

    public Rehab_Skills_Activity() {
        category = Utils.folder_3;
        videoPlayer = ActVideoPlay_RS.class;
    }
}

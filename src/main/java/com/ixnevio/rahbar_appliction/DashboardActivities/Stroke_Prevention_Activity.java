package com.ixnevio.rahbar_appliction.DashboardActivities;

import com.ixnevio.rahbar_appliction.Utils;
import com.ixnevio.rahbar_appliction.VideoPlayActivities.ActVideoPlay_SP;

/**
 * Lists the videos of the "Stroke Prevention" set, as Emergency_Resp_Activity does for its own.
 */
public class Stroke_Prevention_Activity extends Emergency_Resp_Activity {

    public Stroke_Prevention_Activity() {
        category = Utils.folder_6;
        videoPlayer = ActVideoPlay_SP.class;
    }
}

package com.ixnevio.rahbar_appliction.VideoPlayActivities;

import com.ixnevio.rahbar_appliction.Utils;

/**
 * Plays a downloaded video of the "Rehab Skills" set.
 */
public class ActVideoPlay_RS extends ActVideoPlay_ER {

    public ActVideoPlay_RS() {
        category = Utils.folder_3;
    }
}

package com.ixnevio.rahbar_appliction.VideoPlayActivities;

import com.ixnevio.rahbar_appliction.Utils;

/**
 * Plays a downloaded video of the "Safe Swallowing and Language" set.
 */
public class ActVideoPlay_SSL extends ActVideoPlay_ER {

    public ActVideoPlay_SSL() {
        category = Utils.folder_4;
    }
}

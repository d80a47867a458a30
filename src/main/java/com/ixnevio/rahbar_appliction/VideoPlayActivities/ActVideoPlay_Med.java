package com.ixnevio.rahbar_appliction.VideoPlayActivities;

import com.ixnevio.rahbar_appliction.Utils;

/**
 * Plays a downloaded video of the "Medication" set.
 */
public class ActVideoPlay_Med extends ActVideoPlay_ER {

    public ActVideoPlay_Med() {
        category = Utils.folder_5;
    }
}

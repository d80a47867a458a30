package com.ixnevio.rahbar_appliction.VideoPlayActivities;

import com.ixnevio.rahbar_appliction.Utils;

/**
 * Plays a downloaded video of the "Introduction to Stroke" set.
 */
public class ActVideoPlay_ITS extends ActVideoPlay_ER {

    public ActVideoPlay_ITS() {
        category = Utils.folder_1;
    }
}

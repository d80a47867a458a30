package com.ixnevio.rahbar_appliction.VideoPlayActivities;

import com.ixnevio.rahbar_appliction.Utils;

/**
 * Plays a downloaded video of the "Stroke Prevention" set.
 */
public class ActVideoPlay_SP extends ActVideoPlay_ER {

    public ActVideoPlay_SP() {
        category = Utils.folder_6;
    }
}

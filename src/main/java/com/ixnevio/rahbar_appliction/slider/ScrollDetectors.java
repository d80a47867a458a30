package com.ixnevio.rahbar_appliction.slider;

import android.view.View;

/**
 * Holds the scroll detector type that a ScrollDetectorFactory builds.
 */
public class ScrollDetectors {

    /**
     * Tells whether a view can still scroll sideways in the given direction (negative: towards its
     * start, positive: towards its end), so a slide does not take a drag that the view needs.
     */
    public interface ScrollDetector {
        boolean canScrollHorizontal(View v, int direction);
    }
}

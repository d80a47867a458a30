/*
 * Supplies a ScrollDetectors.ScrollDetector for a given container view.
 */
package com.ixnevio.rahbar_appliction.slider;

import android.view.View;

public interface ScrollDetectorFactory {

    ScrollDetectors.ScrollDetector newScrollDetector(View container);
}

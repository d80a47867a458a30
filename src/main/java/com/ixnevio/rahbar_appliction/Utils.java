/*
 * Shared string constants: four sample video addresses, six section titles, and the name of a
 * download directory.
 */
package com.ixnevio.rahbar_appliction;

public class Utils {

    public static final String VideoUrl_1 = "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerFun.mp4";
    public static final String VideoUrl_2 = "http://androhub.com/demo/demo.mp4";
    public static final String VideoUrl_3 = "https://www.radiantmediaplayer.com/media/bbb-360p.mp4";
    public static final String VideoUrl_4 = "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerJoyrides.mp4";


    /**
     * Six numbered titles, folder_1 through folder_6, kept in a fixed order by their suffixes.
     */
    public static final String folder_1="Introduction to Stroke";
    public static final String folder_2="Emergency Response for Survival";
    public static final String folder_3="Rehab Skills";
    public static final String folder_4="Safe Swallowing and Language";
    public static final String folder_5="Medication";
    public static final String folder_6="Stroke Prevention";

    public static final String downloadDirectory="RahbarApp";
}

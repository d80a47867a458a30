package com.ixnevio.rahbar_appliction.slider;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity whose content view is a SlideMenu. Subclasses fill it with setSlideRole: the first
 * layout becomes the content and the second the primary menu.
 */
public class BaseSlideMenuActivity extends AppCompatActivity {
    private SlideMenu mSlideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlideMenu = new SlideMenu(this);
        setContentView(mSlideMenu);
    }

    public void setSlideRole(int layoutResId) {
        getLayoutInflater().inflate(layoutResId, mSlideMenu, true);
    }

    public SlideMenu getSlideMenu() {
        return mSlideMenu;
    }
}

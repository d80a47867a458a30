/*
 * Asks the user to update the app. The button opens the app's store listing, "not now" continues
 * to MainActivity without animation and closes this screen, and back closes the whole task.
 */
package com.ixnevio.rahbar_appliction;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnevio.rahbar_appliction.slider.DefaultExceptionHandler;

public class Update_Screen_Act extends AppCompatActivity {

    Button btn_Update_App;
    TextView txt_notnow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update__screen_);

        // Replaces the process-wide uncaught exception handler with one tied to this screen.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(Update_Screen_Act.this,Update_Screen_Act.class));

        btn_Update_App=findViewById(R.id.btn_update_app);
        txt_notnow=findViewById(R.id.txt_notnow);

        btn_Update_App.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_VIEW intent with a web URI lets the system pick a store app or a
                // browser to show the listing.
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixnevio.rahbar_appliction"));
                startActivity(intent);
            }
        });
        txt_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No-animation flag plus overridePendingTransition(0, 0) make the switch to the
                // main screen instant.
                Intent intent = new Intent(Update_Screen_Act.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first back press is redirected; held-key repeats get default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        // finishAffinity closes this activity and those below it in the task, so back leaves the
        // app rather than skipping the update prompt.
        finishAffinity();
    }

}

/*
 * On creation it sets the layout and installs a process-wide crash handler that restarts this
 * screen. It then wires the single button to the dialer.
 */
package com.ixnevio.rahbar_appliction;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ixnevio.rahbar_appliction.slider.DefaultExceptionHandler;

/**
 * Shows the emergency number; a tap on it opens the dialer with the number filled in.
 */
public class EmergencyCall_Activity extends AppCompatActivity {

    Button btn_Call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_call_);

        // The handler covers every thread in the process, replacing any earlier one, so a crash
        // anywhere reopens this screen.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(EmergencyCall_Activity.this, EmergencyCall_Activity.class));

        btn_Call = findViewById(R.id.btn_call);
        btn_Call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number comes from a string resource, prefixed with the tel: scheme that the
                // dialer expects.
                intent.setData(Uri.parse("tel:" + getString(R.string.emergency_number)));
                startActivity(intent);
            }
        });
    }
}

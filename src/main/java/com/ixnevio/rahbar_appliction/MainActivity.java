/*
 * Sets the layout and installs a crash handler that restarts this screen. It then wires each of
 * its two buttons to start a sign-in screen. This activity is not finished when a sign-in screen
 * opens, so pressing back there returns here.
 */
package com.ixnevio.rahbar_appliction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ixnevio.rahbar_appliction.slider.DefaultExceptionHandler;

/**
 * First screen, which every back and logout path returns to: the user chooses patient or
 * caregiver sign-in.
 */
public class MainActivity extends AppCompatActivity {

    Button btn_Patient, btn_Caregiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Installed for the whole process, so any later uncaught crash restarts this first screen
        // until another screen installs its own handler.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(MainActivity.this, MainActivity.class));

        btn_Patient = findViewById(R.id.btn_patient);
        btn_Caregiver = findViewById(R.id.btn_caregiver);

        btn_Patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PatientLoginForm_Activity.class));
            }
        });
        btn_Caregiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caregiver sign-in screen reuses the patient flow with caregiver values.
                startActivity(new Intent(MainActivity.this, CaregiverLoginForm_Activity.class));
            }
        });
    }
}

/*
 * Shows the post-login dashboard of six tiles and decides, for each tap, whether the matching
 * video-set screen opens or a message appears. The phone number stored in shared preferences by
 * getData is the Firestore document id for both the Users and Sets collections, so it must be
 * loaded before any read. Read_DB asynchronously turns the user's register_date into a whole-day
 * count kept in differenceDates, which the Med and SP tiles later compare against 7 and 14 days to
 * unlock their sets by writing the flag back. Every tile shares one loading dialog that each read
 * path dismisses. onResume switches Firestore's network on or off from device connectivity, and
 * the back key asks to log out and return to MainActivity.
 */
package com.ixnevio.rahbar_appliction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixnevio.rahbar_appliction.CustomClass.CustomDashboard;
import com.ixnevio.rahbar_appliction.DashboardActivities.Emergency_Resp_Activity;
import com.ixnevio.rahbar_appliction.DashboardActivities.Intro_to_Stroke_Activity;
import com.ixnevio.rahbar_appliction.DashboardActivities.Medication_Activity;
import com.ixnevio.rahbar_appliction.DashboardActivities.Rehab_Skills_Activity;
import com.ixnevio.rahbar_appliction.DashboardActivities.Safe_Swallowing_Lang_Activity;
import com.ixnevio.rahbar_appliction.DashboardActivities.Stroke_Prevention_Activity;
import com.ixnevio.rahbar_appliction.slider.BaseSlideMenuActivity;
import com.ixnevio.rahbar_appliction.slider.ClassListener;
import com.ixnevio.rahbar_appliction.slider.DefaultExceptionHandler;
import com.ixnevio.rahbar_appliction.slider.SlideMenu;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A slide-menu activity whose fields are shared by the asynchronous Firestore callbacks:
 * spotsDialog is shown by every tile tap and must be dismissed on every result path, userPhone
 * keys every read and write, and differenceDates carries the day count from Read_DB into the Med
 * and SP unlock checks.
 */
public class Dashboard_Activity extends BaseSlideMenuActivity{
    /**
     * Kept after the slide menu is wired up so edge sliding can be enabled on it.
     */
    private SlideMenu mSlideMenu;
    /**
     * Initialised to the activity itself, so dialogs and intents built from it use this activity's
     * context.
     */
    Context ctx = this;
    /**
     * A single loading dialog reused by all six tiles; each branch of each read callback calls
     * dismiss on it.
     */
    private SpotsDialog spotsDialog;
    FirebaseFirestore db;
    FirebaseAuth auth;

    String user_id;
    RelativeLayout relative_ER,relative_ITS,relative_SSL,relative_RS,relative_Med, relative_SP, dashboard;
    /**
     * Filled by getData from the "user_phone" preference, or an empty string when nothing is
     * stored; used as the document id in both Users and Sets.
     */
    String userPhone;
    /**
     * Whole days between today and the registration date, written only by Read_DB's success
     * callback, so it stays 0 until that callback runs or if it fails; read by the Med (more than
     * 7) and SP (more than 14) unlock checks.
     */
    long differenceDates;

    //Local Database
    public static String mypref = "mypreference";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dashboard layout is applied first and the menu layout second; the tile views looked
        // up below come from these layouts, so these calls must come before any findViewById.
        setSlideRole(R.layout.activity_dashboard_);
        setSlideRole(R.layout.layout_primary_menu);
        // The listener is built with the slide menu obtained from the base class before the field
        // below stores the same menu.
        new ClassListener(this, getSlideMenu()).init();
        mSlideMenu = getSlideMenu();
        mSlideMenu.setEdgeSlideEnable(true);
        // Replaces the process-wide default handler, so an uncaught exception on any thread goes
        // to a handler built with this activity and its class.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, Dashboard_Activity.class));
        // Built once here with the Custom style, then shown and dismissed repeatedly by the tile
        // listeners and their callbacks.
        spotsDialog = new SpotsDialog(ctx, R.style.Custom);
        relative_ITS = findViewById(R.id.relative_ITS);
        relative_ER = findViewById(R.id.relative_ER);
        relative_SSL = findViewById(R.id.relative_SSL);
        relative_RS = findViewById(R.id.relative_RS);
        relative_Med = findViewById(R.id.relative_Med);
        relative_SP = findViewById(R.id.relative_SP);
        dashboard = findViewById(R.id.dashboardLayout);
        // These fields hold the default instances, while the read and update methods call
        // getInstance() again and receive the same default Firestore and auth objects.
        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        // Must run before Read_DB and every tile read, because userPhone is the document id those
        // calls use.
        getData();

        //Read Database
        Read_DB();

        // Each tile follows the same pattern: show the shared dialog, then post its read to a
        // main-thread Handler 1000 ms later; the dialog stays visible until that read's callback
        // dismisses it.
        relative_ITS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spotsDialog.show();
                // onClick runs on the UI thread, so this Handler binds to the main looper and the
                // runnable, with the Firestore call it starts, also runs there after one second.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Read_Dashboard_Data_ITS();
                    }
                }, 1000);
            }
        });

        // Same delayed pattern, reading the set_2 fields.
        relative_ER.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spotsDialog.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Read_Dashboard_Data_ER();
                    }
                }, 1000);
            }
        });

        // Same delayed pattern, reading the set_3 fields.
        relative_RS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spotsDialog.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Read_Dashboard_Data_RS();
                    }
                }, 1000);
            }
        });

        // Same delayed pattern, reading the set_4 fields.
        relative_SSL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spotsDialog.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Read_Dashboard_Data_SSL();
                    }
                }, 1000);
            }
        });

        // Same delayed pattern, reading the set_5 fields, which can also unlock that set by
        // elapsed days.
        relative_Med.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spotsDialog.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Read_Dashboard_Data_Med();
                    }
                }, 1000);
            }
        });

        // Same delayed pattern, reading the set_6 fields, which can also unlock that set by
        // elapsed days.
        relative_SP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spotsDialog.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Read_Dashboard_Data_SP();
                    }
                }, 1000);
            }
        });

    }

    /**
     * Reads "user_phone" from the private preferences file, falling back to an empty string when
     * the key is absent.
     */
    public void getData(){
        SharedPreferences sp = getSharedPreferences(mypref, Context.MODE_PRIVATE);
        userPhone = sp.getString("user_phone", "");
    }

    //Read Database
    private void Read_DB() {
        // Fetches Users/<userPhone> once and, on success, stores the day gap between today and
        // register_date in differenceDates; exceptions thrown while building the request are only
        // logged by the outer catch.
        try {
            FirebaseFirestore.getInstance().collection("Users").document(userPhone).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // If the field is missing this is null, parse then throws, and the catch below
                    // logs it, leaving differenceDates at its earlier value.
                    String Reg_Date = documentSnapshot.getString("register_date");
                    try {
                        // Today is formatted and parsed back through the same pattern so the time
                        // of day is dropped and both dates land on midnight, letting the
                        // difference count calendar days; month names follow the default locale.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd , yyyy");
                        String Today_Date = dateFormat.format(Calendar.getInstance().getTime());
                        Date date1 = dateFormat.parse(Today_Date);
                        Date date2 = dateFormat.parse(Reg_Date);
                        // Math.abs makes the count positive whichever date is later; for example,
                        // a gap of 864,000,000 ms divided by 86,400,000 ms per day gives 10 days.
                        long differenceDatesMilis = Math.abs(date1.getTime() - date2.getTime());
                        // 24*60*60*1000 is 86,400,000, which fits in an int, and the long division
                        // truncates any partial day.
                        differenceDates = differenceDatesMilis / (24 * 60 * 60 * 1000);
                        String dayDifference = Long.toString(differenceDates);

                        Log.e("000999","TodayDate: "+Today_Date);
                        Log.e("000999","Register Date: "+Reg_Date);
                        Log.e("000999","Days_Differernce: "+dayDifference);

                    } catch (Exception exception) {
                        Log.d("000999", "Error" + exception.getMessage());
                    }


                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        // On failure differenceDates keeps its old value, so the time-based
                        // unlocks in the Med and SP reads cannot trigger from this call.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //Error: the timed sets can't be unlocked without the registration date
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout), "There is no Internet Connection.", Snackbar.LENGTH_LONG);
                            // setDuration overrides the LENGTH_LONG passed to make, so the message
                            // stays for 2000 ms.
                            snackbar.setDuration(2000);
                            snackbar.show();
                        }
                    });
        }catch (Exception e){
            // Reached only for exceptions thrown synchronously while building the request; result
            // errors arrive in the listeners instead.
            Log.d("000999","Msg: "+e.getMessage());
        }
    }

    //DB Sets Reads


    //////////////////////// Intro to Stroke ////////////////////////////

    private void Read_Dashboard_Data_ITS() {
        // Reads Sets/<userPhone> and gates the first tile on set_1 and set_1_date; for any
        // non-negative date the flag alone decides, true opening the screen and false showing
        // "unavailable", while a negative date reaches the final else and always shows
        // "unavailable".
        try {
            FirebaseFirestore.getInstance().collection("Sets").document(userPhone).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    try {
                        if (documentSnapshot.exists()){
                            // toObject maps document fields onto CustomDashboard; a mapping
                            // exception lands in the catch below, which dismisses the dialog and
                            // logs without telling the user.
                            CustomDashboard dashboard = documentSnapshot.toObject(CustomDashboard.class);
                            // Example: set_1 true with set_1_date 0 opens the screen here, and
                            // set_1 false with set_1_date 5 takes the next branch and shows the
                            // message.
                            if (dashboard.getSet_1_date() == 0 && dashboard.isSet_1() == true) {
                                spotsDialog.dismiss();
                                Intent intent = new Intent(Dashboard_Activity.this,Intro_to_Stroke_Activity.class);
                                startActivity(intent);
                            } else if(dashboard.getSet_1_date() > 0 && dashboard.isSet_1() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();

                            } else if(dashboard.getSet_1_date() == 0 && dashboard.isSet_1() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();
                            }else if (dashboard.getSet_1_date() > 0 && dashboard.isSet_1() == true){
                                spotsDialog.dismiss();
                                Intent intent = new Intent(Dashboard_Activity.this,Intro_to_Stroke_Activity.class);
                                startActivity(intent);
                            }
                            else{
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();
                            }
                        }else{
                            // A missing Sets document is reported separately from a locked set.
                            spotsDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                    "No sets exist in database.", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(4000);
                            snackbar.show();
                        }
                    }catch (Exception e) {
                        // Every error path dismisses the shared dialog so it cannot stay on screen
                        // after a failed read.
                        spotsDialog.dismiss();
                        Log.d("000999", "Error" + e.getMessage());
                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //Error
                            spotsDialog.dismiss();
                        }
                    });
        }catch (Exception e){
            // Catches exceptions thrown while starting the request, for example from building the
            // document reference, and clears the dialog.
            spotsDialog.dismiss();
            Log.d("000999","Msg: "+e.getMessage());
        }
    }


    //////////////////////// Emergency Response ////////////////////////////

    private void Read_Dashboard_Data_ER() {
        // Same decision table as the first tile, driven by set_2 and set_2_date and opening
        // Emergency_Resp_Activity when the flag is true.
        try {
            FirebaseFirestore.getInstance().collection("Sets").document(userPhone).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    try {
                        if (documentSnapshot.exists()){
                            CustomDashboard dashboard = documentSnapshot.toObject(CustomDashboard.class);
                            // Flag true with date 0 or positive opens the screen; flag false with
                            // date 0 or positive, or any negative date, shows "unavailable".
                            if (dashboard.getSet_2_date() == 0 && dashboard.isSet_2() == true) {
                                spotsDialog.dismiss();
                                Intent intent = new Intent(Dashboard_Activity.this, Emergency_Resp_Activity.class);
                                startActivity(intent);
                            } else if(dashboard.getSet_2_date() > 0 && dashboard.isSet_2() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();

                            } else if(dashboard.getSet_2_date() == 0 && dashboard.isSet_2() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();
                            }else if (dashboard.getSet_2_date() > 0 && dashboard.isSet_2() == true){
                                spotsDialog.dismiss();
                                Intent intent = new Intent(Dashboard_Activity.this, Emergency_Resp_Activity.class);
                                startActivity(intent);
                            }
                            else{
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();
                            }
                        }else{
                            spotsDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                    "No sets exist in database.", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(4000);
                            snackbar.show();
                        }
                    }catch (Exception e) {
                        spotsDialog.dismiss();
                        Log.d("000999", "Error" + e.getMessage());
                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            spotsDialog.dismiss();
                        }
                    });
        }catch (Exception e){
            spotsDialog.dismiss();
            Log.d("000999","Msg: "+e.getMessage());
        }
    }

    //////////////////////// Rehab Skill ////////////////////////////

    private void Read_Dashboard_Data_RS() {
        // Same decision table driven by set_3 and set_3_date, opening Rehab_Skills_Activity when
        // the flag is true; the debug logs only mark which opening branch ran.
        try {
            FirebaseFirestore.getInstance().collection("Sets").document(userPhone).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    try {
                        if (documentSnapshot.exists()){
                            CustomDashboard dashboard = documentSnapshot.toObject(CustomDashboard.class);
                            if (dashboard.getSet_3_date() == 0 && dashboard.isSet_3() == true) {
                                Log.d("000111","MSG 6");
                                spotsDialog.dismiss();
                                Intent intent = new Intent(Dashboard_Activity.this,Rehab_Skills_Activity.class);
                                startActivity(intent);
                            } else if(dashboard.getSet_3_date() > 0 && dashboard.isSet_3() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();

                            } else if(dashboard.getSet_3_date() == 0 && dashboard.isSet_3() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();
                            }else if (dashboard.getSet_3_date() > 0 && dashboard.isSet_3() == true){
                                spotsDialog.dismiss();
                                Log.d("000111","MSG 5");
                                Intent intent = new Intent(Dashboard_Activity.this,Rehab_Skills_Activity.class);
                                startActivity(intent);
                            }
                            else{
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();
                            }
                        }else{
                            spotsDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                    "No sets exist in database.", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(4000);
                            snackbar.show();
                        }
                    }catch (Exception e) {
                        spotsDialog.dismiss();
                        Log.d("000999", "Error" + e.getMessage());
                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //Error
                            spotsDialog.dismiss();
                        }
                    });
        }catch (Exception e){
            spotsDialog.dismiss();
            Log.d("000999","Msg: "+e.getMessage());
        }
    }


    //////////////////////// Safe Swallowing & Language ////////////////////////////

    private void Read_Dashboard_Data_SSL() {
        // Same decision table driven by set_4 and set_4_date, opening
        // Safe_Swallowing_Lang_Activity when the flag is true.
        try {
            FirebaseFirestore.getInstance().collection("Sets").document(userPhone).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    try {
                        if (documentSnapshot.exists()){
                            CustomDashboard dashboard = documentSnapshot.toObject(CustomDashboard.class);
                            if (dashboard.getSet_4_date() == 0 && dashboard.isSet_4() == true) {
                                Log.d("000111","MSG 8");
                                spotsDialog.dismiss();
                                Intent intent = new Intent(Dashboard_Activity.this,Safe_Swallowing_Lang_Activity.class);
                                startActivity(intent);
                            } else if(dashboard.getSet_4_date() > 0 && dashboard.isSet_4() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();

                            } else if(dashboard.getSet_4_date() == 0 && dashboard.isSet_4() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();
                            }else if (dashboard.getSet_4_date() > 0 && dashboard.isSet_4() == true){
                                spotsDialog.dismiss();
                                Log.d("000111","MSG 7");
                                Intent intent = new Intent(Dashboard_Activity.this,Safe_Swallowing_Lang_Activity.class);
                                startActivity(intent);
                            }
                            else{
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();
                            }
                        }else{
                            spotsDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                    "No sets exist in database.", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(4000);
                            snackbar.show();
                        }
                    }catch (Exception e) {
                        spotsDialog.dismiss();
                        Log.d("000999", "Error" + e.getMessage());
                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //Error
                            spotsDialog.dismiss();
                        }
                    });
        }catch (Exception e){
            spotsDialog.dismiss();
            Log.d("000999","Msg: "+e.getMessage());
        }
    }

    //////////////////////// Medication Set ////////////////////////////

    private void Read_Dashboard_Data_Med() {
        // Same decision table driven by set_5 and set_5_date, except that a locked set with date 0
        // can be unlocked by elapsed days since registration, which writes set_5 true and opens
        // Medication_Activity.
        try {
            FirebaseFirestore.getInstance().collection("Sets").document(userPhone).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    try {
                        if (documentSnapshot.exists()){
                            CustomDashboard dashboard = documentSnapshot.toObject(CustomDashboard.class);
                            if (dashboard.getSet_5_date() == 0 && dashboard.isSet_5() == true) {
                                Log.d("000111","MSG 10");
                                spotsDialog.dismiss();
                                Intent intent = new Intent(Dashboard_Activity.this,Medication_Activity.class);
                                startActivity(intent);
                            } else if(dashboard.getSet_5_date() > 0 && dashboard.isSet_5() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();

                            } else if(dashboard.getSet_5_date() == 0 && dashboard.isSet_5() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                // The message is shown before the day check, so it appears even
                                // when the set is about to be unlocked and opened.
                                snackbar.show();
                                // Unlock the set once enough days have passed since registration
                                if (differenceDates >7) {

                                    // The threshold is strict: differenceDates 8 unlocks, 7 only
                                    // leaves the message. update_DB_Med only starts the write,
                                    // whose outcome goes to its own listeners, so the screen opens
                                    // without waiting for it.
                                    try {
                                        update_DB_Med();
                                    } catch (Exception e) {

                                    } finally {
                                        // finally runs whether or not starting the update threw,
                                        // so the screen opens in either case once the day
                                        // threshold is passed.
                                        spotsDialog.dismiss();
                                        Log.d("000111", "MSG 20");
                                        Intent intent = new Intent(Dashboard_Activity.this, Medication_Activity.class);
                                        startActivity(intent);
                                    }
                                }
                            }else if (dashboard.getSet_5_date() > 0 && dashboard.isSet_5() == true){
                                // Flag true with a positive date opens the screen directly, with
                                // no day check.
                                spotsDialog.dismiss();
                                Log.d("000111","MSG 9");
                                Intent intent = new Intent(Dashboard_Activity.this,Medication_Activity.class);
                                startActivity(intent);
                            }
                            else{
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();
                            }
                        }else{
                            spotsDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                    "No sets exist in database.", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(4000);
                            snackbar.show();
                        }
                    }catch (Exception e) {
                        spotsDialog.dismiss();
                        Log.d("000999", "Error" + e.getMessage());
                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //Error
                            spotsDialog.dismiss();

                        }
                    });
        }catch (Exception e){
            spotsDialog.dismiss();
            Log.d("000999","Msg: "+e.getMessage());
        }
    }

    //////////////////////// Stroke Prevention Set ////////////////////////////

    private void Read_Dashboard_Data_SP() {
        // Same decision table driven by set_6 and set_6_date, with the same day-based unlock as
        // the medication set but a threshold of more than 14 days, opening
        // Stroke_Prevention_Activity.
        try {
            FirebaseFirestore.getInstance().collection("Sets").document(userPhone).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    try {
                        if (documentSnapshot.exists()){
                            CustomDashboard dashboard = documentSnapshot.toObject(CustomDashboard.class);
                            if (dashboard.getSet_6_date() == 0 && dashboard.isSet_6() == true) {
                                Log.d("000111","MSG 14");
                                spotsDialog.dismiss();
                                Intent intent = new Intent(Dashboard_Activity.this, Stroke_Prevention_Activity.class);
                                startActivity(intent);
                            } else if(dashboard.getSet_6_date() > 0 && dashboard.isSet_6() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();

                            } else if(dashboard.getSet_6_date() == 0 && dashboard.isSet_6() == false){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                // Example: differenceDates 15 writes set_6 true and opens the
                                // screen; 14 leaves only the "unavailable" message.
                                snackbar.show();
                                // Unlock the set once enough days have passed since registration
                                if (differenceDates >14){
                                    try {
                                        // Starts the set_6 write without waiting; a later tap
                                        // reads set_6 true only once this write has reached the
                                        // database.
                                        update_DB_SP();
                                    }catch (Exception e){

                                    }finally {
                                        // As in the medication set, finally opens the screen
                                        // whether or not starting the write threw.
                                        spotsDialog.dismiss();
                                        Log.d("000111","MSG 13");
                                        Intent intent = new Intent(Dashboard_Activity.this,Stroke_Prevention_Activity.class);
                                        startActivity(intent);
                                    }

                                }
                            }else if (dashboard.getSet_6_date() > 0 && dashboard.isSet_6() == true){
                                Log.d("000111","MSG 12");
                                spotsDialog.dismiss();
                                Intent intent = new Intent(Dashboard_Activity.this,Stroke_Prevention_Activity.class);
                                startActivity(intent);
                            }
                            else{
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                        "This video set is unavailable.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(4000);
                                snackbar.show();
                            }
                        }else{
                            spotsDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.dashboardLayout),
                                    "No sets exist in database.", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(4000);
                            snackbar.show();
                        }
                    }catch (Exception e) {
                        spotsDialog.dismiss();
                        Log.d("000999", "Error" + e.getMessage());
                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //Error
                            spotsDialog.dismiss();

                        }
                    });
        }catch (Exception e){
            spotsDialog.dismiss();
            Log.d("000999","Msg: "+e.getMessage());
        }
    }

    /**
     * update() changes only the listed field, so set_5_date and the other fields stay as they
     * were; Firestore fails an update on a document that does not exist, and here a failure is
     * only logged.
     */
    private void update_DB_Med(){
        Map<String, Object> dateData = new HashMap<>();
        // Writes the flag alone, so the next read of this tile takes a flag-true branch and opens
        // the screen directly.
        dateData.put("set_5", true);
        FirebaseFirestore.getInstance().collection("Sets").document(userPhone).update(dateData)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("000999", "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("000999", "Error updating document", e);
                    }
                });
    }

    /**
     * Same partial update as update_DB_Med but for set_6; success is ignored and a failure is only
     * logged.
     */
    private void update_DB_SP(){
        Map<String, Object> dateData = new HashMap<>();
        dateData.put("set_6", true);
        FirebaseFirestore.getInstance().collection("Sets").document(userPhone).update(dateData)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {}
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("000999", "Error updating document", e);
                    }
                });
    }



    ///////////////////// Other Methods ////////////////////
    /////////////////////DB Offline Settings
    @Override
    protected void onResume()
    {
        super.onResume();
        // Persistence keeps a local cache, so with the network disabled Firestore reads can still
        // be served from previously fetched documents.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build();
        FirebaseFirestore.getInstance().setFirestoreSettings(settings);

        // Connectivity is checked only at each resume, so a connection change while this screen
        // stays visible is not applied until the next resume.
        if (!isNetworkOnline())
        {
            FirebaseFirestore.getInstance().disableNetwork()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
        }
        else
        {
            // Re-enables Firestore network access when a mobile or Wi-Fi connection reports
            // CONNECTED.
            FirebaseFirestore.getInstance().enableNetwork()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
        }
    }

    /**
     * Only mobile data and Wi-Fi are checked, and any exception counts as offline.
     */
    public boolean isNetworkOnline() {
        // Starts false and becomes true only on a CONNECTED state, so a network that is still
        // connecting counts as offline.
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Mobile is checked first, and Wi-Fi only when mobile is null or not connected; for
            // example, Wi-Fi connected with mobile down returns true from the second check.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is a numeric string; on API levels above 5, only the first back event
        // of a press (repeat count 0) is redirected to onBackPressed and consumed, while held-key
        // repeats fall through to super.
        if ((Integer.parseInt(Build.VERSION.SDK) > 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never closes this screen directly; it only
        // opens this logout confirmation.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setIcon(R.drawable.ic_exit_to_app_black_24dp);
        builder.setTitle("Logout");
        builder.setMessage("Are you sure you want to Logout?");
        // Null listeners still create the buttons; their click handlers are replaced after show(),
        // when getButton returns the created buttons.
        builder.setPositiveButton("Yes", null);
        builder.setNegativeButton("No", null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setTextColor(getResources().getColor(R.color.txt_login));
        // Replacing the button's click listener removes the dialog's automatic dismissal, so the
        // dialog is dismissed here before the activity finishes after starting MainActivity.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity is started with no animation and a zero pending transition so the
                // switch is instant, and finish() then removes the dashboard from the back stack.
                Intent i = new Intent(ctx, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(i);
                alertDialog.dismiss();
                finish();
            }
        });
        Button b3 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b3.setTextColor(getResources().getColor(R.color.txt_login));
        // The negative button's handler is also replaced, so it must dismiss the dialog explicitly
        // to close it.
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }


}

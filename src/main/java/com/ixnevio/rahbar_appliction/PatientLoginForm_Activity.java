/*
 * Lets a patient sign in by phone number: the user picks a country, types the number, and taps
 * login. After the checks pass, the app looks up a Firestore document in "Users" whose id is the
 * full number with its country code. The user gets through only if that document exists, its role
 * matches register_as, its phone matches, and its approval flag is true. The number is then saved
 * to shared preferences and the dashboard opens. The click handler writes phoneNumber and saveData
 * reads it. Back always returns to MainActivity and closes this screen.
 */
package com.ixnevio.rahbar_appliction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnevio.rahbar_appliction.CustomClass.UserInformation;
import com.ixnevio.rahbar_appliction.slider.DefaultExceptionHandler;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.hbb20.CountryCodePicker;

import dmax.dialog.SpotsDialog;

public class PatientLoginForm_Activity extends Activity {

    /**
     * Progress dialog shown just before the Firestore lookup and dismissed in every branch of its
     * success and failure listeners.
     */
    private SpotsDialog spotsDialog;

    TextView txt_Date,txt_Version,txt_Register;
    TextInputEditText et_Phone;
    Button btn_Login;
    CountryCodePicker ccp;
    Context ctx=this;

    ProgressDialog progressDialog;
    Snackbar snackbar;

    FirebaseAuth auth;
    FirebaseFirestore db;
    DocumentReference docRef;

    public static final String COLLECTION_NAME_KEY = "User";
    /**
     * Full number with leading plus, refreshed on each login tap; saveData persists whatever value
     * the last tap left here.
     */
    String phoneNumber;

    /**
     * Same file name that PatientProfile_Activity reads, which is how the profile screen learns
     * which document to load.
     */
    public static String mypref = "mypreference";

    // The role whose numbers this screen signs in, and the sign-up form its link opens
    String register_as = "Patient";
    Class<?> registerForm = PatientRegisterForm_Activity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_login_form_);

        // Replaces the process-wide default uncaught exception handler with one bound to this
        // activity and its class; the profile and update screens each install their own in turn.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(PatientLoginForm_Activity.this,getClass()));

        txt_Version = findViewById(R.id.txt_version);
        txt_Date = findViewById(R.id.txt_date);
        et_Phone = findViewById(R.id.edit_Phone);
        ccp = findViewById(R.id.ccp);
        txt_Register=findViewById(R.id.txt_signUp);
        btn_Login = findViewById(R.id.btn_Login);

        spotsDialog = new SpotsDialog(ctx, R.style.Custom);

        auth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/roboto.light.ttf");
        txt_Version.setTypeface(face);

        // Binding the picker to the field lets getFullNumberWithPlus and isValidFullNumber combine
        // the typed digits with the selected country code.
        ccp.registerCarrierNumberEditText(et_Phone);
        // Network country, then SIM country, are tried as the picker's starting country so most
        // users need not pick one.
        ccp.detectNetworkCountry(true);
        ccp.detectSIMCountry(true);
        ccp.setAutoDetectedCountry(true);

        txt_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PatientLoginForm_Activity.this,registerForm);
                startActivity(intent);
            }
        });
        btn_Login.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        try {
        // Read before any check so the value is current even if a later step returns early.
        phoneNumber = ccp.getFullNumberWithPlus();

        // Offline taps stop here with a message; dismissing a dialog that is not showing has no
        // visible effect.
        if (!isConnectingToInternet()){
        spotsDialog.dismiss();
        Snackbar snackbar = Snackbar.make(findViewById(R.id.loginLayout), "Check internet connection.", Snackbar.LENGTH_SHORT);
        snackbar.setDuration(2000);
        snackbar.show();
        return;
        }

        auth = FirebaseAuth.getInstance();
        // The empty check looks at the raw field, so a blank field gets its own message before
        // picker validation runs.
        if (TextUtils.isEmpty(et_Phone.getText().toString())) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.loginLayout), "Please enter " + register_as.toLowerCase() + " phone number.", Snackbar.LENGTH_SHORT);
        snackbar.setDuration(1500);
        snackbar.show();
        return;
        }else if (!ccp.isValidFullNumber()) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.loginLayout), "The phone number is incorrect.", Snackbar.LENGTH_LONG);
        snackbar.setDuration(1500);
        snackbar.show();
        return;
        }else {
        // The dialog appears only after all local checks pass, so early returns never leave it
        // showing.
        spotsDialog.show();
        // look up the user registered under this phone number

        db.collection("Users").document(phoneNumber).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
@Override
public void onSuccess(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot.exists()){

        UserInformation user=documentSnapshot.toObject(UserInformation.class);

        // Case-insensitive role match: a stored "patient" passes for register_as "Patient", while
        // any other role gets the mismatch message.
        if(user.getRegister_as().equalsIgnoreCase(register_as)){
        // Both an exact phone match and req_approval true are needed; otherwise login rights are
        // refused.
        if(user.getPhone().equals(phoneNumber) && user.isReq_approval()==true ) {

        spotsDialog.dismiss();
        // The number is saved before the dashboard starts, so screens it opens can read
        // user_phone; this activity is not finished here.
        saveData();

        Intent intent = new Intent(ctx, Dashboard_Activity.class);
        startActivity(intent);
        }else{
        spotsDialog.dismiss();
        Snackbar snackbar = Snackbar.make(findViewById(R.id.loginLayout), "Login rights are not provided.", Snackbar.LENGTH_SHORT);
        snackbar.setDuration(2000);
        snackbar.show();
        return;
        }
        }else{
        spotsDialog.dismiss();
        Snackbar snackbar = Snackbar.make(findViewById(R.id.loginLayout), "The phone number does not match with the " + register_as.toLowerCase() + ".", Snackbar.LENGTH_SHORT);
        snackbar.setDuration(2000);
        snackbar.show();
        return;
        }
        }else {
        spotsDialog.dismiss();
        Snackbar snackbar = Snackbar.make(findViewById(R.id.loginLayout), "The phone number is not registered.", Snackbar.LENGTH_SHORT);
        snackbar.setDuration(2000);
        snackbar.show();
        return;
        }
        }
        }).addOnFailureListener(new OnFailureListener() {
@Override
public void onFailure(@NonNull Exception e) {
        spotsDialog.dismiss();
        Snackbar snackbar = Snackbar.make(findViewById(R.id.loginLayout), "Check internet connection.", Snackbar.LENGTH_SHORT);
        snackbar.setDuration(2000);
        snackbar.show();
        }
        });


        }
        } catch (Exception e) {
        Log.d("000999", "Err" + e.getMessage());
        }
        }
        });
        }

    /**
     * Stores the last tapped number under user_phone; apply commits in memory at once and writes
     * to disk in the background.
     */
    public void saveData(){

        SharedPreferences sharedPreferences = getSharedPreferences(mypref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_phone", phoneNumber);
        editor.apply();
    }

    /**
     * True only when an active network exists and reports connected; it does not show that
     * Firestore itself can be reached.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is redirected to onBackPressed; a held key's
        // repeats fall through to the default handling.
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
        Intent setIntent = new Intent(ctx, MainActivity.class);
        startActivity(setIntent);
        finish();
    }
}

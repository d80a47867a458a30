/*
 * Collects a patient's registration details, checks them, and stores a new user record in
 * Firestore. The register button validates the form, then starts an asynchronous chain. Read_DB
 * checks the phone number, then Check_MRNumber, then Check_CaregiverCNIC (only when a CNIC was
 * typed), then RegisterDisclaimerDialog. Confirming that dialog runs DBCreated, which writes the
 * user document and then, after a delay, the dashboard document before opening the login screen.
 * phoneNumber and email are set during validation and read later by the asynchronous steps, so
 * they must be filled before Read_DB runs. The shared spotsDialog spinner stays up across the
 * chain and is dismissed by the branches that end it.
 */
package com.ixnevio.rahbar_appliction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevio.rahbar_appliction.CustomClass.CustomDashboard;
import com.ixnevio.rahbar_appliction.CustomClass.UserInformation;
import com.ixnevio.rahbar_appliction.slider.DefaultExceptionHandler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.hbb20.CountryCodePicker;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PatientRegisterForm_Activity extends AppCompatActivity {

    /**
     * Form inputs. The MR and caregiver CNIC fields have watchers that insert dashes as the user
     * types, and the validation lengths below count those dashes.
     */
    TextInputEditText et_Name, et_Email,et_Phone,et_MrNum,et_Caregiver,et_Caregiver_CNIC ;
    Button btn_Register;
    TextView txt_Login,txt_checlbox_1,txt_checlbox_2,txt_checlbox_3;

    CheckBox check_1,check_2,check_3;
    ImageView image_1,image_2,image_3;

    //firebase
    FirebaseAuth auth;
    FirebaseFirestore db;
    /**
     * Progress spinner shared by the whole registration chain: shown on submit, hidden by the
     * branches that stop it, and shown again while the final write runs.
     */
    private SpotsDialog spotsDialog;
    Context ctx = this;
    UserInformation userinfo;
    /**
     * Full international number from the country picker, set on each register click; it is also
     * the Firestore document ID under both "Users" and "Sets".
     */
    String phoneNumber;
    String userId;
    boolean clicked = false;
    CountryCodePicker ccp;
    public static final String COLLECTION_NAME_KEY = "User";
    DatabaseReference myRef;
    /**
     * email stays null when the optional email field is empty, so the stored record then has no
     * email value; current_date holds the formatted registration date.
     */
    String email, current_date;
    



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_register_form_);

        // Replaces the default uncaught-exception handler for every thread in the process, not
        // just this screen, passing it this activity and its class.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(PatientRegisterForm_Activity.this, PatientRegisterForm_Activity.class));

        et_Name = findViewById(R.id.edit_Name);
        et_Email = findViewById(R.id.edit_Email);
        et_Phone = findViewById(R.id.edit_Phone);
        et_MrNum = findViewById(R.id.edit_mr);
        et_Caregiver = findViewById(R.id.edit_caregiver);
        et_Caregiver_CNIC = findViewById(R.id.edit_caregiver_cnic);
        ccp = findViewById(R.id.ccp);

        btn_Register = findViewById(R.id.btn_Register);
        txt_Login = findViewById(R.id.txt_signIn);
        check_1 = findViewById(R.id.check_1);
        check_2 = findViewById(R.id.check_2);
        check_3 = findViewById(R.id.check_3);
        txt_checlbox_1 = findViewById(R.id.txt_checkbox_1);
        txt_checlbox_2 = findViewById(R.id.txt_checkbox_2);
        txt_checlbox_3 = findViewById(R.id.txt_checkbox_3);

        txt_checlbox_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Dialog_PrivacyPolicy();
            }
        });

        txt_checlbox_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              Dialog_Terms_of_Uses();
          }
        });

        // Binds the phone field to the picker so getFullNumberWithPlus and isValidFullNumber
        // combine its digits with the selected country code; country is auto-detected from the
        // network and then the SIM.
        ccp.registerCarrierNumberEditText(et_Phone);
        ccp.detectNetworkCountry(true);
        ccp.detectSIMCountry(true);
        ccp.setAutoDetectedCountry(true);
        // The privacy and terms boxes start disabled and unchecked; only the OK button in their
        // dialogs enables and ticks them, so the user must open each document before submitting.
        check_2.setEnabled(false);
        check_2.setChecked(false);
        check_3.setEnabled(false);
        check_3.setChecked(false);

        // Inserts dashes into the MR number while typing
        et_MrNum.addTextChangedListener(new TextWatcher() {
            // Length before the current edit, used to tell typing from deleting so dashes are
            // added only while the text grows.
            int prevL = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This also runs when the watcher itself calls setText below. prevL then becomes
                // the pre-dash length, e.g. 3, and the follow-up afterTextChanged sees length 4,
                // so no second dash is added.
                prevL = et_MrNum.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                // Dashes are added only when text got longer, so backspacing over a dash does not
                // re-insert it.
                if (prevL < length) {
                    // Typing the 3rd character turns "123" into "123-" with the cursor at 4, and
                    // the 6th turns "123-45" into "123-45-". A complete value such as "123-45-678"
                    // passes the 9-character minimum checked on submit.
                    if (length == 3 || length == 6) {
                        String s = et_MrNum.getText().toString();
                        et_MrNum.setText(s+"-");
                        et_MrNum.setSelection(length+1);
                    }
                }
            }
        });

        // Inserts dashes into the CNIC while typing
        et_Caregiver_CNIC.addTextChangedListener(new TextWatcher() {
            // Same scheme as the MR watcher, with dash positions for the CNIC field.
            int prevL = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = et_Caregiver_CNIC.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                if (prevL < length) {
                    // Dashes follow the 5th and 13th characters, e.g. "12345-1234567-1", which is
                    // 15 characters long, the length required on submit when a CNIC is entered.
                    if (length == 5 || length == 13) {
                        String s = et_Caregiver_CNIC.getText().toString();
                        et_Caregiver_CNIC.setText(s+"-");
                        et_Caregiver_CNIC.setSelection(length+1);
                    }
                }
            }
        });


        txt_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, PatientLoginForm_Activity.class);
                startActivity(intent);
            }
        });

        auth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        spotsDialog = new SpotsDialog(ctx,R.style.Custom);

        // Date pattern gives the full month name, a two-digit day, a space before the comma and a
        // four-digit year; DBCreated recomputes it at write time.
        current_date = new SimpleDateFormat("MMMM dd , yyyy").format(new Date());

        check_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Forces the box back to checked on every change, so once the user ticks it, it
                // can't be unticked, and it clears the highlight colour on its label.
                check_1.setChecked(true);
                txt_checlbox_1.setTextColor(getResources().getColor(R.color.txt_hint));
            }
        });

        // Validation stops at the first failing rule with a short snackbar. The order is: name, MR
        // present, email format if given, phone present, MR length, CNIC length if given, phone
        // validity, then the three agreement boxes.
        btn_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Captured before any check so the asynchronous lookups and the final write all
                // use the number as it was at submit time.
                phoneNumber = ccp.getFullNumberWithPlus();

                // Connectivity is checked first so an offline user sees the network message
                // instead of form errors.
                if (isConnectingToInternet()) {

                    if (TextUtils.isEmpty(et_Name.getText().toString())) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please enter patient name.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (TextUtils.isEmpty(et_MrNum.getText().toString())) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please enter patient MR number.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    // Reset on each attempt so an email from an earlier try is not kept after the
                    // field is cleared.
                    email = null;
                    if (et_Email.getText().length() > 0) {
                        email = et_Email.getText().toString().trim();
                        if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Email address is incorrect.", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(1500);
                            snackbar.show();
                            return;
                        }
                    }

                    if (TextUtils.isEmpty(et_Phone.getText().toString())) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please enter patient phone number.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }
                    // Counts the auto-inserted dashes, so the minimum of 9 means at least 7 digits
                    // in the 3-2-rest layout.
                    if (et_MrNum.getText().length() < 9) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "The MR number is incorrect.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    // The CNIC is optional; it is only checked when something was typed, and then
                    // it must reach 15 characters including its two dashes.
                    if (et_Caregiver_CNIC.getText().toString().length() > 0 && et_Caregiver_CNIC.getText().length() < 15) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "The CNIC number is incorrect.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    // Validity is judged by the picker for the selected country, so the digit
                    // count alone is not enough.
                    if (!ccp.isValidFullNumber()) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "The phone number is incorrect.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (!check_1.isChecked()) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please confirm the authorization.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    // check_2 and check_3 can only be ticked through the OK buttons in the privacy
                    // and terms dialogs, so these checks mean the user opened each document.
                    if (!check_2.isChecked()) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please read privacy policy.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (!check_3.isChecked()) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please read terms of use.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    // The spinner is shown here and stays visible through the asynchronous lookups
                    // until a later branch dismisses it.
                    spotsDialog.show();
                    Read_DB();

                }
                else {
                    // Dismissing here is harmless when no spinner is showing and clears one left
                    // from an earlier attempt.
                    spotsDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Check internet connection", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(2000);
                    snackbar.show();
                }
            }
        });
    }


    /**
     * First step of the duplicate checks: looks up the "Users" document whose ID is the full phone
     * number; when none exists, it continues to the MR number check.
     */
    private void Read_DB(){

        db.collection("Users").document(phoneNumber)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // A document keyed by this phone number means an account was already made
                        // with it.
                        if (documentSnapshot.exists()) {
                            userinfo = documentSnapshot.toObject(UserInformation.class);
                            // The stored record is mapped into UserInformation and its phone field
                            // compared with the entered number before the duplicate message is
                            // shown.
                            if (userinfo.getPhone().equals(phoneNumber)) {

                                spotsDialog.dismiss();

                                Snackbar snackbar = Snackbar
                                        .make(findViewById(R.id.registerLayout),
                                                "The phone number is already registered.",
                                                Snackbar.LENGTH_LONG);
                                snackbar.setDuration(2000);
                                snackbar.show();
                                return;
                            }
                        } else {
                            // Only a missing phone record lets registration move on to the MR
                            // number check.
                            Check_MRNumber();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        spotsDialog.dismiss();
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.registerLayout),
                                        "Check internet connection",
                                        Snackbar.LENGTH_LONG);
                        snackbar.setDuration(2000);
                        snackbar.show();
                    }
                });
    }

    /**
     * Second duplicate check: queries all "Users" documents whose mr_number field equals the typed
     * MR text, dashes included, so stored and typed values must use the same format.
     */
    private void Check_MRNumber() {

        String mr_num = et_MrNum.getText().toString();

        CollectionReference dbMREmail = FirebaseFirestore.getInstance().collection("Users");
        Query query1 = dbMREmail.whereEqualTo("mr_number", mr_num);
        query1.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Failures are handled by the failure listener
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // No match means the MR number is free. The chain continues to the CNIC
                        // check only when a CNIC was typed; otherwise it goes straight to the
                        // disclaimer.
                        if (task.getResult().isEmpty()) {

                            if (et_Caregiver_CNIC.getText().toString().length() > 0){
                                Check_CaregiverCNIC();
                            }
                            else{
                                RegisterDisclaimerDialog();
                            }

                        }else{
                            // Any returned document is a match, so the first one shows the
                            // duplicate message and ends the loop.
                            for (QueryDocumentSnapshot doc : task.getResult()) {
                                if(doc.exists()){
                                    spotsDialog.dismiss();
                                    Snackbar snackbar = Snackbar
                                            .make(findViewById(R.id.registerLayout),
                                                    "The patient MR number is already registered." ,
                                                    Snackbar.LENGTH_LONG);
                                    snackbar.setDuration(2000);
                                    snackbar.show();
                                    return;
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        spotsDialog.dismiss();
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.registerLayout),
                                        "Check internet connection",
                                        Snackbar.LENGTH_LONG);
                        snackbar.setDuration(2000);
                        snackbar.show();
                    }
                });

    }

    /**
     * Third duplicate check, reached only when a CNIC was entered: queries "Users" for a matching
     * caregiver_cnic field, compared as typed with its dashes.
     */
    private void Check_CaregiverCNIC() {

        String cnic = et_Caregiver_CNIC.getText().toString();

        CollectionReference dbCNIC = FirebaseFirestore.getInstance().collection("Users");
        Query query2 = dbCNIC.whereEqualTo("caregiver_cnic", cnic);
        query2.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Failures are handled by the failure listener
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // No existing record has this CNIC, so the user is shown the disclaimer
                        // that leads to the final write.
                        if (task.getResult().isEmpty()) {
                            RegisterDisclaimerDialog();
                        }
                        else{
                            for (QueryDocumentSnapshot doc : task.getResult()) {
                                if(doc.exists()){
                                    spotsDialog.dismiss();
                                    Snackbar snackbar = Snackbar
                                            .make(findViewById(R.id.registerLayout),
                                                    "The CNIC number is already registered." ,
                                                    Snackbar.LENGTH_LONG);
                                    snackbar.setDuration(2000);
                                    snackbar.show();
                                    return;
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        spotsDialog.dismiss();
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.registerLayout),
                                        "Check internet connection",
                                        Snackbar.LENGTH_LONG);
                        snackbar.setDuration(2000);
                        snackbar.show();
                    }
                });
    }

    /**
     * Shows the privacy policy as HTML in a centered, full-width dialog that can only be closed
     * with its OK button, which is the only path that enables and ticks check_2.
     */
    private void Dialog_PrivacyPolicy() {

        final Dialog dialog_policy = new Dialog(ctx, android.R.style.Theme_DeviceDefault_Dialog);
        dialog_policy.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_policy.setContentView(R.layout.privacy_policy_layout);

        Window window = dialog_policy.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag while keeping the window's other flags.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog_policy.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Neither outside touches nor cancel can close the dialog, so OK is the only way out.
        dialog_policy.setCancelable(false);
        dialog_policy.setCanceledOnTouchOutside(false);

        TextView okButton = dialog_policy.findViewById(R.id.txt_okay);
        // The WebView is created in code and added to the layout's LinearLayout container, then
        // filled from an HTML string resource.
        WebView webView = new WebView(this);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        ((LinearLayout) dialog_policy.findViewById(R.id.inset_web_view_privacypolicy)).addView(webView);
        webView.loadData(getString(R.string.privacy_policy), "text/html; charset=utf-8", "utf-8");

        // Accepting marks the privacy box as enabled and ticked and resets its label colour before
        // closing.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked = true;
                check_2.setEnabled(true);
                check_2.setChecked(true);
                txt_checlbox_2.setTextColor(getResources().getColor(R.color.txt_hint));
                dialog_policy.dismiss();
            }
        });

        // Replaces check_2's listener so any change immediately re-checks it, meaning the box
        // can't be unticked once accepted.
        check_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                check_2.setChecked(true);
            }
        });

        dialog_policy.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog_policy.show();
            }
        });


        dialog_policy.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 android.view.KeyEvent event) {
                // Back presses are consumed by returning true, so the dialog stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog_policy.setCancelable(false);
                    return true;
                }
                return false;
            }
        });
        dialog_policy.show();
    }


    /**
     * Same dialog pattern as the privacy policy, but for the terms of use: it loads
     * terms_of_services into the custom_layout container, and its OK button enables and ticks
     * check_3.
     */
    private void Dialog_Terms_of_Uses() {

        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_layout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView okButton = dialog.findViewById(R.id.txt_okay);
        WebView webView = new WebView(this);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        ((LinearLayout) dialog.findViewById(R.id.inset_web_view)).addView(webView);
        webView.loadData(getString(R.string.terms_of_services), "text/html; charset=utf-8", "utf-8");

        // Accepting enables and ticks check_3 and resets its label colour before closing.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked = true;
                check_3.setEnabled(true);
                check_3.setChecked(true);
                txt_checlbox_3.setTextColor(getResources().getColor(R.color.txt_hint));
                dialog.dismiss();
            }
        });

        // Keeps check_3 checked after acceptance by re-checking it on any change.
        check_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                check_3.setChecked(true);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.show();
            }
        });


        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 android.view.KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.setCancelable(false);
                    return true;
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Builds the terms dialog with AlertDialog.Builder instead of a plain Dialog: it inflates
     * custom_layout, loads the terms HTML into a new WebView, and its OK button ticks check_3 and
     * closes it.
     */
    private void TermsDialog() {

        LayoutInflater inflater = LayoutInflater.from(ctx);

        View view = inflater.inflate(R.layout.custom_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle);
        builder.setView(view);
        builder.setCancelable(false);
        // The dialog is created and shown before the WebView is attached; the view was inflated
        // beforehand, so the container lookup still finds it.
        final Dialog alertDialog = builder.create();
        alertDialog.show();

        WebView webView = new WebView(ctx);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        ((LinearLayout) view.findViewById(R.id.inset_web_view)).addView(webView);
        webView.loadData(this.getString(R.string.terms_of_services), "text/html; charset=utf-8", "utf-8");

        TextView okButton = view.findViewById(R.id.txt_okay);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked = true;
                check_3.setEnabled(true);
                check_3.setChecked(true);
                alertDialog.dismiss();
            }
        });

        check_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                check_3.setChecked(true);
            }
        });

        // A transparent window background lets the layout's own shape show instead of the dialog
        // frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Runs a 700 ms circular reveal on the view with ID dialog, opening it when b is true and
     * closing it when b is false, dismissing the dialog once the closing animation ends.
     */
    private void revealShow(View dialogView, boolean b, final Dialog dialog) {

        final View view = dialogView.findViewById(R.id.dialog);
        final int w = view.getWidth();
        final int h = view.getHeight();

        // The radius is the view's diagonal. No two points in the view are farther apart than
        // that, so the circle covers the whole view wherever its centre lies.
        int radius = (int) Math.hypot(w, h);

        // The centre is derived from the position of the terms label; getWidth() / 150 is integer
        // division, so it adds 0 unless the label is at least 150 pixels wide.
        int x = (int) (txt_checlbox_3.getX() + txt_checlbox_3.getWidth() / 150);
        int y = (int) (txt_checlbox_3.getY()) + txt_checlbox_3.getHeight() +700;

        if(b){
            Animator revealAnimator = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                revealAnimator = ViewAnimationUtils.createCircularReveal(view, x, y, 0, radius);
            }

            view.setVisibility(View.VISIBLE);

            revealAnimator.setDuration(700);
            revealAnimator.start();

        }
        else {

            Animator anim = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                anim = ViewAnimationUtils.createCircularReveal(view, x, y, radius, 0);
            }

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    view.setVisibility(View.INVISIBLE);
                }
            });

            anim.setDuration(700);
            anim.start();

        }
    }


    /**
     * Disclaimer dialog built from an inflated register_dialog view with a transparent background:
     * the close icon cancels, and OK starts the final write and shows the spinner.
     */
    private void RegisterDialog() {
        try{
            spotsDialog.dismiss();

            Dialog dialogAccess = new Dialog(ctx);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            dialogAccess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View dialogview = inflater.inflate(R.layout.register_dialog, null);
            dialogAccess.setContentView(dialogview);
            dialogAccess.setCanceledOnTouchOutside(false);
            dialogAccess.setCancelable(false);
            dialogAccess.show();

            ImageView closeButton = dialogview.findViewById(R.id.closeDialogImg);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spotsDialog.dismiss();
                    dialogAccess.dismiss();
                }
            });

            WebView webView = new WebView(ctx);
            webView.setVerticalScrollBarEnabled(false);
            webView.setBackgroundColor(Color.TRANSPARENT);
            ((LinearLayout) dialogview.findViewById(R.id.text_linear_register)).addView(webView);
            webView.loadData(this.getString(R.string.register_disclaimer), "text/html; charset=utf-8", "utf-8");

            TextView okButton = dialogview.findViewById(R.id.text_register_ok);

            // The write is started before the dialog closes; it runs asynchronously, so the
            // spinner shown after it is still visible while it is pending.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBCreated();
                    dialogAccess.dismiss();
                    spotsDialog.show();
                }
            });
        }catch (Exception e){
            Log.d( "000777", e.getMessage() + "" );
        }
    }

    /**
     * Final confirmation before writing, reached once every duplicate check passes. It hides the
     * lookup spinner, shows the register_dialog disclaimer full-width and centered, and lets only
     * the close icon or OK end it.
     */
    private void RegisterDisclaimerDialog() {

        spotsDialog.dismiss();

        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.register_dialog);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


            // The close icon abandons registration at this point; nothing has been written yet.
            ImageView closeButton = dialog.findViewById(R.id.closeDialogImg);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spotsDialog.dismiss();
                    dialog.dismiss();
                }
            });

            WebView webView = new WebView(ctx);
            webView.setVerticalScrollBarEnabled(false);
            webView.setBackgroundColor(Color.TRANSPARENT);
            ((LinearLayout) dialog.findViewById(R.id.text_linear_register)).addView(webView);
            webView.loadData(ctx.getString(R.string.register_disclaimer), "text/html; charset=utf-8", "utf-8");

            TextView okButton = dialog.findViewById(R.id.text_register_ok);
            // The spinner is shown before DBCreated starts the write, and DBCreated dismisses it
            // when the write finishes or fails.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    spotsDialog.show();
                    DBCreated();
                }
            });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 android.view.KeyEvent event) {
                // Back is consumed so the user must choose close or OK.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.setCancelable(false);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }


    /**
     * Variant confirmation using register_dialog2 with no HTML body: OK writes the record and
     * closes, and the close icon hides both the dialog and the spinner.
     */
    private void RegisterDialog2() {
        try{
            Dialog dialogAccess = new Dialog(ctx);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            dialogAccess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View dialogview = inflater.inflate(R.layout.register_dialog2, null);
            dialogAccess.setContentView(dialogview);
            dialogAccess.setCanceledOnTouchOutside(false);
            dialogAccess.setCancelable(false);
            dialogAccess.show();

            ImageView closeButton = dialogview.findViewById(R.id.closeDialogImg);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spotsDialog.dismiss();
                    dialogAccess.dismiss();
                }
            });

            TextView okButton = dialogview.findViewById(R.id.text_register_ok);
            TextView regText = dialogview.findViewById(R.id.text_linear_reg);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBCreated();
                    dialogAccess.dismiss();
                }
            });
        }catch (Exception e){
            Log.d( "000777", e.getMessage() + "" );
        }
    }


    /**
     * Builds the UserInformation record from the form and writes it to "Users/<phoneNumber>". On
     * success it shows a message, then after 1500 ms creates the dashboard document and replaces
     * this screen with the login screen.
     */
    private void DBCreated() {
        final String caregiver_name = et_Caregiver.getText().toString();
        final String caregiver_cnic = et_Caregiver_CNIC.getText().toString();
        // Recomputed here so the stored date is the day of the write, not the day the form was
        // opened.
        current_date = new SimpleDateFormat("MMMM dd , yyyy").format(new Date());

        // Milliseconds since the epoch, stored as a string in the record's timestamp field.
        long timestamp = System.currentTimeMillis();

        // set() on this path creates the document or replaces an existing one with the same phone
        // ID; uniqueness relies on the earlier Read_DB check.
        DocumentReference dbUsers = FirebaseFirestore.getInstance().collection("Users").document(phoneNumber);

        UserInformation userInformation = new UserInformation();

        userInformation.setEmail(email);
        userInformation.setName(et_Name.getText().toString());
        userInformation.setPhone(phoneNumber);
        userInformation.setRegister_date(current_date);
        userInformation.setMr_number(et_MrNum.getText().toString());
        userInformation.setCaregiver_name(caregiver_name);
        userInformation.setCaregiver_cnic(caregiver_cnic);
        // New patient records start with req_approval false and register_as "Patient".
        userInformation.setReq_approval(false);
        userInformation.setTimestamp(String.valueOf(timestamp));
        userInformation.setRegister_as("Patient");

        dbUsers.set(userInformation)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            spotsDialog.dismiss();

                            Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Registered successfully.", Snackbar.LENGTH_LONG);
                            snackbar.show();

                            // The 1500 ms delay gives the success snackbar time to show before the
                            // screen is replaced.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Dashboard_DBCreate();
                                    Intent intent = new Intent(ctx, PatientLoginForm_Activity.class);

                                    // Both the no-animation flag and overridePendingTransition(0,
                                    // 0) suppress the switch animation to the login screen.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                    overridePendingTransition(0, 0);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 1500);
                        } else {
                            spotsDialog.dismiss();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                spotsDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Check internet connection", Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000);
                snackbar.show();
            }
        });
    }

    /**
     * Writes the dashboard document "Sets/<phoneNumber>" for the new user. Sets 1 to 4 are enabled
     * and 5 and 6 disabled, each with a date value of 0. The write's result is not waited for,
     * since the caller moves on to the login screen right after starting it.
     */
    private void Dashboard_DBCreate() {
        DocumentReference dbDashboard = FirebaseFirestore.getInstance().collection("Sets").document(phoneNumber);

        CustomDashboard dashboard = new CustomDashboard();

        dashboard.setSet_1(true);
        dashboard.setSet_1_date(0);
        dashboard.setSet_2(true);
        dashboard.setSet_2_date(0);
        dashboard.setSet_3(true);
        dashboard.setSet_3_date(0);
        dashboard.setSet_4(true);
        dashboard.setSet_4_date(0);
        dashboard.setSet_5(false);
        dashboard.setSet_5_date(0);
        dashboard.setSet_6(false);
        dashboard.setSet_6_date(0);

        // Success needs no action; the listeners only hide the spinner on failure and report a
        // connection problem.
        dbDashboard.set(dashboard)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            spotsDialog.dismiss();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                spotsDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Check internet connection", Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000);
                snackbar.show();
            }
        });

    }


    /**
     * Returns true only when there is an active network and it reports connected; having no active
     * network returns false.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activenetwork = connectivity.getActiveNetworkInfo();
            if (activenetwork != null)
                if (activenetwork.isConnected()) {
                    return true;
                } else {
                    return false;
                }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Build.VERSION.SDK is the API level as a string; the first back press (repeat count 0) is
        // routed to onBackPressed, and held-key repeats or other keys use the default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back always opens MainActivity and finishes this screen, so returning from registration
     * never goes to whatever screen was below it.
     */
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");

        startActivity(new Intent(ctx,MainActivity.class));
        finish();

    }

}

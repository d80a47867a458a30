/*
 * Implements a caregiver sign-up screen that checks the form locally and then runs a chain of
 * asynchronous Firestore steps before saving anything. A Register tap stores the full
 * international phone number in phoneNumber, and every later step uses it: Read_DB looks for a
 * "Users" document with that ID, Check_MRNumber and Check_CaregiverCNIC query "Users" for
 * duplicates, and RegisterDisclaimerDialog asks for a last confirmation. On confirmation,
 * DBCreated writes the user document and Dashboard_DBCreate writes a "Sets" document under the
 * same ID. The shared spotsDialog spinner is shown when the chain starts and is dismissed by
 * whichever step ends it. The second and third checkboxes can only become checked through the OK
 * buttons of the policy and terms dialogs.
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
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.hbb20.CountryCodePicker;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The layout, listeners and input formatting are all set up in onCreate, and the rest of the flow
 * runs from the Register button's click handler.
 */
public class CaregiverRegisterForm_Activity extends AppCompatActivity {

    /**
     * Captured when the field is initialised, so it is the activity itself; it serves as the
     * Context for intents, dialogs, WebViews and the spinner.
     */
    Context ctx = this;

    /**
     * Bound in onCreate; DBCreated reads their text again when it builds the stored record, so
     * edits made while the chain is running end up in the document.
     */
    TextInputEditText et_Name, et_Email, et_Phone, et_MrNum, et_Caregiver, et_Caregiver_CNIC;

    /**
     * Attached to et_Phone in onCreate, so its full-number and validity calls work on that field's
     * digits combined with the selected country code.
     */
    CountryCodePicker ccp;

    Button btn_Register;

    TextView txt_Login;
    FirebaseAuth auth;

    /**
     * Only check_1 can be ticked directly; check_2 and check_3 start disabled and are enabled by
     * the dialogs' OK buttons.
     */
    CheckBox check_1, check_2, check_3;

    TextView txt_checlbox_1, txt_checlbox_2, txt_checlbox_3;

    /**
     * email is null when the optional field is blank, and phoneNumber serves as the document ID in
     * both "Users" and "Sets".
     */
    String email, userId, phoneNumber, current_date;
    FirebaseFirestore db;
    public static final String COLLECTION_NAME_KEY = "User";

    //Firebase
    DatabaseReference myRef;

    /**
     * Progress spinner shared by the whole chain; each success, failure or duplicate branch
     * dismisses it, so a new branch must do the same or the spinner stays on screen.
     */
    private SpotsDialog spotsDialog;

    ImageView image_1, image_2, image_3;
    /**
     * Holds the object read back from an existing "Users" document in Read_DB.
     */
    UserInformation userinfo;

    /**
     * Set to true whenever an OK button in one of the policy or terms dialogs is pressed.
     */
    boolean clicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caregiver_register_form_);

        // Installs a process-wide handler for uncaught exceptions on every thread, passing it this
        // activity and its class.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, CaregiverRegisterForm_Activity.class));

        //Initialize
        et_Name = findViewById(R.id.edit_PatientName);
        et_Email = findViewById(R.id.edit_PatientEmail);
        et_Phone = findViewById(R.id.edit_CaregiverPhoneNumber);
        et_MrNum = findViewById(R.id.edit_PatientMR);
        et_Caregiver = findViewById(R.id.edit_CaregiverName);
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

        // Tapping the label text is the only way to open the dialog that enables and ticks
        // check_2.
        txt_checlbox_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_PrivacyPolicy();
            }
        });

        // Works like the privacy label, but opens the terms dialog that enables and ticks check_3.
        txt_checlbox_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Terms_of_Uses();
            }
        });

        //INITIALIZING COUNTRY PICKER
        ccp.registerCarrierNumberEditText(et_Phone);
        // The default country is taken from the network, or else from the SIM, so a user who does
        // not open the picker still gets a country code.
        ccp.detectNetworkCountry (true);
        ccp.detectSIMCountry(true);
        ccp.setAutoDetectedCountry(true);

        // Disabled and unchecked so the box cannot be ticked without opening the dialog and
        // pressing OK.
        check_2.setEnabled(false);
        check_2.setChecked(false);

        check_3.setEnabled(false);
        check_3.setChecked(false);


        // Insert dashes into the MR number while typing
        et_MrNum.addTextChangedListener(new TextWatcher() {
            // Text length before each edit, so afterTextChanged can tell typing from deleting; on
            // a delete no dash is added, which lets backspace remove a dash.
            int prevL = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = et_MrNum.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (prevL < length) {
                    // Example: typing "123" gives length 3 and becomes "123-" with the cursor at
                    // 4; typing "45" reaches length 6 and becomes "123-45-"; adding "67" ends at
                    // length 9. The inner setText runs this watcher again with a length of 4 or 7,
                    // so it does not recurse. Only these exact lengths add a dash, so pasted text
                    // that jumps past them gets none.
                    if (length == 3 || length == 6)
                    {
                        String str = et_MrNum.getText().toString();
                        et_MrNum.setText(str+"-");
                        et_MrNum.setSelection(length+1);
                    }
                }
            }
        });

        // Insert dashes into the CNIC while typing
        et_Caregiver_CNIC.addTextChangedListener(new TextWatcher() {
            int prevL = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = et_Caregiver_CNIC.getText().toString().length();
            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (prevL < length) {
                    // Example: five digits become "12345-", seven more reach length 13 and become
                    // "12345-1234567-", and one last digit gives length 15, which is the minimum
                    // the Register check accepts.
                    if (length == 5 || length == 13)
                    {
                        String str = et_Caregiver_CNIC.getText().toString();
                        et_Caregiver_CNIC.setText(str+"-");
                        et_Caregiver_CNIC.setSelection(length+1);
                    }
                }
            }
        });


        // Opens the login screen and keeps this activity on the back stack.
        txt_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ctx, CaregiverLoginForm_Activity.class);
                startActivity(intent);

            }
        });

        //Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();

        db = FirebaseFirestore.getInstance();

        spotsDialog = new SpotsDialog(ctx, R.style.Custom);

        // Full month name, a two-digit day, a spaced comma and a four-digit year, in the default
        // locale; DBCreated formats it again when it writes.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd , yyyy");
        current_date = sdf.format(new Date());

        // Once ticked, any later change is forced back to checked, so the box cannot be cleared;
        // because setChecked(true) on a checked box triggers no new callback, this does not loop.
        check_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check_1.setChecked(true);
                txt_checlbox_1.setTextColor(getResources().getColor(R.color.txt_hint));
            }
        });

        btn_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before the connectivity check; Read_DB, the duplicate checks, DBCreated and
                // Dashboard_DBCreate all use the value captured here.
                phoneNumber = ccp.getFullNumberWithPlus();

                // Checks run in a fixed order: required fields, email format, MR and CNIC lengths,
                // phone validity, then the three checkboxes. The first failure shows a 1.5-second
                // snackbar and stops.
                if (isConnectingToInternet()) {

                    if (TextUtils.isEmpty(et_Name.getText().toString())){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please enter patient name.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (TextUtils.isEmpty(et_MrNum.getText().toString())){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please enter patient MR number.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (TextUtils.isEmpty(et_Caregiver.getText().toString())){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please enter caregiver name.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (TextUtils.isEmpty(et_Caregiver_CNIC.getText().toString())){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please enter caregiver CNIC.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (TextUtils.isEmpty(et_Phone.getText().toString())){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please enter caregiver phone number.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    // Reset on every tap so that an address from an earlier attempt is not carried
                    // into DBCreated after the field has been cleared.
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

                    // Nine characters is the length of the dash-formatted MR value such as
                    // "123-45-67"; only the length is checked, not the characters.
                    if (et_MrNum.getText().length() < 9){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "The MR number is incorrect.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    // Fifteen characters matches the formatted CNIC "12345-1234567-1"; again only
                    // the length is tested.
                    if (et_Caregiver_CNIC.getText().length() < 15){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "The CNIC number is incorrect.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (ccp.isValidFullNumber() == false)
                    {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "The phone number is incorrect.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (check_1.isChecked() == false)
                    {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please confirm the authorization.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (check_2.isChecked() == false)
                    {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please read privacy policy.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }

                    if (check_3.isChecked() == false)
                    {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Please read terms of use.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }


                    // The spinner stays visible across Read_DB and the two duplicate queries, and
                    // is hidden when a duplicate is found or the disclaimer appears.
                    spotsDialog.show();
                    Read_DB();

                }else {
                    spotsDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "Check internet connection", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(2000);
                    snackbar.show();
                }

            }
        });

    }

    /**
     * Fetches the "Users" document whose ID is phoneNumber. If none exists the chain moves on to
     * the MR check. If one exists and its stored phone equals phoneNumber, an "already registered"
     * message is shown. If the stored phone differs, the spinner is dismissed and the chain stops
     * without a message. A failed fetch shows the connectivity snackbar.
     */
    private  void Read_DB(){

        db.collection("Users").document(phoneNumber)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            userinfo = documentSnapshot.toObject(UserInformation.class);
                            String AccountPhone = userinfo.getPhone();
                            if (AccountPhone.equals(phoneNumber))
                            {
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "The phone number is already registered.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(2000);
                                snackbar.show();
                                return;
                            }else{
                                spotsDialog.dismiss();
                            }
                        }else
                        {
                            Check_MRNumber();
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
     * Queries "Users" for any document whose mr_number exactly equals the dash-formatted field
     * text, so stored values must use the same dash positions to match. An empty result moves on
     * to the CNIC check, and any match stops the chain with a message. A task that did not succeed
     * returns here, and only the failure listener shows the error.
     */
    private void Check_MRNumber(){
        //Verify MR Number in database
        FirebaseFirestore.getInstance().collection("Users").
                whereEqualTo("mr_number", et_MrNum.getText().toString()).
                get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // Failures are handled by the failure listener
                        if (!task.isSuccessful()){
                            return;
                        }

                        // With an empty result the loop below has nothing to iterate, so the CNIC
                        // check is the only thing that follows.
                        if (task.getResult().isEmpty()){
                            Check_CaregiverCNIC();
                        }
                        // Every document in a query result exists, so the first match always shows
                        // the message and returns.
                        for (QueryDocumentSnapshot documentSnapshot : task.getResult()){
                            if (documentSnapshot.exists()){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "The patient MR number is already registered.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(2000);
                                snackbar.show();
                                return;
                            }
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
     * Works like Check_MRNumber but matches caregiver_cnic against the formatted CNIC text; only
     * an empty result leads to the disclaimer dialog that precedes the write.
     */
    private void Check_CaregiverCNIC(){
        //Verify Caregiver CNIC in database
        FirebaseFirestore.getInstance().collection("Users").
                whereEqualTo("caregiver_cnic", et_Caregiver_CNIC.getText().toString()).
                get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // Failures are handled by the failure listener
                        if (!task.isSuccessful()){
                            return;
                        }

                        if (task.getResult().isEmpty()){
                            RegisterDisclaimerDialog();
                        }
                        for (QueryDocumentSnapshot documentSnapshot : task.getResult()){
                            if (documentSnapshot.exists()){
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.registerLayout), "The CNIC number is already registered.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(2000);
                                snackbar.show();
                                return;
                            }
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
     * Shows a full-width dialog that cannot be dismissed by the user and that renders the
     * privacy_policy string resource as HTML in a WebView. Its OK button is the only path that
     * enables and ticks check_2 and restores the label colour. Each call also replaces check_2's
     * listener with one that forces the box to stay checked.
     */
    private void Dialog_PrivacyPolicy(){
        final Dialog dialog_policy = new Dialog(ctx, android.R.style.Theme_DeviceDefault_Dialog);

        // Window features must be requested before content is set; calling this after
        // setContentView throws an AndroidRuntimeException.
        dialog_policy.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
        dialog_policy.setContentView(R.layout.privacy_policy_layout);

        Window window = dialog_policy.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag and keeps the other window flags unchanged.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        // Called after setContentView so the dialog fills the screen width while its height
        // follows the content.
        dialog_policy.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog_policy.setCancelable(false);

        dialog_policy.setCanceledOnTouchOutside(false);

        final TextView okButton = dialog_policy.findViewById(R.id.txt_okay);

        // Built in code and added to the layout's inset container rather than inflated from XML.
        WebView web = new WebView(this);

        // Make the WebView's background transparent.
        web.setVerticalScrollBarEnabled(false);
        web.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout insetLayout = dialog_policy.findViewById(R.id.inset_web_view_privacypolicy);
        insetLayout.addView(web);

        String pp = getString(R.string.privacy_policy);

        // Renders the resource string as HTML, declaring UTF-8 as the charset.
        web.loadData(pp,  "text/html; charset=utf-8", "utf-8");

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

        // Setting the listener here replaces any earlier one; because it forces a checked state,
        // check_2 cannot be cleared once OK has enabled it.
        check_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check_2.setChecked(true);
            }
        });

        dialog_policy.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog_policy.show();
            }
        });

        // Consumes the back key on both its down and up events, so back never closes the dialog
        // and only OK dismisses it.
        dialog_policy.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyevent) {

                if( keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog_policy.setCancelable(false);
                    return true;
                }
                else
                {
                    return false; // pass on to be processed as normal
                }

            }
        });

        dialog_policy.show();
    }

    /**
     * Same construction as the privacy dialog, but it loads the terms_of_services string into the
     * custom_layout inset view; its OK button enables, ticks and recolours check_3.
     */
    private void Dialog_Terms_of_Uses(){
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_DeviceDefault_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
        dialog.setContentView(R.layout.custom_layout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        final TextView okButton = dialog.findViewById(R.id.txt_okay);

        WebView web = new WebView(this);

        // Make the WebView's background transparent.
        web.setVerticalScrollBarEnabled(false);
        web.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout insetLayout = dialog.findViewById(R.id.inset_web_view);
        insetLayout.addView(web);

        String data = getString(R.string.terms_of_services);

        web.loadData(data,  "text/html; charset=utf-8", "utf-8");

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

        // Replaces check_3's listener on each call so the box stays checked after OK has been
        // pressed.
        check_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check_3.setChecked(true);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.show();
            }
        });

        // Blocks back so the terms must be acknowledged through OK.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyevent) {

                if( keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.setCancelable(false);
                    return true;
                }
                else
                {
                    return false; // pass on to be processed as normal
                }

            }
        });

        dialog.show();
    }

    /**
     * An AlertDialog version of the terms dialog that uses the same custom_layout and string
     * resource. Its OK button enables and ticks check_3 but leaves the label colour unchanged.
     */
    private void TermsDialog(){
        View view = LayoutInflater.from(ctx).inflate(R.layout.custom_layout, null);

        //Alert Dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        final Dialog alertD = alertDialog.create();
        alertD.show();

        WebView web = new WebView(ctx);

        // Make the WebView's background transparent.
        web.setVerticalScrollBarEnabled(false);
        web.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout insetLayout = view.findViewById(R.id.inset_web_view);
        insetLayout.addView(web);

        //Loading data
        String data = getString(R.string.terms_of_services);

        web.loadData(data,  "text/html; charset=utf-8", "utf-8");

        TextView btnOk = view.findViewById(R.id.txt_okay);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clicked = true;
                check_3.setEnabled(true);
                check_3.setChecked(true);
                alertD.dismiss();

            }
        });

        check_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check_3.setChecked(true);
            }
        });

        // Applied after show() so the window exists; a transparent background lets only the
        // inflated layout's own drawables appear.
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Runs a circular reveal or hide on the view with id dialog inside rootView, lasting 700 ms.
     * The radius is the diagonal of the view: a 300x400 view gives hypot = 500, so the circle
     * covers it from any point inside. On hide, the listener dismisses the dialog and makes the
     * view invisible when the animation ends.
     */
    private void revealShow(View rootView, boolean show, final Dialog dialog) {


        final View view = rootView.findViewById(R.id.dialog);

        // Both sizes are read at call time, so a view that has not been laid out gives 0 and
        // therefore a radius of 0.
        int w = view.getWidth();
        int h = view.getHeight();

        int maxRadius = (int) Math.hypot(w, h);

        // Integer division: a label 600 px wide adds 4 px, and any label narrower than 150 px adds
        // 0.
        int x = (int) (txt_checlbox_3.getX() + (txt_checlbox_3.getWidth()/150));
        // The centre sits 700 px below the bottom edge of the label, in the label parent's
        // coordinates.
        int y = (int) (txt_checlbox_3.getY())+txt_checlbox_3.getHeight() + 700;


        if(show) {
            Animator revealAnimator = null;
            // createCircularReveal exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                revealAnimator = ViewAnimationUtils.createCircularReveal(view, x, y, 0, maxRadius);
            }

            view.setVisibility(View.VISIBLE);
            revealAnimator.setDuration(700);
            revealAnimator.start();

        } else {

            Animator anim =null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                anim = ViewAnimationUtils.createCircularReveal(view, x, y, maxRadius, 0);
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
     * Hides the spinner and shows the register_dialog layout with a transparent background and the
     * register_disclaimer HTML in a WebView. The close icon abandons registration, and the OK text
     * starts DBCreated. Any exception thrown while building the dialog is caught and logged, and
     * the method then returns.
     */
    private void RegisterDialog() {
        try{
            spotsDialog.dismiss();

            final Dialog dialog = new Dialog(ctx);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = inflater.inflate(R.layout.register_dialog, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();


            ImageView btnClose = view.findViewById(R.id.closeDialogImg);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spotsDialog.dismiss();
                    dialog.dismiss();
                }
            });

            WebView web = new WebView(ctx);

            // Make the WebView's background transparent.
            web.setVerticalScrollBarEnabled(false);
            web.setBackgroundColor(Color.TRANSPARENT);

            LinearLayout insetLayout = view.findViewById(R.id.text_linear_register);
            insetLayout.addView(web);

            //Loading data
            String data = getString(R.string.register_disclaimer);

            web.loadData(data,  "text/html; charset=utf-8", "utf-8");

            TextView btnRegister = view.findViewById(R.id.text_register_ok);
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // DBCreated only starts an asynchronous write, and its callbacks run on the
                    // main thread after this handler returns, so the spinner shown here is
                    // dismissed by them afterwards.
                    DBCreated();
                    dialog.dismiss();
                    spotsDialog.show();
                }
            });

        } catch (Exception ex){
            Log.d("000777", "" +ex.getMessage());
            return;
        }

    }

    /**
     * The confirmation step actually reached from Check_CaregiverCNIC. It dismisses the spinner
     * because the dialog replaces it, sizes the window to full width, renders the
     * register_disclaimer HTML, and waits. The close icon ends the flow with nothing written; OK
     * shows the spinner again and starts DBCreated.
     */
    private void RegisterDisclaimerDialog() {

        spotsDialog.dismiss();

        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_DeviceDefault_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
        dialog.setContentView(R.layout.register_dialog);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        ImageView btnClose = dialog.findViewById(R.id.closeDialogImg);
        // This path leaves phoneNumber and the form unchanged, so pressing Register again repeats
        // the whole chain of checks.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spotsDialog.dismiss();
                dialog.dismiss();
            }
        });

        WebView web = new WebView(ctx);

        // Make the WebView's background transparent.
        web.setVerticalScrollBarEnabled(false);
        web.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout insetLayout = dialog.findViewById(R.id.text_linear_register);
        insetLayout.addView(web);

        String instructions = ctx.getString(R.string.register_disclaimer);

        web.loadData(instructions,  "text/html; charset=utf-8", "utf-8");

        TextView btnOk = dialog.findViewById(R.id.text_register_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                spotsDialog.show();
                DBCreated();
            }
        });

        // Back is consumed here as well, so the user must choose close or OK.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.setCancelable(false);
                    return true;
                }
                return false;
            }
        });

        dialog.show();

    }

    /**
     * A version without a WebView that uses register_dialog2; its OK text starts DBCreated without
     * showing the spinner again. Exceptions are logged and swallowed, as in RegisterDialog.
     */
    private void RegisterDialog_Custom() {
        try{
            final Dialog dialog = new Dialog(ctx);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = inflater.inflate(R.layout.register_dialog2, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();


            ImageView btnClose = view.findViewById(R.id.closeDialogImg);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spotsDialog.dismiss();
                    dialog.dismiss();
                }
            });

            TextView register = view.findViewById(R.id.text_register_ok);
            TextView dear = view.findViewById(R.id.text_linear_reg);




            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBCreated();
                    dialog.dismiss();
                }
            });

        } catch (Exception ex){
            Log.d("000777", "" +ex.getMessage());
            return;
        }
    }

    //Database work
    private void DBCreated(){

        // Formatted again at write time, so the stored date reflects when the record was saved
        // rather than when the screen opened.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd , yyyy");
        current_date = sdf.format(new Date());

        // Milliseconds since the epoch, stored as a string in the record.
        long timestamp = System.currentTimeMillis();

        // set() on this ID replaces any existing document; the chain only gets here after Read_DB
        // found no document with this ID.
        final DocumentReference docRef = FirebaseFirestore.getInstance().collection("Users").document(phoneNumber);
        UserInformation user = new UserInformation();
        // Null when the optional email field was left blank.
        user.setEmail(email);
        user.setName(et_Name.getText().toString());
        user.setPhone(phoneNumber);
        user.setRegister_date(current_date);
        user.setMr_number(et_MrNum.getText().toString());
        user.setCaregiver_name(et_Caregiver.getText().toString());
        user.setCaregiver_cnic(et_Caregiver_CNIC.getText().toString());
        // New records are stored with req_approval set to false and register_as set to
        // "Caregiver".
        user.setReq_approval(false);
        user.setTimestamp(String.valueOf(timestamp));
        user.setRegister_as("Caregiver");

        // On success, a snackbar appears and, 1.5 seconds later, the "Sets" document is written
        // and the login screen opens while this activity finishes. An unsuccessful task only
        // dismisses the spinner; the failure listener adds the connectivity message.
        docRef.set(user).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){



                    spotsDialog.dismiss();
                    Snackbar.make(findViewById(R.id.registerLayout), "Registered successfully.", Snackbar.LENGTH_LONG).show();

                    //Successful
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Starts its own asynchronous write and is not awaited; the activity
                            // finishes immediately afterwards.
                            Dashboard_DBCreate();

                            Intent intent = new Intent(ctx, CaregiverLoginForm_Activity.class);
                            // The flag and the zero transition both suppress the animation when
                            // switching to the login screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            overridePendingTransition(0,0);
                            startActivity(intent);
                            finish();
                        }
                    },1500);

                } else {
                    //Not Successful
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
     * Writes a "Sets" document keyed by the same phone number with six flag and date pairs: the
     * first four flags true, the last two false, and every date 0. Only the failure paths touch
     * the UI, by dismissing the spinner and showing the connectivity snackbar.
     */
    private void Dashboard_DBCreate(){

        final DocumentReference docRef = FirebaseFirestore.getInstance().collection("Sets").document(phoneNumber);
        CustomDashboard custom = new CustomDashboard();

        custom.setSet_1(true);
        custom.setSet_1_date(0);

        custom.setSet_2(true);
        custom.setSet_2_date(0);

        custom.setSet_3(true);
        custom.setSet_3_date(0);

        custom.setSet_4(true);
        custom.setSet_4_date(0);

        custom.setSet_5(false);
        custom.setSet_5_date(0);

        custom.setSet_6(false);
        custom.setSet_6_date(0);

        docRef.set(custom).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()){
                    //Not Successful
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
     * Returns true only when an active network exists and is connected; with no active network
     * (for example in airplane mode) getActiveNetworkInfo returns null and this returns false. It
     * checks the local link state, not whether Firestore is reachable.
     */
    private boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Build.VERSION.SDK is the API level as a string. For levels above 5, the first back press
     * (repeat count 0) is routed to onBackPressed, and repeats from a held key fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens MainActivity and finishes this screen instead of popping the back stack, so back
     * always leads to MainActivity, even when this screen was reached from elsewhere.
     */
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        Intent setIntent = new Intent(ctx, MainActivity.class);
        startActivity(setIntent);
        finish();

    }


}

/*
 * Shows and edits the signed-in user's profile, kept in the Firestore "Users" document whose id is
 * the phone number the login screen saved. onCreate reads that number, shows a progress dialog,
 * and one second later fills the fields from the document. On Update, the screen checks
 * connectivity and that a name is present. It then re-reads the document to decide whether the
 * caregiver CNIC needs a uniqueness query before writing. Only name, email, caregiver name and
 * caregiver CNIC are written. getData must run before any Firestore call because userPhone is the
 * document id, and userinfo holds whichever record was fetched last.
 */
package com.ixnevio.rahbar_appliction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixnevio.rahbar_appliction.CustomClass.UserInformation;
import com.ixnevio.rahbar_appliction.slider.DefaultExceptionHandler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

public class PatientProfile_Activity extends AppCompatActivity {

    TextInputEditText et_Name,et_Phone,et_Email,et_MR,et_Caregiver,et_Caregiver_CNIC;
    Button btn_Update;
    FirebaseFirestore db;
    private SpotsDialog spotsDialog;
    Context ctx=this;

    /**
     * Document id for every read and write, loaded by getData; it is the empty string if nothing
     * was saved under user_phone.
     */
    String userPhone;
    /**
     * Overwritten by both Read_Profile_Data and CaregiverCNIC; the CNIC check compares against the
     * copy fetched on each Update tap.
     */
    UserInformation userinfo;
    ProgressBar progressBar;
    RelativeLayout relativeLayout;

    public static String mypref = "mypreference";
    /**
     * Main-thread handler used for every delayed load and update call on this screen.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_);

        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(PatientProfile_Activity.this,getClass()));

        et_Name=findViewById(R.id.edit_Name);
        et_Email=findViewById(R.id.edit_Email);
        et_Phone=findViewById(R.id.edit_Phone);
        et_MR=findViewById(R.id.edit_MR);
        et_Caregiver=findViewById(R.id.edit_Caregiver);
        et_Caregiver_CNIC=findViewById(R.id.edit_Caregiver_CNIC);

        btn_Update=findViewById(R.id.btn_Update);
        progressBar=findViewById(R.id.progressBar);
        relativeLayout=findViewById(R.id.pro_layout);

        spotsDialog=new SpotsDialog(ctx,R.style.Custom);

        db=FirebaseFirestore.getInstance();

        // Shown before loading; Read_Profile_Data dismisses it on success and on failure.
        spotsDialog.show();

        // inserts dashes into the CNIC as it is typed (xxxxx-xxxxxxx-x)
        et_Caregiver_CNIC.addTextChangedListener(new TextWatcher() {
            // Length before the current edit, so afterTextChanged can tell typing (growth) from
            // deleting.
            int prevL = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = et_Caregiver_CNIC.getText().toString().length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                int L = s.length();
                // A dash is added only when the text grows to exactly 5 or 13 characters. Typing
                // "12345" becomes "12345-". After seven more digits, "12345-1234567" becomes
                // "12345-1234567-", and one last digit gives 15 characters. setText fires the
                // watcher again, but the new length is 6 or 14, so it does not loop. Deleting
                // never adds a dash, and a paste that jumps past 5 or 13 gets none.
                if (prevL < L && (L == 5 || L == 13)) {
                    String str = et_Caregiver_CNIC.getText().toString();
                    et_Caregiver_CNIC.setText(str + "-");
                    // Keeps the cursor after the inserted dash rather than letting setText move
                    // it.
                    et_Caregiver_CNIC.setSelection(L + 1);
                }
            }
        });

        // userPhone must be set before the delayed read below uses it as the document id.
        getData();

        // Profile load runs after 1000 ms; exceptions thrown while starting the read are logged
        // rather than left to the uncaught handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Read_Profile_Data();
                }catch (Exception e){
                    Log.d("000111","Err: "+e.getMessage());
                }
            }
        },1000);

        btn_Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops offline taps before the dialog is shown; the dismiss covers a dialog left
                // open from loading.
                if(!isConnectingToInternet()){
                    spotsDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.profileLayout), "There is no Internet Connection.", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(2000);
                    snackbar.show();
                    return;
                }else{
                    // Name is the only field required here; email and caregiver fields may be left
                    // blank.
                    if (TextUtils.isEmpty(et_Name.getText().toString())) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.profileLayout), "Please enter patient name.", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500);
                        snackbar.show();
                        return;
                    }
                    spotsDialog.show();
                    // The write happens only if CaregiverCNIC, and possibly Check_CaregiverCNIC,
                    // let it through.
                    CaregiverCNIC();
                }
            }
        });
    }

    /**
     * Re-fetches the stored record so the typed CNIC is compared against the saved value, not
     * against what was loaded at start.
     */
    public void CaregiverCNIC(){
        db.collection("Users").document(userPhone).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {
                  userinfo=documentSnapshot.toObject(UserInformation.class);

                  // An unchanged CNIC, compared case-insensitively, skips the uniqueness query
                  // because the value already belongs to this user; the write follows after 1.5 s.
                  if(userinfo.getCaregiver_cnic().equalsIgnoreCase(et_Caregiver_CNIC.getText().toString())){
                      handler.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              update_Profile();
                          }
                      },1500);
                  }else if(et_Caregiver_CNIC.getText().toString().isEmpty()){
                      handler.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              update_Profile();
                          }
                      },1500);
                  }else {
                      // Any other non-empty value is new for this user and must not already appear
                      // on another document.
                      Check_CaregiverCNIC();
                  }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                spotsDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.profileLayout), "There is no Internet Connection.", Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000);
                snackbar.show();
                return;
            }
        });
    }

    /**
     * Sends the four edited fields with update, which changes only those keys. Phone and MR number
     * are never sent, so edits in those fields are not saved.
     */
    private void update_Profile(){
        Map<String, Object> par=new HashMap<>();
        par.put("email", et_Email.getText().toString());
        par.put("name", et_Name.getText().toString());
        par.put("caregiver_cnic", et_Caregiver_CNIC.getText().toString());
        par.put("caregiver_name", et_Caregiver.getText().toString());

        FirebaseFirestore.getInstance().collection("Users").document(userPhone)
                .update(par)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        spotsDialog.dismiss();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.profileLayout), "Successfully updated.", Snackbar.LENGTH_SHORT);
                        snackbar.setDuration(2000);
                        snackbar.show();

                        // One second after the success message, opens the dashboard without
                        // animation and finishes this screen so back does not return to the edited
                        // form.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ctx, Dashboard_Activity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                overridePendingTransition(0, 0);
                                startActivity(intent);
                                finish();
                            }
                        },1000);

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                spotsDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.profileLayout), "There is no Internet Connection.", Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000);
                snackbar.show();
            }
        });
    }

    /**
     * Searches every document in "Users" for the typed caregiver_cnic; any match blocks the
     * update.
     */
    private void Check_CaregiverCNIC(){
        FirebaseFirestore.getInstance().collection("Users").whereEqualTo("caregiver_cnic", et_Caregiver_CNIC.getText().toString()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Failures are handled by the failure listener
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // With no match, the value must still reach the full masked length of 15
                        // (13 digits plus the two dashes the watcher adds); "12345-1234567" at 13
                        // characters is rejected.
                        if(task.getResult().isEmpty()){
                            if (et_Caregiver_CNIC.getText().length() < 15) {
                                spotsDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.profileLayout), "The CNIC number is incorrect.", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(1500);
                                snackbar.show();
                                return;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    update_Profile();
                                }
                            },1500);

                        }else{
                            // Query results always exist, so the first match shows the
                            // already-registered message and returns without updating.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                if (document.exists()) {
                                    spotsDialog.dismiss();
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.profileLayout), "The CNIC number is already registered.", Snackbar.LENGTH_LONG);
                                    snackbar.setDuration(2000);
                                    snackbar.show();
                                    return;
                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                spotsDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.profileLayout), "There is no Internet Connection.", Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000);
                snackbar.show();
                return;
            }
        });
    }

    /**
     * Fills every field from the stored record, and shows the form layout only once data has
     * arrived.
     */
    private void Read_Profile_Data(){
        db.collection("Users").document(userPhone).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {

                    userinfo=documentSnapshot.toObject(UserInformation.class);
                    spotsDialog.dismiss();
                    relativeLayout.setVisibility(View.VISIBLE);

                    et_Name.setText(userinfo.getName());
                    et_Phone.setText(userinfo.getPhone());
                    et_MR.setText(userinfo.getMr_number());
                    et_Caregiver.setText(userinfo.getCaregiver_name());
                    et_Caregiver_CNIC.setText(userinfo.getCaregiver_cnic());
                    et_Email.setText(userinfo.getEmail());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("000111","Errorr: "+e.getMessage());
                spotsDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.profileLayout), "There is no Internet Connection.", Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000);
                snackbar.show();
            }
        });
    }

    /**
     * Reads the number the login screen stored in the same preference file, defaulting to "".
     */
    public void getData(){
        SharedPreferences sharedPreferences = getSharedPreferences(mypref, Context.MODE_PRIVATE);
        userPhone = sharedPreferences.getString("user_phone", "");
    }

    /**
     * True only when an active network is present and connected, not when Firestore can actually
     * be reached.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}

/*
 * Drives the slide menu's item clicks for a host activity: the close icon returns to the
 * dashboard, emergency opens the call screen, support shows a contact dialog, terms opens nested
 * legal-document dialogs, logout asks for confirmation, and profile picks a profile screen from
 * the user's Firestore record. init() must run before any click because it binds the menu views,
 * loads the stored phone number and obtains Firestore. That phone number is the Users document id
 * for the profile lookup and is copied into each acceptance record. Confirming the terms of use or
 * the disclaimer adds a new timestamped document to that dialog's own collection.
 */
package com.ixnevio.rahbar_appliction.slider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevio.rahbar_appliction.CaregiverProfile_Activity;
import com.ixnevio.rahbar_appliction.CustomClass.UserInformation;
import com.ixnevio.rahbar_appliction.Dashboard_Activity;
import com.ixnevio.rahbar_appliction.EmergencyCall_Activity;
import com.ixnevio.rahbar_appliction.MainActivity;
import com.ixnevio.rahbar_appliction.PatientProfile_Activity;
import com.ixnevio.rahbar_appliction.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClassListener implements View.OnClickListener {
    /**
     * Menu that openClose opens and closes and that init gives edge-swipe opening.
     */
    private SlideMenu mSlideMenu;
    /**
     * Host activity: source of the menu views, context for every dialog and the activity that
     * starts all navigation.
     */
    private Activity act;
    TextView txt_profile, txt_support, txt_emergency, txt_terms;
    ImageView img_cancel;
    /**
     * Intent that startNewAct launches; it has to be assigned before that call.
     */
    Intent global;
    /**
     * Name of the SharedPreferences file that getData reads the phone number from.
     */
    public static String mypref = "mypreference";
    /**
     * Static, so one flag is shared by every ClassListener in the process; openClose sets it to
     * true after opening the menu and to false after closing it.
     */
    static boolean isClick;
    TextView txt_logout;
    /**
     * Progress dialog built in init; in this class it is only dismissed, in the profile lookup's
     * failure path.
     */
    private SpotsDialog spotsDialog;
    ImageView rlMenu;
    /**
     * Replaced on each TermsDialog() call, so it holds only the most recent terms dialog.
     */
    public AlertDialog alertDialog;
    /**
     * Assigned only at the end of init, so the profile click depends on init having run.
     */
    FirebaseFirestore db;
    /**
     * Overwritten by every acceptance write; they hold the values of the most recent record.
     */
    String current_date, current_time;
    long timestamp;
    /**
     * Loaded by getData; used as the Users document id and stored in every acceptance record.
     */
    String userPhone;

    /**
     * Only stores its arguments; the view lookups wait for init, so the activity's layout must
     * already be set when init is called.
     */
    public ClassListener(Activity act, SlideMenu mSlideMenu) {
        this.act = act;
        this.mSlideMenu = mSlideMenu;
    }

    /**
     * Looks the menu views up through the activity, so the menu layout has to be part of the
     * activity's content view.
     */
    public void init() {
        spotsDialog = new SpotsDialog(act, R.style.Custom);
        img_cancel = act.findViewById(R.id.image_cancel);
        txt_logout = act.findViewById(R.id.tv_logout);
        txt_profile = act.findViewById(R.id.txt_profile);
        txt_support = act.findViewById(R.id.txt_support);
        txt_emergency = act.findViewById(R.id.txt_emergency);
        txt_terms = act.findViewById(R.id.txt_terms);

        // Runs before the listeners are attached, so userPhone is loaded before any click can use
        // it.
        getData();
        img_cancel.setOnClickListener(this);
        txt_logout.setOnClickListener(this);
        txt_profile.setOnClickListener(this);
        txt_support.setOnClickListener(this);
        txt_terms.setOnClickListener(this);
        txt_emergency.setOnClickListener(this);

        // Lets the menu be opened by a swipe from the screen edge as well as through openClose.
        mSlideMenu.setEdgeSlideEnable(true);
        db = FirebaseFirestore.getInstance();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no case falls through the switch and
        // does nothing.
        switch (v.getId()) {
            case R.id.image_cancel:
                Intent intent = new Intent(act, Dashboard_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                act.startActivity(intent);
                break;

            case R.id.tv_logout:
                // Logout never acts directly; it always goes through the Yes/No confirmation
                // dialog.
                onBackPressed();
                break;

            case R.id.txt_emergency:
                Intent intent2 = new Intent(act, EmergencyCall_Activity.class);
                act.startActivity(intent2);
                break;

            case R.id.txt_profile:
                // The read is asynchronous, so the screen change happens later in a callback, not
                // inside onClick.
                db.collection("Users")
                        .document(userPhone)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {

                                if (documentSnapshot.exists()) {
                                    UserInformation userInformation = documentSnapshot.toObject(UserInformation.class);

                                    // The role comparison ignores case, so "Patient" and "patient"
                                    // both open the patient profile, while any other value, for
                                    // example "Caregiver", opens the caregiver profile.
                                    if (userInformation.getRegister_as().equalsIgnoreCase("Patient")) {
                                        Intent intent3 = new Intent(act, PatientProfile_Activity.class);
                                        act.startActivity(intent3);
                                    } else {
                                        Intent intent3 = new Intent(act, CaregiverProfile_Activity.class);
                                        act.startActivity(intent3);
                                    }
                                } else {
                                    // Reached when no Users document has this phone number as its
                                    // id.
                                    Toast.makeText(act, "None", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // A failed read closes the progress dialog and shows the
                                // no-connection message.
                                spotsDialog.dismiss();
                                Toast.makeText(act, "There is no Internet Connection.", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            case R.id.txt_support:
                SupportDialog();
                break;

            case R.id.txt_terms:
                TermsDialog();
                break;
        }
    }

    /**
     * Reads "user_phone" from the private preference file and uses the given default when the key
     * is missing.
     */
    public void getData() {
        SharedPreferences sharedpreferences = act.getSharedPreferences(mypref, Context.MODE_PRIVATE);
        userPhone = sharedpreferences.getString("user_phone", "");
    }

    /**
     * Shows a cancelable menu of three legal entries; each entry opens its own full-screen dialog
     * on top, and this menu stays underneath.
     */
    private void TermsDialog() {

        View view = LayoutInflater.from(act).inflate(R.layout.points_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(true);

        TextView txt_term_of_use = view.findViewById(R.id.text_term_of_use);
        TextView txt_privacy_policy = view.findViewById(R.id.text_privacy_policy);
        TextView txt_disclaimer = view.findViewById(R.id.text_disclaimer);

        txt_term_of_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Term_of_Use();
            }
        });

        txt_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_PrivacyPolicy();
            }
        });

        txt_disclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Disclaimer();
            }
        });

        // The new dialog replaces the alertDialog field, so the field always refers to the latest
        // terms menu.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Full-screen privacy-policy dialog; its OK view only dismisses it, and, unlike the terms and
     * disclaimer dialogs, it writes no acceptance record.
     */
    private void Dialog_PrivacyPolicy() {
        final Dialog dialog = new Dialog(act, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.privacy_policy_layout);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag so the content underneath is not blurred.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        // MATCH_PARENT for width and height makes the dialog fill the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The WebView is built in code and added to the layout's wrapper LinearLayout, which
        // renders the HTML string resource.
        WebView webView = new WebView(act);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout mWrapper = dialog.findViewById(R.id.inset_web_view_privacypolicy);
        mWrapper.addView(webView);
        webView.loadData(act.getString(R.string.privacy_policy), "text/html; charset=utf-8", "utf-8");

        TextView txt_ok = dialog.findViewById(R.id.txt_okay);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Consumes the back key by returning true, so back does nothing; with
        // cancel-on-touch-outside also off, the OK view is the only way out.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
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
     * Full-screen terms-of-use dialog whose OK both dismisses it and records the acceptance in
     * Firestore.
     */
    private void Dialog_Term_of_Use() {
        final Dialog dialog = new Dialog(act, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_layout);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView txt_ok = dialog.findViewById(R.id.txt_okay);

        WebView webView = new WebView(act);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout mWrapper = dialog.findViewById(R.id.inset_web_view);
        mWrapper.addView(webView);
        webView.loadData(act.getString(R.string.terms_of_services), "text/html; charset=utf-8", "utf-8");

        // Dismisses first, then starts the asynchronous Firestore write; the write keeps running
        // after the dialog is gone.
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DB_Created_TermOfUse();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.show();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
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
     * Full-screen disclaimer dialog; it works like the terms-of-use dialog but records to the
     * Disclaimer collection.
     */
    private void Dialog_Disclaimer() {
        final Dialog dialog = new Dialog(act, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.terms_and_condition_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        WebView webView = new WebView(act);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout mWrapper = dialog.findViewById(R.id.txt_linear_disclaimer);
        mWrapper.addView(webView);
        webView.loadData(act.getString(R.string.register_disclaimer), "text/html; charset=utf-8", "utf-8");

        TextView txt_ok = dialog.findViewById(R.id.text_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DB_Created_Disclaimer();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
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
     * Adds one acceptance record: the phone number, a readable date and time, and epoch
     * milliseconds.
     */
    private void DB_Created_TermOfUse() {
        // SimpleDateFormat uses the device's default locale and time zone, so month names and the
        // AM/PM marker follow the device settings.
        current_date = new SimpleDateFormat("MMMM dd , yyyy").format(new Date());
        // "hh" with "a" gives a 12-hour clock with an AM/PM marker; the date and the time each
        // read the clock separately.
        current_time = new SimpleDateFormat("hh:mm:ss a").format(new Date());
        // Epoch milliseconds give a value that sorts and compares independently of locale, unlike
        // the formatted date and time strings.
        timestamp = System.currentTimeMillis();

        Map<String, Object> infoAccount = new HashMap<>();
        infoAccount.put("user_phone", userPhone);
        infoAccount.put("date", current_date);
        infoAccount.put("time", current_time);
        infoAccount.put("timestamp", timestamp);

        // document() with no id creates a new auto-id document, so each confirmation adds a record
        // instead of overwriting an earlier one.
        FirebaseFirestore.getInstance()
                .collection("TermsofUse")
                .document()
                .set(infoAccount)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Only success is logged; a failure is shown by the failure listener.
                            Log.d("000999", "Success DB");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(act, "There is no Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Same record layout as DB_Created_TermOfUse, written to the Disclaimer collection.
     */
    private void DB_Created_Disclaimer() {
        current_date = new SimpleDateFormat("MMMM dd , yyyy").format(new Date());
        current_time = new SimpleDateFormat("hh:mm:ss a").format(new Date());
        timestamp = System.currentTimeMillis();

        Map<String, Object> infoAccount = new HashMap<>();
        infoAccount.put("user_phone", userPhone);
        infoAccount.put("date", current_date);
        infoAccount.put("time", current_time);
        infoAccount.put("timestamp", timestamp);

        FirebaseFirestore.getInstance()
                .collection("Disclaimer")
                .document()
                .set(infoAccount)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("000999", "Success DB");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(act, "There is no Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows a non-cancelable support dialog whose text contains a tappable address that opens an
     * e-mail chooser.
     */
    private void SupportDialog() {
        View prompt_email = LayoutInflater.from(act).inflate(R.layout.supportemail_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder.setView(prompt_email);
        alertDialogBuilder.setCancelable(false);
        TextView textView = prompt_email.findViewById(R.id.textView);
        SpannableString ss = new SpannableString("Please contact \nhelpdesk.team@mails.example if you face any technical issues?");
        // Tapping the span builds an ACTION_SEND intent of type message/rfc822 with the address as
        // recipient and wraps it in a chooser so the user picks the mail app.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("email"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"helpdesk.team@mails.example"});
                emailIntent.setType("message/rfc822");
                Intent chooser = Intent.createChooser(emailIntent, "Launch Email");
                act.startActivity(chooser);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(act.getResources().getColor(R.color.txt_login));
                ds.setUnderlineText(true);
            }
        };
        // Characters 16..43 cover the e-mail address in the text above
        ss.setSpan(clickableSpan, 16, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Because the dialog is not cancelable, the OK button is the only way to close it.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        }

                );

        AlertDialog alert2 = alertDialogBuilder.create();
        alert2.show();
        // getButton returns a button only after show(), so the color is set after the dialog is
        // displayed.
        alert2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(act.getResources().getColor(R.color.txt_login));

    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network gives false.
     */
    private boolean isConnectingToInternet() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds the logout confirmation; Yes returns to MainActivity and finishes the host activity,
     * and No just closes the dialog.
     */
    public void onBackPressed() {

        AlertDialog.Builder aleBuilder = new AlertDialog.Builder(act);
        aleBuilder.setIcon(R.drawable.ic_exit_to_app_black_24dp);
        aleBuilder.setTitle("Logout");
        aleBuilder.setMessage("Are you sure you want to Logout?");
        // Null listeners still create the buttons; their click handlers are replaced after show().
        aleBuilder.setPositiveButton("Yes", null);
        aleBuilder.setNegativeButton("No", null);
        // This local dialog hides the field of the same name.
        final AlertDialog alertDialog = aleBuilder.create();
        alertDialog.show();

        // Buttons exist only once the dialog is shown, which is why this runs after show().
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(act.getResources().getColor(R.color.txt_login));
        // A View listener replaces the dialog's own dismissing handler, so both buttons call
        // dismiss() themselves.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(act, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                act.overridePendingTransition(0, 0);
                act.startActivity(intent1);
                alertDialog.dismiss();
                // Finishing the host activity removes it from the back stack, so back from
                // MainActivity does not return here.
                act.finish();
            }
        });

        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(act.getResources().getColor(R.color.txt_login));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Alternates between opening and closing on each call, using the shared isClick flag instead
     * of asking the menu for its state.
     */
    public void openClose() {
        if (!isClick) {
            mSlideMenu.open(false, true);
            isClick = true;
        } else {
            mSlideMenu.close(true);
            isClick = false;
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, and global is read only when the
     * one-second delay ends, so a later reassignment before then is what gets launched.
     */
    public void startNewAct() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                act.startActivity(global);
            }
        }, 1000);

    }

}

/*
 * Plays the launch animation and then decides where the app opens. During the logo zoom, a
 * logged-in user's login token is refreshed in the background and the Firebase messaging token is
 * posted to the backend with it. When the zoom ends, the title fades in, and after a further 1500
 * ms on handler the draft caches are checked. A saved property, a pending unit-multiple flow or a
 * pending multiple-property flow raises a Welcome Back dialog offering to resume; declining clears
 * the drafts. With no draft, or after declining, checkNormalFlow routes by saved login, user type
 * and first-run state.
 */
package com.privarix.lodggapp.base.activites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.RenterSearchActivity;
import com.privarix.lodggapp.RenterSearchResultsActivity;
import com.privarix.lodggapp.ViewUtils;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.Unit;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;
import com.privarix.lodggapp.owner.actvities.multipleproperty.AddMultiplePropertiesActivity;
import com.privarix.lodggapp.owner.actvities.multipleproperty.apartment.AddPropertiesInUnitActivity;
import com.privarix.lodggapp.widgets.CustomizeDialog;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds counted from the end of the logo zoom, so the splash lasts the zoom
     * length plus 1.5 s before any routing.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1500;

    private ImageView logo;
    private TextView title;
    private SharedPreferences preferences;
    private SharedPreferences userPreferences;
    /**
     * Holds the resumable owner draft: the property JSON with its flags, or the marker keys of the
     * two multiple-property flows.
     */
    private SharedPreferences cachePreferences;
    /**
     * Per-flow draft stores, cleared together with CACHEPROP when the user declines to resume.
     */
    private SharedPreferences unitPSharedPref;
    private SharedPreferences multiplePSharedPref;
    /** Holds the delayed routing, which onDestroy drops so that it never runs after the splash is left. */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);
        // Hides the chat launcher so it doesn't overlay the splash.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);


        preferences = getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        userPreferences = getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
        cachePreferences = this.getSharedPreferences("CACHEPROP", Context.MODE_PRIVATE);
        unitPSharedPref = this.getSharedPreferences("ADDUNITPROPERTY", Context.MODE_PRIVATE);
        multiplePSharedPref = this.getSharedPreferences("ADDMUTIPLEPROPERTY", Context.MODE_PRIVATE);

        // Read up front so the refresh callback below can capture it as a final local.
        final String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        // Registration happens only for logged-in users, using the fresh login token that
        // RefreshToken hands to onPostExecute as the Bearer credential.
        if(ViewUtils.isLoggedIn(this)) {
            RefreshToken refreshToken = new RefreshToken(getApplicationContext());
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(String tokenLogin) {
                    sendRegistrationToServer(firebaseToken,tokenLogin);
                }
            });
            // Runs on the thread pool executor so it doesn't queue behind other AsyncTasks on the
            // default serial executor.
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        logo = (ImageView)findViewById(R.id.logo);
        title = (TextView)findViewById(R.id.title);

        logo.setDrawingCacheEnabled(true);
        final Animation anim_zoom = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        AnimationSet growShrink =  new AnimationSet(true);
        growShrink.addAnimation(anim_zoom);
        // The logo zoom starts immediately; everything after it is chained from the zoom's end.
        logo.startAnimation(growShrink);

        final Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        title.setDrawingCacheEnabled(true);

        // Routing is hooked to the end of the zoom, so no navigation happens while the logo is
        // still animating.
        anim_zoom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Do Nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The title stays hidden until now so that its fade begins only after the zoom.
                title.setVisibility(View.VISIBLE);
                title.startAnimation(animationFadeIn);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        // Drafts are checked in priority order: a saved single property, then the
                        // unit-multiple marker, then the multiple marker. Only the first match
                        // shows a dialog.
                        if(cachePreferences.contains("property")){
                            alertDialogBuilder= new AlertDialog.Builder(SplashScreenActivity.this);
                            alertDialogBuilder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    Gson gson = new Gson();
                                    // Rebuilds the Property from the Gson JSON in the cache; the
                                    // getters below fall back to defaults when a key was never
                                    // written, such as position -1 and index 0.
                                    String propertyJson  =  cachePreferences.getString("property", "");
                                    Property property = gson.fromJson(propertyJson, Property.class);
                                    int currentState = cachePreferences.getInt("currentState",1);
                                    boolean isEdit = cachePreferences.getBoolean("isEdit",false);
                                    boolean fromRenter = cachePreferences.getBoolean("fromRenter",false);
                                    boolean fromMultiple = cachePreferences.getBoolean("fromMultiple",false);
                                    boolean fromUnitMultiple = cachePreferences.getBoolean("fromUnitMultiple",false);
                                    int position = cachePreferences.getInt("position",-1);
                                    Intent intent = new Intent(SplashScreenActivity.this, OverviewActivity.class);
                                    // Only a draft from the unit-multiple flow carries a Unit and
                                    // its index, so those extras are added just in that case.
                                    if(fromUnitMultiple){
                                        String unitJson  =  cachePreferences.getString("unit", "");
                                        int index = cachePreferences.getInt("index",0);
                                        Unit unit = gson.fromJson(unitJson, Unit.class);
                                        intent.putExtra("unit", unit);
                                        intent.putExtra("index",index);
                                    }
                                    intent.putExtra("property", property);
                                    // Marks the intent as coming from the resume path, alongside
                                    // the origin flags read from the cache.
                                    intent.putExtra("fromSplash",true);
                                    intent.putExtra("fromRenter",fromRenter);
                                    intent.putExtra("fromMultiple",fromMultiple);
                                    intent.putExtra("fromUnitMultiple",fromUnitMultiple);
                                    intent.putExtra("currentState",1);
                                    intent.putExtra("isEdit",isEdit);
                                    intent.putExtra("position",position);
                                    dismissAlertDialog();
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    // Finishing the splash means Back from the resumed screen
                                    // doesn't return to it.
                                    finish();
                                }
                            });

                            alertDialogBuilder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    //clear cached property after user response
                                    boolean isDeleted = cachePreferences.edit().clear().commit();
                                    multiplePSharedPref.edit().clear().apply();
                                    unitPSharedPref.edit().clear().apply();
                                    if(isDeleted){
                                        dismissAlertDialog();
                                        checkNormalFlow();
                                    }
                                }
                            });
                            // Not cancelable, so Back or an outside tap can't close the dialog and
                            // leave the splash without a choice.
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle("Welcome Back!");

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setMessage("Would you like to proceed to where you have left off?");
                            alertDialog.show();
                        }
                        else if(cachePreferences.contains("fromUnitMultipleActivity")){
                            alertDialogBuilder= new AlertDialog.Builder(SplashScreenActivity.this);
                            alertDialogBuilder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    Intent intent = new Intent(SplashScreenActivity.this, AddPropertiesInUnitActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    finish();
                                }
                            });

                            alertDialogBuilder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    //clear cached property after user response
                                    boolean isDeleted = cachePreferences.edit().clear().commit();
                                    // In this branch both clears use commit, and both must succeed
                                    // before routing continues.
                                    boolean isUnitDeleted = unitPSharedPref.edit().clear().commit();
                                    if(isDeleted && isUnitDeleted){
                                        dismissAlertDialog();
                                        checkNormalFlow();
                                    }
                                }
                            });
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle("Welcome Back!");

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setMessage("Would you like to proceed to where you have left off?");
                            alertDialog.show();
                        }
                        else if(cachePreferences.contains("fromMultipleActivity")){
                            alertDialogBuilder= new AlertDialog.Builder(SplashScreenActivity.this);
                            alertDialogBuilder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    Intent intent = new Intent(SplashScreenActivity.this, AddMultiplePropertiesActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    finish();
                                }
                            });

                            alertDialogBuilder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    //clear cached property after user response
                                    boolean isDeleted = cachePreferences.edit().clear().commit();
                                    multiplePSharedPref.edit().clear().apply();
                                    if(isDeleted){
                                        dismissAlertDialog();
                                        checkNormalFlow();
                                    }
                                }
                            });
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle("Welcome Back!");

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setMessage("Would you like to proceed to where you have left off?");
                            alertDialog.show();
                        }
                        else {
                            // No draft at all, so the launch is routed as usual.
                            checkNormalFlow();
                        }
                    }
                }, SPLASH_DISPLAY_LENGTH);

            }

            // Logged-in users go home by type, returning users choose a role, new users start onboarding
            private void checkNormalFlow(){
                // A saved AUTH_TOKEN counts as logged in. USER_TYPE 1 opens the owner listings,
                // and any other value opens the renter side, including the default 0 when the key
                // is missing.
                if(userPreferences.contains("AUTH_TOKEN")){
                    if(userPreferences.getInt("USER_TYPE", 0) == 1){
                        goToListings();
                    }
                    else{
                        openRenters();
                    }
                }
                else if(preferences.contains("isFirstRun")){
                    // isFirstRun is written by ChooseOwnerRenterActivity, so a user who reached
                    // the role chooser before but never logged in returns straight to it.
                    Intent mainIntent = new Intent(SplashScreenActivity.this, ChooseOwnerRenterActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                }
                else{
                    // Fresh install: start the notification, then location, onboarding chain.
                    goTostart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Do Nothing
            }
        });
    }
    CustomizeDialog customizeDialog = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, including the
        // delayed routing runnable.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts the Firebase messaging token as a JSON body under "token", with the refreshed login
     * token as a Bearer header. Both listeners only log, so success or failure never affects
     * startup routing.
     */
    public void sendRegistrationToServer(String firebaseToken, String token){
        JSONObject params = new JSONObject();
        String url = "https://backend.example/app/register-firebase/";

        try {
            params.put("token", firebaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest registerRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Firebase","registered");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Firebase","error");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

        };
        int socketTimeout = 15000; // 15 seconds.
        // The first attempt times out after 15000 ms; DefaultRetryPolicy then adds 15000 × 1.0, so
        // the single retry waits up to 30000 ms. The worst case is about 45 s before the error
        // listener logs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        registerRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(this).addToRequestQueue(registerRequest);
    }

    /**
     * Starts the onboarding chain for a first launch and finishes the splash.
     */
    public void goTostart(){
        Intent mainIntent = new Intent(this,NotificationPermissionActivity.class);
        this.startActivity(mainIntent);
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        this.finish();
    }

    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;

    /**
     * Dismisses only a dialog that is showing, and ignores the IllegalArgumentException raised
     * when its window is no longer attached.
     */
    private void dismissAlertDialog(){
        if (alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
            } catch (final IllegalArgumentException e) {
                // Do nothing.
            }
        }
    }

    public void goToListings(){
        Intent mainIntent = new Intent(this,ListingsActivity.class);
        this.startActivity(mainIntent);
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        this.finish();
    }

    /**
     * Renters with a saved search query in RENTER_PREFS resume at the results screen, and others
     * start a new search; both branches finish the splash.
     */
    public void openRenters(){
        SharedPreferences renterPreferences = getSharedPreferences("RENTER_PREFS", Context.MODE_PRIVATE);

        if(renterPreferences.contains("query")) {
            Intent intent = new Intent(this, RenterSearchResultsActivity.class);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            this.finish();
        }
        else{
            Intent intent = new Intent(this, RenterSearchActivity.class);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            this.finish();
        }
    }
}

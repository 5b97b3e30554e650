/*
 * Runs a three-step contract form. On start it reads the intent extras and restores a cached
 * move-in draft when the stored ids match the current notification, property or report. It then
 * stacks three step fragments in one container and shows only the current one. A single
 * MoveInObject draft is passed between the steps: each switch takes it from the step being left
 * and hands it to the step being shown, and onPause writes it back to preferences. When only a
 * property id is given, the property is fetched from the server after a token refresh, and loadUI
 * waits for that response. The final button either creates a contract or shares the property by
 * email, then opens a confirmation screen and finishes this one.
 */
package com.privarix.lodggapp.owner.actvities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elmargomez.typer.Typer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.AppPreferences;
import com.beltabex.mobicomkit.uiwidgets.contracts.ContractSentConfirmActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.fragments.ContractPrimaryFragment;
import com.privarix.lodggapp.fragments.ContractSecondaryFragment;
import com.privarix.lodggapp.fragments.ContractSigningFragment;
import com.privarix.lodggapp.fragments.HandleNextButton;
import com.privarix.lodggapp.models.BackgroundProperty;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractFormActivity extends AppCompatActivity implements HandleNextButton {

    /**
     * Root view of the form; its height is read once by the global layout listener set in
     * onCreate.
     */
    RelativeLayout layout;
    /**
     * Stays 0 until the first layout pass has finished, then holds the root height in pixels.
     */
    public float layoutHeight;
    private Typeface font;
    private ImageButton close;
    private Toast mToast;
    /**
     * Index of the visible step: 1 primary, 2 secondary, 3 signing. Starting at 1 makes loadUI
     * show the primary step and hide the other two.
     */
    private int currentFragment = 1;
    private Button go;
    private ImageView goToFirst, goToSecond, goToLast;
    /**
     * -1 when no property id was passed; the property then comes whole in the intent instead of
     * from the server.
     */
    private int propertyId;
    /**
     * Read from the "notification" extra, where -1 means none. It decides which cache holds the
     * draft and which id field createContract sends.
     */
    private int requestId;
    private Property property;
    /**
     * Draft shared by all three steps. Steps hand back their own copy, so the reference is
     * replaced on each switch rather than edited in place.
     */
    private MoveInObject moveInObject;
    AlertDialog alertDialog;
    AlertDialog.Builder alertDialogBuilder;
    private ProgressDialog progressDialog;
    private int propertyRenterId;
    private String roomLabels;
    private int rooms;
    private String email;
    private boolean fromBackground;
    private boolean isBackground;
    private String reportId;
    private boolean isRenterShare;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ArrayList<Integer> roomIds;
    private boolean signed = false;


    /**
     * All three steps are created with the activity and added together by loadUI, so their views
     * survive switching.
     */
    ContractPrimaryFragment contractPrimaryFragment = new ContractPrimaryFragment();
    ContractSecondaryFragment contractSecondaryFragment = new ContractSecondaryFragment();
    ContractSigningFragment contractSigningFragment = new ContractSigningFragment();
    private int renterId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadUI adds the steps afresh, so none is restored from the saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_contract_form);

        // Empty default draft, replaced below only when a cached draft matches this request.
        moveInObject = new MoveInObject();

        font = Typer.set(this).getFont("Roboto-Regular.ttf");

        layout = (RelativeLayout) findViewById(R.id.viewA);
        FontHelper.applyFont(this, findViewById(R.id.viewA), "Roboto-Light.ttf");

        // The listener removes itself on its first call, so the height is recorded only once.
        // Below Jelly Bean the older, deprecated method name must be used.
        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                layoutHeight = layout.getHeight();
            }
        });

        go = (Button) findViewById(R.id.go);
        goToFirst = (ImageView)findViewById(R.id.circle_overview);
        goToSecond = (ImageView)findViewById(R.id.amenities_circle);
        goToLast  = (ImageView)findViewById(R.id.media_circle);
        close = (ImageButton) findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Missing extras fall back to -1 for ids, 0 for rooms, false for flags and null for
        // strings.
        propertyId = getIntent().getIntExtra("propertyId",-1);
        requestId = getIntent().getIntExtra("notification",-1);
        renterId = getIntent().getIntExtra("renterId",-1);
        propertyRenterId = getIntent().getIntExtra("propertyRenterId",-1);
        roomLabels = getIntent().getStringExtra("labels");
        rooms = getIntent().getIntExtra("rooms",0);
        fromBackground = getIntent().getBooleanExtra("fromBackground",false);
        isBackground = getIntent().getBooleanExtra("isBackground",false);
        reportId = getIntent().getStringExtra("reportId");
        isRenterShare = getIntent().getBooleanExtra("isRenterShare",false);


        // Notification flow: drafts are cached in a map keyed by the request id as a string, each
        // value holding the draft as JSON.
        if(requestId != -1){
            property = (Property) getIntent().getSerializableExtra("property");

            //retrieve cached move-in object
            HashMap<String, String> cachedOccupancy = AppPreferences.getCachedMoveInRequests(this);
            if(cachedOccupancy.containsKey(String.valueOf(requestId))){
                Gson gson = new Gson();
                moveInObject = gson.fromJson(cachedOccupancy.get(String.valueOf(requestId)), MoveInObject.class);
                // If Gson yields null, this fallback keeps the draft non-null, because loadUI
                // calls setters on it.
                if(moveInObject == null){
                    moveInObject = new MoveInObject();
                }
            }

                // The property already came in the intent, so the UI can be built at once.
                loadUI();

        }else{

            // This store keeps a single draft together with the ids it belongs to. A draft is
            // reused only when those ids equal the current ones.
            SharedPreferences pSharedPref= getSharedPreferences("PROPERTYMOVEINCACHED", Context.MODE_PRIVATE);

            //get property passed as extra from intent, or get it from its id in api
            if(propertyId == -1){

                //get movein from background
                if(fromBackground)
                    property = (BackgroundProperty) getIntent().getSerializableExtra("property");
                else
                    property = (Property) getIntent().getSerializableExtra("property");

                //retrieve cached move-in object
                if(!isBackground){
                    // An unsaved id reads as 0. For example, a stored 42 and an extra of 42
                    // restore the draft, while the default extra of -1 never matches.
                    if(propertyRenterId == pSharedPref.getInt("propertyRenterId",0)){
                        moveInObject = AppPreferences.getMoveInRequest(this);
                        if(moveInObject == null)
                            moveInObject = new MoveInObject();
                    }
                }else{

                    //for background movein
                    if(reportId.equals(pSharedPref.getString("reportId","")) && property.getId() == pSharedPref.getInt("propertyId",0)){
                        moveInObject = AppPreferences.getMoveInRequest(this);
                        if(moveInObject == null)
                            moveInObject = new MoveInObject();
                    }
                }

                loadUI();
            }else{
                //retrieve cached move-in object
                if(propertyId == pSharedPref.getInt("propertyId",0)){
                    moveInObject = AppPreferences.getMoveInRequest(this);
                    if(moveInObject == null)
                        moveInObject = new MoveInObject();
                }

                // Room ids and email are read only by shareProperty.
                roomIds = getIntent().getIntegerArrayListExtra("roomIds");
                email = getIntent().getStringExtra("email");
                // The property loads asynchronously. loadUI runs from the response handler, so the
                // form stays empty until the data arrives.
                getProperty();
            }
        }
    }

    /**
     * Fetches the property on the server side. It first refreshes the token on a background
     * executor, then queues a request carrying a bearer token. On success it parses the body into
     * a Property, copies the owner's first and last names from the nested owner.user object, and
     * builds the UI.
     */
    private void getProperty() {
        String nextUrl = "https://api.rental-app.example/app/get-property/" + propertyId;

        RefreshToken refreshToken = new RefreshToken(getApplicationContext());
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(String token) {

                // Volley's JsonObjectRequest sends a GET when the request body is null.
                JsonObjectRequest propertyRequest = new JsonObjectRequest
                        (nextUrl, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject urlResponse) {

                                Gson gson = new GsonBuilder()
                                        .create();
                                // Gson fills the flat fields. The owner's names sit under
                                // owner.user, so they are set separately below.
                                property = gson.fromJson(urlResponse.toString(), Property.class);
                                try {
                                    JSONObject user = urlResponse.getJSONObject("owner").getJSONObject("user");
                                    String userFirstName = user.getString("first_name");
                                    String userLastName = user.getString("last_name");
                                    property.setUserFirstName(userFirstName);
                                    property.setUserLastName(userLastName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                loadUI();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(getLocalClassName(), "Error in fetching properties");
                                Toast.makeText(ContractFormActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }

                };

                // Each attempt waits 15000 ms before timing out, with Volley's default retry count
                // and backoff multiplier.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                propertyRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(propertyRequest);

            }
        });
        // The thread-pool executor keeps the token refresh from waiting behind other AsyncTasks on
        // the default serial executor.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Updates a step indicator. A true status always shows selected_circle. A false status always
     * resets step 1 to solid_circle, but resets steps 2 and 3 only while that step is current. For
     * example, setCompleted(3, false) while on step 1 leaves the third icon unchanged.
     */
    public void setCompleted(int position, boolean status) {
        if(position == 1) {
            if(status)
                goToFirst.setImageResource(R.drawable.selected_circle);
            else
                goToFirst.setImageResource(R.drawable.solid_circle);
        }else if(position == 2) {
            if(status)
                goToSecond.setImageResource(R.drawable.selected_circle);
            else if(currentFragment == 2)
                goToSecond.setImageResource(R.drawable.solid_circle);
        }
        if(position == 3) {
            if(status)
                goToLast.setImageResource(R.drawable.selected_circle);
            else if(currentFragment == 3)
                goToLast.setImageResource(R.drawable.solid_circle);

        }
    }

    /**
     * Needs property to be non-null, because it reads the property's names and id into the draft.
     * It adds all three steps, hides every step except the current one, and wires the indicator
     * and go buttons.
     */
    private void loadUI() {


        fragmentManager = this.getSupportFragmentManager();

        //add primary fragment
        Bundle bundle = new Bundle();
        bundle.putSerializable("property", property);

        fragmentTransaction =  fragmentManager.beginTransaction();
        // The owner name is stored as "First Last", joined with a single space.
        moveInObject.setOwnerName(property.getUserFirstName()+" "+property.getUserLastName());
        moveInObject.setRoomLabels(roomLabels);
        moveInObject.setRooms(rooms);
        moveInObject.setPropertyId(property.getId());
        // The same draft instance is handed to each step before it is added.
        contractPrimaryFragment.setMoveInObject(moveInObject);

        // Each step reports back through showButton, which controls the go button.
        contractPrimaryFragment.setHandleNextButton(this);
        contractSecondaryFragment.setHandleNextButton(this);
        contractSigningFragment.setHandleNextButton(this);


        contractPrimaryFragment.setArguments(bundle);
        // All steps are added to the same container. Later switches only hide and show them, so
        // each step keeps its entered state.
        fragmentTransaction.add(R.id.fragment_container, contractPrimaryFragment, "HELLO");
        // commitAllowingStateLoss lets this run even when the property response arrives after
        // state was saved. onCreate passes null to super, so nothing would be restored anyway.
        fragmentTransaction.commitAllowingStateLoss();

        //add secondary fragment
        fragmentTransaction =  fragmentManager.beginTransaction();

        contractSecondaryFragment.setMoveInObject(moveInObject);

        fragmentTransaction.add(R.id.fragment_container, contractSecondaryFragment, "HELLO");
        fragmentTransaction.commitAllowingStateLoss();

        // On the first build currentFragment is 1, so only the secondary and signing steps get
        // hidden.
        if(currentFragment != 1){
            fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractPrimaryFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        if(currentFragment != 2){
            fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractSecondaryFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        //add signing fragment

        contractSigningFragment.setMoveInObject(moveInObject);
        fragmentTransaction =  fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, contractSigningFragment, "HELLO");
        fragmentTransaction.commitAllowingStateLoss();

        if(currentFragment != 3){
            fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractSigningFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Tapping the first indicator goes back from step 2 or 3 without any validation.
        goToFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentFragment == 2) {
                    moveInObject = contractSecondaryFragment.getMoveInObject();
                    moveToNext(1);
                }else if(currentFragment == 3){
                    moveInObject = contractSigningFragment.getMoveInObject();
                    moveToNext(1);
                }
            }
        });

        goToSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentFragment == 1) {
                    // Leaving step 1 by an indicator requires checkAllValid to pass; returning
                    // from step 3 does not.
                    if(contractPrimaryFragment.checkAllValid()) {
                        moveInObject = contractPrimaryFragment.getMoveInObject();
                        moveToNext(2);
                    }
                }else if(currentFragment == 3) {
                    moveInObject = contractSigningFragment.getMoveInObject();
                    moveToNext(2);
                }
            }
        });

        goToLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumping from step 1 straight to signing also requires step 1 to validate.
                if(currentFragment == 1) {
                    if(contractPrimaryFragment.checkAllValid()) {
                        moveInObject  = contractPrimaryFragment.getMoveInObject();
                        moveToNext(3);
                    }
                }else if(currentFragment == 2) {
                    contractSecondaryFragment.getMoveInObject();
                    moveToNext(3);
                }
            }
        });

        // The go button moves from 1 to 2 and from 2 to 3, and on the last step submits.
        // moveToNext itself reads the draft from the step being left.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentFragment == 1){
                    contractPrimaryFragment.getMoveInObject();
                    moveToNext(2);
                }else if(currentFragment == 2){
                    contractSecondaryFragment.getMoveInObject();
                    moveToNext(3);
                }else{
                    // isRenterShare chooses the email share over contract creation.
                    if(isRenterShare)
                        shareProperty(email);
                    else
                        createContract();
                }
            }
        });
    }

    /**
     * Serializes the draft with Gson into a JSONObject and adds the type and one identifying id.
     * After a token refresh it sends the result with a bearer token, a non-null body making Volley
     * use POST. A progress dialog stays up until the response arrives.
     */
    private void createContract() {
        showDialogue("Updating...");
        String url = "https://api.rental-app.example/app/create-contract/";

        Gson gson = new Gson();
        String jstr = gson.toJson(moveInObject);

        try {
            JSONObject jsonObject = new JSONObject(jstr);
            // This request is tagged with type 1, while shareProperty sends type 14.
            jsonObject.put("type",1);
            // The notification flow identifies the contract by notification_id; the other flows
            // send property_renter_id.
            if(requestId != -1){
                jsonObject.put("notification_id",requestId);
            }else{
                jsonObject.put("property_renter_id",propertyRenterId);
            }

            RefreshToken refreshToken = new RefreshToken(this);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(String token) {

                    JsonObjectRequest createContractRequest = new JsonObjectRequest (url, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // The dialog is closed before leaving, so it does not outlive the
                            // activity.
                            dismissDialogue();

                            // The confirmation screen receives the ids, and finish removes the
                            // form from the back stack.
                            Intent intent = new Intent(ContractFormActivity.this,ContractSentConfirmActivity.class);
                            intent.putExtra("contractId",requestId);
                            intent.putExtra("renterId",renterId);
                            intent.putExtra("propertyRenterId",propertyRenterId);
                            intent.putExtra("propertyId",property.getId());
                            intent.putExtra("sharedContract",true);

                            startActivity(intent);
                            finish();



                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error the form stays open with its draft, so pressing go again
                            // resends it.
                            dismissDialogue();
                            Toast.makeText(ContractFormActivity.this, "Something went wrong!please try again later",Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Authorization", "Bearer " + token);
                            return headers;
                        }

                    };

                    int socketTimeout = 15000;
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    createContractRequest.setRetryPolicy(policy);
                    VolleySingleton.getInstance(ContractFormActivity.this).addToRequestQueue(createContractRequest);
                }
            });
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the share body from the draft plus the property id as a string, the room ids, the
     * email and type 14. After a token refresh it sends the body by an explicit POST. No progress
     * dialog is shown here.
     */
    private void shareProperty(String email) {

        Gson gson = new Gson();
        String jstr = gson.toJson(moveInObject);

        try {
            JSONObject params = new JSONObject(jstr);

            params.put("property_id",String.valueOf(propertyId));
            // Each room id from the intent becomes one element of the detail_ids array.
            params.put("detail_ids",new JSONArray(roomIds));
            params.put("email",email);
            params.put("type",14);

            RefreshToken refreshToken = new RefreshToken(this);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(String token) {

                    JsonObjectRequest shareRequest = new JsonObjectRequest (Request.Method.POST,"https://api.rental-app.example/app/share-property/", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Unlike createContract, this confirmation does not carry
                            // propertyRenterId.
                            Intent intent = new Intent(ContractFormActivity.this,ContractSentConfirmActivity.class);
                            intent.putExtra("contractId",requestId);
                            intent.putExtra("renterId",renterId);
                            intent.putExtra("propertyId",property.getId());
                            intent.putExtra("sharedContract",true);

                            startActivity(intent);
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(ContractFormActivity.this, "Something went wrong!please try again later",Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Authorization", "Bearer " + token);
                            return headers;
                        }

                    };

                    int socketTimeout = 15000;
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    shareRequest.setRetryPolicy(policy);
                    VolleySingleton.getInstance(ContractFormActivity.this).addToRequestQueue(shareRequest);
                }
            });
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the root's measured height at call time, whereas layoutHeight holds the value
     * captured after the first layout.
     */
    public float getHeight() {
        return layout.getMeasuredHeight();
    }

    /**
     * Does nothing when no dialog exists or none is showing.
     */
    public void dismissDialogue(){
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reuses one dialog and only updates its message. It cannot be cancelled by back or by an
     * outside touch, and show is skipped when it is already visible, so repeated calls never stack
     * dialogs.
     */
    public void showDialogue(String message){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if(!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Takes the latest draft from the visible step and saves it. Notification drafts are keyed by
     * request id; the others go into the single slot together with the ids that onCreate compares
     * on the next start.
     */
    @Override
    protected void onPause() {
        super.onPause();

        //cache move-in object, once the property has arrived
        if(moveInObject != null && property != null){
            if(currentFragment == 1){
                moveInObject = contractPrimaryFragment.getMoveInObject();
            }else if(currentFragment == 2){
                moveInObject = contractSecondaryFragment.getMoveInObject();
            }else if(currentFragment == 3){
                moveInObject = contractSigningFragment.getMoveInObject();
            }
            if(requestId == -1){
                    AppPreferences.savePropertyMoveInRequest(this, moveInObject, property.getId(), reportId, renterId, propertyRenterId);
            }else{
                AppPreferences.saveMoveInRequest(this, requestId, moveInObject);
            }
        }
    }

    /**
     * Back leaves the activity only from step 1. From later steps it goes back one step and
     * carries the current draft with it.
     */
    @Override
    public void onBackPressed() {
        if(currentFragment == 1)
            super.onBackPressed();
        else if(currentFragment == 2){
            moveInObject = contractSecondaryFragment.getMoveInObject();
            moveToNext(1);
        }else {
            moveInObject = contractSigningFragment.getMoveInObject();
            moveToNext(2);
        }
    }

    /**
     * Swallows the IllegalArgumentException that dismiss can throw once the dialog's window is no
     * longer attached.
     */
    private void dismissAlertDialog() {
        if(alertDialog != null && alertDialog.isShowing()) {
            try{
                alertDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * First reads the draft from the current step and hides it, then shows the target step after
     * handing it the draft. Any index other than 1 or 2 goes to step 3. For example, back on step
     * 3 calls moveToNext(2): the signing draft is read, signing is hidden, currentFragment becomes
     * 2, and the secondary step receives the draft and is shown.
     */
    public void moveToNext(int index){
        if(currentFragment == 1){
            moveInObject = contractPrimaryFragment.getMoveInObject();
            fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractPrimaryFragment);
            // A plain commit is used here, so switching must happen before the activity's state is
            // saved, or it throws IllegalStateException.
            fragmentTransaction.commit();
        }else if(currentFragment == 2){
            moveInObject = contractSecondaryFragment.getMoveInObject();
            fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractSecondaryFragment);
            fragmentTransaction.commit();
        }else{
            moveInObject = contractSigningFragment.getMoveInObject();
            fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractSigningFragment);
            fragmentTransaction.commit();
        }

        if(index == 2){
            //second page
            currentFragment = 2;
            // The step receives the draft before checkAllValid runs, so the check sees the latest
            // values.
            contractSecondaryFragment.setMoveInObject(moveInObject);
            contractSecondaryFragment.checkAllValid();
            fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.show(contractSecondaryFragment);
            fragmentTransaction.commit();

        }else if (index == 1){
            //first page
            currentFragment = 1;
            contractPrimaryFragment.setMoveInObject(moveInObject);
            contractPrimaryFragment.checkAllValid();
            fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.show(contractPrimaryFragment);
            fragmentTransaction.commit();
        }else{
            //last page
            currentFragment = 3;
            // Unlike the other two steps, the signing step gets no checkAllValid call when shown.
            contractSigningFragment.setMoveInObject(moveInObject);
            fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.show(contractSigningFragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * Cancels the previous toast, so quick messages replace each other instead of queueing, and
     * centres the new one on screen.
     */
    private void showToast(String msg) {
        if(mToast != null){
            mToast.cancel();
        }
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER,0, 0);
        mToast.show();
    }

    /**
     * Callback from the steps. When shown, the go button takes the step's draft and the given
     * label. When hidden, it uses GONE, so it takes no layout space.
     */
    @Override
    public void showButton(MoveInObject moveInObject,boolean show,String message) {
        if(show){
            this.moveInObject = moveInObject;
            go.setVisibility(View.VISIBLE);
            go.setText(message);
        }else{
            go.setVisibility(View.GONE);
        }
    }
}

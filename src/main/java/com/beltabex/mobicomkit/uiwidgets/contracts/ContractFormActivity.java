/*
 * Runs a three-step move-in contract form: two entry fragments and a signing fragment share one
 * container and are switched with hide/show transactions, while currentFragment records which step
 * is visible. One MoveInObject carries the entered data. Before every step change it is read back
 * from the visible fragment and handed to the next one, it is restored from a cached JSON draft in
 * onCreate, and it is saved again in onPause. The step indicators, the go button and the back key
 * all route through moveToNext. On the last step the go button sends the object to the backend
 * after a token refresh and opens a confirmation screen on success.
 */
package com.beltabex.mobicomkit.uiwidgets.contracts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privarix.lodggapp.AppPreferences;
import com.privarix.lodggapp.utils.FontHelper;
import com.beltabex.mobicomkit.uiwidgets.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.models.Property;
import com.elmargomez.typer.Typer;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractFormActivity extends AppCompatActivity implements HandleNextButton{
    /**
     * Step number of the visible fragment, 1 to 3; every navigation branch and the onPause save
     * decide which fragment to read from this value.
     */
    private int currentFragment = 1;
    ContractPrimaryFragment contractPrimaryFragment = new ContractPrimaryFragment();
    ContractSecondaryFragment contractSecondaryFragment = new ContractSecondaryFragment();
    ContractSigningFragment contractSigningFragment = new ContractSigningFragment();
    private int rooms;
    private String roomLabels;
    private int renterId = -1;
    /**
     * Read from the "notification" extra, defaulting to -1; createContract sends notification_id
     * when it is set and property_renter_id when it is -1.
     */
    private int requestId;
    private Toast mToast;
    private int propertyRenterId;
    RelativeLayout layout;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Set once by the global layout listener in onCreate, so it holds the height from the first
     * layout pass only; getHeight reads the live measured height instead.
     */
    public float layoutHeight;
    private ImageView goToFirst, goToSecond, goToLast;
    private Button go;
    private ImageButton close;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    AlertDialog alertDialog;
    private boolean signed = false;
    /**
     * Exposed through getToLoad; true only when a cached draft exists for this request and its
     * stored property id equals the current property's id.
     */
    private boolean toLoad = false;
    private ProgressDialog progressDialog;
    private Typeface font;
    private MoveInObject moveInObject;

    private Property property;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_form_beltabex);
        moveInObject = new MoveInObject();
        font = Typer.set(this).getFont("Roboto-Regular.ttf");
        layout = (RelativeLayout) findViewById(R.id.viewA);
        FontHelper.applyFont(this, findViewById(R.id.viewA), "Roboto-Light.ttf");
        // Capture the layout height once it has been measured
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before reading the height so later layouts do not
                // overwrite layoutHeight; the API 16 and newer removal method is used when
                // available, with the deprecated one below it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    ContractFormActivity.this.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ContractFormActivity.this.layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                layoutHeight = layout.getHeight();
            }
        });
        go = (Button) findViewById(R.id.go);
        goToFirst = (ImageView) findViewById(R.id.circle_overview);
        goToSecond = (ImageView) findViewById(R.id.amenities_circle);
        goToLast = (ImageView) findViewById(R.id.media_circle);
        close = (ImageButton) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Every extra read here is used later: property supplies the id for the draft key and the
        // request body, and the three ids are forwarded to the confirmation screen.
        property = (Property) getIntent().getSerializableExtra("property");
        requestId = getIntent().getIntExtra("notification", -1);
        renterId = getIntent().getIntExtra("renterId", -1);
        propertyRenterId = getIntent().getIntExtra("propertyRenterId", -1);

        roomLabels = getIntent().getStringExtra("labels");
        rooms = getIntent().getIntExtra("rooms", 0);
        // The cached map is keyed by the request id as a string. For requestId 42, the entry "42"
        // holds the draft JSON and "contractPropertyId" holds the property it belongs to.
        HashMap<String, String> moveInRequestHash = AppPreferences.getCachedMoveInRequests(this);
        if (moveInRequestHash.containsKey(String.valueOf(requestId))) {
            // The draft is restored even when the property ids differ; only toLoad depends on the
            // match.
            if (moveInRequestHash.containsKey("contractPropertyId") && Integer.valueOf(moveInRequestHash.get("contractPropertyId")) == property.getId()) {
                toLoad = true;
            }
            Gson gson = new Gson();
            moveInObject = gson.fromJson(moveInRequestHash.get(String.valueOf(requestId)), MoveInObject.class);
            // Gson can return null (for example for a null JSON string), so the fresh object is
            // put back to keep every later call non-null.
            if (moveInObject == null)
                moveInObject = new MoveInObject();
        }
        loadUI();
    }

    public boolean getToLoad() {
        return toLoad;
    }

    /**
     * Updates the three step indicators. Step 1 switches between selected and solid every time.
     * Steps 2 and 3 fall back to solid only while that step is the visible one, so an incomplete
     * report for a hidden step leaves its indicator unchanged.
     */
    public void setCompleted(int position, boolean completed) {
        if (position == 1) {
            if (completed)
                goToFirst.setImageResource(R.drawable.selected_circle);
            else
                goToFirst.setImageResource(R.drawable.solid_circle);
        } else if (position == 2) {
            if (completed) {
                goToSecond.setImageResource(R.drawable.selected_circle);
            } else {
                if (currentFragment == 2)
                    goToSecond.setImageResource(R.drawable.solid_circle);
            }
        }
        if (position == 3) {
            if (completed)
                goToLast.setImageResource(R.drawable.selected_circle);
            else if (currentFragment == 3)
                goToLast.setImageResource(R.drawable.solid_circle);
        }
    }

    /**
     * Adds all three fragments to the same container up front and hides every one except the
     * current step. Because currentFragment is still 1 here, the secondary and signing fragments
     * start hidden. Each fragment gets this activity as its HandleNextButton so it can drive the
     * go button through showButton.
     */
    private void loadUI() {
        fragmentManager = getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putSerializable("property", property);
        fragmentTransaction = fragmentManager.beginTransaction();
        // These intent values overwrite the corresponding fields of a restored draft, so the room
        // data and property id always match the current launch.
        moveInObject.setRoomLabels(roomLabels);
        moveInObject.setRooms(rooms);
        moveInObject.setPropertyId(property.getId());
        // The primary and secondary fragments take the activity together with the object, while
        // the signing fragment takes only the object.
        contractPrimaryFragment.setMoveInObject(this, moveInObject);
        contractPrimaryFragment.setHandleNextButton(this);
        contractSecondaryFragment.setHandleNextButton(this);
        contractSigningFragment.setHandleNextButton(this);
        contractPrimaryFragment.setArguments(args);
        fragmentTransaction.add(R.id.fragment_container, contractPrimaryFragment, "HELLO");
        fragmentTransaction.commit();
        fragmentTransaction = fragmentManager.beginTransaction();
        contractSecondaryFragment.setMoveInObject(this, moveInObject);
        fragmentTransaction.add(R.id.fragment_container, contractSecondaryFragment, "HELLO");
        fragmentTransaction.commit();
        if (currentFragment != 1) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractPrimaryFragment);
            fragmentTransaction.commit();
        }
        if (currentFragment != 2) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractSecondaryFragment);
            fragmentTransaction.commit();
        }
        contractSigningFragment.setMoveInObject(moveInObject);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, contractSigningFragment, "HELLO");
        fragmentTransaction.commit();
        if (currentFragment != 3) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractSigningFragment);
            fragmentTransaction.commit();
        }
        // The first indicator only navigates backwards, from step 2 or 3; tapping it on step 1
        // does nothing.
        goToFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 2) {
                    moveInObject = contractSecondaryFragment.getMoveInObject();
                    moveToNext(1);
                } else if (currentFragment == 3) {
                    moveInObject = contractSigningFragment.getMoveInObject();
                    moveToNext(1);
                }
            }
        });
        goToSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {

                    // Moving forward from step 1 through an indicator is allowed only when the
                    // primary fragment's checkAllValid returns true.
                    if (contractPrimaryFragment.checkAllValid()) {
                        moveInObject = contractPrimaryFragment.getMoveInObject();
                        moveToNext(2);
                    }

                } else if (currentFragment == 3) {
                    moveInObject = contractSigningFragment.getMoveInObject();
                    moveToNext(2);
                }
            }
        });
        goToLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {

                    if (contractPrimaryFragment.checkAllValid()) {
                        moveInObject = contractPrimaryFragment.getMoveInObject();
                        moveToNext(3);
                    }

                } else if (currentFragment == 2) {
                    contractSecondaryFragment.getMoveInObject();
                    moveToNext(3);
                }
            }
        });
        // The go button advances one step at a time, 1 to 2 and 2 to 3, and on step 3 it submits
        // the contract instead.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    contractPrimaryFragment.getMoveInObject();
                    moveToNext(2);
                } else if (currentFragment == 2) {
                    contractSecondaryFragment.getMoveInObject();
                    moveToNext(3);
                } else {
                    createContract();
                }
            }
        });
    }

    /**
     * Builds the request body from moveInObject with Gson, then waits for RefreshToken to deliver
     * a token before queueing the Volley request. The progress dialog stays up until a success or
     * error callback dismisses it.
     */
    private void createContract() {
        showDialogue("Updating...");
        String url = "https://backend.example/app/create-contract/";
        Gson gson = new Gson();
        String jstr = gson.toJson(moveInObject);
        try {
            final JSONObject jsonObject = new JSONObject(jstr);
            // The body always carries type 1 and exactly one id: notification_id when the activity
            // was opened for a request, otherwise property_renter_id.
            jsonObject.put("type", 1);
            if(requestId != -1){
                jsonObject.put("notification_id", requestId);
            }else{
                jsonObject.put("property_renter_id", propertyRenterId);
            }
            RefreshToken refreshToken = new RefreshToken(this);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(String token) {
                    // Volley's JsonObjectRequest with a non-null body issues a POST.
                    JsonObjectRequest createContractRequest = new JsonObjectRequest(url, jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    dismissDialogue();
                                    // On success the activity forwards requestId as contractId,
                                    // along with the other ids, and finishes so the back key
                                    // cannot return to the submitted form.
                                    Intent intent = new Intent(ContractFormActivity.this, ContractSentConfirmActivity.class);
                                    intent.putExtra("contractId", requestId);
                                    intent.putExtra("renterId", renterId);
                                    intent.putExtra("propertyId", property.getId());
                                    intent.putExtra("propertyRenterId", propertyRenterId);
                                    startActivity(intent);
                                    finish();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dismissDialogue();
                                    Toast.makeText(ContractFormActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Authorization", "Bearer " + token);
                            return headers;
                        }
                    };
                    int socketTimeout = 15000;
                    // A 15000 ms timeout with 1 retry and multiplier 1.0 allows two attempts;
                    // Volley grows the timeout by current × multiplier, so the retry waits 15000 +
                    // 15000 × 1.0 = 30000 ms.
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                    createContractRequest.setRetryPolicy(policy);
                    VolleySingleton.getInstance(ContractFormActivity.this).addToRequestQueue(createContractRequest);
                }
            });
            // The thread-pool executor lets the token refresh run alongside other AsyncTasks
            // instead of waiting in the default serial queue.
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public float getHeight() {
        return layout.getMeasuredHeight();
    }

    public void dismissDialogue() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Reuses a single ProgressDialog across calls. It cannot be cancelled by the back key or an
     * outside touch while the request runs, and show is skipped if it is already visible.
     */
    public void showDialogue(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    /**
     * Pulls the latest data from whichever step is visible and stores it with requestId and the
     * property id, the same two values onCreate checks when it restores a draft on the next
     * launch.
     */
    protected void onPause() {
        super.onPause();
        if (moveInObject != null) {
            if (currentFragment == 1) {
                moveInObject = contractPrimaryFragment.getMoveInObject();
            } else if (currentFragment == 2) {
                moveInObject = contractSecondaryFragment.getMoveInObject();
            } else if (currentFragment == 3) {
                moveInObject = contractSigningFragment.getMoveInObject();
            }
            AppPreferences.saveMoveInRequest(this, requestId, moveInObject, property.getId());
        }
    }
    @Override
    public void onBackPressed() {
        // Back steps through the form in reverse, 3 to 2 to 1; only on step 1 does the default
        // behaviour close the activity.
        if (currentFragment == 1)
            super.onBackPressed();
        else if (currentFragment == 2) {
            moveInObject = contractSecondaryFragment.getMoveInObject();
            moveToNext(1);
        } else {
            moveInObject = contractSigningFragment.getMoveInObject();
            moveToNext(2);
        }
    }
    /**
     * Dismissing can throw IllegalArgumentException when the dialog's window is no longer
     * attached, so the exception is caught and ignored.
     */
    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
            } catch (IllegalArgumentException e) {

            }
        }
    }
    /**
     * Switches the visible step to n. It first reads moveInObject back from the current fragment
     * and hides it, then hands the object to the target fragment and shows it. Any n other than 1
     * or 2 goes to step 3. For example, on step 1 moveToNext(3) hides the primary fragment, sets
     * currentFragment to 3 and shows the signing fragment.
     */
    public void moveToNext(int n) {
        if (currentFragment == 1) {
            moveInObject = contractPrimaryFragment.getMoveInObject();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractPrimaryFragment);
            fragmentTransaction.commit();
        } else if (currentFragment == 2) {
            moveInObject = contractSecondaryFragment.getMoveInObject();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractSecondaryFragment);
            fragmentTransaction.commit();
        } else {
            moveInObject = contractSigningFragment.getMoveInObject();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(contractSigningFragment);
            fragmentTransaction.commit();
        }
        if (n == 2) {
            currentFragment = 2;
            contractSecondaryFragment.setMoveInObject(this, moveInObject);
            // The entry fragments re-run checkAllValid on the handed-over data when they are
            // shown; the signing fragment has no such call.
            contractSecondaryFragment.checkAllValid();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(contractSecondaryFragment);
            fragmentTransaction.commit();
        } else if (n == 1) {
            currentFragment = 1;
            contractPrimaryFragment.setMoveInObject(this, moveInObject);
            contractPrimaryFragment.checkAllValid();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(contractPrimaryFragment);
            fragmentTransaction.commit();
        } else {
            currentFragment = 3;
            contractSigningFragment.setMoveInObject(moveInObject);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(contractSigningFragment);
            fragmentTransaction.commit();
        }
    }
    /**
     * Cancels the previous toast first so rapid messages replace each other instead of queueing,
     * and centres the new one on screen.
     */
    private void showToast(String string) {
        if(mToast != null){
            mToast.cancel();
        }
        mToast =Toast.makeText(ContractFormActivity.this, string, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    @Override
    public void showButton(MoveInObject moveInObject, boolean showButton, String text) {
        if(showButton) {
            this.moveInObject = moveInObject;
            go.setVisibility(View.VISIBLE);
            go.setText(text);
        }else{
            go.setVisibility(View.GONE);
        }
    }
}

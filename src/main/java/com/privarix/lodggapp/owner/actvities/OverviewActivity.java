/*
 * Runs a three-page property form (overview, amenities, gallery) inside one container. All three
 * fragments stay added, and the activity switches between them by hiding and showing;
 * currentFragment (1, 2 or 3) marks the visible page. The form starts either from a Property
 * passed in the intent when fromSplash is set, or from an Estimate whose fields are copied into a
 * new Property before a details request adds a description and image URLs. In both cases loadUI
 * builds the pages once the Property is ready. Page changes go through moveToNext, which the
 * fragments call back through HadleNextFragment and which the step circles, back button and
 * gallery menu also use, handing one Property from page to page. onPause writes the Property and
 * the launch flags to the CACHEPROP preferences unless cachePreferences has been set to null.
 */
package com.privarix.lodggapp.owner.actvities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmargomez.typer.Typer;
import com.google.gson.Gson;
import com.privarix.lodggapp.HadleNextFragment;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RenterSearchResultsActivity;
import com.privarix.lodggapp.SignInActivity;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.customfab.GooeyMenu;
import com.privarix.lodggapp.fragments.AmenitiesFragment;
import com.privarix.lodggapp.fragments.GalleryFragment;
import com.privarix.lodggapp.fragments.OverviewFragment;
import com.privarix.lodggapp.models.Estimate;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.models.Unit;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.utils.FontHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OverviewActivity extends AppCompatActivity implements HadleNextFragment,GalleryFragment.FabResetHandler, GooeyMenu.GooeyMenuInterface, View.OnClickListener {


    /**
     * Adapter position from the "position" extra, -1 when the extra is absent; onPause writes it
     * back to the cache.
     */
    private int position;
    /**
     * unit and index are read only when fromUnitMultiple is set; otherwise unit stays null and
     * index stays 0, and onPause stores them only under that same flag.
     */
    private Unit unit;
    private int index;

    RelativeLayout layout;

    /**
     * Height of the root layout, captured once by the global-layout listener in onCreate after the
     * first layout pass; it stays 0 until then.
     */
    public float layoutHeight;

    private Typeface font;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Visible page: 1 overview, 2 amenities, 3 gallery. It starts at 1 and may be replaced by the
     * "currentState" extra in onCreate; after that only moveToNext changes it.
     */
    private int currentFragment = 1;
    /**
     * The Property being edited. Before each page change and before caching it is reassigned from
     * whichever fragment is visible, so it holds that page's latest copy.
     */
    private Property property;
    private TextView name, address;

    /**
     * The three fragments are created with the activity and added once in loadUI; they are never
     * replaced, so each keeps its own view state while hidden.
     */
    OverviewFragment overviewFragment = new OverviewFragment();
    AmenitiesFragment amenitiesFragment = new AmenitiesFragment();
    GalleryFragment galleryFragment = new GalleryFragment();

    private boolean isfabOpen = false;
    /**
     * Becomes true the first time moveToNext targets the amenities page and is never reset; until
     * then the circle listeners installed by loadUI refuse to leave page 1.
     */
    private boolean openAmenities = false;
    private boolean fromSplash = false;
    private boolean fromRenter, fromMultiple, isEdit, fromUnitMultiple;
    private ImageButton close;
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    private FloatingActionButton video, gallery, camera;
    public static GooeyMenu mGooeyMenu;
    private Toast mToast;
    /**
     * The CACHEPROP preferences. onPause writes only while this is non-null, so setting it to null
     * turns the draft cache off for the rest of this activity.
     */
    private SharedPreferences cachePreferences;
    private Estimate estimate;
    /**
     * Image entries built from the details response; they are attached to the Property only when
     * the response code is 0.
     */
    private ArrayList<UploadItem> mediaList = new ArrayList<>();
    private ImageView goToOverView, goToAmenities, goToGallery;
    private ProgressDialog progressDialog;
    private String descriptionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadUI adds the pages afresh, so none is restored from the saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_overview);

        font = Typer.set(this).getFont("Roboto-Regular.ttf");
        layout = (RelativeLayout) findViewById(R.id.viewA);
        FontHelper.applyFont(this, findViewById(R.id.viewA), "Roboto-Light.ttf");

        // Waits for the first layout pass, when the root's height is known, then unregisters
        // itself so layoutHeight is set only once; before Jelly Bean the removal method has the
        // older name.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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
        cachePreferences = getSharedPreferences("CACHEPROP", Context.MODE_PRIVATE);
        goToOverView = (ImageView) findViewById(R.id.circle_overview);
        goToAmenities = (ImageView) findViewById(R.id.amenities_circle);
        goToGallery = (ImageView) findViewById(R.id.media_circle);
        // The estimate is used only when fromSplash is false, where its fields seed a new
        // Property.
        estimate = getIntent().getParcelableExtra("estimate");
        fromSplash = getIntent().getBooleanExtra("fromSplash", false);
        fromRenter = getIntent().getBooleanExtra("fromRenter", false);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        fromMultiple = getIntent().getBooleanExtra("fromMultiple", false);
        fromUnitMultiple = getIntent().getBooleanExtra("fromUnitMultiple", false);
        if (fromUnitMultiple) {
            unit = (Unit) getIntent().getSerializableExtra("unit");
            index = getIntent().getIntExtra("index", 0);
        }
        position = getIntent().getIntExtra("position", -1);
        address = (TextView) findViewById(R.id.address);
        address.setTypeface(font);
        mGooeyMenu = (GooeyMenu) findViewById(R.id.gooey_menu);
        close = (ImageButton) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptUser();
            }
        });

        name = (TextView) findViewById(R.id.name);

        // On the splash path the Property and page arrive in the intent. When the restored page is
        // not 1 and its data is empty, its circle is drawn solid. For example, currentState 3 with
        // a null or empty media list makes the gallery circle solid, while the amenities circle
        // keeps its layout drawable.
        if (fromSplash) {
            property = (Property) getIntent().getSerializableExtra("property");
            currentFragment = getIntent().getIntExtra("currentState", 1);
            if (currentFragment != 1) {
                if (currentFragment == 2) {
                    if (property.getAmenities() == null || property.getAmenities().isEmpty()) {
                        goToAmenities.setImageResource(R.drawable.solid_circle);
                    }
                } else {
                    if (property.getMediaList() == null || property.getMediaList().isEmpty()) {
                        goToGallery.setImageResource(R.drawable.solid_circle);
                    }
                }
            }
            // loadUI runs at once here because the Property is already complete; on the other path
            // it runs from the details request callback.
            loadUI();
        } else {
            // The Property is built from the Estimate: address, coordinates, zpid and room counts
            // are copied, and the estimated rent goes both into zillowRent and into a single
            // RentDetails entry.
            property = new Property();
            property.setCity(estimate.getCity());
            property.setState(estimate.getState());
            property.setStreet(estimate.getDescription());
            property.setMarket(estimate.getMarket());
            property.setZip(estimate.getZipcode());
            property.setLongitude(estimate.getLongitude());
            property.setLatitude(estimate.getLatitude());
            property.setZpid(estimate.getZpid());
            property.setBedRooms(estimate.getBedrooms());
            property.setBathrooms(estimate.getBathrooms());
            // Precondition: getZillowRent must be a whole-number string such as "1500", because it
            // goes through both Double.parseDouble and Integer.parseInt. A value like "1500.5"
            // passes the first parse and throws NumberFormatException in the second.
            property.setZillowRent(Double.parseDouble(estimate.getZillowRent()));
            ArrayList<RentDetails> details = new ArrayList<>();
            details.add(new RentDetails());
            details.get(0).setRent(Integer.parseInt(estimate.getZillowRent()));
            property.setRentDetails(details);
            // The pages are not built yet. getPropertyImages shows a progress dialog and calls
            // loadUI from whichever callback ends the request.
            getPropertyImages();
        }
        // On the fromSplash path loadUI has already run, so these calls replace the circle
        // listeners it installed with this activity's onClick. On the estimate path loadUI runs
        // later, and its own listeners replace these.
        goToOverView.setOnClickListener(this);
        goToAmenities.setOnClickListener(this);
        goToGallery.setOnClickListener(this);

    }


    public boolean isFromRenter() {
        return fromRenter;
    }

    public boolean isFromMultiple() {
        return fromMultiple;
    }

    public boolean isFromUnitMultiple() {
        return fromUnitMultiple;
    }

    /**
     * Returns the adapter position from the launch intent, -1 if none was given.
     */
    public int getAdapterPosition() {
        return position;
    }

    public Unit getUnit() {
        return unit;
    }

    public int getIndex() {
        return index;
    }


    /**
     * Called back with a page number and whether that page's input is valid. A valid page gets the
     * selected circle, and an invalid overview always goes solid. An invalid amenities or gallery
     * page goes solid only while that page is visible, so setCompleted(3, false) while on page 1
     * leaves the gallery circle unchanged. The parameter hides the position field.
     */
    public void setCompleted(int position, boolean isValid) {
        if (position == 1) {
            if (isValid)
                goToOverView.setImageResource(R.drawable.selected_circle);
            else
                goToOverView.setImageResource(R.drawable.solid_circle);
        } else if (position == 2) {
            if (isValid)
                goToAmenities.setImageResource(R.drawable.selected_circle);
            else if (currentFragment == 2)
                goToAmenities.setImageResource(R.drawable.solid_circle);
        }
        if (position == 3) {
            if (isValid)
                goToGallery.setImageResource(R.drawable.selected_circle);
            else if (currentFragment == 3)
                goToGallery.setImageResource(R.drawable.solid_circle);
        }
    }

    /**
     * Fills the header from the Property, then adds all three fragments to one container under the
     * same tag and hides every one except currentFragment. Each add and hide is its own
     * transaction committed with commitAllowingStateLoss. Those commits go through even after the
     * activity state has been saved, which can happen because this method runs from a network
     * callback.
     */
    private void loadUI() {
        address.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());
        name.setText(property.getStreet());
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // The gooey menu starts hidden; moveToNext shows it only on the gallery page.
        mGooeyMenu.setOnMenuListener(this);
        mGooeyMenu.setVisibility(View.GONE);
        video = (FloatingActionButton) findViewById(R.id.fab2);
        gallery = (FloatingActionButton) findViewById(R.id.fab3);
        // The two floating buttons forward straight to the gallery fragment's video and gallery
        // pickers.
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryFragment.dispatchTakeVideoIntent();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryFragment.openGallery();
            }
        });

        // Each fragment receives the same Property object, and the overview and amenities
        // fragments also receive this activity as their callback, before being added.
        overviewFragment.setProperty(property);
        overviewFragment.setHadleNextFragment(this);
        fragmentTransaction.add(R.id.fragment_container, overviewFragment, "HELLO");
        fragmentTransaction.commitAllowingStateLoss();

        amenitiesFragment.setProperty(property);
        amenitiesFragment.setHadleNextFragment(this);

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, amenitiesFragment, "HELLO");
        fragmentTransaction.commitAllowingStateLoss();

        if (currentFragment != 1) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(overviewFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        if (currentFragment != 2) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(amenitiesFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        galleryFragment.setProperty(property);
        galleryFragment.setFabResetHandler(this);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, galleryFragment, "HELLO");
        fragmentTransaction.commitAllowingStateLoss();
        if (currentFragment != 3) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(galleryFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }


        // These listeners replace any set earlier. Clicking the visible page's own circle does
        // nothing, and moving forward from page 1 needs both openAmenities and the overview
        // fragment's canMove flag.
        goToOverView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentFragment == 2) {
                    property = amenitiesFragment.getProperty();
                    moveToNext(property, 1);
                } else if (currentFragment == 3) {
                    property = galleryFragment.getProperty();
                    moveToNext(property, 1);
                }

            }
        });
        goToAmenities.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentFragment == 1 && openAmenities) {
                    if (overviewFragment.canMove) {
                        property = overviewFragment.getProperty();

                        moveToNext(property, 2);
                    }
                } else if (currentFragment == 3) {
                    property = galleryFragment.getProperty();
                    moveToNext(property, 2);
                }


            }


        });
        goToGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentFragment == 1 && openAmenities) {
                    if (overviewFragment.canMove) {
                        property = overviewFragment.getProperty();
                        moveToNext(property, 3);
                    }
                } else if (currentFragment == 2) {
                    property = amenitiesFragment.getProperty();
                    moveToNext(property, 3);
                }
            }


        });


    }

    /**
     * Unlike layoutHeight, this reads the root's measured height at call time, so it is 0 before
     * the first measure.
     */
    public float getHeight() {
        return layout.getMeasuredHeight();
    }

    public boolean isEditable() {
        return isEdit;
    }

    /**
     * Requests property details by zpid, parses the XML reply and always ends in loadUI: on
     * success with code 0, on success with another code, on a parse failure or on a network error.
     * Only code 0 adds images.
     */
    public void getPropertyImages() {
        showDialogue("Fetching Property Details");
        StringRequest detailsRequest = new StringRequest(Request.Method.GET, "http://www.zillow.com/webservice/GetUpdatedPropertyDetails.htm?zws-id=YOUR_ZWS_ID&zpid=" + property.getZpid(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            // refuse DOCTYPE declarations where the parser supports it
                            try {
                                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException ignored) {
                            }
                            // The reply string is encoded as UTF-8 bytes for the parser's
                            // InputStream.
                            InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));

                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document dom = builder.parse(is);

                            Element element = dom.getDocumentElement();
                            element.normalize();
                            // The result code is the text of the first code element. If that
                            // element or its text is missing, the outer catch takes over, and the
                            // pages are built with no description and no images.
                            String code = element.getElementsByTagName("code").item(0).getChildNodes().item(0).getNodeValue();
                            // A missing homeDescription only empties the description; it does not
                            // stop the image list.
                            try {
                                descriptionText = element.getElementsByTagName("homeDescription").item(0).getChildNodes().item(0).getNodeValue();
                            } catch (Exception e) {
                                descriptionText = "";
                            }
                            property.setDescription(descriptionText);

                            ArrayList<String> medias = new ArrayList<String>();


                            // Code 0 is the success case: each url element's text becomes one
                            // UploadItem, so a reply with three url elements adds three items.
                            // mediaList is set on the Property even when it is empty.
                            if (Integer.parseInt(code) == 0) {
                                NodeList results = element.getElementsByTagName("url");
                                for (int i = 0; i < results.getLength(); i++) {
                                    String med = results.item(i).getChildNodes().item(0).getNodeValue();
                                    medias.add(med);
                                    UploadItem item = new UploadItem(false, med, true);
                                    mediaList.add(item);
                                    item.setName("");

                                }
                                property.setMediaList(mediaList);
                                loadUI();
                                dismissDialogue();
                            } else {
                                dismissDialogue();
                                loadUI();
                            }


                        } catch (Exception e) {
                            loadUI();
                            dismissDialogue();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dismissDialogue();
                loadUI();
                Toast.makeText(OverviewActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();

            }
        });

        // DefaultRetryPolicy allows one retry here. Each retry adds the current timeout times the
        // 1.0 multiplier, so the first try waits 15 s and the retry waits 30 s.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

        detailsRequest.setRetryPolicy(policy);
        // The tag lets every request queued under "LOCALITY" be cancelled together through the
        // request queue.
        detailsRequest.setTag("LOCALITY");
        VolleySingleton.getInstance(OverviewActivity.this).addToRequestQueue(detailsRequest);
    }


    /**
     * Closes the progress dialog 3 s after the call, using a new Timer each time. Nothing happens
     * if the dialog was never created or is not showing.
     */
    public void dismissDialogue() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {

                long delayInMillis = 3000;

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                }, delayInMillis);

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is saved before a property exists and loadUI has built its pages (and set
        // fragmentManager). The visible fragment's copy is taken first so the cache holds its
        // latest edits.
        if (property != null && fragmentManager != null) {
            if (currentFragment == 1) {
                property = overviewFragment.getProperty();

            } else if (currentFragment == 2) {
                property = amenitiesFragment.getProperty();
            } else if (currentFragment == 3) {
                property = galleryFragment.getProperty();
            }
            // Writes the property JSON, currentState, isEdit, the three from flags and position,
            // plus the unit JSON and index only for fromUnitMultiple. commit writes synchronously,
            // before onPause returns.
            if (cachePreferences != null) {

                SharedPreferences.Editor prefsEditor = cachePreferences.edit();
                Gson gson = new Gson();
                String propertyJson = gson.toJson(property);
                prefsEditor.putString("property", propertyJson);
                prefsEditor.putInt("currentState", currentFragment);
                prefsEditor.putBoolean("isEdit", isEdit);

                prefsEditor.putBoolean("fromRenter", fromRenter);
                prefsEditor.putBoolean("fromMultiple", fromMultiple);
                prefsEditor.putBoolean("fromUnitMultiple", fromUnitMultiple);
                if (fromUnitMultiple) {
                    String unitJson = gson.toJson(unit);
                    prefsEditor.putInt("index", index);
                    prefsEditor.putString("unit", unitJson);
                }
                prefsEditor.putInt("position", position);


                prefsEditor.commit();
            }

        }
    }

    /**
     * Turns the cache off: with cachePreferences null, onPause stops saving.
     */
    public void setCachePreferences() {
        cachePreferences = null;

    }

    /**
     * Reuses one ProgressDialog for the activity. Back and outside touches cannot cancel it, and a
     * second call while it is showing only changes the message.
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
     * Asks for confirmation before leaving the form. Yes discards the CACHEPROP draft and the
     * ADDUNITPROPERTY and ADDMUTIPLEPROPERTY drafts, then starts a fresh task; No closes the
     * dialog and editing continues.
     */
    private void promptUser() {

        alertDialogBuilder = new AlertDialog.Builder(this);


        alertDialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences userPreferences = getSharedPreferences("USER_PREFS", MODE_PRIVATE);

                        // reset cached data
                        boolean committed = cachePreferences.edit().clear().commit();
                        // The CACHEPROP clear uses commit, so its result can gate the navigation
                        // below; these two use apply and their results are not checked.
                        SharedPreferences unitDraftPref = getSharedPreferences("ADDUNITPROPERTY", MODE_PRIVATE);
                        SharedPreferences multipleDraftPref = getSharedPreferences("ADDMUTIPLEPROPERTY", MODE_PRIVATE);
                        unitDraftPref.edit().clear().apply();
                        multipleDraftPref.edit().clear().apply();
                        // With the field null, the onPause that follows finish writes nothing
                        // back, so the draft stays cleared.
                        cachePreferences = null;
                        // Only a successful clear leads on; if commit returns false, no activity
                        // is started.
                        if (committed) {

                            // Signed-in users are routed by USER_TYPE: 1 opens ListingsActivity,
                            // and any other value, including the default 0, opens
                            // RenterSearchResultsActivity. Without AUTH_TOKEN the user goes to
                            // SignInActivity.
                            if (userPreferences.contains("AUTH_TOKEN")) {
                                Intent intent;
                                int user_type = userPreferences.getInt("USER_TYPE", 0);
                                if (user_type == 1) {
                                    intent = new Intent(OverviewActivity.this, ListingsActivity.class);
                                } else {
                                    intent = new Intent(OverviewActivity.this, RenterSearchResultsActivity.class);
                                }
                                // CLEAR_TASK with NEW_TASK empties the task, so the form cannot be
                                // reached with back after finish.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(OverviewActivity.this, SignInActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                            dismissAlertDialog();
                        }


                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAlertDialog();
                    }
                });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("");
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setMessage("You have some unsaved changes. Are you sure you want to exit?");
        alertDialog.show();
    }

    /**
     * Back walks the pages in reverse, from 2 to 1 and from 3 to 2; from page 1 it asks to exit
     * instead of closing.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == 1) {
            promptUser();
        } else if (currentFragment == 2) {
            property = amenitiesFragment.getProperty();
            moveToNext(property, 1);
        } else {
            property = galleryFragment.getProperty();
            moveToNext(property, 2);
        }
    }


    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
            } catch (IllegalArgumentException e) {

            }
        }
    }


    private void hideFabs() {

        isfabOpen = false;
        mGooeyMenu.setVisibility(View.GONE);
    }

    /**
     * Shows the gooey menu; only moveToNext calls it, when the gallery page becomes visible.
     */
    private void showFabs() {

        isfabOpen = false;
        mGooeyMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the current page and shows targetFragment, handing it the given property; any target
     * other than 1 or 2 counts as the gallery. Leaving amenities or gallery with no data draws
     * that circle as an outline, and entering one with no data draws it solid. Unlike loadUI,
     * these transactions use commit, which throws IllegalStateException once the activity state
     * has been saved.
     */
    @Override
    public void moveToNext(Property property, int targetFragment) {

        if (currentFragment == 1) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(overviewFragment);
            fragmentTransaction.commit();

        } else if (currentFragment == 2) {
            if (property.getAmenities() == null || property.getAmenities().isEmpty()) {
                goToAmenities.setImageResource(R.drawable.circle_outline);
            }
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(amenitiesFragment);
            fragmentTransaction.commit();
        } else {
            if (property.getMediaList() == null || property.getMediaList().isEmpty()) {
                goToGallery.setImageResource(R.drawable.circle_outline);
            }
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(galleryFragment);
            fragmentTransaction.commit();
        }

        // Entering amenities sets openAmenities for good, which unlocks the loadUI circle
        // listeners on page 1.
        if (targetFragment == 2) {

            openAmenities = true;
            currentFragment = 2;
            hideFabs();
            if (property.getAmenities() == null || property.getAmenities().isEmpty()) {
                goToAmenities.setImageResource(R.drawable.solid_circle);
            }
            amenitiesFragment.setProperty(property);

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(amenitiesFragment);
            fragmentTransaction.commit();
        } else if (targetFragment == 1) {
            currentFragment = 1;
            hideFabs();
            overviewFragment.setProperty(property);

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(overviewFragment);
            fragmentTransaction.commit();


        } else {
            // The gallery page is the only one that shows the gooey menu.
            currentFragment = 3;
            if (property.getMediaList() == null || property.getMediaList().isEmpty()) {
                goToGallery.setImageResource(R.drawable.solid_circle);
            }
            galleryFragment.setProperty(property);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(galleryFragment);
            fragmentTransaction.commit();
            showFabs();
        }
    }

    /**
     * Called by the gallery fragment through FabResetHandler; hides the video and gallery buttons.
     */
    @Override
    public void onReset() {
        video.setVisibility(View.GONE);
        gallery.setVisibility(View.GONE);
        isfabOpen = false;
    }

    @Override
    public void menuOpen() {

    }

    @Override
    public void menuClose() {

    }

    /**
     * Maps menu numbers onto 1..3 by cycling: 1 opens the gallery, 2 records video and 3 takes a
     * picture, while 4 maps back to 1 because (4-1)%3+1 = 1. A number of 0 gives (-1)%3+1 = 0 in
     * Java, which matches no case.
     */
    @Override
    public void menuItemClicked(int menuNumber) {
        int position = (menuNumber - 1) % 3 + 1;
        switch (position) {
            case 1:
                galleryFragment.openGallery();
                break;
            case 2:
                galleryFragment.dispatchTakeVideoIntent();
                break;
            case 3:
                galleryFragment.dispatchTakePictureIntent();

                break;
        }

    }


    /**
     * Cancels the previous toast so only the newest message shows, centred on screen.
     */
    private void showToast(String msg) {

        // Make sure we cancel any previous toasts
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(OverviewActivity.this, msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Handles circle clicks while this listener is installed. Unlike the loadUI listeners, leaving
     * page 1 here needs no openAmenities flag. Going to amenities needs the overview's canMove,
     * and going to the gallery needs canMove on both the overview and amenities fragments, or on
     * amenities alone when leaving page 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_overview:
                if (currentFragment == 2) {
                    property = amenitiesFragment.getProperty();
                    moveToNext(property, 1);
                } else if (currentFragment == 3) {
                    property = galleryFragment.getProperty();
                    moveToNext(property, 1);
                }
                break;
            case R.id.amenities_circle:

                if (currentFragment == 1) {
                    if (overviewFragment.canMove) {
                        property = overviewFragment.getProperty();
                        moveToNext(property, 2);
                    }
                } else if (currentFragment == 3) {
                    property = galleryFragment.getProperty();
                    moveToNext(property, 2);
                }
                break;
            case R.id.media_circle:

                // For example, on page 1 with the overview valid but amenities canMove false, the
                // gallery circle does nothing.
                if (currentFragment == 1 && overviewFragment.canMove && amenitiesFragment.canMove) {
                    property = overviewFragment.getProperty();
                    moveToNext(property, 3);
                } else if (currentFragment == 2 && amenitiesFragment.canMove) {
                    property = amenitiesFragment.getProperty();
                    moveToNext(property, 3);
                }
                break;

        }
    }
}

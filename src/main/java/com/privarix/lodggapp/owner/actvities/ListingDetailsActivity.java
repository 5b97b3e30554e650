/*
 * Shows one rental property in a collapsing-toolbar screen and lets the owner toggle its listing,
 * edit, delete or confirm it, and share free rooms. onCreate picks the details URL from the intent
 * extras and wires the views and the sheet FAB, and findViews ends by calling getPropertyDetails.
 * Its response fills the shared property field, and loadViews then fills the header, gallery,
 * switch and tabs from it. Every network call first runs a RefreshToken task and builds its Volley
 * request inside the token callback, with the token as a Bearer header. Sharing goes through two
 * dialogs: room selection, then an email plus a choice between starting a contract and sending a
 * share request.
 */
package com.privarix.lodggapp.owner.actvities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.privarix.lodggapp.HandleRoomSelection;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.TestPagerActivity;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.GalleryHorizontalAdapter;
import com.privarix.lodggapp.adapters.owners.ListingDetailsViewPagerAdapter;
import com.privarix.lodggapp.adapters.owners.RoomSelectionAdapter;
import com.privarix.lodggapp.customviews.SlidingTabLayout;
import com.privarix.lodggapp.models.OwnerApartment;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.utils.Fab;
import com.privarix.lodggapp.utils.FontHelper;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HandleRoomSelection so RoomSelectionAdapter can report check changes back through
 * onSelectionChanges, which marks the room and reveals the dialog button.
 */
public class ListingDetailsActivity extends AppCompatActivity implements
        HandleRoomSelection {

    private Button viewAll;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView imageView, loader;
    private TextView street, extraText, rentExtraText, address, typeText, noBeds, noBaths, area;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    private ViewPager pager;
    private GalleryHorizontalAdapter galleryHorizontalAdapter;
    /**
     * Starts empty and is replaced by the property's media list in loadViews. The gallery adapter
     * and the full-screen pager both receive this list, so a pager opened before the details
     * arrive gets the empty list.
     */
    private ArrayList<UploadItem> media = new ArrayList<>();
    /**
     * Index of the first non-video item in media, used as the pager's start position. It stays -1
     * until loadViews runs, and also when the media list is empty.
     */
    private int imagePosition = -1;
    private RecyclerView recyclerView;
    /**
     * Null until the details response is parsed. The edit, confirm, delete and share handlers test
     * it and do nothing while it is null.
     */
    private Property property;
    private ListingDetailsViewPagerAdapter pagerAdapter;
    private Button confirm;
    private SwitchCompat listingSwitch;
    private boolean isListing;
    /**
     * Tab titles for the pager; loadtabs passes a tab count of 2, which must match this array's
     * length.
     */
    CharSequence Titles[] = {"Information", "Reviews"};
    private SlidingTabLayout tabs;
    /**
     * Intent extra: 3 means the property id comes directly as the "id" extra; any other value,
     * including the default -1, reads an OwnerApartment from the "property" extra.
     */
    private int type;
    /**
     * Details endpoint chosen in onCreate and read by getPropertyDetails.
     */
    private String nextUrl;
    private OwnerApartment apartment;
    /**
     * Intent extra, false by default. When true, the confirm button shows, the listing switch and
     * edit FAB stay hidden, and switch changes post nothing.
     */
    private boolean pending;
    /**
     * Rent text of the last room seen in loadViews, compared against the rent estimate; null when
     * there are no rooms.
     */
    private String rent;
    private LinearLayout editSheet, deleteLayout;
    private Typeface font, mediumFont, lightFfont;
    private Fab fabIcon;
    private MaterialSheetFab materialSheetFab;
    /**
     * Status bar color saved when the FAB sheet opens and put back when it closes.
     */
    private int statusBarColor;
    /**
     * Extra key set to true when goToContractActivity opens ContractFormActivity; public so other
     * classes can use the same key.
     */
    public static final String RENTER_SHARE = "isRenterShare";
    /**
     * Email typed in the invite dialog. It is kept in a field because goToContractActivity reads
     * it after the text box has been cleared.
     */
    private String emailInvite;
    /**
     * Proceed button of the room-selection dialog. It is reassigned each time that dialog is
     * built, and onSelectionChanges shows it.
     */
    private Button button;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_listing_details);
        // Hides the Intercom chat launcher while this screen is up.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        // Three Roboto typefaces loaded once and applied to single views in findViews, after the
        // whole layout gets the regular font through FontHelper.
        font = Typer.set(this).getFont("Roboto-Regular.ttf");
        mediumFont = Typer.set(this).getFont("Roboto-Medium.ttf");
        lightFfont = Typer.set(this).getFont("Roboto-Light.ttf");
        FontHelper.applyFont(this, findViewById(R.id.details_layout), "Roboto_regular.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The animated loader is visible from the start and is hidden when the details request
        // succeeds or fails.
        loader = (ImageView) findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.loader_new).into(loader);

        pending = getIntent().getBooleanExtra("pending", false);
        type = getIntent().getIntExtra("type", -1);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(" ");
        collapsingToolbarLayout.setExpandedTitleTypeface(font);
        collapsingToolbarLayout.setCollapsedTitleTypeface(font);

        // Example: type 3 with id 42 requests get-property/42; any other type uses the apartment's
        // id with get-property-for-apartment.
        if (type == 3) {
            int propertyId = getIntent().getIntExtra("id", -1);
            nextUrl = "https://rentals.example/app/get-property/" + propertyId;
        } else {
            apartment = (OwnerApartment) getIntent().getSerializableExtra("property");
            nextUrl = "https://rentals.example/app/get-property-for-apartment/" + apartment.getId();
        }

        appBar = (AppBarLayout) findViewById(R.id.appBar);
        confirm = (Button) findViewById(R.id.confirm);
        if (pending) {
            confirm.setVisibility(View.VISIBLE);
        }
        // findViews uses the typefaces loaded above and starts the details request as its last
        // step.
        findViews();
        // setupFab assigns editSheet, so the listener below can only be attached after this call.
        setupFab();

        editSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is edited before the details have arrived.
                if (property == null) {
                    return;
                }
                Intent intent = new Intent(ListingDetailsActivity.this, OverviewActivity.class);
                intent.putExtra("property", property);
                intent.putExtra("fromSplash", true);
                intent.putExtra("isEdit", true);
                intent.putExtra("currentState", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is confirmed before the details have arrived. The loader is shown first,
                // and a fresh token is fetched before confirmPropertyOwner posts.
                if (property == null) {
                    return;
                }
                loader.setVisibility(View.VISIBLE);
                RefreshToken refreshToken = new RefreshToken(getApplicationContext());
                refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                    @Override
                    public void onPostExecute(String token) {
                        confirmPropertyOwner(token);
                    }
                });
                refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Looks up and styles the header views and hides view-all, tabs and pager until data arrives.
     * It attaches the gallery adapter to the current media list, then calls getPropertyDetails
     * last, so every view exists before the response can touch it.
     */
    private void findViews() {
        listingSwitch = (SwitchCompat) findViewById(R.id.switch_button);
        // The switch shows only for non-pending properties; a pending one has the confirm button
        // instead.
        if(!pending){
            listingSwitch.setVisibility(View.VISIBLE);
        }
        // This listener is attached before loadViews sets the stored state. When that state
        // differs from the switch's current one, setChecked there runs this listener and, with
        // pending false, posts the value back through setPropertyEnabled.
        listingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String checked;
                // The state is sent as the string "True" or "False", and the label follows the new
                // state.
                if (isChecked) {
                    checked = "True";
                    listingSwitch.setText("Listing Enabled");
                } else {
                    checked = "False";
                    listingSwitch.setText("Listing Disabled");
                }
                // Posts only for non-pending properties, while the label changes either way.
                if (!pending) {
                    setPropertyEnabled(checked);
                }
            }
        });

        imageView = (ImageView) findViewById(R.id.cover_pic);
        address = (TextView) findViewById(R.id.address);
        address.setTypeface(lightFfont);
        street = (TextView) findViewById(R.id.street);
        street.setTypeface(mediumFont);
        extraText = (TextView) findViewById(R.id.extra);
        extraText.setTypeface(font);
        rentExtraText = (TextView) findViewById(R.id.rentExtra);
        typeText = (TextView) findViewById(R.id.typeText);
        typeText.setTypeface(font);
        noBeds = (TextView) findViewById(R.id.bedsText);
        noBeds.setTypeface(lightFfont);
        noBaths = (TextView) findViewById(R.id.bathText);
        noBaths.setTypeface(lightFfont);
        area = (TextView) findViewById(R.id.areaText);
        area.setTypeface(lightFfont);
        viewAll = (Button) findViewById(R.id.viewAll);
        // View all, tabs and pager stay hidden until loadViews and loadtabs show them with data.
        viewAll.setVisibility(View.GONE);
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        tabs.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.horizontal_gallery);
        // The adapter is built on the initial empty list; loadViews later hands it the property's
        // list through setMedia.
        galleryHorizontalAdapter = new GalleryHorizontalAdapter(this, media, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(ListingDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(galleryHorizontalAdapter);
        getPropertyDetails();
    }

    /**
     * Builds the two-tab pager around the fetched property, so it must run after property is set.
     * It colors the indicator with colorPrimary and spreads the tabs evenly, and only then makes
     * tabs and pager visible.
     */
    private void loadtabs() {
        int Numboftabs = 2;
        pagerAdapter = new ListingDetailsViewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs, property);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.colorPrimary);
            }
        });
        pager.setAdapter(pagerAdapter);
        tabs.setDistributeEvenly(true);
        tabs.setmContext(this);
        tabs.setViewPager(pager);
        tabs.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);

    }

    /**
     * Fetches a fresh token, then issues the details request from the token callback; with a null
     * body, Volley's JsonObjectRequest uses GET. On success it parses the JSON into property with
     * Gson, fills the views, hides the loader and sets the street as the title. On failure it
     * hides the loader and shows a toast.
     */
    private void getPropertyDetails() {
        RefreshToken refreshToken = new RefreshToken(getApplicationContext());
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest propertyRequest = new JsonObjectRequest(nextUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        // A screen left before the answer shows nothing.
                        if (isDestroyed()) {
                            return;
                        }
                        Gson gson = new GsonBuilder().create();
                        property = gson.fromJson(urlResponse.toString(), Property.class);
                        // property must be assigned first, since loadViews and the loadtabs call
                        // inside it read it throughout.
                        loadViews();
                        loader.setVisibility(View.GONE);
                        // The title was a single space from onCreate; the street replaces it once
                        // known.
                        collapsingToolbarLayout.setTitle(property.getStreet());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(getLocalClassName(), "Error in fetching properties");
                        loader.setVisibility(View.GONE);
                        Toast.makeText(ListingDetailsActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                // 15000 ms timeout, one retry, backoff multiplier 1. Volley adds timeout times
                // multiplier per retry, so the retry waits up to 30000 ms, about 45 s in all
                // before the error listener runs.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                propertyRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(propertyRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Fills every view from property: tabs first, then the gallery, cover image, listing switch,
     * address, rent lines, type and room counts. It is called only from the details response,
     * after property is set.
     */
    private void loadViews() {
        loadtabs();
        // The field is replaced rather than filled, so the pager started from view all or the menu
        // gets this list. The cast requires getMediaList to return an ArrayList.
        media = (ArrayList<UploadItem>) property.getMediaList();
        galleryHorizontalAdapter.setMedia(media);
        galleryHorizontalAdapter.notifyDataSetChanged();
        // View all appears only with five or more items; 4 items keep it hidden.
        if (property.getMediaList().size() > 4) {
            viewAll.setVisibility(View.VISIBLE);
            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ListingDetailsActivity.this, TestPagerActivity.class);
                    intent.putExtra("media", media);
                    intent.putExtra("position", imagePosition);
                    startActivity(intent);
                }
            });
        }

        // Advances imagePosition over leading videos and stops at the first image, which becomes
        // the cover. Example: [video, video, image] moves -1 to 0, 1, then 2, the image's index.
        // With only videos it ends at the last index and no cover loads; with no media it stays
        // -1.
        for (UploadItem item : property.getMediaList()) {
            if (item.isVideo()) {
                imagePosition++;
            } else {
                Glide.with(this)
                        .load(item.getUrl())
                        .centerCrop()
                        .into(imageView);
                imagePosition++;
                break;
            }
        }

        // The switch is set from the stored flag only for non-pending properties; see the switch
        // listener for the post this can cause.
        isListing = property.isListing();
        if (!pending) {
            if (isListing) {
                listingSwitch.setChecked(true);
                listingSwitch.setText("Listing Enabled");
            } else {
                listingSwitch.setChecked(false);
                listingSwitch.setText("Listing Disabled");
            }
        }

        // Example: city Austin, state TX, zip 78701 gives "Austin, TX 78701".
        address.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());
        street.setText(property.getStreet());

        List<RentDetails> rentDetails = property.getRentDetails();
        // Each pass overwrites rent, so the text shows the last room's rent. rent keeps that value
        // for the comparison below, and stays null when there are no rooms.
        for (RentDetails details : rentDetails) {

            rent = String.valueOf(details.getRent());
            extraText.setText("$ " + rent + "/mo");
        }

        // The estimate is truncated to an int and compared as text with the last room's rent. The
        // line is hidden when they match or the estimate truncates to 0, such as 0.4 giving "0".
        // With rent null, only a zero estimate hides it.
        String zillowRent = String.valueOf(property.getZillowRent().intValue());
        if (zillowRent.equals(rent) || zillowRent.equals("0")) {
            rentExtraText.setVisibility(View.GONE);
        } else {
            rentExtraText.setVisibility(View.VISIBLE);
            rentExtraText.setText("Rentals Rent Zestimate: $" + String.valueOf(property.getZillowRent().intValue()) + " /mo");
        }

        // This local holds the property's own type code and shadows the intent-derived field.
        // Codes 1, 2 and 3 map to labels, and any other code leaves the text empty.
        int type = property.getType();
        String text = "";
        if (type == 1) {
            text = "Studio";
        } else if (type == 3) {
            text = "Apartment";
        } else if (type == 2) {
            text = "Individual House";
        }

        typeText.setText(text);
        // Keeps the text before the first dot, so a value printed as 2.5 shows "2 Baths" and 3.0
        // shows "3 Baths"; text with no dot is kept whole.
        noBaths.setText(String.valueOf(property.getBathrooms()).split("\\.")[0] + " Baths");
        noBeds.setText(String.valueOf(property.getBedRooms()) + " Beds");

        area.setText(property.getArea() + " Sq.ft");

    }

    /**
     * Populates the options menu to be displayed in the toolbar
     *
     * @return boolean - Just to say that the options menu has been created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    /**
     * Handles the selection of toolbar menu items: going back, opening the
     * full-screen gallery, or sharing available rooms
     *
     * @param item - Selected MenuItem
     * @return boolean - Whether the selection was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for handled items unless a branch reaches the default case.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_item_full:
                // Before the details arrive this sends the empty initial list and position -1.
                Intent intent = new Intent(this, TestPagerActivity.class);
                intent.putExtra("media", media);
                intent.putExtra("position", imagePosition);
                startActivity(intent);
                break;

            // With details present, control continues into the default case after the popup is
            // shown, so the result comes from super.onOptionsItemSelected. With property null, the
            // break returns true.
            case R.id.menu_item_share:

                // Only unoccupied rooms are offered for sharing, once the details have arrived.
                if (property == null) {
                    break;
                }
                ArrayList<RentDetails> availableRooms = new ArrayList<>();
                // The list holds the property's own RentDetails objects, so selection flags set in
                // the dialog stay on them if the dialog is opened again.
                for (RentDetails details : property.getRentDetails()) {
                    if (!details.isOccupied()) {
                        availableRooms.add(details);
                    }
                }
                showRoomSelectionPopup(property, availableRooms);

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

    /**
     * Builds a title-less dialog listing the given rooms through RoomSelectionAdapter, which
     * reports checks to onSelectionChanges. The proceed button gathers the checked rooms and
     * either warns, or closes this dialog and opens the invite dialog.
     */
    private void showRoomSelectionPopup(final Property property, final ArrayList<RentDetails> rentDetails) {
        final Dialog dialog = new Dialog(ListingDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_room_to_rent_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        FontHelper.applyFont(this, dialog.findViewById(R.id.dialog_layout), "Roboto_regular.ttf");
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.room_list);
        // The activity is passed twice: as the context and as the HandleRoomSelection callback.
        RoomSelectionAdapter roomSelectionAdapter = new RoomSelectionAdapter(this, rentDetails, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(ListingDetailsActivity.this));
        recyclerView.setAdapter(roomSelectionAdapter);
        // Stored in the field so onSelectionChanges can reveal it.
        button = (Button) dialog.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> roomIds = new ArrayList<>();
                StringBuilder roomLabel = new StringBuilder();
                // Example: rooms labelled A, B and C with A and C checked give the ids of A and C,
                // and the label string "A,C," with its trailing comma.
                for (RentDetails detail : rentDetails) {
                    if (detail.isSelected()) {
                        roomIds.add(detail.getId());
                        roomLabel.append(detail.getLabel()).append(",");
                    }
                }

                // With nothing checked, the dialog stays open and only a toast appears.
                if (roomIds.size() == 0) {
                    Toast.makeText(ListingDetailsActivity.this, "Please select a room to proceed", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    showPopup(roomIds, String.valueOf(roomLabel));
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows the edit FAB for non-pending properties, wires the delete item and builds the
     * MaterialSheetFab from the FAB, sheet, overlay and two colors. editSheet is assigned here for
     * onCreate to attach its listener.
     */
    private void setupFab() {

        fabIcon = (Fab) findViewById(R.id.fab_edit);
        if(!pending){
            fabIcon.setVisibility(View.VISIBLE);
        }
        View sheetView = findViewById(R.id.fab_sheet);
        editSheet = (LinearLayout) findViewById(R.id.fab_sheet_item_edit);
        View overlay = findViewById(R.id.overlay);
        int sheetColor = getResources().getColor(R.color.background_card);
        int fabColor = getResources().getColor(R.color.orange);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted before the details have arrived. The loader is shown first,
                // and a fresh token is fetched before deletePropertyFunction posts.
                if (property == null) {
                    return;
                }
                loader.setVisibility(View.VISIBLE);
                RefreshToken refreshToken = new RefreshToken(getApplicationContext());
                refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                    @Override
                    public void onPostExecute(String token) {
                        deletePropertyFunction(token);
                    }
                });
                refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Create material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(fabIcon, sheetView, overlay,
                sheetColor, fabColor);

        // Set material sheet event listener
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {
                // Save current status bar color
                statusBarColor = getStatusBarColor();
                // Set darker status bar color to match the dim overlay
                setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }

            @Override
            public void onHideSheet() {
                // Restore status bar color
                setStatusBarColor(statusBarColor);
            }
        });

    }

    /**
     * Posts the property id to the delete endpoint with the given token; a non-null body makes
     * JsonObjectRequest use POST. On success it hides the loader, opens ListingsActivity and
     * finishes this screen; on failure it shows a toast. It reads property, so callers check that
     * property is not null first.
     */
    public void deletePropertyFunction(final String token) {

        String url = "https://rentals.example/app/delete-property/";
        JSONObject params = new JSONObject();
        try {
            // A JSONException here is only printed, and the request still goes out with whatever
            // params holds.
            params.put("property_id", property.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest deleteRequest = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.setVisibility(View.GONE);
                Intent intent = new Intent(ListingDetailsActivity.this, ListingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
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
        // Same 15 s timeout and single retry as the details request.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        deleteRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(deleteRequest);

    }

    /**
     * Same flow as deletePropertyFunction against the owner confirmation endpoint: a POST of
     * property_id, then on success back to ListingsActivity with this screen finished.
     */
    public void confirmPropertyOwner(final String token) {

        String url = "https://rentals.example/app/owner-confirm-property/";
        JSONObject params = new JSONObject();
        try {
            params.put("property_id", property.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest confirmRequest = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.setVisibility(View.GONE);
                Intent intent = new Intent(ListingDetailsActivity.this, ListingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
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
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        confirmRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(confirmRequest);

    }

    //used to get status bar color.
    private int getStatusBarColor() {
        // Below Lollipop there is no status bar color call, so 0 is returned; setStatusBarColor
        // ignores values there, so that 0 is never applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getWindow().getStatusBarColor();
        } else {
            return 0;
        }
    }

    /**
     * Does nothing below Lollipop.
     */
    private void setStatusBarColor(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Builds the params first, with the id as a string and the listing state as "True" or "False".
     * It then fetches a token and POSTs them to the listing endpoint, ignoring success and showing
     * a toast on failure. It reads property.getId(), so it needs the details loaded.
     */
    private void setPropertyEnabled(final String checked) {
        final JSONObject params = new JSONObject();
        try {
            params.put("id", String.valueOf(property.getId()));
            params.put("listing", checked);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RefreshToken refreshToken = new RefreshToken(this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // The method is given as POST explicitly here, while the other requests get it
                // from their non-null body.
                JsonObjectRequest listingRequest = new JsonObjectRequest(Request.Method.POST, "https://rentals.example/app/edit-property-listing/", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ListingDetailsActivity.this, "Something went wrong!" + "please try again later", Toast.LENGTH_SHORT).show();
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
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                listingRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(ListingDetailsActivity.this).addToRequestQueue(listingRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for an email and whether the renter is new or existing. The radio choice shows the send
     * button and sets its label. On send the email is checked and the dialog closed, then a new
     * renter opens the contract form and an existing one gets a share request.
     */
    private void showPopup(final ArrayList<Integer> roomIds, final String labels) {

        final Dialog dialog = new Dialog(ListingDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.send_invite_renter);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        FontHelper.applyFont(this, dialog.findViewById(R.id.invite_renter_dialog), "Roboto_regular.ttf");
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.tenantRadioGroup);
        final RadioButton radioNew = (RadioButton) dialog.findViewById(R.id.radio_new);
        final RadioButton radioExisting = (RadioButton) dialog.findViewById(R.id.radio_existing);

        final EditText emailFld = (EditText) dialog.findViewById(R.id.email_fld);

        final Button ok = (Button) dialog.findViewById(R.id.send_invite);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                // Any other id leaves the button as it is.
                if (checkedId == R.id.radio_new) {
                    ok.setVisibility(View.VISIBLE);
                    ok.setText("Start Contract");
                } else if (checkedId == R.id.radio_existing) {
                    ok.setVisibility(View.VISIBLE);
                    ok.setText("Send");
                }

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saved to the field before the box is cleared below, since goToContractActivity
                // reads the field.
                emailInvite = emailFld.getText().toString();

                String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
                String emailPattern2 = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+\\.+[a-z]+";

                // Blank input, including input of only spaces, is rejected before the pattern
                // test.
                if (emailInvite.trim().equals("")) {
                    emailFld.setError("Email is required");
                } else if (!emailInvite.matches(emailPattern) && !emailInvite.matches(emailPattern2) && emailInvite.length() > 0) {
                    emailFld.setError("Enter a valid email address");
                } else {
                    // The dialog closes before either branch below runs; if no radio button is
                    // checked, neither runs.
                    emailFld.getText().clear();
                    dialog.cancel();
                    if (radioNew.isChecked()) {
                        goToContractActivity(labels, roomIds);
                    } else if (radioExisting.isChecked()) {
                        shareProperty(emailInvite,roomIds);
                    }
                }

            }
        });
        dialog.show();
    }

    /**
     * Fetches a token and POSTs the property id as a string, the selected room ids, the email and
     * a fixed type of 13 to the share endpoint. Success shows "Shared", failure a toast. The
     * params object is finished before the token task starts and is captured by the callback.
     */
    private void shareProperty(String email, ArrayList<Integer> roomIds) {
        final JSONObject params = new JSONObject();
        try {
            params.put("property_id",String.valueOf(property.getId()));
            // Example: room ids 5 and 9 become the JSON array [5,9].
            params.put("detail_ids", new JSONArray(roomIds));
            params.put("email", email);
            params.put("type", 13);
        } catch (JSONException e) {
            e.printStackTrace();
        }



    RefreshToken refreshToken=new RefreshToken(this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
        @Override
        public void onPostExecute(final String token) {
            JsonObjectRequest shareRequest=new JsonObjectRequest(Request.Method.POST,"https://rentals.example/app/share-property/",params,new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    Toast.makeText(ListingDetailsActivity.this,"Shared",Toast.LENGTH_SHORT).show();
                }
            },new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ListingDetailsActivity.this,"Something went wrong!"+"please try again later",Toast.LENGTH_SHORT).show();
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String,String> headers=new HashMap<String,String>();
                    headers.put("Content-Type","application/json; charset=utf-8");
                    headers.put("Authorization","Bearer "+token);
                    return headers;
                }
            };
            int socketTimeout=15000;
            RetryPolicy policy=new DefaultRetryPolicy(socketTimeout,1,1f);
            shareRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(ListingDetailsActivity.this).addToRequestQueue(shareRequest);

        }
    });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

}


    /**
     * Opens ContractFormActivity with the property id, RENTER_SHARE set to true, the saved email,
     * the label string, the room count and the id list, then finishes this screen. Example: ids
     * [5, 9] with labels "A,C," send rooms as 2.
     */
    private void goToContractActivity(String labels, ArrayList<Integer> roomIds) {
        Intent intent = new Intent(ListingDetailsActivity.this, ContractFormActivity.class);
        intent.putExtra("propertyId", property.getId());
        intent.putExtra(RENTER_SHARE, true);
        intent.putExtra("email", emailInvite);
        intent.putExtra("labels", labels);
        intent.putExtra("rooms", roomIds.size());
        intent.putExtra("roomIds", roomIds);
        startActivity(intent);
        finish();
    }

    /**
     * Marks the room at position in the list the adapter passes. A check reveals the dialog
     * button, and unchecking never hides it, so the button's own handler tests again for an empty
     * selection.
     */
    @Override
    public void onSelectionChanges(boolean isChecked, int position, ArrayList<RentDetails> roomDetails) {
        roomDetails.get(position).setSelected(isChecked);
        if (isChecked) {
            button.setVisibility(View.VISIBLE);
        }
    }
}

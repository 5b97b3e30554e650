/*
 * Builds a renter's property search and opens the results screen with it. The user picks a
 * university from backend suggestions, a city from place suggestions, or the device location.
 * Price range, property type, amenities and sort order are added to that choice. The pick
 * handlers, the place-details callback, the location callback and the radio-button handler each
 * write the shared fields selectedType, city, universityId, isSelected and latitude/longitude.
 * applyFilters reads them when search or apply is pressed, turns them into one query URL plus
 * extras, and starts RenterSearchResultsActivity. A query saved as JSON in RENTER_PREFS is
 * restored into the views on creation. Its amenity IDs are applied once the amenity list arrives
 * from the server.
 */
package com.privarix.lodggapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.elmargomez.typer.Typer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.adapters.renters.AmenitiesFilterAdapter;
import com.privarix.lodggapp.base.asynctasks.LocationAsync;
import com.privarix.lodggapp.base.interfaces.AsyncResponse;
import com.privarix.lodggapp.base.models.ReturnLocation;
import com.privarix.lodggapp.models.Amenity;
import com.privarix.lodggapp.models.PropertyQueryObject;
import com.privarix.lodggapp.models.University;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import io.intercom.android.sdk.Intercom;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for university suggestions (onItemClick), the amenity grid's
 * selection callback (onSelectionChanges) and the receiver of the location task's result
 * (processFinish).
 */
public class RenterSearchActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AmenitiesFilterAdapter.HandleAmenitySelection, AsyncResponse {

    /**
     * search is the city field, backed by place suggestions, and autoCompleteTextView is the
     * university field; addListenerOnRadioButton shows one and hides the other depending on the
     * checked mode.
     */
    private AutoCompleteTextView search, autoCompleteTextView;
    private Spinner spinner;
    private RadioButton radioButtonSchool, radioButtonCity, radioStudio, radioIndividual, radioApartment;
    /**
     * Universities from the last published filter; onItemClick reads it by list position, which
     * lines up because the adapter's name list is built from it in the same order.
     */
    private ArrayList<University> results;
    /**
     * Place suggestions from the last published filter, read by position in the city field's item
     * click handler, in the same order as the displayed descriptions.
     */
    private ArrayList<PlaceAutoComplete> places;
    /**
     * city holds a locality name with spaces, until applyFilters rewrites it with underscores for
     * the URL; the check in applyFilters turns underscores back into spaces before comparing it
     * with the typed text.
     */
    private String city, universityName;
    /**
     * selectedType picks the query URL: 0 university, 1 city picked from a suggestion or typed, 2
     * five characters typed without a pick, 4 device location. propertyType is 1 studio, 2 individual, 3
     * apartment, or 0 when none is chosen.
     */
    private int universityId, sortByPosition, selectedType, propertyType;
    /**
     * True once a suggestion has been picked; each filter run of either adapter sets it back to
     * false, so editing the text after a pick counts as unpicked input.
     */
    private boolean isSelected;
    /**
     * Request code of the location permission request; onRequestPermissionsResult handles it.
     */
    private static final int MY_ACCESS_FINE_LOCATION = 56;
    /**
     * Tapping this view switches to a location search: it requests or uses the fine location
     * permission and starts a location lookup.
     */
    private LinearLayout pointer;
    private AmenitiesFilterAdapter amenitiesGridAdapter;
    /**
     * The running location task, if any; getLocation cancels it before starting a new one.
     */
    private LocationAsync locationAsync;
    /**
     * Filled by processFinish or restored from the saved query, and used in the URL only for a
     * location search (selectedType 4).
     */
    private double latitude, longitude;
    /**
     * Amenity IDs from the saved query; setSelectedAmenities marks matching amenities once the
     * list has been fetched. Empty when there is no saved query.
     */
    private ArrayList<Integer> cachedAmenities;
    /**
     * The label arrays and the suffix arrays below are parallel: the label at index i is sent as
     * the suffix at index i. The five-entry arrays leave out the two distance sorts, so position 2
     * means "?distance=1" in the seven-entry array but "?available_from=2" in the five-entry one.
     */
    private static final String[] pathsWithDistance = {"Price (Low to High)", "Price (High to Low)", "Distance (Low to High)", "Distance (High to Low)", "Availability (Most Recent)", "Favourites (Low to High)", "Favourites (High to Low)"};
    private static final String[] paths = {"Price (Low to High)", "Price (High to Low)", "Availability (Most Recent)", "Favourites (Low to High)", "Favourites (High to Low)"};
    private static final String[] sortByValuesWithDistance = {"?price=1", "?price=2", "?distance=1", "?distance=2", "?available_from=2", "?favourites=1", "?favourites=2"};
    private static final String[] sortByValues = {"?price=1", "?price=2", "?available_from=2", "?favourites=1", "?favourites=2"};
    /**
     * Filled by the amenities request and handed to the grid adapter; applyFilters sorts it by id
     * in place, and onSelectionChanges addresses it by grid position.
     */
    private ArrayList<Amenity> amenities;
    private ArrayList<String> selectedAmenitiesImages;
    /**
     * Created lazily by showDialogue and reused for every later message.
     */
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private CrystalRangeSeekbar seekBarInteger;
    /**
     * seekBarMax starts at the bar's selected maximum and seekBarMin at 0; both change only when a
     * drag finishes or a saved query is restored.
     */
    private int seekBarMin, seekBarMax;
    private PropertyQueryObject propertyQueryObject;

    /**
     * Collections and the default city mode are set before any view or adapter uses them, because
     * the adapters and listeners below hold and read these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        amenities = new ArrayList<>();
        selectedAmenitiesImages = new ArrayList<>();
        sortByPosition = 0;
        isSelected = false;
        // City search is the default mode until a pick, a location result or a restored query
        // changes it.
        selectedType = 1;
        cachedAmenities = new ArrayList<>();
        // From Lollipop the status bar takes the renter colour; on older versions the window goes
        // fullscreen with no title bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = RenterSearchActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(this.getResources(), R.color.colorPrimaryRenter, null));
        } else {
            // hide status bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // requestWindowFeature has to run before setContentView, which is why this branch
            // comes first.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_renter_search);
        setupWindowAnimations();
        FontHelper.applyFont(this, findViewById(R.id.layout_renter_search), "Roboto_regular.ttf");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // An empty stored string means no search was saved, and the restore step is skipped.
        SharedPreferences preferences = getSharedPreferences("RENTER_PREFS", Context.MODE_PRIVATE);
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        String jstr = preferences.getString("query", "");
        if (!jstr.isEmpty()) {
            Gson gson = new Gson();
            propertyQueryObject = gson.fromJson(jstr, PropertyQueryObject.class);
        }
        spinner = (Spinner) findViewById(R.id.spinner1);
        search = (AutoCompleteTextView) findViewById(R.id.search);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        // Sets the field visibility and sort list for whichever search radio is checked at start;
        // it reads the checked button of the group, so one of them has to be checked by then.
        addListenerOnRadioButton();
        radioButtonSchool = (RadioButton) findViewById(R.id.radio_school);
        radioButtonCity = (RadioButton) findViewById(R.id.radio_city);
        // A click on either search radio reapplies the mode, which clears that mode's field and
        // swaps the sort list.
        radioButtonSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addListenerOnRadioButton();
            }
        });
        radioButtonCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addListenerOnRadioButton();
            }
        });

        pointer = (LinearLayout) findViewById(R.id.pointer);
        pointer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 5 means the city sort list is showing; it is replaced by the
                // seven-entry list so distance sorts can be chosen, and the selection goes back to
                // 0 because the positions change meaning.
                if (spinner.getCount() == 5) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(RenterSearchActivity.this, R.layout.spinner_item, pathsWithDistance);
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    spinner.setSelection(0);
                }
                // Without the permission it is requested, and the lookup starts from
                // onRequestPermissionsResult; with it, the lookup starts at once.
                if (ContextCompat.checkSelfPermission(RenterSearchActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // After a denial the system asks for a rationale, shown before the permission is
                    // requested again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(RenterSearchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Toast.makeText(RenterSearchActivity.this, "Location access is needed to search near you", Toast.LENGTH_LONG).show();
                    }
                    ActivityCompat.requestPermissions(RenterSearchActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_ACCESS_FINE_LOCATION);
                } else {
                    getLocation();
                }
            }
        });

        // Tapping the clear icon empties the field. Index 2 of getCompoundDrawables is the
        // right-hand drawable, and a release whose raw X falls within the icon's width from the
        // view's right edge counts as a tap on it; with a right edge of 1000 and a 48-pixel icon,
        // releases at X 952 or more clear the text and consume the event.
        autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (autoCompleteTextView.getRight() - autoCompleteTextView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        autoCompleteTextView.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
        // The same clear-icon handling for the city field.
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (search.getRight() - search.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        search.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
        // University suggestions; a pick goes to this activity's onItemClick.
        autoCompleteTextView.setAdapter(new UniversitesAutocompleteAdapter(this, R.layout.google_autocomplete_item, R.id.google_auto_item));
        autoCompleteTextView.setOnItemClickListener(this);
        search.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.google_autocomplete_item, R.id.google_auto_item));
        // A picked place only records its ID here; the city name is filled in later by the
        // asynchronous place-details response, so a search started before that response arrives
        // uses the earlier city value.
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isSelected = true;
                PlaceAutoComplete place = places.get(position);
                getPlaceInfo(place.getPlaceId());
                selectedType = 1;
                ViewUtils.hideKeyBoard(RenterSearchActivity.this);
            }
        });
        //Text view to show the Min value.
        final TextView textMin = (TextView) findViewById(R.id.textMin1);
        //Text view to show the Max value.
        final TextView textMax = (TextView) findViewById(R.id.textMax1);
        seekBarInteger = findViewById(R.id.seekbar);
        // Read here so the URL carries an upper price bound even when the user never drags the
        // bar.
        seekBarMax = seekBarInteger.getSelectedMaxValue().intValue();
        // Only the labels follow the drag; the stored bounds change in the final-value listener
        // below.
        seekBarInteger.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                //Update the textMin & TextMax when ever progress changed .

                textMin.setText("$ " + minValue);
                textMax.setText("$ " + maxValue);
            }
        });

        // The values kept here are what applyFilters puts into the URL and the extras.
        seekBarInteger.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                seekBarMin = minValue.intValue();
                seekBarMax = maxValue.intValue();
            }
        });
        recyclerView = findViewById(R.id.amenities_wrapper);
        amenitiesGridAdapter = new AmenitiesFilterAdapter(RenterSearchActivity.this, amenities);
        // Amenities are laid out in four columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(amenitiesGridAdapter);
        amenitiesGridAdapter.setHandleAmenitySelection(this);
        // Starts the amenity download; the selections from the saved query are applied when it
        // answers.
        getAmenitiesAndSetImageViews();

        // Only the position is kept; applyFilters maps it to a suffix through the array that
        // matches the list on show.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sortByPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.type_layout);
        radioStudio = (RadioButton) findViewById(R.id.studio_type);
        radioIndividual = (RadioButton) findViewById(R.id.individual_type);
        radioApartment = (RadioButton) findViewById(R.id.apartment_type);
        // Besides setting propertyType, every type label is greyed and then the checked one is
        // drawn in white.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.studio_type)
                    propertyType = 1;
                else if (checkedId == R.id.individual_type)
                    propertyType = 2;
                else if (checkedId == R.id.apartment_type)
                    propertyType = 3;
                radioStudio.setTextColor(ContextCompat.getColor(RenterSearchActivity.this, R.color.light_grey));
                radioIndividual.setTextColor(ContextCompat.getColor(RenterSearchActivity.this, R.color.light_grey));
                radioApartment.setTextColor(ContextCompat.getColor(RenterSearchActivity.this, R.color.light_grey));
                RadioButton radioButton = findViewById(checkedId);
                if (radioButton.isChecked()) {
                    radioButton.setTextColor(ContextCompat.getColor(RenterSearchActivity.this, R.color.white));
                }
            }
        });
        // Both buttons run the same search.
        Button searchButton = (Button) findViewById(R.id.search_button);
        Button applyButton = (Button) findViewById(R.id.apply_button);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        });
        // Runs after every view and listener is set up, because restoring checks radios, fills
        // fields, moves the range bar and the spinner.
        getDefaults();
        AppUtils.finishActivity(this);
    }

    /**
     * Validates the field of the current mode, settles selectedType and city for typed text,
     * gathers the selected amenities, builds the query URL for the mode and starts the results
     * screen with the URL and the search state as extras. Nothing happens when validation fails.
     */
    private void applyFilters() {
        if (checkValidation()) {
            // Text typed without picking a suggestion is sent with selectedType 2 when it is
            // exactly five characters long.
            if (!isSelected && search.getText().length() == 5) {
                {
                    try {
                        city = search.getText().toString();
                        selectedType = 2;
                    } catch (Exception e) {
                    }
                }
            } else if (!isSelected && radioButtonCity.isChecked() && selectedType != 4
                    && (city == null || !search.getText().toString().startsWith(city.replace("_", " ")))) {
                // Any other typed text that no longer names the city picked before is searched as
                // the city.
                city = search.getText().toString();
                selectedType = 1;
            }
            // Selected IDs are joined with a trailing comma, so IDs 3 and 7 give "3,7,", and no
            // selection gives an empty segment.
            StringBuilder selectedAmenityId = new StringBuilder();
            // Sorting by id keeps the ID list in ascending order whatever order the server sent.
            Collections.sort(amenities, new Comparator<Amenity>() {
                @Override
                public int compare(Amenity lhs, Amenity rhs) {
                    return Integer.valueOf(lhs.getId()).compareTo(rhs.getId());
                }
            });
            // A fresh list each time, so the extras hold only this search's selections.
            selectedAmenitiesImages = new ArrayList<>();
            ArrayList<Integer> selectedAmenities = new ArrayList<>();
            for (Amenity amenity : amenities) {
                if (amenity.isSelected()) {
                    selectedAmenityId.append(amenity.getId() + ",");
                    selectedAmenitiesImages.add(amenity.getHighlightImage());
                    selectedAmenities.add(amenity.getId());
                }
            }
            Intent intent = new Intent(RenterSearchActivity.this, RenterSearchResultsActivity.class);
            intent.putExtra("fromSearch", true);
            String url;
            String aptType = "&apt_type=";
            // University search: the path carries the university id, then max before min, then the
            // amenity IDs, with the suffix from the seven-entry array that school mode shows.
            if (selectedType == 0) {
                intent.putExtra("name", universityName);
                intent.putExtra("search", autoCompleteTextView.getText().toString());
                intent.putExtra("universityId", universityId);
                intent.putExtra("universitySearch", true);
                url = "https://rentals.example/app/get-properties-for-renter/" + universityId + "/" + seekBarMax + "/" + seekBarMin + "/" + selectedAmenityId.toString() + sortByValuesWithDistance[sortByPosition] + aptType + String.valueOf(propertyType);

            } else if (selectedType == 4) {
                if (city != null) {
                    city = city.replace(" ", "_");
                    intent.putExtra("name", city);
                    intent.putExtra("isLocationSearch", true);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    if (radioButtonSchool.isChecked())
                        intent.putExtra("search", autoCompleteTextView.getText().toString());
                    else
                        intent.putExtra("search", search.getText().toString());
                }
                url = "https://rentals.example/app/get-properties-for-renter-location/" + latitude + "/" + longitude + "/" + seekBarMax + "/" + seekBarMin + "/" + selectedAmenityId.toString() + sortByValuesWithDistance[sortByPosition] + aptType + String.valueOf(propertyType);
            } else {
                if (city != null) {
                    city = city.replace(" ", "_");
                    intent.putExtra("name", city);
                    intent.putExtra("search", search.getText().toString());
                }
                // Here selectedType (1 or 2) is part of the path. For example, San_Jose with range
                // 0 to 2000, no amenities, first sort and no type gives
                // ".../San_Jose/2000/0/1/?price=1&apt_type=0".
                // The suffix comes from the array that matches the labels the spinner shows; a tap on
                // the pointer leaves the seven-entry list in place.
                String[] sortValues = spinner.getCount() == paths.length ? sortByValues : sortByValuesWithDistance;
                url = "https://rentals.example/app/get-properties-for-renter-city/" + city + "/" + seekBarMax + "/" + seekBarMin + "/" + selectedType + "/" + selectedAmenityId.toString() + sortValues[sortByPosition] + aptType + String.valueOf(propertyType);
            }
            // The search state travels as extras as well as in the URL.
            intent.putStringArrayListExtra("amenities", selectedAmenitiesImages);
            intent.putIntegerArrayListExtra("selectedAmenity", selectedAmenities);
            intent.putExtra("min", seekBarMin);
            intent.putExtra("max", seekBarMax);
            intent.putExtra("sortByPosition", sortByPosition);
            intent.putExtra("type", propertyType);
            intent.putExtra("url", url);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Puts a saved search back into the screen: university mode fills the university field and id,
     * location mode restores the coordinates and city, and any other query becomes a city search.
     * Type, price range, sort position and amenity IDs are restored in every case. With no saved
     * query, nothing changes.
     */
    private void getDefaults() {
        SharedPreferences preferences = getSharedPreferences("RENTER_PREFS", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jstr = preferences.getString("query", "");
        if (!jstr.isEmpty()) {
            PropertyQueryObject propertyQueryObject = gson.fromJson(jstr, PropertyQueryObject.class);
            // The university flag is checked first, so a query with both flags set restores as a
            // university search.
            boolean isUniversitySearch = propertyQueryObject.isUniversitySearch();
            boolean isLocationSearch = propertyQueryObject.isLocationSearch();
            if (isUniversitySearch) {
                autoCompleteTextView.setText(propertyQueryObject.getSearchString());
                universityName = propertyQueryObject.getSearchString();
                universityId = propertyQueryObject.getUniversityId();
                selectedType = 0;
                radioButtonSchool.setChecked(true);
            } else if (isLocationSearch) {
                // The location mode checks neither radio and puts the saved text into the
                // university field.
                selectedType = 4;
                autoCompleteTextView.setText(propertyQueryObject.getSearchString());
                city = propertyQueryObject.getName();
                latitude = propertyQueryObject.getLatitude();
                longitude = propertyQueryObject.getLongitude();
            } else {
                // The mode switch clears the field and city, so text and city are set only after
                // it.
                radioButtonCity.setChecked(true);
                addListenerOnRadioButton();
                search.setText(propertyQueryObject.getSearchString());
                city = propertyQueryObject.getName();
            }
            // Type 0 checks no type radio.
            propertyType = propertyQueryObject.getPropertyType();
            if (propertyType == 1)
                radioStudio.setChecked(true);
            else if (propertyType == 2)
                radioIndividual.setChecked(true);
            else if (propertyType == 3)
                radioApartment.setChecked(true);
            seekBarMin = propertyQueryObject.getMin();
            seekBarMax = propertyQueryObject.getMax();
            // The thumbs and their labels show the restored range.
            seekBarInteger.setMinStartValue(seekBarMin).setMaxStartValue(seekBarMax).apply();
            sortByPosition = propertyQueryObject.getSortByPosition();
            // The saved position is read against whichever sort list is installed at this point.
            spinner.setSelection(sortByPosition);
            // Volley delivers the amenity response on the main thread, so it runs after onCreate
            // returns and sees these IDs.
            cachedAmenities = propertyQueryObject.getAmenity();
        }
    }

    /**
     * Requires non-blank text in the field of the checked mode and shows an error on that field if
     * it is blank; with neither radio checked it returns true.
     */
    private boolean checkValidation() {
        boolean value = true;
        if (radioButtonSchool.isChecked()) {
            if (autoCompleteTextView.getText().toString().trim().equals("")) {
                autoCompleteTextView.setError("This field is required");
                value = false;
            }
        } else if (radioButtonCity.isChecked()) {
            if (search.getText().toString().trim().equals("")) {
                search.setError("This field is required");
                value = false;
            }
        }
        return value;
    }

    /**
     * A university suggestion was picked: its id and name are kept and the search switches to
     * university mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        isSelected = true;
        universityId = results.get(position).getId();
        universityName = results.get(position).getName();
        selectedType = 0;
        ViewUtils.hideKeyBoard(this);
    }

    /**
     * Shows the progress dialog and starts a fresh location task with this activity as its static
     * delegate; the result arrives in processFinish, which dismisses the dialog. The task runs on
     * the thread-pool executor, so it does not wait behind other AsyncTasks on the default serial
     * executor.
     */
    private void getLocation() {
        showDialogue("Checking location settings!");
        if (locationAsync != null)
            locationAsync.cancel(true);
        locationAsync = null;
        if (locationAsync == null) {
            locationAsync = new LocationAsync(RenterSearchActivity.this);
            LocationAsync.delegate = RenterSearchActivity.this;
        }
        locationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A result with request code 67 and RESULT_OK drops the old task and starts the location
     * lookup again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 67 && resultCode == RESULT_OK) {
            if (locationAsync != null)
                locationAsync.cancel(true);
            locationAsync = null;
            getLocation();
        }
    }

    /**
     * Looks up a place by ID through the Places details service and takes its city from the
     * address components. Each component whose types include "locality" sets city, so the last
     * such component wins; components [{"long_name":"San Jose","types":["locality","political"]}]
     * give city "San Jose". If parsing fails, city keeps its earlier value; a network error shows
     * a toast.
     */
    public void getPlaceInfo(String placeId) {
        JsonObjectRequest placeDetailsRequest = new JsonObjectRequest("https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId + "&key=YOUR_API_KEY", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray components = response.getJSONObject("result").getJSONArray("address_components");
                            for (int i = 0; i < components.length(); i++) {
                                // Each component is reparsed from its string form into its own
                                // JSONObject before reading.
                                JSONObject component = new JSONObject(components.get(i).toString());
                                JSONArray types = component.getJSONArray("types");

                                for (int j = 0; j < types.length(); j++) {
                                    String type = (String) types.get(j);
                                    if ("locality".equals(type)) {
                                        city = component.getString("long_name");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(RenterSearchActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
        // 15-second socket timeout, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        placeDetailsRequest.setRetryPolicy(policy);
        placeDetailsRequest.setTag("LOCALITY");
        VolleySingleton.getInstance(this).addToRequestQueue(placeDetailsRequest);
    }

    /**
     * The grid reports its position; amenities is indexed directly with it.
     */
    @Override
    public void onSelectionChanges(boolean isSelected, int position) {
        amenities.get(position).setSelected(isSelected);
    }

    /**
     * Location result: city and coordinates are stored, the address goes into whichever field the
     * current mode shows, and the search becomes a location search.
     */
    @Override
    public void processFinish(ReturnLocation returnLocation) {
        city = returnLocation.getCity();
        latitude = returnLocation.getLocation().getLatitude();
        longitude = returnLocation.getLocation().getLongitude();
        if (radioButtonSchool.isChecked())
            autoCompleteTextView.setText(returnLocation.getAddress());
        else
            search.setText(returnLocation.getAddress());
        selectedType = 4;
        dismissDialogue();
    }

    /**
     * Fetches city suggestions, limited to US cities, with a blocking HTTP call, so it must run
     * off the main thread; the place adapter's filter calls it from its worker thread. The input
     * is URL-encoded as UTF-8 and the body is read in 1024-character chunks. A malformed URL or
     * I/O failure returns null. A JSON error returns null if "predictions" was not read, else the
     * entries parsed so far.
     */
    public static ArrayList placesAutocomplete(String input) {
        ArrayList<PlaceAutoComplete> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            String inputParameter = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL(VolleySingleton.rewriteUrl("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_API_KEY&components=country:US" + inputParameter + "&type=(cities)"));
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (
                MalformedURLException e) {
            // The early return runs the finally block first, so the connection is still closed.
            return resultList;
        } catch (
                IOException e) {
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<PlaceAutoComplete>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                PlaceAutoComplete temp = new PlaceAutoComplete();
                temp.setPlaceDesc(predsJsonArray.getJSONObject(i).getString("description"));
                temp.setPlaceId(predsJsonArray.getJSONObject(i).getString("place_id"));
                resultList.add(temp);
            }
        } catch (JSONException e) {
        }
        return resultList;
    }

    /**
     * Fetches universities matching the input with a blocking HTTP call made from the university
     * adapter's filter thread. Spaces become underscores in the path, so "San Jose State" requests
     * ".../get-universities/San_Jose_State". Failure handling is the same as placesAutocomplete:
     * null on connection errors, and on bad JSON null or the entries parsed so far.
     */
    public static ArrayList autocomplete(String input) {
        ArrayList<University> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder("https://rentals.example/app/get-universities/" + input.replace(" ", "_"));
            URL url = new URL(VolleySingleton.rewriteUrl(sb.toString()));
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (
                MalformedURLException e) {
            return resultList;
        } catch (
                IOException e) {
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray universityList = jsonObj.getJSONArray("universities");

            // Extract the universities from the results
            resultList = new ArrayList<University>(universityList.length());
            for (int i = 0; i < universityList.length(); i++) {
                University temp = new University();
                temp.setId(universityList.getJSONObject(i).getInt("id"));
                temp.setName(universityList.getJSONObject(i).getString("name"));
                resultList.add(temp);
            }
        } catch (JSONException e) {
        }
        return resultList;
    }

    /**
     * Downloads every amenity, parses each entry of "results" into an Amenity with Gson and
     * appends it to the list the grid shares, then marks the saved selections. On a request error
     * a toast is shown and the grid stays empty.
     */
    private void getAmenitiesAndSetImageViews() {
        JsonObjectRequest amenitiesRequest = new JsonObjectRequest("https://rentals.example/app/get-amenities/", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        Gson gson = new GsonBuilder().create();
                        try {
                            JSONArray response = urlResponse.getJSONArray("results");
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Amenity amenity = gson.fromJson(jsonObject.toString(), Amenity.class);
                                amenities.add(amenity);
                            }
                            // Runs after the whole list is parsed; a JSON error part-way leaves
                            // the entries added so far without the saved selections applied.
                            setSelectedAmenities(amenities);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Couldn't fetch amenities!", Toast.LENGTH_SHORT).show();
            }
        });
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        amenitiesRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(this).addToRequestQueue(amenitiesRequest);
    }

    /**
     * Marks each amenity whose id is among the saved IDs; contains compares the boxed id by value.
     * The adapter is given the list and redrawn inside the loop.
     */
    private void setSelectedAmenities(ArrayList<Amenity> amenities) {
        for (Amenity amenity : amenities) {
            if (cachedAmenities.contains(amenity.getId()))
                amenity.setSelected(true);
            amenitiesGridAdapter.setAmenities(amenities);
            amenitiesGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On Lollipop and later the activity slides out over one second when leaving.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setDuration(1000);
            getWindow().setExitTransition(slide);
        }
    }

    /**
     * Safe to call with no dialog or a hidden one; nothing happens then.
     */
    public void dismissDialogue() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so it stays until
     * dismissDialogue runs; if it is already showing, only the message changes.
     */
    public void showDialogue(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * A lookup dialog is taken down when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissDialogue();
    }

    /**
     * Sets up the screen for the checked search radio. School mode shows the cleared university
     * field and the seven-entry sort list. City mode shows the cleared city field and the
     * five-entry list, and resets the city state. The spinner goes back to position 0 in both
     * cases, since positions differ between the lists. A checked button is required, as its id
     * drives the switch.
     */
    public void addListenerOnRadioButton() {
        RadioGroup radioSearchGroup = (RadioGroup) findViewById(R.id.searchRadioGroup);

        int selectedId = radioSearchGroup.getCheckedRadioButtonId();

        RadioButton radioButton = (RadioButton) findViewById(selectedId);

        switch (radioButton.getId()) {
            case R.id.radio_school:
                autoCompleteTextView.setVisibility(View.VISIBLE);
                autoCompleteTextView.setText("");
                search.setVisibility(View.GONE);
                ArrayAdapter<String> adapterWithDistance = new ArrayAdapter<String>(this, R.layout.spinner_item, pathsWithDistance);
                adapterWithDistance.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spinner.setAdapter(adapterWithDistance);
                spinner.setSelection(0);
                break;
            case R.id.radio_city:
                autoCompleteTextView.setVisibility(View.GONE);
                search.setText("");
                // The cleared field drops any earlier university, location or city.
                selectedType = 1;
                city = null;
                search.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, paths);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setSelection(0);
                break;
        }
    }

    /**
     * Answers the location request: each granted entry starts a lookup, a SecurityException from
     * it is swallowed, and a denial does nothing. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_ACCESS_FINE_LOCATION: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            getLocation();
                        } catch (SecurityException e) {
                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Suggestion adapter for the university field. Its entries come from resultList, not the
     * ArrayAdapter's own storage. Its filter runs the backend lookup on the Filter's worker thread
     * and hands the list to publishResults on the main thread.
     */
    class UniversitesAutocompleteAdapter extends ArrayAdapter implements Filterable {
        /**
         * University names, in the same order as the activity's results list.
         */
        private ArrayList<String> resultList;
        private Context context;
        private int textViewResourceId, layoutreourceId;

        public UniversitesAutocompleteAdapter(Context context, int layoutreourceId, int textViewResourceId) {
            super(context, layoutreourceId, textViewResourceId);
            this.layoutreourceId = layoutreourceId;
            this.context = context;
            this.textViewResourceId = textViewResourceId;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public String getItem(int index) {
            return resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        ArrayList<University> universities = autocomplete(constraint.toString());
                        // A new lookup means the text changed, so any earlier pick no longer
                        // applies.
                        isSelected = false;
                        // Assign the data to the FilterResults; a failed lookup leaves it empty
                        if (universities != null) {
                            filterResults.values = universities;
                            filterResults.count = universities.size();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    // Shows the new list when it has entries. Otherwise the old list is
                    // invalidated. The lists are swapped here, on the main thread that reads them.
                    if (filterResults != null && filterResults.count > 0) {
                        results = (ArrayList<University>) filterResults.values;
                        resultList = new ArrayList<>(results.size());
                        for (University temp : results)
                            resultList.add(temp.getName());
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        /**
         * Reuses a recycled row when given one, otherwise inflates the row layout; the font and
         * text are set on every bind.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = ((RenterSearchActivity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutreourceId, parent, false);
            }
            Typeface font = Typer.set(context).getFont(("Roboto-Regular.ttf"));
            TextView textView = (TextView) convertView.findViewById(textViewResourceId);
            textView.setTypeface(font);
            textView.setText(getItem(position));
            return convertView;
        }
    }

    /**
     * Suggestion adapter for the city field. It works like the university adapter but calls
     * placesAutocomplete and fills the activity's places list, showing each place's description.
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
        /**
         * Place descriptions, in the same order as the activity's places list.
         */
        private ArrayList<String> resultList;
        private Context context;
        private int layoutreourceId, textViewResourceId;

        public GooglePlacesAutocompleteAdapter(Context context, int layoutreourceId, int textViewResourceId) {
            super(context, layoutreourceId, textViewResourceId);
            this.layoutreourceId = layoutreourceId;
            this.context = context;
            this.textViewResourceId = textViewResourceId;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public String getItem(int index) {
            return resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        ArrayList<PlaceAutoComplete> found = placesAutocomplete(constraint.toString());
                        // New text invalidates any place picked earlier.
                        isSelected = false;
                        // Assign the data to the FilterResults; a failed lookup leaves it empty
                        if (found != null) {
                            filterResults.values = found;
                            filterResults.count = found.size();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A non-empty result replaces places and the shown descriptions on the main
                    // thread; otherwise the old list is invalidated.
                    if (results != null && results.count > 0) {
                        places = (ArrayList<PlaceAutoComplete>) results.values;
                        resultList = new ArrayList<>(places.size());
                        for (PlaceAutoComplete temp : places)
                            resultList.add(temp.getPlaceDesc());
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        /**
         * Same row binding as the university adapter.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = ((RenterSearchActivity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutreourceId, parent, false);
            }
            Typeface font = Typer.set(context).getFont(("Roboto-Regular.ttf"));
            TextView textView = (TextView) convertView.findViewById(textViewResourceId);
            textView.setTypeface(font);
            textView.setText(getItem(position));
            return convertView;
        }
    }
}

/*
 * Edits the overview of one property: its type, total and available bedrooms, bathrooms, area,
 * rent, availability date and description, plus an apartment number when the host activity is in
 * unit mode. The caller must pass the property through setProperty before the view is created.
 * getDefaults copies the property's values into fields, and the summary rows show those fields.
 * Tapping a row opens a matching editor panel in one of two containers, and each edit re-runs
 * checkAllComplete, which shows or hides Go and reports step 1 to the activity. Go writes the
 * fields back through getProperty and hands the property to the next step.
 */
package com.privarix.lodggapp.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.AppPreferences;
import com.privarix.lodggapp.HadleNextFragment;
import com.privarix.lodggapp.HandleIndividualRoomSelection;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.adapters.owners.IndividualRoomPriceAdapter;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.models.Unit;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements HandleIndividualRoomSelection so that the per-room price adapter can report each
 * room's rent or label edit through onInputChanges.
 */
public class OverviewFragment extends Fragment implements HandleIndividualRoomSelection{
    private RelativeLayout typeLayout;
    private RelativeLayout bedsLayout;
    private RelativeLayout bathLayout;
    private RelativeLayout areaLayout;
    private RelativeLayout rentLayout;
    private RelativeLayout availabilityLayout;
    private TextView bedNo;
    private TextView bathNo;
    private TextView rentTxt;
    private TextView areaTxt;
    private ImageView typelogo;
    private ImageView bathlogo;
    private ImageView bedslogo;
    private ImageView renticon;
    private TextView typeText;
    private TextView bathClick;
    private TextView areaClick;
    private Button go;
    private EditText description;
    private EditText propertyRent;
    private ImageView availabilityLogo;
    private TextView availabilityText;
    private TextView availabilityClick;

    private EditText aptNumber;

    /**
     * Records which editor panel is open: -1 for none, 0 type, 1 beds, 2 baths, 3 rent, 4 area.
     * Tapping the row of the open panel a second time closes it and resets this to -1.
     */
    private int openLayoutIndex = -1;

    /**
     * Holds the type, beds and bath panels, while container2 holds the area and rent panels. Every
     * panel opener clears both containers first, so only one panel shows at a time.
     */
    private LinearLayout conatiner;
    private LinearLayout container2;

    /**
     * The bed and bath counts range from 1 to 4 when chosen in the panels. A value of 0 means the
     * count is not set yet, and checkAllComplete then keeps Go hidden.
     */
    private int beds = 0;
    private int baths;
    /**
     * The count of free bedrooms. getDefaults derives it as beds minus the current occupancy, and
     * getProperty turns it back into an occupancy.
     */
    private int availableBedrooms;
    /**
     * Holds the street with any saved ", Apt <n>" suffix removed, and always ends in ", Apt " so
     * that Go can append the typed apartment number.
     */
    private String street;
    /**
     * Holds a "yyyy-MM-dd" date when the picker sets it. When it comes from the property, it holds
     * whatever format the property stored.
     */
    private String availability;
    private TextView bedClick;
    private TextView typeClick;
    private TextView rentClick;
    private TextView bedsAvailable;
    /**
     * Mirrors the last completeness check, which is the same condition that makes Go visible.
     */
    public boolean canMove = false;

    /**
     * The per-room rent shown in the summary. In even-split mode it is totalRent divided by beds,
     * rounded, and getProperty copies it into every room entry.
     */
    private int rent;
    /**
     * The whole-property rent. It is typed into the rent panel or summed from the saved room
     * entries in getDefaults.
     */
    private int totalRent = 0;
    private RadioButton evenSplitRadio;
    private RadioButton perRoomRadio;
    private EditText evenSplitRentText;
    private EditText max;
    /**
     * One rent entry per bedroom. It is grown or trimmed whenever beds changes, and the per-room
     * adapter shares this same list.
     */
    private ArrayList<RentDetails> rentDetails = new ArrayList<>();

    private String descriptionString;
    private int area;
    private int seekBarValue;
    /**
     * 1 means studio, 2 individual house and 3 apartment, following the labels this class sets. In
     * unit mode the value is forced to 3.
     */
    private int propertyType;
    /**
     * True for an even rent split and false for per-room prices. The value is read per property id
     * in getDefaults and saved again in onPause.
     */
    private boolean evenRadio = true;
    private Context context;
    private Property property;
    private Typeface fontLight;

    private Typeface fontMedium;
    private Typeface fontBlack;

    private Typeface fontItalic;

    private HadleNextFragment hadleNextFragment;



    private  ImageView areaLogo;
    private String apartment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // Fonts are loaded before the views are found because several labels get a typeface as
         // they are looked up. findViews must run before getDefaults, since getDefaults fills
         // views and toggles Go.
         View v = inflater.inflate(R.layout.overview_fragment, container, false);

        // setSoftInputMode replaces the whole mode value, so after the second call the window
        // holds only the adjust-pan setting.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Applies the regular face to the whole layout first. The click hint labels below then
        // switch to the light face.
        FontHelper.applyFont(getContext(), v.findViewById(R.id.overview_layout), "Roboto_regular.ttf");

        fontLight = Typer.set(getContext()).getFont("Roboto-Light.ttf");
        fontMedium = Typer.set(getContext()).getFont("Roboto-Medium.ttf");
        fontBlack = Typer.set(getContext()).getFont("Roboto-Black.ttf");

        fontItalic = Typer.set(getContext()).getFont("Roboto-LightItalic.ttf");

        bathNo = (TextView)v.findViewById(R.id.bathText);
      bathClick = (TextView)v.findViewById(R.id.bathClick);
      bathClick.setTypeface(fontLight);
      typeClick = (TextView)v.findViewById(R.id.typeClick);
      typeClick.setTypeface(fontLight);
      typeText = (TextView)v.findViewById(R.id.typeText);
      typelogo = (ImageView)v.findViewById(R.id.typelogo);
        bedslogo = (ImageView)v.findViewById(R.id.bedslogo);
        bedNo = (TextView)v.findViewById(R.id.bedsText);
        bedsAvailable = (TextView)v.findViewById(R.id.bedAvailable);
        areaTxt = (TextView)v.findViewById(R.id.areaText);
        bathlogo = (ImageView)v.findViewById(R.id.bathlogo);
        bedClick = (TextView)v.findViewById(R.id.bedClick);
        bedClick.setTypeface(fontLight);
      renticon = (ImageView)v.findViewById(R.id.renticon);
      rentClick = (TextView)v.findViewById(R.id.rentClick);
      rentClick.setTypeface(fontLight);
      rentTxt = (TextView)v.findViewById(R.id.rentText);
      description = (EditText)v.findViewById(R.id.description);
      areaClick = (TextView)v.findViewById(R.id.areaClick);
      areaClick.setTypeface(fontLight);
      areaLogo = (ImageView)v.findViewById(R.id.arealogo);
        availabilityLogo = (ImageView)v.findViewById(R.id.availabilitylogo);
        availabilityText = (TextView)v.findViewById(R.id.availabilityText);
        availabilityClick = (TextView)v.findViewById(R.id.availabilityClick);
        availabilityClick.setTypeface(fontLight);

      // Attaches the click and text listeners. The description watcher is therefore already active
      // when getDefaults fills the description, and that setText runs checkAllComplete.
      findViews(v);
      getDefaults();

        // The host is cast to OverviewActivity here and in several other places, so this fragment
        // can only live in that activity. Unit mode adds the unit card and the apartment field.
        if(((OverviewActivity)getActivity()).isFromUnitMultiple()) {
            showUnitLayout(v);
        }

        return v;
    }

    /**
     * Loads the property's values into fields, shows them and runs the first completeness check.
     * property must already be set, since every read below dereferences it without a null check.
     */
    private void getDefaults() {
        // The saved rent-split choice is keyed by the property id as a string. If the id has no
        // entry, evenRadio keeps its default of true.
        HashMap<String, Boolean> preference = AppPreferences.getCachedRentTypeRequests( getContext() );

        if (preference.containsKey(String.valueOf(property.getId()))){
            evenRadio = preference.get(String.valueOf(property.getId()));
        }

        beds = property.getBedRooms();

        // If reading the bathroom count throws, for example on a null value, baths stays 0 and the
        // row shows its layout default.
        try {
            baths = property.getBathrooms().intValue();
        }catch (Exception e){

        }

        try {
            // Example: 3 bedrooms with 1 occupied gives 2 available. If the occupancy read throws,
            // availableBedrooms stays 0.
            int occupancy = property.getCurrentOccupancy();
            availableBedrooms =  beds - occupancy;
        }catch (Exception e ){

        }

        try {
            // If the cast or any later step in this block throws, the catch swallows it and the
            // list keeps whatever value it last held.
            rentDetails =  (ArrayList<RentDetails>) property.getRentDetails();

            // A missing list becomes an empty one, so that the padding step further down can fill
            // it.
            if( rentDetails == null ){
                for (int i = 0; i <= beds; i++){
                    rentDetails = new ArrayList<>();
                }
            }

            if (rentDetails != null) {
                // After this loop, rent holds the last entry's rent and totalRent holds the sum of
                // all entries. For example, entries of 500, 600 and 700 give rent 700 and
                // totalRent 1800.
                totalRent = 0;
                for (RentDetails rentDetail : rentDetails) {
                    rent = rentDetail.getRent();
                    totalRent += rentDetail.getRent();
                }
            }



        } catch (Exception e){

        }

        descriptionString = property.getDescription();
        area = property.getArea();

        propertyType = property.getType();

        availability = property.getAvailability();

        // The apartment number is appended to this prefix when Go is pressed in unit mode, so
        // "Street" plus "12" becomes "Street, Apt 12". A street that an earlier Go already joined
        // with the saved apartment number is taken back to "Street" first.
        street = property.getStreet();
        // Example: street "Main St, Apt 12" with apartment "12" has joined equal to ", Apt 12".
        // The suffix is cut to "Main St", and the next line gives "Main St, Apt ".
        String joined = ", Apt " + property.getApartment();
        // A null street throws here. The null check on the apartment only keeps the literal ", Apt
        // null" from being matched.
        if (property.getApartment() != null && street.endsWith(joined))
            street = street.substring(0, street.length() - joined.length());
        street = street + ", Apt ";
        apartment = property.getApartment();
        // bindData runs before the padding below because it only reads the scalar fields and never
        // the rent list.
        bindData();

        // Make sure there is one rent entry per bedroom
        if (beds != 0) {
            // Grows the list but never shrinks it. Example: beds 3 with 1 saved entry adds 2 blank
            // entries, while 5 saved entries stay 5.
            int rentDetailsSize = rentDetails.size();
            if (rentDetailsSize < beds) {
                for (int j = 0; j < beds - rentDetailsSize; j++) {
                    RentDetails rentDetail = new RentDetails();
                    rentDetails.add(rentDetail);
                }
            }
        }

        // Uses the same test as checkAllComplete and only shows Go early. The call below repeats
        // the test, may hide Go again and also reports the result to the activity.
        if (beds != 0 && baths != 0 && availableBedrooms != 0 && rent != 0 && area != 0 && propertyType != 0 && descriptionString != null && !descriptionString.isEmpty() && availability != null && !availability.isEmpty()) {
            canMove = true;
               go.setVisibility(View.VISIBLE);

        }

        checkAllComplete();
    }

    /**
     * Complete means that all of beds, baths, availableBedrooms, rent, area and propertyType are
     * non-zero and that the description and availability are non-empty. The result sets canMove
     * and Go's visibility, and it marks step 1 done or not done on the activity. Every editor
     * calls this after changing a field.
     */
    private void  checkAllComplete(){
        OverviewActivity overviewActivity = (OverviewActivity)getActivity();
        if ( beds != 0 && baths != 0 && availableBedrooms != 0 && rent != 0 && area != 0 && propertyType != 0 && descriptionString != null && !descriptionString.isEmpty() && availability != null && !availability.isEmpty()) {
            canMove = true;
            go.setVisibility(View.VISIBLE);
            overviewActivity.setCompleted(1, true);

        } else {
            canMove = false;
            go.setVisibility(View.GONE);
            overviewActivity.setCompleted(1, false);

        }
    }

    /**
     * Only values 1 to 4 change the row, and 4 is labelled "3+ Beds". A value of 0 leaves the
     * layout's default text.
     */
    private void loadbeds() {

        if (beds == 1){
            bedNo.setText("1 Bed");
            bedClick.setText("Click to edit");
        }else if (beds == 2){
            bedNo.setText("2 Beds");
            bedClick.setText("Click to edit");
        }

        if (beds == 3){
            bedNo.setText("3 Beds");
            bedClick.setText("Click to edit");
        }

        if (beds == 4){
            bedNo.setText("3+ Beds");
            bedClick.setText("Click to edit");
        }
    }
    /**
     * Only values 1 to 4 change the row. Any other value leaves the layout's default text.
     */
    private void loadBaths() {

        if (baths == 1){
            bathNo.setText("1 Bath");
            bathClick.setText("Click to edit");
        }else if (baths == 2){
            bathNo.setText("2 Baths");
            bathClick.setText("Click to edit");
        }

        if (baths == 3){
            bathNo.setText("3 Baths");
            bathClick.setText("Click to edit");
        }

        if (baths == 4){
            bathNo.setText("4 Baths");
            bathClick.setText("Click to edit");

        }
    }
    /**
     * In unit mode the type is forced to apartment without changing the labels here;
     * showUnitLayout sets the hint text instead. This keeps propertyType non-zero for the
     * completeness check.
     */
    private void loadType() {

        if (((OverviewActivity)getActivity()).isFromUnitMultiple()) {
            propertyType = 3;
        }else if (propertyType == 1){
            typeText.setText("Studio");
            typeClick.setText("Click to edit");
        }else if (propertyType == 2){
            typeText.setText("Individual House");
            typeClick.setText("Click to edit");
        }
        else if (propertyType == 3){
            typeText.setText("Apartment");
            typeClick.setText("Click to edit");
        }
    }

    /**
     * Writes only the values that are set, that is non-zero or non-null, into the summary rows.
     * Unset rows keep their layout defaults.
     */
    private void bindData() {

        loadbeds();
        loadBaths();
        loadType();

         // The available count is hidden in the layout until it has a value.
         if (availableBedrooms!=0){
             bedsAvailable.setVisibility(View.VISIBLE);
             bedsAvailable.setText(availableBedrooms+" Available");
         }

         if (rent!=0){
             rentTxt.setText("$"+rent+ "/Mo");
             rentClick.setText("Click to edit");
         }

         if (area!=0){
             areaTxt.setText(area+"Sq ft");
             areaClick.setText("Click to edit");
         }

         if (descriptionString != null){
             description.setText(descriptionString);
         }

         if (availability!=null){
             // The stored date string goes through AppUtils.dateMonthChangeFormat for display, so
             // it has to be in the format that helper expects.
             availabilityText.setText(AppUtils.dateMonthChangeFormat(availability));
             availabilityClick.setText("Click to edit");
         }

    }

    /**
     * Looks up the row layouts and both panel containers, then attaches the listeners. Each row
     * click resets the row icons, marks its own icon as selected and toggles its panel.
     */
    private void findViews(View v) {

        typeLayout = (RelativeLayout)v.findViewById(R.id.type_layout);
        bedsLayout = (RelativeLayout)v.findViewById(R.id.bed_layout);
        bathLayout = (RelativeLayout)v.findViewById(R.id.bath_layout);
        areaLayout = (RelativeLayout)v.findViewById(R.id.area_layout);
        rentLayout = (RelativeLayout)v.findViewById(R.id.rent_layout);
        availabilityLayout = (RelativeLayout)v.findViewById(R.id.availability_layout);
        conatiner = (LinearLayout)v.findViewById(R.id.container);
        container2 = (LinearLayout)v.findViewById(R.id.container2);

        go = (Button) v.findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: 2 bedrooms with 3 marked available shows the toast and goes no further.
                if (beds<availableBedrooms){
                    Toast.makeText(getContext(), "Available bedrooms cannot be more than the total bedrooms", Toast.LENGTH_SHORT).show();
                }else {

                    // Appends the typed number to the prepared street, so "Main St, Apt " plus
                    // "4B" gives "Main St, Apt 4B". An empty field leaves the stored street as it
                    // was.
                    if (( ( OverviewActivity) getActivity() ).isFromUnitMultiple()) {
                        String aptNo = aptNumber.getText().toString();
                        if (!aptNo.isEmpty()) {
                            property.setStreet(street + aptNo);
                        }
                    }

                    // getProperty writes every field back into the property. It returns null only
                    // when setProperty was never called, and in that case nothing moves. 2 is
                    // passed to hadleNextFragment.moveToNext as the step argument, and
                    // hadleNextFragment must be set by then.
                    if (getProperty() != null) {
                        hadleNextFragment.moveToNext(getProperty(), 2);
                    }
                }

            }
        });

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In unit mode the type is fixed to apartment, so the type row does nothing.
                if (!((OverviewActivity)getActivity()).isFromUnitMultiple()) {
                    typelogo.setImageResource(R.drawable.property_type_selecteddd);
                    bathlogo.setImageResource(R.drawable.bath);
                    areaLogo.setImageResource(R.drawable.area);
                    bedslogo.setImageResource(R.drawable.beds);
                    renticon.setImageResource(R.drawable.dollar);

                    showTypesLayout();
                }
            }
        });

        bedsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typelogo.setImageResource(R.drawable.page_1);
                bedslogo.setImageResource(R.drawable.bed_selected);
                bathlogo.setImageResource(R.drawable.bath);
                areaLogo.setImageResource(R.drawable.area);
                renticon.setImageResource(R.drawable.dollar);
                showBedsLayout();
            }
        });

        bathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                typelogo.setImageResource(R.drawable.page_1);
                bedslogo.setImageResource(R.drawable.beds);
                bathlogo.setImageResource(R.drawable.baths_selected);
                areaLogo.setImageResource(R.drawable.area);
                renticon.setImageResource(R.drawable.dollar);
                showBathLayout();
            }
        });

        rentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                typelogo.setImageResource(R.drawable.page_1);
                renticon.setImageResource(R.drawable.dollar_normal);
                bathlogo.setImageResource(R.drawable.bath);
                areaLogo.setImageResource(R.drawable.area);
                bedslogo.setImageResource(R.drawable.beds);
                showRentLayout();
            }
        });

        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typelogo.setImageResource(R.drawable.page_1);
                bedslogo.setImageResource(R.drawable.beds);
                bathlogo.setImageResource(R.drawable.bath);
                areaLogo.setImageResource(R.drawable.area_selected);
                renticon.setImageResource(R.drawable.dollar);
                showAreaLayout();
            }
        });

        // The current time is used both as the picker's first date and as its minimum. The dialog
        // is built once here and reused on every tap of the availability row.
        final Calendar c = Calendar.getInstance();

        final DatePickerDialog pickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // The five-argument set zeroes the hour and minute but keeps the current seconds.
                // Only the date part is formatted afterwards, so the seconds have no effect.
                cal.set(year, monthOfYear, dayOfMonth, 0,0);
                Date date = cal.getTime();
                // Produces the "yyyy-MM-dd" form stored in availability, for example 2024 and
                // month index 2 and day 5 give "2024-03-05". Calendar months start at 0.
                DateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                availability = ft.format(date);
                availabilityText.setText(AppUtils.dateMonthChangeFormat(availability));
                availabilityClick.setText("Click to edit");

                checkAllComplete();

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Days before today are disabled in the picker.
        pickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());

        // Unlike the other rows, this one opens a dialog rather than a panel in a container.
        availabilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typelogo.setImageResource(R.drawable.page_1);
                bedslogo.setImageResource(R.drawable.beds);
                bathlogo.setImageResource(R.drawable.bath);
                areaLogo.setImageResource(R.drawable.area);
                renticon.setImageResource(R.drawable.dollar);
                showAvailabilityLayout(pickerDialog);
            }
        });

        // onTextChanged keeps descriptionString in step with the field, and afterTextChanged then
        // re-runs the completeness check with it.
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                descriptionString = charSequence.toString();

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkAllComplete();

            }
        });
    }

    /**
     * Reveals the unit card and the apartment field, filled from the activity's unit and index. It
     * must run after findViews, because it writes typeClick, and it sets aptNumber, which Go reads
     * in unit mode.
     */
    private void showUnitLayout(View v) {

        RelativeLayout unitLayout = (RelativeLayout)v.findViewById(R.id.unit_layout);
        unitLayout.setVisibility(View.VISIBLE);
        FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout1);
        frameLayout.setVisibility(View.VISIBLE);

        Unit unit = ((OverviewActivity)getActivity()).getUnit();
        int index = ((OverviewActivity)getActivity()).getIndex();

        ImageView picture = (ImageView)v.findViewById(R.id.floorplan_pic);
        TextView name = (TextView) v.findViewById(R.id.unit_name);
        aptNumber = (EditText) v.findViewById(R.id.apt_number);

        // Cycles through four floor-plan images by index. For example, index 5 gives 5 % 4 = 1 and
        // shows blueprint_1. A negative index yields a negative remainder, so no image is set.
        int mod = index % 4;
        if (mod == 0){
            picture.setImageResource(R.drawable.blueprint);
        }else if(mod == 1){
            picture.setImageResource(R.drawable.blueprint_1);

        }else if (mod==2){
            picture.setImageResource(R.drawable.blueprint_2);

        }else if (mod==3){
            picture.setImageResource(R.drawable.blueprint_blue);

        }
        name.setText(unit.getName());

        // The text is set before the watcher is added, so filling the field here does not trigger
        // it.
        if (property.getApartment() != null){
            aptNumber.setText(property.getApartment());
        }

        typeClick.setText("Apartment");

        aptNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text is ignored, so clearing the field keeps the last non-empty apartment
                // that getProperty saves.
                if (!charSequence.toString().isEmpty()){
                    apartment = charSequence.toString();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                checkAllComplete();
            }
        });
    }

    /**
     * Toggles the type panel in conatiner. Opening it clears both containers, inflates the radio
     * list and preselects the current type. Opening it a second time closes it.
     */
    private void showTypesLayout() {

        if (openLayoutIndex != 0){


            openLayoutIndex = 0;

            try {
                conatiner.removeAllViews();
                container2.removeAllViews();
            } catch (Exception e){

            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflating against conatiner without attaching gives the view layout params from that
            // parent. addView below then attaches it.
            View dialog = inflater.inflate(R.layout.property_type_selection_layout, conatiner, false);

            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.type_dialog), "Roboto_regular.ttf");

            ViewGroup.LayoutParams dialogParams = dialog.getLayoutParams();
            dialog.setLayoutParams(dialogParams);
            conatiner.addView(dialog);

            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(fontMedium);
            RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.type_radio);
            final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.studio_type);
            final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.individual_type);
            final RadioButton radio3 = (RadioButton) dialog.findViewById(R.id.apartment_type);

            // The preselection happens before the change listener is attached, so no callback
            // fires for it. The checked option is drawn in white.
            if (propertyType == 1){
                typeText.setText("Studio");
                typeClick.setText("Click to edit");
                radio1.setChecked(true);
                radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            }else if (propertyType == 2){
                typeText.setText("Individual House");
                typeClick.setText("Click to edit");
                radio2.setChecked(true);
                radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            else if (propertyType == 3){
                typeText.setText("Apartment");
                typeClick.setText("Click to edit");
                radio3.setChecked(true);
                radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {

                    // Each choice stores the type code, updates the summary and re-checks
                    // completeness. All options are then greyed and only the checked one is drawn
                    // in white.
                    if (checkedId == R.id.studio_type ){
                        propertyType = 1;
                        typeText.setText("Studio");
                        typeClick.setText("Click to edit");
                    } else if (checkedId== R.id.individual_type){
                        propertyType = 2;
                        typeText.setText("Individual House");
                        typeClick.setText("Click to edit");
                    } else if (checkedId==R.id.apartment_type){
                        propertyType = 3;
                        typeText.setText("Apartment");
                        typeClick.setText("Click to edit");
                    }
                    checkAllComplete();
                    radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));

                    RadioButton checkedRadioButton = (RadioButton) dialog.findViewById(checkedId);
                    if (checkedRadioButton.isChecked()){
                        checkedRadioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    }


                }
            });
        } else {
            // Closing clears only conatiner, which is the one this panel uses, and restores the
            // plain type icon.
            typelogo.setImageResource(R.drawable.page_1);
            conatiner.removeAllViews();
            openLayoutIndex = -1;
        }
    }

    /**
     * Toggles the beds panel in conatiner. The panel holds two radio groups, bed_radio for total
     * bedrooms and bed_radio1 for available bedrooms, and each is preselected from the current
     * value.
     */
    private void showBedsLayout() {

        if (openLayoutIndex != 1){

            openLayoutIndex = 1;

            try {
                conatiner.removeAllViews();
                container2.removeAllViews();
            } catch (Exception e){

            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialog = inflater.inflate(R.layout.bed_selection_layout, conatiner, false);
            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.bed_dialog), "Roboto_regular.ttf");
            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(fontMedium);
            TextView title1 = (TextView) dialog.findViewById(R.id.title1);
            title.setTypeface(fontMedium);
            ViewGroup.LayoutParams dialogParams = dialog.getLayoutParams();
            dialog.setLayoutParams(dialogParams);
            conatiner.addView(dialog);

            RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.bed_radio);
            final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
            final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);
            final RadioButton radio3 = (RadioButton) dialog.findViewById(R.id.radio3);
            final RadioButton radio4 = (RadioButton) dialog.findViewById(R.id.radio4);
            // Only values 1 to 4 preselect a button, and these calls run before the listeners are
            // attached.
            if (beds ==1 ){
                bedNo.setText("1 Bed");
                bedClick.setText("Click to edit");
                radio1.setChecked(true);
                radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }else if (beds ==2){
                bedNo.setText("2 Beds");
                bedClick.setText("Click to edit");
                radio2.setChecked(true);
                radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (beds ==3){
                bedNo.setText("3 Beds");
                bedClick.setText("Click to edit");
                radio3.setChecked(true);
                radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (beds ==4){
                bedNo.setText("3+ Beds");
                bedClick.setText("Click to edit");
                radio4.setChecked(true);
                radio4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    if (checkedId == R.id.radio1 ){
                        beds = 1;
                        bedNo.setText("1 Bed");
                        bedClick.setText("Click to edit");
                    } else if (checkedId==R.id.radio2){
                        beds = 2;
                        bedNo.setText("2 Beds");
                        bedClick.setText("Click to edit");
                    }
                    else if (checkedId==R.id.radio3){
                        beds = 3;
                        bedNo.setText("3 Beds");
                        bedClick.setText("Click to edit");
                    } else if (checkedId==R.id.radio4){
                        beds = 4;
                        bedNo.setText("4 Beds");
                        bedClick.setText("Click to edit");
                    }

                    // Grow or shrink the rent entries to match the bedroom count
                    int rentDetailsSize = rentDetails.size();
                    if (rentDetailsSize < beds){
                        for(int j = 0; j< beds - rentDetailsSize;j++ ){
                            RentDetails rentDetail = new RentDetails();
                            rentDetails.add(rentDetail);
                        }
                    }

                    if (rentDetailsSize > beds){
                        for (int j = beds; j <rentDetailsSize; j++){
                            rentDetails.remove(rentDetails.size()-1);
                        }
                    }

                    // Re-splits a known total over the new count. Example: totalRent 1800 and beds
                    // 4 give Math.round(450.0) = 450. With no total, rent is left as it was.
                    if (totalRent != 0){
                        rent = Math.round((float)totalRent/beds) ;
                        rentTxt.setText("$" + String.valueOf(rent)+"/room");

                    }

                    checkAllComplete();
                    radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio4.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));

                    RadioButton checkedRadioButton = (RadioButton) dialog.findViewById(checkedId);
                    if (checkedRadioButton.isChecked()){
                        checkedRadioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    }

                }
            });

            RadioGroup radioGroup1 = (RadioGroup) dialog.findViewById(R.id.bed_radio1);
            final RadioButton radio11 = (RadioButton) dialog.findViewById(R.id.radio11);
            final RadioButton radio22 = (RadioButton) dialog.findViewById(R.id.radio22);
            final RadioButton radio33 = (RadioButton) dialog.findViewById(R.id.radio33);
            final RadioButton radio44 = (RadioButton) dialog.findViewById(R.id.radio44);

            // Preselects the available-bedrooms button for values 1 to 4, without checking them
            // against the total.
            if (availableBedrooms == 1){
                bedsAvailable.setText("1 available");
                radio11.setChecked(true);
                radio11.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            }
            if (availableBedrooms == 2){
                bedsAvailable.setText("2 available");
                radio22.setChecked(true);
                radio22.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (availableBedrooms == 3){
                bedsAvailable.setText("3 available");
                radio33.setChecked(true);
                radio33.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            }

            if (availableBedrooms == 4){
                bedsAvailable.setText("4 available");
                radio44.setChecked(true);
                radio44.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            }

            radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    // Reveals the available label, which bindData hides when the count is 0, and
                    // re-checks completeness. Whether the count fits the total is checked only
                    // when Go is pressed.
                    if (checkedId == R.id.radio11 ){
                        availableBedrooms = 1;
                        bedsAvailable.setVisibility(View.VISIBLE);
                        bedsAvailable.setText("1 available");
                        bedClick.setText("Click to edit");
                    } else if (checkedId==R.id.radio22){
                        availableBedrooms = 2;
                        bedsAvailable.setVisibility(View.VISIBLE);

                        bedsAvailable.setText("2 available");
                        bedClick.setText("Click to edit");
                    }
                    else if (checkedId==R.id.radio33){
                        availableBedrooms = 3;
                        bedsAvailable.setVisibility(View.VISIBLE);

                        bedsAvailable.setText("3 available");
                        bedClick.setText("Click to edit");
                    } else if (checkedId==R.id.radio44){
                        availableBedrooms = 4;
                        bedsAvailable.setVisibility(View.VISIBLE);

                        bedsAvailable.setText("4 available");
                        bedClick.setText("Click to edit");
                    }

                    checkAllComplete();
                    radio11.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio22.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio33.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio44.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));

                    RadioButton checkedRadioButton = (RadioButton) dialog.findViewById(checkedId);
                    if (checkedRadioButton.isChecked()){
                        checkedRadioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    }

                }
            });

        } else {
            // Closing clears conatiner and resets the beds icon.
            bedslogo.setImageResource(R.drawable.beds);
            conatiner.removeAllViews();
            openLayoutIndex = -1;
        }
    }

    /**
     * Toggles the bathroom panel in conatiner, with the same preselect-then-listen pattern as the
     * bed panel.
     */
    private void showBathLayout() {
        if (openLayoutIndex != 2){

            openLayoutIndex = 2;

            try {
                conatiner.removeAllViews();
                container2.removeAllViews();
            } catch (Exception e){

            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialog = inflater.inflate(R.layout.bath_selection_layout, conatiner, false);
            ViewGroup.LayoutParams dialogParams = dialog.getLayoutParams();

            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.bath_dialog), "Roboto_regular.ttf");

            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(fontMedium);
            dialog.setLayoutParams(dialogParams);
            conatiner.addView(dialog);

            RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.bath_radio);
            final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
            final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);
            final RadioButton radio3 = (RadioButton) dialog.findViewById(R.id.radio3);
            final RadioButton radio4 = (RadioButton) dialog.findViewById(R.id.radio4);


            if (baths ==1 ){
                bathNo.setText("1 Bath");
                bathClick.setText("Click to edit");
                radio1.setChecked(true);
                radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }else if (baths ==2){
                bathNo.setText("2 Baths");
                bathClick.setText("Click to edit");
                radio2.setChecked(true);
                radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (baths ==3){
                bathNo.setText("3 Baths");
                bathClick.setText("Click to edit");
                radio3.setChecked(true);
                radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (baths ==4){
                bathNo.setText("4 Baths");
                bathClick.setText("Click to edit");
                radio4.setChecked(true);
                radio4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    // Stores a count from 1 to 4 and updates the summary, then re-checks
                    // completeness and recolours the options as the other panels do.
                    if (checkedId == R.id.radio1 ){
                        baths = 1;
                        bathNo.setText("1 Bath");
                        bathClick.setText("Click to edit");
                    } else if (checkedId==R.id.radio2){
                        baths = 2;
                        bathNo.setText("2 Baths");
                        bathClick.setText("Click to edit");
                    }
                    else if (checkedId==R.id.radio3){
                        baths = 3;
                        bathNo.setText("3 Baths");
                        bathClick.setText("Click to edit");
                    } else if (checkedId==R.id.radio4){
                        baths = 4;
                        bathNo.setText("4 Baths");
                        bathClick.setText("Click to edit");
                    }


                    checkAllComplete();
                    radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio4.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));

                    RadioButton checkedRadioButton = (RadioButton) dialog.findViewById(checkedId);
                    if (checkedRadioButton.isChecked()){
                        checkedRadioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                    }

                }
            });

        } else {
            // Closing clears conatiner and resets the bath icon.
            bathlogo.setImageResource(R.drawable.bath);
            conatiner.removeAllViews();
            openLayoutIndex = -1;
        }
    }

    /**
     * Toggles the area panel, which lives in container2. A seek bar supplies the area in square
     * feet, and the min and max labels read 0 and 5000.
     */
    private void showAreaLayout() {
        if (openLayoutIndex != 4){
            openLayoutIndex = 4;
            try {
                conatiner.removeAllViews();
                container2.removeAllViews();
            } catch (Exception e){

            }
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialog = inflater.inflate(R.layout.area_selection_layout, container2, false);

            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.area_dialog), "Roboto_regular.ttf");

            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(fontMedium);

            ViewGroup.LayoutParams dialogParams = dialog.getLayoutParams();
            dialog.setLayoutParams(dialogParams);
            container2.addView(dialog);

            final TextView value = (TextView) dialog.findViewById(R.id.value);
            value.setTypeface(fontMedium);
            TextView min = (TextView) dialog.findViewById(R.id.minValue);
            TextView max = (TextView) dialog.findViewById(R.id.maxValue);
            CrystalSeekbar seekBar = (CrystalSeekbar) dialog.findViewById(R.id.seekBar);

            // Shows the stored area in the panel's value label.
            if (area!=0){
                areaTxt.setText(area+"Sq.ft");
                areaClick.setText("Click to edit");
                value.setText(String.valueOf(area));
            }

            min.setText(String.valueOf(0));
            max.setText(String.valueOf(5000));

            seekBar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
                @Override
                public void valueChanged(Number number) {

                    // A value of 0 leaves area unchanged, but completeness is still re-checked.
                    // Example: sliding to 1200 sets area 1200 and shows "1200Sq.ft" in the
                    // summary.
                    if (number.intValue() != 0) {
                        value.setText(number +" Sq.ft");
                        area = number.intValue();
                        areaTxt.setText(area+"Sq.ft");
                        areaClick.setText("Click to edit");
                    }

                    checkAllComplete();
                }
            });
        } else {
            // Closing clears container2 and resets the area icon.
            areaLogo.setImageResource(R.drawable.area);
            container2.removeAllViews();
            openLayoutIndex = -1;
        }
    }

    /**
     * Toggles the rent panel in container2. The panel has two views: the total-rent view with the
     * even or per-room choice, and a per-room view whose list edits rentDetails through an
     * adapter. The adapter reports back to this fragment through onInputChanges.
     */
    private void showRentLayout() {
        if (openLayoutIndex != 3){
            openLayoutIndex = 3;
            try {
                conatiner.removeAllViews();
                container2.removeAllViews();
            } catch (Exception e){

            }
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialog = inflater.inflate(R.layout.rent_selection_layout, container2, false);
            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.rent_dialog), "Roboto_regular.ttf");
            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.single_room_rent_dialog), "Roboto_regular.ttf");


            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(fontMedium);

            ViewGroup.LayoutParams dialogParams = dialog.getLayoutParams();
            dialog.setLayoutParams(dialogParams);
            container2.addView(dialog);

            final LinearLayout rentLayout = (LinearLayout) dialog.findViewById(R.id.rent_dialog);
            final LinearLayout singleRoomRentLayout = (LinearLayout) dialog.findViewById(R.id.single_room_rent_dialog);
            // The split choice stays hidden until a total is known, either from saved data below
            // or from the total field's watcher.
            final LinearLayout perRoomRentLayout = (LinearLayout) dialog.findViewById(R.id.rent_type_radio_layput);
            final EditText value = (EditText) dialog.findViewById(R.id.total_rent);
            value.setTypeface(fontBlack);
            TextView evenHint = (TextView) dialog.findViewById(R.id.hint_even);
            TextView individualHint = (TextView) dialog.findViewById(R.id.hint_individual);
            TextView labelHint = (TextView) dialog.findViewById(R.id.hint_label);

            evenHint.setTypeface(fontItalic);
            individualHint.setTypeface(fontItalic);
            labelHint.setTypeface(fontItalic);


            final EditText evenSplitRentText = (EditText) dialog.findViewById(R.id.even_split_rent);
            max = (EditText) dialog.findViewById(R.id.per_room_rent);
            ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
            Button confirm = (Button) dialog.findViewById(R.id.confirm);
            propertyRent = (EditText) dialog.findViewById(R.id.property_rent);

            RadioGroup rentTypeGroup = (RadioGroup) dialog.findViewById(R.id.rent_type_radio);
            evenSplitRadio = (RadioButton) dialog.findViewById(R.id.even_radio);
            perRoomRadio = (RadioButton) dialog.findViewById(R.id.per_room_radio);
            RecyclerView roomsListView = (RecyclerView) dialog.findViewById(
                    R.id.individual_rooms_list);

            // The adapter gets the same list object, so its edits and this fragment's resizing act
            // on one shared list.
            IndividualRoomPriceAdapter adapter = new IndividualRoomPriceAdapter( getContext(),
                    rentDetails, this );

            roomsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            roomsListView.setAdapter(adapter);

            // The per-room split divides totalRent by beds. Raising 0 to 1 keeps that division
            // defined. It also means getProperty will save one bedroom if the rent panel was
            // opened before beds was chosen, so that bedroom gets its rent entry here.
            if (beds ==0 ){
                beds =1;
                if (rentDetails.isEmpty())
                    rentDetails.add(new RentDetails());
            }

            // Prefills the panel when a rent is already known. The text and radio are set before
            // their listeners are attached, so no callback fires. Example: totalRent 1800, beds 3
            // in even mode gives "$600" and rent 600.
            if (rent!=0) {
                perRoomRentLayout.setVisibility(View.VISIBLE);
                rentClick.setText("Click to edit");
                value.setText(String.valueOf(totalRent));
                if (evenRadio) {
                    evenSplitRentText.setText("$" + String.valueOf(Math.round((float) totalRent / beds)));
                    rentTxt.setText("$" + String.valueOf(Math.round((float) totalRent / beds))+"/room");
                    rent = Math.round((float)totalRent/beds) ;
                    evenSplitRadio.setChecked(true);
                }
                else {
                    // In per-room mode the summary and the per-room view show the first room's
                    // rent, and the panel opens directly on the room list.
                    rentTxt.setText( "$" + String.valueOf( rentDetails.get( 0 ).getRent() )+"/room" );
                    max.setText( "$" + String.valueOf( rentDetails.get( 0 ).getRent() ) );
                    perRoomRadio.setChecked( true );
                    adapter.notifyDataSetChanged();
                    rentLayout.setVisibility(View.GONE);
                    singleRoomRentLayout.setVisibility( View.VISIBLE );
                }
            }

            rentTypeGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {

                    // Pads the list to one entry per bedroom before either view uses it.
                    int rentDetailsSize =
                            rentDetails.size();
                    if (rentDetailsSize < beds) {
                        for (int j = 0; j < beds - rentDetailsSize; j++) {
                            RentDetails rentDetail = new RentDetails();
                            rentDetails.add( rentDetail );
                        }
                    }

                    if (checkedId == R.id.even_radio) {
                        evenRadio = true;
                        // Shows the rounded even share, for example 1000 over 3 beds gives
                        // Math.round(333.33) = 333.
                        evenSplitRentText.setText( "$" + String.valueOf( Math.round( (float) totalRent / beds ) ) );
                        rentTxt.setText( "$" + String.valueOf( Math.round( (float) totalRent / beds ) )+"/room" );
                    }
                    else if (checkedId == R.id.per_room_radio){
                        evenRadio = false;
                        rentLayout.setVisibility(View.GONE);
                        singleRoomRentLayout.setVisibility( View.VISIBLE );
                        // Copies the typed total into the per-room view's header as a dollar
                        // amount before the room list is refreshed.
                        propertyRent.setText( "$"  + value.getText().toString());

                        adapter.notifyDataSetChanged();
                    }

                }
            } );


            // Both close and confirm only switch back to the total view. Room prices are already
            // stored in rentDetails by onInputChanges as each one is typed.
            close.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rentLayout.setVisibility(View.VISIBLE);
                    singleRoomRentLayout.setVisibility( View.GONE );

                }
            } );

            confirm.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rentLayout.setVisibility(View.VISIBLE);
                    singleRoomRentLayout.setVisibility( View.GONE );

                }
            } );
            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    if (!charSequence.toString().isEmpty()) {

                        // Integer.parseInt throws NumberFormatException for text that is not a
                        // whole int, such as a value over 2147483647, and nothing here catches it.
                        // Example: "1500" with beds 2 gives rent 750.
                        totalRent = Integer.parseInt(charSequence.toString());
                        rent = Math.round((float)totalRent/beds) ;
                        rentTxt.setText("$" + String.valueOf(rent)+"/room");
                        rentClick.setText("Click to edit");

                    } else {
                        // Clearing the field changes only the summary text. totalRent and rent
                        // keep their previous values.
                        rentTxt.setText("$ 0/Mo");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // A non-empty total reveals the split choice and re-checks completeness. An
                    // empty one hides the choice and skips the check.
                    if (!editable.toString().isEmpty()) {

                        perRoomRentLayout.setVisibility(View.VISIBLE);
                         checkAllComplete();

                    } else {
                        perRoomRentLayout.setVisibility(View.GONE);
                    }

                }
            });


        } else {
            // Closing clears container2 and resets the rent icon.
            renticon.setImageResource(R.drawable.dollar);
            container2.removeAllViews();
            openLayoutIndex = -1;
        }
    }

    /**
     * Clears both containers so no panel stays open under the date dialog. openLayoutIndex is left
     * as it was.
     */
    private void showAvailabilityLayout(DatePickerDialog pickerDialog) {

        try {
            conatiner.removeAllViews();
            container2.removeAllViews();
        } catch (Exception e){

        }

        pickerDialog.show();

    }

    /**
     * Must be called before the view is created, because getDefaults and onPause dereference the
     * property.
     */
    public void setProperty(Property property) {

        this.property = property;
    }

    /**
     * Normalises the first beds rent entries, then copies every edited field into the property and
     * returns it. The list must hold at least beds entries, which getDefaults, the bed panel and
     * the rent panel keep true. Entries past beds are saved unchanged.
     */
    public Property getProperty(){

        for (int i =0; i < beds; i++){
            // Rooms are numbered from 1 on floor 1, and an empty label gets a default. Example:
            // beds 2 with blank labels gives "Room 1" and "Room 2".
            rentDetails.get(i).setFloor(1);
            rentDetails.get(i).setRoom(i+1);

            if (rentDetails.get( i ).getLabel() == null || rentDetails.get(i ).getLabel().isEmpty()){
                rentDetails.get(i).setLabel("Room "+(i+1));
            }

            // In even mode every room gets the same rent, overwriting any per-room price. In
            // per-room mode the adapter's prices are kept.
            if (evenRadio) {
                rentDetails.get( i ).setRent( rent );
            }
        }

        if (property != null) {
            try {
                property.setDescription(description.getText().toString());
            } catch (Exception e){
                property.setDescription("");
            }
            property.setApartment(apartment);
            property.setBathrooms((double) baths);
            property.setRentDetails(rentDetails);
            property.setBedRooms(beds);
            // Turns the available count back into an occupancy. Example: 3 beds with 2 available
            // saves occupancy 1.
            property.setCurrentOccupancy(beds - availableBedrooms);
            property.setArea(area);
            property.setType(propertyType);
            property.setAvailability(availability);
        }

        return property;
    }

    /**
     * The listener that Go uses to move on. It has to be set before Go can be pressed.
     */
    public HadleNextFragment getHadleNextFragment() {
        return hadleNextFragment;
    }

    public void setHadleNextFragment(HadleNextFragment hadleNextFragment) {
        this.hadleNextFragment = hadleNextFragment;
    }

    /**
     * Called by the per-room adapter. A non-zero number is a room's rent, and zero means the call
     * carries a label for room id instead, so a rent of 0 cannot be entered through this path.
     */
    @Override
    public void onInputChanges(int id , int number, String label) {

        if (number!=0) {
            //Code for using the individual room price model

            rentDetails.get(id).setRent( number );
            // This local sum shadows the rent field, so the field is not changed here. Example:
            // rooms at 500, 600 and 700 show "$1800" as the total.
            int rent = 0;
            for (RentDetails rentDetail : rentDetails) {
                rent += rentDetail.getRent();
            }

            propertyRent.setText( "$" + String.valueOf( rent ) );
            // The summary and the per-room view show the first room's rent.
            rentTxt.setText( "$" + String.valueOf( rentDetails.get( 0 ).getRent() )+"/room" );
            max.setText( "$" + String.valueOf( rentDetails.get( 0 ).getRent() ) );
        }
        else {
            rentDetails.get( id ).setLabel( label );
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the split choice per property id so that the next getDefaults restores it.
        // property must be non-null by the time the fragment pauses.
        AppPreferences.saveRentTypeSelection(getContext(),property.getId(), evenRadio );
    }
}

/*
 * Runs the overview step of a property editor: it shows the property's type, bedrooms and
 * available bedrooms, baths, area, rent, availability date and description, and lets the user edit
 * each one. setProperty must run before the view is created, because getDefaults reads every
 * starting value from that Property and from the rent-type choice cached for its id. Tapping a
 * summary row inflates that row's inline editor into one of two containers. openLayoutIndex
 * records which editor is open, so a second tap on the same row collapses it. Every edit updates a
 * field and calls checkAllComplete, which shows or hides the go button and reports step 1 to
 * OverviewActivity. Go writes the fields back through getProperty and passes the property on as
 * step 2. The per-room rent list is shared with IndividualRoomPriceAdapter, which reports edits
 * back through onInputChanges.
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
 * Implements HandleIndividualRoomSelection so the per-room rent adapter can report typed rents and
 * labels through onInputChanges.
 */
public class UnitOverviewFragment extends Fragment implements HandleIndividualRoomSelection {
    private ImageView typeLogo, areaLogo, bedLogo, bathLogo, rentLogo, availabilityLogo;
    private TextView bathClick, typeClick, bedNo, typeText, bedClick, areaTxt, bathNo, rentTxt, rentClick,
            areaClick, bedsAvailable, availabilityText, availabilityClick;
    private EditText max, propertyRent, evenSplitRentText, description;
    private Button go;
    /**
     * Index of the open inline editor: -1 means none, 0 is type, 1 is beds, 2 is baths, 3 is rent
     * and 4 is area. Showing the editor whose index is already set closes it instead.
     */
    private int openLayoutIndex = -1;
    private RelativeLayout typeLayout, bedsLayout, bathLayout, areaLayout, rentLayout, availabilityLayout;
    private LinearLayout conatiner, container2;
    /**
     * Total bedroom count. getDefaults and the rent and bed editors pad rentDetails up to this
     * size, and getProperty reads that many entries.
     */
    private int beds = 0;
    /**
     * Kept in step with the go button's visibility by getDefaults and checkAllComplete.
     */
    public boolean canMove = false;
    private HadleNextFragment hadleNextFragment;
    /**
     * rent is the per-room rent shown in the summary, and totalRent is the whole-property rent
     * typed into the rent editor. Unset ints start at 0, and 0 counts as "not filled" in the
     * completeness test.
     */
    private int baths, rent, area, availableBedrooms, totalRent = 0;
    private Typeface font, fontMedium, fontBlack, fontItalic;
    private Property property;
    /**
     * 1 is Studio, 2 is Individual House and 3 is Apartment, as set by the type editor. 0 leaves
     * the step incomplete.
     */
    private int propertyType;
    /**
     * When chosen through the date picker it holds a "yyyy-MM-dd" string. It is shown through
     * AppUtils.dateMonthChangeFormat.
     */
    private String availability;
    private String descriptionString;
    private RadioButton evenSplitRadio, perRoomRadio;
    private int seekBarValue;
    private Context context;
    /**
     * One RentDetails per room. The same list object is handed to IndividualRoomPriceAdapter, so
     * entries added or removed here change what the adapter shows.
     */
    private ArrayList<RentDetails> rentDetails = new ArrayList<>();
    /**
     * true means the total rent is split evenly, and getProperty then copies rent into every room.
     * false means each room keeps the rent typed for it. The value is saved per property id in
     * onPause.
     */
    private boolean evenRadio = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.overview_fragment, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Gives every view under overview_layout the regular face first. The setTypeface calls
        // below then override it for the click hints.
        FontHelper.applyFont(getContext(), v.findViewById(R.id.overview_layout), "Roboto_regular.ttf");

        font = Typer.set(getContext()).getFont("Roboto-Light.ttf");//for other view elements
        fontMedium = Typer.set(getContext()).getFont("Roboto-Medium.ttf");//for other view elements
        fontBlack = Typer.set(getContext()).getFont("Roboto-Black.ttf");//for other view elements
        fontItalic = Typer.set(getContext()).getFont("Roboto-LightItalic.ttf");//for other view elements


        bathNo = (TextView) v.findViewById(R.id.bathText);
        bathClick = (TextView) v.findViewById(R.id.bathClick);
        bathClick.setTypeface(font);

        typeClick = (TextView) v.findViewById(R.id.typeClick);
        typeClick.setTypeface(font);

        typeText = (TextView) v.findViewById(R.id.typeText);

        typeLogo = (ImageView) v.findViewById(R.id.typelogo);
        bedLogo = (ImageView) v.findViewById(R.id.bedslogo);
        bedNo = (TextView) v.findViewById(R.id.bedsText);

        bedsAvailable = (TextView) v.findViewById(R.id.bedAvailable);


        areaTxt = (TextView) v.findViewById(R.id.areaText);
        bathLogo = (ImageView) v.findViewById(R.id.bathlogo);
        bedClick = (TextView) v.findViewById(R.id.bedClick);
        bedClick.setTypeface(font);

        rentLogo = (ImageView) v.findViewById(R.id.renticon);

        rentClick = (TextView) v.findViewById(R.id.rentClick);
        rentClick.setTypeface(font);

        rentTxt = (TextView) v.findViewById(R.id.rentText);
        description = (EditText) v.findViewById(R.id.description);

        areaClick = (TextView) v.findViewById(R.id.areaClick);
        areaClick.setTypeface(font);

        areaLogo = (ImageView) v.findViewById(R.id.arealogo);
        availabilityLogo = (ImageView) v.findViewById(R.id.availabilitylogo);

        availabilityText = (TextView) v.findViewById(R.id.availabilityText);
        availabilityClick = (TextView) v.findViewById(R.id.availabilityClick);
        availabilityClick.setTypeface(font);

        // findViews runs before getDefaults because getDefaults ends in checkAllComplete, which
        // uses the go button that findViews looks up.
        findViews(v);
        getDefaults();
        return v;
    }


    //load defaults and check complete.enable button if all filled
    private void getDefaults() {
        // The even/per-room rent choice is cached per property id by onPause. A cached entry
        // overrides the default even split, and a missing entry keeps it.
        HashMap<String, Boolean> cachedRents = AppPreferences.getCachedRentTypeRequests(getContext());
        if (cachedRents.containsKey(String.valueOf(property.getId())))
            evenRadio = cachedRents.get(String.valueOf(property.getId()));

        beds = property.getBedRooms();
        // getBathrooms is truncated through a double, so 1.5 gives 1. If the call or unboxing
        // throws, the catch leaves baths at its previous value.
        try {
            baths = (int) (double) property.getBathrooms();
        } catch (Exception e) {
        }
        try {
            int currentOccupancy = property.getCurrentOccupancy();
            // Free bedrooms are derived from the property's totals. For example, 3 bedrooms with 1
            // occupied gives 2. If the occupancy call throws, availableBedrooms stays unchanged.
            availableBedrooms = beds - currentOccupancy;
        } catch (Exception e) {
        }
        try {
            // rent ends as the last entry's rent, while totalRent sums all entries. For example,
            // rents 500 and 600 give rent 600 and totalRent 1100.
            rentDetails = (ArrayList<RentDetails>) property.getRentDetails();
            if (rentDetails == null) {
                for (int i = 0; i <= beds; i++)
                    rentDetails = new ArrayList<>();
            }
            // After the null branch the list is empty, so totalRent ends at 0 and rent keeps its
            // prior value.
            if (rentDetails != null) {
                totalRent = 0;
                for (RentDetails r : rentDetails) {
                    rent = r.getRent();

                    totalRent = totalRent + r.getRent();
                }
            }
        } catch (Exception e) {

        }

        descriptionString = property.getDescription();
        area = property.getArea();
        propertyType = property.getType();
        availability = property.getAvailability();

        // bindData runs before the padding below, so the summary reflects only the values loaded
        // from the property.
        bindData();

        // This step only grows the list so there is one entry per bedroom, and it never shrinks
        // it. For example, beds 3 with 1 stored entry adds 2 blank RentDetails.
        if (beds != 0) {
            int rentDetailsSize = rentDetails.size();
            if (rentDetailsSize < beds) {
                for (int i = 0; i < (beds - rentDetailsSize); i++) {
                    RentDetails rentDetail = new RentDetails();
                    rentDetails.add(rentDetail);
                }
            }
        }


        // The same ten-part test as checkAllComplete, which runs next and also reports the result
        // to the activity.
        if (beds != 0 && baths != 0 && availableBedrooms != 0 && rent != 0 && area != 0 && propertyType != 0 && descriptionString != null && !descriptionString.isEmpty() && availability != null && !availability.isEmpty()) {
            canMove = true;
            go.setVisibility(View.VISIBLE);

        }
        checkAllComplete();
    }

    /**
     * Every one of the ten values must be non-zero or non-empty for the step to count as done. The
     * host activity is cast to OverviewActivity, so this fragment only works inside that activity.
     * Step index 1 is marked complete or incomplete on every call.
     */
    private void checkAllComplete() {
        final OverviewActivity activity = (OverviewActivity) getActivity();
        if (beds != 0 && baths != 0 && availableBedrooms != 0 && rent != 0 && area != 0 && propertyType != 0 && descriptionString != null && !descriptionString.isEmpty() && availability != null && !availability.isEmpty()) {
            canMove = true;
            go.setVisibility(View.VISIBLE);
            activity.setCompleted(1,true);

        } else {
            canMove = false;
            go.setVisibility(View.GONE);
            activity.setCompleted(1,false);

        }
    }


    /**
     * Only counts 1 to 4 replace the layout's placeholder text. A count of 4 shows as "3+ Beds",
     * and any other count leaves the text untouched.
     */
    private void loadbeds() {
        if (beds == 1) {
            bedNo.setText("1 Bed");
            bedClick.setText("Click to edit");
        } else if (beds == 2) {
            bedNo.setText("2 Beds");
            bedClick.setText("Click to edit");

        }
        if (beds == 3) {
            bedNo.setText("3 Beds");
            bedClick.setText("Click to edit");
        }
        if (beds == 4) {
            bedNo.setText("3+ Beds");
            bedClick.setText("Click to edit");
        }

    }

    /**
     * Only counts 1 to 4 write bath text. Any other value, including 0, keeps the layout's default
     * text.
     */
    private void loadBaths() {
        if (baths == 1) {
            bathNo.setText("1 Bath");
            bathClick.setText("Click to edit");
        } else if (baths == 2) {
            bathNo.setText("2 Baths");
            bathClick.setText("Click to edit");

        }
        if (baths == 3) {
            bathNo.setText("3 Baths");
            bathClick.setText("Click to edit");
        }
        if (baths == 4) {
            bathNo.setText("4 Baths");
            bathClick.setText("Click to edit");
        }
    }

    /**
     * Uses the same 1, 2, 3 mapping as the type editor. Other values leave the placeholder text
     * showing.
     */
    private void loadType() {
        if (propertyType == 1) {
            typeText.setText("Studio");
            typeClick.setText("Click to edit");

        } else if (propertyType == 2) {
            typeText.setText("Individual House");
            typeClick.setText("Click to edit");

        } else if (propertyType == 3) {
            typeText.setText("Apartment");
            typeClick.setText("Click to edit");

        }

    }


    /**
     * Copies loaded values into the summary rows, and each value that is 0 or null leaves its
     * row's placeholder text. In this path rent is shown with a "/Mo" suffix, while the rent
     * editor writes "/room".
     */
    private void bindData() {
        loadbeds();
        loadBaths();
        loadType();
        if (availableBedrooms != 0) {
            bedsAvailable.setVisibility(View.VISIBLE);
            bedsAvailable.setText(String.valueOf(availableBedrooms) + " Available");
        }
        if (rent != 0) {
            rentTxt.setText("$" + String.valueOf(rent) + "/Mo");
            rentClick.setText("Click to edit");

        }
        if (area != 0) {
            areaTxt.setText(String.valueOf(area) + "Sq ft");
            areaClick.setText("Click to edit");

        }

        if (descriptionString != null) {
            description.setText(descriptionString);
        }

        if (availability != null) {
            availabilityText.setText(AppUtils.dateMonthChangeFormat(availability));
            availabilityClick.setText("Click to edit");

        }

    }


    //set views and actions on views
    private void findViews(View v) {

        typeLayout = (RelativeLayout) v.findViewById(R.id.type_layout);
        bedsLayout = (RelativeLayout) v.findViewById(R.id.bed_layout);
        bathLayout = (RelativeLayout) v.findViewById(R.id.bath_layout);
        areaLayout = (RelativeLayout) v.findViewById(R.id.area_layout);
        rentLayout = (RelativeLayout) v.findViewById(R.id.rent_layout);
        availabilityLayout = (RelativeLayout) v.findViewById(R.id.availability_layout);

        conatiner = (LinearLayout) v.findViewById(R.id.container);
        container2 = (LinearLayout) v.findViewById(R.id.container2);

        go = (Button) v.findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks moving on when more bedrooms are marked available than exist. For
                // example, 2 beds with 3 available shows the toast. Otherwise getProperty writes
                // the edits back and the non-null result goes on as step 2.
                if (beds < availableBedrooms) {
                    Toast.makeText(getContext(), "Available bedrooms cannot be more than the total bedrooms", Toast.LENGTH_SHORT).show();
                } else if (getProperty() != null) {
                    hadleNextFragment.moveToNext(getProperty(), 2);
                }
            }
        });


        // Each row handler gives its own icon the selected image, resets the other four, then
        // toggles its editor. The availability icon is not changed by any of them.
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeLogo.setImageResource(R.drawable.property_type_selecteddd);
                bathLogo.setImageResource(R.drawable.bath);
                areaLogo.setImageResource(R.drawable.area);
                bedLogo.setImageResource(R.drawable.beds);
                rentLogo.setImageResource(R.drawable.dollar);

                showTypesLayout();
            }
        });

        bedsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeLogo.setImageResource(R.drawable.page_1);
                bedLogo.setImageResource(R.drawable.bed_selected);
                bathLogo.setImageResource(R.drawable.bath);
                areaLogo.setImageResource(R.drawable.area);
                rentLogo.setImageResource(R.drawable.dollar);

                showBedsLayout();
            }
        });

        bathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeLogo.setImageResource(R.drawable.page_1);
                bedLogo.setImageResource(R.drawable.beds);
                bathLogo.setImageResource(R.drawable.baths_selected);
                areaLogo.setImageResource(R.drawable.area);
                rentLogo.setImageResource(R.drawable.dollar);

                showBathLayout();
            }
        });

        rentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeLogo.setImageResource(R.drawable.page_1);
                rentLogo.setImageResource(R.drawable.dollar_normal);
                bathLogo.setImageResource(R.drawable.bath);
                areaLogo.setImageResource(R.drawable.area);
                bedLogo.setImageResource(R.drawable.beds);
                showRentLayout();
            }
        });

        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeLogo.setImageResource(R.drawable.page_1);
                bedLogo.setImageResource(R.drawable.beds);
                bathLogo.setImageResource(R.drawable.bath);
                areaLogo.setImageResource(R.drawable.area_selected);
                rentLogo.setImageResource(R.drawable.dollar);

                showAreaLayout();
            }
        });

        // Taken once when the views are set up. Both the picker's starting date and its minimum
        // date come from this moment, so dates before it can't be chosen.
        final Calendar c = Calendar.getInstance();
        final DatePickerDialog pickerDialog = new DatePickerDialog(this.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();

                // DatePicker reports a zero-based month, which is the same convention Calendar.set
                // uses. Only the date part survives the format below, so the hour and minute set
                // here don't matter.
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0);

                Date date = calendar.getTime();

                DateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                // Stored in year-month-day form, which is the form AppUtils.dateMonthChangeFormat
                // receives everywhere in this class.
                availability = ft.format(date);
                availabilityText.setText(AppUtils.dateMonthChangeFormat(availability));
                availabilityClick.setText("Click to edit");
                checkAllComplete();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        pickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());

        availabilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeLogo.setImageResource(R.drawable.page_1);
                bedLogo.setImageResource(R.drawable.beds);
                bathLogo.setImageResource(R.drawable.bath);
                areaLogo.setImageResource(R.drawable.area);
                rentLogo.setImageResource(R.drawable.dollar);
                showAvailabilityLayout(pickerDialog);
            }
        });

        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // descriptionString is updated here, before afterTextChanged runs, so the
                // completeness check sees the new text.
                descriptionString = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
              checkAllComplete();
            }
        });

    }



    //types inflating view
    private void showTypesLayout() {

        if (openLayoutIndex != 0) {
            openLayoutIndex = 0;
            // Both containers are cleared because the area and rent editors live in container2,
            // while the type, bed and bath editors live in conatiner.
            try {
                conatiner.removeAllViews();
                container2.removeAllViews();
            } catch (Exception e) {

            }
            // Inflating with conatiner as parent but not attached gives the view layout params
            // from that parent. addView then attaches it.
            final View dialog = getActivity().getLayoutInflater().inflate(R.layout.property_type_selection_layout, conatiner, false);
            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.type_dialog), "Roboto_regular.ttf");

            ViewGroup.LayoutParams lp = dialog.getLayoutParams();
            dialog.setLayoutParams(lp);
            conatiner.addView(dialog);

            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(fontMedium);
            final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.type_radio);
            final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.studio_type);
            final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.individual_type);
            final RadioButton radio3 = (RadioButton) dialog.findViewById(R.id.apartment_type);
            // The current type is checked before the change listener is set, so pre-selecting the
            // button does not fire the listener or call checkAllComplete.
            if (propertyType == 1) {
                typeText.setText("Studio");
                typeClick.setText("Click to edit");
                radio1.setChecked(true);
                radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else if (propertyType == 2) {
                typeText.setText("Individual House");
                typeClick.setText("Click to edit");
                radio2.setChecked(true);
                radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            } else if (propertyType == 3) {
                typeText.setText("Apartment");
                typeClick.setText("Click to edit");
                radio3.setChecked(true);
                radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    if (checkedId == R.id.studio_type) {
                        //udpate the property to edit
                        propertyType = 1;
                        typeText.setText("Studio");
                        typeClick.setText("Click to edit");

                    } else if (checkedId == R.id.individual_type) {
                        propertyType = 2;
                        typeText.setText("Individual House");
                        typeClick.setText("Click to edit");

                    } else if (checkedId == R.id.apartment_type) {
                        propertyType = 3;
                        typeText.setText("Apartment");
                        typeClick.setText("Click to edit");
                    }
                    // Runs for every check change, so picking a type can immediately show the go
                    // button.
                    checkAllComplete();
                    radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    // checkedId is the newly checked button; only it is recoloured white after
                    // all are greyed.
                    RadioButton radioButton = (RadioButton) dialog.findViewById(checkedId);
                    if (radioButton.isChecked())
                        radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                }

            });

        } else {
            // Closing only empties conatiner, which is where this editor was added.
            typeLogo.setImageResource(R.drawable.page_1);
            conatiner.removeAllViews();
            openLayoutIndex = -1;
        }
    }

    /**
     * Toggles the editor that holds two radio groups: one for total bedrooms and one for available
     * bedrooms.
     */
    private void showBedsLayout() {

        if (openLayoutIndex != 1) {
            openLayoutIndex = 1;
            try {
                conatiner.removeAllViews();
                container2.removeAllViews();
            } catch (Exception e) {

            }
            final View dialog = getActivity().getLayoutInflater().inflate(R.layout.bed_selection_layout, conatiner, false);
            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.bed_dialog), "Roboto_regular.ttf");

            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(fontMedium);

            TextView title1 = (TextView) dialog.findViewById(R.id.title1);
            title.setTypeface(fontMedium);
            ViewGroup.LayoutParams lp = dialog.getLayoutParams();
            dialog.setLayoutParams(lp);
            conatiner.addView(dialog);
            final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.bed_radio);
            final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
            final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);
            final RadioButton radio3 = (RadioButton) dialog.findViewById(R.id.radio3);
            final RadioButton radio4 = (RadioButton) dialog.findViewById(R.id.radio4);
            if (beds == 1) {
                bedNo.setText("1 Bed");
                bedClick.setText("Click to edit");
                radio1.setChecked(true);
                radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else if (beds == 2) {
                bedNo.setText("2 Beds");
                bedClick.setText("Click to edit");
                radio2.setChecked(true);
                radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            }
            if (beds == 3) {
                bedNo.setText("3 Beds");
                bedClick.setText("Click to edit");
                radio3.setChecked(true);
                radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            if (beds == 4) {
                bedNo.setText("3+ Beds");
                bedClick.setText("Click to edit");
                radio4.setChecked(true);
                radio4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            // Changing the bedroom count also resizes the per-room rent list and re-splits the
            // total rent across the new count.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    if (checkedId == R.id.radio1) {
                        beds = 1;
                        bedNo.setText("1 Bed");
                        bedClick.setText("Click to edit");
                    } else if (checkedId == R.id.radio2) {
                        beds = 2;
                        bedNo.setText("2 Beds");
                        bedClick.setText("Click to edit");
                    } else if (checkedId == R.id.radio3) {
                        beds = 3;
                        bedNo.setText("3 Beds");
                        bedClick.setText("Click to edit");
                    } else if (checkedId == R.id.radio4) {
                        beds = 4;
                        bedNo.setText("4 Beds");
                        bedClick.setText("Click to edit");
                    }

                    int rentDetailsSize = rentDetails.size();
                    // Grows the list to match beds. For example, 2 entries with 4 beds adds 2
                    // blank entries.
                    if (rentDetailsSize < beds) {
                        for (int j = 0; j < (beds - rentDetailsSize); j++) {
                            RentDetails rentDetail = new RentDetails();
                            rentDetails.add(rentDetail);
                        }
                    }
                    // Shrinks the list from the end. For example, 4 entries with 2 beds runs j=2
                    // and j=3, removing the last entry twice. Labels and rents typed for the
                    // dropped rooms are lost.
                    if (rentDetailsSize > beds) {
                        for (int j = (beds); j < rentDetailsSize; j++)
                            rentDetails.remove(rentDetails.size() - 1);
                    }
                    if (totalRent != 0) {
                        // The per-room rent is the total divided by beds, rounded. For example, a
                        // total of 1000 over 3 beds gives 333.33, which rounds to 333.
                        rent = Math.round((float) totalRent / beds);

                        rentTxt.setText("$" + String.valueOf(rent) + "/room");
                    }
                    checkAllComplete();
                    radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio4.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    RadioButton radioButton = (RadioButton) dialog.findViewById(checkedId);
                    if (radioButton.isChecked())
                        radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
            });
            // The second group sets how many bedrooms are free. Choices 1 to 4 are accepted here
            // even above the bedroom count, and only the go button checks them against beds.
            final RadioGroup radioGroup1 = (RadioGroup) dialog.findViewById(R.id.bed_radio1);
            final RadioButton radio11 = (RadioButton) dialog.findViewById(R.id.radio11);
            final RadioButton radio22 = (RadioButton) dialog.findViewById(R.id.radio22);
            final RadioButton radio33 = (RadioButton) dialog.findViewById(R.id.radio33);
            final RadioButton radio44 = (RadioButton) dialog.findViewById(R.id.radio44);

            // Pre-selection happens before the listener is attached, so it does not change
            // availableBedrooms.
            if (availableBedrooms == 1) {
                bedsAvailable.setText("1 available");
                radio11.setChecked(true);
                radio11.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            if (availableBedrooms == 2) {
                bedsAvailable.setText("2 available");
                radio22.setChecked(true);
                radio22.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            if (availableBedrooms == 3) {
                bedsAvailable.setText("3 available");
                radio33.setChecked(true);
                radio33.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            if (availableBedrooms == 4) {
                bedsAvailable.setText("4 available");
                radio44.setChecked(true);
                radio44.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {

                    if (checkedId == R.id.radio11) {
                        availableBedrooms = 1;
                        bedsAvailable.setVisibility(View.VISIBLE);
                        bedsAvailable.setText("1 available");
                        bedClick.setText("Click to edit");
                    } else if (checkedId == R.id.radio22) {
                        availableBedrooms = 2;
                        bedsAvailable.setVisibility(View.VISIBLE);
                        bedsAvailable.setText("2 available");
                        bedClick.setText("Click to edit");
                    } else if (checkedId == R.id.radio33) {
                        availableBedrooms = 3;
                        bedsAvailable.setVisibility(View.VISIBLE);
                        bedsAvailable.setText("3 available");
                        bedClick.setText("Click to edit");
                    } else if (checkedId == R.id.radio44) {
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
                    RadioButton radioButton = (RadioButton) dialog.findViewById(checkedId);
                    if (radioButton.isChecked())
                        radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
            });
        } else {
            // A second tap on the beds row closes the editor and restores the unselected bed icon.
            bedLogo.setImageResource(R.drawable.beds);
            conatiner.removeAllViews();
            openLayoutIndex = -1;
        }
    }

    /**
     * Toggles the bath editor at index 2, using the same pre-select-then-listen pattern as the
     * type editor.
     */
    private void showBathLayout() {

        if (openLayoutIndex != 2) {
            openLayoutIndex = 2;
            try {
                conatiner.removeAllViews();
                container2.removeAllViews();
            } catch (Exception e) {

            }
            final View dialog = getActivity().getLayoutInflater().inflate(R.layout.bath_selection_layout, conatiner, false);
            ViewGroup.LayoutParams lp = dialog.getLayoutParams();
            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.bath_dialog), "Roboto_regular.ttf");


            final TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(fontMedium);
            dialog.setLayoutParams(lp);
            conatiner.addView(dialog);
            final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.bath_radio);
            final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
            final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);
            final RadioButton radio3 = (RadioButton) dialog.findViewById(R.id.radio3);
            final RadioButton radio4 = (RadioButton) dialog.findViewById(R.id.radio4);
            if (baths == 1) {
                bathNo.setText("1 Bath");
                bathClick.setText("Click to edit");
                radio1.setChecked(true);
                radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else if (baths == 2) {
                bathNo.setText("2 Baths");
                bathClick.setText("Click to edit");
                radio2.setChecked(true);
                radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            }
            if (baths == 3) {
                bathNo.setText("3 Baths");
                bathClick.setText("Click to edit");
                radio3.setChecked(true);
                radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            if (baths == 4) {
                bathNo.setText("4 Baths");
                bathClick.setText("Click to edit");
                radio4.setChecked(true);
                radio4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    // The radio ids are looked up inside this editor's own inflated view. They
                    // only need to be unique within that layout, even though the bed editor uses
                    // the same names.
                    if (checkedId == R.id.radio1) {
                        baths = 1;
                        bathNo.setText("1 Bath");
                        bathClick.setText("Click to edit");
                    } else if (checkedId == R.id.radio2) {
                        baths = 2;
                        bathNo.setText("2 Baths");
                        bathClick.setText("Click to edit");
                    } else if (checkedId == R.id.radio3) {
                        baths = 3;
                        bathNo.setText("3 Baths");
                        bathClick.setText("Click to edit");
                    } else if (checkedId == R.id.radio4) {
                        baths = 4;
                        bathNo.setText("4 Baths");
                        bathClick.setText("Click to edit");
                    }
                    checkAllComplete();
                    radio1.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio2.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio3.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    radio4.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    RadioButton radioButton = (RadioButton) dialog.findViewById(checkedId);
                    if (radioButton.isChecked())
                        radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
            });

        } else {
            bathLogo.setImageResource(R.drawable.bath);
            conatiner.removeAllViews();
            openLayoutIndex = -1;
        }
    }

    /**
     * Toggles the area editor at index 4. Unlike the type, bed and bath editors, it is placed in
     * container2.
     */
    private void showAreaLayout() {
        if (openLayoutIndex != 4) {
            openLayoutIndex = 4;
            try {
                conatiner.removeAllViews();
                container2.removeAllViews();
            } catch (Exception e) {

            }
            final View dialog = getActivity().getLayoutInflater().inflate(R.layout.area_selection_layout, container2, false);
            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.area_dialog), "Roboto_regular.ttf");

            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(fontMedium);
            ViewGroup.LayoutParams lp = dialog.getLayoutParams();
            dialog.setLayoutParams(lp);
            container2.addView(dialog);
            final TextView value = (TextView) dialog.findViewById(R.id.value);
            value.setTypeface(fontMedium);
            // This local max is a TextView label for the slider's upper bound. It hides the
            // EditText field of the same name only inside this method.
            final TextView min = (TextView) dialog.findViewById(R.id.minValue);
            final TextView max = (TextView) dialog.findViewById(R.id.maxValue);
            final CrystalSeekbar seekBar = (CrystalSeekbar) dialog.findViewById(R.id.seekBar);
            if (area != 0) {
                areaTxt.setText(String.valueOf(area) + "Sq.ft");
                areaClick.setText("Click to edit");
                value.setText(String.valueOf(area));
            }
            // These calls only set the end labels. They do not set the slider's range.
            min.setText(String.valueOf(0));
            max.setText(String.valueOf(5000));

            seekBar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
                @Override
                public void valueChanged(Number number) {
                    // A slider value of 0 is ignored, so area keeps its last non-zero value. The
                    // completeness check still runs.
                    if (number.intValue() != 0) {
                        value.setText(String.valueOf(number) + " Sq.ft");
                        area = number.intValue();
                        areaTxt.setText(String.valueOf(area) + "Sq.ft");
                        areaClick.setText("Click to edit");
                    }
                    checkAllComplete();
                }


            });

        } else {
            // Closing empties container2, the container this editor was added to.
            areaLogo.setImageResource(R.drawable.area);
            container2.removeAllViews();
            openLayoutIndex = -1;
        }
    }

    /**
     * Toggles the rent editor at index 3. The editor shows either a total-rent view with an
     * even/per-room choice, or a per-room list backed by rentDetails.
     */
    private void showRentLayout() {
        if (openLayoutIndex != 3) {
            openLayoutIndex = 3;
            try {
                conatiner.removeAllViews();
                container2.removeAllViews();
            } catch (Exception e) {

            }
            final View dialog = getActivity().getLayoutInflater().inflate(R.layout.rent_selection_layout, container2, false);
            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.rent_dialog), "Roboto_regular.ttf");
            FontHelper.applyFont(getContext(), dialog.findViewById(R.id.single_room_rent_dialog), "Roboto_regular.ttf");
            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(fontMedium);
            ViewGroup.LayoutParams lp = dialog.getLayoutParams();
            dialog.setLayoutParams(lp);
            container2.addView(dialog);
            final LinearLayout rentLayout = (LinearLayout) dialog.findViewById(R.id.rent_dialog);
            LinearLayout singleRoomRentLayout = (LinearLayout) dialog.findViewById(R.id.single_room_rent_dialog);
            final LinearLayout perRoomRentLayout = (LinearLayout) dialog.findViewById(R.id.rent_type_radio_layput);
            final EditText value = (EditText) dialog.findViewById(R.id.total_rent);
            value.setTypeface(fontBlack);
            TextView evenHint=(TextView)dialog.findViewById(R.id.hint_even);
            TextView individualHint=(TextView)dialog.findViewById(R.id.hint_individual);
            TextView labelHint=(TextView)dialog.findViewById(R.id.hint_label);
            evenHint.setTypeface(fontItalic);
            individualHint.setTypeface(fontItalic);
            labelHint.setTypeface(fontItalic);

            final EditText evenSplitRentText = (EditText) dialog.findViewById(R.id.even_split_rent);
            // max and propertyRent are fields rather than locals because onInputChanges writes to
            // them when the adapter reports a room's rent.
            max = (EditText) dialog.findViewById(R.id.per_room_rent);
            final ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
            propertyRent = (EditText) dialog.findViewById(R.id.property_rent);


            final RadioGroup rentTypeGroup = (RadioGroup) dialog.findViewById(R.id.rent_type_radio);
            evenSplitRadio = (RadioButton) dialog.findViewById(R.id.even_radio);
            perRoomRadio = (RadioButton) dialog.findViewById(R.id.per_room_radio);
            RecyclerView roomsListView = (RecyclerView) dialog.findViewById(R.id.individual_rooms_list);
            // The adapter is given this fragment's own rentDetails list, so any padding or resize
            // done here is visible after notifyDataSetChanged.
            final IndividualRoomPriceAdapter adapter = new IndividualRoomPriceAdapter(getContext(), rentDetails, this);
            roomsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            roomsListView.setAdapter(adapter);


            // Guards the divisions by beds below. This writes the field itself, so opening the
            // rent panel with no bed count selected leaves beds at 1 for completeness checks and
            // getProperty, and that bed gets its rent entry here.
            if (beds == 0) {
                beds = 1;
                if (rentDetails.isEmpty())
                    rentDetails.add(new RentDetails());
            }
            // A known rent pre-fills the editor. With the even split, the total is re-divided by
            // beds: for example, 1100 over 2 beds gives 550, and rent is set to match. With the
            // per-room choice, the first room's rent is shown instead and the list view opens
            // directly.
            if (rent != 0) {
                perRoomRentLayout.setVisibility(View.VISIBLE);
                rentClick.setText("Click to edit");
                value.setText(String.valueOf(totalRent));
                if (evenRadio) {
                    evenSplitRentText.setText("$" + String.valueOf(Math.round((float) totalRent / beds)));
                    rentTxt.setText("$" + String.valueOf(Math.round((float) totalRent / beds)) + "/room");
                    rent=Math.round((float) totalRent / beds);
                    evenSplitRadio.setChecked(true);
                } else {
                    rentTxt.setText("$" + String.valueOf(rentDetails.get(0).getRent())+"/room");
                    max.setText("$" + String.valueOf(rentDetails.get(0).getRent()));
                    perRoomRadio.setChecked(true);
                    adapter.notifyDataSetChanged();
                    rentLayout.setVisibility(View.GONE);
                    singleRoomRentLayout.setVisibility(View.VISIBLE);
                }

            }

            rentTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    // Pads the list up to beds before either mode is shown, so the per-room list
                    // has a row for every bedroom.
                    int rentDetailsSize = rentDetails.size();
                    if (rentDetailsSize < beds) {
                        for (int j = 0; j < (beds - rentDetailsSize); j++) {
                            RentDetails rentDetail = new RentDetails();
                            rentDetails.add(rentDetail);
                        }
                    }

                    //udpate the property to edit
                    if (checkedId == R.id.even_radio) {
                        evenRadio = true;
                        // Choosing the even split only updates the displayed amounts here. The
                        // per-room entries are overwritten with rent later, in getProperty.
                        evenSplitRentText.setText("$" + String.valueOf(Math.round((float) totalRent / beds)));
                        rentTxt.setText("$" + String.valueOf(Math.round((float) totalRent / beds)) + "/room");

                    } else if (checkedId == R.id.per_room_radio) {
                        evenRadio = false;
                        rentLayout.setVisibility(View.GONE);
                        singleRoomRentLayout.setVisibility(View.VISIBLE);
                        // Shows the total-rent field's raw text with a dollar sign in front, as
                        // the property's rent in the per-room view.
                        propertyRent.setText("$" + value.getText().toString());

                        adapter.notifyDataSetChanged();
                    }

                }
            });

            // Returns to the total-rent view but does not change evenRadio or the checked radio
            // button.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rentLayout.setVisibility(View.VISIBLE);
                    singleRoomRentLayout.setVisibility(View.GONE);
                }
            });


            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (!charSequence.toString().isEmpty()) {
                        // The total is parsed as an int and split across beds. For example, "1200"
                        // with 3 beds gives a rent of 400, which is written to the per-room field
                        // and to the summary.
                        totalRent = Integer.parseInt(charSequence.toString());
                        rent = Math.round((float) totalRent / beds);
                        max.setText(String.valueOf(rent));
                        rentTxt.setText("$" + String.valueOf(rent) + "/room");
                        rentClick.setText("Click to edit");
                    }else {
                        // Clearing the field only changes the summary text. totalRent and rent
                        // keep their last values, so the completeness check is not affected.
                        rentTxt.setText("$ 0"+"/Mo");
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The even/per-room choice is shown only while a total is entered, and
                    // completeness is re-checked only for non-empty input.
                    if (!s.toString().isEmpty()) {
                        perRoomRentLayout.setVisibility(View.VISIBLE);
                        checkAllComplete();
                    }
                    else {
                        perRoomRentLayout.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            rentLogo.setImageResource(R.drawable.dollar);
            container2.removeAllViews();
            openLayoutIndex = -1;
        }
    }

    /**
     * Clears both editor containers before showing the date picker. The picker's date listener
     * handles storing the result and the completeness check.
     */
    private void showAvailabilityLayout(DatePickerDialog pickerDialog) {
        try {
            conatiner.removeAllViews();
            container2.removeAllViews();
        } catch (Exception e) {

        }
        pickerDialog.show();
    }

    /**
     * Must be called before the fragment creates its view, because getDefaults reads this object
     * straight away.
     */
    public void setProperty(Property property) {

        this.property = property;
    }


    /**
     * Stamps each of the first beds entries with floor 1 and room number i+1, and gives any
     * unlabelled entry the label "Room n". It relies on rentDetails holding at least beds entries,
     * which the padding steps keep true. Under the even split each room's rent becomes rent, so
     * for example 2 rooms at 550 each.
     */
    public Property getProperty() {
        for(int i=0;i<beds;i++){
            rentDetails.get(i).setFloor(1);
            rentDetails.get(i).setRoom(i + 1);
            if (rentDetails.get(i).getLabel() == null)
                rentDetails.get(i).setLabel("Room " + (i + 1));
            if (evenRadio)
                rentDetails.get(i).setRent(rent);

        }


        if (property != null) {
            try {
                // If reading the description field throws, an empty description is stored instead.
                property.setDescription(description.getText().toString());
            } catch (Exception e) {
                property.setDescription("");
            }
            property.setBathrooms((double) baths);
            property.setRentDetails(rentDetails);
            property.setBedRooms(beds);
            // Occupancy is stored as the inverse of how it was read. For example, 3 beds with 2
            // available stores 1, which getDefaults turns back into 2 available.
            property.setCurrentOccupancy(beds - availableBedrooms);
            property.setArea(area);
            property.setType(propertyType);
            property.setAvailability(availability);
        }
        return property;
    }


    public HadleNextFragment getHadleNextFragment() {
        return hadleNextFragment;
    }

    public void setHadleNextFragment(HadleNextFragment hadleNextFragment) {
        this.hadleNextFragment = hadleNextFragment;
    }


    /**
     * A non-zero value is a rent for the room at position. The total is re-summed over all rooms,
     * for example 400 and 500 give 900, and the summary shows the first room's rent. A zero value
     * means text is a new label for that room instead.
     */
    @Override
    public void onInputChanges(int position, int value, String text) {
        if (value != 0) {
            rentDetails.get(position).setRent(value);
            int total = 0;
            for (RentDetails r : rentDetails) {
                total = total + r.getRent();
            }
            propertyRent.setText("$" + String.valueOf(total));
            rentTxt.setText("$" + String.valueOf(rentDetails.get(0).getRent()) + "/room");
            max.setText("$" + String.valueOf(rentDetails.get(0).getRent()));
        } else {
            rentDetails.get(position).setLabel(text);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the even/per-room choice under the property id, which getDefaults reads on the
        // next load.
        AppPreferences.saveRentTypeSelection(getContext(),property.getId(),evenRadio);
    }
}

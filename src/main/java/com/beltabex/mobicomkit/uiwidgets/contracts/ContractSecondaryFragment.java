/*
 * Shows the second step of the lease contract form: renter name, lease start and end dates, rent
 * amounts, rooms and a pets switch. All of them read from and write to a shared MoveInObject. Text
 * watchers copy typed values into the model, parsing amounts as doubles, and the date fields are
 * filled only by date pickers. After each edit or date pick, checkAllValid updates the next button
 * and marks step 2 on the host ContractFormActivity. Rooms and room labels come from the model and
 * are shown read-only. When the host's load flag is set, saved values are restored after the views
 * are bound.
 */
package com.beltabex.mobicomkit.uiwidgets.contracts;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;

import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;
import com.beltabex.mobicomkit.uiwidgets.R;
import com.privarix.lodggapp.models.MoveInObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ContractSecondaryFragment extends Fragment {

    // Empty until setMoveInObject hands over the form's model, so a view built before that call
    // has a model to show and edit.
    private MoveInObject moveInObject = new MoveInObject();
    /**
     * The values live in each layout's EditText and are read and written through getEditText().
     */
    private TextInputLayout startDateLayout;
    private TextInputLayout endDateLayout;
    private TextInputLayout renterNameLayout;
    /**
     * The only input left out of validation. Its listener updates the model without calling
     * checkAllValid.
     */
    private Switch pets;
    private TextInputLayout rentLayout;
    private TextInputLayout lateFeeLayout;
    private TextInputLayout securityDepositLayout;
    private TextInputLayout firstRentLayout;
    private TextInputLayout roomsLayout;
    private TextInputLayout roomLabelsLayout;
    /**
     * checkAllValid uses this on every call, so it must be set before any watcher, date pick or
     * refresh runs.
     */
    private HandleNextButton  handleNextButton;
    /**
     * Set in onAttach and again in setMoveInObject, so onCreateView can read the load flag.
     */
    private ContractFormActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contract_secondary_fragment_beltabex, container, false);

        FontHelper.applyFont(getContext(), v.findViewById(R.id.secondary_layout), "Roboto_regular.ttf");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        findViews(v);
        // Runs after findViews, so restored values land on bound fields and pass through their
        // watchers.
        if (mActivity.getToLoad())
            refreshViews();
        return v;
    }

    /**
     * Pushes saved model values into the fields, skipping strings that AppUtils.isValidString
     * rejects. A setText on a watched field writes the value back to the model and reruns
     * checkAllValid. Rooms, labels and dates have no watcher. Any exception stops the remaining
     * steps without a trace.
     */
    private void refreshViews() {
        try {
            if (AppUtils.isValidString(moveInObject.getRenterName()))
                renterNameLayout.getEditText().setText(moveInObject.getRenterName());
            if (AppUtils.isValidString(moveInObject.getStartDate()) )
            startDateLayout.getEditText().setText(moveInObject.getStartDate());
            if (AppUtils.isValidString(moveInObject.getEndDate()))
            endDateLayout.getEditText().setText(moveInObject.getEndDate());
            // A zero amount is treated as unset and left blank. Amounts keep their cents, so
            // 1250.75 shows "1250.75" and 1250.0 shows "1250", and the watcher re-parses the same
            // value.
            if (moveInObject.getRent() != 0.0)
                rentLayout.getEditText().setText(AppUtils.amountText(moveInObject.getRent()));
            // Zero rooms counts as unset here and is skipped, which leaves the "0" that findViews
            // already showed.
            if (moveInObject.getRooms() != 0)
                roomsLayout.getEditText().setText(String.valueOf(moveInObject.getRooms()));
            if (AppUtils.isValidString(moveInObject.getRoomLabels()))
                roomLabelsLayout.getEditText().setText(moveInObject.getRoomLabels());
            if (moveInObject.getFirstMonthRent() != 0.0)
                firstRentLayout.getEditText().setText(AppUtils.amountText(moveInObject.getFirstMonthRent()));
            if (moveInObject.getSecurityDeposit() != 0.0)
                securityDepositLayout.getEditText().setText(AppUtils.amountText(moveInObject.getSecurityDeposit()));
            if (moveInObject.getLateFee() != 0.0)
                lateFeeLayout.getEditText().setText(AppUtils.amountText(moveInObject.getLateFee()));
            // Applied even when false, since the flag has no unset state. The switch listener only
            // updates the model.
            pets.setChecked(moveInObject.isPetsAllowed());

            // Needed because the date, room and pets updates above do not go through checkAllValid
            // on their own.
            checkAllValid();
        } catch (Exception e) {

        }

    }

    /**
     * Binds the layouts, shows rooms and labels from the model as it is at this call, attaches
     * watchers and builds both date pickers. A model handed in later reaches the room fields only
     * through refreshViews.
     */
    private void findViews(View v) {
         renterNameLayout = (TextInputLayout) v.findViewById(R.id.renter_name);
        startDateLayout = (TextInputLayout)v.findViewById(R.id.startDateLayout);
        endDateLayout = (TextInputLayout)v.findViewById(R.id.endDateLayout);
        rentLayout = (TextInputLayout) v.findViewById(R.id.rentLayout);
        lateFeeLayout = (TextInputLayout) v.findViewById(R.id.lateFeeLayout);
        securityDepositLayout = (TextInputLayout) v.findViewById(R.id.securityDepositLayout);
        firstRentLayout =  (TextInputLayout) v.findViewById(R.id.firstMonthRentLayout);
        pets = (Switch)v.findViewById(R.id.pets);
        roomsLayout = (TextInputLayout)v.findViewById(R.id.roomInputLayout);
        // Shows "0" when the model has no room count, as on the empty default model.
        roomsLayout.getEditText().setText(String.valueOf(moveInObject.getRooms()));
        // Disabled, and like the labels field it has no watcher, so these values come only from
        // the model.
        roomsLayout.getEditText().setEnabled(false);
        roomLabelsLayout = (TextInputLayout)v.findViewById(R.id.room_labels);
        roomLabelsLayout.getEditText().setText(moveInObject.getRoomLabels());
        roomLabelsLayout.getEditText().setEnabled(false);

        renterNameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole setter call is guarded, so any failure leaves the previous renter name
                // in the model.
                try {
                    moveInObject.setRenterName(s.toString());
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        rentLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Double.parseDouble throws on text such as "" or "abc", and the catch keeps the
                // last parsed value. Deleting "125" one character at a time stores 12.0, then 1.0,
                // and leaves 1.0 once the field is empty. checkAllValid judges the field text, not
                // this number.
                try {
                    moveInObject.setRent(Double.parseDouble(s.toString()));

                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        // Late fee, security deposit and first month's rent follow the same parse-or-keep rule as
        // rent.
        lateFeeLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    moveInObject.setLateFee(Double.parseDouble(s.toString()));

                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        securityDepositLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    moveInObject.setSecurityDeposit(Double.parseDouble(s.toString()));

                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        firstRentLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    moveInObject.setFirstMonthRent(Double.parseDouble(s.toString()));

                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        pets.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pets is stored only in the model and never affects validity.
                moveInObject.setPetsAllowed(isChecked);
            }
        });

        // Captured once when the view is built. It gives both pickers their initial date and their
        // minimum, so neither offers a day before the one the form opened on.
        final Calendar startDate = Calendar.getInstance();
        final DatePickerDialog startDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar inDateInstance = Calendar.getInstance();
                // monthOfYear is zero-based, so a month of 0 and a day of 5 format as "01/05/"
                // followed by the year. Hour and minute are zeroed, and only the date part
                // survives formatting.
                inDateInstance.set(year, monthOfYear, dayOfMonth, 0, 0);
                Date inDate = inDateInstance.getTime();
                DateFormat ft = new SimpleDateFormat ("MM/dd/yyyy");
                moveInObject.setStartDate(ft.format(inDate));
                // Date fields have no text watcher, so validity is rechecked explicitly on the
                // next line.
                startDateLayout.getEditText().setText(moveInObject.getStartDate());
                checkAllValid();
            }
        }, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
        startDialog.getDatePicker().setMinDate(startDate.getTimeInMillis());

        // A tap on the start date field opens its picker, which is how a date reaches the model.
        startDateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startDialog.show();
            }
        });

        // Starts at, and is bounded by, the same opening-time Calendar as the start picker, not by
        // the chosen start date.
        final DatePickerDialog endDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar inDateInstance = Calendar.getInstance();
                inDateInstance.set(year, monthOfYear, dayOfMonth, 0, 0);
                Date inDate = inDateInstance.getTime();
                DateFormat ft = new SimpleDateFormat ("MM/dd/yyyy");
                moveInObject.setEndDate(ft.format(inDate));
                endDateLayout.getEditText().setText(moveInObject.getEndDate());
                checkAllValid();
            }
        }, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
        endDialog.getDatePicker().setMinDate(startDate.getTimeInMillis());

        endDateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               endDialog.show();
            }
        });
    }

    /**
     * Requires AppUtils.isValidText to accept renter name, late fee, rent, rooms, first rent and
     * deposit, and needs non-empty room labels, start date and end date in the model. A null
     * string among those throws inside the chain and is caught as invalid. The result updates the
     * button with "Review Contract" and marks step 2 on the host.
     */
    public boolean checkAllValid() {
        String text = "Review Contract";
        ContractFormActivity activity = (ContractFormActivity)getActivity();
        boolean isValid;
        try {
            isValid = AppUtils.isValidText(renterNameLayout) && AppUtils.isValidText(lateFeeLayout) && AppUtils.isValidText(rentLayout) && AppUtils.isValidText(roomsLayout) && !moveInObject.getRoomLabels().isEmpty() && AppUtils.isValidText(firstRentLayout) && AppUtils.isValidText(securityDepositLayout) && !moveInObject.getStartDate().isEmpty() && !moveInObject.getEndDate().isEmpty();

        } catch (NullPointerException npe) {
            isValid = false;
        }
        if (isValid) {
            handleNextButton.showButton(moveInObject, true, text);
           activity.setCompleted(2, true);
        } else {
            handleNextButton.showButton(moveInObject, false, text);
            activity.setCompleted(2, false);
        }
        return isValid;
    }

    public HandleNextButton getHandleNextButton() {
        return handleNextButton;
    }

    public void setHandleNextButton(HandleNextButton handleNextButton) {
        this.handleNextButton = handleNextButton;
    }

    public  MoveInObject getMoveInObject() {
        return moveInObject;
    }

    /**
     * The watchers read this field on every call, so later edits go to the new model. Before
     * onCreateView the layouts are null, and the refresh stops inside refreshViews' catch.
     */
    public  void setMoveInObject(ContractFormActivity activity, MoveInObject moveInObject) {
        this.moveInObject = moveInObject;
        mActivity = activity;
        if (mActivity.getToLoad())
            refreshViews();
    }

    /**
     * The host must be a ContractFormActivity or the cast throws. Setting it here gives
     * onCreateView its load flag even if setMoveInObject has not run yet.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (ContractFormActivity) context;
    }
}

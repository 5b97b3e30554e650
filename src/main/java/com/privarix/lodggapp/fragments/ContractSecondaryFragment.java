/*
 * Second contract form step: the renter name, the dates, rent, late fee, deposit, first month's
 * rent and pets are edited in place on a shared MoveInObject, and rooms and room labels are shown
 * but cannot be edited. onCreateView inflates the layout, and findViews binds the views and
 * attaches a watcher or listener to each input. refreshViews then fills the fields from the model.
 * Each input change writes into the model and, except for the pets switch, calls checkAllValid.
 * checkAllValid reports through HandleNextButton whether the Review Contract button shows, and
 * sets step 2 of the host activity complete or not. The model must be set before the view is
 * created, because findViews reads it outside any try.
 */
package com.privarix.lodggapp.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ContractSecondaryFragment extends Fragment {

    /**
     * Receives the show or hide call from checkAllValid; it must be set before any input changes,
     * since the watchers call checkAllValid outside a try.
     */
    private HandleNextButton handleNextButton;
    /**
     * Shared model that the watchers write into and refreshViews reads from; setMoveInObject
     * replaces it and refills the fields.
     */
    private MoveInObject moveInObject;

    private Switch pets;

    private TextInputLayout startDateLayout, endDateLayout, securityDepositLayout;
    private TextInputLayout rentLayout, lateFeeLayout, firstRentLayout, renterNameLayout, roomsLayout, roomLabelsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.contract_secondary_fragment, container, false);
        FontHelper.applyFont(getContext(), v.findViewById(R.id.secondary_layout), "Roboto_regular.ttf");
        // These keyboard settings go on the host activity's window, so they apply to the whole
        // screen, not only this fragment.
        final Window window = getActivity().getWindow();
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // findViews must run first, because refreshViews writes into the layouts it looks up, and
        // that text already fires the watchers it attaches.
        findViews(v);
        refreshViews();

        return v;
    }

    /**
     * Copies the model into the fields. Empty strings and zero amounts are skipped, so those
     * fields stay blank. Amounts keep their cents (1250.75 shows "1250.75", 1250.0 shows "1250"),
     * so the watchers re-parse the same value. The pets switch follows the model too.
     */
    private void refreshViews() {

        // Any exception is swallowed, such as null views when setMoveInObject runs before
        // onCreateView; onCreateView calls this again once the views exist.
        try {
            if (AppUtils.isValidString(moveInObject.getRenterName()))
                renterNameLayout.getEditText().setText(moveInObject.getRenterName());
            if (AppUtils.isValidString(moveInObject.getStartDate()))
                startDateLayout.getEditText().setText(moveInObject.getStartDate());
            if (AppUtils.isValidString(moveInObject.getEndDate()))
                endDateLayout.getEditText().setText(moveInObject.getEndDate());
            if (moveInObject.getRent() != 0)
                rentLayout.getEditText().setText(AppUtils.amountText(moveInObject.getRent()));
            if (moveInObject.getRooms() != 0)
                roomsLayout.getEditText().setText(String.valueOf(moveInObject.getRooms()));
            if (moveInObject.getFirstMonthRent() != 0)
                firstRentLayout.getEditText().setText(AppUtils.amountText(moveInObject.getFirstMonthRent()));
            if (moveInObject.getSecurityDeposit() != 0)
                securityDepositLayout.getEditText().setText(AppUtils.amountText(moveInObject.getSecurityDeposit()));
            if (moveInObject.getLateFee() != 0)
                lateFeeLayout.getEditText().setText(AppUtils.amountText(moveInObject.getLateFee()));
            pets.setChecked(moveInObject.isPetsAllowed());
            // Validates once after all fields are filled, since a field skipped above fires no
            // watcher and the date fields have none at all.
            checkAllValid();

        } catch (Exception E){

        }
    }

    private void findViews(View v) {

        renterNameLayout = (TextInputLayout) v.findViewById(R.id.renter_name);
        startDateLayout = (TextInputLayout) v.findViewById(R.id.startDateLayout);
        endDateLayout = (TextInputLayout) v.findViewById(R.id.endDateLayout);
        rentLayout = (TextInputLayout) v.findViewById(R.id.rentLayout);
        lateFeeLayout = (TextInputLayout) v.findViewById(R.id.lateFeeLayout);
        securityDepositLayout = (TextInputLayout) v.findViewById(R.id.securityDepositLayout);
        firstRentLayout = (TextInputLayout) v.findViewById(R.id.firstMonthRentLayout);
        pets = (Switch) v.findViewById(R.id.pets);

        roomsLayout = (TextInputLayout) v.findViewById(R.id.roomInputLayout);
        // Rooms is always written here, even 0, and editing is turned off, so its value only ever
        // comes from the model; refreshViews later rewrites it only when it is non-zero.
        roomsLayout.getEditText().setText(String.valueOf(moveInObject.getRooms()));
        roomsLayout.getEditText().setEnabled(false);
        roomLabelsLayout = (TextInputLayout) v.findViewById(R.id.room_labels);
        // Room labels are display-only; checkAllValid checks the labels on the model, not the text
        // in this field.
        roomLabelsLayout.getEditText().setText(moveInObject.getRoomLabels());
        roomLabelsLayout.getEditText().setEnabled(false);

        renterNameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Writes on every keystroke, so the model holds the exact field text,
                    // including an empty string after the field is cleared.
                    moveInObject.setRenterName(s.toString());
                } catch (Exception e){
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
                try{
                    // Empty or unparsable text throws here and is ignored, so the model keeps the
                    // last parsed amount: clearing "1250" to "" leaves rent at 1250 in the model
                    // while the field is empty.
                    moveInObject.setRent(Double.parseDouble(s.toString()));
                } catch (Exception e){
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged has updated the model for the same edit, so each
                // keystroke is stored before the form is checked again.
                checkAllValid();
            }
        });

        lateFeeLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Same pattern as rent: a failed parse leaves the previous late fee in the
                    // model.
                    moveInObject.setLateFee(Double.parseDouble(s.toString()));
                } catch (Exception e){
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
                } catch (Exception e){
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
                } catch (Exception e){
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        // Pets takes no part in validation, so this only updates the model and does not call
        // checkAllValid.
        pets.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveInObject.setPetsAllowed(isChecked);
            }
        });
        
        // A snapshot of now gives both dialogs their starting date and their minimum date, so no
        // day before today can be picked for either date.
        final Calendar currentInstance = Calendar.getInstance();
        final DatePickerDialog startDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar inDateInstance = Calendar.getInstance();
                // Calendar months are zero-based, so monthOfYear 2 becomes "03" in the MM/dd/yyyy
                // text; hour and minute are zeroed, and the format drops them anyway.
                inDateInstance.set(year, monthOfYear, dayOfMonth, 0,0);
                Date date = inDateInstance.getTime();
                DateFormat ft = new SimpleDateFormat("MM/dd/yyyy");
                // The field is filled from the model so both hold the same formatted text, and
                // checkAllValid is called directly because the date fields have no TextWatcher.
                moveInObject.setStartDate(ft.format(date));
                startDateLayout.getEditText().setText(moveInObject.getStartDate());
                checkAllValid();
            }
        }, currentInstance.get(Calendar.YEAR), currentInstance.get(Calendar.MONTH), currentInstance.get(Calendar.DAY_OF_MONTH));
        startDialog.getDatePicker().setMinDate(currentInstance.getTimeInMillis());
        // The dialog is built once in findViews, and clicking the field only shows it.
        startDateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialog.show();
            }
        });

        final DatePickerDialog endDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar inDateInstance = Calendar.getInstance();
                inDateInstance.set(year, monthOfYear, dayOfMonth, 0,0);
                Date date = inDateInstance.getTime();
                DateFormat ft = new SimpleDateFormat("MM/dd/yyyy");
                moveInObject.setEndDate(ft.format(date));
                endDateLayout.getEditText().setText(moveInObject.getEndDate());
                checkAllValid();
            }
        }, currentInstance.get(Calendar.YEAR), currentInstance.get(Calendar.MONTH), currentInstance.get(Calendar.DAY_OF_MONTH));

        // The end picker gets the same lower bound of today as the start picker.
        endDialog.getDatePicker().setMinDate(currentInstance.getTimeInMillis());
        endDateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog.show();
            }
        });
    }


    /**
     * Valid only when the renter name, late fee, rent, rooms, first month's rent and deposit
     * fields pass AppUtils.isValidText, and the model's room labels, start date and end date are
     * non-empty. A null among those model strings throws NullPointerException, which counts as
     * invalid. Either way the result goes to the button callback with "Review Contract" and to the
     * host's step 2 completion flag, so the host must be a ContractFormActivity.
     */
    public boolean checkAllValid() {
        String text = "Review Contract";

        boolean valid = false;
        ContractFormActivity activity = (ContractFormActivity) getActivity();
        try {
            // Amounts are judged by the field text, not the model, so a cleared amount field makes
            // the form invalid even though the model still holds the old number. Rooms always has
            // text after findViews, even "0", so whether it passes is decided by
            // AppUtils.isValidText.
            if (AppUtils.isValidText(renterNameLayout)  && AppUtils.isValidText(lateFeeLayout) && AppUtils.isValidText(rentLayout) && AppUtils.isValidText(roomsLayout) && !moveInObject.getRoomLabels().isEmpty()
                    && AppUtils.isValidText(firstRentLayout) && AppUtils.isValidText(securityDepositLayout) && !moveInObject.getStartDate().isEmpty() && !moveInObject.getEndDate().isEmpty())
                valid = true;
        } catch (NullPointerException E){
            valid = false;
        }
        if (valid) {
            handleNextButton.showButton(moveInObject, true, text);
            activity.setCompleted(2, true);
        } else {
            handleNextButton.showButton(moveInObject, false, text);
            activity.setCompleted(2,false);
        }

        return valid;
    }

    public HandleNextButton getHandleNextButton() {
        return this.handleNextButton;
    }

    public void setHandleNextButton(HandleNextButton handleNextButton) {
        this.handleNextButton = handleNextButton;
    }


    public MoveInObject getMoveInObject() {
        return moveInObject;
    }

    /**
     * Replacing the model refills the fields and checks the form again; a field whose new value is
     * empty or zero keeps whatever text it had before.
     */
    public void setMoveInObject(MoveInObject moveInObject) {
        this.moveInObject = moveInObject;
        refreshViews();
    }
}

/*
 * Shows the first step of the lease contract form, with owner name and property address fields,
 * and keeps a shared MoveInObject in step with them. When the view is built, it copies owner and
 * address values from the Property passed in the arguments into the model and the fields. If the
 * host activity's load flag is set, saved model values then overwrite them. Each edit is written
 * into the model and reruns checkAllValid, which updates the next button and marks step 1 complete
 * or not on the ContractFormActivity. setMoveInObject must run before the view is created, and
 * setHandleNextButton before any edit.
 */
package com.beltabex.mobicomkit.uiwidgets.contracts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;
import com.beltabex.mobicomkit.uiwidgets.R;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.models.Property;

public class ContractPrimaryFragment extends Fragment {

    /**
     * Shared form model set by setMoveInObject. findViews writes into it, so it must be set before
     * the view is inflated.
     */
    private MoveInObject moveInObject;
    EditText ownerName;
    EditText address;
    private EditText addressExtra;
    private EditText city;
    EditText state;
    private EditText zipCode;
    EditText county;
    /**
     * Read from the "property" argument in onCreateView and used only to prefill owner name and
     * address values.
     */
    private Property property;
    /**
     * Every call to checkAllValid uses this, so it must be set before refreshViews or any field
     * watcher runs.
     */
    private HandleNextButton  handleNextButton;
    /**
     * Assigned only in setMoveInObject, and onCreateView reads its load flag, so setMoveInObject
     * has to come first.
     */
    private ContractFormActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contract_primary_fragment_beltabex, container, false);

        // The arguments must carry a Serializable Property under "property", or findViews fails on
        // its first property read.
        property = (Property) getArguments().getSerializable("property");

        FontHelper.applyFont(getContext(), v.findViewById(R.id.primary_layout), "Roboto_regular.ttf");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Prefilling from the property happens before the optional refresh, so saved model values
        // win over property defaults whenever the activity asks for loading.
        findViews(v);
        if (mActivity.getToLoad())
              refreshViews();
        return v;
    }
    public  MoveInObject getMoveInObject() {
        return moveInObject;
    }

    /**
     * Stores the model and host. If called before onCreateView, the fields are still null,
     * refreshViews throws inside its own catch and stops, and onCreateView runs the refresh again
     * once the views exist.
     */
    public  void setMoveInObject(ContractFormActivity activity,MoveInObject moveInObject) {
        this.moveInObject = moveInObject;
        mActivity = activity;
        if (mActivity.getToLoad())
            refreshViews();
    }

    /**
     * Copies model values into the fields, skipping any that AppUtils.isValidString rejects so the
     * prefilled text stays. Each setText fires that field's watcher, which writes the same value
     * back and reruns checkAllValid. Any exception ends the refresh without a trace.
     */
    private void refreshViews() {
        try {
            if (AppUtils.isValidString(moveInObject.getOwnerName()))
            ownerName.setText(moveInObject.getOwnerName());
            if (AppUtils.isValidString(moveInObject.getCity()))
            city.setText(moveInObject.getCity());
            if (AppUtils.isValidString(moveInObject.getCounty()))
            county.setText(moveInObject.getCounty());
            if (AppUtils.isValidString(moveInObject.getAddress()))
            address.setText(moveInObject.getAddress());
            if (AppUtils.isValidString(moveInObject.getAddressExtra()))
            addressExtra.setText(moveInObject.getAddressExtra());
            if (AppUtils.isValidString(moveInObject.getState()))
            state.setText(moveInObject.getState());
            if (AppUtils.isValidString(moveInObject.getZipCode()))
            zipCode.setText(moveInObject.getZipCode());
            checkAllValid();
        } catch (Exception e) {

        }

    }

    /**
     * Binds the fields and overwrites the model's owner name, city, address, state and zip with
     * the property's values. County and the second address line are left unfilled. Watchers are
     * attached only after the prefill, so these setText calls neither write back nor run
     * checkAllValid.
     */
    private void findViews(View v) {
        ownerName = (EditText) v.findViewById(R.id.owner_name);
        // First and last name are joined with one space, so "First" and "Last" become "First
        // Last".
        moveInObject.setOwnerName(property.getUserFirstName()+" "+ property.getUserLastName());
        ownerName.setText(moveInObject.getOwnerName());

        city = (EditText) v.findViewById(R.id.city);
        moveInObject.setCity(property.getCity());
        city.setText(moveInObject.getCity());

        address = (EditText) v.findViewById(R.id.property_adress);
        moveInObject.setAddress(property.getStreet());
        address.setText(moveInObject.getAddress());

        addressExtra = (EditText) v.findViewById(R.id.property_adress_line2);
        state = (EditText) v.findViewById(R.id.state);
        moveInObject.setState(property.getState());
        state.setText(moveInObject.getState());

        county = (EditText) v.findViewById(R.id.property_county);
        zipCode = (EditText) v.findViewById(R.id.zipcode);
        moveInObject.setZipCode(property.getZip());
        zipCode.setText(moveInObject.getZipCode());

        // Each watcher mirrors the text into the model in onTextChanged, then recomputes validity
        // in afterTextChanged. The fields below repeat this pattern.
        ownerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moveInObject.setOwnerName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moveInObject.setAddress(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        // The second address line updates the model like the other fields, but checkAllValid does
        // not require it.
        addressExtra.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moveInObject.setAddressExtra(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moveInObject.setCity(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        state.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moveInObject.setState(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });

        zipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moveInObject.setZipCode(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });
        // County starts empty unless refreshViews restores it, and checkAllValid requires it, so a
        // fresh form needs it typed in.
        county.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moveInObject.setCounty(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllValid();
            }
        });
    }

    /**
     * Valid only when AppUtils.isValidText accepts owner name, address, county, state, zip and
     * city. For example, with county rejected, showButton gets false and step 1 is marked
     * incomplete. The host must be a ContractFormActivity or the cast throws.
     */
    public boolean checkAllValid() {

        boolean isValid = AppUtils.isValidText(ownerName) && AppUtils.isValidText(address) && AppUtils.isValidText(county) && AppUtils.isValidText(state) && AppUtils.isValidText(zipCode) && AppUtils.isValidText(city);
        String text = "Confirm";
        ContractFormActivity activity = (ContractFormActivity)getActivity();
        if (isValid) {
            handleNextButton.showButton(moveInObject, true, text);
            activity.setCompleted(1, true);
        } else {
            handleNextButton.showButton(moveInObject, false, text);
            activity.setCompleted(1, false);
        }
        return isValid;
    }

    public HandleNextButton getHandleNextButton() {
        return handleNextButton;
    }

    public void setHandleNextButton(HandleNextButton handleNextButton) {
        this.handleNextButton = handleNextButton;
    }
}

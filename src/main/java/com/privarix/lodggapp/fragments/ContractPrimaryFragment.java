/*
 * Edits the owner and address fields of a MoveInObject for a contract form, as step index 1 of a
 * ContractFormActivity. Before the view is created, the host must set the MoveInObject and the
 * HandleNextButton and supply a Property under the argument key property. findViews fills any
 * empty owner name, city, street, state and zip on the MoveInObject from the Property. It then
 * hooks a watcher to every field that writes each edit back into the MoveInObject and re-runs
 * checkAllValid. refreshViews pushes the MoveInObject's values into the fields, and checkAllValid
 * reports the result to the button handler and to the host.
 */
package com.privarix.lodggapp.fragments;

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

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

public class ContractPrimaryFragment extends Fragment {

    EditText ownerName, county, state;
    private EditText city, zipCode;
    EditText address;
    private EditText addressExtra;
    /**
     * Must be set before the user edits any field, because every watcher calls checkAllValid and
     * checkAllValid calls this without a null check; inside refreshViews the failure is hidden
     * only by its catch.
     */
    private HandleNextButton handleNextButton;
    private Property property;
    /**
     * Shared with the host: the watchers write every edit straight into it, and getMoveInObject
     * returns this same object.
     */
    private MoveInObject moveInObject;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contract_primary_fragment, container, false);
        // The argument key must be property and its value a serialized Property; findViews reads
        // it for default values.
        property = (Property) getArguments().getSerializable("property");
        FontHelper.applyFont(getContext(), v.findViewById(R.id.primary_layout), "Roboto_regular.ttf");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Order matters here. findViews attaches the watchers before refreshViews sets text, so
        // each setText in refreshViews also fires a watcher and a validation.
        findViews(v);
        refreshViews();

        return v;
    }

    public MoveInObject getMoveInObject() {
        return moveInObject;
    }

    public void setMoveInObject(MoveInObject moveInObject) {
        this.moveInObject = moveInObject;
        // Before onCreateView the fields are still null, so refreshViews fails inside its catch
        // and nothing is shown until the view is created.
        refreshViews();
    }

    private void refreshViews() {
        // Any exception, such as a null MoveInObject or views not yet found, ends the refresh
        // silently; the fields after the failing one and the final validation are then skipped.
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

    private void findViews(View v) {

        ownerName = (EditText) v.findViewById(R.id.owner_name);
        // The prefill runs before the watchers are attached, so these setText calls neither write
        // back nor validate. Example: a first name A and a last name B give the owner name "A B".
        if (!AppUtils.isValidString(moveInObject.getOwnerName())) {
            moveInObject.setOwnerName(property.getUserFirstName() + " " + property.getUserLastName());
            ownerName.setText(moveInObject.getOwnerName());
        }

        city = (EditText) v.findViewById(R.id.city);
        if (!AppUtils.isValidString(moveInObject.getCity())) {
            moveInObject.setCity(property.getCity());
            city.setText(moveInObject.getCity());
        }

        address = (EditText) v.findViewById(R.id.property_adress);
        if (!AppUtils.isValidString(moveInObject.getAddress())) {
            moveInObject.setAddress(property.getStreet());
            address.setText(moveInObject.getAddress());
        }

        addressExtra = (EditText) v.findViewById(R.id.property_adress_line2);

        state = (EditText) v.findViewById(R.id.state);
        if (!AppUtils.isValidString(moveInObject.getState())) {
            moveInObject.setState(property.getState());
            state.setText(moveInObject.getState());
        }

        county = (EditText) v.findViewById(R.id.property_county);

        zipCode = (EditText) v.findViewById(R.id.zipcode);
        if (!AppUtils.isValidString(moveInObject.getZipCode())) {
            moveInObject.setZipCode(property.getZip());
            zipCode.setText(moveInObject.getZipCode());
        }

        ownerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged copies the whole new text into the MoveInObject, and
                // afterTextChanged then revalidates; each watcher below does the same for its own
                // field.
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


    public boolean checkAllValid() {
        boolean isValid;

        if (AppUtils.isValidText(ownerName)
                && AppUtils.isValidText(address)
                && AppUtils.isValidText(county)
                && AppUtils.isValidText(state)
                && AppUtils.isValidText(zipCode)
                && AppUtils.isValidText(city)) {
            isValid = true;
        } else isValid = false;

        String text = "Confirm";
        // Casts the host to ContractFormActivity, so any other host throws ClassCastException
        // here.
        ContractFormActivity activity = (ContractFormActivity) getActivity();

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

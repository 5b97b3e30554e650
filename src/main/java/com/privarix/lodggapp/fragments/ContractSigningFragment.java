/*
 * Final contract step: fills an HTML template from the app assets with values from a MoveInObject
 * and shows the rendered text. onCreateView only binds the text view, and setMoveInObject triggers
 * loadContent. setMoveInObject must therefore be called after the view exists and after
 * setHandleNextButton, or the failure is printed and neither the text nor the Share Contract
 * button appears.
 */
package com.privarix.lodggapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.utils.AppUtils;

import java.io.InputStream;

public class ContractSigningFragment extends Fragment {

    private HandleNextButton handleNextButton;
    private MoveInObject moveInObject;
    private TextView contractText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.contract_signing_fragment, container, false);
        FontHelper.applyFont(getContext(), v.findViewById(R.id.signing_layout),"Roboto_regular.ttf");

        contractText = (TextView) v.findViewById(R.id.contract);

        return v;
    }

    private void loadContent() {

        try {
            InputStream is = getContext().getAssets().open("owner_contract_initial.html");
            // available() is taken as the full asset size, and one read fills the buffer; new
            // String decodes it with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String str = new String(buffer);
            // replaceAll reads each placeholder as a regular expression and each value as a
            // replacement pattern, so a '$' or '\' in a value changes the result or throws. Every
            // occurrence is replaced, in this order, and a null model field throws and ends in the
            // catch.
            str = str.replaceAll("owner_name", moveInObject.getOwnerName().toUpperCase());
            str = str.replaceAll("renter_name", moveInObject.getRenterName().toUpperCase());
            str = str.replaceAll("start_date", moveInObject.getStartDate());
            str = str.replaceAll("street", moveInObject.getAddress());
            str = str.replaceAll("city", moveInObject.getCity().toUpperCase());
            str = str.replaceAll("zip", moveInObject.getZipCode());
            str = str.replaceAll("s_tate", moveInObject.getState());
            str = str.replaceAll("r_ooms", String.valueOf(moveInObject.getRooms()));
            str = str.replaceAll("room_labels", moveInObject.getRoomLabels());
            str = str.replaceAll("end_date", moveInObject.getEndDate());
            // Amounts keep their cents, so 1250.75 shows as 1250.75 and 1250.0 as 1250.
            str = str.replaceAll("monthly_rent", AppUtils.amountText(moveInObject.getRent()));
            str = str.replaceAll("late_fee", AppUtils.amountText(moveInObject.getLateFee()));
            str = str.replaceAll("security_deposit", AppUtils.amountText(moveInObject.getSecurityDeposit()));
            str = str.replaceAll("first_month_rent", AppUtils.amountText(moveInObject.getFirstMonthRent()));
            str = str.replaceAll("county", moveInObject.getCounty().toUpperCase());
            String pets;
            if (moveInObject.isPetsAllowed())
                pets = "Yes";
            else
                pets = "No";
            // The pets placeholder becomes YES or NO.
            str = str.replaceAll("p_ets", pets.toUpperCase());
            contractText.setText(Html.fromHtml(str));
            // The share button is shown only once the text is set; any earlier exception skips
            // this call.
            handleNextButton.showButton(moveInObject, true, "Share Contract");
        } catch (Exception e){
            e.printStackTrace();
        }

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
     * Each call rebuilds the text from the template using the new model.
     */
    public void setMoveInObject(MoveInObject moveInObject) {
        this.moveInObject = moveInObject;
        loadContent();
    }

}

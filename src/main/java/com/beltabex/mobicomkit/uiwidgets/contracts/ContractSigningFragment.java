/*
 * Shows the first-stage lease contract in a fragment. When the host passes a MoveInObject to
 * setMoveInObject, the fragment reads the HTML template asset owner_contract_initial.html,
 * replaces each placeholder word with a field of that object, and renders the result in the
 * contract text view. After rendering succeeds, it asks the host, through the HandleNextButton
 * callback, to show a button labelled Share Contract. Loading runs inside the setter, so the host
 * must let onCreateView run and set the callback before it sets the move-in object.
 */
package com.beltabex.mobicomkit.uiwidgets.contracts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privarix.lodggapp.utils.FontHelper;
import com.beltabex.mobicomkit.uiwidgets.R;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.utils.AppUtils;

import java.io.InputStream;

public class ContractSigningFragment extends Fragment {

    /**
     * Host callback; loadContent calls it only after the contract text has been set without an
     * exception.
     */
    private HandleNextButton handleNextButton;
    private TextView contractText;
    private MoveInObject moveInObject;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contract_signing_fragment_beltabex, container, false);
        FontHelper.applyFont(getContext(), view.findViewById(R.id.signing_layout), "Roboto_regular.ttf");

        contractText = view.findViewById(R.id.contract);

        return view;
    }

    /**
     * Reads the whole template, runs one replaceAll per placeholder in the order written, and
     * renders the HTML. Any exception is printed and leaves the text and the button as they were:
     * a missing asset, a null field, a null view or a detached context.
     */
    private void loadContent() {
        try {
            InputStream ims = getContext().getAssets().open("owner_contract_initial.html");

            // The buffer is sized from available() and filled by a single read call.
            int size = ims.available();
            byte[] buffer = new byte[size];

            ims.read(buffer);
            ims.close();

            // The bytes are decoded with the platform default charset.
            String html = new String(buffer);

            // Fill the contract template placeholders with the move-in details
            html = html.replaceAll("owner_name", moveInObject.getOwnerName().toUpperCase());
            html = html.replaceAll("renter_name", moveInObject.getRenterName().toUpperCase());
            html = html.replaceAll("start_date", moveInObject.getStartDate());
            html = html.replaceAll("street", moveInObject.getAddress());
            html = html.replaceAll("city", moveInObject.getCity().toUpperCase());
            html = html.replaceAll("zip", moveInObject.getZipCode());
            html = html.replaceAll("s_tate", moveInObject.getState());
            html = html.replaceAll("r_ooms", String.valueOf(moveInObject.getRooms()));
            html = html.replaceAll("room_labels", moveInObject.getRoomLabels());
            html = html.replaceAll("end_date", moveInObject.getEndDate());
            // Amounts keep their cents, so 1250.75 shows as 1250.75 and 1250.0 as 1250.
            html = html.replaceAll("monthly_rent", AppUtils.amountText(moveInObject.getRent()));
            html = html.replaceAll("late_fee", AppUtils.amountText(moveInObject.getLateFee()));
            html = html.replaceAll("security_deposit", AppUtils.amountText(moveInObject.getSecurityDeposit()));
            html = html.replaceAll("first_month_rent", AppUtils.amountText(moveInObject.getFirstMonthRent()));
            html = html.replaceAll("county", moveInObject.getCounty().toUpperCase());
            // True becomes YES and false becomes NO after the upper-casing below.
            String pets = moveInObject.isPetsAllowed() ? "Yes":"No";
            html = html.replaceAll("p_ets", pets.toUpperCase());

            contractText.setText(Html.fromHtml(html));
            // Reached only when every substitution and setText succeeded; the same object is
            // handed back with visibility true.
            handleNextButton.showButton(moveInObject, true, "Share Contract");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HandleNextButton getHandleNextButton() {
        return handleNextButton;
    }

    public void setHandleNextButton(HandleNextButton handleNextButton) {
        this.handleNextButton = handleNextButton;
    }

    public MoveInObject getMoveInObject() {
        return moveInObject;
    }

    /**
     * Calls loadContent at once, so the view and the callback must already exist. Otherwise the
     * null reference throws inside loadContent, the exception is caught, and nothing is shown.
     */
    public void setMoveInObject(MoveInObject moveInObject) {
        this.moveInObject = moveInObject;
        loadContent();
    }
}

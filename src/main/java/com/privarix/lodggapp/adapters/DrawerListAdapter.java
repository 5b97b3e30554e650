/*
 * Builds drawer rows from the string array R.array.filters, each row a label and a radio button
 * whose checked changes are passed, with the row position, to a RadioViewListener.
 */
package com.privarix.lodggapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privarix.lodggapp.R;

public class DrawerListAdapter extends ArrayAdapter {
    private Context mContext;
    private int layoutResourceId;
    private String[] filters;
    private RadioViewListener listener;


    public DrawerListAdapter(Context mContext, int layoutResourceId, RadioViewListener listener) {
        super(mContext, layoutResourceId);

        this.mContext = mContext;
        this.layoutResourceId = layoutResourceId;
        filters = mContext.getResources().getStringArray(R.array.filters);
        this.listener = listener;

    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

        if (listItem == null) {
            listItem = inflater.inflate(layoutResourceId, parent, false);
        }

        TextView filterName = (TextView) listItem.findViewById(R.id.filter);
        // position indexes filters directly, so it must be below filters.length.
        filterName.setText(filters[position]);
        final RadioButton radioButton = (RadioButton) listItem.findViewById(R.id.radio);
        // Set on every getView, so a recycled row reports its current position rather than the one
        // it was built for.
        radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                listener.onRadioClick(compoundButton, isChecked, position);

            }
        });
        return listItem;
    }

    /**
     * Receives the radio button, its new checked state and the row position.
     */
    public interface RadioViewListener {
        void onRadioClick(View compoundButton, boolean isChecked, int position);
    }
}

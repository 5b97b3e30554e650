package com.privarix.lodggapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Reviews tab of the listing details pager; the property is handed over with setProperty. It tells
 * how many renters like the property.
 */
public class ReviewsTab extends Fragment {

    private Property property;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reviews_tab, container, false);
        FontHelper.applyFont(getActivity(), v.findViewById(R.id.reviews_layout), "Roboto_regular.ttf");
        TextView likes = (TextView) v.findViewById(R.id.likes);
        // A tab that the system recreates gets its property back from the arguments.
        if (property == null)
            setProperty((Property) getArguments().getSerializable("property"));
        if (property.getFavourites() > 0) {
            likes.setText(getResources().getQuantityString(R.plurals.reviews_likes, property.getFavourites(),
                    property.getFavourites()));
        } else {
            likes.setText(R.string.reviews_none);
        }
        return v;
    }

    public void setProperty(Property property) {
        this.property = property;
        Bundle args = new Bundle();
        args.putSerializable("property", property);
        setArguments(args);
    }
}

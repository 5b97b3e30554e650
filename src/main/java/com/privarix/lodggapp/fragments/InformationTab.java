/*
 * Shows a property's availability line, its description and a four-column grid of its amenities.
 * setProperty stores the property, puts it into the arguments bundle and points the amenity list
 * at the property's own list. onCreateView builds the views from that state and restores the
 * property from the arguments when the field is null.
 */
package com.privarix.lodggapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.adapters.owners.AmenitiesDetailGridAdapter;
import com.privarix.lodggapp.models.Amenity;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

public class InformationTab extends Fragment {

    private Property property;
    private RecyclerView recyclerView;

    private ArrayList<Amenity> amenities;
    private AmenitiesDetailGridAdapter amenitiesGridAdapter;
    private TextView description, availability;


    public InformationTab() {
        amenities = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.information_fragment, container, false);
        FontHelper.applyFont(getContext(), v.findViewById(R.id.information_layout),"Roboto_regular.ttf");

        availability = (TextView) v.findViewById(R.id.availability);
        // A tab that the system recreates gets its property back from the arguments.
        if (property == null)
            setProperty((Property) getArguments().getSerializable("property"));
        // The property's availability must be a value that AppUtils.dateMonthChangeFormat accepts,
        // and the result follows fixed text.
        String date = AppUtils.dateMonthChangeFormat(property.getAvailability());
        availability.setText("Possession starts from " + date);
        description = (TextView) v.findViewById(R.id.description);
        description.setText(property.getDescription());
        recyclerView = (RecyclerView) v.findViewById(R.id.amenities_list);
        // The adapter gets the list held at this moment; a later setProperty replaces the field
        // but not the adapter's data, so the grid keeps showing the amenities of the property set
        // before this view was built.
        amenitiesGridAdapter = new AmenitiesDetailGridAdapter(getActivity(), amenities);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
        recyclerView.setAdapter(amenitiesGridAdapter);
        return v;
    }

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
        Bundle args = new Bundle();
        // The key "property" must match the one read back in onCreateView.
        args.putSerializable("property", property);
        setArguments(args);
        // The cast needs getAmenities to return an ArrayList; any other List type throws
        // ClassCastException here.
        amenities = (ArrayList<Amenity>) property.getAmenities();
    }
}

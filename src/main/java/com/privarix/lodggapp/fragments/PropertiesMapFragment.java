package com.privarix.lodggapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

/**
 * Map view of renter search results, filled by init. Only the title is shown so far.
 */
public class PropertiesMapFragment extends Fragment {

    private ArrayList<Property> properties = new ArrayList<>();
    private String currentUrl;
    private String nextUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_properties_map, container, false);
        FontHelper.applyFont(getActivity(), v.findViewById(R.id.properties_map_layout), "Roboto_regular.ttf");
        return v;
    }

    public void init(ArrayList<Property> properties, String currentUrl, String nextUrl) {
        this.properties = properties;
        this.currentUrl = currentUrl;
        this.nextUrl = nextUrl;
    }
}

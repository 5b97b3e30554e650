/*
 * Shows the given properties on a Google map nested in this fragment. onCreateView places a new
 * SupportMapFragment in the layout and asks it for the map. The map arrives later in onMapReady,
 * which adds markers for the list set by init. Markers are added only in that callback, so init
 * must run before the map is ready.
 */
package com.privarix.lodggapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

/**
 * Map view of renter search results, filled by init: a marker per property, titled with its
 * street and rent, and the camera on the first one.
 */
public class PropertiesMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Starts empty, so a map that becomes ready before init shows no markers instead of failing.
     */
    private ArrayList<Property> properties = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_properties_map, container, false);
        FontHelper.applyFont(getActivity(), v.findViewById(R.id.properties_map_layout), "Roboto_regular.ttf");
        SupportMapFragment mapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.properties_map, mapFragment).commit();
        mapFragment.getMapAsync(this);
        return v;
    }

    public void init(ArrayList<Property> properties, String currentUrl, String nextUrl) {
        this.properties = properties;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        for (Property property : properties) {
            // For street Main St and rent range 900-1200, the marker title reads Main St $
            // 900-1200.
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(property.getLatitude(), property.getLongitude()))
                    .title(property.getStreet() + " $ " + property.getRentRange()));
        }
        if (!properties.isEmpty()) {
            // newLatLng moves only the center and keeps the current zoom; the isEmpty check keeps
            // get(0) from throwing.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(properties.get(0).getLatitude(), properties.get(0).getLongitude())));
        }
    }
}

package com.privarix.lodggapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.adapters.renters.PropertySearchResultsAdapter;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

/**
 * List view of renter search results, filled by init. The rows are PropertySearchResultsAdapter's,
 * built with the host activity as context (its like button calls the host's showSignIn). Further
 * pages (nextUrl) are not loaded yet.
 */
public class PropertiesListFragment extends Fragment {

    private ArrayList<Property> properties = new ArrayList<>();
    private String currentUrl;
    private String nextUrl;
    private boolean isUniversitySearch, isLocationSearch;
    private RecyclerView propertiesListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_properties_list, container, false);
        FontHelper.applyFont(getActivity(), v.findViewById(R.id.properties_list_layout), "Roboto_regular.ttf");
        propertiesListView = (RecyclerView) v.findViewById(R.id.properties_list);
        propertiesListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        showProperties();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        propertiesListView = null;
    }

    /**
     * May come before or after the view exists; a shown list is refilled at once.
     */
    public void init(ArrayList<Property> properties, String currentUrl, String nextUrl, boolean isUniversitySearch, boolean isLocationSearch) {
        this.properties = properties;
        this.currentUrl = currentUrl;
        this.nextUrl = nextUrl;
        this.isUniversitySearch = isUniversitySearch;
        this.isLocationSearch = isLocationSearch;
        if (propertiesListView != null) {
            showProperties();
        }
    }

    private void showProperties() {
        propertiesListView.setAdapter(new PropertySearchResultsAdapter(getActivity(), properties, isUniversitySearch, isLocationSearch));
    }
}

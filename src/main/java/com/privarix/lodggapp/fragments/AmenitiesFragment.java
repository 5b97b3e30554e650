/*
 * Lets the user pick amenities for a Property from a grid supplied by the server, as step index 2
 * of an OverviewActivity. The host must call setProperty and setHadleNextFragment first, because
 * onCreateView reads the property at once and the Go button passes getProperty() with step 3 to
 * the next-fragment handler. onCreateView starts the amenities fetch, then loads the property's
 * saved amenities and shows or hides Go. The fetch reply arrives later, fills the shared amenities
 * list and marks the saved amenities as selected in the adapter. getProperty turns the adapter's
 * selected ids back into Amenity objects and stores them on the property.
 */
package com.privarix.lodggapp.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.HadleNextFragment;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.owners.AmenityFragmentGridAdapter;
import com.privarix.lodggapp.models.Amenity;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmenitiesFragment extends Fragment implements AmenityFragmentGridAdapter.HandleAmenitySelection {

    private RecyclerView recyclerView;
    private AmenityFragmentGridAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Shared by reference with the adapter from the moment it is created; the fetch clears and
     * refills it in place.
     */
    private ArrayList<Amenity> amenities = new ArrayList<>();
    /**
     * Starts as the property's saved amenities; getProperty replaces it with the current
     * selection.
     */
    private ArrayList<Amenity> selectedAmenities = new ArrayList<>();
    private ArrayList<UploadItem> mediaList = new ArrayList<>();
    private Button go;
    private Property property;

    /**
     * Set only by checkComplted: true when the property had at least one saved amenity while the
     * view was being built.
     */
    public boolean canMove = false;

    private HadleNextFragment hadleNextFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.amenities_fragment, container, false);

        FontHelper.applyFont(getContext(), v.findViewById(R.id.amenities_layout), "Roboto_regular.ttf");
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        go = (Button) v.findViewById(R.id.go);

        adapter = new AmenityFragmentGridAdapter(getActivity(), amenities);
        adapter.setHandleAmenitySelection(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(adapter);

        // Throws a NullPointerException if setProperty was not called before the view is created.
        mediaList = (ArrayList<UploadItem>) property.getMediaList();
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches pass the property with its current selection and step 3, so an
                // empty media list changes nothing here.
                if (mediaList != null && !mediaList.isEmpty()) {
                    hadleNextFragment.moveToNext(getProperty(), 3);
                } else {
                    hadleNextFragment.moveToNext(getProperty(), 3);
                }

            }
        });

        // The request is only queued here. Its reply comes after onCreateView returns, so the
        // selectedAmenities assigned on the next line are the ones the reply marks as selected.
        getAmenities();
        if (property.getAmenities() != null)
            selectedAmenities = (ArrayList<Amenity>) property.getAmenities();

        // Shows or hides Go from the saved amenities before the fetched list is on screen.
        checkComplted();

        return v;
    }

    /**
     * Example: a property saved with two amenities gives canMove true, a visible Go button and
     * step 2 marked complete, while one with none gives the opposite. Casts the host to
     * OverviewActivity, so any other host throws ClassCastException.
     */
    private void checkComplted() {

        OverviewActivity activity = (OverviewActivity) getActivity();
        if (selectedAmenities != null && !selectedAmenities.isEmpty()) {
            canMove = true;
            go.setVisibility(View.VISIBLE);
            activity.setCompleted(2, true);
        } else {
            canMove = false;
            go.setVisibility(View.GONE);
            activity.setCompleted(2, false);
        }
    }

    private void getAmenities() {

        // Request the list of available amenities.
        JsonObjectRequest amenitiesRequest = new JsonObjectRequest(Request.Method.GET, "https://app-backend.example/app/get-amenities/", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {

                            JSONArray response = urlResponse.getJSONArray("results");
                            Gson gson = new GsonBuilder().create();
                            // Gson maps each element field by field. A JSONException stops the
                            // loop, keeps the amenities added so far and skips the adapter
                            // refresh. The list is emptied first, as a new view fetches again.
                            amenities.clear();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Amenity amenity = gson.fromJson(jsonObject.toString(), Amenity.class);
                                amenities.add(amenity);
                            }
                            // setAmenities receives the same list the adapter already holds;
                            // setSelectedIdsFrom then marks the saved amenities so the grid opens
                            // with them checked.
                            adapter.setAmenities(amenities);
                            adapter.setSelectedIdsFrom(selectedAmenities);
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            //If error received while requesting api
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the grid stays empty, so a later getProperty stores an empty
                // selection on the property.
                Toast.makeText(getActivity(), "Couldn't fetch amenities!", Toast.LENGTH_SHORT).show();

            }
        });

        // A 15 000 ms timeout and one retry allow at most two attempts before the error toast.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);

        amenitiesRequest.setRetryPolicy(policy);

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(amenitiesRequest);
    }

    /**
     * Example: fetched amenities with ids 1, 2 and 3 and an adapter selection of [3, 1] give
     * [amenity 1, amenity 3], in fetched order. Ids that are not in the fetched list are dropped,
     * so before the fetch returns the property's amenities are overwritten with an empty list.
     */
    public Property getProperty() {
        ArrayList<Amenity> amenityArrayList = new ArrayList<>();
        selectedAmenities = new ArrayList<>();
        ArrayList<Integer> selected = adapter.getSelectedIds();
        for (Amenity i : amenities) {
            if (selected.contains(i.getId())) {
                selectedAmenities.add(i);
            }
        }

        property.setAmenities(selectedAmenities);
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public HadleNextFragment getHadleNextFragment() {
        return hadleNextFragment;
    }

    public void setHadleNextFragment(HadleNextFragment hadleNextFragment) {
        this.hadleNextFragment = hadleNextFragment;
    }

    @Override
    public void onSelectionChanges(boolean isSelected) {
        OverviewActivity activity = (OverviewActivity) getActivity();
        if (isSelected) {
            go.setVisibility(View.VISIBLE);
            activity.setCompleted(2, true);
        } else {
            go.setVisibility(View.GONE);
            activity.setCompleted(2, false);
        }
    }
}

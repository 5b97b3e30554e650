package com.privarix.lodggapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Third page of the property flow in OverviewActivity: the property's photos and videos. Only the
 * title is shown so far; the media actions started from the activity's buttons do nothing yet.
 */
public class GalleryFragment extends Fragment {

    /**
     * Lets the host hide its media buttons.
     */
    public interface FabResetHandler {
        void onReset();
    }

    private Property property;
    private FabResetHandler fabResetHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);
        FontHelper.applyFont(getContext(), v.findViewById(R.id.gallery_layout), "Roboto_regular.ttf");
        return v;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public Property getProperty() {
        return property;
    }

    public void setFabResetHandler(FabResetHandler fabResetHandler) {
        this.fabResetHandler = fabResetHandler;
    }

    public void openGallery() {
        // Not done yet.
    }

    public void dispatchTakeVideoIntent() {
        // Not done yet.
    }

    public void dispatchTakePictureIntent() {
        // Not done yet.
    }
}

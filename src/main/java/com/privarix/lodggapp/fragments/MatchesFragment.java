package com.privarix.lodggapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Content of RenterMatchesActivity. Only the title is shown so far.
 */
public class MatchesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_matches, container, false);
        FontHelper.applyFont(getActivity(), v.findViewById(R.id.matches_fragment_layout), "Roboto_regular.ttf");
        return v;
    }
}

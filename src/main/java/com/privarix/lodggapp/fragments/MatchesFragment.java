/*
 * Hosts two RenterMatchListFragment lists, one plain and one flagged to show liked renters, in two
 * containers of its own layout.
 */
package com.privarix.lodggapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.utils.FontHelper;

/**
 * Content of RenterMatchesActivity: the renter's matches and, below them, the Liked Renters section,
 * the matches the renter bookmarked. Both are RenterMatchListFragments.
 */
public class MatchesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_matches, container, false);
        FontHelper.applyFont(getActivity(), v.findViewById(R.id.matches_fragment_layout), "Roboto_regular.ttf");
        Bundle args = new Bundle();
        // This flag is the only difference between the two lists; the upper one gets no arguments
        // at all.
        args.putBoolean("likedRenters", true);
        RenterMatchListFragment likedRenters = new RenterMatchListFragment();
        likedRenters.setArguments(args);
        // Both lists are placed in one transaction on the child fragment manager, so they live and
        // go with this fragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.matches_list_container, new RenterMatchListFragment())
                .replace(R.id.liked_renters_container, likedRenters)
                .commit();
        return v;
    }
}

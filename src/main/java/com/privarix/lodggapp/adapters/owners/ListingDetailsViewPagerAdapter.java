package com.privarix.lodggapp.adapters.owners;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.privarix.lodggapp.fragments.InformationTab;
import com.privarix.lodggapp.fragments.ReviewsTab;
import com.privarix.lodggapp.models.Property;

/**
 * Pager adapter showing the information and reviews tabs of a listing.
 */

public class ListingDetailsViewPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs;        // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
    private String id;
    private Property property;

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ListingDetailsViewPagerAdapter(FragmentManager fm,CharSequence mTitles[], int mNumbOfTabs, Property property) {
        // The state pager destroys off-screen fragments and calls getItem again later. Each call
        // builds a new fragment with the same property.
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        this.property = property;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the information tab, and every other position gets a reviews tab.
        // NumbOfTabs above 2 adds more reviews tabs.
        if(position == 0)
        {
            InformationTab informationTab = new InformationTab();
            informationTab.setProperty(property);
            return informationTab;
        }
        else
        {
            ReviewsTab reviewsTab = new ReviewsTab();
            reviewsTab.setProperty(property);
            return reviewsTab;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must hold at least NumbOfTabs entries.
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}

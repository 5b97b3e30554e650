package com.privarix.lodggapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.privarix.lodggapp.fragments.InformationTab;
import com.privarix.lodggapp.fragments.ReviewsTab;
import com.privarix.lodggapp.models.Property;

/**
 * Pager for the listing details screen: the Information tab at position 0 and Reviews on every
 * other page.
 */
public class ListingDetailsViewPagerAdapter extends FragmentStatePagerAdapter {


    private String id;
    private Property property;
    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created

    int NumbOfTabs;

    /**
     * mTitles needs at least mNumbOfTabs entries, since getPageTitle indexes it for every page.
     */
    public ListingDetailsViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs, Property property) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        this.property = property;
    }

    //This method returns the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) // if the position is 0 we are creating information tab
        {
            // A new fragment is built on each call, and the property is handed over through a
            // setter.
            fragment = new InformationTab();
            ((InformationTab) fragment).setProperty(property);

        } else // any other position gets the reviews tab
        {
            fragment = new ReviewsTab();
            ((ReviewsTab) fragment).setProperty(property);
        }

        return fragment;
    }

    // This method return the titles for the Tabs in the Tab Strip

    /**
     * Description: To get title of desired tab
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        // Any count above 2 yields extra Reviews pages.
        return NumbOfTabs;
    }
}

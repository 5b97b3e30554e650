package com.privarix.lodggapp;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.privarix.lodggapp.utils.AppUtils;

/**
 * Base of the renter screens: the owner screens' drawer with the renter's side menu (renter_drawer),
 * whose items lead, through AppUtils.selectDrawerItem, to the renter's other screens.
 */
public class RenterAppBaseActivity extends AppBaseActivity {

    @Override
    protected int drawerMenu() {
        return R.menu.renter_drawer;
    }

    @Override
    protected void loadHeader(TextView name, ImageView picture, NavigationView navigationView) {
        AppUtils.getRenterHamDetails(name, picture, 1, R.id.nav_notifications_fragment,
                R.id.nav_renter_matches_fragment, navigationView);
        // The finance item stays hidden, as in the renter's other drawers.
        MenuItem financeItem = navigationView.getMenu().findItem(R.id.nav_finance_fragment);
        financeItem.setVisible(false);
    }

    @Override
    protected void selectDrawerItem(MenuItem menuItem) {
        AppUtils.selectDrawerItem(this, menuItem);
    }
}

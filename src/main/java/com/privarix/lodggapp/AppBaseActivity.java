/*
 * Puts each subclass's layout inside a side-drawer container, then fills the drawer with the menu
 * from drawerMenu and a header loaded by loadHeader. RenterAppBaseActivity overrides both hooks
 * and selectDrawerItem. A subclass must call setContentView before setSupportActionBar, because
 * the drawer button is only made once drawerLayout exists. The toggle is re-synced in onPostCreate
 * and told of configuration changes. Back closes an open drawer before it leaves the screen, and a
 * tapped menu item first closes the drawer and then goes to selectDrawerItem.
 */
package com.privarix.lodggapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privarix.lodggapp.owner.actvities.ContractsHomeActivity;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;
import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.owner.actvities.OwnerMaintainanceListActivity;
import com.privarix.lodggapp.owner.actvities.OwnerNotificationsActivity;
import com.privarix.lodggapp.owner.actvities.OwnerPaymentActivity;
import com.privarix.lodggapp.utils.AppUtils;

/**
 * Base of the owner screens: the screen's layout is shown inside a drawer whose side menu
 * (owner_drawer) leads to the owner's other screens. The toolbar a screen sets gets the button
 * that opens the menu.
 */
public class AppBaseActivity extends AppCompatActivity {

    /**
     * Null until setContentView runs; setSupportActionBar and onBackPressed test for that before
     * using it.
     */
    private DrawerLayout drawerLayout;
    /**
     * Stays null unless setSupportActionBar got a non-null toolbar after setContentView; the
     * lifecycle overrides below skip it in that case.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent because none exists yet; the super call below attaches it to
        // the window.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.app_base_drawer, null);
        FrameLayout content = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
        // attachToRoot is true, so the screen's views become children of content_frame and the
        // subclass's later findViewById calls find them.
        getLayoutInflater().inflate(layoutResID, content, true);
        // The View overload of super is called, so this int override is not entered again.
        super.setContentView(drawerLayout);

        // This lookup only succeeds after the drawer has been attached to the window just above.
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.inflateMenu(drawerMenu());
        // Runs after inflateMenu so the menu items the fonts are applied to already exist.
        AppUtils.applyFontToSubMenuItem(navigationView, this);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                drawerLayout.closeDrawers();
                // Returning true marks the tapped item as the selected one in the drawer.
                selectDrawerItem(menuItem);
                return true;
            }
        });
        // The first header view holds the name and picture; the name gets the stored username at
        // once, and loadHeader then gets the same views.
        View header = navigationView.getHeaderView(0);
        TextView name = (TextView) header.findViewById(R.id.nav_name);
        ImageView picture = (ImageView) header.findViewById(R.id.profile_pic);
        name.setText(ViewUtils.getUsername(this));
        loadHeader(name, picture, navigationView);
    }

    /**
     * Menu resource put into the drawer; the renter base returns renter_drawer instead.
     */
    protected int drawerMenu() {
        return R.menu.owner_drawer;
    }

    /** Fills the header and the menu's counters from get-ham-data/. */
    protected void loadHeader(TextView name, ImageView picture, NavigationView navigationView) {
        AppUtils.getOwnerHamDetails(name, picture, 1, R.id.nav_owner_notifications, R.id.nav_owner_pending,
                navigationView);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // With no drawer yet (setContentView not called) or no toolbar, no toggle is made and the
        // toolbar gets no drawer button.
        if (toolbar != null && drawerLayout != null) {
            // The screens show their title in their own TextView.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The two strings are the accessibility descriptions the toggle uses for the open and
            // closed states.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
                    R.string.drawer_close);
            // As a drawer listener the toggle's icon follows the drawer while it slides.
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // onPostCreate comes after instance state is restored, so syncing here shows the right
            // icon if the drawer was restored open.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // The toggle needs configuration changes passed on to update its indicator.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does the screen go back.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /** Opens the owner screen of the item in place of this one; log out asks first. */
    protected void selectDrawerItem(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.nav_owner_listings:
                intent = new Intent(this, ListingsActivity.class);
                break;
            case R.id.nav_owner_pending:
                intent = new Intent(this, ListingsActivity.class);
                // The pending item opens the same listings screen, told by this extra to show
                // pending ones.
                intent.putExtra("pending", true);
                break;
            case R.id.nav_owner_notifications:
                intent = new Intent(this, OwnerNotificationsActivity.class);
                break;
            case R.id.nav_owner_contracts:
                intent = new Intent(this, ContractsHomeActivity.class);
                break;
            case R.id.nav_owner_maintenance:
                intent = new Intent(this, OwnerMaintainanceListActivity.class);
                break;
            case R.id.nav_owner_payments:
                intent = new Intent(this, OwnerPaymentActivity.class);
                break;
            case R.id.nav_owner_add_property:
                intent = new Intent(this, MapActivity.class);
                break;
            case R.id.nav_logout_fragment:
                // Log out is handled by the shared helper and returns early, so this screen is not
                // finished here.
                AppUtils.selectDrawerItem(this, menuItem);
                return;
            default:
                // Unknown item ids do nothing.
                return;
        }
        startActivity(intent);
        // Finishing makes the chosen screen replace this one, so drawer screens do not pile up on
        // the back stack.
        finish();
    }
}

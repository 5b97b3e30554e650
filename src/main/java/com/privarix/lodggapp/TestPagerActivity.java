/*
 * Opens a full-screen pager over the media list passed in the starting intent, starting at the
 * requested index. onCreate inflates the layout, applies the Roboto font to it, installs the
 * toolbar as the action bar and sets its title. It then reads both extras, hands the list to
 * ViewPagerAdapter and only after that jumps to the position, because ViewPager ignores
 * setCurrentItem while it has no adapter with pages.
 */
package com.privarix.lodggapp;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.privarix.lodggapp.adapters.ViewPagerAdapter;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

/**
 * Full-screen media pager. Extras: "media" (ArrayList of UploadItem) and "position" (the item to
 * open at). Each page shows a zoomable picture or a video (ViewPagerAdapter).
 */
public class TestPagerActivity extends AppCompatActivity {

    private ArrayList<UploadItem> media;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_pager);
        // The font is applied after setContentView because it needs the inflated pager_layout view
        // to exist.
        FontHelper.applyFont(this, findViewById(R.id.pager_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.media_pager_title));
        // The cast is unchecked, and a missing "media" extra gives null, which is handed to the
        // adapter as it is.
        media = (ArrayList<UploadItem>) getIntent().getSerializableExtra("media");
        // A missing "position" extra opens the first item (index 0).
        position = getIntent().getIntExtra("position", 0);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ViewPagerAdapter(this, media));
        pager.setCurrentItem(position);
    }
}

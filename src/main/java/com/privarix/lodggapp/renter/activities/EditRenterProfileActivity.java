/*
 * Fills the form from the Profile passed in and lets the user swap the photo through
 * GalleryActivity. On Next it copies the three text fields into that same Profile object before
 * handing it on. The photo is written into the profile as soon as the gallery answers, while the
 * text is copied only on Next. Nothing is sent to a server here, so leaving with Back discards
 * both changes.
 */
package com.privarix.lodggapp.renter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privarix.lodggapp.GalleryActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

/**
 * Edits the renter's profile. Extra ProfileActivity.EDIT_PROFILE (the Profile shown there). The
 * basics (name, about, photo picked in GalleryActivity) go into the profile, which Next hands on
 * to ChooseMajorActivity, the first of the profile steps.
 */
public class EditRenterProfileActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks before taking the gallery's answer.
     */
    private static final int PICK_PHOTO = 12;

    private Profile profile;
    private ImageView image;
    private EditText firstName, lastName, about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_renter_profile);
        FontHelper.applyFont(this, findViewById(R.id.edit_profile_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.edit_profile_title));
        // The extra must be present, because the setText calls below read from this profile at
        // once.
        profile = (Profile) getIntent().getSerializableExtra(ProfileActivity.EDIT_PROFILE);

        image = (ImageView) findViewById(R.id.image);
        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        about = (EditText) findViewById(R.id.about);
        firstName.setText(profile.getFirstName());
        lastName.setText(profile.getLastName());
        about.setText(profile.getAbout());
        // Shows the current photo, or the fallback icon, before any new pick is made.
        loadPhoto();

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditRenterProfileActivity.this, GalleryActivity.class);
                intent.putExtra("fromProfile", true);
                startActivityForResult(intent, PICK_PHOTO);
            }
        });

        Button next = (Button) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile.setFirstName(firstName.getText().toString());
                profile.setLastName(lastName.getText().toString());
                profile.setAbout(about.getText().toString());
                Intent intent = new Intent(EditRenterProfileActivity.this, ChooseMajorActivity.class);
                intent.putExtra("profile", profile);
                startActivity(intent);
                // Finishing here keeps this step out of the back stack, so Back from
                // ChooseMajorActivity does not return to it.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery opened with "fromProfile" answers the tapped image's URI as text.
        if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK) {
            // The returned URI text replaces profilePic in the in-memory profile only, and
            // loadPhoto shows it straight away.
            profile.setProfilePic(data.getStringExtra("selection"));
            loadPhoto();
        }
    }

    private void loadPhoto() {
        // Glide shows user_icon when the load fails, and CircleTransform crops the image to a
        // circle.
        Glide.with(this).load(profile.getProfilePic()).error(R.drawable.user_icon)
                .transform(new CircleTransform(this)).into(image);
    }
}

/*
 * Lets the user pick gallery images. Once read-storage permission is granted, setup queries the
 * media store, a background thread copies every row's path into arrays, and the grid is filled
 * from those arrays thirty at a time, first when the thread ends and then on each onLoadMore from
 * the scroll listener. Taps toggle a selection of up to three images, which the submit button
 * returns as the activity result. With the fromProfile extra, the button is hidden and one tap
 * returns that image's URI string at once. The arrays, nextIndex and the data list behind the
 * adapter are shared by the loader thread, loadNew and the scroll listener.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.privarix.lodggapp.models.Media;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity implements GridGalleryRecycler.HandleGalleryImageClick {

    /**
     * Request code that links the permission request in onCreate to its answer in
     * onRequestPermissionsResult.
     */
    private final static int READ_STORAGE = 55;
    /**
     * Static, so the arrays outlive this activity instance; each run of the loader thread replaces
     * them with arrays sized to the new cursor.
     */
    private static Uri[] mUrls = null;
    private static String[] strUrls = null;
    private String[] mNames = null;
    private Cursor cursor = null;
    private Button submit = null;
    private GridGalleryRecycler recyclerAdapter;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so items appended by loadNew reach the grid once
     * notifyDataSetChanged is called.
     */
    private ArrayList<Media> data = new ArrayList<>();
    /**
     * Media items in tap order; gridClick keeps this list in step with each item's selected flag
     * and caps it at three.
     */
    private ArrayList<Media> selectedData = new ArrayList<>();
    private ProgressDialog myProgressDialog = null;
    /**
     * Index into mUrls of the first image not yet in data; only loadNew moves it forward.
     */
    private int nextIndex = 0;
    private boolean fromProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        submit = (Button) findViewById(R.id.submit);
        fromProfile = getIntent().getBooleanExtra("fromProfile", false);
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is requested whether or not a rationale is due; setup runs once it is
            // granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    READ_STORAGE);
        } else {
            setup();
        }
    }

    private void setup() {
        // Only the file path and the name are asked for, and the loop below finds them by name.
        // Rows come newest first by DATE_TAKEN.
        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC"
        );
        if (cursor != null) {
            myProgressDialog = new ProgressDialog(this);
            myProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myProgressDialog.setMessage("please wait..");
            myProgressDialog.show();
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        cursor.moveToFirst();
                        // All three arrays are sized to the cursor's row count, so index i names
                        // the same image in each; a query with no rows gives zero-length arrays
                        // and an empty grid.
                        mUrls = new Uri[cursor.getCount()];
                        strUrls = new String[cursor.getCount()];
                        mNames = new String[cursor.getCount()];
                        int path = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        int name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            mUrls[i] = Uri.parse(cursor.getString(path));
                            strUrls[i] = cursor.getString(path);
                            mNames[i] = cursor.getString(name);
                        }
                        // The dialog is dismissed on success and on any exception alike, so a
                        // failed read does not leave the wait dialog up.
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                    }
                    // The grid gets its first page on the UI thread once the loop has ended, so
                    // the screen and its progress dialog show while the cursor is read.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadNew();
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            t.start();

            recyclerView = (RecyclerView) findViewById(R.id.grid_images);
            recyclerAdapter = new GridGalleryRecycler(this, data);
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);

            recyclerView.setLayoutManager(layoutManager);
            recyclerAdapter.setHandleClick(this);
            recyclerView.setAdapter(recyclerAdapter);
            // Each onLoadMore appends the next page; once nextIndex reaches mUrls.length, loadNew
            // adds nothing and the grid stays as it is.
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int current_page) {

                    loadNew();
                    // setItems hands back the list the adapter already holds, so the appended rows
                    // show after the notify below.
                    recyclerAdapter.setItems(data);
                    recyclerAdapter.notifyDataSetChanged();
                }
            });
        }

        if (fromProfile) {
            submit.setVisibility(View.GONE);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list goes back under the key selection through the Serializable overload of
                // putExtra, since ArrayList is Serializable; an empty selection only shows a
                // toast.
                if (selectedData.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("selection", selectedData);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(GalleryActivity.this, " NO IMAGES SELECTED", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case READ_STORAGE: {
                // A grant runs setup, and a denial closes the gallery with nothing picked.
                for (int i = 0; i < permissions.length; i++) {
                    // Only one permission is requested, so the loop normally sees one result; if
                    // the result arrays come back empty, neither setup nor finish runs.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        setup();
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        finish();
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void gridClick(int position, View view) {
        Media media = data.get(position);
        if (!fromProfile) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            if (!media.isSelected()) {
                // Example: with three already picked, a tap on a fourth image only shows the toast
                // and changes nothing, while a tap on a picked image always unselects it, so the
                // cap never blocks removal.
                if (selectedData.size() >= 3) {
                    Toast.makeText(getApplicationContext(), "You cannot add more than 3 images!", Toast.LENGTH_SHORT).show();
                } else {
                    media.setSelected(true);
                    selectedData.add(media);
                    checkBox.setChecked(true);
                }
            } else {
                // The item leaves selectedData, its box is unchecked and its flag is cleared, so
                // all three agree again.
                selectedData.remove(media);
                checkBox.setChecked(false);
                media.setSelected(false);
            }
        } else {
            // In profile mode no selection is kept: the tapped image's URI string is returned
            // under selection and the screen closes.
            Intent intent = new Intent();
            intent.putExtra("selection", media.getUri().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    // appends the next page of up to 30 images to the grid data
    private void loadNew() {
        int i;
        // Example: with 70 images and nextIndex 0, successive calls add images 0–29, 30–59 and
        // then 60–69, leaving nextIndex at 70; later calls add nothing.
        for (i = nextIndex; i < nextIndex + 30 && i < mUrls.length; i++) {
            data.add(new Media(mUrls[i]));
        }
        nextIndex = i;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left_in and right_out slide as the screen closes.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing before the window goes keeps the dialog from outliving the activity; setting
        // the field to null also makes the loader thread's null checks skip its own dismiss.
        if (myProgressDialog != null) {
            if (myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
            myProgressDialog = null;
        }
    }
}

/*
 * Collects a property's photos and videos and gates the final save on them. A pick or capture
 * arrives in onActivityResult, where the file is read whole, Base64-encoded and added to mediaList
 * as an item that is not yet ready, then sent by upload; the answer marks it ready or, on failure,
 * removes it. After each change checkCompleted shows or hides the save button and reports to
 * OverviewActivity. mediaList is shared by the grid adapter and the property, and setProperty must
 * come before the view is created, since onCreateView binds the property's media at once. Requests
 * go through post, which waits for a token first.
 */
package com.privarix.lodggapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.RenterSearchResultsActivity;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.owners.GalleryAddListingAdapter;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;
import com.privarix.lodggapp.owner.actvities.multipleproperty.AddMultiplePropertiesActivity;
import com.privarix.lodggapp.owner.actvities.multipleproperty.apartment.AddPropertiesInUnitActivity;
import com.privarix.lodggapp.utils.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Third page of the property flow in OverviewActivity: the property's photos and videos, added from
 * the gallery, the camera or a video recording and each uploaded to the server, and the final step
 * that saves. A property of a multiple-property or unit draft goes back to its draft screen; any
 * other one is stored on the server (add-property/, or edit-property/ when editing) and the owner
 * returns to the listings.
 * Long-pressing the grid switches delete mode.
 */
public class GalleryFragment extends Fragment implements GalleryAddListingAdapter.ViewListener {

    /**
     * Lets the host hide its media buttons.
     */
    public interface FabResetHandler {
        void onReset();
    }

    /**
     * Request codes telling onActivityResult which source a result came from.
     */
    private static final int PICK_MEDIA = 1, TAKE_VIDEO = 2, TAKE_PICTURE = 3;

    private Property property;
    private FabResetHandler fabResetHandler;
    /**
     * Never reassigned, only cleared and refilled, because the adapter and the property keep a
     * reference to this very list.
     */
    private ArrayList<UploadItem> mediaList = new ArrayList<>();
    private GalleryAddListingAdapter adapter;
    private Button go;
    /**
     * Whether the grid shows delete controls; flipped by each long press.
     */
    private boolean isDelete;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);
        FontHelper.applyFont(getContext(), v.findViewById(R.id.gallery_layout), "Roboto_regular.ttf");
        GridView grid = (GridView) v.findViewById(R.id.gallery_grid);
        adapter = new GalleryAddListingAdapter(getActivity(), mediaList, this, false);
        grid.setAdapter(adapter);
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any cell flips delete mode for the whole grid; returning true
                // consumes the press.
                isDelete = !isDelete;
                adapter.setDelete(isDelete);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        go = (Button) v.findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        bindMedia();
        return v;
    }

    /**
     * Shows the property's media in the adapter's list (the adapter keeps that one list) and makes
     * the property carry it.
     */
    private void bindMedia() {
        // The identity check matters: when the property already holds this list, clear() would
        // empty the source before addAll could copy it, losing every item.
        if (property.getMediaList() != mediaList) {
            mediaList.clear();
            // A property without media starts with an empty grid.
            if (property.getMediaList() != null) {
                mediaList.addAll(property.getMediaList());
            }
            property.setMediaList(mediaList);
        }
        adapter.notifyDataSetChanged();
        checkCompleted();
    }

    /**
     * The property is saved only with at least one photo or video, once all have reached the server.
     */
    private void checkCompleted() {
        // An empty list never completes, and the &= lets a single item still uploading hide the
        // button: two ready photos plus one pending give false.
        boolean completed = !mediaList.isEmpty();
        for (UploadItem item : mediaList) {
            completed &= item.isReady();
        }
        go.setVisibility(completed ? View.VISIBLE : View.GONE);
        ((OverviewActivity) getActivity()).setCompleted(3, completed);
    }

    public void setProperty(Property property) {
        this.property = property;
        // Before the view exists there is no adapter; onCreateView binds the media then.
        if (adapter != null) {
            bindMedia();
        }
    }

    public Property getProperty() {
        // Reattached before returning so the caller sees every add and delete.
        property.setMediaList(mediaList);
        return property;
    }

    public void setFabResetHandler(FabResetHandler fabResetHandler) {
        this.fabResetHandler = fabResetHandler;
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The wildcard type together with EXTRA_MIME_TYPES limits the picker to images and videos.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(intent, PICK_MEDIA);
    }

    public void dispatchTakeVideoIntent() {
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), TAKE_VIDEO);
    }

    public void dispatchTakePictureIntent() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without an intent adds nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        // A camera asked for no output file hands back a thumbnail, which is kept as a file.
        if (uri == null && requestCode == TAKE_PICTURE && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // The capture time in the name gives each saved thumbnail its own file in the app's
            // private storage.
            File file = new File(getContext().getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                uri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Still null when there was no URI and no thumbnail, or the thumbnail could not be
        // written.
        if (uri == null) {
            return;
        }
        String type = getContext().getContentResolver().getType(uri);
        // A video recording always counts as video; otherwise the MIME type decides, so
        // "video/mp4" is a video and "image/jpeg" or an unknown type is not.
        boolean isVideo = requestCode == TAKE_VIDEO || (type != null && type.startsWith("video"));
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            // The whole file is held in memory; NO_WRAP keeps the Base64 text free of line breaks
            // inside the JSON string.
            params.put("data", Base64.encodeToString(read(uri), Base64.NO_WRAP));
        } catch (IOException | JSONException e) {
            // A file that cannot be read is not added, so no upload starts.
            Toast.makeText(getContext(), "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown with its loader until the server answers its URL; the file stays named for the
        // pages that read it on this device.
        UploadItem item = new UploadItem(isVideo, uri.toString(), false);
        item.setName(localPath(uri));
        // The item is listed before the upload so its callbacks can find it, and checkCompleted
        // hides the button meanwhile.
        mediaList.add(item);
        adapter.notifyDataSetChanged();
        checkCompleted();
        // The host hides its media buttons once a file has been taken in.
        if (fabResetHandler != null) {
            fabResetHandler.onReset();
        }
        upload(item, params);
    }

    private byte[] read(Uri uri) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        // Reads the stream to its end into one array.
        byte[] bytes = ByteStreams.toByteArray(in);
        in.close();
        return bytes;
    }

    /**
     * The picked file's path on this device (ViewPagerAdapter plays a video from it): a file URI's
     * own, else the media store's; null when neither knows it.
     */
    private String localPath(Uri uri) {
        // A file URI, such as a saved camera thumbnail, already carries its path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Other URIs are asked for the media store's data column; only the first row is used.
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Sends the file to the server (upload-media/). Its answer's URL becomes the item's, and the
     * item is ready; a failed upload drops the item.
     */
    private void upload(final UploadItem item, JSONObject params) {
        post("https://rentals.example/app/upload-media/", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer without "url" still marks the item ready.
                item.setUrl(response.optString("url"));
                item.setReady(true);
                adapter.notifyDataSetChanged();
                checkCompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Removed by reference rather than by index, since deletes during the upload may
                // have moved it.
                mediaList.remove(item);
                adapter.notifyDataSetChanged();
                checkCompleted();
                Toast.makeText(getContext(), "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDelete(View v, int position) {
        // The position comes from the adapter, which shows this same list.
        mediaList.remove(position);
        adapter.notifyDataSetChanged();
        checkCompleted();
    }

    private void save() {
        OverviewActivity activity = (OverviewActivity) getActivity();
        // Called for its effect of putting the current media list on the property.
        getProperty();
        // A multiple-property draft is checked before a unit draft, so if both flags were set the
        // multiple screen would win.
        if (activity.isFromMultiple()) {
            backToDraft(new Intent(activity, AddMultiplePropertiesActivity.class));
        } else if (activity.isFromUnitMultiple()) {
            backToDraft(new Intent(activity, AddPropertiesInUnitActivity.class));
        } else {
            postProperty();
        }
    }

    /**
     * A property of a draft is saved with the draft, so it goes back into its place there.
     */
    private void backToDraft(Intent intent) {
        OverviewActivity activity = (OverviewActivity) getActivity();
        clearCache(activity);
        intent.putExtra("fromOverview", true);
        intent.putExtra("property", property);
        intent.putExtra("position", activity.getAdapterPosition());
        // CLEAR_TOP brings back the draft screen already in the task and closes the screens above
        // it rather than opening a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }

    /**
     * The unfinished-property cache is dropped, and the host stops writing it on its way out.
     */
    private static void clearCache(OverviewActivity activity) {
        // commit writes synchronously, so the cleared cache is stored before the next screen
        // starts.
        activity.getSharedPreferences("CACHEPROP", Context.MODE_PRIVATE).edit().clear().commit();
        activity.setCachePreferences();
    }

    private void postProperty() {
        final OverviewActivity activity = (OverviewActivity) getActivity();
        // Editing an existing property and adding a new one post to different endpoints.
        final String url = activity.isEditable() ? "https://rentals.example/app/edit-property/"
                : "https://rentals.example/app/add-property/";
        final JSONObject params;
        try {
            // The property goes through Gson to a JSON string and back into a JSONObject for
            // Volley; if that fails nothing is sent and no dialogue is shown.
            params = new JSONObject(new Gson().toJson(property));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The dialogue is dismissed in both callbacks, whatever the outcome.
        activity.showDialogue("Saving the property");
        post(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                activity.dismissDialogue();
                // A missing or false status counts as failure, keeps the owner on this page and
                // leaves the cache untouched.
                if (!response.optBoolean("status")) {
                    Toast.makeText(activity, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                clearCache(activity);
                SharedPreferences userPreferences = activity.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
                // A user type of 1 goes to the owner's listings; any other value, including a
                // missing one read as 0, goes to the renter search results.
                Intent intent = new Intent(activity, userPreferences.getInt("USER_TYPE", 0) == 1
                        ? ListingsActivity.class : RenterSearchResultsActivity.class);
                // Together these flags start the target as the root of a fresh task, dropping
                // every screen behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                activity.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissDialogue();
                Toast.makeText(activity, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the JSON to the backend with the signed-in user's token.
     */
    private void post(final String url, final JSONObject params, final Response.Listener<JSONObject> listener,
                      final Response.ErrorListener errorListener) {
        final Context context = getContext();
        // The request is built only inside the handler, so each call waits for a token before
        // anything is sent.
        RefreshToken refreshToken = new RefreshToken(context);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, listener, errorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                // 15 s per try with one retry; Volley adds timeout × backoff on retry, so the
                // second try waits 30 s.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                request.setRetryPolicy(policy);
                VolleySingleton.getInstance(context).addToRequestQueue(request);
            }
        });
        // Runs on the thread pool so the token lookup is not queued behind other AsyncTasks on the
        // default serial executor.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

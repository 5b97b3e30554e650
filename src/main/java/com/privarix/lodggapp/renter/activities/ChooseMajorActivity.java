/*
 * Collects a renter's university and major during profile setup and passes the updated Profile on
 * to ProfileTechnologyActivity. The university comes from an autocomplete field whose filter calls
 * the backend on a worker thread for each typed query. It keeps the returned University list in
 * the shared results field, which onItemClick indexes by the tapped position. Majors load once in
 * onCreate: a token refresh runs first, and its callback then queues a Volley request, whose
 * response fills majors and builds the spinner. Both choices are written straight into profile,
 * which Next hands on.
 */
package com.privarix.lodggapp.renter.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.ViewUtils;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.Major;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.models.University;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives university picks through onItemClick, because it registers itself as the autocomplete's
 * item listener.
 */
public class ChooseMajorActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ImageView imageView;
    private TextView fullName;
    private Spinner spinner;
    private AutoCompleteTextView autoCompleteTextView;
    private LinearLayoutManager mLayoutManager;
    private Profile profile;

    /**
     * Stays -1 until a university is tapped; the chosen id is also copied into profile at that
     * moment.
     */
    private int universityId = -1;
    private Button next;
    /**
     * Filled by the majors response; the spinner listener maps a selected position back to a Major
     * through this list.
     */
    private ArrayList<Major> majors = new ArrayList<>();

    /**
     * Last non-empty university list from the filter, in the same order as the adapter's names;
     * null until a lookup returns at least one result.
     */
    private ArrayList<University> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_choose_major);

        FontHelper.applyFont(this, findViewById(R.id.major_layout), "Roboto-Light.ttf");
        Typeface font = Typer.set(this).getFont("Roboto-Regular.ttf");

        // The calling screen must supply a Profile under "profile"; it is used right away for the
        // name and picture.
        this.profile = (Profile) getIntent().getSerializableExtra("profile");

        next = (Button) findViewById(R.id.next);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next forwards whatever university and major were set on profile, without
                // checking that either was chosen.
                Intent intent = new Intent(ChooseMajorActivity.this, ProfileTechnologyActivity.class);
                intent.putExtra("profile", profile);
                startActivity(intent);
                // finish() removes this screen, so Back from the next step does not return here.
                finish();
            }
        });

        this.fullName = (TextView) findViewById(R.id.name);
        this.fullName.setTypeface(font);

        String name = profile.getFirstName() + " " + profile.getLastName();
        this.fullName.setText(name);

        // The view is a CircularImageView, and Glide also applies CircleTransform to the loaded
        // picture.
        this.imageView = (CircularImageView) findViewById(R.id.image);

        Glide.with(ChooseMajorActivity.this)
                .load(profile.getProfilePic())
                .transform(new CircleTransform(this))
                .into(this.imageView);

        this.spinner = (Spinner) findViewById(R.id.spinner);

        this.autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        // Tapping the right-hand drawable clears the text
        this.autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger lift within the width of the right-hand compound drawable (index 2)
                // from the field's right edge counts as a tap on that icon.
                if(event.getAction() == MotionEvent.ACTION_UP && event.getRawX() >= (autoCompleteTextView.getRight() - autoCompleteTextView
                        .getCompoundDrawables()[2].getBounds().width())) {

                    autoCompleteTextView.setText("");
                    // Returning true consumes the touch, so the clear tap does not also move the
                    // cursor or open suggestions.
                    return true;
                }
                return false;
            }
        });
        // Suggestions use the custom adapter below, which shows only university names.
        this.autoCompleteTextView.setAdapter(new UniversitesAutocompleteAdapter(this, R.layout.google_autocomplete_item ,R.id.google_auto_item));
        this.autoCompleteTextView.setOnItemClickListener(this);

        // Starts the asynchronous majors load; the spinner stays empty until its response arrives.
        getMajors();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes results, which lines up with the names the adapter showed.
        universityId = results.get(position).getId();
        profile.setUniversityId(universityId);

        ViewUtils.hideKeyBoard(ChooseMajorActivity.this);
    }

    /**
     * getCount and getItem read resultList, not ArrayAdapter's own storage, so the list is filled
     * only through publishResults.
     */
    private class UniversitesAutocompleteAdapter extends ArrayAdapter implements Filterable {

        private ArrayList<String> resultList;

        UniversitesAutocompleteAdapter(Context context, int layoutreourceId, int textViewResourceId) {
            super(context, layoutreourceId, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public String getItem(int index) {
            return resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            // Filter runs performFiltering on a worker thread, which is why the blocking network
            // call in autocomplete can be made there.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        ArrayList<University> universities = autocomplete(constraint.toString());
                        // A failed lookup leaves the results empty.
                        if (universities != null) {
                            filterResults.values = universities;
                            filterResults.count = universities.size();
                        }
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    // Filter calls this on the UI thread with the values built above, so the
                    // lists are replaced here. results is the activity's field that onItemClick reads.
                    if (filterResults != null && filterResults.count > 0) {
                        results = (ArrayList<University>) filterResults.values;
                        // Names are copied in the same order as results so that positions match in
                        // onItemClick.
                        resultList = new ArrayList<>(results.size());

                        for(University temp: results ){
                            resultList.add(temp.getName());
                        }
                        notifyDataSetChanged();
                    }
                    else {
                        // With no matches the old lists are kept, but the dropdown is told its
                        // data is no longer valid.
                        notifyDataSetInvalidated();
                    }
                }
            };

            return filter;

        }
    }

    /**
     * Blocking HTTP lookup of universities matching input; returns null if the URL is malformed or
     * the connection or read fails. A JSON error returns null if it happens before the list is
     * created, or the entries parsed so far if it happens partway through.
     */
    public static ArrayList autocomplete(String input) {
        ArrayList<University> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // Only spaces are changed before the text goes into the path: "New York" becomes
            // "New_York"; other characters are appended as typed.
            StringBuilder sb = new StringBuilder("https://app-backend.example/app/get-universities/" + input.replace(" ", "_"));
            // The address passes through VolleySingleton.rewriteUrl before the connection opens.
            URL url = new URL(VolleySingleton.rewriteUrl(sb.toString()));
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            // The body is read in chunks of up to 1024 chars until read returns -1 at end of
            // stream.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            // resultList is still null here, so callers get null.
            return resultList;
        } catch (IOException e) {
            return resultList;
        } finally {
            if (conn != null) {
                // Runs on the early returns as well, so the connection is released on every path.
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // Expects an object whose "universities" array holds items with an int "id" and a
            // string "name".
            JSONArray universityList = jsonObj.getJSONArray("universities");

            // Extract the universities from the results
            resultList = new ArrayList<>(universityList.length());
            for (int i = 0; i < universityList.length(); i++) {

                University temp = new University();
                temp.setId(universityList.getJSONObject(i).getInt("id"));
                temp.setName(universityList.getJSONObject(i).getString("name"));

                resultList.add(temp);
            }
        } catch (JSONException e) {}

        // May be null, empty or partly filled; performFiltering treats only null as a failed
        // lookup.
        return resultList;
    }

    /**
     * Called once majors is filled; the plain ArrayAdapter shows each Major through its toString.
     */
    private void setUpDropDown(){
        ArrayAdapter<Major> dataAdapter = new ArrayAdapter<Major>(this, android.R.layout.simple_spinner_item, majors);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position maps straight back into majors, so the list must not
                // change while the adapter is set.
                profile.setMajorId(majors.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
    }

    private void getMajors(){

        // The majors request is built inside the handler because it needs the token that this task
        // delivers.
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {

            @Override
            public void onPostExecute(final String token) {

                // With a null body Volley sends this JsonObjectRequest as a GET.
                JsonObjectRequest majorsRequest = new JsonObjectRequest("https://app-backend.example/app/get-majors/", null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {

                        try{

                            // Each item of "results" is handed to Gson on its own to build a
                            // Major.
                            JSONArray response =  result.getJSONArray("results");

                            Gson gson = new GsonBuilder().create();


                            // Appends to majors without clearing it, so a second load would list
                            // every major twice.
                            for(int i = 0; i < response.length(); i++){

                                Major temp = gson.fromJson(response.getJSONObject(i).toString(), Major.class);
                                majors.add(temp);
                            }

                            // The spinner is built only after a successful parse; a JSONException
                            // leaves it without an adapter.
                            setUpDropDown();

                        }catch(JSONException e){
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the spinner stays empty and profile gets no major id.
                        Log.d(getLocalClassName(),"Error in fetching properties");
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        Map<String,String> headers = new HashMap<String, String>();
                        headers.put("Content-Type","application/json; charset=utf-8");
                        // Authorises the call with the token the refresh task just produced.
                        headers.put("Authorization", "Bearer " + token);

                        return headers;

                    }

                };

                // Volley's default backoff multiplier is 1, so the one default retry waits 15000 +
                // 15000 × 1 = 30000 ms.
                int socketTimeout = 15000;

                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                majorsRequest.setRetryPolicy(policy);

                // Volley delivers onResponse and onErrorResponse on the main thread, so the
                // spinner can be built there directly.
                VolleySingleton.getInstance(ChooseMajorActivity.this).addToRequestQueue(majorsRequest);
            }
        });

        // The thread-pool executor lets the token task run in parallel with other AsyncTasks
        // instead of waiting in the serial queue.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

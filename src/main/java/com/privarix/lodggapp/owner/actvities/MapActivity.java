/*
 * Runs a chain of three lookups, each started from the previous reply. Typed text goes to Places
 * autocomplete, and a tapped suggestion's place id goes to Place Details. The address read from
 * that reply goes to Zillow's deep search, whose XML results become Estimate objects. All requests
 * share one timeout and retry setting through send and the app's Volley queue. When an estimate is
 * picked in the dialog, the activity passes it on together with the flags it got in its own
 * Intent.
 */
package com.privarix.lodggapp.owner.actvities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.dialogs.AddressDialog;
import com.privarix.lodggapp.models.Estimate;
import com.privarix.lodggapp.owner.actvities.multipleproperty.apartment.ChooseUnitsNumberActivity;
import com.privarix.lodggapp.utils.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Start of adding a property: the owner finds its address. Typed text is looked up with Places
 * autocomplete; a picked suggestion's details give the address, which Zillow's search turns into
 * estimates shown in the AddressDialog. Extras: "fromRenter" (a renter adds a property),
 * "fromMultiple" with "position" (a property of a multiple-property draft), "fromMultipleUnit"
 * (the apartment-units path, which goes on to the unit count instead of the overview).
 */
public class MapActivity extends AppCompatActivity implements AddressDialog.AddressDialogListener {

    /**
     * The three flags are read from the Intent once, in onCreate, and passed on unchanged when an
     * estimate is picked.
     */
    private boolean fromRenter;
    private boolean fromMultiple;
    private boolean fromMultipleUnit;
    /**
     * -1 when the caller gave no "position" extra.
     */
    private int position;
    /**
     * Runs parallel to the suggestions adapter: entry i is the place id of row i. Both are cleared
     * and refilled in the same loop.
     */
    private ArrayList<String> placeIds = new ArrayList<>();
    private ArrayAdapter<String> suggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        FontHelper.applyFont(this, findViewById(R.id.map_layout), "Roboto_regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.map_title));
        fromRenter = getIntent().getBooleanExtra("fromRenter", false);
        fromMultiple = getIntent().getBooleanExtra("fromMultiple", false);
        fromMultipleUnit = getIntent().getBooleanExtra("fromMultipleUnit", false);
        position = getIntent().getIntExtra("position", -1);

        // Starts empty; each autocomplete reply replaces its whole contents.
        suggestions = new ArrayAdapter<>(this, R.layout.google_autocomplete_item, R.id.google_auto_item, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.suggestions);
        list.setAdapter(suggestions);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The row index is valid in placeIds because both lists were filled in the same
                // order.
                getPlaceInfo(placeIds.get(index));
            }
        });

        EditText search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Suggestions are asked for from the third character on.
                if (s.toString().trim().length() > 2) {
                    // The trimmed text is measured, so "ab " with a trailing space counts as two
                    // characters and sends nothing.
                    autocomplete(s.toString().trim());
                }
            }
        });
    }

    private void autocomplete(String input) {
        String url;
        try {
            // Limited to US addresses. The input is URL-encoded so that spaces and commas survive,
            // for example "12 Main St" becomes "12+Main+St".
            url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_API_KEY&components=country:US&types=address&input="
                    + URLEncoder.encode(input, "utf8");
        } catch (java.io.UnsupportedEncodingException e) {
            // If the encoding is not available, no request is sent.
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray predictions = response.getJSONArray("predictions");
                    // Both lists are cleared before the refill, so they keep the same length and
                    // order.
                    placeIds.clear();
                    suggestions.clear();
                    for (int i = 0; i < predictions.length(); i++) {
                        placeIds.add(predictions.getJSONObject(i).getString("place_id"));
                        suggestions.add(predictions.getJSONObject(i).getString("description"));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the user sees no message, unlike a
                    // network error.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MapActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
        send(request);
    }

    /**
     * Reads the street, city, state and zip of the place and looks them up on Zillow.
     */
    private void getPlaceInfo(String placeId) {
        // Asks Place Details about the chosen place id; only the reply's address_components array
        // is read.
        JsonObjectRequest request = new JsonObjectRequest("https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId + "&key=YOUR_API_KEY", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject result = response.getJSONObject("result");
                            JSONArray components = result.getJSONArray("address_components");
                            String number = "", route = "", city = "", state = "", zip = "";
                            for (int i = 0; i < components.length(); i++) {
                                JSONObject component = components.getJSONObject(i);
                                // Only the first type of each component is checked. A component
                                // whose first type is anything else is ignored, and a missing part
                                // stays as an empty string.
                                String type = component.getJSONArray("types").getString(0);
                                if ("street_number".equals(type)) {
                                    number = component.getString("long_name");
                                } else if ("route".equals(type)) {
                                    route = component.getString("long_name");
                                } else if ("locality".equals(type)) {
                                    city = component.getString("long_name");
                                } else if ("administrative_area_level_1".equals(type)) {
                                    // The state takes short_name to get the two-letter code, for
                                    // example "CA" rather than "California"; the other parts use
                                    // long_name.
                                    state = component.getString("short_name");
                                } else if ("postal_code".equals(type)) {
                                    zip = component.getString("long_name");
                                }
                            }
                            // With number "123", route "Main St", city "Springfield", state "IL"
                            // and zip "62701", the call gets "123 Main St" and "Springfield, IL
                            // 62701". With no street number, trim drops the leading space and
                            // leaves "Main St".
                            searchZillow((number + " " + route).trim(), city + ", " + state + " " + zip);
                        } catch (JSONException e) {
                            Toast.makeText(MapActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MapActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
        send(request);
    }

    private void searchZillow(String street, String cityStateZip) {
        String url;
        try {
            // rentzestimate=true asks for rent estimates as well. The street and the
            // city-state-zip are sent as separate encoded parameters.
            url = "http://www.zillow.com/webservice/GetDeepSearchResults.htm?zws-id=YOUR_ZWS_ID&rentzestimate=true&address="
                    + URLEncoder.encode(street, "utf8") + "&citystatezip=" + URLEncoder.encode(cityStateZip, "utf8");
        } catch (java.io.UnsupportedEncodingException e) {
            return;
        }
        // A StringRequest is used because the reply is XML, not JSON.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<Estimate> estimates = new ArrayList<>();
                try {
                    // The reply string is turned back into UTF-8 bytes and parsed into a DOM tree.
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(response.getBytes("UTF-8"))).getDocumentElement();
                    // getElementsByTagName searches the whole tree, so each result element at any
                    // depth becomes one Estimate.
                    NodeList results = root.getElementsByTagName("result");
                    for (int i = 0; i < results.getLength(); i++) {
                        estimates.add(toEstimate((Element) results.item(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty list, from no results or a failed parse, shows a long toast instead of
                // the dialog.
                if (estimates.isEmpty()) {
                    Toast.makeText(MapActivity.this, "We could not find a match for this address.", Toast.LENGTH_LONG).show();
                } else {
                    AddressDialog.newInstance(estimates).show(getSupportFragmentManager(), "address");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MapActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
        send(request);
    }

    /**
     * Missing tags fall back to empty text or "0", so an absent number becomes 0. A tag that is
     * present but not numeric still throws NumberFormatException.
     */
    private static Estimate toEstimate(Element result) {
        Estimate estimate = new Estimate();
        estimate.setZpid(text(result, "zpid", ""));
        estimate.setDescription(text(result, "street", ""));
        estimate.setCity(text(result, "city", ""));
        estimate.setState(text(result, "state", ""));
        estimate.setZipcode(text(result, "zipcode", ""));
        // The market is taken from the city name.
        estimate.setMarket(estimate.getCity());
        estimate.setLatitude(Double.parseDouble(text(result, "latitude", "0")));
        estimate.setLongitude(Double.parseDouble(text(result, "longitude", "0")));
        // Bedrooms are parsed as a double and then cast, so "3.0" gives 3 and "2.5" gives 2.
        estimate.setBedrooms((int) Double.parseDouble(text(result, "bedrooms", "0")));
        estimate.setBathrooms(Double.parseDouble(text(result, "bathrooms", "0")));
        // OverviewActivity parses the rent as a whole number.
        estimate.setZillowRent(String.valueOf(Math.round(Double.parseDouble(text(result, "amount", "0")))));
        return estimate;
    }

    /**
     * Returns the trimmed text of the first matching descendant anywhere under parent. For
     * example, with no bedrooms tag, text(result, "bedrooms", "0") returns "0".
     */
    private static String text(Element parent, String tag, String fallback) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? fallback : nodes.item(0).getTextContent().trim();
    }

    /**
     * Sets a 15000 ms timeout, one retry and a backoff multiplier of 1.0. The first try waits 15 s
     * and the retry waits 15000 + 15000 × 1.0 = 30 s. Every request on this screen goes through
     * here.
     */
    private void send(Request<?> request) {
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * The apartment-units path gets only the estimate; fromRenter, fromMultiple and position are
     * passed only to OverviewActivity.
     */
    @Override
    public void onDialogItemClick(DialogFragment dialog, Estimate currentEstimate) {
        dialog.dismiss();
        Intent intent;
        if (fromMultipleUnit) {
            intent = new Intent(this, ChooseUnitsNumberActivity.class);
        } else {
            intent = new Intent(this, OverviewActivity.class);
            intent.putExtra("fromRenter", fromRenter);
            intent.putExtra("fromMultiple", fromMultiple);
            // position is passed as it was read, so it is -1 when the caller gave none.
            intent.putExtra("position", position);
        }
        intent.putExtra("estimate", currentEstimate);
        startActivity(intent);
        // Slides the new screen in from the right as this one leaves to the left.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}

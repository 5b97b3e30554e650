/*
 * Shows a rental property to a renter, with photos, rent, rooms, amenities, owner chat,
 * favourites, the renters who liked it and, for searches, a driving route on a map. onCreate reads
 * the launch extras and binds views; findViews starts the property fetch while getRenterLikes
 * fetches likes in parallel, so the two responses may arrive in either order. The property
 * response fills the shared property field, runs loadViews and only then requests the map, whose
 * readiness draws the route. The favourite and chat actions need a signed-in user: otherwise
 * sign-in opens for a result, and onActivityResult replays the tap.
 */
package com.privarix.lodggapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltabex.mobicomkit.feed.TopicDetail;
import com.beltabex.mobicomkit.uiwidgets.async.BeltabexConversationCreateTask;
import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.beltabex.mobicommons.people.channel.Conversation;
import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.adapters.GalleryHorizontalAdapter;
import com.privarix.lodggapp.adapters.renters.RenterAmenitiesGridadapter;
import com.privarix.lodggapp.dialogs.RenterLikeDialog;
import com.privarix.lodggapp.models.Amenity;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.models.RenterLikes;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;
import com.privarix.lodggapp.widgets.GMapV2Direction;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Property Details Activity for Renter
 */
public class RenterPropertyDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until the details response arrives. Every reader (loadViews, loadChat, the click
     * listeners, onMapReady) runs or is registered only after that response sets it.
     */
    private Property property;

    /**
     * Both fonts are loaded in onCreate before findViews, which applies them to the address, rent
     * and type text views.
     */
    private Typeface font;
    private Typeface lightFfont;

    private Toolbar toolbar;
    private AppBarLayout appBar;
    private RelativeLayout chatLayout;
    private RelativeLayout ownerLayout;

    private CollapsingToolbarLayout collapsingToolbarLayout;

    private ImageView imageView;
    private ImageView ownerPic;

    private FloatingActionButton favourite;

    private TextView extraText;
    private TextView ownerName;
    private TextView address;
    private TextView typeText;
    private TextView noBeds;
    private TextView noBaths;
    private TextView area;
    private TextView description;
    private TextView availability;

    private Button viewAll;

    private RecyclerView recyclerView;
    private RecyclerView amenitiesRecyclerView;
    private ArrayList<Amenity> amenities = new ArrayList<>();
    private RenterAmenitiesGridadapter amenitiesGridAdapter;

    private int propertyId;
    /**
     * Ends as the gallery index of the first non-video item used for the cover. Starting at -1 and
     * counting each visited item makes media [video, image] give 1. If every item is a video it
     * ends at size - 1.
     */
    private int imagePosition = -1;

    private ArrayList<UploadItem> media = new ArrayList<>();
    private GalleryHorizontalAdapter galleryHorizontalAdapter;
    private Profile profile = new Profile();

    /**
     * Request codes for sign-in launched from the favourite or chat tap; onActivityResult uses
     * them to replay the matching click.
     */
    public static final int LOGIN_CODE_FAVOURITE = 34;
    public static final int LOGIN_CODE_CHAT = 35;

    /**
     * Likes fetched by getRenterLikes, which only appends, so postLike clears this list before
     * fetching again.
     */
    private ArrayList<RenterLikes> requests = new ArrayList<>();
    private RenterLikes renterLikes;
    private LinearLayout renterLikesLayout;
    private CircularImageView firstRenter;
    private CircularImageView secondRenter;
    private CircularImageView thirdRenter;
    private TextView likesCount;
    /**
     * Total likes reported by the server, which can exceed the number of items in requests;
     * getRenterLikeView bases the badge on it.
     */
    private int count;
    /**
     * Launch extra copied onto the parsed property; it sets the first heart icon, and postLike
     * toggles it from there.
     */
    private boolean myLike;

    private GoogleMap gMap;
    private GMapV2Direction md;
    /**
     * Destination of the route; both default to 0.0 when the extras are missing.
     */
    private double universityLatitude;
    private double universityLongitude;
    private boolean isUniversitySearch;

    private SupportMapFragment mapFragment;
    private static int ZOOM_LEVEL = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the status bar is tinted with the renter colour; older devices get
        // a title-less fullscreen window instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.renterPrimaryDark, null));
        } else {
            // requestWindowFeature must be called before setContentView, which is why this branch
            // comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_renter_property_details);

        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // hide the intercom launcher on this screen
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);

        // Loaded here because findViews, run later in onCreate, sets these typefaces on its text
        // views.
        font = Typer.set(this).getFont("Roboto-Regular.ttf");
        lightFfont = Typer.set(this).getFont("Roboto-Light.ttf");

        // apply font to layout elements
        FontHelper.applyFont(this, findViewById(R.id.details_layout), "Roboto_regular.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A blank placeholder title; the details response replaces it with the property's street.
        collapsingToolbarLayout.setTitle(" ");
        collapsingToolbarLayout.setExpandedTitleTypeface(font);
        collapsingToolbarLayout.setCollapsedTitleTypeface(font);

        // read the property and search details passed on launch

        propertyId = getIntent().getIntExtra("property", -1);

        // Defaults to false, so the empty heart shows unless the caller marked the property as
        // liked.
        myLike = getIntent().getBooleanExtra("myLike", false);

        // Coordinates of the searched place; with no extras the route targets (0.0, 0.0).
        universityLatitude = getIntent().getDoubleExtra("latitude", 0.0);
        universityLongitude = getIntent().getDoubleExtra("longitude", 0.0);
        isUniversitySearch = getIntent().getBooleanExtra("isUniversitySearch", false);
        boolean isLocationSearch = getIntent().getBooleanExtra("isLocationSearch", false);

        md = new GMapV2Direction();

        RelativeLayout mapLayout;

        mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map area is made visible only for university or location searches, yet the map is
        // still requested and the route fetched in every case.
        if(isUniversitySearch || isLocationSearch){
            mapLayout.setVisibility(View.VISIBLE);
        }

        // findViews must run first: it binds the views both network callbacks write to and ends by
        // starting the property fetch.
        findViews();
        getRenterLikes();
    }

    /**
     * Launch request to fetch property details
     */
    private void getPropertyDetails() {
        // Built from the launch extra; a missing extra yields -1 in the path.
        String url = "https://rentals.example/app/get-renter-property/" + propertyId + "/";

        JsonObjectRequest propertyRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        Gson gson = new GsonBuilder().create();

                        // Gson maps matching response fields onto Property; the liked flag is then
                        // overwritten with the launch extra.
                        property = gson.fromJson(urlResponse.toString(), Property.class);
                        property.setMyLike(myLike);

                        // Requested only now because onMapReady leads to loadRouteData, which
                        // reads the property's coordinates.
                        mapFragment.getMapAsync(RenterPropertyDetailsActivity.this);

                        // Owner fields come from the nested owner.user object. All three reads
                        // precede the setters, so any missing key leaves all three unset, and the
                        // rest of the screen still loads.
                        try {
                            JSONObject owner = urlResponse.getJSONObject("owner");
                            JSONObject user = owner.getJSONObject("user");
                            int userID = user.getInt("id");
                            String userName = user.getString("first_name");
                            String userImage = user.getString("profile_pic");
                            property.setUserId(userID);
                            property.setUserName(userName);
                            property.setUserImage(userImage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Assigned before loadViews because loadInformationLayout builds the
                        // amenities grid from this field.
                        amenities = (ArrayList<Amenity>) property.getAmenities();
                        loadViews();
                        collapsingToolbarLayout.setTitle(property.getStreet());
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure is only logged; the favourite button and owner panel stay
                        // hidden, as findViews left them.
                        Log.d(getLocalClassName(), "Error in fetching properties");
                    }

                });

        // 15 second initial timeout, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 15000;//15 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        propertyRequest.setRetryPolicy(policy);

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(propertyRequest);
    }

    /**
     * Load Fetched property details
     */
    private void loadViews() {
        // Runs first so the description, availability and amenity grid are filled from the freshly
        // parsed property.
        loadInformationLayout();

        // The gallery adapter, created in findViews with an empty list, gets the property's media
        // and is told to redraw.
        media = (ArrayList<UploadItem>) property.getMediaList();

        galleryHorizontalAdapter.setMedia(media);
        galleryHorizontalAdapter.notifyDataSetChanged();

        // Loads the first non-video item as the cover and counts its position. For [video, video,
        // image], imagePosition goes -1, 0, 1, 2 and the third item is shown.
        for (UploadItem item : property.getMediaList()) {
            if (!item.isVideo()) {
                Glide.with(getApplicationContext()).load(item.getUrl()).centerCrop().into(imageView);
                imagePosition++;
                break;
            }
            imagePosition++;
        }

        if (property.isMyLike()) {
            favourite.setImageResource(R.drawable.redheart);
        } else {
            favourite.setImageResource(R.drawable.like);
        }

        // Shown only now (findViews hid it), so it cannot be tapped before a property exists to
        // like.
        favourite.setVisibility(View.VISIBLE);
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed in: a token refresh runs on the thread pool and its handler posts the
                // like with the fresh token. Not signed in: sign-in opens for
                // LOGIN_CODE_FAVOURITE, and a successful result taps this button again.
                if (ViewUtils.isLoggedIn(RenterPropertyDetailsActivity.this)) {
                    RefreshToken refreshToken = new RefreshToken(RenterPropertyDetailsActivity.this, true);
                    refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                        @Override
                        public void onPostExecute(String token) {
                            postLike(property, token);
                        }
                    });

                    refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Intent intent = new Intent(RenterPropertyDetailsActivity.this, SignInActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("normalFlow", false);
                    startActivityForResult(intent, LOGIN_CODE_FAVOURITE);
                    overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                }
            }
        });

        // For example city Springfield, state IL, zip 62701 gives "Springfield, IL 62701".
        address.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());

        List<RentDetails> rentDetails = property.getRentDetails();

        // Each pass overwrites the text, so the last rent detail wins: rents 500 then 650 show "$
        // 650/mo". An empty list leaves the text as the layout set it.
        for (RentDetails details : rentDetails) {
            extraText.setText("$ " + String.valueOf(details.getRent()) + "/mo");
        }

        int type = property.getType();
        String text = "";

        // Type codes 1, 2 and 3 map to labels; any other value leaves the text empty.
        if (type == 1) {
            text = "Studio";
        } else if (type == 3) {
            text = "Apartment";
        } else if (type == 2) {
            text = "Individual House";
        }

        typeText.setText(text);

        // The decimal part is cut from the bath count: 2.5 becomes "2.5", splits on the dot and
        // shows "2 Baths".
        noBaths.setText(String.valueOf(property.getBathrooms()).split("\\.")[0] + " Baths");
        // Free beds are bedrooms minus current occupancy, e.g. 4 - 1 shows "3 Beds Available".
        noBeds.setText(String.valueOf(property.getBedRooms() - property.getCurrentOccupancy()) + " Beds Available");

        area.setText(property.getArea() + " Sq.ft");

        // Last step: reveals the owner panel and arms the chat tap.
        loadChat();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful sign-in replays the tap that opened it, now taking the signed-in branch.
        if (requestCode == LOGIN_CODE_FAVOURITE && resultCode == RESULT_OK) {
            favourite.performClick();
        } else if (requestCode == LOGIN_CODE_CHAT && resultCode == RESULT_OK) {
            chatLayout.performClick();
        }
    }

    /**
     * Favourite/Un-Favourite Property.
     */
    private void postLike(final Property property, final String token) {
        // A single endpoint serves both like and unlike; the reply handler flips the local flag
        // from its previous value instead of reading a state from the response.
        String url = "https://rentals.example/app/create-favourite/";

        Map<String, String> params = new HashMap<>();
        params.put("property_id", String.valueOf(property.getId()));

        JsonObjectRequest favouriteRequest = new JsonObjectRequest(
                Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Icon and flag are toggled together so the next tap sends the opposite
                        // action.
                        if (!property.isMyLike()) {
                            favourite.setImageResource(R.drawable.redheart);
                            property.setMyLike(true);
                        } else {
                            favourite.setImageResource(R.drawable.like);
                            property.setMyLike(false);
                        }
                        // Cleared first because getRenterLikes appends to requests; without this
                        // the avatars would duplicate.
                        requests.clear();
                        getRenterLikes();
                        try {
                            // The new total is read after the icon toggle, so a missing key still
                            // leaves the toggle applied.
                            property.setFavourites(response.getInt("favourites"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the icon and liked flag stay as they were, and the user gets a toast.
                error.printStackTrace();
                Toast.makeText(RenterPropertyDetailsActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        int socketTimeout = 15000;//15 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        favouriteRequest.setRetryPolicy(policy);

        VolleySingleton.getInstance(this).addToRequestQueue(favouriteRequest);
    }

    /**
     * Load property owner details for chat.
     */
    private void loadChat() {
        // findViews hid this panel; it appears once owner data is known.
        ownerLayout.setVisibility(View.VISIBLE);
        ownerName.setText(property.getUserName());

        // Shows the owner photo in a circle, with the sample picture when the load fails.
        Glide.with(this).load(property.getUserImage())
                .error(R.drawable.sample_pic)
                .transform(new CircleTransform(this))
                .into(ownerPic);

        // Same sign-in replay pattern as the favourite button, keyed by LOGIN_CODE_CHAT.
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isLoggedIn(RenterPropertyDetailsActivity.this)) {
                    startChat();
                } else {
                    Intent intent = new Intent(RenterPropertyDetailsActivity.this, SignInActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("normalFlow", false);
                    startActivityForResult(intent, LOGIN_CODE_CHAT);
                    overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                }
            }
        });
    }

    /**
     * Binds views and hides the favourite button, owner panel and view-all button until data
     * arrives. The gallery starts with the empty media list, and the method ends by starting the
     * property fetch, so every view exists before a response can reach it.
     */
    private void findViews() {
        favourite = (FloatingActionButton) findViewById(R.id.favourite);
        favourite.setVisibility(View.GONE);
        renterLikesLayout = (LinearLayout) findViewById(R.id.renterLikesLayout);
        ownerPic = (ImageView) findViewById(R.id.owner_pic);
        ownerName = (TextView) findViewById(R.id.owner_text);
        chatLayout = (RelativeLayout) findViewById(R.id.chatLayout);
        ownerLayout = (RelativeLayout) findViewById(R.id.ownerLayout);
        ownerLayout.setVisibility(View.GONE);
        imageView = (ImageView) findViewById(R.id.cover_pic);

        address = (TextView) findViewById(R.id.address);
        address.setTypeface(lightFfont);

        extraText = (TextView) findViewById(R.id.extra);
        extraText.setTypeface(font);

        typeText = (TextView) findViewById(R.id.typeText);
        typeText.setTypeface(font);

        noBeds = (TextView) findViewById(R.id.bedsText);
        noBaths = (TextView) findViewById(R.id.bathText);
        area = (TextView) findViewById(R.id.areaText);

        viewAll = (Button) findViewById(R.id.viewAll);
        viewAll.setVisibility(View.GONE);

        // recycler view

        recyclerView = (RecyclerView) findViewById(R.id.horizontal_gallery);

        // send empty list while launching
        galleryHorizontalAdapter = new GalleryHorizontalAdapter(this, media, false);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(galleryHorizontalAdapter);

        getPropertyDetails();
    }

    /**
     * Load property information
     */
    private void loadInformationLayout() {
        // Called from loadViews, so the font, texts and a new four-column amenity adapter are set
        // whenever property data is loaded.
        FontHelper.applyFont(this, findViewById(R.id.information_layout), "Roboto_regular.ttf");

        description = (TextView) findViewById(R.id.description);
        description.setText(property.getDescription());

        availability = (TextView) findViewById(R.id.availability);

        // The raw availability value is reformatted by AppUtils before display.
        String date = AppUtils.dateMonthChangeFormat(property.getAvailability());
        availability.setText("Possession starts from " + date);

        amenitiesRecyclerView = (RecyclerView) findViewById(R.id.amenities_list);
        amenitiesGridAdapter = new RenterAmenitiesGridadapter(this, amenities);
        amenitiesRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        amenitiesRecyclerView.setAdapter(amenitiesGridAdapter);
    }

    /**
     * Create a new conversation between Renter and Property Owner with
     * topic specified as property name and details
     */
    private void startChat() {
        // On success opens the chat screen with the owner id, property id, room ids and preset
        // text; failure is only printed.
        BeltabexConversationCreateTask.ConversationCreateListener conversationCreateListener = new BeltabexConversationCreateTask.ConversationCreateListener() {
            @Override
            public void onSuccess(Integer conversationId, Context context) {
                Intent intent = new Intent(context, ConversationActivity.class);
                intent.putExtra("takeOrder", true);
                intent.putExtra("userId", String.valueOf(property.getUserId()));
                intent.putExtra("defaultText", "Hey i like your house");
                intent.putExtra("contextBasedChat", true);
                intent.putExtra("CONVERSATION_ID", conversationId);
                intent.putExtra("property_id", property.getId());
                // Ids of every rent detail, in list order, from getRoomId.
                intent.putExtra("roomId", getRoomId());
                intent.putExtra("userType", 2);

                startActivity(intent);
            }

            @Override
            public void onFailure(Exception e, Context context) {
                e.printStackTrace();
            }
        };

        // The topic is built from the loaded property before the task runs, so it depends on
        // property having been set.
        Conversation conversation = buildConversation();
        BeltabexConversationCreateTask beltabexConversationCreateTask = new BeltabexConversationCreateTask(this, conversationCreateListener, conversation);
        beltabexConversationCreateTask.execute((Void) null);
    }

    /**
     * Describes the property as chat topic: street as title, "City State,Zip" as subtitle, first
     * media URL as link when any exists, plus rent, beds/baths and property id pairs; the topic id
     * is the property id.
     */
    private Conversation buildConversation() {
        TopicDetail topic = new TopicDetail();
        topic.setTitle(property.getStreet());
        topic.setSubtitle(property.getCity() + " " + property.getState() + "," + property.getZip());
        if (property.getMediaList() != null && !property.getMediaList().isEmpty())
            topic.setLink((property.getMediaList().get(0).getUrl()));
        // Bath count is truncated by intValue: 3 beds and 1.5 baths give "3 beds, 1 baths".
        String value2 = "" + property.getBedRooms() + " beds, " + property.getBathrooms().intValue() + " baths";
        topic.setKey1("Rent :");
        // The first rent detail supplies the rent; a property without one shows none.
        if (!property.getRentDetails().isEmpty())
            topic.setValue1("$ " + String.valueOf(property.getRentDetails().get(0).getRent()));
        topic.setKey2("Beds and Baths :");
        topic.setValue2(value2);
        topic.setKey4("propertyID");
        topic.setValue4("" + property.getId());

        Conversation conversation = new Conversation();
        conversation.setTopicId("" + property.getId());
        conversation.setUserId(String.valueOf(property.getUserId()));
        conversation.setTopicDetail(topic.getJson());
        return conversation;
    }

    /**
     * Collects the id of each rent detail in order; an empty rent list gives an empty list.
     */
    private ArrayList<Integer> getRoomId() {
        ArrayList<Integer> roomId = new ArrayList<>();
        for (RentDetails details : property.getRentDetails()) {
            roomId.add(details.getId());
        }
        return roomId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_renter_property_details, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen.
            case android.R.id.home:
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept for drawPath, which runs later from the directions callback.
        gMap = googleMap;

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        loadRouteData();
    }

    public void loadRouteData() {
        // Source is the property's location and destination the searched coordinates from the
        // launch extras.
        LatLng source = new LatLng(property.getLatitude(), property.getLongitude());
        LatLng destination = new LatLng(universityLatitude, universityLongitude);
        loadRouteData(source, destination);
    }

    public void loadRouteData(LatLng source, LatLng destination) {
        // A fresh direction helper per call; its callback delivers the route points to drawPath
        // and prints the distance text.
        final GMapV2Direction md = new GMapV2Direction();

        md.getDocument(source, destination, "", "driving", new GMapV2Direction.DirectionCallback() {
            @Override
            public void onDirections(List<LatLng> pointsList) {
                drawPath(pointsList);
            }

            @Override
            public void onDistance(String distance) {
                System.out.println(distance);
            }
        });
    }

    /**
     * Draws the route as a 5-pixel geodesic line in the renter colour, then centres on its first
     * point and animates to zoom 18, tilt 60 and bearing 30 from the current camera.
     */
    private void drawPath(List<LatLng> pointsList) {
        gMap.addPolyline(new PolylineOptions().addAll(pointsList)
                .width(5)
                .color(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryRenter, null))
                .geodesic(true));

        // Reads the first point, so the route must contain at least one point.
        gMap.moveCamera(CameraUpdateFactory.newLatLng(pointsList.get(0)));
        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(gMap.getCameraPosition())
                .bearing(30).tilt(60).zoom(18).build()));

    }

    /**
     * Fetch renters who liked current property
     */
    private void getRenterLikes() {
        // propertyId is the launch extra, so a missing extra also puts -1 into this path.
        final String url = "https://rentals.example/app/get-renter-likes/" + propertyId + '/';

        // The request is built inside the refresh handler so its header carries the refreshed
        // token.
        RefreshToken refreshToken = new RefreshToken(getApplicationContext(), true);
        refreshToken.setHandler(
                new RefreshToken.HandleTokenExpiry() {
                    @Override
                    public void onPostExecute(final String token) {
                        JsonObjectRequest likesRequest = new JsonObjectRequest(url, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject urlResponse) {
                                        try {
                                            JSONArray response = urlResponse.getJSONArray("results");
                                            // Total like count for the badge, independent of how
                                            // many results this page holds.
                                            count = urlResponse.getInt("count");
                                            Gson gson = new GsonBuilder().create();
                                            // Each result is parsed with Gson and appended;
                                            // requests is not cleared here.
                                            for (int i = 0; i < response.length(); i++) {
                                                JSONObject jsonObject = response.getJSONObject(i);
                                                renterLikes = gson.fromJson(jsonObject.toString(), RenterLikes.class);
                                                requests.add(renterLikes);
                                            }
                                            // No likers hides the panel; otherwise
                                            // getRenterLikeView can rely on at least one entry.
                                            if (requests.size() == 0) {
                                                renterLikesLayout.setVisibility(View.GONE);
                                            } else {
                                                getRenterLikeView();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("Class", "Error in fetching properties");
                                    }

                                }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                HashMap<String, String> headers = new HashMap<String, String>();
                                headers.put("Content-Type", "application/json; charset=utf-8");
                                headers.put("Authorization", "Bearer " + token);
                                return headers;
                            }
                        };

                        int socketTimeout = 15000;//15 seconds
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        likesRequest.setRetryPolicy(policy);

                        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(likesRequest);

                    }
                }
        );

        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows up to three liker avatars and a count. The first always shows; the second shows for 2
     * or at least 4 entries, the third for 3 or at least 4. So 1 shows the first, 2 the first two,
     * 3 the first and third, and 4 or more all three.
     */
    private void getRenterLikeView() {
        renterLikesLayout.setVisibility(View.VISIBLE);
        firstRenter = (CircularImageView) findViewById(R.id.first);
        secondRenter = (CircularImageView) findViewById(R.id.second);
        thirdRenter = (CircularImageView) findViewById(R.id.third);
        likesCount = (TextView) findViewById(R.id.likeCount);
        secondRenter.setVisibility(View.GONE);
        thirdRenter.setVisibility(View.GONE);
        Glide.with(this).load(requests.get(0).getProfilePic())
                .error(R.drawable.sample_pic)
                .transform(new CircleTransform(this))
                .into(firstRenter);
        if ((requests.size() == 2) || (requests.size() >= 4)) {
            secondRenter.setVisibility(View.VISIBLE);
            Glide.with(this).load(requests.get(1).getProfilePic())
                    .error(R.drawable.sample_pic)
                    .transform(new CircleTransform(this))
                    .into(secondRenter);
        }
        if ((requests.size() == 3) || (requests.size() >= 4)) {
            thirdRenter.setVisibility(View.VISIBLE);
            Glide.with(this).load(requests.get(2).getProfilePic())
                    .error(R.drawable.sample_pic)
                    .transform(new CircleTransform(this))
                    .into(thirdRenter);
        }
        likesCount.setVisibility(View.VISIBLE);
        // Up to 3 the total shows as is; above that the number beyond three shows with "+", e.g. 7
        // shows "4+".
        if (count <= 3) {
            likesCount.setText(String.format(Locale.US, "%d", count));
        } else {
            int likeCount = count - 3;
            likesCount.setText(likeCount + "+");
        }
        renterLikesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the full list of fetched likers and the property id.
                RenterLikeDialog renterLikeDialog = RenterLikeDialog.newInstance(requests,propertyId);
                renterLikeDialog.show(getFragmentManager(), "renterLikesDialog");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden again when the screen comes back, as in onCreate.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
    }
}

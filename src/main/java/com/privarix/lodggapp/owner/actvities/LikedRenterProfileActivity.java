/*
 * Displays a renter's profile to a property owner and offers one action button whose meaning
 * depends on how the screen was opened. The intent supplies the renter's user id, a property id
 * and two flags. onCreate attaches adapters built from an empty Profile, then starts two
 * independent requests: one loads the profile into the views, the other loads the property used to
 * build a chat topic. With fromMatches the button bookmarks the renter. With fromLikedMatches it
 * opens the matched conversation, and a visible like icon removes the bookmark. Otherwise it
 * creates a property-based conversation and opens the chat screen.
 */
package com.privarix.lodggapp.owner.actvities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.MoviesGridAdapter;
import com.privarix.lodggapp.adapters.MusicGridAdapter;
import com.privarix.lodggapp.adapters.TvShowsGridAdapter;
import com.privarix.lodggapp.adapters.renters.TechnologyListAdapter;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.renter.activities.RenterMatchesActivity;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LikedRenterProfileActivity extends AppCompatActivity {

    private ImageView like;
    private ImageView image;
    private TextView name;
    private TextView major;
    private TextView about;
    private TextView university;
    private TechnologyListAdapter technologyListAdapter;
    private RecyclerView technologyListView;
    private MoviesGridAdapter moviesGridAdapter;
    private RecyclerView moviewListView;
    private MusicGridAdapter musicGridAdapter;
    private RecyclerView musicListView;
    private RecyclerView showsListView;
    private TvShowsGridAdapter showsGridAdapter;
    private ProgressDialog progressDialog;
    /**
     * Placeholder until getProfile answers. The adapters are first built from its lists, and the
     * field is later replaced by a new object.
     */
    private Profile profile = new Profile();
    private FloatingActionButton chatFab;
    /**
     * User id of the renter shown, read from the renterLikes extra. It is -1 when the extra is
     * absent, and that value is still sent in every request.
     */
    private int renterLikeId;
    private boolean fromRenterMatch;
    private boolean fromLikedRenterMatch;
    /**
     * Stays null until getPropertyDetails answers. startChat checks it because buildConversation
     * dereferences it without a check.
     */
    private Property property;
    private Typeface fontBold;
    private int propertyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags are set before setContentView, so the layout is first shown fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_liked_renter_profile);
        FontHelper.applyFont(this, findViewById(R.id.profile_layout), "Roboto_regular.ttf");

        // Both ids default to -1 when missing. That value flows unchanged into the profile request
        // body and the property URL, for example .../get-renter-property/-1/.
        renterLikeId = getIntent().getIntExtra("renterLikes", -1);
        propertyId = getIntent().getIntExtra("propertyID", -1);
        fromRenterMatch = getIntent().getBooleanExtra("fromMatches", false);
        fromLikedRenterMatch = getIntent().getBooleanExtra("fromLikedMatches", false);
        // Typer loads three weights: medium for the name, regular for the detail fields, and bold
        // kept in a field for the section headings styled in setFontForViews.
        Typeface fontMedium = Typer.set(this).getFont("Roboto-Medium.ttf");
        Typeface fontRegular = Typer.set(this).getFont("Roboto-Regular.ttf");
        fontBold = Typer.set(this).getFont("Roboto-Bold.ttf");

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        like = (ImageView) findViewById(R.id.like);
        // The like icon is shown only for liked matches. Its click listener is attached in every
        // mode, but it can only be tapped when the icon is visible.
        if (fromLikedRenterMatch) {
            like.setVisibility(View.VISIBLE);
        }
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBookmark();
            }
        });

        image = (ImageView) findViewById(R.id.image);

        name = (TextView) findViewById(R.id.name);
        name.setTypeface(fontMedium);
        major = (TextView) findViewById(R.id.major);
        major.setTypeface(fontRegular);
        about = (TextView) findViewById(R.id.about);
        about.setTypeface(fontRegular);
        university = (TextView) findViewById(R.id.university);
        university.setTypeface(fontRegular);

        chatFab = (FloatingActionButton) findViewById(R.id.chat);
        // In match mode the button shows the like drawable, because a tap there bookmarks instead
        // of chatting.
        if (fromRenterMatch) {
            chatFab.setImageResource(R.drawable.like);
        }

        technologyListView = (RecyclerView) findViewById(R.id.technology_list);
        moviewListView = (RecyclerView) findViewById(R.id.movies_list);
        showsListView = (RecyclerView) findViewById(R.id.shows_list);
        musicListView = (RecyclerView) findViewById(R.id.music_list);

        // The lists are attached before any data exists. loadViews later pushes the fetched lists
        // into these same adapters.
        setFontForViews();
        setTechnologyList();
        setMovieList();
        setMusicList();
        setShowList();
        // The two requests run independently and may finish in either order. Only startChat
        // depends on the property result.
        getProfile(renterLikeId);
        getPropertyDetails();

        chatFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The flags are checked in this order, so fromMatches takes precedence if both
                 // extras are true.
                 if (fromRenterMatch) {
                    setRenterBookMark(1);
                } else if (fromLikedRenterMatch) {
                     startChatWithMatchedRenter();
                 } else
                    startChat();
            }
        });

    }

    private void setFontForViews() {
        TextView technologyText = (TextView) findViewById(R.id.technology_text);
        technologyText.setTypeface(fontBold);
        TextView moviesText = (TextView) findViewById(R.id.movies_text);
        moviesText.setTypeface(fontBold);
        TextView aboutMeText = (TextView) findViewById(R.id.about_me_text);
        aboutMeText.setTypeface(fontBold);
        TextView tvShowsText = (TextView) findViewById(R.id.shows_text);
        tvShowsText.setTypeface(fontBold);
        TextView musicText = (TextView) findViewById(R.id.music_text);
        musicText.setTypeface(fontBold);
    }

    private void setTechnologyList() {
        // The adapter is given the placeholder Profile's list. After getProfile replaces the
        // profile object, the adapter keeps that old list until loadViews calls setTechnologies.
        technologyListAdapter = new TechnologyListAdapter(this, profile.getTechnologies());
        // Horizontal, non-reversed layout; the movie, show and music lists use the same
        // arrangement.
        technologyListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        technologyListView.setAdapter(technologyListAdapter);
    }

    private void setMovieList() {
        moviesGridAdapter = new MoviesGridAdapter(this, profile.getMovies(), false);
        moviewListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moviewListView.setAdapter(moviesGridAdapter);
    }

    private void setShowList() {
        showsGridAdapter = new TvShowsGridAdapter(this, profile.getShows(), false);
        showsListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        showsListView.setAdapter(showsGridAdapter);
    }

    private void setMusicList() {
        musicGridAdapter = new MusicGridAdapter(this, profile.getMusic());
        musicListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        musicListView.setAdapter(musicGridAdapter);
    }

    /**
     * Called only after getProfile has replaced the profile field. Each adapter must be handed the
     * new list here, because it still holds the placeholder's.
     */
    private void loadViews() {
        // A null first or last name appears as the text null, because Java string concatenation
        // converts null that way.
        name.setText(profile.getFirstName() + " " + profile.getLastName());
        major.setText(profile.getMajor());
        about.setText(profile.getAbout());
        // Glide loads the picture asynchronously, applies CircleTransform to it, and then draws it
        // into the image view.
        Glide.with(this).load(profile.getProfilePic()).transform(new CircleTransform(this)).into(image);
        university.setText(profile.getUniversity());
        technologyListAdapter.setTechnologies(profile.getTechnologies());
        technologyListAdapter.notifyDataSetChanged();
        moviesGridAdapter.setMovies(profile.getMovies());
        moviesGridAdapter.notifyDataSetChanged();
        musicGridAdapter.setMusic(profile.getMusic());
        musicGridAdapter.notifyDataSetChanged();
        // The shows adapter exposes setMovies, so the show list is passed through that method.
        showsGridAdapter.setMovies(profile.getShows());
        showsGridAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the renter id as a string in a JSON POST body, using a bearer token from RefreshToken.
     * On success the data object replaces the whole profile and the views are reloaded; on failure
     * only a toast is shown.
     */
    private void getProfile(int renterLikeId) {
        String url = "https://rentals.example/app/get-profile/";
        final JSONObject params = new JSONObject();
        try {
            params.put("user_id", String.valueOf(renterLikeId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RefreshToken refreshToken = new RefreshToken(this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry(){
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest profileRequest = new JsonObjectRequest(Request.Method.POST,
                        url, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A screen left before the answer shows nothing.
                        if (isDestroyed()) {
                            return;
                        }
                        try {
                            JSONObject profileData = response.getJSONObject("data");
                            Gson gson = new Gson();
                            // The fetched Profile replaces the field outright, so nothing from the
                            // placeholder object is merged in.
                            profile = gson.fromJson(profileData.toString(), Profile.class);
                            loadViews();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the placeholder profile stays in place, so
                        // the screen keeps its empty views.
                        Toast.makeText(LikedRenterProfileActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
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

                // Same policy as the other requests here: two attempts, timing out at 15 s and
                // then 30 s.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                profileRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(LikedRenterProfileActivity.this).addToRequestQueue(profileRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Creates a conversation tied to this property and renter through
     * BeltabexConversationCreateTask. When it succeeds, ConversationActivity is opened with the
     * returned conversation id; a failure is only printed.
     */
    private void startChat() {
        // The property details arrive asynchronously; without them no conversation can be built
        if (property == null) {
            Toast.makeText(this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
            return;
        }
        BeltabexConversationCreateTask.ConversationCreateListener conversationCreateListener = new BeltabexConversationCreateTask.ConversationCreateListener() {
            @Override
            public void onSuccess(Integer conversationId, Context context) {
                // These extras mark a context-based chat opened from the renter profile with
                // userType 2. startChatWithMatchedRenter sends the same set without
                // contextBasedChat and the conversation id.
                Intent intent = new Intent(context, ConversationActivity.class);
                intent.putExtra("takeOrder", true);
                intent.putExtra("userId", String.valueOf(renterLikeId));
                intent.putExtra("contextBasedChat", true);
                intent.putExtra("CONVERSATION_ID", conversationId);
                intent.putExtra("FROMRENTERPROFILE",true);
                intent.putExtra("userType", 2);
                startActivity(intent);
            }


            @Override
            public void onFailure(Exception e, Context context) {
                e.printStackTrace();
            }
        };

        final Conversation conversation = buildConversation();
        BeltabexConversationCreateTask beltabexConversationCreateTask = new BeltabexConversationCreateTask(this, conversationCreateListener, conversation);
        beltabexConversationCreateTask.execute((Void) null);

    }

    /**
     * Loads the property by the id in the URL path, with no RefreshToken step or Authorization
     * header, and maps the whole response body onto Property. Errors are only logged, which leaves
     * property null, so startChat then shows its error toast.
     */
    private void getPropertyDetails() {
        String nextUrl = "https://rentals.example/app/get-renter-property/" + propertyId + "/";
        JsonObjectRequest propertyRequest = new JsonObjectRequest(nextUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject urlResponse) {
                Gson gson = new GsonBuilder()
                        .create();
                property = gson.fromJson(urlResponse.toString(), Property.class);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getLocalClassName(), "Error in fetching properties");
            }
        });

        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        propertyRequest.setRetryPolicy(policy);
        // Queued through the application context, whereas the other requests in this screen pass
        // the activity.
        VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(propertyRequest);
    }

    /**
     * Builds the chat topic from the loaded property. The caller must make sure property is
     * non-null, and getBathrooms and getRent must be non-null too, since intValue is called on
     * them.
     */
    private Conversation buildConversation() {
        TopicDetail topic = new TopicDetail();

        topic.setTitle(property.getStreet());
        // For example, city Springfield, state IL and zip 62701 give "Springfield IL,62701".
        topic.setSubtitle(property.getCity() + " " + property.getState() + "," + property.getZip());
        // Only the first media item's URL becomes the topic link; with no media, the link is left
        // unset.
        if (property.getMediaList() != null && !property.getMediaList().isEmpty()) {
            topic.setLink(property.getMediaList().get(0).getUrl());
        }

        // intValue truncates, so 1.5 bathrooms shows as "1 baths" and a rent of 1250.75 shows as
        // "$ 1250".
        String value2 = String.valueOf(property.getBedRooms()) + " beds, " + String.valueOf(property.getBathrooms().intValue()) + " baths";
        topic.setKey1("Rent :");
        topic.setValue1("$ " + String.valueOf(property.getRent().intValue()));
        topic.setKey2("Beds and Baths :");
        topic.setValue2(value2);
        // Slot 4 carries the raw property id; slot 3 is left unset.
        topic.setKey4("propertyID");
        topic.setValue4(String.valueOf(property.getId()));

        Conversation conversation = new Conversation();

        // The expression starts with a String, so the ids are joined as text, not added: property
        // 12 and renter 5 give R125.
        conversation.setTopicId("R" + property.getId() + renterLikeId);
        conversation.setUserId(String.valueOf(renterLikeId));
        conversation.setTopicDetail(topic.getJson());

        return conversation;
    }

    // type 1 bookmarks the renter, type 2 removes the bookmark
    private void setRenterBookMark(final int type) {
        // user_id is sent as a number here, whereas getProfile sends it as a string.
        final JSONObject params = new JSONObject();
        try {
            params.put("user_id", renterLikeId);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RefreshToken refreshToken = new RefreshToken(this);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry(){
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest bookmarkRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://rentals.example/app/match-bookmark/", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both types open RenterMatchesActivity on success, and only bookmarking
                        // shows the hint toast first. This activity is not finished, so it stays
                        // on the back stack.
                        if (type == 1) {
                            Toast.makeText(LikedRenterProfileActivity.this, "Access the renter's profile from the Liked Renters section",
                                    Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent(LikedRenterProfileActivity.this, RenterMatchesActivity.class);
                        startActivity(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(LikedRenterProfileActivity.this, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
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

                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                bookmarkRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(LikedRenterProfileActivity.this).addToRequestQueue(bookmarkRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void removeBookmark() {
        // Asks for confirmation before sending type 2. The remove button calls
        // setRenterBookMark(2), and the cancel button only dismisses the dialog.
        AppUtils.showDialog(this, null,
                getString(R.string.remove_boomark_text), "REMOVE BOOKMARK", getString(R.string.remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setRenterBookMark(2);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.cancel), "", null);
    }

    /**
     * Opens ConversationActivity directly for a renter who is already matched, without creating a
     * conversation. It passes only the renter's user id, so it does not depend on the property
     * request having succeeded.
     */
    private void startChatWithMatchedRenter() {
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("takeOrder", true);
        intent.putExtra("userId", String.valueOf(renterLikeId));
        intent.putExtra("FROMRENTERPROFILE", true);
        intent.putExtra("userType", 2);
        startActivity(intent);
    }




}

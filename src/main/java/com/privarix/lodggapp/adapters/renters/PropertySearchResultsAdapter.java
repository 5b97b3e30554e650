/*
 * Binds property search results to listing cards and lets a signed-in renter toggle a like from a
 * card. onBindViewHolder fills in the street, rent, address, bed and bath counts, an occupancy
 * meter and a swipeable media pager. For university or location searches it also fills a distance
 * line. A like click flips the property's like flag and count in the shared list at once, gets a
 * token through RefreshToken and then calls postlike, whose response redraws the heart and
 * replaces the count with the server's value. Tapping a card opens the details screen with the
 * property id, like flag, university coordinates and both search flags.
 */
package com.privarix.lodggapp.adapters.renters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.RenterPropertyDetailsActivity;
import com.privarix.lodggapp.RenterSearchResultsActivity;
import com.privarix.lodggapp.ViewUtils;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.CustomPagerAdapter;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertySearchResultsAdapter extends RecyclerView.Adapter<PropertySearchResultsAdapter.MyViewHolder> {


    /**
     * When a signed-out user taps like, this context is cast to RenterSearchResultsActivity to
     * call showSignIn, so in that case it must be that activity.
     */
    private Context mContext;

    private List<Property> properties;
    private int lastPosition = -1;
    /**
     * Both flags are fixed for the adapter's life. They are handed to every media pager and to the
     * details activity, and either one turns on the distance line.
     */
    private final boolean isLocationSearch;
    private boolean isUniversitySearch;


    public PropertySearchResultsAdapter(Context mContext, List<Property> properties, boolean isUniversitySearch, boolean isLocationSearch) {
        this.mContext = mContext;
        this.properties = properties;
        this.isUniversitySearch = isUniversitySearch;
        this.isLocationSearch = isLocationSearch;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.renter_listings_item, parent, false);
        return new MyViewHolder(inflatedView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        // Final so that the like listener and postlike act on this same Property object after
        // binding returns.
        final Property property = properties.get(position);
        holder.name.setText(property.getStreet());
        holder.rent.setText("$ " + property.getRentRange() + " /room");
        List<UploadItem> propertyMedia = property.getMediaList();

        // A new pager adapter is built on every bind, so a recycled card gets a pager tied to the
        // current property's media. The cast requires getMediaList to return an ArrayList;
        // otherwise it throws ClassCastException.
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(mContext, (ArrayList<UploadItem>) propertyMedia, null, true, property,false, true, isUniversitySearch, isLocationSearch);
        holder.media_preview.setAdapter(customPagerAdapter);


        holder.address.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());
        // Keeps the text before the first dot, so a bathroom value printed as 2.5 or 2.0 shows as
        // 2 Baths.
        holder.baths.setText(String.valueOf(property.getBathrooms()).split("\\.")[0] + " Baths");
        holder.beds.setText(property.getBedRooms() + " Beds");

        // The distance text and visibility are only set when one of the search flags is on.
        if (isUniversitySearch || isLocationSearch) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(property.getDistance() + " Miles away");
        }

        // The occupancy is cast to double before dividing, so the ratio is not cut by integer
        // division; the product is then truncated to int. For example, 2 of 3 beds gives 66.66 and
        // then 66, which is yellow, while 1 of 3 gives 33, which is red. With zero beds the double
        // division does not throw: it yields NaN, which casts to 0, or Infinity, which casts to
        // Integer.MAX_VALUE.
        int percentage = (int) (((double) property.getCurrentOccupancy() / property.getBedRooms()) * 100);
        holder.avaialble.setText("Occupancy: " + property.getCurrentOccupancy() + " /" + property.getBedRooms() + " rooms");


        // Bands are below 34 percent red, 34 through 66 yellow, and 67 and above the plain meter.
        if (percentage < 34) {
            holder.occupancyMeter.setImageResource(R.drawable.occupancy_meter_red);
        } else if (percentage < 67 && percentage >= 34) {
            holder.occupancyMeter.setImageResource(R.drawable.occupancy_meter_yellow);
        } else {
            holder.occupancyMeter.setImageResource(R.drawable.occupancy_meter);
        }

        holder.likes.setText(String.valueOf(property.getFavourites()));
        // The heart follows the local flag, which a like click may already have flipped before the
        // server answers.
        if (property.isMyLike())
            holder.likeBtn.setImageResource(R.drawable.heartfill);
        else
            holder.likeBtn.setImageResource(R.drawable.like);
        holder.likes.setText(String.valueOf(property.getFavourites()));

        // A fresh listener is attached on each bind and captures this property, holder and
        // position.
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                mContext.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
                boolean isUserLoggedIn = ViewUtils.isLoggedIn(mContext);
                // A signed-out user is sent to sign-in, and the property is left unchanged.
                if (isUserLoggedIn) {

                    int favourites;
                    // The flag is toggled and the count moved by one to match. For example, 5
                    // favourites and not liked becomes liked with 6.
                    if (property.isMyLike()) {
                        property.setMyLike(false);
                        favourites = property.getFavourites() - 1;

                    } else {
                        property.setMyLike(true);
                        favourites = property.getFavourites() + 1;
                    }
                    property.setFavourites(favourites);
                    // Removing and re-adding the same object at position leaves the list's size
                    // and order as they were.
                    properties.remove(position);
                    properties.add(position, property);

                    // Refresh token and then post the like
                    RefreshToken refreshToken = new RefreshToken(mContext, true);
                    // The handler runs once the token task finishes, and only then is the like
                    // posted with that token.
                    refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                        @Override
                        public void onPostExecute(String token) {
                            postlike(property, token, holder);
                        }
                    });
                    // Running on the thread pool executor keeps this task from queuing behind
                    // other AsyncTasks on the default serial executor.
                    refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ((RenterSearchResultsActivity) mContext).showSignIn();
                }


            }
        });

    }

    /**
     * Posts the property id as a JSON body with a bearer token. On success the card shows the
     * server's count. On failure a toast appears, and the locally toggled flag and count stay as
     * they were set.
     */
    private void postlike(final Property property, final String token, final MyViewHolder viewHolder) {
        String url = "https://privarix.space/app/create-favourite/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("property_id", String.valueOf(property.getId()));
        JsonObjectRequest favouriteRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                // The heart is redrawn from the local flag; the response is read only for the
                // count.
                if (property.isMyLike()) {
                    viewHolder.likeBtn.setImageResource(R.drawable.heartfill);
                } else {
                    viewHolder.likeBtn.setImageResource(R.drawable.like);
                }

                try {
                    // If the response has no integer favourites field, the exception is printed
                    // and the locally adjusted count is shown instead.
                    property.setFavourites(response.getInt("favourites"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                viewHolder.likes.setText(String.valueOf(property.getFavourites()));


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Adds the bearer header; the token is the one captured when postlike was called.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        int socketTimeout = 15000;
        // Sets a 15 second timeout with one retry and a backoff multiplier of 1, so Volley gives
        // the retry a timeout of 30 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        favouriteRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(mContext).addToRequestQueue(favouriteRequest);

    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView address;
        private TextView rent;
        private TextView baths;
        private TextView beds;
        private TextView name;
        /**
         * This field initializer runs for each holder right after super(itemView) and before the
         * constructor body applies it to name.
         */
        private final Typeface font = Typer.set(mContext).getFont("Roboto-Medium.ttf");
        private LinearLayout commentsLayout;
        private ViewPager media_preview;
        private ImageView likeBtn;
        private TextView likes;
        private TextView comments;
        private LinearLayout likeLayout;
        private final TextView distance;
        private TextView avaialble;
        private ImageView occupancyMeter;

        public MyViewHolder(View itemView) {
            super(itemView);
            final Typeface italicFont = Typer.set(mContext).getFont("Roboto-LightItalic.ttf");
            // The light font is applied to the whole listing layout first, and name and distance
            // then get their own typefaces after the lookups below.
            FontHelper.applyFont(mContext, itemView.findViewById(R.id.listing_layout), "Roboto-Light.ttf");
            address = (TextView) itemView.findViewById(R.id.address);
            rent = (TextView) itemView.findViewById(R.id.rent);
            baths = (TextView) itemView.findViewById(R.id.noBaths);
            beds = (TextView) itemView.findViewById(R.id.noBeds);
            name = (TextView) itemView.findViewById(R.id.name);
            name.setTypeface(font);
            likeBtn = (ImageView) itemView.findViewById(R.id.likeImage);
            commentsLayout = (LinearLayout) itemView.findViewById(R.id.comments_container);
            distance = (TextView) itemView.findViewById(R.id.distance_text);
            distance.setTypeface(italicFont);
            media_preview = (ViewPager) itemView.findViewById(R.id.images_pager);
            likes = (TextView) itemView.findViewById(R.id.noLikes);
            comments = (TextView) itemView.findViewById(R.id.noComents);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.like_container);
            avaialble = (TextView) itemView.findViewById(R.id.occupancy_text);
            occupancyMeter = (ImageView) itemView.findViewById(R.id.occupancyImage);



            // Reads the position at click time, so the click follows the item even if it moved
            // after binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Open property details activity
                    Intent intent = new Intent(mContext, RenterPropertyDetailsActivity.class);

                    int pos = getAdapterPosition();
                    intent.putExtra("property", properties.get(pos).getId());
                    intent.putExtra("myLike", properties.get(pos).isMyLike());
                    // The coordinates come from the property's university fields whatever the
                    // search type, and both search flags are sent with them.
                    intent.putExtra("latitude", properties.get(pos).getUniversityLatitude());
                    intent.putExtra("longitude", properties.get(pos).getUniversityLongitude());
                    intent.putExtra("isUniversitySearch", isUniversitySearch);
                    intent.putExtra("isLocationSearch", isLocationSearch);
                    mContext.startActivity(intent);

                }
            });


        }




    }
}

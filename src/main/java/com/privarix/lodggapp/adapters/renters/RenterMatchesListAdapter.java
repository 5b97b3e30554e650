/*
 * Shows a renter's matches as rows and, when a row is tapped, fetches that match's details and
 * shows them in a popup. onBindViewHolder fills each row from the RenterMatch list and styles
 * unread matches in bold black. A tap calls getMatchedDetails with the match id. That method first
 * runs a RefreshToken task, and only inside its handler posts the request with the bearer token it
 * gets back. The reply is parsed into the shared matchedDetails field and passed to showPopUp,
 * whose profile link opens LikedRenterProfileActivity with a flag chosen by fromRenterLikedMatch.
 */
package com.privarix.lodggapp.adapters.renters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.google.gson.Gson;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.MatchedDetails;
import com.privarix.lodggapp.models.RenterMatch;
import com.privarix.lodggapp.owner.actvities.LikedRenterProfileActivity;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenterMatchesListAdapter extends RecyclerView.Adapter<RenterMatchesListAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list, so the
     * adapter reads that list directly and not a copy.
     */
    private ArrayList<RenterMatch> matches = new ArrayList<>();
    /**
     * Holds the details from the latest successful fetch; each reply overwrites it before it is
     * passed to showPopUp.
     */
    private MatchedDetails matchedDetails;
    /**
     * Picks which boolean extra the popup's profile link sends: "fromLikedMatches" when true,
     * "fromMatches" when false.
     */
    private boolean fromRenterLikedMatch;

    public RenterMatchesListAdapter(ArrayList<RenterMatch>matches, Context mContext,boolean fromRenterLikedMatch) {
        this.mContext = mContext;
        this.matches = matches;
        this.fromRenterLikedMatch= fromRenterLikedMatch;
    }

    /**
     * Only swaps the list reference; the caller has to notify the adapter, for example with
     * notifyDataSetChanged, before the new rows are drawn.
     */
    public void setRenterMatches(ArrayList<RenterMatch> matches) {
        this.matches = matches;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the layout file
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.renter_matches_list, parent, false);
        // The regular font is applied once per created row, so onBindViewHolder only has to
        // override it on the name and university lines.
        FontHelper.applyFont(mContext,inflatedView.findViewById(R.id.renter_matches_layout),"Roboto_regular.ttf");
        MyViewHolder viewHolder = new MyViewHolder(inflatedView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RenterMatch renterMatch = matches.get(position);
        // The bold font is looked up on every bind, even for read matches, which then fetch the
        // regular font as well.
        Typeface font = Typer.set(mContext).getFont("Roboto-Bold.ttf");

        // Unread matches get a bold, black name and university line; read ones get back the
        // layout's regular font and colours, as a recycled row may come from an unread one.
        if(!renterMatch.isRead()){
            holder.name.setTypeface(font);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.university.setTypeface(font);
            holder.university.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            Typeface regular = Typer.set(mContext).getFont("Roboto_regular.ttf");
            holder.name.setTypeface(regular);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.text_black));
            holder.university.setTypeface(regular);
            holder.university.setTextColor(mContext.getResources().getColor(R.color.text_light));
        }
        String name =renterMatch.getFirstName()+" "+renterMatch.getLastName();
        holder.name.setText(name);
        // Glide loads the picture asynchronously and passes it through CircleTransform before it
        // reaches the row's ImageView, so a recycled row can briefly show the previous picture.
        Glide.with(mContext)
                .load(renterMatch.getProfilePic())
                .transform(new CircleTransform(mContext))
                .into(holder.profilePic);
        holder.university.setText(renterMatch.getUniversity());
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  {

        private TextView name,university;
        private ImageView profilePic;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            university = itemView.findViewById(R.id.university);
            profilePic = (ImageView) itemView.findViewById(R.id.renter_pic);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the row is being removed or the data
                    // changed before the next layout; returning then avoids reading matches at
                    // index -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    RenterMatch renterMatch = matches.get(position);
                    // The RenterMatch id is sent to the server as match_id and later reused as the
                    // id that the popup passes to the profile screen.
                    getMatchedDetails(renterMatch.getId());
                }
            });
        }
    }

    /**
     * userId is the match id of the tapped row; it goes into the profile Intent under
     * "renterLikes".
     */
    private void showPopUp(int userId ,MatchedDetails matchedDetails){
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.renter_match_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        FontHelper.applyFont(mContext,dialog.findViewById(R.id.match_layout),"Roboto_regular.ttf");

        LinearLayout universityLayout = (LinearLayout) dialog.findViewById(R.id.university_layout);
        LinearLayout majorLayout = dialog.findViewById(R.id.major_layout);
        LinearLayout technologyLayout = dialog.findViewById(R.id.technology_layout);
        LinearLayout amenityLayout = dialog.findViewById(R.id.amenities_layout);
        // The score block gets the bold font after the regular font was applied to the whole
        // dialog, so its text ends up bold.
        FontHelper.applyFont(mContext,dialog.findViewById(R.id.score_layout),"Roboto-Bold.ttf");

        TextView viewProfile = (TextView)dialog.findViewById(R.id.view_profile);
        ImageView renterPic = (ImageView) dialog.findViewById(R.id.renter_pic);
        ImageView renterMatchPic = (ImageView) dialog.findViewById(R.id.renter_matched_pic);
        TextView university = (TextView)dialog.findViewById(R.id.university);
        TextView major = (TextView)dialog.findViewById(R.id.major);
        TextView technologies = (TextView)dialog.findViewById(R.id.technology);
        TextView amenities = (TextView)dialog.findViewById(R.id.amenities);
        TextView score = (TextView)dialog.findViewById(R.id.score);

        // Both pictures fall back to user_icon when Glide fails to load them.
        Glide.with(mContext)
                .load(matchedDetails.getRenterProfilePic())
                .error(R.drawable.user_icon)
                .transform(new CircleTransform(mContext))
                .into(renterPic);

        Glide.with(mContext)
                .load(matchedDetails.getRenterMatchedProfilePic())
                .error(R.drawable.user_icon)
                .transform(new CircleTransform(mContext))
                .into(renterMatchPic);

        // Each detail section is made visible only when its value is non-null; otherwise it keeps
        // the visibility the dialog layout gives it.
        if(matchedDetails.getUniversity()!=null) {
            universityLayout.setVisibility(RelativeLayout.VISIBLE);
            university.setText(matchedDetails.getUniversity());
        }
        if(matchedDetails.getMajor()!=null) {
            majorLayout.setVisibility(RelativeLayout.VISIBLE);
            major.setText(matchedDetails.getMajor());
        }
        if(matchedDetails.getTechnologies()!=null) {
            technologyLayout.setVisibility(RelativeLayout.VISIBLE);
            // The label's trailing space plus the separate " " give two spaces, so technologies
            // "Java" show as "Technology Interests :  Java".
            technologies.setText("Technology Interests : " +" "+ (matchedDetails.getTechnologies()));
        }
        if(matchedDetails.getAmenities()!=null) {
            amenityLayout.setVisibility(RelativeLayout.VISIBLE);
            amenities.setText("Amenities searched for : "+" "+(matchedDetails.getAmenities()));
        }
        // The score is turned into text with String.valueOf, so a score of 87 shows as "87".
        score.setText(String.valueOf(matchedDetails.getScore()));
        viewProfile.setText("View "+matchedDetails.getMatchedRenterName()+"'s profile");
        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,LikedRenterProfileActivity.class);
                intent.putExtra("renterLikes",userId);
                if(fromRenterLikedMatch) {intent.putExtra("fromLikedMatches",true);}
                else {intent.putExtra("fromMatches",true);}
                mContext.startActivity(intent);
                // The dialog is dismissed right after the activity start is requested, so it is
                // not still over the list when the user comes back.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The JSON body holds only match_id; if put throws, the exception is printed and the body is
     * sent as built so far.
     */
    private void getMatchedDetails(final int id){

        JSONObject params = new JSONObject();
        try {
            params.put("match_id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is built inside the handler, after the token task delivers a token, so the
        // Authorization header carries the token from that run.
        RefreshToken refreshToken = new RefreshToken(mContext);
        // The handler is set before the task starts on the thread pool, so it is in place when the
        // token is delivered.
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest matchDetailsRequest = new JsonObjectRequest(Request.Method.POST, "https://rentals.example/app/get-match-details/", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The details sit under the reply's "data" key; if that key is
                                    // missing, the JSONException is only printed and no popup
                                    // appears.
                                    JSONObject data = response.getJSONObject("data");
                                    Gson gson = new Gson();
                                    // Gson maps the fields of the "data" object onto a new
                                    // MatchedDetails.
                                    matchedDetails = gson.fromJson(data.toString(), MatchedDetails.class);
                                    showPopUp(id,matchedDetails);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any Volley failure, such as a timeout or an error status, ends
                                // in this short toast and no popup.
                                Toast.makeText(mContext,"Something went wrong!please try again later",Toast.LENGTH_SHORT).show();
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // Volley calls getHeaders when it sends the request, so both the content
                        // type and the bearer token go with the first attempt and the retry.
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                // The first attempt gets 15 seconds. DefaultRetryPolicy allows one retry and, with
                // a multiplier of 1.0, adds the current timeout to itself, so the retry waits up
                // to 30 seconds.
                int socketTimeout = 15000;//15 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                matchDetailsRequest.setRetryPolicy(policy);
                // The shared VolleySingleton queue sends the request off the main thread and
                // delivers onResponse or onErrorResponse back on the main thread, where the toast
                // and the dialog can be shown.
                VolleySingleton.getInstance(mContext).addToRequestQueue(matchDetailsRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

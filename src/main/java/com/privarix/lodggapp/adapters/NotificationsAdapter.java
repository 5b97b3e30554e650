/*
 * Shows a list of push notifications in a RecyclerView and sends a tap on a row to the screen for
 * that notification. The row's type decides the route: type 1 opens a maintenance screen chosen by
 * userType, types 13 and 16 open a property or background-result screen and mark the notification
 * read, type 6 fetches match details for a dialog, and any other type asks the server for the
 * property-renter status. For owners (userType 1) that status leads to getDetails, which fetches
 * the property and opens a contract screen or the move-in dialog, whose buttons call updateStatus.
 * Every server call first gets a token from RefreshToken on the thread pool, then queues a Volley
 * request with a bearer header.
 */
package com.privarix.lodggapp.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import com.bumptech.glide.Glide;
import com.elmargomez.typer.Typer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.RenterPropertyDetailsActivity;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.base.activites.ReadContractActivity;
import com.privarix.lodggapp.base.models.PushNotification;
import com.privarix.lodggapp.models.MatchedDetails;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.owner.actvities.LikedRenterProfileActivity;
import com.privarix.lodggapp.owner.actvities.OwnerMaintainanceDetailsActivity;
import com.privarix.lodggapp.owner.actvities.background.BackgroundResultActivity;
import com.privarix.lodggapp.owner.actvities.background.RenterGoodhireDetailsActivity;
import com.privarix.lodggapp.renter.activities.RenterMaintainanceDetailsActivity;
import com.privarix.lodggapp.renter.activities.RenterNotificationsActivity;
import com.privarix.lodggapp.renter.activities.RenterReadContractActivity;
import com.privarix.lodggapp.renter.activities.RenterReadSignedContractActivity;
import com.privarix.lodggapp.renter.activities.RenterSigningActivity;
import com.privarix.lodggapp.renter.activities.background.RenterBackgroundConsent;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter serves both owner and renter lists, and userType picks which screens a tap opens.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {
    /**
     * Rows are read by position both when binding and when tapped, so this list must stay in step
     * with what the RecyclerView was last told.
     */
    private ArrayList<PushNotification> notifications=new ArrayList<>();
    /**
     * Used to inflate dialogs, load images and start activities. Some paths cast it: to Activity
     * for the background-check dialog and the page transition, and to RenterNotificationsActivity
     * when the match dialog is dismissed.
     */
    private Context mContext;
    /**
     * Value 1 sends taps and server statuses to owner screens. Any other value sends them to
     * renter screens.
     */
    private int userType;
    /**
     * Filled by the row click handler with the tapped notification's room labels (empty without
     * room details); before any click String.valueOf gives "null". Entries end with a comma, e.g.
     * labels A and B give "A,B,".
     */
    private StringBuilder roomLabel;
    /**
     * Holds the match details last parsed in getMatchedDetails. The same object is also passed
     * directly to showPopUp.
     */
    private  MatchedDetails matchedDetails;

    /**
     * The type argument becomes userType and is read later by the click handler, getStatus and
     * getDetails.
     */
    public NotificationsAdapter(ArrayList<PushNotification> notifications, Context mContext,int type) {
        this.notifications = notifications;
        this.mContext = mContext;
        userType = type;
    }

    /**
     * Only the list reference is swapped. The caller has to notify the adapter before the
     * RecyclerView redraws with the new rows.
     */
    public void setNotifications(ArrayList<PushNotification> notifications) {
        this.notifications = notifications;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent; the RecyclerView attaches it
        // itself. The regular font is applied here once per holder, so binding does not have to
        // redo it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.owner_notification_list, parent, false);
        FontHelper.applyFont(mContext,itemView.findViewById(R.id.moveInLayout),"Roboto_regular.ttf");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Status 1 switches message and date to bold black; other statuses get back the layout's
        // regular grey, as a recycled row may come from an unread one.
        PushNotification notification = notifications.get(position);
        // The bold face is fetched on every bind and is used only for rows whose status is 1.
        Typeface font = Typer.set(mContext).getFont("Roboto-Bold.ttf");
        // The header view shows the street. The body and date views are filled further down.
        holder.message.setText(notification.getStreet());
        // The row's image is cropped to a circle by CircleTransform.
        Glide.with(mContext).load(notification.getNotificationImage())
                .transform(new CircleTransform(mContext))
                .into(holder.imageView);
        if(notification.getStatus()==1){
            holder.messageText.setTypeface(font);
            holder.messageText.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.receivedText.setTypeface(font);
            holder.receivedText.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            Typeface regular = Typer.set(mContext).getFont("Roboto_regular.ttf");
            holder.messageText.setTypeface(regular);
            holder.messageText.setTextColor(mContext.getResources().getColor(R.color.text_light));
            holder.receivedText.setTypeface(regular);
            holder.receivedText.setTextColor(mContext.getResources().getColor(R.color.text_light));
        }

        holder.messageText.setText(notification.getMessage());
        // The date is reformatted by AppUtils.dateChangeFormat and prefixed with "Received on ".
        holder.receivedText.setText("Received on "+AppUtils.dateChangeFormat(notification.getNotifiedDate()));

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
    /**
     * Holds one row's views and sets its click listener once, when the holder is created. The
     * listener looks up the notification by the holder's current adapter position at tap time, so
     * a recycled holder always routes the notification it now shows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView receivedText;
        private TextView message,messageText;
        private ImageView imageView;
        public MyViewHolder(View itemView) {
            super(itemView);
            message=(TextView) itemView.findViewById(R.id.message);
            imageView=(ImageView) itemView.findViewById(R.id.property_pic);
            messageText=(TextView) itemView.findViewById(R.id.message_text);
            receivedText=(TextView) itemView.findViewById(R.id.received_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is being removed or the data changed and no new
                    // layout has run yet. Indexing the list with it would fail, so the tap is
                    // ignored.
                    if(getAdapterPosition()==RecyclerView.NO_POSITION) return;
                    PushNotification notification=notifications.get(getAdapterPosition());
                    // The labels are rebuilt on every tap, so labels from an earlier row never
                    // reach the contract form that getDetails or updateStatus may open later for
                    // this one.
                    roomLabel=new StringBuilder();
                    if(notification.getRoomDetails()!=null){
                        for(RentDetails details : notification.getRoomDetails()){
                            roomLabel.append(details.getLabel()).append(",");
                        }
                    }

                    // For type 1, the object id goes in as the "maintenance" extra, along with the
                    // notification id and a fromNotification flag. The target screen is the owner
                    // or the renter version, depending on userType.
                    if(notification.getType()==1){
                        Intent mIntent=null;
                        if(userType==1)
                            mIntent=new Intent(mContext, OwnerMaintainanceDetailsActivity.class);
                        else  mIntent=new Intent(mContext, RenterMaintainanceDetailsActivity.class);
                        mIntent.putExtra("maintenance",notification.getObjectId());
                        mIntent.putExtra("fromNotification",true);
                        mIntent.putExtra("id",notification.getId());
                        mContext.startActivity(mIntent);
                    }
                    else if(notification.getType()==6 || notification.getType()==13 || notification.getType()==16){
                        if(notification.getType()==6){
                            // The object id is used here as the match id.
                            getMatchedDetails(notification.getObjectId(),notification.getId());
                        }
                        else if(notification.getType()==13){
                            Intent mIntent=new Intent(mContext, RenterPropertyDetailsActivity.class);
                            mIntent.putExtra("property",notification.getObjectId());
                            mIntent.putExtra("notification_id",notification.getId());
                            mContext.startActivity(mIntent);
                            // The screen is started first and the read request is sent afterwards.
                            // The two do not wait for each other.
                            readNotification(notification.getId());
                        }else if(notification.getType()==16){
                            Intent mIntent = new Intent(mContext, BackgroundResultActivity.class);
                            // The background-result screen receives the report id, url, first and
                            // last names and date of birth straight from the notification.
                            mIntent.putExtra("reportId", notification.getReportID());
                            mIntent.putExtra("url", notification.getUrl());
                            mIntent.putExtra("firstName", notification.getFirstName());
                            mIntent.putExtra("lastName", notification.getLastName());
                            mIntent.putExtra("dob", notification.getDob());
                            mContext.startActivity(mIntent);
                            ((Activity)mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            readNotification(notification.getId());
                        }
                    }else{
                        // Every other type, including ones this adapter does not know, goes
                        // through the server status check.
                        getStatus(notification);
                    }
                }
            });
        }
    }
    /**
     * Sends match_id and notification_id as a JSON body. On success, the "data" object is parsed
     * with Gson into MatchedDetails and shown by showPopUp. The match id is passed on as
     * showPopUp's userId, which becomes that dialog's renterLikes extra.
     */
    private void getMatchedDetails(final int id, final int notificationId){
        final JSONObject params=new JSONObject();
        try {
            params.put("match_id", id);
            params.put("notification_id",notificationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Token handling is asynchronous: the request is built only in onPostExecute, once
        // RefreshToken hands back a token.
        RefreshToken refreshToken=new RefreshToken(mContext);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest matchDetailsRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/app/get-match-details/", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // If the response lacks a "data" object, the JSONException is caught
                            // and no dialog appears.
                            JSONObject applicationData = response.getJSONObject("data");
                            Gson gson = new Gson();
                            matchedDetails = gson.fromJson(applicationData.toString(), MatchedDetails.class);
                            showPopUp(id,matchedDetails);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Any network or server error shows a short toast and nothing else.
                        Toast.makeText(mContext, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // The token comes from RefreshToken's callback, so each request carries
                        // the token obtained just before it was queued.
                        headers.put("Authorization", "Bearer " + token);

                        return headers;
                    }
                };
                int socketTimeout = 15000; // 15 seconds
                // DefaultRetryPolicy allows one retry with a backoff multiplier of 1. The timeout
                // grows by itself: the first try waits 15000 ms, and the retry waits 15000 + 15000
                // × 1 = 30000 ms.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                matchDetailsRequest.setRetryPolicy(policy);
                // Requests go to the app-wide queue from VolleySingleton, and Volley calls the
                // listeners back on the main thread.
                VolleySingleton.getInstance(mContext).addToRequestQueue(matchDetailsRequest);

            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Fills the match dialog with the two profile pictures, the score and a link to the matched
     * renter's profile. The university, major, technology and amenity rows are made visible only
     * when their field is non-null. Otherwise they keep the visibility the layout gives them.
     */
    private void showPopUp(final int userId, MatchedDetails matchedDetails) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.renter_match_dialog);
        // setCanceledOnTouchOutside(true) is called after this line, and Android's Dialog turns
        // cancelable back on when that is set. So both back and a touch outside close this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        FontHelper.applyFont(mContext,dialog.findViewById(R.id.match_layout),"Roboto_regular.ttf");
        LinearLayout universityLayout, majorLayout, technologyLayout, amenityLayout;
        universityLayout = (LinearLayout) dialog.findViewById(R.id.university_layout);
        majorLayout = (LinearLayout) dialog.findViewById(R.id.major_layout);
        technologyLayout = (LinearLayout) dialog.findViewById(R.id.technology_layout);
        amenityLayout = (LinearLayout) dialog.findViewById(R.id.amenities_layout);

        FontHelper.applyFont(mContext,dialog.findViewById(R.id.score_layout),"Roboto-Bold.ttf");
        TextView viewProfile = (TextView) dialog.findViewById(R.id.view_profile);

        ImageView renterPic = (ImageView) dialog.findViewById(R.id.renter_pic);
        ImageView renterMatchPic = (ImageView) dialog.findViewById(R.id.renter_matched_pic);

        TextView university = (TextView) dialog.findViewById(R.id.university);
        TextView major = (TextView) dialog.findViewById(R.id.major);
        TextView technologies = (TextView) dialog.findViewById(R.id.technology);
        TextView amenities = (TextView) dialog.findViewById(R.id.amenities);
        TextView score = (TextView) dialog.findViewById(R.id.score);

        // If a picture fails to load, the user_icon drawable is shown instead, still cropped to a
        // circle.
        Glide.with(mContext).load(matchedDetails.getRenterProfilePic())
                .error(R.drawable.user_icon).transform(new CircleTransform(mContext))
                .into(renterPic);

        Glide.with(mContext).load(matchedDetails.getRenterMatchedProfilePic())
                .error(R.drawable.user_icon).transform(new CircleTransform(mContext))
                .into(renterMatchPic);
        if (matchedDetails.getUniversity() != null) {
            universityLayout.setVisibility(View.VISIBLE);
            university.setText(matchedDetails.getUniversity());
        }
        if (matchedDetails.getMajor() != null) {
            majorLayout.setVisibility(View.VISIBLE);
            major.setText(matchedDetails.getMajor());
        }
        if (matchedDetails.getTechnologies() != null) {
            technologyLayout.setVisibility(View.VISIBLE);
            // The separate " " string gives two spaces after the colon. For example, a value of
            // "X" shows as "Technology Interests :  X".
            technologies.setText("Technology Interests : " + " " + matchedDetails.getTechnologies());

        }
        if (matchedDetails.getAmenities() != null) {
            amenityLayout.setVisibility(View.VISIBLE);
            amenities.setText("Amenities searched for : " + " " + matchedDetails.getAmenities());
        }
        // String.valueOf turns the numeric score into its decimal text.
        score.setText(String.valueOf(matchedDetails.getScore()));
        // If the matched renter's name is null, the text reads "View null's profile".
        viewProfile.setText("View " + matchedDetails.getMatchedRenterName() + "'s profile");
        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent=new Intent(mContext, LikedRenterProfileActivity.class);
                // The id given to showPopUp goes in as renterLikes, with fromMatches set to true.
                mIntent.putExtra("renterLikes",userId);
                mIntent.putExtra("fromMatches",true);
                mContext.startActivity(mIntent);
            }
        });
        dialog.show();
        // The listener is attached after show(), but it is still in place before any dismissal can
        // happen. Dismissal calls the activity's onResume directly, which reruns that screen's
        // resume logic.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((RenterNotificationsActivity)mContext).onResume();
            }
        });

    }

    /**
     * Marks a notification read, for the screens opened without telling the server its id.
     */
    private void readNotification(int notificationId){
        // The id is sent as a string inside a JSON object. A successful reply is ignored, and a
        // failure is only printed.
        final Map<String,String> params=new HashMap<>();
        params.put("notification_id",String.valueOf(notificationId));
        RefreshToken refreshToken=new RefreshToken(mContext,true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest readRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/app/read-notification/", new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                readRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(mContext).addToRequestQueue(readRequest);
            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts the notification id and reads an int "status" from the reply. For owners, 11 opens the
     * background-check details with the property-renter id, and every other status goes to
     * getDetails. For renters, 14, 6, 7 and 10 each open their own screen, and any other status
     * does nothing.
     */
    private void getStatus(final PushNotification notification){
        final Map<String,String> params=new HashMap<>();
        params.put("notification_id",String.valueOf(notification.getId()));
        RefreshToken refreshToken=new RefreshToken(mContext,true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                JsonObjectRequest statusRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/app/check-property-renter/", new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If "status" is missing or not a number, the catch below swallows the
                            // error and no screen opens.
                            int status = response.getInt("status");
                            if(userType==1){

                                if(status==11){
                                    Intent mIntent=new Intent(mContext, RenterGoodhireDetailsActivity.class);
                                    mIntent.putExtra("renterBackground",notification.getPropertyRenterId());
                                    mContext.startActivity(mIntent);
                                }
                                else{
                                    getDetails(notification,status);
                                }

                            }
                            else{
                                if(status==14){
                                    Intent mIntent = new Intent(mContext, RenterSigningActivity.class);
                                    // The signing screen receives the notification id as
                                    // contractId, with the property-renter id and the object id as
                                    // propertyId.
                                    mIntent.putExtra("contractId",notification.getId());
                                    mIntent.putExtra("propertyRenterId",notification.getPropertyRenterId());
                                    mIntent.putExtra("propertyId",notification.getObjectId());
                                    mContext.startActivity(mIntent);
                                }else if(status==6){
                                    Intent mIntent = new Intent(mContext, RenterReadSignedContractActivity.class);
                                    mIntent.putExtra("contractId",notification.getId());
                                    mContext.startActivity(mIntent);
                                }
                                else if(status==7){
                                    Intent mIntent = new Intent(mContext, RenterReadContractActivity.class);
                                    mIntent.putExtra("contractId",notification.getId());
                                    mContext.startActivity(mIntent);
                                }else if(status==10){
                                    Intent mIntent = new Intent(mContext, RenterBackgroundConsent.class);
                                    // The whole notification goes into the intent, which compiles
                                    // only if PushNotification is Parcelable or Serializable.
                                    mIntent.putExtra("notificationData",notification);
                                    mContext.startActivity(mIntent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        // An error here is both printed and shown as a short toast.
                        Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                statusRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(mContext).addToRequestQueue(statusRequest);

            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the full-screen move-in request dialog, which is different from showPopUp. The
     * background button opens the background-check dialog, and the contract button calls
     * updateStatus with 5. Both close this dialog right after their call; they do not wait for the
     * server.
     */
    private void showPopUP(final PushNotification notification, final Property property){
        final Dialog dialog=new Dialog(mContext, android.R.style.Theme_Light_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.owner_move_in_request_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        // The animation is set on the window attributes before show(), so the opening transition
        // uses DialogAnimation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        FontHelper.applyFont(mContext,dialog.findViewById(R.id.dialog_layout),"Roboto_regular.ttf");

        ImageView imageView=(ImageView) dialog.findViewById(R.id.property_image);
        ImageView back=(ImageView) dialog.findViewById(R.id.back);
        TextView address=(TextView) dialog.findViewById(R.id.address);
        TextView extra=(TextView) dialog.findViewById(R.id.extra);
        TextView rooms=(TextView) dialog.findViewById(R.id.rooms);


        TextView view=(TextView) dialog.findViewById(R.id.university);
        ImageView renterImage=(ImageView) dialog.findViewById(R.id.renter_pic);
        TextView renterName=(TextView) dialog.findViewById(R.id.renter_name);
        Button  contract=(Button) dialog.findViewById(R.id.contract_button);
        Button  background=(Button) dialog.findViewById(R.id.background_button);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundCheckPopup(notification,property);
                dialog.dismiss();
            }
        });
        contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(5,notification,property);
                dialog.dismiss();
            }
        });
        // For example, a city C, state S and zip Z are shown as "C, S Z".
        extra.setText(property.getCity()+", "+property.getState()+" "+property.getZip());
        address.setText(property.getStreet());
        // This local builder hides the field of the same name, so building it here leaves the
        // field as the click handler set it.
        StringBuilder roomLabel=new StringBuilder();
        // As in the click handler, a notification without room details lists no rooms.
        if(notification.getRoomDetails()!=null){
            for(RentDetails details : notification.getRoomDetails()){
                roomLabel.append(details.getLabel()).append(",");
            }
        }
        // Labels A and B show as "Rooms: A,B,". With no room details, only "Rooms: " is shown.
        rooms.setText("Rooms: "+roomLabel);

        // Show the first image (not video) of the property
        if(property.getMediaList()!=null && !property.getMediaList().isEmpty()) {
            // Only the first non-video item is loaded. If every item is a video, or the list is
            // empty, the image view keeps its layout default.
            for (UploadItem item : property.getMediaList()) {

                if(!item.isVideo()){
                    Glide.with(mContext).load(item.getUrl())
                            .error(R.drawable.user_icon).centerCrop().transform(new CircleTransform(mContext))
                            .into(imageView);
                    break;
                }
            }

        }


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The notification's image is used as the renter's picture, and sample_pic is shown if it
        // fails to load.
        Glide.with(mContext).load(notification.getNotificationImage())
                .transform(new CircleTransform(mContext))
                .error(R.drawable.sample_pic)
                .into(renterImage);
        renterName.setText(notification.getUserName());
        dialog.show();
    }

    /**
     * Asks the owner whether to request a background check. Accept calls updateStatus with 10, and
     * decline calls it with 5, which leads on to the contract form. The dialog closes at once in
     * either case.
     */
    private void showBackgroundCheckPopup(final PushNotification notification, final Property property){
        // The cast requires mContext to be an Activity when this dialog is built.
        final Dialog dialog=new Dialog((Activity) mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.owner_background_request_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        FontHelper.applyFont(mContext,dialog.findViewById(R.id.dialog_layout),"Roboto_regular.ttf");
        TextView accept,decline;
        accept=(TextView) dialog.findViewById(R.id.accept_text);
        decline=(TextView) dialog.findViewById(R.id.decline_text);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(10,notification,property);
                dialog.dismiss();
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(5,notification,property);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Posts property_renter_id, notification_id and the new status, all as strings. Only a
     * successful reply to status 5 leads anywhere: it opens the contract form. Replies to other
     * statuses, such as 10, change nothing on screen.
     */
    private void updateStatus(final int status, final PushNotification notification, final Property property){
        final Map<String,String> params=new HashMap<>();
        params.put("property_renter_id",String.valueOf(notification.getPropertyRenterId()));
        params.put("notification_id",String.valueOf(notification.getId()));
        params.put("status",String.valueOf(status));
        RefreshToken refreshToken=new RefreshToken(mContext,true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                JsonObjectRequest updateStatusRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/app/edit-property-renter/", new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The contract form opens only after the server accepts the change.
                        if(status==5){
                            Intent mIntent = new Intent(mContext, ContractFormActivity.class);
                            mIntent.putExtra("property", property);
                            mIntent.putExtra("notification", notification.getId());
                            mIntent.putExtra("propertyRenterId", notification.getPropertyRenterId());
                            // This reads the field roomLabel, so it holds the labels of the row
                            // tapped most recently.
                            mIntent.putExtra("labels", String.valueOf(roomLabel));
                            // The room count is the size of the room-details list, or 0 when the
                            // list is null. For example, two rooms give 2.
                            mIntent.putExtra("rooms", notification.getRoomDetails()==null ? 0 : notification.getRoomDetails().size());
                            mContext.startActivity(mIntent);
                        }else if(status==2){
                        }



                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                updateStatusRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(mContext).addToRequestQueue(updateStatusRequest);

            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * Fetches the property by the notification's object id and routes on the status from
     * getStatus. Status 0 shows the move-in dialog. Status 1 or 5 opens the contract form, and 7
     * and 6 open two different contract readers. getStatus calls this only for userType 1, so the
     * owner check at the contract form always passes on this path.
     */
    private void getDetails(final PushNotification notification, final int status){
        String nextUrl = "https://backend.example/app/get-property/" + notification.getObjectId() +"/";
        RefreshToken refreshToken=new RefreshToken(mContext);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                // With a null request body, this Volley constructor sends a GET.
                JsonObjectRequest propertyRequest = new JsonObjectRequest(nextUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {

                        Gson gson = new GsonBuilder().create();
                        // Gson maps the whole reply onto Property. The owner's names sit under
                        // owner.user and are copied onto the property by hand below.
                        final Property property = gson.fromJson(urlResponse.toString(), Property.class);
                        try {
                            JSONObject owner = urlResponse.getJSONObject("owner");
                            JSONObject user = owner.getJSONObject("user");
                            String userFirstName=user.getString("first_name");
                            String userLastName=user.getString("last_name");
                            property.setUserFirstName(userFirstName);
                            property.setUserLastName(userLastName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(status==0){
                            showPopUP(notification,property);
                        }else if(status==1 ||status==5){
                            if(userType==1){
                                Intent mIntent = new Intent(mContext, ContractFormActivity.class);
                                mIntent.putExtra("property", property);
                                mIntent.putExtra("notification", notification.getId());
                                mIntent.putExtra("propertyRenterId", notification.getPropertyRenterId());
                                // The labels come from the field that the click handler set on the
                                // tap that started this chain.
                                mIntent.putExtra("labels", String.valueOf(roomLabel));
                                mIntent.putExtra("rooms", notification.getRoomDetails()==null ? 0 : notification.getRoomDetails().size());
                                mContext.startActivity(mIntent);
                            }

                        }
                        else if(status==2){
                        }
                        else if(status==7){
                            Intent mIntent = new Intent(mContext, ReadContractActivity.class);
                            mIntent.putExtra("contractId",notification.getId());
                            mIntent.putExtra("propertyRenterId",notification.getPropertyRenterId());
                            mContext.startActivity(mIntent);
                        }else if(status==6){
                            // Status 6 opens a different class named ReadContractActivity, written
                            // with its full package name. It receives only the contract id.
                            Intent mIntent = new Intent(mContext, com.beltabex.mobicomkit.uiwidgets.contracts.ReadContractActivity.class);
                            mIntent.putExtra("contractId",notification.getId());
                            mContext.startActivity(mIntent);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Failures are only logged, so the user sees no message.
                        Log.d("Error", "Error in fetching properties");

                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);

                        return headers;
                    }
                };
                int socketTimeout = 15000; // 15 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                propertyRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(mContext).addToRequestQueue(propertyRequest);

            }
        });
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}

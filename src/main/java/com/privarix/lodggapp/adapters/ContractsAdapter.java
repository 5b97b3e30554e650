/*
 * Lists the move-in and contract requests for one property, shows a status sentence per row, and
 * sends a tap to the screen that matches the row's status and the user type. An owner tapping a
 * status-0 row gets a dialog that leads, directly or through a second background-check dialog, to
 * updateStatus. updateStatus first fetches a token with RefreshToken, then posts the new status
 * and acts on the reply. The status and roomLabel fields are shared: binding and tapping both
 * overwrite status, and a tap builds roomLabel, which the dialog and the later server reply read.
 * Several paths cast mContext to Activity, so the adapter needs an Activity context.
 */
package com.privarix.lodggapp.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import com.bumptech.glide.Glide;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.base.activites.ReadContractActivity;
import com.privarix.lodggapp.models.ContractStatusResponse;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.owner.actvities.ReadSharedContractActivity;
import com.privarix.lodggapp.owner.actvities.background.BackgroundResultActivity;
import com.privarix.lodggapp.owner.actvities.background.RenterGoodhireDetailsActivity;
import com.privarix.lodggapp.renter.activities.RenterReadContractActivity;
import com.privarix.lodggapp.renter.activities.RenterReadSignedContractActivity;
import com.privarix.lodggapp.renter.activities.RenterSigningActivity;
import com.privarix.lodggapp.utils.FontHelper;
import com.privarix.lodggapp.widgets.CircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContractsAdapter extends RecyclerView.Adapter<ContractsAdapter.MyViewHolder> {
    /**
     * Kept by reference from the constructor or setContracts; each row is one request.
     */
    private ArrayList<ContractStatusResponse> notifications= new ArrayList<>();
    private Context mContext;
    /**
     * Scratch value, not per row. It holds whatever row was bound or tapped last, and each reader
     * sets it right before use.
     */
    private int status;
    private int userType;
    /**
     * Rebuilt on every row tap, then read by showPopUP and by the success path of updateStatus
     * when the server replies.
     */
    private StringBuilder roomLabel;
    /**
     * The property all rows belong to; most tap branches read its id, so it must be non-null for
     * them.
     */
    private Property property;
    private String universityName;

    /**
     * The type argument becomes userType, which the tap branches combine with the row status.
     */
    public ContractsAdapter(ArrayList<ContractStatusResponse> contracts, Context context, int type, Property property){
        this.notifications = contracts;
        this.mContext = context;
        this.userType = type;
        this.property = property;

    }

    /**
     * Swaps the list reference only; rows change on screen once the caller issues a notify call.
     */
    public void setContracts(ArrayList<ContractStatusResponse> contracts){
        this.notifications = contracts;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the item the parent's layout
        // params, while RecyclerView adds the view itself.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.owner_notification_list, parent, false);
        // Applied once per created view, so rebinding a recycled holder does not repeat it.
        FontHelper.applyFont(mContext, inflatedView.findViewById(R.id.moveInLayout), "Roboto_regular.ttf");
        return new MyViewHolder(inflatedView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ContractStatusResponse notification = notifications.get(position);
        status = notification.getStatus();
        // Statuses 5 and 1 share a sentence. A status with no branch here, such as 3, leaves
        // receivedText as it was, so a recycled holder keeps the previous row's sentence.
        if(status == 0){
            holder.receivedText.setText("Awaiting owner's confirmation on property move in request");
        } else if(status == 5 || status == 1){
            holder.receivedText.setText("Accepted renter's move in request. Awaiting for owner to sign the contract");
        } else if(status == 2){
            holder.receivedText.setText("Owner declined renter's move in request");
        } else if(status == 7){
            holder.receivedText.setText("Contract signed by renter. Awaiting for owner to sign the contract");
        } else if(status == 6){
            holder.receivedText.setText("Success!! Contract signed by both owner and renter");
        } else if(status == 10){
            holder.receivedText.setText("Waiting for renter to provide the required deatils to run the background check");
        } else if(status == 11){
            holder.receivedText.setText("Renter has provided the required details for you to run the background check");
        } else if(status == 12){
            holder.receivedText.setText("Background Check has been initiated! Waiting for results");
        } else if(status == 13){
            holder.receivedText.setText("Great News!! Background Results for " + notification.getFirstName() + " " + notification.getLastName() + " are ready. Has a clean background and no alerts found. You can now proceed to the contract signing");
        } else if(status == 14){
            holder.receivedText.setText("Owner has shared the contract. Awaiting for renter to sign the contract");
        }
        holder.message.setText(notification.getFirstName() + " " + notification.getLastName());
        // Unlike the dialog's renter picture, no error placeholder is set here.
        Glide.with(mContext).load(notification.getProfilePic()).transform(new CircleTransform(mContext)).into(holder.imageView);
        StringBuilder label = new StringBuilder();
        // Each room name gets a trailing comma. Rooms "A" and "B" give "Room requested: A,B," and
        // an empty list gives "Room requested: ".
        for(RentDetails rentDetails: notification.getRoomDetails()){
            label.append(rentDetails.getName()).append(",");
        }
        holder.messageText.setText("Room requested: " + label);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Inner class, so its click handler reads and writes the adapter's notifications, status,
     * roomLabel and property.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView message;
        private final TextView receivedText;
        private ImageView imageView;
        private TextView messageText;

        public MyViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message);
            imageView = (ImageView) itemView.findViewById(R.id.property_pic);
            messageText = (TextView) itemView.findViewById(R.id.message_text);
            receivedText = (TextView) itemView.findViewById(R.id.received_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps while the holder has no adapter position, such as during removal.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ContractStatusResponse notification = notifications.get(getAdapterPosition());
                    // Re-read from the tapped row, because the field may still hold the last row
                    // that was bound.
                    status = notification.getStatus();
                    // Built before the branches because showPopUP and the contract form extras
                    // read it. It uses the same comma format as the row text.
                    roomLabel = new StringBuilder();
                    for(RentDetails rentDetails: notification.getRoomDetails()){
                        roomLabel.append(rentDetails.getName()).append(",");
                    }
                    // user type 1 is the owner, 2 the renter
                    if(status == 0 && userType == 1){

                        // A pending request tapped by the owner opens the accept dialog; the
                        // passed property is the adapter's own field.
                        showPopUP(notification, property);
                    } else if((status == 1 || status == 5) && userType == 1){
                        // Accepted requests, status 1 or 5, go straight to the contract form with
                        // the room names as one string and the room count.
                        Intent intent = new Intent(mContext, ContractFormActivity.class);
                        intent.putExtra("property", property);
                        intent.putExtra("renterId", notification.getRenterId());
                        intent.putExtra("propertyRenterId", notification.getPropertyRenterId());
                        intent.putExtra("labels", String.valueOf(roomLabel));
                        intent.putExtra("rooms", notification.getRoomDetails().size());
                        mContext.startActivity(intent);
                    } else if(status == 2){

                    } else if(status == 6 && userType == 1){
                        // Fully qualified because a different class with the simple name
                        // ReadContractActivity is imported and used for status 7.
                        Intent intent = new Intent(mContext, com.beltabex.mobicomkit.uiwidgets.contracts.ReadContractActivity.class);
                        intent.putExtra("renterId", notification.getRenterId());
                        intent.putExtra("propertyId", property.getId());
                        intent.putExtra("propertyRenterId", notification.getPropertyRenterId());
                        mContext.startActivity(intent);
                    } else if(status == 6 && userType == 2){
                        Intent intent = new Intent(mContext, RenterReadSignedContractActivity.class);
                        intent.putExtra("renterId", notification.getRenterId());
                        intent.putExtra("propertyId", property.getId());
                        intent.putExtra("propertyRenterId", notification.getPropertyRenterId());
                        mContext.startActivity(intent);
                    }
                    else if(status == 7 && userType == 1) {
                        Intent intent = new Intent(mContext, ReadContractActivity.class);
                        intent.putExtra("renterId", notification.getRenterId());
                        intent.putExtra("propertyId", property.getId());
                        intent.putExtra("propertyRenterId", notification.getPropertyRenterId());
                        mContext.startActivity(intent);
                    } else if (status == 7 && userType == 2){
                        Intent intent = new Intent(mContext, RenterReadContractActivity.class);
                        intent.putExtra("renterId", notification.getRenterId());
                        intent.putExtra("propertyId", property.getId());
                        intent.putExtra("propertyRenterId", notification.getPropertyRenterId());
                        mContext.startActivity(intent);
                    } else if(status == 11 && userType == 1){
                        Intent intent = new Intent(mContext, RenterGoodhireDetailsActivity.class);
                        intent.putExtra("renterBackground", notification.getPropertyRenterId());
                        mContext.startActivity(intent);
                    } else if(status == 12 && userType == 1){
                        // Statuses 12 and 13 open the same result screen. Status 13 also passes
                        // renterId, property, fromMenu=true and the request's id, rooms and labels
                        // for its contract. Both branches cast mContext to
                        // Activity for the slide transition, so the adapter needs an Activity
                        // context.
                        Intent intent = new Intent(mContext, BackgroundResultActivity.class);
                        intent.putExtra("reportId", notification.getReportId());
                        intent.putExtra("url", notification.getReportViewUrl());
                        intent.putExtra("firstName", notification.getFirstName());
                        intent.putExtra("lastName", notification.getLastName());
                        intent.putExtra("dob", notification.getDob());
                        mContext.startActivity(intent);
                        ((Activity)mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }else if(status == 13 && userType == 1){
                        Intent intent = new Intent(mContext, BackgroundResultActivity.class);
                        intent.putExtra("reportId", notification.getReportId());
                        intent.putExtra("url", notification.getReportViewUrl());
                        intent.putExtra("firstName", notification.getFirstName());
                        intent.putExtra("lastName", notification.getLastName());
                        intent.putExtra("dob", notification.getDob());
                        intent.putExtra("renterId", notification.getRenterId());
                        intent.putExtra("property", property);
                        intent.putExtra("fromMenu", true);
                        intent.putExtra("propertyRenterId", notification.getPropertyRenterId());
                        intent.putExtra("labels", String.valueOf(roomLabel));
                        intent.putExtra("rooms", notification.getRoomDetails().size());
                        mContext.startActivity(intent);
                        ((Activity)mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else if (status == 14 && userType == 1){
                        // Status 14 means the owner shared the contract: the owner reads it and
                        // the renter goes to signing.
                        Intent intent = new Intent(mContext, ReadSharedContractActivity.class);
                        intent.putExtra("renterId", notification.getRenterId());
                        intent.putExtra("propertyId", property.getId());
                        intent.putExtra("propertyRenterId", notification.getPropertyRenterId());
                        mContext.startActivity(intent);
                    } else if (status == 14 && userType == 2){
                        Intent intent = new Intent(mContext, RenterSigningActivity.class);
                        intent.putExtra("renterId", notification.getRenterId());
                        intent.putExtra("propertyId", property.getId());
                        intent.putExtra("propertyRenterId", notification.getPropertyRenterId());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Opens the accept dialog for a pending request. Contract posts status 5 and Background moves
     * to the check dialog, each then dismissing this dialog.
     */
    private void showPopUP(final ContractStatusResponse notification, final Property property) {
        final Dialog dialog = new Dialog(mContext,android.R.style.Theme_Light_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.owner_move_in_request_dialog);
        dialog.setCancelable(false);
        // Called after setCancelable(false), this switches the dialog back to cancelable on
        // Android, so both back presses and outside taps close it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        FontHelper.applyFont(mContext, dialog.findViewById(R.id.dialog_layout), "Roboto_regular.ttf");
        ImageView imageView = (ImageView) dialog.findViewById(R.id.property_image);
        ImageView back = (ImageView) dialog.findViewById(R.id.back);
        TextView address = (TextView) dialog.findViewById(R.id.address);
        TextView extra = (TextView) dialog.findViewById(R.id.extra);
        TextView rooms = (TextView) dialog.findViewById(R.id.rooms);
        TextView view = (TextView) dialog.findViewById(R.id.university);
        ImageView renterImage = (ImageView) dialog.findViewById(R.id.renter_pic);
        TextView renterName = (TextView) dialog.findViewById(R.id.renter_name);
        Button contract = (Button) dialog.findViewById(R.id.contract_button);
        Button background = (Button) dialog.findViewById(R.id.background_button);
        // The check dialog is opened before this one is dismissed, so the second dialog is already
        // shown when the first goes away.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundCheckPopup(notification.getRenterId(), notification.getPropertyRenterId(), property, notification);
                dialog.dismiss();
            }
        });
        contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts status 5, the code the rows show as an accepted request. The contract form
                // opens only once the server replies with success.
                updateStatus(5, notification.getRenterId(), notification.getPropertyRenterId(), property, notification);
                dialog.dismiss();
            }
        });
        extra.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());
        address.setText(property.getStreet());
        // Uses the room label built by the row tap that opened this dialog.
        rooms.setText("Rooms: " + roomLabel);
        // show the first image that is not a video
        if(property.getMediaList() != null && !property.getMediaList().isEmpty()){
            for(UploadItem mediaItem: property.getMediaList()){
                if(!mediaItem.isVideo()){
                    Glide.with(mContext).load(mediaItem.getUrl()).centerCrop().into(imageView);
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

        // Falls back to the sample picture when the renter's picture fails to load.
        Glide.with(mContext).load(notification.getProfilePic()).transform(new CircleTransform(mContext)).error(R.drawable.sample_pic).into(renterImage);
        renterName.setText(notification.getFirstName() + " " + notification.getLastName());

        dialog.show();
    }

    /**
     * Asks the owner whether to run a background check. Accept posts status 10, which the rows
     * show as waiting for the renter's details; Decline posts status 5 and leads to the contract
     * form.
     */
    private void showBackgroundCheckPopup(final int renterId, final int propertyRenterId, final Property property,
                                          final ContractStatusResponse notification){
        // Cast to Activity, so this dialog also needs an Activity context.
        final Dialog dialog = new Dialog((Activity) mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.owner_background_request_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        FontHelper.applyFont(mContext, dialog.findViewById(R.id.dialog_layout), "Roboto_regular.ttf");
        TextView accept = (TextView) dialog.findViewById(R.id.accept_text);
        TextView decline = (TextView) dialog.findViewById(R.id.decline_text);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(10, renterId, propertyRenterId, property, notification);
                dialog.dismiss();
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(5, renterId, propertyRenterId, property, notification);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends a status change for one request. The two body fields are strings: propertyRenterId 42
     * and status 5 become {"property_renter_id":"42","status":"5"}.
     */
    private void updateStatus(final int status, final int renterId,
                              final int propertyRenterId, final Property property,
                              final ContractStatusResponse notification) {
        final Map<String, String> params = new HashMap<>();
        params.put("property_renter_id", String.valueOf(propertyRenterId));
        params.put("status", String.valueOf(status));
        final RefreshToken refreshToken = new RefreshToken(mContext, true);
        // Everything below runs only after RefreshToken hands back a token, so the request always
        // carries the token from that call.
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest updateStatusRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://rentals-api.example/app/edit-property-renter/",
                        new JSONObject(params), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response body is not read; the action depends only on the status
                        // that was sent.
                        if(status == 10){
                            Toast.makeText(mContext, "Waiting for results", Toast.LENGTH_SHORT).show();
                        } else if(status == 5){
                            Intent intent = new Intent(mContext, ContractFormActivity.class);
                            intent.putExtra("property", property);
                            intent.putExtra("renterId", renterId);
                            intent.putExtra("propertyRenterId", propertyRenterId);
                            // Reads the shared roomLabel at reply time, so it reflects the most
                            // recent row tap.
                            intent.putExtra("labels", String.valueOf(roomLabel));
                            intent.putExtra("rooms", notification.getRoomDetails().size());
                            mContext.startActivity(intent);
                            ((Activity)mContext).finish();
                        } else if(status == 2){
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing changes locally; the owner sees a toast and can tap
                        // the row again.
                        error.printStackTrace();
                        Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }) {


                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // Sends the token received by onPostExecute as a bearer credential.
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                // Each attempt waits up to 15000 ms, with the library's default retry count and
                // backoff multiplier.
                int MY_SOCKET_TIMEOUT_MS = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                updateStatusRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(mContext).addToRequestQueue(updateStatusRequest);
            }
        });
        // The thread pool executor lets the token task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

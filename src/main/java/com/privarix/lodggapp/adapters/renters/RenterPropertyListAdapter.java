/*
 * Lists the properties a renter has contracts on. When a row's button is pressed, it asks the
 * server for that contract's status and acts on it. onBindViewHolder shows the street, a city line
 * and the requested rooms. The button handler calls getRenterContractForProperty, which runs a
 * RefreshToken task and, inside its handler, sends an authorised GET for the property renter id.
 * The status in the reply decides whether a contract screen opens, a waiting dialog is shown, or
 * nothing happens.
 */
package com.privarix.lodggapp.adapters.renters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.models.RenterContractProperty;
import com.privarix.lodggapp.renter.activities.RenterReadContractActivity;
import com.privarix.lodggapp.renter.activities.RenterReadSignedContractActivity;
import com.privarix.lodggapp.renter.activities.RenterSigningActivity;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenterPropertyListAdapter  extends RecyclerView.Adapter<RenterPropertyListAdapter.AddViewHolder> {
    private Context mContext;
    /**
     * The caller's list is kept as given, not copied; setProperties swaps the reference without
     * notifying, so callers must refresh the adapter themselves.
     */
    private ArrayList<RenterContractProperty> properties;

    public RenterPropertyListAdapter(Context context, ArrayList<RenterContractProperty> properties) {
        this.mContext = context;
        this.properties = properties;
    }


    @Override
    public AddViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Here we create new layout.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.renter_contract_home_listing, parent, false);
        // The regular font is applied once per created row, not on each bind.
        FontHelper.applyFont(mContext,inflatedView.findViewById(R.id.properties_layout),"Roboto_regular.ttf");
        AddViewHolder viewHolder = new AddViewHolder(inflatedView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AddViewHolder holder, int position) {
        RenterContractProperty property = this.properties.get(position);
        // Each room name is followed by a comma, so rooms "Single" and "Double" give
        // "Single,Double,", and an empty room list leaves the label blank.
        StringBuilder roomLabel = new StringBuilder();
        for (RentDetails rentDetails : property.getRoomDetails()) {
            roomLabel.append(rentDetails.getName()).append(",");
        }
        holder.address.setText(property.getStreet());
        // The city line is city, comma, state, space and zip, e.g. "Springfield, IL 62701".
        holder.city.setText(property.getCity()+", "+property.getState()+" "+property.getZip());
        holder.rooms.setText("Rooms requested: "+roomLabel);
    }

    public void setProperties(ArrayList<RenterContractProperty>  properties) {
        this.properties = properties;
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }


    class AddViewHolder extends RecyclerView.ViewHolder  {
        private final Button button;
        private TextView address, city;
        private final TextView rooms;

        AddViewHolder(View itemView) {
            super(itemView);
            this.address = (TextView) itemView.findViewById(R.id.address);
            this.city = (TextView) itemView.findViewById(R.id.city);
            this.rooms = (TextView)itemView.findViewById(R.id.rooms);
            // Only this button starts the status fetch; tapping elsewhere on the row does nothing.
            this.button = (Button) itemView.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int  position = getAdapterPosition();
                    // Skips taps that arrive while the row has no adapter position, which avoids
                    // reading properties at index -1.
                    if (position == RecyclerView.NO_POSITION) return;
                    RenterContractProperty property = properties.get(position);
                    getRenterContractForProperty(property);
                }
            });
        }
    }

    private void getRenterContractForProperty(final RenterContractProperty property ){
        // The property renter id goes into the path followed by a slash, so id 42 gives a path
        // ending in "/42/".
        final String url = "https://rentals.example/app/get-contracts-for-property-for-renter/"+property.getPropertyRenterId()+"/";
        RefreshToken refreshToken = new RefreshToken(this.mContext,true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // With a null body, this JsonObjectRequest constructor sends a GET.
                JsonObjectRequest statusRequest = new JsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {
                            // Both renter_id and status must be present as ints; if either is
                            // missing, the JSONException is printed and nothing opens.
                            int renterId = urlResponse.getInt("renter_id");
                            int status = urlResponse.getInt("status");
                            // open the screen or message that fits the contract status
                            if(status ==6){
                                Intent intent = new Intent(mContext,RenterReadSignedContractActivity.class);
                                intent.putExtra("renterId", renterId );
                                intent.putExtra("propertyId",property.getId());
                                intent.putExtra("propertyRenterId", property.getPropertyRenterId());
                                mContext.startActivity(intent);
                            }
                            else if(status ==7){
                                Intent intent = new Intent(mContext,RenterReadContractActivity.class);
                                intent.putExtra("renterId", renterId );
                                intent.putExtra("propertyId",property.getId());
                                intent.putExtra("propertyRenterId", property.getPropertyRenterId());
                                mContext.startActivity(intent);
                            }
                            // waiting for the owner to confirm
                            else if(status == 0){
                                // Both dialog listeners only dismiss, so either button just closes
                                // the message.
                                AppUtils.showDialog(mContext,null, mContext.getString(R.string.waiting_for_owner_confirm),"",mContext.getString(R.string.ok_text),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },"","",null);
                            }
                            // waiting for the owner to sign
                            else if(status ==1 || status==5){
                                AppUtils.showDialog(mContext,null, mContext.getString(R.string.waiting_for_owner_sign),"",mContext.getString(R.string.ok_text),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },"","",null);
                            }
                            // renter still has to sign
                            else if(status == 14){
                                // Status 14 opens the signing screen with the same three extras. A
                                // status that no branch handles shows nothing at all.
                                Intent intent = new Intent(mContext,RenterSigningActivity.class);
                                intent.putExtra("renterId", renterId );
                                intent.putExtra("propertyId",property.getId());
                                intent.putExtra("propertyRenterId", property.getPropertyRenterId());
                                mContext.startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged under the "Error" tag; the user sees no message.
                        Log.d("Error","Error in fetching properties");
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
                // The first attempt gets 15 seconds; with one retry and a multiplier of 1.0,
                // Volley doubles the timeout to 30 seconds for the retry.
                int socketTimeout = 15000;//15 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                statusRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(mContext).addToRequestQueue(statusRequest);
            }
        });
        // The handler was set before this start, so it is in place when the token task delivers
        // the token that the request needs.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Lists properties from a renter background report, showing the street, a city line and the first
 * non-video photo for each. Tapping a row calls updateStatus with status 5, which starts
 * RefreshToken on the thread pool and, in its handler, posts the property id, renter id and status
 * as JSON with the handed-over token as a bearer header. When that post succeeds for status 5, the
 * contract form screen opens with the property, the renter and report ids and the room names and
 * count. A failed post only logs the error and shows a short toast.
 */
package com.privarix.lodggapp.adapters.owners;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.privarix.lodggapp.models.BackgroundProperty;
import com.privarix.lodggapp.models.RentDetails;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RenterBackgroundPropertiesAdapter extends RecyclerView.Adapter<RenterBackgroundPropertiesAdapter.MyViewHolder> {


    private Context mContext;
    private ArrayList<BackgroundProperty> properties;
    /**
     * Report id given at construction and passed unchanged to the contract form.
     */
    private String reportId;

    public RenterBackgroundPropertiesAdapter(ArrayList<BackgroundProperty> properties, Context mContext, String reportId) {
        this.mContext = mContext;
        this.properties = properties;
        this.reportId = reportId;
    }

    /**
     * Replaces the list reference only; the caller must notify the adapter for rows to update.
     */
    public void setProperties(ArrayList<BackgroundProperty> properties) {
        this.properties = properties;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.owner_background_properties_list, parent, false);
        FontHelper.applyFont(mContext, v.findViewById(R.id.moveInLayout), "Roboto_regular.ttf");
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        BackgroundProperty property = properties.get(position);


        holder.street.setText(property.getStreet());
        // City line joined as city, comma, state, space, zip.
        holder.city.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());

        // First non-video item only; the break keeps later images from replacing it. With no media
        // the loader is not called at all.
        if (property.getMediaList() != null && !property.getMediaList().isEmpty()) {
            for (UploadItem uploadItem : property.getMediaList()) {
                if (!uploadItem.isVideo()) {
                    Glide.with(mContext)
                            .load(uploadItem.getUrl())
                            .error(R.drawable.sample)
                            .into(holder.imageView);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    /**
     * Sends a status change for one property and renter pair. All three values go in as strings,
     * e.g. an id of 12 becomes "12", and the map becomes the JSON body.
     */
    private void updateStatus(final int status, final BackgroundProperty property) {
        final Map<String, String> params = new HashMap<>();
        params.put("property_id", String.valueOf(property.getId()));
        params.put("renter_id", String.valueOf(property.getRenterId()));
        params.put("status", String.valueOf(status));

        // The request is built inside the handler, which receives the token string used for the
        // Authorization header; nothing is sent until the task started below calls it.
        RefreshToken refreshToken = new RefreshToken(mContext, true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                // Set up the JSON object request

                JsonObjectRequest updateStatusRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://rentals.example/app/edit-property-renter/", new JSONObject(params),

                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Status 5 opens the contract form
                                if (status == 5) {
                                    // The whole BackgroundProperty goes in as an extra, alongside
                                    // the renter id taken from it.
                                    Intent intent = new Intent(mContext, ContractFormActivity.class);
                                    intent.putExtra("property", property);
                                    intent.putExtra("renterId", property.getRenterId());
                                    intent.putExtra("reportId", reportId);
                                    intent.putExtra("fromBackground", true);
                                    intent.putExtra("isBackground", true);
                                    // The request's id, rooms and labels, as the move-in dialog hands them on.
                                    StringBuilder roomLabel = new StringBuilder();
                                    // Each room name is followed by a comma, so rooms A and B give
                                    // "A,B,", and the rooms extra carries the count, 2.
                                    for (RentDetails rentDetails : property.getRentDetails()) {
                                        roomLabel.append(rentDetails.getName()).append(",");
                                    }
                                    intent.putExtra("propertyRenterId", property.getPropertyRenterId());
                                    intent.putExtra("labels", String.valueOf(roomLabel));
                                    intent.putExtra("rooms", property.getRentDetails().size());
                                    mContext.startActivity(intent);
                                } else if (status == 2) {
                                }
                            }
                        },
                        // The final parameter overrides the method onErrorResponse() and passes VolleyError
                        //as a parameter
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Handle error
                                error.printStackTrace();
                                // The same message is shown for any failure, including timeouts
                                // once the retries run out.
                                Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        //Add Headers here
                        Map<String, String> headers = new HashMap<>();
                        // The content type matches the JSON body built from params; the bearer
                        // value is the token passed to the handler.
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                //Set a retry policy in case of SocketTimeout & TimeoutError exceptions
                int socketTimeout = 15000;
                // Each attempt waits up to 15 seconds; Volley's default retry count and backoff
                // multiplier set how many more attempts follow and how the timeout grows.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                updateStatusRequest.setRetryPolicy(policy);

                // Add the request to the RequestQueue.
                VolleySingleton.getInstance(mContext).addToRequestQueue(updateStatusRequest);
            }
        });
        // Runs on the thread pool executor so the token task can run alongside other AsyncTasks
        // instead of queuing on the serial default.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView street;
        private TextView city;

        public MyViewHolder(View itemView) {
            super(itemView);

            street = itemView.findViewById(R.id.street);
            imageView = itemView.findViewById(R.id.property_pic);
            city = itemView.findViewById(R.id.city);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Ignores taps on a holder that is no longer bound to a position.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    BackgroundProperty property = properties.get(position);

                    // Every tap sends status 5, so a successful post always leads to the contract
                    // form.
                    updateStatus(5, property);

                }
            });
        }
    }
}

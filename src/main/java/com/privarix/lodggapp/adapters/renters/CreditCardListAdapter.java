/*
 * Shows each saved card as a masked number with a brand logo, and on tap asks AppUtils.getDetails
 * for that card together with the renter's property id. Every bind calls getRenterProperty, which
 * refreshes the auth token on the AsyncTask thread pool and then posts a Volley request whose
 * answer sets propertyId. A tap stores cardId and either uses the known propertyId at once or sets
 * detailsPending, so the next successful lookup answer makes the call. propertyId, cardId and
 * detailsPending are adapter-wide, shared by all rows and by all lookups in flight.
 */
package com.privarix.lodggapp.adapters.renters;

import android.content.Context;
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
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.models.Card;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists saved cards. A tap passes the tapped card's id and the renter's property id to
 * AppUtils.getDetails, once that id is known.
 */
public class CreditCardListAdapter extends RecyclerView.Adapter<CreditCardListAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Card> cards = new ArrayList<>();

    public CreditCardListAdapter(ArrayList<Card> cards, Context context) {
        this.cards = cards;
        this.mContext = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_item, parent, false);
        FontHelper.applyFont(this.mContext, inflatedView.findViewById(R.id.card_item_layout), "Roboto_regular.ttf");
        return new MyViewHolder(inflatedView);
    }

    /**
     * Replaces the list reference only; no notify is issued here.
     */
    public void setRequests(ArrayList<Card> cards) {
        this.cards = cards;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Card card = cards.get(position);

        // Only the last four digits are real: a card ending 4242 shows as xxxx-xxxx-xxxx-4242.
        String cardNumber = "xxxx-xxxx-xxxx-";
        String brand = card.getBrand();
        holder.cardNumber.setText(cardNumber + card.getLastFour());
        // brand must be non-null, since equals is called on it. Matching is exact and
        // case-sensitive, and a brand outside these four sets no logo here.
        if(brand.equals("Visa")) {
            holder.logo.setImageResource(R.drawable.visa);
        }
        else if (brand.equals("American Express")){
            holder.logo.setImageResource(R.drawable.american_express);
        }
        else if (brand.equals("Discover")) {
            holder.logo.setImageResource(R.drawable.discover);
        }
        else if (brand.equals("MasterCard")){
            holder.logo.setImageResource(R.drawable.mastercard);
        }
        // Runs on every bind, so binding five rows starts five token refreshes and five lookups;
        // each successful answer writes propertyId again.
        getRenterProperty();
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView logo;
        private final TextView cardNumber;

        public MyViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView)itemView.findViewById(R.id.card_logo);
            cardNumber = (TextView)itemView.findViewById(R.id.card_number);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // cardId is one adapter-wide field that each tap overwrites. propertyId is
                    // whatever the latest lookup response set, or 0 before any response: then
                    // the property is looked up again and its answer asks for the details.
                    cardId = cards.get(pos).getId();
                    if (propertyId == 0) {
                        detailsPending = true;
                        getRenterProperty();
                    } else {
                        AppUtils.getDetails(mContext, propertyId, cardId);
                    }
                }
            });

        }
    }
    /**
     * 0 until a lookup answer arrives, and unchanged if that answer has no integer id.
     */
    private int propertyId;
    /**
     * Id of the most recently tapped card; a deferred getDetails call uses whatever value this
     * holds when the answer arrives.
     */
    private int cardId;
    /** Set by a tap made while propertyId was 0; the next lookup answer asks for the details. */
    private boolean detailsPending;
    private void getRenterProperty() {
        // The request is built only after the token task's onPostExecute hands over a token, so
        // the bearer header carries the refreshed value.
        final RefreshToken refreshToken = new RefreshToken(this.mContext, true);
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                // POST with a null body, so the only data the request carries is in its headers.
                JsonObjectRequest renterPropertyRequest = new JsonObjectRequest(Request.Method.POST, "https://renter-service.example/app/get-property-for-renter/", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    propertyId = response.getInt("id");
                                    // Cleared before the call, so a later answer from another
                                    // lookup in flight does not repeat getDetails for the same
                                    // tap.
                                    if (detailsPending) {
                                        detailsPending = false;
                                        AppUtils.getDetails(mContext, propertyId, cardId);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Failures leave propertyId unchanged and keep any pending tap waiting.
                        Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }

                };
                // 15000 ms per attempt, with Volley's default retry count and backoff multiplier
                // applied between attempts.
                int socketTimeout = 15000;// 15 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                renterPropertyRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(mContext).addToRequestQueue(renterPropertyRequest);
            }
        });
        // The thread pool executor lets these token tasks run in parallel instead of queuing
        // behind other AsyncTasks on the serial default.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}

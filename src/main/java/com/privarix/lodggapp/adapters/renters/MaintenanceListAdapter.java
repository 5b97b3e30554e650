/*
 * Renders each maintenance request as a card with its subject, first reported photo, a severity
 * label, dates and a four-step progress tracker. The card's details button opens
 * RenterMaintainanceDetailsActivity for that request. onBindViewHolder maps the integer state to a
 * severity label and the integer status to both the date line and the tracker icons. Status values
 * 0 to 4 walk the tracker through the reported, scheduled, in-progress and fixed step icons, and
 * the three margin frames are the connectors between neighbouring steps.
 */
package com.privarix.lodggapp.adapters.renters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.MaintenanceRequest;
import com.privarix.lodggapp.renter.activities.RenterMaintainanceDetailsActivity;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

public class MaintenanceListAdapter extends RecyclerView.Adapter<MaintenanceListAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<MaintenanceRequest> requests = new ArrayList<>();

    public MaintenanceListAdapter(ArrayList<MaintenanceRequest> requests, Context context) {
        this.requests = requests;
        this.mContext = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.manitenance_item, parent, false);
        // Fonts are applied once per inflated view here, not on each bind; reused holders keep
        // them.
        FontHelper.applyFont(this.mContext, inflatedView.findViewById(R.id.maintainance_item_layout), "Roboto_regular.ttf");
        return new MyViewHolder(inflatedView);
    }

    /**
     * Replaces the list reference only; rows change only after a notify call.
     */
    public void setRequests(ArrayList<MaintenanceRequest> requests) {
        this.requests = requests;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MaintenanceRequest request = requests.get(position);

        holder.subject.setText(request.getSubject());
        // Only the first reported image is loaded. The solar water heater drawable is shown if
        // that load fails, and when there are no images.
        if(request.getReportedImages().size() > 0) {
            Glide.with(mContext).load(request.getReportedImages().get(0)).error(R.drawable.solar_water_heater).into(holder.requestImage);
        } else {
            // Clearing first cancels any Glide load still pending on this reused view, so that
            // load cannot later replace the fallback drawable.
            Glide.clear(holder.requestImage);
            holder.requestImage.setImageResource(R.drawable.solar_water_heater);
        }
        // State maps 0 to Low on dark gray, 1 to Moderate on orange and 2 to Critical on red. Any
        // other value sets neither text nor background, leaving what the view already showed.
        if(request.getState() == 0) {
            holder.severityState.setText("Low");
            holder.severityState.setBackgroundResource(R.drawable.round_corner_dark_gray);
        }
        else if (request.getState() == 2){
            holder.severityState.setText("Critical");
            holder.severityState.setBackgroundResource(R.drawable.round_corner_red);
        }
        else if (request.getState() == 1) {
            holder.severityState.setText("Moderate");
            holder.severityState.setBackgroundResource(R.drawable.round_corner_orange);
        }
        String reportedDate = request.getReportedDate();
        // changeFormat turns the raw reported date into the displayed form; the same call formats
        // the scheduled and closed dates below.
        reportedDate = AppUtils.changeFormat(reportedDate);
        holder.reportedDate.setText("Reported on " + reportedDate);
        int status = request.getStatus();
        // Status 2 and 3 show the scheduled date, and status 4 shows the closed date. Other
        // statuses hide the line.
        if (status == 2 || status == 3) {
            holder.expectedDate.setVisibility(View.VISIBLE);
            String expectedDate = request.getExpectedDate();
            holder.expectedDate.setText("Scheduled to be fixed on " + AppUtils.changeFormat(expectedDate));
        } else if (status == 4) {
            holder.expectedDate.setVisibility(View.VISIBLE);
            // The closed date is read into a variable named expectedDate; only the text prefix
            // tells the two cases apart.
            String expectedDate = request.getClosedDate();
            holder.expectedDate.setText("Request has been closed on " + AppUtils.changeFormat(expectedDate));
        } else {
            // GONE rather than INVISIBLE, so the card shrinks when there is no date to show.
            holder.expectedDate.setVisibility(View.GONE);
        }
        // Steps before the status index are completed, the step at that index is present_status
        // and later ones are pending. Connector k (margin1 to margin3) turns light green once
        // status reaches k. For example, status 2 gives completed, completed, present, pending,
        // with margins green, green, grey. Status 4 has no present step: all four steps are
        // completed and all connectors are green. A status outside 0 to 4 changes no icon or
        // connector.
        if(status == 0) {
            holder.reportedState.setImageResource(R.drawable.present_status);
            holder.scheduledState.setImageResource(R.drawable.pending);
            holder.inProgressState.setImageResource(R.drawable.pending);
            holder.fixedState.setImageResource(R.drawable.pending);

            holder.margin1.setBackgroundResource(R.color.lightgrey_frame);
            holder.margin2.setBackgroundResource(R.color.lightgrey_frame);
            holder.margin3.setBackgroundResource(R.color.lightgrey_frame);
        }
        else if(status == 1) {
            holder.reportedState.setImageResource(R.drawable.completed);
            holder.scheduledState.setImageResource(R.drawable.present_status);
            holder.inProgressState.setImageResource(R.drawable.pending);
            holder.fixedState.setImageResource(R.drawable.pending);

            holder.margin1.setBackgroundResource(R.color.light_green);
            holder.margin2.setBackgroundResource(R.color.lightgrey_frame);
            holder.margin3.setBackgroundResource(R.color.lightgrey_frame);
        }
        else if(status == 2) {
            holder.reportedState.setImageResource(R.drawable.completed);
            holder.scheduledState.setImageResource(R.drawable.completed);
            holder.inProgressState.setImageResource(R.drawable.present_status);
            holder.fixedState.setImageResource(R.drawable.pending);

            holder.margin1.setBackgroundResource(R.color.light_green);
            holder.margin2.setBackgroundResource(R.color.light_green);
            holder.margin3.setBackgroundResource(R.color.lightgrey_frame);

        }
        else if(status == 3) {
            holder.reportedState.setImageResource(R.drawable.completed);
            holder.scheduledState.setImageResource(R.drawable.completed);
            holder.inProgressState.setImageResource(R.drawable.completed);
            holder.fixedState.setImageResource(R.drawable.present_status);

            holder.margin1.setBackgroundResource(R.color.light_green);
            holder.margin2.setBackgroundResource(R.color.light_green);
            holder.margin3.setBackgroundResource(R.color.light_green);

        }
        else if(status == 4) {
            holder.reportedState.setImageResource(R.drawable.completed);
            holder.scheduledState.setImageResource(R.drawable.completed);
            holder.inProgressState.setImageResource(R.drawable.completed);
            holder.fixedState.setImageResource(R.drawable.completed);

            holder.margin1.setBackgroundResource(R.color.light_green);
            holder.margin2.setBackgroundResource(R.color.light_green);
            holder.margin3.setBackgroundResource(R.color.light_green);
        }
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView scheduledState;
        private final ImageView inProgressState;
        private final ImageView fixedState;
        private final FrameLayout margin1, margin2, margin3;
        /**
         * details is the tap target; the rest of the card has no click listener.
         */
        private TextView details;
        private TextView subject;
        private ImageView requestImage;
        private TextView reportedDate;
        private TextView expectedDate;
        private ImageView reportedState;
        private TextView severityState;

        public MyViewHolder(View itemView) {
            super(itemView);
            details = (TextView)itemView.findViewById(R.id.details);
            subject = (TextView)itemView.findViewById(R.id.subject);
            reportedDate = (TextView) itemView.findViewById(R.id.reported_date_text);
            expectedDate = (TextView) itemView.findViewById(R.id.expected_date_text);
            severityState = (TextView)itemView.findViewById(R.id.severity);
            requestImage = (ImageView)itemView.findViewById(R.id.maintainance_image);
            reportedState = (ImageView)itemView.findViewById(R.id.reported_circle);
            scheduledState = (ImageView)itemView.findViewById(R.id.scheduled_circle);
            inProgressState = (ImageView)itemView.findViewById(R.id.progress_circle);
            fixedState = (ImageView)itemView.findViewById(R.id.fixed_circle);
            margin1 = (FrameLayout)itemView.findViewById(R.id.margin_1);
            margin2 = (FrameLayout)itemView.findViewById(R.id.margin_2);
            margin3 = (FrameLayout)itemView.findViewById(R.id.margin_3);


            // The position is read at click time rather than at creation, so the listener follows
            // the item even after the list shifts.
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built before the position check, but nothing is started when
                    // the holder has no position.
                    Intent intent = new Intent(mContext, RenterMaintainanceDetailsActivity.class);
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // Only the request id travels, under the key "maintenance"; nothing else about
                    // the request is passed from here.
                    intent.putExtra("maintenance", requests.get(pos).getId());
                    mContext.startActivity(intent);
                }
            });
        }

    }
}

/*
 * Binds a list of maintenance requests to rows of the owner maintenance layout. Each row shows a
 * subject, the first reported image, a severity badge, the reported date, a scheduled or closed
 * date, and a four-step progress bar driven by the request status. The adapter holds the request
 * list and a context. onCreateViewHolder inflates and styles a row, and onBindViewHolder fills it
 * from the request at the given position. The details click looks the request up again by adapter
 * position and opens the details screen with its id.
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
import com.privarix.lodggapp.owner.actvities.OwnerMaintainanceDetailsActivity;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.util.ArrayList;

public class OwnerMaintainanceListAdapter extends RecyclerView.Adapter<OwnerMaintainanceListAdapter.MyViewHolder> {
    /**
     * Used for fonts, Glide loads and starting the details activity, so it must be a context able
     * to start activities.
     */
    private Context mContext;
    /**
     * The constructor replaces this empty initializer with the caller's list, so the adapter reads
     * and indexes that same list object.
     */
    private ArrayList<MaintenanceRequest> requests = new ArrayList<>();

    public OwnerMaintainanceListAdapter(ArrayList<MaintenanceRequest> requests, Context context) {
        this.requests = requests;
        this.mContext = context;
    }

    @Override
    public OwnerMaintainanceListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row layout params from
        // the RecyclerView while leaving attachment to the RecyclerView itself.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.owner_maintainance_item, parent, false);
        // The font is applied once when a row is created, not on every bind, because a recycled
        // row keeps its typeface.
        FontHelper.applyFont(mContext, inflatedView.findViewById(R.id.maintainance_item_layout), "Roboto_regular.ttf");
        return new OwnerMaintainanceListAdapter.MyViewHolder(inflatedView);
    }


    /**
     * Swaps the backing list without notifying observers, so the caller must signal the change
     * before rows redraw.
     */
    public void setRequests(ArrayList<MaintenanceRequest> requests) {
        this.requests = requests;
    }

    @Override
    public void onBindViewHolder(OwnerMaintainanceListAdapter.MyViewHolder holder, int position) {

        // position is supplied by the RecyclerView and must lie between 0 and getItemCount() - 1.
        MaintenanceRequest request = requests.get(position);
        holder.subject.setText(request.getSubject());
        // Only the first reported image is shown. With an empty image list, the row shows the
        // solar water heater drawable.
        if (request.getReportedImages().size() > 0)
            Glide.with(mContext).load(request.getReportedImages().get(0)).error(R.drawable.solar_water_heater).into(holder.requestImage);
        else {
            // Cancels any Glide load still pending on this recycled view, so an image requested
            // for an earlier row cannot land after the placeholder is set.
            Glide.clear(holder.requestImage);
            holder.requestImage.setImageResource(R.drawable.solar_water_heater);
        }
        // Severity codes are 0 for Low on dark gray, 1 for Moderate on orange and 2 for Critical
        // on red. Any other value sets nothing, so the badge keeps whatever an earlier binding of
        // the recycled view left there.
        if (request.getState() == 0) {
            holder.severityState.setText("Low");
            holder.severityState.setBackgroundResource(R.drawable.round_corner_dark_gray);
        } else if (request.getState() == 2) {
            holder.severityState.setText("Critical");
            holder.severityState.setBackgroundResource(R.drawable.round_corner_red);
        } else if (request.getState() == 1) {
            holder.severityState.setText("Moderate");
            holder.severityState.setBackgroundResource(R.drawable.round_corner_orange);
        }
        // The reported date and the later scheduled or closed date both pass through
        // AppUtils.changeFormat before their label is prefixed.
        String reportedDate = AppUtils.changeFormat(request.getReportedDate());
        holder.reportedDate.setText("Reported on " + reportedDate);
        // status drives both the date line below and the progress bar, which has four circles
        // joined by three connectors.
        int status = request.getStatus();
        // Statuses 2 and 3 show the expected fix date, and 4 shows the closed date instead.
        // Statuses 0 and 1 hide the date line.
        if (status == 2 || status == 3) {
            holder.expectedDate.setVisibility(View.VISIBLE);
            String expectedDate = request.getExpectedDate();
            holder.expectedDate.setText("Scheduled to be fixed on " + AppUtils.changeFormat(expectedDate));
        } else if (status == 4) {
            holder.expectedDate.setVisibility(View.VISIBLE);
            String expectedDate = request.getClosedDate();
            holder.expectedDate.setText("Request has been closed on " + AppUtils.changeFormat(expectedDate));
        } else {
            holder.expectedDate.setVisibility(View.GONE);
        }


        //set process bar
        if (status == 0) {
            holder.reportedState.setImageResource(R.drawable.present_status);
            holder.scheduledState.setImageResource(R.drawable.pending);
            holder.inProgressState.setImageResource(R.drawable.pending);
            holder.fixedState.setImageResource(R.drawable.pending);
            holder.margin1.setBackgroundResource(R.color.lightgrey_frame);
            holder.margin2.setBackgroundResource(R.color.lightgrey_frame);
            holder.margin3.setBackgroundResource(R.color.lightgrey_frame);

        } else if (status == 1) {
            holder.reportedState.setImageResource(R.drawable.completed);
            holder.scheduledState.setImageResource(R.drawable.present_status);
            holder.inProgressState.setImageResource(R.drawable.pending);
            holder.fixedState.setImageResource(R.drawable.pending);
            holder.margin1.setBackgroundResource(R.color.light_green);
            holder.margin2.setBackgroundResource(R.color.lightgrey_frame);
            holder.margin3.setBackgroundResource(R.color.lightgrey_frame);

        } else if (status == 2) {
            holder.reportedState.setImageResource(R.drawable.completed);
            holder.scheduledState.setImageResource(R.drawable.completed);
            holder.inProgressState.setImageResource(R.drawable.present_status);
            holder.fixedState.setImageResource(R.drawable.pending);
            holder.margin1.setBackgroundResource(R.color.light_green);
            holder.margin2.setBackgroundResource(R.color.light_green);
            holder.margin3.setBackgroundResource(R.color.lightgrey_frame);

        } else if (status == 3) {
            holder.reportedState.setImageResource(R.drawable.completed);
            holder.scheduledState.setImageResource(R.drawable.completed);
            holder.inProgressState.setImageResource(R.drawable.completed);
            holder.fixedState.setImageResource(R.drawable.present_status);
            holder.margin1.setBackgroundResource(R.color.light_green);
            holder.margin2.setBackgroundResource(R.color.light_green);
            holder.margin3.setBackgroundResource(R.color.light_green);
        } else if (status == 4) {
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

    /**
     * Holds the row's views, looked up once so that binding does not search the view hierarchy
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView scheduledState;
        private final ImageView inProgressState;
        private final ImageView fixedState;
        private final FrameLayout margin1;
        private final FrameLayout margin2;
        private final FrameLayout margin3;
        /**
         * Only used to attach the click listener; no text is set on it here.
         */
        private TextView details;
        private TextView subject;
        private TextView reportedDate;
        private TextView expectedDate;
        private TextView severityState;
        private ImageView reportedState;
        private ImageView requestImage;


        public MyViewHolder(View itemView) {
            super(itemView);
            details = (TextView) itemView.findViewById(R.id.details);
            subject = (TextView) itemView.findViewById(R.id.subject);
            reportedDate = (TextView) itemView.findViewById(R.id.reported_date_text);
            expectedDate = (TextView) itemView.findViewById(R.id.expected_date_text);
            severityState = (TextView) itemView.findViewById(R.id.severity);
            requestImage = (ImageView) itemView.findViewById(R.id.maintainance_image);
            reportedState = (ImageView) itemView.findViewById(R.id.reported_circle);
            scheduledState = (ImageView) itemView.findViewById(R.id.scheduled_circle);
            inProgressState = (ImageView) itemView.findViewById(R.id.progress_circle);
            fixedState = (ImageView) itemView.findViewById(R.id.fixed_circle);
            margin1 = (FrameLayout) itemView.findViewById(R.id.margin_1);
            margin2 = (FrameLayout) itemView.findViewById(R.id.margin_2);
            margin3 = (FrameLayout) itemView.findViewById(R.id.margin_3);


            // The listener is attached once per holder, so it reads the position at click time
            // instead of capturing a bound position.
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Open maintenance details activity
                    Intent intent = new Intent(mContext, OwnerMaintainanceDetailsActivity.class);

                    int pos = getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to an item, for instance
                    // after removal or before the next layout pass. In that case the click is
                    // ignored instead of indexing the list with -1.
                    if (pos == RecyclerView.NO_POSITION) return;
                    // Only the request id is passed, under the key maintenance.
                    intent.putExtra("maintenance", requests.get(pos).getId());
                    mContext.startActivity(intent);

                }
            });


        }


    }
}

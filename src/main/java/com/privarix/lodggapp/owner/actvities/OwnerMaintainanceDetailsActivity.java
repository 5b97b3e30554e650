/*
 * Shows an owner one maintenance request loaded from the server and lets them move it through its
 * stages: reported, scheduled, in progress and fixed. A refreshed bearer token is obtained first,
 * then a Volley request loads the details, and the JSON is mapped into the shared
 * maintenanceRequest field that every later view, edit and update reads and writes. loadViews
 * paints the severity badge and the four-step progress track, then shows the stage panel for the
 * current status inside a single container. Panels swap by removing the one named by prevState
 * before adding the next. Advancing a stage posts the whole request back to the server before the
 * next panel appears, and the chat button opens a conversation built from the same request data.
 */
package com.privarix.lodggapp.owner.actvities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltabex.mobicomkit.feed.TopicDetail;
import com.beltabex.mobicomkit.uiwidgets.async.BeltabexConversationCreateTask;
import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.beltabex.mobicommons.people.channel.Conversation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.EditDescriptionActivity;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.adapters.ImagesViewPagerAdapter;
import com.privarix.lodggapp.adapters.RequestImagesHorizontalAdapter;
import com.privarix.lodggapp.models.MaintenanceDescription;
import com.privarix.lodggapp.models.MaintenanceRequest;
import com.privarix.lodggapp.utils.AppUtils;
import com.privarix.lodggapp.utils.FontHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the loaded request and the views of all four stage panels for the life of the screen;
 * findUI and the network callbacks fill the fields, and Volley delivers those callbacks on the
 * main thread.
 */
public class OwnerMaintainanceDetailsActivity extends AppCompatActivity {
    private TextView reportedDate, fixedView, subject,severity;
    /**
     * circle1 to circle4 are the four stage markers of the progress track, and margin1 to margin3
     * are the connectors between them; each marker shows completed, current or pending artwork.
     */
    private ImageView circle1,circle2,circle3,circle4;
    private ViewPager viewPager;
    private ImagesViewPagerAdapter imagesViewPagerAdapter;
    private FrameLayout margin1,margin2,margin3;
    /**
     * Null until the details response is parsed; every panel and the chat button read it after
     * that.
     */
    private MaintenanceRequest maintenanceRequest;
    /**
     * Each stage panel is inflated once and reused, so moving back and forth re-binds the same
     * views instead of creating new ones.
     */
    private View scheduledLayout,progressLayout,fixedLayout,reportedLayout;
    private LinearLayout container;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private FloatingActionButton chatLayout;
    /**
     * ownerUserID comes from the nested owner object in the details response and only feeds the
     * conversation topic id; maintenanceId and notificationId come from the launching intent.
     */
    private int ownerUserID,maintenanceId,notificationId;
    private boolean fromNotification;
    /**
     * Created lazily by showDialogue and reused for every later update.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_maintainance_details);
        // Falls back to id 1 when the extra is absent; the id goes straight into the details URL
        // path.
        maintenanceId=getIntent().getIntExtra("maintenance",1);
        fromNotification=getIntent().getBooleanExtra("fromNotification",false);
        // notificationId is sent as a query parameter only when fromNotification is true, so its
        // -1 default is otherwise never used.
        notificationId= getIntent().getIntExtra("id",-1);
        FontHelper.applyFont(this,findViewById(R.id.maintainance_details_layout), "Roboto_regular.ttf");
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; its press arrives as android.R.id.home in onOptionsItemSelected,
        // which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbarLayout=(CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(" ");
        // findUI ends by calling showUI, so the network load starts as soon as the views are
        // bound.
        findUI();

    }

    private void findUI() {

        viewPager=(ViewPager) findViewById(R.id.viewPager);
        reportedDate=(TextView)findViewById(R.id.reported_date_text);
        fixedView=(TextView)findViewById(R.id.fixed_view);
        subject=(TextView)findViewById(R.id.subject);
        severity=(TextView)findViewById(R.id.severity);
        circle1=(ImageView)findViewById(R.id.circle_1);
        circle2=(ImageView)findViewById(R.id.circle_2);
        circle3=(ImageView)findViewById(R.id.circle_3);
        circle4=(ImageView)findViewById(R.id.circle_4);
        margin1=(FrameLayout)findViewById(R.id.margin_1);
        margin2=(FrameLayout)findViewById(R.id.margin_2);
        margin3=(FrameLayout)findViewById(R.id.margin_3);
        chatLayout=(FloatingActionButton)findViewById(R.id.chat);
        container=(LinearLayout)findViewById(R.id.container);
        LayoutInflater inflater = getLayoutInflater();
        // The panels are inflated without a parent so each one can be attached to and detached
        // from container at will; a view that already has a parent cannot be added to another
        // ViewGroup.
        reportedLayout = inflater.inflate(R.layout.request_description_layout,null);
        scheduledLayout = inflater.inflate(R.layout.scheduled_layout_renter,null);
        progressLayout = inflater.inflate(R.layout.inprogress_layout_renter,null);
        fixedLayout =inflater.inflate(R.layout.fixed_layout_renter,null);
        showUI();
    }

    private void showUI() {

        // Launches from a notification append the notification id as a query parameter; otherwise
        // only the maintenance id in the path identifies the request.
        String nextUrl ;
        if(fromNotification){
            nextUrl="https://app-server.example/app/get-maintenance-details/" + maintenanceId+ "/?notification=" + notificationId;
        }else{
            nextUrl="https://app-server.example/app/get-maintenance-details/" + maintenanceId;
        }

        // The token is refreshed asynchronously first, and the details request is built inside the
        // callback so it carries the token delivered there.
        RefreshToken refreshToken=new RefreshToken(getApplicationContext());
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                // With a null body, Volley sends this request as a GET.
                JsonObjectRequest detailsRequest = new JsonObjectRequest(nextUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        final Gson gson = new GsonBuilder().create();
                        // Gson maps the top-level fields first; the two blocks below fill in the
                        // nested description and address parts.
                        maintenanceRequest = gson.fromJson(urlResponse.toString(), MaintenanceRequest.class);
                        try {
                            // description_data is read with getString and parsed again, so it can
                            // arrive as a JSON string or as an object; a missing key leaves the
                            // description unset, and parsing continues with the address block.
                            JSONObject desc = new JSONObject(urlResponse.getString("description_data"));
                            MaintenanceDescription maintenanceDescription = gson.fromJson(desc.toString(), MaintenanceDescription.class);
                            maintenanceRequest.setMaintenanceDescription(maintenanceDescription);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {

                            // A missing key anywhere in the property_renter chain throws and skips
                            // the remaining setters in this block; loadViews still runs with
                            // whatever values were set.
                            JSONObject propertyRenter = urlResponse.getJSONObject("property_renter");
                            JSONObject property = propertyRenter.getJSONObject("property");
                            String street = property.getString("street");
                            String city = property.getString("city");
                            String state = property.getString("state");
                            String zip = property.getString("zip");
                            JSONObject renter=propertyRenter.getJSONObject("renter");
                            JSONObject user=renter.getJSONObject("user");
                            String userName=user.getString("first_name");
                            String userImage=user.getString("profile_pic");
                            JSONObject owner=property.getJSONObject("owner");
                            owner.getJSONObject("user");
                            // userID is the renter's user id, used later as the chat partner; the
                            // owner's id goes to ownerUserID for the topic id.
                            int userID = user.getInt("id");
                            ownerUserID = owner.getJSONObject("user").getInt("id");
                            maintenanceRequest.setUserId(userID);
                            maintenanceRequest.setUserName(userName);
                            maintenanceRequest.setUserImage(userImage);
                            maintenanceRequest.setStreet(street);
                            maintenanceRequest.setCity(city);
                            maintenanceRequest.setPropertyState(state);
                            maintenanceRequest.setZip(zip);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs on the main thread as a Volley callback, so the views can be
                        // updated directly.
                        loadViews();

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only a log line is written; maintenanceRequest stays null and
                        // no panel is shown.
                        Log.d(getLocalClassName(), "Error in fetching properties");
                    }

                }) {
                    // Every attempt, including retries, sends the bearer token captured from the
                    // refresh callback together with a JSON content type.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };

                // Allows 15 seconds per attempt, with Volley's default retry count and backoff
                // multiplier.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                detailsRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(detailsRequest);
            }
        });
        // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Needs maintenanceRequest to be set; it fills the header, the severity badge and the track,
     * then wires chat and opens the panel for the current status.
     */
    private void loadViews() {
        // The image pager becomes visible only when there is at least one reported image.
        if (maintenanceRequest.getReportedImages() != null && maintenanceRequest.getReportedImages().size() > 0) {
            imagesViewPagerAdapter = new ImagesViewPagerAdapter(this, maintenanceRequest.getReportedImages());
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(imagesViewPagerAdapter);
        }
        subject.setText(maintenanceRequest.getSubject());
        reportedDate.setText("Reported on "+ AppUtils.changeFormat(maintenanceRequest.getReportedDate()));
        // state is the severity level: 0 low, 1 moderate, 2 critical; any other value leaves the
        // badge as the layout defines it.
        int state=maintenanceRequest.getState();
        if(state==0){
            severity.setText("Low");
            severity.setBackgroundResource(R.drawable.round_corner_dark_gray);
        }else if(state==2){
            severity.setText("Critical");
            severity.setBackgroundResource(R.drawable.round_corner_red);

        }else if(state==1){
            severity.setText("Moderate");
            severity.setBackgroundResource(R.drawable.round_corner_orange);
        }
        // status fills the track from left to right: steps before status are completed, the step
        // at status is current and later steps are pending, and a connector turns green once the
        // step on its left is completed. For example, status 2 makes circle1 and circle2
        // completed, circle3 current and circle4 pending, with margin1 and margin2 green. Status 4
        // marks all four steps completed and shows the fixed banner; other values leave the track
        // untouched.
        int status=maintenanceRequest.getStatus();
        if(status==0){
            circle1.setImageResource(R.drawable.present_status);
            circle2.setImageResource(R.drawable.pending);
            circle3.setImageResource(R.drawable.pending);
            circle4.setImageResource(R.drawable.pending);
            margin1.setBackgroundResource(R.color.lightgrey_frame);
            margin2.setBackgroundResource(R.color.lightgrey_frame);
            margin3.setBackgroundResource(R.color.lightgrey_frame);
        }else if(status==1){
            circle1.setImageResource(R.drawable.completed);
            circle2.setImageResource(R.drawable.present_status);
            circle3.setImageResource(R.drawable.pending);
            circle4.setImageResource(R.drawable.pending);
            margin1.setBackgroundResource(R.color.light_green);
            margin2.setBackgroundResource(R.color.lightgrey_frame);
            margin3.setBackgroundResource(R.color.lightgrey_frame);
        }else if(status==2){
            circle1.setImageResource(R.drawable.completed);
            circle2.setImageResource(R.drawable.completed);
            circle3.setImageResource(R.drawable.present_status);
            circle4.setImageResource(R.drawable.pending);
            margin1.setBackgroundResource(R.color.light_green);
            margin2.setBackgroundResource(R.color.light_green);
            margin3.setBackgroundResource(R.color.lightgrey_frame);
        }else if(status==3){
            circle1.setImageResource(R.drawable.completed);
            circle2.setImageResource(R.drawable.completed);
            circle3.setImageResource(R.drawable.completed);
            circle4.setImageResource(R.drawable.present_status);
            margin1.setBackgroundResource(R.color.light_green);
            margin2.setBackgroundResource(R.color.light_green);
            margin3.setBackgroundResource(R.color.light_green);

        }else if(status==4){
            circle1.setImageResource(R.drawable.completed);
            circle2.setImageResource(R.drawable.completed);
            circle3.setImageResource(R.drawable.completed);
            circle4.setImageResource(R.drawable.completed);
            margin1.setBackgroundResource(R.color.light_green);
            margin2.setBackgroundResource(R.color.light_green);
            margin3.setBackgroundResource(R.color.light_green);
            fixedView.setVisibility(View.VISIBLE);
            fixedView.setText("Issue has been fixed");
        }
        // Chat is wired only here, once the data needed to build the conversation exists.
        loadChat();
        showDescriptionUI();

    }

    /**
     * Passes -1 as prevState because container holds no panel yet, and -1 matches no branch of
     * removeView. Status 4 matches no branch here, so no stage panel is added for it.
     */
    private void showDescriptionUI() {
        int status=maintenanceRequest.getStatus();
        if(status==0){
            showReportedUI(-1);
        }else if(status==1){
            showSceduledUI(-1);
        }else if(status==2){
            showProgressUI(-1);
        }else if(status==3){
            showFixedUI(-1);
        }
    }

    /**
     * Only checks that a date string is present and non-empty; its format is not inspected.
     */
    private boolean isValidDate(String date) {
        if (date != null && !date.isEmpty()) {
            return true;
        }
        return  false;
    }

    /**
     * Opens the description editor for the given stage with usertype 1 and the whole request
     * attached; the result comes back under request code 12.
     */
    private void startEditActivity(int status) {
        Intent intent = new Intent(OwnerMaintainanceDetailsActivity.this, EditDescriptionActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("usertype", 1);
        intent.putExtra("request", maintenanceRequest);
        startActivityForResult(intent, 12);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor returns the updated request and the stage it edited; the local copy is
        // replaced before any panel reads it.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            maintenanceRequest=(MaintenanceRequest) data.getSerializableExtra("request");
            int status=data.getIntExtra("status",0);
            // The returned status is also passed as prevState, so the same panel is removed and
            // added again with fresh data. For example, status 1 removes scheduledLayout, then
            // showSceduledUI(1) binds it again.
            if(status==0){
                showReportedUI(status);
            }else if(status==1){
                showSceduledUI(status);
            }else if(status==2){
                showProgressUI(status);
            }else if(status==3){
                showFixedUI(status);
            }
        }
    }

    /**
     * Shows the reported panel read-only for the owner: the edit link is hidden, and Next only
     * moves to the scheduled panel without changing the status.
     */
    private void showReportedUI(int prevState){
        // Must run before addView, because adding a panel that still has a parent would throw.
        removeView(prevState);
        container.addView(reportedLayout);
        final Button next= (Button) reportedLayout.findViewById(R.id.next);
        TextView reportedDescView=(TextView) reportedLayout.findViewById(R.id.report_description);
        RelativeLayout relativeLayout=(RelativeLayout)reportedLayout.findViewById(R.id.report_media_extra);
        RecyclerView imageList=(RecyclerView)reportedLayout.findViewById(R.id.horizontal_gallery);
        TextView edit=(TextView)reportedLayout.findViewById(R.id.edit);
        edit.setVisibility(View.GONE);
        // The adapter is always built, but it is attached only when reported images exist.
        RequestImagesHorizontalAdapter adapter=new RequestImagesHorizontalAdapter(OwnerMaintainanceDetailsActivity.this,maintenanceRequest.getReportedImages());
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 0 so the reported panel is removed and the scheduled panel repaints the
                // track with step two current.
                showSceduledUI(0);
            }
        });
        reportedDescView.setText(maintenanceRequest.getReportedDescription());
        if (maintenanceRequest.getReportedImages() != null && maintenanceRequest.getReportedImages().size() > 0) {
            relativeLayout.setVisibility(View.VISIBLE);
            imageList.setLayoutManager(new LinearLayoutManager(OwnerMaintainanceDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
            imageList.setAdapter(adapter);
            if (maintenanceRequest.getReportedImages().size() > 4) {
            }
        }

    }

    /**
     * The scheduled panel is editable only while status is 0: the owner can edit the description,
     * pick an expected date and complete scheduling. At any later status it is a read-only step
     * with navigation.
     */
    private void showSceduledUI(final int prevState){
        removeView(prevState);
        container.addView(scheduledLayout);
        final     Button next= (Button) scheduledLayout.findViewById(R.id.next);
        final     TextView previous= (TextView) scheduledLayout.findViewById(R.id.previous);
        final    TextView expectedDate=(TextView) scheduledLayout.findViewById(R.id.expected_date);
        TextView scheduledDescView=(TextView) scheduledLayout.findViewById(R.id.scheduled_description);
        // Coming forward from the reported panel repaints the track to make step two current;
        // other entry points keep the track that loadViews painted.
        if(prevState==0){
            margin1.setBackgroundResource(R.color.light_green);
            circle1.setImageResource(R.drawable.completed);
            circle2.setImageResource(R.drawable.present_status);
        }
        if(maintenanceRequest.getScheduledDescription()!=null){
            scheduledDescView.setText(maintenanceRequest.getScheduledDescription());
        }
        TextView edit=(TextView)scheduledLayout.findViewById(R.id.edit);
        ImageView calender=(ImageView)scheduledLayout.findViewById(R.id.calender);
        if(maintenanceRequest.getStatus()==0)
        {   edit.setVisibility(View.VISIBLE);
        }else{
            edit.setVisibility( View.GONE);
        }
        if(maintenanceRequest.getExpectedDate()!=null){
            expectedDate.setText(AppUtils.changeFormat(maintenanceRequest.getExpectedDate()));
        }
        // Today's date opens the picker and also serves as its minimum, so past dates cannot be
        // chosen.
        final Calendar currentInstance = Calendar.getInstance();
        final DatePickerDialog pickerDialog = new DatePickerDialog(OwnerMaintainanceDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar inDateInstance = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar's month field, so it passes through
                // unchanged; only hour and minute are zeroed, and seconds and milliseconds keep
                // the current clock values.
                inDateInstance.set(year, monthOfYear, dayOfMonth, 0, 0);
                Date date=inDateInstance.getTime();
                // The T and Z are quoted in the pattern, so they are written as literal
                // characters, and the time is formatted in the device's default time zone.
                DateFormat ft =new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss'Z'");
                // The expected date is stored only on the local request; it reaches the server
                // when COMPLETE posts the whole object.
                maintenanceRequest.setExpectedDate(ft.format(date));
                expectedDate.setText(AppUtils.changeFormat(maintenanceRequest.getExpectedDate()));
            }
        }, currentInstance.get(Calendar.YEAR), currentInstance.get(Calendar.MONTH), currentInstance.get(Calendar.DAY_OF_MONTH));
        pickerDialog.getDatePicker().setMinDate(currentInstance.getTimeInMillis());
        // The calendar icon opens the picker only at status 0; at other statuses it has no click
        // listener.
        if(maintenanceRequest.getStatus()==0) {
            pickerDialog.getDatePicker().setMinDate(currentInstance.getTimeInMillis());
            calender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.show();
                }
            });
        }


        // The edit listener is set in every case, but the link is visible only at status 0.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity(1);
            }
        });
        next.setVisibility(View.VISIBLE);
        // At status 0 the button reads COMPLETE and advances the request: if an expected date is
        // present, it sets status to 2 and posts the update, after which the progress panel
        // replaces this one. Without a date, the tap does nothing.
        if(maintenanceRequest.getStatus()==0) {
            next.setText("COMPLETE");
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isValidDate(maintenanceRequest.getExpectedDate())){
                        // Status goes from 0 straight to 2, which the track shows as scheduling
                        // done and work in progress; it is set before the request is built, so the
                        // server receives the new value.
                        maintenanceRequest.setStatus(2);
                        updateRequest(1);
                    }
                }
            });

        }else{
            // For later statuses, Next only moves to the progress panel, passing 1 so the
            // scheduled panel is removed and the track repainted.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressUI(1);
                }
            });
        }
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 1 so the scheduled panel is detached before the reported one is added.
                showReportedUI(1);
            }
        });

    }
    /**
     * Edit and Complete appear only at status 2; above 2, Next only moves to the fixed panel; the
     * image list appears only when in-progress images exist.
     */
    private void showProgressUI(int prevState){
        removeView(prevState);
        container.addView(progressLayout);
        // Arriving from the scheduled panel marks steps one and two completed and step three
        // current.
        if(prevState==1){
            margin1.setBackgroundResource(R.color.light_green);
            margin2.setBackgroundResource(R.color.light_green);
            circle1.setImageResource(R.drawable.completed);
            circle2.setImageResource(R.drawable.completed);
            circle3.setImageResource(R.drawable.present_status);

        }
        final  Button next= (Button) progressLayout.findViewById(R.id.next);
        TextView previous= (TextView) progressLayout.findViewById(R.id.previous);
        TextView progressDescView=(TextView) progressLayout.findViewById(R.id.progress_description);
        TextView edit=(TextView)progressLayout.findViewById(R.id.edit);
        RelativeLayout relativeLayout=(RelativeLayout)progressLayout.findViewById(R.id.progress_media_extra);
        RecyclerView imageList=(RecyclerView)progressLayout.findViewById(R.id.horizontal_gallery);
        if(maintenanceRequest.getStatus()==2) {
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEditActivity(2);
                }
            });
        }
        else{
            edit.setVisibility(View.GONE );
        }
        RequestImagesHorizontalAdapter adapter=new RequestImagesHorizontalAdapter(OwnerMaintainanceDetailsActivity.this,maintenanceRequest.getInProgressImages());
        progressDescView.setText(maintenanceRequest.getInProgressDescription());
        // Complete sets status 3 and posts the update; on success, updateRequest shows the fixed
        // panel.
        if(maintenanceRequest.getStatus()==2) {
            next.setText("Complete");
            next.setVisibility( View.VISIBLE);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    maintenanceRequest.setStatus(3);
                    updateRequest(2);
                }
            });
        }else if(maintenanceRequest.getStatus()>2){
            // Once the work is past the progress stage, Next is a plain move to the fixed panel,
            // passing 2 so this panel is removed.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFixedUI(2);
                }
            });
            next.setVisibility(View.VISIBLE);
        }
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back passes 2 so this panel is detached before the scheduled one is added.
                showSceduledUI(2);
            }
        });
        if (maintenanceRequest.getInProgressImages() != null && maintenanceRequest.getInProgressImages().size() > 0) {
            relativeLayout.setVisibility(View.VISIBLE);
            imageList.setLayoutManager(new LinearLayoutManager(OwnerMaintainanceDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
            imageList.setAdapter(adapter);
            if (maintenanceRequest.getInProgressImages().size() > 4) {
            }
        }
    }
    /**
     * The fixed panel is always read-only: the calendar, edit link and Next are hidden, and only
     * Previous is shown.
     */
    private void showFixedUI(int prevState){
        removeView(prevState);
        container.addView(fixedLayout);
        // Arriving from the progress panel marks the first three steps completed and step four
        // current.
        if(prevState==2){
            margin1.setBackgroundResource(R.color.light_green);
            margin2.setBackgroundResource(R.color.light_green);
            margin3.setBackgroundResource(R.color.light_green);
            circle1.setImageResource(R.drawable.completed);
            circle2.setImageResource(R.drawable.completed);
            circle3.setImageResource(R.drawable.completed);
            circle4.setImageResource(R.drawable.present_status);
        }
        final  Button next= (Button) fixedLayout.findViewById(R.id.next);
        TextView previous= (TextView) fixedLayout.findViewById(R.id.previous);
        TextView fixedDescView=(TextView) fixedLayout.findViewById(R.id.fixed_description);
        TextView edit=(TextView)fixedLayout.findViewById(R.id.edit);
        TextView fixedDate=(TextView)fixedLayout.findViewById(R.id.fixed_date);
        ImageView calendar=(ImageView)fixedLayout.findViewById(R.id.calender);
        calendar.setVisibility(View.GONE);
        // The closed date is shown only when it is present and non-empty; otherwise the field
        // keeps its layout text.
        if(maintenanceRequest.getClosedDate()!=null && !maintenanceRequest.getClosedDate().isEmpty()) {
            fixedDate.setText(AppUtils.changeFormat(maintenanceRequest.getClosedDate()));
        }
        edit.setVisibility( View.GONE);
        next.setVisibility(View.GONE);
       previous.setVisibility(View.VISIBLE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 3 so the fixed panel is removed before the progress panel returns.
                showProgressUI(3);
            }
        });
        fixedDescView.setText(maintenanceRequest.getFixedDescription());

    }

    /**
     * prevState names the panel currently in container: 0 reported, 1 scheduled, 2 progress, 3
     * fixed. Any other value, such as -1 on first display, removes nothing, and any exception
     * thrown during removal is caught and ignored.
     */
    private void removeView(int prevState) {
      try{
          if(prevState==0){
              container.removeView(reportedLayout);
          }else if(prevState==1){
              container.removeView(scheduledLayout);
          }else if(prevState==2){
              container.removeView(progressLayout);
          }else if(prevState==3){
              container.removeView(fixedLayout);
          }
      }catch (Exception e){

      }


    }

    /**
     * The listener builds the conversation at tap time, so it uses the request as it is then,
     * including edits made after loading.
     */
    private void loadChat() {

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BeltabexConversationCreateTask.ConversationCreateListener conversationCreateListener = new BeltabexConversationCreateTask.ConversationCreateListener() {
                    // On success, the conversation screen opens with the renter's user id, the new
                    // conversation id and userType 1; a failure is only printed.
                    @Override
                    public void onSuccess(Integer conversationId, Context context) {
                        Intent intent = new Intent(context, ConversationActivity.class);
                        intent.putExtra("takeOrder", true);
                        intent.putExtra("userId", String.valueOf(maintenanceRequest.getUserId()));
                        intent.putExtra("contextBasedChat", true);
                        intent.putExtra("CONVERSATION_ID", conversationId);
                        intent.putExtra("userType", 1);
                        intent.putExtra("contractButton", false);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(Exception e, Context context) {
                        e.printStackTrace();
                    }
                };

                Conversation conversation = buildConversation();
                BeltabexConversationCreateTask beltabexConversationCreateTask = new BeltabexConversationCreateTask(OwnerMaintainanceDetailsActivity.this, conversationCreateListener, conversation);
                // This task runs on AsyncTask's default serial executor, unlike the token
                // refreshes.
                beltabexConversationCreateTask.execute((Void) null);
            }
        });
    }

    /**
     * One dialog instance is reused; it is indeterminate and cannot be cancelled by the back key
     * or an outside touch, so it stays until dismissDialogue runs.
     */
    private void showDialogue(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

       // Skipping show while the dialog is already visible stops a second update from showing it
       // twice.
       if(!progressDialog.isShowing()){
           progressDialog.show();
       }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissDialogue() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Posts the full request back to the server and, on success, moves to the next panel:
     * callBackState 1 means the scheduled step was completed, and 2 means the progress step was
     * completed.
     */
    private void updateRequest(final int callBackState) {
        showDialogue("Updating...");

        String url="https://app-server.example/app/edit-maintenance/";
        Gson gson=new Gson();
        // Gson serializes the whole request, including the status the caller just set, and the
        // result becomes the body.
        String jstr=gson.toJson(maintenanceRequest);
        String desStr=gson.toJson(maintenanceRequest.getMaintenanceDescription());

        try {
            final JSONObject jsonObject=new JSONObject(jstr);
            // The description is added under description_data as a JSON-encoded string rather than
            // a nested object, and edited_by is fixed at 1.
            jsonObject.put("description_data",desStr);
            jsonObject.put("edited_by",1);

            RefreshToken refreshToken=new RefreshToken(this);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(final String token) {

                    // With a non-null body, Volley sends this request as a POST.
                    JsonObjectRequest editRequest = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            dismissDialogue();
                            // callBackState 1 shows the progress panel, passing 1 so the scheduled
                            // panel is removed; 2 shows the fixed panel, passing 2 so the progress
                            // panel is removed.
                            if(callBackState==1){
                                showProgressUI(1);
                            }else if(callBackState==2){
                                showFixedUI(2);

                            }

                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the dialog closes and a toast appears; the panel stays as
                            // it was, and the status already set on the local request is kept.
                            dismissDialogue();
                            Toast.makeText(OwnerMaintainanceDetailsActivity.this,"Something went wrong!please try again later",Toast.LENGTH_SHORT).show();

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
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    editRequest.setRetryPolicy(policy);
                    VolleySingleton.getInstance(OwnerMaintainanceDetailsActivity.this).addToRequestQueue(editRequest);

                }
            });
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            // A JSON error here happens before the token refresh starts, so no request is sent.
            e.printStackTrace();
        }

    }
    /**
     * Builds the chat topic card from the loaded request: the title, the subject as subtitle, the
     * first reported image as the link when one exists, the street, and the city with state and
     * zip.
     */
    private Conversation buildConversation() {
        TopicDetail topic = new TopicDetail();
        topic.setTitle("Maintenance Request");
        topic.setSubtitle(maintenanceRequest.getSubject());
        if (maintenanceRequest.getReportedImages() != null && maintenanceRequest.getReportedImages().size() > 0) {
            topic.setLink(maintenanceRequest.getReportedImages().get(0));
        }
        // For example, city Springfield, state IL and zip 62701 give the value Springfield IL,
        // 62701.
        String value2 = maintenanceRequest.getCity() + " " + maintenanceRequest.getPropertyState() + ", " + maintenanceRequest.getZip();
        topic.setKey1("Street");
        topic.setValue1(maintenanceRequest.getStreet());
        topic.setKey3("City and State");
        topic.setValue3(value2);
        Conversation conversation = new Conversation();
        // The parts are joined as text, not added: request id 42 and owner user id 7 give topic id
        // M427.
        conversation.setTopicId("M"+ maintenanceRequest.getId()+ownerUserID);
        // The conversation partner is the renter's user id taken from the details response.
        conversation.setUserId(String.valueOf(maintenanceRequest.getUserId()));
        conversation.setTopicDetail(topic.getJson());
        return conversation;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; any other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

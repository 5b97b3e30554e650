/*
 * Shows one maintenance request to a renter. It fetches the request from the backend, fills a
 * header with photos, subject, severity and a four-step progress tracker, then swaps one of four
 * step panels (reported, scheduled, in progress, fixed) into a container. onCreate reads the
 * intent extras and calls findUI, which inflates the panels and calls showUI. The fetch callback
 * fills the shared maintenanceRequest field and only then calls loadViews, so every later method
 * assumes that field is set. Each panel method takes the step being left so removeView can detach
 * it before the next panel is added. A chat row opens a conversation with the property owner built
 * from the same request data.
 */
package com.privarix.lodggapp.renter.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.bumptech.glide.Glide;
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
import com.privarix.lodggapp.widgets.CircleTransform;

import io.intercom.android.sdk.Intercom;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenterMaintainanceDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ViewPager viewPager;
    private ImagesViewPagerAdapter imagesViewPagerAdapter;
    private TextView reportedDate,description,fixedView;
    private TextView subject,ownerName,severity;
    private ImageView ownerPic;
    private RelativeLayout chatLayout;
    private MaintenanceRequest maintenanceRequest;
    private LinearLayout container;
    private ProgressDialog progressDialog;
    private FrameLayout margin1,margin2,margin3;
    /**
     * circle1 to circle4 mark the four steps of the tracker, and margin1 to margin3 are the
     * connectors between them; a connector turns green once the step before it is done.
     */
    private ImageView circle1,circle2,circle3,circle4;
    /**
     * The four step panels are inflated once and reused. Because a view can have only one parent,
     * each must be detached from container before it can be added again.
     */
    private View reportedLayout,scheduledLayout,progressLayout,fixedLayout;
    private int maintenanceId;
    private boolean fromNotification;
    private int notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the status bar is drawn in the renter's dark primary colour; older
        // versions get no title bar and fullscreen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(),R.color.renterPrimaryDark,null));
        }
        else{
            // requestWindowFeature must run before setContentView, which is why both branches come
            // before the layout is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_renter_maintainance_details);
        // Makes the Intercom launcher visible on this screen.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        // A missing "maintenance" extra falls back to request id 1. A missing "id" gives -1, which
        // showUI uses only when fromNotification is true.
        maintenanceId = getIntent().getIntExtra("maintenance",1);
        fromNotification = getIntent().getBooleanExtra("fromNotification",false);
        notificationId = getIntent().getIntExtra("id",-1);
        FontHelper.applyFont(this,findViewById(R.id.maintainance_details_layout),"Roboto_regular.ttf");

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        // A blank title keeps any text from showing over the collapsing header.
        collapsingToolbarLayout.setTitle(" ");

        // findUI ends by calling showUI, so the whole network load starts from here.
        findUI();
    }

    private void findUI(){
        viewPager = (ViewPager)findViewById(R.id.viewPager);

        reportedDate = (TextView)findViewById(R.id.reported_date_text);
        fixedView = (TextView)findViewById(R.id.fixed_view);
        description = (TextView)findViewById(R.id.description);

        subject = (TextView)findViewById(R.id.subject);
        severity = (TextView)findViewById(R.id.severity);

        circle1 = (ImageView)findViewById(R.id.circle_1);
        circle2 = (ImageView)findViewById(R.id.circle_2);
        circle3 = (ImageView)findViewById(R.id.circle_3);
        circle4 = (ImageView)findViewById(R.id.circle_4);

        margin1 = (FrameLayout)findViewById(R.id.margin_1);
        margin2 = (FrameLayout)findViewById(R.id.margin_2);
        margin3 = (FrameLayout)findViewById(R.id.margin_3);

        ownerPic = (ImageView)findViewById(R.id.owner_pic);
        ownerName = (TextView)findViewById(R.id.owner_text);
        chatLayout = (RelativeLayout)findViewById(R.id.chatLayout);

        container = (LinearLayout)findViewById(R.id.container);
        LayoutInflater inflater = getLayoutInflater();
        // The panels are inflated with no parent and stay detached until a show*UI method adds one
        // of them to container.
        reportedLayout = inflater.inflate(R.layout.request_description_layout,null);
        scheduledLayout = inflater.inflate(R.layout.scheduled_layout_renter,null);
        progressLayout = inflater.inflate(R.layout.inprogress_layout_renter,null);
        fixedLayout = inflater.inflate(R.layout.fixed_layout_renter,null);

        showUI();
    }

    private void showUI(){
        String url;
        // When opened from a notification, the notification id is added as a query parameter;
        // otherwise only the request id is in the path.
        if(fromNotification){
            url = "https://app-backend.example/app/get-maintenance-details/"+ maintenanceId +"/?notification=" + notificationId;
        }
        else{
            url = "https://app-backend.example/app/get-maintenance-details/"+ maintenanceId;
        }

        // The request is built inside the token callback, so it is queued only after RefreshToken
        // hands over a bearer token.
        RefreshToken refreshToken = new RefreshToken(getApplicationContext());
        refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                JsonObjectRequest detailsRequest = new JsonObjectRequest(url,null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Gson gson = new GsonBuilder().create();
                                // The whole response is mapped onto MaintenanceRequest first; the
                                // nested description, owner and address are then filled in by hand
                                // below.
                                maintenanceRequest = gson.fromJson(response.toString(),MaintenanceRequest.class);
                                try {
                                    // description_data is read as text and parsed again before
                                    // Gson maps it into MaintenanceDescription. updateRequest
                                    // sends it back the same way, as a JSON string.
                                    JSONObject desc = new JSONObject(response.getString("description_data"));
                                    MaintenanceDescription maintenanceDescription = gson.fromJson(desc.toString(),MaintenanceDescription.class);
                                    maintenanceRequest.setMaintenanceDescription(maintenanceDescription);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // This is a separate try block, so a missing description_data does
                                // not stop the owner and address from being read. A missing key
                                // here skips only the setters after the failing lookup.
                                try{
                                    JSONObject property_renter = response.getJSONObject("property_renter");
                                    JSONObject property = property_renter.getJSONObject("property");

                                    String street = property.getString("street");
                                    String city = property.getString("city");
                                    String state = property.getString("state");
                                    String zip = property.getString("zip");

                                    // The owner's id, first name and picture come from
                                    // property_renter.property.owner.user. The id is later used as
                                    // the chat partner and in the conversation key.
                                    JSONObject owner = property.getJSONObject("owner");
                                    JSONObject user = owner.getJSONObject("user");
                                    int userID = user.getInt("id");
                                    String userName = user.getString("first_name");
                                    String userImage = user.getString("profile_pic");
                                    maintenanceRequest.setUserId(userID);
                                    maintenanceRequest.setUserName(userName);
                                    maintenanceRequest.setUserImage(userImage);
                                    maintenanceRequest.setStreet(street);
                                    maintenanceRequest.setCity(city);
                                    maintenanceRequest.setPropertyState(state);
                                    maintenanceRequest.setZip(zip);
                                }
                                catch (JSONException e){
                                    e.printStackTrace();
                                }

                                // loadViews runs even if either block above failed, so some fields
                                // of the request may be left unset.
                                loadViews();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only a log line is written; the screen stays unfilled and
                        // nothing is retried beyond the retry policy set below.
                        Log.d(getLocalClassName(), "Error in fetching properties");
                    }
                }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The bearer token from RefreshToken is sent with each attempt.
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                // The socket timeout starts at 15000 ms, with Volley's default retry count and a
                // backoff multiplier of 1.0.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);
                detailsRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(detailsRequest);

            }
        });
        // The task runs on the thread pool executor, so it is not queued behind other AsyncTasks
        // on the default serial executor.
        refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void loadViews(){
        // The photo pager is shown only when there is at least one reported image; otherwise it
        // keeps its visibility from the layout.
        if(maintenanceRequest.getReportedImages() != null && maintenanceRequest.getReportedImages().size() > 0){
            imagesViewPagerAdapter = new ImagesViewPagerAdapter(this,maintenanceRequest.getReportedImages());
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(imagesViewPagerAdapter);
        }

        // The owner picture is cropped to a circle, and sample_pic is shown if loading fails.
        Glide.with(this)
                .load(maintenanceRequest.getUserImage())
                .error(R.drawable.sample_pic)
                .transform(new CircleTransform(this))
                .into(ownerPic);

        subject.setText(maintenanceRequest.getSubject());
        reportedDate.setText("Reported on " + AppUtils.changeFormat(maintenanceRequest.getReportedDate()));
        description.setText(maintenanceRequest.getDescription());
        ownerName.setText(maintenanceRequest.getUserName());

        // state is the severity: 0 gives Low on grey, 1 gives Moderate on orange and 2 gives
        // Critical on red. Any other value leaves the severity view as laid out.
        int state = maintenanceRequest.getState();
        if(state == 0){
            severity.setText("Low");
            severity.setBackgroundResource(R.drawable.round_corner_dark_gray);
        }
        else if(state == 2){
            severity.setText("Critical");
            severity.setBackgroundResource(R.drawable.round_corner_red);

        }
        else if(state == 1){
            severity.setText("Moderate");
            severity.setBackgroundResource(R.drawable.round_corner_orange);
        }

        // The step whose index equals status gets present_status, earlier steps get completed and
        // later steps pending, and the connectors before the current step turn green. For status
        // 2: circles 1 and 2 are completed, circle 3 is current, circle 4 is pending, margins 1
        // and 2 are green and margin 3 is grey. Status 4 marks all four steps completed and shows
        // the fixed note; any other value leaves the tracker untouched.
        int status = maintenanceRequest.getStatus();
        if(status == 0){
            circle1.setImageResource(R.drawable.present_status);
            circle2.setImageResource(R.drawable.pending);
            circle3.setImageResource(R.drawable.pending);
            circle4.setImageResource(R.drawable.pending);
            margin1.setBackgroundResource(R.color.lightgrey_frame);
            margin2.setBackgroundResource(R.color.lightgrey_frame);
            margin3.setBackgroundResource(R.color.lightgrey_frame);
        }
        else if(status == 1){
            circle1.setImageResource(R.drawable.completed);
            circle2.setImageResource(R.drawable.present_status);
            circle3.setImageResource(R.drawable.pending);
            circle4.setImageResource(R.drawable.pending);
            margin1.setBackgroundResource(R.color.light_green);
            margin2.setBackgroundResource(R.color.lightgrey_frame);
            margin3.setBackgroundResource(R.color.lightgrey_frame);
        }
        else if(status == 2){
            circle1.setImageResource(R.drawable.completed);
            circle2.setImageResource(R.drawable.completed);
            circle3.setImageResource(R.drawable.present_status);
            circle4.setImageResource(R.drawable.pending);
            margin1.setBackgroundResource(R.color.light_green);
            margin2.setBackgroundResource(R.color.light_green);
            margin3.setBackgroundResource(R.color.lightgrey_frame);
        }
        else if(status == 3){
            circle1.setImageResource(R.drawable.completed);
            circle2.setImageResource(R.drawable.completed);
            circle3.setImageResource(R.drawable.completed);
            circle4.setImageResource(R.drawable.present_status);
            margin1.setBackgroundResource(R.color.light_green);
            margin2.setBackgroundResource(R.color.light_green);
            margin3.setBackgroundResource(R.color.light_green);
        }
        else if(status == 4){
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
        // The chat click listener is attached only once the data has loaded, because
        // buildConversation reads maintenanceRequest.
        loadChat();
        showDescriptionUI();

    }

    /**
     * Opens the panel for the current status with prevState -1, which removeView ignores because
     * nothing is attached yet. Status 4, or any value outside 0 to 3, adds no panel.
     */
    private void showDescriptionUI(){
        int status = maintenanceRequest.getStatus();
        if(status == 0){
            showReportedUI(-1);
        }
        else if(status == 1){
            showSceduledUI(-1);
        }
        else if(status == 2){
            showProgressUI(-1);
        }
        else if(status == 3){
            showFixedUI(-1);
        }

    }

    /**
     * On the scheduled panel the renter cannot edit: the edit link and calendar are always hidden.
     * Only circles 1 and 2 and margin1 are set here; the other tracker parts keep what loadViews
     * or an earlier panel set.
     */
    private void showSceduledUI(int prevState){
        removeView(prevState);
        container.addView(scheduledLayout);
        margin1.setBackgroundResource(R.color.light_green);
        circle1.setImageResource(R.drawable.completed);
        circle2.setImageResource(R.drawable.present_status);
        final Button next = (Button)scheduledLayout.findViewById(R.id.next);
        TextView previous = (TextView) scheduledLayout.findViewById(R.id.previous);
        TextView expectedDate = (TextView) scheduledLayout.findViewById(R.id.expected_date);
        TextView scheduledDescView = (TextView) scheduledLayout.findViewById(R.id.scheduled_description);
        ImageView calender = (ImageView) scheduledLayout.findViewById(R.id.calender);

        // The expected date is shown only when it is non-empty; otherwise the layout's text stays.
        if(maintenanceRequest.getExpectedDate() != null && !maintenanceRequest.getExpectedDate().isEmpty()){
            expectedDate.setText(AppUtils.changeFormat(maintenanceRequest.getExpectedDate()));
        }

        scheduledDescView.setText(maintenanceRequest.getScheduledDescription());

        TextView edit = (TextView) scheduledLayout.findViewById(R.id.edit);
        edit.setVisibility(View.GONE);

        calender.setVisibility(View.GONE);
        // Next appears only when the request has moved past scheduled (status above 1), so the
        // renter can step forward only to steps that have already happened.
        if(maintenanceRequest.getStatus() > 1){
            next.setVisibility(View.VISIBLE);
        }
        else{
            next.setVisibility(View.GONE);
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing 1 tells the in-progress panel to detach this scheduled panel first.
                showProgressUI(1);
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous always returns to the reported panel and detaches this one.
                showReportedUI(1);
            }
        });
    }

    /**
     * Opens the edit screen for the given step with request code 12, usertype 0 and the whole
     * request as an extra. onActivityResult reads that extra back as a Serializable.
     */
    private void startEditActivity(int status){
        Intent intent = new Intent(this,EditDescriptionActivity.class);
        intent.putExtra("status",status);
        intent.putExtra("usertype",0);
        intent.putExtra("request",maintenanceRequest);
        startActivityForResult(intent,12);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the edited request replaces the field, and the returned status (0 if
        // absent) picks the panel to redraw. The same status is passed as prevState, so that panel
        // is removed and added again with fresh data. Editing from the in-progress panel, for
        // example, returns 2, so progressLayout is detached and reattached.
        if(requestCode == 12){
            if(resultCode == Activity.RESULT_OK){
                maintenanceRequest = (MaintenanceRequest) data.getSerializableExtra("request");
                int status = data.getIntExtra("status",0);
                if(status == 0){
                    showReportedUI(status);
                }
                else if(status == 1){
                    showSceduledUI(status);
                }
                else if(status == 2){
                    showProgressUI(status);
                }
                else if(status == 3){
                    showFixedUI(status);
                }
            }
        }
    }


    /**
     * The edit link works only while the request is still at status 0; at any later status it is
     * hidden.
     */
    private void showReportedUI(int prevState){
        removeView(prevState);
        container.addView(reportedLayout);
        final Button next = (Button)reportedLayout.findViewById(R.id.next);
        TextView reportedDescView = (TextView)reportedLayout.findViewById(R.id.report_description);
        RelativeLayout relativeLayout = (RelativeLayout)reportedLayout.findViewById(R.id.report_media_extra);
        RecyclerView imageList = (RecyclerView) reportedLayout.findViewById(R.id.horizontal_gallery);
        TextView edit = (TextView)reportedLayout.findViewById(R.id.edit);
        if(maintenanceRequest.getStatus() == 0){
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEditActivity(0);
                }
            });
        }
        else{
            edit.setVisibility(View.GONE);
        }
        RequestImagesHorizontalAdapter adapter = new RequestImagesHorizontalAdapter(this,maintenanceRequest.getReportedImages());
        // At status 0 there is no later step yet, so Next is hidden. Otherwise Next leads to the
        // scheduled panel with prevState 0.
        if(maintenanceRequest.getStatus() == 0){
            next.setVisibility(View.GONE);
        }
        else{
            next.setVisibility(View.VISIBLE);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSceduledUI(0);
                }
            });
        }
        reportedDescView.setText(maintenanceRequest.getReportedDescription());
        // The horizontal gallery and its frame are shown only when there are reported images.
        if(maintenanceRequest.getReportedImages() != null && maintenanceRequest.getReportedImages().size() > 0){
            relativeLayout.setVisibility(View.VISIBLE);
            imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            imageList.setAdapter(adapter);
            if(maintenanceRequest.getReportedImages().size() > 4){
            }
        }

    }

    /**
     * Marks steps 1 and 2 completed and step 3 current. Previous returns to scheduled, and Next,
     * when visible, leads to fixed; each passes 2 so this panel is detached.
     */
    private void showProgressUI(int prevState){

        removeView(prevState);
        container.addView(progressLayout);

        margin1.setBackgroundResource(R.color.light_green);
        margin2.setBackgroundResource(R.color.light_green);
        circle1.setImageResource(R.drawable.completed);
        circle2.setImageResource(R.drawable.completed);
        circle3.setImageResource(R.drawable.present_status);
        final Button next = (Button)progressLayout.findViewById(R.id.next);
        final TextView previous = (TextView) progressLayout.findViewById(R.id.previous);
        TextView progressDescView = (TextView)progressLayout.findViewById(R.id.progress_description);
        TextView edit = (TextView)progressLayout.findViewById(R.id.edit);
        RelativeLayout relativeLayout = (RelativeLayout)progressLayout.findViewById(R.id.progress_media_extra);
        RecyclerView imageList = (RecyclerView) progressLayout.findViewById(R.id.horizontal_gallery);
        // Editing the in-progress notes is allowed only while the request is at status 2.
        if(maintenanceRequest.getStatus() == 2){
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEditActivity(2);
                }
            });
        }
        else{
            edit.setVisibility(View.GONE);
        }
        RequestImagesHorizontalAdapter adapter = new RequestImagesHorizontalAdapter(this,maintenanceRequest.getInProgressImages());
        progressDescView.setText(maintenanceRequest.getInProgressDescription());
        // Next is shown only once the request has reached the fixed step.
        if(maintenanceRequest.getStatus() > 2){
            next.setVisibility(View.VISIBLE);
        }
        else{
            next.setVisibility(View.GONE);

        }
        // The listener is attached in every case but can only be tapped when the button is
        // visible.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFixedUI(2);
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSceduledUI(2);
            }
        });

        // The gallery of in-progress images is shown only when at least one image exists.
        if(maintenanceRequest.getInProgressImages() != null && maintenanceRequest.getInProgressImages().size() > 0){
            relativeLayout.setVisibility(View.VISIBLE);
            imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            imageList.setAdapter(adapter);
            if(maintenanceRequest.getInProgressImages().size() > 4){
            }
        }

    }

    /**
     * Shows the closed date and lets the renter pick a date and confirm the fix. The calendar
     * picker and edit link are active only at status 3; at any other status edit and Next are
     * hidden. Previous always goes back to the in-progress panel.
     */
    private void showFixedUI(int prevState){

        removeView(prevState);
        container.addView(fixedLayout);

        margin1.setBackgroundResource(R.color.light_green);
        margin2.setBackgroundResource(R.color.light_green);
        margin3.setBackgroundResource(R.color.light_green);
        circle1.setImageResource(R.drawable.completed);
        circle2.setImageResource(R.drawable.completed);
        circle3.setImageResource(R.drawable.completed);
        circle4.setImageResource(R.drawable.present_status);
        Button next = (Button)fixedLayout.findViewById(R.id.next);
        TextView previous = (TextView)fixedLayout.findViewById(R.id.previous);
        TextView fixedDescView = (TextView)fixedLayout.findViewById(R.id.fixed_description);
        TextView edit = (TextView)fixedLayout.findViewById(R.id.edit);
        ImageView calender = (ImageView)fixedLayout.findViewById(R.id.calender);
        final TextView fixedDate = (TextView)fixedLayout.findViewById(R.id.fixed_date);
        if(maintenanceRequest.getClosedDate() != null && !maintenanceRequest.getClosedDate().isEmpty()){
            fixedDate.setText(AppUtils.changeFormat(maintenanceRequest.getClosedDate()));
        }
        // The picker opens on today's date.
        Calendar newCalendar = Calendar.getInstance();
        final DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar expects, so it is passed straight
                // through. Hour and minute are set to 0, while fields not named here, such as
                // seconds, keep their values from getInstance.
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0);
                Date date = calendar.getTime();

                // The pattern quotes Z, so the letter Z is appended as text while the time itself
                // is formatted in the device's default time zone.
                DateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                // Only the local copy changes here; the server receives the date when Next
                // confirms it.
                maintenanceRequest.setClosedDate(ft.format(date));
                fixedDate.setText(AppUtils.changeFormat(maintenanceRequest.getClosedDate()));

            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Dates before the current moment cannot be picked.
        pickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
        if(maintenanceRequest.getStatus() == 3){
            calender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.show();
                }
            });
        }

        if(maintenanceRequest.getStatus() == 3){
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEditActivity(3);
                }
            });
        }
        else{
            edit.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty closed date makes the tap do nothing, with no message. Status is set to
                // 4 before updateRequest serializes the request, so the body carries the new
                // status.
                if(isValidDate(maintenanceRequest.getClosedDate())){
                    maintenanceRequest.setStatus(4);
                    updateRequest();
                }
            }
        });
        previous.setVisibility(View.VISIBLE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressUI(3);
            }
        });


        fixedDescView.setText(maintenanceRequest.getFixedDescription());

    }

    /**
     * Checks only presence, not format; any non-empty string passes.
     */
    private boolean isValidDate(String date){
        if(date != null && !date.isEmpty()){
            return true;
        }
        return false;
    }

    /**
     * prevState names the panel to detach: 0 reported, 1 scheduled, 2 in progress, 3 fixed. Any
     * other value, such as -1 on first display, removes nothing, and any exception is swallowed.
     */
    private void removeView(int prevState){
        try{
            if(prevState == 0){
                container.removeView(reportedLayout);
            }
            else if(prevState == 1){
                container.removeView(scheduledLayout);
            }
            else if(prevState == 2){
                container.removeView(progressLayout);
            }
            else if(prevState == 3){
                container.removeView(fixedLayout);
            }
        }
        catch (Exception e){
            //do nothing
        }
    }

    private void loadChat(){
        // Each tap builds a fresh conversation from the current request and creates it in the
        // background.
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BeltabexConversationCreateTask.ConversationCreateListener conversationCreateListener = new BeltabexConversationCreateTask.ConversationCreateListener() {
                    @Override
                    public void onSuccess(Integer conversationId, Context context) {
                        // On success the conversation screen opens with the owner's id as a
                        // string, the new conversation id and userType 2. Failure only prints the
                        // stack trace.
                        Intent intent = new Intent(context,ConversationActivity.class);
                        intent.putExtra("takeOrder",true);
                        intent.putExtra("userId",String.valueOf(maintenanceRequest.getUserId()));
                        intent.putExtra("contextBasedChat",true);
                        intent.putExtra("CONVERSATION_ID",conversationId);
                        intent.putExtra("contractButton", false);
                        intent.putExtra("userType",2);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(Exception e, Context context) {
                        e.printStackTrace();
                    }
                };

                Conversation conversation = buildConversation();
                BeltabexConversationCreateTask beltabexConversationCreateTask =
                        new BeltabexConversationCreateTask(RenterMaintainanceDetailsActivity.this, conversationCreateListener, conversation);
                beltabexConversationCreateTask.execute((Void) null);
            }
        });
    }

    /**
     * Posts the whole request as JSON to the edit endpoint, with the description embedded as a
     * string and edited_by set to 0. The progress dialog is shown first and dismissed in both
     * callbacks.
     */
    private void updateRequest(){
        showDialogue("Updating...");
        String url = "https://app-backend.example/app/edit-maintenance/";
        Gson gson = new Gson();
        // The request is serialized before the token fetch, so local changes made after this point
        // are not sent.
        final String jstr = gson.toJson(maintenanceRequest);
        String desStr = gson.toJson(maintenanceRequest.getMaintenanceDescription());
        try {
            final JSONObject jsonObject = new JSONObject(jstr);
            jsonObject.put("description_data",desStr);
            jsonObject.put("edited_by",0);

            RefreshToken refreshToken = new RefreshToken(this);
            refreshToken.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(final String token) {
                    JsonObjectRequest editRequest = new JsonObjectRequest(url, jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    dismissDialogue();
                                    // The fixed panel is redrawn with prevState 3, which detaches
                                    // the current fixed panel first. Status is now 4, so edit and
                                    // Next are hidden.
                                    showFixedUI(3);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissDialogue();
                            Toast.makeText(RenterMaintainanceDetailsActivity.this,"Something went wrong!please try again later",Toast.LENGTH_SHORT).show();
                        }
                    }){
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Authorization", "Bearer " + token);
                            return headers;
                        }
                    };
                    int socketTimeout = 15000;
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);
                    editRequest.setRetryPolicy(policy);
                    VolleySingleton.getInstance(RenterMaintainanceDetailsActivity.this).addToRequestQueue(editRequest);

                }
            });
            refreshToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A single dialog is created lazily and reused. It cannot be cancelled by back or by an
     * outside touch, so it stays until the update callback dismisses it. It is shown only if not
     * already showing, so repeated calls just change the message.
     */
    private void showDialogue(String message){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    public void dismissDialogue(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the context card for the chat: a fixed title, the subject as subtitle, the first
     * reported image as link, the street under key1 and city, state and zip under key3. Key2 is
     * left unset.
     */
    private Conversation buildConversation() {
        final String TOPIC_TITLE = "Maintenance Request";
        TopicDetail topic = new TopicDetail();
        topic.setTitle(TOPIC_TITLE);
        topic.setSubtitle(maintenanceRequest.getSubject());
        if(maintenanceRequest.getReportedImages() != null && maintenanceRequest.getReportedImages().size() > 0){
            topic.setLink(maintenanceRequest.getReportedImages().get(0));
        }

        // For city C, state S and zip Z this gives "C S, Z".
        String cityAndState = maintenanceRequest.getCity() + " " + maintenanceRequest.getPropertyState() + ", " + maintenanceRequest.getZip();
        topic.setKey1("Street");
        topic.setValue1(maintenanceRequest.getStreet());
        topic.setKey3("City and State");
        topic.setValue3(cityAndState);

        Conversation conversation = new Conversation();
        // The topic id joins "M", the request id and the owner id with no separator; request 12
        // and owner 7 give "M127". The same request and owner always give the same topic id.
        String key = "M"+maintenanceRequest.getId() + maintenanceRequest.getUserId();
        conversation.setTopicId(key);
        conversation.setUserId(String.valueOf(maintenanceRequest.getUserId()));
        conversation.setTopicDetail(topic.getJson());
        return conversation;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

}

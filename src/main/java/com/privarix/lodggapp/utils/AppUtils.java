/*
 * Collects static helpers shared by the renter and owner screens: progress and alert dialogs, text
 * checks, ordinal date text, money text, drawer badges and menu fonts, drawer navigation with
 * logout, and several backend calls. Most backend calls follow one pattern. A RefreshToken task
 * runs on the thread pool, and its handler receives a token. The handler then builds a Volley
 * JsonObjectRequest that sends the token as a Bearer header, gives it a 15 second retry policy and
 * adds it to the VolleySingleton queue. Results arrive through Volley listeners that update views,
 * start activities or show toasts, and none of the backend methods returns a result to its caller.
 * Logout in selectDrawerItem and finishActivity work together through the
 * "com.package.ACTION_LOGOUT" broadcast.
 */
package com.privarix.lodggapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.models.UploadItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RefreshToken;
import com.privarix.lodggapp.RenterSearchResultsActivity;
import com.privarix.lodggapp.ViewUtils;
import com.privarix.lodggapp.VolleySingleton;
import com.privarix.lodggapp.base.activites.ChooseOwnerRenterActivity;
import com.privarix.lodggapp.models.Card;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.renter.activities.CreditCardsDisplayActivity;
import com.privarix.lodggapp.renter.activities.ProfileActivity;
import com.privarix.lodggapp.renter.activities.ProfileHomeActivity;
import com.privarix.lodggapp.renter.activities.RenterContractsHomeActivity;
import com.privarix.lodggapp.renter.activities.RenterMaintainanceListActivity;
import com.privarix.lodggapp.renter.activities.RenterMatchesActivity;
import com.privarix.lodggapp.renter.activities.RenterNotificationsActivity;
import com.privarix.lodggapp.widgets.CircleTransform;

import io.intercom.android.sdk.Intercom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utils class that contains different util functions for the application
 */
public class AppUtils {

    /**
     * function show dialogue with a customized message
     * @param message message to be displayed when dialogue opens
     * @param context context of the activity
     */
    public static void showDialogue(String message, Context context, ProgressDialog progressDialog) {
        // A null argument makes a fresh dialog that exists only inside this call, so pass a dialog
        // you hold if you want to close it later with dismissDialogue.
        if(progressDialog==null) progressDialog =new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // With both cancel options off, the dialog stays up until dismissDialogue or dismiss is
        // called, and the back key does not close it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Checking isShowing lets a caller reuse a dialog that is already up just to change its
        // message, without calling show a second time.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Check whether a text input field is valid
     * @param editText edit text input field
     * @return true of false depending on field's validation
     */
    public static boolean isValidText(EditText editText) {
        // Only an empty text fails, so a field holding nothing but spaces still counts as valid.
        return !editText.getText().toString().isEmpty();
    }

    /**
     * Check whether a string is valid
     * @param text string to be compared
     * @return true of false depending on field's validation
     */
    public static boolean isValidString(String text) {
        // null and "" give false, while whitespace such as " " gives true.
        return (text != null && !text.isEmpty());
    }

    /**
     * Check whether a text input field is valid
     * @param editText text input field
     * @return true of false depending on field's validation
     */
    public static boolean isValidText(TextInputLayout editText) {
        // Applies the same rule as the EditText overload to the field held inside the layout.
        return !editText.getEditText().getText().toString().isEmpty();
    }

    /**
     *  Dismiss the progress dialogue
     */
    public static void dismissDialogue(ProgressDialog progressDialog) {
        // With null, or with a dialog that is not showing, nothing happens.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Display a common dialogue
     * @param context context of the activity
     * @param customView custom view can be null
     * @param title title to be displayed
     */
    public static AlertDialog.Builder showDialog(Context context, View customView, String message, String title,
                                                 String pos_text,
                                                 DialogInterface.OnClickListener posClickListner,
                                                 DialogInterface.OnClickListener negClickListner,
                                                 String neg_Text,String neutral_Text,
                                                 DialogInterface.OnClickListener neutralClickListner){
        // Uses the app's MyAlertDialogStyle theme and applies every argument as given, so a null
        // customView leaves only the message in the body.
        AlertDialog.Builder alert = new AlertDialog.Builder(context,
                R.style.MyAlertDialogStyle);
        alert.setTitle(title);
        alert.setView(customView);
        alert.setMessage(message);
        // The alert dialog leaves out any button whose text is null or empty, and the logout
        // prompt relies on this to drop its neutral button.
        alert.setNegativeButton(neg_Text, negClickListner);
        alert.setPositiveButton(pos_text, posClickListner);
        alert.setNeutralButton(neutral_Text,neutralClickListner);
        // Builder.show() creates and shows a new dialog on each call, so calling show() again on
        // the returned builder opens a second dialog.
        alert.show();
        return alert;
    }

    /**
     * Get support details of owner's from backend for navigation view
     * @param user_name_header name view display
     * @param user_face_header user image view display
     * @param apiMode API mode of the navigation view
     */
    public static void getOwnerHamDetails(final TextView user_name_header, final ImageView user_face_header,
                                          final int apiMode, @IdRes final int notificationsItemId,@IdRes final int pendingItemId,
                                          final NavigationView navigationView) {
        JSONObject body = new JSONObject();
        try {
            // put with a literal key and an int value does not throw here, so the catch only logs.
            body.put("type", apiMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token refresh runs first, and the request is built only inside its handler, once a
        // token is available.
        RefreshToken refreshTask = new RefreshToken(FacebookSdk.getApplicationContext(),true);
        refreshTask.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                String url = "https://rentals-backend.example/app/get-ham-data/";
                // With a non-null body and no method given, Volley sends this as a POST with
                // {"type": apiMode} as the JSON body.
                JsonObjectRequest hamDataRequest = new JsonObjectRequest(url, body, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {
                            // All four keys are read before any view changes. A missing or
                            // mistyped key throws and leaves the header, both counters and the
                            // saved details untouched.
                            String pic = urlResponse.getString("image");
                            String name = urlResponse.getString("name");
                            int notifi_count = urlResponse.getInt("notification_count");
                            int pending_count = urlResponse.getInt("pending_count");
                            // Counters follow setMenuCounter: 0 hides the badge, and a positive
                            // count shows it as text.
                            AppUtils.setMenuCounter(notificationsItemId,notifi_count,navigationView);
                            AppUtils.setMenuCounter(pendingItemId,pending_count,navigationView);
                            // Falls back to user_icon when the image fails to load, crops the
                            // picture to a circle and caches the transformed result on disk.
                            Glide.with(FacebookSdk.getApplicationContext()).load(pic).error(R.drawable.user_icon)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT).transform(new CircleTransform(FacebookSdk.getApplicationContext())).crossFade().into(user_face_header);
                            user_name_header.setText(name);
                            // Stores the fetched name and image URL through ViewUtils after the
                            // views have been updated.
                            ViewUtils.saveUserDetails(FacebookSdk.getApplicationContext(),name,pic);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only logs, and the header keeps whatever it showed
                        // before.
                        Log.d("Class", "Error in fetching properties");
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Headers are built when Volley sends the request, using the token the
                        // handler captured.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("Authorization", "Bearer " + token);
                        return params;
                    }
                };
                // DefaultRetryPolicy with 15000 ms, one retry and multiplier 1 raises the retry's
                // timeout by 15000 × 1 to 30000 ms. A server that never answers therefore reaches
                // the error listener after about 45 seconds.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        1,
                        1f);
                hamDataRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(hamDataRequest);
            }
        });
        // THREAD_POOL_EXECUTOR lets the token refresh run beside other AsyncTasks instead of
        // waiting on AsyncTask's serial default executor.
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Get support details of renter's from backend for navigation view
     * @param user_name_header name view display
     * @param user_face_header user image view display
     * @param apiMode API mode of the navigation view
     */
    public static void getRenterHamDetails(final TextView user_name_header, final ImageView user_face_header,
                                           final int apiMode, @IdRes final int notificationsItemId,@IdRes final int matchesItemId,
                                           final NavigationView navigationView) {
        // Follows the same flow as getOwnerHamDetails, but reads matches_count instead of
        // pending_count and puts that count on the matches menu item.
        JSONObject body = new JSONObject();
        try {
            body.put("type", apiMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RefreshToken refreshTask = new RefreshToken(FacebookSdk.getApplicationContext(),true);
        refreshTask.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                String url = "https://rentals-backend.example/app/get-ham-data/";
                // With a non-null body and no method argument, Volley sends this as a POST whose
                // JSON body is {"type": apiMode}.
                JsonObjectRequest hamDataRequest = new JsonObjectRequest(url, body, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {
                        try {
                            String pic = urlResponse.getString("image");
                            String name = urlResponse.getString("name");
                            int notifi_count = urlResponse.getInt("notification_count");
                            // matches_count must be present along with the other three keys, or
                            // the throw comes before any view is set.
                            int matches_count = urlResponse.getInt("matches_count");
                            AppUtils.setMenuCounter(notificationsItemId,notifi_count,navigationView);
                            AppUtils.setMenuCounter(matchesItemId,matches_count,navigationView);
                            Glide.with(FacebookSdk.getApplicationContext()).load(pic).error(R.drawable.user_icon)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT).transform(new CircleTransform(FacebookSdk.getApplicationContext())).crossFade().into(user_face_header);
                            user_name_header.setText(name);
                            ViewUtils.saveUserDetails(FacebookSdk.getApplicationContext(),name,pic);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure only logs, and the header and counters stay as they were.
                        Log.d("Class", "Error in fetching properties");
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("Authorization", "Bearer " + token);
                        return params;
                    }
                };
                // Uses the same 15 s timeout and single retry as the owner call, about 45 seconds
                // in all.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        1,
                        1f);

                hamDataRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(hamDataRequest);
            }
        });
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * function to calculate the day of the month suffix required for displaying day and date
     * @param n day number
     * @return th, st, nd or rd
     */
    private static String getDayOfMonthSuffix(final int n) {
        // Guava's Preconditions throws IllegalArgumentException for any n outside 1..31. Callers
        // here pass the day of a parsed or current date, which stays in that range.
        Preconditions.checkArgument(n >= 1 && n <= 31, "illegal day of month: " + n);
        // 11, 12 and 13 are checked before the last digit because they would otherwise get st, nd
        // and rd. So 11 gives "th", while 21 gives "st".
        if (n >= 11 && n <= 13) {
            return "th";
        }
        // The last digit decides every other case: 1, 21 and 31 give st, 2 and 22 give nd, 3 and
        // 23 give rd, and the rest give th.
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Change format of the string passed
     * @param dateToBeChanged date to be changed
     * @return a converted format
     */
    public static String changeFormat(String dateToBeChanged) {
        // Returns "" for null input and for text that does not match, because the ParseException
        // is caught and ignored.
        String dateInString = "";
        if (dateToBeChanged != null) {
            try {

                // Expects the seconds to be followed directly by a literal Z, with no
                // milliseconds, so a value containing .SSS fails at the dot and yields "". No zone
                // is set, so the text is read as device-local time and formatted back in the same
                // zone, which keeps the printed day equal to the day in the text.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                // Output formatters use the default locale, so the month name follows the device
                // language while parsing stays English.
                SimpleDateFormat month_date = new SimpleDateFormat("MMMM yyyy");
                Date date = formatter.parse(dateToBeChanged);
                String month_name = month_date.format(date);
                SimpleDateFormat day = new SimpleDateFormat("d");
                String dayOfMonth = day.format(date);
                // Example: day text "22" parses to 22, the suffix is "nd", and the result is
                // "22nd" followed by a space, the month name and the year.
                int dayNumber = Integer.parseInt(dayOfMonth);
                String suffix = AppUtils.getDayOfMonthSuffix(dayNumber);
                // dateInString is still "" at this point, so the result starts with the day
                // number.
                String dateString = dateInString + dayOfMonth + suffix;
                dateInString = dateString + " " + month_name;
            } catch (ParseException e) {

            }
        }
        return dateInString;
    }

    /**
     * Change date format of string to a particular format
     * @param dateToBeChanged date to be changed
     * @return converted format as dd st Month_name yyyy
     */
    public static String dateChangeFormat(String dateToBeChanged) {
        // Produces the same output shape as changeFormat and differs only in the input it accepts.
        String dateInString = "";
        if (dateToBeChanged != null) {
            try {

                // Requires milliseconds between the seconds and the literal Z, so a timestamp
                // without them fails and "" is returned.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                SimpleDateFormat month_date = new SimpleDateFormat("MMMM yyyy");
                Date date = formatter.parse(dateToBeChanged);
                String month_name = month_date.format(date);
                SimpleDateFormat day = new SimpleDateFormat("d");
                String dayOfMonth = day.format(date);
                int dayNumber = Integer.parseInt(dayOfMonth);
                String suffix = AppUtils.getDayOfMonthSuffix(dayNumber);
                String dateString = dateInString + dayOfMonth + suffix;
                dateInString = dateString + " " + month_name;

            } catch (ParseException e) {

            }
        }
        return dateInString;
    }

    /**
     * Change date format of string to a particular format
     * @param dateToBeChanged date to be changed
     * @return converted format as dd st Month_name yyyy
     */
    public static String dateMonthChangeFormat(String dateToBeChanged) {
        String dateInString = "";
        if (dateToBeChanged != null) {
            try {

                // The text only needs to start with yyyy-MM-dd, because DateFormat.parse(String)
                // ignores characters after the match, so a full timestamp also parses here.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                SimpleDateFormat month_date = new SimpleDateFormat("MMMM yyyy");
                Date date = formatter.parse(dateToBeChanged);
                String month_name = month_date.format(date);
                SimpleDateFormat day = new SimpleDateFormat("d");
                String dayOfMonth = day.format(date);
                int dayNumber = Integer.parseInt(dayOfMonth);
                // Example: day 3 gives "3rd" followed by a space, the month name and the year.
                String suffix = AppUtils.getDayOfMonthSuffix(dayNumber);
                String dateString = dateInString + dayOfMonth + suffix;
                dateInString = dateString + " " + month_name;

            } catch (ParseException e) {

            }
        }
        return dateInString;
    }

    /**
     * Writes a money amount with its cents, as the contracts show and edit it: 1250.75 gives
     * "1250.75" and 1250.0 gives "1250".
     */
    public static String amountText(double amount) {
        // Locale.US keeps the dot as the decimal mark, which the replace depends on. Only an exact
        // ".00" is removed: 3.999 rounds to "4.00" and gives "4", while 12.5 stays "12.50".
        return String.format(Locale.US, "%.2f", amount).replace(".00", "");
    }

    /**
     * Format the current date to a particular format
     * @return converted format as dd st Month_name yyyy
     */
    public static String currentDateString() {
        // Month and year come from the current time formatted in the default locale. The day
        // number is read separately from a Calendar in the default zone.
        long date = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
        String dateString = sdf.format(date);
        String dateInString = "";

        Calendar now = Calendar.getInstance();
        int dayNumber = now.get(Calendar.DAY_OF_MONTH);
        // Example: on day 2 of a month this builds "2nd" followed by a space, the month name and
        // the year.
        String suffix = AppUtils.getDayOfMonthSuffix(dayNumber);
        String string = dateInString + dayNumber + suffix;
        dateInString = string + " " + dateString;

        return dateInString;
    }

    /**
     * Set counter decoration on a menu item
     *
     * @param itemId id of the menu item
     * @param count  number of elements
     * @param navigationView navigation view that holds the menu item
     */
    public static void setMenuCounter(@IdRes int itemId, int count,NavigationView navigationView) {
        // The menu item must have a TextView as its action view, because of this cast.
        TextView view = (TextView) navigationView.getMenu().findItem(itemId).getActionView();
        // A count of 0 hides the badge entirely.
        if(count== 0){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.selected_circular_background);
            // A negative count still shows the circular background, but with no text.
            view.setText(count > 0 ? String.valueOf(count) : null);
        }
    }

    /**
     * Fetch details of property from backend
     * @param mContext context of the calling activity
     */
    public static void getDetails(final Context mContext, final int propertyId, final int card_id) {
        // The property id is appended to the path and followed by a slash.
        String nextUrl = "https://rentals-backend.example/app/get-renter-property/" + propertyId + "/";
        // With a null body and no method given, Volley sends this as a GET. Unlike the other
        // requests in this class, it carries no Authorization header.
        JsonObjectRequest propertyRequest = new JsonObjectRequest(nextUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject urlResponse) {
                // Gson fills the Property from the whole response, and the owner's user fields are
                // then copied in by hand from owner.user.
                Gson gson = new GsonBuilder().create();
                final Property property = gson.fromJson(urlResponse.toString(), Property.class);
                // If owner, user or any of the four keys is missing, copying stops at that point
                // and the popup still opens with the fields set so far.
                try {
                    JSONObject owner = urlResponse.getJSONObject("owner");
                    JSONObject user = owner.getJSONObject("user");
                    int userID = user.getInt("id");
                    String userFirstName = user.getString("first_name");
                    String userLastName = user.getString("last_name");
                    String userImage = user.getString("profile_pic");
                    property.setUserId(userID);
                    property.setUserFirstName(userFirstName);
                    property.setUserLastName(userLastName);
                    property.setUserImage(userImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Volley delivers responses on the main thread, so the dialog can be built
                // directly here.
                showPopup(property,mContext,propertyId,card_id);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure only logs, and no popup appears.
                Log.d("Error", "Error in fetching properties");
            }
        });
        // A 15 s first attempt plus one retry at 30 s means about 45 s before the error listener
        // runs.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1f);
        propertyRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(mContext).addToRequestQueue(propertyRequest);
    }

    private static void showPopup(final Property property, final Context mContext, final int property_id, final int card_id) {
        // mContext must be an Activity, both for this cast and because the dialog needs an
        // activity window.
        final Dialog dialog = new Dialog((Activity) mContext);
        // requestWindowFeature has to come before setContentView, so the title bar is removed
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rent_pay_dialog);

        dialog.setCancelable(false);
        // On the platform Dialog, turning on cancel-on-touch-outside also makes a non-cancelable
        // dialog cancelable again. After these two lines the back key also closes the dialog.
        dialog.setCanceledOnTouchOutside(true);
        // Applies Roboto_regular.ttf to the views under dialog_layout.
        FontHelper.applyFont(mContext, dialog.findViewById(R.id.dialog_layout), "Roboto_regular.ttf");

        ImageView propertyImage = (ImageView) dialog.findViewById(R.id.property_image);
        TextView address = (TextView) dialog.findViewById(R.id.address);
        TextView extra = (TextView) dialog.findViewById(R.id.extra);
        ImageView ownerImage = (ImageView) dialog.findViewById(R.id.owner_pic);
        TextView name = (TextView) dialog.findViewById(R.id.owner_name);
        TextView accept = (TextView) dialog.findViewById(R.id.accept_text);
        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel_text);
        final TextView rent_amount = (TextView) dialog.findViewById(R.id.rent_text);
        // Accept sends the charge with the property and card ids and stays disabled until that
        // charge fails, so one tap charges once. The dialog stays open until cancel is tapped or
        // the user taps outside.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request starts, so a second tap cannot start
                // another charge while the first is pending.
                v.setEnabled(false);
                chargeCreditCard(mContext, property_id, card_id, v);
            }
        });
        // Shown as the city, a comma, the state, a space and the zip.
        address.setText(property.getCity() + ", "
                + property.getState() + " " + property.getZip());
        extra.setText(property.getStreet());
        // intValue drops the cents, so a rent of 1250.75 shows as "$ 1250".
        rent_amount.setText("$ " + String.valueOf(property.getRent().intValue()));
        // Show the first image of the property, skipping videos
        if (property.getMediaList() != null && !property.getMediaList().isEmpty())
            for (UploadItem item : property.getMediaList()) {
                // Only the first non-video item is loaded. If every item is a video, or the list
                // is null or empty, the image view keeps its layout content.
                if (!item.isVideo()) {
                    Glide.with(mContext).load(item.getUrl()).centerCrop().into(propertyImage);
                    break;
                }
            }
        // sample_pic is shown when the owner image fails to load.
        Glide.with(mContext).load(property.getUserImage()).transform(new CircleTransform(mContext)).error(R.drawable.sample_pic).into(ownerImage);
        name.setText(property.getUserFirstName()+" "+property.getUserLastName());
        dialog.show();

        // The listener is attached after show(), which still works because taps are handled later
        // on the same main thread.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Charges the given card for the property once a fresh token arrives. The charge is sent once:
     * on a timeout it is not resent, as the server may already have charged the card. A failed or
     * refused charge enables accept again.
     */
    private static void chargeCreditCard(final Context mContext, final int property_id, final int card_id, final View accept) {
        // Both ids go into the JSON body as strings, so ids 12 and 7 become
        // {"property_id":"12","card_id":"7"}.
        Map<String, String> map = new HashMap<>();
        map.put("property_id", String.valueOf(property_id));
        map.put("card_id", String.valueOf(card_id));
        // The token is fetched first, and the charge request is built only inside its handler.
        RefreshToken refreshTask = new RefreshToken(mContext, true);
        refreshTask.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                String url = "https://rentals-backend.example/app/renter-charge-card/";
                // Sent as an explicit POST, with the id map as the JSON body.
                final JsonObjectRequest chargeRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(map), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a true "message" gives feedback. A false value shows nothing
                            // but enables accept again, and a missing key is only logged.
                            boolean message = response.getBoolean("message");
                            if(message)
                                Toast.makeText(mContext,"Success!! Rent paid",Toast.LENGTH_SHORT).show();
                            else
                                accept.setEnabled(true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP failure enables accept again and shows a toast.
                        error.printStackTrace();
                        accept.setEnabled(true);
                        Toast.makeText(mContext,"Something went wrong!",Toast.LENGTH_SHORT).show();
                    }
                }) {
                    /**
                     * Passing some request headers
                     * */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Content type and Bearer token are sent the same way as in the other
                        // authorised calls.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }

                };
                // Zero retries means one 15000 ms attempt and then the error listener.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        0,
                        1f);
                chargeRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(mContext).addToRequestQueue(chargeRequest);
            }
        });
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     *  Starts activity depending on the item selected on the drawer layout
     * @param mContext context of the calling activity
     * @param menuItem menu item tapped
     */
    public static void selectDrawerItem(final Context mContext, MenuItem menuItem) {

        // Every listed item except home also finishes the current activity, so mContext must be an
        // Activity for those. Ids that are not listed do nothing.
        switch (menuItem.getItemId()) {
            // Home starts the search results screen without finishing the current one.
            case R.id.nav_home_fragment: {
                Intent intent = new Intent(mContext, RenterSearchResultsActivity.class);
                mContext.startActivity(intent);
                break;
            }
            case R.id.nav_notifications_fragment: {
                Intent intent = new Intent(mContext, RenterNotificationsActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                break;
            }
            case R.id.nav_messages_fragment: {
                // The chat screen opens with contextBasedChat and fromMenu set to true and
                // userType set to 2.
                Intent intent = new Intent(mContext, ConversationActivity.class);
                intent.putExtra("contextBasedChat", true);
                intent.putExtra("userType",2);
                intent.putExtra("fromMenu",true);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                break;
            }
            case R.id.nav_finance_fragment: {
                Intent intent = new Intent(mContext, CreditCardsDisplayActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                break;
            }

            case R.id.nav_maintenance_fragment: {

                Intent intent = new Intent(mContext, RenterMaintainanceListActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                break;
            }

            case R.id.nav_settings_fragment: {
                Intent intent = new Intent(mContext, ProfileHomeActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                break;
            }

            case R.id.nav_add_property_fragment: {
                Intent intent = new Intent(mContext, MapActivity.class);
                intent.putExtra("fromRenter",true);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                break;
            }

            case R.id.nav_renter_matches_fragment: {
                Intent intent = new Intent(mContext, RenterMatchesActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                break;
            }

            case R.id.nav_contracts_fragment: {
                Intent intent = new Intent(mContext, RenterContractsHomeActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                break;
            }

            case R.id.nav_favourites_fragment: {
                // Reuses the search results screen, flagged with fromFavourite.
                Intent intent = new Intent(mContext, RenterSearchResultsActivity.class);
                intent.putExtra("fromFavourite",true);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                break;
            }

            case R.id.nav_logout_fragment: {
                // Asks for confirmation first. The title is "", and the neutral text is "" with a
                // null listener, so only the logout and cancel buttons appear.
                AppUtils.showDialog(mContext, null, mContext.getString(R.string.want_to_logout),
                        "", mContext.getString(R.string.logout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(FacebookSdk.getApplicationContext(), "Logged out successfully", Toast.LENGTH_SHORT).show();
                                // The next screen's intent is built with the application context
                                // and carries FLAG_ACTIVITY_NEW_TASK together with CLEAR_TOP.
                                Intent intent = new Intent(FacebookSdk.getApplicationContext(), ChooseOwnerRenterActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                SharedPreferences userPreferences = mContext.getSharedPreferences("USER_PREFS",Context.MODE_PRIVATE);
                                // Logs the user out of the Facebook login session.
                                LoginManager.getInstance().logOut();
                                // This refresh uses the one-argument constructor. Its handler
                                // unregisters the device with the token it receives, while the
                                // steps below go on at once without waiting for it.
                                RefreshToken refreshTask = new RefreshToken(FacebookSdk.getApplicationContext());
                                refreshTask.setHandler(new RefreshToken.HandleTokenExpiry() {
                                    @Override
                                    public void onPostExecute(String tokenLogin) {
                                        ViewUtils.unRegisterDevice(FacebookSdk.getApplicationContext(),tokenLogin);

                                    }
                                });
                                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // commit writes the cleared USER_PREFS synchronously, before the
                                // broadcast and before the next screen starts.
                                userPreferences.edit().clear().commit();
                                // Resets the Intercom client's user.
                                Intercom.client().reset();
                                Intent i =new Intent();
                                // Each activity that called finishActivity receives this action
                                // and finishes itself.
                                i.setAction("com.package.ACTION_LOGOUT");
                                mContext.sendBroadcast(i);
                                // The chooser screen starts last, with right_in and right_out as
                                // its transition.
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, mContext.getString(R.string.cancel), "",null);
                break;
            }
        }
    }

    /**
     * Registers a receiver that finishes the calling activity when the logout event is broadcast
     * @param mContext context of the calling activity
     */
    public static void finishActivity(final Context mContext){
        // Listens for the action sent when logout is confirmed in selectDrawerItem.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        BroadcastReceiver receiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On receipt it finishes mContext, which must therefore be an Activity.
                Log.d("onReceive","Logout in progress");
                ((Activity)mContext ).finish();
            }
        };
        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * Update profile of the user
     * @param mContext context of calling activity
     * @param profile profile contains necessary fields to be updated
     */
    public static void updateProfile(final Context mContext, Profile profile, final ProgressDialog progressDialog) {
        // The progress dialog goes up before any work begins, and both the success and error
        // listeners dismiss it.
        showDialogue("Updating...", mContext, progressDialog);
        String url = "https://rentals-backend.example/app/update-profile/";
        Gson gson = new Gson();
        // Gson leaves null fields out by default, so only the fields set on profile are sent.
        String jstr = gson.toJson(profile);
        JSONObject jsonObject;
        try {
            // The JSON text becomes a JSONObject for Volley, and if that conversion fails only the
            // stack trace is printed.
            jsonObject = new JSONObject(jstr);
            // Uses the one-argument RefreshToken constructor, unlike the calls that pass true.
            RefreshToken refreshTask = new RefreshToken(mContext);
            refreshTask.setHandler(new RefreshToken.HandleTokenExpiry() {
                @Override
                public void onPostExecute(final String token) {

                    // With a non-null body and no method argument, Volley sends this as a POST.
                    final JsonObjectRequest updateProfileRequest = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // On success the profile screen starts and the current activity
                            // finishes.
                            AppUtils.dismissDialogue(progressDialog);
                            Intent i = new Intent(mContext, ProfileActivity.class);
                            mContext.startActivity(i);
                            ((Activity) mContext).finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtils.dismissDialogue(progressDialog);
                            Toast.makeText(mContext, "Something went wrong!please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        /**
                         * Passing some request headers
                         * */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Authorization", "Bearer " + token);
                            return headers;
                        }

                    };
                    // 15 s timeout and one retry, about 45 s before the error listener runs.
                    int socketTimeout = 15000;
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                            1,
                            1f);
                    updateProfileRequest.setRetryPolicy(policy);
                    VolleySingleton.getInstance(mContext).addToRequestQueue(updateProfileRequest);
                }
            });
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update status of favourite properties
     * @param status status of the property matches to be updated
     * @param renterId id of the renter who favourites this property
     * @param property property to be updated
     * @param reportId id of the corresponding match report
     * @param mContext context of the calling activity
     */
    public static void updateStatus(final int status, final int renterId, final Property property, final String reportId, final Context mContext) {
        // All three values are sent as strings in the JSON body.
        Map<String, String> map = new HashMap<>();
        map.put("property_id", String.valueOf(property.getId()));
        map.put("renter_id", String.valueOf(renterId));
        map.put("status", String.valueOf(status));
        RefreshToken refreshTask = new RefreshToken(mContext, true);
        refreshTask.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {

                String url = "https://rentals-backend.example/app/edit-property-renter/";
                // Sent as an explicit POST, with the map as the JSON body.
                final JsonObjectRequest updateStatusRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(map), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A successful response acts only for status 10 and status 5; 2 and any
                        // other value do nothing. Status 5 replaces the current screen with the
                        // contract form, which receives the property, the renter id and the report
                        // id, and the request's id, rooms and labels that the screen was handed.
                        if (status == 10) {
                            Toast.makeText(mContext, "Waiting for results", Toast.LENGTH_SHORT).show();
                        }  else if (status == 5){
                            Intent intent = new Intent(mContext, ContractFormActivity.class);
                            intent.putExtras(((Activity) mContext).getIntent());
                            intent.putExtra("property",property);
                            intent.putExtra("renterId",renterId);
                            intent.putExtra("reportId",reportId);
                            intent.putExtra("isBackground",true);
                            mContext.startActivity(intent);
                            ((Activity)mContext).finish();
                        } else if (status == 2) {

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure prints the error and shows a toast, whatever the status.
                        error.printStackTrace();
                        Toast.makeText(mContext,"Something went wrong!",Toast.LENGTH_SHORT).show();
                    }
                }) {
                    /**
                     * Passing some request headers
                     * */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }

                };
                // Same 15 s timeout and single retry as the other status-free calls.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        1,
                        1f);
                updateStatusRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(mContext).addToRequestQueue(updateStatusRequest);
            }
        });

        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Function to fetch cards from backend for calling activity
     * @param mContext context of the calling activity
     * @param cards_created cards to be displayed
     */
    public static void getCardsForOwner(final Context mContext, final ArrayList<Card> cards_created)
    {
        // The token task uses the application context, while the request is queued through
        // mContext.
        final RefreshToken refreshTask = new RefreshToken(FacebookSdk.getApplicationContext(),true);
        refreshTask.setHandler(new RefreshToken.HandleTokenExpiry() {
            @Override
            public void onPostExecute(final String token) {
                String url = "https://rentals-backend.example/app/get-cards-for-owner/";
                // With a null body and no method argument, this is a GET that still carries the
                // Bearer header.
                final JsonObjectRequest getCardsRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject urlResponse) {

                        try {
                            // Each element of results is mapped to a Card by Gson and appended to
                            // cards_created on the main thread. The list is not cleared first, so
                            // a second call appends the same cards again, and the method gives no
                            // signal when it has finished.
                            JSONArray response = urlResponse.getJSONArray("results");
                            Gson gson = new GsonBuilder().create();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Card card = gson.fromJson(jsonObject.toString(), Card.class);
                                cards_created.add(card);
                            }

                        } catch (JSONException e) {
                            // A bad element stops the loop, and the cards added before it stay in
                            // the list.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure only logs, and cards_created is left as it was.
                        Log.d("ReadContract", "Error in fetching properties");
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("Authorization", "Bearer " + token);
                        return params;
                    }
                };
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        1,
                        1f);
                getCardsRequest.setRetryPolicy(policy);
                VolleySingleton.getInstance(mContext).addToRequestQueue(getCardsRequest);
            }
        });
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void applyFontToMenuItem(MenuItem mi,Context mContext) {
        // The typeface is loaded from assets on each call, so once per menu item.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Roboto_regular.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        // The span covers the whole title, and INCLUSIVE_INCLUSIVE extends it over any text
        // inserted at either end.
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0 , mNewTitle.length(),  Spannable
                .SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Apply custom font to the menu items.
     * @param navigationView Navigation View element
     */
    public static void applyFontToSubMenuItem(NavigationView navigationView,Context mContext) {
        // Walks only the items directly in the navigation menu. Items nested inside a submenu are
        // not reached by getItem.
        Menu m = navigationView.getMenu();
        for (int i=0;i<m.size();i++) {
            MenuItem mi = m.getItem(i);
            applyFontToMenuItem(mi,mContext);
        }

    }
}

/*
 * Turns incoming FCM data messages into app actions: a "Payment" title only updates a payment
 * callback setting, and other titled messages become a system notification. sendNotification reads
 * the JSON carried in the "message" value and picks the screen a tap opens from its numeric
 * "type". For some types the screen also depends on the user type stored through ViewUtils. It
 * then fills the intent extras from keys in that JSON and posts the notification on the "updates"
 * channel under the single id notifyID, so a newer notification replaces the one already shown.
 */
package com.privarix.lodggapp.pushnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.beltabex.mobicomkit.api.notification.MobiComPushReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RenterPropertyDetailsActivity;
import com.privarix.lodggapp.ViewUtils;
import com.privarix.lodggapp.base.activites.ReadContractActivity;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.owner.actvities.ListingDetailsActivity;
import com.privarix.lodggapp.owner.actvities.OwnerMaintainanceDetailsActivity;
import com.privarix.lodggapp.owner.actvities.OwnerNotificationsActivity;
import com.privarix.lodggapp.owner.actvities.OwnerReportsActivity;
import com.privarix.lodggapp.owner.actvities.background.BackgroundResultActivity;
import com.privarix.lodggapp.owner.actvities.background.RenterGoodhireDetailsActivity;
import com.privarix.lodggapp.renter.activities.RenterContractsActivity;
import com.privarix.lodggapp.renter.activities.RenterMaintainanceDetailsActivity;
import com.privarix.lodggapp.renter.activities.RenterMatchesActivity;
import com.privarix.lodggapp.renter.activities.RenterNotificationsActivity;
import com.privarix.lodggapp.renter.activities.RenterReadSignedContractActivity;
import com.privarix.lodggapp.renter.activities.RenterSigningActivity;
import com.privarix.lodggapp.renter.activities.background.RenterPersonalDetailsActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes FCM data messages. A message with a "title" key is handled by the app itself, and any
 * other non-empty message goes to Beltabex only if Beltabex recognises it.
 */
public class FcmListenerService extends FirebaseMessagingService{

    /**
     * Log tag shared by the routing log lines in onMessageReceived.
     */
    private static final String TAG = "BeltabexGcmListener";
    /**
     * Every notification is posted with this same id, so only the latest one stays visible instead
     * of them stacking.
     */
    public int notifyID = 9001;
    /** From Android 8 on, a notification shows only in a channel that the app has created. */
    private static final String CHANNEL_ID = "updates";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Logs the whole data map, including the "message" JSON, before any routing.
        Log.i(TAG, "Message data:" + remoteMessage.getData());

        Map<String, String> data = remoteMessage.getData();


        // A "title" key takes priority, so such a message is never passed to Beltabex.
        if (data.containsKey("title")) {

            try {
                String title = data.get("title");

                // A "Payment" message posts nothing visible; it only records the payment callback
                // parameter for the app to pick up.
                if (title.equals("Payment")) {

                    ViewUtils.setPaymentCallbackParameter(getApplicationContext());

                } else {

                    // The "message" value is itself a JSON string that holds "type", the ids that
                    // type needs and the visible text under its own "message" key.
                    JSONObject body = new JSONObject(data.get("message"));
                    sendNotification(body, title);

                }
            } catch (JSONException e) {
                // Bad JSON, or a key missing in sendNotification, ends up here: the message is
                // dropped and nothing is shown.
                e.printStackTrace();
            }


        } else if (remoteMessage.getData().size() > 0 && MobiComPushReceiver.isMobiComPushNotification(remoteMessage.getData())) {
            Log.i(TAG, "Beltabex notification processing...");
            // Beltabex handles the message on its own, asynchronously, from here on.
            MobiComPushReceiver.processMessageAsync(this, remoteMessage.getData());
        }

    }


    /**
     * Each branch reads its keys with getInt or getString, which throw JSONException when a key is
     * absent, so a missing key aborts before any notification is built; for example type 2 needs
     * renter_id, property_id and property_renter_id all present.
     */
    private void sendNotification(JSONObject messageBody, String title) throws JSONException {

        Intent resultIntent = null;

        // Debug log of the raw type; it reads "type" a second time on the next line.
        Log.d("Notification test", messageBody.getInt("type") + "");

        int type = messageBody.getInt("type");

        // User type 1 is an owner, 2 a renter
        if (type == 1) {

            // Only the value 1 selects the owner screen; any other stored user type falls to the
            // renter branch.
            if (ViewUtils.getUserType(getApplicationContext()) == 1) {
                resultIntent = new Intent(this, OwnerMaintainanceDetailsActivity.class);
                resultIntent.putExtra("maintenance", messageBody.getInt("id"));
            } else {
                resultIntent = new Intent(this, RenterMaintainanceDetailsActivity.class);
                resultIntent.putExtra("maintenance", messageBody.getInt("id"));
            }


        } else if (type == 0) {

            if (ViewUtils.getUserType(getApplicationContext()) == 1) {
                resultIntent = new Intent(this, OwnerNotificationsActivity.class);
            } else {
                resultIntent = new Intent(this, RenterNotificationsActivity.class);
            }

        } else if (type == 2) {

            // Types 2 and 3 both carry the three separate ids; types 8, 9 and 11 send the property
            // id under "id" instead.
            resultIntent = new Intent(this, RenterSigningActivity.class);
            resultIntent.putExtra("renterId", messageBody.getInt("renter_id"));
            resultIntent.putExtra("propertyId", messageBody.getInt("property_id"));
            resultIntent.putExtra("propertyRenterId", messageBody.getInt("property_renter_id"));


        } else if (type == 3) {

            resultIntent = new Intent(this, ReadContractActivity.class);
            resultIntent.putExtra("renterId", messageBody.getInt("renter_id"));
            resultIntent.putExtra("propertyId", messageBody.getInt("property_id"));
            resultIntent.putExtra("propertyRenterId", messageBody.getInt("property_renter_id"));

        } else if (type == 5) {

            if (ViewUtils.getUserType(getApplicationContext()) == 1) {
                resultIntent = new Intent(this, OwnerReportsActivity.class);
                // The screen reads the property; the message names it by property_id.
                Property property = new Property();
                property.setId(messageBody.getInt("property_id"));
                resultIntent.putExtra("property", property);
            } else {
                // Renters get their contracts list keyed by the property-renter link rather than a
                // property.
                resultIntent = new Intent(this, RenterContractsActivity.class);
                resultIntent.putExtra("propertyRenterId", messageBody.getInt("property_renter_id"));
            }

        } else if (type == 6) {

            resultIntent = new Intent(this, RenterMatchesActivity.class);

        } else if (type == 7) {

            // Type 7 always opens the renter screen, unlike type 1, which checks the stored user
            // type.
            resultIntent = new Intent(this, RenterMaintainanceDetailsActivity.class);
            resultIntent.putExtra("maintenance", messageBody.getInt("id"));

        } else if (type == 8) {

            // Types 8 and 9 build identical intents.
            resultIntent = new Intent(this, RenterSigningActivity.class);
            resultIntent.putExtra("renterId", messageBody.getInt("renter_id"));
            resultIntent.putExtra("propertyId", messageBody.getInt("id"));

        } else if (type == 9) {

            resultIntent = new Intent(this, RenterSigningActivity.class);
            resultIntent.putExtra("renterId", messageBody.getInt("renter_id"));
            resultIntent.putExtra("propertyId", messageBody.getInt("id"));

        } else if (type == 10) {

            // Type 10 always opens the owner maintenance screen, whatever the stored user type.
            resultIntent = new Intent(this, OwnerMaintainanceDetailsActivity.class);
            resultIntent.putExtra("maintenance", messageBody.getInt("id"));

        } else if (type == 11) {

            resultIntent = new Intent(this, ReadContractActivity.class);
            resultIntent.putExtra("renterId", messageBody.getInt("renter_id"));
            resultIntent.putExtra("propertyId", messageBody.getInt("id"));

        } else if (type == 12) {

            // The details screen reads a plain property id under "id" when "type" is 3.
            resultIntent = new Intent(this, ListingDetailsActivity.class);
            resultIntent.putExtra("id", messageBody.getInt("id"));
            resultIntent.putExtra("type", 3);
            resultIntent.putExtra("pending", true);

        } else if (type == 13) {

            resultIntent = new Intent(this, RenterPropertyDetailsActivity.class);
            // Here "property" carries a plain int id, whereas the owner branch of type 5 puts a
            // Property object under the same key for a different screen.
            resultIntent.putExtra("property", messageBody.getInt("id"));

        } else if (type == 15) {

            // This branch tests for 2, so here any user type other than 2, not just 1, gets the
            // background-check details screen.
            if (ViewUtils.getUserType(getApplicationContext()) == 2) {
                resultIntent = new Intent(this, RenterPersonalDetailsActivity.class);
                resultIntent.putExtra("id", messageBody.getInt("id"));
            } else {
                resultIntent = new Intent(this, RenterGoodhireDetailsActivity.class);
                resultIntent.putExtra("renterBackground", messageBody.getInt("id"));
            }

        } else if (type == 16) {

            resultIntent = new Intent(this, BackgroundResultActivity.class);
            // Type 16 reads every field as a string; org.json's getString also returns a numeric
            // value in its string form.
            resultIntent.putExtra("reportId", messageBody.getString("report_id"));
            resultIntent.putExtra("url", messageBody.getString("url"));
            resultIntent.putExtra("firstName", messageBody.getString("first_name"));
            resultIntent.putExtra("lastName", messageBody.getString("last_name"));
            resultIntent.putExtra("dob", messageBody.getString("dob"));

        } else if (type == 17) {

            resultIntent = new Intent(this, RenterReadSignedContractActivity.class);
            resultIntent.putExtra("renterId", messageBody.getInt("renter_id"));
            resultIntent.putExtra("propertyId", messageBody.getInt("property_id"));
            // For type 17 the property-renter id comes from "id", not from property_renter_id.
            resultIntent.putExtra("propertyRenterId", messageBody.getInt("id"));

        } else {

            // Any other type (such as 4 or 14) opens the notifications list, as type 0 does.
            if (ViewUtils.getUserType(getApplicationContext()) == 1) {
                resultIntent = new Intent(this, OwnerNotificationsActivity.class);
            } else {
                resultIntent = new Intent(this, RenterNotificationsActivity.class);
            }

        }

        // Request code 0 is shared by every notification. FLAG_ONE_SHOT lets the intent be sent
        // only once; FLAG_UPDATE_CURRENT gives an intent still pending this message's extras.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                );


        // Read only after the intent is chosen; a missing "message" key still throws and nothing
        // is posted.
        String message = messageBody.getString("message");

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Runs on every message; creating a channel whose id already exists does not add a second
        // channel, it keeps the existing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        // On Android 8 and later the channel's IMPORTANCE_HIGH governs how the notification
        // appears; setPriority only takes effect on older versions.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.app_icon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));


        // Set pending intent
        mNotifyBuilder.setContentIntent(resultPendingIntent);

        // Lights, vibration and sound are OR-ed into one bit mask for setDefaults.
        int defaults = 0;

        defaults = defaults | Notification.DEFAULT_LIGHTS;

        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;

        // On Android 8 and later the channel settings replace these defaults.
        mNotifyBuilder.setDefaults(defaults);
        // Set the content for Notification

        mNotifyBuilder.setContentText(message);

        // Set autocancel
        mNotifyBuilder.setAutoCancel(true);

        // Post a notification
        mNotificationManager.notify(notifyID, mNotifyBuilder.build());


    }


}

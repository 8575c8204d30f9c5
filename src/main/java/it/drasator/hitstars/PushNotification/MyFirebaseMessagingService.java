/*
 * Firebase Cloud Messaging service that stores each new push token and shows incoming data
 * messages as notifications. sendRegistrationToServer saves the token in the "hit_app_android"
 * preferences and passes it to HelperClass. It then records success or failure in the default
 * preferences and broadcasts "registrationComplete" locally. onMessageReceived forwards any
 * non-empty data payload to sendNotification, which builds a high-priority notification that opens
 * MainActivity.
 */
package it.drasator.hitstars.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.R;

import java.util.Map;

public class MyFirebaseMessagingService  extends FirebaseMessagingService
{
    /**
     * Taken from the runtime class name, so log lines carry this service's simple name.
     */
    private String TAG = getClass().getSimpleName();


    /**
     * A new token is logged and handed to sendRegistrationToServer, so the next init_app carries it.
     */
    @Override
    public void onNewToken(String s)
    {
        super.onNewToken(s);
        Log.e("NEW_TOKEN", s);
        sendRegistrationToServer(this, s);
    }

    /**
     * Public and static so other code can register a token with any Context, not only onNewToken.
     * The broadcast is sent after the try block, so listeners hear it on both success and failure
     * and must read sentTokenToServer to tell which.
     */
    public static void sendRegistrationToServer(Context c, String token)
    {
        System.out.println("Token in Handle");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        try
        {
            //Save token into app preferences
            SharedPreferences mSettings =  c.getSharedPreferences("hit_app_android", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("token", token);
            editor.putBoolean("fcm_token", true);
            // commit writes synchronously, so the token is saved before it is read back below.
            editor.commit();

            // Reads the token back from the preferences just written, so the "NA" default applies
            // only if the key is absent.
            HelperClass.setPushTokenAndroid(mSettings.getString("token", "NA"));
            // This flag lives in the default shared preferences, a separate file from
            // "hit_app_android".
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        }
        catch (Exception e)
        {
            System.out.println("Failed to complete token refresh");
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(c).sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Log.d(TAG, "onMessageReceived");

        String from = message.getFrom();
        Map data = message.getData();

        Log.d(TAG, "onMessageReceived " + " - from " +  from + " - data " + data );

        // A message with no data payload is only logged, and this code shows nothing for it.
        if (!message.getData().isEmpty())
        {
            sendNotification(data);
        }
    }

    /**
     * Requires data to contain "title" and "body"; if either is missing, toString throws before
     * notify is reached.
     */
    private void sendNotification(Map data)
    {
        Log.d(TAG, "sendNotification");

        Context context = getApplicationContext();

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which is updated in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "HitStars";
        CharSequence name = context.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;

        // Notification channels exist only from Android O. Creating a channel whose ID already
        // exists does not add a second channel, so calling it on each message keeps one "HitStars"
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setLights(ContextCompat.getColor(context, R.color.Red), 300, 300)
                    .setChannelId(CHANNEL_ID)
                    .setContentTitle(data.get("title").toString())
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        else
        {
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setLights(ContextCompat.getColor(context, R.color.Red), 300, 300)
                    .setContentTitle(data.get("title").toString())
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        mBuilder.setContentIntent(pendingIntent);
        // These default bits ask for the system's default lights, vibration and sound, in addition
        // to the light colour and sound set on the builder.
        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;
        mBuilder.setDefaults(defaults);
        mBuilder.setContentText(data.get("body").toString());
        mBuilder.setAutoCancel(true);
        // Every notification uses id 0, so each new one replaces the previous one instead of
        // stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }

    private static class SoundDetails
    {
        protected boolean defaultSound;
        protected Uri soundUri;
    }
}

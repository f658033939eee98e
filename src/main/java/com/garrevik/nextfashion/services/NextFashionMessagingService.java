/*
 * Handles Firebase Cloud Messaging callbacks. When a token is issued, it is saved under two keys
 * in a private preferences file. Each incoming message posts a notification on the "Default"
 * channel. Tapping it opens Login, carrying the four clave values from the data payload as extras.
 * A message that also has a notification payload posts a second notification with the same id,
 * which opens Login with KEY set to orders instead.
 */
package com.garrevik.nextfashion.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.login.Login;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NextFashionMessagingService extends FirebaseMessagingService {

    /**
     * Called when a new FCM token is generated; stores it in the app preferences.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("ContentValues", "Refreshed token");
        // Both keys get the same token, so code reading either one sees the latest value; commit
        // writes synchronously and its boolean result is ignored.
        SharedPreferences.Editor editor = getAppPreferences().edit();
        editor.putString("TOKEN_FIREBASE", token);
        editor.putString("DeviceToken", token);
        editor.commit();
    }
    protected SharedPreferences getAppPreferences() {
        return super.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
    }

    @Override
    public void onMessageReceived (RemoteMessage message){
        super.onMessageReceived(message);

        // A missing "message" key yields null, which is logged as the text null.
        String msg_received = message.getData().get("message");
        Log.d("msg", "onMessageReceived: " + msg_received);

        // intent to intercept the notification and do something
        Intent intent = new Intent(this, Login.class);

        // Absent keys give null, and putExtra then stores a null extra rather than skipping the
        // key.
        String info_desktop1 = message.getData().get("clave1");
        String info_desktop2 = message.getData().get("clave2");
        String info_desktop3 = message.getData().get("clave3");
        String info_desktop4 = message.getData().get("clave4");

        // we send the data to Login through the "intent"
        intent.putExtra("clave1", info_desktop1);
        intent.putExtra("clave2", info_desktop2);
        intent.putExtra("clave3", info_desktop3);
        intent.putExtra("clave4", info_desktop4);

        // If a Login instance is already in the task, the activities above it are finished and
        // that instance receives the intent. The PendingIntent built from this intent uses
        // FLAG_ONE_SHOT, so it can be fired only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // PendingIntent that opens the Login activity
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // a default one
        String channelId = "Default";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("nueva notificacion gestión de rutas")
                .setContentText("nueva notificacion")
                .setContentIntent(pendingIntent);

        // Android 8.0 and up needs a notification channel
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists keeps the
        // user's settings, so repeating this for every message changes nothing.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        //now we show the notification
        notificationManager.notify(0, builder.build());
        Log.d(ContentValues.TAG, "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.d(ContentValues.TAG, "Message data payload: " + message.getData());
            }


        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            // Only this branch produces the second notification; a data-only message gets just the
            // first.
            Log.d(ContentValues.TAG, "Message Notification Body: " + message.getNotification().getBody());

            super.onMessageReceived(message);

            //cargar datos del servicio

            NotificationCompat.Builder notificacion =
                    new NotificationCompat.Builder(this, channelId);
            notificacion.setContentTitle("Nuevo mensaje gestión de rutas");
            notificacion.setContentText("caracola");
            notificacion.setSmallIcon(R.drawable.common_google_signin_btn_icon_dark);
            notificacion.setWhen(System.currentTimeMillis());



            Intent newInt = new Intent(getApplicationContext(), Login.class);
            newInt.putExtra("KEY","orders");
            // Request code 1 keeps this PendingIntent distinct from the one above, which targets
            // the same Login component.
            PendingIntent contIntent = PendingIntent.getActivity(this,
                    1,newInt,0);

            notificacion.setContentIntent(contIntent);
            notificacion.setAutoCancel(true);
            Notification notificacionFinal = notificacion.build();
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is also the id of the first notification, so this one replaces it on screen.
            manager.notify(0, notificacionFinal);

        }
    }

}

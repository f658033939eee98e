/*
 * Drives the messaging service built by Robolectric and checks what it leaves behind. A new token
 * must land in two preference keys. A data message must post a notification whose intent opens
 * Login, and once Login starts from that intent it must store the message and start
 * MensajesActivity. A notification message, built from a raw Bundle, must be posted on a channel
 * that exists.
 */
package com.garrevik.nextfashion.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.activities.login.Login;
import com.garrevik.nextfashion.activities.messages.MensajesActivity;
import com.garrevik.nextfashion.utils.MessagesSQLiteHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private NextFashionMessagingService service;

    @Before
    public void setUp() {
        HostSupport.startProcess();
        service = Robolectric.buildService(NextFashionMessagingService.class).create().get();
    }

    @Test
    public void newTokenIsStored() {
        service.onNewToken("tok-9");

        // The token is written under both keys, TOKEN_FIREBASE and DeviceToken.
        assertEquals("tok-9", HostSupport.prefs().getString("TOKEN_FIREBASE", ""));
        assertEquals("tok-9", HostSupport.prefs().getString("DeviceToken", ""));
    }

    @Test
    public void receivedMessageNotifiesAndLoginStoresItAndOpensTheMessages() {
        // As the stored row shows, clave2 becomes the date, clave3 the title and clave4 the text.
        service.onMessageReceived(new RemoteMessage.Builder("sender")
                .addData("clave1", "1").addData("clave2", "17/12/2026")
                .addData("clave3", "Cambio de ruta").addData("clave4", "Pase por el almacén").build());

        NotificationManager manager = (NotificationManager) HostSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The intent saved in the notification's PendingIntent is the one a tap would deliver.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Login.class.getName(), open.getComponent().getClassName());

        // Login is started with that exact intent, as a tap on the notification would start it.
        Login login = HostSupport.start(open);

        assertEquals(MensajesActivity.class.getName(), HostSupport.nextStarted(login).getComponent().getClassName());
        // Opens the database through MessagesSQLiteHelper under the name messages and version 2 to
        // read what was stored.
        SQLiteDatabase db = new MessagesSQLiteHelper(HostSupport.context(), "messages", null, 2).getReadableDatabase();
        Cursor row = db.rawQuery("SELECT titulo, fecha, mensaje FROM messages", null);
        row.moveToFirst();
        assertEquals("Cambio de ruta|17/12/2026|Pase por el almacén", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
        row.close();
    }

    @Test
    public void notificationMessageIsPostedOnAnExistingChannel() {
        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.body", "Nueva ruta");
        service.onMessageReceived(new RemoteMessage(payload));

        NotificationManager manager = (NotificationManager) HostSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = shadowOf(manager).getNotification(0).getChannelId();
        // The channel named by the posted notification must be registered with the manager, with
        // the id Default.
        assertEquals("Default", manager.getNotificationChannel(channel).getId());
    }
}

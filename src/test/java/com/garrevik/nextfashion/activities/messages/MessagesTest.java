/*
 * Robolectric tests of the message list and the single-message screen against the local "messages"
 * SQLite table. setUp opens the table through MessagesSQLiteHelper at version 2, so tests insert
 * rows with store and count them with count without going through the screens. They check list
 * order, the extras passed when a row is tapped, the welcome message stored when the table is
 * empty, deletion, and the maintenance button.
 */
package com.garrevik.nextfashion.activities.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.frontpage.MaintenanceFragment;
import com.garrevik.nextfashion.utils.MessagesSQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        HostSupport.startProcess();
        db = new MessagesSQLiteHelper(HostSupport.context(), "messages", null, 2).getWritableDatabase();
    }

    private void store(String title, String date, String text) {
        // Bound arguments keep titles and texts with quotes from breaking the statement.
        db.execSQL("INSERT INTO messages (titulo,fecha,mensaje) VALUES (?,?,?)", new Object[]{title, date, text});
    }

    private int count() {
        Cursor cursor = db.rawQuery("SELECT * FROM messages", null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void listShowsNewestFirstAndATapOpensTheMessage() {
        store("Ruta nueva", "15/12/2026", "Primero");
        store("Cambio de hora", "16/12/2026", "Segundo");
        MensajesActivity list = Robolectric.buildActivity(MensajesActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.reciclador);
        // Robolectric does no layout by itself; without measure and layout the RecyclerView
        // creates no view holders and position 0 would be null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);

        // Position 0 holds the row stored second, with the later date, so the list shows the
        // newest message first.
        RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
        assertEquals("Cambio de hora", ((TextView) first.itemView.findViewById(R.id.titulo)).getText().toString());
        first.itemView.performClick();

        // Tapping passes title, date and text as the extras "titulo", "fecha" and "message".
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowMessage.class.getName(), open.getComponent().getClassName());
        assertEquals("Cambio de hora", open.getStringExtra("titulo"));
        assertEquals("16/12/2026", open.getStringExtra("fecha"));
        assertEquals("Segundo", open.getStringExtra("message"));
    }

    @Test
    public void emptyListStoresTheWelcomeMessage() {
        Robolectric.buildActivity(MensajesActivity.class).setup();

        // An empty table gets exactly one welcome row when the list opens.
        assertEquals(1, count());
    }

    private ShowMessage show(String title, String date, String text) {
        Intent intent = new Intent(HostSupport.context(), ShowMessage.class)
                .putExtra("titulo", title).putExtra("fecha", date).putExtra("message", text);
        return Robolectric.buildActivity(ShowMessage.class, intent).setup().get();
    }

    @Test
    public void oneMessageShowsItsTextAndDeleteRemovesItAndReturnsToTheList() {
        store("Ruta nueva", "15/12/2026", "Primero");
        store("Cambio de hora", "16/12/2026", "Segundo");
        ShowMessage message = show("Ruta nueva", "15/12/2026", "Primero");

        assertEquals("Ruta nueva", ((TextView) message.findViewById(R.id.msgtitleshow)).getText().toString());
        assertEquals("15/12/2026", ((TextView) message.findViewById(R.id.msgfechashow)).getText().toString());
        assertEquals("Primero", ((TextView) message.findViewById(R.id.msgmensshow)).getText().toString());
        // Delete removes only the shown message, leaving 1 of the 2 stored rows, then reopens the
        // list.
        message.findViewById(R.id.eleminar).performClick();

        assertEquals(1, count());
        assertEquals(MensajesActivity.class.getName(),
                shadowOf(message).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceButtonOpensTheVehicleCheck() {
        ShowMessage message = show("Ruta nueva", "15/12/2026", "Primero");

        // The maintenance button opens the vehicle check screen.
        message.findViewById(R.id.mantenimiento).performClick();

        assertEquals(MaintenanceFragment.class.getName(),
                shadowOf(message).getNextStartedActivity().getComponent().getClassName());
    }
}

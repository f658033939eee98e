package com.garrevik.nextfashion.activities.frontpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.communication.api.ApiActualizarDocumento;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.models.CLBDayOrder;
import com.garrevik.nextfashion.models.CLBPlannedTrip;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import soapstub.SoapServerStub;

@RunWith(RobolectricTestRunner.class)
public class FrontPageTest {

    private SoapServerStub server;
    private ActivityController<FrontPageActivity> controller;
    private FrontPageActivity front;

    @Before
    public void setUp() {
        HostSupport.startProcess();
        server = HostSupport.startServer();
        HostSupport.configureDevice(server);
        HostSupport.driverOnRoute();
        controller = Robolectric.buildActivity(FrontPageActivity.class).setup();
        front = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView table(int container) {
        return table(front, container);
    }

    /**
     * Returns null while the tab's layout is not yet inflated, so callers polling with waitFor
     * just try again.
     */
    private static ListView table(FrontPageActivity front, int container) {
        View list = front.findViewById(container);
        return list == null ? null : (ListView) list.findViewById(R.id.tabla_cuerpo);
    }

    private String state(String docEntry) {
        return server.value("//Ordenes/Servicio[DocEntry='" + docEntry + "']/EstadoPedido");
    }

    private ListView ordersShowing(String states) {
        return ordersShowing(front, states);
    }

    /** Waits until the orders table shows the given states, in order. */
    public static ListView ordersShowing(FrontPageActivity front, String states) {
        // Joins every row's getStateDesc with commas; five rows give, for example,
        // "ENR,ENR,MEP,RER,RCR". A missing table or adapter counts as not yet loaded.
        HostSupport.waitFor("orders " + states, () -> {
            ListView table = table(front, R.id.content_list);
            if (table == null || table.getAdapter() == null) {
                return false;
            }
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < table.getAdapter().getCount(); i++) {
                shown.append(i > 0 ? "," : "").append(((CLBDayOrder) table.getAdapter().getItem(i)).getStateDesc());
            }
            return shown.toString().equals(states);
        });
        return table(front, R.id.content_list);
    }

    private AlertDialog tapRow(ListView table, int row) {
        // Builds the row view through the adapter and clicks its row container, as a tap on that
        // row would.
        View rowView = table.getAdapter().getView(row, null, table);
        rowView.findViewById(R.id.custom_grid_row).performClick();
        // The card shows at once; a reload still under way may show its progress dialog later.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String text(AlertDialog card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** A finger moving across the card, to the left or to the right. */
    public static void swipe(AlertDialog card, int root, boolean toTheLeft) {
        View view = card.findViewById(root);
        // Climbs to the top view of the card's own layout, just under the dialog's custom frame,
        // and sends the gesture there.
        while (view.getParent() instanceof View && ((View) view.getParent()).getId() != android.R.id.custom) {
            view = (View) view.getParent();
        }
        long start = SystemClock.uptimeMillis();
        // A left swipe runs x from 400 to 50 and a right swipe from 50 to 400, with y fixed at 5.
        float from = toTheLeft ? 400 : 50;
        float to = toTheLeft ? 50 : 400;
        // Down, a move at the midpoint (225) and up, 20 ms apart. The arguments of obtain are down
        // time, event time, action, x, y and meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, to, 5, 0));
    }

    @Test
    public void frontPageShowsBothTabsAndItsMenu() {
        TabLayout tabs = front.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(front.getString(R.string.orders_title), tabs.getTabAt(0).getText().toString());
        assertEquals(front.getString(R.string.travels_title), tabs.getTabAt(1).getText().toString());

        // The settings item must start MaintenanceFragment with "mantenimiento" set to true.
        shadowOf(front).clickMenuItem(R.id.action_setting);
        Intent maintenance = shadowOf(front).getNextStartedActivity();
        assertEquals(MaintenanceFragment.class.getName(), maintenance.getComponent().getClassName());
        assertTrue(maintenance.getBooleanExtra("mantenimiento", false));

        shadowOf(front).clickMenuItem(R.id.action_token);
        assertEquals("Desea salir de la aplicación", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(front).clickMenuItem(R.id.photo_setting);
        // The second choice in the orientation list stores 90, which ScanActivity later uses as
        // the PDF page rotation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(90, HostSupport.prefs().getInt("orientacion", 0));
    }

    @Test
    public void firstLoadMovesAssignedOrdersOnAndACardChangeIsSentAndReloaded() {
        ListView table = ordersShowing("ENR,ENR,MEP,RER,RCR");
        // The first load itself changes orders on the server, not only the screen.
        assertEquals("ENR|RER|RCR", state("101") + "|" + state("104") + "|" + state("105"));
        assertEquals("Entrega en ruta", ((CLBDayOrder) table.getAdapter().getItem(0)).getEstadoPedido());
        // Hora column: 102 as the data file gives it, 101 at the time the first load moved it on.
        assertEquals("11:15", ((CLBDayOrder) table.getAdapter().getItem(1)).getAlValues().get(1));
        // The moved order's time is taken when the test runs, so only its H:MM or HH:MM shape is
        // checked.
        assertTrue(((CLBDayOrder) table.getAdapter().getItem(0)).getAlValues().get(1).matches("\\d{1,2}:\\d\\d"));

        AlertDialog card = tapRow(table, 0);
        assertEquals("P-1001", text(card, R.id.id_cita));
        assertEquals("09:30", text(card, R.id.cita_nombre));
        assertEquals("17/12/2026", text(card, R.id.numservicio));
        // The card's image loads asynchronously; its 8-pixel width is checked once it arrives.
        HostSupport.waitFor("photo", () -> ((android.widget.ImageView) card.findViewById(R.id.imagen)).getDrawable() != null);
        assertEquals(8, ((android.widget.ImageView) card.findViewById(R.id.imagen)).getDrawable().getIntrinsicWidth());

        ((Spinner) card.findViewById(R.id.spinner)).setSelection(3);
        // The incidence fields appear only for the state chosen above.
        HostSupport.waitFor("incidence fields", () -> card.findViewById(R.id.communication_group).getVisibility() == View.VISIBLE);
        ((Spinner) card.findViewById(R.id.spinner2)).setSelection(2);
        ((EditText) card.findViewById(R.id.reason_et)).setText("Faltan dos cajas");
        HostSupport.settle();
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The card's change is sent and the table reloads, showing the first order's new state.
        ordersShowing("MEP,ENR,MEP,RER,RCR");
        assertEquals("NE", server.value("//Ordenes/Servicio[DocEntry='101']/Incidencia"));
        assertEquals("Y|-", server.value("//Ordenes/Servicio[DocEntry='101']/TratadoApp1") + "|"
                + server.value("//Ordenes/Servicio[DocEntry='101']/TratadoApp2"));
        // The activity notes are written by a later request, so they are awaited separately.
        HostSupport.waitFor("activity", () -> !server.value("//Actividades/Actividad[DocEntry='101']/Notes").isEmpty());
        assertEquals("Faltan dos cajas", server.value("//Ordenes/Servicio[DocEntry='101']/MotIncidencia"));
    }

    @Test
    public void cardRefusesAnUnchangedStateAndAnOpenIncidenceAndSwipesWrapAround() {
        ListView table = ordersShowing("ENR,ENR,MEP,RER,RCR");
        AlertDialog card = tapRow(table, 0);
        HostSupport.settle();

        // Pressing OK without changing the state only shows a toast; nothing is sent.
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostSupport.settle();
        assertEquals("NO ENVIADO, CAMBIAR ESTADO DEL SERVICIO", ShadowToast.getTextOfLatestToast());

        // A right swipe from the first card wraps to the last order, shown here as "Linea Nº5".
        swipe(card, R.id.ch_layout, false);
        assertEquals("Linea Nº5", text(card, R.id.hora));
        swipe(card, R.id.ch_layout, true);
        swipe(card, R.id.ch_layout, true);
        // Three left swipes from the last card wrap through the first and second to the third,
        // P-1003.
        swipe(card, R.id.ch_layout, true);
        assertEquals("P-1003", text(card, R.id.id_cita));
        assertEquals("NE", ((Spinner) card.findViewById(R.id.spinner2)).getSelectedItem().toString());
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostSupport.settle();
        // That order already has an incidence, so sending is refused and its server state stays
        // MEP.
        assertEquals("Esta orden ya tiene abierta una incidencia", ShadowToast.getTextOfLatestToast());
        assertEquals("MEP", state("103"));
    }

    @Test
    public void refreshButtonShowsWhatChangedOnTheServer() {
        ordersShowing("ENR,ENR,MEP,RER,RCR");
        boolean[] done = {false};
        // Changes order 102 on the server the way another device would. The table keeps its old
        // rows until the refresh button reloads it.
        new ApiActualizarDocumento(front, new OnTaskCompleted() {
            public void onTaskCompleted(Object object) { done[0] = true; }
            public void onTaskFail(Context context, String msg) { }
            public void onTaskFail(Context context, int msg) { }
            public void onTaskTimeout(int numberTimeouts, Context context, ArrayList<String> params) { }
        }, "<BOM><BO><QueryParams><DocEntry>102</DocEntry></QueryParams><Documents><row>"
                + "<U_ACC_EstPedido>MER</U_ACC_EstPedido></row></Documents></BO></BOM>", null, "actualiza", 0).execute();
        HostSupport.waitFor("change by another device", () -> done[0]);

        View orders = front.findViewById(R.id.orders_screen);
        orders.findViewById(R.id.fab).performClick();

        // After the refresh, the second row shows the server's new state.
        ordersShowing("ENR,MER,MEP,RER,RCR");
    }

    @Test
    public void timedOutLoadsAreTriedOnceMoreAndThenReported() {
        ordersShowing("ENR,ENR,MEP,RER,RCR");
        Map<String, Integer> calls = new HashMap<>();
        // Repoints the app's URL at a server that counts calls by method and answers every one as
        // a timeout.
        HttpServer timingOut = HostSupport.pointAtTimingOutServer(calls);
        try {
            front.findViewById(R.id.orders_screen).findViewById(R.id.fab).performClick();
            front.findViewById(R.id.travels_screen).findViewById(R.id.fab).performClick();

            // Both reloads must reach at least a first try and a retry.
            HostSupport.waitFor("both tries", () -> calls.getOrDefault("GetOrdenDia", 0) >= 2
                    && calls.getOrDefault("GetViajesPrevistos", 0) >= 2);
            // Each load reports its timeout in its own dialog, so two dialogs carry the timeout
            // message.
            HostSupport.waitFor("both reports", () -> ShadowAlertDialog.getShownDialogs().stream()
                    .filter(shown -> shown instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) shown).getMessage())
                            .equals(front.getString(R.string.timeout))).count() == 2);
            HostSupport.settle();
            // After settling, the counts are still exactly 2 each: one retry and no more.
            assertEquals(2, (int) calls.get("GetOrdenDia"));
            assertEquals(2, (int) calls.get("GetViajesPrevistos"));
        } finally {
            // Restores nothing else; stop(0) only frees the port even when an assertion failed.
            timingOut.stop(0);
        }
    }

    @Test
    public void tablesKeepTheLoadedRowsWhenTheDescriptionIsTappedAndTheScreenComesBack() {
        ListView orders = ordersShowing("ENR,ENR,MEP,RER,RCR");
        // The trips table loads on its own, so both tables are awaited before the taps.
        HostSupport.waitFor("trips", () -> table(R.id.content_list2) != null
                && table(R.id.content_list2).getAdapter() != null && table(R.id.content_list2).getAdapter().getCount() == 3);

        // Tapping the card's description must leave the loaded orders in place.
        tapRow(orders, 0).findViewById(R.id.descripcion).performClick();
        HostSupport.settle();
        CLBDayOrder first = (CLBDayOrder) table(R.id.content_list).getAdapter().getItem(0);
        assertEquals("Entrega en ruta", first.getEstadoPedido());

        // Pausing and resuming must not drop the three trips.
        controller.pause().resume();
        HostSupport.settle();
        assertEquals(3, table(R.id.content_list2).getAdapter().getCount());
    }

    @Test
    public void travelsTabListsThePlannedTripsAndItsCardSteps() {
        HostSupport.waitFor("trips", () -> table(R.id.content_list2) != null
                && table(R.id.content_list2).getAdapter() != null && table(R.id.content_list2).getAdapter().getCount() == 3);
        ListView table = table(R.id.content_list2);
        assertEquals("Toledo", ((CLBPlannedTrip) table.getAdapter().getItem(0)).getDestination());

        AlertDialog card = tapRow(table, 0);
        // Destination, date and time fields of the first trip's card.
        assertEquals("Toledo|2026-12-18|08:30", text(card, R.id.direccion2) + "|" + text(card, R.id.cita_nombre2)
                + "|" + text(card, R.id.viajestx));
        // A right swipe from the first trip wraps to the last one, whose missing time shows as
        // "Sin hora".
        swipe(card, R.id.ch_layout2, false);
        assertEquals("Segovia|Sin hora", text(card, R.id.direccion2) + "|" + text(card, R.id.viajestx));
        swipe(card, R.id.ch_layout2, true);
        assertEquals("Toledo", text(card, R.id.direccion2));

        // The refresh reloads the trips; the wait passes once the table holds three rows again.
        front.findViewById(R.id.travels_screen).findViewById(R.id.fab).performClick();
        HostSupport.waitFor("reload", () -> table(R.id.content_list2).getAdapter().getCount() == 3);
    }
}

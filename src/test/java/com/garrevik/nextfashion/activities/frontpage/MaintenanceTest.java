/*
 * Robolectric tests drive the vehicle check screen against a SOAP server started inside the test
 * process. In setUp, each test starts the process and a server, points the device at that server
 * and stores employee code E01 as if an employee had logged in. A test then opens the screen in
 * one of two ways: open types a plate into the popup, while openInner passes a saved plate and the
 * "mantenimiento" extra. The view helpers fill and read the sheet, and sheetValue queries the
 * record the server stored, so the assertions check what the screen actually sent.
 */
package com.garrevik.nextfashion.activities.frontpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import soapstub.SoapServerStub;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    /**
     * Formatted once per test instance as yyyy-MM-dd, which is both the text the sheet's date
     * label shows for today's form and the Fecha prefix sheetValue matches.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private SoapServerStub server;
    private MaintenanceFragment sheet;

    @Before
    public void setUp() {
        // Order matters: configureDevice needs the running server, so the server must exist first;
        // the employee code must be stored before any screen is built.
        HostSupport.startProcess();
        server = HostSupport.startServer();
        HostSupport.configureDevice(server);
        HostSupport.prefs().edit().putString("KEY_CODIGO_EMPLEADO", "E01").commit();
    }

    @After
    public void tearDown() {
        // Stopped after every test so no later test reaches this test's server or its stored
        // records.
        server.stop();
    }

    private PopupWindow popup() {
        // Robolectric's latest popup for the whole application, or null if none has been shown;
        // callers wait until it is non-null and showing because the screen opens it
        // asynchronously.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opened as ShowMessage opens it, then the plate and assignment typed into the popup. */
    private void open(String plate, String assignment) {
        // setup() runs create, start and resume; without the "mantenimiento" extra the screen then
        // opens the plate popup by itself.
        sheet = Robolectric.buildActivity(MaintenanceFragment.class).setup().get();
        HostSupport.waitFor("popup", () -> popup() != null && popup().isShowing());
        View content = popup().getContentView();
        ((EditText) content.findViewById(R.id.matricula)).setText(plate);
        ((EditText) content.findViewById(R.id.asignacion)).setText(assignment);
        // Accept sends plate and assignment to the server; the result arrives later, so callers
        // wait on the date label afterwards.
        content.findViewById(R.id.matricualaccept).performClick();
    }

    /**
     * The date label is the signal tests poll to know which sheet has loaded: today's date, or a
     * text naming the previous day.
     */
    private String date() {
        return ((TextView) sheet.findViewById(R.id.fecha)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) sheet.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        sheet.findViewById(id).performClick();
    }

    private boolean checked(int id) {
        return ((RadioButton) sheet.findViewById(id)).isChecked();
    }

    /**
     * Builds an XPath selecting the Servicio whose Matricula equals the plate exactly and whose
     * Fecha starts with the date, then the named child. The first test types "1234abc" but reads
     * under "1234ABC", so records are expected under the upper-cased plate.
     */
    private String sheetValue(String plate, String date, String field) {
        return server.value("//Flota/Servicio[Matricula='" + plate + "' and starts-with(Fecha,'" + date + "')]/" + field);
    }

    private Intent started() {
        // Consumes the recorded intent, so a second call returns the next started activity or
        // null.
        return shadowOf(sheet).getNextStartedActivity();
    }

    @Test
    public void validPlateLoadsTodaysEmptySheetAndTheRouteButtonSendsItAndOpensTheFrontPage() {
        open("1234abc", "A1");
        // The lower-case plate is accepted and today's empty sheet loads, after which the popup
        // must be gone.
        HostSupport.waitFor("today's sheet", () -> date().equals(today));
        assertFalse(popup().isShowing());

        type(R.id.initial_km_et, "120600");
        tap(R.id.refrigeration_level_correct_option);
        tap(R.id.oil_level_high_option);
        tap(R.id.wheels_state_correct_option);
        tap(R.id.lights_inspect_option);
        type(R.id.ligths_observations_et, "Faro roto");
        tap(R.id.route_btn);

        HostSupport.waitFor("front page", () -> shadowOf(sheet).peekNextStartedActivity() != null);
        assertEquals(FrontPageActivity.class.getName(), started().getComponent().getClassName());
        // The taps map to stored codes: correct gives C, high gives A, inspect gives R. KmF is 0
        // because no final kilometres were typed, and the route button then opens the front page.
        assertEquals("120600|C|A|C|R|Faro roto|0", sheetValue("1234ABC", today, "KmI") + "|"
                + sheetValue("1234ABC", today, "Refrigerante") + "|" + sheetValue("1234ABC", today, "Aceite") + "|"
                + sheetValue("1234ABC", today, "Ruedas") + "|" + sheetValue("1234ABC", today, "Luces") + "|"
                + sheetValue("1234ABC", today, "ObsLuces") + "|" + sheetValue("1234ABC", today, "KmF"));
    }

    @Test
    public void unfinishedPreviousRouteIsLoadedNeedsItsFinalKmAndThenTheCurrentRouteFollows() {
        open("5678DEF", "A2");
        // This plate has an unfinished earlier route on the server, so that sheet loads first,
        // with its values filled into the fields and radio buttons.
        HostSupport.waitFor("previous sheet", () -> date().contains("día de ayer"));

        assertEquals("Formulario del 2020-03-02 día de ayer", date());
        assertEquals("80000", ((EditText) sheet.findViewById(R.id.initial_km_et)).getText().toString());
        assertTrue(checked(R.id.refrigeration_level_high_option));
        assertTrue(checked(R.id.oil_level_low_option));
        assertTrue(checked(R.id.wheels_state_inspect_option));
        assertTrue(checked(R.id.lights_correct_option));

        type(R.id.wheels_observations_et, "Presión baja");
        tap(R.id.route_btn);
        // Sending without final kilometres is refused with a toast, and nothing reaches the
        // server.
        assertEquals("Por favor indique  datos de kilometros finales", ShadowToast.getTextOfLatestToast());

        type(R.id.final_kms_et, "80350");
        tap(R.id.route_btn);
        HostSupport.waitFor("current sheet", () -> date().equals(today));
        // With final kilometres the earlier sheet is saved and today's sheet loads. The stored
        // options stay A|B|R|C, matching the loaded high, low, inspect and correct, and no
        // activity starts because today's route is still to be filled.
        assertEquals("80350", sheetValue("5678DEF", "2020-03-02", "KmF"));
        assertEquals("A|B|R|C", sheetValue("5678DEF", "2020-03-02", "Refrigerante") + "|"
                + sheetValue("5678DEF", "2020-03-02", "Aceite") + "|" + sheetValue("5678DEF", "2020-03-02", "Ruedas")
                + "|" + sheetValue("5678DEF", "2020-03-02", "Luces"));
        assertNull(started());
    }

    @Test
    public void popupKeepsEmptyFieldsAndComesBackAfterTheServerRefusesThePlate() {
        sheet = Robolectric.buildActivity(MaintenanceFragment.class).setup().get();
        HostSupport.waitFor("popup", () -> popup() != null && popup().isShowing());
        PopupWindow first = popup();
        // An empty plate and assignment are rejected without closing the popup.
        first.getContentView().findViewById(R.id.matricualaccept).performClick();
        assertTrue(first.isShowing());

        ((EditText) first.getContentView().findViewById(R.id.matricula)).setText("9999ZZZ");
        ((EditText) first.getContentView().findViewById(R.id.asignacion)).setText("A1");
        first.getContentView().findViewById(R.id.matricualaccept).performClick();

        // The server refuses this plate. It answers with an alert and a new popup instance, and
        // the screen stays open so the user can try again.
        HostSupport.waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("AVISO Matrícula o asignación no válida",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotSame(first, popup());
        assertTrue(popup().isShowing());
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void incompleteSheetsAreNotSent() {
        open("1234ABC", "A1");
        HostSupport.waitFor("today's sheet", () -> date().equals(today));

        // Each of the three taps is refused: the first has nothing filled, the second lacks the
        // wheels option, and the third follows picking inspect for the wheels with no wheels
        // observation.
        tap(R.id.route_btn);
        type(R.id.initial_km_et, "120600");
        tap(R.id.refrigeration_level_correct_option);
        tap(R.id.oil_level_correct_option);
        tap(R.id.lights_correct_option);
        tap(R.id.route_btn);
        tap(R.id.wheels_state_inspect_option);
        tap(R.id.route_btn);
        // Lets pending background work finish so the empty checks below are not just early.
        HostSupport.settle();

        // Empty because no record was sent for today.
        assertEquals("", sheetValue("1234ABC", today, "KmI"));
        assertNull(started());
    }

    /** Opened from the front page menu with a plate saved by an earlier check. */
    private void openInner(String savedPlate) {
        // Inner mode reads the plate and assignment from preferences instead of the popup.
        HostSupport.prefs().edit().putString("KEY_MATRICULA", savedPlate).putString("KEY_ASIGNACION", "A1").commit();
        Intent inner = new Intent(RuntimeEnvironment.getApplication(), MaintenanceFragment.class).putExtra("mantenimiento", true);
        sheet = Robolectric.buildActivity(MaintenanceFragment.class, inner).setup().get();
    }

    @Test
    public void innerModeValidatesTheSavedPlateWithoutPopup() {
        openInner("1234abc");

        HostSupport.waitFor("today's sheet", () -> date().equals(today));
        // null proves no popup was ever shown, not just hidden.
        assertNull(popup());
    }

    @Test
    public void innerModeAsksForThePlateWhenTheSavedOneIsRefused() {
        openInner("9999ZZZ");

        // A refused saved plate falls back to the popup after the refusal alert, and the screen
        // stays open.
        HostSupport.waitFor("popup", () -> popup() != null && popup().isShowing());
        assertEquals("AVISO Matrícula o asignación no válida",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(sheet.isFinishing());
    }
}

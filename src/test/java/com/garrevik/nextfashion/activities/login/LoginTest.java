/*
 * Robolectric tests of the login screen against a SOAP server started per test. They cover loading
 * the employee spinner, the protected settings form that saves the device configuration, accepted,
 * refused and timed-out password checks, and storing server parameters. startWithEmployees saves
 * the server in the device settings before launching, then waits for the spinner adapter, because
 * employees load asynchronously and only when a server is saved. logIn picks a spinner index (0 is
 * the placeholder entry), types a password and presses login.
 */
package com.garrevik.nextfashion.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.menufragments.ConfiguracionFragment;
import com.garrevik.nextfashion.activities.messages.MensajesActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import soapstub.SoapServerStub;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private SoapServerStub server;

    @Before
    public void setUp() {
        HostSupport.startProcess();
        server = HostSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Login startWithEmployees() {
        // Must run before start: without a saved server Login asks for no employees and the
        // adapter stays null.
        HostSupport.configureDevice(server);
        Login login = HostSupport.start(HostSupport.launcherIntent());
        Spinner users = login.findViewById(R.id.user_spinner);
        HostSupport.waitFor("employees", () -> users.getAdapter() != null);
        return login;
    }

    private void logIn(Login login, int user, String password) {
        ((Spinner) login.findViewById(R.id.user_spinner)).setSelection(user);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        ((Button) login.findViewById(R.id.login_btn)).performClick();
    }

    @Test
    public void savedServerLoadsEmployeesAfterTheSelectEntry() {
        Spinner users = startWithEmployees().findViewById(R.id.user_spinner);

        // The three entries are the placeholder first, then two employees from the server.
        assertEquals(3, users.getAdapter().getCount());
        assertEquals("Seleccionar usuario ", users.getAdapter().getItem(0).toString());
        assertEquals("Juan Pérez García", users.getAdapter().getItem(1).toString());
    }

    @Test
    public void withoutServerNoEmployeesAreAskedAndLoginRefusesTheEmptyChoice() {
        Login login = HostSupport.start(HostSupport.launcherIntent());

        assertNull(((Spinner) login.findViewById(R.id.user_spinner)).getAdapter());
        // With no employees loaded, index 0 is refused locally with the usuario_no_valido message.
        logIn(login, 0, "1111");
        assertEquals(login.getString(R.string.usuario_no_valido),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsStoreTheDeviceAndReloadTheEmployees() {
        Login login = HostSupport.start(HostSupport.launcherIntent());
        shadowOf(login).clickMenuItem(R.id.action_setting);
        AlertDialog access = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) access.findViewById(android.R.id.edit)).setText("acceso");
        // Settings sit behind an access-code dialog; its positive button loads the configuration
        // fragment into the R.id.login container.
        access.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostSupport.waitFor("settings", () -> login.getSupportFragmentManager().findFragmentById(R.id.login) != null);

        ConfiguracionFragment form = (ConfiguracionFragment) login.getSupportFragmentManager().findFragmentById(R.id.login);
        // The device code field is prefilled with the device identifier.
        assertEquals(HostSupport.DEVICE_ID, ((EditText) form.getView().findViewById(R.id.txtCodigoDispositivo)).getText().toString());
        ((EditText) form.getView().findViewById(R.id.txtNumeroLicencia)).setText("LIC-7");
        ((EditText) form.getView().findViewById(R.id.txtUsuario)).setText("flota");
        ((EditText) form.getView().findViewById(R.id.txtPassword)).setText("flota2026");
        ((EditText) form.getView().findViewById(R.id.txtIP)).setText("127.0.0.1:" + server.port());
        ((Button) form.getView().findViewById(R.id.btn_save)).performClick();

        Spinner users = login.findViewById(R.id.user_spinner);
        HostSupport.waitFor("employees", () -> users.getAdapter() != null);
        // Saving removes the fragment, stores licence, device and address in preferences, and
        // reloads employees from the new address.
        assertNull(login.getSupportFragmentManager().findFragmentById(R.id.login));
        assertEquals("LIC-7", HostSupport.prefs().getString("KEY_NUMERO_LICENCIA", ""));
        assertEquals(HostSupport.DEVICE_ID, HostSupport.prefs().getString("KEY_DISPOSITIVO", ""));
        assertEquals("127.0.0.1:" + server.port(), HostSupport.prefs().getString("KEY_DEFAULT_IP", ""));
        assertEquals(3, users.getAdapter().getCount());
    }

    @Test
    public void rightPasswordStoresTheEmployeeSendsTheTokenAndOpensMessagesOnce() {
        // The stored token is what login sends to the server for the chosen employee.
        HostSupport.prefs().edit().putString("TOKEN_FIREBASE", "tok-1").putString("DeviceToken", "tok-1").commit();
        Login login = startWithEmployees();

        logIn(login, 1, "1111");

        // The server records the token under the employee's EmpID, so waiting on it proves the
        // send finished.
        HostSupport.waitFor("token", () -> server.value("//Token[@EmpID='E01']").equals("tok-1"));
        Intent next = HostSupport.nextStarted(login);
        assertEquals(MensajesActivity.class.getName(), next.getComponent().getClassName());
        // null on the second read shows MensajesActivity was started only once.
        assertNull(HostSupport.nextStarted(login));
        assertEquals("E01", HostSupport.prefs().getString("KEY_CODIGO_EMPLEADO", ""));
        assertEquals("01", HostSupport.prefs().getString("e_almacen", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        Login login = startWithEmployees();

        // The employee at index 2 is refused with this password, so the server's message is shown,
        // nothing starts and no employee code is stored.
        logIn(login, 2, "1111");

        HostSupport.waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ERROR Contraseña de empleado incorrecta", shadowOf(dialog).getMessage().toString());
        assertNull(HostSupport.nextStarted(login));
        assertTrue(HostSupport.prefs().getString("KEY_CODIGO_EMPLEADO", "").isEmpty());
    }

    @Test
    public void afterATimedOutLoginTheButtonTriesAgain() {
        Login login = startWithEmployees();
        Map<String, Integer> calls = new HashMap<>();
        // Points the app at a server that does not answer in time; the map is read as call counts
        // per SOAP method.
        HttpServer timingOut = HostSupport.pointAtTimingOutServer(calls);
        try {
            logIn(login, 1, "1111");
            HostSupport.waitFor("timeout", () -> ShadowAlertDialog.getLatestAlertDialog() != null && login.getString(R.string.timeout)
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

            logIn(login, 1, "1111");
            // A count of 2 shows the second press sent a new request after the timeout alert.
            HostSupport.waitFor("second try", () -> calls.getOrDefault("ValidarEmpleadoPassword", 0) == 2);
        } finally {
            // Stops this extra server with no delay even when a wait fails.
            timingOut.stop(0);
        }
    }

    @Test
    public void serverParametersAreStoredAndHideTheCompanyChoice() {
        Login login = startWithEmployees();

        // Called directly; success is seen once MAX_FOTOS is stored and the company spinner is
        // hidden.
        login.getParams(0);

        HostSupport.waitFor("parameters", () -> !HostSupport.prefs().getString("MAX_FOTOS", "").isEmpty());
        assertEquals(android.view.View.GONE, login.findViewById(R.id.business_spinner).getVisibility());
    }
}

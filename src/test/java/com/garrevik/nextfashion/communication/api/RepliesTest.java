/*
 * Passes hand-made replies straight to the onPostExecute of several request classes, with no
 * network call, and checks the text each leaves in its Outcome's result. A reply whose first part
 * says OK and whose second part holds an error must end as fail: followed by that error. A
 * connect-timeout Response must end as timeout:1, where 1 is the last constructor argument. A null
 * reply must close the dialog that onPreExecute showed.
 */
package com.garrevik.nextfashion.communication.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.Outcome;
import com.garrevik.nextfashion.communication.Response;
import com.garrevik.nextfashion.models.CLBDailyMaintenance;
import com.garrevik.nextfashion.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** How the request classes read what reaches them: replies of several parts, timeouts, none. */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

    private Activity screen;

    @Before
    public void setUp() {
        HostSupport.startProcess();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Utils.context is static, so each test points it at its own new activity before any
        // request is built.
        Utils.context = screen;
    }

    /** A reply whose first part says OK and whose second part is the server's error. */
    private static SoapObject okThenError() {
        SoapObject reply = new SoapObject();
        reply.addProperty("Result", "OK");
        reply.addProperty("ErrorResult", "ERROR Matrícula no asignada");
        return reply;
    }

    @Test
    public void aLaterPartOfTheReplyDecidesTheOutcome() {
        Outcome fleet = new Outcome();
        // The same two-part reply shape goes to three request classes, so all three must read past
        // the first part.
        new ApiSetDatosFlota(screen, fleet, "", "", 0, new CLBDailyMaintenance()).onPostExecute(okThenError());
        Outcome plate = new Outcome();
        new ApiValidarEmpleadoMatriculaRequest(screen, plate, "1234ABC", "A1", 0).onPostExecute(okThenError());
        Outcome password = new Outcome();
        ApiValidarEmpleadoPasswordRequest login = new ApiValidarEmpleadoPasswordRequest(screen, password, "E01", "1111", 0);
        login.onPreExecute();
        login.onPostExecute(okThenError());

        // Each result carries the second part's text, not the OK of the first.
        assertEquals("fail:ERROR Matrícula no asignada", fleet.result);
        assertEquals("fail:ERROR Matrícula no asignada", plate.result);
        assertEquals("fail:ERROR Matrícula no asignada", password.result);
    }

    @Test
    public void handBuiltPostsRetryAConnectTimeout() {
        // One Response, code 0 with the connect timed out message, is shared by all three
        // requests.
        Response timedOut = new Response(0, "connect timed out");
        Outcome update = new Outcome();
        new ApiActualizarDocumento(screen, update, "<BOM/>", null, "actualiza", 1).onPostExecute(timedOut);
        Outcome incidence = new Outcome();
        ApiActualizarDocumentoIncidencia withDialog = new ApiActualizarDocumentoIncidencia(screen, incidence, "<BOM/>", null, "crea", 1);
        withDialog.onPreExecute();
        withDialog.onPostExecute(timedOut);
        Outcome activity = new Outcome();
        new ApiCrearDocumentoIncidencia(screen, activity, "<BOM/>", null, 1).onPostExecute(timedOut);

        // Each request passed 1 as its last argument, and each result ends in that 1.
        assertEquals("timeout:1", update.result);
        assertEquals("timeout:1", incidence.result);
        assertEquals("timeout:1", activity.result);
    }

    @Test
    public void authenticationWithoutAReplyClosesItsProgressDialog() {
        Outcome outcome = new Outcome();
        ApiAuthenticationRequest request = new ApiAuthenticationRequest(screen, outcome, "flota", "flota2026", "127.0.0.1:1", 0);
        request.onPreExecute();
        request.onPostExecute(null);

        // The latest dialog can only be the one onPreExecute showed, and a null reply must leave
        // it dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no reply, the result is fail: followed by the app's server_response_not_known
        // string.
        assertEquals("fail:" + screen.getString(com.garrevik.nextfashion.R.string.server_response_not_known), outcome.result);
    }
}

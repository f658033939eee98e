/*
 * Robolectric tests of the request classes and SoapTask against a SOAP server started per test.
 * Each request gets an Outcome as listener, runs asynchronously, and the test waits on
 * outcome.done(). result is then read as "completed:", "fail:" or "timeout:" followed by the
 * detail. classify calls SoapTask.onPostExecute directly with a hand-built reply, so reply sorting
 * is tested without the network.
 */
package com.garrevik.nextfashion.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.Outcome;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.communication.api.ApiActualizarDocumento;
import com.garrevik.nextfashion.communication.api.ApiActualizarDocumentoIncidencia;
import com.garrevik.nextfashion.communication.api.ApiAuthenticationRequest;
import com.garrevik.nextfashion.communication.api.ApiCrearDocumentoIncidencia;
import com.garrevik.nextfashion.communication.prova.CLBProvaSoapTask;
import com.garrevik.nextfashion.managers.CLBSapBoManager;
import com.garrevik.nextfashion.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soapstub.SoapServerStub;

/** The request classes that other code calls, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private SoapServerStub server;
    private Activity screen;

    @Before
    public void setUp() {
        HostSupport.startProcess();
        server = HostSupport.startServer();
        HostSupport.configureDevice(server);
        // A plain activity is the context for every request and is also set as Utils.context.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.context = screen;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Outcome authenticate(String user, String password) {
        Outcome outcome = new Outcome();
        // The address is built from the loopback host and this test's server port.
        new ApiAuthenticationRequest(screen, outcome, user, password, "127.0.0.1:" + server.port(), 0).execute();
        HostSupport.waitFor("authentication", outcome::done);
        return outcome;
    }

    @Test
    public void authenticationAcceptsTheDeviceAndRefusesAWrongPassword() {
        // Accepted device credentials return the whole response object as text; a wrong password
        // fails with the server's message.
        assertEquals("completed:ValidarUsuarioPasswordResponse{ValidarUsuarioPasswordResult=OK; }",
                authenticate("flota", "flota2026").result);
        assertEquals("fail:ERROR Usuario o contraseña del dispositivo incorrectos", authenticate("flota", "x").result);
    }

    private Outcome activity(String docEntry) {
        Outcome outcome = new Outcome();
        // The activity XML references an order by DocEntry: 102 exists on the server, 999 does
        // not.
        new ApiCrearDocumentoIncidencia(screen, outcome, "<Activity><CardCode>C0002</CardCode><DocType>17</DocType><DocEntry>"
                + docEntry + "</DocEntry><Notes>Cliente ausente</Notes></Activity>", null, 0).execute();
        HostSupport.waitFor("activity", outcome::done);
        return outcome;
    }

    @Test
    public void incidenceActivityIsCreatedForAKnownOrderAndRefusedForAnUnknownOne() {
        assertEquals("completed:OK 1", activity("102").result);
        // The created activity's notes are stored on the server under its DocEntry.
        assertEquals("Cliente ausente", server.value("//Actividades/Actividad[DocEntry='102']/Notes"));
        assertEquals("fail:ERROR Documento no encontrado", activity("999").result);
    }

    @Test
    public void documentPostsHandTheServersResultToTheListener() {
        String activity = "<Activity><CardCode>C0002</CardCode><DocType>17</DocType><DocEntry>101</DocEntry><Notes>x</Notes></Activity>";
        Outcome update = new Outcome();
        new ApiActualizarDocumento(screen, update, "<BOM><BO><QueryParams><DocEntry>102</DocEntry></QueryParams><Documents><row>"
                + "<U_ACC_EstPedido>MER</U_ACC_EstPedido></row></Documents></BO></BOM>", null, "actualiza", 0).execute();
        Outcome created = new Outcome();
        new ApiActualizarDocumento(screen, created, activity, null, "crea", 0).execute();
        Outcome incidence = new Outcome();
        new ApiActualizarDocumentoIncidencia(screen, incidence, activity, null, "crea", 0).execute();
        // All three posts run at once and are awaited together.
        HostSupport.waitFor("posts", () -> update.done() && created.done() && incidence.done());

        // An update answers OK with the updated DocEntry, while creations answer OK with a
        // server-assigned number, hence the regex.
        assertEquals("completed:OK 102", update.result);
        assertTrue(created.result, created.result.matches("completed:OK \\d+"));
        assertTrue(incidence.result, incidence.result.matches("completed:OK \\d+"));
    }

    private Outcome soapTask(String password) {
        // Credentials are set on the singleton and read back into the request properties.
        CLBSapBoManager.getInstance().setUser("flota", password);
        Outcome outcome = new Outcome();
        CLBProvaSoapTask task = new CLBProvaSoapTask(screen, outcome);
        task.methodApi = Communication.METHOD_LOGIN;
        task.soapRequest = new SoapObject(Soap.action, task.methodApi);
        task.soapRequest.addProperty(Soap.UserTags.userCode, CLBSapBoManager.getInstance().getUser().getUserName());
        task.soapRequest.addProperty(Soap.PasswordTags.password, CLBSapBoManager.getInstance().getUser().getPassword());
        // methodApi and soapRequest must be set before execute, since the task sends whatever they
        // hold.
        task.execute();
        HostSupport.waitFor("soap task", outcome::done);
        return outcome;
    }

    @Test
    public void soapTaskReportsTheServersAnswer() {
        assertEquals("completed:OK", soapTask("flota2026").result);
        assertEquals("fail:ERROR Usuario o contraseña del dispositivo incorrectos", soapTask("x").result);
    }

    private String classify(String... namesAndValues) {
        Outcome outcome = new Outcome();
        SoapTask task = new SoapTask();
        task.context = screen;
        task.listener = outcome;
        // Set to 1 so a timeout result reads "timeout:1".
        task.timeoutsCount = 1;
        SoapObject reply = null;
        // A null first name means a null reply; otherwise arguments pair up as name and value, so
        // an odd count would throw.
        if (namesAndValues[0] != null) {
            reply = new SoapObject();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                reply.addProperty(namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        task.onPostExecute(reply);
        return outcome.result;
    }

    @Test
    public void soapTaskClassesRepliesAsSuccessErrorTimeoutOrUnknown() {
        assertEquals("completed:<Servicios/>", classify("GetOrdenDiaResult", "<Servicios/>"));
        assertEquals("completed:OK", classify("Result", "OK"));
        // An ERROR value in any result property makes the reply a failure even when another says
        // OK.
        assertEquals("fail:ERROR sin stock", classify("Result", "OK", "GetOrdenDiaResult", "ERROR sin stock"));
        assertEquals("fail:ERROR sin stock", classify("GetOrdenDiaResult", "ERROR sin stock"));
        // An Error property about a timed-out connection is reported as a timeout with the count.
        assertEquals("timeout:1", classify("Error", "ERROR connect timed out"));
        assertEquals("fail:" + screen.getString(R.string.unknown_error), classify("Res", "NO"));
        // An unrecognised property gives unknown_error, and a null reply gives
        // server_response_unknown.
        assertEquals("fail:" + screen.getString(R.string.server_response_unknown), classify(null, null));
    }
}

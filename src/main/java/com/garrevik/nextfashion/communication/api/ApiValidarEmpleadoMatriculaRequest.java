/*
 * Sends a check of the stored employee against a Matricula and Asignacion value to the SOAP
 * service off the UI thread, and reports the outcome through an OnTaskCompleted listener. The
 * constructor reads the stored user, password, device id and employee code from shared preferences
 * and builds the whole request up front, so running the task only posts it. doInBackground hands
 * the request to Communication. onPostExecute then sorts the reply into error, unknown, timeout or
 * success and calls one listener method. A cancelled task calls onTaskFail instead.
 */
package com.garrevik.nextfashion.communication.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.communication.Communication;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.utils.Utils;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ApiValidarEmpleadoMatriculaRequest extends AsyncTask<Void, SoapObject, SoapObject> {

    /**
     * Used both as the SOAP operation name of the request object and as the method name handed to
     * Communication, so the two always match.
     */
    private final String methodApi = "ValidarEmpleadoMatriculaAsignacion";

    protected Context context;
    SoapObject soapRequest;
    private final String login;
    private final String password;
    private final String PDAkey;
    private final String codEmpleado;
    OnTaskCompleted listener;
    ProgressDialog pd;
    /**
     * Keeps the raw inputs in the order employee code, stored password, Matricula, Asignacion;
     * only the timeout callback receives this list.
     */
    private ArrayList<String> params = new ArrayList<String>();

    /**
     * Passed through unchanged to onTaskTimeout; this class never counts timeouts itself.
     */
    private final int timeoutsCount;

    public ApiValidarEmpleadoMatriculaRequest(Context context, OnTaskCompleted listener, String Matricula, String Asignacion, int timeoutsCount) {

        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutsCount;

        // Obtenemos los datos de configuracion
        SharedPreferences prefs = Utils.getSharedPreferences();
        // Values are read once here, so a preference changed after construction does not affect
        // this task; a missing key yields an empty string, which is still sent.
        this.login = prefs.getString("KEY_USUARIO", "");
        this.password = prefs.getString("KEY_PASSWORD", "");
        this.PDAkey = prefs.getString("KEY_DISPOSITIVO", "");
        this.codEmpleado = prefs.getString("KEY_CODIGO_EMPLEADO", "");

        params.add(codEmpleado);
        params.add(password);
        params.add(Matricula);
        params.add(Asignacion);

        // Envelope de solicitud
        soapRequest = new SoapObject("http://tempuri.org/InterfaceSBOPDAWEB", methodApi);

        // ksoap2 writes properties in the order they are added, so this sequence fixes the
        // parameter order of the call; a fresh PropertyInfo is created for each parameter rather
        // than altering one already added.
        PropertyInfo pi = new PropertyInfo();
        pi.setName("CodigoUsuario");
        pi.setValue(login);
        pi.setType(String.class);
        soapRequest.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("Password");
        pi.setValue(password);
        pi.setType(String.class);
        soapRequest.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("IDPDA");
        pi.setValue(PDAkey);
        pi.setType(String.class);
        soapRequest.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("CodigoEmpleado");
        pi.setValue(codEmpleado);
        pi.setType(String.class);
        soapRequest.addProperty(pi);

        // PasswordEmpleado is filled from the same stored password as Password above.
        pi = new PropertyInfo();
        pi.setName("PasswordEmpleado");
        pi.setValue(password);
        pi.setType(String.class);
        soapRequest.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("Matricula");
        pi.setValue(Matricula);
        pi.setType(String.class);
        soapRequest.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("Asignacion");
        pi.setValue(Asignacion);
        pi.setType(String.class);
        soapRequest.addProperty(pi);

    }

    /**
     * Shows no progress dialog, so pd stays null for the whole life of this task.
     */
    @Override
    protected void onPreExecute() {
    }

    /**
     * Runs on a worker thread; whatever doPost returns, null included, is delivered to
     * onPostExecute.
     */
    @Override
    protected SoapObject doInBackground(Void... params) {
        Communication comm = new Communication(soapRequest, methodApi);
        return comm.doPost();
    }

    /**
     * Runs on the UI thread after doInBackground, unless the task was cancelled.
     */
    @Override
    protected void onPostExecute(SoapObject response) {

        Utils.debugMsg(this, "onPostExecute");

        // -1: sin respuesta, 0: desconocido, 1: error/aviso, 2: OK, 3: timeout
        int responseCode = -1;

        String mensaje = "";
        // Response del servidor
        if (response != null) {
            Utils.debugMsg(this, "response: " + response);
            // responseCode keeps the outcome of the last pass. A response with zero properties
            // leaves it at -1.
            for (int i = 0; i < response.getPropertyCount(); i++) {

                Utils.debugMsg(this, "property " + i);
                PropertyInfo pinf = new PropertyInfo();
                response.getPropertyInfo(i, pinf);
                Utils.debugMsg(this, "PropertiInfoName: " + pinf.getName());
                String infoContent = pinf.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: " + infoContent);

                String infoName = "";
                // Values and names shorter than five characters skip the prefix test. Otherwise
                // only the first five characters are compared, so ERROR or AVISO, in any case,
                // must start the text: with a long name, the value "Error al validar" counts as an
                // error, while "Empleado bloqueado por error" counts as success.
                if (infoContent.length() >= 5 && pinf.getName().length() >= 5) {
                    infoName = pinf.getName().substring(0, 5);
                    infoContent = infoContent.substring(0, 5);
                    if(infoName.toUpperCase().contains("ERROR") || infoContent.toUpperCase().contains("ERROR") || infoName.toUpperCase().contains("AVISO") || infoContent.toUpperCase().contains("AVISO")){
                        responseCode = Communication.RESPONSE_TYPE_ERROR;
                        // The message keeps the full value, not the five-character copy held in
                        // infoContent.
                        mensaje = pinf.getValue().toString();
                        // An error value mentioning a connect timeout is switched to the timeout
                        // code, e.g. "Error: connect timed out", so the listener's timeout path
                        // runs instead of the error path.
                        if (pinf.getValue().toString().contains("connect timed out")) // Servidor no disponible
                            responseCode = Communication.RESPONSE_TYPE_TIMEOUT;
                    }
                    else{
                        responseCode = Communication.RESPONSE_TYPE_SUCCESS;
                    }
                } else {
                    // Short values land here: "OK" gives success, while "NO" gives the
                    // unknown-error code.
                    if (pinf.getValue().toString().contains("OK") || pinf.getName().contains("OK")) {
                        responseCode = Communication.RESPONSE_TYPE_SUCCESS;
                    } else
                        responseCode = Communication.RESPONSE_TYPE_UNKNOW_ERROR;
                }

            }

        }

        // Exactly one listener method is called; the default branch receives the untouched -1,
        // which a null response also produces.
        switch (responseCode){
            case Communication.RESPONSE_TYPE_ERROR:
                listener.onTaskFail(context, mensaje);
                break;
            case Communication.RESPONSE_TYPE_UNKNOW_ERROR:
                listener.onTaskFail(context, R.string.error_no_conocido);
                break;
            case Communication.RESPONSE_TYPE_TIMEOUT:
                // Hands over the constructor's count and the kept inputs, not the SOAP object.
                listener.onTaskTimeout(timeoutsCount, context, params);
                break;
            case Communication.RESPONSE_TYPE_SUCCESS:
                // On success the listener receives the whole SoapObject, not only the property
                // that was classified.
                listener.onTaskCompleted(response);
                break;
            default:
                listener.onTaskFail(context, R.string.server_response_not_known);
                break;
        }

    }

    /**
     * Runs in place of onPostExecute when the task is cancelled, so the listener is still told.
     */
    @Override
    protected void onCancelled() {
        listener.onTaskFail(context, R.string.solicitud_cancelada);
    }

}

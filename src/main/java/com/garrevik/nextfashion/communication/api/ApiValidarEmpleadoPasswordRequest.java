/*
 * Checks an employee code and password against the SOAP service on a background thread, showing a
 * wait dialog while the call runs, and reports the outcome to an OnTaskCompleted listener. The
 * constructor takes the stored user, password and device id from shared preferences and assembles
 * the complete request, so execution only posts it. onPostExecute classifies the reply into error,
 * unknown, timeout or success, calls one listener method, then closes the dialog. Cancellation
 * closes the dialog and reports failure.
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

public class ApiValidarEmpleadoPasswordRequest extends AsyncTask<Void, SoapObject, SoapObject> {

    /**
     * Used both as the SOAP operation name and as the method argument to Communication.
     */
    private final String methodApi = "ValidarEmpleadoPassword";

    protected Context context;
    SoapObject soapRequest;
    private final String login;
    private final String password;
    private final String PDAkey;
    OnTaskCompleted listener;
    ProgressDialog pd;
    /**
     * Holds the employee code and employee password, in that order, for the timeout callback.
     */
    private ArrayList<String> params = new ArrayList<String>();

    /**
     * Forwarded untouched to onTaskTimeout; nothing here increments it.
     */
    private final int timeoutsCount;

    public ApiValidarEmpleadoPasswordRequest(Context context, OnTaskCompleted listener, String codEmpleado, String passwordEmpl, int timeoutsCount) {

        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutsCount;

        // Obtenemos los datos de configuracion
        SharedPreferences prefs = Utils.getSharedPreferences();
        // Read once at construction; absent keys become empty strings and are sent as such.
        this.login = prefs.getString("KEY_USUARIO", "");
        this.password = prefs.getString("KEY_PASSWORD", "");
        this.PDAkey = prefs.getString("KEY_DISPOSITIVO", "");

        params.add(codEmpleado);
        params.add(passwordEmpl);

        // Envelope de solicitud
        soapRequest = new SoapObject("http://tempuri.org/InterfaceSBOPDAWEB", methodApi);

        // Parameters are serialized in the order added. The first three carry the stored user,
        // password and device id; the last two carry the employee credentials given to the
        // constructor.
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

        pi = new PropertyInfo();
        pi.setName("PasswordEmpleado");
        pi.setValue(passwordEmpl);
        pi.setType(String.class);
        soapRequest.addProperty(pi);

    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so pd is already assigned when
        // onPostExecute or onCancelled dismisses it.
        pd = ProgressDialog.show(context, "", context.getResources().getString(R.string.please_wait), false);
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        // Worker thread; a null from doPost is accepted and ends in the default branch below.
        Communication comm = new Communication(soapRequest, methodApi);
        return comm.doPost();
    }

    @Override
    protected void onPostExecute(SoapObject response) {

        Utils.debugMsg(this, "onPostExecute");

        // -1: sin respuesta, 0: desconocido, 1: error/aviso, 2: OK, 3: timeout
        int responseCode = -1;

        String mensaje = "";
        // Response del servidor
        if (response != null) {
            Utils.debugMsg(this, "response: " + response);
            // responseCode keeps the outcome of the last pass. An empty response leaves it at -1.
            for (int i = 0; i < response.getPropertyCount(); i++) {

                Utils.debugMsg(this, "property " + i);
                PropertyInfo pinf = new PropertyInfo();
                response.getPropertyInfo(i, pinf);
                Utils.debugMsg(this, "PropertiInfoName: " + pinf.getName());
                String infoContent = pinf.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: " + infoContent);

                String infoName = "";
                // Both strings must be at least five characters long. Only their first five are
                // kept, so ERROR or AVISO count only at the very start, case ignored. Example: the
                // value "AVISO: clave caducada" gives the error code, while a longer result such
                // as "<Empleado>..." gives success.
                if (infoContent.length() >= 5 && pinf.getName().length() >= 5) {
                    infoName = pinf.getName().substring(0, 5);
                    infoContent = infoContent.substring(0, 5);
                    if(infoName.toUpperCase().contains("ERROR") || infoContent.toUpperCase().contains("ERROR") || infoName.toUpperCase().contains("AVISO") || infoContent.toUpperCase().contains("AVISO")){
                        responseCode = Communication.RESPONSE_TYPE_ERROR;
                        // mensaje holds the untruncated value that the listener shows.
                        mensaje = pinf.getValue().toString();
                        // Example: "Error: connect timed out" first sets the error code and is
                        // then moved to the timeout code here.
                        if (pinf.getValue().toString().contains("connect timed out")) // Servidor no disponible
                            responseCode = Communication.RESPONSE_TYPE_TIMEOUT;
                    }
                    else{
                        responseCode = Communication.RESPONSE_TYPE_SUCCESS;
                    }
                } else {
                    // Reached when the name or the value is under five characters, e.g. the value
                    // "OK" gives success and "NO" gives unknown error.
                    if (pinf.getValue().toString().contains("OK") || pinf.getName().contains("OK")) {
                        responseCode = Communication.RESPONSE_TYPE_SUCCESS;
                    } else
                        responseCode = Communication.RESPONSE_TYPE_UNKNOW_ERROR;
                }

            }

        }

        // One callback for each result; a null response keeps -1 and falls to default.
        switch (responseCode){
            case Communication.RESPONSE_TYPE_ERROR:
                listener.onTaskFail(context, mensaje);
                break;
            case Communication.RESPONSE_TYPE_UNKNOW_ERROR:
                listener.onTaskFail(context, R.string.error_no_conocido);
                break;
            case Communication.RESPONSE_TYPE_TIMEOUT:
                listener.onTaskTimeout(timeoutsCount, context, params);
                break;
            case Communication.RESPONSE_TYPE_SUCCESS:
                // The listener gets the whole response object and reads the result from it itself.
                listener.onTaskCompleted(response);
                break;
            default:
                listener.onTaskFail(context, R.string.server_response_not_known);
                break;
        }
        // Dismissed after the callback, so the dialog is still showing while the listener runs.
        pd.dismiss();

    }

    @Override
    protected void onCancelled() {
        // Cancellation replaces onPostExecute, so the dialog has to be closed here as well.
        pd.dismiss();

        listener.onTaskFail(context, R.string.solicitud_cancelada);
    }

}

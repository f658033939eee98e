/*
 * Runs the GetDatosUltimaFlota SOAP call off the UI thread and reports the outcome to an
 * OnTaskCompleted listener. The constructor reads the stored credentials, KEY_DISPOSITIVO and
 * KEY_MATRICULA and builds the request once. doInBackground posts it through Communication.
 * onPostExecute sorts the response properties into success, timeout, server message or unknown,
 * and calls exactly one listener method. Cancelling calls onTaskFail instead.
 */
package com.garrevik.nextfashion.communication.api;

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

public class ApiGetDatosUltimaFlota extends AsyncTask<Void, SoapObject, SoapObject> {
    private final String methodApi = "GetDatosUltimaFlota";
    OnTaskCompleted listener;
    SoapObject soapRequest;
    /**
     * Passed to onTaskTimeout; nothing in this class adds to it, so the listener gets an empty
     * list.
     */
    private ArrayList<String> params = new ArrayList<String>();
    protected Context context;
    private final String login;
    private final String password;
    private final String PDAkey;
    private final String matricula;
    /**
     * Handed back unchanged to onTaskTimeout; this class never reads it otherwise.
     */
    private final int timeoutsCount;

    public ApiGetDatosUltimaFlota(Context context, OnTaskCompleted listener, int timeoutCount) {
        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutCount;
        // Preferences are read only here, so a value changed after construction is not sent by
        // this instance; a missing key is sent as an empty string.
        SharedPreferences sp = Utils.getSharedPreferences();
        login = sp.getString("KEY_USUARIO", "");
        password = sp.getString("KEY_PASSWORD", "");
        PDAkey = sp.getString("KEY_DISPOSITIVO", "");
        matricula = sp.getString("KEY_MATRICULA", "");

        // ksoap2 writes properties in the order they are added: CodigoUsuario, Password, IDPDA,
        // then Matricula, all typed as strings.
        soapRequest = new SoapObject ("http://tempuri.org/InterfaceSBOPDAWEB", methodApi);
        PropertyInfo paramCodigoUsuario = new PropertyInfo();
        paramCodigoUsuario.setName("CodigoUsuario");
        paramCodigoUsuario.setValue(login);
        paramCodigoUsuario.setType(String.class);
        soapRequest.addProperty(paramCodigoUsuario);
        PropertyInfo paramPassword = new PropertyInfo();
        paramPassword.setName("Password");
        paramPassword.setValue(password);
        paramPassword.setType(String.class);
        soapRequest.addProperty(paramPassword);
        PropertyInfo paramIdPda = new PropertyInfo();
        paramIdPda.setName("IDPDA");
        paramIdPda.setValue(PDAkey);
        paramIdPda.setType(String.class);
        soapRequest.addProperty(paramIdPda);
        PropertyInfo paramMatricula = new PropertyInfo();
        paramMatricula.setName("Matricula");
        paramMatricula.setValue(matricula);
        paramMatricula.setType(String.class);
        soapRequest.addProperty(paramMatricula);
    }

    /**
     * Unlike the tasks in this package that open a progress dialog, nothing is shown while this
     * request runs.
     */
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected SoapObject doInBackground(Void... voids) {
        Communication communication = new Communication(soapRequest, methodApi);
        return communication.doPost();
    }

    @Override
    protected void onPostExecute(SoapObject soapResponse) {
        Utils.debugMsg(this, "onPostExecute");
        // 0: unknown response, 1: error message, 2: ok, 3: timeout
        int result = -1;
        String message = "";
        String value = null;
        // A null response, or one with no properties, leaves result at -1, so the switch falls to
        // default and reports server_response_not_known.
        if (soapResponse != null) {
            // Each property overwrites result and value, so the last property decides the outcome;
            // message keeps the last error text even if a later property succeeds.
            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                Utils.debugMsg(this, "property " + i);
                PropertyInfo pi = new PropertyInfo();
                soapResponse.getPropertyInfo(i, pi);
                Utils.debugMsg(this, "PropertiInfoName: " + pi.getName());
                value = pi.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: " + value);

                // Both strings need five characters for substring(0, 5); shorter ones go to the OK
                // check below.
                if (value.length() >= 5 && pi.getName().length() >= 5) {
                    String check = pi.getName().substring(0, 5);
                    String check2 = value.substring(0, 5);
                    // Only the first five characters are compared, ignoring case: name ErrorMsg
                    // gives check Error, which matches, and value Avisos pendientes gives check2
                    // Aviso, which matches too.
                    if (check.toUpperCase().contains("ERROR") || check2.toUpperCase().contains("ERROR") ||
                            check.toUpperCase().contains("AVISO") || check2.toUpperCase().contains("AVISO")) {
                        // Inside an error or warning, connect timed out anywhere in the value
                        // makes it a timeout with no message, as in Error: connect timed out.
                        if (pi.getValue().toString().contains("connect timed out")) {
                            result = Communication.RESPONSE_TYPE_TIMEOUT;
                        } else {
                            result = Communication.RESPONSE_TYPE_ERROR;
                            message = value;
                        }
                    } else {
                        result = Communication.RESPONSE_TYPE_SUCCESS;
                    }
                } else {
                    // Example: name Result with value OK has a value too short for the prefix
                    // check, and the value contains OK, so the result is success; value 12 gives
                    // unknown.
                    if (value.contains("OK") || pi.getName().contains("OK")) {
                        result = Communication.RESPONSE_TYPE_SUCCESS;
                    } else {
                        result = Communication.RESPONSE_TYPE_UNKNOW_ERROR;
                    }
                }
            }
        }

        switch (result) {
            case Communication.RESPONSE_TYPE_SUCCESS:
                listener.onTaskCompleted(value);
                break;
            case Communication.RESPONSE_TYPE_TIMEOUT:
                listener.onTaskTimeout(timeoutsCount, context, params);
                break;
            case Communication.RESPONSE_TYPE_ERROR:
                listener.onTaskFail(context, message);
                break;
            case Communication.RESPONSE_TYPE_UNKNOW_ERROR:
                listener.onTaskFail(context, R.string.error_no_conocido);
                break;
            default:
                listener.onTaskFail(context, R.string.server_response_not_known);
                break;
        }

    }

    @Override
    protected void onCancelled() {
        // AsyncTask runs this instead of onPostExecute after a cancel, so the listener still gets
        // one outcome.
        listener.onTaskFail(context, R.string.solicitud_cancelada);
    }
}

/*
 * Calls the GetPhoto SOAP operation for a caller-given DocEntry in the background and reports the
 * result to an OnTaskCompleted listener. The constructor combines the stored user and password
 * with the docEntry argument into one request. doInBackground posts it through Communication.
 * onPostExecute logs the raw response, classifies its properties and calls one listener method; a
 * cancel reports a fail.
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

public class ApiGetPhoto extends AsyncTask<Void, SoapObject, SoapObject> {
    private final String methodApi = "GetPhoto";
    OnTaskCompleted listener;
    SoapObject soapRequest;
    /**
     * Passed to onTaskTimeout; no code here adds to it, so the list is empty.
     */
    private ArrayList<String> params = new ArrayList<String>();
    Context context;
    private final String login;
    private final String password;
    /**
     * Only passed back unchanged to onTaskTimeout.
     */
    private final int timeoutsCount;

    /**
     * docEntry comes from the caller, unlike the credentials, which are read from preferences.
     */
    public ApiGetPhoto(Context context, OnTaskCompleted listener, String docEntry, int timeoutCount) {
        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutCount;
        // Credentials are taken once here; a missing key is sent as an empty string.
        SharedPreferences sp = Utils.getSharedPreferences();
        login = sp.getString("KEY_USUARIO", "");
        password = sp.getString("KEY_PASSWORD", "");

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
        // DocEntry goes out third, after CodigoUsuario and Password, as a string.
        PropertyInfo paramDocEntry = new PropertyInfo();
        paramDocEntry.setName("DocEntry");
        paramDocEntry.setValue(docEntry);
        paramDocEntry.setType(String.class);
        soapRequest.addProperty(paramDocEntry);
    }

    @Override
    protected SoapObject doInBackground(Void... voids) {
        // Runs on the worker thread, so the network call does not block the UI; its result, null
        // included, reaches onPostExecute.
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
        if (soapResponse != null) {
            // Logging only; the raw response is printed before any parsing.
            Utils.debugMsg(this, "response: " + soapResponse);
            Utils.debugMsg(this, "toString: " + soapResponse.toString());
            Utils.debugMsg(this, "getInnerText: " + soapResponse.getInnerText());
            // The loop overwrites result and value each time, so the last property decides what
            // the listener gets.
            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                Utils.debugMsg(this, "property " + i);
                PropertyInfo pi = new PropertyInfo();
                soapResponse.getPropertyInfo(i, pi);
                Utils.debugMsg(this, "PropertiInfoName: " + pi.getName());
                value = pi.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: " + value);

                // Both name and value must be five characters or longer before substring(0, 5);
                // otherwise only the OK check applies.
                if (value.length() >= 5 && pi.getName().length() >= 5) {
                    String check = pi.getName().substring(0, 5);
                    String check2 = value.substring(0, 5);
                    // Example: name Error with value Foto no encontrada has check Error, which
                    // matches, so message becomes Foto no encontrada.
                    if (check.toUpperCase().contains("ERROR") || check2.toUpperCase().contains("ERROR") ||
                            check.toUpperCase().contains("AVISO") || check2.toUpperCase().contains("AVISO")) {
                        // Only inside an ERROR or AVISO match does connect timed out anywhere in
                        // the value turn the result into a timeout.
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
                    // Example: value OK is under five characters and contains OK, so it is a
                    // success; value -1 gives unknown.
                    if (value.contains("OK") || pi.getName().contains("OK")) {
                        result = Communication.RESPONSE_TYPE_SUCCESS;
                    } else {
                        result = Communication.RESPONSE_TYPE_UNKNOW_ERROR;
                    }
                }
            }
        }

        // A null response or zero properties leaves result at -1, so default reports
        // server_response_not_known.
        switch (result) {
            case Communication.RESPONSE_TYPE_SUCCESS:
                // value is the text of the last property, passed as is.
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
        // After a cancel, AsyncTask calls this instead of onPostExecute, so the fail is the only
        // report.
        listener.onTaskFail(context, R.string.solicitud_cancelada);
    }
}

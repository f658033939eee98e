/*
 * Calls the GetParams SOAP operation in the background with only the stored user and password,
 * then reports to an OnTaskCompleted listener. The constructor builds the request. doInBackground
 * posts it through Communication. onPostExecute logs the raw response, classifies its properties
 * into success, timeout, server message or unknown, and calls one listener method. A cancel
 * reports a fail instead.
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

public class ApiGetParams extends AsyncTask<Void, SoapObject, SoapObject> {
    private final String methodApi = "GetParams";
    OnTaskCompleted listener;
    SoapObject soapRequest;
    /**
     * Given to onTaskTimeout but never filled here, so it is always empty.
     */
    private ArrayList<String> params = new ArrayList<String>();
    Context context;
    private final String login;
    private final String password;
    private final int timeoutsCount;

    public ApiGetParams(Context context, OnTaskCompleted listener, int timeoutCount) {
        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutCount;
        // Read once; the request holds the values from construction time, with empty strings for
        // missing keys.
        SharedPreferences sp = Utils.getSharedPreferences();
        login = sp.getString("KEY_USUARIO", "");
        password = sp.getString("KEY_PASSWORD", "");

        // Only two properties go out, CodigoUsuario then Password, both typed as strings.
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
    }

    @Override
    protected SoapObject doInBackground(Void... voids) {
        // Communication is built without the KEY_DEFAULT_IP value that ApiGetEmpleadosRequest
        // passes.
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
            // The raw response is logged three ways before parsing; this has no effect on the
            // result.
            Utils.debugMsg(this, "response: " + soapResponse);
            Utils.debugMsg(this, "toString: " + soapResponse.toString());
            Utils.debugMsg(this, "getInnerText: " + soapResponse.getInnerText());
            // Each property replaces result and value, so the last one sets the outcome; message
            // may still hold an earlier error text.
            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                Utils.debugMsg(this, "property " + i);
                PropertyInfo pi = new PropertyInfo();
                soapResponse.getPropertyInfo(i, pi);
                Utils.debugMsg(this, "PropertiInfoName: " + pi.getName());
                value = pi.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: " + value);

                // Requiring five characters on both sides keeps substring(0, 5) from throwing;
                // shorter ones only get the OK check.
                if (value.length() >= 5 && pi.getName().length() >= 5) {
                    String check = pi.getName().substring(0, 5);
                    String check2 = value.substring(0, 5);
                    // Case is ignored on the first five characters: value error de login gives
                    // ERROR and is treated as a server message.
                    if (check.toUpperCase().contains("ERROR") || check2.toUpperCase().contains("ERROR") ||
                            check.toUpperCase().contains("AVISO") || check2.toUpperCase().contains("AVISO")) {
                        // Example: value Aviso: connect timed out matches AVISO, then contains the
                        // timeout text, so it becomes a timeout.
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
                    // Example: name Valor with value OK goes here because OK is short, and counts
                    // as success.
                    if (value.contains("OK") || pi.getName().contains("OK")) {
                        result = Communication.RESPONSE_TYPE_SUCCESS;
                    } else {
                        result = Communication.RESPONSE_TYPE_UNKNOW_ERROR;
                    }
                }
            }
        }

        // With no properties or a null response, result is still -1 and default reports
        // server_response_not_known.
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
        // Runs in place of onPostExecute after a cancel, so the listener still hears one outcome.
        listener.onTaskFail(context, R.string.solicitud_cancelada);
    }
}

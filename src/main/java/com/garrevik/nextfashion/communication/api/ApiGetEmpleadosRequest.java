/*
 * Runs the GetEmpleados SOAP call in the background while a progress dialog is on screen, then
 * reports the result to an OnTaskCompleted listener. The constructor builds the request from
 * stored credentials. doInBackground posts it through Communication using the stored
 * KEY_DEFAULT_IP value. onPostExecute closes the dialog, classifies the response properties and
 * calls one listener method. onCancelled closes the dialog and reports a fail.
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

public class ApiGetEmpleadosRequest extends AsyncTask<Void, SoapObject, SoapObject>{

    private final String methodApi = "GetEmpleados";
    OnTaskCompleted listener;
    SoapObject soapRequest;
    /**
     * Given to onTaskTimeout; nothing here adds to it, so it arrives empty.
     */
    private ArrayList<String> params = new ArrayList<String>();
    protected Context context;
    private final int timeoutsCount;
    private final String login;
    private final String password;
    private final String defaultIp;
    /**
     * Created in onPreExecute and dismissed in onPostExecute or onCancelled, so it depends on
     * onPreExecute having run, which execute ensures.
     */
    ProgressDialog pd;

    public ApiGetEmpleadosRequest(Context context, OnTaskCompleted listener, int timeoutCount, String CodigoUsuarioIn) {
        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutCount;
        // Read with the given context; the values are taken at construction, so later changes to
        // preferences are not sent by this instance.
        SharedPreferences sp = Utils.getSharedPreferences(context);
        login = sp.getString("KEY_USUARIO", "");
        password = sp.getString("KEY_PASSWORD", "");
        defaultIp = sp.getString("KEY_DEFAULT_IP","");

        // Properties are written in the order added: CodigoUsuario, Password, CodigoEmpleado.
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
        PropertyInfo paramCodigoEmpleado = new PropertyInfo();
        paramCodigoEmpleado.setName("CodigoEmpleado");
        // CodigoEmpleado is sent as an empty string.
        paramCodigoEmpleado.setValue("");
        paramCodigoEmpleado.setType(String.class);
        soapRequest.addProperty(paramCodigoEmpleado);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts; the dialog has an empty title.
        pd = ProgressDialog.show(context, "", context.getResources().getString(R.string.please_wait), false);
    }

    @Override
    protected SoapObject doInBackground(Void... voids) {
        // Unlike the other tasks here, Communication also receives the stored KEY_DEFAULT_IP
        // value, which is empty if the key is missing.
        Communication communication = new Communication(soapRequest, methodApi, defaultIp);
        return communication.doPost();
    }

    @Override
    protected void onPostExecute(SoapObject soapResponse) {
        Utils.debugMsg(this, "onPostExecute");
        // 0: unknown response, 1: error message, 2: ok, 3: timeout
        int result = -1;
        String message = "";
        String value = null;
        // If the response is null or has no properties, result stays -1 and the default case
        // reports server_response_not_known.
        if (soapResponse != null) {
            // Each pass overwrites result and value, so the last property decides; an earlier
            // error text can stay in message after a later success.
            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                Utils.debugMsg(this, "property " + i);
                PropertyInfo pi = new PropertyInfo();
                soapResponse.getPropertyInfo(i, pi);
                Utils.debugMsg(this, "PropertiInfoName: " + pi.getName());
                value = pi.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: " + value);

                // The five-character minimum keeps substring(0, 5) in range; shorter names or
                // values only get the OK test.
                if (value.length() >= 5 && pi.getName().length() >= 5) {
                    String check = pi.getName().substring(0, 5);
                    String check2 = value.substring(0, 5);
                    if (check.toUpperCase().contains("ERROR") || check2.toUpperCase().contains("ERROR") ||
                            check.toUpperCase().contains("AVISO") || check2.toUpperCase().contains("AVISO")) {
                        // Example: value Error: connect timed out passes the ERROR prefix test and
                        // contains the timeout text, so it becomes a timeout and message stays
                        // empty.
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
                    // Example: name Estado with value OK fails the length check on the value and
                    // contains OK, so it is a success; any other short value is unknown.
                    if (value.contains("OK") || pi.getName().contains("OK")) {
                        result = Communication.RESPONSE_TYPE_SUCCESS;
                    } else {
                        result = Communication.RESPONSE_TYPE_UNKNOW_ERROR;
                    }
                }
            }
        }
        // Dismissed before dispatch, so the dialog is gone when the listener runs.
        pd.dismiss();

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
        // Closes the dialog because onPostExecute does not run after a cancel.
        pd.dismiss();
        listener.onTaskFail(context, R.string.solicitud_cancelada);
    }
}

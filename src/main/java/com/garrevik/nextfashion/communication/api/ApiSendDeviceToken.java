/*
 * Sends the stored DeviceToken and EmpID values, with the saved user and password, to the
 * SendDeviceToken web method. The constructor reads the four values from shared preferences and
 * assembles the SOAP request. doInBackground posts it through Communication off the UI thread, and
 * onPostExecute maps the reply to one listener callback. The reply's last property decides the
 * outcome, and on success the listener gets that property's text.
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

/**
 * Being an AsyncTask, an instance can be executed once; sending again needs a new object.
 */
public class ApiSendDeviceToken extends AsyncTask<Void, SoapObject, SoapObject> {

    private final String methodApi = "SendDeviceToken";
    protected Context context;
    OnTaskCompleted listener;
    SoapObject soapRequest;
    /**
     * Nothing in this class adds to it, so onTaskTimeout receives an empty list.
     */
    private ArrayList<String> params = new ArrayList<>();
    private final int timeoutsCount;

    private final String codigoUsuario;
    private final String token;
    private final String login;
    private final String password;

    public ApiSendDeviceToken(Context context, OnTaskCompleted listener, int timeoutCounts){
        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutCounts;

        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
        this.login = sharedPreferences.getString("KEY_USUARIO", "");
        this.password = sharedPreferences.getString("KEY_PASSWORD", "");
        this.codigoUsuario = sharedPreferences.getString("EmpID", "");
        // The token and EmpID are read once here; a token saved after construction is not picked
        // up by this instance. Missing keys are sent as empty strings.
        this.token = sharedPreferences.getString("DeviceToken", "");

        // The request body lists the parameters in the order added: CodigoUsuario, Password,
        // EmpID, DeviceToken.
        this.soapRequest =  new SoapObject("http://tempuri.org/InterfaceSBOPDAWEB", this.methodApi);

        //=================PARAMETROS PASADOS AL WS =======================//
        PropertyInfo paramLogin = new PropertyInfo();
        paramLogin.setName("CodigoUsuario");
        paramLogin.setValue(login);
        paramLogin.setType(String.class);
        soapRequest.addProperty(paramLogin);

        PropertyInfo paramPassword = new PropertyInfo();
        paramPassword.setName("Password");
        paramPassword.setValue(password);
        paramPassword.setType(String.class);
        soapRequest.addProperty(paramPassword);

        PropertyInfo paramCodigoEmpleado = new PropertyInfo();
        paramCodigoEmpleado.setName("EmpID");
        paramCodigoEmpleado.setValue(this.codigoUsuario);
        paramCodigoEmpleado.setType(String.class);
        soapRequest.addProperty(paramCodigoEmpleado);

        PropertyInfo paramToken = new PropertyInfo();
        paramToken.setName("DeviceToken");
        paramToken.setValue(token);
        paramToken.setType(String.class);
        soapRequest.addProperty(paramToken);


        //=================FIN DE PARAMETROS =======================//

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        // Whatever doPost returns goes straight to onPostExecute on the UI thread, whose null
        // check covers a missing reply.
        return new Communication(this.soapRequest, this.methodApi).doPost();
    }

    @Override
    protected void onPostExecute(SoapObject response) {
        Utils.debugMsg(this, "onPostExecute");

        String value = null;
        // -1 sin respuesta, 0 desconocido, 1 error, 2 OK, 3 timeout
        int responseCode = -1;
        String error="";

        if (response != null) {

            // Each pass overwrites responseCode and value, so only the last property counts: an
            // error property followed by one named OK ends as success.
            for (int x = 0; x < response.getPropertyCount(); x ++) {
                Utils.debugMsg(this, "property "+x);

                PropertyInfo propertyInfo = new PropertyInfo();
                response.getPropertyInfo(x,propertyInfo);

                Utils.debugMsg(this, "PropertiInfoName: "+ propertyInfo.getName());
                value = propertyInfo.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: "+ value);

                if(value.length() >=  5 && propertyInfo.getName().length() >=  5){
                    String zoneProperty = propertyInfo.getName().substring(0, 5 );
                    String zoneValue = value.substring(0, 5 );
                    // ERROR and AVISO are both five letters, so they match only at the very start
                    // of the name or value, in any case.
                    if (zoneProperty.toUpperCase().contains("ERROR") || zoneValue.toUpperCase().contains("ERROR") || zoneProperty.toUpperCase().contains("AVISO") || zoneValue.toUpperCase().contains("AVISO")) {
                        responseCode = Communication.RESPONSE_TYPE_ERROR;
                        error = value;

                        // Timeout detection needs the error prefix first; a value starting with
                        // "Error" and containing "connect timed out" becomes a timeout.
                        if(propertyInfo.getValue().toString().contains("connect timed out"))
                            responseCode = Communication.RESPONSE_TYPE_TIMEOUT;

                    } else{
                        responseCode = Communication.RESPONSE_TYPE_SUCCESS;
                    }
                } else if(value.contains("OK") || propertyInfo.getName().contains("OK")){
                    responseCode = Communication.RESPONSE_TYPE_SUCCESS;

                } else
                    responseCode = Communication.RESPONSE_TYPE_UNKNOW_ERROR;
            }

        }

        switch (responseCode){
            case Communication.RESPONSE_TYPE_SUCCESS:
                listener.onTaskCompleted(value);
                break;
            case Communication.RESPONSE_TYPE_TIMEOUT:
                // timeoutsCount is returned exactly as passed to the constructor; nothing here
                // changes it.
                listener.onTaskTimeout(timeoutsCount, context, params);
                break;
            case Communication.RESPONSE_TYPE_ERROR:
                // error is the full text of the last property, not just its five-character prefix.
                listener.onTaskFail(context,error);
                break;
            case Communication.RESPONSE_TYPE_UNKNOW_ERROR:
                listener.onTaskFail(context,R.string.error_no_conocido);
                break;
            default:
                listener.onTaskFail(context,R.string.server_response_not_known);
                break;
        }
    }

    @Override
    protected void onCancelled() {
        // Reached instead of onPostExecute when the task is cancelled.
        listener.onTaskFail(context,R.string.solicitud_cancelada);
    }
}

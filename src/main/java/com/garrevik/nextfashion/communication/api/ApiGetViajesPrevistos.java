/*
 * Builds a SOAP request for the GetViajesPrevistos web method from credentials and employee data
 * in shared preferences, sends it through Communication.doPost on a background thread, and turns
 * the reply into one listener callback. All request assembly happens in the constructor, so an
 * instance sends the preference values read when it was created. onPostExecute classifies each
 * reply property by its text, and the last property decides between success, timeout, error and
 * unknown outcomes. Cancellation reports a failure through the same listener.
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

public class ApiGetViajesPrevistos extends AsyncTask<Void, SoapObject, SoapObject> {

    private final String methodApi = "GetViajesPrevistos";
    protected Context context;
    OnTaskCompleted listener;
    SoapObject soapRequest;
    /**
     * Handed to onTaskTimeout as created; this class adds nothing to it, so the listener gets an
     * empty list.
     */
    private ArrayList<String> params = new ArrayList<>();
    /**
     * Passed through to onTaskTimeout unchanged; this class never increments it.
     */
    private final int timeoutsCount;

    private final String login;
    private final String password;
    private final String PDAkey;
    private final String codEmpleado;
    private final String matricula;
    private final String asignacion;

    public ApiGetViajesPrevistos(Context context, OnTaskCompleted listener, int timeoutCounts){
        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutCounts;

        // Missing keys default to the empty string, which is sent as-is.
        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
        this.login = sharedPreferences.getString("KEY_USUARIO", "");
        this.password = sharedPreferences.getString("KEY_PASSWORD", "");
        this.PDAkey = sharedPreferences.getString("KEY_DISPOSITIVO", "");

        this.codEmpleado = sharedPreferences.getString("KEY_CODIGO_EMPLEADO", "");
        this.matricula = sharedPreferences.getString("KEY_MATRICULA", "");
        this.asignacion = sharedPreferences.getString("KEY_ASIGNACION", "");

        // Properties are serialised in the order they are added below, so reordering the
        // addProperty calls changes the request body.
        this.soapRequest =  new SoapObject("http://tempuri.org/InterfaceSBOPDAWEB", methodApi);

        //=================PARAMETROS PASADOS AL WS =======================//
        PropertyInfo paramLogin = new PropertyInfo();
        paramLogin.setName("CodigoUsuario");
        paramLogin.setValue(this.login);
        paramLogin.setType(String.class);
        soapRequest.addProperty(paramLogin);

        PropertyInfo paramPassword= new PropertyInfo();
        paramPassword.setName("Password");
        paramPassword.setValue(this.password);
        paramPassword.setType(String.class);
        soapRequest.addProperty(paramPassword);

        PropertyInfo paramPDAkey = new PropertyInfo();
        paramPDAkey.setName("IDPDA");
        paramPDAkey.setValue(this.PDAkey);
        paramPDAkey.setType(String.class);
        soapRequest.addProperty(paramPDAkey);

        PropertyInfo paramCodEmpleado = new PropertyInfo();
        paramCodEmpleado.setName("CodigoEmpleado");
        paramCodEmpleado.setValue(this.codEmpleado);
        paramCodEmpleado.setType(String.class);
        soapRequest.addProperty(paramCodEmpleado);

        // Carries the same stored password as the Password parameter; no separate employee
        // password key is read.
        PropertyInfo paramPasswordEmpleado = new PropertyInfo();
        paramPasswordEmpleado.setName("PasswordEmpleado");
        paramPasswordEmpleado.setValue(password);
        paramPasswordEmpleado.setType(String.class);
        soapRequest.addProperty(paramPasswordEmpleado);
        //=================FIN DE PARAMETROS =======================//

    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        return new Communication(this.soapRequest, methodApi).doPost();
    }

    @Override
    protected void onPostExecute(SoapObject response) {
        Utils.debugMsg(this, "onPostExecute");

        String value = null;
        // -1 sin respuesta, 0 desconocido, 1 error, 2 OK, 3 timeout
        int responseCode = -1;
        String error="";

        // With a null reply, or one without properties, the loop never runs, so the switch sees -1
        // and value stays null.
        if (response != null) {

            for (int x = 0; x < response.getPropertyCount(); x ++) {
                Utils.debugMsg(this, "property "+x);

                PropertyInfo propertyInfo = new PropertyInfo();
                response.getPropertyInfo(x,propertyInfo);

                Utils.debugMsg(this, "PropertiInfoName: "+ propertyInfo.getName());
                value = propertyInfo.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: "+ value);

                // Both name and value need at least five characters for the prefix test; shorter
                // pairs fall through to the OK check below.
                if(value.length() >=  5 && propertyInfo.getName().length() >=  5){
                    String zoneProperty = propertyInfo.getName().substring(0, 5 );
                    String zoneValue = value.substring(0, 5 );
                    // On five-character prefixes, contains acts as a case-insensitive starts-with:
                    // name Resultado with value "Aviso: sin datos" is an error, while the same
                    // name with value "Hecho" is success.
                    if (zoneProperty.toUpperCase().contains("ERROR") || zoneValue.toUpperCase().contains("ERROR") || zoneProperty.toUpperCase().contains("AVISO") || zoneValue.toUpperCase().contains("AVISO")) {
                        responseCode = Communication.RESPONSE_TYPE_ERROR;
                        error = value;

                        // This check runs only once the prefix test matched: "Error: connect timed
                        // out" becomes a timeout, but "Fallo: connect timed out" under the name
                        // Respuesta counts as success.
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
                // value is the text of the last property only.
                listener.onTaskCompleted(value);
                break;
            case Communication.RESPONSE_TYPE_TIMEOUT:
                listener.onTaskTimeout(timeoutsCount, context, params);
                break;
            case Communication.RESPONSE_TYPE_ERROR:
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
        // AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled request
        // still reports to the listener.
        listener.onTaskFail(context,R.string.solicitud_cancelada);
    }
}

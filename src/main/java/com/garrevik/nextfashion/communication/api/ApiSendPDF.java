/*
 * Sends a caller-supplied PDF string to the GuardarDocumentoPDF web method, together with the
 * saved credentials and the NDoc value from shared preferences. The constructor builds a TipoDoc
 * label from NDoc plus the current time and assembles the whole SOAP request. doInBackground posts
 * it through Communication, and onPostExecute reduces the reply to one listener callback decided
 * by its last property.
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
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

// Envio de un documento PDF
public class ApiSendPDF extends AsyncTask<Void, SoapObject, SoapObject> {

    private final String methodApi = "GuardarDocumentoPDF";
    protected Context context;
    OnTaskCompleted listener;
    SoapObject soapRequest;
    private ArrayList<String> params = new ArrayList<>();
    private final int timeoutsCount;

    private final String login;
    private final String password;
    private final String tipo;
    private final String ndoc;
    private final String PDF;

    /**
     * base64pdf is sent unchanged as the fichero string; no encoding or size check is done here,
     * so the caller must supply the encoded text.
     */
    public ApiSendPDF(Context context, OnTaskCompleted listener, String base64pdf, int timeoutCounts){
        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutCounts;

        SharedPreferences sharedPreferences = Utils.getSharedPreferences();

        this.login = sharedPreferences.getString("KEY_USUARIO", "");
        this.password = sharedPreferences.getString("KEY_PASSWORD", "");

        // Example: with NDoc 123 the label is "Conforme Entrega PEDIDO N 123_" followed by the
        // current milliseconds since the epoch, so two sends of the same document get different
        // labels unless made in the same millisecond. A missing NDoc leaves "N _" plus the time.
        this.tipo = "Conforme Entrega PEDIDO N " + sharedPreferences.getString("NDoc", "") + "_" + new Date().getTime();
        // Read a second time for the NDoc parameter; both reads come from the same key.
        this.ndoc = sharedPreferences.getString("NDoc", "");

        this.PDF = base64pdf;

        // The PDF string stays referenced by this task and its request object until the task
        // itself is released.
        this.soapRequest =  new SoapObject("http://tempuri.org/InterfaceSBOPDAWEB", this.methodApi);
        //=================PARAMETROS PASADOS AL WS =======================//

        PropertyInfo paramLogin = new PropertyInfo();
        paramLogin.setName("CodigoUsuario");
        paramLogin.setValue(login);
        paramLogin.setType(String.class);
        soapRequest.addProperty(paramLogin);

        PropertyInfo paramPassword= new PropertyInfo();
        paramPassword.setName("Password");
        paramPassword.setValue(password);
        paramPassword.setType(String.class);
        soapRequest.addProperty(paramPassword);

        PropertyInfo paramTipo= new PropertyInfo();
        paramTipo.setName("TipoDoc");
        paramTipo.setValue(tipo);
        paramTipo.setType(String.class);
        soapRequest.addProperty(paramTipo);

        PropertyInfo paramNDoc= new PropertyInfo();
        paramNDoc.setName("NDoc");
        paramNDoc.setValue(ndoc);
        paramNDoc.setType(String.class);
        soapRequest.addProperty(paramNDoc);

        PropertyInfo paramFichero= new PropertyInfo();
        paramFichero.setName("fichero");
        paramFichero.setValue(PDF);
        paramFichero.setType(String.class);
        soapRequest.addProperty(paramFichero);

        //=================FIN DE PARAMETROS =======================//

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        // Runs off the UI thread, so posting a large PDF does not block the interface; the result
        // goes to onPostExecute.
        return new Communication(this.soapRequest, this.methodApi).doPost();
    }

    @Override
    protected void onPostExecute(SoapObject response) {
        Utils.debugMsg(this, "onPostExecute");

        String value = null;
        // -1 sin respuesta, 0 desconocido, 1 error, 2 OK, 3 timeout
        int responseCode = -1;
        String error="";

        // A null reply, or one with no properties, leaves responseCode at -1 and value null.
        if (response != null) {

            for (int x = 0; x < response.getPropertyCount(); x ++) {
                Utils.debugMsg(this, "property "+x);

                PropertyInfo propertyInfo = new PropertyInfo();
                response.getPropertyInfo(x,propertyInfo);

                Utils.debugMsg(this, "PropertiInfoName: "+ propertyInfo.getName());
                value = propertyInfo.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: "+ value);

                // Names or values under five characters skip the ERROR/AVISO test and succeed only
                // if they contain OK.
                if(value.length() >=  5 && propertyInfo.getName().length() >=  5){
                    String zoneProperty = propertyInfo.getName().substring(0, 5 );
                    String zoneValue = value.substring(0, 5 );
                    // A match on either prefix marks an error; for example, a property named
                    // ErrorMsg is an error whenever its value has five or more characters.
                    if (zoneProperty.toUpperCase().contains("ERROR") || zoneValue.toUpperCase().contains("ERROR") || zoneProperty.toUpperCase().contains("AVISO") || zoneValue.toUpperCase().contains("AVISO")) {
                        responseCode = Communication.RESPONSE_TYPE_ERROR;
                        error = value;

                        // The timeout phrase only overrides a prefix error; anywhere else it is
                        // ignored.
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
                // The listener gets the text of the last property, not the SoapObject.
                listener.onTaskCompleted(value);
                break;
            case Communication.RESPONSE_TYPE_TIMEOUT:
                // params is still the empty list created with the task.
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
        // Cancellation is reported as a failure with the solicitud_cancelada string resource.
        listener.onTaskFail(context,R.string.solicitud_cancelada);
    }
}

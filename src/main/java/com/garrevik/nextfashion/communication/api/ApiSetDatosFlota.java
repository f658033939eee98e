/*
 * Sends the values of one CLBDailyMaintenance, together with credentials, device key, matricula
 * and employee code from shared preferences, to the SetDatosFlota web method. The constructor
 * copies everything into fields and builds the SOAP request at once. doInBackground posts it
 * through Communication, and onPostExecute classifies each reply property, letting the last one
 * decide. Unlike the other request classes here, success hands the listener the whole SoapObject,
 * and a timeout returns the NAlbaran and NLinea values given to the constructor.
 */
package com.garrevik.nextfashion.communication.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.communication.Communication;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.models.CLBDailyMaintenance;
import com.garrevik.nextfashion.utils.Utils;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Each instance can be executed once, as for any AsyncTask; a retry needs a new instance built
 * from the same arguments.
 */
public class ApiSetDatosFlota extends AsyncTask<Void, SoapObject, SoapObject> {

    private final String methodApi = "SetDatosFlota";
    protected Context context;
    OnTaskCompleted listener;
    SoapObject soapRequest;
    /**
     * Holds NAlbaran then NLinea, only for handing back through onTaskTimeout; neither is sent in
     * the request.
     */
    private ArrayList<String> params = new ArrayList<>();
    private final int timeoutsCount;

    private final String login;
    private final String password;
    private final String PDAkey;
    private final String matricula;
    private final String conductor;

    private final String refrigeante;
    private final String aceite;
    private final String ruedas;
    private final String luces;
    private final String kmFinal;
    private final String kmInicial;
    private final String fecha;
    private final String obsLuces;
    private final String obsRuedas;

    /**
     * maintenance must not be null, since its getters are called immediately; NAlbaran and NLinea
     * are only stored, never read here.
     */
    public ApiSetDatosFlota(Context context,
                            OnTaskCompleted listener,
                            String NAlbaran,
                            String NLinea,
                            int timeoutCounts,
                            CLBDailyMaintenance maintenance){

        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutCounts;


        //==============PARAMETROS ApiSetDatosFlota==============

        SharedPreferences sharedPreferences = Utils.getSharedPreferences();

        this.login = sharedPreferences.getString("KEY_USUARIO", "");
        this.password = sharedPreferences.getString("KEY_PASSWORD", "");
        this.PDAkey = sharedPreferences.getString("KEY_DISPOSITIVO", "");
        this.matricula = sharedPreferences.getString("KEY_MATRICULA", "");
        // The employee code is sent under the name Conductor rather than CodigoEmpleado.
        this.conductor = sharedPreferences.getString("KEY_CODIGO_EMPLEADO", "");

        // The maintenance values are copied now, so later changes to the maintenance object do not
        // reach this request.
        this.refrigeante = maintenance.getRefrigerante();
        this.aceite = maintenance.getAceite();
        this.ruedas = maintenance.getRuedas();
        this.luces = maintenance.getLuces();
        this.kmFinal = maintenance.getKmF();
        // KmF and KmI are sent as the strings the getters return, with no numeric or ordering
        // check here.
        this.kmInicial = maintenance.getKmI();
        this.fecha = maintenance.getFecha();
        this.obsLuces = maintenance.getObsLuces();
        this.obsRuedas = maintenance.getObsRuedas();

        this.params.add(NAlbaran);
        this.params.add(NLinea);

        // Parameters are serialised in the order added, which differs from the field order:
        // Refrigerante, Fecha, Aceite, Ruedas, Luces, KmFinal, KmInicial, ObsRuedas and ObsLuces
        // follow the six identity and credential values.
        this.soapRequest =  new SoapObject("http://tempuri.org/InterfaceSBOPDAWEB", methodApi);
        //=================PARAMETROS ApiSetDatosFlota=======================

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

        PropertyInfo paramConductor = new PropertyInfo();
        paramConductor.setName("Conductor");
        paramConductor.setValue(this.conductor);
        paramConductor.setType(String.class);
        soapRequest.addProperty(paramConductor);

        // Reuses the stored user password, as Password does.
        PropertyInfo paramPasswordEmpleado = new PropertyInfo();
        paramPasswordEmpleado.setName("PasswordEmpleado");
        paramPasswordEmpleado.setValue(this.password);
        paramPasswordEmpleado.setType(String.class);
        soapRequest.addProperty(paramPasswordEmpleado);

        PropertyInfo paramMatricula = new PropertyInfo();
        paramMatricula.setName("Matricula");
        paramMatricula.setValue(this.matricula);
        paramMatricula.setType(String.class);
        soapRequest.addProperty(paramMatricula);

        PropertyInfo paramRefrigerante = new PropertyInfo();
        paramRefrigerante.setName("Refrigerante");
        paramRefrigerante.setValue(this.refrigeante);
        paramRefrigerante.setType(String.class);
        soapRequest.addProperty(paramRefrigerante);

        PropertyInfo paramFecha = new PropertyInfo();
        paramFecha.setName("Fecha");
        paramFecha.setValue(this.fecha);
        paramFecha.setType(String.class);
        soapRequest.addProperty(paramFecha);

        PropertyInfo paramAceite = new PropertyInfo();
        paramAceite.setName("Aceite");
        paramAceite.setValue(this.aceite);
        paramAceite.setType(String.class);
        soapRequest.addProperty(paramAceite);

        PropertyInfo paramRuedas = new PropertyInfo();
        paramRuedas.setName("Ruedas");
        paramRuedas.setValue(this.ruedas);
        paramRuedas.setType(String.class);
        soapRequest.addProperty(paramRuedas);

        PropertyInfo paramLuces = new PropertyInfo();
        paramLuces.setName("Luces");
        paramLuces.setValue(this.luces);
        paramLuces.setType(String.class);
        soapRequest.addProperty(paramLuces);

        PropertyInfo paramKmFinal = new PropertyInfo();
        paramKmFinal.setName("KmFinal");
        paramKmFinal.setValue(this.kmFinal);
        paramKmFinal.setType(String.class);
        soapRequest.addProperty(paramKmFinal);

        PropertyInfo paramKmInicial = new PropertyInfo();
        paramKmInicial.setName("KmInicial");
        paramKmInicial.setValue(this.kmInicial);
        paramKmInicial.setType(String.class);
        soapRequest.addProperty(paramKmInicial);

        PropertyInfo paramObsRuedas = new PropertyInfo();
        paramObsRuedas.setName("ObsRuedas");
        paramObsRuedas.setValue(this.obsRuedas);
        paramObsRuedas.setType(String.class);
        soapRequest.addProperty(paramObsRuedas);

        PropertyInfo paramObsLuces = new PropertyInfo();
        paramObsLuces.setName("ObsLuces");
        paramObsLuces.setValue(this.obsLuces);
        paramObsLuces.setType(String.class);
        soapRequest.addProperty(paramObsLuces);


        //=========FIN DE PARAMETROS ApiSetDatosFlota===============//

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        // Runs on a background thread; whatever doPost returns is passed to onPostExecute on the
        // UI thread.
        return new Communication(this.soapRequest, methodApi).doPost();
    }

    @Override
    protected void onPostExecute(SoapObject response) {
        Utils.debugMsg(this, "onPostExecute");

        // -1 sin respuesta, 0 desconocido, 1 error, 2 OK, 3 timeout
        int responseCode = -1;
        String error="";

        // A null reply skips classification entirely, and responseCode stays -1.
        if (response != null) {
            Utils.debugMsg(this, "response: "+ response);

            // Only the last property's classification survives the loop; value is local here
            // because success passes the full response instead.
            for (int x = 0; x < response.getPropertyCount(); x ++) {
                Utils.debugMsg(this, "property "+x);

                PropertyInfo propertyInfo = new PropertyInfo();
                response.getPropertyInfo(x,propertyInfo);

                Utils.debugMsg(this, "PropertiInfoName: "+ propertyInfo.getName());
                String value = propertyInfo.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: "+ value);

                // Example: name Resultado with value Correcto passes the length test, has no ERROR
                // or AVISO prefix and counts as success; name Res with value OK is too short and
                // succeeds through the OK check.
                if(value.length() >=  5 && propertyInfo.getName().length() >=  5){
                    String zoneProperty = propertyInfo.getName().substring(0, 5 );
                    String zoneValue = value.substring(0, 5 );
                    // Matching uses only the first five characters, so ERROR or AVISO, in any
                    // case, must open the name or the value; "Ha ocurrido un error" is not treated
                    // as an error.
                    if (zoneProperty.toUpperCase().contains("ERROR") || zoneValue.toUpperCase().contains("ERROR") || zoneProperty.toUpperCase().contains("AVISO") || zoneValue.toUpperCase().contains("AVISO")) {
                        responseCode = Communication.RESPONSE_TYPE_ERROR;
                        error = value;

                        // A value such as "Error: connect timed out" becomes a timeout even though
                        // it also matched the error prefix.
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
                // Passes the whole SoapObject, not a single property's text as the other request
                // classes do, so listeners must handle that type here.
                listener.onTaskCompleted(response);
                break;
            case Communication.RESPONSE_TYPE_TIMEOUT:
                listener.onTaskTimeout(timeoutsCount, context, params);
                break;
            case Communication.RESPONSE_TYPE_ERROR:
                // error is the full text of the last property, which matched the ERROR or AVISO
                // prefix.
                listener.onTaskFail(context,error);
                break;
            case Communication.RESPONSE_TYPE_UNKNOW_ERROR:
                // Reached when the last property is short and contains no OK in its name or value.
                listener.onTaskFail(context,R.string.error_no_conocido);
                break;
            default:
                listener.onTaskFail(context,R.string.server_response_not_known);
                break;
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation is reported as a failure with the solicitud_cancelada resource, not through
        // onTaskTimeout, so the NAlbaran and NLinea list is not returned.
        listener.onTaskFail(context,R.string.solicitud_cancelada);
    }
}

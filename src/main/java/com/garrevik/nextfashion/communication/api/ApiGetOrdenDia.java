/*
 * Runs the GetOrdenDia SOAP call in the background with a progress dialog shown, then passes the
 * outcome to an OnTaskCompleted listener. The constructor reads the user, device, employee,
 * KEY_MATRICULA and KEY_ASIGNACION values from shared preferences and builds a seven-property
 * request once. doInBackground posts it through Communication. onPostExecute classifies the
 * response properties, calls one listener method, and only then closes the dialog. Cancelling
 * closes the dialog and reports a fail.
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

public class ApiGetOrdenDia extends AsyncTask<Void, SoapObject, SoapObject> {
    private final String methodApi = "GetOrdenDia";
    OnTaskCompleted listener;
    SoapObject soapRequest;
    /**
     * Handed to onTaskTimeout; no code here fills it, so the listener gets an empty list.
     */
    private ArrayList<String> params = new ArrayList<String>();
    protected Context context;
    private final String login;
    private final String password;
    private final String PDAkey;
    private final String codEmpleado;
    private final String matricula;
    private final String asignacion;
    /**
     * Not checked here; it goes back unchanged to onTaskTimeout.
     */
    private final int timeoutsCount;
    /**
     * Set in onPreExecute; onPostExecute and onCancelled both dismiss it, which works because
     * execute runs onPreExecute first.
     */
    ProgressDialog pd;
    public ApiGetOrdenDia(Context context, OnTaskCompleted listener, int timeoutCount) {
        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutCount;
        // All values are taken once, at construction; a missing key becomes an empty string in the
        // request.
        SharedPreferences sp = Utils.getSharedPreferences();
        login = sp.getString("KEY_USUARIO", "");
        password = sp.getString("KEY_PASSWORD", "");
        PDAkey = sp.getString("KEY_DISPOSITIVO", "");
        codEmpleado = sp.getString("KEY_CODIGO_EMPLEADO", "");
        matricula = sp.getString("KEY_MATRICULA", "");
        asignacion = sp.getString("KEY_ASIGNACION", "");
        // ksoap2 writes properties in the order added: CodigoUsuario, Password, IDPDA,
        // CodigoEmpleado, PasswordEmpleado, Matricula, Asignacion.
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
        PropertyInfo paramCodigoEmpleado = new PropertyInfo();
        paramCodigoEmpleado.setName("CodigoEmpleado");
        paramCodigoEmpleado.setValue(codEmpleado);
        paramCodigoEmpleado.setType(String.class);
        soapRequest.addProperty(paramCodigoEmpleado);
        // PasswordEmpleado carries the same stored KEY_PASSWORD value as Password; no separate
        // employee password is read.
        PropertyInfo paramPasswordEmpleado = new PropertyInfo();
        paramPasswordEmpleado.setName("PasswordEmpleado");
        paramPasswordEmpleado.setValue(password);
        paramPasswordEmpleado.setType(String.class);
        soapRequest.addProperty(paramPasswordEmpleado);
        PropertyInfo paramMatricula = new PropertyInfo();
        paramMatricula.setName("Matricula");
        paramMatricula.setValue(matricula);
        paramMatricula.setType(String.class);
        soapRequest.addProperty(paramMatricula);
        PropertyInfo paramAsignacion = new PropertyInfo();
        paramAsignacion.setName("Asignacion");
        paramAsignacion.setValue(asignacion);
        paramAsignacion.setType(String.class);
        soapRequest.addProperty(paramAsignacion);
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before the background call starts; it stays up until
        // onPostExecute or onCancelled dismisses it.
        pd = ProgressDialog.show(context, "", context.getResources().getString(R.string.please_wait), false);
    }

    @Override
    protected SoapObject doInBackground(Void... voids) {
        // Runs on the worker thread; the response, possibly null, goes to onPostExecute on the UI
        // thread.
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
        // A null response or one with zero properties leaves result at -1, so the switch falls to
        // default, server_response_not_known.
        if (soapResponse != null) {
            // The loop keeps overwriting result and value, so the last property wins; message is
            // only set on the error path and is not cleared by a later success.
            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                Utils.debugMsg(this, "property " + i);
                PropertyInfo pi = new PropertyInfo();
                soapResponse.getPropertyInfo(i, pi);
                Utils.debugMsg(this, "PropertiInfoName: " + pi.getName());
                value = pi.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: " + value);

                // Name and value both need at least five characters for the substring calls;
                // anything shorter only gets the OK check.
                if (value.length() >= 5 && pi.getName().length() >= 5) {
                    String check = pi.getName().substring(0, 5);
                    String check2 = value.substring(0, 5);
                    // The test looks only at the first five characters, upper-cased: name AvisoX
                    // gives AVISO and matches, while value Sin errores gives SIN E and does not.
                    if (check.toUpperCase().contains("ERROR") || check2.toUpperCase().contains("ERROR") ||
                            check.toUpperCase().contains("AVISO") || check2.toUpperCase().contains("AVISO")) {
                        // The timeout text is searched in the whole value, not just its prefix,
                        // but only once the prefix has matched ERROR or AVISO.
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
                    // Example: value OK with any name fails the length check and contains OK, so
                    // the result is success; value 0 with name Res is unknown.
                    if (value.contains("OK") || pi.getName().contains("OK")) {
                        result = Communication.RESPONSE_TYPE_SUCCESS;
                    } else {
                        result = Communication.RESPONSE_TYPE_UNKNOW_ERROR;
                    }
                }
            }
        }

        // Success passes only the last property's value to the listener, not the whole response.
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
        // Dismissed after dispatch, so the dialog stays on screen while the listener method runs.
        pd.dismiss();
    }

    @Override
    protected void onCancelled() {
        // onPostExecute is skipped after a cancel, so the dialog is closed here.
        pd.dismiss();
        listener.onTaskFail(context, R.string.solicitud_cancelada);
    }
}

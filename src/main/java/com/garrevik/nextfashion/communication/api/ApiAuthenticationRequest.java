/*
 * Checks a user code and password with the ValidarUsuarioPassword SOAP operation in the background
 * behind a progress dialog, and reports the verdict to an OnTaskCompleted listener. The
 * constructor builds the ksoap2 request. doInBackground hands it to Communication's doPost with
 * the given forced IP. onPostExecute scans the reply's properties to pick one outcome, dismisses
 * the dialog and makes one listener call.
 */
package com.garrevik.nextfashion.communication.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.communication.Communication;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.utils.Utils;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ApiAuthenticationRequest extends AsyncTask<Void, SoapObject, SoapObject> {

    private final String password;
    private final String login;
    private final String forcedIP;
    private final int timeoutsCount;

    SoapObject soapRequest;
    ProgressDialog pd;
    Context context;
    OnTaskCompleted listener;
    /**
     * Login, password and forced IP, in that order, handed back to the listener on a timeout.
     */
    private ArrayList<String> params = new ArrayList<>();

    public ApiAuthenticationRequest(Context context, OnTaskCompleted listener, String login, String password, String forcedIP, int timeoutsCount) {
        this.context = context;
        this.listener = listener;
        this.login = login;
        this.password = password;
        this.timeoutsCount = timeoutsCount;
        this.forcedIP = forcedIP;
        this.params.add(login);
        this.params.add(password);
        this.params.add(forcedIP);


        // The property names become child elements of the request, in the order they are added.
        soapRequest = new SoapObject("http://tempuri.org/InterfaceSBOPDAWEB", "ValidarUsuarioPassword");
        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("CodigoUsuario");
        pi2.setValue(this.login);
        pi2.setType(String.class);
        soapRequest.addProperty(pi2);
        PropertyInfo pi = new PropertyInfo();
        pi.setName("Password");
        pi.setValue(this.password);
        pi.setType(String.class);
        soapRequest.addProperty(pi);
    }

    @Override
    protected void onPreExecute() {
        pd = ProgressDialog.show(context, "", context.getResources().getString(R.string.please_wait), false);
    }

    @Override
    protected SoapObject doInBackground(Void... voids) {
        return new Communication(soapRequest, "ValidarUsuarioPassword", forcedIP).doPost();
    }

    @Override
    protected void onPostExecute(SoapObject myResponse) {

        Utils.debugMsg(this, "onPostExecute");
        int outcome = -1;
        String msgResponse = "";

        if (myResponse != null) {

            Utils.debugMsg(this, "response: " + myResponse);


            for (int i = 0; i < myResponse.getPropertyCount(); i++) {

                Utils.debugMsg(this, "property " + i);

                PropertyInfo pi = new PropertyInfo();
                myResponse.getPropertyInfo(i, pi);
                Utils.debugMsg(this, "PropertiInfoName: " + pi.getName());
                Utils.debugMsg(this, "PropertiInfoValue: " + pi.getValue().toString());

                String name = "";
                String valor = "";

                outcome = Communication.RESPONSE_TYPE_SUCCESS;
                // When both name and value have at least five characters, only their first five
                // are checked, case-insensitively, for ERROR or AVISO, and anything else passes.
                // For example, the value "Aviso: caducada" gives the prefix "AVISO" and fails with
                // the full value as the message. The value "OK" is too short, so it goes to the
                // "OK" check below.
                if (pi.getValue().toString().length() >= 5
                        && pi.getName().length() >= 5) {
                    name = pi.getName().substring(0, 5);
                    valor = pi.getValue().toString().substring(0, 5);

                    if (name.toUpperCase().contains("ERROR") || valor.toUpperCase().contains("ERROR")
                            || name.toUpperCase().contains("AVISO") || valor.toUpperCase().contains("AVISO")
                    ) {
                        if (pi.getValue().toString().contains("connect timed out")) {
                            msgResponse = pi.getValue().toString();
                            outcome = Communication.RESPONSE_TYPE_TIMEOUT;
                        } else {
                            msgResponse = pi.getValue().toString();
                            outcome = Communication.RESPONSE_TYPE_ERROR;
                        }
                    }
                }else{
                    if(pi.getValue().toString().contains("OK")
                            || pi.getName().contains("OK")){
                        outcome = Communication.RESPONSE_TYPE_SUCCESS;
                    }else{
                        // Respuesta desconocida
                        outcome = Communication.RESPONSE_TYPE_UNKNOW_ERROR;
                    }
                }
            }

        }
        // The dialog is closed before the listener runs, whatever the outcome.
        pd.dismiss();

        switch (outcome) {

            case Communication.RESPONSE_TYPE_UNKNOW_ERROR:
                listener.onTaskFail(context, R.string.error_no_conocido);
                break;

            case Communication.RESPONSE_TYPE_ERROR:
                listener.onTaskFail(context, msgResponse);
                break;

            case Communication.RESPONSE_TYPE_SUCCESS:
                // On success, the whole reply object is passed on, not one property value.
                listener.onTaskCompleted(myResponse);
                break;

            case Communication.RESPONSE_TYPE_TIMEOUT:
                listener.onTaskTimeout(timeoutsCount, context, params);
                break;

            default:
                listener.onTaskFail(context, R.string.server_response_not_known);
                break;
        }
    }

    @Override
    protected void onCancelled() {
        pd.dismiss();
        listener.onTaskFail(context, R.string.solicitud_cancelada);
    }
}

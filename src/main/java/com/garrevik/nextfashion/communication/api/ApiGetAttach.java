/*
 * Calls the SOAP method GuardarAttachmentPDF with the stored user and password plus the Path, File
 * and NDoc values given to the constructor, and reports the result to an OnTaskCompleted listener.
 * The constructor builds the request once. doInBackground sends it through Communication.doPost
 * off the main thread, and onPostExecute scans the returned properties to choose one listener
 * call. On success the listener gets the first property as a string, which need not be the
 * property that decided the outcome.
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
import java.util.HashMap;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ApiGetAttach extends AsyncTask<Void, SoapObject, SoapObject> {
    private static final int CODE_FAIL = 0;
    private static final int CODE_MESSAGE = 1;
    private static final int CODE_SUCCESS = 2;
    private static final int CODE_TIMEOUT = 3;

    OnTaskCompleted listener;
    Context context;
    private final String login, password;
    private final String path;
    private final String ndoc;
    private final String file;
    private final int timeoutsCount;
    private final String methodApi = "GuardarAttachmentPDF";
    SoapObject soapRequest;
    /**
     * Passed as-is to onTaskTimeout; nothing in this class adds entries, so it arrives empty.
     */
    private ArrayList<String> params = new ArrayList<String>();
    HashMap<String, String> mapParams;


    public ApiGetAttach(Context context, OnTaskCompleted listener, String ndoc, String file, String path, int timeoutsCount) {
        this.context = context;
        this.listener = listener;
        this.timeoutsCount = timeoutsCount;
        SharedPreferences sp = Utils.getSharedPreferences();
        login = sp.getString("KEY_USUARIO", "");
        password = sp.getString("KEY_PASSWORD", "");

        this.path = path;
        this.ndoc = ndoc;

        this.file = file;

        //Request principal
        soapRequest = new SoapObject("http://tempuri.org/InterfaceSBOPDAWEB", methodApi);

        PropertyInfo param = new PropertyInfo();
        param.setName("CodigoUsuario");
        param.setValue(login);
        param.setType(String.class);
        soapRequest.addProperty(param);

        param = new PropertyInfo();
        param.setName("Password");
        param.setValue(password);
        param.setType(String.class);
        soapRequest.addProperty(param);

        param = new PropertyInfo();
        param.setName("Path");
        param.setValue(this.path);
        param.setType(String.class);
        soapRequest.addProperty(param);

        param = new PropertyInfo();
        param.setName("File");
        param.setValue(this.file);
        param.setType(String.class);
        soapRequest.addProperty(param);

        param = new PropertyInfo();
        param.setName("NDoc");
        param.setValue(this.ndoc);
        param.setType(String.class);
        soapRequest.addProperty(param);


    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        return new Communication(soapRequest, methodApi).doPost();
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        int stateProccess = -1;
        String errorMsg = "";
        Utils.debugMsg(this, "onPostExecute");

        if (result != null) {
            Utils.debugMsg(this, "response: " + result);

            // tenemos id, o error
            for (int i = 0; i < result.getPropertyCount(); i++) {
                Utils.debugMsg(this, "property " + i);


                PropertyInfo info = new PropertyInfo();
                result.getPropertyInfo(i, info);

                Utils.debugMsg(this, "PropertiInfoName: " + info.getName());

                String responseValue = info.getValue().toString();
                Utils.debugMsg(this, "PropertiInfoValue: " + responseValue);

                // A name or value under five characters is judged only by whether it contains
                // "OK". This also keeps the substring(0, 5) calls in the other branch within
                // bounds.
                if (responseValue.length() < 5 || info.getName().length() < 5) {
                    // si es menor que 5 solo se comprueba que contenga OK
                    if (responseValue.contains("OK") || info.getName().contains("OK")) {
                        stateProccess = CODE_SUCCESS;
                    } else {
                        stateProccess = CODE_FAIL;
                    }
                } else {

                    // Compares the first five characters of the name and value, uppercased,
                    // against ERROR and AVISO. For example, "Aviso: sin datos" yields "AVISO",
                    // while "OKAY12" passes as success.
                    if ((info.getName().substring(0, 5).toUpperCase().contains("ERROR")) || (responseValue.substring(0, 5).toUpperCase().contains("ERROR"))
                            || (info.getName().substring(0, 5).toUpperCase().contains("AVISO")) || (responseValue.substring(0, 5).toUpperCase().contains("AVISO"))) {
                        // The timeout test reads the whole value, not just its prefix. So "ERROR
                        // connect timed out" goes to onTaskTimeout, while any other ERROR or AVISO
                        // text becomes the message shown.
                        if (info.getValue().toString().contains("connect timed out")) {
                            stateProccess = CODE_TIMEOUT;
                        } else {
                            stateProccess = CODE_MESSAGE;
                        }
                        errorMsg = responseValue;
                    } else {
                        stateProccess = CODE_SUCCESS;

                    }
                }
            }
        }

        switch (stateProccess) {

            case CODE_FAIL: {
                this.listener.onTaskFail(context, R.string.error_no_conocido);
            }
            break;

            case CODE_SUCCESS: {
                // Always reads property 0. If the reply were "docs/a.pdf" followed by "OK", the
                // last entry sets success and the listener receives "docs/a.pdf".
                String out = result.getPropertyAsString(0);
                this.listener.onTaskCompleted(out);
            }
            break;

            case CODE_MESSAGE: {
                this.listener.onTaskFail(context, errorMsg);
            }
            break;

            case CODE_TIMEOUT: {
                this.listener.onTaskTimeout(timeoutsCount, context, params);
            }
            break;

            default: {
                // Covers a null result and a reply without properties.
                this.listener.onTaskFail(context, R.string.server_response_not_known);
            }
        }

    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute once the task is cancelled, so the listener still hears
        // back exactly once.
        this.listener.onTaskFail(context, R.string.solicitud_cancelada);
    }

}

/*
 * Posts an XML payload to the crearActividadSBOXML SOAP operation in the background while a
 * non-cancelable progress dialog is shown, and reports the result to an OnTaskCompleted listener.
 * The constructor reads the stored user code and password and fixes the request parameters.
 * onPreExecute shows the dialog, and doInBackground runs doBrutePost, which builds the envelope by
 * hand, posts it and extracts the result text into a Response. onPostExecute classifies that
 * Response, makes one listener call and then closes the dialog. Success requires status 200 and a
 * result that does not contain the uppercase word "ERROR".
 */
package com.garrevik.nextfashion.communication.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.communication.Communication;
import com.garrevik.nextfashion.communication.Response;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;

public class ApiActualizarDocumentoIncidencia extends AsyncTask<Void, Response, Response> {

    private final String xmlToSend;
    private final int timeoutsCount;
    private final String password;
    private final String login;
    /**
     * Names both the SOAPAction header and the wrapper element of the request body.
     */
    private String methodApi = "crearActividadSBOXML";

    SoapObject soapRequest;
    protected Context context;
    OnTaskCompleted listener;
    /**
     * Holds only the XML payload, which is returned to the listener together with timeoutsCount on
     * a timeout.
     */
    private ArrayList<String> params = new ArrayList<>();
    /**
     * Element name to value. HashMap iteration order decides the order of the three child elements
     * in the envelope.
     */
    HashMap<String, String> mapParams;
    /**
     * Created in onPreExecute and dismissed in onPostExecute or onCancelled. Those callbacks rely
     * on AsyncTask having run onPreExecute first.
     */
    ProgressDialog pd;
    SharedPreferences sp;

    public ApiActualizarDocumentoIncidencia(Context context, OnTaskCompleted listener, String xmlToSend, Document xmlDocument, String tipo, int timeoutsCount) {
        if (tipo == "crea") {
            methodApi = "crearActividadSBOXML";
        }
        this.context = context;
        this.listener = listener;
        this.xmlToSend = xmlToSend;
        this.timeoutsCount = timeoutsCount;
        this.sp = Utils.getSharedPreferences();
        this.login = sp.getString("KEY_USUARIO", "");
        this.password = sp.getString("KEY_PASSWORD", "");
        this.params.add(this.xmlToSend);

        mapParams = new HashMap<>();
        mapParams.put("int:CodigoUsuario", login);
        mapParams.put("int:Password", password);
        mapParams.put("int:XML", this.xmlToSend);
    }

    @Override
    protected void onPreExecute() {
        // The third argument makes the dialog show indeterminate progress. With no cancel flag
        // given, the user cannot dismiss it while the request runs.
        pd = ProgressDialog.show(context, "", context.getResources().getString(R.string.please_wait), false);
    }

    @Override
    protected Response doInBackground(Void... voids) {
        Response response = null;
        try {
            response = doBrutePost();
        } catch (IOException e) {
            e.printStackTrace();
            response = new Response(0, e.getMessage());
        }

        return response;
    }

    @Override
    protected void onPostExecute(final Response response) {
        Utils.debugMsg(this, "onPostExecute");
        int outcome = -1;
        String replyText = null;

        if (response != null) {
            Utils.debugMsg(this, "response: " + response);

            // On 200 the result text is also the error string, and this check is case-sensitive.
            // So "Error: locked" passes as success and is given to the listener. "ERROR 12" fails,
            // and its non-empty body becomes the failure message.
            if (response.getResponseCode() == 200
                    && !response.getErrorString().contains("ERROR")
            ) {
                outcome = Communication.RESPONSE_TYPE_SUCCESS;
                replyText = response.getResponseBody();
            } else {
                outcome = Communication.RESPONSE_TYPE_ERROR;
                Utils.debugMsg(this, "CODE " + response.getResponseCode());
                // Message fallback order is body, then a connect timeout (outcome 3), then error
                // string, then a generic "HTTP Error <code>" text.
                if (response.getResponseBody() != null && response.getResponseBody().length() > 0) {
                    replyText = response.getResponseBody();
                } else if (response.getErrorString() != null && response.getErrorString().contains("connect timed out")) {
                    replyText = response.getErrorString();
                    outcome = Communication.RESPONSE_TYPE_TIMEOUT;
                } else if (response.getErrorString() != null && response.getErrorString().length() > 0) {
                    replyText = response.getErrorString();
                } else {
                    replyText = "HTTP Error " + response.getResponseCode();
                }
            }
        }
        switch (outcome) {
            case Communication.RESPONSE_TYPE_UNKNOW_ERROR:
                listener.onTaskFail(context, R.string.error_no_conocido);
                break;

            case Communication.RESPONSE_TYPE_ERROR:
                listener.onTaskFail(context, replyText);
                break;

            case Communication.RESPONSE_TYPE_SUCCESS:
                listener.onTaskCompleted(replyText);
                break;

            case Communication.RESPONSE_TYPE_TIMEOUT:
                listener.onTaskTimeout(timeoutsCount, context, params);
                break;

            default:
                listener.onTaskFail(context, R.string.server_response_not_known);
                break;
        }
        // The dialog is closed only after the listener call has returned.
        pd.dismiss();
    }

    @Override
    protected void onCancelled() {
        listener.onTaskFail(context, R.string.solicitud_cancelada);
        pd.dismiss();
    }

    /**
     * This is a blocking network call, so run it off the main thread. On 200 the extracted result
     * text is stored in both the error string and the body.
     */
    public Response doBrutePost() throws IOException {

        Response response = new Response();

        // Fills the shared static IP from preferences only while it is still null, so later
        // requests reuse the loaded value.
        if (Communication.IP_SERVER == null) {
            Utils.debugMsg(this, "IP_SERVER NULL. Trying Load it...");
            Communication.IP_SERVER = Utils.loadPreference("KEY_IP");
            Utils.debugMsg(this, "IP_SERVER " + Communication.IP_SERVER);
        }

        String urlServer = Communication.URL_SERVER;
        URL url = new URL(urlServer);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setAllowUserInteraction(true);
        connection.setRequestMethod("POST");

        // SOAP 1.1 expects the SOAPAction value as a quoted string, hence the escaped double
        // quotes around namespace plus operation.
        connection.setRequestProperty("SOAPAction", "\"http://tempuri.org/InterfaceSBOPDAWEB/" + methodApi + "\"");
        connection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
        // Requesting the output stream opens the connection. A connect failure here is not caught
        // in this method and reaches doInBackground.
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());


        StringBuffer buffer = new StringBuffer();
        buffer.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:int=\"http://tempuri.org/InterfaceSBOPDAWEB\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<int:" + methodApi + ">");

        for (Map.Entry<String, String> entry : mapParams.entrySet()) {
            String key = entry.getKey();
            String values = entry.getValue();
            // The XML payload stays raw markup. User and password are escaped, so "a<b" is sent as
            // "a&lt;b".
            if (!"int:XML".equals(key)) {
                values = escapeXml(values);
            }
            buffer.append("<" + key + ">" + values + "</" + key + ">");
        }

        buffer.append("</int:" + methodApi + ">" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>");
        // The envelope carries the user's password, so only the method is logged
        Log.d("Request", "" + methodApi);
        wr.write(buffer.toString());
        wr.flush();

        StringBuffer responseNow = null;
        try {
            // For status codes of 400 and above, HttpURLConnection.getInputStream throws. The
            // catch then stores only the exception message and no code is set.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            responseNow = new StringBuffer();
            String line = "";
            // readLine strips line breaks, so the tag search below works on one joined string.
            while ((line = reader.readLine()) != null) {
                responseNow.append(line);
            }
            String subResponse = "";
            // Copies the raw text between the result tags without unescaping entities. If both
            // tags appear, the actualizarDocumento result overrides because it is checked last.
            // With no tag, the result stays empty, which still counts as success on 200 because it
            // contains no "ERROR".
            if (responseNow.length() > 0) {
                if (responseNow.toString().contains("<crearActividadSBOXMLResult>") && responseNow.toString().contains("</crearActividadSBOXMLResult>"))
                    subResponse = responseNow.substring(responseNow.indexOf("<crearActividadSBOXMLResult>") + "<crearActividadSBOXMLResult>".length(), responseNow.indexOf("</crearActividadSBOXMLResult>"));
                if (responseNow.toString().contains("<actualizarDocumentoSBOXMLResult>") && responseNow.toString().contains("</actualizarDocumentoSBOXMLResult>"))
                    subResponse = responseNow.substring(responseNow.indexOf("<actualizarDocumentoSBOXMLResult>") + "<actualizarDocumentoSBOXMLResult>".length(), responseNow.indexOf("</actualizarDocumentoSBOXMLResult>"));
            }
            Log.d("subResponse", "" + subResponse);
            reader.close();

            if (connection.getResponseCode() == 200) {
                response.setResponseCode(200);
                response.setErrorString(subResponse);
                response.setResponseBody(subResponse);
            } else {
                response.setResponseCode(connection.getResponseCode());
                // Only non-200 replies with a readable stream reach here. "Error"
                // (case-sensitive), or the absence of "OK", forces code 418. With "OK" present,
                // the real code stays and the body is the text after the first "OK", so "OK;45"
                // gives ";45".
                if (subResponse.contains("Error")) {
                    Log.d("containsError", "" + subResponse);
                    response.setResponseCode(418);
                    response.setErrorString(subResponse);
                } else {
                    if (subResponse.contains("OK")) {
                        String afterOk = subResponse.substring(subResponse.indexOf("OK") + 2, subResponse.length());
                        response.setResponseBody(afterOk);
                    } else {
                        response.setResponseCode(418);
                        response.setErrorString(subResponse);
                    }
                }
            }

        } catch (Exception e) {
            response.setErrorString(e.getMessage());
            e.printStackTrace();
        }

        // These run outside the try, so an IOException from getResponseCode at this point
        // propagates to doInBackground rather than being stored in the Response.
        wr.close();
        Log.d("response code", "" + connection.getResponseCode());

        connection.disconnect();

        return response;
    }

    /**
     * Escapes the five predefined XML entities, and null stays null. For example, "O'Neil & Co"
     * becomes "O&apos;Neil &amp; Co".
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
}

/*
 * Sends an XML payload to the SOAP method crearActividadSBOXML on a background thread and reports
 * the outcome to an OnTaskCompleted listener. The constructor reads the stored user and password
 * from shared preferences and fills a parameter map. doInBackground calls doBrutePost, which
 * writes a hand-built SOAP envelope over HttpURLConnection and cuts the result text out of the
 * reply into a Response. onPostExecute then maps that Response onto a single listener call:
 * completion, a failure message, or onTaskTimeout.
 */
package com.garrevik.nextfashion.communication.api;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;

public class ApiCrearDocumentoIncidencia extends AsyncTask<Void, Response, Response> {

	/**
	 * Shares the value 0 with CODE_FAIL; doInBackground stores it as the response code of a failed
	 * connection, which onPostExecute only compares against 200.
	 */
	private static final int CODE_NO_CONEEXION = 0;
	private static final int CODE_FAIL = 0;
	private static final int CODE_MESSAGE = 1;
	private static final int CODE_SUCCESS = 2;
	private static final int CODE_TIMEOUT = 3;

	OnTaskCompleted listener;
	protected Context context;
	private final String login, password;
	private final String xmlToSend;
	private final int timeoutsCount;
	/**
	 * Supplies both the SOAPAction header and the name of the wrapper element in the request body.
	 */
	private final String methodApi = "crearActividadSBOXML";
	SoapObject soapRequest;
	/**
	 * Holds only xmlToSend and is handed to onTaskTimeout together with timeoutsCount.
	 */
	private ArrayList<String> params = new ArrayList<String>();
	HashMap<String, String> mapParams;
	
	
	public ApiCrearDocumentoIncidencia(Context context, OnTaskCompleted listener, String xmlToSend, Document document, int timeoutsCount) {
		this.context = context;
		this.listener = listener;
		this.xmlToSend = xmlToSend;
		this.timeoutsCount = timeoutsCount;

		
		SharedPreferences sp = Utils.getSharedPreferences();
		login = sp.getString("KEY_USUARIO", "");
		password = sp.getString("KEY_PASSWORD", "");

		params.add(this.xmlToSend);
		
		// HashMap keeps no iteration order, so doBrutePost writes these three elements in hash
		// order, not in the order they are put here.
		mapParams = new HashMap<>();
		mapParams.put("int:CodigoUsuario", login);
		mapParams.put("int:Password", password);
		mapParams.put("int:XML", this.xmlToSend);
		

	}

	@Override
	protected Response doInBackground(Void... params) {
		Response response = null;

		// Only IOExceptions raised outside the inner try of doBrutePost reach this catch, for
		// example from getOutputStream, where a connect timeout surfaces. The message is kept so
		// onPostExecute can find "connect timed out" in it.
		try {
			response = doBrutePost();
		} catch (IOException e) {
			e.printStackTrace();

			response = new Response(CODE_NO_CONEEXION, e.getMessage());
		}
		return response;

	}

	@Override
	protected void onPostExecute(Response result) {
		int stateProccess = -1;
		String errorMsg = null;
		Utils.debugMsg(this, "onPostExecute");

		// A null result leaves stateProccess at -1, which falls through to the default branch.
		if (result != null) {
			Utils.debugMsg(this, "response: " + result);

			// if result tiene el XML => todo ha ido ok
			if ((result.getResponseCode() == 200) && (result.getErrorString().contains("OK"))) {
				stateProccess = CODE_SUCCESS;
				errorMsg = result.getResponseBody();
			} else {
				stateProccess = CODE_MESSAGE;

				Utils.debugMsg(this, "CODE " + result.getResponseCode());
				// A non-empty body wins over the error string as the message shown, and a connect
				// timeout is retried through onTaskTimeout.
				if ((result.getResponseBody() != null) && (result.getResponseBody().length() > 0)) {
					errorMsg = result.getResponseBody();

				} else if (result.getErrorString() != null && result.getErrorString().contains("connect timed out")) {
					stateProccess = CODE_TIMEOUT;
					errorMsg = result.getErrorString();
				} else if (result.getErrorString() != null && result.getErrorString().length() > 0) {

					errorMsg = result.getErrorString();
				} else {
					errorMsg = "HTTP Error " + result.getResponseCode();
				}

			}
			
				
		}

		switch (stateProccess) {

			case CODE_FAIL: {
				this.listener.onTaskFail(context, R.string.error_no_conocido);
			}
			break;

			case CODE_SUCCESS: {
				this.listener.onTaskCompleted(errorMsg);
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
				this.listener.onTaskFail(context, R.string.server_response_not_known);
			}
		}

	}

	@Override
	protected void onCancelled() {
		// AsyncTask runs this instead of onPostExecute after cancellation, so the listener still
		// gets exactly one callback.
		this.listener.onTaskFail(context, R.string.solicitud_cancelada);
	}
	

	public Response doBrutePost() throws IOException {
		Response resp = new Response();
		String subResponse = "";

		// IP_SERVER is static and shared; it is reloaded from the KEY_IP preference only while it
		// is null.
		if (Communication.IP_SERVER == null) {
			Utils.debugMsg(this, "IP_SERVER NULL. Trying Load it...");
			Communication.IP_SERVER = Utils.loadPreference("KEY_IP");
			Utils.debugMsg(this, "IP_SERVER " + Communication.IP_SERVER);
		}

		String urlParameters = Communication.URL_SERVER;
		URL url = new URL(urlParameters);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setAllowUserInteraction(true);

		httpConn.setRequestMethod("POST");
		//Properties
		httpConn.setRequestProperty("SOAPAction", "\"http://tempuri.org/InterfaceSBOPDAWEB/" + methodApi + "\"");
		httpConn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");

		// Obtaining the output stream opens the connection, so a refused or timed-out connect
		// throws here and propagates to doInBackground.
		OutputStreamWriter wr = new OutputStreamWriter(httpConn.getOutputStream());

		//Add the body
		StringBuffer getBodyRequest = new StringBuffer("");
		getBodyRequest.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:int=\"http://tempuri.org/InterfaceSBOPDAWEB\">");
		getBodyRequest.append("<soapenv:Header/>");
		getBodyRequest.append("<soapenv:Body>");


		getBodyRequest.append("<int:" + methodApi + ">");

		Set set = mapParams.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();
			String key = (String) me.getKey();
			String value = (String) me.getValue();

			getBodyRequest.append("<" + key + ">" + value + "</" + key + ">");

		}

		getBodyRequest.append("</int:" + methodApi + ">");
		getBodyRequest.append("</soapenv:Body>");
		getBodyRequest.append("</soapenv:Envelope>");


		// flush sends the envelope before the reply is read; the writer itself is closed only
		// after reading.
		wr.write(getBodyRequest.toString());
		wr.flush();

		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer("");

			// Lines are joined without separators, so a result tag split across lines still
			// matches as one contiguous string.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}


			if (response.length()>0){
				// Verifico el tipo de respuesta
				if (response.toString().contains("<crearActividadSBOXMLResult>") && response.toString().contains("</crearActividadSBOXMLResult>")){

					int i1= response.indexOf("<crearActividadSBOXMLResult>");
					int i2= response.indexOf("</crearActividadSBOXMLResult>");
					subResponse =  response.substring(i1+"<crearActividadSBOXMLResult>".length(), i2);

				}
				if (response.toString().contains("<actualizarDocumentoSBOXMLResult>") && response.toString().contains("</actualizarDocumentoSBOXMLResult>")){

					int i1= response.indexOf("<actualizarDocumentoSBOXMLResult>");
					int i2= response.indexOf("</actualizarDocumentoSBOXMLResult>");
					subResponse =  response.substring(i1+"<actualizarDocumentoSBOXMLResult>".length(), i2);
				}



			}


			Log.d("subResponse", ""+subResponse);

			in.close();

			// On 200 the extracted text goes into the error string, where onPostExecute looks for
			// "OK", and into the body, which a success hands to the listener.
			if (httpConn.getResponseCode() == 200 && httpConn.getResponseCode() == 200){
				resp.setResponseCode(200);
				resp.setErrorString(subResponse);
				resp.setResponseBody(subResponse);

			}else {
				// For a status other than 200, text containing "Error", or lacking "OK", gets code
				// 418 and is kept as the error string. Otherwise the body is what follows the
				// first "OK", so "OK 55" becomes " 55".
				resp.setResponseCode(httpConn.getResponseCode());

				if (subResponse.contains("Error")) {

					Log.d("containsError", "" + subResponse);

					resp.setResponseCode(418);
					resp.setErrorString(subResponse);
				} else if (subResponse.contains("OK")) {
					String afterOk =  subResponse.substring(subResponse.indexOf("OK") +2, subResponse.length());
					resp.setResponseBody(afterOk);

				} else {
					resp.setResponseCode(418);
					resp.setErrorString(subResponse);

				}

			}


		} catch (Exception e) {
			// ** Trap any responses such as 404 etc
			resp.setErrorString(e.getMessage());

			// getInputStream throws for error statuses such as 404. Those replies end here with
			// only the exception message set and the response code left as new Response() made it.
			e.printStackTrace();
		}

		wr.close();
		// getResponseCode can still throw here; that IOException goes to doInBackground.
		Log.d("response code", ""+httpConn.getResponseCode());
		httpConn.disconnect();

		return resp;
	}
}

/*
 * Asks the SOAP method EliminarDocumentoPDF to remove the file named by tipo, sending the stored
 * user and password with it. The request is built once in the constructor, and doInBackground
 * passes it to Communication.doPost. onPostExecute then classifies the returned properties into
 * one listener call: completion with the last value, an error message, a timeout, or a generic
 * failure.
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

public class ApiEliminarFichero extends AsyncTask<Void, SoapObject, SoapObject> {

	private static final int CODE_FAIL = 0;
	private static final int CODE_MESSAGE = 1;
	private static final int CODE_SUCCESS = 2;
	private static final int CODE_TIMEOUT = 3;

	OnTaskCompleted listener;
	protected Context context;
	private final String login, password;
	private final String tipo;
	private final int timeoutsCount;
	private final String methodApi = "EliminarDocumentoPDF";
	SoapObject soapRequest;
	/**
	 * No entries are added in this class, so onTaskTimeout receives an empty list.
	 */
	private ArrayList<String> params = new ArrayList<String>();

	public ApiEliminarFichero(Context context, OnTaskCompleted listener, String tipo, int timeoutsCount) {
		this.context = context;
		this.listener = listener;
		this.timeoutsCount = timeoutsCount;

		SharedPreferences sp = Utils.getSharedPreferences();
		login = sp.getString("KEY_USUARIO", "");
		password = sp.getString("KEY_PASSWORD", "");
		this.tipo = tipo;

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
		param.setName("file");
		param.setValue(this.tipo);
		param.setType(String.class);
		soapRequest.addProperty(param);

	}

	@Override
	protected void onPreExecute() {
		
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
		String responseValue = null;

		if (result != null) {
			// tenemos id, o error
			for (int i = 0; i < result.getPropertyCount(); i++) {
				Utils.debugMsg(this, "property " + i);


				PropertyInfo info = new PropertyInfo();
				result.getPropertyInfo(i, info);

				Utils.debugMsg(this, "PropertiInfoName: " + info.getName());

				responseValue = info.getValue().toString();
				Utils.debugMsg(this, "PropertiInfoValue: " + responseValue);

				// Short entries are judged only by containing "OK": "OK" succeeds, while "123"
				// gives CODE_FAIL. This branch also keeps the substring(0, 5) calls below from
				// running on fewer than five characters.
				if (responseValue.length() < 5 || info.getName().length() < 5) {
					// si es menor que 5 solo se comprueba que contenga OK
					if (responseValue.contains("OK") || info.getName().contains("OK")) {
						stateProccess = CODE_SUCCESS;
					} else {
						stateProccess = CODE_FAIL;
					}
				} else {
					// Matches on the first five characters of the name or the value, uppercased.
					// For example, "Error: no existe" becomes a message, or a timeout if it
					// mentions "connect timed out"; any other long entry counts as success.
					if ((info.getName().substring(0, 5).toUpperCase().contains("ERROR")) || (responseValue.substring(0, 5).toUpperCase().contains("ERROR"))
							|| (info.getName().substring(0, 5).toUpperCase().contains("AVISO")) || (responseValue.substring(0, 5).toUpperCase().contains("AVISO"))) {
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
				listener.onTaskFail(context, R.string.error_no_conocido);
			}
			break;

			case CODE_SUCCESS: {
				listener.onTaskCompleted(responseValue);
			}
			break;

			case CODE_MESSAGE: {
				listener.onTaskFail(context, errorMsg);
			}
			break;

			case CODE_TIMEOUT: {
				listener.onTaskTimeout(timeoutsCount, context, params);
			}
			break;

			default: {
				// Reached when result is null or has no properties.
				listener.onTaskFail(context, R.string.server_response_not_known);
			}
		}
		
	}

	@Override
	protected void onCancelled() {
		listener.onTaskFail(context, R.string.solicitud_cancelada);
	}

}

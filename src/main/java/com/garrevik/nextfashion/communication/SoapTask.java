/*
 * Runs one Communication.doPost on a background thread, then on the main thread sorts the returned
 * properties into success, error, timeout or unknown and calls the matching OnTaskCompleted
 * method. methodApi, soapRequest and listener must be set before execute, since listener is called
 * without a null check, and context, params and timeoutsCount are only passed through to the
 * listener.
 */
package com.garrevik.nextfashion.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapTask extends AsyncTask<Void, SoapObject, SoapObject> {
	public String methodApi;
	public SoapObject soapRequest;
	public Context context;
	public OnTaskCompleted listener;
	public ArrayList<String> params = new ArrayList<>();
	public int timeoutsCount;

	public SoapTask() {
	}

	@Override
	protected SoapObject doInBackground(Void... params) {
		// Uses the two-argument constructor, so the request goes to whatever URL_SERVER was last
		// set.
		return new Communication(soapRequest, methodApi).doPost();
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		// Stays -1 when the result has no properties, which reaches the default branch and reports
		// server_response_unknown.
		int responseType = -1;
		String errorMessage = "";
		String valor = null;
		if (result != null) {
			// Each property overwrites responseType, so the last property decides; e.g. a single
			// property "Error" = "connect timed out" is an error and then becomes a timeout.
			for (int i = 0; i < result.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				result.getPropertyInfo(i, info);
				valor = info.getValue().toString();
				// Only the first five characters of name and value are checked for "ERROR". A
				// value and name of at least five characters without that prefix count as success,
				// while a shorter one succeeds only if either contains "OK", so value "1234" gives
				// unknown error.
				if (valor.length() >= 5 && info.getName().length() >= 5) {
					String name = info.getName().substring(0, 5);
					String value = valor.substring(0, 5);
					if (name.toUpperCase().contains("ERROR") || value.toUpperCase().contains("ERROR")) {
						responseType = Communication.RESPONSE_TYPE_ERROR;
						errorMessage = valor;
						if (info.getValue().toString().contains("connect timed out"))
							responseType = Communication.RESPONSE_TYPE_TIMEOUT;
						continue;
					}
				} else if (!valor.contains("OK") && !info.getName().contains("OK")) {
					responseType = Communication.RESPONSE_TYPE_UNKNOW_ERROR;
					continue;
				}
				valor = info.getValue().toString();
				// valor keeps the value of this last successful property, which onTaskCompleted
				// receives.
				responseType = Communication.RESPONSE_TYPE_SUCCESS;

			}
		}

		switch (responseType) {
			case Communication.RESPONSE_TYPE_SUCCESS:
				listener.onTaskCompleted(valor);
				break;
			case Communication.RESPONSE_TYPE_ERROR:
				listener.onTaskFail(context, errorMessage);
				break;
			case Communication.RESPONSE_TYPE_TIMEOUT:
				// timeoutsCount and params are handed back so the listener can decide whether to
				// retry.
				listener.onTaskTimeout(timeoutsCount, context, params);
				break;
			case Communication.RESPONSE_TYPE_UNKNOW_ERROR:
				listener.onTaskFail(context, R.string.unknown_error);
				break;
			default:
				listener.onTaskFail(context, R.string.server_response_unknown);
				break;
		}
	}
}

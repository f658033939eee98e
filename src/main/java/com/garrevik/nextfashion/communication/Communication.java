/*
 * Sends one SOAP 1.1 request to the server's ASMX endpoint with ksoap2 and always hands back a
 * SoapObject, either the response body or a single error property. The server address lives in the
 * static IP_SERVER and URL_SERVER, so every instance shares it, and the Context and ip
 * constructors rewrite it for every later call. The string constants are operation names passed as
 * method and property names used to build requests. doPost blocks for up to TIMEOUT, so callers
 * run it off the main thread, as SoapTask does.
 */
package com.garrevik.nextfashion.communication;

import android.content.Context;
import android.util.Log;

import com.garrevik.nextfashion.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Communication {
	public static final String NAMESPACE = "http://tempuri.org/";
	public static final String SOAP_ACTION = "http://tempuri.org/InterfaceSBOPDAWEB";

	/**
	 * Passed to HttpTransportSE as the timeout in milliseconds, so 50000 is 50 seconds.
	 */
	public static final int TIMEOUT = 50000;
	/**
	 * These codes are what SoapTask.onPostExecute assigns while classifying a response.
	 */
	public static final int RESPONSE_TYPE_UNKNOW_ERROR = 0;
	public static final int RESPONSE_TYPE_ERROR = 1;
	public static final int RESPONSE_TYPE_SUCCESS = 2;
	public static final int RESPONSE_TYPE_TIMEOUT = 3;
	public static final String METHOD_LOGIN_EMPLEADO = "ValidarEmpleadoPassword";
	public static final String METHOD_LOGIN = "ValidarUsuarioPassword";
	public static final String METHOD_CREAR_DOCUMENTO = "crearActividadSBOXML";
	public static final String METHOD_ACTUALIZAR_DOCUMENTO = "actualizarDocumentoSBOXML";
	public static final String METHOD_SEND_PDF = "GuardarDocumentoPDF";
	public static final String METHOD_GET_PHOTO = "GetPhoto";
	public static final String METHOD_POST_GET_ATACHMENT  = "GuardarAttachmentPDF";
	public static final String METHOD_GET_PARAMS = "GetParams";
	public static final String METHOD_GET_USUARIOS = "GetEmpleados";
	public static final String METHOD_GET_DATOS_FLOTA_ACTUAL = "GetDatosActualFlota";
	public static final String METHOD_GET_DATOS_ULTIMA_FLOTA = "GetDatosUltimaFlota";
	public static final String METHOD_GET_VIAJES_PREVISTOS = "GetViajesPrevistos";
	public static final String METHOD_GET_ORDEN_DIA = "GetOrdenDia";
	public static final String METHOD_VALIDAR_MATRICULA = "ValidarEmpleadoMatriculaAsignacion";
	public static final String METHOD_SET_DATOS_FLOTA = "SetDatosFlota";
	public static final String METHOD_SEND_DATOS_TOKEN_FIREBASE = "SendDeviceToken";
	/**
	 * Read once, when the class is initialised; static fields initialise in textual order, so
	 * URL_SERVER below is built from this value.
	 */
	public static String IP_SERVER = "http://" + Utils.loadPreference("KEY_DEFAULT_IP");

	public static final String ENVIAR_FOTO_FICHERO = "fichero";
	public static final String ENVIAR_FOTO_TIPO_DOC = "TipoDoc";
	public static final String ENVIAR_FOTO_NUM_DOC = "NDoc";
	public static final String ACTUALIZAR_DOCUMENTO_TAG_XML = "XML";
	public static final String LOGIN_EMPLEADO_TAG = "CodigoEmpleado";
	public static final String ENVIAR_PDF_TYPE = "TipoDoc";
	public static final String ENVIAR_PDF_NDOC = "NDoc";
	public static final String ENVIAR_PDF_FICHERO = "fichero";
	public static final String ELIMINAR_PDF = "EliminarDocumentoPDF";
	public static final String LOGIN_USER_TAG = "CodigoUsuario";
	public static final String LOGIN_PASSWORD_TAG = "Password";
	public static final String ENVIAR_TOKEN_FIREBASE_TAG_PASS = "Password";
	public static final String ENVIAR_TOKEN_FIREBASE_TAG_USER_ID = "EmpID";
	public static final String ENVIAR_TOKEN_FIREBASE_TAG_TOKEN = "DeviceToken";

	public static String URL_SERVER = IP_SERVER + "/InterfaceSBOPDAWEB.asmx";

	public static final String VALIDAR_EMPLEADO_PASSWORD_TAG_CODIGO_PDA = "IDPDA";
	public static final String VALIDAR_EMPLEADO_PASSWORD_TAG_CODIGO_PDA_foto = "IdPDA";
	public static final String VALIDAR_EMPLEADO_PASSWORD_TAG_CODIGO_EMPLEADO = "CodigoEmpleado";
	public static final String VALIDAR_EMPLEADO_PASSWORD_TAG_PASSWORD = "PasswordEmpleado";
	public static final String VALIDAR_EMPLEADO_MATRICULA_TAG_ASIGNACION = "Asignacion";
	public static final String VALIDAR_EMPLEADO_MATRICULA_TAG_MATRICULA = "Matricula";

	public static final String SET_DATOS_FLOTA_TAG_CONDUCTOR = "Conductor";
	public static final String SET_DATOS_FLOTA_TAG_FECHA = "Fecha";
	public static final String SET_DATOS_FLOTA_TAG_KMINICIAL = "KmInicial";
	public static final String SET_DATOS_FLOTA_TAG_KMFINAL = "KmFinal";
	public static final String SET_DATOS_FLOTA_TAG_ACEITE = "Aceite";
	public static final String SET_DATOS_FLOTA_TAG_REFRIGERANTE = "Refrigerante";
	public static final String SET_DATOS_FLOTA_TAG_RUEDAS = "Ruedas";
	public static final String SET_DATOS_FLOTA_TAG_OBS_RUEDAS = "ObsRuedas";
	public static final String SET_DATOS_FLOTA_TAG_LUCES = "Luces";
	public static final String SET_DATOS_FLOTA_TAG_OBS_LUCES = "ObsLuces";

	private final SoapObject request;

	private final String method;

	/**
	 * Leaves URL_SERVER as it currently is, which may be a value set by an earlier instance.
	 */
	public Communication(SoapObject request, String method) {
		this.method = method;
		this.request = request;
	}

	public Communication(Context context, SoapObject request, String method) {
		this.method = method;
		this.request = request;
		// Rereads the saved IP and rewrites both shared fields, so this address stays in effect
		// for later instances made with the two-argument constructor.
		IP_SERVER = "http://" + Utils.getSharedPreferences(context).getString("KEY_DEFAULT_IP", "");
		URL_SERVER = IP_SERVER + "/InterfaceSBOPDAWEB.asmx";
	}
	public Communication(SoapObject request, String method, String ip) {
		Utils.debugMsg(this, "Force IP: "+ip);
		// Only URL_SERVER is replaced; IP_SERVER keeps its earlier value, and the forced address
		// also stays for later instances.
		URL_SERVER = "http://"+ip+"/InterfaceSBOPDAWEB.asmx";
		this.method = method;
		this.request = request;
	}

	public static void debugMsg(Object o, String msg) {
		Log.v(o.getClass().getSimpleName(), msg);
	}

	/**
	 * Logs each request property's name and value, masking any property whose name contains
	 * "password" in any case; a null value makes toString throw, and doPost turns that into an
	 * "Error" result.
	 */
	private void printObject(SoapObject request) {
		if (request != null) {
			for (int i = 0; i < request.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				request.getPropertyInfo(i, info);
				debugMsg(this, "PropertiInfoName: " + info.getName());
				// Password values are not written to the log
				if (info.getName() != null && info.getName().toLowerCase().contains("password"))
					debugMsg(this, "PropertiInfoValue: ***");
				else
					debugMsg(this, "PropertiInfoValue: " + info.getValue().toString());
			}
		}
	}

	/**
	 * Builds the envelope around request, posts it to URL_SERVER and returns the body; SOAP faults
	 * and every exception are converted into a SoapObject, so callers get no thrown error.
	 */
	public SoapObject doPost() {
		SoapObject result;
		try {
			printObject(request);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.implicitTypes = true;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(this.request);
			HttpTransportSE transporte = new HttpTransportSE(URL_SERVER, TIMEOUT);
			transporte.debug = true;
			transporte.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			debugMsg(this, Soap.action + "/" + method);
			transporte.call(Soap.action + "/" + method, envelope);
			// A fault becomes a property named "ERROR" holding faultstring, so SoapTask's prefix
			// check treats it like a transport error.
			if (envelope.bodyIn instanceof SoapFault) {
				result = new SoapObject();
				result.addProperty("ERROR", "" + ((SoapFault) envelope.bodyIn).faultstring);
			} else {
				// If bodyIn is not a SoapObject this cast throws ClassCastException, which the
				// catch below turns into an "Error" property.
				result = (SoapObject) envelope.bodyIn;
			}
		} catch (Exception e) {
			e.printStackTrace();
			debugMsg(this, "Error Result: " + e.getMessage());
			result = new SoapObject();
			// The error text is the localized message, or the exception's simple name when the
			// message is null or empty, e.g. "SocketTimeoutException".
			if (e.getLocalizedMessage() != null && e.getLocalizedMessage().toString().length() > 0)
				result.addProperty("Error", "" + e.getLocalizedMessage());
			else
				result.addProperty("Error", "" + e.getClass().getSimpleName());
		}
		return result;
	}
}

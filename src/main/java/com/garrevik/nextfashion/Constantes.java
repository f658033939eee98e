/*
 * Shared constants for the app: key names and key prefixes for stored values, analytics event
 * names, service result element names, a debug switch and the retry limit for timed-out requests.
 * The class is final and holds only static final values, so it keeps no state; other classes, such
 * as the PDF activity's timeout handlers, read these values directly.
 */
package com.garrevik.nextfashion;

public final class Constantes {

    //
    // Flurry
    //
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    /**
     * Flurry event names, one for each soft-error kind: custom, static and generic.
     */
    public static final String FLURRY_EVENT_SOFT_CUSTOM_ERROR = "Soft Custom Error";
    public static final String FLURRY_EVENT_SOFT_STATIC_ERROR = "Soft Static Error ";
    public static final String FLURRY_EVENT_SOFT_ERROR = "Soft Error";

    /**
     * Retry limit for timed-out requests: handlers resend while attempt < MAX_TIMEOUTS, so with 1
     * a request started at attempt 0 is resent once, at attempt 1, before the timeout dialog
     * shows.
     */
    public static final int MAX_TIMEOUTS = 1;

    //
    // Debugeo
    //
    public static final boolean DEBUG_MODE = true;

    //
    // FICHEROS
    //
    public static final String PARAM_IMAGES_PATH 	= "LONE_Imagenes";

    //
    // Fotos
    //
    public static final String PHOTO_ORIENTACION = "orientacion";

    //
    // Lone
    //
    public static final String KEY_MATRICULA = "KEY_MATRICULA";
    /**
     * Each value is the literal key text, so changing a constant's value changes the key under
     * which its value is found.
     */
    public static final String KEY_NUMERO_LICENCIA = "KEY_NUMERO_LICENCIA";
    public static final String KEY_USUARIO = "KEY_USUARIO";
    public static final String KEY_SHARED_PREFERENCES = "PREFERENCES_KEY";
    public static final String KEY_IP = "KEY_IP";
    public static final String KEY_DEFAULT_IP = "KEY_DEFAULT_IP";
    public static final String KEY_CODIGO_DISPOSITIVO = "KEY_DISPOSITIVO";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_TOKEN_FIREBASE = "TOKEN_FIREBASE";
    public static final String KEY_COD_EMPLEADO = "KEY_CODIGO_EMPLEADO";


    public static final String EXTRA = "EXTRA";
    public static final String VERSION_TAG = "Versi\u00f3n: 2.3.8";

    /**
     * Unlike the full key names above, these are short texts ending in an underscore, used as
     * prefixes.
     */
    public static final String KEY_PREF_GLOBAL_PARAMS = "PARAMS_";
    public static final String KEY_PREF_ORDEN = "ORD_";
    public static final String KEY_PREF_TRASLADO = "TRAS_";
    public static final String KEY_PREP_TRASLADO = "PREP_TRAS_";
    public static final String KEY_PREF_EMBALAJE = "EMB_";
    public static final String KEY_PREF_ALBARAN = "ALB_";
    public static final String KEY_PREF_DEVOLUCION = "DEV_";
    public static final String KEY_NUM_ALBARAN = "KEY_ALB";
    public static final String KEY_NUM_NO_SOLICITADAS = "KEY_NO_SOL";
    public static final String KEY_NUM_DEFECTUOSAS = "KEY_DEF";

    public static final String KEY_IMPRESION = "KEY_IMPRESION";

    public static final String KEY_ASIGNACION = "KEY_ASIGNACION";


    public final static String LONE_TIPO = "LONE_ACTTipo";
    public final static String LONE_ACTIVIDAD = "LONE_ACTActividad";
    public final static String LONE_ASUNTO = "LONE_ACTAsunto";

    /**
     * Response element names, one for each document operation their text names: create, inventory
     * create, delete and update.
     */
    public static final String SBOXML_RESULT = "crearDocumentoSBOXMLResult";
    public static final String SBOXML_INVENTARIO_RESULT = "crearContInventarioSBOXMLResult";
    public static final String ESBOXML_RESULT = "eliminarDocumentoSBOXMLResult";
    public static final String SBOXMLA_RESULT = "actualizarDocumentoSBOXMLResult";

    public static final String kServicioId = "servicioId";
    public static final String kBadge = "badge";

}

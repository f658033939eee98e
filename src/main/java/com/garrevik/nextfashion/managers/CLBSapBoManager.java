package com.garrevik.nextfashion.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrevik.nextfashion.models.CLBUser;

/**
 * Singleton class to provide access to Business Objects stored locally
 *
 * Singleton classes are patterns that allows to:
 * - Restrict instantiation of a class to one object
 * - Provide a global point of access to the object
 */
public class CLBSapBoManager {

    // Shared preferences keys
    private static final String kSharedPreferences = "CLBSharedPreferences";
    private static final String kIPConnection = "IPConnection";
    private static final String kPortConnection = "PortConnection";
    private static final String kTestConnection = "TestConnection";
    private static final String kRememberUser = "RememberUser";
    private static final String kUserName = "UserName";
    private static final String kPassword = "Password";

    // Host list
    public static class Server {
        public static class Demo {
            public static String ip = "203.0.113.10";
            public static int port = 10002;
            public static String url = "http://" + Demo.ip + ":" + String.valueOf(Demo.port) + "/InterfaceSBOPDA.asmx";
        }

    }

    // Singleton pattern
    private static final CLBSapBoManager sInstance = new CLBSapBoManager();
    // SAP Business-object entities
    private CLBUser user = new CLBUser();
    private String url = "";

    /**
     * Constructor
     */
    private CLBSapBoManager () {
    }

    /**
     * Access method to the singleton
     * @return The Instance of this CLBSapBoManager
     */
    public static CLBSapBoManager getInstance () {
        return sInstance;
    }

    // ******************************************************* User *******************************************************
    public CLBUser getUser() {
        return user;
    }

    public void setUser(CLBUser user) {
        this.user = user;
    }

    public void setUser(String username, String password) {
        user.setUserName(username);
        user.setPassword(password);
    }

    public void clearUser() {
        user.setUserName("");
        user.setPassword("");
    }

    // ************************************************* Server Connection **************************************************
    public String getUrl() {
        return url;
    }

    private String generateURL(String ip, int port) {
        return "http://" + ip + ":" + String.valueOf(port) + "/InterfaceSBOPDA.asmx";
    }

    public void setURL(Context context) {
        this.url = getServerURL(context);
    }

    private String getServerURL(Context context) {
        String url;

        // Obten el estado del switch de Test Connection
        boolean testConnection = getTestConnectionSwitchStatus(context);
        if (testConnection) { // Si el switch está activo
            url = Server.Demo.url; // Usamos la URL generada de demostración
        } else { // Si no lo está
            String ip = getSavedIP(context); // Obtén la IP
            int port = getSavedPort(context); // y su puerto
            if (port > 0 && ip.length() > 0) { // Si retorna datos correctos
                url = generateURL(ip, port); // Usamos la URL generada con la IP y el puerto
            } else { // En caso contrario
                url = Server.Demo.url; // Usamos la URL generada de demostración
            }
        }

        return url;
    }

    public void saveTestConnectionSwitchStatus(Context context, boolean status) {
        // Instanciamos nuestras preferencias compartidas y comenzamos a editarlas
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Guardamos el nuevo estado del switch
        editor.putBoolean(kTestConnection, status);
        editor.apply();
    }

    public boolean getTestConnectionSwitchStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(kTestConnection, false);
    }

    public void saveIP(Context context, String ip) {
        // Instanciamos nuestras preferencias compartidas y comenzamos a editarlas
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Guardamos la nueva IP
        editor.putString(kIPConnection, ip);
        editor.apply();
    }

    public String getSavedIP(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        return sharedPreferences.getString(kIPConnection, "");
    }

    public void savePort(Context context, int port) {
        // Instanciamos nuestras preferencias compartidas y comenzamos a editarlas
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Guardamos el nuevo puerto
        editor.putInt(kPortConnection, port);
        editor.apply();
    }

    public int getSavedPort(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(kPortConnection, -1);
    }

    // ************************************************** Credentials **************************************************
    public boolean getRememberUserSwitchStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(kRememberUser, false);
    }

    public CLBUser getUserAndPasswordStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        CLBUser user = new CLBUser();
        user.setUserName(sharedPreferences.getString(kUserName, ""));
        user.setPassword(sharedPreferences.getString(kPassword, ""));
        return user;
    }

    public void saveRememberUserSwitchStatus(Context context, boolean status) {
        // Instanciamos nuestras preferencias compartidas y comenzamos a editarlas
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Guardamos el nuevo estado del switch
        editor.putBoolean(kRememberUser, status);
        editor.apply();
    }

    public void saveUserAndPasswordStatus(Context context) {
        // Instanciamos nuestras preferencias compartidas y comenzamos a editarlas
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Guardamos el usuario y la contraseña actuales
        editor.putString(kUserName, user.getUserName());
        editor.putString(kPassword, user.getPassword());
        editor.apply();
    }

    public void resetUserCredentials(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Borra los antiguos datos
        editor.putString(kUserName, "");
        editor.putString(kPassword, "");
        editor.apply();
    }
}

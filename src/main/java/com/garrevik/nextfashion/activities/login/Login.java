/*
 * Runs the employee sign-in screen. On creation it may first store an incoming notification
 * message and open the messages screen. It then fills the user spinner from an employee list
 * fetched from the saved default IP, and restores the last user index and password from shared
 * preferences. The login button saves those values and sends the chosen employee's code and
 * password for validation. On success it copies the employee's settings into preferences, sends
 * the device token and opens the messages screen. The loginInProgress flag is shared across these
 * asynchronous callbacks to block repeat validations and to gate the token send.
 */
package com.garrevik.nextfashion.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrevik.nextfashion.Constantes;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.main.BaseFragment;
import com.garrevik.nextfashion.activities.menufragments.ConfiguracionFragment;
import com.garrevik.nextfashion.activities.messages.MensajesActivity;
import com.garrevik.nextfashion.communication.api.ApiGetEmpleadosRequest;
import com.garrevik.nextfashion.communication.api.ApiGetParams;
import com.garrevik.nextfashion.communication.api.ApiSendDeviceToken;
import com.garrevik.nextfashion.communication.api.ApiValidarEmpleadoPasswordRequest;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.communication.parser.Empleado;
import com.garrevik.nextfashion.communication.parser.ParserEmpleados;
import com.garrevik.nextfashion.communication.parser.ParserParams;
import com.garrevik.nextfashion.utils.MessagesSQLiteHelper;
import com.garrevik.nextfashion.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Login extends AppCompatActivity {
    private TextView version;
    private EditText txtPassword;
    private Button logInButton;
    private Spinner userSpinner;
    private Spinner businessSpinner;


    /**
     * Holds the last employee-list request started by reciveUsers; a new call replaces it.
     */
    ApiGetEmpleadosRequest employeesRequest;
    /**
     * Set true when a validation request starts and cleared in every validation and token-send
     * callback; doLogin does nothing while it is true, so repeated button presses don't start
     * parallel validations.
     */
    boolean loginInProgress = false;
    /**
     * Set from the spinner in doLogin and read later by loginSuccess once validation succeeds, so
     * it must stay the validated employee until then.
     */
    private Empleado selectedEmpleado;

    /**
     * Filled only by a successful getParams response and then read for the LONE_Multiempresa
     * switch.
     */
    HashMap<String, String> params;

    private TextView txtTagVersion;
    /**
     * Message extras are handled before the layout is set, so the messages screen is started while
     * this activity still finishes its own setup underneath it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String fecha2 = extras.getString("clave2");
            String titulo2 = extras.getString("clave3");
            String pantalla2= extras.getString("clave4");

            // The messages screen opens whenever all three extras are present, even if one is
            // empty; only the database insert needs all three to be non-empty.
            if (extras != null && fecha2 != null && pantalla2 != null  && titulo2 != null) {
                if(fecha2.length() > 0 && titulo2.length() > 0 && pantalla2.length() > 0){
                    // The pantalla extra is stored in the mensaje column, since it is the third
                    // argument.
                    addMensajeBD(fecha2,titulo2,pantalla2);
                }
                Intent intent = new Intent(this, MensajesActivity.class);
                startActivity(intent);
            }
        }



        // Assigned before the first Utils call in this activity, here the preference access in
        // loadForm.
        Utils.context = this;

        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        userSpinner = (Spinner) findViewById(R.id.user_spinner);
        businessSpinner = (Spinner) findViewById(R.id.business_spinner);



        version = (TextView)findViewById(R.id.version_txt);
        version.setText("Versión: 2.3.8");

        setSupportActionBar(toolbar);
        txtPassword = (EditText) findViewById(R.id.password_et);

        logInButton = (Button) findViewById(R.id.login_btn);

        loadForm();

        // Starts the asynchronous employee fetch with a retry count of 0; the spinner stays empty
        // until loadUsers runs in the callback.
        reciveUsers(0);

        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin(0);
            }
        });



        // These three keys are reset to empty strings each time the login screen is created.
        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Path", "");
        editor.putString("Path2", "");
        editor.putString("isattch", "");
        editor.commit();


        // The adapter is not loaded yet at this point, so loadUsers applies the same saved index
        // again once the list arrives.
        userSpinner.setSelection(sharedPreferences.getInt("user", 0));
        txtPassword.setText(sharedPreferences.getString("pass",""));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the messages helper at schema version 2, inserts one row and closes the database. The
     * values are bound through the ? placeholders, so quotes in a title or text are stored as data
     * rather than parsed as SQL. Nothing is written when the date or title is empty.
     */
    public void addMensajeBD(String fecha, String titulo, String mensaje) {
        if(fecha.length() > 0 && titulo.length() > 0 && fecha.length() > 0){
            MessagesSQLiteHelper usdbh =
                    new MessagesSQLiteHelper(this, "messages", null, 2);

            SQLiteDatabase db = usdbh.getWritableDatabase();

            //Insertamos los datos en la tabla messages
            db.execSQL("INSERT INTO messages (titulo,fecha,mensaje) " +
                    "VALUES (?,?,?);"
                    , new String[] { String.valueOf(titulo),String.valueOf(fecha), String.valueOf(mensaje) });
            db.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true for the settings item marks the event as handled. The configuration
        // fragment only opens from the dialog's accept callback, not immediately.
        switch (item.getItemId()){

            case R.id.action_setting:{
                Utils.debugMsg(this, "config");
                Utils.showInputDialog(R.string.title_config_access, R.string.msg_config_access, R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ConfiguracionFragment fragment = new ConfiguracionFragment();
                        openFragment(fragment, true);
                    }
                });
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadForm() {
        SharedPreferences preferences = Utils.getSharedPreferences();
        String idDispositivo = preferences.getString("KEY_DISPOSITIVO", "");
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String serialNumber = Build.SERIAL;
        String numeroLicencia = preferences.getString("KEY_NUMERO_LICENCIA", "");
        String usuario = preferences.getString("KEY_USUARIO", "");
        String defaultIp = preferences.getString("KEY_DEFAULT_IP", "");
        String password = preferences.getString("KEY_PASSWORD", "");
    }

    /**
     * Replaces the content of the R.id.login container. With backStack true, the fragment's title
     * names the back-stack entry, so the back button restores the login form. A null fragment only
     * toggles the progress indicator.
     */
    public void openFragment(BaseFragment fragment, boolean backStack){

        Utils.showProgress(true);
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (backStack)
                ft.addToBackStack(fragment.getTitle());
            ft.replace(R.id.login, fragment);
            ft.commit();
        }
        Utils.showProgress(false);
    }

    public void hideSoftKeyboard(){
    }

    /**
     * Does nothing when KEY_DEFAULT_IP is absent or empty, so no progress is shown and the spinner
     * keeps no items. The repetition_number is handed to the request and comes back in
     * onTaskTimeout for the retry decision.
     */
    public void reciveUsers(int repetition_number){

        String defaultIp = Utils.getSharedPreferences().getString("KEY_DEFAULT_IP", "");

        if(defaultIp != null && defaultIp.length() > 0) {

            Utils.showProgress(true);

            employeesRequest = new ApiGetEmpleadosRequest(this, new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(Object responseObject) {

                    Utils.debugMsg(this, "onReciveUsersCompleted");
                    Utils.showProgress(false);

                    // The response is parsed from its string form into the employee list.
                    ParserEmpleados parserEmpleados = new ParserEmpleados(responseObject.toString());
                    ArrayList<Empleado> empleados = parserEmpleados.parse();

                    // A placeholder entry with an empty code is put at position 0. A saved index
                    // of 0 therefore selects the prompt, and a saved index of 3 selects the third
                    // employee from the server list.
                    Empleado sel = new Empleado();
                    sel.setAlias(Login.this.getString(R.string.seleccionar_usuario));
                    sel.setNombre(Login.this.getString(R.string.seleccionar_usuario));
                    sel.setApellidos("");
                    sel.setCodigoEmpleado("");
                    empleados.add(0, sel);

                    loadUsers(empleados);
                }

                @Override
                public void onTaskFail(Context context, int id_message_error) {

                    Utils.debugMsg(this, "onTaskFail " + id_message_error);
                    Utils.showProgress(false);
                    Utils.showErrorDialog(id_message_error);
                }

                @Override
                public void onTaskFail(Context context, String customError) {

                    Utils.debugMsg(this, "onTaskFail");
                    Utils.showProgress(false);
                    Utils.showErrorDialog(customError);

                }

                @Override
                public void onTaskTimeout(int repetition_number, Context context, ArrayList<String> params) {

                    // Retries only while the reported count is negative. For example, a reported
                    // -1 retries with 0, and a reported 0, as from onCreate, shows the timeout
                    // dialog instead.
                    if(repetition_number < 0)
                        reciveUsers(repetition_number + 1);
                    else{
                        Utils.showErrorDialog(context.getString(R.string.timeout));
                        Utils.showProgress(false);
                    }
                }
            }
                    , repetition_number
                    , defaultIp);

            employeesRequest.execute();

        }
    }

    /**
     * Rebuilds the adapter from the given list and reapplies the saved index, which is read from
     * the "user" preference written by doLogin.
     */
    private void loadUsers(List<Empleado> empleados){

        Utils.debugMsg(this, "LoadUsers " + empleados.size());

        ArrayAdapter<Empleado> usersAdapter = new ArrayAdapter<Empleado>(this, R.layout.spinner_user_item, empleados);
        userSpinner.setAdapter(usersAdapter);

        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
        userSpinner.setSelection(sharedPreferences.getInt("user", 0));
    }

    /**
     * The selection and password are saved before validation is attempted, so they are remembered
     * even when the login fails.
     */
    private void doLogin(int repetition_number){

        if (!loginInProgress) {

            SharedPreferences sharedPreferences = Utils.getSharedPreferences();
            SharedPreferences.Editor e = sharedPreferences.edit();
            e.putInt("user", userSpinner.getSelectedItemPosition());
            e.putString("pass", txtPassword.getText().toString());
            e.commit();

            selectedEmpleado = (Empleado) userSpinner.getSelectedItem();

            // A null selection or null code shows the invalid-user dialog without setting
            // loginInProgress, so the user can try again right away.
            if (selectedEmpleado != null && selectedEmpleado.getCodigoEmpleado() != null) {

                loginInProgress = true;

                Utils.showProgress(true);
                ApiValidarEmpleadoPasswordRequest validarEmpleado = new ApiValidarEmpleadoPasswordRequest(this,
                        new OnTaskCompleted() {

                            @Override
                            public void onTaskCompleted(Object responseObject) {

                                Utils.debugMsg(this, "USER VALID");
                                // loginSuccess runs before the flag is cleared on the next line;
                                // ApiSendDeviceToken only proceeds while loginInProgress is true,
                                // so this order is what lets the token send start.
                                loginSuccess();
                                loginInProgress = false;
                            }

                            @Override
                            public void onTaskFail(Context context, int id_message_error) {
                                Utils.debugMsg(this, "onTaskFail id_message_error");
                                Utils.showProgress(false);
                                Utils.showErrorDialog(id_message_error);
                                loginInProgress = false;
                            }

                            @Override
                            public void onTaskFail(Context context, String customError) {
                                Utils.debugMsg(this, "onTaskFail customError");
                                Utils.showProgress(false);
                                Utils.showErrorDialog(customError);
                                loginInProgress = false;
                            }

                            @Override
                            public void onTaskTimeout(int repetition_number, Context context, ArrayList<String> params) {

                                // The flag is cleared before the retry call, because doLogin's
                                // guard would otherwise skip the retried validation.
                                loginInProgress = false;
                                if(repetition_number < 0)
                                    doLogin(repetition_number + 1);
                                else{
                                    Utils.showErrorDialog(context.getString(R.string.timeout));
                                    Utils.showProgress(false);
                                }
                            }
                        },
                        selectedEmpleado.getCodigoEmpleado(),
                        txtPassword.getText().toString(),
                        repetition_number);

                validarEmpleado.execute();
            }else{
                Utils.showErrorDialog(R.string.usuario_no_valido);
            }
        }
    }

    /**
     * Copies the validated employee's warehouse, location, identity and print-service fields into
     * preferences. It also copies TOKEN_FIREBASE from Utils.loadPreference. commit() writes
     * synchronously, so these values are stored before the token send and the next screen start.
     * The progress indicator is left on here and is hidden by the token-send callbacks.
     */
    private void loginSuccess(){
        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString("e_almacen", selectedEmpleado.getAlmacen());


        e.putString("e_ubi_defectuosos", selectedEmpleado.getUbiDefectuosos());
        e.putString("e_entrada", selectedEmpleado.getUbiEntradas());
        e.putString("e_ubi_pasaran", selectedEmpleado.getUbiPasaran());
        e.putString("e_ubi_preparacion", selectedEmpleado.getUbiPreparacion());
        e.putString("e_ubi_transporte", selectedEmpleado.getUbiTransporte());

        e.putString("KEY_CODIGO_EMPLEADO", selectedEmpleado.getCodigoEmpleado());
        e.putString("e_nombre_empleado", selectedEmpleado.getNombre());
        e.putString("e_apellidos_empleado", selectedEmpleado.getApellidos());
        e.putString("e_usuario_incidencias", selectedEmpleado.getUsuarioIncidencias());
        e.putString("CodigoUsuario", selectedEmpleado.getNombre());
        e.putString("EmpID", selectedEmpleado.getCodigoEmpleado());
        e.putString("TOKEN_FIREBASE", Utils.loadPreference("TOKEN_FIREBASE"));

        String useWSImpresion = selectedEmpleado.getWSImpresion();
        e.putString("e_usuario_ws_impresion", useWSImpresion);

        String location = selectedEmpleado.getLocation();
        e.putString("e_location", location);

        e.commit();

        //Se manda el fcm al servicio
        ApiSendDeviceToken(0);



        Intent intent = new Intent(this, MensajesActivity.class);
        startActivity(intent);
    }

    /**
     * Runs only while loginInProgress is true, which holds when it is called from loginSuccess. It
     * re-reads the spinner selection rather than trusting selectedEmpleado. It is built with the
     * base context instead of the activity.
     */
    private void ApiSendDeviceToken(int repetition_number){
        if(loginInProgress) {

            selectedEmpleado = (Empleado) userSpinner.getSelectedItem();
            if (selectedEmpleado != null && selectedEmpleado.getCodigoEmpleado() != null) {

                loginInProgress = true;

                Utils.showProgress(true);
                ApiSendDeviceToken apiSendDeviceToken = new ApiSendDeviceToken(getBaseContext(),
                        new OnTaskCompleted() {

                            @Override
                            public void onTaskCompleted(Object responseObject) {

                                Utils.debugMsg(this, "USER VALID");
                                Utils.showProgress(false);
                                loginInProgress = false;
                            }

                            @Override
                            public void onTaskFail(Context context, int id_message_error) {
                                Utils.debugMsg(this, "onTaskFail id_message_error");
                                Utils.showProgress(false);
                                Utils.showErrorDialog(id_message_error);
                                loginInProgress = false;
                            }

                            @Override
                            public void onTaskFail(Context context, String customError) {
                                Utils.debugMsg(this, "onTaskFail customError");
                                Utils.showProgress(false);
                                Utils.showErrorDialog(customError);
                                loginInProgress = false;
                            }

                            @Override
                            public void onTaskTimeout(int repetition_number, Context context, ArrayList<String> params) {

                                // On timeout the flag is cleared. For a negative count, the whole
                                // login is rerun through doLogin rather than just the token send.
                                loginInProgress = false;
                                if(repetition_number < 0)
                                    doLogin(repetition_number + 1);
                                else{
                                    Utils.showErrorDialog(context.getString(R.string.timeout));
                                    Utils.showProgress(false);
                                }
                            }
                        },
                        repetition_number);

                apiSendDeviceToken.execute();
            }else{
                Utils.showErrorDialog(R.string.usuario_no_valido);
            }
        }
    }

    /**
     * Reads the IP through Utils.loadPreference rather than the shared preferences object used
     * elsewhere. As in reciveUsers, an absent or empty IP sends no request.
     */
    public void getParams(int repetition_number){

        String defaultIp = Utils.loadPreference("KEY_DEFAULT_IP");

        if(defaultIp != null && defaultIp.length() > 0) {

            Utils.showProgress(true);

            ApiGetParams apiGetParams = new ApiGetParams(this,
                    new OnTaskCompleted() {

                        @Override
                        public void onTaskCompleted(Object responseObject) {

                            Log.d("DebuG", "ApiGetParams Response " + responseObject);
                            ParserParams parserParams = new ParserParams(responseObject.toString());
                            Login.this.params = parserParams.parse();

                            // Se guardan todos los parametros recibidos en las preferencias
                            for (Map.Entry<String, String> entry : Login.this.params.entrySet()) {
                                System.out.println(entry.getKey() + " = " + entry.getValue());
                                Log.d("SavedParam", "Key: " + entry.getKey() + " value: " + entry.getValue().toString());
                                Utils.savePreference(entry.getKey().toString(), entry.getValue().toString());
                            }

                            if (Login.this.params.containsKey("LONE_Multiempresa")) {
                                // Upper-casing means both "y" and "Y" enable multi-company mode,
                                // which shows the business spinner and requests the company list.
                                if (Login.this.params.get("LONE_Multiempresa").toUpperCase().equals("Y")) {
                                    getWSEmpresas(0);
                                    businessSpinner.setVisibility(View.VISIBLE);
                                } else {
                                    businessSpinner.setVisibility(View.GONE);
                                }
                            } else {
                                Utils.showProgress(false);
                                businessSpinner.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onTaskFail(Context context, int id_message_error) {
                            Utils.debugMsg(this, "onTaskFail id_message_error");
                            Utils.showProgress(false);
                            Utils.showErrorDialog(id_message_error);
                        }

                        @Override
                        public void onTaskFail(Context context, String customError) {
                            Utils.debugMsg(this, "onTaskFail customError");
                            Utils.showProgress(false);
                            Utils.showErrorDialog(customError);
                        }

                        @Override
                        public void onTaskTimeout(int repetition_number, Context context, ArrayList<String> params) {

                            // Retries are bounded by Constantes.MAX_TIMEOUTS. Starting from 0,
                            // each reported timeout retries with the count plus one until the
                            // reported count reaches that constant, and then the timeout dialog is
                            // shown.
                            if(repetition_number < Constantes.MAX_TIMEOUTS)
                                getParams(repetition_number + 1);
                            else{
                                Utils.showErrorDialog(context.getString(R.string.timeout));
                                Utils.showProgress(false);
                            }
                        }
                    },
                    repetition_number);

            apiGetParams.execute();
        }
    }

    private void getWSEmpresas(int repetition_number){
    }
}

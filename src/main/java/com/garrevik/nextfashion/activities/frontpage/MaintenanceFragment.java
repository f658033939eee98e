/*
 * Runs a daily vehicle maintenance form tied to a plate and assignment, either typed into a popup
 * or read back from shared preferences. A valid plate starts a chain of calls: getUltimaflota
 * looks for an earlier record still missing its final kilometres, and getFlotActual loads the
 * current route's record. Both fill the form through compruebaUltimaFlota. Click listeners keep
 * the four check codes in fields, and creaDatosMantenim copies them with the text fields into the
 * record that setDatosFlota sends. The diaMantenimiento value (1 or 2) decides which record is
 * shown, whether final kilometres are required and where a save leads.
 */
package com.garrevik.nextfashion.activities.frontpage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.messages.MensajesActivity;
import com.garrevik.nextfashion.communication.api.ApiGetDatosFlotaActual;
import com.garrevik.nextfashion.communication.api.ApiGetDatosUltimaFlota;
import com.garrevik.nextfashion.communication.api.ApiSetDatosFlota;
import com.garrevik.nextfashion.communication.api.ApiValidarEmpleadoMatriculaRequest;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.communication.parser.Empleado;
import com.garrevik.nextfashion.communication.parser.ParserDailyMaintenance;
import com.garrevik.nextfashion.models.CLBDailyMaintenance;
import com.garrevik.nextfashion.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Componente responsable de gestionar el formulario de mantenimiento
 */

public class MaintenanceFragment extends AppCompatActivity {
    private static final String TAG = "MAINTENANCE_FRAG";
    private Empleado employee;
    private EditText initialKMET;
    private RadioGroup refrigerationLevelRG;
    private RadioGroup oilLevelRG;
    private RadioGroup wheelsStateRD;
    private EditText wheelsStateObservationET;
    private RadioGroup lightsRD;
    private EditText lightsObservationET;
    private EditText finalKMET;
    private Button routeBTN;
    private PopupWindow popupWindow;
    private View popupView;
    private RelativeLayout blocker;
    private LayoutInflater layoutInflater;
    private EditText matriculaET;
    private EditText asignacionET;
    private Button btn_Cerrar;
    private boolean routeFlag = false;
    private String matricula;
    private String asignacion;
    /**
     * Read from the "mantenimiento" intent extra. When true, the plate popup is skipped and the
     * saved plate and assignment are reused, and the back key reloads the form instead of leaving
     * the screen.
     */
    private Boolean isInner = false;
    private ConstraintLayout backgr;
    private RadioButton oilHig;
    private RadioButton oilCor;
    private RadioButton oilLow;
    private RadioButton refHig;
    private RadioButton refCor;
    private RadioButton refLow;
    private RadioButton wheelCor;
    private RadioButton wheelRev;
    private RadioButton lightsCor;
    private RadioButton lightsRev;
    private TextView fechaET;
    /**
     * While this is 0, dismissing the popup built in onCreate calls onBackPressed and leaves the
     * screen. validarMatricula sets it to 1 on success or failure so that its own dismiss calls
     * keep the user on the form.
     */
    private int dismisPopUp = 0;
    /**
     * Date put into the saved record. resetfields sets today's date as yyyy-MM-dd.
     * compruebaUltimaFlota uses the loaded record's date with the "T00:00:00" suffix removed, or a
     * notice text when that record has no date.
     */
    private String fecha;
    /**
     * Check codes copied into the saved record. Refrigeration and oil take "A", "C" or "B" from
     * the high, correct and low buttons; wheels and lights take "C" or "R" from the correct and
     * inspect buttons. Each stays null until its button is clicked or a loaded record fills it.
     */
    private String refrigTest;
    private String oilTest;
    private String wheelTest;
    private String lightsTest;
    /**
     * 1 while the form may show an earlier record still lacking final kilometres; 2 once the
     * current route's record is in play. onCreate starts at 1, and getUltimaflota or getFlotActual
     * move it to 2.
     */
    private int diaMantenimiento;


    /**
     * Outside inner mode, runs the default back handling, closes the plate popup if one exists and
     * opens MensajesActivity. In inner mode it stays on the screen and reloads the form from the
     * saved plate. The onCreate popup's dismiss listener also lands here while dismisPopUp is 0.
     */
    @Override
    public void onBackPressed() {
        if (!isInner) {
            super.onBackPressed();
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            Intent intent = new Intent(this, MensajesActivity.class);
            startActivity(intent);
        } else {
            innerMantenimiento();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before the layout is built so isInner is known when the popup decision
        // is made further down. Missing extras leave it false.
        if(getIntent().getExtras()!=null) {
            Bundle extras = getIntent().getExtras();
            isInner = extras.getBoolean("mantenimiento");
        }

        // Each start assumes an earlier pending record may exist. getUltimaflota moves to 2 when
        // none does.
        diaMantenimiento = 1;

        super.onCreate(savedInstanceState);
        // Toasts in this class are shown through Utils.context, so it must point at this activity
        // before any request callback shows one.
        Utils.context = this;
        setContentView(R.layout.fragment_maintenance);

        backgr = (ConstraintLayout) findViewById(R.id.back);
        oilHig = (RadioButton) findViewById(R.id.oil_level_high_option);
        oilCor = (RadioButton) findViewById(R.id.oil_level_correct_option);
        oilLow = (RadioButton) findViewById(R.id.oil_level_low_option);
        refHig = (RadioButton) findViewById(R.id.refrigeration_level_high_option);
        refCor = (RadioButton) findViewById(R.id.refrigeration_level_correct_option);
        refLow = (RadioButton) findViewById(R.id.refrigeration_level_low_option);
        wheelCor = (RadioButton) findViewById(R.id.wheels_state_correct_option);
        wheelRev = (RadioButton) findViewById(R.id.wheels_state_inspect_option);
        lightsCor = (RadioButton) findViewById(R.id.lights_correct_option);
        lightsRev = (RadioButton) findViewById(R.id.lights_inspect_option);


        initialKMET = (EditText) findViewById(R.id.initial_km_et);
        refrigerationLevelRG = (RadioGroup) findViewById(R.id.refrigeration_level_group);
        oilLevelRG =
                (RadioGroup) findViewById(R.id.oil_level_group);
        wheelsStateRD =
                (RadioGroup) findViewById(R.id.wheels_state_group);
        wheelsStateObservationET =
                (EditText) findViewById(R.id.wheels_observations_et);
        lightsRD =
                (RadioGroup) findViewById(R.id.lights_group);
        lightsObservationET =
                (EditText) findViewById(R.id.ligths_observations_et);
        finalKMET =
                (EditText) findViewById(R.id.final_kms_et);
        fechaET =
                (TextView) findViewById(R.id.fecha);
        /**
         * Manejando vistas para el pop up matricula y asignacion
         */
        layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated once here, so matriculaET and asignacionET are the fields
        // shown both by the onCreate popup and by cargaPopUp.
        popupView = layoutInflater.inflate(R.layout.fragment_matricula_asignacion, null);
        matriculaET = (EditText) popupView.findViewById(R.id.matricula);
        asignacionET = (EditText) popupView.findViewById(R.id.asignacion);

        routeBTN = (Button) findViewById(R.id.route_btn);
        blocker = (RelativeLayout) findViewById(R.id.blocker);

        // Each click listener records the code for its button. These codes, not the group's
        // checked id, are what creaDatosMantenim sends. Checking a button from code does not fire
        // these listeners, so compruebaUltimaFlota copies the codes into the fields itself.
        oilHig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oilTest = "A";
            }
        });

        oilCor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oilTest = "C";
            }
        });

        oilLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oilTest = "B";
            }
        });

        refHig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refrigTest = "A";
            }
        });

        refCor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refrigTest = "C";
            }
        });

        refLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refrigTest = "B";
            }
        });

        wheelCor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheelTest = "C";
            }
        });

        wheelRev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheelTest = "R";
            }
        });

        lightsCor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lightsTest = "C";
            }
        });

        lightsRev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lightsTest = "R";
            }
        });

        // The wheel observation field is shown only for the inspect option, matching
        // checkStartRouteFields, which demands an observation only in that case. GONE hides the
        // field without keeping its space.
        wheelsStateRD.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.wheels_state_correct_option:
                        wheelsStateObservationET.setVisibility(View.GONE);
                        break;
                    case R.id.wheels_state_inspect_option:
                        wheelsStateObservationET.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Lights follow the same rule: the observation field appears only when the inspect option
        // is checked.
        lightsRD.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.lights_correct_option:
                        lightsObservationET.setVisibility(View.GONE);
                        break;
                    case R.id.lights_inspect_option:
                        lightsObservationET.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        routeBTN.setOnClickListener(new View.OnClickListener() {
            Boolean enabled = true;

            @Override
            public void onClick(View v) {
                // On the current route, a complete form is enough to save.
                if (diaMantenimiento == 2) {
                    if (checkStartRouteFields()) {
                        setDatosFlota(0);
                    } else {
                    }
                } else {
                    // For an earlier pending record, final kilometres are also required, since
                    // getUltimaflota reopened that record because its final kilometres were "0".
                    if (checkStartRouteFields()) {
                        if (finalKMET.getText().length() > 0) {
                            setDatosFlota(0);
                        } else {
                            Toast.makeText(Utils.context, "Por favor indique  datos de kilometros finales", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // TODO: display toast explaining the user has to fill all the fields
                    }
                }
            }
        });

        // Only a fresh start asks for plate and assignment; inner mode reuses the saved values
        // through innerMantenimiento.
        if (!isInner) {
            // The popup fills the whole screen so the form underneath cannot be used until a plate
            // is entered.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // A dismissal before validation has set the flag, such as the back key on this
                    // focusable popup, leaves the screen through onBackPressed.
                    if (dismisPopUp == 0) {
                        onBackPressed();
                    }
                }
            });

            btn_Cerrar = (Button) popupView.findViewById(R.id.matricualaccept);
            btn_Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both fields must be non-empty, otherwise the click does nothing. The plate
                    // is upper-cased before it is stored and sent.
                    if (matriculaET.length() > 0 && asignacionET.length() > 0) {
                        matricula = matriculaET.getText().toString().toUpperCase();
                        asignacion = asignacionET.getText().toString();
                        validarMatricula(0);
                        // This reads the flag as it stands when validarMatricula returns. The
                        // request callbacks also dismiss the popup themselves.
                        if(dismisPopUp == 1){
                            popupWindow.dismiss();
                        }
                    }
                }
            });

            // A transparent background, no outside touches and focus keep touches and keys on the
            // popup until it is dismissed.
            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            // Posting waits until the maintenance view is attached, because showAtLocation needs
            // that view's window.
            findViewById(R.id.maintenance).post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation((View) findViewById(R.id.maintenance), Gravity.TOP, 0, 0);
                }
            });
        } else {

            // Inner mode goes straight to validation with the stored plate and assignment.
            innerMantenimiento();

        }
    }

    /**
     * Metodo auxiliar para obtener la posicion del radiobutton en los campos de comprobacion rellenados por radio botones
     *
     * @param check type string porque así se encuentra almacenado en el modelo
     * @return la posicion correspondiente, o -1 si el valor no es reconocido
     */

    private int radioCheckSelector(String check) {
        // Maps a stored code to a child position: "A" gives 1, "C" gives 2, and "B" and "R" give
        // 3; anything else gives -1. Oil and refrigeration use the position as it is. Wheels and
        // lights subtract 1, so "C" selects child 1 and "R" selects child 2. A null code would
        // make the String switch throw NullPointerException, which is why compruebaUltimaFlota
        // first runs checkRadioData.
        int result = -1;
        switch (check) {
            case "A":
                result = 1;
                break;
            case "C":
                result = 2;
                break;
            case "B":
                result = 3;
                break;
            case "R":
                result = 3;
                break;
        }
        return result;
    }

    /**
     * Reads back the plate and assignment that validarMatricula saved, defaulting to empty
     * strings, and validates them again. This restarts the whole loading chain.
     */
    private void innerMantenimiento() {
        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
        matricula = sharedPreferences.getString("KEY_MATRICULA", "").toUpperCase();
        asignacion = sharedPreferences.getString("KEY_ASIGNACION", "");

        validarMatricula(0);
    }

    /**
     * Metodo que sirve para resetear todos los campos del formulario de mantenimiento
     */
    private void resetfields() {
        // Clears the four groups and the kilometre and observation fields. It stamps today's date,
        // formatted yyyy-MM-dd in the device's default time zone, into both fecha and the date
        // label.
        Calendar calendar = Calendar.getInstance();
        String nuevaFecha = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

        refrigerationLevelRG.clearCheck();
        lightsRD.clearCheck();
        oilLevelRG.clearCheck();
        wheelsStateRD.clearCheck();
        initialKMET.setText("");
        finalKMET.setText("");
        lightsObservationET.setText("");
        wheelsStateObservationET.setText("");
        fecha = nuevaFecha;
        fechaET.setText(nuevaFecha);

    }

    /**
     * Metodo que recoge los datos del formulario para ser enviados a la API
     *
     * @return devuelve un clbdailymaintenance con todos los datos recogidos y,en caso de que esten vacios, con los valores por defecto correspondientes
     */
    public CLBDailyMaintenance creaDatosMantenim() {
        // Builds the outgoing record from the stored check codes, the current text fields and
        // fecha.
        CLBDailyMaintenance clbDailyMaintenance = new CLBDailyMaintenance();

        clbDailyMaintenance.setLuces(lightsTest);
        clbDailyMaintenance.setRuedas(wheelTest);
        clbDailyMaintenance.setRefrigerante(refrigTest);
        clbDailyMaintenance.setAceite(oilTest);

        clbDailyMaintenance.setKmI(initialKMET.getText().toString());
        // An empty final-kilometre field is sent as "0". getUltimaflota later treats a first
        // record whose final kilometres equal "0" as pending and reopens it.
        if (finalKMET.getText().toString().length() > 0) {
            clbDailyMaintenance.setKmF(finalKMET.getText().toString());
        } else {
            clbDailyMaintenance.setKmF("0");
        }
        clbDailyMaintenance.setFecha(fecha);

        if (wheelsStateObservationET.getText().toString().length() > 0) {
            clbDailyMaintenance.setObsRuedas(wheelsStateObservationET.getText().toString());
        } else {
            clbDailyMaintenance.setObsRuedas("");
        }
        if (lightsObservationET.getText().toString().length() > 0) {
            clbDailyMaintenance.setObsLuces(lightsObservationET.getText().toString());
        } else {
            clbDailyMaintenance.setObsLuces("");
        }
        return clbDailyMaintenance;
    }

    /**
     * Metodo para obtener el campo necesario a insertar en base a la opcion del radiogroup seleccionada (tres opciones)
     */
    private String comprubaChecksA(String Textdata) {
        // Turns a position string into a three-option code: "0" gives "A", "1" gives "C" and "2"
        // gives "B". Any other input gives an empty string.
        String checked= "";
        switch (Textdata) {
            case "0":
                checked = "A";
                break;
            case "1":
                checked = "C";
                break;
            case "2":
                checked = "B";
                break;
        }
        return checked;
    }

    /**
     * Metodo para obtener el campo necesario a insertar en base a la opcion del radiogroup seleccionada (dos opciones)
     */
    private String comprubaChecksB(String Textdata) {
        // Two-option version: "0" gives "C", "1" gives "R", and anything else gives an empty
        // string.
        String checked = "";
        switch (Textdata) {
            case "0":
                checked = "C";
                break;
            case "1":
                checked = "R";
                break;
        }
        return checked;
    }

    /**
     * Metodo para obtener los datos de flota de la ruta actual
     */
    private void getFlotActual() {


        // Requests the current route's record. The response text is parsed into a list and only
        // its first element is used.
        ApiGetDatosFlotaActual apiGetDatosFlotaActual = new ApiGetDatosFlotaActual(getBaseContext(), new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object data) {

                Utils.debugMsg(this, "USER VALID");

                ParserDailyMaintenance parserDailyMaintenance = new ParserDailyMaintenance(data.toString());
                ArrayList<CLBDailyMaintenance> dailyMaintenanceArrayList = parserDailyMaintenance.parse();

                // Setting 2 before calling compruebaUltimaFlota makes it take the current-route
                // branch. With no record, the form is cleared for a new entry dated today.
                if (!dailyMaintenanceArrayList.isEmpty()) {
                    diaMantenimiento = 2;
                    compruebaUltimaFlota(dailyMaintenanceArrayList.get(0));
                } else {
                    diaMantenimiento = 2;
                    resetfields();
                    initialKMET.requestFocus();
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
            public void onTaskTimeout(int numberTimeouts, Context context, ArrayList<String> params) {
                // Timeouts with a negative count are ignored: no dialog is shown and the progress
                // indicator is left as it is.
                if (numberTimeouts >= 0) {
                    Utils.showErrorDialog(context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        }, 0);

        apiGetDatosFlotaActual.execute();

    }

    /**
     * Metodo para obtener los datos de flota los datos de la ultima ruta realizada.
     */
    private void getUltimaflota() {


        // Requests the last route's record and decides whether to show it or move on to the
        // current route.
        ApiGetDatosUltimaFlota apiGetDatosUltimaFlota = new ApiGetDatosUltimaFlota(getBaseContext(), new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object data) {

                Utils.debugMsg(this, "USER VALID");

                // A plain "OK" response means nothing is pending, so the form moves to day 2 and
                // loads the current route.
                if (!data.toString().equals("OK")) {


                    // The response is parsed only while still on day 1. A first record with final
                    // kilometres "0" is shown for completion; a filled record or an empty list
                    // falls through to getFlotActual.
                    if (diaMantenimiento == 1) {
                        ParserDailyMaintenance parserDailyMaintenance = new ParserDailyMaintenance(data.toString());
                        ArrayList<CLBDailyMaintenance> dailyMaintenanceArrayList = parserDailyMaintenance.parse();

                        if (!dailyMaintenanceArrayList.isEmpty()) {
                            if (dailyMaintenanceArrayList.get(0).getKmF().equals("0")) {
                                compruebaUltimaFlota(dailyMaintenanceArrayList.get(0));
                            } else {
                                getFlotActual();
                            }

                        } else {
                            getFlotActual();
                        }
                    } else {
                        getFlotActual();
                    }
                } else {
                    diaMantenimiento = 2;
                    getFlotActual();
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
            public void onTaskTimeout(int numberTimeouts, Context context, ArrayList<String> params) {
                if (numberTimeouts >= 0) {
                    Utils.showErrorDialog(context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        }, 0);

        apiGetDatosUltimaFlota.execute();

    }

    /**
     * Metodo para comprobar si el mantenimiento tiene informados los cuatro campos de radio botones
     *
     * @return devuelve boolean true or false
     */
    private boolean checkRadioData(CLBDailyMaintenance dailyMaintenance) {
        // Returns true only when all four codes are non-null. It does not check that they are
        // codes radioCheckSelector knows.
        boolean okcheck = true;
        if (dailyMaintenance.getRefrigerante() == null) {
            okcheck = false;
        }
        if (dailyMaintenance.getAceite() == null) {
            okcheck = false;
        }
        if (dailyMaintenance.getRuedas() == null) {
            okcheck = false;
        }
        if (dailyMaintenance.getLuces() == null) {
            okcheck = false;
        }
        return okcheck;
    }

    /**
     * Metodo para comprobar los datos obtenidos por la peticion a la API
     */
    private void compruebaUltimaFlota(CLBDailyMaintenance dailyMaintenance) {


        // Day 1 shows the pending earlier record with the previous-day label and colours. Without
        // a date, it only shows a notice and leaves fecha holding the notice text.
        if (diaMantenimiento == 1) {
            if (dailyMaintenance.getFecha() != null) {
                fecha = dailyMaintenance.getFecha().replaceAll("T00:00:00", "");
                fechaET.setText("Formulario del " + fecha + " día de ayer");
                backgr.setBackgroundColor(getResources().getColor(R.color.last_day0));
                fechaET.setBackgroundColor(getResources().getColor(R.color.secondaryDarkColor));
                // Initial kilometres are copied, but final kilometres are left for the user, which
                // the route button then requires on day 1.
                initialKMET.setText(dailyMaintenance.getKmI());

                // Radio buttons are restored only when all four codes exist. Each code is also
                // copied into its field, because setChecked does not fire the click listeners.
                if (checkRadioData((dailyMaintenance))) {

                    ///////////////////////////////// REFIGERANTE /////////////////////////////////////////////
                    ((RadioButton) refrigerationLevelRG.getChildAt(radioCheckSelector(dailyMaintenance.getRefrigerante()))).setChecked(true);
                    refrigTest = dailyMaintenance.getRefrigerante();
                    ///////////////////////////////// ACEITE /////////////////////////////////////////////
                    ((RadioButton) oilLevelRG.getChildAt(radioCheckSelector(dailyMaintenance.getAceite()))).setChecked(true);

                    oilTest = dailyMaintenance.getAceite();
                    ///////////////////////////////// RUEDAS /////////////////////////////////////////////
                    ((RadioButton) wheelsStateRD.getChildAt((radioCheckSelector(dailyMaintenance.getRuedas())) - 1)).setChecked(true);

                    wheelTest = dailyMaintenance.getRuedas();
                    ///////////////////////////////// LUCES /////////////////////////////////////////////
                    ((RadioButton) lightsRD.getChildAt((radioCheckSelector(dailyMaintenance.getLuces())) - 1)).setChecked(true);

                    lightsTest = dailyMaintenance.getLuces();
                }
                Toast.makeText(Utils.context, "Mantenimiento de ayer/dias pasados", Toast.LENGTH_SHORT).show();
            } else {
                fecha = ("Formulario Ultima Ruta:Fecha no disponible");
                fechaET.setText("Formulario Ultima Ruta:Fecha no disponible");
                fechaET.setBackgroundColor(getResources().getColor(R.color.primaryDarkColor));
                Toast.makeText(Utils.context, "No hay rutas con datos sin informar", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Current-route branch: it shows the record's date with the current-route colours and
            // restores the checks when the record is complete.
            fecha = dailyMaintenance.getFecha().replaceAll("T00:00:00", "");
            fechaET.setText("Formulario del " + fecha + " ruta actual");
            fechaET.setBackgroundColor(getResources().getColor(R.color.primaryDarkColor));
            backgr.setBackgroundColor(getResources().getColor(R.color.last_day1));

            initialKMET.setText(dailyMaintenance.getKmI());
            if (checkRadioData((dailyMaintenance))) {
                ///////////////////////////////// REFIGERANTE /////////////////////////////////////////////
                ((RadioButton) refrigerationLevelRG.getChildAt(radioCheckSelector(dailyMaintenance.getRefrigerante()))).setChecked(true);
                refrigTest = dailyMaintenance.getRefrigerante();
                ///////////////////////////////// ACEITE /////////////////////////////////////////////
                ((RadioButton) oilLevelRG.getChildAt(radioCheckSelector(dailyMaintenance.getAceite()))).setChecked(true);

                oilTest = dailyMaintenance.getAceite();
                ///////////////////////////////// RUEDAS /////////////////////////////////////////////
                ((RadioButton) wheelsStateRD.getChildAt((radioCheckSelector(dailyMaintenance.getRuedas())) - 1)).setChecked(true);

                wheelTest = dailyMaintenance.getRuedas();
                ///////////////////////////////// LUCES /////////////////////////////////////////////
                ((RadioButton) lightsRD.getChildAt((radioCheckSelector(dailyMaintenance.getLuces())) - 1)).setChecked(true);

                lightsTest = dailyMaintenance.getLuces();

                initialKMET.requestFocus();
            } else {
                // An incomplete record clears the form and dates it today, rather than filling it
                // partly.
                resetfields();
                initialKMET.requestFocus();
            }

            Toast.makeText(Utils.context, "Hoja de mantenimiento del día ACTUAL", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Metodo para cargar el formulario con los datos obtenidos de flota actual
     */
    private void compruebaFlotaActual(CLBDailyMaintenance dailyMaintenance) {

        // Fills the kilometres and calls check on each group with the number radioCheckSelector
        // gives for the stored code. Unlike compruebaUltimaFlota, it also loads final kilometres
        // and does not copy the codes into their fields.
        initialKMET.setText(dailyMaintenance.getKmI());
        refrigerationLevelRG.check(radioCheckSelector(dailyMaintenance.getRefrigerante()));
        oilLevelRG.check(radioCheckSelector(dailyMaintenance.getAceite()));
        wheelsStateRD.check(radioCheckSelector(dailyMaintenance.getRuedas()));
        lightsRD.check(radioCheckSelector(dailyMaintenance.getLuces()));
        finalKMET.setText(dailyMaintenance.getKmF());

    }
    private void loadView() {
        // Looks up the same form views as onCreate and inflates a fresh popup layout, replacing
        // the references set there.
        initialKMET = (EditText) this.findViewById(R.id.initial_km_et);
        refrigerationLevelRG = (RadioGroup) this.findViewById(R.id.refrigeration_level_group);
        oilLevelRG =
                (RadioGroup) this.findViewById(R.id.oil_level_group);
        wheelsStateRD =
                (RadioGroup) this.findViewById(R.id.wheels_state_group);
        wheelsStateObservationET =
                (EditText) this.findViewById(R.id.wheels_observations_et);
        lightsRD =
                (RadioGroup) this.findViewById(R.id.lights_group);
        lightsObservationET =
                (EditText) this.findViewById(R.id.ligths_observations_et);
        finalKMET =
                (EditText) this.findViewById(R.id.final_kms_et);

        layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.fragment_matricula_asignacion, null);
        matriculaET = (EditText) popupView.findViewById(R.id.matricula);
        asignacionET = (EditText) popupView.findViewById(R.id.asignacion);

        routeBTN = (Button) this.findViewById(R.id.route_btn);
        blocker = (RelativeLayout) this.findViewById(R.id.blocker);
    }

    /**
     * Metodo para vincular a los radiogroup con id concretos, con un onchekedchange listener (escuchador de pulsaciones de radiobotom)
     */
    private void setOnCheckedChangeListeners() {
        // Installs the same observation-visibility listeners as onCreate. Because a RadioGroup
        // holds one such listener, calling this replaces those.
        wheelsStateRD.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.wheels_state_correct_option:
                        wheelsStateObservationET.setVisibility(View.GONE);
                        break;
                    case R.id.wheels_state_inspect_option:
                        wheelsStateObservationET.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        lightsRD.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.lights_correct_option:
                        lightsObservationET.setVisibility(View.GONE);
                        break;
                    case R.id.lights_inspect_option:
                        lightsObservationET.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    private void setOnClickListeners() {
        // Replaces the route button's save action with one that inflates a new wrap-content plate
        // popup on every click and anchors it at the button. The popup's accept button has an
        // empty handler.
        routeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                popupView = layoutInflater.inflate(R.layout.fragment_matricula_asignacion, null);
                popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                btn_Cerrar = (Button) popupView.findViewById(R.id.matricualaccept);
                btn_Cerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });


                popupWindow.setFocusable(true);
                popupWindow.showAtLocation(routeBTN, Gravity.TOP, 0, 0);
            }
        });
    }

    private void cargaPopUp() {
        // Shows a full-screen plate popup over the shared popupView, anchored at the route button.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btn_Cerrar = (Button) popupView.findViewById(R.id.matricualaccept);
        btn_Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accept requires both fields, then starts validation and dismisses at once
                // without waiting. A failed validation opens another popup through the failure
                // callbacks.
                if (matriculaET.length() > 0 && asignacionET.length() > 0) {
                    matricula = matriculaET.getText().toString().toUpperCase();
                    asignacion = asignacionET.getText().toString();
                    validarMatricula(0);
                    popupWindow.dismiss();

                }
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(routeBTN, Gravity.TOP, 0, 0);
    }

    /**
     * Metodo para validar y confirmar los datos introducidos por el usuario en el PopUpWindow de matricula
     */
    private void validarMatricula(int send) {
        // Plate and assignment are saved before the request, so innerMantenimiento can reuse them
        // even if validation then fails. commit writes them synchronously.
        Utils.getSharedPreferences();
        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("KEY_MATRICULA", matricula);
        editor.putString("KEY_ASIGNACION", asignacion);
        editor.commit();

        ApiValidarEmpleadoMatriculaRequest apiValidarEmpleadoMatricula = new ApiValidarEmpleadoMatriculaRequest(getBaseContext(), new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object data) {

                Utils.debugMsg(this, "USER VALID");



                    // Setting the flag before dismissing keeps the onCreate dismiss listener from
                    // leaving the screen.
                    dismisPopUp = 1;


                // A valid plate starts the load chain: getUltimaflota, and from there
                // getFlotActual.
                getUltimaflota();


                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onTaskFail(Context context, int id_message_error) {
                Utils.debugMsg(this, "onTaskFail id_message_error");
                Utils.showProgress(false);
                Utils.showErrorDialog(id_message_error);
                // Set to 1 so that this dismiss does not run the onCreate listener, which would
                // leave the screen. cargaPopUp then shows a new popup that has no dismiss listener.
                dismisPopUp = 1;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                cargaPopUp();
            }

            @Override
            public void onTaskFail(Context context, String customError) {
                Utils.debugMsg(this, "onTaskFail customError");
                Utils.showProgress(false);
                Utils.showErrorDialog(customError);
                dismisPopUp = 1;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                cargaPopUp();
            }

            @Override
            public void onTaskTimeout(int numberTimeouts, Context context, ArrayList<String> params) {
                if (numberTimeouts >= 0) {
                    Utils.showErrorDialog(context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        }, matricula, asignacion, send);

        apiValidarEmpleadoMatricula.execute();
    }

    /**
     * Metodo para setear los datos de flota, recogidos y validados al ser enviados a la API
     */
    private void setDatosFlota(int send) {

        // Takes a snapshot of the form into a record before the request starts, so later edits are
        // not sent.
        CLBDailyMaintenance dailyMaintenance = creaDatosMantenim();

        ApiSetDatosFlota apiSetDatosFlota = new ApiSetDatosFlota(getBaseContext(), new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object data) {

                Utils.debugMsg(this, "USER VALID");

                // After saving the current route, the user goes to FrontPageActivity. After
                // completing an earlier record, the current route's record is loaded into the form
                // next.
                if (diaMantenimiento == 2) {
                    Intent intent = new Intent(MaintenanceFragment.this, FrontPageActivity.class);
                    startActivity(intent);

                } else {
                    getFlotActual();
                }
            }

            @Override
            public void onTaskFail(Context context, int id_message_error) {
                Utils.debugMsg(this, "onTaskFail id_message_error");
                Utils.showProgress(false);
                Utils.showErrorDialog(id_message_error);
                // A failed save reopens the plate popup. A successful validation from it reloads
                // the form through getUltimaflota.
                cargaPopUp();
            }

            @Override
            public void onTaskFail(Context context, String customError) {
                Utils.debugMsg(this, "onTaskFail customError");
                Utils.showProgress(false);
                Utils.showErrorDialog(customError);
                cargaPopUp();
            }

            @Override
            public void onTaskTimeout(int numberTimeouts, Context context, ArrayList<String> params) {
                if (numberTimeouts >= 0) {
                    Utils.showErrorDialog(context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        }, matricula, asignacion, send, dailyMaintenance);

        apiSetDatosFlota.execute();
    }

    private boolean checkStartRouteFields() {
        //This method will return false if some field isn't filled
        boolean allGood = true;

        // Initial kilometres must be non-empty.
        if (!(initialKMET.getText().length() != 0)) {
            allGood = false;
        }

        // getCheckedRadioButtonId returns -1 when nothing is checked, so each group needs a
        // selection.
        int refrigerationGroupCheckedId = refrigerationLevelRG.getCheckedRadioButtonId();
        if (!(refrigerationGroupCheckedId != -1)) {
            allGood = false;
        }
        int oilGroupCheckedId = oilLevelRG.getCheckedRadioButtonId();
        if (!(oilGroupCheckedId != -1)) {
            allGood = false;
        }

        int wheelsStateGroupCheckedId = wheelsStateRD.getCheckedRadioButtonId();
        // For wheels, and below for lights, the inspect option also needs a non-empty observation.
        // The correct option needs nothing more.
        if (wheelsStateGroupCheckedId != -1) {
            switch (wheelsStateGroupCheckedId) {
                case R.id.wheels_state_correct_option:break;
                case R.id.wheels_state_inspect_option:
                    if(wheelsStateObservationET.getText().length() == 0){
                        allGood = false;}
            }
        } else {
            allGood = false;
        }

        int lightsGroupCheckedId = lightsRD.getCheckedRadioButtonId();
        if (lightsGroupCheckedId != -1) {
            switch (lightsGroupCheckedId) {
                case R.id.lights_correct_option: break;
                case R.id.lights_inspect_option:
                    if(lightsObservationET.getText().length() == 0){
                        allGood = false; }
            }
        } else {
            allGood = false;
        }


        return allGood;
    }

    /**
     * True only when final kilometres have been entered.
     */
    private boolean checkEndRouteFields() {
        if (finalKMET.getText().length() != 0) {
            return true;
        } else {
            return false;
        }
    }

}

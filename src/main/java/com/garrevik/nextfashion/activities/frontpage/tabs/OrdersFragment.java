/*
 * Shows the day's orders as a table and opens a swipeable card dialog where one order's state,
 * incident code and notes can be changed and sent to the backend as XML. cargarOrdenes fetches and
 * parses the list into alParsedobjects, hands it to spreadSheetDefinition, and showTable swaps in
 * a fresh SpreadSheetListFragment. A tapped row reaches showAlertView, which builds the card, and
 * rellenaCarta fills it from alParsedobjects at the shared index position. Sending writes the XML
 * into the fields xmlToSend and xmlToSend2 before ActualizarDocumento and crearDocumentoIncidencia
 * read them, so each generator must run before its call. State is also shared through
 * SharedPreferences keys such as "Path2", "isattch" and "NDoc".
 */
package com.garrevik.nextfashion.activities.frontpage.tabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevik.nextfashion.BitmapUtils;
import com.garrevik.nextfashion.Constantes;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.ScanActivity;
import com.garrevik.nextfashion.communication.api.ApiActualizarDocumento;
import com.garrevik.nextfashion.communication.api.ApiActualizarDocumentoIncidencia;
import com.garrevik.nextfashion.communication.api.ApiGetOrdenDia;
import com.garrevik.nextfashion.communication.api.ApiGetPhoto;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.communication.parser.ParserOrdenDias;
import com.garrevik.nextfashion.models.CLBDayOrder;
import com.garrevik.nextfashion.utils.OnSwipeTouchListener;
import com.garrevik.nextfashion.utils.SpreadSheetDefinition;
import com.garrevik.nextfashion.utils.SpreadSheetListFragment;
import com.garrevik.nextfashion.utils.SpreadSheetRow;
import com.garrevik.nextfashion.utils.Utils;
import com.garrevik.nextfashion.utils.interfaces.OnListFragmentInteractionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Acts as its own row listener: the table fragment calls back into onListFragmentInteraction and
 * onListFragmentRefresh, and both index into the list fetched last.
 */
public class OrdersFragment extends Fragment implements OnListFragmentInteractionListener{

    private static final String TAG = "ORDERS_FRAG";
    /**
     * Passed to SpreadSheetDefinition.makeSpreadSheetDefinitions to pick the column layout used
     * for this table.
     */
    public static final int SPREADSHEET_TYPE = 1;
    /**
     * Request code for the camera activity; it has the same value as REQUEST_STORAGE_PERMISSION,
     * but activity results and permission results come back through different callbacks.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Must match the authority of a FileProvider declared for the app, or
     * FileProvider.getUriForFile in launchCamera throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.example.android.fileprovider";

    /**
     * Starts as the fragment's root view, then showAlertView overwrites it with the inflated card
     * layout each time a dialog opens.
     */
    private View view;

    private SpreadSheetDefinition spreadSheetDefinition;
    private SpreadSheetListFragment spreadSheetFragment;
    /**
     * The list parsed from the latest fetch; the table rows, the card and every index passed
     * around here (position, sel_index) refer to this list.
     */
    private ArrayList<CLBDayOrder> alParsedobjects = new ArrayList<>();
    /**
     * Copies of parsed orders, deduplicated by order number; entries are only added here, so it
     * keeps orders from earlier fetches too.
     */
    private ArrayList<CLBDayOrder> CLBDayOrders = new ArrayList<>();
    /**
     * The order that genXmlActualizarDocumentos, genXmlCrearDocumento and
     * genXmlCrearDocumentoHandle read; set by a row tap, by rellenaCarta and by the first-load
     * loop in cargarOrdenes.
     */
    private CLBDayOrder ordenSelecciionada;
    private FloatingActionButton fab;
    /**
     * Set to this fragment in loadSpreadSheet and handed to each new table fragment in showTable,
     * so taps and refreshes land here.
     */
    private OnListFragmentInteractionListener localOnListFragmentInteractionListener;
    private Document document;
    /**
     * Payload for ActualizarDocumento; it is read when the API object is built, so it has to be
     * set first.
     */
    private String xmlToSend;
    /**
     * Payload for crearDocumentoIncidencia, filled by genXmlCrearDocumento just before that call.
     */
    private String xmlToSend2;
    /**
     * State derived in showAlertView from the opened order; the send button only sends when the
     * chosen target state differs from it.
     */
    private String estado;
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    private ConstraintLayout ch;
    private ImageButton scaneo;
    private Snackbar snaki;
    /**
     * Incident code chosen in the incident spinner, written into the update XML; starts as "SN",
     * the same code as spinner position 0.
     */
    private String incidencia;
    /**
     * Target state code, set by the state spinner or by the first-load loop, and written as
     * U_ACC_EstPedido.
     */
    private String cambiaEstadoPedido;
    /**
     * Absolute path of the temp file the camera writes into, later resampled by
     * processAndSetImage.
     */
    private String mTempPhotoPath;
    private Bitmap mResultsBitmap;
    private ImageView imagen;

    //FOR CARDVIEW
    private TextView numatcard;
    //FOR CARDVIEW
    private int position = 0;
    /**
     * Makes the automatic state updates in cargarOrdenes run only on the first successful load of
     * this fragment instance.
     */
    private boolean firstTime = true;
    /**
     * Boxed flag copied from the shown order in rellenaCarta; the send button unboxes it, so
     * rellenaCarta must have run before a send.
     */
    private Boolean isIncidencia;
    private Uri photoURI;
    private String docEntry;
    private String cardCode;

    /**
     * Set when the refresh button is pressed and cleared again once the next load completes.
     */
    private boolean refresh = false;
    /**
     * Same value as Activity.RESULT_OK, which a camera result would report on success.
     */
    private static final int RESULT_OK = -1;
    private HorizontalScrollView scrollView;
    //FOR CARDVIEW
    private ConstraintLayout screenLayour;
    /**
     * Card widgets below are looked up again each time showAlertView inflates a new card, so they
     * always point at the open dialog.
     */
    private EditText reason;
    private TextView citaHora;
    private TextView numeroLista;
    private Spinner state;
    private Spinner incident;
    private TextView tipoServicio;
    private TextView idCita;
    private TextView nomreCita;
    private TextView sets;
    private TextView cajas;
    private TextView prendas;
    private TextView palets;
    private TextView mozos;
    private TextView direccion;
    private TextView poblacion;
    private TextView provincia;
    private TextView telefono;
    private TextView cp;
    //FOR CARDVIEW
    private TextView infor;
    private ScrollView scroll;
    private TextView servicio;
    private TextView hora;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // The root is kept in the view field; onResume later works through getView() because
        // showAlertView reuses this field.
        view = inflater.inflate(R.layout.fragment_orders, container, false);
        loadView(view);
        // Resets the incident code to the one matching incident spinner position 0.
        incidencia = "SN";
        return view;
    }

    @Override
    public void onResume() {
        // Each resume starts a fresh fetch through loadSpreadSheet and rebuilds the table from the
        // current list.
        super.onResume();
        loadSpreadSheet(getView());
        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Resets the "atras" preference to an empty string every time the fragment becomes
        // visible; commit writes it synchronously.
        editor.putString("atras","");
        editor.commit();
        // loadSpreadSheet already calls showTable, so the table fragment is replaced twice on
        // resume; each call builds a new fragment from the current definition.
        showTable();
    }

    /**
     * Wires the floating button, which shows a confirmation snackbar and reloads the orders.
     */
    private void loadView(View view) {
        screenLayour = (ConstraintLayout) view.findViewById(R.id.orders_screen);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snackbar appears right away, before the reload started on the next lines has
                // returned.
                Snackbar
                        .make(view, "Lista Actualizada correctamente", Snackbar.LENGTH_LONG)
                        .setAction("Action", null)
                        .show();
                refresh = true;
                cargarOrdenes(0);
            }
        });
    }

    /**
     * Starts a fetch, then builds a new definition and fills it from CLBDayOrders. The fetched
     * list arrives later through the callback in cargarOrdenes, which sets its own rows on
     * spreadSheetDefinition, so the loop here uses alParsedobjects as it stands when this runs.
     */
    private void loadSpreadSheet(View view) {
        localOnListFragmentInteractionListener = this;
        cargarOrdenes(0);
        spreadSheetDefinition = makeSpreadSheetDefinition();
        CLBDayOrder newCLBDayOrders;

        // Merges each parsed order into CLBDayOrders unless one with the same order number is
        // already there; with parsed numbers 5 and 7 and a stored 5, only 7 is added.
        for ( CLBDayOrder clb : alParsedobjects){
            Boolean exist = false;
            // The copy is built from eight fields only, so the card data read by rellenaCarta
            // comes from alParsedobjects, not from these copies.
            newCLBDayOrders = new CLBDayOrder(clb.getOrderNum(), clb.getNumPedido(), clb.getFechaEntrega(), clb.getServiceDesc(), clb.getDirection(), clb.getStateDesc(), clb.getTratado_1(), clb.getTratado_2());
            for (CLBDayOrder newclb : CLBDayOrders){
                if (newclb.getOrderNum() == newCLBDayOrders.getOrderNum()) {
                    exist = true;
                    break;
                }
            }
            if(!exist){
                CLBDayOrders.add(newCLBDayOrders);}
        }

        // Rows come from the accumulated copies here; the fetch callback later sets the rows from
        // alParsedobjects.
        spreadSheetDefinition.setDataRows(CLBDayOrders);
        showTable();
    }

    private SpreadSheetDefinition makeSpreadSheetDefinition() {
        return SpreadSheetDefinition.makeSpreadSheetDefinitions(SPREADSHEET_TYPE);
    }

    /**
     * Casts the tapped row to CLBDayOrder, so every row type in this table has to be one, and uses
     * sel_index as an index into alParsedobjects.
     */
    @Override
    public void onListFragmentInteraction(int sel_index, SpreadSheetRow item) {
        CLBDayOrder dayOrder = (CLBDayOrder) item;
        String stateDesc = dayOrder.getStateDesc();
        ordenSelecciionada = dayOrder;

        // A null handler name is passed as an empty string.
        showAlertView(stateDesc, sel_index, dayOrder.getHandleBy() != null ? dayOrder.getHandleBy() : "");
    }

    /**
     * Runs the same merge as loadSpreadSheet, but it compares the stored order numbers against the
     * parsed order rather than against its copy.
     */
    @Override
    public void onListFragmentRefresh() {
        Boolean exist = false;
        CLBDayOrder newCLBDayOrders;
        for ( CLBDayOrder clb : alParsedobjects){
            exist = false;
            newCLBDayOrders = new CLBDayOrder(clb.getOrderNum(), clb.getNumPedido(), clb.getFechaEntrega(), clb.getServiceDesc(), clb.getDirection(), clb.getStateDesc(), clb.getTratado_1(), clb.getTratado_2());
            for (CLBDayOrder newclb : CLBDayOrders){
                if (newclb.getOrderNum() == clb.getOrderNum()) {
                    exist = true;
                    break;
                }
            }
            if(!exist) CLBDayOrders.add(newCLBDayOrders);
        }
        // The table shows the parsed list itself, so a tapped row's index is its index in
        // alParsedobjects.
        spreadSheetDefinition.setDataRows(alParsedobjects);
        showTable();
    }

    /**
     * Opens the card dialog for alParsedobjects[index]. The order's state is first folded into
     * estado: REA, RER, RCA, RCR and ENA all become ENR, and any other state is kept. With an RCA
     * order, for example, estado is ENR, so choosing state spinner position 0 (ENR) leaves nothing
     * to send and the send button shows a toast instead.
     */
    private void showAlertView(final String stateDesc, final int index, final String handleBy) {

        if ((alParsedobjects.get(index).getStateDesc().equals("REA")) ||
                (alParsedobjects.get(index).getStateDesc().equals("RER"))) {
            estado = "ENR";
        } else if ((alParsedobjects.get(index).getStateDesc().equals("RCA") ||
                (alParsedobjects.get(index).getStateDesc().equals("RCR")))) {
            estado = "ENR";
        } else if (alParsedobjects.get(index).getStateDesc().equals("ENA")){
            estado = "ENR";
        } else {
            estado = alParsedobjects.get(index).getStateDesc();
        }

        // The dialog is built on the fragment's context; the card layout below becomes its content
        // view.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        // Overwrites the view field; the swipe and click listeners further down are attached to
        // this card layout.
        view = getLayoutInflater().inflate(R.layout.changestate2, null);

        // Container that the swipe animations slide in.
        ch = view.findViewById(R.id.ch_layout);

        numatcard = view.findViewById(R.id.numAtcard);
        // numeroLista is bound to the view with id hora and shows the 1-based line number, while
        // the field hora shows the delivery date.
        numeroLista = view.findViewById(R.id.hora);
        citaHora = view.findViewById(R.id.cita_hora);
        tipoServicio = view.findViewById(R.id.tipo_ser);
        idCita = view.findViewById(R.id.id_cita);
        nomreCita = view.findViewById(R.id.cita_nombre);
        sets = view.findViewById(R.id.sets_units);
        cajas = view.findViewById(R.id.cajas_units);
        prendas = view.findViewById(R.id.prendas_units);
        palets = view.findViewById(R.id.palets_units);
        mozos = view.findViewById(R.id.mozos_units);
        telefono = view.findViewById(R.id.telefono);
        cp = view.findViewById(R.id.cp);
        direccion = view.findViewById(R.id.direccion1);
        provincia = view.findViewById(R.id.provincia);
        poblacion = view.findViewById(R.id.poblacion);
        infor = view.findViewById(R.id.descripcion);
        hora = view.findViewById(R.id.numservicio);
        servicio = view.findViewById(R.id.servicio);
        scroll = (ScrollView) view.findViewById(R.id.ly_scroll);
        // This button opens ScanActivity; launchCamera is reached only through the permission
        // callback.
        scaneo = view.findViewById(R.id.photo_button);

        imagen = view.findViewById(R.id.imagen);


        // Tapping the info text shows its full content in a snackbar that stays until dismissed,
        // then refreshes the table behind the dialog.
        infor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                snaki = Snackbar
                        .make(v, infor.getText().toString() , Snackbar.LENGTH_INDEFINITE);
                // The snackbar's own text view is looked up so the line limit can be raised to
                // five for long info text.
                TextView textView = snaki.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);

                snaki.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snaki.dismiss();
                    }
                });
                snaki.setActionTextColor(getResources().getColor(R.color.terciaryTextColor));
                snaki.show();
                // Rebuilds the table rows from alParsedobjects while the dialog stays open.
                onListFragmentRefresh();
            }
        });


        // Reads position when clicked, so the scanner gets the order number of the card shown at
        // that moment, including after swipes.
        scaneo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = Utils.getSharedPreferences();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // ScanActivity reads the order number from the "NDoc" preference; commit writes it
                // synchronously before the activity starts.
                editor.putString("NDoc", alParsedobjects.get(position).getNumPedido());
                editor.commit();
                Intent intent = new Intent(getContext(), ScanActivity.class);
                startActivity(intent);
            }
        });

        builder.setTitle(R.string.orders_title);
        // Binds reason, state and incident and sets up both spinners; this has to come before
        // rellenaCarta, which writes into those widgets.
        setAlertiewElements(view, stateDesc);

        // Add the buttons
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Orders already flagged with an open incident are not sent; isIncidencia comes
                // from the order last shown by rellenaCarta.
                if (!isIncidencia) {
                    // Sends only when the chosen target state differs from estado, the state
                    // derived when the dialog opened.
                    if (!estado.equals(cambiaEstadoPedido)) {
                        // The update XML includes the handled flags (esHandle true) and is stored
                        // before ActualizarDocumento reads it.
                        xmlToSend = genXmlActualizarDocumentos(true);
                        ActualizarDocumento(0, "actualiza");
                        // The activity XML is generated after the update has been started;
                        // crearDocumentoIncidencia reads xmlToSend2, so the two payloads do not
                        // share a field.
                        xmlToSend2 = genXmlCrearDocumento();
                        crearDocumentoIncidencia(0, "crea");
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getContext(), "NO ENVIADO, CAMBIAR ESTADO DEL SERVICIO", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Esta orden ya tiene abierta una incidencia", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // The card layout replaces the standard message area; the title and the two buttons come
        // from the builder.
        builder.setView(view);

        // Num servicio
        // Tipo de servicio;
        // Cita + hora
        // Sets / palets / reco
        rellenaCarta(index);
        position = index;

        final AlertDialog dialog = builder.create();
        // The dialog buttons exist only once it is shown, so their colour is set in the show
        // listener rather than right after create.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primaryDarkColor));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primaryDarkColor));
            }
        });


        // Swipes page through the orders inside the same dialog instead of closing it; up and down
        // swipes only show a toast.
        view.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public  void  onSwipeTop() {
                Toast.makeText(getContext(), "top", Toast.LENGTH_SHORT).show();
            }
            public void onSwipeRight() {
                // Right swipe: the fields are cleared, the card slides in from the top-left over
                // 300 ms, and nextSwipe moves to the previous order.
                vaciaCarta();
                final AnimationSet set = new AnimationSet(true);
                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f
                );
                animation.setDuration(300);
                set.addAnimation(animation);

                // The layout controller is attached to ch, while startAnimation runs the translate
                // animation on ch directly.
                LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
                ch.setLayoutAnimation(controller);
                ch.startAnimation(animation);
                nextSwipe();
            }
            public void onSwipeLeft() {
                // Left swipe: the card slides in from the bottom-right and lastSwipe moves to the
                // next order.
                vaciaCarta();
                final AnimationSet set = new AnimationSet(true);

                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f
                );
                animation.setDuration(300);
                set.addAnimation(animation);

                LayoutAnimationController controller =
                        new LayoutAnimationController(set, 0.25f);
                ch.setLayoutAnimation(controller);
                ch.startAnimation(animation);
                lastSwipe();
            }
            public void onSwipeBottom() {
                Toast.makeText(getContext(), "bottom", Toast.LENGTH_SHORT).show();
            }
        });


        // Tapping the card closes the info snackbar if one was shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (snaki != null) {
                    snaki.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Moves to the next order and wraps at the end: with four orders, position 3 becomes 0.
     */
    private void lastSwipe(){
        int indeMax =alParsedobjects.size() -1;
        if (position < indeMax){
            position++;
        }else {
            position = 0;
        }
        rellenaCarta(position);
    }

    /**
     * Moves to the previous order and wraps at the start: with four orders, position 0 becomes 3.
     */
    private void nextSwipe(){
        int indeMax =alParsedobjects.size() -1;
        if (position > 0){
            position--;
        }
        else {
            position = indeMax;
        }
        rellenaCarta(position);
    }

    /**
     * Fills every card field for alParsedobjects[index] and makes that order current: it sets
     * ordenSelecciionada, docEntry, cardCode, isIncidencia and the selected flags, and it starts
     * the photo fetch.
     */
    private void rellenaCarta(int index) {

        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears any attachment entry stored for an earlier order before the new order's photo is
        // requested, so genXmlActualizarDocumentos adds no stale AttachmentEntry.
        editor.putString("Path2", "");
        editor.commit();
        // The photo arrives later through getPhoto's callback and is drawn into imagen.
        getPhoto(alParsedobjects.get(index).getDocEntry(), 0);

        citaHora.setText(alParsedobjects.get(index).getNombreCom());
        // Strips the T00:00:00 time part and reorders a yyyy-MM-dd value into dd/MM/yyyy; the date
        // needs at least ten characters for the substrings.
        String date = alParsedobjects.get(index).getFechaEntrega().replaceAll("T00:00:00","");
        String date2 = date.substring(8,10)+"/"+date.substring(5,7)+"/"+date.substring(0,4);
        hora.setText(date2);
        // Time digits become H:MM text: "1430" gives "14:30" and "930" gives "9:30"; longer values
        // keep only the first four digits, and fewer than three digits show "Sin hora".
        if (alParsedobjects.get(index).getHora().length() > 3) {
            nomreCita.setText(alParsedobjects.get(index).getHora().substring(0, 2) + ":" + alParsedobjects.get(index).getHora().substring(2, 4));
        } else if (alParsedobjects.get(index).getHora().length() == 3){
            nomreCita.setText(alParsedobjects.get(index).getHora().substring(0, 1) + ":" + alParsedobjects.get(index).getHora().substring(1, 3));
        } else {
            nomreCita.setText("Sin hora");
        }

        tipoServicio.setText(alParsedobjects.get(index).getDescServicio());
        direccion.setText(alParsedobjects.get(index).getDirection());
        sets.setText(alParsedobjects.get(index).getSet());
        cajas.setText(alParsedobjects.get(index).getCaja());
        prendas.setText(alParsedobjects.get(index).getPrenda());
        palets.setText(alParsedobjects.get(index).getPalet());
        mozos.setText(alParsedobjects.get(index).getNumMozos());
        // The telephone field is filled from getDirectionDet.
        telefono.setText(alParsedobjects.get(index).getDirectionDet());
        cp.setText(alParsedobjects.get(index).getCodigoPostal());
        idCita.setText(alParsedobjects.get(index).getNumPedido());
        poblacion.setText(alParsedobjects.get(index).getPoblacion());
        provincia.setText(alParsedobjects.get(index).getProvincia());

        // The info line joins the appointment name, its id and the free info text, separated by
        // spaces.
        String Infor = alParsedobjects.get(index).getCitaName()+"  "+ alParsedobjects.get(index).getIdCita() + "   " + alParsedobjects.get(index).getInfor();
        infor.setText(Infor);
        infor.setVisibility(View.VISIBLE);
        scroll.setVisibility(View.VISIBLE);

        // Shows the index as a 1-based line number, so index 0 appears as "Linea Nº1".
        numeroLista.setText("Linea Nº" + String.valueOf(index+1));
        servicio.setText(alParsedobjects.get(index).getFirma());
        isIncidencia = alParsedobjects.get(index).getIsIncidencia();

        //FOR CARDVIEW
        numatcard.setText(alParsedobjects.get(index).getNumAtCard());
        // Positions both spinners from the order's codes; their selection listeners then set
        // cambiaEstadoPedido and incidencia whenever the selection changes.
        spinnerRellenaCarta(index);
        setSpinnerInci(index);
        //comentario incidencia
        reason.setText(alParsedobjects.get(index).getMotIncidencia());

        docEntry = alParsedobjects.get(index).getDocEntry();
        cardCode = alParsedobjects.get(index).getCardCode();
        ordenSelecciionada = alParsedobjects.get(index);
        //FOR CARDVIEW

        for (int j = 0; j < alParsedobjects.size(); j++) {
            alParsedobjects.get(j).setSelected(false);
        }
        alParsedobjects.get(index).setSelected(true);
    }

    public void traduceIncidenciaOrder (int index){

    }

    /**
     * Maps the order's state code to a position in the states spinner, using the same positions as
     * the switch in setAlertViewSpinner (0 ENR, 1 MER, 2 MRR, 3 MEP, 4 MEN, 5 MRH). RCR and RER
     * also map to 0, an empty code maps to 1, and any other code keeps 0.
     */
    public void spinnerRellenaCarta(int index){

        int estado_select = 0;
        switch (alParsedobjects.get(index).getStateDesc()){
            case "MEN":
                estado_select = 4;
                break;
            case "MEP":
                estado_select = 3;
                break;
            case "RCR":
            case "ENR":
            case "RER":
                estado_select = 0;
                break;
            case "MRR":
                estado_select = 2;
                break;
            case "MRH":
                estado_select = 5;
                break;
            case "MER":
            case "":
                estado_select = 1;
                break;
        }
        state.setSelection(estado_select);

        // Positions 3 (MEP) and 5 (MRH) lock both the state spinner and the notes field, so those
        // orders cannot be edited.
        if(estado_select == 3 || estado_select == 5){
            state.setEnabled(false);
            reason.setEnabled(false);
        } else {
            state.setEnabled(true);
            reason.setEnabled(true);
        }
    }

    /**
     * Clears the detail fields before a swipe refills them; the date line, info text, order number
     * and notes are left for rellenaCarta to overwrite.
     */
    private void vaciaCarta() {
        nomreCita.setText("");
        hora.setText("");
        tipoServicio.setText("");
        idCita.setText("");
        sets.setText("");
        cajas.setText("");
        prendas.setText("");
        palets.setText("");
        mozos.setText("");
        direccion.setText("");
        provincia.setText("");
        poblacion.setText("");
        telefono.setText("");
        cp.setText("");
    }

    /**
     * Binds the notes field and incident spinner of the new card and asks for the soft keyboard on
     * the notes field.
     */
    private void setAlertiewElements(View view, final String stateDesc) {
        reason = view.findViewById(R.id.reason_et);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(reason, InputMethodManager.SHOW_IMPLICIT);

        incident = view.findViewById(R.id.spinner2);

        // The state spinner is set up first because its listener shows or hides the incident
        // spinner and notes field handed to it.
        setAlertViewSpinner(view ,reason, incident, stateDesc);
        setIncidenciaSpinner(view ,reason, incident, stateDesc);
    }

    /**
     * Loads the incident choices from R.array.incidencias and first selects the entry whose text
     * is "10"; rellenaCarta then repositions it from the order.
     */
    private void setIncidenciaSpinner(final View view , final EditText reason, final Spinner incident, final String stateDesc) {
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getContext(),
                R.array.incidencias, R.layout.spiner_style2);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        incident.setAdapter(adapter1);
        int spinnerPosition = adapter1.getPosition("10");
        incident.setSelection(spinnerPosition);
        incident.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the spinner position into the code sent as the incident, so this order has
                // to match the entries of R.array.incidencias: positions 0 to 11 give two-letter
                // codes and 12 to 45 give three-digit codes, while any other position leaves
                // incidencia unchanged.
                switch (i) {
                    case 0:
                        incidencia = "SN";
                        break;
                    case 1:
                        incidencia = "PA";
                        break;
                    case 2:
                        incidencia = "NE";
                        break;
                    case 3:
                        incidencia = "PF";
                        break;
                    case 4:
                        incidencia = "AF";
                        break;
                    case 5:
                        incidencia = "FF";
                        break;
                    case 6:
                        incidencia = "DM";
                        break;
                    case 7:
                        incidencia = "SD";
                        break;
                    case 8:
                        incidencia = "SA";
                        break;
                    case 9:
                        incidencia = "PC";
                        break;
                    case 10:
                        incidencia = "SM";
                        break;
                    case 11:
                        incidencia = "OT";
                        break;
                    case 12:
                        incidencia = "026";
                        break;
                    case 13:
                        incidencia = "027";
                        break;
                    case 14:
                        incidencia = "028";
                        break;
                    case 15:
                        incidencia = "029";
                        break;
                    case 16:
                        incidencia = "030";
                        break;
                    case 17:
                        incidencia = "032";
                        break;
                    case 18:
                        incidencia = "033";
                        break;
                    case 19:
                        incidencia = "034";
                        break;
                    case 20:
                        incidencia = "009";
                        break;
                    case 21:
                        incidencia = "022";
                        break;
                    case 22:
                        incidencia = "062";
                        break;
                    case 23:
                        incidencia = "035";
                        break;
                    case 24:
                        incidencia = "036";
                        break;
                    case 25:
                        incidencia = "084";
                        break;
                    case 26:
                        incidencia = "037";
                        break;
                    case 27:
                        incidencia = "008";
                        break;
                    case 28:
                        incidencia = "038";
                        break;
                    case 29:
                        incidencia = "010";
                        break;
                    case 30:
                        incidencia = "013";
                        break;
                    case 31:
                        incidencia = "085";
                        break;
                    case 32:
                        incidencia = "082";
                        break;
                    case 33:
                        incidencia = "003";
                        break;
                    case 34:
                        incidencia = "047";
                        break;
                    case 35:
                        incidencia = "004";
                        break;
                    case 36:
                        incidencia = "039";
                        break;
                    case 37:
                        incidencia = "040";
                        break;
                    case 38:
                        incidencia = "042";
                        break;
                    case 39:
                        incidencia = "043";
                        break;
                    case 40:
                        incidencia = "044";
                        break;
                    case 41:
                        incidencia = "045";
                        break;
                    case 42:
                        incidencia = "046";
                        break;
                    case 43:
                        incidencia = "064";
                        break;
                    case 44:
                        incidencia = "074";
                        break;
                    case 45:
                        incidencia = "049";
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Only two-letter codes are mapped back to their spinner position, the same as in the
     * incidence switch. Any other code keeps position 0.
     */
    private void setSpinnerInci(int index){
        int selection = 0;
        // Mirrors the two-letter part of the incident spinner switch; for example "SM" selects 10,
        // which that switch turns back into "SM".
        switch (alParsedobjects.get(index).getIncidencia()){
            case "SN":
                selection = 0;
                break;
            case "PA":
                selection = 1;
                break;
            case "AF":
                selection = 4;
                break;
            case "NE":
                selection = 2;
                break;
            case "SD":
                selection = 7;
                break;
            case "PC":
                selection = 9;
                break;
            case "SM":
                selection = 10;
                break;
            case "OT":
                selection = 11;
                break;
            case "FF":
                selection = 5;
                break;
            case "SA":
                selection = 8;
                break;
            case "DM":
                selection = 6;
                break;
            case "PF":
                selection = 3;
                break;
        }
        incident.setSelection(selection);
    }

    /**
     * Sets up the state spinner from R.array.states and translates the chosen position into
     * cambiaEstadoPedido.
     */
    private void setAlertViewSpinner(View view , final EditText reason, final Spinner incident, final String stateDesc) {
        state = view.findViewById(R.id.spinner);
        final LinearLayout communicationGroup = (LinearLayout) view.findViewById(R.id.communication_group);
        final ArrayAdapter stateAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.states, R.layout.spinner_style);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(stateAdapter);
        // The first selection matches stateDesc against the spinner's labels; spinnerRellenaCarta
        // later resets it from the state code.
        int spinnerPosition = stateAdapter.getPosition(stateDesc);
        state.setSelection(spinnerPosition);
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                final  String[] states = getContext().getResources().getStringArray(R.array.states);
                // The notes group, notes field and incident spinner are shown only for the entries
                // at positions 3 and 5 of the states array, and hidden for every other state.
                if (stateAdapter.getItem(i).equals(states[5]) || stateAdapter.getItem(i).equals(states[3])) {
                    communicationGroup.setVisibility(View.VISIBLE);
                    reason.setVisibility(View.VISIBLE);
                    incident.setVisibility(View.VISIBLE);
                } else {
                    communicationGroup.setVisibility(View.GONE);
                    reason.setVisibility(View.GONE);
                    incident.setVisibility(View.GONE);
                }
                // Position to target state code; it must stay aligned with the order of
                // R.array.states and with spinnerRellenaCarta.
                switch (i) {
                    case 0:
                        cambiaEstadoPedido = "ENR";
                        break;
                    case 1:
                        cambiaEstadoPedido = "MER";
                        break;
                    case 2:
                        cambiaEstadoPedido = "MRR";
                        break;
                    case 3:
                        cambiaEstadoPedido = "MEP";
                        break;
                    case 4:
                        cambiaEstadoPedido = "MEN";
                        break;
                    case 5:
                        cambiaEstadoPedido = "MRH";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds a new non-selectable table fragment from spreadSheetDefinition and puts it in place
     * of the content_list container, with this fragment as its listener.
     */
    private void showTable() {


        // Once the fragment has been detached, callbacks arriving late skip the transaction,
        // because no fragment manager is available.
        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = (getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        spreadSheetFragment = SpreadSheetListFragment.newInstance(spreadSheetDefinition);
        spreadSheetFragment.setSelectable(false);
        spreadSheetFragment.setListener(localOnListFragmentInteractionListener);
        fragmentTransaction.replace(R.id.content_list, spreadSheetFragment);
        fragmentTransaction.commit();
    }

    /**
     * Fetches the day's orders; attemp counts timeout retries and grows by one each time
     * onTaskTimeout calls back in.
     */
    public void cargarOrdenes(final int attemp) {
        new ApiGetOrdenDia(getContext(), new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object xmlResp) {
                Utils.debugMsg(this, "onGetOrdenDiasCompleted");
                Utils.showProgress(false);
                SharedPreferences sharedPreferences = Utils.getSharedPreferences();
                // Keeps the stored attachment entry only while "isattch" is "Y"; otherwise Path2
                // is cleared on every load.
                if (!sharedPreferences.getString("isattch", "").equals("Y")) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("Path2", "");
                    editor.commit();
                }


                ParserOrdenDias parser = new ParserOrdenDias(xmlResp.toString());
                // Replaces the list wholesale, so indices kept from before (position, sel_index)
                // refer to the new list from now on.
                alParsedobjects = parser.parse();

                Boolean realiza = false;

                    // On the first load only, every order in state REA, ENA or RCA is moved on at
                    // once (to RER, ENR and RCR) by an update without handled flags. With orders
                    // in ENA and MEN, for example, only the first gets an update, sent with ENR.
                    // Each ActualizarDocumento call reads xmlToSend when it is built, so each
                    // order goes out with its own payload.
                    if (firstTime) {
                        for (int i = 0; i < alParsedobjects.size(); i++) {
                            ordenSelecciionada = alParsedobjects.get(i);

                            if (ordenSelecciionada.getStateDesc().equals("REA")) {
                                realiza = true;
                                cambiaEstadoPedido = "RER";

                                xmlToSend = genXmlActualizarDocumentos(false);
                                ActualizarDocumento(0, "actualiza");
                            }
                            if (ordenSelecciionada.getStateDesc().equals("ENA")) {
                                realiza = true;
                                cambiaEstadoPedido = "ENR";

                                xmlToSend = genXmlActualizarDocumentos(false);
                                ActualizarDocumento(0, "actualiza");
                            }
                            if (ordenSelecciionada.getStateDesc().equals("RCA")) {
                                cambiaEstadoPedido = "RCR";

                                xmlToSend = genXmlActualizarDocumentos(false);
                                ActualizarDocumento(0, "actualiza");
                                realiza = true;
                            }
                        }
                        // Cleared here so the reloads triggered below and by each update's success
                        // callback do not send the same updates again.
                        firstTime = false;
                    }

                    // The table rows are the parsed list itself, which keeps row indices equal to
                    // alParsedobjects indices.
                    spreadSheetDefinition.setDataRows(alParsedobjects);

                    // After automatic updates the list is fetched again instead of being drawn
                    // now; otherwise the current list is drawn.
                    if (realiza) {
                        cargarOrdenes(0);
                    } else {
                        showTable();
                    }
                    if (refresh){
                        refresh = false;
                    }
            }

            @Override
            public void onTaskFail(Context context, int error_msg) {
                Utils.debugMsg(this, "onTaskFail id_message_error");
                Utils.showProgress(false);
                Utils.showErrorDialog(error_msg);
            }

            @Override
            public void onTaskFail(Context context, String customError) {
                Utils.debugMsg(this, "onTaskFail customError");
                Utils.showProgress(false);
                Utils.showErrorDialog(customError);
            }

            // Retries with a higher attempt number until Constantes.MAX_TIMEOUTS, then shows the
            // timeout error and hides the progress indicator.
            @Override
            public void onTaskTimeout(int _attempt,  Context _context, ArrayList<String> params){
                if(_attempt < Constantes.MAX_TIMEOUTS) {
                    cargarOrdenes(_attempt+1);
                } else {
                    Utils.showErrorDialog(_context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        }, attemp).execute();
    }

    /**
     * Builds the oOrders update for ordenSelecciionada: the target state, the incident code, the
     * handled flags when esHandle is true, the local time and any attachment entry. The send
     * button passes true; the first-load loop passes false and so leaves the flags out.
     */
    public String genXmlActualizarDocumentos(boolean esHandle){

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes =cal.get(Calendar.MINUTE);
        // Zero-padded 24-hour time, so 9:05 becomes "09:05".
        String time = String.format("%02d:%02d",hour,minutes);

        int count = 0;
        int indice = 0;
        boolean otraorden;
        StringBuffer xml = new StringBuffer("");
        xml.append("<BOM>");
        xml.append("<BO>");
        xml.append("<AdmInfo>");
        xml.append("<Object>oOrders</Object>");
        xml.append("</AdmInfo>");
        xml.append("<QueryParams>");
        xml.append("<DocEntry>" + ordenSelecciionada.getDocEntry() + "</DocEntry>");
        xml.append("</QueryParams>");
        xml.append(" <Documents>");
        xml.append("<row>");
        xml.append("<U_ACC_EstPedido>"+ cambiaEstadoPedido +"</U_ACC_EstPedido>");

        // Moving to MER also sets U_ACC_ServCdtor to ENT.
        if(cambiaEstadoPedido.equals("MER")){
            xml.append("<U_ACC_ServCdtor>" + "ENT" + "</U_ACC_ServCdtor>");
        }

        // The incident goes into U_ACC_IncidenciaRuta2 when Tratado_2 is "N" and into
        // U_ACC_IncidenciaRuta otherwise.
        if(ordenSelecciionada.getTratado_2().equals("N")){
            xml.append("<U_ACC_IncidenciaRuta2>" + incidencia+ "</U_ACC_IncidenciaRuta2>");
        } else {
            xml.append("<U_ACC_IncidenciaRuta>" + incidencia+ "</U_ACC_IncidenciaRuta>");
        }


        // Counts the orders that share this order number; indice ends up at the last one, and more
        // than one match means the number appears on several lines.
        for (int i = 0; i < (alParsedobjects.size()); i++) {
            CLBDayOrder order = alParsedobjects.get(i);
            if (ordenSelecciionada.getNumPedido().equals(order.getNumPedido())) {
                count ++;
                indice = i;
            }
        }
        if (count > 1) {
            otraorden = true;
        } else {
            otraorden = false;
        }

        if (esHandle){
            if (!otraorden) {
                //UNICA ORDEN
                if (ordenSelecciionada.getServConductor().equals("ENT")) {
                    if (ordenSelecciionada.getTratado_1().equals("Y") && ordenSelecciionada.getTratado_2().equals("N")) {
                        xml.append("<U_ACC_TratadoApp1>Y</U_ACC_TratadoApp1>");
                        xml.append("<U_ACC_TratadoApp2>Y</U_ACC_TratadoApp2>");
                    }else {
                        xml.append("<U_ACC_TratadoApp1>Y</U_ACC_TratadoApp1>");
                        xml.append("<U_ACC_TratadoApp2>-</U_ACC_TratadoApp2>");
                    }
                } else if (ordenSelecciionada.getServConductor().equals("REC")) {
                    xml.append("<U_ACC_TratadoApp1>Y</U_ACC_TratadoApp1>");
                    xml.append("<U_ACC_TratadoApp2>N</U_ACC_TratadoApp2>");
                } else {
                    xml.append("<U_ACC_TratadoApp1>Y</U_ACC_TratadoApp1>");
                    xml.append("<U_ACC_TratadoApp2>-</U_ACC_TratadoApp2>");
                }
            } else {
                // With several lines, the card position is compared with the last matching index:
                // lines at 2 and 5 with the card on 2 give Y/N, and with the card on 5 they give
                // Y/Y.
                if (indice > position){
                    xml.append("<U_ACC_TratadoApp1>Y</U_ACC_TratadoApp1>");
                    xml.append("<U_ACC_TratadoApp2>N</U_ACC_TratadoApp2>");
                } else {
                    xml.append("<U_ACC_TratadoApp1>Y</U_ACC_TratadoApp1>");
                    xml.append("<U_ACC_TratadoApp2>Y</U_ACC_TratadoApp2>");
                }
            }
        }

        xml.append("<U_ACC_LWTime>"+ time +"</U_ACC_LWTime>");
        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
        String Path2 = sharedPreferences.getString("Path2", "");
        // Adds an AttachmentEntry only when Path2 holds a value, which rellenaCarta and
        // cargarOrdenes clear unless an attachment is pending.
        if (!Path2.equals("")) {
            xml.append("<AttachmentEntry>" + Path2 + "</AttachmentEntry>");
        }
        xml.append("</row>");
        xml.append("</Documents>");
        xml.append("  </BO>");
        xml.append("</BOM>");

        return xml.toString();
    }

    /**
     * Builds the Activity document with the incident notes from the reason field, typed 17 and
     * linked to the order's DocEntry, dated today and set to remind after 60.
     */
    public String genXmlCrearDocumento(){
        String hora = ordenSelecciionada.getFechaEntrega().replace("-", "");
        hora = hora.replaceAll("T00:00:00","");
        Calendar cal = Calendar.getInstance();
        // The time parts are not padded, so 9:05:07 becomes "9:5:7".
        String now = String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(cal.get(Calendar.MINUTE))
                + ":" + String.valueOf(cal.get(Calendar.SECOND));

        StringBuffer xml = new StringBuffer("");
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        // Today's date as yyyyMMdd, used for both ActivityDate and StartDate.
        String date = new SimpleDateFormat("yyyyMMdd").format(currentTime);
        xml.append("<Activity>");
        xml.append("<CardCode>" + ordenSelecciionada.getCardCode()+ "</CardCode>");
        xml.append("<DocType>17</DocType>");
        xml.append("<DocEntry>"+ ordenSelecciionada.getDocEntry()+"</DocEntry>");
        // htmlEncode escapes characters such as < and &, so typed notes cannot break the
        // surrounding XML.
        xml.append("<Notes>"+TextUtils.htmlEncode(reason.getText().toString())+"</Notes>");
        xml.append("<ActivityDate>" + date + "</ActivityDate>");
        xml.append("<ActivityTime>" + now + "</ActivityTime>");
        xml.append("<StartDate>" + date + "</StartDate>");
        xml.append("<Details>Comunicar Incidencia</Details>");
        xml.append("<Activity>cn_Note</Activity>");
        xml.append("<ActivityType>1</ActivityType>");
        xml.append("<HandledBy  nil=\"true\"></HandledBy>");
        xml.append("<HandledByEmployee nil=\"true\"></HandledByEmployee>");
        xml.append("<HandledByRecipientList>1</HandledByRecipientList>");
        xml.append("<CheckInListParams/>");
        xml.append("<Reminder>tYES</Reminder>");
        xml.append("<ReminderPeriod>60</ReminderPeriod>");
        xml.append("<ReminderType>S</ReminderType>");
        xml.append("</Activity>");

        return xml.toString();
    }

    /**
     * Builds an oContacts note for the order: the delivery date digits serve as both ContactDate
     * and Recontact, and the handler comes from the order.
     */
    public String genXmlCrearDocumentoHandle() {
        String hora = ordenSelecciionada.getFechaEntrega().replace("-", "");
        hora = hora.replaceAll("T00:00:00","");
        Calendar cal = Calendar.getInstance();

        // Hour and minute are joined without padding or a separator, so 9:45 gives "945".
        String now = String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + String.valueOf(cal.get(Calendar.MINUTE));

        StringBuffer xml = new StringBuffer("");
        xml.append("<BOM>");
        xml.append("<BO>");
        xml.append("<AdmInfo>");
        xml.append("<Object>oContacts</Object>");
        xml.append("</AdmInfo>");
        xml.append("<Contacts>");
        xml.append("<row>");
        xml.append("<CardCode>" + ordenSelecciionada.getCardCode()+ "</CardCode>");
        xml.append("<Notes>"+TextUtils.htmlEncode(reason.getText().toString())+"</Notes>");
        xml.append("<ContactDate>" + hora + "</ContactDate>");
        xml.append("<ContactTime>" + now + "</ContactTime>");
        xml.append("<Recontact>" + hora + "</Recontact>");
        xml.append("<Subject>5</Subject>");
        xml.append("<DocType>17</DocType>");
        xml.append("<DocEntry>"+ ordenSelecciionada.getDocEntry()+"</DocEntry>");
        xml.append("<HandledBy>" + ordenSelecciionada.getHandleBy()+ "</HandledBy>");
        xml.append("<Activity>cn_Note</Activity>");
        xml.append("<Details>Comunicar Incidencia</Details>");
        xml.append("<ActivityType>1</ActivityType>");
        xml.append("<Reminder>tYES</Reminder>");
        xml.append("<ReminderPeriod>60</ReminderPeriod>");
        xml.append("<ReminderType>S</ReminderType>");
        xml.append("</row>");
        xml.append("</Contacts>");
        xml.append("</BO>");
        xml.append("</BOM>");

        return xml.toString();
    }
//Se actualiza el documento de la ruta
    public void ActualizarDocumento(final int attemp, final String action) {
        // Sends xmlToSend as it stands when this runs. On success it clears the Path, Path2 and
        // isattch preferences and reloads the orders, which redraws the table. A timeout retry
        // keeps the action but reads xmlToSend again when it is rebuilt.
        new ApiActualizarDocumento(getContext(), new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object xmlResp) {
                Utils.debugMsg(this, "onGetOrdenDiasCompleted");
                Utils.showProgress(false);
                SharedPreferences sharedPreferences= Utils.getSharedPreferences();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Path", "");
                editor.putString("Path2", "");
                editor.putString("isattch", "");
                editor.commit();
                cargarOrdenes(0);
            }

            @Override
            public void onTaskFail(Context context, int error_msg) {
                Utils.debugMsg(this, "onTaskFail id_message_error");
                Utils.showProgress(false);
                Utils.showErrorDialog(error_msg);
            }

            @Override
            public void onTaskFail(Context context, String customError) {
                Utils.debugMsg(this, "onTaskFail customError");
                Utils.showProgress(false);
                Utils.showErrorDialog(customError);
            }

            @Override
            public void onTaskTimeout(int _attempt,  Context _context, ArrayList<String> params){
                if(_attempt < Constantes.MAX_TIMEOUTS){
                    ActualizarDocumento(_attempt+1, action);
                }else{
                    Utils.showErrorDialog(_context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        },xmlToSend, document ,action, attemp).execute();
    }
//se crea la incidencia si la hay
    public void crearDocumentoIncidencia (final int attemp, String action){
        // Sends xmlToSend2 as the incident document; on success only a confirmation toast is
        // shown, and no reload follows.
        new ApiActualizarDocumentoIncidencia(getContext(), new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object xmlResp) {
                Utils.debugMsg(this, "getCrearDocumentoCompleted");
                Utils.showProgress(false);
                Toast.makeText(getContext(), "Orden actualizada correctamente", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTaskFail(Context context, int error_msg) {
                Utils.debugMsg(this, "onTaskFail id_message_error");
                Utils.showProgress(false);
                Utils.showErrorDialog(error_msg);
            }

            @Override
            public void onTaskFail(Context context, String customError) {
                Utils.debugMsg(this, "onTaskFail customError");
                Utils.showProgress(false);
                Utils.showErrorDialog(customError);
            }

            @Override
            public void onTaskTimeout(int _attempt,  Context _context, ArrayList<String> params){
                if(_attempt < Constantes.MAX_TIMEOUTS){
                    crearDocumentoIncidencia(_attempt+1, "crear");
                }else{
                    Utils.showErrorDialog(_context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        },xmlToSend2, document ,action, attemp).execute();
    }


    /**
     * Starts the camera only when some app handles image capture; the photo goes into a temp file
     * exposed through the FileProvider URI, and if that file cannot be created nothing is
     * launched.
     */
    public void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if ((intent.resolveActivity(getActivity().getPackageManager())) != null) {
            File photoFile = null;
            try {
                photoFile = BitmapUtils.createTempImageFile(getContext());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                mTempPhotoPath = photoFile.getAbsolutePath();
                photoURI = FileProvider.getUriForFile(getContext(),
                        FILE_PROVIDER_AUTHORITY, photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Launches the camera only when the storage request's first permission was granted; denial
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if(requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        }
    }

    /**
     * Resamples the captured file at mTempPhotoPath into mResultsBitmap through BitmapUtils.
     */
    private void processAndSetImage() {
        // Resample the saved image
        mResultsBitmap = BitmapUtils.resamplePic(getContext(), mTempPhotoPath);
    }


    /**
     * Compresses to JPEG at quality 40 and Base64-encodes with the DEFAULT flag, which wraps the
     * output into lines.
     */
    private String encodeImage(Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG,40,baos);
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);

        return encImage;
    }

    /**
     * Fetches the order's photo only when a default server address is stored. The response is
     * treated as Base64 image data; if it does not decode into a bitmap, or the request fails, a
     * mutable copy of the logo drawable is shown instead. Timeouts retry until
     * Constantes.MAX_TIMEOUTS.
     */
    public void getPhoto(final String docEntry, final int attemp) {
        String d_ip = Utils.loadPreference("KEY_DEFAULT_IP");
        if (d_ip != null && d_ip.length() > 0) {
            Utils.showProgress(true);
            new ApiGetPhoto(getContext(), new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(Object xmlResp) {
                    Log.d("DebuG", "ApiGetParams Response " + xmlResp);
                    Utils.showProgress(false);
                    // Base64 text becomes raw bytes and then a bitmap; decodeByteArray returns
                    // null for data it cannot read, and that case is caught on the next line.
                    byte[] decodedString = Base64.decode(xmlResp.toString(), Base64.DEFAULT);
                    Bitmap myBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    if (myBitmap != null) {
                        imagen.setImageBitmap(myBitmap);
                        imagen.setAdjustViewBounds(true);
                    } else {
                        Bitmap ic_arr = BitmapFactory.decodeResource(getResources(), R.drawable.nextfashion_logo100);
                        // The decoded logo is copied into a mutable ARGB_8888 bitmap before it is
                        // shown.
                        Bitmap mutableBitmap = ic_arr.copy(Bitmap.Config.ARGB_8888, true);
                        imagen.setImageBitmap(mutableBitmap);
                        imagen.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onTaskFail(Context context, int error_msg) {
                    Utils.debugMsg(this, "onTaskFail id_message_error");
                    Utils.showProgress(false);
                    Bitmap ic_arr = BitmapFactory.decodeResource(getResources(), R.drawable.nextfashion_logo100);
                    Bitmap mutableBitmap = ic_arr.copy(Bitmap.Config.ARGB_8888, true);
                    imagen.setImageBitmap(mutableBitmap);
                    imagen.setAdjustViewBounds(true);
                }

                @Override
                public void onTaskFail(Context context, String customError) {
                    Utils.debugMsg(this, "onTaskFail customError");
                    Utils.showProgress(false);
                    Bitmap ic_arr = BitmapFactory.decodeResource(getResources(), R.drawable.nextfashion_logo100);
                    Bitmap mutableBitmap = ic_arr.copy(Bitmap.Config.ARGB_8888, true);
                    imagen.setImageBitmap(mutableBitmap);
                    imagen.setAdjustViewBounds(true);
                }

                @Override
                public void onTaskTimeout(int attempt, Context context, ArrayList<String> params) {
                    if (attempt < Constantes.MAX_TIMEOUTS) {
                        getPhoto(docEntry, attempt + 1);
                    } else {
                        Utils.showErrorDialog(context.getString(R.string.timeout));
                        Utils.showProgress(false);
                    }
                }
            }, docEntry, attemp).execute();
        }
    }
}

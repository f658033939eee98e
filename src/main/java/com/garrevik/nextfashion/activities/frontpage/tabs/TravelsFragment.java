/*
 * Shows planned trips as a spreadsheet-style list and as a swipeable detail card. On view creation
 * it starts a trip load. The load's success callback parses the JSON into alParsedobjects, hands
 * the list to the shared SpreadSheetDefinition and replaces the list fragment in content_list2.
 * onResume rebuilds the definition from the last loaded trips, and the refresh button reloads
 * them. Tapping a row opens a dialog card filled from alParsedobjects at that row's position.
 * Swiping the card moves that position forward or back and wraps at both ends. Load timeouts
 * trigger new loads until the count reaches MAX_TIMEOUTS.
 */
package com.garrevik.nextfashion.activities.frontpage.tabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevik.nextfashion.Constantes;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.communication.api.ApiGetViajesPrevistos;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.communication.parser.ParserViajesPrevistos;
import com.garrevik.nextfashion.models.CLBPlannedTrip;
import com.garrevik.nextfashion.utils.OnSwipeTouchListener;
import com.garrevik.nextfashion.utils.SpreadSheetDefinition;
import com.garrevik.nextfashion.utils.SpreadSheetListFragment;
import com.garrevik.nextfashion.utils.SpreadSheetRow;
import com.garrevik.nextfashion.utils.Utils;
import com.garrevik.nextfashion.utils.interfaces.OnListFragmentInteractionListener;

import java.util.ArrayList;

/**
 * Acts as its own list listener, so row taps and refresh requests from the list fragment come back
 * to this class.
 */
public class TravelsFragment extends Fragment implements OnListFragmentInteractionListener{

    private static final String TAG = "TRAVELS_FRAG";

    /**
     * Holds the fragment's root view at first, but showAlertView overwrites it with the popup's
     * view.
     */
    private View view;
    /**
     * Set to this in loadSpreadSheet and handed to every new list fragment that showTable creates.
     */
    private OnListFragmentInteractionListener localOnListFragmentInteractionListener;
    private ConstraintLayout screenLayour;
    private FloatingActionButton fab;

    /**
     * Card fields bound in showAlertView: idCita shows the destination, hora the date and
     * tipoServicio the hour.
     */
    private TextView idCita;
    private TextView tipoServicio;
    private TextView hora;
    private TextView nomreCita;

    private TextView direccion;
    private TextView direccionDet;
    private TextView poblacion;
    private TextView provincia;
    private TextView palets;
    private TextView cajas;
    private TextView sets;
    private TextView prendas;
    private TextView mozos;
    /**
     * Card container that the swipe handlers animate.
     */
    private ConstraintLayout ch;

    //STATIC PART
    public static final int SPREADSHEET_TYPE = 2;

    SpreadSheetListFragment spreadSheetListFragment;
    SpreadSheetDefinition spreadSheetDefinition;

    ArrayList<CLBPlannedTrip> plannedTrips = new ArrayList<>();
    /**
     * Current trip list. Each successful load replaces it as a whole, and the card's position
     * indexes into it.
     */
    private ArrayList<CLBPlannedTrip> alParsedobjects = new ArrayList<CLBPlannedTrip>();

    /**
     * Index of the trip shown on the card. It is kept between 0 and size - 1 by the swipe steps.
     */
    private int position = 0;

    public TravelsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_travels, container, false);
        loadView(view);
        // The load's success callback writes into spreadSheetDefinition, which loadSpreadSheet
        // creates on the next line.
        cargaViajes(0);
        loadSpreadSheet(view);
        return view;
    }

    private void loadView(View view) {
        screenLayour = view.findViewById(R.id.travels_screen);

        fab = view.findViewById(R.id.fab);
        // Shows the snackbar and then reloads the trips, starting the timeout count again at 0.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Lista Actualizada correctamente", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                onListFragmentRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the definition with the trips from the last load.
        loadSpreadSheet(getView());
        // Swaps in a list fragment bound to the freshly built definition.
        showTable();
    }

    /**
     * Creates a new definition of type SPREADSHEET_TYPE and gives it the current trips. Any
     * earlier definition is dropped, so the table shows only what alParsedobjects holds now.
     */
    private void loadSpreadSheet(View view) {
        spreadSheetDefinition = makeSpreadSheetDefinition();
        localOnListFragmentInteractionListener = this;

        spreadSheetDefinition.setDataRows(alParsedobjects);
    }

    private SpreadSheetDefinition makeSpreadSheetDefinition() {
        return SpreadSheetDefinition.makeSpreadSheetDefinitions(SPREADSHEET_TYPE);
    }

    @Override
    public void onListFragmentRefresh() {
        // Starts a new load and redraws the table at once with the definition as it is now. The
        // load's callback redraws it again when data arrives.
        cargaViajes(0);
        showTable();
    }

    @Override
    public void onListFragmentInteraction(int position, SpreadSheetRow spreadSheetRow) {
        // Rows are the CLBPlannedTrip objects given to the definition, so the cast holds. The card
        // opens at the tapped position.
        showAlertView(((CLBPlannedTrip)spreadSheetRow).getDestination(), position);
    }

    public void showTable() {

        if (getActivity() != null) { //Checking it to avoid NullPointerException
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
                // A new list fragment is built each time, and replace removes whichever one was in
                // content_list2 before.
                spreadSheetListFragment = SpreadSheetListFragment.newInstance(spreadSheetDefinition);
                spreadSheetListFragment.setSelectable(false);
                spreadSheetListFragment.setListener(localOnListFragmentInteractionListener);
                transaction.replace(R.id.content_list2, spreadSheetListFragment);
            transaction.commit();
        }
    }

    /**
     * Inflates the popup into the view field, binds the card fields, fills the card for the trip
     * at active and records active as the current position for the swipe steps.
     */
    private void showAlertView(String destination, int active) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Inflated with no parent, because the dialog hosts the view through setView.
        view = getLayoutInflater().inflate(R.layout.viajes_popup, null);

        ch = view.findViewById(R.id.ch_layout2);
        hora = view.findViewById(R.id.cita_nombre2);
        tipoServicio = view.findViewById(R.id.viajestx);
        idCita = view.findViewById(R.id.direccion2);

        builder.setTitle(R.string.travels_title);
        builder.setPositiveButton("Atrás", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(view);

        // Fills the card for the tapped trip. The position is then stored, and the swipe handlers
        // step from that stored value.
        rellenaCarta(active);
        this.position = active;
        final AlertDialog dialog = builder.create();
        // Buttons exist only after the dialog is shown, so they are coloured in the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).
                        setTextColor(getResources().getColor(R.color.primaryDarkColor));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                        setTextColor(getResources().getColor(R.color.primaryDarkColor));
            }
        });
        // The swipe listener covers the whole popup. Up and down swipes only show a toast.
        view.setOnTouchListener(new OnSwipeTouchListener(getContext()) {

            @Override
            public void onSwipeTop() {
                Toast.makeText(getContext(), "top", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSwipeRight() {
                // Clears the card, slides ch in from one width left and one height up over 300 ms,
                // then steps back through nextSwipe.
                vaciaCarta();
                Animation animation;
                AnimationSet mAnimationSet = new AnimationSet(true);
                animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, +0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, +0.0f);
                animation.setDuration(300);
                mAnimationSet.addAnimation(animation);
                // The controller applies to ch's children with a 0.25 delay factor, while
                // startAnimation moves ch itself.
                LayoutAnimationController mLayoutAnimationController = new LayoutAnimationController(mAnimationSet, 0.25f);

                ch.setLayoutAnimation(mLayoutAnimationController);
                ch.startAnimation(animation);
                nextSwipe();

            }

            @Override
            public void onSwipeLeft() {
                // Same steps as a right swipe, but the card slides in from the lower right and
                // lastSwipe moves forward.
                vaciaCarta();
                Animation animation;
                AnimationSet mAnimationSet = new AnimationSet(true);
                animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, +0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, +0.0f);
                animation.setDuration(300);
                mAnimationSet.addAnimation(animation);
                LayoutAnimationController mLayoutAnimationController = new LayoutAnimationController(mAnimationSet, 0.25f);

                ch.setLayoutAnimation(mLayoutAnimationController);
                ch.startAnimation(animation);
                lastSwipe();
            }

            @Override
            public void onSwipeBottom() {
                Toast.makeText(getContext(), "bottom", Toast.LENGTH_SHORT).show();
            }

        });

        dialog.show();

    }

    /**
     * Moves forward and wraps. With 3 trips (last = 2), position 1 becomes 2 and position 2
     * becomes 0.
     */
    private void lastSwipe() {
        int last = alParsedobjects.size() - 1;
        if (this.position < last) {
            position += 1;
        } else {
            position = 0;
        }
        rellenaCarta(position);
    }

    /**
     * Moves back and wraps. With 3 trips, position 1 becomes 0 and position 0 becomes 2.
     */
    private void nextSwipe() {
        int last = alParsedobjects.size() - 1;
        if (this.position > 0) {
            position -= 1;
        } else {
            position = last;
        }
        rellenaCarta(position);
    }

    private void setAlertiewElements(View view, String position) {

        EditText reason = view.findViewById(R.id.reason_et);
        Spinner extraSpinner = view.findViewById(R.id.spinner2);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                getContext(), R.array.incidencias, R.layout.spinner_style);
        adapter2.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        extraSpinner.setAdapter(adapter2);
        extraSpinner.setSelection(adapter2.getPosition(position));

        setAlertViewSpinner(view, reason, extraSpinner, position);
    }

    private void setAlertViewSpinner(View view, EditText reason, Spinner incidencias, String position) {

        Spinner states = view.findViewById(R.id.spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getContext(), R.array.states, R.layout.spinner_style);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        states.setAdapter(adapter);
        states.setSelection(adapter.getPosition(position));

        states.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String[] states = getContext().getResources().getStringArray(R.array.states);
                if (adapter.getItem(pos).equals(states[1]) || adapter.getItem(pos).equals(states[3])) {
                    reason.setVisibility(View.VISIBLE);
                    incidencias.setVisibility(View.VISIBLE);
                } else {
                    reason.setVisibility(View.GONE);
                    incidencias.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Shows the destination, the initial date with any "T00:00:00" suffix removed (for example
     * "2019-05-10T00:00:00" becomes "2019-05-10") and the hour. Only an hour longer than 4
     * characters is shown. For example, "09:30" is displayed, while a 4-character hour shows "Sin
     * hora" even though the load keeps it.
     */
    private void rellenaCarta(int position) {
        idCita.setText(alParsedobjects.get(position).getDestination());

        String finalDate = alParsedobjects.get(position).getInitialDate().replaceAll("T00:00:00", "");
        finalDate = finalDate.replaceAll("19452019-", "2019");
        if(alParsedobjects.get(position).getInitialHour().length() > 4){
            tipoServicio.setText(alParsedobjects.get(position).getInitialHour());
        } else {
            tipoServicio.setText("Sin hora");
        }
        hora.setText(finalDate);
    }

    /**
     * Blanks the card so old text is not visible while the swipe animation runs.
     */
    private void vaciaCarta(){
        hora.setText("");
        tipoServicio.setText("");
        idCita.setText("");
    }

    /**
     * timeouts counts the timeouts so far. It is passed to the request and comes back in
     * onTaskTimeout, which calls this method again with the count plus one.
     */
    public void cargaViajes(int timeouts){
        ApiGetViajesPrevistos operation = new ApiGetViajesPrevistos(getContext(), new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Object results) {
                Utils.debugMsg(this, "onGetOrdenDiasCompleted");
                Utils.showProgress(false);
                String json = results.toString();

                ParserViajesPrevistos parser = new ParserViajesPrevistos(json);
                // Replaces the list reference. A definition built earlier keeps the old list
                // object until it is given the new one below.
                alParsedobjects = parser.parse();

                // Trips without a usable hour get a placeholder text
                for(int i = 0; i < alParsedobjects.size(); i++) {
                    // Hours shorter than 4 characters, such as "" or "9:3", are replaced by "Sin
                    // hora".
                    if(alParsedobjects.get(i).getInitialHour().length() < 4) {
                        alParsedobjects.get(i).setInitialHour("Sin hora");
                    }
                }
                // Updates the definition shared with the list and redraws the table. showTable
                // skips the redraw if the fragment has no activity.
                spreadSheetDefinition.setDataRows(alParsedobjects);
                showTable();
            }

            @Override
            public void onTaskFail(Context context, int sError) {
                Utils.debugMsg(this, "onTaskFail " + "id_message_error");
                Utils.showProgress(false);
                Utils.showErrorDialog(sError);
            }

            @Override
            public void onTaskFail(Context context, String sError) {
                Utils.debugMsg(this, "onTaskFail " + "customError");
                Utils.showProgress(false);
                Utils.showErrorDialog(sError);
            }

            @Override
            public void onTaskTimeout(int timeouts, Context context, ArrayList<String> params) {
                // Retries only while the reported timeout count is below MAX_TIMEOUTS.
                // Otherwise it shows the timeout error and stops the progress indicator.
                if(timeouts < Constantes.MAX_TIMEOUTS) {
                    cargaViajes(timeouts + 1);
                } else {
                    Utils.showErrorDialog(context.getString(R.string.timeout));
                    Utils.showProgress(false);
                }
            }
        }, timeouts);
        // Starts the request, and one of the callbacks above handles its outcome.
        operation.execute();
    }
}

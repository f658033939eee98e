/*
 * Shows a SpreadSheetDefinition as a table: a header row with one title view per column, above a
 * ListView whose rows come from a SpreadSheetViewAdapter, inside a pull-to-refresh container. The
 * definition and an optional loading flag travel in the arguments bundle built by newInstance, and
 * onCreateView reads them back and builds the adapter. The selection flags, title and listener are
 * plain fields that onCreateView copies into the adapter and title views, so they must be set
 * before the view is created to take full effect. Layout changes of the list report the end of
 * loading through OnFinishListener. Pull-to-refresh forwards to the interaction listener, and
 * reload swaps in a new adapter for another definition.
 */
package com.garrevik.nextfashion.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.utils.interfaces.OnFinishListener;
import com.garrevik.nextfashion.utils.interfaces.OnListFragmentInteractionListener;

/**
 * A fragment representing a list of Items.
 */
public class SpreadSheetListFragment extends BaseSpreadSheetFragment {

    private static final String ARG_SPREADSHEET_KEY = "SPREAD_SHEET";
    private static final String ARG_CONTROL_KEY = "CONTROL_KEY";
    public static final String ARG_SPREADSHEET_ROW_KEY = "SPREAD_SHEET_ROW_KEY";
    public static final String ARG_SPREADSHEET_LOADING_START = "SPREAD_SHEET_LOADING_START";
    public static final String ARG_SPREADSHEET_EAN_SCANNED = "SPREAD_SHEET_EAN_SCANNED";


    private SpreadSheetDefinition spreadSheetDefinition;
    private SpreadSheetViewAdapter spreadSheetViewAdapter;

    private OnListFragmentInteractionListener mListener;
    private OnFinishListener mFinishLoadingListener;

    public static final int HEIGHT_CHIILD_ROW = 36;
    public static final int HEIGHT_SELECTABLE_ROW = 44;

    LinearLayout rootView;
    LinearLayout columnsLayout;
    ListView bodyListView;
    Context context;

    boolean attentionAccept = false;
    private boolean isSelectable = false;
    private boolean isMultipleSelect = false;
    private boolean visibleTitle = false;
    private boolean visibleMenu = false;
    private String titleSpreadSheet;
    TextView titleTextView;
    private boolean isLoading = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SpreadSheetListFragment() {
    }

    /**
     * Stores the definition as a Serializable argument so it survives fragment re-creation;
     * onCreateView reads the definition only from this bundle.
     */
    @SuppressWarnings("unused")
    public static SpreadSheetListFragment newInstance(SpreadSheetDefinition spreadSheetDefinitionVal) {
        SpreadSheetListFragment fragment = new SpreadSheetListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SPREADSHEET_KEY, spreadSheetDefinitionVal);
        fragment.setArguments(args);
        return fragment;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getContext();

        rootView = (LinearLayout) inflater.inflate(R.layout.gridlist_fragment, container, false);

        columnsLayout = (LinearLayout) rootView.findViewById(R.id.tabla_columns);

        bodyListView = (ListView) rootView.findViewById(R.id.tabla_cuerpo);

        // Without arguments the definition stays null and the calculateColumnWidth call below
        // fails, so the fragment must come from newInstance or be given an equivalent bundle; the
        // loading flag defaults to false when absent.
        if (getArguments() != null) {
            spreadSheetDefinition = (SpreadSheetDefinition) getArguments().getSerializable(ARG_SPREADSHEET_KEY);
            isLoading = getArguments().getBoolean(ARG_SPREADSHEET_LOADING_START, false);
        }


        // Widths are computed on each view creation, before any header view is built from the
        // columns.
        spreadSheetDefinition.calculateColumnWidth();

        // Adds one header TextView per column in list order, so header position i lines up with
        // column i of the definition.
        for (int i = 0; i < spreadSheetDefinition.getSpreadSheetColumns().size(); i++) {
            TextView linearLayoutColumn = super.createTitleView(inflater, spreadSheetDefinition.getSpreadSheetColumns().get(i));
            columnsLayout.addView(linearLayoutColumn);
        }


        // The adapter receives the listener and selection flags as they stand now; later calls to
        // setListener, setSelectable or setMultipleSelect change only the fragment fields, not
        // this adapter.
        spreadSheetViewAdapter = new SpreadSheetViewAdapter(this.spreadSheetDefinition, rootView.getContext(), mListener);
        spreadSheetViewAdapter.setSelectable(isSelectable);
        spreadSheetViewAdapter.setMultipleSelect(isMultipleSelect);

        if (rootView != null) {

            //TITLE
            LinearLayout titleContainer = (LinearLayout) rootView.findViewById(R.id.spread_title);
            // Title visibility is decided only here; setVisibleTitle called afterwards updates the
            // text but leaves the container's visibility as it is.
            if (visibleTitle) {
                titleTextView = (TextView) rootView.findViewById(R.id.txt_spread_title);
                titleTextView.setText(titleSpreadSheet);
                titleContainer.setVisibility(View.VISIBLE);
            } else {
                titleContainer.setVisibility(View.GONE);

            }

        }

        bodyListView.setAdapter(spreadSheetViewAdapter);

        // This can fire on more than one layout pass, so isLoading is cleared and the finish
        // listener may be notified repeatedly, not only after the first layout.
        bodyListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                isLoading = false;
                if (mFinishLoadingListener != null) {
                    mFinishLoadingListener.onFinishListener();
                }


            }
        });

        // Refreshing is switched off right after the listener call, so the spinner does not wait
        // for any work the listener starts; mListener must be set by then or the call fails.
        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        pullToRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.primaryColor));
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mListener.onListFragmentRefresh();
                pullToRefresh.setRefreshing(false);
            }
        });



        return rootView;
    }






    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only reassigns the existing field; the listener has to be supplied through setListener,
        // since none is taken from the attaching context.
        this.setListener(mListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Because detach clears the listener, it must be set again before the next onCreateView if
        // rows and pull-to-refresh are to reach it.
        this.setListener(null);
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    /**
     * Sets both flags to the same value: setMultipleSelect(true) makes the list selectable and
     * multi-select, false turns both off. Like setSelectable, it only affects an adapter built in
     * a later onCreateView.
     */
    public void setMultipleSelect(boolean selectable) {
        this.isSelectable = selectable;
        this.isMultipleSelect = isSelectable;
    }

    public void setSelectable(boolean selectable) {
        this.isSelectable = selectable;
    }

    /**
     * The values are kept for onCreateView; if the view already exists, only the title text is
     * replaced.
     */
    public void setVisibleTitle(boolean visible, String title) {
        this.visibleTitle = visible;
        this.titleSpreadSheet = title;

        if (rootView != null) {
            //TITLE
            titleTextView = (TextView) rootView.findViewById(R.id.txt_spread_title);
            if (titleTextView != null) {
                Log.d("ListFragment", "TitleSetted");
                titleTextView.setText(titleSpreadSheet);
                titleTextView.invalidate();
            }
        }
    }

    public SpreadSheetViewAdapter getAdapter() {
        // Returns whatever adapter the list holds, which after reload is the newest one; this
        // works only once onCreateView has run.
        return (SpreadSheetViewAdapter) bodyListView.getAdapter();
    }

    public OnListFragmentInteractionListener getListener() {
        return mListener;
    }

    public void setListener(OnListFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void setOnFinishListener(OnFinishListener mFinishLoadingListener) {
        this.mFinishLoadingListener = mFinishLoadingListener;
    }

    /**
     * Requires the view to exist, because it uses rootView and bodyListView. The new adapter is
     * built from the given definition and the current listener, and then reload is called on it;
     * the definition field used by onCreateView stays as it was.
     */
    public void reload(SpreadSheetDefinition spreadSheetDefinition) {
        spreadSheetViewAdapter = new SpreadSheetViewAdapter(spreadSheetDefinition, rootView.getContext(), mListener);
        bodyListView.setAdapter(spreadSheetViewAdapter);
        ((SpreadSheetViewAdapter) bodyListView.getAdapter()).reload();
    }

    public void setAttentionAccept(boolean attentionAccept) {
        this.attentionAccept = attentionAccept;
    }


}

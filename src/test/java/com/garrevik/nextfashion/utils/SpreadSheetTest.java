/*
 * Builds SpreadSheetDefinition tables from sample trips and day orders and checks the column
 * widths that calculateColumnWidth derives. It also checks how SpreadSheetViewAdapter colours its
 * rows and reports taps. A definition is made for a table kind number, gets its rows through
 * setDataRows or its constructor, and has its widths calculated before the adapter draws it. Taps
 * reach an anonymous listener, which records them in tappedRow and tappedItem.
 */
package com.garrevik.nextfashion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.models.CLBDayOrder;
import com.garrevik.nextfashion.models.CLBPlannedTrip;
import com.garrevik.nextfashion.utils.interfaces.OnListFragmentInteractionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpreadSheetTest {

    /**
     * -1 means no tap has been seen yet; the last check resets it so that a stale value cannot
     * pass.
     */
    private int tappedRow = -1;
    private SpreadSheetRow tappedItem;

    @Before
    public void setUp() {
        HostSupport.startProcess();
        Utils.context = HostSupport.context();
    }

    /**
     * setEstadoPedido comes after setStateDesc, so it works from the state code just set.
     */
    private static CLBDayOrder order(String numPedido, String tratado1, String tratado2, String state) {
        CLBDayOrder order = new CLBDayOrder();
        order.setNumPedido(numPedido);
        order.setTratado_1(tratado1);
        order.setTratado_2(tratado2);
        order.setStateDesc(state);
        order.setEstadoPedido();
        return order;
    }

    @Test
    public void columnsFitTheirWidestValueAndFillTheScreen() {
        SpreadSheetDefinition definition = SpreadSheetDefinition.makeSpreadSheetDefinitions(2);
        ArrayList<CLBPlannedTrip> trips = new ArrayList<>();
        trips.add(new CLBPlannedTrip("2026-12-18T00:00:00", "Alcalá de Henares, polígono industrial norte", "08:30"));
        definition.setDataRows(trips);

        definition.calculateColumnWidth();

        int total = 0;
        for (SpreadSheetColumn column : definition.getSpreadSheetColumns()) {
            // Every column must be at least MIN_WIDTH_ROW wide.
            assertTrue(column.getWidth() >= SpreadSheetDefinition.MIN_WIDTH_ROW);
            total += column.getWidth();
        }
        // Column 3 holds the long destination, so it must end up wider than column 1.
        assertTrue(definition.getSpreadSheetColumns().get(3).getWidth() > definition.getSpreadSheetColumns().get(1).getWidth());
        // The widths add up to at least the screen width, with a margin of 4 pixels.
        assertTrue(total >= HostSupport.context().getResources().getDisplayMetrics().widthPixels - 4);
    }

    @Test
    public void anEmptyCellKeepsTheColumnAsWideAsTheValuesAboveIt() {
        String destination = "Alcalá de Henares, polígono industrial norte";
        ArrayList<SpreadSheetRow> trips = new ArrayList<>();
        trips.add(new CLBPlannedTrip("2026-12-18T00:00:00", destination, "08:30"));
        // The second trip has a null destination, below the long one.
        trips.add(new CLBPlannedTrip("2026-12-19T00:00:00", null, "09:00"));
        SpreadSheetDefinition definition = new SpreadSheetDefinition(
                SpreadSheetDefinition.makeSpreadSheetDefinitions(2).getSpreadSheetColumns(), trips);

        definition.calculateColumnWidth();

        // The constructor keeps the given list itself, not a copy.
        assertSame(trips, definition.getSpreadSheetRows());
        // The null cell must not shrink column 3 below the width that calculeWithTextNewMethod
        // measures for the long destination.
        assertTrue(definition.getSpreadSheetColumns().get(3).getWidth() >= definition.calculeWithTextNewMethod(destination));
    }

    private TextView firstCell(SpreadSheetViewAdapter adapter, int row) {
        // Passes no view to reuse and a new FrameLayout as the parent; the first child of
        // custom_grid_row is the row's first cell.
        View view = adapter.getView(row, null, new FrameLayout(HostSupport.context()));
        return (TextView) ((LinearLayout) view.findViewById(R.id.custom_grid_row)).getChildAt(0);
    }

    private int background(TextView cell) {
        // Robolectric records which drawable resource each background was loaded from.
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    @Test
    public void rowsAreColouredByTheirTratadoStatesAndOrderGroupsAndTapsReachTheListener() {
        SpreadSheetDefinition definition = SpreadSheetDefinition.makeSpreadSheetDefinitions(1);
        ArrayList<CLBDayOrder> orders = new ArrayList<>();
        orders.add(order("P1", "N", "N", "ENR"));
        orders.add(order("P2", "Y", "N", "RER"));
        orders.add(order("P2", "N", "N", "RER"));
        orders.add(order("P3", "Y", "Y", "MEN"));
        orders.add(order("P4", "Y", "N", "MEP"));
        definition.setDataRows(orders);
        definition.calculateColumnWidth();
        SpreadSheetViewAdapter adapter = new SpreadSheetViewAdapter(definition, HostSupport.context(),
                new OnListFragmentInteractionListener() {
                    public void onListFragmentInteraction(int pos, SpreadSheetRow item) {
                        tappedRow = pos;
                        tappedItem = item;
                    }

                    public void onListFragmentRefresh() {
                    }
                });

        // Rows 0 and 2 have both flags N and get the selected box; rows 1 and 3 have the first
        // flag Y and get the gray box. The two rows for P2 differ only in that flag.
        assertEquals(R.drawable.box_value_cell_selected, background(firstCell(adapter, 0)));
        assertEquals(R.drawable.box_value_cell_gray, background(firstCell(adapter, 1)));
        assertEquals(R.drawable.box_value_cell_selected, background(firstCell(adapter, 2)));
        assertEquals(R.drawable.box_value_cell_gray, background(firstCell(adapter, 3)));
        // Row 4 is Y/N like row 1, but with state MEP it gets the plain spreadsheet_red colour
        // instead of a drawable.
        assertEquals(HostSupport.context().getResources().getColor(R.color.spreadsheet_red),
                ((ColorDrawable) firstCell(adapter, 4).getBackground()).getColor());

        ((View) firstCell(adapter, 2).getParent()).performClick();
        // The click on row 2's view reports index 2 and the exact order object at that position.
        assertEquals(2, tappedRow);
        assertSame(orders.get(2), tappedItem);

        // Single selection over a new, shorter list: the tap still reaches the listener.
        adapter.setSelectable(true);
        ((View) firstCell(adapter, 2).getParent()).performClick();
        // A one-row definition replaces the five-row one while single selection is on and row 2
        // was just tapped, and a tap on row 0 must still reach the listener.
        SpreadSheetDefinition reloaded = SpreadSheetDefinition.makeSpreadSheetDefinitions(1);
        ArrayList<CLBDayOrder> one = new ArrayList<>();
        one.add(order("P9", "N", "N", "ENR"));
        reloaded.setDataRows(one);
        adapter.setSpreadSheetDefinition(reloaded);
        tappedRow = -1;
        ((View) firstCell(adapter, 0).getParent()).performClick();
        assertEquals(0, tappedRow);
        assertSame(one.get(0), tappedItem);
    }
}

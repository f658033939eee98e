/*
 * Describes a table as a list of columns, each with a title and pixel width, and a list of rows of
 * string values that may have child rows. The factory builds preset column sets and callers add
 * rows. calculateColumnWidth then grows each column to fit its title and measured cell text, and
 * spreads any leftover screen width across the columns. The width helpers and the factory read
 * from Utils.context, so it must be set before they run.
 */
package com.garrevik.nextfashion.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import com.garrevik.nextfashion.R;

import java.io.Serializable;
import java.util.ArrayList;

public class SpreadSheetDefinition  implements Serializable {

    public static final int ORDER_TYPE_TEXT = 0;
    public static final int ORDER_TYPE_NUMBER = 1;

    public static final float CHARACTER_SIZE = 12.0f;    // px
    public static final int MARGIN = 16;         // px

    /**
     * Widths are in pixels. addColumn(String) uses MED_WIDTH_ROW, and any column with at least one
     * non-null cell ends no narrower than MIN_WIDTH_ROW after calculateColumnWidth.
     */
    public static final int LARGE_WIDTH_ROW =  140;
    public static final int MED_WIDTH_ROW =  130;
    public static final int MIN_WIDTH_ROW =  150;

    ArrayList<SpreadSheetColumn> columns;       // Columns of this spread sheet.
    ArrayList<SpreadSheetRow> rows;             // Rows of this spread sheet.

    /**
     * Sort settings are only stored here; the default is column 0 compared as text.
     */
    private int orderColumn = 0;                // Column index to be used as order when represent this list
    private int orderType = ORDER_TYPE_TEXT;    // Type of sorting of columns to sort

    int rowHeight = 0;
    private int heigthRowChild = 30;

    public static SpreadSheetDefinition makeSpreadSheetDefinitions(int codeActivity) {
        SpreadSheetDefinition spreadSheetDefinition = new SpreadSheetDefinition();

        // Any code other than 1 or 2 returns a definition with no columns.
        switch(codeActivity){
            case 1: // Distribution orders
                spreadSheetDefinition.addColumn(Utils.context.getString(R.string.distribution_order));
                spreadSheetDefinition.addColumn(" Hora ");
                spreadSheetDefinition.addColumn("Servicio");
                spreadSheetDefinition.addColumn("Empresa/Firma");
                spreadSheetDefinition.addColumn("Lugar");
                spreadSheetDefinition.addColumn("Estado");
                spreadSheetDefinition.addColumn("Nº Pedido");
                spreadSheetDefinition.addColumn("Nº Assignación");
                break;
            case 2: // Vehicles
                spreadSheetDefinition.addColumn("Fecha salida");
                spreadSheetDefinition.addColumn("Hora");
                spreadSheetDefinition.addColumn("Vehiculo");
                spreadSheetDefinition.addColumn("Viaje asignado");
                break;
        }

        return spreadSheetDefinition;
    }


    //Constructor vacio
    public SpreadSheetDefinition() {
        this.columns = new ArrayList<SpreadSheetColumn>();
        this.rows = new ArrayList<SpreadSheetRow>();
    }

    //Constructor riellenar tabla
    public SpreadSheetDefinition(ArrayList<SpreadSheetColumn> spreadSheetColumns, ArrayList<SpreadSheetRow> spreadSheetRows) {
        // The given lists are kept, not copied, so later adds and clears also change the caller's
        // lists.
        this.columns = spreadSheetColumns;
        this.rows = spreadSheetRows;
    }


    public void setHeigthRow(int height) {
        this.rowHeight = height;
    }

    public int getHeigthRow() {
        return rowHeight;
    }

    public void addColumn(SpreadSheetColumn spreadSheetColumn ) {
        this.columns.add( spreadSheetColumn );
    }

    public void addColumn( String title ) {
        this.columns.add( new SpreadSheetColumn(title, MED_WIDTH_ROW) );
    }

    public void addColumn( String title, int width ) {
        this.columns.add( new SpreadSheetColumn(title, width) );
    }

    public void addDataRow( SpreadSheetRow dataRow ) {
        this.rows.add( dataRow );
    }

    public void addDataRow( ArrayList<String> values ) {
        this.rows.add( new SpreadSheetRow(values) );
    }

    public void addDataRow( ArrayList<String> values, ArrayList<Object> lo_extraData) {
        this.rows.add( new SpreadSheetRow(values, lo_extraData) );
    }

    public void setDataRows( ArrayList dataRows ) {
        this.rows =  dataRows;
    }

    public void setDataRow( int pos, SpreadSheetRow fila ) {
        this.rows.set( pos, fila );
    }

    public int calculeWithFromText( String text ) {
        float size = Utils.context.getResources().getDisplayMetrics().density;
        // Estimates 12 px per character scaled by density, plus the margin: "Hora" at density 2.0
        // gives 12*2*4+16 = 112.
        int result = (int) ( CHARACTER_SIZE * size * text.length() + MARGIN );

        return result;
    }

    public int calculeWithTextNewMethod(String text) {
        TextView tv = new TextView(Utils.context);
        // setTextSize(float) takes sp, so the measured size follows the user's font scale.
        tv.setTextSize(16);
        tv.setSingleLine(true);

        Rect bounds = new Rect();
        Paint textPaint = tv.getPaint();
        // getTextBounds gives the tight ink box of the glyphs, so an empty string measures 0 and
        // the result is just MARGIN.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        int allinfo = width + MARGIN;
        return allinfo;
    }

    public int calculeWithFromTinyText( String text ) {
        float size = Utils.context.getResources().getDisplayMetrics().density;
        // The cast applies before the division, so "Hora" at density 2.0 gives 112 / 3 = 37, with
        // the remainder dropped.
        int result = (int) ( CHARACTER_SIZE * size * text.length() + MARGIN ) / 3;

        return result;
    }

    public void calculateColumnWidth(){

        // Each column starts from its stored width. A repeat call therefore starts from the last
        // call's widths, screen fill included, and a column with rows only grows.
        int cell_csz = 0;          // Calculated with, for current cell.
        int col_csz = 0;           // Calculated with, for current column.
        int table_csz = 0;         // Sum of the widths of all columns.

        try{
            // Travelin columns.
            for( int col = 0; col < this.columns.size(); col++ ) {

                // Last calculed with, as a mínimum of width.
                col_csz = this.columns.get(col).getWidth();

                // Has rows?.
                if( this.rows.size() > 0 ) {
                    // Travelin rows.
                    for (int row = 0; row < this.rows.size(); row++) {

                        SpreadSheetRow dataRow = this.rows.get(row);
                        // makeSpreadSheetRow runs on each row once per column pass, before the
                        // null checks below.
                        dataRow.makeSpreadSheetRow();

                        // A missing value list or null cell only widens the column to fit its
                        // title. The continue skips the MIN_WIDTH_ROW clamp, so a column whose
                        // cells are all null can stay narrower than 150.
                        if( dataRow == null || dataRow.getAlValues() == null || dataRow.getAlValues().get(col) == null ) {
                            // No data in this cell.
                            col_csz =  Math.max( col_csz, Math.max( calculeWithTextNewMethod(this.columns.get(col).getTitle()), this.columns.get(col).getWidth() ) );
                            continue;
                        }


                        // Calculated width for this cell value.
                        cell_csz = calculeWithTextNewMethod(dataRow.getAlValues().get(col));

                        // Clalculated width for this cell but now teh title has priority.
                        cell_csz = Math.max( calculeWithTextNewMethod(this.columns.get(col).getTitle()), cell_csz );

                        // The concrete with.
                        if( col_csz < cell_csz ) col_csz = cell_csz;

                        // Ckeck the children rows.
                        for( int child = 0; child < this.rows.get(row).getAllChilds().size(); child++ ) {
                            // Child rows are measured at the same column index. A child with fewer
                            // values throws, and the catch below ends the whole pass: earlier
                            // columns are already resized and the screen fill is skipped.
                            cell_csz = calculeWithTextNewMethod(this.rows.get(row).getChildAtIndex(child).getAlValues().get(col) );
                            col_csz = Math.max( col_csz, Math.max(calculeWithTextNewMethod(this.columns.get(col).getTitle()),cell_csz) );
                        }

                        // Example: a column added with addColumn(title) starts at 130. If its
                        // title measures 76 and a cell 96, the column stays 130, then this clamp
                        // raises it to 150.
                        col_csz = col_csz < MIN_WIDTH_ROW ? MIN_WIDTH_ROW : col_csz;

                        col_csz = Math.max( col_csz, this.columns.get(col).getWidth() );
                    }
                } else {
                    // No data.
                    col_csz =  calculeWithTextNewMethod(this.columns.get(col).getTitle());
                }

                // Update column with.
                this.columns.get(col).setWidth( col_csz );
                // With no rows, a column takes just its title width, which can be smaller than its
                // previous width; this sum feeds the screen-fill step.
                table_csz += col_csz;
            }

            int ssRealWidth = Utils.context.getResources().getDisplayMetrics().widthPixels;

            // Spread the remaining screen width evenly among the columns.
            if(table_csz < ssRealWidth) {
                // Integer division drops the remainder: a 1080 px screen and 900 px of columns
                // spread over 7 columns adds 25 px to each, leaving 5 px unused. With no columns,
                // the total is 0, this divides by zero, and the catch below swallows it.
                int colwith = (ssRealWidth-table_csz)/(this.columns.size());
                for( int col = 0; col < this.columns.size(); col++) {
                    this.columns.get(col).setWidth(this.columns.get(col).getWidth()+colwith);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public ArrayList<SpreadSheetColumn> getSpreadSheetColumns() {
        return this.columns;
    }

    public ArrayList<SpreadSheetRow> getSpreadSheetRows() {
        return this.rows;
    }

    /**
     * Only rows are cleared; columns keep their computed widths.
     */
    public void clearData() {
        this.rows.clear();
    }
    
    // Getter & Setter
    public int getHeigthRowChild() {
        return heigthRowChild;
    }

    public void setHeigthRowChild(int heigthRowChild) {
        this.heigthRowChild = heigthRowChild;
    }


    public int getOrderColumn() {
        return orderColumn;
    }

    public void setOrderColumn(int orderColumn) {
        this.orderColumn = orderColumn;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

}

package com.garrevik.nextfashion.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.models.CLBDayOrder;
import com.garrevik.nextfashion.models.CLBPlannedTrip;
import com.garrevik.nextfashion.utils.interfaces.OnListFragmentInteractionListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adaptador que pinta las filas de una hoja de cálculo definida por un SpreadSheetDefinition.
 */
class SpreadSheetViewAdapter extends ArrayAdapter<SpreadSheetRow> {

    SpreadSheetDefinition definition;
    Context context;
    LayoutInflater inflater;
    private final OnListFragmentInteractionListener mListener;
    int selectedPosition = -1;

    private boolean isSelectable = false;
    private boolean isMultipleSelectable = false;

    /**
     * Constructor de SpreadSheetViewAdapter. Inicializa sus variables con los valores proporcionados.
     *
     * @param definition Este parámetro contiene la definición de la hoja de cálculo que este adaptador debe manejar.
     * @param context Este es el contexto de la aplicación.
     * @param listener Este es el escuchador de eventos para este adaptador.
     */
    public SpreadSheetViewAdapter(SpreadSheetDefinition definition, Context context, OnListFragmentInteractionListener listener) {
        // The -1 resource is never inflated because getView builds every row itself.
        super(context, -1, definition.getSpreadSheetRows());
        this.definition = definition;
        mListener = listener;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Método set para establecer la definición de la hoja de cálculo.
     *
     * @param definition Este parámetro contiene la definición de la hoja de cálculo.
     */
    public void setSpreadSheetDefinition(SpreadSheetDefinition definition) {
        // The comparator reads order type and column from this.definition, so the assignment has
        // to come before the sort. The sort reorders the new definition's row list in place.
        this.definition = definition;
        // A selection index belongs to the old row list.
        selectedPosition = -1;
        Collections.sort(this.definition.getSpreadSheetRows(), new CustomComparator());
    }

    /**
     * Método set para establecer el valor de la variable isSelectable.
     *
     * @param selectable Este parámetro establece el valor de la variable isSelectable.
     */
    public void setSelectable(boolean selectable) {
        this.isSelectable = selectable;

    }

    /**
     * Método set para establecer el valor de la variable isMultipleSelectable.
     *
     * @param selectable Este parámetro establece el valor de la variable isMultipleSelectable.
     */
    public void setMultipleSelect(boolean selectable) {
        this.isMultipleSelectable = selectable;

    }

    /**
     * Método get para obtener el número de filas en la hoja de cálculo.
     * @return int con el número de filas.
     */
    @Override
    public int getCount() {
        // The count comes from the current definition, not from the list handed to the superclass,
        // so it follows setSpreadSheetDefinition.
        return definition.getSpreadSheetRows().size();
    }

    /**
     * Método get para obtener el elemento de la hoja de cálculo en la posición dada.
     * @param position Este parámetro indica la posición del elemento a obtener.
     * @return Devuelve el elemento en la posición dada. Si la posición está fuera de los límites, devuelve null.
     */
    @Override
    public SpreadSheetRow getItem(int position) {
        // Out-of-range positions return null instead of throwing; the neighbour lookups in getView
        // depend on this to detect the first and last rows.
        try {
            return definition.getSpreadSheetRows().get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Método que selecciona todas las filas en la hoja de cálculo.
     */
    public void selectAll() {
        // Only the flags change; call reload() for the list to redraw.
        for (SpreadSheetRow row : definition.getSpreadSheetRows()) {
            row.setSelected(true);
        }
    }

    /**
     * Método que devuelve la vista para una posición dada.
     * @param position Este parámetro indica la posición del elemento para el que se desea obtener la vista.
     * @param convertView Este parámetro es la vista que se debe reutilizar si es posible.
     * @param parent Este parámetro es el ViewGroup padre.
     * @return Devuelve la vista para la posición dada.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row, so no colour, text or listener carries over between
        // positions.
        LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.spreadsheet_row, parent, false);
        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.custom_grid_row);
        LinearLayout layoutChilds = (LinearLayout) rowView.findViewById(R.id.custom_grid_subrow);
        SpreadSheetRow r = getItem(position);

        // COLOREA REGISTROS
        Field[] fields = r.getClass().getDeclaredFields();//Using reflection
        String className = "";
        boolean flagInvertir = false;
        boolean flagColoreado = false;
        int pos = 0;
        int posSuperior = 0;
        boolean flagColoreadoGreen = false;
        CLBDayOrder currentOrder;
        CLBDayOrder beforeOrder;
        CLBDayOrder afterOrder;

        CLBDayOrder[] array = new CLBDayOrder[this.definition.rows.size()];

        // OBTIENE MEDIANTE REFLEXIÓN LA CLASE QUE DECLARA EL PRIMER ATRIBUTO DE LA FILA
        if (fields.length > 0) {
            Field field = fields[0];
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(r);
            } catch (Exception e) {
                value = e;
            }
            // Rows are told apart by the class that declares the first declared field of the row's
            // runtime class. A row class with no declared fields leaves className empty and takes
            // the CLBPlannedTrip branch.
            className = field.getDeclaringClass().getCanonicalName();
            System.out.println(field.getGenericType() + " "
                    + field.getName() + " = " + value);
        }

        //COLOREADO DE REGISTROS DE UNA TABLA SI LA LISTA DE OBJETOS QUE CONTIENE SPREADSHETDEFINITION ES DE TIPO CLBDAYORDER
        if (className.equalsIgnoreCase("com.garrevik.nextfashion.models.CLBDayOrder")) {
            int posBefore;
            int posAfter;

            // Row 0 has no row above, so row 1 is used as the previous row and also as the next
            // one. Example: position 0 gives 1 and 1; position 5 gives 4 and 6.
            if (position == 0) {// si posicion es igual a 0
                posBefore = position + 1;
                posAfter = posBefore;
            } else {
                posBefore = position - 1;
                posAfter = position + 1;
            }

            currentOrder = (CLBDayOrder) getItem(position);
            beforeOrder = (CLBDayOrder) getItem(posBefore);
            // getItem returns null past the end, so afterOrder is null on the last row; the check
            // before the end of case 2 relies on that.
            afterOrder = (CLBDayOrder) getItem(posAfter);

            for (int j = 0; j < this.definition.rows.size(); j++) {
                array[j] = (CLBDayOrder) getItem(j);
            }

            // pos ends on the last index carrying the current order number, so pos > position
            // means a later row repeats it. Example: rows 2, 3 and 7 share a number; at position
            // 3, numPedidos is 3 and pos is 7.
            int numPedidos = 0;

            // Cuenta los registros con el mismo número de pedido que el actual
            for (int j = 0; j < this.definition.rows.size(); j++) {
                CLBDayOrder v = (CLBDayOrder) getItem(j);
                if (currentOrder.getNumPedido().equals(v.getNumPedido())) {
                    numPedidos++;
                    pos = j;
                }
            }

            if (numPedidos > 1) {
                flagInvertir = true;
            }

            // COMPROBACIÓN DEL PEDIDO ANTERIOR
            if (position != 0) {
                beforeOrder = (CLBDayOrder) getItem(posBefore);
                int numPedidosSuperior = 0;
                for (int j = 0; j < this.definition.rows.size(); j++) {
                    CLBDayOrder v = (CLBDayOrder) getItem(j);
                    if (beforeOrder.getNumPedido().equals(v.getNumPedido())) {
                        numPedidosSuperior++;
                        posSuperior = j;
                    }
                }

                if (numPedidosSuperior > 1) {
                    flagColoreado = true;
                }
            } else if (position == 0) {
                // At row 0 the previous row is row 1, which is null in a one-row list; the null
                // checks keep the count at zero then.
                beforeOrder = (CLBDayOrder) getItem(posBefore);
                int numPedidosSuperior = 0;
                for (int j = 0; j < this.definition.rows.size(); j++) {
                    CLBDayOrder v = (CLBDayOrder) getItem(j);
                    if (beforeOrder != null) {
                        if (v != null) {
                            if (beforeOrder.getNumPedido().equals(v.getNumPedido())) {
                                numPedidosSuperior++;
                                posSuperior = j;
                            }
                        }
                    }
                }

                if (numPedidosSuperior > 1) {
                    flagColoreado = true;
                }
            }

            // State codes: 1 is "N"/"N", 2 is "Y"/"N", 3 is "Y"/"Y" or "Y"/"-". Because && binds
            // tighter than ||, the third test reads as those two alternatives. Any other pair
            // leaves 0 and falls to the default case.
            int estadoPedido = 0;
            int estadoPedidoBeforeOrder = 0;

            // CAMBIO ESTADO DE PEDIDO PEDIDO
            if (currentOrder.getTratado_1().equals("N") && currentOrder.getTratado_2().equals("N")) {
                //Noparados
                estadoPedido = 1;
            } else if (currentOrder.getTratado_1().equals("Y") && currentOrder.getTratado_2().equals("N")) {
                //Parado
                estadoPedido = 2;
            } else if (currentOrder.getTratado_1().equals("Y") && currentOrder.getTratado_2().equals("Y") || currentOrder.getTratado_1().equals("Y") && currentOrder.getTratado_2().equals("-")) {
                //Finalizado
                estadoPedido = 3;
            }

            // CAMBIO ESTADO DE PEDIDO PEDIDO ANTERIOR
            if (beforeOrder != null) {
                if (beforeOrder.getTratado_1().equals("N") && beforeOrder.getTratado_2().equals("N")) {
                    //Noparados
                    estadoPedidoBeforeOrder = 1;
                } else if (beforeOrder.getTratado_1().equals("Y") && beforeOrder.getTratado_2().equals("N")) {
                    //Parado
                    estadoPedidoBeforeOrder = 2;
                } else if (beforeOrder.getTratado_1().equals("Y") && beforeOrder.getTratado_2().equals("Y") || beforeOrder.getTratado_1().equals("Y")
                        && beforeOrder.getTratado_2().equals("-")) {
                    //Finalizado
                    estadoPedidoBeforeOrder = 3;
                }
            } else if (posBefore >= 0) {
                beforeOrder = (CLBDayOrder) getItem(posBefore);
                if (beforeOrder != null) {
                    if (beforeOrder.getTratado_1().equals("N") && beforeOrder.getTratado_2().equals("N")) {
                        //Noparados
                        estadoPedidoBeforeOrder = 1;
                    } else if (beforeOrder.getTratado_1().equals("Y") && beforeOrder.getTratado_2().equals("N")) {
                        //Parado
                        estadoPedidoBeforeOrder = 2;
                    } else if (beforeOrder.getTratado_1().equals("Y") && beforeOrder.getTratado_2().equals("Y") || beforeOrder
                            .getTratado_1().equals("Y") && beforeOrder.getTratado_2().equals("-")) {
                        //Finalizado
                        estadoPedidoBeforeOrder = 3;
                    }
                }
            }

            switch (estadoPedido) {
                case 2:
                    if (flagInvertir) {
                        // A stopped order stays gray only while a later row repeats its number.
                        flagInvertir = pos > position;

                        if (estadoPedidoBeforeOrder == 3) {
                            // After a finished previous order, yellow needs a row above (not row
                            // 0) and the previous number's last occurrence at or after posBefore.
                            flagColoreadoGreen = position != 0 && posSuperior >= posBefore;
                        } else if (estadoPedidoBeforeOrder == 2 && pos >= position) {
                            if (flagColoreado) {
                                // INVOCO METODO QUE COMPRUEBA SI LA DIRECCION SIGUIENTE ESTÁ PARADA
                                if (posSuperior > position - 1) {
                                    if (position > 0) {
                                        compruebaPosicion(array, position - 1);
                                    } else {
                                        compruebaPosicion(array, position);
                                    }

                                    boolean pararAlgunPedido = compruebaPosicion(array, position);
                                    flagColoreadoGreen = pararAlgunPedido;
                                } else {
                                    flagColoreadoGreen = false;
                                }
                                flagInvertir = false;
                            } else {
                                flagColoreadoGreen = false;
                                flagInvertir = true;
                            }
                        } else {
                            flagColoreadoGreen = false;
                        }

                        // On the last row, a stopped order after a finished one turns yellow and
                        // drops the gray.
                        if (estadoPedidoBeforeOrder == 3 && afterOrder == null) {
                            flagColoreadoGreen = true;
                            flagInvertir = false;
                        }
                    } else {
                        flagColoreadoGreen = false;
                        flagInvertir = true;
                    }
                    break;
                case 3:
                    flagInvertir = true;
                    flagColoreadoGreen = false;
                    break;
                // An untreated order turns yellow on row 0, after a finished order, or after a
                // stopped order whose number recurs below the previous row.
                case 1:
                    // salgo de filtro
                    flagInvertir = false;
                    // mira el estado del pedido anterior
                    if (position == 0 || (estadoPedidoBeforeOrder == 2
                            ? flagColoreado && posSuperior > posBefore
                            : estadoPedidoBeforeOrder == 3)) {
                        flagColoreadoGreen = true;
                    } else {
                        flagColoreadoGreen = false;
                    }
                    break;
                default:
                    flagInvertir = false;
                    flagColoreadoGreen = false;
                    break;
            }//endswitch

            // Gray takes priority when both flags end up set.
            if (flagInvertir && flagColoreadoGreen) {
                flagColoreadoGreen = false;
            }

            // Final override after the switch: a stopped order whose number still appears on a
            // later row is always drawn gray, never yellow, whatever the switch decided.
            if (estadoPedido == 2 && numPedidos > 1 && (pos > position)) {
                flagColoreadoGreen = false;
                flagInvertir = true;
            }
        } // end if
        else {
            currentOrder = null;
            // Every row not recognised as CLBDayOrder must be a CLBPlannedTrip, or this cast
            // throws. currentOrder stays null here, so all colouring below is gated by className.
            r = (CLBPlannedTrip) getItem(position);//Todo Modificar para que se obtenga del tipo de objeto y se obtengan los getters necesarios
        }

        // values within the cell
        for (int i = 0; i < this.definition.getSpreadSheetColumns().size(); i++) {

            TextView tv = new TextView(inflater.getContext());
            // Set first, so that the gray text of a selected done order below stays.
            tv.setTextColor(context.getResources().getColor(R.color.spreadsheet_value_cell_font));

            if (getItem(position).isSelected()) {
                // COLOREA REGISTROS CUANDO ESTA SELECCIONADO
                if (className.equalsIgnoreCase("com.garrevik.nextfashion.models.CLBDayOrder")) {
                    if (!flagInvertir && !flagColoreadoGreen) {
                        tv.setBackgroundColor(context.getResources().getColor(R.color.spreadsheet_value_cell_selected));
                        tv.setBackgroundResource(R.drawable.box_value_cell_selected);
                    } else if (flagInvertir) {
                        tv.setBackgroundColor(context.getResources().getColor(R.color.alreadyDoneBgColor));
                        tv.setBackgroundResource(R.drawable.box_value_cell_gray);
                        tv.setTextColor(context.getResources().getColor(R.color.common_google_signin_btn_text_dark_disabled));
                    } else if (!flagInvertir) {
                        if (flagColoreadoGreen) {
                            tv.setBackgroundColor(context.getResources().getColor(R.color.spreadsheet_yellow));
                            tv.setBackgroundResource(R.drawable.box_value_cell_selected);
                        }
                    } else if (flagColoreadoGreen) {
                        tv.setBackgroundColor(context.getResources().getColor(R.color.spreadsheet_yellow));
                        tv.setBackgroundResource(R.drawable.box_value_cell_selected);
                    }
                }
            } else {
                if (className.equalsIgnoreCase("com.garrevik.nextfashion.models.CLBDayOrder")) {
                    //COLOREA LOS REGISTROS CUANDO ESTOS NO ESTÁN SELECCIONADOS
                    if (currentOrder.getTratado_1().equals("N") && currentOrder.getTratado_2().equals("N")) {

                        tv.setBackgroundColor(context.getResources().getColor(R.color.spreadsheet_value_cell_selected));
                        tv.setBackgroundResource(R.drawable.box_value_cell_selected);
                    } else if (currentOrder.getTratado_1().equals("Y") && currentOrder.getTratado_2().equals("N")) {
                        // Cuando hay registros posteriores con el mismo número de pedido
                        if (pos > position) {
                            tv.setBackgroundResource(R.drawable.box_value_cell_gray);
                        }
                    } else if (currentOrder.getTratado_1().equals("Y") && currentOrder.getTratado_2().equals("Y") ||
                            currentOrder.getTratado_1().equals("Y") && currentOrder.getTratado_2().equals("-")) {

                        tv.setBackgroundResource(R.drawable.box_value_cell_gray);
                    }

                    // PEDIDOS PARADOS CON SERVICIO DE ENTREGA (ENT)
                    if (currentOrder.getTratado_1().equals("Y") && currentOrder.getTratado_2().equals("N")
                            && currentOrder.getServConductor() != null) {
                        // getServConductor is null-checked before equals; getTipo is not.
                        if (currentOrder.getServConductor().equals("ENT") && currentOrder.getTipo().equals("2")) {
                            tv.setBackgroundResource(R.drawable.box_value_cell_selected);
                        } else if (currentOrder.getServConductor().equals("ENT") && currentOrder.getTipo().equals("1")) {
                            tv.setBackgroundColor(context.getResources().getColor(R.color.alreadyDoneBgColor));
                            tv.setBackgroundResource(R.drawable.box_value_cell_gray);
                        }
                    }

                    // getIsIncidencia is a Boolean; null counts as no incidence and is checked
                    // before unboxing. This test runs last so the red colour replaces any drawable
                    // picked above.
                    if (currentOrder.getIsIncidencia() != null) {
                        if (currentOrder.getIsIncidencia()) {
                            tv.setBackgroundColor(context.getResources().getColor(R.color.spreadsheet_red));
                        }
                    }
                }// END IF INSTANCIA
            }

            // Padding is in raw pixels; setTextSize(14) is in sp.
            tv.setPadding(5, 30, 5, 30);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setTextSize(14);
            tv.setSingleLine(false);
            tv.setMaxLines(1);
            tv.setLines(1);

            float density = getContext().getResources().getDisplayMetrics().density;
            int columnWidth = this.definition.getSpreadSheetColumns().get(i).getWidth();
            // Heights are in dp and scaled to pixels, while column widths are used as pixels.
            // Example: height 40 at density 2.0 gives 80 px. A height of 0 falls back to
            // MATCH_PARENT.
            int heightRow = (int) (this.definition.getHeigthRow() * density);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidth, heightRow);

            if (heightRow == 0)
                lp.height = (ViewGroup.LayoutParams.MATCH_PARENT);

            lp.setMargins(0, 0, 0, 0);
            lp.gravity = Gravity.CENTER_VERTICAL;

            tv.setLayoutParams(lp);
            tv.setSingleLine(false);

            // RELLENAMOS LOS DATOS EN LA FILA/CELDA
            if (this.definition.getSpreadSheetRows().size() > position) {

                // A row with exactly one child shows that child's values in its own cells instead
                // of its own values. Columns past the end of the value list stay empty.
                if (getItem(position).getAllChilds().size() == 1) {

                    if (getItem(position).getAllChilds().get(0).getAlValues().size() > i) {
                        tv.setText(getItem(position).getAllChilds().get(0).getAlValues().get(i));
                    }

                } else if (getItem(position).getAlValues() != null && getItem(position).getAlValues().size() > i) {
                    tv.setText(getItem(position).getAlValues().get(i));
                }

                // A colour of -1 or less means no row colour. Otherwise the row background is that
                // resource and every cell goes transparent, hiding the state colouring set above.
                if (getItem(position).getColor() > -1) {
                    rowView.setBackgroundResource(getItem(position).getColor());
                    tv.setBackgroundResource(R.drawable.box_value_cell_transparent);
                }
            }

            layout.addView(tv);
        }

        //ONCLICKLISTENER
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    if (isSelectable) {
                        if (isMultipleSelectable) {
                            getItem(position).toggleSelected();
                            notifyDataSetChanged();
                        } else {

                            // Single selection: the previously selected row is cleared before the
                            // clicked row is toggled. Clicking the selected row again clears it
                            // and toggles it back on, so it stays selected. The listener is told
                            // only in single-select or non-selectable mode, not in multi-select.
                            if (selectedPosition >= 0) {
                                getItem(selectedPosition).setSelected(false);
                            }
                            selectedPosition = position;

                            getItem(position).toggleSelected();

                            notifyDataSetChanged();

                            if (null != mListener) {
                                mListener.onListFragmentInteraction(position, getItem(position));
                            }
                        }
                    } else {
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(position, getItem(position));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // AÑADE LAS FILAS HIJAS
        if (getItem(position).getAllChilds().size() > 0) {
            for (int j = 0; j < getItem(position).getAllChilds().size(); j++) {

                final int indexChild = j;

                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                for (int i = 0; i < this.definition.getSpreadSheetColumns().size(); i++) {

                    TextView tv = new TextView(inflater.getContext());
                    // Child text is 12 sp against 14 sp for the parent row.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv.setTextColor(context.getResources().getColor(R.color.spreadsheet_value_cell_font));
                    tv.setPadding(5, 5, 5, 5);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setSingleLine(false);
                    tv.setMaxLines(1);
                    tv.setLines(1);

                    float density = getContext().getResources().getDisplayMetrics().density;
                    int columnWidth = this.definition.getSpreadSheetColumns().get(i).getWidth();
                    int heightRow = (int) (this.definition.getHeigthRowChild() * density);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidth, heightRow);

                    if (heightRow == 0)
                        lp.height = (ViewGroup.LayoutParams.MATCH_PARENT);

                    lp.setMargins(0, 0, 0, 0);
                    lp.gravity = Gravity.CENTER;
                    tv.setLayoutParams(lp);
                    tv.setGravity(Gravity.CENTER);
                    // Each child must hold at least as many values as there are columns, otherwise
                    // get(i) below throws.
                    tv.setSingleLine(false);

                    // RELLENAMOS LOS DATOS EN LA FILA/CELDA

                    tv.setText(definition.getSpreadSheetRows().get(position).getChildAtIndex(j).getAlValues().get(i));

                    tv.setBackgroundResource(R.drawable.box_value_cell_transparent);

                    row.addView(tv);

                }

                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (isSelectable) {
                            if (isMultipleSelectable) {
                                getItem(position).getChildAtIndex(indexChild).toggleSelected();

                                notifyDataSetChanged();
                            } else {

                                // selectedPosition holds the parent row position, so this clears
                                // the parent row's flag, not that of a child selected earlier; the
                                // clicked child's own flag is toggled.
                                if (selectedPosition >= 0) {
                                    getItem(selectedPosition).setSelected(false);
                                }
                                selectedPosition = position;

                                getItem(position).getChildAtIndex(indexChild).toggleSelected();

                                notifyDataSetChanged();

                                if (null != mListener) {
                                    mListener.onListFragmentInteraction(position, getItem(position).getChildAtIndex(indexChild));
                                }
                            }
                        } else {
                            if (null != mListener) {
                                mListener.onListFragmentInteraction(position, getItem(position).getChildAtIndex(indexChild));
                            }
                        }
                    }
                });

                layoutChilds.addView(row);
            }
        }
        return rowView;
    }

    /**
     * Método que actualiza la hoja de cálculo.
     */
    public void reload() {
        notifyDataSetChanged();
    }

    /**
     * Comprueba si, a partir de la posición dada, el número de pedido de esa posición se repite
     * y queda algún pedido sin tratar (Tratado_1 y Tratado_2 a "N").
     * @param array Este parámetro es el array de CLBDayOrder.
     * @param pos Este parámetro representa la posición desde la que se comprueba.
     * @return Regresa true si el pedido se repite y hay algún pedido sin tratar, de lo contrario, false.
     */
    public boolean compruebaPosicion(CLBDayOrder[] array, int pos) {
        boolean pos1 = false;
        int next = pos;
        int cont = 0;
        // Counting starts at pos and includes it, so cont > 1 means at least one later row has the
        // same order number. The second loop then looks for any untreated row from pos onward,
        // whatever its number. pos must be in range and array must have no null entries.
        String numPedido = array[next].getNumPedido();
        for (int o = next; o < array.length; o++) {
            if (numPedido.equals(array[o].getNumPedido())) {
                cont++;
            }
        }

        if (cont > 1) {
            for (int t = next; t < array.length; t++) {
                if (array[t].getTratado_1().equals("N") && array[t].getTratado_2().equals("N")) {
                    pos1 = true;
                    break;
                }
            }
        }
        return pos1;
    }

    /**
     * Método que devuelve las filas seleccionadas.
     * @return Regresa un ArrayList de las filas seleccionadas.
     */
    public ArrayList getSelectedRows() {
        // Only top-level rows are collected; selected children are not included.
        ArrayList selRows = new ArrayList();
        for (SpreadSheetRow row : definition.getSpreadSheetRows()) {
            if (row.isSelected()) {
                selRows.add(row);
            }
        }
        return selRows;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows are resorted.
        return position;
    }


    public boolean isTurnO() {
        return false;
    }
    /**
     * Comparador de filas según la columna y el tipo de orden de la definición.
     */
    public class CustomComparator implements Comparator<SpreadSheetRow> {
        /**
         * Método sobrescrito compare que compara dos objetos SpreadSheetRow.
         * @param o1 Este parámetro representa el primer objeto a comparar.
         * @param o2 Este parámetro representa el segundo objeto a comparar.
         * @return Regresa un valor negativo si el primer objeto es menor que el segundo, cero si son iguales y un valor positivo si el primer objeto es mayor que el segundo.
         */
        @Override
        public int compare(SpreadSheetRow o1, SpreadSheetRow o2) {
            try {

                // Type 0 compares column text, type 1 compares as numbers; any other type returns
                // 0, which leaves the order unchanged since Collections.sort is stable. Example:
                // "10" sorts before "9" as text but after it as numbers. A missing column or
                // non-numeric text is caught and counts as equal.
                switch (SpreadSheetViewAdapter.this.definition.getOrderType()) {

                    case 0:

                        return o1.getAlValues().get(SpreadSheetViewAdapter.this.definition.getOrderColumn()).compareTo(o2.getAlValues().get(SpreadSheetViewAdapter.this.definition.getOrderColumn()));

                    case 1:

                        return (new Float(o1.getAlValues().get(SpreadSheetViewAdapter.this.definition.getOrderColumn())).compareTo(new Float(o2.getAlValues().get(SpreadSheetViewAdapter.this.definition.getOrderColumn()))));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}

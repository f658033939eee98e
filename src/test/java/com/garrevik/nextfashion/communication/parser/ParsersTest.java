/*
 * Runs each parser on a short XML string shaped like a server answer and checks the objects it
 * builds. Each parser is built with the XML and read by parse(), which gives a list, or a map for
 * the parameter parser. The fields of a record are joined with | so that one assertion covers the
 * whole record. The tests share no state.
 */
package com.garrevik.nextfashion.communication.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrevik.nextfashion.models.CLBDailyMaintenance;
import com.garrevik.nextfashion.models.CLBDayOrder;
import com.garrevik.nextfashion.models.CLBPlannedTrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** The parsers, on XML in the shape the server answers. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void employeesAndMessagesReadEachEmpleado() {
        // Two Empleado elements: the first has every field, and the second has only a code and a
        // name.
        String xml = "<Empleados><Empleado><CodigoEmpleado>E01</CodigoEmpleado><Nombre>Juan</Nombre><Alias>JP</Alias>"
                + "<Apellidos>Pérez</Apellidos><Almacen>01</Almacen><UbiTransporte>T1</UbiTransporte><Location>1</Location>"
                + "</Empleado><Empleado><CodigoEmpleado>E02</CodigoEmpleado><Nombre>Ana</Nombre></Empleado></Empleados>";

        ArrayList<Empleado> employees = new ParserEmpleados(xml).parse();
        assertEquals(2, employees.size());
        // employees.get(0) in the middle stands for its toString, which must give the name and
        // surname joined by a space, Juan Pérez; the alias JP does not appear.
        assertEquals("E01|Juan Pérez|01|T1|1", employees.get(0).getCodigoEmpleado() + "|" + employees.get(0)
                + "|" + employees.get(0).getAlmacen() + "|" + employees.get(0).getUbiTransporte() + "|" + employees.get(0).getLocation());

        // ParserMensajes reads the same Empleado markup into the same Empleado type.
        ArrayList<Empleado> messages = new ParserMensajes(xml).parse();
        // The second entry is still read even though most of its fields are missing.
        assertEquals("E02|Ana", messages.get(1).getCodigoEmpleado() + "|" + messages.get(1).getNombre());
    }

    @Test
    public void dailyMaintenanceReadsTheSheet() {
        ArrayList<CLBDailyMaintenance> sheets = new ParserDailyMaintenance("<Servicios><Servicio><Matricula>1234ABC</Matricula>"
                + "<Fecha>2020-03-01T00:00:00</Fecha><KmI>100</KmI><Refrigerante>A</Refrigerante><Aceite>B</Aceite>"
                + "<Ruedas>R</Ruedas><Luces>C</Luces><KmF>0</KmF><ObsRuedas>Pinchazo</ObsRuedas></Servicio></Servicios>").parse();

        CLBDailyMaintenance sheet = sheets.get(0);
        // Each field comes back as its element's text, so the date keeps its T00:00:00 time and
        // KmF stays 0.
        assertEquals("1234ABC|2020-03-01T00:00:00|100|A|B|R|C|0|Pinchazo", sheet.getMatricula() + "|" + sheet.getFecha()
                + "|" + sheet.getKmI() + "|" + sheet.getRefrigerante() + "|" + sheet.getAceite() + "|" + sheet.getRuedas()
                + "|" + sheet.getLuces() + "|" + sheet.getKmF() + "|" + sheet.getObsRuedas());
        // A bare OK with no Servicios element gives an empty list, not an error.
        assertTrue(new ParserDailyMaintenance("OK").parse().isEmpty());
    }

    @Test
    public void dayOrdersReadTheirFieldsStateAndService() {
        // Two Servicio elements; the second has only DocEntry, EstadoPedido and ServConductor.
        ArrayList<CLBDayOrder> orders = new ParserOrdenDias("<Servicios><Servicio><DocEntry>7</DocEntry><Orden>1</Orden>"
                + "<NumPedido>P-7</NumPedido><ServConductor>REC</ServConductor><EstadoPedido>MRH</EstadoPedido>"
                + "<TratadoApp1>Y</TratadoApp1><TratadoApp2>N</TratadoApp2><Incidencia>SD</Incidencia><Hora>0800</Hora>"
                + "<NumAtCard>R-7</NumAtCard></Servicio><Servicio><DocEntry>8</DocEntry><EstadoPedido>ENR</EstadoPedido>"
                + "<ServConductor>ENT</ServConductor></Servicio></Servicios>").parse();

        CLBDayOrder order = orders.get(0);
        // getStateDesc gives the raw state code MRH, and getOrderNum gives the Orden element.
        assertEquals("7|1|P-7|MRH|Y|N|SD|0800|R-7", order.getDocEntry() + "|" + order.getOrderNum() + "|" + order.getNumPedido()
                + "|" + order.getStateDesc() + "|" + order.getTratado_1() + "|" + order.getTratado_2() + "|"
                + order.getIncidencia() + "|" + order.getHora() + "|" + order.getNumAtCard());
        // getEstadoPedido turns MRH into its description and getDescServicio turns REC into
        // Recogida; this order has an Incidencia element and reports true.
        assertEquals("Mercancia rehusada|Recogida|true", order.getEstadoPedido() + "|" + order.getDescServicio() + "|" + order.getIsIncidencia());
        // The second order maps ENR and ENT the same way, and with no Incidencia element it
        // reports false.
        assertEquals("Entrega en ruta|Entrega|false", orders.get(1).getEstadoPedido() + "|" + orders.get(1).getDescServicio()
                + "|" + orders.get(1).getIsIncidencia());
    }

    @Test
    public void plannedTripsParamsAndAttachmentsAreRead() {
        ArrayList<CLBPlannedTrip> trips = new ParserViajesPrevistos("<Servicios><Servicio><FEntrega>2026-12-18T00:00:00</FEntrega>"
                + "<Poblacion>Toledo</Poblacion><Hora>08:30</Hora></Servicio></Servicios>").parse();
        // getInitialDate drops the time part, so 2026-12-18T00:00:00 becomes 2026-12-18; the town
        // and hour come back unchanged.
        assertEquals("2026-12-18|Toledo|08:30", trips.get(0).getInitialDate() + "|" + trips.get(0).getDestination()
                + "|" + trips.get(0).getInitialHour());

        // Each ID element adds one entry, with Parametro as the key and Valor as the value, so two
        // IDs give a map of size 2.
        HashMap<String, String> params = new ParserParams("<Parametros><ID><Parametro>LONE_Imagenes</Parametro>"
                + "<Valor>/anexos</Valor></ID><ID><Parametro>MAX</Parametro><Valor>5</Valor></ID></Parametros>").parse();
        assertEquals(2, params.size());
        assertEquals("/anexos", params.get("LONE_Imagenes"));

        ArrayList<PdfAtch> pdfs = new ParserAttch("<PDF><File>a.pdf</File><Path>/anexos/P-1/</Path><Attch>N</Attch></PDF>").parse();
        // The Attch element is read back through getEnviar.
        assertEquals("a.pdf|/anexos/P-1/|N", pdfs.get(0).getFile() + "|" + pdfs.get(0).getPath() + "|" + pdfs.get(0).getEnviar());
    }
}

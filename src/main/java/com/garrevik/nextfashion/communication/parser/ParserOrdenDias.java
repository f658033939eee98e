/*
 * Converts an XML string into a list of CLBDayOrder objects, one per Servicio element, with a pull
 * parser. The current tag name is remembered on each start tag and cleared on each end tag. Text
 * events are routed by that name to the matching CLBDayOrder setter, always as the raw text
 * string. The Servicio end tag appends the order to the list. Errors are swallowed, so callers
 * receive whatever orders were completed before a failure.
 */
package com.garrevik.nextfashion.communication.parser;

import com.garrevik.nextfashion.models.CLBDayOrder;
import com.garrevik.nextfashion.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser XML que permite parsear las órdenes del día
 */
public class ParserOrdenDias {
    private String xmlString = "";

    /**
     * Constructor
     * @param xmlString xml string
     */
    public ParserOrdenDias(String xmlString) {
        this.xmlString = xmlString;
    }

    /**
     * Método para lanzar el parseo
     * @return ArrayList que contiene los objetos CLBDayOrder
     */
    public ArrayList parse() {
        // Instancias
        String currentTag = "";
        ArrayList array = new ArrayList();
        CLBDayOrder ordenDia = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName() return the local name, so prefixed tags are
            // matched on their unprefixed part.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Utils.debugMsg(this, "Start document");
                        break;
                    case XmlPullParser.START_TAG:
                        // Only the innermost open tag is tracked. Text that follows a closed child
                        // but still sits inside Servicio arrives with currentTag empty, so it is
                        // ignored.
                        currentTag = parser.getName();

                        if (parser.getName().equals("Servicio")) {
                            // A fresh object per Servicio keeps fields from bleeding between
                            // orders. Any field left out of an element keeps the CLBDayOrder
                            // default.
                            ordenDia = new CLBDayOrder();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        currentTag = "";

                        if (parser.getName().equals("Servicio")) {
                            // Adds whatever ordenDia currently refers to. A known field tag placed
                            // between one Servicio's end and the next one's start would write into
                            // the order already in the list, and one placed before the first
                            // Servicio hits a null ordenDia.
                            array.add(ordenDia); //Add to array
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Matching is exact and case-sensitive, and unknown tags fall through
                        // without effect. If a tag appears twice in one Servicio, the later text
                        // overwrites the earlier one.
                        if (currentTag.equals("DocEntry")) {
                            ordenDia.setDocEntry(parser.getText());
                        } else if (currentTag.equals("Orden")) {
                            ordenDia.setOrderNum(parser.getText());
                        } else if (currentTag.equals("NumPedido")) {
                            ordenDia.setNumPedido(parser.getText());
                        } else if (currentTag.equals("ServConductor")) {
                            ordenDia.setServConductor(parser.getText());
                            // The no-argument setDescServicio() runs right after each
                            // ServConductor value is stored. If ServConductor is absent or empty,
                            // it is never called for that order.
                            ordenDia.setDescServicio();
                        } else if (currentTag.equals("NumMozos")) {
                            ordenDia.setNumMozos(parser.getText());
                        } else if (currentTag.equals("FEntrega")) {
                            ordenDia.setFechaEntrega(parser.getText());
                        } else if (currentTag.equals("Hora")) {
                            ordenDia.setHora(parser.getText());
                        } else if (currentTag.equals("IdCita")) {
                            ordenDia.setIdCita(parser.getText());
                        } else if (currentTag.equals("CitaName")) {
                            ordenDia.setCitaName(parser.getText());
                        } else if (currentTag.equals("Direccion")) {
                            // Several XML names differ from the setter names: Direccion goes to
                            // setDirection, IdDireccion to setDirectionDet, InfoPlanif to
                            // setInfor, HandledBy to setHandleBy and EstadoPedido to setStateDesc.
                            ordenDia.setDirection(parser.getText());
                        } else if (currentTag.equals("IdDireccion")) {
                            ordenDia.setDirectionDet(parser.getText());
                        } else if (currentTag.equals("Poblacion")) {
                            ordenDia.setPoblacion(parser.getText());
                        } else if (currentTag.equals("CodPostal")) {
                            ordenDia.setCodigoPostal(parser.getText());
                        } else if (currentTag.equals("Provincia")) {
                            ordenDia.setProvincia(parser.getText());
                        } else if (currentTag.equals("Telefono")) {
                            ordenDia.setTelefono(parser.getText());
                        } else if (currentTag.equals("EstadoPedido")) {
                            ordenDia.setStateDesc(parser.getText());
                            // setEstadoPedido() is called only after setStateDesc has received the
                            // EstadoPedido text. An order without that element never gets this
                            // call.
                            ordenDia.setEstadoPedido();
                        } else if (currentTag.equals("Viaje")) {
                            ordenDia.setViaje(parser.getText());
                        } else if (currentTag.equals("Ruta")) {
                            ordenDia.setRuta(parser.getText());
                        } else if (currentTag.equals("Set")) {
                            ordenDia.setSet(parser.getText());
                        } else if (currentTag.equals("Caja")) {
                            ordenDia.setCaja(parser.getText());
                        } else if (currentTag.equals("Palet")) {
                            ordenDia.setPalet(parser.getText());
                        } else if (currentTag.equals("Prenda")) {
                            ordenDia.setPrenda(parser.getText());
                        } else if (currentTag.equals("InfoPlanif")) {
                            ordenDia.setInfor(parser.getText());
                        } else if (currentTag.equals("CardCode")) {
                            ordenDia.setCardCode(parser.getText());
                        } else if (currentTag.equals("MotIncidencia")) {
                            ordenDia.setMotIncidencia(parser.getText());
                        } else if (currentTag.equals("Incidencia")) {
                            ordenDia.setIncidencia(parser.getText());
                        } else if (currentTag.equals("HandledBy")) {
                            ordenDia.setHandleBy(parser.getText());
                        } else if (currentTag.equals("OrdenInterno")) {
                            ordenDia.setOrdInterno(parser.getText());
                        } else if (currentTag.equals("TratadoApp1")) {
                            // TratadoApp1 and TratadoApp2 feed two separate fields, setTratado_1
                            // and setTratado_2.
                            ordenDia.setTratado_1(parser.getText());
                        } else if (currentTag.equals("TratadoApp2")) {
                            ordenDia.setTratado_2(parser.getText());
                        } else if (currentTag.equals("Firma")) {
                            ordenDia.setFirma(parser.getText());
                        } else if (currentTag.equals("NombreCom")) {
                            ordenDia.setNombreCom(parser.getText());
                        } else if (currentTag.equals("HoraLlegada")) {
                            ordenDia.setHoraLlegada(parser.getText());
                        } else if (currentTag.equals("Tipo")) {
                            ordenDia.setTipo(parser.getText());
                        } else if (currentTag.equals("NumAtCard")) {
                            ordenDia.setNumAtCard(parser.getText());
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

            Utils.debugMsg(this, "End document");
        } catch (XmlPullParserException e) {
            // Malformed XML or a read error is only printed, and the partial list built so far is
            // returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return array;
    }
}

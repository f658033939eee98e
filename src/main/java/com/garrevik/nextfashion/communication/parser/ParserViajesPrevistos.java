/*
 * Extracts planned trips from an XML string, creating one CLBPlannedTrip per Servicio element with
 * a pull parser. It reads only the FEntrega, Poblacion and Hora children, which map to the initial
 * date, destination and initial hour. The element and field names are the same ones
 * ParserOrdenDias reads, but here all other children are ignored. Each Servicio end tag appends
 * the trip to the returned list.
 */
package com.garrevik.nextfashion.communication.parser;

import com.garrevik.nextfashion.models.CLBPlannedTrip;
import com.garrevik.nextfashion.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser XML que permite parsear los viajes previstos
 */
public class ParserViajesPrevistos {
    private String xmlString = "";

    /**
     * Constructor
     * @param xmlString xml string
     */
    public ParserViajesPrevistos(String xmlString) {
        this.xmlString = xmlString;
    }

    /**
     * Método para lanzar el parseo
     * @return ArrayList que contiene los objetos CLBPlannedTrip
     */
    public ArrayList parse() {
        // Instancias
        String currentTag = "";
        ArrayList array = new ArrayList();
        CLBPlannedTrip viajePrevisto = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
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
                        currentTag = parser.getName();

                        if (parser.getName().equals("Servicio")) {
                            // Each Servicio gets a new object. Missing children leave that trip's
                            // fields at their CLBPlannedTrip defaults.
                            viajePrevisto = new CLBPlannedTrip();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Clearing the tag on each end tag keeps the whitespace between elements
                        // from overwriting a field.
                        currentTag = "";

                        if (parser.getName().equals("Servicio")) {
                            array.add(viajePrevisto);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // For example,
                        // <Servicio><FEntrega>x</FEntrega><Poblacion>y</Poblacion></Servicio>
                        // yields one trip with date x and destination y, while its hour is never
                        // set. A field tag seen before any Servicio finds viajePrevisto still
                        // null.
                        if (currentTag.equals("FEntrega")) {
                            viajePrevisto.setInitialDate(parser.getText());
                        } else if (currentTag.equals("Poblacion")) {
                            viajePrevisto.setDestination(parser.getText());
                        } else if (currentTag.equals("Hora")) {
                            viajePrevisto.setInitialHour(parser.getText());
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

            Utils.debugMsg(this, "End document");
        } catch (XmlPullParserException e) {
            // Errors are only printed, and the trips completed so far, possibly none, are
            // returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return array;
    }
}

/*
 * Reads an XML string into a list of CLBDailyMaintenance records with a namespace-aware pull
 * parser. A Servicio start tag creates a record, text inside eleven known child elements is copied
 * onto it as strings, and the Servicio end tag adds it to the list. Between events, text keeps the
 * name of the element last opened, so each piece of content reaches the right setter. Parser
 * exceptions are printed, not thrown, and the list built up to that point is returned.
 */
package com.garrevik.nextfashion.communication.parser;

import com.garrevik.nextfashion.models.CLBDailyMaintenance;
import com.garrevik.nextfashion.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserDailyMaintenance {
    private String xmlString;

    public ParserDailyMaintenance(String xml) {
        this.xmlString = xml;
    }

    public ArrayList parse() {
        // Returned even when parsing stops early; it then holds only the records whose Servicio
        // tag closed.
        ArrayList MantenimientoDiario = new ArrayList();
        String text = "";
        try {
            int eventType;
            // Current record, replaced at each Servicio start tag; a record whose end tag never
            // arrives is not returned.
            CLBDailyMaintenance mantenimientoDiario = null;
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();

            parser.setInput(new StringReader(xmlString));
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        Utils.debugMsg(this, "Start document");
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        // Saved for the TEXT event that follows; child elements are matched by
                        // exact, case-sensitive name.
                        text = parser.getName();
                        if (parser.getName().equals("Servicio")) {
                            // Creacion nuevo mantenimiento
                            mantenimientoDiario = new CLBDailyMaintenance();
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG:
                        // Reset so indentation between tags is not taken as a field's content.
                        text = "";
                        if (parser.getName().equals("Servicio")) {
                            // Añadir el mantenimiento al dataset
                            MantenimientoDiario.add(mantenimientoDiario);
                        }
                        break;

                    // An empty element such as <KmF/> raises no TEXT event, so its setter is never
                    // called and the field keeps whatever value it had; names not listed below are
                    // ignored.
                    case XmlPullParser.TEXT:
                        // Llenar mantenimiento
                        if (text.equals("Matricula")) {
                            mantenimientoDiario.setMatricula(parser.getText());
                        } else if (text.equals("Fecha")) {
                            mantenimientoDiario.setFecha(parser.getText());
                        } else if (text.equals("Conductor")) {
                            mantenimientoDiario.setConductor(parser.getText());
                        } else if (text.equals("KmI")) {
                            // KmI, KmF and Fecha are passed as raw strings; no conversion happens
                            // here.
                            mantenimientoDiario.setKmI(parser.getText());
                        } else if (text.equals("Refrigerante")) {
                            mantenimientoDiario.setRefrigerante(parser.getText());
                        } else if (text.equals("Aceite")) {
                            mantenimientoDiario.setAceite(parser.getText());
                        } else if (text.equals("Ruedas")) {
                            mantenimientoDiario.setRuedas(parser.getText());
                        } else if (text.equals("Luces")) {
                            mantenimientoDiario.setLuces(parser.getText());
                        } else if (text.equals("KmF")) {
                            mantenimientoDiario.setKmF(parser.getText());
                        } else if (text.equals("ObsRuedas")) {
                            mantenimientoDiario.setObsRuedas(parser.getText());
                        } else if (text.equals("ObsLuces")) {
                            mantenimientoDiario.setObsLuces(parser.getText());
                        }
                        break;
                }

                eventType = parser.next();
            }
            Utils.debugMsg(this, "End document");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A raw list of CLBDailyMaintenance, in document order.
        return MantenimientoDiario;
    }
}

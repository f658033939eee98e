/*
 * Reads an XML string of ID elements, each holding a Parametro name and a Valor value, into a
 * HashMap from name to value. Text is captured by the innermost open tag. The pair is stored when
 * the ID end tag is reached, and the map is returned even if parsing stops with an error.
 */
package com.garrevik.nextfashion.communication.parser;

import com.garrevik.nextfashion.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser XML que permite parsear los parámetros
 */
public class ParserParams {
    private String xmlString = "";

    /**
     * Constructor
     * @param xmlString xml string
     */
    public ParserParams(String xmlString) {
        this.xmlString = xmlString;
    }

    /**
     * Método para lanzar el parseo
     * @return HashMap que contiene los pares parámetro-valor
     */
    public HashMap parse() {
        String currentTag = "";
        HashMap parameters = new HashMap();
        String paramName = "";
        String paramValue = "";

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

                        // Resetting both strings per ID keeps one entry's name or value from
                        // leaking into the next. An ID with no Valor therefore maps its name to
                        // "", and one with no Parametro is stored under the key "".
                        if (parser.getName().equals("ID")) {
                            paramName = "";
                            paramValue = "";
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        currentTag = "";

                        if (parser.getName().equals("ID")) {
                            // HashMap.put replaces an existing key, so when two IDs share a
                            // Parametro, the later Valor wins.
                            parameters.put(paramName, paramValue);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // For example, <ID><Parametro>A</Parametro><Valor>1</Valor></ID> sets
                        // paramName to "A" and paramValue to "1", and the end tag stores A=1.
                        if (currentTag.equals("Parametro")) {
                            paramName = parser.getText();
                        } else if (currentTag.equals("Valor")) {
                            paramValue = parser.getText();
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }
            Utils.debugMsg(this, "End document");
        } catch (XmlPullParserException e) {
            // Any parse or read failure is only printed, and the entries gathered before it are
            // still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parameters;
    }
}

/*
 * Turns an XML string into a list of Empleado objects using a pull parser. Each Empleado start tag
 * creates a new object, and the text inside CodigoEmpleado, Nombre or Alias is copied into it
 * through its setters. The matching end tag then appends the object to the result. parse() reads
 * the string held since construction and builds a new list on every call.
 */
package com.garrevik.nextfashion.communication.parser;

import com.garrevik.nextfashion.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser XML que permite parsear los empleados
 */
public class ParserMensajes {
    private String xmlString = "";

    /**
     * Constructor
     * @param xmlString xml string
     */
    public ParserMensajes(String xmlString) {
        this.xmlString = xmlString;
    }

    /**
     * Método para lanzar el parseo
     * @return ArrayList que contiene los objetos Empleado
     */
    public ArrayList parse() {
        // Instancias
        String currentTag = "";
        ArrayList array = new ArrayList();
        Empleado mensaje = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // With namespace awareness on, getName() returns the local name, so a prefixed tag
            // such as x:Nombre still matches the plain names checked below.
            parser.setInput(new StringReader(xmlString));

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Utils.debugMsg(this, "Start document");
                        break;
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();

                        if (parser.getName().equals("Empleado")) {
                            Utils.debugMsg(this, "new Empleado");
                            mensaje = new Empleado();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Clearing the tag on every end tag stops the whitespace after a closing
                        // tag from being stored as that field's value. An empty element like
                        // <Nombre></Nombre> produces no TEXT event, so that field keeps its
                        // default.
                        currentTag = "";

                        if (parser.getName().equals("Empleado")) {
                            Utils.debugMsg(this, "add Empleado");
                            array.add(mensaje); //Add to array
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Field tags are expected inside an Empleado element. Before the first
                        // Empleado start tag, mensaje is still null, and the resulting
                        // NullPointerException is not one of the exceptions caught below.
                        if (currentTag.equals("CodigoEmpleado")) {
                            mensaje.setCodigoEmpleado(parser.getText());
                        } else if (currentTag.equals("Nombre")) {
                            mensaje.setNombre(parser.getText());
                        } else if (currentTag.equals("Alias")) {
                            mensaje.setAlias(parser.getText());
                        }
                        break;
                    default:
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
        return array;
    }
}

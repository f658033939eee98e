/*
 * Builds a list of Empleado objects from an XML string with a namespace-aware pull parser. An
 * Empleado start tag creates the object, text inside thirteen named children is copied through the
 * matching setter, and the Empleado end tag appends it to the result. Between events, text
 * remembers which child is open. Parser and read errors are printed and the partly filled list is
 * returned, so callers never get an exception from this method.
 */
package com.garrevik.nextfashion.communication.parser;

import com.garrevik.nextfashion.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserEmpleados {

    private String xmlString;

    public ParserEmpleados(String xml) {
        this.xmlString = xml;
    }

    public ArrayList parse() {
        // Result list of Empleado objects, in document order.
        ArrayList Albaranes = new ArrayList();
        String text = "";
        try {
            int eventType;
            // Object currently being filled; each Empleado start tag replaces it, so one whose end
            // tag is never reached is not returned.
            Empleado empleado = null;
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();

            parser.setInput(new StringReader(xmlString));
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Utils.debugMsg(this, "Start document");
                        break;

                    case XmlPullParser.START_TAG:
                        // Every element name is stored, Empleado included; whitespace text
                        // directly inside Empleado then matches no field.
                        text = parser.getName();
                        // Nuevo empleado
                        if (parser.getName().equals("Empleado")) {
                            Utils.debugMsg(this, "new Empleado");
                            empleado = new Empleado();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Cleared so whitespace after a closing child is not written into that
                        // child's field.
                        text = "";
                        if (parser.getName().equals("Empleado")) {
                            Utils.debugMsg(this, "add Empleado");
                            // Añadir el empleado al dataset
                            Albaranes.add(empleado);
                        }
                        break;

                    // Children with no content, such as <Apellidos/>, produce no TEXT event and
                    // leave the field null, which getNomMasApe then prints as null; names not
                    // listed here are ignored.
                    case XmlPullParser.TEXT:
                        // Llenar empleado
                        if (text.equals("CodigoEmpleado")) {
                            empleado.setCodigoEmpleado(parser.getText());
                        } else if (text.equals("Nombre")) {
                            empleado.setNombre(parser.getText());
                        } else if (text.equals("Alias")) {
                            // Alias is parsed although Empleado has no TAG_ constant for it.
                            empleado.setAlias(parser.getText());
                        } else if (text.equals("Apellidos")) {
                            empleado.setApellidos(parser.getText());
                        } else if (text.equals("Almacen")) {
                            empleado.setAlmacen(parser.getText());
                        } else if (text.equals("UbiEntradas")) {
                            empleado.setUbiEntradas(parser.getText());
                        } else if (text.equals("UbiPreparacion")) {
                            empleado.setUbiPreparacion(parser.getText());
                        } else if (text.equals("UbiPasaran")) {
                            empleado.setUbiPasaran(parser.getText());
                        } else if (text.equals("UbiDefectuosos")) {
                            empleado.setUbiDefectuosos(parser.getText());
                        } else if (text.equals("UbiTransporte")) {
                            empleado.setUbiTransporte(parser.getText());
                        } else if (text.equals("UsuarioIncidencias")) {
                            empleado.setUsuarioIncidencias(parser.getText());
                        } else if (text.equals("WSImpresion")){
                            empleado.setWSImpresion(parser.getText());
                        } else if (text.equals("Location")){
                            empleado.setLocation(parser.getText());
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
        // Returned after the loop or after a caught exception; it is empty for input with no
        // Empleado elements.
        return Albaranes;
    }
}

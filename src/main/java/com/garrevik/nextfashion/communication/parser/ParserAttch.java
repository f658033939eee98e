/*
 * Turns an XML string into a list of PdfAtch objects using a namespace-aware pull parser. Each PDF
 * element starts a new object, text under File, Path and Attch fills it, and the closing PDF tag
 * appends it. The variable text carries the name of the element whose content is being read. Parse
 * errors are printed, and the items completed so far are returned.
 */
package com.garrevik.nextfashion.communication.parser;

import com.garrevik.nextfashion.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserAttch {

    private String xmlString;

    public ParserAttch(String xml) {
        this.xmlString = xml;
    }

    public ArrayList parse() {
        ArrayList Albaranes = new ArrayList();
        String text = "";

        try {
            int eventType;
            PdfAtch PDF = null;
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so a prefixed tag still matches
            // PDF.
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
                        // Remembered so the TEXT event that follows knows which field it belongs
                        // to.
                        text = parser.getName();
                        if (parser.getName().equals("PDF")) {
                            Utils.debugMsg(this, "new Empleado");
                            // Creacion nuevo adjunto
                            PDF = new PdfAtch();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Clearing it stops whitespace between elements from being written into
                        // the field that just closed.
                        text = "";
                        if (parser.getName().equals("PDF")) {
                            Utils.debugMsg(this, "add Empleado");
                            // Añadir el adjunto al dataset
                            Albaranes.add(PDF);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Llenar adjunto
                        if (text.equals("File")) {
                            PDF.setFile(parser.getText());
                        } else if (text.equals("Path")) {
                            PDF.setPath(parser.getText());
                        } else if (text.equals("Attch")){
                            // Attch text is stored through setEnviar.
                            PDF.setEnviar(parser.getText());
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
        // A raw list of PdfAtch; it is empty if the input has no PDF elements or fails before the
        // first one closes.
        return Albaranes;
    }
}

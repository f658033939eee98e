/*
 * Stand-in for ksoap2 (org.ksoap2.serialization): writes a request SoapObject as a SOAP 1.1
 * envelope the way a .NET service reads it, and reads the response body back.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope {

    public boolean implicitTypes;
    /**
     * Neither flag is read by this stub, which always writes children in the method's namespace
     * with no type attributes; in ksoap2 these flags decide both.
     */
    public boolean dotNet;
    /** The response: a SoapObject, or a SoapFault when the server answered with a fault. */
    public Object bodyIn;

    private SoapObject bodyOut;

    /** Only SOAP 1.1 (SoapEnvelope.VER11) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        this.bodyOut = soapObject;
    }

    /** The request envelope; the method element's namespace is the default one of its children. */
    public String writeRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\">")
                .append("<v:Header />")
                .append("<v:Body>")
                .append('<').append(bodyOut.getName()).append(" xmlns=\"")
                .append(escape(bodyOut.getNamespace())).append("\">");
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            bodyOut.getPropertyInfo(i, info);
            Object value = info.getValue();
            sb.append('<').append(info.getName()).append('>')
                    .append(value == null ? "" : escape(value.toString()))
                    .append("</").append(info.getName()).append('>');
        }
        sb.append("</").append(bodyOut.getName()).append('>')
                .append("</v:Body>")
                .append("</v:Envelope>");
        return sb.toString();
    }

    /** Reads the first element of the response Body into bodyIn. */
    public void parseResponse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        NodeList bodies = document.getElementsByTagNameNS(SoapEnvelope.ENV, "Body");
        if (bodies.getLength() == 0) {
            throw new Exception("No SOAP Body in the response");
        }
        Element first = firstElement(bodies.item(0));
        if (first == null) {
            bodyIn = new SoapObject();
        } else if ("Fault".equals(first.getLocalName())) {
            bodyIn = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
        } else {
            bodyIn = read(first);
        }
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element childElement = (Element) child;
                // A leaf element becomes a plain String here, where ksoap2 gives a SoapPrimitive.
                Object value = firstElement(childElement) != null ? read(childElement) : childElement.getTextContent();
                object.addProperty(childElement.getLocalName(), value);
            }
        }
        return object;
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && localName.equals(child.getLocalName())) {
                return child.getTextContent();
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

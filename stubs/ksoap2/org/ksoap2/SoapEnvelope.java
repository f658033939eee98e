/*
 * Stand-in for ksoap2 (org.ksoap2), which no registry here serves: only the members this app
 * calls, doing real SOAP 1.1 over HTTP. Written for this project, not taken from ksoap2.
 */
package org.ksoap2;

/** SOAP envelope versions and namespaces. */
public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}

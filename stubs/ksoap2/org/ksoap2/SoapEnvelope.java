// Stand-in for ksoap2 (no registry serves it): only the members that jdtool calls, written from those callers.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}

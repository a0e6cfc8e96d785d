// Stand-in for ksoap2 (no registry serves it): writes the request and reads the answer's body.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the method's parameters are written in the service's namespace. */
    public boolean dotNet;
    public Object bodyIn;
    SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        // SOAP 1.1 (VER11) is the only version written
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The SOAP 1.1 envelope of the request. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            Object value = bodyOut.getProperty(i);
            String name = bodyOut.names.get(i);
            xml.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()))
                    .append("</").append(name).append('>');
        }
        return xml.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads the answer's body into bodyIn: the response element, or a SoapFault. */
    public void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("no SOAP body in the answer");
            }
        }
        parser.nextTag();
        boolean fault = "Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace());
        SoapObject body = (SoapObject) read(parser, true);
        bodyIn = fault ? new SoapFault(String.valueOf(body.getProperty("faultstring"))) : body;
    }

    // an element with child elements becomes a SoapObject, any other its text
    private static Object read(XmlPullParser parser, boolean object) throws Exception {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                object = true;
                element.addProperty(parser.getName(), read(parser, false));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return object ? element : text.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

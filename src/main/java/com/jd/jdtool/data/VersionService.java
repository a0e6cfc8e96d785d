/*
 * Fetches the newest release record from a SOAP version service and turns the first element of the
 * reply into a VersionInfo; null covers a fault, an empty reply and any exception alike.
 */
package com.jd.jdtool.data;

import java.text.SimpleDateFormat;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VersionService {

    private static String namespace = "http://tempuri.org/";
    /**
     * Host from the jdtool.server system property or a built-in address.
     */
    private static String serviceUrl = System.getProperty("jdtool.server", "http://203.0.113.10") + "/WebService/ToolVerSvr.asmx";

    public static VersionInfo getNewVersion() {
        try {
            String method = "GetNewVer";
            String soapaction = namespace + method;

            // The request carries no parameters.
            SoapObject request = new SoapObject(namespace, method);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(serviceUrl);
            transport.call(soapaction, envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                return null;
            }
            SoapObject resultObj = (SoapObject) envelope.bodyIn;
            if (resultObj.getPropertyCount() != 0) {
                SoapObject o = (SoapObject) resultObj.getProperty(0);
                return parseVersion(o);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
        return null;
    }


    /**
     * Des and Ver are read outside the try, so a missing field propagates to the caller;
     * getNewVersion catches it and returns null.
     */
    public static VersionInfo parseVersion(SoapObject obj) {
        SimpleDateFormat formater1 = new SimpleDateFormat("yyyy-MM-dd");
        VersionInfo newVersion = new VersionInfo();
        newVersion.description = obj.getProperty("Des").toString();
        newVersion.version = obj.getProperty("Ver").toString();
        try {


            String publishDate = obj.getProperty("PDate").toString();
            // After the T is replaced, the yyyy-MM-dd pattern reads only the leading date and
            // parse ignores the time after it, so publishDate falls at midnight in the device's
            // time zone, and stays null if parsing fails.
            newVersion.publishDate = formater1.parse(publishDate.replace("T", " "));


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newVersion;
    }

}

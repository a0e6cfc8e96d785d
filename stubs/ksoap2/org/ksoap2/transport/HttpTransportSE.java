// Stand-in for ksoap2 (no registry serves it): posts a SOAP 1.1 request over HTTP and reads the answer.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        // No connect or read timeout is set here, so a call waits as long as HttpURLConnection's
        // defaults allow, unlike ksoap2's transport, which applies a timeout of its own.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            // a SOAP 1.1 fault comes with status 500
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()) {
                envelope.parse(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}

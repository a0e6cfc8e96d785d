// Stand-in for ksoap2 (no registry serves it): the body of an answer that holds a soap:Fault.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}

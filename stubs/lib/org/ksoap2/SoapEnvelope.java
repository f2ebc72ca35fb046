/* Stand-in replacement for the kSOAP2 library (not served by a registry): only what the app calls. */
package org.ksoap2;

/**
 * A SOAP envelope's version; VER11 is SOAP 1.1.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}

/*
 * Sends one SOAP 1.1 call with ksoap2: the constructor creates a request object for a single
 * method, addParameter adds arguments to it, and callService posts it over HTTP and returns the
 * response as text. Because the request lives on the instance, parameters keep piling up across
 * repeated calls.
 */
package com.quaralia.frame.http;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapClient {
    private String endpointUrl = "";
    private String namespace = "";
    private String methodName = "";
    private SoapObject request;

    public SoapClient(String URL, String methodName, String namespace) {
        this.endpointUrl = URL;
        this.namespace = namespace;
        this.methodName = methodName;
        request = new SoapObject(namespace, methodName);
    }

    /**
     * Returns null when the call throws for any reason, after printing the stack trace.
     */
    public String callService() {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
        // Makes ksoap2 format the envelope the way .NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(endpointUrl);
        String result = null;
        try {
            // The SOAPAction is namespace and method name joined with no separator, so a namespace
            // "urn:svc/" and method "Echo" give "urn:svc/Echo".
            ht.call(namespace + methodName, envelope);
            result = envelope.getResponse().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parameters accumulate on this instance's request.
     */
    public void addParameter(String key, Object value) {
        request.addProperty(key, value);
    }
}

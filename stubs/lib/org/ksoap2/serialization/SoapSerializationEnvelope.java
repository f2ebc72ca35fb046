/* Stand-in replacement for the kSOAP2 library (not served by a registry): only what the app calls. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Writes the request into a SOAP 1.1 envelope and holds the answer's return value.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    public Object bodyIn;
    private SoapObject request;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append("<n:").append(request.name).append(" xmlns:n=\"").append(request.namespace).append("\">");
        for (java.util.Map.Entry<String, Object> e : request.properties.entrySet()) {
            String tag = dotNet ? "n:" + e.getKey() : e.getKey();
            sb.append('<').append(tag).append('>').append(escape(String.valueOf(e.getValue())))
                    .append("</").append(tag).append('>');
        }
        sb.append("</n:").append(request.name).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The return value of the call: the text of the first element in the response element. */
    public Object getResponse() {
        return bodyIn;
    }
}

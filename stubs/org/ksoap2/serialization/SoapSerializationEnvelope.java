// Stand-in for ksoap2-android's SoapSerializationEnvelope (not served): writes the SOAP 1.1 request envelope and reads the reply body.
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * SOAP 1.1 (version 110) envelope. bodyOut is written as the Body's element; after a call,
 * bodyIn holds the reply's Body element as a SoapObject whose children are nested SoapObjects
 * (elements with children) or Strings (text elements).
 */
public class SoapSerializationEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    static final String XSD = "http://www.w3.org/2001/XMLSchema";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;
    public Object bodyOut;
    public Object bodyIn;
    /**
     * .NET style: the request element declares its namespace as the default one, so its
     * properties are in that namespace too.
     */
    public boolean dotNet;

    MarshalBase64 base64;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        SoapObject body = (SoapObject) bodyOut;
        writer.setPrefix(dotNet ? "" : "n0", body.namespace);
        writer.startTag(body.namespace, body.name);
        writeProperties(writer, body);
        writer.endTag(body.namespace, body.name);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
        for (int i = 0; i < object.propertyNames.size(); i++) {
            String name = object.propertyNames.get(i);
            Object value = object.propertyValues.get(i);
            writer.startTag(null, name);
            if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else if (value instanceof SoapObject) {
                writeProperties(writer, (SoapObject) value);
            } else if (value instanceof byte[]) {
                if (base64 == null) {
                    throw new RuntimeException("Cannot serialize: byte[] (no MarshalBase64 registered)");
                }
                writer.attribute(XSI, "type", "d:base64Binary");
                writer.text(base64.encode((byte[]) value));
            } else {
                writer.attribute(XSI, "type", "d:" + xsdType(value));
                writer.text(value.toString());
            }
            writer.endTag(null, name);
        }
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof String) {
            return "string";
        }
        throw new RuntimeException("Cannot serialize: " + value);
    }

    /**
     * Reads the reply envelope; the parser must process namespaces. A SOAP Fault is thrown as an
     * IOException carrying its faultstring.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
            readValue(parser, false);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            SoapObject body = (SoapObject) readValue(parser, true);
            if (ENV.equals(body.namespace) && "Fault".equals(body.name)) {
                // Unlike ksoap2, whose parse stores a fault in bodyIn as a SoapFault, this stub
                // throws here and leaves bodyIn null.
                throw new IOException("SOAP fault: " + body.getPropertySafely("faultstring", ""));
            }
            bodyIn = body;
        }
    }

    /**
     * Reads the element at the parser's START_TAG through its END_TAG: an element with child
     * elements becomes a SoapObject, a text element its text, an xsi:nil element null.
     */
    private Object readValue(XmlPullParser parser, boolean asObject) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = asObject ? new SoapObject(parser.getNamespace(), parser.getName()) : null;
        String namespace = parser.getNamespace();
        String name = parser.getName();
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readValue(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in " + name);
            }
        }
        if (object != null) {
            return object;
        }
        // Every text element gives a String, whatever its xsi:type. ksoap2 gives an untyped one as
        // a SoapPrimitive and a typed one as its mapped class.
        return nil ? null : text.toString();
    }
}

// Stand-in for ksoap2-android's SoapObject (not served): a named SOAP element with ordered, named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element: namespace, name and its child properties in document order. A property value is
 * a String (text element), a nested SoapObject (element with children), null (xsi:nil) or, on the
 * way out, a boxed primitive or byte[] (with MarshalBase64 registered).
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(index);
    }

    public String getPropertyAsString(int index) {
        return propertyValues.get(index).toString();
    }

    public Object getPropertySafely(String name, Object defaultThing) {
        int index = propertyNames.indexOf(name);
        return index < 0 ? defaultThing : propertyValues.get(index);
    }

    /**
     * name{prop1=value1; prop2=value2; }, nested objects written the same way.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(name + "{");
        for (int i = 0; i < propertyNames.size(); i++) {
            buf.append(propertyNames.get(i)).append("=").append(propertyValues.get(i)).append("; ");
        }
        buf.append("}");
        return buf.toString();
    }
}

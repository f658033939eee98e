/*
 * Stand-in for ksoap2 (org.ksoap2.serialization): a SOAP element with its named properties, as
 * sent in a request and as read from a response.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    /**
     * In this stub the property's type stays null, unlike ksoap2, which sets it from the value's
     * class.
     */
    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        return addProperty(info);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public String getPropertyAsString(int index) {
        Object value = getProperty(index);
        return value == null ? null : value.toString();
    }

    public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
        PropertyInfo source = properties.get(index);
        propertyInfo.setName(source.getName());
        propertyInfo.setValue(source.getValue());
        propertyInfo.setType(source.getType());
    }

    /** Text of an element that has no child elements; null here, as results come as properties. */
    public String getInnerText() {
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            sb.append(info.getName()).append('=').append(info.getValue()).append("; ");
        }
        return sb.append('}').toString();
    }
}

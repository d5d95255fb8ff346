package com.microsoft.www.tv2.server.vod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;

/**
 * Reading and writing the elements of the MediaRoom OSS VOD messages (document/literal): the
 * operation wrappers are in the OSS namespace, the VOD types in the server namespace.
 */
public final class Xml {

    public static final String OSS_NS = "http://microsoft.tv2.oss.vod";
    public static final String VOD_NS = "http://www.microsoft.com/tv2/server/vod";

    private Xml() {
    }

    public static OMElement element(OMFactory factory, String namespace, String name) {
        OMNamespace ns = factory.createOMNamespace(namespace, "");
        return factory.createOMElement(name, ns);
    }

    public static void addText(OMFactory factory, OMElement parent, String name, Object value) {
        OMElement child = factory.createOMElement(name, parent.getNamespace());
        child.setText(String.valueOf(value));
        parent.addChild(child);
    }

    /** The text of the child of that local name, null if there is none. */
    public static String text(OMElement parent, String name) {
        OMElement child = child(parent, name);
        return child == null ? null : child.getText();
    }

    public static OMElement child(OMElement parent, String name) {
        List<OMElement> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The children of that local name, in order. */
    public static List<OMElement> children(OMElement parent, String name) {
        List<OMElement> list = new ArrayList<OMElement>();
        for (Iterator<?> it = parent.getChildElements(); it.hasNext();) {
            OMElement child = (OMElement) it.next();
            if (child.getLocalName().equals(name)) {
                list.add(child);
            }
        }
        return list;
    }

    public static Calendar dateTime(String text) {
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(text).toGregorianCalendar();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.sysavio.metadatamanager.factoryImpl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sysavio.metadatamanager.spec.ISpecHandler;

/**
 * The specification handlers loaded at start, by specification name, in the order they were
 * added (the licence limit on metadata formats removes from this map).
 */
public final class SpecHandlerFactory {

    private static final Map<String, ISpecHandler> HANDLERS = new LinkedHashMap<String, ISpecHandler>();

    private SpecHandlerFactory() {
    }

    public static synchronized void addHandler(ISpecHandler handler) {
        HANDLERS.put(handler.getSpecName(), handler);
    }

    /** The live map of handlers by specification name. */
    public static Map<String, ISpecHandler> getHandlers() {
        return HANDLERS;
    }

    /** The handler of the specification name, or null. */
    public static synchronized ISpecHandler getInstance(String specName) {
        return specName == null ? null : HANDLERS.get(specName.trim());
    }

    /** The handler whose documents have the root element of this document, or null. */
    public static synchronized ISpecHandler getInstance(Document document) {
        Element root = document.getDocumentElement();
        if (root == null) {
            return null;
        }
        String name = root.getLocalName() != null ? root.getLocalName() : root.getNodeName();
        for (ISpecHandler handler : HANDLERS.values()) {
            if (name.equals(handler.getRootElementName())) {
                return handler;
            }
        }
        return null;
    }
}

package com.sysavio.metadatamanager.util;

/** Rewrites the XPaths of specification plug-in files from the TTV to the ECMF form. */
public class XPathTranslator {

    public String translateTTVtoECMF(String ttvXPath) {
        return XPathMappingReader.getInstance().toECMF(ttvXPath);
    }
}

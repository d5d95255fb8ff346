package com.sysavio.metadatamanager.util;

/**
 * Maps the XPaths of the TTV form (asset path, then field: /PACKAGE/TITLE/Fields/...) to those of
 * the ECMF documents the metadata is kept in (/ECMFSpec/PACKAGE/TITLE/Fields/...).
 */
public final class XPathMappingReader {

    private static final String ECMF_ROOT = "/ECMFSpec";
    private static final XPathMappingReader INSTANCE = new XPathMappingReader();

    private XPathMappingReader() {
    }

    public static XPathMappingReader getInstance() {
        return INSTANCE;
    }

    /** The ECMF XPath of a TTV XPath; one already under the ECMF root stays as it is. */
    public String toECMF(String ttvXPath) {
        String path = ttvXPath.trim();
        if (path.startsWith(ECMF_ROOT + "/") || path.startsWith("ECMFSpec/")) {
            return path;
        }
        return ECMF_ROOT + (path.startsWith("/") ? "" : "/") + path;
    }
}

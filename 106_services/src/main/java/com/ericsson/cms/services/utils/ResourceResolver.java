package com.ericsson.cms.services.utils;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/** Resolves the SOAP stylesheets' includes and imports from the classpath, next to this package. */
public class ResourceResolver implements URIResolver {

    private static final String BASE = "com/ericsson/cms/services/utils/";

    @Override
    public Source resolve(String href, String base) {
        InputStream is = ResourceResolver.class.getClassLoader().getResourceAsStream(BASE + href);
        return is == null ? null : new StreamSource(is);
    }
}

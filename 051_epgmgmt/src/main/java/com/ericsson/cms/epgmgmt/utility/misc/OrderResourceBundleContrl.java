/*
 * A ResourceBundle.Control that accepts only the properties format. It reads each bundle file as
 * UTF-8 into a LinkedProperties and wraps that in an anonymous ResourceBundle, which answers
 * lookups from those properties and lists its keys in file order. ResourceBundle.getBundle asks
 * getFormats first, then calls newBundle for each candidate name built from the base name and the
 * locale chain.
 */
package com.ericsson.cms.epgmgmt.utility.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads properties bundles whose getKeys() follows the order of the keys in the file (the plain
 * PropertyResourceBundle hands them out in hash order). Other formats are left to the default
 * control.
 */
public class OrderResourceBundleContrl extends ResourceBundle.Control {

    @Override
    public List<String> getFormats(String baseName) {
        return ResourceBundle.Control.FORMAT_PROPERTIES;
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
            boolean reload) throws IllegalAccessException, InstantiationException, IOException {
        // toBundleName adds the locale suffix and toResourceName turns dots into slashes and adds
        // the extension, e.g. base "com.x.messages" with Locale "de" gives
        // "com/x/messages_de.properties".
        String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
        InputStream in = loader.getResourceAsStream(resourceName);
        // A missing file gives null, which tells getBundle to try the next candidate in the locale
        // fallback chain.
        if (in == null) {
            return null;
        }
        final LinkedProperties properties = new LinkedProperties();
        try {
            // A UTF-8 reader is used because Properties.load(InputStream) would read ISO-8859-1
            // and garble non-Latin text in the file.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            // The stream is closed even when load throws.
            in.close();
        }
        return new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key) {
                // An unknown key gives null, so ResourceBundle falls back to the parent bundle and
                // throws MissingResourceException if that also has nothing.
                return properties.getProperty(key);
            }

            @Override
            public Enumeration<String> getKeys() {
                // Only this file's keys are listed, in the order they were loaded, because
                // LinkedProperties.stringPropertyNames walks its ordered key set; keys of parent
                // bundles are not included.
                return Collections.enumeration(properties.stringPropertyNames());
            }
        };
    }
}

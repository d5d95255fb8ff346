/*
 * Creates, for each file path, a loader that reads a properties-style XML file into a Properties
 * object and, whenever that object is updated, adds a lower-cased copy of every key. The parent
 * file set receives these loaders through createObjectLoader.
 */
package com.ericsson.cms.customrules.utils;

import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ModificationDetectableFileSet;
import com.ericsson.cms.prepack.common.util.XmlFileInPropertiesStyleLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Properties-style XML document loader for Content Process Profiles.
 *
 * @see ModificationDetectableFileSet
 *
 */
public class ContentProcessProfilesLoader extends ModificationDetectableFileSet<Properties> {

    @Override
    protected ModificationDetectableFileLoader<Properties> createObjectLoader(final String filePath) {
        ModificationDetectableFileLoader<Properties> loader;
        loader = new XmlFileInPropertiesStyleLoader() {
            @Override
            protected File getFile() {
                // Captures filePath, so each loader reads only the path it was created for.
                return new File(filePath);
            }

            @Override
            protected void postObjectUpdated(Properties oldProfile,
                                             Properties newProfile) {
                // Only the new Properties is changed; oldProfile is left untouched.
                lowerCaseAllProperties(newProfile);
            }
            
            private void lowerCaseAllProperties(Properties properties) {
                // Keys are gathered apart first, because adding to properties while iterating its
                // entrySet would risk a ConcurrentModificationException.
                Map<String, Object> lowerCaseProperties = new HashMap<>();
                
                for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                    // Assumes every key is a String; any other key type throws ClassCastException.
                    lowerCaseProperties.put(((String)entry.getKey()).toLowerCase(), entry.getValue());
                }
                
                // Original keys remain, so "Genre"=x yields both "Genre" and "genre". Keys
                // differing only in case collapse to one lower-case entry, whose value depends on
                // iteration order.
                properties.putAll(lowerCaseProperties);
            }
        };
        return loader;
    }
}

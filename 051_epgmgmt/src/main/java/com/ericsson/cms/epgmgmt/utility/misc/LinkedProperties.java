package com.ericsson.cms.epgmgmt.utility.misc;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that remember the order in which their keys were loaded or put, so a plugin's
 * properties are listed in the order of its properties file.
 */
public class LinkedProperties extends Properties {

    private static final long serialVersionUID = 1L;

    private final Set<Object> orderedKeys = new LinkedHashSet<Object>();

    @Override
    public synchronized Object put(Object key, Object value) {
        orderedKeys.add(key);
        return super.put(key, value);
    }

    @Override
    public synchronized Object remove(Object key) {
        orderedKeys.remove(key);
        return super.remove(key);
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        return Collections.enumeration(new LinkedHashSet<Object>(orderedKeys));
    }

    @Override
    public Set<Object> keySet() {
        return Collections.unmodifiableSet(new LinkedHashSet<Object>(orderedKeys));
    }

    @Override
    public Set<String> stringPropertyNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (Object key : orderedKeys) {
            names.add(String.valueOf(key));
        }
        return names;
    }
}

/*
 * Table record keyed by K that also returns property values by name.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public interface BeanSupport<K> extends Record<K> {
    Object getProperty(String propertyName);

}

/*
 * Enumerates template variable data types, with UNKNOWN first, for GWT RPC transfer.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UITemplateVariableDataType implements IsSerializable {
    UNKNOWN, INTEGER, STRING, BOOLEAN, DATE
}

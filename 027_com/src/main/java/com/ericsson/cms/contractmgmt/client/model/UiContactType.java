/*
 * Three constants, sent over GWT RPC as an enum.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiContactType implements IsSerializable
{
    COPYRIGHT_HOLDER,
    CONTRACT,
    DEAL
}

/*
 * Three constants with the same names as UiContactType, but a separate type.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiParentScreenType implements IsSerializable
{
    COPYRIGHT_HOLDER,
    CONTRACT,
    DEAL
}

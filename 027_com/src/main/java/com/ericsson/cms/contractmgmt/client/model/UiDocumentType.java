/*
 * Four constants: the three values of UiContactType plus LICENSE.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiDocumentType implements IsSerializable
{
    COPYRIGHT_HOLDER,
    CONTRACT,
    DEAL,
    LICENSE
}

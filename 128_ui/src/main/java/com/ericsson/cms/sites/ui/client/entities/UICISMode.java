/*
 * Modes a site's CIS configuration can hold, sent over GWT RPC.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UICISMode
    implements IsSerializable
{

    STDADI30,

    BLACKARROWADI30;

}

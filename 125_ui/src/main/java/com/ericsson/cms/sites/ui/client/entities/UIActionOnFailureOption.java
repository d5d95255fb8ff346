/*
 * Defines failure options that GWT RPC can serialize; its single constant RETRY returns the key
 * "retry" from getKey.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIActionOnFailureOption implements IsSerializable
{

   RETRY("retry");

    private String key;

    private UIActionOnFailureOption(String key)
    {
       this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}

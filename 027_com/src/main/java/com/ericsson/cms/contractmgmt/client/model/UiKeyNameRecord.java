/*
 * Wraps a UiKeyName so it can serve as a table Record keyed by Long.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiKeyNameRecord implements Record<Long>, IsSerializable
{
    private UiKeyName keyName;

    public UiKeyNameRecord()
    {
    }

    public UiKeyNameRecord(UiKeyName keyName)
    {
        this.keyName = keyName;
    }

    /**
     * Delegates to the wrapped UiKeyName, so it throws NullPointerException if the no-arg
     * constructor was used and setKeyName was never called.
     */
    @Override
    public Long getKey()
    {
        return keyName.getKey();
    }

    public UiKeyName getKeyName()
    {
        return keyName;
    }

    public void setKeyName(UiKeyName keyName)
    {
        this.keyName = keyName;
    }
}

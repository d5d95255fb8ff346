/*
 * Wraps a UiContract as a table record keyed by the contract's own key, so the contract table's
 * detail view can carry it.
 */
package com.ericsson.cms.contractmgmt.client.tab.contract;

import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiContractRecord implements Record<Long>
{
    private UiContract contract;
    
    public UiContractRecord() { }
    
    public UiContractRecord(UiContract contract)
    {
        super();
        this.contract = contract;
    }
    
    /**
     * Gets the unique key of the wrapped contract.
     * @return {@link Long} containing the key
     */
    public Long getKey()
    {
        // Requires a contract to be set; the no-argument constructor leaves it null.
        return this.contract.getKey();
    }

    public UiContract getContract()
    {
        return contract;
    }

    public void setContract(UiContract contract)
    {
        this.contract = contract;
    }
}

/*
 * Carries the outcome of a title distribution request over GWT RPC: the ids distributed, the ids
 * that failed and an optional error message.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class DistributeTitlesResponse implements IsSerializable
{

    /**
     * Both lists start empty; the setters replace the list reference, so passing null makes the
     * matching getter return null.
     */
    private List<Long> distributeTitleIds = new ArrayList<Long>();

    private List<Long> failedIds = new ArrayList<Long>();

    private String errorMsg;

    public DistributeTitlesResponse()
    {
    }

    public List<Long> getDistributeTitleIds()
    {
        return distributeTitleIds;
    }

    public void setDistributeTitleIds(List<Long> targetTitleIds)
    {
        this.distributeTitleIds = targetTitleIds;
    }

    public List<Long> getFailedIds()
    {
        return failedIds;
    }

    public void setFailedIds(List<Long> failedIds)
    {
        this.failedIds = failedIds;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }

}

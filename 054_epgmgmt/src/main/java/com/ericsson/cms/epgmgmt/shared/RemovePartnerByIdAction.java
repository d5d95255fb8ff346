/*
 * Carries the id of a partner to delete, with VoidResult as its declared reply. The no-arg
 * constructor leaves id at 0, and setId returns this so calls can chain.
 */
package com.ericsson.cms.epgmgmt.shared;

/**Defines action to delete partner from system*/
public class RemovePartnerByIdAction implements Action<VoidResult>
{
    private long id;

    public RemovePartnerByIdAction()
    {
    }

    public RemovePartnerByIdAction(long id)
    {
        this.id = id;
    }

    public long getId()
    {
        return id;
    }

    public RemovePartnerByIdAction setId(long id)
    {
        this.id = id;
        return this;
    }
}

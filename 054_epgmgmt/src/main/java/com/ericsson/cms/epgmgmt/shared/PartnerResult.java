package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

/**
 * This class is a class that wraps the result of a GetPartnertAction. A GetPartnertAction should always return an object
 * of this type.
 */
public class PartnerResult implements Result {

    /**
     * Null after the no-arg constructor; callers of getPartner must allow for that until
     * setPartner has run.
     */
    private UIPartner partner;

    /**
     * noarg constructor for Serializable. Do not delete.
     */
    public PartnerResult() {}

    /**
     * Constructs a PartnertResult
     * 
     * @param partner The Partner result for the get partner action
     */
    public PartnerResult(UIPartner partner) {
        this.partner = partner;
    }

    public UIPartner getPartner() {
        return partner;
    }

    public PartnerResult setPartner(UIPartner partner) {
        this.partner = partner;
        return this;
    }
}

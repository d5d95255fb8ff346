package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

/**
 * Tab on the partner create page; populatePartner copies the form values into the partner model.
 */
public interface IPartnerCreateTab {

    /**
     * populate the values from form to Domain model
     * 
     * @return the populated partner
     */
    UIPartner populatePartner();
    
    /**
     * recalculate the scroll panel size
     */
    void updateScrollPanelSize();

    /**
     * Sets the button visible.
     *
     * @param isVisible the new button visible
     */
    void setButtonVisible(boolean isVisible);

}

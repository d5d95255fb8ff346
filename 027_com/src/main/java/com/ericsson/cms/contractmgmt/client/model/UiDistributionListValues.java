/*
 * Groups four lists of UiKeyName options, each created empty at declaration. There are no setters,
 * so callers fill each list by adding to the live list its getter returns. The four list
 * references never change after construction.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UiDistributionListValues implements IsSerializable
{   
    private List<UiKeyName> deliveryMethodValues = new ArrayList<UiKeyName>();
    private List<UiKeyName> ownershipValues = new ArrayList<UiKeyName>();
    private List<UiKeyName> mediaTypeValues = new ArrayList<UiKeyName>();
    private List<UiKeyName> metaFormatValues = new ArrayList<UiKeyName>();

    public List<UiKeyName> getDeliveryMethodValues()
    {
    	return deliveryMethodValues;
    }
    
    public List<UiKeyName> getOwnershipValues()
    {
    	return ownershipValues;
    }
    
    public List<UiKeyName> getMediaTypeValues()
    {
    	return mediaTypeValues;
    }
    
    public List<UiKeyName> getMetaFormatValues()
    {
    	return metaFormatValues;
    }
}

package com.ericsson.cms.epgmgmt.client.provider;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.shared.GetPartnersAction;
import com.ericsson.cms.epgmgmt.shared.GetPartnersResult;
import com.google.gwt.event.logical.shared.InitializeHandler;

import java.util.List;

/**
 * Provider picker keyed by partner id and filled asynchronously from the constructor. The value -1
 * marks both the blank first entry and the unselected state.
 */
public class ProviderListBox extends TypedListBoxWidget<Long> {

    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

    private static final long UNSELECTED_DATA_VALUE = -1;

    private String firstText = " ";
    
    private InitializeHandler initializeHandler;

    public ProviderListBox() {
	this(true, null);
    }
    
    public ProviderListBox(boolean autoSelect){
	this(autoSelect, null);
    }
    
    public ProviderListBox(Long selectedProviderId) {
	this(true, selectedProviderId);
    }

    /**
     * Construct a new provider list box
     * 
     * @param autoSelect
     *            if true, the value change event will be fired when the list is loaded, the provider in argument selectedProviderId will be
     *            selected or the first one if there is only one provider, otherwise it will just select nothing
     * @param selectedProviderId
     *            the default selected item. if null, the first provider will be selected when there is only one provider
     */
    public ProviderListBox(boolean autoSelect, final Long selectedProviderId) {
	rpc.executeImmediate(new GetPartnersAction(PartnerType.Provider), new UIHandler<GetPartnersResult>() {
	    @Override
	    public void onSuccess(GetPartnersResult result) {
		// The list is cleared first. A null or empty result leaves it with no blank entry at all,
		// and the initialize handler is not called in that case.
		clear();
		if (result == null || CollectionUtils.isEmpty(result.getPartners())) {
		    return;
		}

		addItem(firstText, UNSELECTED_DATA_VALUE); 
		List<UIPartner> providers = result.getPartners();
		for (UIPartner t : providers) {
		    addItem(t.getName(), t.getId());
		}

		if (autoSelect) {
		    // select the first one if there is only one provider
		    Long selectedItem = providers.size() == 1 ? providers.get(0).getId() : selectedProviderId;
		    boolean changed = setSelectedItem(selectedItem);
		    if (changed) {
			fireValueChangeEvent();
		    }
		}
		
		// Only one handler is kept, and it must be registered before the RPC returns to be
		// notified. A later call replaces the earlier handler.
		if(initializeHandler != null){
		    initializeHandler.onInitialize(null);
		}

	    }
	});
    }

    public void setSelectedProvider(String providerIdStr) {
	// Null maps to the blank entry. A non-numeric string throws NumberFormatException.
	Long provierId = providerIdStr == null ? UNSELECTED_DATA_VALUE : Long.valueOf(providerIdStr);
	setSelectedItem(provierId);
    }
    

    public void addInitializeHandler(InitializeHandler initializeHandler) {
	this.initializeHandler = initializeHandler;
    }

    public long getProviderId() {
	Long selectedItem = getSelectedItem();
	if (selectedItem == null) {
	    return UNSELECTED_DATA_VALUE;
	}

	return selectedItem;
    }

    public String getProviderIdStr() {
	return String.valueOf(getProviderId());
    }
    
    public boolean isUnselected() {
	return getProviderId() == UNSELECTED_DATA_VALUE;
    }
}

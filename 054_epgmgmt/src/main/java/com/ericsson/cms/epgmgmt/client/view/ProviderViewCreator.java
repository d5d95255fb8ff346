/*
 * Supplies the shared partner view set to the Provider partner type and titled with the localized
 * provider name; ReceiverViewCreator uses the same view class for receivers.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.ericsson.cms.epgmgmt.client.EPGLazyView;
import com.ericsson.cms.epgmgmt.client.LazyPartnerView;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;

public class ProviderViewCreator extends BaseViewCreator {
    @Override
    protected EPGLazyView getView() {
        return new LazyPartnerView(constants.providerTitleName(), PartnerType.Provider);
    }
}

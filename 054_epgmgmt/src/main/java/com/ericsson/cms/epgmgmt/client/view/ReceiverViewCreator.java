/*
 * Supplies the shared partner view set to the Receiver partner type and titled with the localized
 * publisher title text, through BaseViewCreator.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.ericsson.cms.epgmgmt.client.EPGLazyView;
import com.ericsson.cms.epgmgmt.client.LazyPartnerView;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;

public class ReceiverViewCreator extends BaseViewCreator {

    @Override
    protected EPGLazyView getView() {
        return new LazyPartnerView(constants.publisherTitleName(), PartnerType.Receiver);
    }

}

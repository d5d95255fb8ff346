/*
 * Adds no members, so publisher tabs are used through the IPartnerTab contract.
 */
package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.partner.IPartnerTab;

public interface IPublisherTab extends IPartnerTab {
	
	
}

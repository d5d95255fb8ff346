/*
 * Provider tabs share the partner tab contract and add no members of their own.
 */
package com.ericsson.cms.epgmgmt.client.provider;

import com.ericsson.cms.epgmgmt.client.partner.IPartnerTab;

public interface IProviderTab extends IPartnerTab {
}

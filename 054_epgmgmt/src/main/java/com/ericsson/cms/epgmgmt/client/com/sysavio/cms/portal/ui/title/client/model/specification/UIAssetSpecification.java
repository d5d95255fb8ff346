package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The specification (set of asset definitions) an asset definition belongs to; the criteria
 * editor only carries it along with its definitions.
 */
public class UIAssetSpecification implements IsSerializable {

	public UIAssetSpecification() {
	}
}

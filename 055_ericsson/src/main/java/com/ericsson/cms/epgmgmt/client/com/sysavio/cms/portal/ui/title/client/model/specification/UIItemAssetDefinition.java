/*
 * Leaf asset definition with a settable asset type and no child assets; accept routes visitors to
 * the item overload.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

public class UIItemAssetDefinition extends UIAssetDefinition {

    private String assetType;

    @Override
    public String getAssetType() {
	return this.assetType;
    }

    public void setAssetType(String assetType) {
	this.assetType = assetType;
    }

    @Override
    public void accept(IUIAssetDefinitionVisitor assetDefinitionVisitor) {
	assetDefinitionVisitor.visit(this);
    }
}

/*
 * Visitor over the two concrete asset definition kinds; each kind's accept calls the matching
 * visit overload.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

public interface IUIAssetDefinitionVisitor {
    void visit(UIGroupAssetDefinition assetDefinition);

    void visit(UIItemAssetDefinition assetDefinition);
}

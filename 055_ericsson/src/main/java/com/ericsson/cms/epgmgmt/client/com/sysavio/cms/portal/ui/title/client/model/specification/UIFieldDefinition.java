/*
 * Base for field definitions in an asset's field tree. It keeps the owning asset, the parent
 * complex field, a display name, a name, an XPath, and minimum and maximum occurrence counts
 * clamped the same way as the asset counts. Subclasses decide whether the field is batch and which
 * visitor overload accept calls.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

public abstract class UIFieldDefinition implements IsSerializable {

    private UIAssetDefinition assetDefinition;
    private String displayName;
    /**
     * Backs getName and setName.
     */
    private String ttvFieldName;
    /**
     * Backs getXPath, which UIAssetDefinition compares when finding a file field by XPath.
     */
    private String ttvFieldXPath;
    private int minimumCount = 1;
    private int maximumCount = 1;
    private UIFieldDefinition parent;

    public UIFieldDefinition() {
    }

    public UIFieldDefinition(UIAssetDefinition assetDefinition) {
	this.assetDefinition = assetDefinition;
    }

    public UIAssetDefinition getAssetDefinition() {
	return assetDefinition;
    }

    public void setAssetDefinition(UIAssetDefinition parent) {
	this.assetDefinition = parent;
    }

    public String getDisplayName() {
	return displayName;
    }

    public void setDisplayName(String displayName) {
	this.displayName = displayName;
    }

    public String getName() {
	return ttvFieldName;
    }

    public void setName(String ttvFieldName) {
	this.ttvFieldName = ttvFieldName;
    }

    public String getXPath() {
	return ttvFieldXPath;
    }

    public void setXPath(String ttvFieldXPath) {
	this.ttvFieldXPath = ttvFieldXPath;
    }

    public int getMinimumCount() {
	return minimumCount;
    }

    /**
     * Negative minimums clamp to zero.
     */
    public void setMinimumCount(int minimumCount) {
	if (minimumCount < 0) {
	    minimumCount = 0;
	}
	this.minimumCount = minimumCount;
    }

    public int getMaximumCount() {
	return maximumCount;
    }

    /**
     * Stored maximum is never below 1: negatives mean unbounded and become Integer.MAX_VALUE, and
     * zero becomes 1.
     */
    public void setMaximumCount(int maximumCount) {
	if (maximumCount < 0) {
	    maximumCount = Integer.MAX_VALUE;
	} else if (maximumCount == 0) {
	    maximumCount = 1;
	}
	this.maximumCount = maximumCount;
    }

    public abstract boolean isBatch();

    public UIFieldDefinition getParent() {
	return parent;
    }

    /**
     * UIComplexFieldDefinition sets this when a child is attached through setChildren or addChild.
     */
    public void setParent(UIFieldDefinition parent) {
	this.parent = parent;
    }

    public abstract void accept(IUIFieldDefinitionVisitor fieldDefinitionVisitor);
}

/*
 * Base for a node in a tree of asset definitions. Each node links to its specification and parent,
 * keeps count limits for single and batch use, owns a root complex field that holds its field
 * tree, and may have a file definition whose fields can be looked up by XPath. The constructor
 * ties the root field back to this asset, so fields later added under it through
 * UIComplexFieldDefinition.addChild inherit this asset. Subclasses supply the asset type and
 * dispatch visitors through accept.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public abstract class UIAssetDefinition implements IsSerializable {

    /**
     * Used as both the name and the display name of every asset's root field.
     */
    public static final String ROOT_FIELD_NAME = "Metadata";
    private UIAssetSpecification specification;
    private UIAssetDefinition parent;
    private String displayName;
    /**
     * Single-use counts default to exactly one; batch counts default to zero.
     */
    private int minimumCount = 1;
    private int maximumCount = 1;
    private int batchMinimumCount = 0;
    private int batchMaximumCount = 0;
    // IMPORTANT! Do not add fields representing children of the complex field as for effective processing of assets they are already contained in the root level field.
    private UIComplexFieldDefinition rootFieldDefinition = new UIComplexFieldDefinition();
    private UIAssetFileDefinition fileDefinition;
    private boolean filesAllowed;
    private boolean hideFileView;
    private String path;

    public UIAssetDefinition() {
	rootFieldDefinition.setAssetDefinition(this);
	rootFieldDefinition.setDisplayName(ROOT_FIELD_NAME);
	rootFieldDefinition.setName(ROOT_FIELD_NAME);
    }

    public UIAssetSpecification getSpecification() {
	return specification;
    }

    public void setSpecification(UIAssetSpecification specification) {
	this.specification = specification;
    }

    public UIAssetDefinition getParentDefinition() {
	return parent;
    }

    public void setParentDefinition(UIAssetDefinition parent) {
	this.parent = parent;
    }

    public String getDisplayName() {
	return displayName;
    }

    public void setDisplayName(String displayName) {
	this.displayName = displayName;
    }

    public abstract String getAssetType();

    public int getMinimumCount() {
	return minimumCount;
    }

    /**
     * Negative minimums clamp to zero, so -3 stores 0.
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
     * Stored maximum is never below 1: a negative value means unbounded and becomes
     * Integer.MAX_VALUE, and zero becomes 1; e.g. -1 stores 2147483647, 0 stores 1, 5 stores 5.
     */
    public void setMaximumCount(int maximumCount) {
	if (maximumCount < 0) {
	    maximumCount = Integer.MAX_VALUE;
	} else if (maximumCount == 0) {
	    maximumCount = 1;
	}
	this.maximumCount = maximumCount;
    }

    public int getBatchMinimumCount() {
	return batchMinimumCount;
    }

    /**
     * Negative batch minimums clamp to zero.
     */
    public void setBatchMinimumCount(int batchMinimumCount) {
	if (batchMinimumCount < 0) {
	    batchMinimumCount = 0;
	}
	this.batchMinimumCount = batchMinimumCount;
    }

    public int getBatchMaximumCount() {
	return batchMaximumCount;
    }

    /**
     * Unlike setMaximumCount, zero is kept here, so the batch maximum can stay at its default of
     * 0; only negatives become Integer.MAX_VALUE.
     */
    public void setBatchMaximumCount(int batchMaximumCount) {
	if (batchMaximumCount < 0) {
	    batchMaximumCount = Integer.MAX_VALUE;
	}
	this.batchMaximumCount = batchMaximumCount;
    }

    public UIComplexFieldDefinition getRootFieldDefinition() {
	return rootFieldDefinition;
    }

    public UIAssetFileDefinition getFileDefinition() {
	return fileDefinition;
    }

    /**
     * Sets the back-reference before storing, so the new file definition's parent is this asset;
     * null just clears the field and leaves the old definition's parent as it was.
     */
    public void setFileDefinition(UIAssetFileDefinition fileDefinition) {
	if (fileDefinition != null) {
	    fileDefinition.setParent(this);
	}
	this.fileDefinition = fileDefinition;
    }

    public boolean isFilesAllowed() {
	return filesAllowed;
    }

    public void setFilesAllowed(boolean filesAllowed) {
	this.filesAllowed = filesAllowed;
    }

    public abstract void accept(IUIAssetDefinitionVisitor assetDefinitionVisitor);
    
    /**
     * Linear scan returning the first file field whose wrapped simple field has an XPath equal to
     * xPath, or null when none matches. Expects a file definition to be set, xPath to be non-null
     * and each entry to wrap a field definition, because all three are dereferenced.
     */
    public UIAssetFileFieldDefinition findUIAssetFileFieldDefinitionByXPath(String xPath) {
	UIAssetFileFieldDefinition uiAssetFileFieldDefinition = null;
	List<UIAssetFileFieldDefinition> candidateUIAssetFileFieldDefs = this.fileDefinition.getFieldDefinitions();
	for (UIAssetFileFieldDefinition candidateUIAssetFileFieldDef : candidateUIAssetFileFieldDefs){
	    if(xPath.equals(candidateUIAssetFileFieldDef.getFieldDefinition().getXPath())){
		uiAssetFileFieldDefinition = candidateUIAssetFileFieldDef;
		break;
	    }
	}
	return uiAssetFileFieldDefinition;
    }

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setHideFileView(boolean hideFileView) {
		this.hideFileView = hideFileView;
	}

	public boolean isHideFileView() {
		return this.hideFileView;
	}
}

/*
 * Describes one kind of asset for a GWT client, serializable over RPC, as an abstract base whose
 * subclasses give the asset type and accept a visitor. Each instance owns a root complex field
 * named "Metadata", built in the constructor, under which its metadata fields hang. Setters
 * normalize occurrence bounds for single and batch use, and an optional file definition is linked
 * back to its owner so file fields can be looked up by XPath.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public abstract class UIAssetDefinition implements IsSerializable {

	public static final String ROOT_FIELD_NAME = "Metadata";

	private UIAssetSpecification specification;
	private UIAssetDefinition parent;

	private String displayName;

	/**
	 * Defaults mean exactly one occurrence until the setters change them.
	 */
	private int minimumCount = 1;
	private int maximumCount = 1;
	/**
	 * Batch bounds default to zero, unlike the single bounds.
	 */
	private int batchMinimumCount = 0;
	private int batchMaximumCount = 0;

	private final UIComplexFieldDefinition rootFieldDefinition;
	private UIAssetFileDefinition fileDefinition;
	private boolean filesAllowed;
	private boolean hideFileView;
	private String path;

	// Default constructor no field parent might be set
	public UIAssetDefinition() {
		// The root field is built here and pointed back at this asset, so its back-reference
		// exists before any subclass code runs.
		rootFieldDefinition = new UIComplexFieldDefinition();
		rootFieldDefinition.setAssetDefinition(this);
		rootFieldDefinition.setDisplayName(UIAssetDefinition.ROOT_FIELD_NAME);
		rootFieldDefinition.setName(UIAssetDefinition.ROOT_FIELD_NAME);
	}

	public UIAssetSpecification getSpecification() {
		return specification;
	}

	public void setSpecification(final UIAssetSpecification specification) {
		this.specification = specification;
	}

	public UIAssetDefinition getParentDefinition() {
		return parent;
	}

	public void setParentDefinition(final UIAssetDefinition parent) {
		this.parent = parent;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	public abstract String getAssetType();

	public int getMinimumCount() {
		return minimumCount;
	}

	public void setMinimumCount(final int minimumCount) {
		// Negative minimums are clamped to zero.
		this.minimumCount = (minimumCount < 0 ? 0 : minimumCount);
	}

	public int getMaximumCount() {
		return maximumCount;
	}

	/**
	 * A negative maximum means unbounded (Integer.MAX_VALUE), and zero is raised to one, so a
	 * maximum of 0 never ends up stored.
	 */
	public void setMaximumCount(final int maximumCount) {
		int count = maximumCount;
		if (count < 0) {
			count = Integer.MAX_VALUE;
		} else if (count == 0) {
			count = 1;
		}
		this.maximumCount = count;
	}

	public int getBatchMinimumCount() {
		return batchMinimumCount;
	}

	public void setBatchMinimumCount(final int batchMinimumCount) {
		this.batchMinimumCount = (batchMinimumCount < 0 ? 0 : batchMinimumCount);
	}

	public int getBatchMaximumCount() {
		return batchMaximumCount;
	}

	public void setBatchMaximumCount(final int batchMaximumCount) {
		// Negative means unbounded here too, but unlike setMaximumCount a zero is kept.
		this.batchMaximumCount = (batchMaximumCount < 0 ? Integer.MAX_VALUE : batchMaximumCount);
	}

	public UIComplexFieldDefinition getRootFieldDefinition() {
		return rootFieldDefinition;
	}

	public UIAssetFileDefinition getFileDefinition() {
		return fileDefinition;
	}

	public void setFileDefinition(final UIAssetFileDefinition fileDefinition) {
		// Null clears the file definition without touching any parent link.
		if (fileDefinition != null) {
			fileDefinition.setParent(this);
		}
		this.fileDefinition = fileDefinition;
	}

	public boolean isFilesAllowed() {
		return filesAllowed;
	}

	public void setFilesAllowed(final boolean filesAllowed) {
		this.filesAllowed = filesAllowed;
	}

	public abstract void accept(IUIAssetDefinitionVisitor visitor);

	public UIAssetFileFieldDefinition findUIAssetFileFieldDefinitionByXPath(
			final String xPath) {
		// Needs a file definition to be set; the first field whose wrapped definition's XPath
		// equals xPath wins, otherwise null is returned.
		List<UIAssetFileFieldDefinition> defs = fileDefinition.getFieldDefinitions();
		for (UIAssetFileFieldDefinition def : defs) {
			if (xPath.equals(def.getFieldDefinition().getXPath())) {
				return def;
			}
		}
		return null;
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
		return hideFileView;
	}

}

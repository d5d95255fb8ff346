package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;

/**
 * A title: the PMM record of one root metadata asset (and its asset tree), with its status,
 * partner, content class and lists. A title whose original id is set is a copy (site title) of
 * that original (master) title.
 */
public class Title implements Serializable {

	/** The custom field holding a file's lookup key (as the title asset manager reads it). */
	private static final String FILE_LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

	private static final long serialVersionUID = -4185693465316210436L;

	private Long id;
	private Long originalId;
	private String originalVersion;
	private Long partnerId;
	private Long contentClassId;
	private Long documentId;
	private TitleStatus status;
	private boolean isActive = true;
	private Date createDate;
	private Date lastModifiedTime;
	private Date retirementDate;
	private Date distributionDate;
	private TitleDistributionStatus distributionStatus;
	private TitleProcessingStatus processingStatus;
	private Collection<ProgressItem> progressItems = new HashSet<ProgressItem>();
	private Collection<IAssetList> titlelists = new HashSet<IAssetList>();
	/** status of the title at each stored version of its asset, by asset version */
	private Map<String, TitleStatus> assetStatusMap = new HashMap<String, TitleStatus>();

	/** the root asset, loaded and saved through the metadata data model handler */
	private transient Asset asset;
	/** metadata document of the title in some spec, set for export */
	private transient String metadataContent;

	public Title() {
	}

	public Title(Long id) {
		this.id = id;
	}

	/**
	 * A copy of the other title's row values (not its asset), to carry another version's asset; read through the
	 * getters, as the other title may be the session's lazy proxy (its own fields empty).
	 */
	public Title(Title other) {
		this.id = other.getId();
		this.originalId = other.getOriginalId();
		this.originalVersion = other.getOriginalVersion();
		this.partnerId = other.getPartnerId();
		this.contentClassId = other.getContentClassId();
		this.documentId = other.getDocumentId();
		this.status = other.getStatus();
		this.isActive = other.getIsActive();
		this.createDate = other.getCreateDate();
		this.lastModifiedTime = other.getLastModifiedTime();
		this.retirementDate = other.getRetirementDate();
		this.distributionDate = other.getDistributionDate();
		this.distributionStatus = other.getDistributionStatus();
		this.processingStatus = other.getProcessingStatus();
		this.assetStatusMap = new HashMap<String, TitleStatus>(other.getAssetStatusMap());
	}

	/**
	 * @return the id, null until the title is first saved
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Long originalId) {
		this.originalId = originalId;
	}

	public String getOriginalVersion() {
		return originalVersion;
	}

	public void setOriginalVersion(String originalVersion) {
		this.originalVersion = originalVersion;
	}

	/**
	 * A copy is a title made from another (original) title.
	 */
	public boolean isCopy() {
		return originalId != null;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	public Long getContentClassId() {
		return contentClassId;
	}

	public void setContentClassId(Long contentClassId) {
		this.contentClassId = contentClassId;
	}

	public Long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}

	public TitleStatus getStatus() {
		return status;
	}

	public void setStatus(TitleStatus status) {
		this.status = status;
	}

	/**
	 * @return the status the title had when the given version of its asset was stored, or null
	 */
	public TitleStatus getStatus(String version) {
		return assetStatusMap.get(version);
	}

	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public Date getRetirementDate() {
		return retirementDate;
	}

	public void setRetirementDate(Date retirementDate) {
		this.retirementDate = retirementDate;
	}

	public Date getDistributionDate() {
		return distributionDate;
	}

	public void setDistributionDate(Date distributionDate) {
		this.distributionDate = distributionDate;
	}

	public TitleDistributionStatus getDistributionStatus() {
		return distributionStatus;
	}

	public void setDistributionStatus(TitleDistributionStatus distributionStatus) {
		this.distributionStatus = distributionStatus;
	}

	public TitleProcessingStatus getProcessingStatus() {
		return processingStatus;
	}

	public void setProcessingStatus(TitleProcessingStatus processingStatus) {
		this.processingStatus = processingStatus;
	}

	public Collection<ProgressItem> getProgressItems() {
		return progressItems;
	}

	public void setProgressItems(Collection<ProgressItem> progressItems) {
		this.progressItems = progressItems;
	}

	public Collection<IAssetList> getTitlelists() {
		return titlelists;
	}

	public void setTitlelists(Collection<IAssetList> titlelists) {
		this.titlelists = titlelists;
	}

	public Map<String, TitleStatus> getAssetStatusMap() {
		return assetStatusMap;
	}

	public void setAssetStatusMap(Map<String, TitleStatus> assetStatusMap) {
		this.assetStatusMap = assetStatusMap;
	}

	public String getMetadataContent() {
		return metadataContent;
	}

	public void setMetadataContent(String metadataContent) {
		this.metadataContent = metadataContent;
	}

	public Asset getAsset() {
		return asset;
	}

	public void setAsset(Asset asset) {
		this.asset = asset;
	}

	/**
	 * @return the version of the title's asset, or null without an asset
	 */
	public String getVersion() {
		return asset != null ? asset.getVersion() : null;
	}

	/**
	 * @return every asset of the title's asset tree, its root asset first (the callers, whichever flag they pass, look
	 *         for the package's own asset among them too), empty without an asset
	 */
	public List<Asset> getAllAssets(boolean flag) {
		if (asset == null) {
			return new ArrayList<Asset>();
		}
		return asset.getAllAssets(true);
	}

	/**
	 * @return the assets of the given type in the title's asset tree
	 */
	public List<Asset> getAssets(String type) {
		if (asset == null) {
			return new ArrayList<Asset>();
		}
		return asset.getAllAssetsOfType(type);
	}

	/**
	 * @return the asset with the given id in the title's asset tree, or null
	 */
	public Asset getAsset(long assetId) {
		return asset != null ? asset.getAsset(assetId) : null;
	}

	/**
	 * Adds a file asset under the given asset of the title (in memory; nothing is saved).
	 */
	public void addFile(Asset parent, File file) {
		parent.addChild(file);
	}

	/**
	 * Takes the asset (or file) out of the title's asset tree; the root asset stays.
	 */
	public void removeAsset(Asset child) {
		Asset parent = child.getParent();
		if (parent != null) {
			parent.getRelations().removeIf(r -> r.getTargetAsset() == child);
		}
	}

	/**
	 * @return the file assets of the title's asset tree
	 */
	public List<File> getAllFiles() {
		List<File> files = new ArrayList<File>();
		for (Asset a : getAllAssets(true)) {
			if (a instanceof File) {
				files.add((File) a);
			}
		}
		return files;
	}

	/**
	 * Gives a file of the title's asset tree the lookup key (its custom field LookupKey), by which
	 * the title's file services find it; a file outside the tree is refused.
	 */
	public void updateFileLookupKey(File file, String lookupKey) {
		if (!getAllFiles().contains(file)) {
			throw new IllegalArgumentException("The file is not a file of title " + id);
		}
		file.updateFieldValue(FILE_LOOKUP_KEY_XPATH, lookupKey);
	}

	/**
	 * @return the file asset with the given id, or null
	 */
	public File getFile(long fileAssetId) {
		Asset a = getAsset(fileAssetId);
		return (a instanceof File) ? (File) a : null;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Title))
			return false;
		Title other = (Title) obj;
		return id != null && id.equals(other.getId());
	}
}

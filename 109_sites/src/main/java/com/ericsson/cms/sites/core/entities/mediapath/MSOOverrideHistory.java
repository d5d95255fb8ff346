package com.ericsson.cms.sites.core.entities.mediapath;

import java.util.Date;

/**
 * Class encapsulating relationships between multiple system operators and
 * overrides that have been reverted or reapplied.
 */
public class MSOOverrideHistory {

	/**
	 * Starts null until set through setId; neither constructor assigns it.
	 */
	private Long id;

	// identifier of the site title.
	private Long siteTitleId;

	// get from MSO
	private Integer msoId;

	/**
	 * Set only by the full constructor or setFieldXPath.
	 */
	private String fieldXPath;

	// the value the override searched for.
	private String searchValue;

	// the new value on the field that override has been applied on.
	private String replacementValue;

	// the timestamp that override has been applied on.
	private Date timeApplied;

	// the version of the content that new override has been applied on.
	private String distributedVersion;

	/**
	 * Kept beside msoId and not derived from it, so the two can disagree.
	 */
	private String msoName;

	/**
	 * Left out of toString, unlike the other fields.
	 */
	private String actionName;
	
	/** Create an instance of this class. */
	public MSOOverrideHistory() {

	}

	/**
	 * Create an instance of this class.
	 * 
	 * @param siteTitleId
	 *            Site title identifier.
	 * 
	 * @param msoId
	 *            Media system operator identifier.
	 * 
	 * @param fieldXPath
	 *            fieldXPath need to be applied to.
	 * 
	 * @param searchValue
	 *            the value the override searched for.
	 * 
	 * @param replacementValue
	 *            the new value on the field.
	 * 
	 * @param timeApplied
	 *            the time the override has been applied.
	 * 
	 * @param distributedVersion
	 *            the version of the content.
	 * 
	 * @param msoName
	 *            Media system operator name.
	 * 
	 * @param actionName
	 *            name of the action.
	 */
	public MSOOverrideHistory(Long siteTitleId, Integer msoId,
			String fieldXPath, String searchValue, String replacementValue, Date timeApplied,
			String distributedVersion, String msoName, String actionName) {
		// The constructor sets every field but id.
		super();
		this.siteTitleId = siteTitleId;
		this.msoId = msoId;
		this.fieldXPath = fieldXPath;
		this.searchValue = searchValue;
		this.replacementValue = replacementValue;
		this.timeApplied=timeApplied;
		this.distributedVersion = distributedVersion;
		this.msoName = msoName;
		this.actionName = actionName;
	}

	/** Getter of the id property.
	 * 
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Setter of the id property.
	 * 
	 * @param id
	 *            New value of the property.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/** Getter of the siteTitleId property.
	 * 
	 * @return the siteTitleId
	 */
	public Long getSiteTitleId() {
		return siteTitleId;
	}

	/**
	 * Setter of the siteTitleId property.
	 * 
	 * @param siteTitleId
	 *            New value of the property.
	 */
	public void setSiteTitleId(Long siteTitleId) {
		this.siteTitleId = siteTitleId;
	}

	/** Getter of the msoId.
	 * 
	 * @return the msoId
	 */
	public Integer getMsoId() {
		return msoId;
	}

	/**
	 * Setter of the property.
	 * 
	 * @param msoId
	 *            New Value of the property.
	 */
	public void setMsoId(Integer msoId) {
		this.msoId = msoId;
	}

	/** Getter of the fieldXPath property.
	 * 
	 * @return the fieldXPath
	 */
	public String getFieldXPath() {
		return fieldXPath;
	}

	/**
	 * Setter of the property.
	 * 
	 * @param fieldXPath
	 *            New Value of the fieldXPath.
	 */
	public void setFieldXPath(String fieldXPath) {
		this.fieldXPath = fieldXPath;
	}

	/** Getter of the searchValue property.
	 * 
	 * @return the searchValue
	 */
	public String getSearchValue() {
		return searchValue;
	}

	/**
	 * Setter of the searchValue property.
	 * 
	 * @param searchValue
	 *            New value of the property.
	 */
	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}

	/** Getter of the replacementValue property.
	 * 
	 * @return the replacementValue
	 */
	public String getReplacementValue() {
		return replacementValue;
	}

	/** Setter of the replacementValue property.
	 * 
	 * @param replacementValue
	 *            New value of this property.
	 */
	public void setReplacementValue(String replacementValue) {
		this.replacementValue = replacementValue;
	}
	
	/** Getter of the timeApplied property.
	 * 
	 * @return the timeApplied
	 */
	public Date getTimeApplied() {
        return timeApplied;
    }

    /** Setter of the timeApplied property.
     * 
     * @param timeApplied
     *            New value of this property.
     */
    public void setTimeApplied(Date timeApplied) {
        this.timeApplied = timeApplied;
    }

    /** Getter of the distributedVersion property.
	 * 
	 * @return the distributedVersion
	 */
	public String getDistributedVersion() {
		return distributedVersion;
	}

	/**
	 * Setter of the distributedVersion.
	 * 
	 * @param distributedVersion
	 *            New value of the property.
	 */
	public void setDistributedVersion(String distributedVersion) {
		this.distributedVersion = distributedVersion;
	}

	/** Getter of the msoName property.
	 * 
	 * @return the msoName
	 */
	public String getMsoName() {
		return msoName;
	}

	/** Setter of the msoName property.
	 * 
	 * @param msoName
	 *            New value of this property.
	 */
	public void setMsoName(String msoName) {
		this.msoName = msoName;
	}

	/** Override toString Method.
	 * 
	 * @return String representation on this class.
	 * */
	@Override
	public String toString() {
		// Null fields print as "null"; actionName is not included.
		return "MSOOverrideHistory [id=" + id + ", siteTitleId=" + siteTitleId
				+ ", msoId=" + msoId + ", fieldXPath=" + fieldXPath
				+ ", searchValue=" + searchValue + ", replacementValue="
				+ replacementValue + ", timeApplied=" + timeApplied
				+ ", distributedVersion=" + distributedVersion 
				+ ", msoName=" + msoName + "]";
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
}

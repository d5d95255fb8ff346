package com.ericsson.cms.sites.core.entities.mediapath;

import java.util.List;

/**
 * Class encapsulating all the details in the GET MSO overrides response.
 */
public class MSOOverridesResponse {

	/** The number of MSO override records that meet the request criteria. */
	int count;

	/** The MSO overrides records within the window of the request. */
	List<MSOOverride> msoOverrides;

	/**
	 * Getter for the property count.
	 * 
	 * @return the number of MSO override records.
	 */
	public int getCount() {
		// Counts every matching record, so it can exceed the size of the list returned.
		return count;
	}

	/**
	 * Setter for the property count.
	 * 
	 * @param count
	 *            the number of MSO override records.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Getter for the property msoOverrides.
	 * 
	 * @return the MSO override records list.
	 */
	public List<MSOOverride> getMSOOverrides() {
		// May be null when never set; the list itself is returned, not a copy.
		return msoOverrides;
	}

	/**
	 * Setter for the property msoOverrides.
	 * 
	 * @param MSOOverrides
	 *            the MSO override records list.
	 */
	public void setMSOOverrides(List<MSOOverride> MSOOverrides) {
		this.msoOverrides = MSOOverrides;
	}
}

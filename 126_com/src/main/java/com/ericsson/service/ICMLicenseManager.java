package com.ericsson.service;

import com.ericsson.ejb.License;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ICMLicenseManager extends ICMLicenseProxyService {

	public abstract void persist(License license);

	public abstract void remove(License license);

	public abstract License merge(License license);

	public abstract License findById(Long id);

	public abstract List<License> findByName(String name);

	public abstract List<License> getAllLicenses();

	public abstract void addAssets(long idLicense,
			List<Long> lstAssetExternalIds);

	/**
	 * Returns a license with the associations needed for ingest loaded, for use after the
	 * persistence context has closed.
	 */
	public abstract License getFullLicenseForIngest(Long idLicense);

	public abstract License getFullLicenseForIngestByExternalId(
			String actualLicenseExternalId);

	public abstract List<License> findByDealId(Long dealId);

	public abstract License getFullLicense(Long id);

	/**
	 * Get licenses sorted by the field supplied and direction
	 *
	 * @param first
	 *            - First row to get
	 * @param pageSize
	 *            - Number of rows to get
	 * @param sortField
	 *            - Field to sort by
	 * @param ascending
	 *            - Is the sort ascending
	 * @return List of Licenses
	 */
	public abstract List<License> getLicenses(int first, int pageSize,
			String sortField, boolean ascending);

	/**
	 * Returns number of objects in the database.
	 */
	public abstract int count();

	/**
	 * Filtered paging by start date, year and free text; isPricingOnly narrows the result to
	 * pricing licenses.
	 */
	public abstract List<License> getLicenses(int firstResult,
			int maxResults, Date startDate, Long year,
			String globalFilter, Boolean isPricingOnly)
			throws Exception;

	/**
	 * Loads a license with what XML export needs.
	 */
	License getFullLicenseForXml(Long id);

}

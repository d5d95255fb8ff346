package com.sysavio.cms.rules.service.category;

import com.sysavio.marvin.udt.TrePackage;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IPackageManager 
{
	/**
	 * Returns a list of available {@link TrePackage}s
	 * @return A list containing all available packages.
	 */
	public List<TrePackage> getPackages();
	
	/**
	 * Persist or update a {@link TrePackage}
	 * @param tpackage A {@link TrePackage} that needs to be created or updated
	 */
	public void updatePackage(TrePackage tpackage);
	
	public TrePackage getPackageById(int packId);

    /**
     * Returns the first package whose name matches; throws PackageRetrievalException when
     * retrieval fails.
     */
    TrePackage getPackageByNameFirstMatching(String packageName) throws PackageRetrievalException;

	/**
	 * Latest update time recorded for the named package.
	 */
	public Date getLastUpdateTime(final String packageName);

	public Date getMaxUpdateTimeOfAll();
}

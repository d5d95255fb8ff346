package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;

import java.util.Collection;
import java.util.Map;

/**
 * Interface definition for a site exporter. Export plugins should 
 * implement this interface.
 */
@Deprecated
public interface ISiteExporter {

	/**
	 * Sets parameter map for exporting
	 * 
	 * @param params parameter set
	 */
	public void setParams (Map <String, String> params);
	
	/**
	 * Called from Site Export plugin to export site titles to a file in
	 * a file system specified in a filename parameter
	 * 
	 * @param site
	 * @param titles
	 * @param filename
	 */
	public void exportTitles(DistributionSite site, Collection <DistributionSiteTitle> titles, String filename);
}

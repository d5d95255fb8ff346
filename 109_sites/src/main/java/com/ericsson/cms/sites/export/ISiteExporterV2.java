package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Interface definition for a site exporter. Export plugins should 
 * implement this interface.
 */
public interface ISiteExporterV2 {

	/**
	 * Sets parameter map for exporting
	 * 
	 * @param params parameter set
	 */
	public void setParams (Map <String, String> params);
	
	/**
	 * Called from Site Export before writing the titles to a {@link BufferedOutputStream}.
	 * 
	 * @param stream
	 * @throws IOException 
	 */
	public void writeHeader(BufferedOutputStream stream) throws IOException;
	
    /**
     * Called from Site Export to write the provided {@link DistributionSiteTitle} to a {@link BufferedOutputStream}.
     * 
     * @param title
     * @param stream
     * @throws IOException 
     */
	public void writeTitle(DistributionSiteTitle title, BufferedOutputStream stream) throws IOException ;
	
    /**
     * Called from Site Export after writing the titles to a {@link BufferedOutputStream}.
     * 
     * @param stream
     * @throws IOException 
     */
	public void writeFooter(BufferedOutputStream stream) throws IOException ;

    /**
     * Called from Site Export to provide the DistributionSite that is being exported 
     * 
     * @param site
     */
    public void setSite(DistributionSite site);
}

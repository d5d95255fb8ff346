package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.entities.DistributionStatus;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * Contract for site export actions
 */
@Local
public interface ISiteExportManager {
    /**
     * Management object name under which this manager is registered.
     */
    public static final String OBJECT_NAME = "Sites:service=com.ericsson.cms.sites.export.ISiteExportManager";

    /**
     * Retrieves all plugins registered with export module
     * @return the registered plugins
     */
    public Set<ExportPlugin> getAllPlugins();

    /**
     * Exports all filtered titles to text from the given site
     * 
     * @param siteId
     * @param filter
     * @return the exported text
     * @throws SiteExportException
     */
    public String exportTitles(int siteId, List<DistributionStatus> filter) throws SiteExportException;

    /**
     * Exports all filtered titles to given file location from site
     * 
     * @param siteId
     * @param filter
     * @param filename
     * @throws SiteExportException
     */
    public void exportTitles(int siteId, List<DistributionStatus> filter, String filename) throws SiteExportException;

}

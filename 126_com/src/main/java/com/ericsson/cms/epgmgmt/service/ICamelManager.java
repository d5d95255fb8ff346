/*
 * Local business interface of CamelManager. It covers creating and removing routes for providers
 * and publishers, the stored-procedure steps that Camel ejb endpoints call back, and access to the
 * shared CamelContext.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.exception.ExportToStagingException;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.exception.IngestException;
import com.ericsson.cms.epgmgmt.exception.MergeException;

import javax.ejb.Local;

import org.apache.camel.CamelContext;

@Local
public interface ICamelManager {
    
    boolean isCamelRunning();

    void createProviderRoute(Provider p);

    void removeProviderRoute(Provider p);
    
    void createPublisherRoute(Publisher p);

    void removePublisherRoute(Publisher p);

    /**
     * The routes invoke these through ejb: URIs on cms/CamelManager/local, and each failure
     * surfaces as the declared exception.
     */
    void executeLoad() throws IngestException;

    void executeMerge() throws MergeException;

    void executeExportToStaging() throws ExportToStagingException;
    
    void executeExportToXML() throws ExportToXMLException;
    
    CamelContext getCamelContext();
    
    void setCamelContext(CamelContext camelContext);

}

package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.exception.ExportToStagingException;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.exception.IngestException;
import com.ericsson.cms.epgmgmt.exception.MergeException;

import java.util.Map;

import javax.ejb.Local;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;

/**
 * Local EJB view that controls the Camel routes for providers and publishers and runs the workflow
 * stages.
 */
@Local
public interface ICamelManager {

    public boolean isCamelRunning();

    /**
     * Creates route
     * 
     * @param provider
     */
    public void createProviderRoute(Provider provider);

    /**
     * Removes route
     * 
     * @param provider
     */
    public void removeProviderRoute(Provider provider);

    /**
     * Creates route
     * 
     * @param publisher
     */
    public void createPublisherRoute(Publisher publisher);

    /**
     * Removes route
     * 
     * @param publisher
     */
    public void removePublisherRoute(Publisher publisher);

    /**
     * Executes ingest workflow for provided exchange
     * 
     * @param exchange
     * @throws IngestException
     */
    public void executeLoad(Exchange exchange) throws IngestException;

    /**
     * Executes merge workflow for provided exchange
     * 
     * @param exchange
     * @throws MergeException
     */
    public void executeMerge(Exchange exchange) throws MergeException;
    
    /**
     * Executes Export to Staging for provided exchange
     * 
     * @param exchange
     * @throws ExportToStagingException
     */
    public void executeExportToStaging(Exchange exchange) throws ExportToStagingException;

    /**
     * Executes Export to XML for provided exchange
     * 
     * @param exchange
     * @throws ExportToXMLException
     */
    public void executeExportToXML(Exchange exchange) throws ExportToXMLException;

    /**
     * Provides a detail route statistics for each route in Camel Context
     */
    public String getCamelStatistics();
    
    /**
     * Get Reference to Camel Context
     */
    public CamelContext getCamelContext();
    
    /**
     * Replaces the context that the route and statistics methods work against.
     */
    public void setCamelContext(CamelContext camelContext);

    public Map<String, String> getConfigProperties(String name);

    /**
     * Looks up a route by its Camel route id, while the provider and publisher variants take the
     * entity.
     */
    public boolean isRouteRunning(String routeId);

    public boolean isPublisherRouteRunning(Publisher publisher);

    public boolean isProviderRouteRunning(Provider provider);

}

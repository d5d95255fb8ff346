/*
 * Runs indexing and search operations against ElasticSearch by wrapping each request in a command
 * object and handing it to one shared connection created in start(). If start() cannot connect,
 * the connection stays null and every operation that checks it throws TitleSearchException.
 * Operations that change the index run their command through runCommandHA and, on failure, queue
 * the title ID in the mdm_elastic_search_failed_titles table through the current Hibernate
 * session; clearSuccessfulTitleId removes those queue rows. Search operations run through
 * runCommandOnce and rethrow the command's exception on failure. Tracking-site bulk changes each
 * run on a new thread and report failures only to the log.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.cmd.AdvancedSearchCommand;
import com.ericsson.cms.search.cmd.AssociateTrackingSiteTitlesCommand;
import com.ericsson.cms.search.cmd.ClusterWideSearchCountCommand;
import com.ericsson.cms.search.cmd.DeleteSeasonsCommand;
import com.ericsson.cms.search.cmd.DeleteTitleCommand;
import com.ericsson.cms.search.cmd.DeleteTrackingSiteTitleCommand;
import com.ericsson.cms.search.cmd.DeleteTrackingSiteTitlesCommand;
import com.ericsson.cms.search.cmd.DissociateTrackingSiteTitlesCommand;
import com.ericsson.cms.search.cmd.MultiFieldSearchCommand;
import com.ericsson.cms.search.cmd.QuickSearchCommand;
import com.ericsson.cms.search.cmd.SaveSeasonCommand;
import com.ericsson.cms.search.cmd.SaveTitleCommand;
import com.ericsson.cms.search.cmd.TitleCountCommand;
import com.ericsson.cms.search.cmd.TotalDurationCommand;
import com.ericsson.cms.search.cmd.UpdateMasterTitleStatusCommand;
import com.ericsson.cms.search.cmd.UpdateSiteStatusCommand;
import com.ericsson.cms.search.cmd.UpdateSiteStatusesCommand;
import com.ericsson.cms.search.exception.TitleSearchException;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.util.CollectionUtils;

/**
 * Provides methods for accessing (i.e., updating and querying) the ElasticSearch metadata store
 *
 */
public class ElasticSearchService implements IElasticSearchService {
    
    /**
     * Properties file handed to the ElasticSearchConnection constructor in start().
     */
    private static final String CONFIG_FILE = "/opt/sysavio/cms/conf/contentMgmt/ElasticSearch.properties";
    private static Logger logger = Logger.getLogger(ElasticSearchService.class);    
    /**
     * Looked up from the service registry when the instance is created; only fileSearch uses it,
     * to turn a provider ID into a partner ID.
     */
    private IPartnerManagement partnerManager = (IPartnerManagement)ServiceRegistry.getDefault().lookup( IPartnerManagement.class );
    /**
     * Null before start() and after a failed start; validateElasticSearchConnection guards every
     * use that goes through it.
     */
    private ElasticSearchConnection esConnection;
    /**
     * Passed unchanged to each SaveTitleCommand; it stays false unless the setter is called, and
     * only saves made after the call see the new value.
     */
    private boolean cacheAssetsRequiringFiles = false;

    /**
     * Returns the name of the service
     */
    @Override
    public String getServiceName() {
        return "ElasticSearchService";
    }

    /**
     * Starts the service
     */
    @Override
    public void start() {
        logger.info("Starting ElasticSearch service...");
        try 
        {
            // A failure here is logged, not rethrown, so the service still reports itself started;
            // later calls then fail in validateElasticSearchConnection.
            esConnection = new ElasticSearchConnection(CONFIG_FILE);
        } 
        catch(Exception ex) 
        {
            logger.error("Could not connect to ElasticSearch.", ex);
        }
        logger.info("Started ElasticSearch service.");
    }

    /**
     * @param cacheAssetsRequiringFiles
     */
    public void setCacheAssetsRequiringFiles(boolean cacheAssetsRequiringFiles)
    {
        this.cacheAssetsRequiringFiles = cacheAssetsRequiringFiles;
    }

    /**
     * Stops the service
     */
    @Override
    public void stop() {
        logger.info("Stopping ElasticSearch service...");
        // The connection is not set when start() could not connect
        if (esConnection != null) {
            esConnection.close();
        }
        logger.info("Stopped ElasticSearch service.");
    }

    /**
     * @see com.ericsson.cms.search.IElasticSearchService#saveTitle(Title)
     */
    @Override
    public boolean saveTitle(Title title) throws Exception {
        // Validate the connection
        validateElasticSearchConnection();

        // A null title, a null ID and an inactive title all return false without being queued for
        // re-sync.
        if (title == null || title.getId()== null) 
        {
            logger.error("Title is null or Title ID is null");
            return false;
        }
        
        if( title.getIsActive() == false )
        {
            logger.warn("Title ID : "+ title.getId() + " is already deleted");
            return false;
        }

        // The index type derived from the title is passed to the save command and is also the type
        // stored if any step fails.
        ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);
        logger.info("Saving " + titleType + " title " + title.getId());
        
        SaveTitleCommand command = new SaveTitleCommand(titleType, title, cacheAssetsRequiringFiles);
        // The title document is written first; the season steps only run if that write succeeded.
        if(!esConnection.runCommandHA(command))
        {
            // Save the title ID in the database so we can try to re-sync it later
            // when the connection is restored.
            saveFailedTitleId(titleType, title.getId());
            return false;
        }
        
        // When dealing with series titles
        if( titleType == ElasticSearchIndexType.SERIES ) 
        {
            // First delete the seasons
            DeleteSeasonsCommand deleteCommand = new DeleteSeasonsCommand(title.getId());
            if( !esConnection.runCommandHA(deleteCommand) ) 
            {
                saveFailedTitleId(titleType, title.getId());
                return false;
            }
                
            // Then index each child season
            List<Asset> seasons = title.getAssets("SEASON");
            for( Asset season : seasons ) 
            {
                SaveSeasonCommand saveSeasonCommand = new SaveSeasonCommand(title, season);
                if( !esConnection.runCommandHA(saveSeasonCommand) ) 
                {
                    saveFailedTitleId(titleType, title.getId());
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * @see com.ericsson.cms.search.IElasticSearchService#deleteTitle(com.sysavio.watchpoint.pmm.entities.Title)
     */
    @Override
    public boolean deleteTitle(Title title) throws Exception {
        // A null title returns false without checking the connection; the typed overload below
        // does the actual work.
        if( title == null )
            return false;
        
        if( title.getId() == null ) 
        {
            logger.error("Title ID is null");
            return false;
        }
        
        ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);
        return this.deleteTitle(titleType, title.getId());
    }
    
    @Override
    public boolean deleteTitle(ElasticSearchIndexType titleType, Long titleId) throws Exception {
        
        // Validate the connection
        validateElasticSearchConnection();

        logger.info("Deleting " + titleType + " title " + titleId);

        // Failure handling matches saveTitle: queue the ID and return false, and for a series the
        // season delete only runs after the title delete succeeded.
        DeleteTitleCommand command = new DeleteTitleCommand(titleType, titleId);
        if (!esConnection.runCommandHA(command)) {
            saveFailedTitleId(titleType, titleId);
            return false;
        }
            
        // When dealing with series titles
        if( titleType==ElasticSearchIndexType.SERIES )
        {
            // First delete the seasons
            DeleteSeasonsCommand deleteCommand = new DeleteSeasonsCommand(titleId);
            if( !esConnection.runCommandHA(deleteCommand) ) 
            {
                saveFailedTitleId(titleType, titleId );
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * @see com.ericsson.cms.search.IElasticSearchService#saveFailedTitleId(ElasticSearchIndexType, long)
     */
    @Override
    public void saveFailedTitleId(ElasticSearchIndexType titleType, long titleId)
    {
        // The queue keeps one row per title ID: if a row already exists, nothing is inserted, even
        // when the type differs. The type is stored as the enum ordinal, so reordering the
        // ElasticSearchIndexType constants changes what stored rows mean. Runs in whatever
        // Hibernate session is current for the caller.
        logger.warn("Saving title ID " + titleId + " for later reindexing.");
        Session session = HibernateContext.getContext().getCurrentSession();
        
        // Only insert the title ID if it doesn't exist in the database yet
        String sql = "select 1 from mdm_elastic_search_failed_titles where title_id=" + titleId;
        SQLQuery query = session.createSQLQuery(sql);
        // The insert happens only when the select returns no rows, which is what keeps duplicates
        // out.
        if( CollectionUtils.isEmpty(query.list())) 
        {
            // Example: a SERIES title 42 that fails to save is stored as the ordinal of SERIES
            // together with 42.
            sql = String.format("insert into mdm_elastic_search_failed_titles (title_type, title_id) values (%d , %d) ", titleType.ordinal(), titleId);
            query = session.createSQLQuery(sql);
            query.executeUpdate();
        }
    }
    
    /**
     * @see com.ericsson.cms.search.IElasticSearchService#clearSuccessfulTitleId(long)
     */
    @Override
    public void clearSuccessfulTitleId(long titleId)
    {
        logger.info("Clearing any queued record for saving title ID " + titleId + " after successful syncing with ElasticSearch.");
        Session session = HibernateContext.getContext().getCurrentSession();
        
        // Delete any previously queued records for the title
        SQLQuery query = session.createSQLQuery("DELETE \n" + 
                                                "  FROM mdm_elastic_search_failed_titles where title_id = " + titleId + ";");
        int recordCount = query.executeUpdate();
        logger.info("\tNumber of records deleted from queue: " + recordCount);
    }

    /**
     * @see com.ericsson.cms.search.IElasticSearchService#quickSearch(java.lang.String, com.ericsson.cms.search.SearchParameters)
     */
    @Override
    public TitleSearchResult quickSearch(String searchString, SearchParameters params) throws Exception {
        // Validate the connection
        validateElasticSearchConnection();
        
        QuickSearchCommand command = new QuickSearchCommand(searchString, params);
        // A false result means the command holds the exception, which is thrown unchanged to the
        // caller.
        if( esConnection.runCommandOnce(command) ) 
        {
            return command.getSearchResult();
        } 
        else 
        {
            // re-throw the exception so the client can handle it properly
            throw command.getException();
        }
    }
    
    /**
     * @see com.ericsson.cms.search.IElasticSearchService#quickSearchWithAdditionalFilters(java.lang.String, com.ericsson.cms.search.SearchParameters, com.ericsson.cms.criteria.ExpNode)
     */
    @Override
    public TitleSearchResult quickSearchWithAdditionalFilters(String searchString, SearchParameters params, ExpNode rootNode) throws Exception {
        // Validate the connection
        validateElasticSearchConnection();
        
        // Same flow as quickSearch, except that the command also receives the criteria tree.
        QuickSearchCommand command = new QuickSearchCommand(searchString, params, rootNode);
        if( esConnection.runCommandOnce(command) ) 
        {
            return command.getSearchResult();
        }
        else
        {
            // re-throw the exception so the client can handle it properly
            throw command.getException();
        }
    }

    /**
     * @see com.ericsson.cms.search.IElasticSearchService#advancedSearch(com.ericsson.cms.criteria.ExpNode, com.ericsson.cms.search.SearchParameters)
     */
    @Override
    public TitleSearchResult advancedSearch(ExpNode rootNode, SearchParameters params) throws Exception{
        // Validate the connection
        validateElasticSearchConnection();
        
        AdvancedSearchCommand command = new AdvancedSearchCommand(rootNode, params);
        if( esConnection.runCommandOnce(command) ) 
        {
            return command.getSearchResult();
        }
        else
        {
            // re-throw the exception so the client can handle the exception
            throw command.getException();
        }
    }
    /**
     * @see com.ericsson.cms.search.IElasticSearchService#getClusterWideSearchCount(java.util.Set, java.lang.String)
     */
    @Override
    public long getClusterWideSearchCount(Set<String> fields, String value) throws Exception{
        // Validate the connection
        validateElasticSearchConnection();
        
        ClusterWideSearchCountCommand command = new ClusterWideSearchCountCommand(fields, value);
        if( esConnection.runCommandOnce(command) ) 
        {
            // Only the count is taken from the command's search result.
            return command.getSearchResult().getCount();
        }
        else
        {
            // re-throw the exception so the client can handle the exception
            throw command.getException();
        }
    }
    /**
     * @see com.ericsson.cms.search.IElasticSearchService#countSiteById(com.ericsson.cms.criteria.ExpNode, com.ericsson.cms.search.SearchParameters)
     */
    @Override
    public Map<Long, Long> countSiteById(ExpNode rootNode, SearchParameters params) throws Exception{
        // Validate the connection
        validateElasticSearchConnection();
        
        // Aggregates on distributionSiteId; CountByTermSearchCommand lives in this same package.
        CountByTermSearchCommand command = new CountByTermSearchCommand("distributionSiteId", rootNode, params);
        if( esConnection.runCommandOnce(command) ) 
        {
            Map<Long, Long> countBySite = new LinkedHashMap<Long, Long>();
            // Aggregation keys come back as strings and are parsed, e.g. "12" with 5 becomes 12L
            // with 5L; a non-numeric key throws NumberFormatException. The LinkedHashMap keeps the
            // order in which the command returns the entries.
            for(Map.Entry<String,Long> entry : command.getAggregationSearchResults().entrySet()) 
            {
                countBySite.put(Long.valueOf(entry.getKey()), entry.getValue());
            }

            return countBySite;
        }
        else
        {
            throw command.getException();
        }
    }
    
    /**
     * @see com.ericsson.cms.search.IElasticSearchService#advancedSearchIds(com.ericsson.cms.criteria.ExpNode, com.ericsson.cms.search.SearchParameters)
     */
    @Override
    public List<Long> advancedSearchIds(ExpNode rootNode, SearchParameters params) throws Exception{
        // Validate the connection
        validateElasticSearchConnection();
        
        AdvancedSearchCommand command = new AdvancedSearchCommand(rootNode, params);
        // Must be set before the command runs, so the command collects IDs for getSearchResultIds.
        command.setFetchIdsOnly(true);
        if( esConnection.runCommandOnce(command) ) 
        {
            return command.getSearchResultIds();
        }
        else
        {
            throw command.getException();
        }
    }
    
    @Override
    public void updateMasterTitleDistributionStatus(long titleId, String status) throws Exception
    {
        // Validate the connection
        validateElasticSearchConnection();
        
        UpdateMasterTitleStatusCommand cmd = new UpdateMasterTitleStatusCommand(titleId, status);
        // A failure is not reported to the caller; the title is only queued as MASTER for re-sync.
        if(!esConnection.runCommandHA(cmd))
        {
            // Save the failed title ID to be re-index later when the connection is restored.
            saveFailedTitleId(ElasticSearchIndexType.MASTER, titleId );
        }
    }
    
    /**
     * @see com.ericsson.cms.search.IElasticSearchService#updateSiteTitleStatus(long, UpdateSiteStatusInfo)
     */
    @Override
    public void updateSiteTitleStatus(long titleId, UpdateSiteStatusInfo siteInfo) throws Exception {
        // siteInfo is read for this log line before the connection check, so a null siteInfo
        // throws NullPointerException instead of TitleSearchException.
        logger.info("Updating " + siteInfo.siteType + " site title status: titleId =  " + titleId + ", siteId = " + siteInfo.siteId + ", status = " + siteInfo.status);

        // Validate the connection
        validateElasticSearchConnection();
        
        UpdateSiteStatusCommand command = new UpdateSiteStatusCommand(titleId, siteInfo);
        // A failure is queued under SITE whatever siteInfo.siteType holds, and nothing is returned
        // to the caller.
        if(!esConnection.runCommandHA(command))
        {
            // Save the failed title ID to be re-index later when the connection is restored.
            saveFailedTitleId(ElasticSearchIndexType.SITE, titleId );
        }
    }
    
    /**
     * @see com.ericsson.cms.search.IElasticSearchService#updateSiteTitleStatuses(long)
     */
    @Override
    public void updateSiteTitleStatuses(long titleId) throws Exception
    {
        // Delegates with a null status collection; what null means is decided by
        // UpdateSiteStatusesCommand.
        this.updateSiteTitleStatuses(titleId, null);
    }

    @Override
    public void updateSiteTitleStatuses(long titleId, SiteStatusCollection statuses) throws Exception {
        logger.info("Updating site title statuses: titleId =  " + titleId );
        
        // Validate the connection
        validateElasticSearchConnection();
        
        UpdateSiteStatusesCommand command = new UpdateSiteStatusesCommand(titleId, statuses);
        if(!esConnection.runCommandHA(command))
        {
            // Save the failed title ID to be re-index later when the connection is restored.
            saveFailedTitleId(ElasticSearchIndexType.SITE, titleId );
        }
    }

    /**
     * @see com.ericsson.cms.search.IElasticSearchService#deleteTrackingSiteTitle(long, int)
     */
    @Override
    public void deleteTrackingSiteTitle(long titleId, int trackingSiteId) throws Exception {
        logger.info("Deleting tracking site title: titleId = " + titleId + ", trackingSiteId = " + trackingSiteId );
        
        // Validate the connection
        validateElasticSearchConnection();
        
        DeleteTrackingSiteTitleCommand command = new DeleteTrackingSiteTitleCommand(titleId, trackingSiteId);
        // A failure queues the title under SITE and is not reported to the caller.
        if(!esConnection.runCommandHA(command))
        {
            // Save the failed title ID to be re-index later when the connection is restored.
            saveFailedTitleId(ElasticSearchIndexType.SITE, titleId );
        }
    }
    
    /**
     * @see com.ericsson.cms.search.IElasticSearchService#deleteTrackingSiteTitles(int, int)
     */
    @Override
    public void deleteTrackingSiteTitles(int trackingSiteId, int distributionSiteId) throws Exception {
        logger.info("Deleting tracking site " + trackingSiteId + " with distribution site " + distributionSiteId);
        
        // Validate the connection
        validateElasticSearchConnection();
        
        // Only the connection check runs on the caller's thread. The command runs later on its own
        // thread, so this method returns before the work is done, its outcome only reaches the
        // log, and nothing is queued for re-sync.
        DeleteTrackingSiteTitlesCommand command = new DeleteTrackingSiteTitlesCommand(trackingSiteId, distributionSiteId);

        // Run the command in a separate thread
        Thread t = new Thread( new ElaticSearchProcessor(command) );
        t.start();
    }

    /**
     * @see com.ericsson.cms.search.IElasticSearchService#associateTrackingSiteTitles(int, int, java.util.Date)
     */
    @Override
    public void associateTrackingSiteTitles(int trackingSiteId, int distributionSiteId, Date statusUpdatedTime) throws Exception {
        logger.info("Associating tracking site " + trackingSiteId + " with distribution site " + distributionSiteId);
        
        // Validate the connection
        validateElasticSearchConnection();
        
        // Same threading as deleteTrackingSiteTitles: the method returns at once and the outcome
        // is only logged.
        AssociateTrackingSiteTitlesCommand command = new AssociateTrackingSiteTitlesCommand(trackingSiteId, distributionSiteId, statusUpdatedTime);
        
        // Run the command in a separate thread
        Thread t = new Thread( new ElaticSearchProcessor(command) );
        t.start();
    }

    /**
     * @see com.ericsson.cms.search.IElasticSearchService#dissociateTrackingSiteTitles(int, int)
     */
    @Override
    public void dissociateTrackingSiteTitles(int trackingSiteId, int distributionSiteId) throws Exception {
        logger.info("Dissociating tracking site " + trackingSiteId + " from distribution site " + distributionSiteId);
        
        // Validate the connection
        validateElasticSearchConnection();
        
        // Same threading as deleteTrackingSiteTitles: the method returns at once and the outcome
        // is only logged.
        DissociateTrackingSiteTitlesCommand command = new DissociateTrackingSiteTitlesCommand(trackingSiteId, distributionSiteId);
        
        // Run the command in a separate thread
        Thread t = new Thread( new ElaticSearchProcessor(command) );
        t.start();
    }
    
    /**
     * @see com.ericsson.cms.search.IElasticSearchService#getTitleCount(com.ericsson.cms.criteria.ExpNode, com.ericsson.cms.search.SearchParameters)
     */
    @Override
    public long getTitleCount(ExpNode rootNode, SearchParameters params) throws Exception
    {
        // Validate the connection
        validateElasticSearchConnection();

        TitleCountCommand command = new TitleCountCommand(rootNode, params);
        // A false result rethrows the exception held by the command.
        if( esConnection.runCommandOnce(command) ) 
        {
            return command.getTitleCount();
        }
        else
        {
            // re-throw the exception so the client can handle the exception
            throw command.getException();
        }
    }

    /*
     * IMPLEMENTATION METHODS
     */
    
    private void validateElasticSearchConnection() throws TitleSearchException {
        // Validate the connection
        if( esConnection==null )
        {
            // A checked TitleSearchException gives callers one error type for a service whose
            // start() failed.
            String msg = "ElasticSearch client is not initialized.";
            logger.error(msg );
            throw new TitleSearchException(msg);
        }
    }
    
    /**
     * Implements running commands in a separate thread
     *
     */
    private class ElaticSearchProcessor implements Runnable {

        /**
         * The command to run, fixed at construction. As an inner class, run() reads the outer
         * esConnection when the thread runs, not when the processor is created.
         */
        private ElasticSearchConnection.Command cmd;
        
        /**
         * Saves the command to be run in a separate thread
         * @param cmd
         */
        public ElaticSearchProcessor( ElasticSearchConnection.Command cmd)
        {
            this.cmd = cmd;
        }
        
        @Override
        public void run() {
            try
            {
                // A false result and a thrown exception are both logged with the command class
                // name; the thread then ends with no retry and no queue entry.
                if( !esConnection.runCommandOnce(cmd) )
                {
                    logger.error("ElasticSearch command " + cmd.getClass().getSimpleName() + " failed.");
                }
            }
            catch( Exception ex )
            {
                logger.error("ElasticSearch command " + cmd.getClass().getSimpleName() + " failed.", ex);
            }
        }
    }

    @Override
    public double getTotalDuration(String providerId, Date startDate, Date endDate) throws Exception
    {
        // Validate the connection
        validateElasticSearchConnection();
        
        TotalDurationCommand command = new TotalDurationCommand( providerId, startDate, endDate );
        
        // A false result rethrows the exception held by the command.
        if( esConnection.runCommandOnce(command) ) 
        {
            return command.getTotalDuration();
        }
        else
        {
            // re-throw the exception so the client can handle the exception
            throw command.getException();
        }
    }
    
    @Override
    public FileSearchResult fileSearch(String fileName, String providerId) throws Exception
    {
        
        // This empty result is what the caller gets when the partner cannot be resolved.
        FileSearchResult ret = new FileSearchResult();
        
        //Get partner Id using provider id.
        long partnerId;
        // Only PMMException from the partner lookup is caught; errors from the search itself
        // propagate to the caller.
        try
        {
            partnerId = getPartnerIdFromProviderId(providerId);
        }
        catch ( PMMException e )
        {
            logger.error( e.getMessage() , e );
            return ret;
        }

        //Create Search parameters
        File file = new File( fileName );
        // Only the last path element is searched, e.g. "/in/a/movie.mxf" becomes "movie.mxf".
        fileName = file.getName();
        
        SearchParameters params = FileSearchHelper.createSearchParameters( );
        ExpList rootNode = FileSearchHelper.createSearchCriteria( fileName , partnerId );
        
        //Once criteria and search paramters are set, perform advanced search
        TitleSearchResult tsResult = this.advancedSearch(rootNode, params);
        
        //process search results
        ret = FileSearchHelper.processSearchResults(fileName, tsResult);
        
        return ret;
    }
    
    
    private long getPartnerIdFromProviderId(String providerId) throws PMMException
    {
        // Resolves the provider to its source partner or to itself, and uses that partner's ID in
        // the file search criteria.
        Partner partner = partnerManager.getSourceOrSelfPartner( providerId );
        return partner.getId();
    }

    // Searches titles on all fields
    @Override
    public TitleSearchResult multiFieldSearch(String searchString, SearchParameters params) throws TitleSearchException {

        // Validate the connection
        validateElasticSearchConnection();

        MultiFieldSearchCommand command = new MultiFieldSearchCommand(searchString, params);
        // A false result is wrapped rather than rethrown, because this method's signature declares
        // only TitleSearchException.
        if( esConnection.runCommandOnce(command) )
        {
            return command.getSearchResult();
        }
        else
        {
            // re-throw the exception so the client can handle the exception
            throw new TitleSearchException(command.getException());
        }
    }

}

package com.ericsson.cms.search;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Service class used to resync titles in ElasticSearch. The titles to be
 * resynchronized are read from a table in the database, and this service
 * attempts to re-save or delete them.
 */
public class ElasticSearchTitleSyncCleanupService
    implements IElasticSearchTitleSyncCleanupService, Service
{
    private static final Logger logger = Logger.getLogger(ElasticSearchTitleSyncCleanupService.class);

    private static final String SERVICE_NAME = "ElasticSearch Title Sync Cleanup Service";

    private ITitleManager titleManager = null;
    private IElasticSearchService esService = null;

    /**
     * Attempt to synchronize a batch of titles with ElasticSearch. The max size
     * of the batch is specified by the parameter.
     * 
     * @param nbr Max number of titles to be synchronized.
     * @throws Exception If reading the failed titles fails.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void syncTitles(int nbr)
        throws Exception
    {
        try
        {
            //Get a list of titles to be deleted or updated.
            Session session = HibernateContext.getContext().getCurrentSession();
            // Rows are never deleted here. A title is cleared only through esService after a save
            // or delete reports success, so a failing title is read again on later calls. With no
            // ORDER BY, the database picks which nbr rows make up the batch.
            List<Object> listData = session.createSQLQuery("select title_type, title_id from mdm_elastic_search_failed_titles").setMaxResults(nbr).list();
            // An empty batch returns without logging.
            if(listData.size() == 0)
                return;
            
            //Loop through all the titles and attempt to synchronize them with ElasticSearch.
            logger.info("Synchronizing " + listData.size() + " titles with ElasticSearch");
            for (Object data : listData)
            {
                // With two selected columns Hibernate returns each row as an Object[]. Any other
                // shape is logged and skipped.
                if (data instanceof Object[])
                {
                    Object[] data_array = (Object[]) data;
                    
                    // Skip records with missing values.
                    if ((data_array[0] == null) || (data_array[1] == null))
                    {
                        logger.warn("Looks like we have a failed search title record with a NULL value for title type. Cannot handle this type of data, so ignoring. Will need to be culled from the queue by hand.");
                        // A skipped row is never cleared by this loop, so it comes back in every
                        // batch and takes one of the nbr slots.
                        continue;
                    }
                    
                    // The columns are cast to Number because the JDBC driver decides the concrete
                    // numeric class.
                    Number title_type = (Number) data_array[0];
                    Number title_id = (Number) data_array[1];
                    
                    // title_type is an ordinal into ElasticSearchIndexType.values(), so stored
                    // values depend on the enum's declaration order. An out-of-range value throws
                    // ArrayIndexOutOfBoundsException, which ends the whole batch and is rethrown
                    // below.
                    resyncTitle(ElasticSearchIndexType.values()[title_type.intValue()], title_id.longValue());
                }
                else
                {
                    logger.error("Unexpected value received from Hibernate. Was expecting a pair of numbers but got \""
                                 + data + "\" of type " + data.getClass());
                }
            }
        }
        catch (Exception ex)
        {
            logger.error("Unexpected exception while trying to sync titles to ES",
                         ex);
            // Only failures outside resyncTitle reach this point, such as the query or the casts.
            // Per-title save and delete errors are caught in resyncTitle.
            throw ex;
        }
    }

    /**
     * Attempt to re-save the specified title.
     * 
     * @param titleType Index type of the title.
     * @param titleId Title to be saved.
     */
    private void
        resyncTitle(ElasticSearchIndexType titleType, long titleId)
    {
        //If the title is active, then synchronize it with ElasticSearch.
        if (titleManager.isActive(titleId))
        {
            // A title that is no longer active is deleted from the index instead of being
            // re-saved.
            logger.debug("Resyncing Title "+titleId +" with ElasticSearch");
            //Get the title and resave it.
            try
            {
                Title title = titleManager.get(titleId);
                // The queued row is cleared only when saveTitle returns true. On false or an
                // exception it stays for a later batch.
                if (esService.saveTitle(title))
                    esService.clearSuccessfulTitleId(titleId);
            }
            catch (Exception ex)
            {
                logger.error("Could not save title " + titleId + " in ElasticSearch.",
                             ex);
            }
        }
        // Otherwise, the title has been deleted so remove it from ElasticSearch.
        else
        {
            logger.debug("Deleting title "+titleId+" from ElasticSearch.");
            try
            {
                // titleType is only used on this delete path.
                if (esService.deleteTitle(titleType, titleManager.get(titleId)))
                    esService.clearSuccessfulTitleId(titleId);
            }
            catch (Exception ex)
            {
                logger.error("Could not delete title " + titleId + " from ElasticSearch.",
                             ex);
            }
        }
    }

    /**
     * Start the service by getting references to other services.
     */
    @Override
    public void start()
    {
    	// start must run before syncTitles. Until then titleManager and esService are null and
    	// resyncTitle throws NullPointerException.
    	ServiceRegistry registry = ServiceRegistry.getDefault();
        titleManager = registry.lookup(ITitleManager.class);
        esService = registry.lookup(IElasticSearchService.class);
    }

    /**
     * Stop the service.
     */
    @Override
    public void stop()
    {
        // Nothing to be done.
    }

    /**
     * Get the name of the service.
     * 
     * @return Name of the service.
     */
    @Override
    public String getServiceName()
    {
        return SERVICE_NAME;
    }

}

package com.sysavio.watchpoint.pmm.title.resource;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.watchpoint.pmm.title.ITitleResourceManager;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Implementation of ITitleResourceManager interface based on Hibernate entities.
 */
public class TitleResourceManager implements ITitleResourceManager {
    /**
     * Log4j system logging.
     */
    private static final Logger logger = Logger.getLogger(TitleResourceManager.class);

    /**
     * Key of resource bundle entry with the time to clean title resources of orphaned and deleted titles.
     */
    private static final String CLEAN_TIME = "cleanTime";
    /**
     * Key of resource bundle entry with the number of days to wait after title deletion to clean up title resources.
     */
    private static final String CLEAN_WAIT_PERIOD = "cleanWaitPeriod";
    /**
     * One day in milliseconds.
     */
    private static final long DAY_IN_MS = 24 * 60 * 60 * 1000;
    /**
     * The number of days to wait after title deletion to clean up title resources, set to 5 days by default.
     */
    private static final int CLEAN_WAIT_PERIOD_VALUE = 5;
    /**
     * Format to be used for parsing the time to clean title resources of orphaned and deleted titles.
     */
    private static final String CLEAN_TIME_FORMAT = "HH:mm:ss";

    /**
     * The service for scheduling the tasks.
     */
    private ISchedulerService<Void> schedulerService;
    /**
     * File manager used to delete title resource files.
     */
    private FileManager fileManager = new FileManager();
    /**
     * Cluster service object.
     */
    private IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);

    /**
     * {@inheritDoc}
     */
    @Override
    public TitleResource get(Long id) {
        // The caller's transaction is suspended so getInternal runs apart from it, and the finally
        // block resumes it even if the call throws. If no transaction manager is found or suspend
        // fails, the work runs in the current context and nothing is resumed.
        Transaction transaction = suspendTransaction();
        try {
            return getInternal(id);
        } finally {
            resumeTransaction(transaction);
        }
    }

    /**
     * Internal method for {@link #get(Long)}, wrapped in transaction.
     * 
     * @param id ID
     * @return Title resource entity
     */
    @Transactional
    private TitleResource getInternal(Long id) {
        // get queries at once and returns the initialised entity, or null when the id is missing.
        return getSession().get(TitleResource.class, id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TitleResource save(TitleResource resource) {
        // Same suspend and resume wrapping as get.
        Transaction transaction = suspendTransaction();
        try {
            return saveInternal(resource);
        } finally {
            resumeTransaction(transaction);
        }
    }

    /**
     * Internal method for {@link #save(TitleResource)}, wrapped in transaction.
     * 
     * @param resource Title resource entity
     * @return The persisted title resource entity
     */
    @Transactional
    private TitleResource saveInternal(TitleResource resource) {
        getSession().persist(resource);
        return resource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete(Long id) {
        Transaction transaction = suspendTransaction();
        try {
            return deleteInternal(id);
        } finally {
            resumeTransaction(transaction);
        }
    }

    /**
     * Internal method for {@link #delete(Long)}, wrapped in transaction.
     * 
     * @param id ID
     * @return true if resource was deleted, false otherwise
     */
    @Transactional
    private boolean deleteInternal(Long id) {
        boolean result = false;
        Session session = getSession();
        // get is used rather than load, so a missing id yields null and the method returns false
        // instead of failing.
        TitleResource entity = session.get(TitleResource.class, id);
        if (entity != null) {
            // File removal failures are only logged. The database row is deleted regardless, so a
            // file that could not be removed is no longer tracked.
            try {
                File file = new File(entity.getResourcePath());
                fileManager.deleteFile(file);
                // deleteFile may return without removing the file, so existence is checked
                // afterwards.
                if ( file.exists() ) {
                    logger.warn("Failure deleting title[#" + entity.getTitleId() + "] resource: " + file.getAbsolutePath());
                }
            } catch (Exception e) {
                logger.warn("Failure deleting title[#" + entity.getTitleId() + "] resource: " + entity.getResourcePath());
            }
            session.delete(entity);
            result = true;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TitleResource> getByTitle(Long titleId) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Parameter names must match the placeholders in the named queries.
        parameters.put("titleID", titleId);
        return getList("TitleResource.GetByTitle", parameters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TitleResource> getOrphans() {
        return getList("TitleResource.GetOrphans", null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TitleResource> getByDeletedTitles() {
        return getList("TitleResource.GetByDeletedTitles", null);
    }    

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TitleResource> getByPath(String resourcePath) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("resourcePath", resourcePath);
        return getList("TitleResource.GetByResourcePath", parameters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void batchDeleteFromDB(List<TitleResource> resources) {
        List<Long> ids = new ArrayList<Long>();
        for (TitleResource resource : resources) {
            ids.add(resource.getId());
        }
        getSession().createQuery("delete from TitleResource r where r.id in (:ids)").setParameterList("ids", ids).executeUpdate();
    }

    /**
     * Wraps query calls in a transaction.
     * 
     * @param queryName Name of query to execute
     * @param parameters Named parameters and values for the query
     * @return Entities returned by the query
     */
    @Transactional
    private List<TitleResource> getList(String queryName, Map<String, Object> parameters) {
        Query query = getSession().getNamedQuery(queryName);
        // null means the named query takes no parameters.
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                query.setParameter(key, parameters.get(key));
            }
        }
        return query.list();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getServiceName() {
        return getClass().getSimpleName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        // Only the cluster master schedules the cleanup, so it runs on a single node. Other nodes
        // leave schedulerService null.
        if (hzcs.isMaster()) {
            schedulerService = (ISchedulerService) new Scheduler("title-resource", 1, 1);
            schedulerService.start();
  
            // Both values are times of day parsed with HH:mm:ss, so they share the same date and
            // their difference is the offset within one day.
            long now = getCurrentTime().getTime();
            long cleanTime = getCleanTime().getTime();
            // calculating the delay so that the first task at Clean Time before next 24 hrs.
            long delay = cleanTime - now;
            // A clean time already past today moves to tomorrow. Example: now 14:00:00 and clean
            // time 02:00:00 give -12 h, and adding 24 h puts the first run 12 h away.
            if (delay < 0) {
                delay = delay + DAY_IN_MS;
            }
           
            schedulerService.schedule(new Runnable() {
                @Override
                public void run() {
                    // Throwable is caught so a failing run is logged instead of escaping the
                    // repeating task.
                    try {
                        cleanTitleResources();
                    } catch (Throwable t) {
                        String msg = "Severe error when cleaning title resources for deleted titles and orphans.";
                        logger.error(msg, t);
                    }
                }
            }, delay, DAY_IN_MS);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        // The null check covers nodes that never became master. Clearing the field lets a later
        // start schedule afresh.
        if (schedulerService != null) {
            schedulerService.stop();
        }
        schedulerService = null;
    }

    /**
     * Returns the transaction manager, null if the lookup fails.
     * 
     * @return Transaction manager, null if the lookup fails
     */
    private TransactionManager getTransactionManager() {
        try {
            // The lookup runs on every call. A null result turns suspend and resume into no-ops.
            Context context = new InitialContext();
            return (TransactionManager) context.lookup("java:/TransactionManager");
        } catch (Exception e) {
            logger.warn("Failed to lookup the transaction manager.", e);
        }
        return null;
    }

    /**
     * Suspends the currently running transaction, returns null if there is no transaction or if the suspend fails.
     * 
     * @return The running transaction, null when there is no transaction or if the suspend fails
     */
    private Transaction suspendTransaction() {
        Transaction transaction = null;
        TransactionManager transactionManager = getTransactionManager();
        if (transactionManager != null) {
            try {
                transaction = transactionManager.suspend();
            } catch (Exception e) {
                logger.warn("Failure suspending current transaction.", e);
            }
        }
        return transaction;
    }

    /**
     * Resumes the previously suspended transaction, does nothing if the input transaction is null.
     * 
     * @param transaction The transaction to be resumed
     */
    private void resumeTransaction(Transaction transaction) {
        if (transaction != null) {
            TransactionManager transactionManager = getTransactionManager();
            if (transactionManager != null) {
                try {
                    transactionManager.resume(transaction);
                } catch (Exception e) {
                    logger.warn("Failure resuming current transaction.", e);
                }
            }
        }
    }

    /**
     * Returns a Hibernate session.
     * 
     * @return Hibernate session
     */
    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * Background task to delete title resources belonging to orphaned and deleted titles.
     */
    private void cleanTitleResources() {

        try {
            logger.info("Executing scheduled task to clean title resources for orphan resources " + "and deleted titles.");
            
            Map<String, Object> parameters = new HashMap<String, Object>();
            // The wait period in days is handed to the GetForClean query.
            parameters.put("days", getCleanWaitPeriod());
            List<TitleResource> resources = getList("TitleResource.GetForClean", parameters);
            if ( resources.size() > 0 ) {
                logger.info("Found " + resources.size() + " title resources for deletion that are orphans or " + "belong to deleted titles.");
            }
            for (TitleResource resource : resources) {
                try {
                    // Each resource goes through delete(), so every removal gets its own suspend
                    // and resume wrapping, and one failure does not stop the rest.
                    delete(resource.getId());
                } catch (Exception e) {
                    logger.error("Failure when cleaning title[#" + resource.getTitleId() + "] resource: " + resource.getResourcePath(), e);
                }
            }
        } catch (Exception e) {
            String msg = "Failed to get title resources for orphan and deleted titles for cleanup.";
            logger.error(msg, e);
        }
    }    

    /**
     * Returns the time indicating when title resources for orphans and deleted titles will be removed from the system.
     * The format is specified by {@link #CLEAN_TIME_FORMAT}. The date component is ignored. The time is retrieved from
     * {@link #CLEAN_TIME} in the resource bundle named after this class. If the time cannot be retrieved from the
     * configuration, it will be defaulted to the current time.
     * 
     * @return The time indicating when title resources for orphans and deleted titles will be removed from the system,
     * never null.
     */
    private Date getCleanTime() {
        Date cleanTime = null;
        String value = null;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(getClass().getName());
            value = bundle.getString(CLEAN_TIME);
        } catch (Exception e) {
            logger.warn("Failed to get title resource clean time.", e);
        }
        DateFormat format = new SimpleDateFormat(CLEAN_TIME_FORMAT);
        if (value != null && value.trim().length() > 0) {
            try {
                // Only the time of day is parsed, so the date part is 1 January 1970 in the
                // default time zone.
                cleanTime = format.parse(value);
            } catch (Exception e) {
                logger.warn("Failed to parse title resource clean time: '" + value + "' using format: " + CLEAN_TIME_FORMAT + ", using default.", e);
            }
        }
        
        if (cleanTime == null) {
            // Default to the current time with no date component, like the configured value
            try {
                // This fallback equals the current time of day, so the first cleanup runs almost
                // at once after start().
                cleanTime = format.parse(format.format(new Date()));
            } catch (Exception e) {
                cleanTime = new Date();
            }
        }
        return cleanTime;
    }
    /**
     * Returns the current with no date component, used to calculate the next clean time.
     * 
     * @return The current with no date component, never null
     */
    private Date getCurrentTime() {
        try {
            DateFormat format = new SimpleDateFormat(CLEAN_TIME_FORMAT);
            // Formatting then parsing drops the date and milliseconds, so the result is comparable
            // with getCleanTime.
            return format.parse(format.format(new Date()));
        } catch (Exception e) {
            throw new RuntimeException("Failed to get current time.", e);
        }
    }

    /**
     * Returns the number of days to wait after title deletion to clean up title resources.
     * 
     * @return The number of days to wait after title deletion to clean up title resources
     */
    private int getCleanWaitPeriod() {
        // -1 marks an unset value. A missing, blank, unparsable, zero or negative value all end up
        // as the 5-day default. Example: "0" gives 5 and "10" gives 10.
        int cleanWaitPeriod = -1;
        String value = null;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(getClass().getName());
            value = bundle.getString(CLEAN_WAIT_PERIOD);    
        } catch (Exception e) {
            logger.warn("Failed to get title resource clean wait period.", e);
        }
        
        if (value != null && value.trim().length() > 0) {
            try {
                cleanWaitPeriod = Integer.parseInt(value);
            } catch (Exception e) {
                logger.warn("Failed to parse title resource clean wait period: '" + value + "' , using default.", e);
            }
        }
        if (cleanWaitPeriod <=0) {
            cleanWaitPeriod = CLEAN_WAIT_PERIOD_VALUE;
        }

        return cleanWaitPeriod;
    }

}

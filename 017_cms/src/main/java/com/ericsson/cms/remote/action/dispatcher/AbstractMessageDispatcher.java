package com.ericsson.cms.remote.action.dispatcher;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Shared helpers for dispatchers: loading titles, searching, saving, and building the action
 * source. The services are cached in static fields and shared by all subclasses.
 */
public abstract class AbstractMessageDispatcher extends AbstractMessageHandler
{

    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(AbstractMessageDispatcher.class);

    /** Title manager service  */
    private static ITitleManager  titleManagerService;
    
    /** Title search service */
    private static ITitleSearchService titleSearchservice;
    
    /** WatchPoint name */
    private static final String COMPONENT_NAME = "WatchPoint";
    
    /** Workflow name */
    private static final String ENTITY_NAME = "Workflow";

    /**
     * Routes the base handler's logging to this class's logger.
     */
    public AbstractMessageDispatcher()
    {
        setLogger(LOGGER);
    }
    
    /**
     * Gets the title through TitleManager
     * 
     * @param titleId
     * @return the updateable title
     */
    public Title getTitleForUpdate(long titleId)
    {
        Title title = null;

        try
        {
            // Every runtime failure from the lookup is rethrown as "does not exist" with the cause
            // attached. Callers cannot tell a lookup error from a missing id by message alone.
            title = getTitleManager().getForUpdate(titleId);
        }
        catch (RuntimeException e)
        {
            throw new RuntimeException("The title[" + (titleId) + "] does not exist.", e);
        }

        // An inactive title counts as deleted and is rejected, so callers only ever get an active
        // title.
        if (title == null)
        {
            throw new RuntimeException("The title[" + (titleId) + "] does not exist.");
        }
        else if (!title.getIsActive())
        {
            throw new RuntimeException("The title[" + (title.getId()) + "] has been deleted.");
        }

        return title;
    }

    /**
     * Gets titles given search criteria
     * @param node Search criteria
     * @return List of title IDs
     */
    public List<Long> getTitles(ExpNode node)
    {
        return getTitleSearchService().getTitleIds(node);
    }

    /**
     * Saves a title through TitleManager
     * @param title Title
     * @param message Requesting message
     * @throws Exception 
     */
    public void saveTitle(Title title, WorkflowMessage message) throws Exception
    {
        // The save is recorded against the workflow that sent the message, so message must carry
        // an origin.
        getTitleManager().save(title, getActionSource(message));
    }
    
    /**
     * Gets action source of given message
     * @param message Workflow message
     * @return Action source
     */
    public ITitleActionSource getActionSource(WorkflowMessage message)
    {
        IMessageKey origin = message.getOrigin();
        // Throws at the next check when the origin is null or blank, because a save without a
        // process ID would have no traceable source.
        String processId = origin != null ? origin.toString() : null;      

        if (processId == null || processId.trim().length() == 0)
        {
            throw new RuntimeException("Failed to get the workflow process ID from the WPCL message.");
        }

        // The source ID is "origin|key". For example, origin "P1" and key "K9" give "P1|K9".
        // message.getKey() must not be null.
        processId += "|" + message.getKey().toString();

        ITitleActionSource actionSource = new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, processId);

        return actionSource;
    }
    
    /**
     * Gets title manager service
     * 
     * @return The title manager service
     */
    protected static ITitleManager getTitleManager()
    {
        // Lazy lookup with no synchronization. Concurrent first calls may each fetch the service,
        // and the last assignment wins.
        if (titleManagerService == null)
        {
            titleManagerService = EjbServicesProvider.getTitleManager();
        }

        return titleManagerService;
    }
    
    /**
     * Gets the handle of the Title Search Service EJB.
     * 
     * @return The title search service
     */
    protected static ITitleSearchService getTitleSearchService()
    {
        // Both branches return the same field. A null from the provider is returned and retried on
        // the next call.
        if (titleSearchservice == null)
        {
            titleSearchservice = EjbServicesProvider.getTitleSearchService();
        }
        else
        {
            return titleSearchservice;
        }

        return titleSearchservice;
    }
  }

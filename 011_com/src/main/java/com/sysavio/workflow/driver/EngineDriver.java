/*
 * Reacts, as a mediator colleague, to workflow process events and resource manager events for
 * process instances. For process events it saves the process through the registered persistence
 * service (often only when the token is traced), keeps root processes in the "Process Cache" on
 * start or resume and drops them once they stop, pause, cancel, fail or crash, and updates the
 * cumulative counters. Resource events move tokens on: a grant stores the resource in transient
 * context variables and dequeues the token, and a resource failure decides on a retry and aborts
 * the token. Every service is looked up in the default ServiceRegistry at the moment of use, so
 * each must be registered before events arrive. setProperties should run before any resource
 * failure is handled, because it sets the retry limit.
 */
package com.sysavio.workflow.driver;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.event.TaskCreatedEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.driver.event.message.MessageRejectedEvent;
import com.sysavio.workflow.driver.event.message.TaskCompleteEvent;
import com.sysavio.workflow.driver.event.message.TaskUpdateEvent;
import com.sysavio.workflow.driver.monitor.IProcessCounter;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.driver.service.IProcessManagerService;
import com.sysavio.workflow.driver.service.IProgressTrackingStrategy;
import com.sysavio.workflow.driver.timer.ITimerService;
import com.sysavio.workflow.resourcemanager.event.QueueOrderChangedEvent;
import com.sysavio.workflow.resourcemanager.event.ResourceAcquiredEvent;
import com.sysavio.workflow.resourcemanager.event.ResourceAllocationFailedEvent;
import com.sysavio.workflow.resourcemanager.event.ResourceFailedEvent;
import com.sysavio.workflow.resourcemanager.event.ResourceRequestRejectedEvent;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.jbpm.context.exe.ContextInstance;

/**
 * EngineDriver handles events from the workflow engine and the resource
 * manager, persisting the state of process instances and keeping the
 * process instance cache up to date.
 * <br><br>
 * The process instances are persisted using the registered persistence service.
 * 
 */
public final class EngineDriver implements IColleague 
{
    /**
     * Created lazily by getInstance; one driver is shared by every caller.
     */
    private static EngineDriver instance=null;
	
    private Properties properties;
    
    /**
     * Stays 0 until setProperties runs. With 0, the check count < maxRetryAttempts is never true,
     * so no non-heartbeat resource failure is retried.
     */
    private int maxRetryAttempts;
    
    private static final Logger logger = Logger.getLogger(EngineDriver.class);

	/**
	 * Prefix joined to the token id to form a per-token transient variable name, so parallel
	 * tokens of one process keep separate allocated keys; a token with id 7 uses
	 * "_allocated_resource_7".
	 */
	private static final String ALLOCATED_RESOURCE_KEY_VARIABLE = "_allocated_resource_";
	

	/**
	 * Construct the instance of the Engine Driver.
	 */
	private EngineDriver()
	{
		//used for singleton
	}
	
	/**
	 * Singleton access to the EngineDriver
	 */
    public synchronized static EngineDriver getInstance() 
    {
        // getInstance is synchronized, so two threads calling it at once cannot create two
        // drivers.
        if (instance == null) 
        {
        	instance = new EngineDriver();
        }
        return instance;
    }
	
    /**
     * Returns driver specific properties.
     */
    public Properties getProperties() 
    {
        return properties;
    }

    
    /**
     * Sets the engine driver properties. The maximum number of retry attempts
     * falls back to 3 if it cannot be parsed.
     * 
     * @param properties the driver specific properties to set
     */
    public void setProperties( Properties properties )
    {
        this.properties = properties;
        
        try 
        {
            // Integer.parseInt throws NumberFormatException for a missing key (null) as well as
            // for bad text. "5" gives 5, while an absent or non-numeric value gives 3.
            maxRetryAttempts = Integer.parseInt(this.properties.getProperty("driver.max.retry.attempts"));
        } 
        catch (NumberFormatException e) 
        {
            maxRetryAttempts = 3;
        }
    }
    
    /**
     * Returns the process manager service.
     */
    private IProcessManagerService getProcessManagerService() 
    {
        // Looked up on each call rather than kept in a field, so whatever is registered at that
        // moment is used.
        return ServiceRegistry.getDefault().lookup(IProcessManagerService.class);
    }
    
    /**
     * Delegates persistence to the persistence service.
     * 
     * @param process the process instance to persist
     */
    private void save( WorkflowProcess process ) 
    {
        // Every save goes through whichever persistence service is registered when the event
        // arrives.
        IPersistenceService persistenceService = ServiceRegistry.getDefault().lookup(IPersistenceService.class);
        persistenceService.save(process);
    }

    public String getColleagueName() 
    {
        return this.getClass().getName();
    }

	public ColleaguePriority getColleaguePriority() 
	{
		return ColleaguePriority.NORMAL;
	}

    /**
     * Handles one event; the instanceof checks are tried in order and only the first matching
     * branch runs. The progress tracker and statistics are fetched before dispatch, for every
     * event handled, including those that do not use them.
     */
    public void receive( WorkflowEvent event ) 
    {
        //ignore events sent by the driver itself
        if( event.getSource() == this )
        {
            return;
        }
        
    	//progress tracker
    	IProgressTrackingStrategy progressTracker = ServiceRegistry.getDefault().lookup(IProgressTrackingStrategy.class);
    	
    	//cumulative statistics
    	IProcessCounter counter = (IProcessCounter) getProcessManagerService().getStatistics().getCumulativeStatistics();
    	
        //process event
        if( event instanceof WorkflowProcessEvent )
        {
            // Every process event carries a CustomToken, and the affected process instance is
            // reached through it.
            WorkflowProcessEvent e = (WorkflowProcessEvent) event;
            CustomToken token = (CustomToken) e.getToken();
            WorkflowProcess process = token.getProcessInstance();
            
            logger.debug( token + ", event " + e.getType() );
            
            switch( e.getType() )
            {
                // RESUMED and STARTED are handled alike: only the root token puts the whole
                // process in the cache, while a save depends on tracing alone.
                case RESUMED:
                    if( token.isRoot() )
                    {
                        cache( process );
                    }
                    if( token.isTrace() )
                    {
                        save( process );
                    }
                    break;
                case STARTED:
                    if( token.isRoot() )
                    {
                        cache( process );
                    }
                    if( token.isTrace() )
                    {
                        save( process );
                    }
                    break;
                // These transitions are only persisted for traced tokens.
                case DEQUEUED:
                case ACQUIRED:
                case RELEASED:
                    if( token.isTrace() )
                    {
                        save( process );
                    }
                    break;
                // A branch is always saved, whatever the trace flag, and counted in the cumulative
                // statistics.
                case BRANCHED: 
                    counter.branched( token );
                    save( process );
                    break;
                case JOINED:
                case DELETED:
                    save( process );
                    break;
                // Reaching the queue counts as the successful servicing of the previous request,
                // so progress for the token is marked complete here.
                case QUEUED:
                    counter.enqueued( token );
                    //successful servicing of a request
                	progressTracker.setComplete(token);
                	if( token.isTrace() )
                	{
                		save( process );
                	}
                    break;
                case STOPPED:
                    counter.completed( token );
                    // A root token is saved even when untraced, so the final state of the process
                    // is stored before it leaves the cache.
                    if( token.isTrace() || token.isRoot() )
                    {
                        save( process );
                    }
                    if( token.isRoot() )
                    {
                        remove( process );
                    }
                    break;
                case PAUSING:
                case CANCELLING:
                    // Both flags are required here: a traced child token or an untraced root token
                    // is not saved.
                    if( token.isRoot() && token.isTrace() )
                    {
                    	save( process );
                    }
                    break;
                case PAUSED:
                case CANCELLED:
                    // Timers are deleted before the save, so the stored state has no pending timer
                    // for the token.
                    getTimerService().deleteTimer( token ); //clear out any previous timers
                    save( process );
                    if( token.isRoot() )
                    {
                        remove( process );
                    }
                    break;
                // Besides the PAUSED and CANCELLED steps, a failure is counted. If the resource
                // failure branch below marked the token for resumption, the token is resumed here
                // after its process has been saved and removed from the cache.
                case FAILED:
                    counter.failed( token );
                    getTimerService().deleteTimer( token ); //clear out any previous timers
                    save( process );
                    if( token.isRoot() )
                    {
                        remove( process );
                    }
                    
                    try 
                    {
                        if( token.isResumeAfterFail() ) 
                        {
                            logger.debug(token + " indicates that it wants to be retried");
                            // The flag is cleared before resuming, so a later failure only resumes
                            // the token if something sets it again.
                            token.setResumeAfterFail( false );
                            getProcessManagerService().resume(token);
                        }
                    } 
                    catch (DriverException t) 
                    {
                        // A resume error is only logged; the failed state has already been saved.
                        logger.warn(process + " failed to resume", t);
                    }
                    
                    break;
                // Unlike FAILED, a crash neither deletes timers nor touches the counters, and is
                // saved only for traced tokens.
                case CRASHED:
                    if( token.isTrace() )
                    {
                    	save( process );
                    }
                    if( token.isRoot() )
                    {
                        remove( process );
                    }
                    break;
                default:
                    break;
            }
        }
        else if( event instanceof TaskUpdateEvent )
        {
        	TaskUpdateEvent e = (TaskUpdateEvent) event;
            CustomToken token = (CustomToken) e.getToken();

            // Updates arriving while the token is in any other state are dropped without logging.
            if( token.getStatus() == ProcessStatus.BUSY ||
                token.getStatus() == ProcessStatus.RUNNING )
            {
            	String percent = e.getPercentComplete();
                String name = token.getNode().getName();
                logger.info(token + " (" + name + ") " + percent + "% complete");
                progressTracker.setPercentComplete(token, percent);
            }
        	
        }
        else if( event instanceof TaskCreatedEvent )
        {
        	TaskCreatedEvent e = (TaskCreatedEvent) event;
            WorkflowProcess process = e.getProcess();
            // Task creation is always persisted, with no trace check.
            save( process );
        }
        else if( event instanceof TaskCompleteEvent )
        {
        	TaskCompleteEvent e = (TaskCompleteEvent) event;
        	CustomToken token = (CustomToken) e.getToken();
            String name = token.getNode().getName();
            
            // A failure report counts only while the token is still queued; in any other state the
            // event is only logged as a completion.
            if( token.getStatus() == ProcessStatus.QUEUED && e.hasFailed() )
            {
            	logger.info(token + " has failed at (" + name + ")");
            	token.fail();
            }
            else
            {
            	logger.info(token + " (" + name + ") completed");
            }
        	
        }
        //we got the resource that we wanted
        else if( event instanceof ResourceAcquiredEvent )
        {
        	ResourceAcquiredEvent e = (ResourceAcquiredEvent) event;
            CustomToken token = (CustomToken) e.getToken();
            
            // Grants for tokens no longer queued are logged and ignored, so a late grant cannot
            // dequeue a token twice.
            if( token.getStatus() == ProcessStatus.QUEUED )
            {
            	logger.debug(token + " got resource");
            	
            	// Two transient variables are set: the allocated key under the prefixed name and
            	// the resource object under "_resource_" plus the token id. The resource failure
            	// branch later deletes only the "_resource_" entry.
            	String name = ALLOCATED_RESOURCE_KEY_VARIABLE + token.getId();
            	String value = e.getAllocatedResourceKey();
            	WorkflowProcess process = token.getProcessInstance();
            	ContextInstance c = process.getContextInstance(); 
            	c.setTransientVariable( name, value );
            	c.setTransientVariable( "_resource_" + token.getId(), e.getResource() );
            	// The variables are set before the dequeue, so they are in the context before the
            	// token leaves the queue.
            	getProcessManagerService().dequeue( token );
            }
            else
            {
            	logger.warn(token + " spurious resource grant");
            }
        	
        }
        //the resource request was rejected
        else if( event instanceof ResourceRequestRejectedEvent )
        {
        	ResourceRequestRejectedEvent e = (ResourceRequestRejectedEvent) event;
            CustomToken token = (CustomToken) e.getToken();
            
            // A rejection fails the token only while it is queued; otherwise it is only logged.
            if( token.getStatus() == ProcessStatus.QUEUED )
            {
            	logger.warn(token + " failed due to mismatching protection keys");
            	
            	token.fail();
            }
            else
            {
            	logger.warn(token + " - resource request was rejected");
            }
    		
        }
        //resource with a backlog of jobs moved one of its jobs up/down in the queue
        else if( event instanceof QueueOrderChangedEvent )
        {
        	QueueOrderChangedEvent e = (QueueOrderChangedEvent) event;
        	CustomToken token = e.getToken();
        	WorkflowProcess process = token.getProcessInstance();
        	ProcessPriority priority = e.getPriority();
        	logger.debug(token + ", event QUEUE REORDER " + priority );
        	
        	//anything to do?
        	if(process.getPriority().equals(priority))
        	{
        		return;
        	}
        	
        	//update the priority
        	process.setPriority(priority);
        	
        	//persist
        	if( token.isTrace() )
        	{
        		save( process );
        	}
        	
        	//fire event, all tokens need to know that this has changed
        	for(CustomToken t: process.findAllTokens())
        	{
        		// The token that triggered the reorder is skipped. The events carry this driver as
        		// source, so receive ignores them when they come back through the mediator.
        		if(!t.equals(token))
        		{
        			DefaultMediator.getInstance().sendAsync( new WorkflowProcessEvent(this, process, t, WorkflowProcessEventType.PRIORITY_CHANGED));
        		}
        	}
        	
        }
        //a resource has failed
        else if( event instanceof ResourceFailedEvent )
        {
        	ResourceFailedEvent e = (ResourceFailedEvent) event;
        	CustomToken token = (CustomToken) e.getToken();
        	logger.debug(token + " event RESOURCE FAILURE (" + token.getNode().getName() + ")");

        	//remove the resource from the context
        	ContextInstance c = token.getProcessInstance().getContextInstance();
        	// The resource object is removed from the context before the token is aborted; the
        	// allocated key variable is left in place.
        	c.deleteTransientVariable( "_resource_" + token.getId() );
        	
        	//heart beat failure always resumes the token after it fails
        	if(e.isHeartBeatFailure())
        	{
        		token.setResumeAfterFail(true);
        	}
        	//task handler failed to complete, try again?
        	else
        	{
	        	//have we failed before?
	        	int count = token.getRetryCount();
	        	// With a limit of 3, failures seen at counts 0, 1 and 2 are retried (the count
	        	// rises to 1, 2, 3). The failure at count 3 is not retried and resets the count to
	        	// 0, so the next failure starts a fresh cycle. Heartbeat failures bypass the count
	        	// altogether.
	        	if( count < maxRetryAttempts )
	        	{
	                token.incrementRetryCount();
	        		
	        		//resume process after failure 
	                token.setResumeAfterFail(true);
	        	}
	        	else
	        	{
	        		logger.info(token + " exceeded " + maxRetryAttempts + " retry attempts");
	        		token.resetRetryCount();
	        	}
        	}
        	
        	//stop the process from continuing
        	token.abort();
        }
        //resource allocation failed, let the colleagues know that the message was rejected
        else if( event instanceof ResourceAllocationFailedEvent )
        {
        	ResourceAllocationFailedEvent e = (ResourceAllocationFailedEvent) event;
        	// The allocation failure is passed on asynchronously as a rejection of the token's
        	// message, with this driver as source.
        	DefaultMediator.getInstance().sendAsync(new MessageRejectedEvent(this, e.getToken(), e.getMessage()));
        }
        
    }

    /**
     * Returns the process instance cache.
     */
    private ICacheService<WorkflowProcess> getCache() 
    {
        // The cache is looked up by the registered name "Process Cache", not by type, hence the
        // cast.
        return (ICacheService<WorkflowProcess>) ServiceRegistry.getDefault().lookup("Process Cache");
    }
    
    /**
     * Puts the process instance in the cache.
     */
    private void cache( WorkflowProcess process ) 
    {
        // Entries are keyed by process id, so remove can later drop the process with that id
        // alone.
        getCache().add(process.getId(), process);
        
        logger.debug(process.getRootToken() + ", added to cache");
    }

    /**
     * Removes the process instance from the cache.
     */
    private void remove( WorkflowProcess process ) 
    {
        // Only the root token path calls this, so the entry lasts until the root stops, pauses,
        // cancels, fails or crashes.
        getCache().remove(process.getId());
        
        logger.debug(process.getRootToken() + ", removed from cache");
    }

    /**
     * Return the timer service.
     */
    private ITimerService getTimerService() 
    {
        // Looked up at each use, like the other services.
        return ServiceRegistry.getDefault().lookup(ITimerService.class);
    }
    
}

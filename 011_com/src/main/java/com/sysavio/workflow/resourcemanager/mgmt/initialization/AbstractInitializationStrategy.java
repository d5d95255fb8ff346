package com.sysavio.workflow.resourcemanager.mgmt.initialization;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * This class implements the some basic "shell" behavior for an initialize
 * resource strategy, namely, that the initialize resource action is handled
 * asynchronously with a thread that is responsible for resending the init
 * message until it realizes that the resources is initialized.  In order to
 * support this behavior, each strategy to needs to provide the command that
 * needs to be executed for initialization along with the retry interval.
 * @see AbstractBaseInitializationStrategy
 * @see MessageSendingIS
 */
public abstract class AbstractInitializationStrategy extends
	AbstractBaseInitializationStrategy {

    /** the executor service driving the initialization */
    protected ScheduledExecutorService service = null;
    
    /** the future object (handle) for the scheduled initialization task */
    protected ScheduledFuture future = null;

    private static final Logger logger = 
    	Logger.getLogger(AbstractInitializationStrategy.class);

    
    @Override
    public synchronized void initializeResource() {

    	String name = getResourceDisplayName();
    	
    	// A non-null future is the single marker of a run in progress, so a second call while one
    	// is active leaves the existing schedule untouched.
    	if (future != null) {
    	    logger.warn("Attempting to start Initialization for " + name + 
    		    " when the initialization is already in progress, ignoring " +
    			"command.");
    	    return;
    	}

    	// Each run gets its own single-thread executor, so command passes never overlap, and each
    	// pass starts only after the previous one returns.
    	service = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
    			public Thread newThread(Runnable r) {
    				Thread t = Executors.defaultThreadFactory().newThread(r);
     				// The thread name is read from the resource when the thread is created, on the
     				// first scheduled pass, not when this method is called.
     				t.setName("init-" + getResource().getName());
    				return t;
    			}

    		});

    	Runnable command = getInitializationCommand();
    	long delay = getInitializationRetryDelay();
    	
    	// set delay to a minimum of 1 second.
    	if (delay <= 0) {
    	    // A zero period makes scheduleWithFixedDelay throw IllegalArgumentException, so zero
    	    // and negative delays are raised to one second.
    	    delay = 1;
    	}
    	
    	logger.debug("Initializing " + name + " with " + "retry attempts sent " +
    	    "every " + delay + " seconds.");
    	
    	// initiate zero-delayed initialization, and schedule re-tries every 
    	// retry # of seconds thereafter.
    	future = service.scheduleWithFixedDelay(command, 
    		0, delay, TimeUnit.SECONDS);

    }

    @Override
    public synchronized void stopInitializingResource() {
    	
    	String name = getResourceDisplayName();
    	
    	if (future == null) {
    		logger.warn("Attempting to stop Resource Initialization for " + name + 
    			" which is not in progress, ignoring command.");
    		return;
    	}
    	
    	logger.debug("Stopping Initialization for " + name);
    	// Passing false lets a pass that is already running finish its send, and stops any further
    	// passes from starting.
    	boolean result = future.cancel(false);
    	
    	// reset
    	future = null;

    	// Shutting down lets the worker thread exit. Clearing both fields lets a later
    	// initializeResource call build a new executor.
    	service.shutdown();
    	service = null;
    	
    	logger.debug("Status of attempt to stop the Initialization for " +
    		name + ": " + result);

    }

    @Override
    public synchronized boolean isInitializing() {
	// This tracks only whether a schedule exists. A command that has already reported success or
	// failure is still running until stop is called.
	return (future != null);
    }
    
    /**
     * @return a resource-specific name identifier for this resource.
     * Example: <br><br>
     * 
     * Resource[id=1234]: RackMux-1
     */
    protected String getResourceDisplayName() {
    	
		String display = "Resource[id=" + getResource().getId() + "]: " +
		getResource().getName();
		return display;
    	
    }
    
    /**
     * @return the action to execute for each pass of the initialization. 
     * The initialization strategy in the parent class repeats the execution
     * of this command after every period of time as specified by
     * {@link #getInitializationRetryDelay()}
     */
    protected abstract Runnable getInitializationCommand();

    /**
     * @return the wait time in seconds between each re-execution of the
     * {@link #getInitializationCommand() }.  If 0 or less is returned then
     * 1 second is certainly used. 
     */
    protected abstract long getInitializationRetryDelay();
}

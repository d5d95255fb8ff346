package com.sysavio.workflow.driver.boot;

import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.licensing.LicenseKeyConstants;
import com.sysavio.workflow.core.licensing.LicenseManager;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.CacheService;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.driver.EngineDriver;
import com.sysavio.workflow.driver.command.buffer.DelayedCommandService;
import com.sysavio.workflow.driver.command.buffer.IDelayedCommandService;
import com.sysavio.workflow.driver.internal.DefaultProgressTrackingStrategy;
import com.sysavio.workflow.driver.internal.HibernatePersistenceService;
import com.sysavio.workflow.driver.internal.MessageQueueService;
import com.sysavio.workflow.driver.internal.ProcessManager;
import com.sysavio.workflow.driver.monitor.IProcessMonitor;
import com.sysavio.workflow.driver.monitor.IStatistics;
import com.sysavio.workflow.driver.search.SearchService;
import com.sysavio.workflow.driver.search.TokenSearchService;
import com.sysavio.workflow.driver.service.IMessageQueueService;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.driver.service.IProcessManagerService;
import com.sysavio.workflow.driver.service.IProcessSearchService;
import com.sysavio.workflow.driver.service.IProgressTrackingStrategy;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;
import com.sysavio.workflow.driver.service.ITokenSearchService;
import com.sysavio.workflow.driver.template.TemplateLoaderService;
import com.sysavio.workflow.driver.timer.ITimerService;
import com.sysavio.workflow.driver.timer.TimerManager;

import java.lang.management.ManagementFactory;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.management.ManagementService;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;

/**
 * Bootstrapper that configures the workflow engine driver, registers it with
 * the event mediator and starts the driver services.
 * 
 */
public class Activator
{
	
	private static final String PROCESS_MONITOR_MBEAN_NAME = "com.sysavio.watchpoint:type=ProcessMonitor,name=Cumulative";
	
	private static final String PROCESS_MONITOR_CURRENT_MBEAN_NAME = "com.sysavio.watchpoint:type=ProcessMonitor,name=Current";

	private static final String PROCESS_MONITOR_TOKENS_MBEAN_NAME = "com.sysavio.watchpoint:type=ProcessMonitor,name=CurrentBranched";
	
    private static final Logger logger = Logger.getLogger(Activator.class);

    public void start() 
    {
        // Reads the bundle named "<this package>.driver"; a missing bundle or key throws
        // MissingResourceException and aborts startup.
        ResourceBundle bundle = ResourceBundle.getBundle(getClass().getPackage().getName() + ".driver");

        //configure the engine driver
        EngineDriver driver = EngineDriver.getInstance();
        Properties properties = new Properties();
        // getString never returns null, so setProperties always gets a value; only text that is
        // not a number falls back to 3.
        properties.setProperty("driver.max.retry.attempts", bundle.getString("driver.max.retry.attempts")); 
        driver.setProperties( properties );
        
        //get hibernate ready    
        SessionFactory factory = HibernateUtil.getSessionFactory(); 
        
        //register the engine driver with the event mediator
        DefaultMediator.getInstance().register( driver );
        
        // register ehcache mbean
        ManagementService.registerMBeans(CacheManager.getInstance(), ManagementFactory.getPlatformMBeanServer(), true, true, true, true);
               
        //initialize services
        addService( new DelayedCommandService() );         
        addService( new MessageQueueService() );
        // A cache size that is not a number throws NumberFormatException and stops startup before
        // any later service is added.
        int size = Integer.parseInt( bundle.getString("driver.cache.size") ); 
        addService( new CacheService( bundle.getString("driver.cache.name"), size ) );
        addService( new SearchService(factory) );
        
        //use product license data to determine number of templates that can be loaded
        properties = new Properties();
        // A license read failure yields 0 templates; a missing or blank entry yields
        // Integer.MAX_VALUE, meaning no limit.
        properties.setProperty( "template.max.count", Integer.toString( getMaxTemplateCount() ) ); 
        addService( new TemplateLoaderService( properties, factory ) );
        addService( new TimerManager() );
        addService( new TokenSearchService( factory ) );
        addService( new HibernatePersistenceService(factory) );
        addService( new DefaultProgressTrackingStrategy() );
        // ProcessManager is not passed to addService, so the statistics MBeans are registered
        // before it goes into the registry.
        ProcessManager service = new ProcessManager( new EngineDriverProperties() );

        //register process monitor mbean
        registerMBeans( service );
        
        //register process manager
        ServiceRegistry.getDefault().register( service.getServiceName(), service );
        // its start (event STARTED) starts the resource groups' queues and the offload queue
        service.start();
        
        logger.info("Driver initialized");
    }
    
    
    public void stop() 
    {
        ResourceBundle bundle = ResourceBundle.getBundle(getClass().getPackage().getName() + ".driver");

        // unregister the process monitor MBeans
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try 
        {
            // All three unregistrations share one try, so if the first name is missing the other
            // two are skipped.
            server.unregisterMBean( new ObjectName(PROCESS_MONITOR_MBEAN_NAME) );
            server.unregisterMBean( new ObjectName(PROCESS_MONITOR_CURRENT_MBEAN_NAME) );
            server.unregisterMBean( new ObjectName(PROCESS_MONITOR_TOKENS_MBEAN_NAME) );
        } 
        catch (Exception e ) 
        {
            logger.warn("ProcessMonitor MBean unregistration failed");
        }
        
        EngineDriver driver = EngineDriver.getInstance();
                
        //unregister the engine driver from the event mediator
        DefaultMediator.getInstance().unregister(driver);

        //stop services
        removeService(IProgressTrackingStrategy.class);
        removeService(IPersistenceService.class);
        removeService(ITimerService.class);
        removeService(ITokenSearchService.class);
        removeService(IProcessSearchService.class);
        removeService(IProcessManagerService.class);
        // The cache was registered under its configured name, so it is removed by name and not by
        // type.
        removeService(bundle.getString("driver.cache.name"));
        removeService(ITemplateLoaderService.class);
        removeService(IMessageQueueService.class);
        removeService(IDelayedCommandService.class);
        
        //explicitly shutdown the ehcache
        CacheManager.getInstance().shutdown();
        
        logger.info("Driver destroyed");
    }
    
    /**
     * Registers the given service in the service registry and starts it.
     * 
     * @param service the service to add
     */
    private void addService( Service service )
    {
        // The service is registered before start(), so a service that looks itself up while
        // starting can find itself.
        ServiceRegistry.getDefault().register( service.getServiceName(), service );
        
        //start the service
        service.start();
    }
    
    /**
     * Stops the service registered for the given class and removes it from the registry.
     * 
     * @param clazz the service class to remove
     */
    private void removeService( Class<? extends Service> clazz )
    {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        
        //stop and remove the service
        Service service = (Service) registry.lookup( clazz );
        // A lookup that finds nothing is skipped, so stop() can run even after a partial start().
        if( service != null )
        {
            service.stop();
            registry.unregister( service );
        }
    }
    
    /**
     * Stops the service registered under the given name and removes it from the registry.
     * 
     * @param name the service name to remove
     */
    private void removeService( String name )
    {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        
        //stop and remove the service
        Service service = registry.lookup( name );
        if( service != null )
        {
            service.stop();
            registry.unregister( service );
        }
    }

    
    
    /**
     * Uses the product license service to determine the number of templates that
     * can be loaded.
     *  
     * @return the maximum number of templates, 0 if the license data could not be read
     */
    private int getMaxTemplateCount()
    {
        // Stays Integer.MAX_VALUE, meaning no limit, when the license has no templates entry or it
        // is blank.
        int count = Integer.MAX_VALUE;
        
        try 
        {
            //get the template license data
            String entry = LicenseManager.getInstance().getObject( LicenseKeyConstants.TEMPLATES );
            if( entry != null && entry.trim().length() > 0)
            {
                // A value that is not a number throws into the catch below and gives 0, not
                // unlimited.
                count = Integer.parseInt( entry.trim() );
            }
        } 
        catch (Exception e) 
        {
            //ensure no templates get loaded
        	count = 0;
        }
        
        return count;
    }

    /**
     * Registers the process monitor MBean instances with the platform MBean server instance
     * for monitoring the cumulative, current process and current branch statistics.
     *  
     * @param service the process manager service providing the statistics
     */
    private void registerMBeans(IProcessManagerService service)
    {
        IStatistics statistics = service.getStatistics();
        StandardMBean mbean = null;
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();

        // Registration stops at the first failure, so a failing cumulative MBean also leaves out
        // the other two.
        try 
        {
        	//CUMULATIVE INFORMATION
        	mbean = new StandardMBean( statistics.getCumulativeStatistics(), IProcessMonitor.class );
        	server.registerMBean( mbean, new ObjectName(PROCESS_MONITOR_MBEAN_NAME) );
        	
        	//CURRENT PROCESSES INFORMATION
        	mbean= new StandardMBean( statistics.getProcessStatistics(), IProcessMonitor.class );
        	server.registerMBean( mbean, new ObjectName(PROCESS_MONITOR_CURRENT_MBEAN_NAME) );
        	
        	//CURRENT BRANCHES INFORMATION
        	mbean= new StandardMBean( statistics.getTokenStatistics(), IProcessMonitor.class );
        	server.registerMBean( mbean, new ObjectName(PROCESS_MONITOR_TOKENS_MBEAN_NAME) );
        }
        catch (Exception e) 
        {
            logger.warn("Registration of MBean failed, monitoring will not be available", e);
        }
    }

}

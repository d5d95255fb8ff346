/*
 * Brings up and tears down the monitoring side of the workflow system. The parts are a
 * service-lifecycle logging listener, a JMX bean that reports uptime, the database-backed workflow
 * log service and the alert-system health poller. start registers and starts them in that order,
 * and stop undoes them in reverse, so the health poller is started last and stopped first.
 */
package com.sysavio.workflow.monitor;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.log.WorkflowLogManager;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Logger;

/**
 * Responsible for loading and registering the monitor services.  
 * Loads all the supporting services.
 */
public class Activator
{
	/**
	 * System Monitor MBean name.
	 */
	public static final String SYSTEM_MONITOR_MBEAN_NAME = 
		"com.sysavio.watchpoint:type=System"; 

	private static final Logger logger = Logger.getLogger (Activator.class);

	/**
	 * Start the monitor services.
	 */
	public void start ()
	{
		// Through addService, the listener is put in the service registry before it is started.
		addService (new ServiceLifecycleListener ());
		
		MBeanServer server = ManagementFactory.getPlatformMBeanServer ();
		
		StandardMBean mbean;
		// Any of the four JMX failures aborts start with a RuntimeException, so the log service
		// and the health poller are then never started. One such failure is a bean already
		// registered under this name by an earlier start.
		try {
			mbean = new StandardMBean (new SystemMonitor (), ISystemMonitor.class);
			
			server.registerMBean (mbean, new ObjectName (SYSTEM_MONITOR_MBEAN_NAME));
			
		} catch (InstanceAlreadyExistsException e) {
			throw new RuntimeException ("System monitor MBean registration failed", e);
		} catch (MBeanRegistrationException e) {
			throw new RuntimeException ("System monitor MBean registration failed", e);
		} catch (NotCompliantMBeanException e) {
			throw new RuntimeException ("System monitor MBean registration failed", e);
		} catch (MalformedObjectNameException e) {
			throw new RuntimeException ("System monitor MBean registration failed", e);
		}
		
		//Start the logging service
		WorkflowLogManager log = new WorkflowLogManager (HibernateUtil.getSessionFactory());
		ServiceRegistry.getDefault().register(log.getServiceName(), log);					
		log.start();
		
		//start the health status manager last
		AlertSystemHealthManager.getInstance().initialize();
	}

	/**
	 * Stop the monitor services.
	 */
	public void stop () {
		AlertSystemHealthManager.getInstance().shutdown();
		
		removeService (WorkflowLogManager.class);
		
		MBeanServer server = ManagementFactory.getPlatformMBeanServer ();
		
		// A failed unregistration is only logged, so the listener below is still removed.
		try {
			server.unregisterMBean (new ObjectName (SYSTEM_MONITOR_MBEAN_NAME));
		} catch (Exception e) {
			logger.warn ("System monitor MBean unregistration failed");
		}
		
		removeService (ServiceLifecycleListener.class);
	}

	private void addService (Service service)
	{
		ServiceRegistry.getDefault().register (service.getServiceName (), service);
		service.start ();
	}

	private void removeService (Class<? extends Service> clazz)
	{
		ServiceRegistry registry = ServiceRegistry.getDefault ();
		
		// A class with no registered service is skipped. Otherwise the service is stopped before
		// it leaves the registry.
		Service service = registry.lookup(clazz);
		if (service != null)
		{
			service.stop ();
			registry.unregister (service);
		}
	}
	

}

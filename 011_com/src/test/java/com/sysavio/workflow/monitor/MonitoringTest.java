/*
 * Runs the monitoring Activator against a dedicated schema and checks three things in turn. First,
 * the system monitor MBean answers. Second, a message log event and a resource status event sent
 * through the mediator become database rows for one token. Third, the alert system health turns
 * from OK to ERROR when one alert component stops. The message registry is registered and started
 * before the activator, so the logged reply's UID can be named "Transcode". The rows may appear
 * only after send returns, so the test polls the database. The activator is stopped and the alert
 * name server shut down in finally, whatever the assertions do.
 */
package com.sysavio.workflow.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.health.ComponentHealthStatus;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.dao.hibernate.TestSchema;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.driver.internal.HibernatePersistenceService;
import com.sysavio.workflow.driver.template.watch.WFSJpdlXmlReader;
import com.sysavio.workflow.log.WorkflowLogManager;
import com.sysavio.workflow.log.entities.ProcessQueuedPerResourceLog;
import com.sysavio.workflow.log.entities.ProcessStatusPerResourceLog;
import com.sysavio.workflow.log.entities.WorkflowMessageLog;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.event.WorkflowMessageLogEvent;
import com.sysavio.workflow.message.registry.MessageRegistry;
import com.sysavio.workflow.resourcemanager.dataaccess.hibernate.HibernateDAOFactory;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.sysavio.workflow.resourcemanager.event.WorkflowProcessStatusLogEvent;
import com.sysavio.workflow.util.ApplicationProperties;

import java.io.ByteArrayInputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.management.ObjectName;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jbpm.graph.def.Node;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.corba.AlertNameServer;

/**
 * The monitoring bundle (started here directly: the platform's start stops earlier, at the
 * licence check) registers the system monitor MBean and the workflow log, which stores the message
 * log and the per-resource queue rows of a traced work order; the system health polls the alert
 * system's name service (the stand-in on a free local port, set as the NameService setting): OK
 * while each alert component answers, ERROR once one has stopped.
 */
public class MonitoringTest
{
	@BeforeClass
	public static void ownSchema() throws Exception
	{
		// A schema of its own keeps these log and resource rows apart from other test classes; it
		// is released once after all tests of the class.
		TestSchema.use( "workflow_monitoring_test" );
	}

	@AfterClass
	public static void publicSchema()
	{
		TestSchema.release();
	}

	@Test
	public void logsMessagesAndResourceUseAndReportsTheAlertSystemDown() throws Exception
	{
		SessionFactory factory = HibernateUtil.getSessionFactory();
		MessageRegistry messages = MessageRegistry.getInstance();
		ServiceRegistry.getDefault().register( messages.getServiceName(), messages );
		messages.start();
		// Maps UID 120500 to the name "Transcode", which the stored message log row must report as
		// its message name.
		messages.addMessage( "120500", "Transcode" );
		int port;
		// Binding port 0 lets the operating system pick a free port. The try block closes the
		// socket at once, so the alert name server can bind the same port.
		try( ServerSocket free = new ServerSocket( 0 ) )
		{
			port = free.getLocalPort();
		}
		AlertNameServer alerts = new AlertNameServer( port, "AlertManager", "AlertLogger" );
		// Set before the activator starts and before the health polls below, so the health checks
		// reach the name server just created on that port.
		ApplicationProperties.getInstance().setProperty( "NameService", "corbaloc::localhost:" + port + "/NameService" );
		Activator monitor = new Activator();
		monitor.start();
		try
		{
			// getAttribute throws InstanceNotFoundException if start did not register the MBean
			// under this name. The uptime comes back as a Long that must not be negative.
			Object uptime = ManagementFactory.getPlatformMBeanServer().getAttribute( new ObjectName( Activator.SYSTEM_MONITOR_MBEAN_NAME ), "Uptime" );
			assertTrue( ( ( Long ) uptime ) >= 0 );

			// The random suffix keeps the template name, and with it the resource type's system id
			// and group name, unique across runs on the same schema.
			String name = "monitored-" + UUID.randomUUID();
			WorkflowTemplate template = ( WorkflowTemplate ) new WFSJpdlXmlReader( new ByteArrayInputStream( ( "<process-definition name='" + name
				+ "' version='1'><start-state name='start'><transition to='transcode'/></start-state>"
				+ "<state name='transcode'><transition to='end'/></state><end-state name='end'/></process-definition>" ).getBytes( "UTF-8" ) ) ).readProcessDefinition();
			Session session = factory.openSession();
			session.beginTransaction();
			// The template is committed in its own session before the process and its token, which
			// refer to it, are saved.
			session.save( template );
			session.getTransaction().commit();
			session.close();
			WorkflowProcess process = new WorkflowProcess( template, name, null, null, null );
			CustomToken token = process.getRootToken();
			// Tracing is turned on for the root token, whose id the log queries below filter on.
			token.setTrace( true );
			// Saving gives the token the database id that the queries below match against.
			new HibernatePersistenceService( factory ).save( process );
			Node node = template.getNode( "transcode" );

			WorkflowMessage reply = WorkflowMessageFactory.createControlMessage( "120500" );
			reply.setType( WorkflowMessage.MessageType.ack );
			// An ack reply for UID 120500, sent as a message log event for the token at node
			// transcode.
			DefaultMediator.getInstance().send( new WorkflowMessageLogEvent( token, node, true, null, reply ) );
			session = factory.getCurrentSession();
			// The two DAO creates below run inside this transaction, which the commit ends.
			session.beginTransaction();
			ResourceType type = new ResourceType();
			type.setName( "Transcoder" );
			type.setSystemId( name );
			type.setConnectionType( ResourceConnectionType.URL );
			ResourceGroup group = new ResourceGroup();
			group.setName( name );
			// The type is stored first, and the instance create returns is set on the group, so
			// the group refers to a stored type.
			group.setResourceType( new HibernateDAOFactory( factory ).getResourceTypeDAO().create( type ) );
			group = new HibernateDAOFactory( factory ).getResourceGroupDAO().create( group );
			session.getTransaction().commit();
			// The status event names the group only by a new ResourceGroup built from the stored
			// id. It covers a window from one second ago to now, with status RUNNING.
			DefaultMediator.getInstance().send( new WorkflowProcessStatusLogEvent( true, token, node, null, new ResourceGroup( group.getId() ), null,
				new Date( System.currentTimeMillis() - 1000 ), new Date(), ProcessStatus.RUNNING, null ) );

			List<?> messageLogs = null;
			List<?> resourceLogs = null;
			// Polls at most 50 times at 200 ms, about ten seconds, until both lists are non-empty.
			// On the first pass messageLogs is null, so the or short-circuits before resourceLogs,
			// which is still null, is dereferenced.
			for( int i = 0; i < 50 && ( messageLogs == null || messageLogs.isEmpty() || resourceLogs.isEmpty() ); i++ )
			{
				Thread.sleep( 200 );
				// A fresh session on each pass lets each query see rows committed since the
				// previous pass.
				session = factory.openSession();
				messageLogs = session.createQuery( "from WorkflowMessageLog m where m.token.id = :token" ).setParameter( "token", token.getId() ).list();
				resourceLogs = session.createQuery( "from ProcessStatusPerResourceLog r where r.token.id = :token" ).setParameter( "token", token.getId() ).list();
				session.close();
			}
			// If the loop ran out, both lists are still empty and the test fails here, not inside
			// the loop.
			assertEquals( 1, messageLogs.size() );
			WorkflowMessageLog log = ( WorkflowMessageLog ) messageLogs.get( 0 );
			assertEquals( "Transcode", log.getMessageName() );
			assertTrue( log.getContent().contains( "120500" ) );
			assertEquals( 1, resourceLogs.size() );
			// A RUNNING status event is stored as the ProcessQueuedPerResourceLog subclass, and
			// its operational status keeps the RUNNING value.
			assertTrue( resourceLogs.get( 0 ) instanceof ProcessQueuedPerResourceLog );
			assertEquals( ProcessStatus.RUNNING, ( ( ProcessStatusPerResourceLog ) resourceLogs.get( 0 ) ).getOperationalStatus() );

			// no tokens, no history tasks
			WorkflowLogManager logManager = ServiceRegistry.getDefault().lookup( WorkflowLogManager.class );
			assertTrue( logManager.getHistoryTasks( new ArrayList<CustomToken>(), 10, 0 ).isEmpty() );
			assertEquals( 0, logManager.getHistoryTasksCount( new ArrayList<CustomToken>() ) );

			// Each poll is followed by a read of the status it produced. With both components
			// answering, the result is OK.
			AlertSystemHealthManager.getInstance().pollHealthStatus();
			assertEquals( ComponentHealthStatus.OK, AlertSystemHealthManager.getInstance().getHealthStatus() );
			// Stopping just one of the two components is enough to make the next poll report
			// ERROR.
			alerts.stopComponent( "AlertLogger" );
			AlertSystemHealthManager.getInstance().pollHealthStatus();
			assertEquals( ComponentHealthStatus.ERROR, AlertSystemHealthManager.getInstance().getHealthStatus() );
		}
		finally
		{
			monitor.stop();
			alerts.shutdown();
		}
	}
}

/*
 * Drives one process through the engine end to end on its own schema. The test first builds the
 * runtime by hand. It sets up an SMTP server and naming bindings, then plug-ins and a resource
 * manager whose licence-refused start is completed from outside, then the engine services, each
 * registered before it starts. The process's manual task must mail its link to the allocated
 * approver. After the test ends that task, the test polls storage until a separate stored copy has
 * ended. It then checks the stored state, the status search, and that both resources were given
 * back. tearDown stops the mail server and undoes the schema, the property and the bindings.
 */
package com.sysavio.workflow.resourcemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sysavio.workflow.auth.AuthorizationManager;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.licensing.InvalidLicenseException;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.CacheService;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.dao.hibernate.TestSchema;
import com.sysavio.workflow.driver.EngineDriver;
import com.sysavio.workflow.driver.internal.DefaultProgressTrackingStrategy;
import com.sysavio.workflow.driver.internal.HibernatePersistenceService;
import com.sysavio.workflow.driver.internal.ProcessManager;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.SearchService;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.driver.template.watch.WFSJpdlXmlReader;
import com.sysavio.workflow.driver.timer.TimerManager;
import com.sysavio.workflow.pluginmanager.WatchPointPluginManager;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.util.conf.LocalConfiguration;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.standard.StandardPluginLocation;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.junit.After;
import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * A process runs from a jPDL template through the engine driver. Its manual task asks the
 * resource manager for an approver, who is mailed the task link (GreenMail SMTP); when the task is
 * done, its automatic task gets and gives back a transcoder; the ended process is stored (jBPM's
 * tables on Hibernate 5). The resource manager's start is refused by the licence check; the test
 * does the rest of that start (its resources and queues) from behind it.
 */
public class ProcessRunTest
{
	private static final String SCHEMA = "workflow_process_test";

	/**
	 * Both task nodes request a resource from their group on node-enter and release it on
	 * node-leave. The approve task mails its assignee on task-assign. The transcode node also runs
	 * Listen for message 120500, passing titleId as parameter title.
	 */
	private static final String TEMPLATE = "<process-definition name='ingest' version='1'>"
		+ "<protection-key name='Operators'/>"
		+ "<start-state name='start'><transition to='approve'/></start-state>"
		+ "<manual-task name='approve'><resource-group name='Approvers'/>"
		+ "<task name='approve'><event type='task-assign'>"
		+ "<action class='com.sysavio.workflow.exe.email.TaskNotificationHandler'/></event></task>"
		+ "<event type='node-enter'><action class='com.sysavio.workflow.exe.resource.RequestResource'/></event>"
		+ "<event type='node-leave'><action class='com.sysavio.workflow.exe.resource.ReleaseResource'/></event>"
		+ "<transition to='transcode'/></manual-task>"
		+ "<automatic-task name='transcode' signal='never' message='120500'><resource-group name='Transcoders'/>"
		+ "<correlation variable='titleId' parameter='title'/>"
		+ "<event type='node-enter'><action class='com.sysavio.workflow.exe.resource.RequestResource'/>"
		+ "<action class='com.sysavio.workflow.exe.message.Listen'/></event>"
		+ "<event type='node-leave'><action class='com.sysavio.workflow.exe.resource.ReleaseResource'/></event>"
		+ "<transition to='end'/></automatic-task>"
		+ "<end-state name='end'/></process-definition>";

	/**
	 * Kept in a field so tearDown can stop the server even when an assertion fails midway.
	 */
	private GreenMail mail;

	@Test
	public void runsATemplateThroughItsResourcesAndMailsTheTaskLink() throws Exception
	{
		TestSchema.use( SCHEMA );
		SessionFactory factory = HibernateUtil.getSessionFactory();
		// A dynamic port avoids clashing with a fixed SMTP port; the real port is read back into
		// the mail session properties.
		mail = new GreenMail( ServerSetupTest.SMTP.dynamicPort() );
		mail.start();
		Properties smtp = new Properties();
		smtp.setProperty( "mail.smtp.host", "127.0.0.1" );
		smtp.setProperty( "mail.smtp.port", String.valueOf( mail.getSmtp().getPort() ) );
		HostNaming.install();
		// The mail session and the local configuration are bound under these names before any
		// service starts, and tearDown unbinds both.
		HostNaming.bind( "java:/Mail", javax.mail.Session.getInstance( smtp ) );
		System.setProperty( "com.sysavio.cms.product.dir", "product" );
		HostNaming.bind( "cms/ConfigurationService/local", new LocalConfiguration() );

		add( new AuthorizationManager( factory ) );
		PluginManager jpf = ObjectFactory.newInstance().createManager();
		jpf.publishPlugins( new PluginManager.PluginLocation[] {
			StandardPluginLocation.create( new File( "product/workflow/plugins/com.sysavio.workflow" ) ),
			StandardPluginLocation.create( new File( "011_com/src/test/resources/plugins/com.example.workflow.transcoder" ) ) } );
		WatchPointPluginManager plugins = new WatchPointPluginManager( jpf );
		try
		{
			// start reads the resource type and group descriptors before the licence check throws,
			// so the manager is registered below with its descriptors loaded.
			plugins.start();
		}
		catch( RuntimeException licenceRefused )
		{
			// the plug-ins are read, then the licence check refuses
		}
		ServiceRegistry.getDefault().register( plugins.getServiceName(), plugins );

		ResourceManagerContext context = new ResourceManagerContext( factory );
		ResourceManager rm = new ResourceManager( context );
		try
		{
			rm.start();
			fail( "the resource manager started without a licence" );
		}
		catch( RuntimeException e )
		{
			// Only a cause of InvalidLicenseException counts as the expected refusal; any other
			// cause fails with the cause as the message.
			assertTrue( String.valueOf( e.getCause() ), e.getCause() instanceof InvalidLicenseException );
		}
		// behind the check: the types and groups are read; add one resource to each group, start
		// the group queues and listen
		Resource approver = resource( context, "Approvers", "approver@localhost" );
		Resource transcoder = resource( context, "Transcoders", "http://localhost:9/transcoder" );
		// Commits the current session's transaction, which holds the two resources just created.
		factory.getCurrentSession().getTransaction().commit();
		context.lifeCycleManager.initializeResourceGroups();
		// Registering the resource manager as a colleague lets it receive the request and release
		// events raised by the template's actions.
		context.mediator.register( rm );
		ServiceRegistry.getDefault().register( rm.getServiceName(), rm );

		EngineDriver driver = EngineDriver.getInstance();
		driver.setProperties( new Properties() );
		DefaultMediator.getInstance().register( driver );
		add( new CacheService<WorkflowProcess>( "Process Cache", 100 ) );
		add( new TimerManager() );
		add( new HibernatePersistenceService( factory ) );
		add( new DefaultProgressTrackingStrategy() );
		// Every engine service is registered and started through add before any process is
		// created, so lookups from the running process find them.
		ProcessManager processes = new ProcessManager( new Properties() );
		add( processes );

		WorkflowTemplate template = ( WorkflowTemplate ) new WFSJpdlXmlReader( new ByteArrayInputStream( TEMPLATE.getBytes( "UTF-8" ) ) ).readProcessDefinition();
		Session session = factory.openSession();
		session.beginTransaction();
		session.save( template );
		session.getTransaction().commit();
		session.close();

		// titleId T-1 is the variable that the transcode node correlates as parameter title, and
		// it must survive into the stored process.
		CustomToken token = processes.create( template, null, Collections.<String, Object>singletonMap( "titleId", "T-1" ) );
		WorkflowProcess process = token.getProcessInstance();
		processes.start( token );

		// Waits up to twenty seconds for one message, since the task mail is sent while the
		// process runs.
		assertTrue( "no task mail", mail.waitForIncomingEmail( 20000, 1 ) );
		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals( "approver@localhost", message.getAllRecipients()[0].toString() );
		// The approve task is the only unfinished task on the token at this point.
		TaskInstance task = ( TaskInstance ) process.getTaskMgmtInstance().getUnfinishedTasks( token ).iterator().next();
		assertTrue( task.getId() > 0 );
		assertTrue( String.valueOf( message.getContent() ), String.valueOf( message.getContent() ).contains(
			":8080/workflow/task?processId=" + process.getId() + "&taskId=" + task.getId() ) );
		// Approvers holds a single resource, so the assignee must be that resource's name,
		// Approvers-1.
		assertEquals( approver.getName(), task.getActorId() );

		// the approver is done (as the task complete command does it)
		process.lock();
		try
		{
			task.end();
		}
		finally
		{
			process.unlock();
		}

		WorkflowProcess stored = null;
		// Polls up to 100 times at 200 ms, about twenty seconds, reading the process back from the
		// persistence service until it has ended.
		for( int i = 0; i < 100 && ( stored == null || !stored.hasEnded() ); i++ )
		{
			Thread.sleep( 200 );
			stored = ServiceRegistry.getDefault().lookup( IPersistenceService.class ).getProcess( process.getId() );
		}
		assertTrue( "process not ended", stored.hasEnded() );
		assertEquals( ProcessStatus.COMPLETED, stored.getRootToken().getStatus() );
		assertEquals( "end", stored.getRootToken().getNode().getName() );
		// The store returns another instance, so the checks above read persisted state, not the
		// in-memory process.
		assertTrue( stored != process );
		assertEquals( "T-1", stored.getContextInstance().getVariable( "titleId" ) );
		SearchCriteria completed = new SearchCriteria();
		ListParameter status = new ListParameter( "status", SearchType.STRING );
		status.addValue( ProcessStatus.COMPLETED );
		completed.addParameter( status );
		// Searching for status COMPLETED must return this process as its first hit.
		assertEquals( process.getId(), new SearchService( factory ).search( completed ).get( 0 ).getId() );
		// A short pause before checking that both resources were given back after the process
		// ended.
		Thread.sleep( 500 );
		assertNull( rm.getResourceByToken( token.getId() ) );
		// The transcoder, with at most one concurrent user, must have no users left once
		// ReleaseResource has run.
		assertEquals( 0, context.resources.get( transcoder.getId() ).getResource().getUserCount() );
	}

	/**
	 * Finds the loaded group with the given name, stores one online resource for it, and adds it
	 * to both the group and the context's resource map. If two groups share the name, the last one
	 * seen wins. If no group matches, group stays null and getResourceType throws
	 * NullPointerException.
	 */
	private static Resource resource( ResourceManagerContext context, String groupName, String address )
	{
		ResourceGroup group = null;
		for( ResourceGroupContainer c : context.resourceGroups.values() )
		{
			if( c.getResourceGroup().getName().equals( groupName ) )
			{
				group = c.getResourceGroup();
			}
		}
		Resource r = new Resource();
		r.setName( groupName + "-1" );
		r.setConnectionString( address );
		r.setResourceType( group.getResourceType() );
		// One concurrent user at most, so each resource serves a single token at a time.
		r.setMaxConcurrentUsers( 1 );
		r.setOperationalState( ResourceState.ONLINE );
		r.addResourceGroup( group );
		// create returns the stored instance with its id, which keys the context map and is used
		// to read the container back later.
		r = context.daoFactory.getResourceDAO().create( r );
		group.addResource( r );
		context.resources.put( r.getId(), new ResourceContainer( r, context.manager ) );
		return r;
	}

	private static void add( Service service )
	{
		// Registered under its service name before it starts.
		ServiceRegistry.getDefault().register( service.getServiceName(), service );
		service.start();
	}

	@After
	public void tearDown()
	{
		// mail is null if the test failed before the server was created.
		if( mail != null )
		{
			mail.stop();
		}
		TestSchema.release();
		System.clearProperty( "com.sysavio.cms.product.dir" );
		HostNaming.unbind( "java:/Mail" );
		HostNaming.unbind( "cms/ConfigurationService/local" );
	}
}

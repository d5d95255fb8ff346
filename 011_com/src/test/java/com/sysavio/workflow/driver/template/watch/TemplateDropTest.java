/*
 * Boots the platform from a temporary product copy and lets the start fail at the licence check.
 * It then writes a jPDL definition into the incoming templates folder and polls the offload queue
 * folder until a queued request names the template watcher and the dropped file's path. Next it
 * reads the same file as a template and checks that TemplateLoaderService, with template.max.count
 * 0, refuses to deploy it. Last, the default template selector must return one selection keyed by
 * the message UID, carrying its values as template variables. The platform is stopped and the
 * folder deleted in finally, and the class uses a schema of its own.
 */
package com.sysavio.workflow.driver.template.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.boot.Platform;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.dao.hibernate.TestSchema;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.messageprocessor.templateselector.ITemplateSelector;
import com.sysavio.workflow.messageprocessor.templateselector.SelectorOutput;
import com.sysavio.workflow.messageprocessor.templateselector.internal.TemplateSelectorFactory;
import com.sysavio.workflow.driver.template.TemplateLoaderService;
import com.sysavio.workflow.util.ApplicationProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A jPDL template dropped into the watched folder of the booted platform is picked up by
 * the template listener, which asks (a create of the template watcher, throttled into the offload
 * queue) for it to be imported. Behind the licence check: the file reads as a template, which the
 * template loader refuses while no template is licensed; the default selector picks templates by
 * the message's UID.
 */
public class TemplateDropTest
{
	@BeforeClass
	public static void ownSchema() throws Exception
	{
		TestSchema.use( "workflow_template_test" );
	}

	@AfterClass
	public static void publicSchema()
	{
		TestSchema.release();
	}

	/**
	 * A process named ingest at version 2 with one transition from start to end; the name and the
	 * version are what the test checks after reading the file.
	 */
	private static final String TEMPLATE = "<process-definition name='ingest' version='2'>"
		+ "<start-state name='start'><transition to='end'/></start-state><end-state name='end'/></process-definition>";

	@Test
	public void aDroppedTemplateIsPickedUpAndReadButNotDeployedWithoutALicence() throws Exception
	{
		File product = Files.createTempDirectory( "product" ).toFile();
		FileUtils.copyDirectory( new File( "product" ), product );
		// Resets the cached properties so they are read for the temporary product folder set next,
		// not kept from an earlier test in this JVM.
		Field cached = ApplicationProperties.class.getDeclaredField( "m_Instance" );
		cached.setAccessible( true );
		cached.set( null, null );
		System.setProperty( "com.sysavio.cms.product.dir", product.getAbsolutePath() );
		try
		{
			try
			{
				Platform.getPlatform().start();
				fail( "started without a licence" );
			}
			catch( RuntimeException licenceRefused )
			{
				// the watch folders and the command executor run; the adaptors' licence check stops the rest
			}
			File dropped = new File( product, "workflow/templates/incoming/ingest.xml" );
			// The file is written only after the start, so the already running watcher sees it as
			// a new file in its folder.
			FileUtils.writeStringToFile( dropped, TEMPLATE, StandardCharsets.UTF_8 );

			File queue = new File( product, "workflow/mq" );
			String request = null;
			// Polls every 250 ms for up to 60 rounds (about 15 seconds), re-reading the first
			// queued file until it mentions Template Watcher; a null from listFiles, while the
			// folder does not exist yet, is skipped.
			for( int i = 0; i < 60 && ( request == null || !request.contains( "Template Watcher" ) ); i++ )
			{
				Thread.sleep( 250 );
				File[] files = queue.listFiles();
				if( files != null && files.length > 0 )
				{
					request = FileUtils.readFileToString( files[0], StandardCharsets.UTF_8 );
				}
			}
			// A timeout with no file fails with its own message; otherwise the request text is the
			// assertion message and must name both the watcher and the file's absolute path.
			assertTrue( "the drop was not picked up", request != null );
			assertTrue( request, request.contains( "Template Watcher" ) && request.contains( dropped.getAbsolutePath() ) );

			// FileReader resolves to this package's class, since java.io.FileReader is not
			// imported; its read returns the parsed template.
			WorkflowTemplate template = new FileReader( dropped ).read();
			assertEquals( "ingest", template.getName() );
			assertEquals( 2, template.getVersion() );
			Properties unlicensed = new Properties();
			// With 0 templates allowed, even this first template is refused, and the exception
			// message states the limit.
			unlicensed.setProperty( "template.max.count", "0" );
			try
			{
				new TemplateLoaderService( unlicensed, null ).deploy( template );
				fail( "deployed without a licence" );
			}
			catch( IllegalStateException expected )
			{
				assertEquals( "The licence allows 0 templates", expected.getMessage() );
			}

			// Passing null asks the factory for its default selector; for UID 120106 it must
			// return one selection whose key is that UID and whose variables include titleId 42.
			ITemplateSelector selector = TemplateSelectorFactory.createInstance().getTemplateSelector( null );
			WorkflowMessage message = new WorkflowMessage( new MessageUIDImpl( "120106" ) );
			message.putValue( "titleId", "42" );
			List<SelectorOutput> selected = selector.selectTemplates( message );
			assertEquals( 1, selected.size() );
			assertEquals( "120106", selected.get( 0 ).getSelectionKey() );
			assertEquals( "42", selected.get( 0 ).getTemplateVariables().get( "titleId" ) );
		}
		finally
		{
			// Stop runs even when the start or an assertion failed, so the platform singleton is
			// left stopped for later tests.
			Platform.getPlatform().stop();
			System.clearProperty( "com.sysavio.cms.product.dir" );
			FileUtils.deleteQuietly( product );
		}
	}
}

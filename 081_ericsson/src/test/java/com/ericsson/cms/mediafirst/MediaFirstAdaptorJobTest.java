/*
 * Runs the adaptor against a stub REST server that is started once for the class. start prepares
 * the trust store, the client-certificate credentials, the plug-in and the cluster cache, and stop
 * shuts the server down. Most tests build a WorkflowMessage from a message UID and values, send it
 * through WorkflowPluginHost to the server's API URL, then check the ACK or NACK and what the
 * server recorded. beat runs the heartbeat strategy once and returns the first event its listener
 * reports. Two tests replace a client or a static reader to capture calls or change one setting,
 * restoring it afterwards.
 */
package com.ericsson.cms.mediafirst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.mediafirst.adaptor.CreatePersonMessageDispatcher;
import com.ericsson.cms.mediafirst.client.IMediaFirstApiFeature;
import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.client.MediaFirstRestClient;
import com.ericsson.cms.mediafirst.client.MediafirstPropertiesConstants;
import com.ericsson.cms.mediafirst.notification.MediaFirstIngestStatusMonitorManager;
import com.ericsson.cms.mediafirst.util.MediaFirstCredentialsUtil;
import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.ericsson.cms.prepack.common.ResourceConfigurationReader;
import com.ericsson.cms.prepack.common.ResourceCredentialsReader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.taskcomplete.monitor.AbstractTaskCompleteMonitoringManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.HeartBeatListener;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;

import stubs.mediafirst.MediaFirstServer;

/**
 * The MediaFirst adaptor: the plug-in is loaded as the workflow server loads it, and workflow
 * messages sent to a MediaFirst resource become REST calls (with the OAuth2 token fetched with the
 * client certificate) and an ACK or NACK; the resource's heartbeat pings the server.
 */
public class MediaFirstAdaptorJobTest {

	/**
	 * Working folder under target that holds the server's files and the credentials folder.
	 */
	private static final File DIR = new File("target/mediafirst");

	private static MediaFirstServer server;

	@BeforeClass
	public static void start() throws Exception {
		// The server is started with the active-site certificate setting read from the adaptor's
		// properties.
		server = new MediaFirstServer(new File(DIR, "server")).start(
			MediaFirstProperties.getStringProperty("", MediafirstPropertiesConstants.MF_CERT_ACTIVE_SITE), 0);
		// JVM-wide trust store settings that point at the server's PKCS12 store, so HTTPS calls to
		// the stub are accepted.
		System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", MediaFirstServer.PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// the credentials folder of this machine: the client certificate and its password
		final File credentials = new File(DIR, "credentials");
		credentials.mkdirs();
		Files.copy(server.getClientCertificate().toPath(), new File(credentials, "mediafirst.certificate").toPath(),
			java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(credentials, "mediafirst.certificate.password").toPath(),
			MediaFirstServer.PASSWORD.getBytes(StandardCharsets.UTF_8));
		// The static credentials reader is replaced by reflection with one whose path is the test
		// folder. The path ends with a separator so that file names can be appended to it
		// directly.
		Field reader = MediaFirstCredentialsUtil.class.getDeclaredField("resourceCredentialsReader");
		reader.setAccessible(true);
		reader.set(null, new ResourceCredentialsReader("mediafirst") {
			@Override
			public String getCredentialsPath() {
				return credentials.getAbsolutePath() + File.separator;
			}
		});
		// The plug-in is loaded from its product folder only after the trust store and credentials
		// reader are in place.
		WorkflowPluginHost.load("product/workflow/plugins/com.ericsson.cms.mediafirst");
		// the cluster cache of the ingest-status registrations (hazelcast.xml is read through JAXP
		// with XXE protection, which the Saxon factory refuses)
		System.setProperty("javax.xml.transform.TransformerFactory",
			"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		// Loading the class by name runs its static initialization. The transformer property is
		// cleared right after, so only this step uses the named factory.
		Class.forName("com.ericsson.cms.resource.initialization.PrepackClusterInitializationStrategy");
		System.clearProperty("javax.xml.transform.TransformerFactory");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void createsAndDeletesAPackage() throws Exception {
		WorkflowMessage create = new WorkflowMessage(new MessageUIDImpl("01MF21"));
		create.putValue("name", "Gold");
		create.putValue("culture", "en-US");
		// The ACK carries the new package id in mfPackageId. The package is then read back from
		// the server, where name is an array of value objects.
		WorkflowMessage created = WorkflowPluginHost.send(create, server.getApiUrl());
		assertEquals(WorkflowMessage.MessageType.ack, created.getType());
		String packageId = (String) created.getParameterValue("mfPackageId");
		assertEquals("Gold", server.get("/v1/packages/" + packageId).get("name").get(0).get("value").asText());

		WorkflowMessage delete = new WorkflowMessage(new MessageUIDImpl("01MF28"));
		delete.putValue("mfPackageId", packageId);
		assertEquals(WorkflowMessage.MessageType.ack, WorkflowPluginHost.send(delete, server.getApiUrl()).getType());
		// After the delete, the server returns null for the package path.
		assertNull(server.get("/v1/packages/" + packageId));
	}

	/** A series metadata update (01MF60) sends its roles, each "roleType;personId;personName". */
	@Test
	public void aSeriesMetadataUpdateSendsItsRoles() throws Exception {
		WorkflowMessage update = new WorkflowMessage(new MessageUIDImpl("01MF60"));
		update.putValue("mfSeriesId", "series-50");
		update.putValue("culture", "en-US");
		// The roles value is a list of semicolon-separated entries. The culture "en-US" must come
		// back lower-cased as "en-us" in the person name.
		update.putValue("roles", new ArrayList<String>(Arrays.asList("Actor;person-1;Ann Lee")));
		assertEquals(WorkflowMessage.MessageType.ack, WorkflowPluginHost.send(update, server.getApiUrl()).getType());
		JsonNode role = server.get("/v1/series/series-50").get("roles").get(0);
		assertEquals("Actor", role.get("roleType").asText());
		assertEquals("person-1", role.get("personId").asText());
		assertEquals("Ann Lee", role.get("personName").get("value").asText());
		assertEquals("en-us", role.get("personName").get("culture").asText());
	}

	/** The resource's heartbeat strategy pings the server; an address that does not answer is a failure. */
	@Test
	public void theHeartbeatFollowsTheServer() throws Exception {
		assertEquals("alive", beat(server.getApiUrl()));
		// Port 1 on localhost is used as an address that does not answer, which must produce a
		// failure event.
		assertEquals("failed", beat("http://localhost:1"));
	}

	/**
	 * A title registered for notification (01MF46) is polled in MediaFirst's ingest queue by the
	 * monitor that the heartbeat of an asynchronous resource starts; its final status is told as a
	 * task-complete notification on the asynchronous response exchange.
	 */
	@Test
	public void aRegisteredTitlesIngestStatusIsPolledAndNotified() throws Exception {
		RabbitMQService mq = AbstractTaskCompleteMonitoringManager.getRabbitMQService();
		// A non-durable, non-exclusive, non-auto-delete queue whose nanoTime suffix gives each run
		// its own queue. It is bound to the fanout exchange so it receives every message published
		// there.
		Queue queue = new Queue("up13b.async-response." + System.nanoTime(), false, false, false);
		FanoutExchange exchange = new FanoutExchange("cms.exchange.async.response");
		mq.getRabbitAdmin().declareExchange(exchange);
		mq.getRabbitAdmin().declareQueue(queue);
		mq.getRabbitAdmin().declareBinding(BindingBuilder.bind(queue).to(exchange));

		// A control message with two message keys; the notification checked below must contain
		// "token-13".
		WorkflowMessage register = new WorkflowMessage(new MessageUIDImpl("01MF46"), new MessageKeyImpl("token-13"),
			new MessageKeyImpl("wo-13"), WorkflowMessage.MessageType.control);
		register.putValue("mfTitleId", "title-13");
		// startTime is one second in the past, as epoch milliseconds written as text.
		register.putValue("startTime", String.valueOf(System.currentTimeMillis() - 1000));
		assertEquals(WorkflowMessage.MessageType.ack, WorkflowPluginHost.send(register, server.getApiUrl()).getType());
		// The ingest status is set only after registration, so the monitor has a final status to
		// find once it polls.
		server.setIngestStatus("title-13", "Succeeded", MediaFirstUtil.convetToUtcStr(System.currentTimeMillis()));

		// A group with internal acquisition off, plus the notification message UID in the
		// configuration, is the resource setup that the heartbeat here is run with to start the
		// monitor.
		ResourceGroup async = new ResourceGroup(1L);
		async.setInternallyAcquired(false);
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put("_notificationMessageUID", "01MF46");
		try {
			assertEquals("alive", beat(server.getApiUrl(), async, configuration));
			// Polls for up to 20 seconds, waiting one second per receive, until a message contains
			// the token, the status and the title id; other messages are skipped.
			long end = System.currentTimeMillis() + 20000;
			String soap = "";
			while (!(soap.contains("token-13") && soap.contains("Succeeded") && soap.contains("title-13"))) {
				assertTrue("no notification of title-13", System.currentTimeMillis() < end);
				Message published = mq.getRabbitTemplate().receive(queue.getName(), 1000);
				soap = published == null ? "" : new String(published.getBody(), StandardCharsets.UTF_8);
			}
			assertTrue(server.getRequests().contains("GET /v1/ingest-queue"));
		} finally {
			// The monitor is stopped and the queue deleted even if polling fails, so neither
			// outlives the test.
			MediaFirstIngestStatusMonitorManager.getInstance().terminateMonitor();
			mq.getRabbitAdmin().deleteQueue(queue.getName());
		}
	}

	private static String beat(String address) throws Exception {
		return beat(address, null, new HashMap<String, String>());
	}

	/**
	 * Builds resource 1 with both connection strings set to the address, joined to the group only
	 * when one is given.
	 */
	private static String beat(String address, ResourceGroup group, Map<String, String> configuration) throws Exception {
		Resource resource = new Resource(1L);
		resource.setName("mediafirst");
		resource.setHeartbeatConnectionString(address);
		resource.setConnectionString(address);
		if (group != null) {
			resource.setResourceGroups(new java.util.HashSet<ResourceGroup>(java.util.Collections.singleton(group)));
		}
		MediaFirstHeartBeatStrategy heartbeat = new MediaFirstHeartBeatStrategy();
		heartbeat.setResource(resource);
		heartbeat.setConfiguration(configuration);
		final BlockingQueue<String> beats = new LinkedBlockingQueue<String>();
		heartbeat.addHeartBeatListener(new HeartBeatListener() {
			public void heartbeatSuccess(ResourceHeartBeatEvent event) {
				beats.add("alive");
			}

			public void heartbeatFailure(ResourceHeartBeatEvent event) {
				beats.add("failed");
			}
		});
		// run is called directly on the test thread. The poll then waits up to 10 seconds and
		// returns null if no event arrived.
		heartbeat.run();
		return beats.poll(10, TimeUnit.SECONDS);
	}

	/** A person (01MF23) given as "first;middle;last;country;language" is created with the culture "language-country". */
	@Test
	public void aPersonsCultureIsLanguageThenCountry() {
		final List<Object> cultures = new ArrayList<Object>();
		// The proxy client records the fourth argument of every call, which the test checks as the
		// culture, and always answers success.
		final IMediaFirstApiFeature client = (IMediaFirstApiFeature) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {IMediaFirstApiFeature.class}, (p, m, a) -> {
				cultures.add(a[3]);
				return new MediaFirstResponse(true, "");
			});
		WorkflowMessage create = new WorkflowMessage(new MessageUIDImpl("01MF23"));
		// The middle name is empty. Country US and language EN must give "en-us", with the
		// language first and both parts lower-cased.
		create.putValue("personList", new ArrayList<String>(Arrays.asList("Ann;;Lee;US;EN")));
		// An anonymous subclass swaps in the recording client in place of the REST client.
		new CreatePersonMessageDispatcher() {
			@Override
			protected IMediaFirstApiFeature getMediaFirstRestClient() {
				return client;
			}
		}.performOperation(create);
		assertEquals(Arrays.asList("en-us"), cultures);
	}

	@Test
	public void aTitleMediaFirstDoesNotHoldIsANack() throws Exception {
		WorkflowMessage get = new WorkflowMessage(new MessageUIDImpl("01MF43"));
		get.putValue("mfTitleId", "no-such-title");
		WorkflowMessage answer = WorkflowPluginHost.send(get, server.getApiUrl());
		// The server holds no such title, so the answer must be a NACK, and the GET must still
		// have been sent.
		assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
		assertTrue(server.getRequests().contains("GET /v1/titles/no-such-title"));
	}

	/**
	 * A title deleted (01MF32) that MediaFirst still finds is waited for as long as the title status
	 * query timeout (here 1 second), then the delete is a NACK.
	 */
	@Test(timeout = 60000)
	public void aTitleStillFoundAfterItsDeletionIsANackOnceTheStatusTimeoutPassed() throws Exception {
		// Creates the title on the server and marks its ingest as succeeded, so the server still
		// finds it after the delete.
		new MediaFirstRestClient(server.getApiUrl(), "mediafirst").updateMFResource("title", "/v1/titles/title-47", "{}", null);
		server.setIngestStatus("title-47", "Succeeded", MediaFirstUtil.convetToUtcStr(System.currentTimeMillis()));
		MediaFirstProperties.getStringProperty("", MediafirstPropertiesConstants.MF_QUERY_TITLE_STATUS_TIMEOUT);
		Field field = MediaFirstProperties.class.getDeclaredField("resourceConfigurationReader");
		field.setAccessible(true);
		final ResourceConfigurationReader settings = (ResourceConfigurationReader) field.get(null);
		// Wraps the saved reader so that the title status timeout answers "1" and every other
		// property is passed on to the original.
		field.set(null, new ResourceConfigurationReader("properties", "MediaFirst.properties") {
			@Override
			public String getResourceProperty(String resourceName, String propName) throws ObjectLoadingException {
				return MediafirstPropertiesConstants.MF_QUERY_TITLE_STATUS_TIMEOUT.equals(propName) ? "1"
					: settings.getResourceProperty(resourceName, propName);
			}
		});
		try {
			WorkflowMessage delete = new WorkflowMessage(new MessageUIDImpl("01MF32"));
			delete.putValue("mfTitleId", "title-47");
			// The title is still found once the one-second timeout has passed, so the delete is
			// answered with a NACK even though the DELETE request was sent.
			assertEquals(WorkflowMessage.MessageType.nack, WorkflowPluginHost.send(delete, server.getApiUrl()).getType());
			assertTrue(server.getRequests().contains("DELETE /v1/titles/title-47"));
		} finally {
			// Puts the original reader back so that later tests see the configured timeout.
			field.set(null, settings);
		}
	}
}

/*
 * Loads the prepack workflow plug-in once, then sends control messages to its device address. Each
 * test checks one of: the ACK values, the lock manager's state, messages published on the
 * async-response fanout exchange, or calls reaching local HTTP servers and mocked beans found
 * through cms.application.url. Work-order events go in through DefaultMediator. All tests share
 * the plug-in, the lock manager and the application properties, so each one uses its own lock
 * names, queue and server port.
 */
package com.ericsson.cms.prepack.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.devices.webservices.DeviceServicesHost;
import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.ericsson.cms.prepack.workflow.lock.entity.WFLockInfo;
import com.ericsson.cms.prepack.workflow.lock.mgr.WorkflowLockInitializationStrategy;
import com.ericsson.cms.prepack.workflow.lock.mgr.WorkflowLockManager;
import com.ericsson.cms.prepack.workflow.lock.mgr.WorkflowLockMonitor;
import com.ericsson.cms.taskcomplete.monitor.AbstractTaskCompleteMonitoringManager;
import com.ericsson.cms.workorder.status.listener.TitlePropertyCleanUpListener;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.util.ApplicationProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitAdmin;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * The prepack workflow plug-in
 * (product/workflow/plugins/com.ericsson.cms.prepack.workflow) on the prepack cluster of
 * product/conf/prepack. The cluster resource type's initialisation starts the member, the lock
 * resource type's starts the lock manager (a cache client) and the work-order listeners; the messages
 * go through the routing service to the dispatchers the message configurations name, work-order
 * events through the workflow server's mediator; notifications are published to the broker.
 */
public class PrepackWorkflowPluginJobTest {

    /**
     * Every send goes to this device address, which the plug-in loaded in start answers.
     */
    private static final String DEVICE = "http://localhost/prepack";

    @BeforeClass
    public static void start() throws Exception {
        // The product directory is resolved against the working directory, so the tests must run
        // from the folder that holds product.
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        // hazelcast.xml is read through JAXP with XXE protection, which the Saxon factory refuses
        System.setProperty("javax.xml.transform.TransformerFactory",
                "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
        // Class.forName initialises the class, so its static code runs here while the transformer
        // factory property is set; the property is cleared right after, so later transformations
        // use the default lookup.
        Class.forName("com.ericsson.cms.resource.initialization.PrepackClusterInitializationStrategy");
        System.clearProperty("javax.xml.transform.TransformerFactory");
        // Constructed only for its constructor's side effects; the instance is not kept.
        new WorkflowLockInitializationStrategy();
        // The plug-in is loaded after the cluster and lock setup above.
        WorkflowPluginHost.load("product/workflow/plugins/com.ericsson.cms.prepack.workflow");
    }

    /**
     * Builds a control message keyed token-7 and workorder-7, adds the name/value pairs, sends it
     * to the device and fails unless the reply is an ACK, using the reply's error message as the
     * failure text.
     */
    private static WorkflowMessage send(String uid, String... nameValues) throws Exception {
        WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(uid), new MessageKeyImpl("token-7"),
                new MessageKeyImpl("workorder-7"), WorkflowMessage.MessageType.control);
        // Pairs are read two at a time; an odd count would index past the end of the array.
        for (int i = 0; i < nameValues.length; i += 2) {
            message.putValue(nameValues[i], nameValues[i + 1]);
        }
        WorkflowMessage reply = WorkflowPluginHost.send(message, DEVICE);
        assertEquals(reply.getErrorMessage(), WorkflowMessage.MessageType.ack, reply.getType());
        return reply;
    }

    @Test
    public void namedLockIsAcquiredHeldAndReleasedByItsOwnerOnly() throws Exception {
        // 01WL08 acquires the lock named by fileName for owner, the work-order and token ids
        // joined by a comma; asking again as the same owner still answers true.
        assertEquals("true", send("01WL08", "fileName", "pre12-lock", "owner", "wo-1,tok-1").getValue("acquired"));
        assertEquals("the owner asking again still holds it", "true",
                send("01WL08", "fileName", "pre12-lock", "owner", "wo-1,tok-1").getValue("acquired"));
        // 01WL09 from a different owner is answered released false, and the lock stays held.
        assertEquals("another owner cannot release it", "false",
                send("01WL09", "fileName", "pre12-lock", "owner", "wo-2,tok-2").getValue("released"));
        assertEquals("true", send("01WL09", "fileName", "pre12-lock", "owner", "wo-1,tok-1").getValue("released"));
    }

    /**
     * Linear scan over all locks; true as soon as one has exactly this name.
     */
    private static boolean held(String name) {
        for (WFLockInfo lock : WorkflowLockManager.getInstance().getAllLocks()) {
            if (lock.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void titleLockIsNamedAfterItsIdentifiersWhenOneHasNoValue() throws Exception {
        // the CM adaptor services at cms.application.url: the title's package asset, no metadata spec
        // version (default alias), two identifier xpaths, of which the title has a value at one only
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves both service paths: it parses the SOAP request into a message and
        // answers with an ACK whose values depend on the UID, or with 500 on any exception.
        com.sun.net.httpserver.HttpHandler adaptor = exchange -> {
            try {
                AdaptorRouterImpl soap = new AdaptorRouterImpl("");
                String body = new String(IOUtils.toByteArray(exchange.getRequestBody()), "UTF-8");
                WorkflowMessage message = new WPCLConverter().convert(
                        soap.parseResponseForIMessage(new HTTPMessage(new HTTPPayload(body))));
                WorkflowMessage reply = WorkflowMessageFactory.createAckMessage(message);
                String uid = message.getMessageUID().getUID();
                // 01CM30 yields the package asset id and 01MA23 the two identifier xpaths; any
                // other request gets value A3 only for /Fields/AssetId, so /Fields/ProductId is
                // ACKed without a value.
                if (uid.equals("01CM30")) {
                    reply.putValue("assetId1", "pkg-42");
                } else if (uid.equals("01MA23")) {
                    reply.putValue("identifierTtvXpaths", Arrays.asList("/Fields/ProductId", "/Fields/AssetId"));
                } else if ("/Fields/AssetId".equals(message.getValue("field"))) {
                    reply.putValue("value", "A3");
                }
                byte[] answer = soap.createSoapEnvelopeContent(reply).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            } catch (Exception e) {
                // A length of -1 sends the 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        };
        server.createContext("/cms/resource/services/CMAdaptorService", adaptor);
        server.createContext("/prepack_device_services/ContentMgtAdditionalAdaptorService", adaptor);
        server.start();
        // Port 0 above lets the system pick a free port; the chosen port goes into
        // cms.application.url, so the plug-in calls this server.
        ApplicationProperties.getInstance().setProperty("cms.application.url",
                "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertEquals("true", send("01WL01", "titleId", "42", "owner", "wo-4,tok-4").getValue("acquired"));
            // The lock name joins TITLE with both identifier values in xpath order, and the
            // missing ProductId appears as null: TITLE_null_A3.
            assertTrue(held("TITLE_null_A3"));
            // Releasing by that name as the same owner works as for any named lock.
            assertEquals("true", send("01WL09", "fileName", "TITLE_null_A3", "owner", "wo-4,tok-4").getValue("released"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server bound.
            server.stop(0);
        }
    }

    @Test
    public void locksOfAFailedWorkOrderAreReleasedByTheMonitor() throws Exception {
        // the work order's process (id 0 until stored) and its root token
        WorkflowProcess process = new WorkflowProcess(new WorkflowTemplate("ingest"), "create-9", null, null, null);
        // Root token 9 and process id 0 match the owner 0,9 used below, tying the lock to this
        // work order.
        process.getRootToken().setId(9L);
        send("01WL08", "fileName", "pre12-failed-lock", "owner", "0,9");
        assertTrue(held("pre12-failed-lock"));

        // A FAILED event for that process goes through the mediator; the release is not expected
        // within this call.
        DefaultMediator.getInstance().send(new WorkflowProcessEvent(process, process.getRootToken(), WorkflowProcessEventType.FAILED));
        // Polls up to 50 times, 200 ms apart, running the monitor on each round, which gives the
        // lock about 10 s to be released.
        for (int i = 0; i < 50 && held("pre12-failed-lock"); i++) {
            Thread.sleep(200);
            new WorkflowLockMonitor().run();
        }
        assertFalse("the failed work order still holds its lock", held("pre12-failed-lock"));
    }

    @Test
    public void commonPropertyIsStoredReadAndRemoved() throws Exception {
        // 01WL10 stores, 01WL11 reads and 01WL12 removes; after removal, a read yields an empty
        // string rather than null.
        send("01WL10", "titleId", "42", "name", "lang", "value", "fr");
        assertEquals("fr", send("01WL11", "titleId", "42", "name", "lang").getValue("result"));
        assertEquals("true", send("01WL12", "titleId", "42", "name", "lang").getValue("remove_success"));
        assertEquals("", send("01WL11", "titleId", "42", "name", "lang").getValue("result"));
    }

    /** A queue bound to the exchange of asynchronous workflow responses (as the workflow server's). */
    private static Queue asyncResponses(RabbitMQService mq) {
        // Redeclaring an exchange that already exists with the same settings has no effect in
        // RabbitMQ, so this works whether or not the server declared it first.
        RabbitAdmin admin = mq.getRabbitAdmin();
        FanoutExchange exchange = new FanoutExchange("cms.exchange.async.response");
        // A non-durable, non-exclusive, auto-delete queue with a nanoTime suffix, so each test
        // gets its own queue and it is removed once unused.
        Queue queue = new Queue("pre12.async-response." + System.nanoTime(), false, false, true);
        admin.declareExchange(exchange);
        admin.declareQueue(queue);
        // Fanout binding: the queue gets a copy of every message published to the exchange,
        // whatever the routing key.
        admin.declareBinding(BindingBuilder.bind(queue).to(exchange));
        return queue;
    }

    /** The first message on the queue holding all the given parts, or a failure after 20 s. */
    private static String awaitMessage(RabbitMQService mq, Queue queue, String... parts) throws Exception {
        // 20 s deadline; each receive waits up to 1 s, so the loop can run slightly past it.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Message published = mq.getRabbitTemplate().receive(queue.getName(), 1000);
            // Messages that lack any of the parts are consumed and skipped.
            String soap = published == null ? "" : new String(published.getBody(), "UTF-8");
            // A null receive never matches, even when no parts are given.
            boolean all = published != null;
            for (String part : parts) {
                all &= soap.contains(part);
            }
            if (all) {
                return soap;
            }
        }
        throw new AssertionError("no message with " + java.util.Arrays.toString(parts));
    }

    @Test
    public void endOfASubWorkOrderIsToldToItsWaitingParent() throws Exception {
        // The queue is bound before the event is sent, so the published message cannot be missed.
        RabbitMQService mq = AbstractTaskCompleteMonitoringManager.getRabbitMQService();
        Queue queue = asyncResponses(mq);
        Map<String, Object> variables = new HashMap<String, Object>();
        // _parent_tokens names the waiting parent token 8077, which must appear in the published
        // message.
        variables.put("_parent_tokens", "8077");
        WorkflowProcess sub = new WorkflowProcess(new WorkflowTemplate("sub"), "create-sub-1", variables, null, null);

        // A STOPPED sub work order must lead to a message containing MA0168, 8077 and SUCCESS.
        DefaultMediator.getInstance().send(new WorkflowProcessEvent(sub, sub.getRootToken(), WorkflowProcessEventType.STOPPED));

        awaitMessage(mq, queue, "MA0168", "8077", "SUCCESS");
    }

    @Test
    public void eachParentOfATokenListWithSpacesIsToldByItsOwnKey() throws Exception {
        // the workflow server's adaptor service at cms.application.url: it records what it is sent and acks it
        final List<WorkflowMessage> told = new CopyOnWriteArrayList<WorkflowMessage>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/workflow/services/AdaptorService", exchange -> {
            try {
                AdaptorRouterImpl soap = new AdaptorRouterImpl("");
                String body = new String(IOUtils.toByteArray(exchange.getRequestBody()), "UTF-8");
                WorkflowMessage message = new WPCLConverter().convert(
                        soap.parseResponseForIMessage(new HTTPMessage(new HTTPPayload(body))));
                // The list is copy-on-write because server handler threads append to it while the
                // test thread reads it.
                told.add(message);
                byte[] ack = soap.createSoapEnvelopeContent(
                        WorkflowMessageFactory.createAckMessage(message)).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, ack.length);
                exchange.getResponseBody().write(ack);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        ApplicationProperties.getInstance().setProperty("cms.application.url",
                "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // The token list has a space after the comma; each id must reach the server on its
            // own, as the key of its own message, in list order.
            send("01WL15", "parentWorkOrderTokenIds", "8091, 8092", "completeState", "SUCCESS");

            assertEquals(2, told.size());
            assertEquals("8091", told.get(0).getKey().getKey());
            assertEquals("8092", told.get(1).getKey().getKey());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void purgeOfARegisteredSiteTitlePublishesItsTaskComplete() throws Exception {
        RabbitMQService mq = AbstractTaskCompleteMonitoringManager.getRabbitMQService();
        Queue queue = asyncResponses(mq);

        // Registers site-42 as a site title with a wait threshold, then reports its purge; the
        // published message must contain 01MA72, token-7 (the key send uses) and completed.
        send("01WL13", "titleId", "site-42", "maxWaitThresold", "600", "isSiteTitle", "true");
        send("01WL14", "siteTitleId", "site-42", "masterTitleId", "master-42", "purgeResult", "SUCCESS");

        awaitMessage(mq, queue, "01MA72", "token-7", "completed");
    }

    @Test
    public void aFailedContentProcessingWorkOrderMarksItsTitleAndCleansItsDistributionStatus() throws Exception {
        // the CM adaptor service (042) with the title bean behind it; the server's address setting points at it
        HostNaming.install();
        // The naming stubs supply the transaction manager and the title bean under the names bound
        // here.
        HostNaming.bind("java:/TransactionManager", new HostTransactionManager());
        ITitleManager titles = mock(ITitleManager.class);
        // The mocked title 42 reports CP_RERUN as false; the other properties are only verified.
        when(titles.getProperty(42L, "CP_RERUN")).thenReturn("false");
        HostNaming.bind("cms/TitleManagerProxy/local", titles);
        DeviceServicesHost cms = new DeviceServicesHost();
        // The device services host's base URL becomes cms.application.url.
        ApplicationProperties.getInstance().setProperty("cms.application.url", cms.baseUrl());
        // the adaptor's ResourceType.properties, found from the listener's code-source folder (as installed)
        File properties = new File("product/workflow/plugins/subsystems/" + new File(TitlePropertyCleanUpListener.class
                .getProtectionDomain().getCodeSource().getLocation().getPath()).getParentFile().getName()
                + "/resources/properties/ResourceType.properties");
        // The folders are created so that the write succeeds; the file is deleted in finally.
        properties.getParentFile().mkdirs();
        Files.write(properties.toPath(), "monitor.templates=Distribute, Package\n".getBytes(StandardCharsets.UTF_8));
        try {
            WorkflowTemplate template = new WorkflowTemplate("distribute");
            // The category annotation marks the work order as prepack content processing.
            template.getAnnotations().add("@Category(\"PrepackContentProcessing\")");
            Map<String, Object> variables = new HashMap<String, Object>();
            variables.put("titleId", "42");
            WorkflowProcess process = new WorkflowProcess(template, "create-cp-1", variables, null, null);

            DefaultMediator.getInstance().send(new WorkflowProcessEvent(process, process.getRootToken(), WorkflowProcessEventType.FAILED));

            // 01CM26 through the CM adaptor: the title is no longer processing, its content processing failed,
            // and its distribution status is cleared (the blank value reaches the bean as none)
            verify(titles, timeout(20000)).setProperty(42L, "IS_CONTENT_PROCESSING", "false");
            // Each verification waits up to 20 s, since the event is handled off the test thread.
            verify(titles, timeout(20000)).setProperty(42L, "CP_FAILED", "true");
            verify(titles, timeout(20000)).setProperty(42L, "DistributionStatus", null);
        } finally {
            // The file is deleted and the host stopped even when a verification fails.
            properties.delete();
            cms.stop();
        }
    }
}

/*
 * Boots the workflow platform from a temporary copy of the product directory and accepts its
 * licence failure. It registers a Hibernate persistence service and serves AdaptorService from an
 * embedded Jetty on a free port, whose address becomes cms.application.url. A status control
 * message is then routed through the router the factory picks for its UID, and the reply is
 * checked. The finally block undoes the setup in reverse order and deletes the copy.
 */
package com.ericsson.cms.action.client.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.boot.Platform;
import com.sysavio.workflow.adaptor.service.AdaptorService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.dao.hibernate.TestSchema;
import com.sysavio.workflow.driver.internal.HibernatePersistenceService;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.util.ApplicationProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A workflow message is routed by its UID to its adaptor service; the router names the
 * service by its path, which the workflow HTTP dispatcher resolves against the server's address
 * (setting cms.application.url). Here a work-order status (not an AH/MA/CM UID) goes to the booted
 * workflow server's own adaptor service, which answers NACK for an unknown work order.
 */
public class AdaptorRoutingJobTest {

    @BeforeClass
    public static void ownSchema() throws Exception {
        // The whole class runs in schema pre12_routing_test, which is released after all tests.
        TestSchema.use("pre12_routing_test");
    }

    @AfterClass
    public static void publicSchema() {
        TestSchema.release();
    }

    @Test
    public void statusIsRoutedToTheWorkflowAdaptorServiceOfThisServer() throws Exception {
        File product = Files.createTempDirectory("product").toFile();
        FileUtils.copyDirectory(new File("product"), product);
        // Nulling the cached singleton makes the next ApplicationProperties.getInstance build a
        // new instance rather than reuse one left by an earlier test in the same JVM.
        Field cached = ApplicationProperties.class.getDeclaredField("m_Instance");
        cached.setAccessible(true);
        cached.set(null, null);
        System.setProperty("com.sysavio.cms.product.dir", product.getAbsolutePath());
        try {
            Platform.getPlatform().start();
            fail("started without a licence");
        } catch (RuntimeException licenceRefused) {
            // the command executor is up; the adaptor bundle's plug-in manager finds no licence
        }
        HibernatePersistenceService persistence = new HibernatePersistenceService(HibernateUtil.getSessionFactory());
        ServiceRegistry.getDefault().register(persistence.getServiceName(), persistence);
        // Port 0 lets the system pick a free port; the real port is read back from the connector
        // once Jetty has started.
        Server jetty = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(AdaptorService.class, "/workflow/services/AdaptorService");
        jetty.setHandler(context);
        jetty.start();
        try {
            int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
            // Set only after Jetty is up, since the port is not known before then.
            ApplicationProperties.getInstance().setProperty("cms.application.url", "http://127.0.0.1:" + port + "/");

            WorkflowMessage status = WorkflowMessageFactory.createControlMessage("SM0104");
            status.setCommand(new WPCLCommand("status"));
            // The NACK's error message quotes this request key back.
            status.setKey(new MessageKeyImpl("999999999"));
            IRouter router = AdaptorRouterFactory.createAdaptorRouter("SM0104");
            // Checks the router's choice before sending: for SM0104 it is the workflow adaptor
            // service path.
            assertEquals(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value(), ((AdaptorRouterImpl) router).getDestination());

            WorkflowMessage nack = router.send(status);
            assertEquals(WorkflowMessage.MessageType.nack, nack.getType());
            assertEquals("Invalid request key 999999999", nack.getValue(WorkflowMessage.ERROR_MESSAGE));
        } finally {
            jetty.stop();
            ServiceRegistry.getDefault().unregister(persistence);
            Platform.getPlatform().stop();
            System.clearProperty("com.sysavio.cms.product.dir");
            FileUtils.deleteQuietly(product);
        }
    }
}

/*
 * Exercises the TitleStatusManager listener with a mocked title search and a mocked site manager,
 * and checks which site titles get a distribution status. The first test sends two
 * property-encoded messages through an in-process ActiveMQ broker, so delivery is asynchronous and
 * every check has to wait. The second test calls onMessage directly with an ObjectMessage carrying
 * two updates, so it runs synchronously. In each test the search mock is registered in the default
 * ServiceRegistry under the same name before the bean is built, and each test replaces the mock
 * registered by the one before.
 */
package com.ericsson.cms.sites.monitoring;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Arrays;
import java.util.Collections;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/**
 * Applying status updates: a monitoring plug-in's message on the JMS queue
 * queue/TitleStatusQueue (embedded ActiveMQ, as the host runs it) reaches the TitleStatusManager
 * message bean; the site is found by its external id, the site title by the asset and provider ids
 * (title search), and its distribution status is set through the site manager. A title the search
 * finds twice on the site is not updated; the other updates of an object message still are.
 */
public class TitleStatusManagerJobTest {

    @Test
    public void aPluginsStatusMessageSetsTheSiteTitlesStatus() throws Exception {
        ITitleSearchService search = mock(ITitleSearchService.class);
        // Consecutive answers are taken in order: the first search returns one id and the second
        // returns two. Because ASSET1 is sent before ASSET2 to a single consumer, the first
        // message resolves to title 42 and the second to the duplicate pair 43/44.
        when(search.getSiteTitleIds(any(), eq(Arrays.asList(3)), eq(SiteType.DISTRIBUTION_SITE)))
                .thenReturn(Collections.singletonList(42L), Arrays.asList(43L, 44L));
        ServiceRegistry.getDefault().register("titleSearchService", search);
        TitleStatusManager bean = new TitleStatusManager();
        ISiteManager sites = mock(ISiteManager.class);
        DistributionSite headend = new DistributionSite();
        headend.setId(3);
        // The head-end's id 3 is what makes the search stub's eq(Arrays.asList(3)) match. Any
        // other id would leave the search returning the mock's default empty list.
        when(sites.getSitesByExternalId("hd-1")).thenReturn(Collections.<Site> singletonList(headend));
        // The manager is assigned to the field directly, with no container injection.
        bean.siteManager = sites;

        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://status?broker.persistent=false&broker.useJmx=false");
        Connection connection = factory.createConnection();
        try {
            // Until the connection is started, no message reaches the listener.
            connection.start();
            Session listen = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue queue = listen.createQueue("queue/TitleStatusQueue");
            listen.createConsumer(queue).setMessageListener(bean);
            // Sending uses a second session because the listening session's thread belongs to the
            // listener once one is set.
            Session send = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = send.createProducer(queue);
            for (String asset : new String[] { "ASSET1", "ASSET2" }) {
                Message m = send.createMessage();
                m.setStringProperty("status_plugin_type", "DISTRIBUTION_STATUS");
                // A count of one goes with the properties that carry index 0.
                m.setIntProperty("results_count", 1);
                m.setStringProperty("ext_id_0", "hd-1");
                m.setStringProperty("asset_id_0", asset);
                m.setStringProperty("provider_id_0", "PROV");
                m.setStringProperty("status_0", "DISTRIBUTED");
                producer.send(m);
            }
            // The timeout lets verify wait up to 10 seconds for the asynchronous delivery instead
            // of failing at once.
            verify(sites, timeout(10000)).updateDistributionStatus(eq(42L), eq(DistributionStatus.DISTRIBUTED), any(ITitleActionSource.class));
            // Waiting for the second search confirms that the ASSET2 message has been handled
            // before the test checks that no update was made for it.
            verify(search, timeout(10000).times(2)).getSiteTitleIds(any(), eq(Arrays.asList(3)), eq(SiteType.DISTRIBUTION_SITE));
            // The pause leaves time for any update that might follow the second search to show up
            // before never() is checked.
            Thread.sleep(500);
            verify(sites, never()).updateDistributionStatus(eq(43L), any(DistributionStatus.class), any(ITitleActionSource.class));
        } finally {
            // The connection is closed in finally, so it is released even when a verify fails.
            connection.close();
        }
    }

    @Test
    public void anUpdateObjectMatchingTwoTitlesSkipsOnlyItself() throws Exception {
        ITitleSearchService search = mock(ITitleSearchService.class);
        // The answers come in the reverse order of the first test: the first update meets the
        // duplicate pair and the second meets 42. A skipped first update therefore must not stop
        // the second one.
        when(search.getSiteTitleIds(any(), eq(Arrays.asList(3)), eq(SiteType.DISTRIBUTION_SITE)))
                .thenReturn(Arrays.asList(43L, 44L), Collections.singletonList(42L));
        ServiceRegistry.getDefault().register("titleSearchService", search);
        TitleStatusManager bean = new TitleStatusManager();
        ISiteManager sites = mock(ISiteManager.class);
        DistributionSite headend = new DistributionSite();
        headend.setId(3);
        when(sites.getSitesByExternalId("hd-1")).thenReturn(Collections.<Site> singletonList(headend));
        bean.siteManager = sites;
        StatusUpdates updates = new StatusUpdates();
        for (String asset : new String[] { "ASSET1", "ASSET2" }) {
            StatusUpdate update = new StatusUpdate();
            update.setExternalId("hd-1");
            update.addSearchCriterion(new SearchCriterion("/Fields/Identifier/Id", "Package", asset));
            update.setDistStatus(DistributionStatus.DISTRIBUTED);
            updates.addStatusUpdate(update);
        }
        // A mocked message needs no broker, so onMessage runs on the test thread.
        ObjectMessage message = mock(ObjectMessage.class);
        when(message.getStringProperty("status_plugin_type")).thenReturn("DISTRIBUTION_STATUS");
        when(message.getObject()).thenReturn(updates);
        bean.onMessage(message);
        // No timeout is needed because the call was synchronous, and plain verify requires exactly
        // one update for 42.
        verify(sites).updateDistributionStatus(eq(42L), eq(DistributionStatus.DISTRIBUTED), any(ITitleActionSource.class));
    }
}

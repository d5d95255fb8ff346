/*
 * Runs the web tier's handlers on one shared Spring child context, built from
 * epg-web-jobs-test.xml over the module's test context, which is opened once before all tests and
 * closed after them. Three tests create data through manager beans taken from that context, send
 * GWT-style actions to a new EPGDispatchService, and check the effect through the same managers.
 * The fourth test registers EPGWebServicesApplication's singletons on a mock RESTEasy dispatcher
 * and calls two resources over mock HTTP. Names carry a System.nanoTime suffix so that repeated
 * runs against the same database do not collide on lookups by name.
 */
package com.ericsson.cms.epgmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import javax.servlet.http.HttpServletRequest;

import org.jboss.resteasy.core.Dispatcher;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiEntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.server.utils.PartnerUtil;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.EPGWebServicesApplication;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;
import com.ericsson.cms.epgmgmt.shared.DeleteValidationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.EnableRuleGroupsResult;
import com.ericsson.cms.epgmgmt.shared.EnableValidationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.GetPartnerAction;
import com.ericsson.cms.epgmgmt.shared.GetPartnersResult;
import com.ericsson.cms.epgmgmt.shared.GetPartnersWithoutTasksAction;
import com.ericsson.cms.epgmgmt.shared.PartnerResult;
import com.ericsson.cms.epgmgmt.shared.RemovePartnerByIdAction;
import com.ericsson.cms.epgmgmt.shared.UpdateEntityMappingsAction;

/**
 * The EPG web tier on the module context as the licence-aware loader loads it (the licence itself
 * refuses here): the web beans as its child context (those of applicationContext-epg-web.xml whose
 * managers the module has so far), the dispatch servlet reaching the partner, rule-group
 * and custom-field handlers, and RESTEasy serving the Spring singletons of
 * EPGWebServicesApplication.
 */
public class EPGWebContextJobTest {

    private static ClassPathXmlApplicationContext web;

    @BeforeClass
    public static void loadContexts() throws Exception {
        // The parent is EpgTestContext.get(), so getBean on this context also resolves module
        // beans such as the managers that the parent defines.
        web = new ClassPathXmlApplicationContext(new String[] { "epg-web-jobs-test.xml" },
                EpgTestContext.get());
    }

    @AfterClass
    public static void closeWebContext() {
        // Only the child is closed; in Spring, closing a child context leaves its parent open.
        web.close();
    }

    @Test
    public void ruleGroupIsDisabledAndDeletedThroughTheDispatchServlet() throws Exception {
        IValidationGroupManager groups = web.getBean(IValidationGroupManager.class);
        ValidationGroup group = new ValidationGroup();
        // The suffix makes the name unique for each run, which matters because the group is found
        // again by its name.
        group.setName("Web " + System.nanoTime());
        group.setEnabled(true);
        groups.create(group);
        UiValidationGroup ui = new UiValidationGroup();
        // The UI model needs the database id, so it is read back by name after create.
        ui.setId(groups.getGroupByName(group.getName()).getId());
        ui.setName(group.getName());

        EPGDispatchService servlet = new EPGDispatchService();
        // The false argument turns the group off, as the enabled check below confirms; the result
        // holds one entry for the one group sent.
        EnableRuleGroupsResult result = (EnableRuleGroupsResult) servlet
                .execute(new EnableValidationGroupsAction(Collections.singletonList(ui), false));
        assertEquals(1, result.getResults().size());
        assertFalse(groups.getGroupByName(group.getName()).getEnabled());

        servlet.execute(new DeleteValidationGroupsAction(Collections.singletonList(ui)));
        // The deletion is proven by the name lookup now returning null.
        assertNull(groups.getGroupByName(group.getName()));
    }

    @Test
    public void partnersCustomFieldIsStoredThroughTheDispatchServlet() throws Exception {
        // System.nanoTime may be negative, so the remainder lies in -999999..999999 and the id
        // falls between 1000001 and 2999999; no partner row is created, and the mapping is stored
        // under this id directly.
        long partnerId = System.nanoTime() % 1000000L + 2000000L;
        UiEntityMapping field = new UiEntityMapping();
        field.setName("Rating " + partnerId);
        field.setDisplayName("Rating");
        field.setTableName("PROGRAM");
        field.setColumnName("USER_DATA_1");
        field.setDataType(UiEntityMappingDataTypeEnum.String);
        field.setMaxLength(40);
        field.setPartnerId(partnerId);

        EPGDispatchService servlet = new EPGDispatchService();
        servlet.execute(new UpdateEntityMappingsAction(partnerId, Collections.singletonList(field)));
        boolean found = false;
        // The lookup is narrowed by partner id and table; the loop ORs its matches, so the stored
        // mapping may appear anywhere in the list.
        for (EntityMapping m : web.getBean(IEntityMappingManager.class).getEntityMappingsByTable(partnerId, "PROGRAM")) {
            found |= field.getName().equals(m.getName()) && "USER_DATA_1".equals(m.getColumnName());
        }
        assertTrue(found);
    }

    @Test
    public void receiverIsReadAndRemovedThroughTheDispatchServlet() throws Exception {
        UIPartner receiver = new UIPartner();
        receiver.setPartnerType(PartnerType.Receiver);
        receiver.setName("Receiver " + System.nanoTime());
        receiver.setActive(true);
        receiver.setExpiredDataDay("31");
        IPartnerManager partners = web.getBean(IPartnerManager.class);
        // PartnerUtil.convert turns the UI model into the entity that the manager stores; the
        // returned id drives the servlet actions below.
        long id = partners.create(PartnerUtil.convert(receiver));

        EPGDispatchService servlet = new EPGDispatchService();
        PartnerResult read = (PartnerResult) servlet.execute(new GetPartnerAction(id));
        assertEquals(receiver.getName(), read.getPartner().getName());
        assertEquals(PartnerType.Receiver, read.getPartner().getPartnerType());

        // The list holds every receiver without its tasks, so the loop only looks for this run's
        // name among them.
        GetPartnersResult receivers = (GetPartnersResult) servlet.execute(new GetPartnersWithoutTasksAction(PartnerType.Receiver));
        boolean listed = false;
        for (UIPartner p : receivers.getPartners()) {
            listed |= receiver.getName().equals(p.getName());
        }
        assertTrue(listed);

        servlet.execute(new RemovePartnerByIdAction(id));
        // The removal is proven by the manager's name lookup returning null.
        assertNull(partners.getPartnerByName(receiver.getName()));
    }

    @Test
    public void restEasyServesTheApplicationsSpringSingletons() throws Exception {
        // The mock dispatcher is separate from Spring; it serves only the resources registered on
        // it below.
        Dispatcher dispatcher = MockDispatcherFactory.createDispatcher();
        for (Object resource : new EPGWebServicesApplication().getSingletons()) {
            dispatcher.getRegistry().addSingletonResource(resource);
        }
        MockHttpResponse monitor = new MockHttpResponse();
        dispatcher.invoke(MockHttpRequest.get("/monitors/crawler"), monitor);
        assertEquals(200, monitor.getStatus());
        // The crawler monitor answers 200 with a placeholder text.
        assertTrue(monitor.getContentAsString().contains("Not Implemented Yet"));

        // The component resource takes an HttpServletRequest (its method is called with one in
        // EPGComponentServiceTest), and the mock dispatcher has no servlet request of its own, so
        // one is pushed into RESTEasy's context first.
        ResteasyProviderFactory.pushContext(HttpServletRequest.class,
                new MockHttpServletRequest("GET", "/epgmanager/components/epg/component"));
        MockHttpResponse component = new MockHttpResponse();
        dispatcher.invoke(MockHttpRequest.get("/components/epg/component"), component);
        assertEquals(200, component.getStatus());
        // A 200 answer whose body names the EPGManager module shows the descriptor resource was
        // reached.
        assertTrue(component.getContentAsString().contains("EPGManager"));
    }
}

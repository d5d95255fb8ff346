/*
 * Drives the web tier's REST resources in-process. The web XML is loaded once as a Spring context
 * under the shared test parent. Each singleton of the JAX-RS application is placed in a mock
 * RESTEasy dispatcher: as a provider when it carries @Provider, otherwise as a root resource.
 * Tests send mock requests through invoke, which dispatches inside one Spring transaction with a
 * servlet request pushed into the RESTEasy context, then check status codes and body text. The
 * context and dispatcher are class-wide state shared by every test, so stored names get a nanoTime
 * suffix to stay distinct.
 */
package com.ericsson.cms.epgmgmt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.security.Principal;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.SecurityContext;
import javax.xml.bind.JAXB;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.plugins.interceptors.RoleBasedSecurityFeature;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import com.ericsson.cms.epgmgmt.data.PartnerVO;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.PublisherTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;

/**
 * The REST API as the web tier's own context (applicationContext-epg-web.xml) hands it to RESTEasy:
 * partners and tasks, task status, formats and rules with the
 * unmarshalling error mapper.
 */
public class EPGRestJobTest {

    /**
     * Built once for the class and closed after the last test; its beans are both the resources
     * under test and the managers used to seed data.
     */
    private static ClassPathXmlApplicationContext web;

    /**
     * Used by every test except the role check, which builds its own secured dispatcher.
     */
    private static Dispatcher dispatcher;

    @BeforeClass
    public static void loadContexts() throws Exception {
        // The second argument is the parent context, so beans of the shared test context are
        // visible to the web beans.
        web = new ClassPathXmlApplicationContext(new String[] { "applicationContext-epg-web.xml" },
                EpgTestContext.get());
        dispatcher = MockDispatcherFactory.createDispatcher();
        // Splits the application's singletons. @Provider instances go to the provider factory,
        // where they can map exceptions and bodies (the unreadable-body test relies on this); all
        // others become root resources.
        for (Object singleton : web.getBean(EPGWebServicesApplication.class).getSingletons()) {
            if (singleton.getClass().isAnnotationPresent(javax.ws.rs.ext.Provider.class)) {
                dispatcher.getProviderFactory().registerProviderInstance(singleton);
            } else {
                dispatcher.getRegistry().addSingletonResource(singleton);
            }
        }
    }

    @AfterClass
    public static void closeWebContext() {
        web.close();
    }

    /** One request, in one transaction as an open-entity-manager-in-view filter would hold it. */
    private static MockHttpResponse invoke(final MockHttpRequest request) {
        return invoke(dispatcher, request);
    }

    /**
     * Pushes a servlet request whose path is the request path under the deployed services prefix,
     * so resources reading HttpServletRequest see a full URI; for example GET /partners becomes
     * /epgmanager/services/partners.
     */
    private static MockHttpResponse invoke(final Dispatcher to, final MockHttpRequest request) {
        ResteasyProviderFactory.pushContext(HttpServletRequest.class,
                new MockHttpServletRequest(request.getHttpMethod(), "/epgmanager/services" + request.getUri().getPath()));
        final MockHttpResponse response = new MockHttpResponse();
        // The dispatch runs in a TransactionTemplate built on the context's transaction manager,
        // so the resource's work and the writing of the response share one transaction, committed
        // when the callback returns normally.
        new TransactionTemplate(web.getBean(PlatformTransactionManager.class)).execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                to.invoke(request, response);
            }
        });
        // Returned only after the template has finished, so status and body reflect the completed
        // transaction.
        return response;
    }

    @Test
    public void providerAndItsTasksAreListedAsXml() throws Exception {
        IPartnerManager partners = web.getBean(IPartnerManager.class);
        com.ericsson.cms.epgmgmt.entity.Provider provider = new com.ericsson.cms.epgmgmt.entity.Provider();
        // The nanoTime suffix keeps the name distinct from providers stored by earlier tests or
        // runs, so the contains check below finds this one.
        provider.setName("Rest " + System.nanoTime());
        provider.setActive(true);
        // create returns the database id, but the REST paths take the partner's uuid, which is
        // read back here.
        long id = partners.create(provider);
        String uuid = partners.getPartner(id).getUuid();

        MockHttpResponse list = invoke(MockHttpRequest.get("/partners?type=provider"));
        assertEquals(200, list.getStatus());
        assertTrue(list.getContentAsString().contains(provider.getName()));

        MockHttpResponse one = invoke(MockHttpRequest.get("/partners/" + uuid));
        assertEquals(200, one.getStatus());
        assertTrue(one.getContentAsString().contains(uuid));
        assertEquals(200, invoke(MockHttpRequest.get("/partners/" + uuid + "/tasks")).getStatus());

        // An unknown type value is answered with 400 rather than an empty list.
        assertEquals(400, invoke(MockHttpRequest.get("/partners?type=station")).getStatus());
        assertEquals(204, invoke(MockHttpRequest.delete("/partners/" + uuid)).getStatus());
    }

    @Test
    public void statusAndIngestOfAnUnknownTaskAreNotFound() throws Exception {
        // The unknown id is expected to be echoed in the error body, as checked below.
        MockHttpResponse status = invoke(MockHttpRequest.get("/task/actions/query_latest_status?task_id=no-such-task"));
        assertEquals(404, status.getStatus());
        assertTrue(status.getContentAsString().contains("no-such-task"));

        // An empty text/plain body is enough here; the unknown task id alone decides the 404.
        MockHttpResponse ingest = invoke(MockHttpRequest.post("/tasks/actions/ingest?ingest_task_id=no-such-task")
                .contentType("text/plain").content(new byte[0]));
        assertEquals(404, ingest.getStatus());
    }

    /** With the resources' @RolesAllowed checked (RESTEasy's role-based security), viewing may poll a task but not run it. */
    @Test
    public void runningATaskNeedsTheExecuteTaskPermission() throws Exception {
        // A separate dispatcher with RoleBasedSecurityFeature, so @RolesAllowed on the resource is
        // enforced; only the one resource under test is registered.
        Dispatcher secured = MockDispatcherFactory.createDispatcher();
        secured.getProviderFactory().register(RoleBasedSecurityFeature.class);
        secured.getRegistry().addSingletonResource(web.getBean(EPGExecuteStatus.class));

        // Default context objects are injected as the @Context SecurityContext of each request on
        // this dispatcher; replacing the entry switches the user between the two blocks.
        secured.getDefaultContextObjects().put(SecurityContext.class, userWith(EPGWebServicesApplication.PERMISSION_EPGMANAGER_VIEW));
        // With the view role only, the status poll passes the role check and reaches the lookup
        // (404), while running is refused earlier with 403.
        assertEquals(404, invoke(secured, MockHttpRequest.get("/execute/status?taskId=no-such-task")).getStatus());
        assertEquals(403, invoke(secured, MockHttpRequest.post("/execute?taskId=no-such-task")).getStatus());

        secured.getDefaultContextObjects().put(SecurityContext.class, userWith(EPGWebServicesApplication.PERMISSION_EPGMANAGER_EXECUTE_TASK));
        // With the execute role, the same POST passes the role check and fails only at the lookup
        // (404); the unknown id means no task runs.
        assertEquals(404, invoke(secured, MockHttpRequest.post("/execute?taskId=no-such-task")).getStatus());
    }

    /**
     * Builds a fake security context with a single role: isUserInRole is true only for the given
     * permission string.
     */
    private static SecurityContext userWith(final String permission) {
        return new SecurityContext() {
            @Override
            public Principal getUserPrincipal() {
                // Principal has one abstract method, getName, so a lambda is enough; the tests
                // never check the name.
                return () -> "operator";
            }

            @Override
            public boolean isUserInRole(String role) {
                return permission.equals(role);
            }

            @Override
            public boolean isSecure() {
                return false;
            }

            @Override
            public String getAuthenticationScheme() {
                return SecurityContext.BASIC_AUTH;
            }
        };
    }

    @Test
    public void formatsAreListed() throws Exception {
        MockHttpResponse formats = invoke(MockHttpRequest.get("/epgformats"));
        // The body is passed as the failure message, so a wrong status shows the server's answer.
        assertEquals(formats.getContentAsString(), 200, formats.getStatus());
        assertTrue(formats.getContentAsString(), formats.getContentAsString().contains("<epgFormats"));
    }

    @Test
    public void unreadablePartnerBodyIsAnsweredByTheUnmarshallMapper() throws Exception {
        // Malformed XML whose name element is never closed. Unmarshalling fails before the
        // resource method runs, and the mapper writes a 400 with its text.
        MockHttpRequest put = MockHttpRequest.put("/partners/x").contentType("application/xml")
                .accept("application/xml").content("<partner><name>unclosed</partner>".getBytes("UTF-8"));
        MockHttpResponse response = invoke(put);
        assertEquals(400, response.getStatus());
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("Cannot parse"));
    }

    @Test
    public void validationGroupsAreListed() throws Exception {
        MockHttpResponse groups = invoke(MockHttpRequest.get("/epgrule/validationrulegroup/all"));
        assertEquals(groups.getContentAsString(), 200, groups.getStatus());
    }

    /** The ETV-Lite guide of a provider's station from a start date, as the ETV 2.0 XML the export writes. */
    @Test
    public void etvLiteGuideOfAProviderStationIsAnswered() throws Exception {
        IPartnerManager partners = web.getBean(IPartnerManager.class);
        com.ericsson.cms.epgmgmt.entity.Provider provider = new com.ericsson.cms.epgmgmt.entity.Provider();
        provider.setName("EtvLite " + System.nanoTime());
        long id = partners.create(provider);
        // Writes straight to the tables through the context's jdbcTemplate bean, bypassing the
        // managers, using the new provider's id as PROVIDER_ID.
        org.springframework.jdbc.core.JdbcTemplate master = web.getBean("jdbcTemplate", org.springframework.jdbc.core.JdbcTemplate.class);
        master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION) VALUES (?, '101', 'Lite One', 'L1', 'none')", id);
        master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, 'P1', 'Lite Morning')", id);
        // One airing of 3600 seconds (one hour) on station 101 at 08:00 on 2030-03-02, the day
        // after the requested start of 2030-03-01, so the guide from that date should include it.
        master.update("INSERT INTO SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION, SCHEDULE_LANGUAGE, CC)"
                + " VALUES (?, 'S1', '101', 'P1', ?, 3600, 'en', 'N')", id, java.sql.Timestamp.valueOf("2030-03-02 08:00:00"));

        // The provider is named by its uuid, not its database id, and the station by its own id
        // string '101'.
        MockHttpResponse guide = invoke(MockHttpRequest.get("/etvlite?provider_id=" + partners.getPartner(id).getUuid()
                + "&station_id=101&schedule_start_time=2030-03-01").accept("application/xml"));
        assertEquals(guide.getContentAsString(), 200, guide.getStatus());
        assertTrue(guide.getContentAsString(), guide.getContentAsString().contains("<TITLE>Lite Morning</TITLE>"));
    }

    /** An ETV export task to a folder, with an empty publish filter, as a publisher's client sends it. */
    private static Task etvExportTask(String name) {
        Task task = new Task();
        // Both uuid and name get a nanoTime suffix, so repeated calls give distinct tasks.
        task.setUuid("etv-" + System.nanoTime());
        task.setName(name + " " + System.nanoTime());
        task.setType(TaskTypeEnum.EXPORT);
        task.setFormatName("ETV");
        task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        Endpoint endpoint = new Endpoint();
        endpoint.setEndpointType(EndpointSchemaEnum.file);
        // A relative folder, resolved against the working directory.
        endpoint.setFolder("target/etv-export");
        task.setEndpoint(endpoint);
        TaskSetting filter = new TaskSetting();
        filter.setKey("PublishFilters");
        // An empty JSON object as the PublishFilters value, meaning no filter entries.
        filter.setSetting("{}");
        // Collections.singleton gives an immutable one-element set.
        task.setTaskSettings(Collections.singleton(filter));
        return task;
    }

    /** An ETV export needs no stored format, and the REST task validator accepts it as it is. */
    @Test
    public void anEtvExportTaskIsValid() throws Exception {
        Task task = etvExportTask("etv");
        task.fixEndpointSetting();
        // An empty error list means the validator found nothing to reject.
        assertEquals(Collections.emptyList(), web.getBean(TaskValidator.class).validateTask(task));
    }

    /** Endpoints a client sends in their sequence (1, then 2) keep it: the first stays the task's endpoint. */
    @Test
    public void endpointsAddedInSequenceKeepTheirOrder() {
        Task task = new Task();
        // seq takes 1 and then 2, and each endpoint's seqOrder equals that value.
        for (long seq = 1; seq <= 2; seq++) {
            Endpoint endpoint = new Endpoint();
            endpoint.setFolder("out" + seq);
            endpoint.setSeqOrder(seq);
            task.addEndpoint(endpoint);
        }
        // getEndpoint is the seq-1 endpoint, and index 1 of getEndpoints is the seq-2 one.
        assertEquals("out1", task.getEndpoint().getFolder());
        assertEquals("out2", task.getEndpoints().get(1).getFolder());
    }

    /** An active publisher, stored as the screens store it; returns its uuid. */
    private static String publisher(String name) throws Exception {
        IPartnerManager partners = web.getBean(IPartnerManager.class);
        Publisher publisher = new Publisher();
        publisher.setName(name + " " + System.nanoTime());
        publisher.setActive(true);
        // create returns the database id, which is turned back into the uuid that REST paths use.
        return partners.getPartner(partners.create(publisher)).getUuid();
    }

    /** A partner's update of a task uuid that another partner owns is answered as a missing task. */
    @Test
    public void aTaskOfAnotherPartnerIsNotReplacedByAnUpdate() throws Exception {
        IPartnerManager partners = web.getBean(IPartnerManager.class);
        ITaskManager tasks = web.getBean(ITaskManager.class);
        String owner = publisher("Owner");
        Task owned = new PublisherTask();
        owned.setName("owned " + System.nanoTime());
        // The owner is resolved by uuid to the stored partner entity before the task is stored.
        owned.setPartner(partners.getPartnerByUuid(owner));
        owned.setFormatName("ETV");
        owned.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        tasks.createTask(owned);
        StringWriter body = new StringWriter();
        // The body is a complete different task marshalled with JAXB, so a wrongly accepted update
        // would change the stored name.
        JAXB.marshal(etvExportTask("taken over"), body);

        // The PUT names a second, freshly stored publisher together with the first publisher's
        // task uuid.
        MockHttpResponse update = invoke(MockHttpRequest.put("/partners/" + publisher("Other") + "/tasks/" + owned.getUuid())
                .contentType("application/xml").content(body.toString().getBytes("UTF-8")));
        assertEquals(update.getContentAsString(), 404, update.getStatus());
        // Name and owning partner are read back from storage to show that the stored task is
        // unchanged.
        assertEquals(owned.getName(), tasks.getTaskByUuid(owned.getUuid()).getName());
        assertEquals(owner, tasks.getTaskByUuid(owned.getUuid()).getPartnerUUID());
    }

    /** Renaming a partner to the name another partner has is refused. */
    @Test
    public void aPartnerIsNotRenamedToTheNameOfAnother() throws Exception {
        // Stores one publisher and reads back its full stored name, suffix included.
        String taken = web.getBean(IPartnerManager.class).getPartnerByUuid(publisher("Taken")).getName();
        PartnerVO rename = new PartnerVO();
        rename.setName(taken);
        rename.setPartnerType(PartnerTypeEnum.Receiver);
        rename.setActive(true);
        StringWriter body = new StringWriter();
        JAXB.marshal(rename, body);

        // PUT to a second publisher's uuid carrying the first publisher's name; a 400 with the
        // in-use message is expected.
        MockHttpResponse update = invoke(MockHttpRequest.put("/partners/" + publisher("Renamed")).contentType("application/xml")
                .accept("application/xml").content(body.toString().getBytes("UTF-8")));
        assertEquals(update.getContentAsString(), 400, update.getStatus());
        assertTrue(update.getContentAsString(), update.getContentAsString().contains("is already in use"));
    }

    /** An image metadata query without an Accept header is answered in XML, as its Content-Type says. */
    @Test
    public void imageMetadataIsAnsweredWithoutAnAcceptHeader() throws Exception {
        // No accept() call is made, so the request carries no Accept header; provider_id is a
        // plain number here.
        MockHttpResponse images = invoke(MockHttpRequest.get("/images/actions/query_meta_info?provider_id=1&entity_id=P1&entity_type=Program"));
        assertEquals(images.getContentAsString(), 200, images.getStatus());
        // The body must start with the XML declaration, showing an XML writer was chosen.
        assertTrue(images.getContentAsString(), images.getContentAsString().startsWith("<?xml"));
    }
}

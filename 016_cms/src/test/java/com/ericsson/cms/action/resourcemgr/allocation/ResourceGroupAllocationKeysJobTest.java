package com.ericsson.cms.action.resourcemgr.allocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.dao.hibernate.TestSchema;
import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.core.licensing.InvalidLicenseException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.resourcemanager.ResourceManager;
import com.sysavio.workflow.resourcemanager.ResourceManagerContext;
import com.sysavio.workflow.resourcemanager.boot.Activator;
import com.sysavio.workflow.resourcemanager.dataaccess.DataAccessObjectFactory;
import com.sysavio.workflow.resourcemanager.dataaccess.hibernate.HibernateDAOFactory;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.hibernate.Session;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The resource-group allocation keys step, run as a node-enter action of a jPDL
 * process instance, reads the named group from the workflow server's resource manager (found
 * through the prepack EJB locator). The plug-in manager reads the ADI plug-in and is refused by the
 * licence check (no licence here); the resource manager is started from behind it, as its bundle's
 * Activator starts it, over the resources stored in the workflow database (schema ingest14b_test).
 * Resources on one host and port give one key.
 */
public class ResourceGroupAllocationKeysJobTest {

    private static final String TEMPLATE = "<process-definition name='allocate'>"
            + "<start-state name='start'><transition to='keys'/></start-state>"
            + "<node name='keys'><event type='node-enter'>"
            + "<action class='com.ericsson.cms.action.resourcemgr.allocation.GetResourceGroupAllocationKeys'>"
            + "<resourceGrpName>groupName</resourceGrpName><allocationKeyList>allocationKeys</allocationKeyList></action>"
            + "</event><transition to='end'/></node>"
            + "<end-state name='end'/></process-definition>";

    @BeforeClass
    public static void start() throws Exception {
        TestSchema.use("ingest14b_test");
        WorkflowPluginHost.load("product/workflow/plugins/com.mirovio.cms.prepack.adi");
        DataAccessObjectFactory dao = new HibernateDAOFactory(HibernateUtil.getSessionFactory());
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        session.beginTransaction();
        ResourceType type = new ResourceType();
        type.setName("Prepack ADI");
        type.setSystemId("01AD");
        type.setConnectionType(ResourceConnectionType.URL);
        type = dao.getResourceTypeDAO().create(type);
        ResourceGroup group = new ResourceGroup();
        group.setName("ADI ingest");
        group.setResourceType(type);
        group = dao.getResourceGroupDAO().create(group);
        for (String address : Arrays.asList("http://localhost:8081/ingest", "http://localhost:8081/retry",
                "http://127.0.0.1:8082/ingest")) {
            Resource r = new Resource();
            r.setName("adi " + address);
            r.setConnectionString(address);
            r.setResourceType(type);
            r.setMaxConcurrentUsers(1);
            r.setOperationalState(ResourceState.ONLINE);
            r.addResourceGroup(group);
            dao.getResourceDAO().create(r);
        }
        session.getTransaction().commit();
        // the bundles the platform starts before the resource manager's (activator.xml): configuration, authorization
        new com.sysavio.workflow.util.conf.Activator().start();
        new com.sysavio.workflow.auth.boot.Activator().start();
        // the resource manager's bundle start (its Activator: construct, start, register); the start is
        // refused by the licence check (no licence file) after the groups are read, and the manager is
        // registered from behind the check
        ResourceManager rm = new ResourceManager(new ResourceManagerContext(HibernateUtil.getSessionFactory()));
        try {
            rm.start();
            fail("the resource manager started without a licence");
        } catch (RuntimeException refused) {
            assertTrue(String.valueOf(refused.getCause()), refused.getCause() instanceof InvalidLicenseException);
        }
        fromBehindTheLicenceCheck(rm);
        ServiceRegistry.getDefault().register("ResourceManager", rm);
    }

    /**
     * What the start does after the licence check answers: each stored active resource is held in the
     * manager's resource cache (its state is the licence's business and is left as stored).
     */
    @SuppressWarnings("unchecked")
    private static void fromBehindTheLicenceCheck(ResourceManager rm) throws Exception {
        Field contextField = ResourceManager.class.getDeclaredField("context");
        contextField.setAccessible(true);
        ResourceManagerContext context = (ResourceManagerContext) contextField.get(rm);
        Field resourcesField = ResourceManagerContext.class.getDeclaredField("resources");
        resourcesField.setAccessible(true);
        Map<Long, Object> cache = (Map<Long, Object>) resourcesField.get(context);
        Constructor<?> container = Class.forName("com.sysavio.workflow.resourcemanager.ResourceContainer")
            .getDeclaredConstructor(Resource.class, ResourceManager.class);
        container.setAccessible(true);
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        if (!session.getTransaction().isActive()) {
            session.beginTransaction();
        }
        for (Resource r : new HibernateDAOFactory(HibernateUtil.getSessionFactory()).getResourceDAO().findByActive(true)) {
            cache.put(r.getId(), container.newInstance(r, rm));
        }
        session.getTransaction().commit();
    }

    @AfterClass
    public static void stop() {
        new Activator().stop();
        TestSchema.release();
    }

    @Test
    public void theGroupsResourcesGiveOneKeyPerHostAndPort() {
        ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlString(TEMPLATE));
        process.getContextInstance().setVariable("groupName", "ADI ingest");
        process.signal();

        List<?> keys = (List<?>) process.getContextInstance().getVariable("allocationKeys");
        assertEquals(new HashSet<Object>(Arrays.asList("localhost:8081", "127.0.0.1:8082")), new HashSet<Object>(keys));
        assertEquals(2, keys.size());

        ProcessInstance other = new ProcessInstance(ProcessDefinition.parseXmlString(TEMPLATE));
        other.getContextInstance().setVariable("groupName", "no such group");
        other.signal();
        assertEquals(Collections.emptyList(), other.getContextInstance().getVariable("allocationKeys"));
    }
}

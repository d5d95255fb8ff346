/*
 * Runs the category screen and category manager services against a real database schema and checks
 * their permission gates. setUp starts a test unit on its own schema, inserts the root category,
 * and binds the three manager beans behind per-call transaction wrappers. It also binds an
 * authorization stub that answers from the permissions map at call time. Each test starts with no
 * rights, calls a service and expects a refusal, then grants a right by putting it in the map and
 * repeats the call. tearDown clears the bindings and stops the unit so the next test starts again
 * from setUp.
 */
package com.ericsson.cms.categorymgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Local;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.entitymanager.CategoryFieldSchemaManager;
import com.ericsson.cms.categorymgmt.entitymanager.CategoryManager;
import com.ericsson.cms.categorymgmt.entitymanager.CategoryMetadataManager;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import stubs.jboss.HostNaming;
import stubs.jboss.TestUnit;

/**
 * The category screen's service (categoryFieldSchemaManagerService) hands the screen a
 * category with the links of its parents, for a user holding CategoryManager_View, over the
 * CategoryManagerRealm beans (PostgreSQL, own schema); a user without it is refused, as is a save
 * without CategoryManager_Create (a new category) or CategoryManager_Modify (a change).
 */
public class CategoryScreenJobTest {

    /**
     * Schema the test unit is started on, so these tests' tables stay apart from other suites.
     */
    private static final String SCHEMA = "cm3_category_screen";

    private TestUnit unit;
    private EntityManagerFactory emf;
    /**
     * Read by the authorization stub on every call, so a right put here takes effect on the next
     * service call; a missing key reads as false because Boolean.TRUE.equals(null) is false. JUnit
     * creates a new instance for each test method, so each test starts with an empty map.
     */
    private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();

    @Before
    public void setUp() throws Exception {
        // Must run before emf() and sql(), which both use the started unit.
        unit = TestUnit.start("CategoryManagerRealm", SCHEMA);
        emf = unit.emf();
        // the root category, id 0, that top-level categories hang from
        unit.sql("INSERT INTO CAT_CATEGORY (ID, NAME, PARENT_CATEGORY_ID, INTERNAL_VERSION) VALUES (0, 'ROOT', 0, 1)");
        // Naming has to be installed before any bind below.
        HostNaming.install();
        // Each bean is bound through bean(), so lookups return a proxy of its local interfaces and
        // not the bean itself.
        HostNaming.bind("cms/CategoryManager/local", bean(new CategoryManager()));
        HostNaming.bind("cms/CategoryMetadataManager/local", bean(new CategoryMetadataManager()));
        HostNaming.bind("cms/CategoryFieldSchemaManager/local", bean(new CategoryFieldSchemaManager()));
        // the signed-in user's permissions, as the authorization service holds them
        HostNaming.bind("cms/AuthorizationService/local", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IAuthorizationService.class }, (p, m, a) -> Boolean.TRUE.equals(permissions.get(a[0]))));
    }

    @After
    public void tearDown() throws Exception {
        // Drops every binding, including those a test added or replaced, before the unit and its
        // schema are stopped.
        HostNaming.clear();
        unit.stop();
    }

    @Test
    public void categoryIsShownWithItsParentsLinks() throws Exception {
        // The lookup returns the transactional proxy from setUp, so each call below commits on its
        // own.
        ICategoryManagerLocal categories = (ICategoryManagerLocal) HostNaming.get("cms/CategoryManager/local");
        categories.createCategory("Movies/Action", false);
        Long id = categories.getCategory("Movies/Action").getId();
        CategoryFieldSchemaManagerServiceImpl service = new CategoryFieldSchemaManagerServiceImpl();
        try {
            // The map is still empty here, so the stub answers false for CategoryManager_View.
            service.getUICategoryNode(id);
            fail("a user without CategoryManager_View saw a category");
        } catch (NeptuneException e) {
            assertEquals("Access denied: the user does not have the permission CategoryManager_View", e.getMessage());
        }

        // No new service is needed; the same instance passes once the stub reads the granted
        // right.
        permissions.put("CategoryManager_View", true);
        UICategoryNode node = service.getUICategoryNode(id);

        assertEquals("Action", node.getName());
        // Only the parent counts as a link: the expected size of 1 leaves out the root, id 0.
        assertEquals(1, node.getHyperlinks().size());
        assertEquals("Movies", node.getHyperlinks().get(0).getName());
    }

    @Test
    public void savingACategoryKeepsItsAssociatedPackage() throws Exception {
        // the container's @EJB injection of the schema manager, which an update validates with
        CategoryManager manager = new CategoryManager();
        // getDeclaredField finds only a field declared on CategoryManager itself; an inherited
        // field would throw NoSuchFieldException.
        Field schemas = CategoryManager.class.getDeclaredField("sMgr");
        schemas.setAccessible(true);
        schemas.set(manager, HostNaming.get("cms/CategoryFieldSchemaManager/local"));
        // Replaces the binding made in setUp, so calls through this name reach the manager that
        // has sMgr set.
        HostNaming.bind("cms/CategoryManager/local", bean(manager));
        ICategoryManagerLocal categories = (ICategoryManagerLocal) HostNaming.get("cms/CategoryManager/local");
        categories.createCategory("Movies/Series", false);
        Long id = categories.getCategory("Movies/Series").getId();
        // the title package the category was made for, as the association stores it
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        // Written in its own transaction outside the bean wrappers, so the value is already
        // committed when the service reads the category.
        em.find(CatCategory.class, id).setAssociatedCategoryPackage(42L);
        em.getTransaction().commit();
        em.close();
        permissions.put("CategoryManager_View", true);
        permissions.put("CategoryManager_Modify", true);
        CategoryFieldSchemaManagerServiceImpl service = new CategoryFieldSchemaManagerServiceImpl();
        UICategoryNode node = service.getUICategoryNode(id);

        // false marks a change to an existing category; only View and Modify are granted, and
        // afterwards the stored package must still be 42.
        service.saveCategory(node, false);

        assertEquals(Long.valueOf(42), categories.getCategory("Movies/Series").getAssociatedCategoryPackage());
    }

    @Test
    public void savingACategoryNeedsTheCreateOrModifyRight() throws Exception {
        // the container's @EJB injection of the schema manager, which a save validates with
        CategoryManager manager = new CategoryManager();
        Field schemas = CategoryManager.class.getDeclaredField("sMgr");
        schemas.setAccessible(true);
        schemas.set(manager, HostNaming.get("cms/CategoryFieldSchemaManager/local"));
        HostNaming.bind("cms/CategoryManager/local", bean(manager));
        ICategoryManagerLocal categories = (ICategoryManagerLocal) HostNaming.get("cms/CategoryManager/local");
        categories.createCategory("Movies/Comedy", false);
        Long moviesId = categories.getCategory("Movies").getId();
        permissions.put("CategoryManager_View", true);
        CategoryFieldSchemaManagerServiceImpl service = new CategoryFieldSchemaManagerServiceImpl();
        UICategoryNode comedy = service.getUICategoryNode(categories.getCategory("Movies/Comedy").getId());
        try {
            service.saveCategory(comedy, false);
            fail("a user without CategoryManager_Modify changed a category");
        } catch (NeptuneException e) {
            assertEquals("Access denied: the user does not have the permission CategoryManager_Modify", e.getMessage());
        }
        // An unchanged internal version shows the refused save wrote nothing.
        assertEquals(comedy.getInternalVersion(), categories.getCategory("Movies/Comedy").getInternalVersion());

        // A node with no id, under Movies, starting at internal version 1, as the screen would
        // send for a new category.
        UICategoryNode classics = new UICategoryNode();
        classics.setName("Classics");
        classics.setParentId(moviesId);
        classics.setInternalVersion(1L);
        try {
            // true marks a new category, so the Create right is checked; only View is granted at
            // this point.
            service.saveCategory(classics, true);
            fail("a user without CategoryManager_Create created a category");
        } catch (NeptuneException e) {
            assertEquals("Access denied: the user does not have the permission CategoryManager_Create", e.getMessage());
        }
        // getCategory gives null for a path that does not exist, which proves the refused creation
        // stored nothing.
        assertEquals(null, categories.getCategory("Movies/Classics"));

        permissions.put("CategoryManager_Create", true);
        // The returned value is the new category's id, which is compared with the stored one
        // below.
        Long id = service.saveCategory(classics, true);

        assertEquals(id, categories.getCategory("Movies/Classics").getId());
    }

    @Test
    public void deletingACategoryNeedsTheDeleteRight() throws Exception {
        ICategoryManagerLocal categories = (ICategoryManagerLocal) HostNaming.get("cms/CategoryManager/local");
        categories.createCategory("Movies/Drama", false);
        Long id = categories.getCategory("Movies/Drama").getId();
        // no category content class: no title can reference the category
        HostNaming.bind("cms/ContentClassService/local", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IContentClassService.class }, (p, m, a) -> null));
        // Both stubs return null from every method, for the delete path's lookups of content
        // classes and titles.
        HostNaming.bind("cms/TitleSearchServiceProxy/local", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ITitleSearchService.class }, (p, m, a) -> null));
        permissions.put("CategoryManager_View", true);
        CategoryManagerServiceImpl service = new CategoryManagerServiceImpl();
        try {
            service.deleteCategory(id);
            fail("a user without CategoryManager_Delete deleted a category");
        } catch (NeptuneException e) {
            assertEquals("Access denied: the user does not have the permission CategoryManager_Delete", e.getMessage());
        }
        assertEquals(id, categories.getCategory("Movies/Drama").getId());

        permissions.put("CategoryManager_Delete", true);
        // The same service instance now succeeds because the stub reads Delete from the map.
        service.deleteCategory(id);

        assertEquals(null, categories.getCategory("Movies/Drama"));
    }

    /** The bean's local view, as the container binds it: each call in its own transaction. */
    private Object bean(final Object bean) throws Exception {
        // The bean must declare a field named entityManager itself; the wrapper fills it before
        // each call.
        final Field f = bean.getClass().getDeclaredField("entityManager");
        f.setAccessible(true);
        // The proxy implements the interfaces named in the bean class's @Local annotation, so the
        // cast to ICategoryManagerLocal in the tests works.
        return Proxy.newProxyInstance(getClass().getClassLoader(), bean.getClass().getAnnotation(Local.class).value(),
                (p, m, a) -> {
                    // A fresh EntityManager and transaction per call, as a container gives each
                    // business method.
                    EntityManager em = emf.createEntityManager();
                    em.getTransaction().begin();
                    // Set before the invoke, so the bean works in this call's transaction;
                    // afterwards the field still points to the closed manager until the next call.
                    f.set(bean, em);
                    try {
                        // Method.invoke wraps any exception the bean throws in
                        // InvocationTargetException.
                        Object result = m.invoke(bean, a);
                        // Commit only after the bean returns normally.
                        em.getTransaction().commit();
                        return result;
                    } catch (InvocationTargetException e) {
                        em.getTransaction().rollback();
                        // Rethrowing the cause lets callers and tests see the bean's own
                        // exception, such as NeptuneException, after the rollback.
                        throw e.getCause();
                    } finally {
                        // Closed on every path: success, rollback or another reflective failure.
                        em.close();
                    }
                });
    }
}

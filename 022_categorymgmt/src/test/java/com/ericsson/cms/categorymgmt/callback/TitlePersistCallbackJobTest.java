package com.ericsson.cms.categorymgmt.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ServiceLoader;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ericsson.cms.categorymgmt.entitymanager.CategoryManager;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistCallback;

import stubs.jboss.HostNaming;
import stubs.jboss.NeptuneLicenseManager;
import stubs.jboss.TestUnit;

/**
 * The title-persist callbacks the title manager loads (ServiceLoader) include the category
 * one, which creates the categories a saved title names (CategoryManager on CategoryManagerRealm,
 * own schema); a category already there is left as it is.
 */
public class TitlePersistCallbackJobTest {

	private TestUnit unit;
	private EntityManager em;
	private CategoryManager categories;

	@Before
	public void setUp() throws Exception {
		unit = TestUnit.start("CategoryManagerRealm", "autocategory_test");
		// the root category, id 0, that top-level categories hang from
		unit.sql("INSERT INTO CAT_CATEGORY (ID, NAME, PARENT_CATEGORY_ID, INTERNAL_VERSION) VALUES (0, 'ROOT', 0, 1)");
		em = unit.emf().createEntityManager();
		em.getTransaction().begin();
		categories = new CategoryManager();
		Field f = CategoryManager.class.getDeclaredField("entityManager");
		f.setAccessible(true);
		f.set(categories, em);
		HostNaming.install();
		HostNaming.bind("cms/CategoryManager/local", categories);
		HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());
	}

	@After
	public void tearDown() throws Exception {
		HostNaming.clear();
		em.getTransaction().rollback();
		em.close();
		unit.stop();
	}

	@Test
	public void savedTitleCreatesTheCategoriesItNames() throws Exception {
		categories.createCategory("Movies");
		Group pkg = new Group();
		pkg.setType("PACKAGE");
		Item item = new Item();
		item.setType("TITLE");
		item.addField(new com.sysavio.metadatamanager.model.Field("/Fields/Categories/Category/Text", "Movies/Action"));
		item.addField(new com.sysavio.metadatamanager.model.Field("/Fields/Categories/Category/Text", " Movies "));
		pkg.addChild(item);
		Title title = new Title();
		title.setAsset(pkg);

		int found = 0;
		for (ITitlePersistCallback callback : ServiceLoader.load(ITitlePersistCallback.class)) {
			if (callback instanceof TitlePersistCallback) {
				found++;
				callback.onPersist(title);
			}
		}
		assertEquals(1, found);
		assertEquals("Movies/Action", categories.getCategory("Movies/Action").getPath());
		assertTrue(categories.getCategoryPathList().containsAll(java.util.Arrays.asList("Movies", "Movies/Action")));
		assertEquals(2, categories.getCategoryPathList().size());
	}

	@Test
	public void aBlankCategoryPathDoesNotStopTheLaterOnes() throws Exception {
		Group pkg = new Group();
		pkg.setType("PACKAGE");
		Item item = new Item();
		item.setType("TITLE");
		item.addField(new com.sysavio.metadatamanager.model.Field("/Fields/Categories/Category/Text", " "));
		item.addField(new com.sysavio.metadatamanager.model.Field("/Fields/Categories/Category/Text", "Series"));
		pkg.addChild(item);
		Title title = new Title();
		title.setAsset(pkg);

		new TitlePersistCallback().onPersist(title);
		assertEquals(java.util.Arrays.asList("Series"), categories.getCategoryPathList());
	}
}

/*
 * Each test gets a fresh CategoryManager whose entityManager field is set by reflection to an
 * EntityManager with an open transaction; closeBean rolls that transaction back, so writes made in
 * one test are not seen in the other. The TestUnit and EntityManagerFactory are shared statics,
 * started once for the class, and the ROOT row is inserted before any test's transaction begins.
 */
package com.ericsson.cms.categorymgmt.entitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.exception.DuplicateCategoryException;
import com.ericsson.cms.categorymgmt.exception.InvalidPathCategoryException;

import stubs.jboss.TestUnit;

/**
 * Category tree through the CategoryManager bean on the unit CategoryManagerRealm
 * (PostgreSQL db "test", own schema): a path creates its missing categories under the root, is
 * found again by its path, and a second creation or a malformed path is refused.
 */
public class CategoryManagerJobTest {

	private static final String SCHEMA = "categories_test";

	private static TestUnit unit;
	private static EntityManagerFactory emf;
	private EntityManager em;
	private CategoryManager categories;

	@BeforeClass
	public static void startUnit() throws Exception {
		unit = TestUnit.start("CategoryManagerRealm", SCHEMA);
		emf = unit.emf();
		// the root category, id 0, that top-level categories hang from
		unit.sql("INSERT INTO CAT_CATEGORY (ID, NAME, PARENT_CATEGORY_ID, INTERNAL_VERSION) VALUES (0, 'ROOT', 0, 1)");
	}

	@AfterClass
	public static void stopUnit() throws Exception {
		unit.stop();
	}

	@Before
	public void openBean() throws Exception {
		em = emf.createEntityManager();
		em.getTransaction().begin();
		categories = new CategoryManager();
		// getDeclaredField searches CategoryManager itself only, so the field must be declared
		// there; a missing or renamed field fails setup with NoSuchFieldException.
		Field f = CategoryManager.class.getDeclaredField("entityManager");
		f.setAccessible(true);
		f.set(categories, em);
	}

	@After
	public void closeBean() {
		// Undoes every row the test wrote through em, including the 901 and 902 duplicates, before
		// the manager is closed.
		em.getTransaction().rollback();
		em.close();
	}

	@Test
	public void pathIsCreatedFoundAndNotCreatedTwice() throws Exception {
		categories.createCategory("Movies/Action", false);

		CatCategory action = categories.getCategory("Movies/Action");
		assertEquals("Action", action.getName());
		assertEquals("Movies/Action", action.getPath());
		assertTrue(categories.isCategoryExists("Movies"));
		assertFalse(categories.isCategoryExists("Movies/Drama"));
		// The equality also checks that ROOT is left out and that the parent path comes before its
		// child.
		assertEquals(Arrays.asList("Movies", "Movies/Action"), categories.getCategoryPathList());

		try {
			categories.createCategory("Movies/Action", false);
			// fail throws an AssertionError, which the catch below does not match, so a missing
			// exception fails the test.
			fail("a category was created twice");
		} catch (DuplicateCategoryException e) {
			assertEquals("Movies/Action category already exists", e.getMessage());
		}
		try {
			// The empty segment between the two slashes is what makes this path malformed.
			categories.createCategory("Movies//Comedy", false);
			fail("a malformed path was taken");
		} catch (InvalidPathCategoryException e) {
			assertEquals("Invalid path Movies//Comedy", e.getMessage());
		}
	}

	@Test
	public void anAssociationThatCannotBeStoredIsReportedAsFailed() throws Exception {
		// two categories with the same path: the one to associate is not known
		em.createNativeQuery("INSERT INTO CAT_CATEGORY (ID, NAME, PARENT_CATEGORY_ID, INTERNAL_VERSION) VALUES (901, 'Series', 0, 1), (902, 'Series', 0, 1)").executeUpdate();
		try {
			// The catch accepts CategoryManagerException or any subclass of it as the reported
			// failure.
			categories.associateCategoryPackage(5L, "Series", false, false);
			fail("the association was reported as stored");
		} catch (CategoryManagerException e) {
			// The failure must leave no partial association behind for package 5.
			assertFalse(categories.isCategoryAssociated(5L));
		}
	}
}

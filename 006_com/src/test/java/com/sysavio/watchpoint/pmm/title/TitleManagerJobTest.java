package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import javax.transaction.UserTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A (planner) title saved through the program's TitleManager, with the services TitleActivator
 * registers for it (PmmTestServices, index on an in-process node): the title rows and the TTV metadata store on
 * PostgreSQL (schema pmm_test), content classes, title compare; then read back with its history.
 * A title updated as a draft, rolled back to its first version, given a property, retired.
 */
public class TitleManagerJobTest {

    private static TitleManager titleManager;

    @BeforeClass
    public static void setUp() throws Exception {
        titleManager = PmmTestServices.start("title-manager-test", 9362);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        PmmTestServices.stop();
    }

    @Test
    public void plannerTitleIsSavedAndReadBack() throws Exception {
        Title read = PmmTestServices.plannedTitle("A planned film");

        Long id = read.getId();
        assertEquals(TitleStatus.PLANNED, read.getStatus());
        assertEquals("A planned film", read.getAssets("TITLE").get(0).getFirstField("/Fields/Title/DisplayTitle/Value").getValue());
        boolean created = false;
        for (ProgressItem item : titleManager.getTitleHistory(id, 0L)) {
            created |= "CREATED".equals(item.getName());
        }
        assertTrue(created);
    }

    @Test
    public void titleIsUpdatedAsDraftRolledBackGivenPropertiesAndRetired() throws Exception {
        String name = "/Fields/Title/DisplayTitle/Value";
        long id = PmmTestServices.plannedTitle("Cut one").getId();
        TitleActionSource source = new TitleActionSource("test", null, "user5c");
        UserTransaction tx = (UserTransaction) PmmTestNaming.BINDINGS.get("UserTransaction");
        tx.begin();
        try {
            Title title = titleManager.getForUpdate(id);
            title.getAssets("TITLE").get(0).updateFieldValue(name, "Cut two");
            titleManager.update(title, true, source);
        } finally {
            tx.commit();
        }
        assertEquals("Cut two", titleManager.get(id, false).getAssets("TITLE").get(0).getFirstField(name).getValue());
        assertEquals("Cut one", titleManager.get(id, true).getAssets("TITLE").get(0).getFirstField(name).getValue());

        titleManager.rollback(id, "1", false, source);
        assertEquals("Cut one", titleManager.get(id, false).getAssets("TITLE").get(0).getFirstField(name).getValue());

        titleManager.setProperty(id, "priority", "5");
        assertEquals("5", titleManager.getProperty(id, "priority"));

        // retiring drops the title's resources through the resource manager (on the product's cluster)
        org.apache.commons.io.FileUtils.copyFileToDirectory(new java.io.File("product/conf/neptune/cluster.properties"),
            new java.io.File(System.getProperty("com.sysavio.cms.product.dir"), "conf/neptune"));
        com.sysavio.watchpoint.pmm.util.ServiceUtil.addService(new com.sysavio.watchpoint.pmm.title.resource.TitleResourceManager());
        titleManager.retire(id, source);
        assertEquals(TitleStatus.RETIRED, titleManager.get(id).getStatus());
    }
}

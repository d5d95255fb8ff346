package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.transaction.UserTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Job 9: a title updated through the title manager has two metadata revisions; the title compare
 * service (as TitleActivator registers it) finds the two revisions different and a revision equal
 * to itself; the title goes to its TTV XML document and back. PostgreSQL schema issue5b_test,
 * index on an in-process node.
 */
public class TitleVersionsJobTest {

    private static final String NAME = "/Fields/Title/DisplayTitle/Value";
    private static TitleManager titleManager;

    @BeforeClass
    public static void setUp() throws Exception {
        titleManager = PmmTestServices.start("title-versions-test", 9359);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        PmmTestServices.stop();
    }

    @Test
    public void revisionsAreComparedAndTheTitleGoesToXmlAndBack() throws Exception {
        long id = PmmTestServices.plannedTitle("First cut").getId();
        // read and updated in one transaction, as the workflow handlers do
        UserTransaction tx = (UserTransaction) PmmTestNaming.BINDINGS.get("UserTransaction");
        tx.begin();
        try {
            Title title = titleManager.getForUpdate(id);
            title.getAssets("TITLE").get(0).updateFieldValue(NAME, "Final cut");
            titleManager.update(title, false, new TitleActionSource("test", null, "user5b"));
        } finally {
            tx.commit();
        }

        Title updated = titleManager.get(id);
        assertEquals(2, updated.getAsset().getLatestRevisionNumber());
        ITitleCompareService compare = ServiceRegistry.getDefault().lookup(ITitleCompareService.class);
        assertTrue(compare.areTitleVersionsDifferent(id, "1", "2"));
        assertFalse(compare.areTitleVersionsDifferent(id, "2", "2"));
        assertEquals("First cut", titleManager.get(id, "1").getAssets("TITLE").get(0).getFirstField(NAME).getValue());

        Document xml = titleManager.getTTVDocument(updated);
        Title back = titleManager.getTitle(xml);
        assertEquals(Long.valueOf(id), back.getId());
        assertEquals("Final cut", back.getAssets("TITLE").get(0).getFirstField(NAME).getValue());
    }
}

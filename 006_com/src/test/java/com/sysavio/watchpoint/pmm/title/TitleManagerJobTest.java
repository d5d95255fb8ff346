package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A (planner) title saved through the program's TitleManager, with the services TitleActivator
 * registers for it (PmmTestServices, no index): the title rows and the TTV metadata store on
 * PostgreSQL (schema issue5b_test), content classes, title compare; then read back with its history.
 */
public class TitleManagerJobTest {

    private static TitleManager titleManager;

    @BeforeClass
    public static void setUp() throws Exception {
        titleManager = PmmTestServices.start("title-manager-test", 0);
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
}

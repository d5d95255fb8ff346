package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.metadatamanager.compare.AssetComparator;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.specimpl.ttv.TTVSpecHandler;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.compare.TitleCompareService;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationManager;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A (planner) title saved through the program's TitleManager, with the services TitleActivator
 * registers for it: the title rows and the TTV metadata store on PostgreSQL (schema
 * issue5b_test), content classes, title compare; then read back with its history.
 */
public class TitleManagerJobTest {

    private static TitleManager titleManager;
    private static long contentClassId;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        PmmTestDb.sql("insert into pmm_content_class_type (id, name, istitlegroup) values (0, 'Content', false) on conflict do nothing");
        TTVSpecHandler ttv = new TTVSpecHandler();
        ttv.setSessionFactory(ApplicationContextHelper.getInstance().getSessionFactory());
        SpecHandlerFactory.addHandler(ttv);
        SpecificationManager specifications = new SpecificationManager();
        specifications.setInternalSpecification(new Specification("TTV", "TTV", ttv));
        ServiceUtil.addService(specifications);
        ServiceUtil.addService(new DefaultTitlePersistenceService(ttv));
        ContentClassServiceHibernate contentClasses = new ContentClassServiceHibernate();
        ServiceUtil.addService(contentClasses);
        ContentClass cc = new ContentClass(null, "Movies " + System.nanoTime());
        contentClasses.saveContentClass(cc);
        contentClassId = cc.getId();
        ServiceUtil.addService(new TitleCompareService(new AssetComparator()));
        titleManager = new TitleManager();
        ServiceUtil.addService(titleManager);
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    @Test
    public void plannerTitleIsSavedAndReadBack() throws Exception {
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addField(new Field("/Fields/Identifier/Id", "PKG-" + System.nanoTime()));
        Item item = new Item();
        item.setType("TITLE");
        item.addField(new Field("/Fields/Title/DisplayTitle/Value", "A planned film"));
        pkg.addChild(item);
        Title title = new Title();
        title.setAsset(pkg);
        title.setContentClassId(contentClassId);
        title.setPartnerId(7L);

        ISavedTitle saved = titleManager.savePlannerTitle(title, new TitleActionSource("test", null, "user5b"));

        Long id = saved.getTitle().getId();
        Title read = titleManager.get(id);
        assertEquals(TitleStatus.PLANNED, read.getStatus());
        assertEquals("A planned film", read.getAssets("TITLE").get(0).getFirstField("/Fields/Title/DisplayTitle/Value").getValue());
        boolean created = false;
        for (ProgressItem item2 : titleManager.getTitleHistory(id, 0L)) {
            created |= "CREATED".equals(item2.getName());
        }
        assertTrue(created);
    }
}

/*
 * Saves an active and an inactive planner for one new partner id in a committed transaction. It
 * then queries ScheduleSearchService with criteria on a single planner entity. It first counts
 * with the active flag and the partner id, then adds a pitch-date range of today and searches
 * again.
 */
package com.sysavio.watchpoint.pmm.schedule.search;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.ValueParameter;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Planners counted and found through ScheduleSearchService with the criteria the partner manager
 * and the schedule notifier build (active, source partner, pitch date range of whole days).
 */
public class ScheduleSearchJobTest {

    private static TransactionManager tm;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        tm = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    @Test
    public void activePlannersOfAPartnerAreCountedAndFoundByDay() throws Exception {
        // nanoTime gives a partner id that no other planner has, so only the two saved here can
        // match.
        long partnerId = System.nanoTime();
        Date today = new Date();
        Planner active = new Planner(partnerId, today);
        Planner inactive = new Planner(partnerId, today);
        // The inactive planner matches the partner but not ACTIVE = 1, which is why the count is 1
        // and not 2.
        inactive.setIsActive(false);
        tm.begin();
        HibernateContext.getContext().getCurrentSession().save(active);
        HibernateContext.getContext().getCurrentSession().save(inactive);
        tm.commit();

        ScheduleSearchService service = new ScheduleSearchService();
        SearchCriteria byPartner = new SearchCriteria();
        Entity e = new Entity("planner", Planner.class, "p");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(new ValueParameter("sourcePartnerID", SearchType.NUMERIC, partnerId));
        byPartner.addParameter(e);
        assertEquals(1, service.count(byPartner));

        // The date is sent as a day string in yyyy-MM-dd form; from and to are both today, so the
        // range covers that one day.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(today);
        RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, day);
        range.setTo(day);
        // The range is added to the entity already held by the criteria, so the search combines it
        // with the active and partner conditions.
        e.addParameter(range);
        // Only the active planner can match, so the first result returned must be it.
        assertEquals(active.getId(), service.search(byPartner).iterator().next().getId());
    }
}

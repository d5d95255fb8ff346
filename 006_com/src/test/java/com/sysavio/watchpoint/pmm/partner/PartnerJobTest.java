/*
 * Creates a SOURCE partner in one committed JTA transaction and searches for it in a second one.
 * Both use a DAO bound to the current Hibernate session. The search with the source type must find
 * exactly that partner, while the same criteria with the distribution type find nothing.
 */
package com.sysavio.watchpoint.pmm.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.search.PartnerSearchColumn;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.dao.PartnerHDAO;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.util.ParterSearchCriteriaUtil;

import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Partners kept through PartnerHDAO (PostgreSQL, schema pmm_test): a source partner found by
 * the basic name search of top-level partners of its type (the search PartnerManager runs), not
 * of another type.
 */
public class PartnerJobTest {

    private static TransactionManager tm;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        // The lookup must come after PmmTestDb.start, which points InitialContext at the test
        // naming where the transaction manager is bound.
        tm = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    private static PartnerHDAO dao() {
        // Each call makes a DAO on the session current at that moment, so it must run inside a
        // transaction begun on tm.
        return new PartnerHDAO(HibernateContext.getContext().getCurrentSession());
    }

    @Test
    public void sourcePartnerIsFoundByNameAndType() throws Exception {
        String name = "Acme Pictures " + System.nanoTime();
        Partner partner = new Partner();
        partner.setName(name);
        partner.setType(PartnerType.SOURCE);
        partner.setIsActive(true);
        tm.begin();
        dao().create(partner);
        tm.commit();

        SearchCriteria criteria = new SearchCriteria();
        // For "Acme Pictures 123", substring(5) gives "Pictures 123" and lower-casing gives
        // "pictures 123", so the search is a partial match in a different case.
        ParterSearchCriteriaUtil.addBasicSearch(criteria, PartnerSearchColumn.NAME, name.substring(5).toLowerCase());
        tm.begin();
        try {
            List<Partner> sources = dao().findActiveBySearchCriteria(null, criteria, true, false, null, false, PartnerType.SOURCE);
            assertEquals(1, sources.size());
            assertEquals(partner.getId(), sources.get(0).getId());
            // The last argument is the partner type filter; DISTRIBUTION excludes the SOURCE
            // partner created above.
            assertTrue(dao().findActiveBySearchCriteria(null, criteria, true, false, null, false, PartnerType.DISTRIBUTION).isEmpty());
        } finally {
            // Committing rather than rolling back is harmless, since this transaction only reads.
            tm.commit();
        }
    }
}

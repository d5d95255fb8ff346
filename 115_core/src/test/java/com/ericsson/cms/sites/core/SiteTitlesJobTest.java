/*
 * Exercises SiteTitleManager's count and site-copy methods against a real PostgreSQL schema built
 * once for the class. The first test stores three masters, copies of two of them on one head-end,
 * and an offer that references all three. It then checks the counts by list, by offer and for
 * another head-end. The second test mocks the title, copy and site collaborators so that creating
 * an offer's copy fails validation. It checks that the failure surfaces as
 * SiteManagementException, then rolls everything back.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * The site title counts the offer handlers ask (01OF10, 01OF11): of an offer's
 * referenced titles (PMM_TITLE_ASSOCIATION) or of a list of master titles, those with a copy on the
 * distribution site, each counted once. PostgreSQL at 127.0.0.1, schema dev10b_test.
 */
public class SiteTitlesJobTest {

    private static final HostTransactionManager TM = new HostTransactionManager();
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

    @BeforeClass
    public static void setUp() throws Exception {
        // the title sequence made here: Hibernate's schema update takes one of another schema by its name
        sql("drop schema if exists dev10b_test cascade", "create schema dev10b_test",
                "create sequence dev10b_test.pmm_title_seq");
        // Loaded only after the schema and sequence exist.
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/sites/core/site-titles-test-context.xml" });
        HostNaming.install();
        // Bound once here and used by every begin in the class.
        HostNaming.bind("java:/TransactionManager", TM);
    }

    @Test
    public void theTitlesWithACopyOnTheSiteAreCounted() throws Exception {
        Session session = begin();
        DistributionSite headend = new DistributionSite();
        headend.setName("Counted Headend");
        headend.setActive(true);
        session.save(headend);
        DistributionSite other = new DistributionSite();
        other.setName("Other Headend");
        other.setActive(true);
        session.save(other);
        long[] masters = new long[3];
        for (int i = 0; i < 3; i++) {
            Title master = new Title();
            master.setIsActive(true);
            session.save(master);
            masters[i] = master.getId();
        }
        // the first two masters are on the headend
        for (int i = 0; i < 2; i++) {
            Title copy = new Title();
            copy.setIsActive(true);
            copy.setOriginalId(masters[i]);
            session.save(copy);
            DistributionSiteTitle dst = new DistributionSiteTitle();
            dst.setTitle(copy);
            dst.setMasterTitleId(masters[i]);
            dst.setDistributionSite(headend);
            // TARGETED rows are what the counts below find.
            dst.setStatus(DistributionStatus.TARGETED);
            session.save(dst);
        }
        // Writes the saved titles before the native inserts, which Hibernate does not track, refer
        // to them.
        session.flush();
        // Offer 900 references all three masters, though the third has no copy on the headend.
        for (long master : masters) {
            session.createNativeQuery("insert into PMM_TITLE_ASSOCIATION (OFFERID, TITLEID) values (900, :t)")
                    .setParameter("t", master).executeUpdate();
        }
        commit(session);

        // No fields are injected; the counts work without them.
        SiteTitleManager siteTitles = new SiteTitleManager();
        session = begin();
        // masters[0] is listed twice: masters[0] and [1] have copies and [2] has none, and the
        // duplicate counts once, giving 2.
        Long byList = siteTitles.getTargetedTitlesCount(Arrays.asList(masters[0], masters[1], masters[2], masters[0]),
                headend.getId());
        // Through offer 900's three associations, again 2.
        Long byOffer = siteTitles.getTargetedTitlesCount(900L, headend.getId());
        // other holds no copies, so 0.
        Long elsewhere = siteTitles.getTargetedTitlesCount(Arrays.asList(masters[0], masters[1]), other.getId());
        commit(session);
        assertEquals(Long.valueOf(2), byList);
        assertEquals(Long.valueOf(2), byOffer);
        assertEquals(Long.valueOf(0), elsewhere);
    }

    @Test
    public void anOfferCopyThatFailsValidationIsNotTargeted() throws Exception {
        Session session = begin();
        DistributionSite headend = new DistributionSite();
        headend.setName("Offer Headend");
        headend.setActive(true);
        headend.setPartialOfferDistribution(false);
        session.save(headend);
        Title offer = new Title();
        offer.setIsActive(true);
        session.save(offer);
        // the copy service saves the copy it makes
        Title copy = new Title();
        copy.setIsActive(true);
        copy.setOriginalId(offer.getId());
        session.save(copy);
        ITitleManager titles = mock(ITitleManager.class);
        when(titles.isOffer(offer.getId())).thenReturn(true);
        when(titles.get(offer.getId())).thenReturn(offer);
        when(titles.isActive(offer.getId())).thenReturn(true);
        TitleValidationException invalid = new TitleValidationException(Collections.<TitleValidationMessage> emptyList());
        // Creating the copy fails validation; update and normalize are stubbed so any other path
        // the code takes still returns.
        when(titles.create(eq(copy), eq(false), any(ITitleActionSource.class))).thenThrow(invalid);
        when(titles.normalizeTitle(eq(copy), anyString())).thenReturn(new NormalizedItem(copy));
        ISavedTitle saved = mock(ISavedTitle.class);
        when(saved.getTitle()).thenReturn(copy);
        when(titles.update(eq(copy), any(ITitleActionSource.class))).thenReturn(saved);
        ITitleCopyService copies = mock(ITitleCopyService.class);
        // Stubbed only for true; any other argument would make the mock return null.
        when(copies.createTitleCopy(offer.getId(), true)).thenReturn(copy);
        ISiteManager sites = mock(ISiteManager.class);
        when(sites.getDistributionSite(headend.getId())).thenReturn(headend);
        SiteTitleManager siteTitles = new SiteTitleManager();
        inject(siteTitles, "titleManager", titles);
        inject(siteTitles, "titleCopyService", copies);
        inject(siteTitles, "siteManager", sites);
        try {
            siteTitles.createSiteCopy(offer.getId(), headend.getId());
            fail("the offer is not targeted");
        } catch (SiteManagementException e) {
            // The validation exception sits two causes deep.
            assertEquals(invalid, e.getCause().getCause());
        } finally {
            // Rolls back both transactions whether or not the assertion held, so this test leaves
            // no rows for the other.
            session.getTransaction().rollback();
            TM.rollback();
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateContext.getContext().closeContext();
        // Hibernate is closed first, so no session uses the schema being dropped.
        sql("drop schema if exists dev10b_test cascade");
    }

    private static Session begin() {
        // The host transaction starts first, so the current session is obtained inside it.
        TM.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        return session;
    }

    private static void commit(Session session) throws Exception {
        session.getTransaction().commit();
        TM.commit();
    }

    /** The @EJB reference the host would inject. */
    private static void inject(Object bean, String name, Object value) throws Exception {
        // Looks only at the bean's own class; an inherited field throws NoSuchFieldException.
        java.lang.reflect.Field field = bean.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }

    private static void sql(String... statements) throws Exception {
        // Each call opens its own connection and runs the statements in order, stopping at the
        // first failure.
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }
}

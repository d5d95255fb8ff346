/*
 * Runs PartnerUserManager against the PMM test database that PmmTestDb starts once per class. The
 * JTA transaction manager is looked up from naming and shared by both tests. The first test writes
 * partner and partner-user rows directly in the current Hibernate session and checks which
 * partners a user name resolves to. The second goes through the injected bean, which needs the
 * scheduler, content class and partner-user proxy bindings plus the registered PartnerUserManager
 * and PartnerManager services. User names carry System.nanoTime(), so rows from earlier runs or
 * the other test never match.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.ericsson.cms.scheduler.IScheduler;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.partner.PartnerUserManager;
import com.sysavio.watchpoint.pmm.partner.PartnerUserManagerProxy;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * The partners by which the Sites screens, the aggregated view and the distribution portlet narrow a
 * user's sites: PartnerUserManager.getPartnersByUserName, called with the signed-in user's name, answers the partners
 * the user is given to, directly or inherited (named query PartnerUser.GetPartnersByUserName, PMM session factory).
 * A user given to a partner through the partner-user bean is copied, inherited, to the child partners and removed
 * from them with it (named queries PartnerUser.GetByPartnerAndUserName, GetByPartner, GetByUserName,
 * GetDirectPartnersByUserName).
 */
public class SiteUserPartnersJobTest {

    private static TransactionManager tm;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        // Stored statically so both tests begin and commit through the same manager.
        tm = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    @Test
    public void aUserSeesThePartnersGivenToTheUser() throws Exception {
        String user = "alice" + System.nanoTime();
        tm.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        Partner site = partner(session, "SITE_" + user);
        Partner inherited = partner(session, "SITE_child_" + user);
        // This partner is not given to the user; the set comparison fails if the query returns it.
        partner(session, "SITE_other_" + user);
        user(session, site, user, false);
        // Marked inherited, so the expected result includes inherited as well as direct
        // assignments.
        user(session, inherited, user, true);
        // Committed so the manager's queries, which run outside this transaction, see the rows.
        tm.commit();

        // Compared as sets of ids because the order of the returned partners is not asserted.
        Set<Long> ids = new HashSet<Long>();
        for (Partner p : new PartnerUserManager().getPartnersByUserName(user)) {
            ids.add(p.getId());
        }
        assertEquals(new HashSet<Long>(Arrays.asList(site.getId(), inherited.getId())), ids);
        // An unknown user must give an empty list; a null result would fail on size().
        assertEquals(0, new PartnerUserManager().getPartnersByUserName("nobody" + user).size());
    }

    @Test
    public void aUserGivenToAPartnerIsInheritedByItsChildrenAndRemovedWithIt() throws Exception {
        String user = "bob" + System.nanoTime();
        // the services TitleActivator registers; the bean name the host gives PartnerUserManagerProxy
        PmmTestNaming.BINDINGS.put("java:global/cms/Scheduler/local", Mockito.mock(IScheduler.class));
        PmmTestNaming.BINDINGS.put("java:global/cms/ContentClassService/local", Mockito.mock(IContentClassService.class));
        PmmTestNaming.BINDINGS.put("java:global/cms/PartnerUserManager/local", new PartnerUserManagerProxy());
        // Registered before injection resolves the bean; finally removes both by interface so the
        // other test and later classes do not see them.
        ServiceUtil.addService(new PartnerUserManager());
        ServiceUtil.addService(new PartnerManager());
        try {
            tm.begin();
            Session session = HibernateContext.getContext().getCurrentSession();
            Partner parent = partner(session, "SITE_parent_" + user);
            // Both affiliation codes come from the unique user name, and the child's is the
            // parent's with CHILD appended. With these codes the test expects the user given to
            // the parent to reach the child.
            parent.setAffiliationCode(user);
            Partner child = partner(session, "SITE_child_" + user);
            child.setAffiliationCode(user + "CHILD");
            // Committed before the bean is called, so its own transactions find both partners.
            tm.commit();

            // Resolved by name to the PartnerUserManagerProxy bound under
            // java:global/cms/PartnerUserManager/local.
            IPartnerUserManager partners = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
            PartnerUser given = new PartnerUser();
            given.setPartnerId(parent.getId());
            given.setUserName(user);
            partners.create(given);

            // Two rows: the direct one on the parent and the inherited copy on the child.
            assertEquals(2, partners.getByUserName(user).size());
            List<PartnerUser> childUsers = partners.getByPartner(child.getId());
            assertEquals(1, childUsers.size());
            assertTrue(childUsers.get(0).getInheritedFlag());
            // Matching ids show that create wrote the generated id back into the object passed to
            // it.
            assertEquals(given.getId(), partners.getByPartnerAndUserName(parent.getId(), user).getId());
            // Only direct assignments count, so the child's inherited row leaves the parent as the
            // single result.
            List<Partner> direct = partners.getDirectPartnersByUserName(user);
            assertEquals(1, direct.size());
            assertEquals(parent.getId(), direct.get(0).getId());

            // Deleting the direct row must also remove the child's inherited copy, leaving the
            // user with no rows.
            assertTrue(partners.delete(given.getId()));
            assertTrue(partners.getByUserName(user).isEmpty());
        } finally {
            ServiceUtil.removeService(IPartnerManagement.class);
            ServiceUtil.removeService(IPartnerUserManager.class);
        }
    }

    /**
     * Saves an active distribution partner; save assigns the id that the user helper and the
     * assertions rely on.
     */
    private static Partner partner(Session session, String name) {
        Partner p = new Partner();
        p.setName(name);
        p.setType(PartnerType.DISTRIBUTION);
        p.setIsActive(true);
        session.save(p);
        return p;
    }

    /**
     * Writes the assignment row directly, with the inherited flag chosen by the caller.
     */
    private static void user(Session session, Partner partner, String name, boolean inherited) {
        PartnerUser u = new PartnerUser();
        u.setPartnerId(partner.getId());
        u.setUserName(name);
        u.setInheritedFlag(inherited);
        session.save(u);
    }
}

/*
 * Keeps user-to-partner assignments (PartnerUser rows) in step with the partner hierarchy and
 * answers lookup queries over them. Creating an assignment also writes an inherited copy, flagged
 * true, for each child partner of that partner that has no row for the user name yet. Deleting a
 * direct assignment removes those inherited copies as well, while deleteUserForChildrenOnly
 * removes only the copies. Each method works through the Hibernate session that HibernateContext
 * holds when it is called, and partner data comes from the IPartnerManagement service found in the
 * ServiceRegistry. Methods keyed on the current user take the name from the caller principal.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.SecurityInfo;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * DAO-style service that manages PartnerUser persistent entities.
 *
 */
public class PartnerUserManager
    implements IPartnerUserManager
{
    private static final long serialVersionUID = -943269048414518699L;

    /**
     * Get an existing partner user
     * 
     * @param partnerUserId
     *            The partner user ID
     */
    @Transactional
    public PartnerUser get(Long partnerUserId)
    {
        // Hibernate's load can return an uninitialised proxy without reading the database, so an
        // unknown ID is not reported here as null but as an ObjectNotFoundException when the proxy
        // is first used; the delete paths use getPartnerUser, which returns null instead.
        return getCurrentSession().load(PartnerUser.class,
                partnerUserId);
    }

    /**
     * Persist a new 'PartnerUser'.
     * 
     * @param partnerUser
     *            PartnerUser
     */
    @Override
    @Transactional
    public PartnerUser create(PartnerUser partnerUser)
    {
        // Partner data, including the affiliation code that places the partner in the hierarchy,
        // comes from the IPartnerManagement service, looked up again on each call.
        IPartnerManagement pm = ServiceRegistry
                .getDefault().lookup(IPartnerManagement.class);

        Partner partner = pm.getPartner(partnerUser.getPartnerId());
        String affiliationCode = partner.getAffiliationCode();

        // The row being created is always a direct assignment, so its inherited flag is cleared
        // before the child copies are made and before it is stored.
        partnerUser.setInheritedFlag(false);

        List<Partner> childPartnerList = pm
                .findAllChildPartners(affiliationCode);
        IPartnerUserManager partnerUserManager = getPartnerUserManager();
        // Copies are written only when the partner has children; with an empty list only the row
        // itself is persisted.
        if (!childPartnerList.isEmpty() && (partnerUser.getInheritedFlag() == null || !partnerUser.getInheritedFlag()))
        {
            for (Partner p : childPartnerList)
            {
                // Each copy carries just the user name, the child's partner ID and an inherited
                // flag of true, which is what delete and deleteUserForChildrenOnly test for when
                // they remove copies.
                PartnerUser childPartnerUser = new PartnerUser();
                childPartnerUser.setUserName(partnerUser.getUserName());
                childPartnerUser.setPartnerId(p.getId());
                childPartnerUser.setInheritedFlag(true);

                // The lookup goes through the injected manager rather than this object; a null
                // result means the child has no row for this user name, so a repeated create for
                // the same user writes no duplicate copies.
                PartnerUser existingPartnerUser = partnerUserManager
                        .getByPartnerAndUserName(
                                childPartnerUser.getPartnerId(),
                                childPartnerUser.getUserName());

                if (existingPartnerUser == null)
                {
                    getCurrentSession().persist(childPartnerUser);
                }
                else
                {
                    // An existing row on the child is kept as it is instead of adding a second
                    // row, so a direct assignment on the child stays direct.
                }
            }
        }
        // The direct row is persisted after its copies, all inside the same transactional call.
        getCurrentSession().persist(partnerUser);

        return partnerUser;
    }

    /**
     * Removes a direct assignment together with the inherited copies of its user name on the
     * partner's children, and reports whether anything was removed.
     */
    @Transactional
    public boolean delete(Long partnerUserId)
    {
        IPartnerManagement pm = ServiceRegistry
                .getDefault().lookup(IPartnerManagement.class);

        // Uses session get, so an unknown ID yields null and the method returns false rather than
        // throwing.
        PartnerUser partnerUser = getPartnerUser(partnerUserId);
        if (partnerUser == null)
        {
            return false;
        }
        // Inherited copies cannot be deleted one by one: false is returned, and they go only when
        // the direct row on the parent is deleted.
        if (partnerUser.getInheritedFlag() != null
                && partnerUser.getInheritedFlag())
            return false;

        String userName = partnerUser.getUserName();

        // Children are found from the parent's affiliation code through the same service call that
        // create uses.
        Partner partner = pm.getPartner(partnerUser.getPartnerId());
        String affiliationCode = partner.getAffiliationCode();
        List<Partner> childPartnerList = pm
                .findAllChildPartners(affiliationCode);
        IPartnerUserManager partnerUserManager = getPartnerUserManager();
        // Removes the inherited copies of this user name from every child partner; direct rows on
        // a child are kept.
        if (!childPartnerList.isEmpty())
        {
            for (Partner p : childPartnerList)
            {
                PartnerUser existingPartnerUser = partnerUserManager
                        .getByPartnerAndUserName(p.getId(), userName);
                if (existingPartnerUser != null
                        && existingPartnerUser.getInheritedFlag() != null
                        && existingPartnerUser.getInheritedFlag())
                {
                    getCurrentSession().delete(existingPartnerUser);
                }
            }
        }

        // The direct row goes last, and true reports that it was removed.
        getCurrentSession().delete(partnerUser);
        return true;
    }

    @Override
    @Transactional
    public boolean deleteUserForChildrenOnly(Long parentPartnerUserId)
    {
        IPartnerManagement pm = ServiceRegistry
                .getDefault().lookup(IPartnerManagement.class);

        // Same guards as delete: an unknown ID or an inherited row gives false.
        PartnerUser partnerUser = getPartnerUser(parentPartnerUserId);
        if (partnerUser == null)
        {
            return false;
        }

        if (partnerUser.getInheritedFlag() != null
                && partnerUser.getInheritedFlag())
            return false;

        String userName = partnerUser.getUserName();

        Partner partner = pm.getPartner(partnerUser.getPartnerId());
        String affiliationCode = partner.getAffiliationCode();
        List<Partner> childPartnerList = pm
                .findAllChildPartners(affiliationCode);


        IPartnerUserManager partnerUserManager = getPartnerUserManager();

        // Mirrors delete's child loop but leaves the parent's own direct row in place.
        if (!childPartnerList.isEmpty())
        {
            for (Partner p : childPartnerList)
            {
                PartnerUser existingPartnerUser = partnerUserManager
                        .getByPartnerAndUserName(p.getId(), userName);
                if (existingPartnerUser != null
                        && existingPartnerUser.getInheritedFlag() != null
                        && existingPartnerUser.getInheritedFlag())
                {
                    getCurrentSession().delete(existingPartnerUser);
                }
            }
        }
        // True is returned whenever the parent row exists and is direct, even if no child copy was
        // found to remove.
        return true;
    }

    @Override
    @Transactional
    public PartnerUser getByPartnerAndUserName(Long partnerId, String userName)
    {
        Query query = getCurrentSession().getNamedQuery(
                "PartnerUser.GetByPartnerAndUserName");
        query.setParameter("partnerID", partnerId);
        query.setParameter("userName", userName);

        // uniqueResult gives null when no row matches, which create and both delete methods treat
        // as no assignment; more than one match makes Hibernate throw NonUniqueResultException.
        return (PartnerUser) query.uniqueResult();
    }

    @Transactional
    public List<PartnerUser> getByPartner(Long partnerId)
    {
        Query query = getCurrentSession().getNamedQuery(
                "PartnerUser.GetByPartner");
        query.setParameter("partnerID", partnerId);
        return query.list();
    }

    @Transactional
    public List<PartnerUser> getByUserName(String userName)
    {
        Query query = getCurrentSession().getNamedQuery(
                "PartnerUser.GetByUserName");
        query.setParameter("userName", userName);
        return query.list();
    }

    @Transactional
    public List<PartnerUser> getByCurrentUser()
    {
        // The current user's name is the caller principal's name from SecurityInfo.
        String userName = getCurrentUser();
        return getByUserName(userName);
    }

    /**
     * Gets the Partners a user has access to view.
     * 
     * @param userName User name to search for
     * @return List of Partners
     */
    @Override
    @Transactional
    public List<Partner> getPartnersByUserName(String userName)
    {
        Query query = getCurrentSession().getNamedQuery(
                "PartnerUser.GetPartnersByUserName");
        query.setParameter("userName", userName);
        // Read-only mode means the Partners loaded here are not dirty-checked, so changes callers
        // make to them are not flushed back.
        query.setReadOnly(true);

        return query.list();
    }

    /**
     * Gets just the Partners a user has direct access to view.
     * 
     * @param userName User name to search for
     * @return List of Partners
     */
    @Transactional
    public List<Partner> getDirectPartnersByUserName(String userName)
    {
        Query query = getCurrentSession().getNamedQuery(
                "PartnerUser.GetDirectPartnersByUserName");
        query.setParameter("userName", userName);
        query.setReadOnly(true);

        return query.list();
    }

    /**
     * Gets the Partners the current user has access to view.
     * 
     * @return List of Partners
     */
    @Override
    @Transactional
    public List<Partner> getPartnersByCurrentUser()
    {
        String userName = getCurrentUser();
        return getPartnersByUserName(userName);
    }

    /**
     * Gets just the Partners the current user has direct access to view.
     * 
     * @return List of Partners
     */
    @Transactional
    public List<Partner> getDirectPartnersByCurrentUser()
    {
        String userName = getCurrentUser();
        return getDirectPartnersByUserName(userName);
    }
    
    /**
     * Determines if a user is a self partner user.
     */
    @Override
    @Transactional
    public boolean isSelfPartnerUser(String userName) {
        Query query = getCurrentSession().getNamedQuery(
                "PartnerUser.GetIsSelfPartnerUser");
        query.setParameter("userName", userName);
        Number result = (Number) query.uniqueResult();
        // The named query yields a number: a null result or zero gives false, and any positive
        // count gives true. Casting to Number accepts whichever numeric type the query returns.
        return result != null && result.intValue() > 0;
    }
    
    /**
     * Get the Users associated with the current partner
     * 
     * @param contextId
     *            The current partner ID
     */
    @Override
    @Transactional
    public List<PartnerUser> getAllUsersAssociatedWithPartner(
            Long contextId)
    {
        Query query = getCurrentSession().getNamedQuery(
                "PartnerUser.GetUsersByPartner");
        query.setParameter("contextId", contextId);
        List<PartnerUser> partnerUsers = query.list();
        return partnerUsers;
    }

    @Override
    @Transactional
    public boolean isSelfPartnerUser() {
        String userName = getCurrentUser();
        return isSelfPartnerUser( userName );
    }
    
    @Transactional
    public List<PartnerUser> getUsersByTitleId(Long titleId) {
        Query query = getCurrentSession().getNamedQuery(
                "PartnerUser.GetUsersByTitle");
        query.setParameter("id", titleId);
        List<PartnerUser> partnerUsers = query.list();
        return partnerUsers;
    }
    
    @Transactional
    public List<PartnerUser> getSelfPartnerUsers() {
        Query query = getCurrentSession().getNamedQuery(
                "PartnerUser.GetSelfPartnerUsers");
        List<PartnerUser> partnerUsers = query.list();
        return partnerUsers;
    }
    
    /**
     * Gets a PartnerUser by partnerUserId
     * 
     * @param partnerUserId
     * @return PartnerUser
     */
    private PartnerUser getPartnerUser(Long partnerUserId)
    {
        // Unlike get, session get returns null for a missing row, which delete and
        // deleteUserForChildrenOnly rely on.
        return getCurrentSession().get(PartnerUser.class,
                partnerUserId);
    }

    private String getCurrentUser()
    {
        return SecurityInfo.getCallerPrincipal().getName();
    }

    private Session getCurrentSession()
    {
        // The session is fetched from HibernateContext on every call rather than kept in a field,
        // so each method uses whatever session the context holds at that moment.
        HibernateContext context = HibernateContext.getContext();
        return context.getCurrentSession();
    }
    
    @Override
    public String getServiceName() {
        // The service name is the simple class name, PartnerUserManager.
        return this.getClass().getSimpleName();
    }

    /**
     * start and stop are no-ops because the manager holds no resources of its own.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
    
    
    private IPartnerUserManager getPartnerUserManager() {
        // Resolved by name on each call; create and both delete methods run their per-child
        // lookups through this instance instead of calling getByPartnerAndUserName on this object.
        IPartnerUserManager partnerUserManager = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
        return partnerUserManager;
    }
}

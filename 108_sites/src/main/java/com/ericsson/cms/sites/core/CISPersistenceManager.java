/*
 * Stores, looks up and deletes CISNotificationData records through the current Hibernate session.
 * Every get and delete overload passes its filters, with null for any it lacks, to CreateHQLQuery.
 * That method verifies the filters, gets the HQL text from CISPresistenceUtility as either a
 * select or a bulk delete, and binds only the parameters that the text names. save runs the
 * three-argument get first, and its result decides whether the record is updated or inserted.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.ericsson.cms.sites.core.entities.CISNotificationType;
import com.ericsson.cms.sites.util.CISPresistenceUtility;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * ICISPersistenceManager manager implemntation
 *
 */
@Stateless
@TransactionAttribute
public class CISPersistenceManager implements ICISPersistenceManager {

	@EJB
	private ISiteManager siteManager;

	/**
	 * Retrieve Hibernate session
	 *
	 * @return session
	 */
	private Session getSession() {
		// Every method gets its session here, so the save, update and query calls made during one
		// call all use whatever session is current in this context.
		return HibernateContext.getContext().getCurrentSession();
	}

	/**
	 * This method insert one CISNotificationData or update one if it already
	 * exists {@inheritDoc}.
	 */
	@Override
	@Transactional
	public CISNotificationData save(CISNotificationData data) throws CISPersistenceException, UnsupportedEncodingException {
		// validate the data before storing it
		CISPresistenceUtility.verify(data);

		CISNotificationData result = null;
		// siteId is passed as null so that the lookup filters on identity and message id only. The
		// site comparison below relies on this to find a pair that is already stored under a
		// different site.
		List<CISNotificationData> getResult = get(null, data.getIdentity(), data.getMessageId());
		if (getResult.size() > 0) {
			// Only the first match is used. If more rows match, the rest are neither checked nor
			// changed.
			CISNotificationData dbData = getResult.get(0);
			// if site have changes for the identity and messageuid
			if (data.getSiteId().compareTo(dbData.getSiteId()) != 0) {
				// The identity and message id pair stays tied to its first site. A save for site 7
				// of a pair stored under site 3 fails here and leaves the stored record as it was.
				throw new CISPersistenceException("The identity :"
						+ data.getIdentity() + " and messaguid :"
						+ data.getMessageId()
						+ "is already associated with siteId:"
						+ dbData.getSiteId());
			}
			// update managed object dbData
			dbData.setQuery(data.getQuery());
			// Only the query and the callout URLs are copied from the incoming object. The stored
			// record keeps its other fields, and the caller's object itself is never persisted.
			dbData.setCallOutURLs(data.getCallOutURLs());
			// The update date is refreshed on every update, even when the copied values are the
			// same as the stored ones.
			dbData.setUpdateDate(new Date());
			getSession().update(dbData);
			// The caller gets back the managed database instance, not the argument it passed in.
			result = dbData;
		} else {
			// the object doesn't exist in CIS yet - insert a new one
			getSession().save(data);
			// On insert, the returned object is the same instance that was passed in, now attached
			// to the session.
			result = data;
		}
		return result;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	@Transactional
	public List<CISNotificationData> get(Integer siteId) throws CISPersistenceException {
        return getCISDataResult(siteId, null, null, null);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	@Transactional
	public CISNotificationData getById(Integer id) throws CISPersistenceException {
		// Session.get returns null when no row has this id, so callers must check for null rather
		// than expect an exception.
		return getSession().get(CISNotificationData.class, id);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	@Transactional
	public List<CISNotificationData> get(Integer siteId, String identity) throws CISPersistenceException {
        return getCISDataResult(siteId, identity, null, null);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	@Transactional
	public List<CISNotificationData> get(Integer siteId, String identity, String messageId) throws CISPersistenceException {
        return getCISDataResult(siteId, identity, messageId, null);
	}

    /**
     * {@inheritDoc}.
     */
    @Override
    @Transactional
    public List<CISNotificationData> get(Integer siteId, String identity, String messageId, CISNotificationType notificationType) throws CISPersistenceException {
        return getCISDataResult(siteId, identity, messageId, notificationType);
    }

	/**
	 * {@inheritDoc}.
	 */
	@Override
	@Transactional
	public int delete(Integer siteId) throws CISPersistenceException {
		return deleteCISData(siteId, null, null, null);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	@Transactional
	public int delete(Integer siteId, String identity) throws CISPersistenceException {
        return deleteCISData(siteId, identity, null, null);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	@Transactional
	public int delete(Integer siteId, String identity, String messageId) throws CISPersistenceException {
		return deleteCISData(siteId, identity, messageId, null);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	@Transactional
	public int delete(String identity, String messageId) throws CISPersistenceException {
		return deleteCISData(null, identity, messageId, null);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	@Transactional
	public int delete(Integer siteId, String identity, String messageId, CISNotificationType notificationType) throws CISPersistenceException {
		return deleteCISData(siteId,identity,messageId,notificationType);
	}

    /**
     * Retrieve data from Notification objects
     *
     * @throws CISPersistenceException
     */
    @SuppressWarnings("unchecked")
    private List<CISNotificationData> getCISDataResult(Integer siteId, String identity, String messageId, CISNotificationType notificationType) throws CISPersistenceException {

        // A false delete flag asks the utility for a select, and list() then returns the matching
        // rows.
        Query query = CreateHQLQuery(siteId, identity, messageId, notificationType, false);

        List<CISNotificationData> result = query.list();

        return result;

    }

    /**
     * Removed Data from Notification objects
     *
     * @throws CISPersistenceException
     */
    private int deleteCISData(Integer siteId, String identity, String messageId, CISNotificationType notificationType) throws CISPersistenceException {

        Query query = CreateHQLQuery(siteId, identity, messageId, notificationType, true);

        // With the delete flag set, the HQL is a bulk delete. executeUpdate runs it and returns
        // the number of rows removed, which can be 0.
        int rowsAffected = query.executeUpdate();

        return rowsAffected;

    }

    /**
     * Create HQL Query
     * @throws CISPersistenceException
     */
    private Query CreateHQLQuery(Integer siteId,
                                 String identity,
                                 String messageId,
                                 CISNotificationType notificationType,
                                 boolean delete) throws CISPersistenceException{

        // validate input parameters
        CISPresistenceUtility.verifyHQLRequest(siteId, identity, messageId, notificationType);

        // Because the HQL text can include only some of the named parameters, the bindings below
        // are made conditionally.
        String hql = CISPresistenceUtility.getHQLQuery(siteId, identity, messageId, notificationType, delete);

        Query query = getSession().createQuery(hql);

        // set the parameter if exist in query
        if (hql.contains(SITEID))
            query.setParameter(SITEID, siteId);
        // Binding a parameter name that is not in the query makes Hibernate reject the call, so
        // each value is set only if its name appears in the HQL.
        if (hql.contains(IDENTITY))
            query.setParameter(IDENTITY, identity);
        if (hql.contains(MESSAGEID))
            query.setParameter(MESSAGEID, messageId);
        if (hql.contains(NOTIFICATIONTYPE))
            query.setParameter(NOTIFICATIONTYPE, notificationType);

        return query;
    }

	/**
	 * These strings must match, case included, the named parameters in the HQL produced by
	 * CISPresistenceUtility.getHQLQuery, or the matching filter is never bound.
	 */
	private static final String SITEID = "siteid";
	private static final String IDENTITY = "identity";
	private static final String MESSAGEID = "messageId";
	private static final String NOTIFICATIONTYPE = "notificationType";
}

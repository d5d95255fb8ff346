/*
 * Stores audit records, and pages, sorts, filters and counts them through the search-criteria
 * query builder. logAudit stamps a new Audit with the current user and time, then hands it to
 * persist. findAuditsByFilter and the filtered count share setFilterPArameters and addADayToDate,
 * so a page and its total apply the same user, date-range and type filters. The end date is moved
 * forward one day before it is used as a bound.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Audit;
import com.ericsson.service.IAuditManager;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SearchOperator;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Home object for domain model class Audit.
 * @see com.ericsson.ejb.Audit
 */
@Stateless
@Local(IAuditManager.class)
public class AuditManager implements IAuditManager
{

	private static final Log log = LogFactory.getLog(AuditManager.class);
	@EJB
	private IAuthorizationService authorizationService;
	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	public Audit merge(Audit detachedInstance) {
		
		return null;
	}

	/**
	 * Failures are logged and the same RuntimeException is rethrown, so the caller and any
	 * surrounding transaction still see the error.
	 */
	public void persist(Audit transientInstance) {
		log.debug("persisting Audit instance");
		try
		{
			entityManager.persist(transientInstance);
			log.debug("Audit persist successful");
		}
		catch (RuntimeException re)
		{
			log.error("Audit persist failed", re);
			throw re;
		}
	}

	public void remove(Audit persistentInstance) {
		
	}

	public List<Audit> findAuditsByFilter(int start, int length, String sortProperty, boolean isAscending, String userName, String startDate, String endDate, Long auditType) 
	{
		SearchCriteria criteria = new SearchCriteria();
      Entity e = new Entity("Audit", Audit.class, "audit");
		try
		{
			SortingOrder sortOrder = SortingOrder.ASCENDING;
			if (!isAscending)
			{
				sortOrder = SortingOrder.DESCENDING;
			}

			e.addParameter(new SortParameter(sortProperty, sortOrder));
			// The end date is widened by one day before filtering, so a less-than-or-equal bound
			// on day D is applied as D plus one.
			setFilterPArameters(e, userName, startDate, addADayToDate(endDate), auditType);
			criteria.addParameter(e);

			criteria.setStartingRecordNumber(start);
			criteria.setRecordsCount(length);
			String queryString = getQuery(criteria);
			Query query = entityManager.createQuery(queryString);
			// Paging is set on the JPA query itself, and start is the zero-based index of the
			// first row returned.
			query.setFirstResult(start);
			// A length of 0 means no limit: for example, start 20 with length 0 returns every
			// matching row from the twenty-first on.
			query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());
			return query.getResultList();
		}
		catch (RuntimeException re)
		{
			log.error("find failed", re);
			throw re;
		}
	}
	
	private String getQuery(SearchCriteria criteria)
	{
		return QueryBuilder.newInstance().buildQuery(criteria);
	}

	/**
	 * This function returns the total record count matching the given filter.
	 * @return
	 */
	public int count( String userName, String startDate, String endDate, Long auditType)
	{
		// Builds the same filtered criteria as findAuditsByFilter, without sorting or paging, so
		// the total matches the pages; the long result is narrowed to int.
		SearchCriteria criteria = new SearchCriteria();
      Entity e = new Entity("Audit", Audit.class, "audit");
		setFilterPArameters(e, userName, startDate, addADayToDate(endDate), auditType);
		criteria.addParameter(e);
		String queryString = QueryBuilder.newInstance().buildCountQuery(criteria);
		Query query = entityManager.createQuery(queryString);
		long count = (Long) query.getSingleResult();
		return (int) count;
	}
	
	
	/**
	 * This function return total record count without any search creteria based.
	 * @return
	 */
	public int count()
	{
		SearchCriteria criteria = new SearchCriteria();
      Entity e = new Entity("Audit", Audit.class, "audit");
		criteria.addParameter(e);
		String queryString = QueryBuilder.newInstance().buildCountQuery(criteria);
		Query query = entityManager.createQuery(queryString);
		long count = (Long) query.getSingleResult();
		return (int) count;
	}

	public Audit findById( long id)
		{
			return null;
		}

	@Override
	public void logAudit(Long auditType, Long auditAction, String auditMessage)
	{
		// The user name is read from the authorization service at call time, and the create date
		// is the current server time.
		Audit audit = new Audit();
		audit.setUserName(authorizationService.getUserName());
		audit.setAuditType(auditType);
		audit.setAuditAction(auditAction);
		audit.setCreateDate(Calendar.getInstance().getTime());
		audit.setAuditMessage( auditMessage);
		persist(audit);
	}

	/**
	 * This will add a day to input day.
	 * @param day
	 * @return
	 */
	private String addADayToDate(String day)
	{
		// A null or empty end date yields null, which leaves the upper createDate bound out
		// entirely.
		if (day != null && !day.isEmpty())
		{
			SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
			Date date = null; 
			try
			{
				date = formatter.parse(day);
			} catch (ParseException e)
			{
				// An unparseable date is rejected, so a malformed end date fails instead of
				// silently dropping that bound.
				throw new IllegalArgumentException("Invalid end date: " + day, e);
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.add rolls over the month and year, so the last day of a month becomes the
			// first of the next.
			calendar.add(Calendar.DATE, 1);
			return formatter.format(calendar.getTime());
		}
		return null;
	}

	private void setFilterPArameters(Entity e, String userName, String startDate, String endDate, Long auditType)
	{
		// A null or whitespace-only user name adds no filter; otherwise the name is matched as a
		// STRING value.
		if (userName != null && !userName.trim().isEmpty())
		{

			e.addParameter(new ValueParameter("userName", SearchType.STRING, userName));
		}

		// The start date is only null-checked and is passed through unshifted as the inclusive
		// lower createDate bound.
		if (startDate != null)
		{
			e.addParameter(new ValueParameter("createDate", SearchType.DATE, startDate, SearchOperator.GREATERTHANEQUAL));
		}

		if (endDate != null)
		{
			e.addParameter(new ValueParameter("createDate", SearchType.DATE, endDate, SearchOperator.LESSTHANEQUAL));
		}

		if (auditType != null)
		{
			e.addParameter(new ValueParameter("auditType", SearchType.NUMERIC, auditType));
		}
	}
}

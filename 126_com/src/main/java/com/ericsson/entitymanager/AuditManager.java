/*
 * Records and queries audit entries. logAudit stamps a new Audit with the calling user's name and
 * the current time, then stores it through persist. findAuditsByFilter and the filtered count
 * share setFilterPArameters and addADayToDate, so a page of results and its total apply the same
 * user, date-range and type filters. Each query is built as a string by QueryBuilder from a
 * SearchCriteria holding one Audit entity, then run on the injected EntityManager. merge, remove
 * and findById do no work.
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
 * Defines all the set of methods that allow system to manage audit entities
 * 
 */
@Stateless
@Local(IAuditManager.class)
public class AuditManager implements IAuditManager {
  /**
   * Shared by all bean instances; persist and findAuditsByFilter log failures here before
   * rethrowing them.
   */
  private static final Log log = LogFactory.getLog(AuditManager.class);

  // Persistence Context injection
  @PersistenceContext(unitName = "ContractManagerRealm")
  private EntityManager entityManager;

  /**
   * Supplies the user name that logAudit stamps on each audit.
   */
  @EJB
  private IAuthorizationService authorizationService;
  

  /** Not supported; always returns null. */
  public Audit merge(Audit detachedInstance) {
    return null;
  }

  /** {@inheritDoc} */
  public void persist(Audit transientInstance) {
    log.debug("persisting Audit instance");
    // Runtime failures are logged and rethrown unchanged, so callers such as logAudit receive the
    // original exception.
    try {
      entityManager.persist(transientInstance);
      log.debug("Audit persist successful");
    } catch (RuntimeException re) {
      log.error("Audit persist failed", re);
      throw re;
    }
  }

  /** Not supported; does nothing. */
  public void remove(Audit persistentInstance) {
    
  }


  /** {@inheritDoc} */
  public List<Audit> findAuditsByFilter(int start, int length,
                                        String orderBy, boolean isAscending,
                                        String userName, Date startDate,
                                        Date endDate, Long auditType) {

    SearchCriteria criteria = new SearchCriteria();
    Entity e = new Entity("Audit", Audit.class, "audit");

    try {

      // Ascending unless isAscending is false; orderBy is passed through as the sort property
      // name.
      SortingOrder sortOrder = SortingOrder.ASCENDING;
      if (isAscending == false) {
        sortOrder = SortingOrder.DESCENDING;
      }
      e.addParameter(new SortParameter(orderBy, sortOrder));
      // The end date is moved forward one day before it becomes a filter; see addADayToDate.
      setFilterPArameters(e, userName, startDate, addADayToDate(endDate),
              auditType);
      criteria.addParameter(e);
      criteria.setStartingRecordNumber(start);
      criteria.setRecordsCount(length);
      String s = getQuery(criteria);
      Query query = entityManager.createQuery(s);
      query.setFirstResult(start);
      // A record count of zero means no limit. Length 0 sets the maximum to Integer.MAX_VALUE, so
      // every match from start onward comes back; start 40 with length 20 returns at most 20 rows
      // beginning at offset 40.
      query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE
              : criteria.getRecordsCount());
      return query.getResultList();
    } catch (RuntimeException re) {
      log.error("find failed", re);
      throw re;
    }
  }

  private String getQuery(SearchCriteria criteria) {
    return QueryBuilder.newInstance().buildQuery(criteria);
  }

  /** {@inheritDoc} */
  public int count(String userName, Date startDate, Date endDate, Long auditType) {
    SearchCriteria criteria = new SearchCriteria();
    Entity e = new Entity("Audit", Audit.class, "audit");
    // Applies the same filters as findAuditsByFilter, including the one-day shift of endDate, so
    // the total agrees with the paged results.
    setFilterPArameters(e, userName, startDate, addADayToDate(endDate),
            auditType);
    criteria.addParameter(e);
    String s = QueryBuilder.newInstance().buildCountQuery(criteria);
    Query query = entityManager.createQuery(s);
    // The count query yields a Long, which is unboxed and then narrowed to int for the interface.
    long count = (long) (Long) query.getSingleResult();
    return (int) count;
  }

  /** {@inheritDoc} */
  public int count() {
    // Counts every audit, with no filters.
    SearchCriteria criteria = new SearchCriteria();
    Entity e = new Entity("Audit", Audit.class, "audit");
    criteria.addParameter(e);
    String s = QueryBuilder.newInstance().buildCountQuery(criteria);
    Query query = entityManager.createQuery(s);
    long count = (long) (Long) query.getSingleResult();
    return (int) count;
  }

  /** Not supported; always returns null. */
  public Audit findById(long id) {
    return null;
  }

  /**
   * Saves audit log to database
   * 
   * @param auditType
   * @param auditAction
   * @param auditMessage
   */
  @Override
  public void logAudit(Long auditType, Long auditAction, String auditMessage) {

    Audit audit = new Audit();
    // The user name is read at call time from the authorization service, so the audit names the
    // current caller rather than a value passed in.
    audit.setUserName(authorizationService.getUserName()); 
    audit.setAuditType(auditType);
    audit.setAuditAction(auditAction);
    // The current time becomes createDate, which is the column the date-range filters compare
    // against.
    audit.setCreateDate(Calendar.getInstance().getTime());
    audit.setAuditMessage(auditMessage);
    persist(audit);
  }

  /**
   * This method adds one day to the given date
   * 
   * @param day
   * @return the next day, or null if day is null
   */
  private Date addADayToDate(Date day) {
    // A null end date stays null, so setFilterPArameters adds no upper bound.
    if (day != null) {
      Calendar c = Calendar.getInstance();
      c.setTime(day);
      // Adds one calendar day. An end on the 10th becomes the 11th, so after formatting to
      // yyyy-MM-dd the LESSTHANEQUAL bound reaches past the whole 10th, and audits stamped late
      // that day still match.
      c.add(Calendar.DATE, 1);
      return c.getTime();
    }
    return null;
  }

  private void setFilterPArameters(Entity e,
                                   String userName,
                                   Date startDate,
                                   Date endDate,
                                   Long auditType) {

    // Only the date part is formatted, so the time of day in the start and end arguments is
    // dropped.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    // A null, empty or whitespace-only user name adds no filter rather than matching an empty
    // name.
    if ((userName != null) && !(userName.trim().isEmpty())) {
      e.addParameter(new ValueParameter("userName", SearchType.STRING, userName));
    }
    if (startDate != null) {
      // Start and end each add their own createDate parameter, so either bound may be given alone.
      e.addParameter(new ValueParameter("createDate", SearchType.DATE, formatter.format(startDate), SearchOperator.GREATERTHANEQUAL));
    }
    if (endDate != null) {
      e.addParameter(new ValueParameter("createDate", SearchType.DATE, formatter.format(endDate), SearchOperator.LESSTHANEQUAL));
    }
    // A null auditType adds no filter, so every type matches.
    if (auditType != null) {
      e.addParameter(new ValueParameter("auditType", SearchType.NUMERIC, auditType));
    }
  }

}

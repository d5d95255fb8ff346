/*
 * Stores alarm activity log rows through a JPA EntityManager, reads them back by filter, page and
 * sort order, and removes expired rows with a named query. The log methods normalise their input
 * and hand the entity to create. The list and count queries share createSearchQueryObject, which
 * joins a select prefix, a WHERE clause from buildWhere and an optional ORDER BY. It then binds
 * the date parameters only when buildWhere added the date clause.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.sql.OrderByBuilder;
import com.ericsson.cms.epgmgmt.sql.WhereBuilder;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class AlarmActivityLogManager implements
		IAlarmActivityLogManager {

	/**
	 * Page size used when a caller asks for zero rows.
	 */
	private static final int MAX_PAGE_SIZE = 100;
    /**
     * Descriptions longer than this many characters are cut to this length before storing.
     */
    private static final int MAXIMUM_DESCRIPTION_LENGTH = 2000;
	private static Logger logger = LoggerFactory.getLogger(AlarmActivityLogManager.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;


	@Deprecated
	@Transactional
	public void log(PluginLogSeverity severity, PluginLogComponent component, String description) {
		// -1 and null become source id 0 and an empty source type inside the five-argument log.
		log(severity, component, description, -1, null);
	}

    @Override
    @Deprecated
    @Transactional
    public void log(PluginLogSeverity severity, PluginLogComponent component, String description, long sourceId, String sourceType) {
    	logger.trace("log(PluginLogSeverity severity, String description, long sourceId, String sourceType )");
    	String msg = description == null ? "" : description;
    	// Any id of zero or below, including the -1 from the three-argument overload, is stored as
    	// 0; a null description or source type becomes an empty string.
    	final long newSourceId = sourceId > 0  ? sourceId : 0;
    	final String newSourceType = sourceType == null ? "" : sourceType;
    	// Example: a 2500-character description keeps its first 2000 characters.
    	if ( description != null && description.length() > MAXIMUM_DESCRIPTION_LENGTH ) {
            msg = description.substring(0, MAXIMUM_DESCRIPTION_LENGTH);
    	}
        EpgAlarmActivityLog aal = new EpgAlarmActivityLog();
        aal.setSeverity(severity);
        aal.setComponent(component);
        aal.setDescription(msg);
    	aal.setSourceId(newSourceId);
    	aal.setSourceType(newSourceType);
    	create(aal);
    	logger.trace("log(PluginLogSeverity severity, String description, long sourceId, String sourceType");
    }
	
    @Transactional
	public void create(EpgAlarmActivityLog ender) {
		entityManager.persist(ender);
		// Flushing makes the insert run now, so database errors surface inside this call instead
		// of at commit.
		entityManager.flush();
	}

	@Transactional
	@SuppressWarnings("unchecked")
	public List<EpgAlarmActivityLog> getCompleteAlarmActivityLog() {
		Query query = entityManager.createNamedQuery("EpgAlarmActivityLog.findAll");
		return (List<EpgAlarmActivityLog>) query.getResultList();
	}

    @SuppressWarnings("unchecked")
    @Transactional
    public List<EpgAlarmActivityLog> getAlaramActivityLogByFilter(int start, int count, String sortProperty, boolean isAscending,
                                                                  String severity, String component,
                                                                  long sourceId, String sourceType, Date startDate,
                                                                  Date endDate) {
        logger.debug("getAlaramActivityLogByFilter() - start");
        final long beginTime = System.currentTimeMillis();

        // sortProperty is compared with the five listed property names, and createdDate then id
        // are supplied as default orderings, all in the direction given by isAscending.
        String orderBy = new OrderByBuilder()
                .withOrder(sortProperty, "severity", "aal.severity", isAscending)
                .withOrder(sortProperty, "component", "aal.component", isAscending)
                .withOrder(sortProperty, "description", "aal.description", isAscending)
                .withOrder(sortProperty, "sourceId", "aal.sourceId", isAscending)
                .withOrder(sortProperty, "sourceType", "aal.sourceType", isAscending)
                .withDefaultOrder("aal.createdDate", isAscending)
                .withDefaultOrder("aal.id", isAscending)
                .build();

        Query query = buildCriteriaQuery(severity, component, sourceId, sourceType, startDate, endDate, orderBy);
        query.setFirstResult(start);
        // start is the zero-based offset of the first row; a count of 0 means a page of
        // MAX_PAGE_SIZE (100) rows, and any other value is used as given.
        query.setMaxResults(count == 0 ? MAX_PAGE_SIZE : count);
        List <EpgAlarmActivityLog> result = (List<EpgAlarmActivityLog>) query.getResultList();
		final long end = System.currentTimeMillis();
		logger.debug("getAlaramActivityLogByFilter() - end: " + (end - beginTime) );
		return result;
    }

    @SuppressWarnings("unchecked")
    public List<EpgAlarmActivityLog> getAlaramActivityLogByFilter(String severity, String component,
                                                                  String sourceType, long sourceId,
                                                                  Date startDate, Date endDate) {
        String orderBy = new OrderByBuilder().withOrder("aal.createdDate", true).build();

        Query query = buildCriteriaQuery(severity, component, sourceId, sourceType, startDate, endDate, orderBy);
        return (List<EpgAlarmActivityLog>) query.getResultList();
    }

    @Transactional
    public long getCountAlaramActivityLogByFilter(String severity, String component, long sourceId, String sourceType, Date startDate, Date endDate) {

        // Passing a null order clause keeps ORDER BY out of the count query, since blank clauses
        // are not appended.
        Query query = buildCountCriteriaQuery(severity, component, sourceId, sourceType, startDate, endDate, null);

        // A JPQL count returns a Long, hence the cast.
        return (Long) query.getSingleResult();
    }

    @Override
    @Transactional
    public int removeExpiredLogs(Date startDate) {
        Query query = entityManager.createNamedQuery("EpgAlarmActivityLog.removeExpiredLogs");
        // Returns the number of rows the named query's update or delete affected, with startDate
        // bound as UPDATE_DATE.
        return query.setParameter("UPDATE_DATE", startDate).executeUpdate();
    }

    private Query buildCriteriaQuery(String severity, String component, long sourceId, String sourceType,
                                                              Date startDate, Date endDate, String orderByClause) {
        String queryStr = "SELECT aal FROM EpgAlarmActivityLog aal ";
        return createSearchQueryObject(severity, component, sourceId, sourceType, startDate, endDate, orderByClause, queryStr);
    }

    private Query buildCountCriteriaQuery(String severity, String component, long sourceId, String sourceType,
                                                              Date startDate, Date endDate, String orderByClause) {
        String queryStr = "SELECT count(aal) FROM EpgAlarmActivityLog aal ";
        return createSearchQueryObject(severity, component, sourceId, sourceType, startDate, endDate, orderByClause, queryStr);
    }

    private Query createSearchQueryObject(String severity, String component, long sourceId, String sourceType, Date startDate, Date endDate, String orderByClause, String sqlPrefix) {
        StringBuilder queryStr = new StringBuilder(sqlPrefix);
        // The date filter applies only when both dates are given and start is not after end; a
        // reversed or half-open range drops the date filter entirely rather than matching nothing.
        boolean hadDateCondition = startDate != null && endDate!=null && startDate.compareTo(endDate)<=0;
        WhereBuilder where = buildWhere(severity, component, sourceId, sourceType, hadDateCondition);

        queryStr.append(where.build());
        if (StringUtils.isNotBlank(orderByClause)) {
            queryStr.append(orderByClause);
        }

        Query query = entityManager.createQuery(queryStr.toString());

        // The :start and :end parameters exist only when the date clause was added, and JPA
        // rejects binding a name the query lacks, so binding must follow the same flag.
        if (hadDateCondition) {
            query.setParameter("start", startDate, TemporalType.TIMESTAMP);
            // The upper bound is exclusive and one day past endDate, so an endDate at midnight
            // includes rows from the whole of that day.
            query.setParameter("end", CalendarUtil.addDayToDate(endDate, 1), TemporalType.TIMESTAMP);
        }
        return query;
    }

    private WhereBuilder buildWhere(String severity, String component, long sourceId, String sourceType, boolean hadDateCondition) {
        // Each condition is added only when its flag holds. ALL in any letter case skips a text
        // filter, and the source id filters only when positive, matching the 0 stored for logs
        // without a source. The date clause names the :start and :end parameters bound later.
        WhereBuilder where = new WhereBuilder()
                .withAnd(!StringUtils.equalsIgnoreCase(severity, "ALL"), "aal.severity", severity)
                .withAnd(!StringUtils.equalsIgnoreCase(component, "ALL"), "aal.component", component)
                .withAnd(!StringUtils.equalsIgnoreCase(sourceType, "ALL"), "aal.sourceType", sourceType)
                .withAnd(sourceId > 0, "aal.sourceId", sourceId)
                .withAnd(hadDateCondition, "(aal.createdDate >= :start and aal.createdDate < :end)");
        return where;
    }
}

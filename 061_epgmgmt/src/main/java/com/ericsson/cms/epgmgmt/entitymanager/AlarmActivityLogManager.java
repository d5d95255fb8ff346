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
import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link IAlarmActivityLogManager}
 * 
 */
public class AlarmActivityLogManager implements IAlarmActivityLogManager{
    
    /**
     * Upper bound on the stored description length; longer descriptions are cut to their first
     * 2000 characters before persisting.
     */
    private static final int MAXIMUM_DESCRIPTION_LENGTH = 2000;
    private static Logger logger = Logger.getLogger(AlarmActivityLogManager.class);
    
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;
    
    /**
     * Creates alarms activity log.
     * 
     * @see com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager#log(com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity,PluginLogComponent, String)
     */
    @Override
    @Transactional
    public void log(PluginLogSeverity severity, PluginLogComponent component, String description) {
        // A sourceId of -1 and a null sourceType are normalised by the full overload to 0 and "",
        // so these entries match no source filter other than "ALL" and 0.
        log(severity, component, description, -1, null);
    }
    
    /**
     * Creates alarms activity log.
     * Description will be trimmed to 2000 characters if it is larger than 2000 characters,
     * a non-positive sourceId is stored as 0 and a null sourceType as an empty string.
     * 
     * @see com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager#log(com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity,PluginLogComponent, String)
     */
    @Override
    @Transactional
    public void log(PluginLogSeverity severity, PluginLogComponent component, String description, long sourceId, String sourceType){
        logger.trace("log(PluginLogSeverity severity, String description, long sourceId, String sourceType )");
        // Null description, non-positive sourceId and null sourceType are mapped to "", 0 and ""
        // so that no null or negative value reaches the entity.
        String msg = description == null ? "" : description;
        long newSourceId = (sourceId > 0 ? sourceId : 0);
        String newSourceType = sourceType == null ? "" : sourceType;
        
        // The length is checked on the original description, since a null one has already become
        // "" and needs no trimming; for example, a 2500-character description keeps characters 0
        // to 1999.
        if(description != null && description.length() > MAXIMUM_DESCRIPTION_LENGTH){
            msg = description.substring(0, MAXIMUM_DESCRIPTION_LENGTH);
        }
        
        EpgAlarmActivityLog aal = new EpgAlarmActivityLog();
        aal.setSeverity(severity);
        aal.setComponent(component);
        aal.setDescription(msg);
        aal.setSourceId(newSourceId);
        aal.setSourceType(newSourceType);
        
        // create flushes straight away, so a constraint failure surfaces here rather than at
        // commit.
        create(aal);
        logger.trace("log(PluginLogSeverity severity, String description, long sourceId, String sourceType");
    }
    
    /**
     * Creates new EpgAlarmActivityLog entity.
     * 
     * @param activity
     */
    @Transactional
    public void create(EpgAlarmActivityLog activity){
        logger.debug("create(EpgAlarmActivityLog) - start");
        // Flushing right after persist forces the insert now, so a generated id and any database
        // error are available to the caller inside this call.
        entityManager.persist(activity);
        entityManager.flush();
        logger.debug("create(EpgAlarmActivityLog) - end");
    }
    
    /**
     * Gets all existing EpgAlarmActivityLog from database
     * 
     * @return Collection of EpgAlarmActivityLog.
     */
    @Transactional 
    public List<EpgAlarmActivityLog> getCompleteAlarmActivityLog(){
        logger.debug("getCompleteAlarmActivityLog() - start");
        List<EpgAlarmActivityLog> alarmActivityLog = null;
        
        Query query = entityManager.createNamedQuery("EpgAlarmActivityLog.findAll");
        
        alarmActivityLog = (List<EpgAlarmActivityLog>) query.getResultList();
        logger.debug("getCompleteAlarmActivityLog() - end");
        return alarmActivityLog;
    }
    
    /**
     * Gets all logs that matches the filter given as parameters.
     * 
     * @param start Starting index (0 based) to be returned as result
     * @param count Maximum number of records returned
     * @param severity Severity: INFO, WARN, ERROR or ALL
     * @param component String: ALL, ERICSSON or PROVIDER
     * @param sourceId Source id to search; 0 to ignore this property 
     * @param sourceType Source type to search; pass "ALL" to ignore this property
     * @param startDate Starting date of log records to be returned as result 
     * @param endDate Ending date of log records to be returned as result
     * @return List of EpgAlarmActivityLog matched to the filter
     */
    @Transactional
    public List<EpgAlarmActivityLog> getAlaramActivityLogByFilter(int start, int count,
            String sortProperty, boolean isAscending, String severity, String component, long sourceId,
            String sourceType, Date startDate, Date endDate) {
        logger.debug("getAlaramActivityLogByFilter(int, int, String, boolean, String, String, long, String, Date, Date) - start");
        List<EpgAlarmActivityLog> result = null;
        
        // Only the entry whose name equals sortProperty adds an order column; createdDate and then
        // id are added as default orders, so the paging order stays stable between pages.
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
        // Paging relies on the ordering above; without the id tie-breaker, rows with the same
        // createdDate could repeat or be skipped across pages.
        query.setFirstResult(start);
        // A count of 0 means no limit and is passed on as Integer.MAX_VALUE.
        query.setMaxResults((count == 0 ? Integer.MAX_VALUE : count));
        result = query.getResultList();
        
        logger.debug("getAlaramActivityLogByFilter(int, int, String, boolean, String, String, long, String, Date, Date) - end");
        return result;
    }
    
    /**
     * Gets the count of all logs that matches the filter given as parameters.
     * 
     * @param severity Severity: INFO, WARN, ERROR or ALL
     * @param component String: ALL, ERICSSON or PROVIDER
     * @param sourceId Source id to search; 0 to ignore this property 
     * @param sourceType Source type to search; pass "ALL" to ignore this property
     * @param startDate Starting date of log records 
     * @param endDate Ending date of log records
     * @return Count of entries in EpgAlarmActivityLog matched to the filter
     */
    @Transactional
    public long getCountAlaramActivityLogByFilter(String severity, String component, long sourceId,
            String sourceType, Date startDate, Date endDate) {
        logger.debug("getCountAlaramActivityLogByFilter(String, String, long, String, Date, Date) - start");
        
        // No ORDER BY is passed, because ordering has no meaning for a count query.
        Query query = buildCountCriteriaQuery(severity, component, sourceId, sourceType, startDate, endDate, null);
        // The JPQL count() result is cast to Long; a null or differently typed result would fail
        // here.
        long result = (Long)query.getSingleResult();
        
        logger.debug("getCountAlaramActivityLogByFilter(String, String, long, String, Date, Date) - end");
        return result;
    }

    @Override
    @Transactional
    public int removeExpiredLogs(Date startDate) {
        logger.debug("removeExpiredLogs() - start");
        
        Query query = entityManager.createNamedQuery("EpgAlarmActivityLog.removeExpiredLogs");
        // The named query takes UPDATE_DATE as its only parameter; the return value is the number
        // of rows affected.
        int result = query.setParameter("UPDATE_DATE", startDate).executeUpdate();
        
        logger.debug("removeExpiredLogs() - end");
        return result;
    }
    
    /**
     * Builds the query string to filter EpgAlarmActivityLog based on search criteria and then creates a query.
     * 
     * @param severity Severity: INFO, WARN, ERROR or ALL
     * @param component String: ALL, ERICSSON or PROVIDER
     * @param sourceId Source id to search; 0 to ignore this property 
     * @param sourceType Source type to search; pass "ALL" to ignore this property
     * @param startDate Starting date of log records 
     * @param endDate Ending date of log records
     * @return Created query based on the given parameters
     */
    private Query buildCriteriaQuery(String severity, String component, long sourceId, String sourceType, Date startDate, Date endDate, String orderByClause){
        logger.debug("buildCriteriaQuery(String, String, long, String, Date, Date, String) - start");
        StringBuilder queryStr = new StringBuilder("SELECT aal FROM EpgAlarmActivityLog aal ");
        
        // The date filter applies only when both bounds are present and start is not after end;
        // otherwise it is dropped completely, not half-applied.
        boolean hadDateCondition = startDate != null && endDate != null && startDate.compareTo(endDate) <= 0;
        
        WhereBuilder where = buildWhere(severity, component, sourceId, sourceType, hadDateCondition);
        queryStr.append(where.build());
        if(StringUtils.isNotBlank(orderByClause)){
            queryStr.append(orderByClause);
        }
        
        // The order-by text is appended to the JPQL string, so it must only hold fragments built
        // by OrderByBuilder.
        Query query = entityManager.createQuery(queryStr.toString());
        if(hadDateCondition){
            query.setParameter("start", startDate, TemporalType.TIMESTAMP);
            // The end bound is exclusive and pushed one day later, so the whole endDate day is
            // covered; for example, end 10 Mar 00:00 becomes "< 11 Mar 00:00".
            query.setParameter("end", CalendarUtil.addDayToDate(endDate, 1), TemporalType.TIMESTAMP);
        }
        
        logger.debug("buildCriteriaQuery(String, String, long, long, Date, Date, String) - end");
        return query;
    }
    
    /**
     * Builds the query string to filter EpgAlarmActivityLog based on search criteria and then creates a query.
     * 
     * @param severity Severity: INFO, WARN, ERROR or ALL
     * @param component String: ALL, ERICSSON or PROVIDER
     * @param sourceId Source id to search; 0 to ignore this property 
     * @param sourceType Source type to search; pass "ALL" to ignore this property
     * @param startDate Starting date of log records 
     * @param endDate Ending date of log records
     * @return Created count query based on the given parameters
     */
    private Query buildCountCriteriaQuery(String severity, String component, long sourceId, String sourceType, Date startDate, Date endDate, String orderByClause){
        logger.debug("buildCountCriteriaQuery(String, String, long, String, Date, Date, String) - start");
        StringBuilder queryStr = new StringBuilder("SELECT count(aal) FROM EpgAlarmActivityLog aal ");
        
        // This must match the condition in buildCriteriaQuery so that the count and the page list
        // the same rows.
        boolean hadDateCondition = startDate != null && endDate != null && startDate.compareTo(endDate) <= 0;
        
        WhereBuilder where = buildWhere(severity, component, sourceId, sourceType, hadDateCondition);
        queryStr.append(where.build());
        if(StringUtils.isNotBlank(orderByClause)){
            queryStr.append(orderByClause);
        }
        
        Query query = entityManager.createQuery(queryStr.toString());
        if(hadDateCondition){
            query.setParameter("start", startDate, TemporalType.TIMESTAMP);
            query.setParameter("end", CalendarUtil.addDayToDate(endDate, 1), TemporalType.TIMESTAMP);
        }
        
        logger.debug("buildCountCriteriaQuery(String, String, long, long, Date, Date, String) - end");
        return query;
    }
    
    /**
     * Builds "WHERE" clause for building query to get or count the EpgAlarmActivityLog. 
     * 
     * @param severity Severity: INFO, WARN, ERROR or ALL
     * @param component String: ALL, ERICSSON or PROVIDER
     * @param sourceId Source id to search; 0 to ignore this property 
     * @param sourceType Source type to search; pass "ALL" to ignore this property
     * @param hadDateCondition Whether the "where" clause have date condition
     * @return Newly built "where" clause
     */
    private WhereBuilder buildWhere(String severity, String component, long sourceId, String sourceType, boolean hadDateCondition){
        // Each condition applies only when its flag is true: "ALL" (any case) turns off the string
        // filters and sourceId 0 or less turns off the id filter. The date clause uses the :start
        // and :end parameters, which the caller binds only when hadDateCondition is true.
        WhereBuilder where = new WhereBuilder()
            .withAnd(!StringUtils.equalsIgnoreCase(severity, "ALL"), "aal.severity", severity)
            .withAnd(!StringUtils.equalsIgnoreCase(component, "ALL"), "aal.component", component)
            .withAnd(!StringUtils.equalsIgnoreCase(sourceType, "ALL"), "aal.sourceType", sourceType)
            .withAnd(sourceId > 0, "aal.sourceId", sourceId)
            .withAnd(hadDateCondition, "(aal.createdDate >= :start and aal.createdDate < :end)");
        return where;
    }
}

/*
 * Records EPG alarm and activity log entries and serves filtered, sorted and paged views of them
 * from a stateless local session bean. Entries are written in three ways: through log, which runs
 * in its own transaction and swallows failures; through create, which rethrows; and through the
 * create*ErrorLog methods, which take a Camel Exchange and always record severity ERROR. All
 * writes end in create(EpgAlarmActivityLog). On the read side, the filtered list and the filtered
 * count both build their JPQL through buildCriteriaQuery, so the two always apply the same
 * conditions.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.enumeration.AALSortPropety;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.filter.AlarmActivityLogCriteria;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.camel.Exchange;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Local(IAlarmActivityLogManager.class)
@Stateless
public class AlarmActivityLogManager implements IAlarmActivityLogManager {

        private static final Log logger = LogFactory.getLog( AlarmActivityLogManager.class );

        /**
         * Transaction-scoped context for the epgmanagerjpaunit unit, injected by the container.
         * Each persist and query joins whatever transaction the calling method runs in.
         */
        @PersistenceContext( unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION )
        private EntityManager entityManager;


        /**
         * REQUIRES_NEW suspends the caller's transaction and runs the insert in a transaction of
         * its own, so the entry's commit does not depend on the caller's outcome.
         */
        @Override
        @TransactionAttribute( TransactionAttributeType.REQUIRES_NEW )
        public void log( PluginLogSeverity severity, PluginLogComponent component, String description ) {

                if ( logger.isTraceEnabled() ) {
                        logger.trace( "log(PluginLogSeverity severity, String description)" );
                }

                // Any Throwable raised while building or persisting the entry is logged with its
                // message only and then dropped, so this body does not throw into the caller.
                try {

                        // Descriptions are cut to their first 2000 characters. For example, a
                        // 2500-character message keeps characters 0 to 1999, and a null
                        // description is stored as "".
                        if ( null != description && description.length() > 2000 ) {
                                description = description.substring( 0, 2000 );
                        }
                        EpgAlarmActivityLog aal = new EpgAlarmActivityLog();
                        aal.setSeverity( severity );
                        aal.setComponent( component );
                        aal.setDescription( ( description == null ) ? "" : description );
                        this.create( aal );

                } catch ( Throwable t ) {
                        logger.error( t.getMessage() );
                }

                if ( logger.isTraceEnabled() ) {
                        logger.trace( "log(PluginLogSeverity severity, String description)" );
                }
        }

        /**
         * Persists the entity as given, inside the current transaction. Runtime failures are
         * logged with their stack trace and then rethrown unchanged, unlike in log.
         */
        public void create( EpgAlarmActivityLog activity ) {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "create(EpgAlarmActivityLog) - start" );
                }
                try {
                        entityManager.persist( activity );
                } catch ( RuntimeException rtEx ) {
                        logger.error( "create(EpgAlarmActivityLog)", rtEx );
                        throw rtEx;
                }
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "create(EpgAlarmActivityLog) - end" );
                }
        }

        @SuppressWarnings ( "unchecked" )
        public List<EpgAlarmActivityLog> getCompleteAlarmActivityLog() {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getCompleteAlarmActivityLog() - start" );
                }
                List<EpgAlarmActivityLog> alarmActivityLog = null;
                try {
                        // Returns every row of the named query, with no paging or ordering added
                        // here.
                        Query query = entityManager.createNamedQuery( "EpgAlarmActivityLog.findAll" );
                        alarmActivityLog = query.getResultList();
                } catch ( RuntimeException rtEx ) {
                        logger.error( "getCompleteAlarmActivityLog()", rtEx );
                        throw rtEx;
                }
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getCompleteAlarmActivityLog() - end" );
                }
                return alarmActivityLog;
        }

        /**
         * Builds an ORDER BY clause and passes it, together with the criteria, to
         * buildCriteriaQuery, then pages the results from start.
         */
        @SuppressWarnings ( "unchecked" )
        public List<EpgAlarmActivityLog> getAlaramActivityLogByFilter( AlarmActivityLogCriteria criteria, int start, int count, AALSortPropety sortProperty,
                        boolean isAscending ) {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getAlaramActivityLogByFilter(AlarmActivityLogCriteria, int, int, AALSortPropety, boolean) - start" );
                }
                List<EpgAlarmActivityLog> result = null;
                try {
                        // For example, sortProperty component with isAscending false gives " ORDER
                        // BY aal.component desc". A null sortProperty, or any enum value not
                        // listed, falls back to aal.id, so the order stays deterministic.
                        String orderBy = " ORDER BY ";
                        if ( null != sortProperty ) {
                                switch ( sortProperty ) {
                                        case severity:
                                                orderBy += "aal.severity";
                                                break;
                                        case component:
                                                orderBy += "aal.component";
                                                break;
                                        case createdDate:
                                                orderBy += "aal.createdDate";
                                                break;
                                        default:
                                                orderBy += "aal.id";
                                                break;
                                }
                        } else {
                                orderBy += "aal.id";
                        }
                        if ( isAscending ) {
                                orderBy += " asc";
                        } else {
                                orderBy += " desc";
                        }

                        Query query = this.buildCriteriaQuery( criteria, orderBy );
                        query.setFirstResult( start );
                        // A count of 0 means no limit, so maxResults becomes Integer.MAX_VALUE.
                        // For example, start 20 with count 10 returns the 21st to 30th matching
                        // rows in sort order.
                        query.setMaxResults( ( count == 0 ) ? Integer.MAX_VALUE : count );
                        result = query.getResultList();
                } catch ( RuntimeException rtEx ) {
                        logger.error( "getAlaramActivityLogByFilter(AlarmActivityLogCriteria, int, int, AALSortPropety, boolean)", rtEx );
                        throw rtEx;
                }

                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getAlaramActivityLogByFilter(AlarmActivityLogCriteria, int, int, AALSortPropety, boolean) - end" );
                }
                return result;
        }

        /**
         * Counts by loading every matching row, with no ORDER BY, and taking the list size. Unlike
         * the list method, a runtime failure is logged as a warning and yields 0 instead of being
         * thrown.
         */
        @SuppressWarnings ( "unchecked" )
        public long getCountAlaramActivityLogByFilter( AlarmActivityLogCriteria criteria ) {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getCountAlaramActivityLogByFilter(AlarmActivityLogCriteria) - start" );
                }
                long result = 0;
                try {
                        Query query = this.buildCriteriaQuery( criteria, null );
                        result = query.getResultList().size();
                } catch ( RuntimeException rtEx ) {
                        logger.warn( "getCountAlaramActivityLogByFilter(AlarmActivityLogCriteria) - exception ignored", rtEx );
                }

                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getCountAlaramActivityLogByFilter(AlarmActivityLogCriteria) - end" );
                }
                return result;
        }

        /**
         * Assembles a JPQL string from up to three optional conditions joined with " and ". The
         * criteria must be non-null, because its getters are called without a check. Passing a
         * null or empty orderByClause leaves the order unspecified.
         */
        private Query buildCriteriaQuery( AlarmActivityLogCriteria criteria, String orderByClause ) {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "buildCriteriaQuery(AlarmActivityLogCriteria, String) - start" );
                }
                Query query = null;
                // The LEFT JOIN keeps entries that have no error code.
                StringBuilder queryStr = new StringBuilder( "SELECT aal FROM EpgAlarmActivityLog aal LEFT JOIN aal.errorCode ec " );
                StringBuilder whereClause = new StringBuilder();
                boolean hadWhereCondintion = false;
                boolean hadDateCondition = false;
                // start where clause
                // SEVERITY
                if ( criteria.getSeverity() != null ) {
                        if ( hadWhereCondintion ) {
                                whereClause.append( " and " );
                        }
                        // The severity's string form is written into the query text inside quotes
                        // rather than bound as a parameter. For example, a severity ERROR produces
                        // "aal.severity  = 'ERROR'".
                        whereClause.append( "aal.severity " ).append( " = '" ).append( criteria.getSeverity() ).append( "'" );
                        hadWhereCondintion = true;
                }
                // COMPONENT
                if ( criteria.getComponent() != null ) {
                        if ( hadWhereCondintion ) {
                                whereClause.append( " and " );
                        }
                        // The component is written the same way as the severity, as a quoted
                        // literal taken from its string form.
                        whereClause.append( "aal.component " ).append( " = '" ).append( criteria.getComponent() ).append( "'" );
                        hadWhereCondintion = true;
                }
                // Start and End dates
                if ( ( criteria.getStartDate() != null && criteria.getEndDate() != null ) && ( criteria.getStartDate().compareTo( criteria.getEndDate() ) <= 0 ) ) {
                        if ( hadWhereCondintion ) {
                                whereClause.append( " and " );
                        }
                        whereClause.append( "(aal.createdDate >= :start and aal.createdDate < :end) " );
                        hadDateCondition = true;
                        hadWhereCondintion = true;
                }
                // finish where clause
                if ( hadWhereCondintion ) {
                        // WHERE is added only when at least one condition was built. With no
                        // conditions, every entry matches.
                        queryStr.append( " WHERE " ).append( whereClause.toString() );
                }
                // add order by
                if ( orderByClause != null && !orderByClause.isEmpty() ) {
                        queryStr.append( orderByClause );
                }
                query = entityManager.createQuery( queryStr.toString() );
                // The date parameters are bound only when the date clause was added, because JPA
                // rejects setParameter for a name that the query does not contain. Both are bound
                // as TemporalType.DATE.
                if ( hadDateCondition ) {
                        query.setParameter( "start", criteria.getStartDate(), TemporalType.DATE );
                        query.setParameter( "end", criteria.getEndDate(), TemporalType.DATE );
                }
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "buildCriteriaQuery(AlarmActivityLogCriteria, String) - end" );
                }
                return query;
        }

        /**
         * Each create*ErrorLog method differs only in the component it records, and all of them go
         * through the private Exchange overload of create.
         */
        public void createWorkflowErrorLog( Exchange exchange ) {
                this.create( PluginLogComponent.WORKFLOW, exchange );
        }

        public void createPluginFrameworkErrorLog( Exchange exchange ) {
                this.create( PluginLogComponent.PLUGIN_FRAMEWORK, exchange );
        }

        public void createIngestErrorLog( Exchange exchange ) {
                this.create( PluginLogComponent.INGEST, exchange );
        }

        public void createMergeErrorLog( Exchange exchange ) {
                this.create( PluginLogComponent.MERGE, exchange );
        }

        public void createExportToStagingErrorLog( Exchange exchange ) {
                this.create( PluginLogComponent.EXPORT_TO_STG, exchange );
        }

        public void createExportToXMLErrorLog( Exchange exchange ) {
                this.create( PluginLogComponent.EXPORT_TO_XML, exchange );
        }

        /**
         * Takes the message of the cause of the exception that Camel stores under
         * Exchange.EXCEPTION_CAUGHT, not the exception's own message. With no exception, no cause,
         * or a cause with a null message, the description is "Workflow error" whatever the
         * component.
         */
        private void create( PluginLogComponent pluginLogComponent, Exchange exchange ) {
                String messageToLog = null;
                Exception exception = exchange.getProperty( Exchange.EXCEPTION_CAUGHT, Exception.class );
                if ( exception != null ) {
                        if ( exception.getCause() != null ) {
                                messageToLog = exception.getCause().getMessage();
                        }
                }
                this.create( pluginLogComponent, ( messageToLog == null ) ? "Workflow error" : messageToLog );
        }

        /**
         * Always records severity ERROR and persists through create(EpgAlarmActivityLog) in the
         * caller's transaction. Unlike log, it neither truncates the message to 2000 characters
         * nor swallows failures.
         */
        public void create( PluginLogComponent pluginLogComponent, String message ) {
                EpgAlarmActivityLog aal = new EpgAlarmActivityLog();
                aal.setComponent( pluginLogComponent );
                aal.setSeverity( PluginLogSeverity.ERROR );
                aal.setDescription( ( message == null ) ? "" : message );
                this.create( aal );
        }

        /**
         * Follows the same Exchange path as the other error logs, recording the
         * normalization-rules component.
         */
        public void createNormalizationErrorLog( Exchange exchange ) {
                this.create( PluginLogComponent.NORMALIZATION_RULES, exchange );
        }

        public void createValidationErrorLog( Exchange exchange ) {
                this.create( PluginLogComponent.VALIDATION_RULES, exchange );
        }
}

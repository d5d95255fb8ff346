/*
 * Persists each jBPM ProcessLog carried by a ProcessLogEvent, but only when its token, cast to
 * CustomToken, has tracing switched on. Each stored log gets its own session and transaction,
 * which is rolled back on failure, so a failed save is logged rather than thrown.
 */
package com.sysavio.workflow.log.loggers;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.driver.event.ProcessLogEvent;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jbpm.logging.log.ProcessLog;

/**
 * Logger used to store the ProcessLog objects carried by ProcessLogEvents.
 * Only logs of traced tokens are stored.
 */
public class ProcessLogLogger implements IWorkflowLogger {
    private SessionFactory sessionFactory;
    private static final Logger logger = Logger.getLogger(ProcessLogLogger.class);
    
    public ProcessLogLogger(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }
    
    /* (non-Javadoc)
     * @see com.sysavio.workflow.log.loggers.IWorkflowLogger#match(java.lang.Object)
     */
    public boolean match(Object logEvent) {
        // execute repeats this type check, so any other object passed there is ignored as well.
        return (logEvent instanceof ProcessLogEvent);
    }
    
    /* (non-Javadoc)
     * @see com.sysavio.workflow.log.loggers.IWorkflowLogger#execute(java.lang.Object)
     */
    public void execute(Object eventObj) {
        if(!(eventObj instanceof ProcessLogEvent)){
            logger.debug("Not a ProcessLogEvent object. Ignored.");
            return;
        }
        
        ProcessLog processLog = ((ProcessLogEvent)eventObj).getLog();
        // The cast throws ClassCastException for a token that is not a CustomToken. A null token
        // passes the cast and then fails at isTrace.
        CustomToken token = CustomToken.class.cast(processLog.getToken());
        if (!token.isTrace()) {
            logger.debug(token + " is not being traced, ignored");
            return;
        }
        logger.debug("Storing process log to database. Process Log: " + processLog);
        
        Session session = sessionFactory.openSession();
        
        try {
            session.beginTransaction();
            // saveOrUpdate inserts a log without an identifier and updates one that already has
            // one.
            session.saveOrUpdate(processLog);
            session.getTransaction().commit();
            
            logger.debug("Stored process log to database. Process Log: " + processLog);
        } catch(Exception ex){
            logger.error("Could not store the ProcessLog", ex);
            session.getTransaction().rollback();
        } finally {
            session.close();
        }
    }
}

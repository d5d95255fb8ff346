/*
 * Turns each WorkflowProcessStatusLogEvent into a per-resource status log and stores it when the
 * event's token, cast to CustomToken, is traced. Queued events become ProcessQueuedPerResourceLog
 * and all others ProcessStatusPerResourceLog. The trace check runs on the built log's token, after
 * conversion. Saving uses a fresh session and transaction for each log, rolled back and logged on
 * failure.
 */
package com.sysavio.workflow.log.loggers;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.log.entities.ProcessQueuedPerResourceLog;
import com.sysavio.workflow.log.entities.ProcessStatusPerResourceLog;
import com.sysavio.workflow.resourcemanager.event.WorkflowProcessStatusLogEvent;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jbpm.logging.log.ProcessLog;

public class ProcessStatusPerResourceLogger implements IWorkflowLogger {
    private SessionFactory sessionFactory;
    private static final Logger logger = Logger.getLogger(ProcessStatusPerResourceLogger.class);
    
    public ProcessStatusPerResourceLogger(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }
    
    /* (non-Javadoc)
     * @see com.sysavio.workflow.log.loggers.IWorkflowLogger#match(java.lang.Object)
     */
    public boolean match(Object logEvent) {
        return (logEvent instanceof WorkflowProcessStatusLogEvent);
    }
    
    /* (non-Javadoc)
     * @see com.sysavio.workflow.log.loggers.IWorkflowLogger#execute(java.lang.Object)
     */
    public void execute(Object eventObj) {
        if(!(eventObj instanceof WorkflowProcessStatusLogEvent)){
            logger.debug("Not a WorkflowProcessStatusLogEvent object. Ignored.");
            return;
        }
        
        ProcessLog processLog = convertToProcessStatusLog((WorkflowProcessStatusLogEvent)eventObj);
        // The token is read back from the built log, so conversion happens for every matching
        // event, even when its token is not traced.
        CustomToken token = CustomToken.class.cast(processLog.getToken());
        if (!token.isTrace()) {
            logger.debug(token + " not being traced, ignored");
            return;
        }
        save(processLog);
    }
    
    private ProcessLog convertToProcessStatusLog(WorkflowProcessStatusLogEvent statusEvent) {
        ProcessLog pl = null;
        // The same nine event values feed both constructors; only the queued flag decides which
        // log class is built.
        if (statusEvent.isQueued()) {
            pl = new ProcessQueuedPerResourceLog(statusEvent.getToken(), statusEvent.getNode(), statusEvent.getTaskInstance(),
                                                 statusEvent.getResourceGroup(), statusEvent.getResource(), statusEvent.getStartTime(),
                                                 statusEvent.getEndTime(), statusEvent.getOperationalStatus(), statusEvent.getAdminStatus());
        } else {
            pl = new ProcessStatusPerResourceLog(statusEvent.getToken(), statusEvent.getNode(), statusEvent.getTaskInstance(),
                                                 statusEvent.getResourceGroup(), statusEvent.getResource(), statusEvent.getStartTime(),
                                                 statusEvent.getEndTime(), statusEvent.getOperationalStatus(), statusEvent.getAdminStatus());
        }
        return pl;
    }
    
    /**
     * Accepts any mapped entity. The session is opened and closed here, so nothing is shared
     * between saves, and a failed commit is rolled back and logged instead of propagating.
     */
    private void save(Object log) {
        Session session = sessionFactory.openSession();
        
        try {
            session.beginTransaction();
            session.saveOrUpdate(log);
            session.getTransaction().commit();
            
            logger.debug("Stored log to database. " + log);
        } catch(Exception ex){
            logger.error("Could not store the log", ex);
            session.getTransaction().rollback();
        } finally {
            session.close();
        }
    }
}

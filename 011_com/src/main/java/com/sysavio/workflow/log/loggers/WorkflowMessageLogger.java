package com.sysavio.workflow.log.loggers;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.log.IWorkflowNodeLogDAO;
import com.sysavio.workflow.log.entities.WorkflowMessageLog;
import com.sysavio.workflow.log.entities.WorkflowNodeLog;
import com.sysavio.workflow.log.hibernate.WorkflowNodeLogHDAO;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.event.WorkflowMessageLogEvent;
import com.sysavio.workflow.message.registry.IMessageRegistry;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;
import org.w3c.dom.Document;

/**
 * Logger used to store WorkflowMessageLog objects. If no current WorkflowNodeLog exists
 * for the token and node of a log event, it creates and saves one, then stores a
 * WorkflowMessageLog associated with it. All subsequent message logs for the same
 * token and node are appended to that node log.
 */
public class WorkflowMessageLogger implements IWorkflowLogger {

    private SessionFactory sessionFactory;
    private static final Logger logger = Logger.getLogger(WorkflowMessageLogger.class);

    public WorkflowMessageLogger(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * Checks each incoming event for a corresponding WorkflowNodeLog already created, associates
     * the log with the Node logEvent and creates a WorkflowMessageLog event to store 
     * @param eventObj must be of type {@link WorkflowMessageLogEvent} or else it will be ignored.
     */
    public void execute(Object eventObj) {
        if (!(eventObj instanceof WorkflowMessageLogEvent)) {
            logger.debug("Not a WorkflowMessageLogEvent. Event ignored.");
            return;
        }

        WorkflowMessageLogEvent messageLogEvent = (WorkflowMessageLogEvent) eventObj;

        // Only traced tokens are logged. Untraced events are dropped before the message is
        // marshalled, which saves that work.
        CustomToken token = CustomToken.class.cast(messageLogEvent.getToken());
        if(!token.isTrace()) {
            logger.debug(token + " not being traced, event ignored.");
            return;
        }

        WorkflowMessageLog messageLog = null;
        // If the message cannot be marshalled or its id cannot be looked up, the event is dropped,
        // so no node log is made for it either.
        try {
            messageLog = getMessageLog(messageLogEvent);
        } catch (Exception e) {
            logger.error("Exception while getting message log from message log event. Log event ignored. Message Log Event: " + messageLogEvent, e);
            return;
        }

        // Messages from a node inside a super state are grouped under the super state, so every
        // message in it shares one workflow node log.
        Node node = messageLog.getNode();
        if (node.getSuperState() != null) {
            node = node.getSuperState();
        }

        long start = System.currentTimeMillis();
        // A node log counts as current only if it is newer than the latest jBPM node log for this
        // token and node. After the node is entered again, a new workflow node log is started.
        WorkflowNodeLog workflowNodeLog = getCurrentWorkflowNodeLog(node, token);
        long read = System.currentTimeMillis() - start;
        if(workflowNodeLog == null) {
            //create a WorkflowNodeLog entry to be saved before the MessageLog
            workflowNodeLog = new WorkflowNodeLog(token, node);
            // The node log takes the time of its first message, not the time it was built.
            workflowNodeLog.setDate(messageLog.getTimestamp());

            logger.debug("Storing workflow node log to database. Workflow Node Log: " + workflowNodeLog);
            //save the Workflow Node Log to get ID
            save(workflowNodeLog);
        }

        //associate the WorkflowMessageLog with the current WorkflowNodeLog
        messageLog.setNodeLog(workflowNodeLog);
        logger.debug("Storing message log to database. Message Log: " + messageLog);
        save(messageLog);
        // This measures time from the lookup start, so it covers the read as well as both writes.
        long write = System.currentTimeMillis() - start;
        logger.debug("Read delay " + read*1.0/1000 + ", total delay " + write*1.0/1000);
    }

    public boolean match(Object logEvent) {
        return (logEvent instanceof WorkflowMessageLogEvent);
    }
    
    private WorkflowMessageLog getMessageLog(WorkflowMessageLogEvent messageLogEvent) throws Exception {
        WorkflowMessage wfsMessage = messageLogEvent.getWfsMessage();
        Document document = Marshaller.newMarshaller().marshal(wfsMessage);
        String content = XMLDocumentUtility.convertToString(document);
        IMessageRegistry messageRegistry = ServiceRegistry.getDefault().lookup(IMessageRegistry.class);
        IMessageUID messageUID = messageRegistry.getMessageUID(wfsMessage.getMessageUID().getUID());
        String name = messageUID != null ? messageUID.getName() : null;
        WorkflowMessageLog messageLog =
            new WorkflowMessageLog(wfsMessage.getMessageUID().getUID(), wfsMessage.getType().name(), name, content,
                                   messageLogEvent.isIncoming(), messageLogEvent.getTimestamp(), messageLogEvent.getResource());
        messageLog.setNode(messageLogEvent.getNode());
        messageLog.setToken(messageLogEvent.getToken());
        return messageLog;
    }

        /**
         * The DAO closes the session it is given, so a new session is opened for each lookup.
         */
        private WorkflowNodeLog getCurrentWorkflowNodeLog(Node node, Token token) {
           	IWorkflowNodeLogDAO workflowNodeLogDAO =
            new WorkflowNodeLogHDAO(sessionFactory.openSession());
           	WorkflowNodeLog wnl = workflowNodeLogDAO.findCurrentByTokenAndNode(token, node);
            logger.debug("Corresponding workflow node log for node: [" + node + "] and token: [" + token + "] is: [" + wnl + "]");
            return wnl;
        }

        /**
         * Uses one session and transaction per object. Errors are logged and rolled back, never
         * thrown.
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

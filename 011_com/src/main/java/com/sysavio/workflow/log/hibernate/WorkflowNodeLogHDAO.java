/*
 * Finds the workflow node log that is current for a token at a node: the newest WorkflowNodeLog id
 * written after the latest jBPM NodeLog for that pair. The two queries run in that order on one
 * session, which is closed afterwards, so an instance serves a single lookup.
 */
package com.sysavio.workflow.log.hibernate;

import com.sysavio.workflow.log.IWorkflowNodeLogDAO;
import com.sysavio.workflow.log.entities.WorkflowNodeLog;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * Hibernate DAO implementation for {@link com.sysavio.workflow.log.IWorkflowNodeLogDAO}.
 */
public class WorkflowNodeLogHDAO implements IWorkflowNodeLogDAO {

    private static final Logger logger = Logger.getLogger(WorkflowNodeLogHDAO.class);

    private Session session;

    public WorkflowNodeLogHDAO(Session session) {
        this.session = session;
    }

    public WorkflowNodeLog findCurrentByTokenAndNode(Token token, Node node) {
        WorkflowNodeLog log = null;
        logger.debug("Retreiving the current workflow node log for tokenId: " +
                     token.getId() + " nodeId: " + node.getId());
        try {
            Query nlQuery = session.createQuery(buildLatestJBPMNodeLogQuery(node, token));
            Object obj = nlQuery.uniqueResult();
            // With no jBPM NodeLog the bound becomes -1, so any workflow node log for the pair
            // qualifies. For example, a latest NodeLog of 50 with workflow logs 48 and 52 yields
            // 52.
            long nodeLogID = (obj != null) ? ((Long) obj).longValue() : -1;

            Query wnlQuery = session.createQuery(buildFindCurrentByTokenAndNodeQuery(node, token, nodeLogID));
            obj = wnlQuery.uniqueResult();
            if(obj != null) {
            // The returned log carries only the found id; its node and token stay unset and its
            // date is the time of this call.
            log = new WorkflowNodeLog(((Long) obj).longValue());
            }
            logger.debug(token + ", log id " + obj);
        } catch (Exception ex) {
            logger.error("Could not get the current workflow node log for tokenId: " +
                         token.getId() + " nodeId: " + node.getId(), ex);
        } finally {
            session.close();
        }
        return log;
    }

    private String buildFindCurrentByTokenAndNodeQuery(Node node, Token token, long nodeLogID) {
        String query = "select max(wnl.id) from WorkflowNodeLog wnl where wnl.node.id = " + node.getId() + " and wnl.token.id = " + token.getId() + " and wnl.id > " + nodeLogID;
        return query;
    }

    private String buildLatestJBPMNodeLogQuery(Node node, Token token) {
        String query = "select max(nl.id) from NodeLog nl where nl.node.id = " + node.getId() + " and nl.token.id = " + token.getId();
        return query;
    }

}

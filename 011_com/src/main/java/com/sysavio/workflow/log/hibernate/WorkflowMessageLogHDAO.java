/*
 * Reads workflow message logs through Hibernate, either by a workflow node log id directly or by a
 * jBPM node log id, which an HQL subquery maps to the workflow node log for the same token and
 * node. Each public method closes the session in its finally block, so an instance serves a single
 * call. Failures are logged and reported as null for lists or -1 for counts rather than thrown.
 */
package com.sysavio.workflow.log.hibernate;

import com.sysavio.workflow.log.IWorkflowMessageLogDAO;
import com.sysavio.workflow.log.entities.WorkflowMessageLog;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate DAO implementation for {@link com.sysavio.workflow.log.IWorkflowMessageLogDAO}.
 */
public class WorkflowMessageLogHDAO implements IWorkflowMessageLogDAO {

    private static final Logger logger = Logger.getLogger(WorkflowMessageLogHDAO.class);

    private Session session;

    public WorkflowMessageLogHDAO(Session session) {
        this.session = session;
    }

    public List<WorkflowMessageLog> findByJBPMNodeLogID(long jbpmNodeLogID, int numRecords, int startingRecordNum, String sortColumn, SortingOrder sortOrder) {
        try {
            logger.debug("Retrieving the message logs associated with jbpmNodeLog - ID: " + jbpmNodeLogID);

            String sortOrderStr;
            // Any value other than ASCENDING, including null, sorts descending.
            if (sortOrder == SortingOrder.ASCENDING) {
                sortOrderStr = "asc";
            } else {
                sortOrderStr = "desc";
            }

            // The column is concatenated into the HQL text, so it is first limited to
            // dot-separated Java identifiers; the exception thrown here is caught below and the
            // call returns null.
            if (!isPropertyPath(sortColumn)) {
                throw new IllegalArgumentException("Invalid sort column: " + sortColumn);
            }

            String query = buildFindByJBPMNodeLogIDQuery(jbpmNodeLogID, false) + " order by " + sortColumn + " " + sortOrderStr;
            // setFirstResult is a zero-based offset: numRecords 20 with startingRecordNum 40
            // returns rows 41 to 60.
            Query q = session.createQuery(query).setMaxResults(numRecords).setFirstResult(startingRecordNum);
            return q.list();

        } catch (Exception ex) {
            logger.error("Could not get message logs associated with jbpmNodeLog - ID: " + jbpmNodeLogID, ex);
        } finally {
            session.close();
        }
        return null;
    }

    public int countByJBPMNodeLogID(long jbpmNodeLogID) {
        try {
            logger.debug("Finding the count of message logs associated with nodelog - jbpmNodeLogID: " + jbpmNodeLogID);
            String query = buildFindByJBPMNodeLogIDQuery(jbpmNodeLogID, true);

            Query q = session.createQuery(query);
            // The count is read as a Long and narrowed to int.
            return ((Long) q.uniqueResult()).intValue();
        } catch (Exception ex) {
            logger.error("Could not get count of message logs associated with nodelog - jbpmNodeLogID: " + jbpmNodeLogID, ex);
        } finally {
            session.close();
        }

        return -1;
    }

    /**
     * Accepts only non-empty parts that are each a Java identifier: "nodeLog.id" passes, while
     * "a..b", ".a", "a." and "id desc" fail. The -1 limit on split keeps trailing empty parts, so
     * a trailing dot is caught.
     */
    private static boolean isPropertyPath(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        for (String part : path.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private String buildFindByJBPMNodeLogIDQuery(long jbpmNodeLogID, boolean count) {
        String query = count ? "select count(*) " : "select m ";
        // For jBPM node log jnl, the subquery picks the highest workflow node log id below jnl.id
        // with the same token and node, which is the one opened most recently before it. When none
        // exists, max yields null and no message matches.
        query += "from WorkflowMessageLog m where m.nodeLog.id = " +
                 "(select max(wnl.id) from WorkflowNodeLog wnl, NodeLog jnl where wnl.token = jnl.token and wnl.node = jnl.node and wnl.id < jnl.id and jnl.id = " + jbpmNodeLogID + ")";
        return query;
    }

    /**
     * see {@link WorkflowMessageLogHDAO#findByWorkflowNodeLogID(long, int, int, String, SortingOrder)}
     */
    public int countByWorkflowNodeLogID(long workflowNodeLogID) {
        try {
            logger.debug("Retrieving the message logs for workflowNodeLogID: " + workflowNodeLogID);

            Criteria criteria = session.createCriteria(WorkflowMessageLog.class)
                    .add(Restrictions.eq("nodeLog.id", workflowNodeLogID))
                    .setProjection(Projections.rowCount());

            // The row count is read as an Integer here, unlike the Long used by the HQL count.
            return ((Integer) criteria.uniqueResult()).intValue();

        } catch (Exception ex) {
            logger.error("Could not load the messages for workflowNodeLogID: " + workflowNodeLogID, ex);
        } finally {
            session.close();
        }
        return -1;
    }

    public List<WorkflowMessageLog> findByWorkflowNodeLogID(long workflowNodeLogID, int numRecords, int startingRecordNum, String sortColumn, SortingOrder sortOrder) {
        try {
            logger.debug("Retrieving the message logs for workflowNodeLogID: " + workflowNodeLogID);

            Order order;
            if (sortOrder == SortingOrder.ASCENDING) {
                // Here the column is resolved by Criteria as a property name of
                // WorkflowMessageLog.
                order = Order.asc(sortColumn);
            } else {
                order = Order.desc(sortColumn);
            }

            Criteria criteria = session.createCriteria(WorkflowMessageLog.class)
                    .add(Restrictions.eq("nodeLog.id", workflowNodeLogID))
                    .setMaxResults(numRecords)
                    .setFirstResult(startingRecordNum)
                    .addOrder(order);

            return criteria.list();

        } catch (Exception ex) {
            logger.error("Could not load the messages for workflowNodeLogID: " + workflowNodeLogID, ex);
        } finally {
            session.close();
        }
        return null;
    }
}

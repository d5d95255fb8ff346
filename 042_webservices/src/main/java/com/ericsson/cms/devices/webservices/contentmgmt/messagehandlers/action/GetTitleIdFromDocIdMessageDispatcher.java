package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 *
 * Description: The call retrieves the title ID based on the document ID.
 * <ul>
 * <li>If a document ID does not exist, it returns an empty title ID</li>
 * <li>If more than one document ID with the same value exists, it returns the first found</li>
 * </ul>
 * <p>
 * The supported parameters for this call are:
 * <ul>
 * <li>documentId (required) - Title document Id</li>
 * </ul>
 * </p>
 *
 */
public class GetTitleIdFromDocIdMessageDispatcher extends AbstractMessageHandler {
    private static final String DOCUMENT_ID_PARAM = "documentId";
    private static final String TITLE_ID_VARIABLE = "titleId";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        Util.validateRequired(request, new String[] { DOCUMENT_ID_PARAM });

        Long documentId = Util.getLongValue(request, DOCUMENT_ID_PARAM);

        // assumption that documentId cannot be negative
        if (documentId < 0) {
            throw new RuntimeException("Parameter documentId cannot be negative");
        }

        // create return message
        response = WorkflowMessageFactory.createAckMessage(request);
        String titleId = getTitleId(documentId);
        response.putValue(TITLE_ID_VARIABLE, titleId);

        return response;
    }

    protected String getTitleId(Long documentId) {
        // get session
        Session session = HibernateContext.getContext().openSession();

        String titleId = "";
        try {
            String queryStr = "select id_ from pmm_title where mdmdocid=" + documentId;

            Query query = session.createSQLQuery(queryStr);

            List values = query.list();
            if (values.size() > 0) {
                Number val = (Number) values.get(0);
                if (val != null) {
                    titleId = val.toString();
                }
            }
        } finally {
            session.close(); // close session
        }
        return titleId;
    }
}

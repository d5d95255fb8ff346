/*
 * Resolves a title id from a document id. It requires a non-negative documentId, queries pmm_title
 * with native SQL for the row whose mdmdocid matches, and returns an ack whose titleId is the
 * first id_ found as a string, or an empty string when no row matches or the value is null.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class GetTitleIdFromDocIdMessageDispatcher extends ContentMessageDispatcher {
	private static final String DOCUMENT_ID_PARAM = "documentId";
	private static final String TITLE_ID_VARIABLE = "titleId";

	public GetTitleIdFromDocIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		Util.validateRequired(request, new String[] { DOCUMENT_ID_PARAM });
		Long documentId = Util.getLongValue(request, DOCUMENT_ID_PARAM);

		// Zero is accepted; only values below zero are rejected.
		if (documentId.longValue() < 0L) {
			throw new RuntimeException("Parameter documentId cannot be negative");
		}
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		String titleId = getTitleId(documentId);

		response.putValue(TITLE_ID_VARIABLE, titleId);
		return response;
	}

	/**
	 * Opens its own Hibernate session and closes it in finally, even when the query throws. When
	 * several rows share the document id, only the first returned is used.
	 */
	protected String getTitleId(Long documentId) {
		Session session = HibernateContext.getContext().openSession();
		String titleId = "";
		try {
			String queryStr = "select id_ from pmm_title where mdmdocid=" + documentId;
			Query query = session.createSQLQuery(queryStr);
			List values = query.list();
			if (values.size() > 0) {
				// The id column is read as a BigDecimal and turned into its decimal string, e.g.
				// 42 becomes "42".
				BigDecimal val = (BigDecimal)values.get(0);
				if (val != null) {
					titleId = val.toString();
				}
			}
		} finally {
			session.close();
		}
		return titleId;
	}
}

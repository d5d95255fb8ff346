/*
 * Answers a workflow request for the ids of every title list, and reads no fields of the request.
 * generateResponse runs an HQL query in the current Hibernate session that selects all AssetList
 * ids in ascending order. It turns each id into a string and returns an ack carrying the ids
 * twice: as a list under titleListIdList, and as the value from the inherited getCSVString under
 * titleListIds.
 */
package com.ericsson.cms.devices.content.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class GetAllTitleListIdsMessageDispatcher extends TitleListMessageDispatcher {

	private static final String TITLELIST_IDS = "titleListIds";
	private static final String TITLELIST_ID_LIST = "titleListIdList";

	public GetAllTitleListIdsMessageDispatcher(
			IDispatcherConfiguration dispatcherConf, IDestination hornetqDest) {
		super(dispatcherConf, hornetqDest);
	}

	@Override
	@Transactional
	protected WorkflowMessage generateResponse(WorkflowMessage msg) {

		Session session = HibernateContext.getContext()
				.getCurrentSession();

		// The entity name comes from the class's full name, so the query follows the class if it
		// is renamed or moved.
		String queryString = "SELECT assetList.id FROM "
				+ AssetList.class.getName() + " assetList ORDER BY assetList.id";

		List results = session.createQuery(queryString).list();

		WorkflowMessage response = WorkflowMessageFactory
				.createAckMessage(msg);

		List<String> titleListIds = getTitleListIds(results);

		response.putValue(TITLELIST_ID_LIST, titleListIds);
		response.putValue(TITLELIST_IDS, getCSVString(titleListIds));

		return response;
	}

	/**
	 * Converts each query result with toString and keeps the query's order, so ids 3 and 7 become
	 * "3" and "7". A null result list gives an empty list rather than null.
	 */
	private List<String> getTitleListIds(List<?> results) {

		List<String> retval = new ArrayList<String>();
		if (results != null){
			for (Object o: results){
				retval.add(o.toString());
			}
		}

		return retval;
	}

}

/*
 * Answers a workflow request with the id of every title list in the database, in ascending id
 * order, and reads no request values. performOperation hands off to the static doPerformOperation,
 * which queries the current Hibernate session, turns each returned id into a string through
 * getTitleListIds, and puts the ids into a new ack message both as a list and as one joined
 * string.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;


import org.hibernate.Session;

/**
 * The result is as follows:
 * <pre>
 * {@link #TITLELIST_ID_LIST}: The list of all title list ids, {@link List}&lt;{@link String}&gt;.
 * {@link #TITLELIST_IDS}: The comma separated title list ids, {@link String}.
 * </pre>
 */
public class GetAllTitleListIdsMessageDispatcher extends TitleListMessageDispatcher 
{

	private static final String TITLELIST_IDS = "titleListIds";
	
	private static final String TITLELIST_ID_LIST = "titleListIdList";

    
	@Override
	@Transactional
	protected WorkflowMessage performOperation(final WorkflowMessage messageRequest, final WorkflowMessage messageResponse) throws Exception
	{
		return doPerformOperation(this, messageRequest, messageResponse);
	}
	
	@SuppressWarnings("rawtypes")
    private List<String> getTitleListIds(List listList) {
	    List<String> titleListIds = new ArrayList<String>();	    	   
	    // A null query result yields an empty list instead of a failure.
	    if (listList != null) {	        
    	    for (Object obj : listList) {	    	        
                // Each id is converted with toString, so the id 42 becomes "42".
                titleListIds.add(obj.toString());
    	    }	     
	    }
	    
	    return titleListIds;
	}

    private static final WorkflowMessage doPerformOperation(GetAllTitleListIdsMessageDispatcher _this, WorkflowMessage messageRequest, WorkflowMessage messageResponse)
    {
        // * Retrieve all the title list ids from DB.
        Session dbSession = HibernateContext.getContext().getCurrentSession();
        
        // The HQL names the entity by its fully qualified class name; ORDER BY gives both response
        // values ascending id order.
        String query = new StringBuilder("SELECT assetList.id FROM ").append(AssetList.class.getName()).append(" assetList ")
                .append("ORDER BY assetList.id")
                .toString();
        
        List listList = dbSession.createQuery(query).list(); // get TitleListIds

        // * Add Ids in the response message.  
        messageResponse = WorkflowMessageFactory.createAckMessage(messageRequest);
        // The messageResponse parameter was just replaced by a fresh ack message built from the
        // request, so its passed-in contents are not kept.
        List titleListIds = _this.getTitleListIds(listList);
        
        // The list and the joined string come from the same list, so they hold the ids in the same
        // order.
        messageResponse.putValue(TITLELIST_ID_LIST, titleListIds);        
        messageResponse.putValue(TITLELIST_IDS, ContentMessageHelper.getCSVString(titleListIds));    
        return messageResponse;
    }


}

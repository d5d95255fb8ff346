package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.aspectj.runtime.internal.AroundClosure;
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

	/**
	 * Response key for the ids joined into one comma separated string.
	 */
	private static final String TITLELIST_IDS = "titleListIds";
	
	/**
	 * Response key for the ids as a list of strings.
	 */
	private static final String TITLELIST_ID_LIST = "titleListIdList";

	// Cached @Transactional annotation of performOperation
	private static Annotation transactionalAnnotation;
    
	@Override
	@Transactional
	protected WorkflowMessage performOperation(final WorkflowMessage messageRequest, final WorkflowMessage messageResponse) throws Exception
	{
		// The annotation is looked up once and cached in a static field; a race only repeats the
		// same lookup.
		Annotation annotation = transactionalAnnotation;
		if (annotation == null) {
			annotation = GetAllTitleListIdsMessageDispatcher.class
					.getDeclaredMethod("performOperation", WorkflowMessage.class, WorkflowMessage.class)
					.getAnnotation(Transactional.class);
			transactionalAnnotation = annotation;
		}
		return (WorkflowMessage)performOperationInTransaction(this, messageRequest, messageResponse, TransactionEnforcer.aspectOf(), (Transactional)annotation, null);
	}
	
	/**
	 * Turns each element into its string form, in the order given; a null list yields an empty
	 * list, not null.
	 */
	@SuppressWarnings("rawtypes")
    private List<String> getTitleListIds(List listList) {
	    List<String> titleListIds = new ArrayList<String>();	    	   
	    if (listList != null) {	        
    	    for (Object obj : listList) {	    	        
                // An element that is null would throw here.
                titleListIds.add(obj.toString());
    	    }	     
	    }
	    
	    return titleListIds;
	}

    private static final WorkflowMessage doPerformOperation(GetAllTitleListIdsMessageDispatcher _this, WorkflowMessage messageRequest, WorkflowMessage messageResponse)
    {
        // * Retrieve all the title list ids from DB.
        Session dbSession = HibernateContext.getContext().getCurrentSession();
        
        // Ordering by id keeps both the list and the comma separated string in ascending id order.
        String query = new StringBuilder("SELECT assetList.id FROM ").append(AssetList.class.getName()).append(" assetList ")
                .append("ORDER BY assetList.id")
                .toString();
        
        // Uses the current Hibernate session, so it relies on the transaction set up by the
        // caller.
        List listList = dbSession.createQuery(query).list(); // get TitleListIds

        // * Add Ids in the response message.  
        messageResponse = WorkflowMessageFactory.createAckMessage(messageRequest);
        // The same converted list feeds both response values, so they always hold the same ids.
        List titleListIds = _this.getTitleListIds(listList);
        
        messageResponse.putValue(TITLELIST_ID_LIST, titleListIds);        
        messageResponse.putValue(TITLELIST_IDS, ContentMessageHelper.getCSVString(titleListIds));    
        return messageResponse;
    }

	// Runs the operation in a new JTA transaction unless one is already active.
	private static final Object performOperationInTransaction(GetAllTitleListIdsMessageDispatcher _this, WorkflowMessage messageRequest, WorkflowMessage messageResponse, TransactionEnforcer enforcer, Transactional transactional, AroundClosure closure)
	{
		// Only the caller that finds no active transaction begins, commits and rolls back; an
		// inner call joins the outer one.
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = transactionManager.getTransaction() == null;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			return doPerformOperation(_this, messageRequest, messageResponse);
		}
		try {
			transactionManager.begin();
			Object result = doPerformOperation(_this, messageRequest, messageResponse);
			transactionManager.commit();
			return result;
		}
		catch (Exception e) {
			// A rollback failure is only logged, so the original exception is the one that reaches
			// the caller.
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			}
			catch (Exception e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			// Runtime exceptions keep their type; checked ones are wrapped in
			// TransactionalException.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new TransactionalException(e);
		}
	}
}

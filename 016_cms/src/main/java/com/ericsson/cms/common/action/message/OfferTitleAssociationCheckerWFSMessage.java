/*
 * Workflow request message for the offer and title association check, created from the execution
 * context with its fixed message id. The two constants name its request parameters.
 */
package com.ericsson.cms.common.action.message;

import com.sysavio.workflow.message.MessageUIDImpl;

import org.jbpm.graph.exe.ExecutionContext;

public class OfferTitleAssociationCheckerWFSMessage extends
		GenericActionRequestMessage {
	private static final long serialVersionUID = -6495281854557290291L;
	
	public static final String PARAM_REQUEST_KEY 		= "requestKey";
	public static final String PARAM_OFFER_TITLE_TYPE 	= "offerTitleType";
	
	public OfferTitleAssociationCheckerWFSMessage(ExecutionContext ec) {
		super(new MessageUIDImpl(MessageIDConstants.MSG_UID_OFFER_ASSOCIATION_TITLE_CHECKER.toString()), ec);
	}
}

/*
 * Asks a remote adaptor whether an offer title must be created or updated for the current process,
 * then copies the answer into process variables. The request carries the root token id as
 * requestKey and the offerTitleType variable. The router is chosen from the request's message UID,
 * and send returns the reply directly. A nack reply stops the node with an exception. Any other
 * reply writes createOffer, updateOffer, childTitleIdList and, when present, offerTitleId back for
 * later nodes to branch on.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.common.action.message.GenericActionRequestMessage;
import com.ericsson.cms.common.action.message.OfferTitleAssociationCheckerWFSMessage;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Request wrapper to notify creation or update Offer Title job
 *
 */
public class OfferTitleAssociationChecker implements ActionHandler {
    private static final long serialVersionUID = -5276845659051691322L;
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(OfferTitleAssociationChecker.class));
    /**
     * Each of these keys names both the reply parameter that is read and the process variable it
     * is copied into.
     */
    private static final String CHILD_TITLE_ID_LIST = "childTitleIdList";
    private static final String CREATE_OFFER = "createOffer";
    private static final String UPDATE_OFFER = "updateOffer";
    private static final String OFFER_TITLE_ID = "offerTitleId";

    @SuppressWarnings("unchecked")
    @Override
    public void execute(ExecutionContext context) throws Exception {

        // The root token id is the same for every token of one process instance, so the adaptor
        // can tie this request to the process as a whole.
        long requestKey = context.getProcessInstance().getRootToken().getId();

        GenericActionRequestMessage request = new OfferTitleAssociationCheckerWFSMessage(context);
        request.putValue("requestKey", requestKey);
        request.putValue("offerTitleType",
                context.getVariable("offerTitleType"));
        if (logger.isDebugEnabled()) {
            logger.debug("checke type[" + context.getVariable("offerTitleType") + "]");
        }

        IRouter router = AdaptorRouterFactory.createAdaptorRouter(request.getMessageUID().getUID());

        WorkflowMessage responseMsg = router.send(request);
        if (WorkflowMessage.MessageType.nack == responseMsg.getType()) {
            throw new RuntimeException("Fail to create or update Offer title, error: "
                    + responseMsg.getParameterValue("error-message"));
        } else {
            // Boolean.valueOf gives false for a missing parameter or any text other than "true" in
            // any letter case, so a reply without these keys means neither create nor update.
            Boolean createOffer = Boolean
                    .valueOf((String) responseMsg.getParameterValue(CREATE_OFFER));
            Boolean updateOffer = Boolean
                    .valueOf((String) responseMsg.getParameterValue(UPDATE_OFFER));
            String offerTitleId = (String) responseMsg.getParameterValue(OFFER_TITLE_ID);
            List<String> titleList = (List<String>) responseMsg.getParameterValue(CHILD_TITLE_ID_LIST);

            context.getContextInstance().setVariable(CREATE_OFFER, createOffer);
            context.getContextInstance().setVariable(UPDATE_OFFER, updateOffer);
            // The list is stored even when the reply lacks it, in which case the variable becomes
            // null.
            context.getContextInstance().setVariable(CHILD_TITLE_ID_LIST, titleList);

            // Without an id in the reply, the variable keeps its earlier value instead of being
            // cleared.
            if (offerTitleId != null) {
                context.getContextInstance().setVariable(OFFER_TITLE_ID, offerTitleId);
            }
        }

    }

}

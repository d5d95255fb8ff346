/*
 * Answers whether every title referenced by an offer is targeted to a given site, putting a
 * boolean under the result key of an ack reply. Both ids are validated first. The referenced title
 * ids then come from the title manager, and the number of distinct ids is compared with the site
 * title manager's targeted-titles count for that offer and site.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.CollectionUtils;

public class AreAllReferencedTitlesTargeted extends AbstractMessageHandler {

	private static final String OFFER_TITLE_ID = "offerTitleId";
	private static final String SITE_ID = "siteId";
	private static final String RESULT = "areAllReferencedTitlesTargeted";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

		OffersUtility.validateIfNullOrBlank(message, OFFER_TITLE_ID);
		OffersUtility.validateIfNegative(message, OFFER_TITLE_ID);

		OffersUtility.validateIfNullOrBlank(message, SITE_ID);
		OffersUtility.validateIfNegative(message, SITE_ID);
		
		Long offerTitleId = OffersUtility.getLongValue(message, OFFER_TITLE_ID);
		// The site id is parsed from trimmed text with Integer.valueOf, so text that is not an
		// int, including values beyond int range, throws NumberFormatException.
		Integer siteId = Integer.valueOf(OffersUtility.getStringValueTrimmed(message, SITE_ID));

		ITitleManager offerService = OffersUtility.getTitleManager();
		ISiteTitleManager siteTitleService = OffersUtility.getSiteTitleManager();
		
		List<Long> refTitleIds = offerService.getReferencedTitleIdsFromOffer(offerTitleId);
		
		// The passed-in response is replaced by a fresh ack built from the request, so callers
		// must use the returned message.
		response = WorkflowMessageFactory.createAckMessage(message);

		if (CollectionUtils.isEmpty(refTitleIds)) {
			// If referenced title id list is empty, result should be true
			response.putValue(RESULT, Boolean.TRUE);
		} else {
			// Result is true only if the number of distinct referenced titles equals the targeted titles count
			Set<Long> refTitleIdSet = new HashSet<>(refTitleIds);
			// Duplicates collapse before counting: referenced ids [5, 5, 7] give a set size of 2,
			// so the result is true only when the targeted count is 2.
			Long siteTitleCount = siteTitleService.getTargetedTitlesCount(offerTitleId, siteId);
			// The boxed size is compared with equals, so a null count yields false rather than an
			// exception.
			response.putValue(RESULT, Boolean.valueOf(Long.valueOf(refTitleIdSet.size()).equals(siteTitleCount)));
		}

		return response;
	}
}

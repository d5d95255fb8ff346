/*
 * Returns the headends of one provider as UI objects, ordered by numeric headend id. The list from
 * the injected IHeadendManager is sorted in place and converted only when it is non-empty, so an
 * empty list leaves the result without headends set. Any exception is logged and an empty result
 * is returned instead of a DispatchException.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.entity.Headend;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.utils.HeadendUtil;
import com.ericsson.cms.epgmgmt.service.IHeadendManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetHeadendsByProviderIdAction;
import com.ericsson.cms.epgmgmt.shared.HeadendsResult;
import com.ericsson.cms.epgmgmt.utility.misc.ParseUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetHeadendsByProviderIdActionHandler
		implements
			ActionHandler<GetHeadendsByProviderIdAction, HeadendsResult> {

	private static Logger logger = LoggerFactory.getLogger(GetHeadendsByProviderIdActionHandler.class);

	private IHeadendManager headendManager;

	@Override
	public Class<GetHeadendsByProviderIdAction> getActionType() {
		return GetHeadendsByProviderIdAction.class;
	}

	@Override
	public HeadendsResult execute(GetHeadendsByProviderIdAction action) throws DispatchException {
		HeadendsResult result = new HeadendsResult();
		try {
			List<Headend> dbHeadends = headendManager.getHeadendsByProviderId(action.getProviderId());
			sortHeadendById(dbHeadends);
			if (!CollectionUtils.isEmpty(dbHeadends)) {
				result.setHeadends(HeadendUtil.convertToUIObject(dbHeadends));
			}
		} catch (Exception e) {
			logger.error("error", e);
		}

		return result;
	}

	/**
	 * Sorts the list it is given in place, so the manager's list must be mutable; a null or empty
	 * list is left alone.
	 */
	private void sortHeadendById(List<Headend> headends) {
		if (CollectionUtils.isEmpty(headends)) {
			return;
		}
		Collections.sort(headends, new Comparator<Headend>() {
			@Override
			public int compare(Headend o1, Headend o2) {
				// Ids are strings compared after parsing to int, so "2" sorts before "10", unlike
				// string order where "10" comes first.
				int headendId1 = ParseUtils.parseInt(o1.getHeadendId().getHeadendId(), 0);
				int headendId2 = ParseUtils.parseInt(o2.getHeadendId().getHeadendId(), 0);
				// Negative, zero or positive per the Comparator contract: ids 2 and 10 give -8,
				// placing 2 first.
				return headendId1 - headendId2;
			}
		});
	}

	@Autowired
	public void setHeadendManager(IHeadendManager headendManager) {
		this.headendManager = headendManager;
	}
}

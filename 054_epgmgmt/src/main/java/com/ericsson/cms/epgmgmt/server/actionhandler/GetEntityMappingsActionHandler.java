/*
 * Builds the entity mappings shown for a partner. Global mappings stored under partner id -1 and
 * the partner's own mappings are loaded, optionally limited to one table. EntityMappingUtil merges
 * the two lists and converts them to UI objects. Each UI mapping whose id also appears among the
 * partner's used mappings is then flagged as already used in a rule.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.EntityMappingActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.EntityMappingUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.EntityMappingsResult;
import com.ericsson.cms.epgmgmt.shared.GetEntityMappingsAction;

import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetEntityMappingsActionHandler extends EntityMappingActionHandlerBase
		implements
			ActionHandler<GetEntityMappingsAction, EntityMappingsResult> {
	/**
	 * Partner id under which the mappings shared by all partners are stored.
	 */
	private static final long GLOBAL_PARTNER_ID = -1l;

	@Override
	public Class<GetEntityMappingsAction> getActionType() {
		return GetEntityMappingsAction.class;
	}

	@Override
	public EntityMappingsResult execute(GetEntityMappingsAction action) throws DispatchException {
		List<EntityMapping> gloablEntityMappingsList = null;
		List<EntityMapping> entityMappingsList = null;

		// A blank table name loads every mapping in both scopes; otherwise both lookups are
		// restricted to that one table.
		if (StringUtils.isBlank(action.getTableName())) {
			gloablEntityMappingsList = getEntityMappingmanager().getEntityMappings(GLOBAL_PARTNER_ID);
			entityMappingsList = getEntityMappingmanager().getEntityMappings(action.getPartnerId());
		} else {
			gloablEntityMappingsList = getEntityMappingmanager().getEntityMappingsByTable(GLOBAL_PARTNER_ID,
				action.getTableName());
			entityMappingsList = getEntityMappingmanager()
				.getEntityMappingsByTable(action.getPartnerId(), action.getTableName());
		}

		List<UiEntityMapping> mappings = EntityMappingUtil.createUiEntityMappings(
			EntityMappingUtil.mergeEntityMappings(gloablEntityMappingsList, entityMappingsList));

		// Used mappings are fetched for the partner across all tables, whatever the table filter
		// was, so only ids present in the merged list get flagged.
		List<EntityMapping> usedMapping = getEntityMappingmanager().getUsedEntityMappingByPartner(action.getPartnerId());

		fillUsedInfo(mappings, usedMapping);

		return new EntityMappingsResult(mappings);
	}

	/**
	 * Compares every UI mapping with every used mapping by id, so the work grows with the product
	 * of both list sizes. The flag is only ever set to true, and a match with several used entries
	 * just sets it again.
	 */
	private void fillUsedInfo(List<UiEntityMapping> uiEntityMappings, List<EntityMapping> usedResult) {
		for (UiEntityMapping uiEntityMapping : uiEntityMappings) {
			for (EntityMapping r : usedResult) {
				if (uiEntityMapping.getId().equals(r.getId())) {
					uiEntityMapping.setAlreadyUsedInTheRule(true);
				}
			}
		}
	}
}

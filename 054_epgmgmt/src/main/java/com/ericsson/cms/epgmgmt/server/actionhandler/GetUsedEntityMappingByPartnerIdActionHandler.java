/*
 * Returns the entity mappings that the entity mapping manager reports as used by one partner,
 * converted into UI form by EntityMappingUtil. The manager comes from
 * EntityMappingActionHandlerBase. Nothing here catches exceptions, so an unchecked failure from
 * the manager or the conversion reaches the caller unwrapped.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.EntityMappingActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.EntityMappingUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.EntityMappingsResult;
import com.ericsson.cms.epgmgmt.shared.GetUsedEntityMappingByPartnerIdAction;

import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Handler for GetUsedEntityMappingByPartnerIdAction.
 * 
 */
@Component
@Lazy
public class GetUsedEntityMappingByPartnerIdActionHandler extends EntityMappingActionHandlerBase implements
		ActionHandler<GetUsedEntityMappingByPartnerIdAction, EntityMappingsResult> {

	/**
	 * {@inheritDoc}
	 *
	 * @return the class type.
	 */
	@Override
	public Class<GetUsedEntityMappingByPartnerIdAction> getActionType() {
		return GetUsedEntityMappingByPartnerIdAction.class;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param action
	 *            the action.
	 * @throws DispatchException
	 *             - exception.
	 * @return The dispatchable result.
	 */
	@Override
	public EntityMappingsResult execute(GetUsedEntityMappingByPartnerIdAction action) throws DispatchException {
		// The partner id is passed straight through; the manager decides what counts as used.
		List<EntityMapping> mappings = getEntityMappingmanager().getUsedEntityMappingByPartner(action.getPartnerId());
		return new EntityMappingsResult(EntityMappingUtil.createUiEntityMappings(mappings));
	}
}

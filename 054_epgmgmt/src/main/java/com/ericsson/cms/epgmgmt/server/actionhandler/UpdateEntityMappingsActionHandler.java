package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.EntityMappingActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.EntityMappingUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.UpdateEntityMappingsAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@Lazy
public class UpdateEntityMappingsActionHandler extends EntityMappingActionHandlerBase implements
	ActionHandler<UpdateEntityMappingsAction, VoidResult> {

	private static Logger logger = LoggerFactory.getLogger(UpdateEntityMappingsActionHandler.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.epgmgmt.server.ActionHandler#getActionType()
	 */
	@Override
	public Class<UpdateEntityMappingsAction> getActionType() {
		return UpdateEntityMappingsAction.class;
	}

	@Override
	public VoidResult execute(UpdateEntityMappingsAction action) throws DispatchException {

		try {
			// Step 1: move mappings to the target partner, reusing existing mapping IDs
			List<EntityMapping> mappings = EntityMappingUtil.createEntityMappings(action.getEntityMappings());
			for (EntityMapping mapping : mappings) {
				// Mappings already on the target partner keep their id. For any other mapping, the
				// id of the target partner's mapping with the same table and column is reused.
				// With no match, the id is cleared.
				if (mapping.getPartnerId() != action.getPartnerId()) {
					mapping.setPartnerId(action.getPartnerId());
					EntityMapping existsMapping = findExistsEntityMapping(mapping);
					if (existsMapping != null) {
						mapping.setId(existsMapping.getId());
					} else {
						mapping.setId(null);
					}
				}
			}

			// Step 2: save the mappings
			getEntityMappingmanager().update(mappings);

		} catch (Exception e) {
			// The cause is only logged. The DispatchException thrown carries just a fixed message.
			logger.error("error", e);
			throw new DispatchException("Update entity mappings failed");
		}
		return new VoidResult();
	}

	/**
	 * Find exists entitymapping via table and column name for a partner if it exists
	 * 
	 * @param mapping
	 * 
	 * @return an existing entity mapping having the same table and column name as the given mapping
	 */
	private EntityMapping findExistsEntityMapping(EntityMapping mapping) {
		// The lookup uses the target partner, because the partner id was reassigned just before
		// this call.
		List<EntityMapping> existsMapings = getEntityMappingmanager().getEntityMappingsByTable(
			mapping.getPartnerId(),
			mapping.getTableName());
		if (CollectionUtils.isEmpty(existsMapings)) {
			return null;
		}
		for (EntityMapping em : existsMapings) {
			// The given mapping's column name must be non-null. The first mapping with an equal
			// column name is returned.
			if (mapping.getColumnName().equals(em.getColumnName())) {
				return em;
			}
		}

		return null;
	}

}

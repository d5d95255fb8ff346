/*
 * Abstract base that gives rule handlers five Spring-injected services: validation group,
 * normalization group, entity mapping, partner and task managers. Each private field is filled by
 * its autowired setter and read back through a getter. The class has no logic of its own.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class RuleActionHandlerBase {
	private IValidationGroupManager validationGroupManager;
	private INormalizationGroupManager normalizationGroupManager;
	private IEntityMappingManager entityMappingManager;
	private IPartnerManager partnerManager;
	private ITaskManager taskManager;

	public IValidationGroupManager getValidationGroupManager() {
		return validationGroupManager;
	}

	/**
	 * Autowiring is required by default, so startup fails if no matching bean is found, and the
	 * getters return null only before injection.
	 */
	@Autowired
	public void setValidationGroupManager(
			IValidationGroupManager validationGroupManager) {
		this.validationGroupManager = validationGroupManager;
	}

	public INormalizationGroupManager getNormalizationGroupManager() {
		return normalizationGroupManager;
	}

	@Autowired
	public void setNormalizationGroupManager(
			INormalizationGroupManager normalizationGroupManager) {
		this.normalizationGroupManager = normalizationGroupManager;
	}

	public IEntityMappingManager getEntityMappingManager() {
		return entityMappingManager;
	}

	@Autowired
	public void setEntityMappingManager(
			IEntityMappingManager entityMappingManager) {
		this.entityMappingManager = entityMappingManager;
	}

	public IPartnerManager getPartnerManager() {
		return partnerManager;
	}

	@Autowired
	public void setPartnerManager(IPartnerManager partnerManager) {
		this.partnerManager = partnerManager;
	}

	public ITaskManager getTaskManager() {
		return taskManager;
	}

	/**
	 * The task manager type is also wired into several sibling base classes; this one keeps its
	 * own private reference.
	 */
	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

}

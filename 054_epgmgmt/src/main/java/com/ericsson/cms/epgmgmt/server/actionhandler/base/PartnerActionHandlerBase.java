/*
 * Abstract base that gives partner-related handlers a partner manager plus normalization and
 * validation group managers. Spring fills each one through its autowired setter. Because the
 * fields are private, subclasses reach them only through the getters.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class PartnerActionHandlerBase {
	private IPartnerManager partnerManager;
	private INormalizationGroupManager normlizationGroupManager;
	private IValidationGroupManager validationGroupManager;

	public IPartnerManager getPartnerManager() {
		return partnerManager;
	}

	@Autowired
	public void setPartnerManager(IPartnerManager partnerManager) {
		this.partnerManager = partnerManager;
	}

	public INormalizationGroupManager getNormlizationGroupManager() {
		return normlizationGroupManager;
	}

	/**
	 * Autowiring matches by type, so the property name does not decide which
	 * INormalizationGroupManager bean is injected unless several exist.
	 */
	@Autowired
	public void setNormlizationGroupManager(
			INormalizationGroupManager normlizationGroupManager) {
		this.normlizationGroupManager = normlizationGroupManager;
	}

	public IValidationGroupManager getValidationGroupManager() {
		return validationGroupManager;
	}

	@Autowired
	public void setValidationGroupManager(
			IValidationGroupManager validationGroupManager) {
		this.validationGroupManager = validationGroupManager;
	}

}

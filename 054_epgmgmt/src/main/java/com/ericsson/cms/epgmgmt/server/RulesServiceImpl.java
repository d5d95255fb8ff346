/*
 * Answers the remote calls for validation groups, normalization groups and entity mappings. It
 * lists the groups, loads one group with its associations, and enables, disables, deletes or saves
 * them. Each method first consults the authorization manager for the permission that fits the
 * operation (View, Modify, Delete or Create). It then delegates to a manager bean fetched once in
 * the constructor and converts entities to or from UI models through ObjectsConverter. A
 * DataValidationException from a manager is rethrown where caught as ValidationException with the
 * same messages, so the client sees the validation messages.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.client.rpc.IRulesService;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the Rules Service implementation.
 */
public class RulesServiceImpl implements IRulesService, NeptuneRemoteService {

	/** Validation Group manager */
	private final IValidationGroupManager validationGroupManager;

	/** Normalization Group manager */
	private final INormalizationGroupManager normalizationGroupManager;

	/** Entity Mapping manager */
	private final IEntityMappingManager entityMappingManager;

	/**
	 * Constructor.
	 */
	public RulesServiceImpl() {
		// Each bean is looked up by name and type; the cast is kept even though the type is also
		// passed.
		validationGroupManager = (IValidationGroupManager) ApplicationContextUtil.getBean("validationGroupManager",
				IValidationGroupManager.class);
		normalizationGroupManager = (INormalizationGroupManager) ApplicationContextUtil.getBean(
				"normalizationGroupManager", INormalizationGroupManager.class);
		entityMappingManager = (IEntityMappingManager) ApplicationContextUtil
				.getBean("entityMappingManager", IEntityMappingManager.class);
	}

	/** {@inheritDoc} */
	public String getRelativePath() {
		return "service/epgmgmt/IRulesService";
	}

	/** {@inheritDoc} */
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	/** {@inheritDoc} */
	@Override
	public List<UiValidationGroup> getValidationGroups(String sortProperty, boolean isAscending)
			throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_View" });
		// The sort column and direction go straight to the manager; the converted list keeps the
		// returned order, one UI group per entity.
		List<ValidationGroup> validationRulesList = this.validationGroupManager.getAllValidationGroups(sortProperty,
				isAscending);
		List<UiValidationGroup> uiValidationRulesList = new ArrayList<UiValidationGroup>();
		for (ValidationGroup validationGroup : validationRulesList) {
			uiValidationRulesList.add(ObjectsConverter.createBasicValidationGroup(validationGroup));
		}

		return uiValidationRulesList;
	}

	/** {@inheritDoc} */
	@Override
	public UiValidationGroup getValidationGroup(long key) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_View" });
		// Three manager calls share the same key: the group itself, then its provider and rule
		// associations, all combined by the converter.
		ValidationGroup validationGroup = this.validationGroupManager.getGroup(key);
		return ObjectsConverter.createUiValidationGroup(validationGroup,
				this.validationGroupManager.getAllProviderAssociationsById(key),
				this.validationGroupManager.getAllRuleAssociationsById(key));
	}

	/** {@inheritDoc} */
	@Override
	public List<UiNormalizationGroup> getNormalizationGroups(String sortProperty, boolean isAscending)
			throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_View" });
		List<NormalizationGroup> normalizationRulesList = this.normalizationGroupManager.getAllNormalizationGroups(
				sortProperty, isAscending);
		List<UiNormalizationGroup> uiNormalizationRulesList = new ArrayList<UiNormalizationGroup>();
		for (NormalizationGroup normalizationGroup : normalizationRulesList) {
			uiNormalizationRulesList.add(ObjectsConverter.createBasicUiNormalizationGroup(normalizationGroup));
		}

		return uiNormalizationRulesList;
	}

	/**
	 * Get a full normalization group
	 *
	 * @param key the id of the group
	 * @return the ui model of a normalization group
	 * @throws NeptuneException if there is any error during the process
	 */
	@Override
	@Transactional
	public UiNormalizationGroup getNormalizationGroup(long key) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_View" });
		// Unlike getValidationGroup, this also loads publisher associations, giving four manager
		// calls for the same key.
		NormalizationGroup group = this.normalizationGroupManager.getGroup(key);
		UiNormalizationGroup uiGroup = ObjectsConverter.createFullNormalizationGroup(group,
				this.normalizationGroupManager.getAllProviderAssociationsById(key),
				this.normalizationGroupManager.getAllPublisherAssociationsById(key),
				this.normalizationGroupManager.getAllRuleAssociationsById(key));
		return uiGroup;
	}

	/** {@inheritDoc} */
	@Override
	public void enableValidationGroups(List<UiValidationGroup> list) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });
		// Groups are enabled one at a time in list order. The first DataValidationException stops
		// the loop, so earlier groups stay enabled and later ones are not touched. An empty list
		// does nothing.
		for (UiValidationGroup group : list) {
			try {
				this.validationGroupManager.enableGroup(group.getKey());
			} catch (DataValidationException e) {
				throw new ValidationException(e.getValidationMessages());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void disableValidationGroups(List<UiValidationGroup> list) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });
		// Same per-item loop as enabling: a validation failure stops processing at that group, and
		// earlier groups remain disabled.
		for (UiValidationGroup group : list) {
			try {
				this.validationGroupManager.disableGroup(group.getKey());
			} catch (DataValidationException e) {
				throw new ValidationException(e.getValidationMessages());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void enableNormalizationGroups(List<UiNormalizationGroup> list) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });
		// Same pattern for normalization groups: one manager call per key, and the loop stops at
		// the first validation failure.
		for (UiNormalizationGroup group : list) {
			try {
				this.normalizationGroupManager.enableGroup(group.getKey());
			} catch (DataValidationException e) {
				throw new ValidationException(e.getValidationMessages());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void disableNormalizationGroups(List<UiNormalizationGroup> list) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });
		// Stops at the first group whose disable fails validation; groups before it have already
		// been disabled.
		for (UiNormalizationGroup group : list) {
			try {
				this.normalizationGroupManager.disableGroup(group.getKey());
			} catch (DataValidationException e) {
				throw new ValidationException(e.getValidationMessages());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteNormalizationGroups(List<UiNormalizationGroup> list) throws NeptuneException {
		// Deletion needs its own permission and has no exception translation, so any exception
		// from the manager ends the loop and propagates unchanged.
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Delete" });
		for (UiNormalizationGroup group : list) {
			this.normalizationGroupManager.removeNormalizationGroupById(group.getKey());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deleteValidationGroups(List<UiValidationGroup> list) throws NeptuneException {
		// Same as normalization deletion: groups are removed by key in list order, and there is no
		// catch.
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Delete" });
		for (UiValidationGroup group : list) {
			this.validationGroupManager.removeValidationGroupById(group.getKey());
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<UiEntityMapping> getEntityMappings() throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_View" });
		List<EntityMapping> mappings = this.entityMappingManager.getEntityMappings();
		List<UiEntityMapping> uiMappings = new ArrayList<UiEntityMapping>();
		// A null result from the manager becomes an empty list, so the client never receives null.
		if (mappings != null) {
			uiMappings = ObjectsConverter.createUiEntityMappings(mappings);
		}
		return uiMappings;
	}

	/** {@inheritDoc} */
	@Override
	public void saveValidationGroup(UiValidationGroup validationGroup) throws NeptuneException {
		// A non-null id marks an existing group, which needs Modify and is updated; a null id
		// needs Create and is inserted. The same test picks the manager call below.
		if (validationGroup.getId() != null) {
			NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });
		} else {
			NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Create" });
		}
		// The conversion runs outside the try, so an exception from it is not rewrapped by the
		// catches below.
		ValidationGroup vGroup = ObjectsConverter.createValidationGroup(validationGroup, this.entityMappingManager);
		try {
			if (validationGroup.getId() != null) {
				this.validationGroupManager.update(vGroup);
			} else {
				this.validationGroupManager.create(vGroup);
			}
		} catch (DataValidationException epgVE) {
			throw new ValidationException(epgVE.getValidationMessages());
		} catch (Exception e) {
			// Any other failure becomes a NeptuneException carrying only its localized message;
			// the cause and its stack are not attached.
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void saveNormalizationGroup(UiNormalizationGroup normalizationGroup) throws NeptuneException {

		// The id again picks both the permission and the update-or-create call, exactly as in
		// saveValidationGroup.
		if (normalizationGroup.getId() != null) {
			NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });
		} else {
			NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Create" });
		}

		// The entity-mapping manager is handed to the converter along with the UI group.
		NormalizationGroup nGroup = ObjectsConverter.createNormalizationGroup(normalizationGroup,
				this.entityMappingManager);
		try {
			if (normalizationGroup.getId() != null) {
				this.normalizationGroupManager.update(nGroup);
			} else {
				this.normalizationGroupManager.create(nGroup);
			}
		} catch (DataValidationException epgVE) {
			throw new ValidationException(epgVE.getValidationMessages());
		} catch (Exception e) {
			// The catch order matters: DataValidationException must come before Exception, or it
			// would be swallowed into a plain NeptuneException.
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}
}

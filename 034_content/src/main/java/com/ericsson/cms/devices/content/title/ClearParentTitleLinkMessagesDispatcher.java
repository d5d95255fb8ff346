/*
 * Handles a workflow message that names a title. It reads the child links from that title's TITLE
 * asset and resolves each link value to a child title by searching PACKAGE assets on
 * Identifier/Id. For every site copy of each child, it clears the LinkedParentTitle custom field
 * and saves that copy. performOperation delegates to a static body that calls back into the
 * dispatcher's own methods for lookups, loading for update and the action source, so subclasses
 * can override the protected lookups. The reply is a plain acknowledgement built from the request.
 */
package com.ericsson.cms.devices.content.title;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.ericsson.cms.sites.core.ISiteManager;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ClearParentTitleLinkMessagesDispatcher extends ContentMessageDispatcher
{
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ClearParentTitleLinkMessagesDispatcher.class));

	private static final String PARAM_CLEAR_SITE_TITLE = "clearSiteTitle";
	private static final String PARAM_CLEAR_MASTER_TITLE = "clearMasterTitle";
	private static final String PARAM_TITLE_ID = "titleId";

	/**
	 * Search path matched against a child link value, restricted to PACKAGE assets in
	 * buildSearchFields.
	 */
	private static final String IDENTIFIER_ID_XPATH = "/Fields/Identifier/Id";

	/**
	 * Each ChildTitleLinks field holds one child's package asset id. LinkedParentTitle, on a site
	 * copy, is the field that gets blanked.
	 */
	private static final String CHILDASSETLINKS_XPATH = "/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value";
	private static final String LINKEDPARENTTITLE_XPATH = "/Fields/CustomFields/CustomField[@name=LinkedParentTitle]/@value";

	/**
	 * Clears the linked parent title on the site copies of all child titles,
	 * within a single transaction.
	 */
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
	{
		return performOperationBody(this, message, response);
	}

	private WorkflowMessage generateAckResponse(WorkflowMessage request)
	{
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		return response;
	}

	/**
	 * Any failure is printed and rethrown, so a lookup error is not mistaken for having no site
	 * copies.
	 */
	protected Collection<Title> getSiteTitles(Long titleId)
	{
		Collection<Title> siteTitles = new ArrayList<Title>();
		try
		{
			ISiteManager siteManager = EjbServicesProvider.getSiteManager();

			logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);

			siteTitles = siteManager.getSiteCopies(titleId);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return siteTitles;
	}

	/**
	 * When several titles match, the first id in the search result wins. A null or empty result
	 * returns null, and the caller then logs a warning and skips that child.
	 */
	protected Title getTitleByIdentifierId(String pkgAssetId)
	{
		ITitleSearchService service = EjbServicesProvider.getTitleSearchService();

		ExpNode searchFields = buildSearchFields(pkgAssetId);

		@SuppressWarnings("unchecked")
		List<Long> titleIds = service.getTitleIds(searchFields);
		if (titleIds != null && titleIds.size() > 0)
		{
			return getTitle(titleIds.get(0));
		} else
			return null;
	}

	/**
	 * Builds a one-item expression list holding a single EQUAL predicate: the PACKAGE asset's
	 * Identifier/Id must equal the given value, for example "PKG123".
	 */
	private ExpNode buildSearchFields(String field1Value)
	{
		ExpList searchFields = new ExpList();

		String field1Xpath = IDENTIFIER_ID_XPATH;
		String field1AssetType = "PACKAGE";
		List<String> values = new ArrayList<String>();
		values.add(field1Value);
		PredicateRightValue prv = new PredicateRightValue(field1Xpath, field1AssetType, FieldType.ASSET, values,
				LogicalOperator.EQUAL, false);
		searchFields.addItem(new ExpValue(prv));

		return searchFields;
	}

	private static final WorkflowMessage performOperationBody(ClearParentTitleLinkMessagesDispatcher dispatcher,
			WorkflowMessage message, WorkflowMessage response)
	{
		// Only titleId is passed as required. The two clear flags fall back to an empty string
		// through defaultString when they are absent, and are then only logged.
		Util.validateRequired(message, new String[] { PARAM_TITLE_ID });
		String clearSiteTitle = StringUtils.defaultString(Util.getStringValueTrimmed(message, PARAM_CLEAR_SITE_TITLE));
		String clearMasterTitle = StringUtils
				.defaultString(Util.getStringValueTrimmed(message, PARAM_CLEAR_MASTER_TITLE));
		long titleId = Util.getLongValue(message, PARAM_TITLE_ID);

		logger.debug("Executing message with parameters: " + clearSiteTitle + " | " + clearMasterTitle + " | " + titleId);

		Title title = dispatcher.getTitle(titleId);
		// Only the first TITLE asset is read. If the list is empty, get(0) throws before any child
		// is touched.
		Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);

		@SuppressWarnings("unchecked")
		List<Field> childLinkFields = titleAsset.getFields(CHILDASSETLINKS_XPATH);
		for (Field lf : childLinkFields)
		{
			// A null field gives an empty id, which is still passed to the search.
			String childPkgAssetId = (lf != null) ? lf.getValue() : "";

			Title childTitle = dispatcher.getTitleByIdentifierId(childPkgAssetId);
			if (childTitle == null)
			{
				logger.warn("Title not found for package asset id: " + childPkgAssetId);
			} else
			{
				// Site copies are looked up by the child title's id, not the parent's. A null or
				// empty result only logs a warning, and the loop moves on to the next link.
				Collection<Title> siteTitles = dispatcher.getSiteTitles(childTitle.getId());
				if (siteTitles == null || siteTitles.size() <= 0)
				{
					logger.warn("Haven't found site titles for master title: " + childTitle.getId());
				} else
				{
					for (Title st : siteTitles)
					{
						// Each copy is reloaded through getTitleForUpdate and edited in that
						// loaded instance, not in the object returned by getSiteCopies.
						Title stToUpdate = dispatcher.getTitleForUpdate(st.getId());
						Asset stAsset = stToUpdate.getAssets(AssetType.TITLE.name()).get(0);

						Field parentTitleField = stAsset.getFirstField(LINKEDPARENTTITLE_XPATH);
						// Copies whose field is absent or null are skipped without a save. A field
						// that already holds an empty string passes this check and is cleared and
						// saved again.
						if (parentTitleField != null && parentTitleField.getValue() != null)
						{
							logger.debug("Clear field value for site title: " + stToUpdate.getId()
									+ ". The original value is " + parentTitleField.getValue());

							try
							{
								// The field is set to an empty string, not removed from the asset.
								stAsset.updateFieldValue(LINKEDPARENTTITLE_XPATH, "");
								EjbServicesProvider.getTitleManager().save(stToUpdate,
										dispatcher.getActionSource(message));
							} catch (TitleValidationException e)
							{
								e.printStackTrace();

								// A validation failure stops the loop and is rethrown, so the
								// enclosing transaction rolls back site titles saved earlier.
								throw new RuntimeException(e);
							}
						}
					}
				}
			}
		}

		// Reached once every link has been processed, whether or not any copy was changed.
		return dispatcher.generateAckResponse(message);
	}

}

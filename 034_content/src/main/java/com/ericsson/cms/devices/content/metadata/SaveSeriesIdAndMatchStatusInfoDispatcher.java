/*
 * Records a series id and a match status for a title. It loads the title for update and reads the
 * DisableMatchStatusValidation flag from the first TITLE-type asset. A non-empty match status is
 * written both to the MATCH_STATUS title property and to that asset's Match_Status custom field.
 * The series id goes to the SERIES_ID property only when the status is OK, in any case, or when
 * validation is disabled. The title is then saved with the request's action source and an ack is
 * returned.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Required parameter: 'titleId'. Optional parameters: 'mfSeriesId' and 'mfMatchStatus'
 *
 */
public class SaveSeriesIdAndMatchStatusInfoDispatcher extends ContentMessageDispatcher {
	private static final String TITLE_ID = "titleId";
	private static final String MF_SERIES_ID = "mfSeriesId";
	private static final String MF_MATCH_STATUS = "mfMatchStatus";
	private static final String XPATH_FIELD_MATCH_STATUS = "/Fields/CustomFields/CustomField[@name=Match_Status]/@value";
	private static final String XPATH_FIELD_DISABLE_MATCH_STATUS_VALIDATION = "/Fields/CustomFields/CustomField[@name=DisableMatchStatusValidation]/@value";
	private static final String PROPERTY_SERIES_ID = "SERIES_ID";
	private static final String PROPERTY_MATCH_STATUS = "MATCH_STATUS";
	private static final String OK_CONSTANT = "OK";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveSeriesIdAndMatchStatusInfoDispatcher.class));
	
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		return doPerformOperation(this, message, response);
	}
	
	private static final WorkflowMessage doPerformOperation(SaveSeriesIdAndMatchStatusInfoDispatcher localThis, WorkflowMessage message,
			WorkflowMessage aReposnse) throws Exception {
		Util.validateRequired(message, new String[]{TITLE_ID});
		long titleId = Util.getLongValue(message, TITLE_ID);
		String mfSeriesId = Util.getStringValueTrimmed(message, MF_SERIES_ID);
		String mfMatchStatus = Util.getStringValueTrimmed(message, MF_MATCH_STATUS);
		logger.debug(String.format("Title id = %s, mf series id = %s, mf match status = %s", titleId, mfSeriesId, mfMatchStatus));
		
		Title title = localThis.getTitleForUpdate(titleId);	

		// get(0) requires at least one TITLE asset; an empty list throws
		// IndexOutOfBoundsException.
		Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
		String disableMatchStatusValidationFlag = localThis.nullSafeGetFieldValue(titleAsset, XPATH_FIELD_DISABLE_MATCH_STATUS_VALIDATION);
		logger.debug(String.format("disableMatchStatusValidationFlag = %s", disableMatchStatusValidationFlag));
		// Only the text "true", in any case, disables validation; a blank, missing or other value
		// leaves it enabled.
		boolean disableMatchStatusValidation = StringUtils.isNotBlank(disableMatchStatusValidationFlag) && Boolean.parseBoolean(disableMatchStatusValidationFlag);
		
		// A missing status leaves both the property and the field unchanged.
		if (!StringUtils.isEmpty(mfMatchStatus)) {
			EjbServicesProvider.getTitleManager().setProperty(titleId, PROPERTY_MATCH_STATUS, mfMatchStatus);
			titleAsset.updateFieldValue(XPATH_FIELD_MATCH_STATUS, mfMatchStatus);
		}
		
		// Status "ok" stores the series id; status "NoMatch" with the flag "TRUE" also stores it,
		// passing mfSeriesId as read, possibly null; a missing status with the flag unset stores
		// nothing.
		if (OK_CONSTANT.equalsIgnoreCase(mfMatchStatus) || disableMatchStatusValidation) {
			EjbServicesProvider.getTitleManager().setProperty(titleId, PROPERTY_SERIES_ID, mfSeriesId);
		}
		
		// The Match_Status field change on titleAsset is persisted by this save.
		EjbServicesProvider.getTitleManager().save(title, localThis.getActionSource(message));
		return WorkflowMessageFactory.createAckMessage(message);
	}
}

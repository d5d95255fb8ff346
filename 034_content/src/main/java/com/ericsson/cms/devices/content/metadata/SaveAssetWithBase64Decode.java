/*
 * Decodes a Base64 'value' and stores the result in one field of one asset on a title, then saves
 * the title with the request's action source and acks. The given field path is first rewritten by
 * FieldUtil.constructCustomFieldXpathList before the update.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.cms.device.utilities.FieldUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Base64;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/** Required parameters - 'titleId', 'assetId', 'fieldXpath'; optional - 'value' (Base64 encoded) */
public class SaveAssetWithBase64Decode extends ContentMessageDispatcher {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveAssetWithBase64Decode.class));

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMsg, WorkflowMessage responseMsg) throws Exception {
		validateRequired(requestMsg, new String[]{"titleId", "assetId", "fieldXpath"});
		long titleId = Util.getLongValue(requestMsg, "titleId");
		long assetId = Util.getLongValue(requestMsg, "assetId");
		String fieldXpath = Util.getStringValueTrimmed(requestMsg, "fieldXpath");
		String value = Util.getStringValueTrimmed(requestMsg, "value");

		Title title = getTitleForUpdate(titleId);
		Asset asset = title.getAsset(assetId);

		// The helper takes a list, so the single path is wrapped and the first result is taken
		// back.
		fieldXpath = FieldUtil.constructCustomFieldXpathList(Collections.singletonList(fieldXpath)).get(0);
		// A missing or blank value clears the field to "". Otherwise, "SGk=" decodes to "Hi", the
		// bytes are turned into text with the platform default charset, and malformed Base64
		// throws IllegalArgumentException before anything is saved.
		value = StringUtils.isBlank(value) ? "" : new String(Base64.getDecoder().decode(value));
		asset.updateFieldValue(fieldXpath, value);

		// The field change is made on the in-memory asset and is stored only by this save.
		EjbServicesProvider.getTitleManager().save(title, getActionSource(requestMsg));

		return WorkflowMessageFactory.createAckMessage(requestMsg);
	}
}

/*
 * Creates or updates an ad title by building a parameter map and handing it to
 * CreateOrUpdateTitleHelper, which is set up with the AD template and content class. The map holds
 * every process variable, the current date, and the optional "highest media file" JSON parsed
 * under "Media". No result variable is written on failure. Any exception while building or
 * ingesting, and a blank returned id, both surface as IllegalStateException. On success the id
 * goes to the process variable whose name is held in titleId.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.helper.CreateOrUpdateTitleHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class CreateOrUpdateTitleForAd implements ActionHandler {

	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdateTitleForAd.class));

	protected static final String METADATA_TEMPLATE_NAME = "AD-ADI.xml";

	protected static final String DEFAULT_PROVIDER_ID = "NBA";

	private static final String CONTENT_CLASS = "AD";
	private static final String PROVIDER_ID = "provider_id";
	private static final String HIGHEST_MEDIA_FILE = "highestMediaFile";
	private static final String CURRENT_DATE = "currentDate";

	private String titleId;

	@Override
	public void execute(ExecutionContext context) throws Exception {
		String ingestTitleId = null;
		try {
			Map<String, Object> contextVariables = context.getContextInstance().getVariables();

			// If provider_id is absent, null is passed to the helper unchanged.
			String providerId = (String) contextVariables.get(PROVIDER_ID);
			CreateOrUpdateTitleHelper helper = new CreateOrUpdateTitleHelper(METADATA_TEMPLATE_NAME, DEFAULT_PROVIDER_ID,CONTENT_CLASS);
			helper.setProviderIdAndContentClassForAd(providerId);

			String highestMediaFileJsonString = (String) contextVariables.get(HIGHEST_MEDIA_FILE);
			Map<String, Object> mediaFileMap = new HashMap<>();
			if (StringUtils.isNotBlank(highestMediaFileJsonString)) {
				LOGGER.debug(HIGHEST_MEDIA_FILE + highestMediaFileJsonString);
				ObjectMapper mapper = new ObjectMapper();
				mediaFileMap = mapper.readValue(highestMediaFileJsonString, Map.class);
				// For MDU the external URL of the media file is cleared
				boolean isMDU = (Boolean) contextVariables.get("isMDU");
				if (isMDU) {
					mediaFileMap.put("external_url", "");
				}
			}
			Map<String, Object> allParameters = new HashMap<>();
			allParameters.putAll(contextVariables);
			allParameters.put(CURRENT_DATE, helper.dataFormat(LocalDateTime.now()));
			// Put after the process variables, so "Media" replaces any variable of that name. It
			// is an empty map when no media JSON was given.
			allParameters.put("Media", mediaFileMap);

			ingestTitleId = helper.generateMetadataAndIngestTitle(allParameters);
		} catch (Exception e) {
			// The cause's message is copied into the new message, and the cause itself is kept.
			String errorMsg = String.format("Fail to create or update title. %s", e.getMessage());
			throw new IllegalStateException(errorMsg, e);
		}
		if (StringUtils.isBlank(ingestTitleId)) {
			String errorMsg = "Fail to create or update title.";
			throw new IllegalStateException(errorMsg);
		} else {
			context.getContextInstance().setVariable(titleId, ingestTitleId);
		}
	}


	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}
}

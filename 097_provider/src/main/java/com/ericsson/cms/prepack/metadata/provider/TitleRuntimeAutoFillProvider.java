/*
 * Reads the RunTime custom field from the title's first movie asset rather than from the asset
 * argument, logging at debug level. It uses the same path as RuntimeAutoFillProvider.
 */
package com.ericsson.cms.prepack.metadata.provider;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Get RunTime field from Title Binder
 */
public class TitleRuntimeAutoFillProvider implements IAutoFillVariableProvider {
	private static final Logger LOGGER = Logger
			.getLogger(TitleRuntimeAutoFillProvider.class);

	private static final String FIELD_RUN_TIME = "/Fields/CustomFields/CustomField[@name=RunTime]/@value";

	@Override
	public String getValue(Title title, Asset asset) {

		LOGGER.debug("Start auto-fill in " + this.getClass().getName());

		/*Retrieve all assets from title binder with type: Movie*/
		List<Asset> titleAssets = title.getAssets(AssetType.MOVIE.name());
		
		// Returning here skips the second debug message, so a title without movie assets logs only
		// the start line.
		if (titleAssets.isEmpty()){
			return "";
		}
		
		Field field = null;

		// Only index 0 is read; a missing field gives an empty string.
		String runTimeCustomFieldValue = ((field = titleAssets.get(0)
				.getFirstField(FIELD_RUN_TIME)) != null) ? field.getValue()
				: "";

		LOGGER.debug("Got custom field value: " + runTimeCustomFieldValue);

		return runTimeCustomFieldValue;
	}


}

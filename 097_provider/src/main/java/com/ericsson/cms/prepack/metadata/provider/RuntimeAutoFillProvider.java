/*
 * Reads the RunTime custom field from the given asset and logs at debug level before and after the
 * lookup; the title argument is unused.
 */
package com.ericsson.cms.prepack.metadata.provider;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

import org.apache.log4j.Logger;

public class RuntimeAutoFillProvider implements IAutoFillVariableProvider {
	private static final Logger LOGGER = Logger
			.getLogger(RuntimeAutoFillProvider.class);

	private static final String FIELD_RUN_TIME = "/Fields/CustomFields/CustomField[@name=RunTime]/@value";

	public String getValue(Title title, Asset asset) {

		LOGGER.debug("Start auto-fill in " + this.getClass().getName());

		Field field = null;

		// A missing field becomes an empty string, which the next debug line then logs as an empty
		// value.
		String runTimeCustomFieldValue = ((field = asset
				.getFirstField(FIELD_RUN_TIME)) != null) ? field.getValue()
				: "";

		// String concatenation builds this message even when debug logging is off.
		LOGGER.debug("Got custom field value: " + runTimeCustomFieldValue);

		return runTimeCustomFieldValue;
	}

}

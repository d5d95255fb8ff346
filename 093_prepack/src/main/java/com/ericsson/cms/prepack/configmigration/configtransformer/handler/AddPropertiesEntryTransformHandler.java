/*
 * Adds or overwrites keys in a properties file. The loader gives a PropertiesConfigurationLayout
 * for the given file, the transform walks every step of the configured spec and sets each of its
 * new entries on the layout's configuration, and a plain writer saves the result. The spec must be
 * set before transforming. Entries are applied in step order, so when two steps set the same key
 * the later value is kept.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.fileloader.PropertiesFileApacheCommonsLoader;
import com.ericsson.cms.prepack.configmigration.filewriter.PropertiesFileApacheCommonsWriter;
import com.ericsson.cms.prepack.configmigration.po.AddConfigEntrySpec;
import com.ericsson.cms.prepack.configmigration.po.AddConfigEntryStep;

import java.io.File;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfigurationLayout;

public class AddPropertiesEntryTransformHandler extends
		ObjectToObjectTranformHandlerBase<PropertiesConfigurationLayout, PropertiesFileApacheCommonsLoader, PropertiesConfigurationLayout, PropertiesFileApacheCommonsWriter> {
	/**
	 * Read directly by the transform, with no null check, so it must be set first.
	 */
	private AddConfigEntrySpec spec;

	protected PropertiesFileApacheCommonsLoader createFileLoader(final File fromFile) {
		return new PropertiesFileApacheCommonsLoader() {
			@Override
			protected File getFile() {
				return fromFile;
			}
		};
	}

	protected PropertiesFileApacheCommonsWriter createFileWriter() {
		return new PropertiesFileApacheCommonsWriter();
	}

	@Override
	protected PropertiesConfigurationLayout tranfromFromObjectToObject(PropertiesConfigurationLayout fromObject)
			throws ConfigMigrationException {
		for (AddConfigEntryStep step : getSpec().getSteps()) {
			for (Map.Entry<String, String> newEntry : step.getNewEntries().entrySet()) {
				// setProperty replaces any current value of the key rather than adding a second
				// one.
				fromObject.getConfiguration().setProperty(newEntry.getKey(), newEntry.getValue());
			}
		}

		return fromObject;
	}

	public AddConfigEntrySpec getSpec() {
		return spec;
	}

	public void setSpec(AddConfigEntrySpec spec) {
		this.spec = spec;
	}

}

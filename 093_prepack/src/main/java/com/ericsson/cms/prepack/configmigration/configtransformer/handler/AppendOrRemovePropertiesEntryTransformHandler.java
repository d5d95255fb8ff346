/*
 * Edits delimiter-separated values of existing keys in a properties file. The transform derives
 * group prefixes from keys ending in one of the spec's indicators. Without groups it runs every
 * step once ungrouped; otherwise it runs them once per group. For each step it reads the current
 * values of the key, prefixed with the group when there is one. APPEND joins the process value
 * before or after those values, and REMOVE drops each element equal to it; the result is written
 * back as one delimited string. Absent keys are left alone, and a null spec leaves the layout
 * unchanged.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.fileloader.PropertiesFileApacheCommonsLoader;
import com.ericsson.cms.prepack.configmigration.filewriter.PropertiesFileApacheCommonsWriter;
import com.ericsson.cms.prepack.configmigration.po.AppendOrRemoveConfigEntrySpec;
import com.ericsson.cms.prepack.configmigration.po.AppendOrRemoveConfigEntryStep;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.log4j.Logger;

public class AppendOrRemovePropertiesEntryTransformHandler extends
		ObjectToObjectTranformHandlerBase<PropertiesConfigurationLayout, PropertiesFileApacheCommonsLoader, PropertiesConfigurationLayout, PropertiesFileApacheCommonsWriter> {
	/**
	 * Optional: when null the transform returns the layout untouched; its indicator list is
	 * optional too.
	 */
	private AppendOrRemoveConfigEntrySpec spec;
	private static final Logger logger = Logger.getLogger(AppendOrRemovePropertiesEntryTransformHandler.class);
	private static final String APPEND_ACTION = "APPEND";
	private static final String REMOVE_ACTION = "REMOVE";
	/**
	 * Separator placed between values when they are joined back into one string; comma by default.
	 */
	private String delimiter = ",";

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

		if (spec == null)
			return fromObject;

		List<String> groups = fetchAllGroups(fromObject);
		// null means no indicator list and empty means no key matched; both cases run all steps
		// once with no group prefix.
		if (groups == null || groups.isEmpty()) {
			handleAppendValue(fromObject, "");
		} else {
			for (String group : groups) {
				handleAppendValue(fromObject, group);
			}
		}
		return fromObject;
	}

	private List<String> fetchAllGroups(PropertiesConfigurationLayout document) throws ConfigMigrationException {
		if (spec.getIndicatorList() == null) {
			return null;
		}
		Iterator<String> keys = document.getConfiguration().getKeys();
		List<String> groups = new ArrayList<String>();
		while (keys.hasNext()) {
			// Example: indicator ".enabled" and key "a.b.enabled" yield group "a.b"; a key equal
			// to the indicator yields "" and is skipped.
			String prefix = tryGetEntryPrefixByIndicators(keys.next());
			// As in the XML handler, duplicates are skipped, so a group whose keys match
			// several indicators is processed once.
			if (prefix != null && !prefix.isEmpty() && !groups.contains(prefix)) {
				groups.add(prefix);
			}
		}
		return groups;
	}

	private String tryGetEntryPrefixByIndicators(String key) {
		for (String indicator : spec.getIndicatorList()) {
			if (key.endsWith(indicator.trim())) {
				return key.substring(0, key.lastIndexOf(indicator.trim()));
			}
		}
		return null;
	}

	private void handleAppendValue(PropertiesConfigurationLayout doc, String group) {
		for (AppendOrRemoveConfigEntryStep step : spec.getSteps()) {
			// Groups are excluded by exact string; an exclusion of "" also skips the ungrouped
			// pass.
			if (step.getExludeGroups().contains(group))
				continue;

			// Example: group "a.b" and entry key "list" give "a.b.list".
			String propKey = (group == null || group.isEmpty()) ? step.getEntryKey() : group + "." + step.getEntryKey();
			// Make sure the propKey in the specification is not null
			if (propKey != null) {
				// A List comes back when the configuration holds several values for the key;
				// otherwise the value is read as a single String.
				Object propValueObj = doc.getConfiguration().getProperty(propKey);
				List<String> originalProps = new ArrayList<String>();
				if (propValueObj instanceof List) {
					originalProps = (List<String>) propValueObj;
				} else {
					String propVale = (String) doc.getConfiguration().getProperty(propKey);
					if (propVale != null) {
						originalProps.add(propVale);
					}
				}

				// Check to avoid the exception
				if (originalProps == null || originalProps.isEmpty())
					continue;

				// The action is matched case-insensitively by uppercasing; any other action leaves
				// the key unchanged.
				if (step.getAction().toUpperCase().equals(APPEND_ACTION)) {
					if (step.beforeHead()) {
						logger.debug("Appended \"" + step.getProcessValue() + "\" in front of \"" + originalProps + "\"");
						// Example: values [x, y], process value "z" and delimiter "," store
						// "z,x,y".
						doc.getConfiguration().setProperty(propKey,
								step.getProcessValue() + this.getDelimiter() + joinWithDelimiter(originalProps));
					}
					if (step.afterTail()) {
						logger.debug("Appended \"" + step.getProcessValue() + "\" at the end of \"" + originalProps + "\"");
						// Example: values [x, y] with process value "z" store "x,y,z".
						doc.getConfiguration().setProperty(propKey,
								joinWithDelimiter(originalProps) + this.getDelimiter() + step.getProcessValue());
					}
				} else if (step.getAction().toUpperCase().equals(REMOVE_ACTION)) {
					List<String> afterRemove = new ArrayList<String>();
					// Only exact matches are dropped, and every occurrence goes: [x, z, y, z]
					// minus "z" gives "x,y"; removing all leaves "".
					for (String e : originalProps) {
						if (e.equals(step.getProcessValue())) {
							logger.debug("Remove string: " + step.getProcessValue() + " from original string: " + originalProps);
							continue;
						} else {
							afterRemove.add(e);
						}
					}
					doc.getConfiguration().setProperty(propKey, joinWithDelimiter(afterRemove));
				}
			} else {
				logger.warn("No entry key configured for such step: " + step);
			}

		}
	}

	private String joinWithDelimiter(List<String> strList) {
		// An empty list yields "".
		String result = "";
		if (strList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String s : strList) {
				sb.append(s).append(this.getDelimiter());
			}
			// The whole trailing delimiter is removed at the end.
			sb.setLength(sb.length() - this.getDelimiter().length());
			// Example: [x, y] with "," builds "x,y," and trimming one delimiter length gives
			// "x,y".
			result = sb.toString();
		}
		return result;
	}

	public AppendOrRemoveConfigEntrySpec getSpec() {
		return spec;
	}

	public void setSpec(AppendOrRemoveConfigEntrySpec spec) {
		this.spec = spec;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

}

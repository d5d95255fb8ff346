/*
 * Edits delimiter-separated text of entry elements in an XML properties document. Group prefixes
 * are derived from entry keys ending in one of the spec's indicators. With no groups every step
 * runs once ungrouped, otherwise once per group. Before a step runs, its exclude list and optional
 * entry predicate are checked for the group. The step then finds the entry whose key is the step's
 * entry key, prefixed with the group when one is given. APPEND puts the process value before or
 * after the entry's text with the delimiter; REMOVE splits the text and drops each element equal
 * to the process value. A null spec leaves the document unchanged.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.po.AppendOrRemoveConfigEntrySpec;
import com.ericsson.cms.prepack.configmigration.po.AppendOrRemoveConfigEntryStep;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppendOrRemoveXMLPropertiesEntryTransformHandler extends
		ObjectToObjectTranformHandlerBase<Document, XMLDomLoader, Document, XmlDomWriter> {
	private static final Logger logger = Logger.getLogger(AppendOrRemoveXMLPropertiesEntryTransformHandler.class);
	private AppendOrRemoveConfigEntrySpec spec;
	/**
	 * Passed to String.split when removing, where it is read as a regular expression; appending
	 * and joining use it as plain text.
	 */
	private String delimiter = ",";
	private static final String APPEND_ACTION = "APPEND";
	private static final String REMOVE_ACTION = "REMOVE";

	@Override
	protected XMLDomLoader createFileLoader(final File fromFile) {
		return new XMLDomLoader() {
			@Override
			protected File getFile() {
				return fromFile;
			}
		};
	}

	@Override
	protected XmlDomWriter createFileWriter() {
		return new XmlDomWriter();
	}

	@Override
	protected Document tranfromFromObjectToObject(Document doc) throws ConfigMigrationException {

		if (spec == null)
			return doc;

		List<String> groups = fetchAllGroups(doc);
		// null means no indicator list and empty means no key matched; either way the steps run
		// once with group "".
		if (groups == null || groups.isEmpty()) {
			handleAppendOrRemoveValue(doc, "");
		} else {
			for (String group : groups) {
				handleAppendOrRemoveValue(doc, group);
			}
		}

		return doc;
	}

	private void handleAppendOrRemoveValue(Document doc, String group) {
		for (AppendOrRemoveConfigEntryStep step : spec.getSteps()) {
			// Exclusions match the group string exactly, so "" excludes the ungrouped pass.
			if (step.getExludeGroups().contains(group))
				continue;
			Node targetNode = null;

			// 1. Skip the step when its entry predicate does not hold for this group
			IEntryPredicate predicate = step.getEntryPredicate();
			// A step without a predicate applies to every group; the predicate sees the group and
			// the whole document.
			if (predicate != null) {
				if (!predicate.evaluate(group, doc)) {
					continue;
				}
			}

			// 2. Locate the target entry, prefixed with the group if there is one
			targetNode = DOMUtils.getUniqueNodeforXpath(doc, "/properties/entry[@key='"
					+ ((group == null || group.isEmpty()) ? "" : group + ".") + step.getEntryKey() + "']");
			// A null result means no entry with that key, and the step does nothing for this
			// group.
			if (targetNode != null) {
				if (step.getAction().toUpperCase().equals(APPEND_ACTION)) {
					if (step.beforeHead()) {
						logger.debug("Appended \"" + step.getProcessValue() + "\" in front of \"" + targetNode.getTextContent()
								+ "\"");
						// Example: text "x,y" with process value "z" becomes "z,x,y".
						targetNode
								.setTextContent(step.getProcessValue() + this.getDelimiter() + targetNode.getTextContent());
					}
					if (step.afterTail()) {
						logger.debug("Appended \"" + step.getProcessValue() + "\" at the end of \"" + targetNode.getTextContent()
								+ "\"");
						// Example: text "x,y" with process value "z" becomes "x,y,z".
						targetNode
								.setTextContent(targetNode.getTextContent() + this.getDelimiter() + step.getProcessValue());
					}
				} else if (step.getAction().toUpperCase().equals(REMOVE_ACTION)) {
					String originalStr = targetNode.getTextContent();
					// Example: "x,z,y" split on "," gives [x, z, y]; dropping "z" and rejoining
					// stores "x,y".
					String[] elements = originalStr.split(this.getDelimiter());
					List<String> afterRemove = new ArrayList<String>();
					for (String e : elements) {
						if (e.equals(step.getProcessValue())) {
							logger.debug("Remove string: " + step.getProcessValue() + " from original string: " + originalStr);
						} else {
							afterRemove.add(e);
						}
					}
					// When every element matched, the entry's text becomes "".
					targetNode.setTextContent(joinWithDelimiter(afterRemove));
				}
			}
		}
	}

	public AppendOrRemoveConfigEntrySpec getSpec() {
		return spec;
	}

	public void setSpec(AppendOrRemoveConfigEntrySpec spec) {
		this.spec = spec;
	}

	private List<String> fetchAllGroups(Document document) throws ConfigMigrationException {
		if (spec.getIndicatorList() == null) {
			return null;
		}
		List<String> groups = new ArrayList<String>();
		NodeList nodeList = DOMUtils.getNodeListforXpath(document, "/properties/entry");
		if (nodeList != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element entryElement = (Element) nodeList.item(i);
				String possiblePrefix = tryGetEntryPrefixByIndicators(entryElement.getAttribute("key"));
				// Unlike empty-string checks elsewhere, an empty prefix (key equal to the
				// indicator) is kept here and later acts like the ungrouped pass.
				if (possiblePrefix != null && !groups.contains(possiblePrefix)) {
					groups.add(possiblePrefix);
				}
			}
		}

		return groups;
	}

	private String tryGetEntryPrefixByIndicators(String entry) {
		for (String indicator : spec.getIndicatorList()) {
			if (entry.endsWith(indicator.trim())) {
				// endsWith guarantees that lastIndexOf finds the indicator at the end of the key,
				// so only that suffix is cut off.
				return entry.substring(0, entry.lastIndexOf(indicator.trim()));
			}
		}
		return null;
	}

	private String joinWithDelimiter(List<String> strList) {
		String result = "";
		if (strList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String s : strList) {
				sb.append(s).append(this.getDelimiter());
			}
			// Cuts the one trailing delimiter: [x, y] builds "x,y," and yields "x,y".
			result = sb.substring(0, sb.length() - this.getDelimiter().length());
		}
		return result;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

}

/*
 * Deletes listed keys from an XML properties file loaded as a DOM. For each step of the configured
 * spec, and each key the step lists, it looks up /properties/entry elements with that key
 * attribute and removes the first match from the root element. The same document is then written
 * by the base class. The spec must be set before transform is called.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.po.RemoveConfigEntrySpec;
import com.ericsson.cms.prepack.configmigration.po.RemoveConfigEntryStep;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class RemoveXMLPropertiesEntryTransformHandler
		extends
		ObjectToObjectTranformHandlerBase<Document, XMLDomLoader, Document, XmlDomWriter> {

	private RemoveConfigEntrySpec spec;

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
	protected Document tranfromFromObjectToObject(final Document doc) throws ConfigMigrationException {

		for(RemoveConfigEntryStep step : getSpec().getSteps()) {
			removeEntries(doc, step);
		}

		return doc;
	}

	private void removeEntries(final Document doc, final RemoveConfigEntryStep step) throws ConfigMigrationException {
		String xpath = null;
		NodeList nodes = null;

		for (String entryToRemove : step.getEntriesToRemove()) {
			// The key is placed inside single quotes in the XPath, so a key containing a single
			// quote does not form a valid expression.
			xpath = "/properties/entry[@key='" + entryToRemove + "']";
			nodes = DOMUtils.getNodeListforXpath(doc, xpath);

			// Only the first match is removed: if the file has two entries keyed x and x is listed
			// once, one of them stays. removeChild is called on the root because the XPath only
			// selects entries that are direct children of the root properties element.
			if (nodes != null && nodes.getLength() > 0) {
				doc.getDocumentElement().removeChild(nodes.item(0));
			}
		}
	}

	public RemoveConfigEntrySpec getSpec() {
		return spec;
	}

	public void setSpec(final RemoveConfigEntrySpec spec) {
		this.spec = spec;
	}
}

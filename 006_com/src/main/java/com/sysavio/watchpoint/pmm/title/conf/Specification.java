package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A metadata format (specification plug-in): its name, the alias it is asked for by, and the
 * handler that reads and writes its documents.
 */
public class Specification
{
	private final String name;
	private final String alias;
	private final ISpecHandler specHandler;

	public Specification(String name, String alias, ISpecHandler specHandler)
	{
		this.name = name;
		this.alias = alias;
		this.specHandler = specHandler;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public ISpecHandler getSpecHandler()
	{
		return specHandler;
	}

	/** Whether the document's root element is the one this format's documents have. */
	public boolean isSpecificationDocument(Document document)
	{
		if (document == null || specHandler == null) {
			return false;
		}
		Element root = document.getDocumentElement();
		if (root == null) {
			return false;
		}
		String rootName = root.getLocalName() != null ? root.getLocalName() : root.getNodeName();
		return rootName.equals(specHandler.getRootElementName());
	}

	@Override
	public String toString()
	{
		return name + " (" + alias + ")";
	}
}

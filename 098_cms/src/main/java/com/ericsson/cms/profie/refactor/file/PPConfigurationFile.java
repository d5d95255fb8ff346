package com.ericsson.cms.profie.refactor.file;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A loaded preference (profile) XML file of a category: where it was read from, when it was
 * changed, and its document, read by xpath.
 */
public abstract class PPConfigurationFile
{
	private static final Logger LOGGER = Logger.getLogger(PPConfigurationFile.class);

	private final ConfigureFileCategory category;
	private String filePath;
	private String configFileName;
	private Document doc;
	private Long lastModifiedTime = 0L;

	protected PPConfigurationFile(ConfigureFileCategory category)
	{
		this.category = category;
	}

	/** The xpath every lookup of this kind of file starts from. */
	protected abstract String getRootXpath();

	/** Whether the loaded document is a file of this kind. */
	public abstract boolean isValidConfFile();

	/** The text of each node at the xpath, in document order; none for a bad xpath. */
	protected List<String> values(String xpath)
	{
		List<String> values = new ArrayList<String>();
		if (doc == null) {
			return values;
		}
		try {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				values.add(nodes.item(i).getTextContent().trim());
			}
		} catch (XPathExpressionException e) {
			LOGGER.warn("Bad xpath " + xpath + " for " + filePath, e);
		}
		return values;
	}

	public ConfigureFileCategory getCategory()
	{
		return category;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getConfigFileName()
	{
		return configFileName;
	}

	public void setConfigFileName(String configFileName)
	{
		this.configFileName = configFileName;
	}

	public Document getDoc()
	{
		return doc;
	}

	public void setDoc(Document doc)
	{
		this.doc = doc;
	}

	public Long getLastModifiedTime()
	{
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Long lastModifiedTime)
	{
		this.lastModifiedTime = lastModifiedTime;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof PPConfigurationFile && filePath != null && filePath.equals(((PPConfigurationFile) o).filePath);
	}

	@Override
	public int hashCode()
	{
		return filePath == null ? 0 : filePath.hashCode();
	}
}

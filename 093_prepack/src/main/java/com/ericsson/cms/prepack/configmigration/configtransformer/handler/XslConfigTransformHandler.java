package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * The implementation of xsl transformations. This handler will apply the xsl file placed in the class path.
 *
 * USE CAUTIOUSLY.
 *
 *
 */
public class XslConfigTransformHandler extends ConfigTransformerHandlerBase {

	private String xslFilePath;

	/**
	 * Every failure, including loading the stylesheet, creating the directory and transforming, is
	 * wrapped in ConfigMigrationException. The target file may be partly written when the
	 * transform fails.
	 */
	@Override
	public File transform(final File fromFile, final String toFilePath) throws ConfigMigrationException {

		try {
			Transformer transformer = createTransformer();
			mkdirForFile(toFilePath);
			File toFile = new File(toFilePath);
			// Parameters must be set on the transformer before transform is called, so they are
			// visible to the stylesheet.
			fillInExtraParameters(fromFile, transformer);
			transformer.transform(new DOMSource(getFromFileDocument(fromFile)), new StreamResult(toFile));
			return toFile;

		} catch (Exception e) {
			throw new ConfigMigrationException(e);
		}

	}

	/**
	 * The hook to get extra parameters from the config file
	 * @param fromFile
	 * @param transformer
	 */
	protected void fillInExtraParameters(final File fromFile, final Transformer transformer) {
		// The returned map is iterated directly, so it must not be null.
		Map<String, String> extraParameters = replacePlaceHolderForExtraParameters(fromFile);
		for (Map.Entry<String, String> parameter : extraParameters.entrySet()) {
			transformer.setParameter(parameter.getKey(), parameter.getValue());
		}
	}

	public Transformer createTransformer() throws ConfigMigrationException {

		try (InputStream xslStream = getXslFileStream(xslFilePath)) {
			// The stylesheet is read as a class path resource. A missing resource yields a null
			// stream, and the resulting error is reported with the configured path.
			return DOMUtils.createTransformer(new StreamSource(xslStream));
		} catch (Exception e) {
			throw new ConfigMigrationException("Error create XML Transformer using xsl: " + xslFilePath, e);
		}
	}

	private Document getFromFileDocument(final File fromFile) throws ConfigMigrationException {

		return DOMUtils.createDomforFile(fromFile);
	}

	private InputStream getXslFileStream(final String fileName) {
		return this.getClass().getClassLoader().getResourceAsStream(fileName);
	}

	/**
	 * The xsl file path in the class path.
	 * @return
	 */
	public String getXslFilePath() {
		return xslFilePath;
	}

	/**
	 * The xsl file path in the class path
	 * @param xslFilePath
	 */
	public void setXslFilePath(final String xslFilePath) {
		this.xslFilePath = xslFilePath;
	}

}

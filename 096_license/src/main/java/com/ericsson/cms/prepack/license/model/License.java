/*
 * JAXB-mapped model of the licFile XML root, holding the certificate chain, PKI signature and
 * body, with helpers that walk body, swlt and fingerprint to read the node print, feature keys and
 * capacity keys. getLicenseType classifies a license by the fixed prints. getBodyContent re-parses
 * the file at filePath and serializes the /licFile/body element, giving the text the validator
 * checks the signature against. bodyContent and filePath are not mapped from XML, so setFilePath
 * must be called first; otherwise getBodyContent fails with LicenseInvalidException.
 */
package com.ericsson.cms.prepack.license.model;

import com.ericsson.cms.prepack.license.LicenseType;
import com.ericsson.cms.prepack.license.exception.LicenseInvalidException;

import java.io.File;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

@XmlRootElement(name = "licFile")
@XmlAccessorType(XmlAccessType.FIELD)
public class License {

	/**
	 * Node fingerprint values for different circumstances.
	 */
	public static final String DEV_PRINT = "00000000000000000000000000000000";
	public static final String LAB_PRINT = "11111111111111111111111111111111";
	public static final String CMS3_PRINT = "22222222222222222222222222222222";

	/**
	 * Pattern for a feature key's stop date, e.g. "2030-12-31".
	 */
	public static final String EXPIRE_DATE_FORMAT = "yyyy-MM-dd";
	public static final String PRODUCT_TYPE_CMS3X = "CMS3.X";
	public static final String PRODUCT_TYPE_CMS40 = "CMS4.0";

	private Certificatechain certificatechain;

	/**
	 * The XML element name differs from the field name, so it is mapped explicitly.
	 */
	@XmlElement(name = "PKIsignature")
	private PKIsignature pkiSignature;

	private Body body;
	
	@XmlTransient
	private String bodyContent;
	
	@XmlTransient
	private String filePath;

	public License() {
	}

	public License(Certificatechain certificatechain, PKIsignature pkiSignature, Body body) {
		super();
		this.certificatechain = certificatechain;
		this.pkiSignature = pkiSignature;
		this.body = body;
	}

	public Certificatechain getCertificatechain() {
		return certificatechain;
	}

	public void setCertificatechain(Certificatechain certificatechain) {
		this.certificatechain = certificatechain;
	}

	public PKIsignature getPkiSignature() {
		return pkiSignature;
	}

	public void setPkiSignature(PKIsignature pkiSignature) {
		this.pkiSignature = pkiSignature;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		// Clears bodyContent so getBodyContent reads from the new path rather than returning an
		// earlier value.
		this.bodyContent = null;
		this.filePath = filePath;
	}

	public boolean isApply4CMS3_X() {
		// Exact match on product type; a null product type gives false, but a null body or swlt
		// throws NullPointerException.
		return PRODUCT_TYPE_CMS3X.equals(getBody().getSwlt().getProductType());
	}

	public LicenseType getLicenseType() {
		String print = getFingerprint();
		// CMS3_PRINT counts as DEV; "111…1" gives LAB; any other print, null included, gives
		// PRODUCTION.
		if (DEV_PRINT.equals(print) || CMS3_PRINT.equals(print)) {
			return LicenseType.DEV;
		} else if (LAB_PRINT.equals(print)) {
			return LicenseType.LAB;
		}
		return LicenseType.PRODUCTION;
	}

	public List<FeatureKey> getFeatureKeys() {
		return getBody().getSwlt().getFingerprint().getFeatureKeys();
	}

	public Set<String> getFeatureIds() {
		// Duplicate ids collapse into one entry, and order is not kept.
		Set<String> ids = new HashSet<String>();
		for (FeatureKey key : getFeatureKeys()) {
			ids.add(key.getId());
		}
		return ids;
	}

	public String getFingerprint() {
		return getBody().getSwlt().getFingerprint().getPrint();
	}

	public CapacityKey getCapacityKeyById(String id) {
		for (CapacityKey c : getBody().getSwlt().getFingerprint().getCapacityKeys()) {
			// Returns the first key that starts with id or equals id minus its last character. An
			// empty id matches the first key by prefix, so substring is never reached with it; a
			// null id throws NullPointerException.
			if (c.getId().startsWith(id) || c.getId().equals(id.substring(0,id.length()-1))) {
				return c;
			}
		}
		return null;
	}

	public Date getExpireDate() throws LicenseInvalidException {
		List<FeatureKey> features = getFeatureKeys();
		if (features == null || features.isEmpty()) {
			return null;
		}
		
		// Only the first feature key's stop date counts; no keys or no stop date gives null.
		String stop = features.get(0).getStop();
		if (stop == null) {
			return null;
		}

		try {
			// Parses to midnight local time; the default lenient parsing rolls "2030-13-01" over
			// to January 2031 rather than failing.
			return (new SimpleDateFormat(EXPIRE_DATE_FORMAT)).parse(stop);
		} catch (ParseException e) {
			throw new LicenseInvalidException("Expire date format is invalid," + e.getMessage(), e);
		}
		
	}
	
	public String getBodyContent() throws LicenseInvalidException {
		if (bodyContent == null) {
			try {
				File xmlFile = new File(filePath);
				// external entities and DTDs are not resolved
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docFactory.setXIncludeAware(false);
				docFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				// Parsed from the file at each call, not from the unmarshalled body object.
				Document doc = docBuilder.parse(xmlFile);

				XPath xPath = XPathFactory.newInstance().newXPath();
				Node bodyNode = (Node) xPath.evaluate("/licFile/body",
		                doc, XPathConstants.NODE);  

		        DOMSource domSource = new DOMSource(bodyNode);
		        StringWriter writer = new StringWriter();
		        StreamResult result = new StreamResult(writer);
		        Transformer transformer = TransformerFactory.newInstance().newTransformer();
		        // Output starts directly at the body element, matching what the validator strips
		        // and verifies.
		        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		        transformer.transform(domSource, result);
		        return writer.toString();
	        } catch (Exception e) {
	        	// Any parse, XPath or transform error, or a null filePath, ends up here as
	        	// LicenseInvalidException.
	        	throw new LicenseInvalidException("Failed to get license body. " + e.getMessage(), e);
			}
		}
		return bodyContent;
	}
}

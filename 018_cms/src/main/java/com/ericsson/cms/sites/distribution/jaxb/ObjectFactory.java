package com.ericsson.cms.sites.distribution.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.ericsson.cms.sites.distribution.jaxb package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ericsson.cms.sites.distribution.jaxb
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link DistributionTemplates.DistributionTemplate }
	 * 
	 */
	public DistributionTemplates.DistributionTemplate createDistributionTemplatesDistributionTemplate() {
		// JAXB finds this factory through @XmlRegistry when the context is built for the package,
		// and uses it to create the nested element type.
		return new DistributionTemplates.DistributionTemplate();
	}

	/**
	 * Create an instance of {@link DistributionTemplates }
	 * 
	 */
	public DistributionTemplates createDistributionTemplates() {
		// Returns a fresh root object whose template list stays null until getDistributionTemplate
		// is first called.
		return new DistributionTemplates();
	}

}

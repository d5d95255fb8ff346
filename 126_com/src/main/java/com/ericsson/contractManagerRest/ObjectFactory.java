/*
 * Tells JAXB how to create the three root types and how to wrap the six resource types, which have
 * no root element of their own, as named elements in one namespace. Each resource method builds a
 * JAXBElement whose QName local part equals its XmlElementDecl name. Contract, Contact and
 * Document here resolve to the types of this package, not the persistence entities of the same
 * names.
 */
package com.ericsson.contractManagerRest;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The element factory of the contract manager's XML types: each resource the REST API answers
 * with (a contract, deal, licence, copyright holder, contact or document) is written as the
 * element of its type's name.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Every annotation and QName below uses this constant, but the bound classes spell the same
	 * namespace as separate literals, so changing it here alone leaves them out of step.
	 */
	private static final String NAMESPACE = "http://contracts.example/contractmanager";

	public ObjectFactory() {
	}

	/**
	 * Plain constructors for the types that carry XmlRootElement; JAXB reaches them through this
	 * registry.
	 */
	public ResourceList createResourceList() {
		return new ResourceList();
	}

	public Errors createErrors() {
		return new Errors();
	}

	public EnumerationValues createEnumerationValues() {
		return new EnumerationValues();
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "contract")
	public JAXBElement<Contract> createContract(Contract value) {
		// The null scope argument makes this a global element; the other create methods below
		// follow the same pattern with their own element name and class.
		return new JAXBElement<Contract>(new QName(NAMESPACE, "contract"), Contract.class, null, value);
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "deal")
	public JAXBElement<Deal> createDeal(Deal value) {
		return new JAXBElement<Deal>(new QName(NAMESPACE, "deal"), Deal.class, null, value);
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "license")
	public JAXBElement<License> createLicense(License value) {
		return new JAXBElement<License>(new QName(NAMESPACE, "license"), License.class, null, value);
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "copyrightHolder")
	public JAXBElement<CopyrightHolder> createCopyrightHolder(CopyrightHolder value) {
		return new JAXBElement<CopyrightHolder>(new QName(NAMESPACE, "copyrightHolder"), CopyrightHolder.class, null, value);
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "contact")
	public JAXBElement<Contact> createContact(Contact value) {
		return new JAXBElement<Contact>(new QName(NAMESPACE, "contact"), Contact.class, null, value);
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "document")
	public JAXBElement<Document> createDocument(Document value) {
		return new JAXBElement<Document>(new QName(NAMESPACE, "document"), Document.class, null, value);
	}
}

package com.ericsson.contractManagerRest;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.IDealContactsManager;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

@RolesAllowed({ "admin" })
@DeclareRoles({ "admin" })
public class ContractManagerResourceBean implements ContractManagerResource {

	private enum Type {
		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA
	};

	// Matches by the numeric value of the id, so distinct Long instances with equal values count
	// as the same contact. A null id or a contact with a null id throws NullPointerException.
	private boolean contactExists(List<com.ericsson.ejb.Contact> contactList, Long id) {
		for (com.ericsson.ejb.Contact contact : contactList) {
			if (contact.getIdContact().longValue() == id.longValue()) {
				return true;
			}
		}
		return false;
	}

	// All three managers are looked up on every call, whatever the type. Returns null when no
	// contact has the id or when the type is not one of the three contact-bearing types.
	private Object getContact(Long id, Type type) throws NamingException {
		final InitialContext ctx = new InitialContext();
		final ICopyHolderContactsManager cmCopyHolderContactManager = (ICopyHolderContactsManager) ctx
				.lookup("cms/CopyHolderContactsManager/local");
		final IContractContactsManager cmContractContactManager = (IContractContactsManager) ctx
				.lookup("cms/ContractContactsManager/local");
		final IDealContactsManager cmDealContactManager = (IDealContactsManager) ctx
				.lookup("cms/DealContactsManager/local");

		if (type.equals(Type.COPYRIGHT_HOLDER)) {
			CopyHolderContacts fullcontact = cmCopyHolderContactManager.findById(id);

			if (fullcontact != null) {
				return fullcontact;
			}
		} else if (type.equals(Type.CONTRACT)) {
			ContractContacts fullcontact = cmContractContactManager.findById(id);

			if (fullcontact != null) {
				return fullcontact;
			}
		} else if (type.equals(Type.DEAL)) {
			DealContacts fullcontact = cmDealContactManager.findById(id);

			if (fullcontact != null) {
				return fullcontact;
			}
		}
		return null;
	}

	/*
	 * Bulk API
	 */
	@Override
	@Transactional
	public Response bulk(Request request, SecurityContext sec, ResourceList resources) {
		try {
			// The Transactional annotation is read reflectively from this method's own
			// declaration, so renaming the method or changing its parameter types makes
			// getDeclaredMethod throw and every bulk call fail through the rethrow below.
			return (Response) bulk_aroundBody11$advice(this, request, sec, resources, TransactionEnforcer.aspectOf(),
					ContractManagerResourceBean.class
							.getDeclaredMethod("bulk", Request.class, SecurityContext.class, ResourceList.class)
							.getAnnotation(Transactional.class), null);
		} catch (Throwable undeclared$) {
			// Any Throwable from the advised body, checked or not, is passed back out through
			// rethrow$ so the Response signature needs no throws clause.
			throw rethrow$(undeclared$);
		}
	}

	// The raw list is copied into a typed list without checks, so its elements must match the
	// entity class for the given type or the loop throws ClassCastException. Types other than the
	// four handled here add nothing.
	private void buildResponse(ResourceList response, List obj, Type type) throws DatatypeConfigurationException {
		if (Type.COPYRIGHT_HOLDER.equals(type)) {
			final List<com.ericsson.ejb.CopyrightHolder> copyrightList = new ArrayList<>();
			copyrightList.addAll(obj);

			for (com.ericsson.ejb.CopyrightHolder cp : copyrightList) {
				CopyrightHolder copyright = convertCopyright(response, cp);
				response.getResource().add(copyright);
			}
		} else if (Type.CONTRACT.equals(type)) {
			final List<com.ericsson.ejb.Contract> contractList = new ArrayList<>();
			contractList.addAll(obj);
			for (com.ericsson.ejb.Contract cp : contractList) {
				Contract contract = convertContract(response, cp);
				response.getResource().add(contract);
			}
		} else if (Type.DEAL.equals(type)) {
			final List<com.ericsson.ejb.Deal> dealList = new ArrayList<>();
			dealList.addAll(obj);
			for (com.ericsson.ejb.Deal cp : dealList) {
				Deal deal = convertDeal(response, cp);
				response.getResource().add(deal);
			}
		} else if (Type.LICENSE.equals(type)) {
			final List<com.ericsson.ejb.License> licenseList = new ArrayList<>();
			licenseList.addAll(obj);
			for (com.ericsson.ejb.License cp : licenseList) {

				License license = convertLicense(response, cp);
				response.getResource().add(license);
			}
		}
	}

	// Builds the REST form of a license; creation, effective and expiry dates, the deal and the
	// license type must all be present or the conversion throws.
	private License convertLicense(ResourceList response, com.ericsson.ejb.License fullLicense)
			throws DatatypeConfigurationException {
		License license = new License();
		license.setActive(fullLicense.getActive());
		license.setContentProvider(fullLicense.getContentProvider());
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(fullLicense.getCreationDate());
		XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		license.setCreationDate(xmlCalendar);
		calendar.setTime(fullLicense.getEffectiveDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		license.setEffectiveDate(xmlCalendar);
		calendar.setTime(fullLicense.getExpiryDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		license.setExpiryDate(xmlCalendar);
		license.setDealId("deal/" + fullLicense.getDeal().getIdDeal());
		license.setExternalId(fullLicense.getExternalId());
		license.setId("license/" + fullLicense.getIdLicense());
		license.setName(fullLicense.getName());
		license.setType(fullLicense.getLicenseType().getType());
		license.setNotes(fullLicense.getNotes());

		// Documents are added to the response as separate resources only when a response list is
		// given; the license always records the reference as "document/<id>", for example
		// "document/42".
		for (LicenseDocuments document : fullLicense.getLicenseDocuments()) {
			if(response != null) {
				response.getResource().add(convertDocument(document, Type.LICENSE));
			}
			license.getDocumentId().add("document/" + document.getIdDocument().toString());
		}
		List customFieldValuesList  = new ArrayList<>();
		customFieldValuesList.addAll(fullLicense.getLicenseCustomLicFieldValues());
		license.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));

		for (LicenseDetails details : fullLicense.getLicenseDetails()) {
			LicenseDetail detail = new LicenseDetail();
			if (details.getDevice() != null) {
				detail.setDevice(details.getDevice().getDeviceName());
			} else {
				detail.setDevice(null);
			}
			if (details.getPlatform() != null) {
				detail.setPlatform(details.getPlatform().getDescription());
			} else {
				detail.setPlatform(null);
			}
			if (details.getDeliveryLocation() != null) {
				detail.setSite(details.getDeliveryLocation());
			} else {
				detail.setSite(null);
			}

			AssetEnhancement asset = new AssetEnhancement();
			asset.setAdRemovalAllowed(details.getAeAdRemoval());
			asset.setContentEditAllowed(details.getAeContentEdit());
			asset.setContentSecurityRequired(details.getAeContentSecurity());
			asset.setFingerprintingRequired(details.getAeFingerprinting());
			asset.setQualityCheckRequired(details.getAeQualityCheck());
			asset.setTranscodingRequired(details.getAeTranscoding());
			asset.setWatermarkingRequired(details.getAeWatermarking());
			detail.setAssetEnhancement(asset);

			/* storage dates count as inherited when they match the license's own dates */
			StorageMetadata storage = new StorageMetadata();
			// Inheritance is decided by exact Date equality with the license dates, so a storage
			// date that differs by even a millisecond is reported as not inherited.
			if (fullLicense.getEffectiveDate().equals(details.getSmEffectiveDate())) {
				storage.setStartDateInheritedFromLicense(true);
			} else {
				storage.setStartDateInheritedFromLicense(false);
			}
			if (fullLicense.getExpiryDate().equals(details.getSmExpiryDate())) {
				storage.setEndDateInheritedFromLicense(true);
			} else {
				storage.setEndDateInheritedFromLicense(false);
			}
			// One GregorianCalendar is reused for every date in the license; each conversion must
			// be taken right after its setTime, because the next setTime overwrites the instant
			// the calendar holds.
			calendar.setTime(details.getSmEffectiveDate());
			xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
			storage.setStartDate(xmlCalendar);
			calendar.setTime(details.getSmExpiryDate());
			xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
			storage.setEndDate(xmlCalendar);
			storage.setPostArtRequired(details.getSmPosterArtRequired());
			storage.setPreviewRequired(details.getSmPreviewRequired());
			detail.setStorageMetadata(storage);

			PricingManagement pricing = new PricingManagement();
			if (details.getPrActualLicenseFee() != null) {
				// Numeric values go through toString into Float, so a value such as 1234567.89
				// becomes the nearest float and may lose its last digits.
				pricing.setActualLicenseFee(new Float(details.getPrActualLicenseFee().toString()));
			} else {
				pricing.setActualLicenseFee(null);
			}
			if (details.getPrActualRetailPrice() != null) {
				pricing.setActualRetailPrice(new Float(details.getPrActualRetailPrice().toString()));
			} else {
				pricing.setActualRetailPrice(null);
			}
			// Revenue share, installment plan and overage are set only when their Required flag is
			// true; when false the field is left untouched rather than set to null. A null Boolean
			// flag here fails on unboxing.
			if (details.getPrRevenueShareRequired()) {
				pricing.setBaseRevenueShare(new Float(details.getPrRevenueShare().toString()));
			}
			if (details.getPrGuaranteedBuyRate() != null) {
				pricing.setBuyRate(new Float(details.getPrGuaranteedBuyRate().toString()));
			} else {
				pricing.setBuyRate(null);
			}
			if (details.getPrDeemedRetailPrice() != null) {
				pricing.setDeemedRetailPrice(new Float(details.getPrDeemedRetailPrice().toString()));
			} else {
				pricing.setDeemedRetailPrice(null);
			}
			if (details.getPrGuaranteedSubscribers() != null) {
				// Converting via toString keeps whole values exact; a value whose string has a
				// fraction or exponent makes the BigInteger constructor throw
				// NumberFormatException.
				pricing.setGuaranteedSubscribers(new BigInteger(details.getPrGuaranteedSubscribers().toString()));
			} else {
				pricing.setGuaranteedSubscribers(null);
			}
			if (details.getPrInstallmentPlanRequired()) {
				pricing.setInstallmentPlan(new Float(details.getPrInstallmentPlan().toString()));
			}
			if (details.getPrLostBuys() != null) {
				pricing.setLostBuys(new Float(details.getPrLostBuys().toString()));
			} else {
				pricing.setLostBuys(null);
			}
			if (details.getPrMinimumLicenseFee() != null) {
				pricing.setMinimumLicenseFee(new Float(details.getPrMinimumLicenseFee().toString()));
			} else {
				pricing.setMinimumLicenseFee(null);
			}
			if (details.getPrOverageRequired()) {
				pricing.setOverageAmounts(new Float(details.getPrOverage().toString()));
			}
			if (details.getCurrency() != null) {
				pricing.setPaymentCurrency(details.getCurrency().getName());
			} else {
				pricing.setPaymentCurrency(null);
			}
			// Unlike the other Required flags, this one is null-checked first, so a missing flag
			// gives a null upfront payment instead of an exception.
			if (details.getPrUpfrontPaymentRequired() != null && details.getPrUpfrontPaymentRequired()) {
				if (details.getPrUpfrontPayment() != null) {
					pricing.setUpfrontPayment(new Float(details.getPrUpfrontPayment().toString()));
				} else {
					pricing.setUpfrontPayment(null);
				}
			} else {
				pricing.setUpfrontPayment(null);
			}
			detail.setPricingManagement(pricing);

			for (com.ericsson.ejb.DistributionManagement distribution : details.getDistributionManagements()) {
				DistributionManagement dist = new DistributionManagement();
				// Delivery cost and the three distribution dates are read without null checks, so
				// any of them missing on a distribution row aborts the whole conversion.
				dist.setCost(new Float(distribution.getDeliveryCost().toString()));
				calendar.setTime(distribution.getDeliveryDate());
				xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
				dist.setDeliveryDate(xmlCalendar);
				if (distribution.getDeliveryMethod() != null) {
					dist.setDeliveryMethod(distribution.getDeliveryMethod().getDeliveryMethod());
				} else {
					dist.setDeliveryMethod(null);
				}
				calendar.setTime(distribution.getDueDate());
				xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
				dist.setDueDate(xmlCalendar);
				if (distribution.getMedia() != null) {
					dist.setMediaType(distribution.getMedia().getMediaType());
				} else {
					dist.setMediaType(null);
				}
				dist.setMetaFormat(distribution.getMetadataFormat());
				if (distribution.getOwnership() != null) {
					dist.setOwnership(distribution.getOwnership().getOwnership());
				} else {
					dist.setOwnership(null);
				}
				calendar.setTime(distribution.getReturnDate());
				xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
				dist.setReturnDate(xmlCalendar);
				detail.getDistributionManagement().add(dist);
			}
			license.getLicenseDetail().add(detail);
		}
		return license;
	}

	// Each value becomes a reference of the form "customField/<id>", for example "customField/7",
	// paired with its stored value; an empty list gives an empty result.
	private List<CustomFieldValue> convertCustomFieldValues(List<CustomLicFieldValue> obj) {
		List<CustomFieldValue> customFieldValueList = new ArrayList<>();
		for (CustomLicFieldValue value : obj) {
			CustomFieldValue customFieldValue = new CustomFieldValue();
			customFieldValue.setCustomFieldId("customField/" + value.getField().getIdField());
			customFieldValue.setValue(value.getValue());
			customFieldValueList.add(customFieldValue);
		}
		return customFieldValueList;
	}

	// Contacts and documents of the deal are emitted into the response, when one is given, before
	// their ids are listed on the deal, so the response carries every resource the deal refers to.
	private Deal convertDeal(ResourceList response, com.ericsson.ejb.Deal cp)
			throws DatatypeConfigurationException {
		Deal deal = new Deal();
		deal.setContractId("contract/" + cp.getContract().getIdContract());
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(cp.getCreationDate());
		XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		deal.setCreationDate(xmlCalendar);
		calendar.setTime(cp.getEffectiveDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		deal.setEffectiveDate(xmlCalendar);
		calendar.setTime(cp.getExpiryDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		deal.setExpiryDate(xmlCalendar);
		deal.setId("deal/" + cp.getIdDeal());
		// The expiry reminder is left unset when absent, rather than set to null as most optional
		// fields are.
		if (cp.getLicenseExpiryReminder() != null) {
			deal.setExpiryReminder(new BigInteger(cp.getLicenseExpiryReminder().toString()));
		}
		deal.setName(cp.getName());
		deal.setType(cp.getDealType().getType());
		deal.setExternalId(cp.getExternalId());
		
		for (com.ericsson.ejb.DealDocuments document : cp.getDealDocuments()) {
			if(response != null) {
				response.getResource().add(convertDocument(document, Type.DEAL));
			}
			deal.getDocumentId().add("document/" + document.getIdDocument().toString());
		}
		
		for (com.ericsson.ejb.DealContacts contact : cp.getDealContacts()) {
			if(response != null) {
				response.getResource().add(convertContact(contact, Type.DEAL));
			}
			deal.getContactId().add("contact/" + contact.getIdContact());
		}
		List<CustomLicFieldValue> customFieldValuesList  = new ArrayList<>();
		customFieldValuesList.addAll(cp.getDealCustomLicFieldValues());
		deal.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));
		return deal;
	}

	// Mirrors the deal conversion; the contract's expiry reminder is taken from the deal expiry
	// reminder field of the entity.
	private Contract convertContract(ResourceList response, com.ericsson.ejb.Contract cp)
			throws DatatypeConfigurationException {
		Contract contract = new Contract();
		contract.setCopyrightHolderId("copyrightHolder/" + cp.getCopyrightHolder().getIdCopyrightHolder());
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(cp.getCreationDate());
		XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		contract.setCreationDate(xmlCalendar);
		calendar.setTime(cp.getEffectiveDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		contract.setEffectiveDate(xmlCalendar);
		calendar.setTime(cp.getExpiryDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		contract.setExpiryDate(xmlCalendar);
		contract.setId("contract/" + cp.getIdContract());
		if (cp.getDealExpiryReminder() != null) {
			contract.setExpiryReminder(new BigInteger(cp.getDealExpiryReminder().toString()));
		}
		contract.setName(cp.getName());
		contract.setType(cp.getContractType().getType());
		contract.setExternalId(cp.getExternalId());
		
		for (com.ericsson.ejb.ContractDocuments document : cp.getContractDocuments()) {
			if(response != null) {
				response.getResource().add(convertDocument(document, Type.CONTRACT));
			}
			contract.getDocumentId().add("document/" + document.getIdDocument().toString());
		}
		
		for (com.ericsson.ejb.ContractContacts contact : cp.getContractContacts()) {
			if(response != null) {
				response.getResource().add(convertContact(contact, Type.CONTRACT));
			}
			contract.getContactId().add("contact/" + contact.getIdContact());
		}
		List<CustomLicFieldValue> customFieldValuesList  = new ArrayList<>();
		customFieldValuesList.addAll(cp.getContractCustomLicFieldValues());
		contract.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));
		return contract;
	}

	// Unlike the other conversions this one has no dates, so it cannot throw
	// DatatypeConfigurationException.
	private CopyrightHolder convertCopyright(ResourceList response, com.ericsson.ejb.CopyrightHolder cp) {
		CopyrightHolder copy = new CopyrightHolder();
		copy.setAddress(cp.getAddress());
		copy.setAffiliation(cp.getAffiliation());
		copy.setExternalId(cp.getExternalId());
		copy.setId("copyrightHolder/" + cp.getIdCopyrightHolder().toString());
		copy.setName(cp.getName());
		
		for (com.ericsson.ejb.CopyHolderDocuments document : cp.getCopyHolderDocuments()) {
			if(response != null) {
				response.getResource().add(convertDocument(document, Type.COPYRIGHT_HOLDER));
			}
			copy.getDocumentId().add("document/" + document.getIdDocument().toString());
		}
		
		for (com.ericsson.ejb.CopyHolderContacts contact : cp.getCopyHolderContacts()) {
			if(response != null) {
				response.getResource().add(convertContact(contact, Type.COPYRIGHT_HOLDER));
			}
			copy.getContactId().add("contact/" + contact.getIdContact());
		}
		List<CustomLicFieldValue> customFieldValuesList  = new ArrayList<>();
		customFieldValuesList.addAll(cp.getCopyHolderCustomLicFieldValues());
		copy.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));
		return copy;
	}

	// The target class names the owner kind of the document; any type other than the four listed
	// leaves it unset.
	private Document convertDocument(com.ericsson.ejb.Document fullDocument, Type type) {
		Document document = new Document();
		document.setFilePath(fullDocument.getFileName());
		document.setId("document/" + fullDocument.getIdDocument());
		if (Type.COPYRIGHT_HOLDER.equals(type)) {
			document.setTargetClass("copyrightHolder");
		} else if (Type.CONTRACT.equals(type)) {
			document.setTargetClass("contract");
		} else if (Type.DEAL.equals(type)) {
			document.setTargetClass("deal");
		} else if (Type.LICENSE.equals(type)) {
			document.setTargetClass("license");
		}
		return document;
	}

	// The object is cast according to the type, so passing a contact of a different kind than the
	// type names throws ClassCastException; other types return a contact with no fields set.
	private Contact convertContact(Object fullContact, Type type) {
		Contact contact = new Contact();
		if (Type.COPYRIGHT_HOLDER.equals(type)) {
			CopyHolderContacts cpContact = (CopyHolderContacts) fullContact;
			contact.setEmail(cpContact.getEmail());
			contact.setId("contact/" + cpContact.getIdContact());
			contact.setName(cpContact.getName());
			contact.setNotify(cpContact.getNotify());
			contact.setPhoneMobile(cpContact.getMobile());
			contact.setPhoneOffice(cpContact.getOffice());
			contact.setPhoneWork(cpContact.getWork());
			contact.setTargetClass("copyrightHolder");
		} else if (Type.CONTRACT.equals(type)) {
			ContractContacts contractContact = (ContractContacts) fullContact;
			contact.setEmail(contractContact.getEmail());
			contact.setId("contact/" + contractContact.getIdContact());
			contact.setName(contractContact.getName());
			contact.setNotify(contractContact.getNotify());
			contact.setPhoneMobile(contractContact.getMobile());
			contact.setPhoneOffice(contractContact.getOffice());
			contact.setPhoneWork(contractContact.getWork());
			contact.setTargetClass("contract");
		} else if (Type.DEAL.equals(type)) {
			DealContacts dealContact = (DealContacts) fullContact;
			contact.setEmail(dealContact.getEmail());
			contact.setId("contact/" + dealContact.getIdContact());
			contact.setName(dealContact.getName());
			contact.setNotify(dealContact.getNotify());
			contact.setPhoneMobile(dealContact.getMobile());
			contact.setPhoneOffice(dealContact.getOffice());
			contact.setPhoneWork(dealContact.getWork());
			contact.setTargetClass("deal");
		}
		return contact;
	}

}

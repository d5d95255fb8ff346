package com.ericsson.contractManagerRest;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.DealType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IContractTypeManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IDealTypeManager;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Every public operation of this resource is restricted to callers in the "admin" role.
 */
@RolesAllowed("admin")
@DeclareRoles("admin")
public class ContractManagerResourceBean implements ContractManagerResource
{
	private static final Logger log = Logger.getLogger(ContractManagerResourceBean.class.getName());

	private enum Type
	{
		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA
	};

	private static final Response bulk_aroundBody10(ContractManagerResourceBean bean, Request request, SecurityContext sec, ResourceList resources)
	{
		Response.ResponseBuilder builder = null;
		ResourceList response = new ResourceList();

		List<CopyrightHolder> copyrightHolderList = new ArrayList<CopyrightHolder>(0);
		List<Contact> contactList = new ArrayList<Contact>(0);
		List<Document> documentList = new ArrayList<Document>(0);
		List<CustomField> customFieldList = new ArrayList<CustomField>(0);
		List<Contract> contractList = new ArrayList<Contract>(0);
		List<Deal> dealList = new ArrayList<Deal>(0);
		List<License> licenseList = new ArrayList<License>(0);

		List copyrightEJBList = null;
		List<com.ericsson.ejb.Contract> contractEJBList = null;
		List<com.ericsson.ejb.Deal> dealEJBList = null;
		List<com.ericsson.ejb.License> licenseEJBList = null;

		Errors eResponse = new Errors();

		// Resources of any other type are skipped silently. Contacts, documents and custom fields
		// are saved only through the parent that references them.
		for (AbstractResource asset : resources.getResource())
		{
			try
			{
				if (asset instanceof Contact)
				{
					Contact contact = (Contact) asset;
					contactList.add(contact);
				}
				else if (asset instanceof Document)
				{
					Document document = (Document) asset;
					documentList.add(document);
				}
				else if (asset instanceof CustomField)
				{
					CustomField customField = (CustomField) asset;
					customFieldList.add(customField);
				}
				else if (asset instanceof CopyrightHolder)
				{
					CopyrightHolder copy = (CopyrightHolder) asset;
					copyrightHolderList.add(copy);
				}
				else if (asset instanceof Contract)
				{
					Contract contract = (Contract) asset;
					contractList.add(contract);
				}
				else if (asset instanceof Deal)
				{
					Deal deal = (Deal) asset;
					dealList.add(deal);
				}
				else if (asset instanceof License)
				{
					License license = (License) asset;
					licenseList.add(license);
				}
			}

			catch (Exception e)
			{
				log.error(e);
				eResponse.getError().add(e.toString());
			}
		}

		if (copyrightHolderList.size() > 0)
		{
			try
			{
				// Unlike the later stages, this catch also takes any other checked exception. An
				// unchecked exception thrown here still leaves the method and skips the response.
				copyrightEJBList = bean.saveCopyrightHolders(copyrightHolderList, contractList, contactList, documentList, customFieldList);
			}
			catch (NamingException e)
			{
				e.printStackTrace();
				eResponse.getError().add(e.toString());
				builder = Response.status(Response.Status.BAD_REQUEST);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				eResponse.getError().add(e.toString());
				builder = Response.status(Response.Status.BAD_REQUEST);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				eResponse.getError().add(e.toString());
				builder = Response.status(Response.Status.BAD_REQUEST);
			}
		}

		// Once an error is recorded, the remaining stages are skipped, but rows already persisted
		// by earlier stages stay in the enclosing transaction. Whether they are kept depends on
		// how that transaction ends.
		if (contractList.size() > 0)
		{
			if (eResponse.getError().size() == 0)
			{
				try
				{
					contractEJBList = bean.saveContract(contractList, dealList, contactList, documentList, customFieldList);
				}
				catch (ContractManagerValidationException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (NamingException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}
		}

		if (dealList.size() > 0)
		{
			if (eResponse.getError().size() == 0)
			{
				try
				{
					dealEJBList = bean.saveDeal(dealList, licenseList, contactList, documentList, customFieldList);
				}
				catch (ContractManagerValidationException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (NamingException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}
		}

		if (licenseList.size() > 0)
		{
			if (eResponse.getError().size() == 0)
			{
				try
				{
					licenseEJBList = bean.saveLicense(licenseList, documentList, customFieldList);
				}
				catch (NamingException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (ContractManagerValidationException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}
		}

		// builder is non-null here only because every catch that adds an error also sets
		// BAD_REQUEST. An error recorded only in the first loop leaves builder null, and entity()
		// then throws NullPointerException.
		if (eResponse.getError().size() > 0)
		{
			log.error("Bulk POST Failed " + eResponse.getError().size());
			for (String err : eResponse.getError())
				log.error(err.toString());
			builder.entity(eResponse);
		}
		else
		{
			// Each block appends its saved entities to the same ResourceList. One success response
			// carries all four types, in save order.
			if (copyrightEJBList != null && copyrightEJBList.size() > 0)
			{
				try
				{
					bean.buildResponse(response, copyrightEJBList, Type.COPYRIGHT_HOLDER);
					builder = Response.ok(response);
				}
				catch (DatatypeConfigurationException e)
				{
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}

			if (contractEJBList != null && contractEJBList.size() > 0)
			{
				try
				{
					bean.buildResponse(response, contractEJBList, Type.CONTRACT);
					builder = Response.ok(response);
				}
				catch (DatatypeConfigurationException e)
				{
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}

			if (dealEJBList != null && dealEJBList.size() > 0)
			{
				try
				{
					bean.buildResponse(response, dealEJBList, Type.DEAL);
					builder = Response.ok(response);
				}
				catch (DatatypeConfigurationException e)
				{
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}

			if (licenseEJBList != null && licenseEJBList.size() > 0)
			{
				try
				{
					bean.buildResponse(response, licenseEJBList, Type.LICENSE);
					builder = Response.ok(response);
				}
				catch (DatatypeConfigurationException e)
				{
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}

			// This overrides every builder set above, including BAD_REQUEST from a failed
			// buildResponse. Once saving succeeds the reply is always 200 with the resources built
			// so far.
			builder = Response.ok(response);
		}

		return builder.build();
	}

	// Runs bulk_aroundBody10 in a new transaction, or in the caller's transaction when one is active
	private static final Object bulk_aroundBody11$advice(ContractManagerResourceBean bean, Request request, SecurityContext sec, ResourceList resources,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure)
	{
		// Only the call that starts the transaction may commit or roll it back. A nested call
		// joins the existing transaction, and its failure goes up to the owner.
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try
		{
			transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
			// A null current transaction means none is active on this thread, so this call becomes
			// the owner.
			isTransactionOwner = transactionManager.getTransaction() == null;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Checked lookup failures are wrapped in an unchecked exception so the method
			// signature stays unchanged.
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}

		if (!isTransactionOwner)
		{
			// Runs inside the caller's transaction without committing. Any exception goes to the
			// caller, and the transaction owner decides whether to roll back.
			return bulk_aroundBody10(bean, request, sec, resources);
		}

		try
		{
			transactionManager.begin();
			Object object = bulk_aroundBody10(bean, request, sec, resources);
			// Commit can itself throw, for example on rollback-only. The catch below then logs the
			// failure and tries a rollback.
			transactionManager.commit();
			return object;
		}
		catch (Exception e)
		{
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			// A failure during rollback is only logged, so the original exception is still the one
			// rethrown.
			try
			{
				transactionManager.rollback();
			}
			catch (Exception e1)
			{
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			// Unchecked exceptions keep their type. Checked ones are wrapped in
			// TransactionalException.
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new TransactionalException(e);
		}
	}

	/**
	 * Converts each REST Deal into a persisted entity linked to an existing contract. Deal types
	 * are created on first use. Licenses that reference the request-side deal id are repointed to
	 * the new "deal/<id>".
	 */
	private static final List saveDeal_aroundBody12(ContractManagerResourceBean bean, List dealList, List licenseList, List contactList, List documentList,
			List customFieldList)
	{
		try
		{
			InitialContext ctx = new InitialContext();
			IDealManager cmDealManager = (IDealManager) ctx.lookup("cms/DealManager/local");
			IContractManager cmContractrManager = (IContractManager) ctx.lookup("cms/ContractManager/local");
			IDealTypeManager cmDealTypeManager = (IDealTypeManager) ctx.lookup("cms/DealTypeManager/local");

			com.ericsson.ejb.Contract fullContract = null;
			com.ericsson.ejb.Deal fullDeal = null;

			List<com.ericsson.ejb.Deal> fullDealList = new ArrayList<com.ericsson.ejb.Deal>(0);

			for (int i = 0; i < dealList.size(); i++)
			{
				Deal deal = (Deal) dealList.get(i);
				fullDeal = new com.ericsson.ejb.Deal();
				fullDeal.setActive(true);

				// Check if Contract Exists
				Long copyrightId = new Long(deal.getContractId().split("/")[1]);
				// The id is narrowed to int, so values above Integer.MAX_VALUE wrap around and
				// look up a different row.
				fullContract = cmContractrManager.findById(copyrightId.intValue());
				if (fullContract == null)
					throw new ContractManagerValidationException("Contract is not found.");
				fullDeal.setContract(fullContract);

				DealType type = cmDealTypeManager.findByName(deal.getType());
				// A missing deal type is created from the name given in the request. Two deals in
				// one request with the same new type find it the second time, as long as
				// findByName sees rows persisted in this transaction.
				if (type == null)
				{
					type = new DealType();
					type.setType(deal.getType());
					cmDealTypeManager.persist(type);
				}
				fullDeal.setDealType(type);
				fullDeal.setName(deal.getName());
				// creationDate, expiryReminder, effectiveDate and expiryDate are all required. A
				// null in any of them throws NullPointerException.
				fullDeal.setCreationDate(deal.getCreationDate().toGregorianCalendar().getTime());
				fullDeal.setLicenseExpiryReminder(deal.getExpiryReminder().longValue());
				fullDeal.setEffectiveDate(deal.getEffectiveDate().toGregorianCalendar().getTime());
				fullDeal.setExpiryDate(deal.getExpiryDate().toGregorianCalendar().getTime());
				fullDeal.setExternalId(deal.getExternalId());

				if (contactList != null && contactList.size() > 0)
					fullDeal.getDealContacts().addAll(bean.saveContact(Type.DEAL, deal.getContactId(), contactList, fullDeal)[2]);

				if (customFieldList != null && customFieldList.size() > 0)
					fullDeal.getDealCustomLicFieldValues().addAll(bean.saveCustomField(Type.DEAL, deal.getCustomFieldValue(), customFieldList, fullDeal)[2]);

				// The deal is persisted before its documents are saved. saveDocument needs the
				// stored entity, and getIdDeal below needs the generated id.
				cmDealManager.persist(fullDeal);

				if (documentList != null && documentList.size() > 0)
					bean.saveDocument(Type.DEAL, deal.getDocumentId(), documentList, fullDeal);

				if (licenseList != null && licenseList.size() > 0)
				{
					for (License license : (List<License>) licenseList)
					{
						// Matches on the exact request id string. getId() must not be null here,
						// or this throws NullPointerException.
						if (deal.getId().equals(license.getDealId()))
						{
							// Mutates the caller's License objects in place, so saveLicense, which
							// runs later, sees the persisted deal id.
							license.setDealId("deal/" + fullDeal.getIdDeal());
						}
					}
				}

				fullDealList.add(fullDeal);
			}

			return fullDealList;
		}
		catch (Throwable thrown)
		{
			// Rethrows any Throwable unchanged, including checked ones such as NamingException,
			// even though this method declares none.
			throw rethrow$(thrown);
		}
	}

	// Runs saveDeal_aroundBody12 in a new transaction, or in the caller's transaction when one is active
	private static final Object saveDeal_aroundBody13$advice(ContractManagerResourceBean bean, List dealList, List licenseList, List contactList, List documentList,
			List customFieldList, TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure)
	{
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try
		{
			transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
			isTransactionOwner = transactionManager.getTransaction() == null;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}

		if (!isTransactionOwner)
		{
			return saveDeal_aroundBody12(bean, dealList, licenseList, contactList, documentList, customFieldList);
		}

		try
		{
			transactionManager.begin();
			Object object = saveDeal_aroundBody12(bean, dealList, licenseList, contactList, documentList, customFieldList);
			transactionManager.commit();
			return object;
		}
		catch (Exception e)
		{
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try
			{
				transactionManager.rollback();
			}
			catch (Exception e1)
			{
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new TransactionalException(e);
		}
	}

	private static final List saveContract_aroundBody14(ContractManagerResourceBean bean, List contractList, List dealList, List contactList, List documentList,
			List customFieldList)
	{
		try
		{
			InitialContext ctx = new InitialContext();
			IContractManager cmContractManager = (IContractManager) ctx.lookup("cms/ContractManager/local");
			ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) ctx.lookup("cms/CopyrightHolderManager/local");
			IContractTypeManager cmContractTypeManager = (IContractTypeManager) ctx.lookup("cms/ContractTypeManager/local");

			com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = null;
			com.ericsson.ejb.Contract fullContract = null;
			List<com.ericsson.ejb.Contract> fullContractList = new ArrayList<com.ericsson.ejb.Contract>(0);

			for (int i = 0; i < contractList.size(); i++)
			{
				Contract contract = (Contract) contractList.get(i);
				fullContract = new com.ericsson.ejb.Contract();
				fullContract.setActive(true);

				// Check if Copyright Holder Exists
				Long copyrightId = new Long(contract.getCopyrightHolderId().split("/")[1]);
				fullCopyrightHolder = cmCopyHolderManager.findById(copyrightId.intValue());
				if (fullCopyrightHolder == null)
					throw new ContractManagerValidationException("Copyright Holder not found.");
				fullContract.setCopyrightHolder(fullCopyrightHolder);

				ContractType type = cmContractTypeManager.findByName(contract.getType());
				if (type == null)
				{
					type = new ContractType();
					type.setType(contract.getType());
					cmContractTypeManager.persist(type);
				}
				fullContract.setContractType(type);
				fullContract.setName(contract.getName());
				fullContract.setCreationDate(contract.getCreationDate().toGregorianCalendar().getTime());
				// A contract's expiryReminder is stored as the deal expiry reminder, and a deal's
				// is stored as the license expiry reminder.
				fullContract.setDealExpiryReminder(contract.getExpiryReminder().longValue());
				fullContract.setEffectiveDate(contract.getEffectiveDate().toGregorianCalendar().getTime());
				fullContract.setExpiryDate(contract.getExpiryDate().toGregorianCalendar().getTime());
				fullContract.setExternalId(contract.getExternalId());

				if (contactList != null && contactList.size() > 0)
					fullContract.getContractContacts().addAll(bean.saveContact(Type.CONTRACT, contract.getContactId(), contactList, fullContract)[1]);

				if (customFieldList != null && customFieldList.size() > 0)
					fullContract.getContractCustomLicFieldValues().addAll(bean.saveCustomField(Type.CONTRACT, contract.getCustomFieldValue(), customFieldList, fullContract)[1]);

				// Persist comes before the document save and the id rewrite below, because both
				// need getIdContract.
				cmContractManager.persist(fullContract);

				if (documentList != null && documentList.size() > 0)
					bean.saveDocument(Type.CONTRACT, contract.getDocumentId(), documentList, fullContract);

				if (dealList != null && dealList.size() > 0)
				{
					for (Deal deal : (List<Deal>) dealList)
					{
						// A deal whose contractId has already been rewritten, or was sent as a
						// stored path, no longer matches a request id and is left unchanged.
						if (contract.getId().equals(deal.getContractId()))
						{
							deal.setContractId("contract/" + fullContract.getIdContract());
						}
					}
				}
				fullContractList.add(fullContract);
			}
			return fullContractList;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	// Runs saveContract_aroundBody14 in a new transaction, or in the caller's transaction when one is active
	private static final Object saveContract_aroundBody15$advice(ContractManagerResourceBean bean, List contractList, List dealList, List contactList, List documentList,
			List customFieldList, TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure)
	{
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try
		{
			transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
			isTransactionOwner = transactionManager.getTransaction() == null;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}

		if (!isTransactionOwner)
		{
			return saveContract_aroundBody14(bean, contractList, dealList, contactList, documentList, customFieldList);
		}

		try
		{
			transactionManager.begin();
			Object object = saveContract_aroundBody14(bean, contractList, dealList, contactList, documentList, customFieldList);
			transactionManager.commit();
			return object;
		}
		catch (Exception e)
		{
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try
			{
				transactionManager.rollback();
			}
			catch (Exception e1)
			{
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new TransactionalException(e);
		}
	}

	private static final List saveCopyrightHolders_aroundBody16(ContractManagerResourceBean bean, List copyrightHolderList, List contractList, List contactList,
			List documentList, List customFieldValue)
	{
		try
		{
			InitialContext ctx = new InitialContext();
			ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) ctx.lookup("cms/CopyrightHolderManager/local");
			com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = null;
			List<com.ericsson.ejb.CopyrightHolder> fullCopyrightHolderList = new ArrayList<com.ericsson.ejb.CopyrightHolder>(0);

			for (int i = 0; i < copyrightHolderList.size(); i++)
			{
				CopyrightHolder copyright = (CopyrightHolder) copyrightHolderList.get(i);
				fullCopyrightHolder = new com.ericsson.ejb.CopyrightHolder();
				fullCopyrightHolder.setAddress(copyright.getAddress());
				fullCopyrightHolder.setAffiliation(copyright.getAffiliation());
				fullCopyrightHolder.setName(copyright.getName());
				fullCopyrightHolder.setExternalId(copyright.getExternalId());

				if (contactList != null && contactList.size() > 0)
					fullCopyrightHolder.getCopyHolderContacts().addAll(bean.saveContact(Type.COPYRIGHT_HOLDER, copyright.getContactId(), contactList, fullCopyrightHolder)[0]);

				if (customFieldValue != null && customFieldValue.size() > 0)
					fullCopyrightHolder.getCopyHolderCustomLicFieldValues().addAll(
							bean.saveCustomField(Type.COPYRIGHT_HOLDER, copyright.getCustomFieldValue(), customFieldValue, fullCopyrightHolder)[0]);

				// Persist must come before saveDocument and getIdCopyrightHolder, which need the
				// generated id.
				cmCopyHolderManager.persist(fullCopyrightHolder);

				if (documentList != null && documentList.size() > 0)
					bean.saveDocument(Type.COPYRIGHT_HOLDER, copyright.getDocumentId(), documentList, fullCopyrightHolder);

				if (contractList != null && contractList.size() > 0)
				{
					for (Contract contract : (List<Contract>) contractList)
					{
						if (copyright.getId().equals(contract.getCopyrightHolderId()))
						{
							contract.setCopyrightHolderId("copyrightHolder/" + fullCopyrightHolder.getIdCopyrightHolder());
						}
					}
				}

				fullCopyrightHolderList.add(fullCopyrightHolder);
			}

			return fullCopyrightHolderList;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}
}

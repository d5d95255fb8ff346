package com.ericsson.contractManagerRest;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.IFieldManager;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import org.aspectj.runtime.internal.AroundClosure;

@RolesAllowed("admin")
@DeclareRoles("admin")
public class ContractManagerResourceBean implements ContractManagerResource {

	private enum Type {
		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE,ASSET_ENHANCEMENT, 	DISTRIBUTION, PRICING, STORAGE_METADATA;
	}

	/* Runs the body in its own transaction unless one is already active */
	private static final Object saveCopyrightHolders_aroundBody17$advice(final ContractManagerResourceBean here,
			final List copyrightHolderSave, final List contractEntity, final List dealDetailsEntity,
			final List documentEntity, final List customFieldValue, TransactionEnforcer ajc$aspectInstance,
			Transactional transactional, AroundClosure ajc$aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			// A lookup failure ends the call before any transaction starts; checked naming errors
			// are wrapped as RuntimeException with the same message.
			transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
			// This method owns the transaction only when none is active on the thread at entry.
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		// An active transaction belongs to the caller, so the body runs inside it with no begin or
		// commit here, and any failure is left to that owner to roll back.
		if (!isTransactionOwner) {
			return saveCopyrightHolders_aroundBody16(here, copyrightHolderSave, contractEntity, dealDetailsEntity,
					documentEntity, customFieldValue);
		}
		try {
			transactionManager.begin();
			Object result = saveCopyrightHolders_aroundBody16(here, copyrightHolderSave, contractEntity,
					dealDetailsEntity, documentEntity, customFieldValue);
			transactionManager.commit();
			return result;
		} catch (Exception e) {
			// On failure, the error is logged and the owned transaction is rolled back. A failed
			// rollback is only logged, so the original exception is the one that reaches the
			// caller.
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			} catch (Exception e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			// Runtime exceptions pass through unchanged, and checked ones, such as commit
			// failures, are wrapped in TransactionalException.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new TransactionalException(e);
		}
	}

	/**
	 * Builds custom field values for the target object and returns them in seven lists by target
	 * class. Empty inputs give seven empty lists.
	 */
	private static final List[] saveCustomField_aroundBody18(final ContractManagerResourceBean here,Type type,final List customFieldEntity,final List customFieldValue,Object object) {
		try {
		final IFieldManager cmFieldManager = (IFieldManager) new InitialContext().lookup("cms/FieldManager/local");
		CustomFieldValue entity = null;
		// The size must equal the number of slots filled below, because callers read the lists by
		// position.
		List[] customFieldList= new List[7];
		List copyrightHolderCustomLicFieldValue= new ArrayList();
		List contractCustomLicFieldValue= new ArrayList();
		List dealCustomLicFieldValue= new ArrayList();
		List licenseCustomLicFieldValue= new ArrayList();
		List pricingCustomLicFieldValue= new ArrayList();
		List storageCustomLicFieldValue= new ArrayList();
		List assetCustomLicFieldValue= new ArrayList();
		
			
		for (int i = 0; i < customFieldValue.size(); i++) {

			CustomField customField = (CustomField) customFieldValue.get(i);
			for (final Iterator ceIt = customFieldEntity.iterator(); ceIt.hasNext();) {
				entity = (CustomFieldValue) ceIt.next();
				// String.matches treats the entity's custom field id as a regular expression that
				// must match the whole id. Each matching pair creates and persists a new Field, so
				// a duplicate entity for one id persists that field twice.
				if (customField.getId().matches(entity.getCustomFieldId())) {
					Field field = new Field();
					field.setName(customField.getName());
					field.setDropdown(false);
					field.setFieldOrder(customField.getOrder());
					field.setRequired(customField.isRequired());
					field.setDefaultValue(customField.getDefaultValue());
					// The screen name is set only when the requested type and the field's target
					// class agree. Otherwise the field is persisted with no screen name.
					if (type.equals(Type.COPYRIGHT_HOLDER) && "COPYRIGHTHOLDER".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.COPYRIGHTHOLDER);
					} else if (type.equals(Type.CONTRACT) && "CONTRACT".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.CONTRACT);
					} else if (type.equals(Type.DEAL) && "DEAL".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.DEAL);
					} else if (type.equals(Type.LICENSE) && "LICENSE".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.LICENSE);
					} else if (type.equals(Type.ASSET_ENHANCEMENT) && "ASSETENHANCEMENT".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.ASSET_ENHANCEMENT);
					} else if (type.equals(Type.PRICING) && "PRICINGMANAGEMENT".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.PRICING);
					} else if (type.equals(Type.STORAGE_METADATA) && "STORAGEMETADATA".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.STORAGE_METADATA);
					}

					// Data types are compared case-sensitively with the FieldType constant names.
					// Any other value leaves the field type unset.
					if (customField.getDataType().equals(FieldType.Alphanumeric.toString())) {

						field.setType(FieldType.Alphanumeric);
					} else if (customField.getDataType().equals(FieldType.Percentage.toString())) {
						field.setType(FieldType.Percentage);
					} else if (customField.getDataType().equals(FieldType.Date.toString())) {
						field.setType(FieldType.Date);
					} else if (customField.getDataType().equals(FieldType.Number.toString())) {
						field.setType(FieldType.Number);
					} else if (customField.getDataType().equals(FieldType.Text.toString())) {
						field.setType(FieldType.Text);
					}

					// The field is persisted before any value is built, so each
					// CustomLicFieldValue below refers to a field that is already stored.
					cmFieldManager.persist(field);
					
					// Values are created only for fields that have a default value. A field
					// without one is persisted, but no value is returned for it.
					if (customField.getDefaultValue() != null) {
						// This branch uses the target class alone and ignores the requested type,
						// so the object must be of the class that the target class names, or the
						// cast throws ClassCastException.
						if ("COPYRIGHTHOLDER".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
						        com.ericsson.ejb.CopyrightHolder copyright = (com.ericsson.ejb.CopyrightHolder) object;							
							customLicFieldValue.setCopyrightHolder(copyright);
							customLicFieldValue.setField(field);
							// A missing submitted value falls back to the field's default. For
							// example, an entity with a null value and a default of "N/A" stores
							// "N/A".
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							copyrightHolderCustomLicFieldValue.add(customLicFieldValue);
						} else if ("CONTRACT".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							com.ericsson.ejb.Contract contract = (com.ericsson.ejb.Contract) object;							
							customLicFieldValue.setContract(contract);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							contractCustomLicFieldValue.add(customLicFieldValue);
						} else if ("DEAL".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) object;							
							customLicFieldValue.setDeal(deal);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							dealCustomLicFieldValue.add(customLicFieldValue);
						} else if ("LICENSE".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							com.ericsson.ejb.License license = (com.ericsson.ejb.License) object;							
							customLicFieldValue.setLicense(license);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							licenseCustomLicFieldValue.add(customLicFieldValue);
						} else if ("PRICINGMANAGEMENT".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							LicenseDetails licenseDetails = (LicenseDetails) object;							
							customLicFieldValue.setLicenseDetails(licenseDetails);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							pricingCustomLicFieldValue.add(customLicFieldValue);
						} else if ("STORAGEMETADATA".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							LicenseDetails licenseDetails = (LicenseDetails) object;							
							customLicFieldValue.setLicenseDetails(licenseDetails);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							storageCustomLicFieldValue.add(customLicFieldValue);
						}else if ("ASSETENHANCEMENT".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							LicenseDetails licenseDetails = (LicenseDetails) object;							
							customLicFieldValue.setLicenseDetails(licenseDetails);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							assetCustomLicFieldValue.add(customLicFieldValue);
						}
						
					}

				}
			}
		}
		customFieldList[0]=copyrightHolderCustomLicFieldValue;
		customFieldList[1]=contractCustomLicFieldValue;
		customFieldList[2]=dealCustomLicFieldValue;
		customFieldList[3]=licenseCustomLicFieldValue;
		customFieldList[4]=pricingCustomLicFieldValue;
		customFieldList[5]=storageCustomLicFieldValue;
		customFieldList[6]=assetCustomLicFieldValue;
		return customFieldList;
		} catch (final Throwable undeclared) {
			// Any Throwable from the body, checked or not, is passed to rethrow$, so the signature
			// needs no throws clause.
			throw rethrow$(undeclared);
		}
	}

	/* Runs the body in its own transaction unless one is already active */
	private static final Object saveCustomField_aroundBody19$advice(final ContractManagerResourceBean here, Type type,
			final List customFieldEntity, final List customFieldValue, Object object,
			TransactionEnforcer ajc$aspectInstance, Transactional transactional, AroundClosure ajc$aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			return saveCustomField_aroundBody18(here, type, customFieldEntity, customFieldValue, object);
		}
		try {
			transactionManager.begin();
			Object result = saveCustomField_aroundBody18(here, type, customFieldEntity, customFieldValue, object);
			transactionManager.commit();
			return result;
		} catch (Exception e) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			} catch (Exception e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new TransactionalException(e);
		}
	}

	/**
	 * Copies each selected contact into the contact entity for the given type and links it to the
	 * object. Nothing is persisted here.
	 */
	private static final List[] saveContact_aroundBody20(final ContractManagerResourceBean here,Type type, final List contactIdsSave, List contactsSave,
			Object object) {
		
		List[] contactList= new List[3];
		List copyrightHolderContactsList= new ArrayList();
		List contractContactsList= new ArrayList();
		List dealContactsList= new ArrayList();
		for (int i = 0; i < contactsSave.size(); i++) {

			Contact contact = (Contact) contactsSave.get(i);

			for (final Iterator ceIt = contactIdsSave.iterator(); ceIt.hasNext();) {
				String id = (String) ceIt.next();
				
				// The id in the id list is used as a regular expression against the contact id. A
				// duplicate id in the list adds the contact once per occurrence.
				if (contact.getId().matches(id)) {
					
					// The object must match the type, or the cast fails. A type without a branch
					// here yields three empty lists.
					if(type.equals(Type.COPYRIGHT_HOLDER)){
					final com.ericsson.ejb.CopyrightHolder copyrightHolder = (com.ericsson.ejb.CopyrightHolder) object;
					final CopyHolderContacts fullcontact = new CopyHolderContacts();
					
					fullcontact.setCopyrightHolder(copyrightHolder);
					fullcontact.setEmail(contact.getEmail());
					fullcontact.setMobile(contact.getPhoneMobile());
					fullcontact.setName(contact.getName());
					fullcontact.setNotify(contact.isNotify());
					fullcontact.setOffice(contact.getPhoneOffice());
					fullcontact.setWork(contact.getPhoneWork());					
					copyrightHolderContactsList.add(fullcontact);
					}else if(type.equals(Type.CONTRACT)){
						final com.ericsson.ejb.Contract contract = (com.ericsson.ejb.Contract) object;
						final ContractContacts fullcontact = new ContractContacts();
						
						fullcontact.setContract(contract);
						fullcontact.setEmail(contact.getEmail());
						fullcontact.setMobile(contact.getPhoneMobile());
						fullcontact.setName(contact.getName());
						fullcontact.setNotify(contact.isNotify());
						fullcontact.setOffice(contact.getPhoneOffice());
						fullcontact.setWork(contact.getPhoneWork());					
						contractContactsList.add(fullcontact);
						
					}
					else if(type.equals(Type.DEAL)){
						final com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) object;
						final DealContacts fullcontact = new DealContacts();
						
						fullcontact.setDeal(deal);
						fullcontact.setEmail(contact.getEmail());
						fullcontact.setMobile(contact.getPhoneMobile());
						fullcontact.setName(contact.getName());
						fullcontact.setNotify(contact.isNotify());
						fullcontact.setOffice(contact.getPhoneOffice());
						fullcontact.setWork(contact.getPhoneWork());					
						dealContactsList.add(fullcontact);
						
					}
				}

			}
		}
		contactList[0]=copyrightHolderContactsList;
		contactList[1]=contractContactsList;
		contactList[2]=dealContactsList;
		return contactList;
		
	}

	/* Runs the body in its own transaction unless one is already active */
	private static final Object saveContact_aroundBody21$advice(final ContractManagerResourceBean here, Type type,
			final List contactIdsSave, List contactsSave, Object object, TransactionEnforcer ajc$aspectInstance,
			Transactional transactional, AroundClosure ajc$aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			return saveContact_aroundBody20(here, type, contactIdsSave, contactsSave, object);
		}
		try {
			transactionManager.begin();
			Object result = saveContact_aroundBody20(here, type, contactIdsSave, contactsSave, object);
			transactionManager.commit();
			return result;
		} catch (Exception e) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			} catch (Exception e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new TransactionalException(e);
		}
	}

}

package com.ericsson.cms.contractmgmt.server;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.model.AuditReportResult;
import com.ericsson.cms.contractmgmt.client.model.ContactSearchResult;
import com.ericsson.cms.contractmgmt.client.model.ContractSearchResult;
import com.ericsson.cms.contractmgmt.client.model.CopyrightHolderSearchResult;
import com.ericsson.cms.contractmgmt.client.model.DealSearchResult;
import com.ericsson.cms.contractmgmt.client.model.LicenseSearchResult;
import com.ericsson.cms.contractmgmt.client.model.UiAsset;
import com.ericsson.cms.contractmgmt.client.model.UiAudit;
import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.ericsson.cms.contractmgmt.client.model.UiContactType;
import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.ericsson.cms.contractmgmt.client.model.UiCopyrightHolder;
import com.ericsson.cms.contractmgmt.client.model.UiDeal;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNames;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldTypeEnum;
import com.ericsson.cms.contractmgmt.client.tab.license.UiLicenseRecord;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.server.ScheduleConvertor;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.License;
import com.ericsson.ejb.SmAssets;
import com.ericsson.ejb.SmAssetsId;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IContractManagerExpiryTimer;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.ICustomLicFieldValueManager;
import com.ericsson.service.IDealContactsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.ericsson.service.ISmAssetsManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each manager field is looked up once, when the instance is built: most through InjectionUtil by
 * local name, the partner manager through ServiceRegistry. The only mutable state is the session
 * reference.
 */
@SuppressWarnings("serial")
public class ContractManagerServiceImpl implements IContractManagerService,NeptuneRemoteService {

	private static final Log log = LogFactory.getLog(ContractManagerServiceImpl.class);
	/**
	 * Session attribute prefixes. The license id is appended to each one, e.g.
	 * "licenseInvalidAssets" + 42 gives "licenseInvalidAssets42", so results for different
	 * licenses in the same session are kept apart.
	 */
	private static final String ASSETS_ALREADY_ADDED = "licenseAssetsAlreadyAdded";
	private static final String INVALID_ASSETS = "licenseInvalidAssets";
	private static final String ASSETS_ASSOCIATED_WITH_LICENSES = "licenseAssetsAssociated";

    private final ICopyrightHolderManager chManager = InjectionUtil
            .injectInstance("cms/CopyrightHolderManager/local", ICopyrightHolderManager.class);

    private final IContractManager contractManager = InjectionUtil
            .injectInstance("cms/ContractManager/local", IContractManager.class);

    private final IDealManager dealManager = InjectionUtil
            .injectInstance("cms/DealManager/local", IDealManager.class);

    private final ICopyHolderContactsManager chContactsManager = InjectionUtil
            .injectInstance("cms/CopyHolderContactsManager/local", ICopyHolderContactsManager.class);

    private final IDealContactsManager dealContactManager = InjectionUtil
            .injectInstance("cms/DealContactsManager/local", IDealContactsManager.class);

    private final IContractContactsManager contractContactManager = InjectionUtil
            .injectInstance("cms/ContractContactsManager/local", IContractContactsManager.class);

    /**
     * Used by the license list, fetch, save, delete and add-assets paths.
     */
    private final ICMLicenseManager cmLicenseManager = InjectionUtil
            .injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);

	private final ISmAssetsManager smAssetsManager = InjectionUtil
			.injectInstance("cms/SmAssetsManager/local", ISmAssetsManager.class);

    private final IPartnerManagement partnerManager = ServiceRegistry.getDefault()
            .lookup(IPartnerManagement.class);

	private final IFieldManager fieldManager = InjectionUtil
            .injectInstance("cms/FieldManager/local", IFieldManager.class);

	private final ITitleSearchService searchService = InjectionUtil
			.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);

	/**
	 * Injected under the same local name as cmLicenseManager. The deal paths use this one, in
	 * getDealsLicenseList and saveDeal.
	 */
	private final ICMLicenseManager licenseManager = InjectionUtil
            .injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
	
    private final IContractDocumentsManager contractDocManager = InjectionUtil
        .injectInstance("cms/ContractDocumentsManager/local", IContractDocumentsManager.class);
    
    private final ILicenseDocumentsManager licenseDocManager = InjectionUtil
        .injectInstance("cms/LicenseDocumentsManager/local", ILicenseDocumentsManager.class);
    
    private final IDealDocumentsManager dealDocManager = InjectionUtil
        .injectInstance("cms/DealDocumentsManager/local", IDealDocumentsManager.class);
    
    private final ICustomLicFieldValueManager fieldValueManager = InjectionUtil
        .injectInstance("cms/CustomLicFieldValueManager/local", ICustomLicFieldValueManager.class);

    private final IAuditManager auditManager = InjectionUtil
    	    .injectInstance("cms/AuditManager/local", IAuditManager.class);
    
    /**
     * Backs saveSchedule and getSchedule, which create or update the timer rule and read it back.
     */
    private final IContractManagerExpiryTimer expiryTimerManager = InjectionUtil
    	    .injectInstance("cms/EmailNotificationManager/local", IContractManagerExpiryTimer.class);

	/**
	 * Null until setHttpSession is called. addAssetsToLicense and getLicenseErrorsFromHttpSession
	 * dereference it directly.
	 */
	private javax.servlet.http.HttpSession httpSession;

	public String getRelativePath() {
        return "service/contract/contractManagerService";
    }

    public Class<?> getServiceImplementation() {
        return getClass();
    }

	@Override
	public List<UiUserDefinedField> getUserDefinedFields(String screen) throws NeptuneException {

		// Default ordering is ascending by the "fieldOrder" property.
		return getUserDefinedFields("fieldOrder", true, screen);
	}

	@Override
	public List<UiUserDefinedField> getLicenseUserDefinedFields() throws NeptuneException {
		// Concatenates the fields of four screens in this fixed order. The result is grouped by
		// screen, and each group is sorted by fieldOrder within itself.
		final List<UiUserDefinedField> userDefinedFields = new ArrayList<UiUserDefinedField>();
		userDefinedFields.addAll(this.getUserDefinedFields("fieldOrder", true, "LICENSE"));
		userDefinedFields.addAll(this.getUserDefinedFields("fieldOrder", true, "ASSET_ENHANCEMENT"));
		userDefinedFields.addAll(this.getUserDefinedFields("fieldOrder", true, "DISTRIBUTION"));
		userDefinedFields.addAll(this.getUserDefinedFields("fieldOrder", true, "STORAGE_METADATA"));
		return userDefinedFields;
	}

	/**
	 * Matches on the key value, not on object identity. A null key, a null entry or a null key
	 * value never matches, so a null key always gives false.
	 */
	private boolean containsCustomKey(UiKeyName key, Set<UiKeyName> existingKeyList) {
		if (key != null) {
			for (UiKeyName curExistingKey : existingKeyList) {
				if (key.getKey() != null && curExistingKey != null && curExistingKey.getKey() != null
						&& key.getKey().equals(curExistingKey.getKey())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void saveUserDefinedField(final UiUserDefinedField userDefinedField) throws NeptuneException {
		// Stored drop-down key names that are missing from the submitted set are deleted before
		// the field itself is saved. For example, stored {A, B, C} and submitted {A, C} deletes B.
		// These deletions happen outside the try block below.
		final IContractManagerDropDownService dropDownService = new ContractManagerDropDownServiceImpl();
		Set<UiKeyName> keySet = userDefinedField.getKeyNames();
		List<UiKeyName> existingKeyList = dropDownService.getDropDownKeyNameList(userDefinedField.getIdUserDefinedField());
		List<UiKeyName> obsoleteKeys = new ArrayList<UiKeyName>();
		for (UiKeyName curKey : existingKeyList) {
			if (!containsCustomKey(curKey, keySet)) {
				obsoleteKeys.add(curKey);
			}
		}
		dropDownService.deleteCustomDropDownKeyNames(obsoleteKeys);

		// A null field id means the field has never been stored, so it is persisted. Any other id
		// is merged into the existing row.
		final Field dbField = ObjectsConverter.createField(userDefinedField);

		try {
			if (dbField.getIdField() == null) {
				this.fieldManager.persist(dbField);
			} else {
				this.fieldManager.merge(dbField);
			}
		} catch (Exception e) {
			// Validation failures keep their full message list for the client. Every other failure
			// is reduced to its localized message.
			if (e instanceof ContractManagerValidationException) {
				throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
			} else {
				throw new NeptuneException(e.getLocalizedMessage());
			}
        }
    }

    @Override
    public void deleteUserDefinedFields(final List<UiUserDefinedField> userDefinedFields) throws NeptuneException {
		// Messages from every field are collected first, and one ValidationException is thrown at
		// the end. Fields that had no blocking values are still deleted even when others fail.
		final List<String> validationErrors = new ArrayList<String>();
		for (UiUserDefinedField userDefinedField : userDefinedFields) {
			deleteUserDefinedField(userDefinedField, validationErrors);
		}
		if (!validationErrors.isEmpty()) {
			throw new ValidationException(validationErrors);
		}
    }

    /**
     * Values are scanned in iteration order. Empty or null values are removed as the scan passes
     * them, and the first non-empty value stops the scan and blocks deletion. For example, values
     * ["", "x", ""]: the first is removed, "x" adds one message and keeps the field, and the third
     * is left untouched.
     */
    @Transactional
	private void deleteUserDefinedField(final UiUserDefinedField userDefinedField, List<String> validationErrors) throws NeptuneException {

		try {
			// A field with no id, or one that is not found in the store, is skipped without any
			// message.
			if (userDefinedField.getIdUserDefinedField() != null) {
				Field dbField = this.fieldManager.findById(userDefinedField.getIdUserDefinedField());
				if (dbField != null) {
					boolean canDelete = true;
					if (!dbField.getCustomLicFieldValues().isEmpty()) {
						for (CustomLicFieldValue value : dbField.getCustomLicFieldValues()) {
							if (value.getValue() != null && !value.getValue().isEmpty()) {
								canDelete = false;
								validationErrors.add("Field (" + dbField.getName() + ") has values associated with "
										+ dbField.getScreenName() + "!");
								break;
							}
							else{
								this.fieldValueManager.remove(value);
							}
						}
					}
					if (canDelete) {
						this.fieldManager.remove(dbField);
					}
				}
			}
		} catch (Exception e) {
			throw new NeptuneException(e.getLocalizedMessage());
		}
    }

    @Override
    @Transactional
    public List<UiUserDefinedField> getUserDefinedFields(String sortByProperty, boolean isAscending, String screen) throws NeptuneException {
        final List<UiUserDefinedField> userDefinedFields = new ArrayList<UiUserDefinedField>();
        // ScreenName.valueOf throws IllegalArgumentException when the screen string is not a
        // constant of that enum.
        final List<Field> fields = this.fieldManager.findByScreenName(ScreenName.valueOf(screen), sortByProperty, isAscending);

        final IContractManagerDropDownService dropDownService = new ContractManagerDropDownServiceImpl();
        // Frequencies and currencies are fetched once per call and shared by the conversion of
        // every field.
        final UiKeyNames frequencies =
                dropDownService.getGenericDropDownKeyNameList(0, 0, null, true, ConfigurableFieldTypeEnum.Frequency);

        final List currencies = dropDownService.getCurrencies();

        for (Field field : fields) {
            userDefinedFields.add(ObjectsConverter.createUiUserDefinedField(field, frequencies.getRecords(), currencies));
        }
        return userDefinedFields;
    }

	@Override
	@Transactional
    public LicenseSearchResult getLicenseList(int start, int length, String sortProperty, boolean isAscending) throws NeptuneException {
		// Requires the ContractManager_View permission.
		NeptuneAuthorizationManager.isAuthorized(new String[] {"ContractManager_View"});
	    List<UiLicense> uiLicensesList = new ArrayList<UiLicense>();
	    // Returns one page of licenses. totalCount covers all licenses, not just this page, so the
	    // client can size its pager.
	    List<License> licensesList = this.cmLicenseManager.getLicenses(start, length, sortProperty, isAscending);
		for (License license : licensesList) {
	    	uiLicensesList.add(ObjectsConverter.createBasicUiLicense(license));
		}	 
		int totalCount = this.cmLicenseManager.count();
		return new LicenseSearchResult(uiLicensesList, totalCount);
	}

	@Override
	@Transactional
	public UiLicense getLicense(Long key) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] {"ContractManager_View"});
		// Uses the basic lookup and converter. getFullLicense uses the manager's full load and the
		// full converter instead.
		License license = this.cmLicenseManager.findById(key);
		UiLicense ui = ObjectsConverter.createUiLicense(license);
		return ui;
	}

	@Override
	@Transactional
	public UiLicense getFullLicense(Long key) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] {"ContractManager_View"});
		
		boolean associatedPartner = false;
		License license = this.cmLicenseManager.getFullLicense(key);

		// Content-provider gate. It applies only when the license has a non-blank provider and the
		// partner list is not null. A null list skips the check, while an empty list denies
		// access. For example, provider "P1" with active partners ["P2", "P3"] throws. Access is
		// allowed only when some partner's providerId equals the license provider exactly.
		String providerId = license.getContentProvider();		
		if ((providerId != null) && (providerId.trim().length() > 0)){
			List<Partner> partnerList = this.partnerManager.getAllActivePartnerDTOsForCurrentUser();
			if (partnerList != null){
				for (Partner partner : partnerList){
					if (providerId.equals(partner.getProviderId())){
						associatedPartner = true;
						break;
					}
				}				
				if (!associatedPartner){
					throw new NeptuneException("Access denied - User is not associated with the content provider for the selected license (" + license.getName()  + ").  Press the back button to return to the license list.");						
				}
			}
		}
		
		UiLicense ui =  ObjectsConverter.createFullUiLicense(license) ;		
		return ui;
	}

	@Override
	@Transactional
	public void saveLicense(final UiLicenseRecord uiLicenseRecord) throws NeptuneException {

		// The name is trimmed before the uniqueness lookup, so " Film A " and "Film A" count as
		// the same name. A null name fails here with NullPointerException.
		final UiLicense uiLicense = uiLicenseRecord.getLicense();
		uiLicense.setName(uiLicense.getName().trim());

		// verify new mode
		boolean isEdit = (uiLicense.getKey() != null);
		// A license without a key is a create and needs ContractManager_Create. One with a key is
		// an edit and needs ContractManager_Modify.
		String permission = (isEdit != true) ? "ContractManager_Create" : "ContractManager_Modify";
		NeptuneAuthorizationManager.isAuthorized(new String[] {permission});

		try {
			final License license = ObjectsConverter.createLicense(uiLicense);			
			// Looked up by the trimmed name, to test uniqueness in both branches below.
			final License licenseDB = this.cmLicenseManager.findByName(license.getName());
			
			// edit mode
			if (license.getIdLicense() != null) {
				boolean alreadyExists = false;

				// On edit, finding the same name is fine only when it belongs to this license. For
				// example, saving license 7 under a name held by license 9 fails, while saving it
				// under its own name passes.
				if ((licenseDB != null) && !licenseDB.getIdLicense().equals(license.getIdLicense())) {
					alreadyExists = true;
				}

				if (alreadyExists) {
					ContractManagerValidationException cmve = new ContractManagerValidationException();
					cmve.addValidationMessage("The save operation failed. Please verify if License name is unique.");
					throw cmve;
				}
				
	             // Stored documents are loaded and set on the converted entity before the merge,
	             // so the merged license carries the document set that is already stored.
	             List licenseDocs = this.licenseDocManager.findByLicense(license.getIdLicense());
	             license.setLicenseDocuments(new HashSet(licenseDocs));

				// update existing license
	             this.cmLicenseManager.merge(license);
			} else { // case where licence id = null (i.e insert new record ) 
				if (licenseDB != null) {
					ContractManagerValidationException cmve = new ContractManagerValidationException();
					cmve.addValidationMessage("The save operation failed. Please verify if License name is unique.");
                     throw cmve;
				}
                this.cmLicenseManager.persist(license);
			}
		} catch (ContractManagerValidationException e) {
			throw new ValidationException(e.getValidationMessages());
		} catch (Exception e) {
	         throw new NeptuneException(e.getLocalizedMessage());
	     }
	}
	
	/**
	 * Returns the exception itself if it is a ContractManagerValidationException. Otherwise it
	 * walks the cause chain and returns the first match, or null when there is none. For example,
	 * Runtime(Wrapper(CMVE)) yields the inner CMVE.
	 */
	private ContractManagerValidationException findContractManagerValidationException(Exception e) {
		ContractManagerValidationException result = null;
		if (e instanceof ContractManagerValidationException) {
			result = (ContractManagerValidationException) e;
		}
		else {
			Throwable current = e;
			while (current.getCause() != null) {
				current = current.getCause();
				if (current instanceof ContractManagerValidationException) {
					result = (ContractManagerValidationException) current;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Same cause-chain walk as above, but looking for ValidationException. deleteLicenses needs it
	 * because deleteLicense itself rethrows validation failures as ValidationException.
	 */
	private ValidationException findValidationException(Exception e) {
		ValidationException result = null;
		if (e instanceof ValidationException) {
			result = (ValidationException) e;
		}
		else {
			Throwable current = e;
			while (current.getCause() != null) {
				current = current.getCause();
				if (current instanceof ValidationException) {
					result = (ValidationException) current;
					break;
				}
			}
		}
		return result;
	}

	@Override
    @Transactional
    public void deleteLicense(final Long licenseId) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized(new String[] {"ContractManager_Delete"});    	
    	// An unknown license id is silently ignored, with no error.
    	License license = this.cmLicenseManager.findById(licenseId);
    	if (license != null) {
			try {
				this.cmLicenseManager.remove(license);
			}
			catch (Exception e) {
				// The remove may wrap the validation exception in other exceptions, so the whole
				// cause chain is searched rather than only the top exception.
				ContractManagerValidationException cmve = findContractManagerValidationException(e);
				if (cmve != null) {
					throw new ValidationException(cmve.getValidationMessages());
				}
				throw new NeptuneException(e.getLocalizedMessage());
			}
    	}
    }

	
	@Override
	public void deleteLicenses(final List<UiLicenseRecord> records) throws NeptuneException {
	    	// Each license is deleted through deleteLicense. Validation messages from all records
	    	// are gathered and thrown together at the end, but any other failure stops the loop at
	    	// once with a NeptuneException.
	    	NeptuneAuthorizationManager.isAuthorized(new String[] {"ContractManager_Delete"});
	    	
	    	List<String> validationErrors = new ArrayList<String>();
	    	for (UiLicenseRecord uiLicenseRecord : records) {
	    		try {
	    			deleteLicense(uiLicenseRecord.getLicense().getKey());
				}
				catch (Exception e) {
					ContractManagerValidationException cmve = findContractManagerValidationException(e);
					if (cmve != null) {
			    		validationErrors.addAll(cmve.getValidationMessages());
					}
					else {
						ValidationException ve = findValidationException(e);
						if (ve != null) {
				    		validationErrors.addAll(ve.getValidationMessages());
						}
						else {
							throw new NeptuneException(e.getLocalizedMessage());
						}
					}
				}
	    	}
			if (!validationErrors.isEmpty()) {
				throw new ValidationException(validationErrors);
			}
	    }
	 
	@Override
	public Boolean saveContact(final UiContact contact, final UiContactType contactType, Long parentId)
		throws NeptuneException {

		// Dispatches on the contact type. The parent entity is looked up by parentId and attached
		// to the converted contact. A null contact id is persisted and anything else is merged. An
		// unmatched type saves nothing but still returns TRUE.
		if (contactType.equals(UiContactType.COPYRIGHT_HOLDER )) {
			CopyrightHolder copyrightHolder = this.chManager.findById(parentId);
			//persist
		final CopyHolderContacts copyContact = (CopyHolderContacts) ObjectsConverter.createContact(contact, copyrightHolder,
					ObjectsConverter.ContactType.COPYRIGHT_HOLDER);
			if (copyContact.getIdContact() == null) {
				try {
					this.chContactsManager.persist(copyContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			}
			else {
				try {
					this.chContactsManager.merge(copyContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			}
		}

		else if (contactType.equals(UiContactType.CONTRACT)) {
				Contract contract = this.contractManager.findById(parentId);
			//persist
	        final ContractContacts contractContact = (ContractContacts) ObjectsConverter.createContact(contact, contract,
					ObjectsConverter.ContactType.CONTRACT);
			if (contractContact.getIdContact() == null) {
				try {
					this.contractContactManager.persist(contractContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			}
			else {
				try {
					this.contractContactManager.merge(contractContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			}
		}

		else if (contactType.equals(UiContactType.DEAL)) {
					Deal contract = this.dealManager.findById(parentId);
			//persist
		final DealContacts dealContact = (DealContacts) ObjectsConverter.createContact(contact, contract,
					ObjectsConverter.ContactType.DEAL);
			if (dealContact.getIdContact() == null) {
				try {
					this.dealContactManager.persist(dealContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			}
			else {
				try {
					this.dealContactManager.merge(dealContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			}
		}

		return Boolean.TRUE;
	}

    @Override
    public ContactSearchResult getCopyrightHolderContactList(Long copyrightHolderKey,
            String sortProperty, boolean isAscending) throws NeptuneException {
		// The contact list is returned whole. The result carries a total count of 0, unlike the
		// paged lists, which use the manager's count.
		final List<CopyHolderContacts> copyHolderContactList = this.chContactsManager.getCopyrightHoldersContacts(
				copyrightHolderKey, sortProperty, isAscending);
		final List contactList = ObjectsConverter.createUiCopyHolderContactList(copyHolderContactList);
		return new ContactSearchResult(contactList, 0);
    }

	@Override
	public Boolean saveContract(UiContract uiContract) throws NeptuneException {
		// get copyright holder
		CopyrightHolder copy = this.chManager.findById(uiContract.getCopyrightHolder().getKey());
		try {
			// create contract
			final Contract contract = ObjectsConverter.createContract(uiContract, copy);
			// Obsolete contacts are worked out before the save, by comparing the stored contacts
			// with those on the converted contract. They are deleted only after the persist or
			// merge completes without throwing.
			List<Long> obsoleteContacts = null;

			if (contract.getIdContract() != null) {
				obsoleteContacts = findObsoleteContacts(contract);
			}

			// The insert-or-update choice uses the UI key, while the obsolete-contact step above
			// uses the converted entity's id.
			if (uiContract.getKey() == null) {
				this.contractManager.persist(contract);
			}
			else {
				// Stored documents and deals are loaded and set on the entity before the merge, so
				// the merged contract carries those stored sets.
				List docsList = this.contractDocManager.findByContract(contract.getIdContract());
				contract.setContractDocuments(new HashSet(docsList));

				List<Deal> dealList = this.dealManager.findByContract(contract.getIdContract());
				contract.setDeals(new HashSet<Deal>(dealList));

				this.contractManager.merge(contract);
			}

			if (obsoleteContacts != null) {
				for (Long curContact : obsoleteContacts) {
					deleteContractContact(curContact);
				}
			}

		} catch (ContractManagerValidationException e) {
			throw new NeptuneException(e.getMessage());
        } catch (Exception e) {
			// Every non-validation failure is reported with this fixed text, and the cause is not
			// logged here.
			throw new NeptuneException("The save operation failed. Please verify if Copyright Holder name is unique.");
        }
		return true;
	}

	@Transactional
	private void deleteContractContact(final Long key){
		// Looks the contact up by id and removes it.
		ContractContacts contact = this.contractContactManager.findById(key);
		this.contractContactManager.remove(contact);
	}

	// observer implementation for contract contacts
	private List<Long> findObsoleteContacts(Contract contract) {
		// Collects the ids of stored contacts whose id appears on no contact in the new set. New
		// contacts with a null id never match. For example, stored {1, 2, 3} and new {1, 3, null}
		// gives [2].
		List<Long> contactList = new ArrayList<Long>();
		Set<ContractContacts> newContacts = contract.getContractContacts();
		List<ContractContacts> origContacts = this.contractContactManager.findByContract(contract.getIdContract());
		for (ContractContacts origContact : origContacts) {
			if (!containsContact(newContacts, origContact)) {
				contactList.add(origContact.getIdContact());
			}
		}
		return contactList;
	}
	
	/**
	 * Matching is by contact id only. The three overloads differ only in the contact entity type.
	 */
	private static boolean containsContact(Set<ContractContacts> newContacts, ContractContacts origContact) {
		for (ContractContacts newContact : newContacts) {
			if (newContact.getIdContact() != null && newContact.getIdContact().equals(origContact.getIdContact())) {
				return true;
			}
		}
		return false;
	}
	
	// observer implementation for copyright holder contacts
	@Transactional
	private void deleteCopyrightContact(final Long key){
		CopyHolderContacts contact = this.chContactsManager.findById(key);
		this.chContactsManager.remove(contact);
	}

	private List<Long> findObsoleteContacts(CopyrightHolder cp) {
		List<Long> contactList = new ArrayList<Long>();
		Set<CopyHolderContacts> newContacts = cp.getCopyHolderContacts();
		List<CopyHolderContacts> origContacts = this.chContactsManager.findByCopyrightHolder(cp.getIdCopyrightHolder());
		for (CopyHolderContacts origContact : origContacts) {
			if (!containsContact(newContacts, origContact)) {
				contactList.add(origContact.getIdContact());
			}
		}
		return contactList;
	}
	
	private static boolean containsContact(Set<CopyHolderContacts> newContacts, CopyHolderContacts origContact) {
		for (CopyHolderContacts newContact : newContacts) {
			if (newContact.getIdContact() != null && newContact.getIdContact().equals(origContact.getIdContact())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public Boolean saveCopyrightHolder(final UiCopyrightHolder copyrightHolder) throws NeptuneException {

		try {
            final CopyrightHolder cp = ObjectsConverter.createCopyrightHolder(copyrightHolder);
			List<Long> obsoleteContacts = null;
			// Only an entity that already has an id can have stored contacts to compare against.
			if (cp.getIdCopyrightHolder() != null) {
				obsoleteContacts = findObsoleteContacts(cp);
			}
			// A null UI key means create; otherwise the holder is merged. Obsolete contacts are
			// removed after that call returns without an exception.
			if (copyrightHolder.getKey() == null) {
                this.chManager.persist(cp);
            } else {
                this.chManager.merge(cp);
            }
			if (obsoleteContacts != null) {
				for (Long curContact : obsoleteContacts) {
					deleteCopyrightContact(curContact);
				}
			}

        } catch (ContractManagerValidationException e) {
            throw new NeptuneException(e.getMessage());
        } catch (Exception e) {
			log.warn("fail to save the deal, ", e);
			// A fixed message is sent to the client, and the cause is written to the warn log.
			throw new NeptuneException("The save operation failed. Please verify the input.");
        }
		return Boolean.TRUE;
	}

	@Override
	@Transactional
	public Boolean deleteCopyrightHolders(final List<UiCopyrightHolder> list) {
		// Each holder is looked up by key and removed. No null check is made on the lookup, and
		// the method always returns TRUE when it finishes.
		for (UiCopyrightHolder uiCopyrightHolder : list) {
			CopyrightHolder delete = this.chManager.findById(uiCopyrightHolder.getKey());
			this.chManager.remove(delete);
		}

		return Boolean.TRUE;
	}

    @Override
    @Transactional
    public CopyrightHolderSearchResult getCopyrightHolderList(
            int start, int length, String sortProperty, boolean isAscending) throws NeptuneException {
        final List<UiCopyrightHolder> copyrightHolderList = new ArrayList<UiCopyrightHolder>();
        // One page of holders, each converted separately. The total count covers every holder.
        final List<CopyrightHolder> list = this.chManager.getCopyrightHolders(start, length, sortProperty, isAscending);

        for (CopyrightHolder cp : list) {
            copyrightHolderList.add(ObjectsConverter.createUiCopyrightHolder(cp));
        }

        int totalCount = this.chManager.count();
        return new CopyrightHolderSearchResult(copyrightHolderList, totalCount);
    }

	@Transactional
	@Override
	public ContractSearchResult getContractList(int start, int length, String sortProperty,
			boolean isAscending) {
	    // Paged in the manager. createUiContractList converts the whole page in one call.
	    final List<Contract> contractList =
	            this.contractManager.getContracts(start, length, sortProperty, isAscending);

	    final List<UiContract> uiContracts = ObjectsConverter.createUiContractList(contractList);

		int totalCount = this.contractManager.count();
	    return new ContractSearchResult(uiContracts, totalCount);
	}

	@Transactional
	@Override
	public List<UiContract> getCopyrightHolderContractList(Long copyrightHolderId) {
		final List<Contract> contractList = this.contractManager.findByCopyrightHolder(copyrightHolderId);
		return ObjectsConverter.createUiContractList(contractList);
	}

	@Transactional
	@Override
	public Boolean deleteContracts(List<UiContract> list) {

		for (UiContract uiContract : list) {
			// Each contract is found by key and removed in turn. The method returns TRUE when the
			// loop finishes.
			Contract contract = this.contractManager.findById(uiContract.getKey());
			this.contractManager.remove(contract);
		}

		return Boolean.TRUE;
	}

	@Transactional
	@Override
	public Boolean deleteDeals(List<UiDeal> list) {

		for (UiDeal uiDeal : list) {
			// Each deal is found by key and removed in turn. The method returns TRUE when the loop
			// finishes.
			Deal persistentInstance = this.dealManager.findById(uiDeal.getKey());
			this.dealManager.remove(persistentInstance);
		}

		return Boolean.TRUE;
	}

	@Transactional
	@Override
	public List<UiDeal> getContractDealsList(Long key) {

	    // All deals of one contract, unpaged.
	    final List<Deal> dealList = this.dealManager.findByContract(key);
	    return ObjectsConverter.createUiDealList(dealList);

	}

	@Transactional
	@Override
	public List<UiLicense> getDealsLicenseList(Long key) {

	    // All licenses of one deal, found by deal id. This method makes no permission check.
	    final List<License> licenseList = this.licenseManager.findByDealId(key);
		return ObjectsConverter.createUiLicenseList(licenseList);
	}

	@Transactional
	@Override
	public UiContract getContract(Long key) {

		// The contract is found by key and converted as-is.
		Contract contract = this.contractManager.findById(key);
        UiContract uiContract = ObjectsConverter.createUiContract(contract);
		return uiContract;
	}

	@Transactional
	@Override
	public DealSearchResult getDealsList(int start, int length, String sortProperty, boolean isAscending) {

		// One page of deals plus the total deal count, for paging.
		List<Deal> dealList = this.dealManager.getDeals(start, length, sortProperty, isAscending);

		List<UiDeal> uiDealList = ObjectsConverter.createUiDealList(dealList);

		int totalCount = this.dealManager.count();

		return new DealSearchResult(uiDealList, totalCount);
	}

	@Override
	public Boolean saveDeal(UiDeal uiDeal) throws NeptuneException {
		// The parent contract is looked up outside the try, so failures in this lookup are not
		// rewrapped. The rest follows saveContract: diff contacts, persist or merge, then remove
		// leftovers.
		Contract contract = this.contractManager.findById(uiDeal.getContract().getKey());
		try {
			// create deal
	        final Deal detached = ObjectsConverter.createDeal(uiDeal, contract);
			List<Long> obsoleteContacts = null;

			if (detached.getIdDeal() != null) {
				obsoleteContacts = findObsoleteContacts(detached);
			}

			if (uiDeal.getKey() == null) {
				this.dealManager.persist(detached);
			}
			else {
				// Stored documents and licenses are loaded and set on the deal before the merge,
				// so the merged deal carries those stored sets.
				List docsList = this.dealDocManager.findByDeal(detached.getIdDeal());
				detached.setDealDocuments(new HashSet(docsList));

				List<License> dealList = this.licenseManager.findByDealId(detached.getIdDeal());
				detached.setLicenses(new HashSet<License>(dealList));

				this.dealManager.merge(detached);
			}
			if (obsoleteContacts != null) {
				for (Long curContact : obsoleteContacts) {
					deleteDealContact(curContact);
				}
			}
		} catch (ContractManagerValidationException e) {
			throw new NeptuneException(e.getMessage());
        } catch (Exception e) {
			// A fixed message is sent to the client, and the cause is written to the warn log.
			log.warn("fail to save the deal, ", e);
			throw new NeptuneException("The save operation failed. Please verify the input.");
        }
		return true;
	}

	@Transactional
	@Override
	public UiDeal getDeal(Long key) {
	    return ObjectsConverter.createUiDeal(this.dealManager.findById(key));
	}

	@Transactional
	private void deleteDealContact(final Long key){
		// Looks the deal contact up by id and removes it.
		DealContacts contact = this.dealContactManager.findById(key);
		this.dealContactManager.remove(contact);
	}

	// observer implementation for deal contacts
	private List<Long> findObsoleteContacts(Deal deal) {
		// Same diff as the contract version: stored deal contacts whose id is not on any contact
		// in the submitted deal.
		List<Long> contactList = new ArrayList<Long>();
		Set<DealContacts> newContacts = deal.getDealContacts();
		List<DealContacts> origContacts = this.dealContactManager.findByDeal(deal.getIdDeal());
		for (DealContacts origContact : origContacts) {
			if (!containsContact(newContacts, origContact)) {
				contactList.add(origContact.getIdContact());
			}
		}
		return contactList;
	}

	private static boolean containsContact(Set<DealContacts> newContacts, DealContacts origContact) {
		for (DealContacts newContact : newContacts) {
			if (newContact.getIdContact() != null && newContact.getIdContact().equals(origContact.getIdContact())) {
				return true;
			}
		}
		return false;
	}

    @Transactional
    @Override
	public Boolean deleteContacts(final List<UiContact> contactList, final UiContactType contactType, Long parentId) {
        // The type chooses which contact manager looks up and removes each key. An unmatched type
        // removes nothing and still returns TRUE.
        if (contactType.equals(UiContactType.COPYRIGHT_HOLDER)) {
			for (UiContact contact : contactList) {
				CopyHolderContacts copyContact = this.chContactsManager.findById(contact.getKey());
				this.chContactsManager.remove(copyContact);
			}
        } else if (contactType.equals(UiContactType.CONTRACT)) {
			for (UiContact contact : contactList) {
				ContractContacts contractContacts = this.contractContactManager.findById(contact.getKey());
				this.contractContactManager.remove(contractContacts);
			}
        } else if (contactType.equals(UiContactType.DEAL)) {
			for (UiContact contact : contactList) {
				DealContacts dealContact = this.dealContactManager.findById(contact.getKey());
				this.dealContactManager.remove(dealContact);
			}
		}
		return Boolean.TRUE;
    }

	@Override
    public UiContact getContact(long contactKey) {
        return null;
    }

    @Transactional
	@Override
	public UiCopyrightHolder getCopyrightHolder(long copyrightHolderKey) {
        // The holder is found by key and converted.
        return ObjectsConverter.createUiCopyrightHolder(this.chManager.findById(copyrightHolderKey));
    }

    @Override
	public ContactSearchResult getContractContactList(Long contractKey,
			String sortProperty, boolean isAscending) throws NeptuneException {
		// The contact list is returned whole, with a total count of 0.
		final List<ContractContacts> contractContactList = this.contractContactManager.getContractContacts(contractKey,
				sortProperty, isAscending);
		final List contactList = ObjectsConverter.createUiContractContactList(contractContactList);
		return new ContactSearchResult(contactList,0);
	}

    @Override
	public ContactSearchResult getDealContactList(Long dealKey,
			String sortProperty, boolean isAscending) {
	    // The contact list is returned whole, with a total count of 0.
	    List<DealContacts> list = this.dealContactManager.getDealContacts(dealKey, sortProperty, isAscending);
	    List deallist = ObjectsConverter.createUiDealContactList(list);
	    return new ContactSearchResult(deallist, 0);
	}

	@Transactional
	@Override
	public void addAssetsToLicense(long licenseId, final List<Long> titleIds) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] {"ContractManager_Modify"});
		boolean ok;
		// An empty id list does nothing at all: no lookups, no session writes, no addAssets call.
		if (!titleIds.isEmpty()){
		   License license = this.cmLicenseManager.findById(licenseId);
		   // Titles are fetched in one search, and each requested id is then matched against the
		   // results. Ids that the search does not return are skipped without being counted.
		   List<UiAsset> uiAssetsList = getAssets(titleIds);
		   List<String> titleIdsLicIdsAssociated = new ArrayList<String>(0);
		   List<Long> titleIdsToAdd = new ArrayList<Long>();
		   int alreadyAdded = 0;
		   int invalid = 0;

			if (null != license) {
				for (Long titleId : titleIds) {
					UiAsset uiAsset = getUiAssetById(uiAssetsList, titleId);
					if (uiAsset != null) {
						ok = true;
						// When the license has a content provider, each asset's provider must
						// equal it, otherwise the asset counts as invalid. For example, license
						// provider "P1" with assets from "P1", "P2" and "P2" gives invalid = 2.
						if (license.getContentProvider() != null) {
							if (!uiAsset.getProviderId().equals(license.getContentProvider())) {
								ok = false;
								++invalid;
							}
						}
						if (ok) {
							// Titles already on this license are only counted in alreadyAdded.
							// Others are checked against their existing license associations
							// before they are queued.
							if (!assetAlreadyAdded(license, titleId)) {
								List<SmAssets> result = this.smAssetsManager.getAssociatedAssetsList(titleId);
								if (result != null) {
									boolean found = false;
									for (SmAssets smAssets : result) {
										// idAsset holds the title id as a string
										// (removeAssetsFromLicense builds the key from
										// titleId.toString()), so it is parsed back to a number
										// for the comparison. Every matching association adds one
										// message.
										if (new Long(smAssets.getId().getIdAsset()).longValue() == titleId.longValue()) {
											found = true;
											titleIdsLicIdsAssociated.add("Title with tileId: " + titleId.longValue()
													+ " is associated with License " + smAssets.getId().getIdLicense());
										}
									}
									// A title that has any matching association is reported and
									// not queued. A null association result queues the title
									// directly.
									if (!found) {
										// if titleIdsLicIdsAssociated already contains the titleId then we do not add
										// it to the list (titleIdsToAdd).
										titleIdsToAdd.add(titleId);
									}
								} else {
									titleIdsToAdd.add(titleId);
								}
							} else {
								++alreadyAdded;
							}
						}
					}
				}
			}

		 // The outcome counts and messages are stored before addAssets runs, so they stay in the
		 // session even when that call throws. If the license was not found, both counts are 0,
		 // the message list is empty, and addAssets still receives an empty list.
		 this.httpSession.setAttribute(ASSETS_ASSOCIATED_WITH_LICENSES+licenseId, titleIdsLicIdsAssociated);
		 this.httpSession.setAttribute(ASSETS_ALREADY_ADDED+licenseId, alreadyAdded);
	     this.httpSession.setAttribute(INVALID_ASSETS+licenseId, invalid);

            try {
                this.cmLicenseManager.addAssets(licenseId, titleIdsToAdd);
            } catch (Exception e) {
		    	throwNeptuneException(e);
		    }
		}

	}

	/**
	 * Splits the message on "Exception: ". When the second-to-last piece contains the
	 * ContractManagerValidationException class name with "Exception" removed, the last piece is
	 * the validation text. For example, "XException: pkg.ContractManagerValidationException: [A
	 * ,B]" splits into ["X", "pkg.ContractManagerValidation", "[A ,B]"].
	 */
	private void throwNeptuneException(Exception e) throws NeptuneException {
		String[] message = String.valueOf(e.getLocalizedMessage()).split("Exception: ");
		if ((message.length > 1) && (message[message.length-2]).contains(ContractManagerValidationException.class.getName().replace("Exception", ""))) {
			StringBuffer sb = new StringBuffer();
			String text = message[message.length-1];
			// A bracketed list with at least one " ," separator is rebuilt with one item per line:
			// "[A ,B]" becomes "%nA%nB%n". Anything else is kept on one line with " - " appended.
			if (text.startsWith("[") && text.split(" ,").length > 1) {
				text = text.replace("[", "");
				text = text.replace("]", "");
				for(String s : text.split(" ,")) {
					sb.append(String.format("%n%s", s.trim()));
				}
				sb.append(String.format("%n"));
			}
			else {
				sb.append(text + " - ");
			}
			// The text fills {0} of the localized "contract.manager.licence.validation.err"
			// template.
			text = MessageFormat.format(ContractManagerServiceMessages
					.getString("contract.manager.licence.validation.err"),
					sb.toString());
			throw new NeptuneException(text);
		}
		else {
			// Also reached when the message is null: String.valueOf turns it into "null", which
			// yields a single piece.
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	@Transactional
	@Override
	public void removeAssetsFromLicense(long licenseId, List<Long> titleIds)
			throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] {"ContractManager_Modify"});
		for (Long titleId : titleIds) {
			// The composite key is built from the title id as a string plus the license id. Pairs
			// that are not stored are skipped quietly.
			SmAssetsId smAssetsId = new SmAssetsId(titleId.toString(), licenseId);
			SmAssets smAssets = this.smAssetsManager.findById(smAssetsId);
			if (smAssets != null) {
				this.smAssetsManager.remove(smAssets);
			}
		}
	}

	/**
	 * Linear search by key. Returns the first asset whose key equals the title id, or null when
	 * there is none.
	 */
	private UiAsset getUiAssetById(List<UiAsset> uiAssetsList, Long titleId) {
		UiAsset uiAsset = null;
		for (UiAsset asset : uiAssetsList) {
			if (asset.getKey().equals(titleId)) {
				uiAsset = asset;
				break;
			}
		}
		return uiAsset;
	}

	/**
	 * decides if the asset was already added to the license
	 * @param license
	 * @param id
	 * @return boolean
	 */
	private boolean assetAlreadyAdded(License license, Long id) {
		// Compares the stored string asset id with the id's string form, so 42L matches "42".
		boolean alreadyAdded = false;
		for (SmAssets smAssets : license.getSmAssets()) {
			if (smAssets.getId().getIdAsset().equals(id.toString())) {
				alreadyAdded = true;
				break;
			}
		}
		return alreadyAdded;
	}

	@Override
	public List<UiAsset> getAssets(List<Long> assetIds) throws NeptuneException {
		// The order of these columns matters: convertRowToAsset reads values by position, with 0
		// as the package asset id, 1 as the short title and 2 as the provider id.
		List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
		searchColumns.add(new SearchColumn("Package", "/Fields/Identifier/Id",
				FieldType.ASSET, "string", false));
		searchColumns.add(new SearchColumn("Package/Title",
				"/Fields/Title/ShortTitle/Value", FieldType.ASSET, "string",
				false));
		searchColumns.add(new SearchColumn("Package/Title",
				"/Fields/ProviderInfo/Identifier/Id", FieldType.ASSET,
				"string", false));

		List<UiAsset> uiAssets = new ArrayList<UiAsset>();
		TitleSearchResult result = searchService.getMasterTitleSearchResults(assetIds,searchColumns);
		List<TitleSearchResult.SearchRow> searchResults = result.getRows();
		for (TitleSearchResult.SearchRow searchRow : searchResults) {
			uiAssets.add(convertRowToAsset(searchRow));
		}
		return uiAssets;
	}

	private UiAsset convertRowToAsset(TitleSearchResult.SearchRow searchRow) {
		// The row id must parse as a long, or Long.valueOf throws NumberFormatException.
		UiAsset uiAsset = new UiAsset(Long.valueOf(searchRow.getId()));
		uiAsset.setPackageAssetId(searchRow.getFirstValueAsString(0));
		uiAsset.setName(searchRow.getFirstValueAsString(1));
		uiAsset.setProviderId(searchRow.getFirstValueAsString(2));
		return uiAsset;
	}

	@Override
	public Map<String, Object> getLicenseErrorsFromHttpSession(long licenseId) throws NeptuneException {

		// Each value is removed from the session as it is read, so a second call for the same
		// license returns a map of nulls. Values are also null if addAssetsToLicense never stored
		// them.
		NeptuneAuthorizationManager.isAuthorized(new String[] {"ContractManager_View"});
		Map<String, Object> errorsMap = new HashMap<String, Object>();
		Integer assetsAlreadyAdded = getValueFromSession(ASSETS_ALREADY_ADDED + licenseId);
		errorsMap.put(ASSETS_ALREADY_ADDED + licenseId, assetsAlreadyAdded);

		Integer invalidAssets = getValueFromSession(INVALID_ASSETS + licenseId);
		errorsMap.put(INVALID_ASSETS + licenseId, invalidAssets);

		// The message list is read and then removed, just like the two counts.
		List<String> assetsIdsLicIdsAssociatedList = (List<String>) this.httpSession.getAttribute(ASSETS_ASSOCIATED_WITH_LICENSES + licenseId);
		this.httpSession.removeAttribute(ASSETS_ASSOCIATED_WITH_LICENSES + licenseId);
		errorsMap.put(ASSETS_ASSOCIATED_WITH_LICENSES + licenseId, assetsIdsLicIdsAssociatedList);

		return errorsMap;

	}

	private Integer getValueFromSession(String attributeName) {
		// Read-and-remove: the attribute is consumed even when its value is null. The cast
		// requires an Integer value, which addAssetsToLicense stores through autoboxing.
		Integer value = (Integer) this.httpSession.getAttribute(attributeName);
		this.httpSession.removeAttribute(attributeName);
		return value;
	}

	/**
	 * @param httpSession the httpSession to set
	 */
	public void setHttpSession(javax.servlet.http.HttpSession httpSession) {
		// The instance keeps only the session set most recently, and both session-based asset
		// methods use that one.
		this.httpSession = httpSession;
	}

	@Override
	public AuditReportResult findAuditsByFilter(int start, int length, String sortProperty,
			boolean isAscending, UiAudit uiAudit) throws NeptuneException {
	    List<UiAudit> uiAuditList = new ArrayList<UiAudit>();
	    
	    // The same four filter values drive both the page query and the count, so totalCount
	    // matches the filtered set rather than all audits.
	    List<Audit> auditResult = this.auditManager.findAuditsByFilter(start, length, sortProperty, isAscending, 
	    		uiAudit.getUserName(), uiAudit.getStartDate(), uiAudit.getEndDate(), uiAudit.getAuditType());
		for (Audit audit : auditResult) {
	    	uiAuditList.add(ObjectsConverter.createBasicUiAudit(audit));
		}	    
	    
	    int totalCount = this.auditManager.count(
	    		uiAudit.getUserName(), uiAudit.getStartDate(), uiAudit.getEndDate(), uiAudit.getAuditType());	    
		return new AuditReportResult(uiAuditList, totalCount);
	}
	
	@Override
	public void saveSchedule(ScheduleInfo scheduleInfo) throws NeptuneException {

		try {

			// A null ScheduleInfo passes a null rule straight to createUpdateTimer. Otherwise the
			// UI schedule is converted to a ScheduleRule first.
			ScheduleRule rule = null;
			if(scheduleInfo != null)
			{
				ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
				rule = scheduleConvertor.convertScheduleInfo(scheduleInfo);
			}
        	this.expiryTimerManager.createUpdateTimer(rule);

        } catch (Exception e) {
        	// Validation problems anywhere in the cause chain reach the client as a
        	// ValidationException with its full message list.
        	ContractManagerValidationException cmve = findContractManagerValidationException(e);
        	if (cmve != null){
        		throw new ValidationException(cmve.getValidationMessages());
        	}else{
        		throw new NeptuneException(e.getLocalizedMessage());
        	}
		}
	}
	
	@Override
	public ScheduleInfo getSchedule() throws NeptuneException {

		try {
			ScheduleRule rule;
			ScheduleInfo info = null;
        	// Returns null when no timer rule is stored; otherwise the rule is converted back to
        	// the UI form.
        	rule = this.expiryTimerManager.getTimerSchedule();
			if(rule != null)
			{
				ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
				info = scheduleConvertor.convertScheduleRule(rule);
			}
        	return info;
        } catch (Exception e) {
        	// Uses the same cause-chain translation as saveSchedule.
        	ContractManagerValidationException cmve = findContractManagerValidationException(e);
        	if (cmve != null){
        		throw new ValidationException(cmve.getValidationMessages());
        	}else{
        		throw new NeptuneException(e.getLocalizedMessage());
        	}
		}
	}
}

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
import com.sysavio.cms.title.search.entities.TitleSearchResult;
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

import javax.servlet.http.HttpSession;

/**
 * Besides the manager references, which are fixed after construction, the only mutable state is
 * httpSession, which is injected from outside through setHttpSession.
 */
public class ContractManagerServiceImpl implements IContractManagerService, NeptuneRemoteService {

	/**
	 * These three keys are prefixes for session attributes; the license id is appended, e.g.
	 * INVALID_ASSETS + 42 gives "licenseInvalidAssets42", so results for different licenses never
	 * share a slot.
	 */
	private final static String ASSETS_ALREADY_ADDED = "licenseAssetsAlreadyAdded";
	private final static String INVALID_ASSETS = "licenseInvalidAssets";
	private final static String ASSETS_ASSOCIATED_WITH_LICENSES = "licenseAssetsAssociated";
	private ICopyrightHolderManager chManager;
	private IContractManager contractManager;
	private IDealManager dealManager;
	private ICopyHolderContactsManager chContactsManager;
	private IDealContactsManager dealContactManager;
	private IContractContactsManager contractContactManager;
	private ICMLicenseManager cmLicenseManager;
	private ISmAssetsManager smAssetsManager;
	private IPartnerManagement partnerManager;
	private IFieldManager fieldManager;
	private ITitleSearchService searchService;
	/**
	 * This is resolved from the same lookup name as cmLicenseManager; both fields serve license
	 * queries in this class.
	 */
	private ICMLicenseManager licenseManager;
	private IContractDocumentsManager contractDocManager;
	private ILicenseDocumentsManager licenseDocManager;
	private IDealDocumentsManager dealDocManager;
	private ICustomLicFieldValueManager fieldValueManager;
	private IAuditManager auditManager;
	private IContractManagerExpiryTimer expiryTimerManager;
	/**
	 * This stays null until setHttpSession is called, and the asset methods dereference it.
	 */
	private HttpSession httpSession;

	/**
	 * Each manager is fetched by lookup name and cast to its interface; partner management alone
	 * comes from the service registry.
	 */
	public ContractManagerServiceImpl() {
		chManager = (ICopyrightHolderManager) InjectionUtil.injectInstance(
				"cms/CopyrightHolderManager/local",
				ICopyrightHolderManager.class);

		contractManager = (IContractManager) InjectionUtil.injectInstance(
				"cms/ContractManager/local", IContractManager.class);

		dealManager = (IDealManager) InjectionUtil.injectInstance(
				"cms/DealManager/local", IDealManager.class);

		chContactsManager = (ICopyHolderContactsManager) InjectionUtil
				.injectInstance("cms/CopyHolderContactsManager/local",
						ICopyHolderContactsManager.class);

		dealContactManager = (IDealContactsManager) InjectionUtil
				.injectInstance("cms/DealContactsManager/local",
						IDealContactsManager.class);

		contractContactManager = (IContractContactsManager) InjectionUtil
				.injectInstance("cms/ContractContactsManager/local",
						IContractContactsManager.class);

		cmLicenseManager = (ICMLicenseManager) InjectionUtil.injectInstance(
				"cms/CMLicenseManager/local", ICMLicenseManager.class);

		smAssetsManager = (ISmAssetsManager) InjectionUtil.injectInstance(
				"cms/SmAssetsManager/local", ISmAssetsManager.class);

		partnerManager = ServiceRegistry.getDefault().lookup(
				IPartnerManagement.class);

		fieldManager = (IFieldManager) InjectionUtil.injectInstance(
				"cms/FieldManager/local", IFieldManager.class);

		searchService = (ITitleSearchService) InjectionUtil.injectInstance(
				"cms/TitleSearchServiceProxy/local", ITitleSearchService.class);

		licenseManager = (ICMLicenseManager) InjectionUtil.injectInstance(
				"cms/CMLicenseManager/local", ICMLicenseManager.class);

		contractDocManager = (IContractDocumentsManager) InjectionUtil
				.injectInstance("cms/ContractDocumentsManager/local",
						IContractDocumentsManager.class);
		licenseDocManager = (ILicenseDocumentsManager) InjectionUtil
				.injectInstance("cms/LicenseDocumentsManager/local",
						ILicenseDocumentsManager.class);
		dealDocManager = (IDealDocumentsManager) InjectionUtil.injectInstance(
				"cms/DealDocumentsManager/local", IDealDocumentsManager.class);

		fieldValueManager = (ICustomLicFieldValueManager) InjectionUtil
				.injectInstance("cms/CustomLicFieldValueManager/local",
						ICustomLicFieldValueManager.class);
		
		auditManager = (IAuditManager) InjectionUtil.injectInstance(
				"cms/AuditManager/local", IAuditManager.class);

		// The expiry-timer interface is obtained under the email notification manager's lookup
		// name.
		expiryTimerManager = (IContractManagerExpiryTimer) InjectionUtil
				.injectInstance("cms/EmailNotificationManager/local",
						IContractManagerExpiryTimer.class);
	}

	@Override
	public String getRelativePath() {
		return "service/contract/contractManagerService";
	}

	/**
	 * getClass() reports the runtime class, so a subclass would report itself rather than this
	 * class.
	 */
	@Override
	public Class<?> getServiceImplementation() {
		return getClass();
	}

	/**
	 * This sorts by "fieldOrder" ascending. The screen string must match a ScreenName constant, or
	 * ScreenName.valueOf throws IllegalArgumentException.
	 */
	@Override
	public List<UiUserDefinedField> getUserDefinedFields(String screen)
			throws NeptuneException {
		return getUserDefinedFields("fieldOrder", true,
				screen);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService#
	 *      getLicenseUserDefinedFields()
	 */
	@Override
	public List<UiUserDefinedField> getLicenseUserDefinedFields()
			throws NeptuneException {
		// Each of the four lookups is sorted by fieldOrder only within its own screen, so the
		// result is a concatenation in screen order, not one global sort.
		List<UiUserDefinedField> userDefinedFields = new ArrayList<UiUserDefinedField>();

		// Add in this order:
		// 1) License main screen
		// 2) Asset enhancement
		// 3) Distribution
		// 4) Storage Metadata
		userDefinedFields.addAll(getUserDefinedFields(
				"fieldOrder", true, "LICENSE"));
		userDefinedFields.addAll(getUserDefinedFields(
				"fieldOrder", true,
				"ASSET_ENHANCEMENT"));
		userDefinedFields.addAll(getUserDefinedFields(
				"fieldOrder", true, "DISTRIBUTION"));
		userDefinedFields.addAll(getUserDefinedFields(
				"fieldOrder", true, "STORAGE_METADATA"));

		return userDefinedFields;
	}

	/**
	 * The id decides between insert and update: with no id the field is persisted as new,
	 * otherwise it is merged.
	 */
	@Override
	public void saveUserDefinedField(UiUserDefinedField userDefinedField)
			throws NeptuneException {
		Field dbField = ObjectsConverter.createField(userDefinedField);
		try {
			if (dbField.getIdField() == null) {
				fieldManager.persist(dbField);
			} else {
				fieldManager.merge(dbField);
			}
		} catch (Exception e) {
			// Manager validation failures keep their full message list for the client; any other
			// failure is reduced to its localized message.
			if (e instanceof ContractManagerValidationException) {
				throw new ValidationException(
						((ContractManagerValidationException) e)
								.getValidationMessages());
			} else {
				throw new NeptuneException(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Fields are handled one at a time. Fields without data are removed even when others are
	 * refused, and then a single ValidationException lists every refused field.
	 */
	@Override
	public void deleteUserDefinedFields(
			List<UiUserDefinedField> userDefinedFields) throws NeptuneException {
		List<String> validationErrors = new ArrayList<String>();
		for (UiUserDefinedField userDefinedField : userDefinedFields) {
			deleteUserDefinedField(userDefinedField, validationErrors);
		}
		// This is reached only after the whole loop has run; a non-validation NeptuneException
		// from a single field ends the loop early and propagates instead.
		if (!validationErrors.isEmpty()) {
			throw new ValidationException(validationErrors);
		}
	}

	/**
	 * A null id or an unknown id is silently ignored. Any exception is wrapped in
	 * NeptuneException, so it does not land in validationErrors.
	 */
	@Transactional
	private void deleteUserDefinedField(UiUserDefinedField userDefinedField,
			List<String> validationErrors) throws NeptuneException {
		try {
			if (userDefinedField.getIdUserDefinedField() != null) {
				Field dbField = fieldManager.findById(userDefinedField
						.getIdUserDefinedField());

				// Remove this field from the system:
				// 1) Check if there is no data value associated with any of the
				// licenses in the system
				// 2) If there is a value, do not delete field and let the user
				// know why
				// 3) If there is no data associated with this field, remove
				// from system
				if (dbField != null) {
					// This becomes false at the first stored value that holds data.
					boolean canDelete = true;
					// 1) Check if there is no data value associated with any of
					// the licenses in the system
					if (!dbField.getCustomLicFieldValues().isEmpty()) {
						for (CustomLicFieldValue value : dbField
								.getCustomLicFieldValues()) {
							// A null or empty value counts as no data. Such entries are removed as
							// they are met, so for the values "", "x" the empty one is already
							// removed when "x" stops the loop and keeps the field.
							if (value.getValue() != null
									&& !value.getValue().isEmpty()) {
								// 2) If there is a value, do not delete field
								// and let the user know why
								canDelete = false;
								validationErrors
										.add("Field ("
												+ dbField.getName()
												+ ") has values associated with "
												+ dbField.getScreenName() + "!");
								// The loop stops at the first non-empty value, so each refused
								// field adds exactly one message.
								break;
							} else {
								fieldValueManager.remove(value);
							}
						}
					}
					// 3) If there is no data associated with this field,
					// remove from system
					if (canDelete) {
						fieldManager.remove(dbField);
					}
				}
			}
		} catch (Exception e) {
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	/**
	 * The frequency drop-down list and the currency list are fetched once per call and passed to
	 * every field conversion.
	 */
	@Override
	@Transactional
	public List<UiUserDefinedField> getUserDefinedFields(String sortByProperty,
			boolean isAscending, String screen) throws NeptuneException {
		List<UiUserDefinedField> userDefinedFields = new ArrayList<UiUserDefinedField>();
		List<Field> fields = fieldManager.findByScreenName(
				ScreenName.valueOf(screen), sortByProperty, isAscending);
		// A new drop-down service instance is created on every call rather than held in a field.
		IContractManagerDropDownService dropDownService = new ContractManagerDropDownServiceImpl();
		UiKeyNames frequencies = dropDownService.getGenericDropDownKeyNameList(
				0, 0, null, true, ConfigurableFieldTypeEnum.Frequency);
		List<String> currencies = dropDownService.getCurrencies();
		for (Field field : fields) {
			userDefinedFields.add(ObjectsConverter.createUiUserDefinedField(
					field, frequencies.getRecords(), currencies));
		}
		return userDefinedFields;
	}

	/**
	 * This method returns a list of UiLicense objects starting from the offset
	 * provided by the start parameter. The number of objects will be limited to
	 * the length parameter.
	 * 
	 * @param start
	 *            offset in the result list user wants to start retrieving the
	 *            actual objects from.
	 * @param length
	 *            Maximum number of objects to be retrieved
	 * @param sortProperty
	 *            Column name used to sort the list
	 * @param isAscending
	 *            set to true to sort values in ascending order, false for
	 *            descending order.
	 */
	@Override
	@Transactional
	public LicenseSearchResult getLicenseList(int start, int length,
			String sortProperty, boolean isAscending) throws NeptuneException {
		// ContractManager_View
		NeptuneAuthorizationManager
				.isAuthorized(new String[] { "ContractManager_View" });
		// Only the requested page of licenses is loaded and converted with the basic converter.
		List<UiLicense> uiLicensesList = new ArrayList<UiLicense>();
		List<License> licensesList = cmLicenseManager.getLicenses(start,
				length, sortProperty, isAscending);
		UiLicense uiLicense = null;
		// iterate licenses, set license details and create UiLicense object and
		// add to uiLicenseList
		for (License license : licensesList) {
			uiLicense = ObjectsConverter.createBasicUiLicense(license);

			uiLicensesList.add(uiLicense);
		}
		// The count ignores start and length, so the client gets the total number of licenses for
		// its pager and not the size of this page.
		int totalCount = cmLicenseManager.count();
		return new LicenseSearchResult(uiLicensesList, totalCount);
	}

	@Override
	@Transactional
	public UiLicense getLicense(Long key) throws NeptuneException {
		// ContractManager_View
		NeptuneAuthorizationManager
				.isAuthorized(new String[] { "ContractManager_View" });
		// The lookup result goes straight to the converter; what an unknown key yields depends on
		// createUiLicense.
		License license = cmLicenseManager.findById(key);
		return ObjectsConverter.createUiLicense(license);
	}

	@Override
	@Transactional
	public UiLicense getFullLicense(Long key) throws NeptuneException {
		// ContractManager_View
		NeptuneAuthorizationManager
				.isAuthorized(new String[] { "ContractManager_View" });

		// Before conversion, a license with a non-blank content provider is returned only if the
		// current user has an active partner with the same provider id.
		License license = cmLicenseManager.getFullLicense(key);

		String providerId = license.getContentProvider();

		// A null or whitespace-only provider skips the partner check entirely.
		if (providerId != null && providerId.trim().length() > 0) {
			boolean associatedPartner = false;
			List<Partner> partners = partnerManager
					.getAllActivePartnerDTOsForCurrentUser();
			// A null partner list skips the check and returns the license. An empty list finds no
			// match and leads to access denied.
			if (partners != null) {
				for (Partner partner : partners) {
					if (providerId.equals(partner.getProviderId())) {
						associatedPartner = true;
						break;
					}
				}
				// The message names the license so the user sees which record was refused.
				if (!associatedPartner) {
					throw new NeptuneException(
							"Access denied - User is not associated with the content provider for the selected license ("
									+ license.getName()
									+ ").  Press the back button to return to the license list.");
				}
			}
		}

		return ObjectsConverter.createFullUiLicense(license);
	}

	/**
	 * This method is used to save a new uiLicense or update an existing one.
	 * 
	 * @param uiLicenseRecord
	 */
	@Override
	@Transactional
	public void saveLicense(UiLicenseRecord uiLicenseRecord)
			throws NeptuneException {
		// The name is trimmed before conversion, so the uniqueness lookup below and the stored
		// value both use the trimmed name.
		UiLicense uiLicense = uiLicenseRecord.getLicense();
		// trim name before validation
		uiLicense.setName(uiLicense.getName().trim());

		// A non-null key marks an edit. That picks the Modify permission over Create and later
		// picks merge over persist.
		boolean isEdit = uiLicense.getKey() != null;
		// ContractManager_Create or ContractManager_Modify
		String permission = isEdit ? "ContractManager_Modify"
				: "ContractManager_Create";

		NeptuneAuthorizationManager.isAuthorized(new String[] { permission });

		License license = ObjectsConverter.createLicense(uiLicense);

		try {
			// The name is looked up once and read in both branches. For an edit of license 7, a
			// match with id 7 is the license itself and is merged; a match with id 9 is a
			// conflict.
			License licenseDB = cmLicenseManager.findByName(license.getName());
			if (license.getIdLicense() != null) {

				boolean alreadyExists = false;
				// we need to check again by id !!!
				if (licenseDB != null
						&& !licenseDB.getIdLicense().equals(
								license.getIdLicense())) {
					// we have another License with the same name as this = the
					// new name
					alreadyExists = true; // set alreadyExistFlag
				}

				if (alreadyExists) {
					ContractManagerValidationException cmve = new ContractManagerValidationException();
					cmve.addValidationMessage("The save operation failed. Please verify if License name is unique.");
					throw cmve;
				} else {
					// attach the stored license documents before merging
					List licenseDocs = licenseDocManager
							.findByLicense(license.getIdLicense());
					// The stored documents are reloaded by license id and set on the entity before
					// merging, so the merge writes back the stored document set and not whatever
					// the converted object holds.
					license.setLicenseDocuments(new HashSet<>(
							licenseDocs));
					cmLicenseManager.merge(license);
				}
			} else {
				// When creating, any existing license with this name is a conflict.
				if (licenseDB != null) {
					ContractManagerValidationException cmve = new ContractManagerValidationException();
					cmve.addValidationMessage("The save operation failed. Please verify if License name is unique.");
					throw cmve;
				} else {
					cmLicenseManager.persist(license);
				}
			}

		} catch (ContractManagerValidationException e) {
			// The validation catch comes first, since the general Exception catch would also match
			// it; it keeps the message list, while other errors keep only their message.
			throw new ValidationException(e.getValidationMessages());
		} catch (Exception e) {
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	/**
	 * Looks for a ContractManagerValidationException in the exception or its
	 * cause chain.
	 * 
	 * @param e
	 * @return the validation exception found, or null
	 */
	private ContractManagerValidationException findContractManagerValidationException(
			Exception e) {
		// The exception itself is checked first, then each cause in turn, and the first match is
		// returned. For example, a container exception wrapping a runtime exception that wraps the
		// validation exception yields that inner validation exception; null means none is in the
		// chain.
		ContractManagerValidationException result = null;
		if (e instanceof ContractManagerValidationException) {
			result = (ContractManagerValidationException) e;
		} else {
			Throwable current = e;
			do {
				if (current.getCause() == null) {
					break;
				} else {
					current = current.getCause();
					if (current instanceof ContractManagerValidationException) {
						result = (ContractManagerValidationException) current;
						break;
					}
				}
			} while (true);
		}
		return result;
	}

	/**
	 * Looks for a ValidationException in the exception or its cause chain.
	 * 
	 * @param e
	 * @return the validation exception found, or null
	 */
	private ValidationException findValidationException(Exception e) {
		// This walk matches the one above but looks for the client-side ValidationException
		// instead.
		ValidationException result = null;
		if (e instanceof ValidationException) {
			result = (ValidationException) e;
		} else {
			Throwable current = e;
			do {
				if (current.getCause() == null) {
					break;
				} else {
					current = current.getCause();
					if (current instanceof ValidationException) {
						result = (ValidationException) current;
						break;
					}
				}
			} while (true);
		}
		return result;
	}

	/**
	 * An unknown id is a no-op. A validation exception anywhere in the remove failure's cause
	 * chain is turned into a ValidationException; other failures become NeptuneException.
	 */
	@Override
	@Transactional
	public void deleteLicense(Long licenseId) throws NeptuneException {
		// ContractManager_Delete

		NeptuneAuthorizationManager
				.isAuthorized(new String[] { "ContractManager_Delete" });
		License license = cmLicenseManager.findById(licenseId);
		if (license != null) {
			try {
				cmLicenseManager.remove(license);
			} catch (Exception e) {
				ContractManagerValidationException cmve = findContractManagerValidationException(e);
				if (cmve != null) {
					throw new ValidationException(
							cmve.getValidationMessages());
				} else {
					throw new NeptuneException(e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService#deleteLicenses(java.util.List)
	 */
	@Override
	public void deleteLicenses(List<UiLicenseRecord> records)
			throws NeptuneException {

		// The permission is checked here once and again inside each deleteLicense call.
		NeptuneAuthorizationManager
				.isAuthorized(new String[] { "ContractManager_Delete" });

		List<String> validationErrors = new ArrayList<String>();
		for (UiLicenseRecord uiLicenseRecord : records) {

			try {
				deleteLicense(uiLicenseRecord.getLicense().getKey());

			} catch (Exception e) {
				// Validation failures are collected and the loop goes on to the next record, so
				// valid records are still deleted; any other failure aborts the remaining records.
				ContractManagerValidationException cmve = findContractManagerValidationException(e);
				if (cmve != null) {
					validationErrors.addAll(cmve.getValidationMessages());
				} else {
					// deleteLicense itself throws ValidationException for validation failures, and
					// this second lookup is what catches those.
					ValidationException ve = findValidationException(e);
					if (ve != null) {
						validationErrors.addAll(ve.getValidationMessages());
					} else {
						throw new NeptuneException(e.getLocalizedMessage());
					}
				}
			}
		}

		if (!validationErrors.isEmpty()) {
			throw new ValidationException(validationErrors);
		}
	}

	/**
	 * The contact type picks the parent entity, its manager and the entity class. The contact is
	 * built against the parent loaded by parentId; a null contact id means persist, otherwise
	 * merge. A type outside the three handled values saves nothing, and the method returns TRUE
	 * whenever it completes.
	 */
	@SuppressWarnings("unused")
	@Override
	public Boolean saveContact(UiContact contact, UiContactType contactType,
			Long parentId) throws NeptuneException {

		// Check which contact is being Created.
		if (contactType.equals(UiContactType.COPYRIGHT_HOLDER)) {

			CopyrightHolder copyrightHolder = chManager.findById(parentId);

			CopyHolderContacts copyContact = (CopyHolderContacts) ObjectsConverter
					.createContact(contact, copyrightHolder,
							ObjectsConverter.ContactType.COPYRIGHT_HOLDER);
			// Validation failures here are reported as a plain NeptuneException that carries only
			// the exception's message.
			if (copyContact.getIdContact() == null) {
				try {
					chContactsManager.persist(copyContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			} else {

				// Persist to EJB
				try {
					chContactsManager.merge(copyContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			}

		} else if (contactType.equals(UiContactType.CONTRACT)) {
			Contract contract = contractManager.findById(parentId);

			ContractContacts contractContact = (ContractContacts) ObjectsConverter
					.createContact(contact, contract,
							ObjectsConverter.ContactType.CONTRACT);

			if (contractContact.getIdContact() == null) {
				try {
					contractContactManager.persist(contractContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			} else {
				try {
					contractContactManager.merge(contractContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			}
		} else if (contactType.equals(UiContactType.DEAL)) {

			Deal contract = dealManager.findById(parentId);

			DealContacts dealContact = (DealContacts) ObjectsConverter
					.createContact(contact, contract,
							ObjectsConverter.ContactType.DEAL);

			if (dealContact.getIdContact() == null) {
				try {
					dealContactManager.persist(dealContact);
				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			} else {

				// Persist to EJB
				try {
					dealContactManager.merge(dealContact);

				} catch (ContractManagerValidationException e) {
					throw new NeptuneException(e.getMessage());
				}
			}
		}
		return Boolean.TRUE;
	}

	/**
	 * The full contact list for the holder is returned unpaged, and the count passed to the result
	 * is fixed at 0.
	 */
	@Override
	public ContactSearchResult getCopyrightHolderContactList(
			Long copyrightHolderKey, String sortProperty, boolean isAscending)
			throws NeptuneException {
		List<CopyHolderContacts> copyHolderContactList = chContactsManager
				.getCopyrightHoldersContacts(copyrightHolderKey, sortProperty,
						isAscending);
		List<UiContact> contactList = ObjectsConverter
				.createUiCopyHolderContactList(copyHolderContactList);
		return new ContactSearchResult(contactList, 0);
	}

	@Override
	public Boolean saveContract(UiContract uiContract) throws NeptuneException {
		CopyrightHolder copy = chManager.findById(uiContract
				.getCopyrightHolder().getKey());
		Contract contract = ObjectsConverter.createContract(uiContract, copy);
		if (uiContract.getKey() == null) {
			try {
				contractManager.persist(contract);
			} catch (ContractManagerValidationException e) {
				throw new NeptuneException(e.getMessage());
			} catch (Exception e) {
				// Any failure other than validation is reported with this fixed uniqueness
				// message, whatever its real cause.
				throw new NeptuneException(
						"The save operation failed. Please verify if Copyright Holder name is unique.");
			}

		} else {
			// attach the stored contract documents and deals before merging
			List docsList = contractDocManager
					.findByContract(contract.getIdContract());
			// For an update, the stored documents and deals are reloaded by contract id and set
			// before merging, so the merge writes back the stored collections rather than the
			// converted object's.
			contract.setContractDocuments(new HashSet<>(
					docsList));
			List<Deal> dealList = dealManager.findByContract(contract
					.getIdContract());
			contract.setDeals(new HashSet<Deal>(dealList));
			try {
				contractManager.merge(contract);

			} catch (ContractManagerValidationException e) {
				throw new NeptuneException(e.getMessage());
			} catch (Exception e) {
				throw new NeptuneException(
						"The save operation failed. Please verify if Copyright Holder name is unique.");
			}

		}
		return true;
	}

	/**
	 * A missing key means persist, otherwise merge. Validation failures pass on their message;
	 * anything else gets the fixed uniqueness text.
	 */
	@Override
	public Boolean saveCopyrightHolder(UiCopyrightHolder copyrightHolder)
			throws NeptuneException {
		CopyrightHolder cp = ObjectsConverter
				.createCopyrightHolder(copyrightHolder);
		if (copyrightHolder.getKey() == null) {
			try {
				chManager.persist(cp);

			} catch (ContractManagerValidationException e) {
				throw new NeptuneException(e.getMessage());
			} catch (Exception e) {
				throw new NeptuneException(
						"The save operation failed. Please verify if Copyright Holder name is unique.");
			}
		} else {

			try {
				chManager.merge(cp);
			} catch (ContractManagerValidationException e) {
				throw new NeptuneException(e.getMessage());
			} catch (Exception e) {
				throw new NeptuneException(
						"The save operation failed. Please verify if Copyright Holder name is unique.");
			}
		}
		return Boolean.TRUE;
	}

	/**
	 * Each holder is looked up by key and removed in list order. Exceptions from the manager
	 * propagate, and TRUE is returned once all are removed.
	 */
	@Override
	@Transactional
	public Boolean deleteCopyrightHolders(List<UiCopyrightHolder> list) {

		for (UiCopyrightHolder uiCopyrightHolder : list) {
			CopyrightHolder delete = chManager.findById(uiCopyrightHolder
					.getKey());
			chManager.remove(delete);
		}
		return Boolean.TRUE;
	}

	/**
	 * This converts one page and reports the unpaged total from count() for the client's pager.
	 */
	@Override
	@Transactional
	public CopyrightHolderSearchResult getCopyrightHolderList(int start,
			int length, String sortProperty, boolean isAscending)
			throws NeptuneException {
		List<UiCopyrightHolder> copyrightHolderList = new ArrayList<UiCopyrightHolder>();
		List<CopyrightHolder> list = chManager.getCopyrightHolders(start,
				length, sortProperty, isAscending);
		for (CopyrightHolder cp : list) {
			copyrightHolderList
					.add((ObjectsConverter.createUiCopyrightHolder(cp)));
		}
		int totalCount = chManager.count();
		return new CopyrightHolderSearchResult(copyrightHolderList, totalCount);
	}

	/**
	 * This works like the other list calls: one page of contracts plus the total contract count.
	 */
	@Override
	@Transactional
	public ContractSearchResult getContractList(int start, int length,
			String sortProperty, boolean isAscending) {
		List<Contract> contractList = contractManager.getContracts(start,
				length, sortProperty, isAscending);
		List<UiContract> uiContracts = ObjectsConverter
				.createUiContractList(contractList);
		int totalCount = contractManager.count();
		return new ContractSearchResult(uiContracts, totalCount);
	}

	@Override
	@Transactional
	public List<UiContract> getCopyrightHolderContractList(
			Long copyrightHolderId) {
		List<Contract> contractList = contractManager
				.findByCopyrightHolder(copyrightHolderId);

		return ObjectsConverter.createUiContractList(contractList);
	}

	/**
	 * Contracts are removed one by one in list order; a failure propagates and TRUE is returned
	 * once all are removed.
	 */
	@Override
	@Transactional
	public Boolean deleteContracts(List<UiContract> list) {

		for (UiContract uiContract : list) {
			Contract contract = contractManager.findById(uiContract.getKey());
			contractManager.remove(contract);
		}
		return Boolean.TRUE;
	}

	/**
	 * Deals are removed the same way, by key in list order.
	 */
	@Override
	@Transactional
	public Boolean deleteDeals(List<UiDeal> list) {
		for (UiDeal uiDeal : list) {
			Deal persistentInstance = dealManager.findById(uiDeal.getKey());
			dealManager.remove(persistentInstance);
		}
		return Boolean.TRUE;
	}

	/**
	 * All deals of one contract are returned, without paging.
	 */
	@Override
	@Transactional
	public List<UiDeal> getContractDealsList(Long key) {
		List<Deal> dealList = dealManager.findByContract(key);
		return ObjectsConverter.createUiDealList(dealList);
	}

	/**
	 * All licenses attached to one deal are returned, looked up by deal id.
	 */
	@Override
	@Transactional
	public List<UiLicense> getDealsLicenseList(Long key) {
		List<License> licenseList = licenseManager.findByDealId(key);
		return ObjectsConverter.createUiLicenseList(licenseList);
	}

	/**
	 * One contract is looked up by key and converted for the UI.
	 */
	@Override
	@Transactional
	public UiContract getContract(Long key) {
		Contract contract = contractManager.findById(key);
		UiContract uiContract = ObjectsConverter.createUiContract(contract);
		return uiContract;
	}

	/**
	 * One page of deals is returned with the total deal count from the manager.
	 */
	@Override
	@Transactional
	public DealSearchResult getDealsList(int start, int length,
			String sortProperty, boolean isAscending) {

		List<Deal> dealList = dealManager.getDeals(start, length, sortProperty,
				isAscending);
		List<UiDeal> uiDealList = ObjectsConverter.createUiDealList(dealList);
		int totalCount = dealManager.count();
		return new DealSearchResult(uiDealList, totalCount);
	}

	@Override
	public Boolean saveDeal(UiDeal uiDeal) throws NeptuneException {
		Contract contract = contractManager
				.findById(uiDeal.getContract().getKey());
		// The deal is built against the contract loaded from the UI deal's contract key.
		Deal detached = ObjectsConverter.createDeal(uiDeal, contract);
		if (uiDeal.getKey() == null) {
			DealContacts createContacts = null;
			for (DealContacts contacts : detached.getDealContacts()) {
				createContacts = contacts;
			}
			try {
				dealManager.persist(detached);

			} catch (ContractManagerValidationException e) {
				throw new NeptuneException(e.getMessage());
			} catch (Exception e) {
				throw new NeptuneException(
						"The save operation failed. Please verify if Deal name is unique.");
			}
		} else {
			// attach the stored deal documents and licenses before merging
			List docsList = dealDocManager.findByDeal(detached
					.getIdDeal());
			// For an update, the stored documents and licenses are reloaded by deal id so the
			// merge keeps them rather than the converted object's sets.
			detached.setDealDocuments(new HashSet<>(docsList));

			List<License> dealList = licenseManager.findByDealId(detached
					.getIdDeal());
			detached.setLicenses(new HashSet<License>(dealList));
			// As in saveContract, validation failures pass on their message and any other failure
			// gets the fixed Deal-name uniqueness text.
			try {
				dealManager.merge(detached);
			} catch (ContractManagerValidationException e) {
				throw new NeptuneException(e.getMessage());
			} catch (Exception e) {
				throw new NeptuneException(
						"The save operation failed. Please verify if Deal name is unique.");
			}
		}
		return true;
	}

	@Override
	@Transactional
	public UiDeal getDeal(Long key) {
		return ObjectsConverter.createUiDeal(dealManager.findById(key));
	}

	/**
	 * Each contact is looked up by key through the manager that matches the contact type and
	 * removed. A type outside the three handled values removes nothing and still returns TRUE.
	 */
	@Override
	@Transactional
	public Boolean deleteContacts(List<UiContact> contactList,
			UiContactType contactType, Long parentId) {

		if (contactType.equals(UiContactType.COPYRIGHT_HOLDER)) {
			for (UiContact contact : contactList) {
				CopyHolderContacts copyContact = chContactsManager
						.findById(contact.getKey());
				chContactsManager.remove(copyContact);
			}
		} else if (contactType.equals(UiContactType.CONTRACT)) {
			for (UiContact contact : contactList) {
				ContractContacts contractContacts = contractContactManager
						.findById(contact.getKey());
				contractContactManager.remove(contractContacts);
			}

		} else if (contactType.equals(UiContactType.DEAL)) {
			for (UiContact contact : contactList) {
				DealContacts dealContact = dealContactManager.findById(contact
						.getKey());
				dealContactManager.remove(dealContact);
			}
		}
		return Boolean.TRUE;
	}

	@Override
	public UiContact getContact(long contactKey) {
		return null;
	}

	/**
	 * One holder is looked up by key and converted for the UI.
	 */
	@Override
	@Transactional
	public UiCopyrightHolder getCopyrightHolder(long copyrightHolderKey) {
		return ObjectsConverter.createUiCopyrightHolder(chManager
				.findById(copyrightHolderKey));
	}

	/**
	 * As with holder contacts, the list is unpaged and the reported count is 0.
	 */
	@Override
	public ContactSearchResult getContractContactList(Long contractKey,
			String sortProperty, boolean isAscending) throws NeptuneException {
		List<ContractContacts> contractContactList = contractContactManager
				.getContractContacts(contractKey, sortProperty, isAscending);
		List<UiContact> contactList = ObjectsConverter
				.createUiContractContactList(contractContactList);
		return new ContactSearchResult(contactList, 0);
	}

	/**
	 * Deal contacts are returned unpaged, and the count is likewise 0.
	 */
	@Override
	public ContactSearchResult getDealContactList(Long dealKey,
			String sortProperty, boolean isAscending) {
		List<DealContacts> list = dealContactManager.getDealContacts(dealKey,
				sortProperty, isAscending);
		List<UiContact> deallist = ObjectsConverter.createUiDealContactList(
				list);
		return new ContactSearchResult(deallist, 0);
	}
	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService#addAssetsToLicense(long,
	 *      java.util.List)
	 */

	@Override
	@Transactional
	public void addAssetsToLicense(long licenseId, List<Long> titleIds)
			throws NeptuneException {
		// ContractManager_Modify
		NeptuneAuthorizationManager
				.isAuthorized(new String[] { "ContractManager_Modify" });

		// An empty id list returns at once and leaves the session untouched, so a later error read
		// finds nothing for this license.
		if (!titleIds.isEmpty()) {
			// If the license is not found, nothing is classified, but the session attributes are
			// still written and addAssets still runs with an empty list.
			License license = cmLicenseManager.findById(licenseId);
			// Title metadata, including the provider id, is fetched in one search for all
			// requested ids.
			List<UiAsset> uiAssetsList = getAssets(titleIds);
			int alreadyAdded = 0;
			int invalid = 0;
			List<String> titleIdsLicIdsAssociated = new ArrayList<String>(0);

			List<Long> titleIdsToAdd = new ArrayList<Long>();
			if (license != null) {
				for (Long titleId : titleIds) {
					UiAsset uiAsset = getUiAssetById(uiAssetsList, titleId);
					// A title the search did not return is skipped without being counted in any
					// total.
					if (uiAsset != null) {
						// A license with no content provider accepts titles from any provider;
						// otherwise the title's provider must equal the license's provider.
						if (license.getContentProvider() == null
								|| uiAsset.getProviderId().equals(
										license.getContentProvider())) {
							// A title already linked to this license is counted in alreadyAdded
							// and not resent.
							if (!assetAlreadyAdded(license, titleId)) {
								List<SmAssets> associatedAssets = smAssetsManager
										.getAssociatedAssetsList(titleId);

								if (associatedAssets != null) {
									boolean found = false;

									for (SmAssets smAsset : associatedAssets) {
										// The stored asset id is a string and is parsed to compare
										// with titleId. Each association found adds its own
										// message, so one title can produce several messages.
										if (new Long(
												smAsset.getId().getIdAsset())
												.longValue() == titleId) {
											found = true;
											titleIdsLicIdsAssociated.add("Title with tileId: "
													+ titleId
													+ " is associated with License "
													+ smAsset.getId()
															.getIdLicense());
										}
									}
									// A title is added only if no association list exists for it
									// or none of its entries match.
									if (!found) {
										titleIdsToAdd.add(titleId);
									}
								} else {
									titleIdsToAdd.add(titleId);
								}
							} else {
								// Example: for titles 1, 2 and 3, where 2 is already linked and 3
								// has another provider, this gives alreadyAdded 1, invalid 1, and
								// only title 1 is added.
								alreadyAdded++;
							}
						} else {
							invalid++;
						}
					}
				}
			}
			// keep the results for getLicenseErrorsFromHttpSession
			httpSession.setAttribute(ASSETS_ASSOCIATED_WITH_LICENSES
					+ licenseId, titleIdsLicIdsAssociated);
			httpSession.setAttribute(ASSETS_ALREADY_ADDED + licenseId,
					alreadyAdded);
			httpSession.setAttribute(INVALID_ASSETS + licenseId, invalid);
			try {
				// The session attributes are written before this call, so the counts can still be
				// read when addAssets fails.
				cmLicenseManager.addAssets(licenseId, titleIdsToAdd);
			} catch (Exception e) {
				throwNeptuneException(e);
			}
		}
	}

	/**
	 * This splits the localized message on "Exception: ". If the second-to-last part contains the
	 * validation exception's fully qualified class name without its "Exception" suffix, the last
	 * part is the validation text. For example, "a.WrapperException: <that name>Exception: [x ,y]"
	 * yields the text "[x ,y]".
	 */
	private void throwNeptuneException(Exception e) throws NeptuneException {

		// String.valueOf turns a null message into "null", which has no separator and goes to the
		// plain branch.
		String[] message = String.valueOf(e.getLocalizedMessage()).split("Exception: ");
		if (message.length > 1
				&& message[message.length - 2]
						.contains(ContractManagerValidationException.class
								.getName().replace("Exception", ""))) {
			StringBuffer sb = new StringBuffer();
			String text = message[message.length - 1];
			// A bracketed list with more than one " ,"-separated item is put one item per line
			// with a trailing line break; "[x ,y]" gives a newline, "x", a newline, "y", a
			// newline. A single message is followed by " - " instead.
			if (text.startsWith("[") && text.split(" ,").length > 1) {
				text = text.replace("[", "");
				text = text.replace("]", "");
				for (String s : text.split(" ,")) {
					sb.append(String.format("%n%s", s.trim()));
				}
				sb.append(String.format("%n"));
			} else {
				sb.append(text + " - ");
			}

			// The formatted text fills the first placeholder of a localized template looked up by
			// key.
			text = MessageFormat.format(ContractManagerServiceMessages
					.getString("contract.manager.licence.validation.err"), sb
					.toString());
			throw new NeptuneException(text);
		} else {
			// Messages that do not match that shape pass through unchanged.
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService#removeAssetsFromLicense(long,
	 *      java.util.List)
	 */
	@Override
	@Transactional
	public void removeAssetsFromLicense(long licenseId, List<Long> titleIds)
			throws NeptuneException {
		// ContractManager_Modify
		NeptuneAuthorizationManager
				.isAuthorized(new String[] { "ContractManager_Modify" });
		// Each link is addressed by the composite key of the title id as a string plus the license
		// id; ids with no link are skipped.
		for (Long titleId : titleIds) {
			SmAssetsId smAssetsId = new SmAssetsId(titleId.toString(), licenseId);
			SmAssets smAssets = smAssetsManager.findById(smAssetsId);

			if (smAssets != null) {
				smAssetsManager.remove(smAssets);
			}
		}
	}

	/**
	 * This is a linear search that returns the first asset whose key equals titleId, or null if
	 * none does.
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

	private boolean assetAlreadyAdded(License license, Long id) {
		boolean alreadyAdded = false;
		for (SmAssets smAssets : license.getSmAssets()) {
			// The stored asset id is a string, so the title id is compared in its decimal string
			// form.
			if (smAssets.getId().getIdAsset().equals(id.toString())) {
				alreadyAdded = true;
				break;
			}
		}
		return alreadyAdded;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService#getAssets(java.util.List)
	 */
	@Override
	public List<UiAsset> getAssets(List<Long> assetIds) throws NeptuneException {
		// The column order is a contract with convertRowToAsset, which reads the package id, the
		// short title and the provider id by position 0, 1 and 2.
		List<SearchColumn> sc = new ArrayList<SearchColumn>();
		sc
				.add(new SearchColumn("Package", "/Fields/Identifier/Id",
						FieldType.ASSET, "string", false));
		sc.add(new SearchColumn("Package/Title",
				"/Fields/Title/ShortTitle/Value", FieldType.ASSET, "string",
				false));
		sc.add(new SearchColumn("Package/Title",
				"/Fields/ProviderInfo/Identifier/Id", FieldType.ASSET,
				"string", false));

		List<UiAsset> uiAssets = new ArrayList<UiAsset>();
		// Rows come back only for ids the title search finds, so the result can hold fewer assets
		// than assetIds.
		List<TitleSearchResult.SearchRow> searchResults = searchService.getSearchResults(
				assetIds, sc);
		for (TitleSearchResult.SearchRow searchRow : searchResults) {
			uiAssets.add(convertRowToAsset(searchRow));
		}
		return uiAssets;
	}

	/**
	 * The row id is parsed with Long.valueOf, so a non-numeric id throws NumberFormatException.
	 */
	private UiAsset convertRowToAsset(TitleSearchResult.SearchRow searchRow) {
		UiAsset uiAsset = new UiAsset(Long.valueOf(searchRow.getId()));
		uiAsset.setPackageAssetId((String) searchRow.getFields().get(0));
		uiAsset.setName((String) searchRow.getFields().get(1));
		uiAsset.setProviderId((String) searchRow.getFields().get(2));
		return uiAsset;
	}

	/**
	 * Each attribute is read and removed in one pass, so a second call for the same license
	 * returns null values until addAssetsToLicense runs again.
	 */
	@Override
	public Map<String, Object> getLicenseErrorsFromHttpSession(long licenseId)
			throws NeptuneException {
		NeptuneAuthorizationManager
				.isAuthorized(new String[] { "ContractManager_View" });
		// The map uses the same license-suffixed keys as the session, so the client must append
		// the license id to look values up.
		Map<String, Object> errorsMap = new HashMap<String, Object>();
		Integer assetsAlreadyAdded = getValueFromSession(ASSETS_ALREADY_ADDED
				+ licenseId);
		errorsMap.put(ASSETS_ALREADY_ADDED + licenseId, assetsAlreadyAdded);
		Integer invalidAssets = getValueFromSession(INVALID_ASSETS + licenseId);
		errorsMap.put(INVALID_ASSETS + licenseId, invalidAssets);

		// This is an unchecked cast of the list stored by addAssetsToLicense.
		List<String> assetsIdsLicIdsAssociatedList = (List<String>) httpSession
				.getAttribute(ASSETS_ASSOCIATED_WITH_LICENSES + licenseId);
		httpSession.removeAttribute(ASSETS_ASSOCIATED_WITH_LICENSES + licenseId);
		errorsMap.put(ASSETS_ASSOCIATED_WITH_LICENSES + licenseId,
				assetsIdsLicIdsAssociatedList);

		return errorsMap;
	}

	/**
	 * The attribute is read once and removed. The cast expects the Integer counters stored by
	 * addAssetsToLicense, and null comes back when nothing is stored.
	 */
	private Integer getValueFromSession(String attributeName) {
		Integer value = (Integer) httpSession.getAttribute(attributeName);
		httpSession.removeAttribute(attributeName);
		return value;
	}

	/**
	 * The session is supplied from outside and must be set before the asset methods are used.
	 */
	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}
	/**
	 * This method returns the Audits on the basis of search key
	 * 
	 */
	@Override
	public AuditReportResult findAuditsByFilter(int start, int length,
			String sortProperty, boolean isAscending, UiAudit uiAudit)
			throws NeptuneException {
		
		// The same user, date-range and type filter goes to both the page query and count(), so
		// totalCount matches the filtered set rather than all audits. uiAudit must be non-null.
		List<UiAudit> uiAuditList = new ArrayList<UiAudit>(); 
		List<Audit> auditResult = auditManager.findAuditsByFilter(start,
				length, sortProperty, isAscending, uiAudit.getUserName(),
				uiAudit.getStartDate(), uiAudit.getEndDate(),
				uiAudit.getAuditType());
		UiAudit audit = null;
		for(Audit anAudit : auditResult){
			audit = ObjectsConverter.createBasicUiAudit(anAudit);
			uiAuditList.add(audit);
		}
		int totalCount = auditManager.count(uiAudit.getUserName(), uiAudit
				.getStartDate(), uiAudit.getEndDate(), uiAudit.getAuditType());
		return new AuditReportResult(uiAuditList, totalCount);
		
	}

	/**
	 * A null scheduleInfo is not converted; null is passed on to createUpdateTimer, and what that
	 * does is up to the timer manager.
	 */
	@Override
	public void saveSchedule(ScheduleInfo scheduleInfo) throws NeptuneException {

		try {
			ScheduleRule rule = null;

			if (scheduleInfo != null) {

				ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
				rule = scheduleConvertor.convertScheduleInfo(scheduleInfo);

			}
			expiryTimerManager.createUpdateTimer(rule);
		} catch (Exception e) {

			// Failures are mapped as in deleteLicense: a validation exception anywhere in the
			// cause chain keeps its messages, anything else keeps only its localized message.
			ContractManagerValidationException cmve = findContractManagerValidationException(e);

			if (cmve != null) {
				throw new ValidationException(cmve.getValidationMessages());
			} else {
				throw new NeptuneException(e.getLocalizedMessage());
			}
		}

	}

	/**
	 * The stored timer rule is converted back to the UI model.
	 */
	@Override
	public ScheduleInfo getSchedule() throws NeptuneException {

		try {
			ScheduleInfo info = null;

			ScheduleRule rule = expiryTimerManager.getTimerSchedule();

			// With no stored rule the method returns null, and no conversion is attempted.
			if (rule != null) {

				ScheduleConvertor scheduleConvertor = new ScheduleConvertor();

				info = scheduleConvertor.convertScheduleRule(rule);

			}
			return info;
		} catch (Exception e) {

			// Failures are mapped the same way as in saveSchedule.
			ContractManagerValidationException cmve = findContractManagerValidationException(e);

			if (cmve != null) {
				throw new ValidationException(cmve.getValidationMessages());
			} else {
				throw new NeptuneException(e.getLocalizedMessage());
			}
		}
	}

}

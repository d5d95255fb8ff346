package com.ericsson.cms.contractmgmt.server;

import com.ericsson.cms.contractmgmt.client.customfield.FieldTypeEnum;
import com.ericsson.cms.contractmgmt.client.model.UiContentProvider;
import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.model.UiDeliveryLocation;
import com.ericsson.cms.contractmgmt.client.model.UiDevice;
import com.ericsson.cms.contractmgmt.client.model.UiDevices;
import com.ericsson.cms.contractmgmt.client.model.UiDistributionListValues;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNames;
import com.ericsson.cms.contractmgmt.client.model.UiPlatform;
import com.ericsson.cms.contractmgmt.client.model.UiPlatforms;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldTypeEnum;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealType;
import com.ericsson.ejb.DeliveryMethod;
import com.ericsson.ejb.Device;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.FieldDropdown;
import com.ericsson.ejb.Frequency;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.LicenseType;
import com.ericsson.ejb.Media;
import com.ericsson.ejb.Ownership;
import com.ericsson.ejb.Platform;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IContractTypeManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IDealTypeManager;
import com.ericsson.service.IDeliveryMethodManager;
import com.ericsson.service.IDeviceManager;
import com.ericsson.service.IFieldDropdownManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.IFrequencyManager;
import com.ericsson.service.ILanguageManager;
import com.ericsson.service.ILicenseTypeManager;
import com.ericsson.service.IMediaManager;
import com.ericsson.service.IOwnershipManager;
import com.ericsson.service.IPlatformManager;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ContractManagerDropDownServiceImpl implements IContractManagerDropDownService, NeptuneRemoteService {

	/**
	 * Every manager field is assigned only in the constructor and is then shared, unchanged, by
	 * all calls on this instance.
	 */
	private IFrequencyManager frequencyManager;
	private ICopyrightHolderManager copyrightHolderManager;
	private IContractManager contractManager;
	private IDealManager dealManager;
	private IPlatformManager platformManager;
	private IDeviceManager deviceManager;
	private ICurrencyManager currencyManager;
	private IContractTypeManager contractTypeManager;
	private ILicenseTypeManager licenseTypeManager;
	private IDealTypeManager dealTypeManager;
	private ILanguageManager languageManager;
	private IDeliveryMethodManager deliveryMethodManager;
	private IOwnershipManager ownershipManager;
	private IMediaManager mediaManager;
	private IAssetSpecificationManager assetSpecificationManager;
	private IPartnerManagement partnerManagement;
	private ISiteManager siteManager;
	private IFieldDropdownManager fieldDropDownManager;
	private IFieldManager fieldManager;

	/**
	 * Looks up the managers this service delegates to.
	 */
	public ContractManagerDropDownServiceImpl(){
		// Each manager is resolved once by name through InjectionUtil. A renamed deployment entry
		// must be changed here too, or that manager will not be found when the service is built.
		this.frequencyManager = InjectionUtil.injectInstance("cms/FrequencyManager/local", IFrequencyManager.class);
		this.copyrightHolderManager = InjectionUtil.injectInstance("cms/CopyrightHolderManager/local", ICopyrightHolderManager.class);
		this.contractManager = InjectionUtil.injectInstance("cms/ContractManager/local", IContractManager.class);
		this.dealManager = InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);
		this.platformManager = InjectionUtil.injectInstance("cms/PlatformManager/local", IPlatformManager.class);
		this.deviceManager = InjectionUtil.injectInstance("cms/DeviceManager/local", IDeviceManager.class);
		this.currencyManager = InjectionUtil.injectInstance("cms/CurrencyManager/local", ICurrencyManager.class);
		this.contractTypeManager = InjectionUtil.injectInstance("cms/ContractTypeManager/local", IContractTypeManager.class);
		this.licenseTypeManager = InjectionUtil.injectInstance("cms/LicenseTypeManager/local", ILicenseTypeManager.class);
		this.dealTypeManager = InjectionUtil.injectInstance("cms/DealTypeManager/local", IDealTypeManager.class);
		this.languageManager = InjectionUtil.injectInstance("cms/LanguageManager/local", ILanguageManager.class);
		this.deliveryMethodManager = InjectionUtil.injectInstance("cms/DeliveryMethodManager/local", IDeliveryMethodManager.class);
		this.ownershipManager = InjectionUtil.injectInstance("cms/OwnershipManager/local", IOwnershipManager.class);
		this.mediaManager = InjectionUtil.injectInstance("cms/MediaManager/local", IMediaManager.class);
		this.assetSpecificationManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local",	IAssetSpecificationManager.class);
		// The partner service is the only one taken from the ServiceRegistry default instead of
		// being injected by name.
		this.partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		this.siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		this.fieldDropDownManager = InjectionUtil.injectInstance("cms/FieldDropdownManager/local", IFieldDropdownManager.class);
		this.fieldManager = InjectionUtil.injectInstance("cms/FieldManager/local", IFieldManager.class);
	}

	@Override
	public String getRelativePath() {
		return "service/contract/contractManagerDropDownService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		// Reports the runtime class, so a subclass reports itself rather than this class.
		return this.getClass();
	}

	@Override
	public List<UiKeyName> getCopyrightHolderKeyNameList() throws NeptuneException {
		List<UiKeyName> copyrightHoldersList = new ArrayList<>();
		List<CopyrightHolder> copyrightHolders = copyrightHolderManager.getAllCopyrightHolders();

		for (CopyrightHolder copyrightHolder : copyrightHolders) {
			copyrightHoldersList.add(createKeyName(copyrightHolder.getIdCopyrightHolder(), copyrightHolder.getName()));
		}
		return copyrightHoldersList;
	}

	@Override
	public List<UiKeyName> getContractKeyNameList(Long copyrightHolderKey) throws NeptuneException {
		List<UiKeyName> contractsList = new ArrayList<>();

		// A null holder key means nothing is selected, so an empty list comes back without a
		// query; the same rule holds for contracts and deals below.
		if (copyrightHolderKey != null) {
			// Only contracts belonging to the given holder are listed, which lets the contract
			// dropdown follow the holder selection.
			List<Contract> contracts = contractManager.findByCopyrightHolder(copyrightHolderKey);
			for (Contract contract : contracts) {
				contractsList.add(createKeyName(contract.getIdContract(), contract.getName()));
			}
		}
		return contractsList;
	}

	@Override
	public List<UiKeyName> getDealKeyNameList(Long contractKey) throws NeptuneException {
		List<UiKeyName> dealsList = new ArrayList<>();

		if (contractKey != null) {
			// Deals are filtered by contract, completing the holder, then contract, then deal
			// chain of dependent dropdowns.
			List<Deal> deals = dealManager.findByContract(contractKey);
			for (Deal deal : deals) {
				dealsList.add(createKeyName(deal.getIdDeal(), deal.getName()));
			}
		}
		return dealsList;
	}

	@Override
	public UiDistributionListValues getDistributionListValues() throws NeptuneException {
		// Four option lists are gathered in one round trip. The meta-format entries carry null
		// keys, unlike the other three.
		UiDistributionListValues values = new UiDistributionListValues();
		values.getDeliveryMethodValues().addAll(getDeliveryMethodKeyNameList());
		values.getMediaTypeValues().addAll(getMediaTypeKeyNameList());
		values.getMetaFormatValues().addAll(getMetaFormatKeyNameList());
		values.getOwnershipValues().addAll(getOwnershipKeyNameList());

		return values;
	}

	@Override
	public List<UiKeyName> getFieldTypeKeyNameList() throws NeptuneException {
		List<UiKeyName> types = new ArrayList<>();

		// Each key is the constant's ordinal in FieldTypeEnum, so reordering the enum's constants
		// changes the keys stored against these options. For example, if Alphanumeric is declared
		// first, its key is 0 whatever position it has in this list. The list order itself is
		// fixed here and does not follow the enum.
		types.add(createKeyName(Long.valueOf(FieldTypeEnum.Alphanumeric.ordinal()), "Alphanumeric"));
		types.add(createKeyName(Long.valueOf(FieldTypeEnum.Currency.ordinal()), "Currency"));
		types.add(createKeyName(Long.valueOf(FieldTypeEnum.Date.ordinal()), "Date"));
		types.add(createKeyName(Long.valueOf(FieldTypeEnum.Frequency.ordinal()), "Frequency"));
		types.add(createKeyName(Long.valueOf(FieldTypeEnum.Number.ordinal()), "Number"));
		types.add(createKeyName(Long.valueOf(FieldTypeEnum.Percentage.ordinal()), "Percentage"));
		types.add(createKeyName(Long.valueOf(FieldTypeEnum.Text.ordinal()), "Text"));

		return types;
	}

	@Override
	public List<UiKeyName> getDropDownKeyNameList(Long uiUserDefinedField) throws NeptuneException {
		List<UiKeyName> values = new ArrayList<>();

		// A null field id yields an empty list; otherwise every stored option of that field is
		// returned, keyed by its own row id.
		if (uiUserDefinedField != null) {
			List<FieldDropdown> dbValues = fieldDropDownManager.findByFieldId(uiUserDefinedField);
			for (FieldDropdown dbValue : dbValues) {
				values.add(createKeyName(dbValue.getIdFieldDropdown(), dbValue.getValue()));
			}
		}
		return values;
	}

	@Override
	public void saveCustomDropDownKeyList(List<UiKeyName> keyList, Long userDefinedFieldId) throws NeptuneException {
		// Messages from rejected saves collect here, so every submitted entry is attempted before
		// a single ValidationException is thrown.
		List<String> validationErrors = new ArrayList<String>();

		// Stored options are removed first when their key is absent from keyList. Example: stored
		// keys 1, 2 and 3 with submitted entries [key 1 "A", no key "D"] delete 2 and 3, merge 1
		// with name "A" and persist "D". A failed deletion throws straight out and stops all the
		// saves.
		List<UiKeyName> existingCustomKeys = getDropDownKeyNameList(userDefinedFieldId);
		for (UiKeyName curKey : existingCustomKeys) {
			if (!containsCustomKey(curKey, keyList)) {
				this.deleteCustomDropDown(curKey);
			}
		}
		for (UiKeyName name : keyList) {
			try {
				this.saveCustomDropDownKeyName(name, userDefinedFieldId);
			} catch (ValidationException ve) {
				validationErrors.add(ve.getLocalizedMessage());
			}
		}
		if (!validationErrors.isEmpty()) {
			throw new ValidationException(validationErrors);
		}
	}

	/**
	 * Matches on key only. A null key on either side never matches, so an entry not yet saved can
	 * never keep a stored option alive, and a null key argument always gives false.
	 */
	private boolean containsCustomKey(final UiKeyName key, List<UiKeyName> existingKeyList) {
		if (null != key) {
			for (UiKeyName curExistingKey : existingKeyList) {
				if ((null == key.getKey()) || (null == curExistingKey) || (null == curExistingKey.getKey())) {
					continue;
				}
				if (key.getKey().equals(curExistingKey.getKey())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	@Transactional
	public void saveCustomDropDownKeyName(UiKeyName name, Long userDefinedFieldId) throws NeptuneException {
		try {
			// With a null field id nothing is saved and no error is raised.
			if (userDefinedFieldId != null) {
				Field field = fieldManager.findById(userDefinedFieldId);
				// A fresh entity is built in both branches. With a key it is given that id and
				// merged, so it stands for the stored row under the field looked up here and the
				// submitted name.
				FieldDropdown fieldDropDown = new FieldDropdown(field, name.getName());
				if (name.getKey() == null) {
					fieldDropDownManager.persist(fieldDropDown);
				} else {
					fieldDropDown.setIdFieldDropdown(name.getKey());
					fieldDropDownManager.merge(fieldDropDown);
				}
			}
		} catch (Exception e) {
			// Manager validation messages are passed through unchanged. Any other failure,
			// including a NullPointerException from a null entry, is reduced to its message inside
			// a NeptuneException.
			if (e instanceof ContractManagerValidationException) {
				throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
			}
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	@Override
	public void deleteCustomDropDownKeyNames(List<UiKeyName> keyNames) throws NeptuneException {
		// Entries are removed one at a time, and the first failure ends the loop, leaving later
		// entries untouched.
		for (UiKeyName dropDown : keyNames) {
			deleteCustomDropDown(dropDown);
		}
	}

	@Transactional
	private void deleteCustomDropDown(UiKeyName dropDown) throws NeptuneException {
		try {
			// Entries without a key, or whose row is already gone, are skipped, so deleting the
			// same option twice raises no error.
			if (dropDown.getKey() != null) {
				FieldDropdown dbDropDown = fieldDropDownManager.findById(dropDown.getKey());
				if (dbDropDown != null) {
					fieldDropDownManager.remove(dbDropDown);
				}
			}
		} catch (Exception e) {
			if (e instanceof ContractManagerValidationException) {
				throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
			}
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}
	
	@Override
	public List<UiDeliveryLocation> getDeliveryLocationList() throws NeptuneException {
		List<UiDeliveryLocation> deliveryLocations = new ArrayList<>();
		
		// Every distribution site becomes one delivery location, with the site id as its key and
		// the site name as its label.
		List<DistributionSite> sitesList = siteManager.getAllDistributionSites();
		for(DistributionSite site : sitesList) {
			UiDeliveryLocation uiDeliveryLocation = new UiDeliveryLocation();
			uiDeliveryLocation.setName(site.getName());
			uiDeliveryLocation.setKey(site.getId());
			deliveryLocations.add(uiDeliveryLocation);
		}
		return deliveryLocations;
	}
	
	@Override
	public UiPlatforms getPlatforms(final int start, final int length, final String sortProperty, final boolean isAscending) throws NeptuneException {
		// The total comes from count(), separate from the page, so the client can size its pager.
		// For example, with 25 platforms and start 10, length 10, the page holds what the manager
		// returns for that window while the total stays 25.
		UiPlatforms uiPlatforms = new UiPlatforms(null, this.platformManager.count());
		List<Platform> platforms = this.platformManager.getPlatforms(start, length, sortProperty, isAscending);
		for (Platform platform : platforms) {
			uiPlatforms.getPlatforms().add(ObjectsConverter.createUiPlatform(platform));
		}
		return uiPlatforms;
	}

	@Override
	@Transactional
	public UiDevices getDevices(final int start, final int length, final String sortProperty, final boolean isAscending) throws NeptuneException {
		// Same paging pattern as platforms: the full device count is paired with one page of
		// devices turned into UI models.
		UiDevices uiDevices = new UiDevices(null, this.deviceManager.count());
		List<Device> devices = this.deviceManager.getDevices(start, length, sortProperty, isAscending);
		for (Device device : devices) {
			uiDevices.getDevices().add(ObjectsConverter.createUiDevice(device));
		}
		return uiDevices;
	}

	@Override
	@Transactional
	public void saveDevice(final UiDevice device) throws NeptuneException {
		try {
			// The submitted device must name a platform with a key. A null platform throws
			// NullPointerException, which the catch below turns into a NeptuneException.
			Platform dbPlatform = this.platformManager.findById(device.getPlatform().getKey());
			// As with the other save methods, a null key inserts a new row and a present key
			// merges the built device under that id.
			Device dbDevice = new Device(dbPlatform, device.getName());
			if (device.getKey() == null) {
				this.deviceManager.persist(dbDevice);
			} else {
				dbDevice.setIdDevice(device.getKey());
				this.deviceManager.merge(dbDevice);
			}
		} catch (Exception e) {
			if (e instanceof ContractManagerValidationException) {
				throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
			}
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	@Override
	public void saveDeviceList(final List<UiDevice> devices) throws NeptuneException {
		List<String> validationErrors = new ArrayList<String>();

		// The complete stored set is read through getDevices with start 0 and length 0. The
		// comparison below relies on that call returning every device, sorted by name.
		UiDevices existingDevices = this.getDevices(0, 0, "name", true);
		for (UiDevice existingDevice : existingDevices.getDevices()) {
			if (!this.containsDevice(devices, existingDevice)) {
				// A device is deleted only when its key is missing from the submitted list. The
				// check just after throws on the first device still tied to a license, before any
				// save runs, so the remaining removals and every save are skipped.
				this.deleteDevice(existingDevice, validationErrors);
				if ((null != validationErrors) && !validationErrors.isEmpty()) {
					throw new ValidationException(validationErrors);
				}
			}
		}

		// Each save is attempted in list order, and the first failure throws, so later devices are
		// not saved.
		for (UiDevice device : devices) {
			this.saveDevice(device);
		}
	}

	/**
	 * Keys are compared with Objects.equals, so two null keys count as equal. Example: submitted
	 * [key null] against stored key 5 finds no match, and device 5 is deleted.
	 */
	private boolean containsDevice(final List<UiDevice> devices, final UiDevice device) {
		if ((null != devices) && (null != device)) {
			for (UiDevice curDevice : devices) {
				if (Objects.equals(curDevice.getKey(), device.getKey())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void deleteDevices(List<UiDevice> devices) throws NeptuneException {
		List<String> validationErrors = new ArrayList<String>();
		// Every device is attempted, and all messages are thrown together in one
		// ValidationException at the end.
		for (UiDevice device : devices) {
			deleteDevice(device, validationErrors);
		}
		if (!validationErrors.isEmpty()) {
			throw new ValidationException(validationErrors);
		}
	}

	@Transactional
	private void deleteDevice(UiDevice device, List<String> validationErrors) throws NeptuneException {
		try {
			if (device.getKey() != null) {
				Device dbDevice = deviceManager.findById(device.getKey());
				if (dbDevice != null) {
					// Removal goes ahead only when the device has no license details; otherwise
					// the device is kept and a message naming it is added to the shared list.
					if (dbDevice.getLicenseDetails().isEmpty()) {
						deviceManager.remove(dbDevice);
					} else {
						validationErrors.add("Device (" + dbDevice.getDeviceName() + ") is associated with a License!");
					}
				}
			}
		} catch (RuntimeException e) {
			// Only unchecked failures are wrapped here; a link conflict is reported through the
			// list, not by throwing.
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	@Override
	public List<UiPlatform> getPlatformList() throws NeptuneException {
		List<UiPlatform> uiPlatforms = new ArrayList<>();
		// Unlike getPlatforms, this reads all platforms with no paging or sort arguments.
		List<Platform> platforms = this.platformManager.getAllPlatforms();
		for (Platform platform : platforms) {
			uiPlatforms.add(ObjectsConverter.createUiPlatform(platform));
		}
		return uiPlatforms;
	}

	@Override
	@Transactional
	public List<UiDevice> getDeviceList(final List<UiPlatform> selectedPlatforms) throws NeptuneException {
		// Devices found through several selected platforms are merged into a set. Duplicates are
		// dropped only as far as UiDevice's equals and hashCode treat them as equal, and the
		// returned order is whatever the HashSet yields.
		Set<UiDevice> uiDevices = new HashSet<>();
		for (UiPlatform uiPlatform : selectedPlatforms) {
			List<Device> devicesByPlatform =  this.deviceManager.findByPlatform(uiPlatform.getKey());
			for (Device device : devicesByPlatform) {
				uiDevices.add(ObjectsConverter.createUiDevice(device));
			}
		}
		return new ArrayList<UiDevice>(uiDevices);
	}

	@Override
	public List<UiCurrency> getCurrencies() throws NeptuneException {
		List<UiCurrency> uiCurrencies = new ArrayList<>();
		List<Currency> currencies = this.currencyManager.getAllCurrencies();
		for (Currency currency : currencies) {
			uiCurrencies.add(ObjectsConverter.createUiCurrency(currency));
		}
		return uiCurrencies;
	}

	@Override
	public void saveCurrency(UiCurrency currency) throws NeptuneException {
		try {
			// Name and symbol are taken from the submitted currency; a null key persists a new row
			// and a key merges under that id.
			Currency dbCurrency = new Currency(currency.getName(), currency.getSymbol());
			if (currency.getKey() == null) {
				this.currencyManager.persist(dbCurrency);
			} else {
				dbCurrency.setIdCurrency(currency.getKey());
				this.currencyManager.merge(dbCurrency);
			}
		} catch (Exception e) {
			if (e instanceof ContractManagerValidationException) {
				throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
			} else {
				throw new NeptuneException(e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void saveCurrencyList(List<UiCurrency> currencyList) throws NeptuneException {
		List<String> validationErrors = new ArrayList<String>();
		// Existing currencies are read straight from the manager, and any whose id is missing from
		// the submitted list is deleted through the id-based overload, which does no link check of
		// its own.
		List<Currency> existingCurrencies = this.currencyManager.getAllCurrencies();
		for (Currency currency : existingCurrencies) {
			if (!containsCurrency(currency, currencyList)) {
				deleteCurrency(currency.getIdCurrency(), validationErrors);
			}
		}
		
		// A null list skips the saves; each save that fails throws at once.
		if (currencyList != null) {
			for (UiCurrency uicurrency : currencyList) {
				saveCurrency(uicurrency);
			}
		}
	}

	/**
	 * Matching is by id through Objects.equals; a submitted currency without a key never matches a
	 * stored one that has an id.
	 */
	private boolean containsCurrency(final Currency currency, final List<UiCurrency> currencyList) {
		for (UiCurrency uiCurrency : currencyList) {
			if (Objects.equals(currency.getIdCurrency(), uiCurrency.getKey())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void deleteCurrencies(List<UiCurrency> currencies) throws NeptuneException {
		List<String> validationErrors = new ArrayList<String>();
		for (UiCurrency currency : currencies) {
			// Every currency is attempted before the collected messages are thrown together.
			deleteCurrency(currency, validationErrors);
		}
		if (!validationErrors.isEmpty()) {
			throw new ValidationException(validationErrors);
		}
	}

	@Transactional
	private void deleteCurrency(UiCurrency currency, List<String> validationErrors) throws NeptuneException {
		try {
			if (currency.getKey() != null) {
				Currency dbCurrency = currencyManager.findById(currency.getKey());
				if (dbCurrency != null) {
					// A currency can be removed only when no revenue pricing and no license detail
					// refers to it. If the manager still rejects the removal, its validation
					// messages join the list, and any other failure becomes a NeptuneException.
					if (dbCurrency.getRevenuePricings().isEmpty() && dbCurrency.getLicenseDetails().isEmpty()) {
						try {
						currencyManager.remove(dbCurrency);
						} 
						catch(Exception e){
							if (e instanceof ContractManagerValidationException) {
								validationErrors.addAll(((ContractManagerValidationException) e).getValidationMessages());
							}
							else{
								throw new NeptuneException(e.getLocalizedMessage());
							}
						}
					} else {
						validationErrors.add("Currency (" + dbCurrency.getNameAndSymbol() + ") is associated with a License!");
					}
				}
			}
		} catch (RuntimeException e) {
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	@Transactional
	private void deleteCurrency(Long currencyId, List<String> validationErrors) {
		try {
			Currency currency = this.currencyManager.findById(currencyId);
			this.currencyManager.remove(currency);
		} catch (ContractManagerValidationException cmve) {
			validationErrors.add(cmve.getMessage());
		}
	}

	@Override
	public UiKeyNames getGenericDropDownKeyNameList(int start, int length, String sortProperty, boolean isAscending, ConfigurableFieldTypeEnum fieldType)
			throws NeptuneException {
		UiKeyNames keyNames = new UiKeyNames();

		// A null fieldType makes this enum switch throw NullPointerException. Any constant with no
		// case here falls to default and gets an empty result.
		switch (fieldType) {
		// LicenseType, ContractType and DealType read every row, keyed by type id and labelled by
		// type name.
		case LicenseType:
			List<LicenseType> licenseTypes = licenseTypeManager.getAllLicenseTypes();
			for (LicenseType licenseType : licenseTypes) {
				keyNames.getRecords().add(createKeyName(licenseType.getIdType(), licenseType.getType()));
			}
			break;
		case ContractType:
			List<ContractType> contractTypes = contractTypeManager.getAllContractTypes();
			for (ContractType contractType : contractTypes) {
				keyNames.getRecords().add(createKeyName(contractType.getIdType(), contractType.getType()));
			}
			break;
		case DealType:
			List<DealType> dealTypes = dealTypeManager.getAllDealTypes();
			for (DealType dealType : dealTypes) {
				keyNames.getRecords().add(createKeyName(dealType.getIdType(), dealType.getType()));
			}
			break;
		case DeliveryMethod:
			// These four cases reuse the same private list builders as getDistributionListValues.
			keyNames.getRecords().addAll(getDeliveryMethodKeyNameList());
			break;
		case MediaType:
			keyNames.getRecords().addAll(getMediaTypeKeyNameList());
			break;
		case MetaFormat:
			keyNames.getRecords().addAll(getMetaFormatKeyNameList());
			break;
		case Ownership:
			keyNames.getRecords().addAll(getOwnershipKeyNameList());
			break;
		case Frequency:
			List<Frequency> frequenciesList = frequencyManager.getAllFrequencies();
			for (Frequency frequency : frequenciesList) {
				keyNames.getRecords().add(createKeyName(frequency.getIdFrequency(), frequency.getDescription()));
			}
			break;
		case Language:
			List<Language> languages = languageManager.getAllLanguages();
			for (Language language : languages) {
				keyNames.getRecords().add(createKeyName(language.getIdLanguage(), language.getLanguage()));
			}
			break;
		case Platform:
			// Platform is the only case that honours start, length, sort and direction, and the
			// only one that sets a total count. The other cases ignore the paging arguments.
			UiPlatforms platforms = getPlatforms(start, length, sortProperty, isAscending);
			for (UiPlatform platform : platforms.getPlatforms()) {
				keyNames.getRecords().add(createKeyName(platform.getKey(), platform.getName()));
			}
			keyNames.setTotalCount(platforms.getTotalCount());
			break;
		default:
			break;
		}
		return keyNames;
	}

	/**
	 * Same rule as containsCustomKey: a match needs equal non-null keys on both sides.
	 */
	private boolean containsGenericDropDownKey(final UiKeyName key, List<UiKeyName> existingKeyList) {
		if (null != key) {
			for (UiKeyName curExistingKey : existingKeyList) {
				if ((null == key.getKey()) || (null == curExistingKey) || (null == curExistingKey.getKey())) {
					continue;
				}
				if (key.getKey().equals(curExistingKey.getKey())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void saveGenericDropDownKeyList(List<UiKeyName> keyList, ConfigurableFieldTypeEnum fieldType) throws NeptuneException {
		// The current values are read with start 0, length 0 and no sort property. Each stored
		// value whose key is missing from keyList is deleted, and a rejected deletion throws
		// before any save runs.
		UiKeyNames existingKeyNames = getGenericDropDownKeyNameList(0, 0, null, true, fieldType);
		List<UiKeyName> existingKeyNameList = existingKeyNames.getRecords();
		if (existingKeyNameList != null) {
			for (UiKeyName curExistingKey : existingKeyNameList) {
				if (!containsGenericDropDownKey(curExistingKey, keyList)) {
					this.deleteGenericDropDownKeyName(curExistingKey, fieldType);
				}
			}
		}
		// A null keyList saves nothing; otherwise each entry is inserted or merged in order, and
		// the first failure stops the rest.
		if (keyList != null) {
			for (UiKeyName curKey : keyList) {
				this.saveGenericDropDownKeyName(curKey, fieldType);
			}
		}
	}

	@Transactional
	@Override
	public void saveGenericDropDownKeyName(UiKeyName name, ConfigurableFieldTypeEnum fieldType) throws NeptuneException {
		try {
			// Every case follows one rule: build the entity from the name, persist it when the key
			// is null, or set the id and merge it. MetaFormat has no case here, so its entries
			// fall to default and nothing is stored.
			switch (fieldType) {
			case LicenseType:
				LicenseType dbLicenseType = new LicenseType(name.getName());
				if (name.getKey() == null) {
					licenseTypeManager.persist(dbLicenseType);
				} else {
					dbLicenseType.setIdType(name.getKey());
					licenseTypeManager.merge(dbLicenseType);
				}
				break;
			case ContractType:
				ContractType dbContractType = new ContractType(name.getName());
				if (name.getKey() == null) {
					contractTypeManager.persist(dbContractType);
				} else {
					dbContractType.setIdType(name.getKey());
					contractTypeManager.merge(dbContractType);
				}
				break;
			case DealType:
				DealType dbDealType = new DealType(name.getName());
				if (name.getKey() == null) {
					dealTypeManager.persist(dbDealType);
				} else {
					dbDealType.setIdType(name.getKey());
					dealTypeManager.merge(dbDealType);
				}
				break;
			case DeliveryMethod:
				DeliveryMethod dbDeliveryMethod = new DeliveryMethod(name.getName());
				if (name.getKey() == null) {
					deliveryMethodManager.persist(dbDeliveryMethod);
				} else {
					dbDeliveryMethod.setIdDeliveryMethod(name.getKey());
					deliveryMethodManager.merge(dbDeliveryMethod);
				}
				break;
			case MediaType:
				Media dbMedia = new Media(name.getName());
				if (name.getKey() == null) {
					mediaManager.persist(dbMedia);
				} else {
					dbMedia.setIdMedia(name.getKey());
					mediaManager.merge(dbMedia);
				}
				break;
			case Ownership:
				Ownership dbOwner = new Ownership(name.getName());
				if (name.getKey() == null) {
					ownershipManager.persist(dbOwner);
				} else {
					dbOwner.setIdOwnership(name.getKey());
					ownershipManager.merge(dbOwner);
				}
				break;
			case Frequency:
				Frequency dbFrequency = new Frequency(name.getName());
				if (name.getKey() == null) {
					frequencyManager.persist(dbFrequency);
				} else {
					dbFrequency.setIdFrequency(name.getKey());
					frequencyManager.merge(dbFrequency);
				}
				break;
			case Language:
				Language dbLanguage = new Language(name.getName());
				if (name.getKey() == null) {
					languageManager.persist(dbLanguage);
				} else {
					dbLanguage.setIdLanguage(name.getKey());
					languageManager.merge(dbLanguage);
				}
				break;
			case Platform:
				Platform dbPlatform = new Platform(name.getName());
				if (name.getKey() == null) {
					platformManager.persist(dbPlatform);
				} else {
					dbPlatform.setIdPlatform(name.getKey());
					platformManager.merge(dbPlatform);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Manager validation messages become a ValidationException; any other exception is
			// reduced to its message.
			if (e instanceof ContractManagerValidationException) {
				throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
			}
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	public void deleteGenericDropDownKeyName(UiKeyName keyName, ConfigurableFieldTypeEnum fieldType) throws NeptuneException {
		List<String> validationErrors = new ArrayList<String>();
		try {
			// The type picks the helper. Each helper checks the links of that type and records
			// conflicts in validationErrors rather than throwing.
			switch (fieldType) {
			case LicenseType:
				deleteLicenseType(keyName, validationErrors);
				break;
			case ContractType:
				deleteContractType(keyName, validationErrors);
				break;
			case DealType:
				deleteDealType(keyName, validationErrors);
				break;
			case DeliveryMethod:
				deleteDeliveryMethod(keyName, validationErrors);
				break;
			case MediaType:
				deleteMediaType(keyName, validationErrors);
				break;
			case Ownership:
				deleteOwnership(keyName, validationErrors);
				break;
			case Frequency:
				deleteFrequency(keyName, validationErrors);
				break;
			case Language:
				deleteLanguage(keyName, validationErrors);
				break;
			case Platform:
				deletePlatform(keyName, validationErrors);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception raised by a helper, including the ContractManagerValidationException
			// that deleteFrequency throws for failures that are not validation failures, reaches
			// the client as a NeptuneException.
			throw new NeptuneException(e.getLocalizedMessage());
		}

		// Link conflicts are reported only after the helper returns, as a single
		// ValidationException.
		if ((null != validationErrors) && !validationErrors.isEmpty()) {
			throw new ValidationException(validationErrors);
		}
	}

	@Override
	public void deleteGenericDropDownKeyNames(List<UiKeyName> keyNames, ConfigurableFieldTypeEnum fieldType) throws NeptuneException {
		List<String> validationErrors = new ArrayList<String>();
		try {
			// The loop sits inside the try, so the first exception ends it and later entries are
			// not attempted. Link conflicts from all processed entries are thrown together
			// afterwards.
			for (UiKeyName keyName : keyNames) {
				switch (fieldType) {
				case LicenseType:
					deleteLicenseType(keyName, validationErrors);
					break;
				case ContractType:
					deleteContractType(keyName, validationErrors);
					break;
				case DealType:
					deleteDealType(keyName, validationErrors);
					break;
				case DeliveryMethod:
					deleteDeliveryMethod(keyName, validationErrors);
					break;
				case MediaType:
					deleteMediaType(keyName, validationErrors);
					break;
				case Ownership:
					deleteOwnership(keyName, validationErrors);
					break;
				case Frequency:
					deleteFrequency(keyName, validationErrors);
					break;
				case Language:
					deleteLanguage(keyName, validationErrors);
					break;
				case Platform:
					deletePlatform(keyName, validationErrors);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			throw new NeptuneException(e.getLocalizedMessage());
		}

		if (!validationErrors.isEmpty()) {
			throw new ValidationException(validationErrors);
		}
	}

	@Override
	@Transactional
	public List<UiKeyName> getContractTypeKeyNameList() {
		// Builds the same key/name pairs that createKeyName would, from every contract type.
		List<UiKeyName> types = new ArrayList<>();
		List<ContractType> contractTypeList = contractTypeManager.getAllContractTypes();
		for (ContractType contractType : contractTypeList) {
			UiKeyName keyName = new UiKeyName();
			keyName.setKey(contractType.getIdType());
			keyName.setName(contractType.getType());
			types.add(keyName);
		}
		return types;
	}

	@Override
	@Transactional
	public List<UiKeyName> getDealTypeKeyNameList() {
		List<UiKeyName> types = new ArrayList<>();
		// Lists every deal type, keyed by type id and labelled by type name.
		List<DealType> contractTypeList = dealTypeManager.getAllDealTypes();
		for (DealType dealType : contractTypeList) {
			UiKeyName keyName = new UiKeyName();
			keyName.setKey(dealType.getIdType());
			keyName.setName(dealType.getType());
			types.add(keyName);
		}
		return types;
	}

	@Transactional
	private void deleteLicenseType(UiKeyName keyName, List<String> validationErrors) {
		// All the delete helpers share one shape: a null key or a row that no longer exists is
		// skipped, removal needs an empty link collection, and a conflict adds a message naming
		// the value.
		if (keyName.getKey() != null) {
			LicenseType dbLicenseType = licenseTypeManager.findById(keyName.getKey());
			if (dbLicenseType != null) {
				// A license type can be removed only when no license uses it.
				if (dbLicenseType.getLicenses().isEmpty()) {
					licenseTypeManager.remove(dbLicenseType);
				} else {
					validationErrors.add("LicenseType (" + dbLicenseType.getType() + ") is associated with a License!");
				}
			}
		}
	}

	@Transactional
	private void deleteContractType(UiKeyName keyName, List<String> validationErrors) {
		if (keyName.getKey() != null) {
			ContractType dbContractType = contractTypeManager.findById(keyName.getKey());
			if (dbContractType != null) {
				// A contract type can be removed only when no contract uses it.
				if (dbContractType.getContracts().isEmpty()) {
					contractTypeManager.remove(dbContractType);
				} else {
					validationErrors.add("ContractType (" + dbContractType.getType() + ") is associated with a Contract!");
				}
			}
		}
	}

	@Transactional
	private void deleteDealType(UiKeyName keyName, List<String> validationErrors) {
		if (keyName.getKey() != null) {
			DealType dbDealType = dealTypeManager.findById(keyName.getKey());
			if (dbDealType != null) {
				// A deal type can be removed only when no deal uses it.
				if (dbDealType.getDeals().isEmpty()) {
					dealTypeManager.remove(dbDealType);
				} else {
					validationErrors.add("DealType (" + dbDealType.getType() + ") is associated with a Deal!");
				}
			}
		}
	}

	@Transactional
	private void deleteDeliveryMethod(UiKeyName keyName, List<String> validationErrors) {
		if (keyName.getKey() != null) {
			DeliveryMethod deliveryMethod = deliveryMethodManager.findById(keyName.getKey());
			if (deliveryMethod != null) {
				// Delivery methods, media types and ownerships are kept while any distribution
				// management refers to them.
				if (deliveryMethod.getDistributionManagements().isEmpty()) {
					deliveryMethodManager.remove(deliveryMethod);
				} else {
					validationErrors.add("Delivery Method (" + deliveryMethod.getDeliveryMethod() + ") is associated with a License!");
				}
			}
		}
	}

	@Transactional
	private void deleteMediaType(UiKeyName keyName, List<String> validationErrors) {
		if (keyName.getKey() != null) {
			Media mediaType = mediaManager.findById(keyName.getKey());
			if (mediaType != null) {
				if (mediaType.getDistributionManagements().isEmpty()) {
					mediaManager.remove(mediaType);
				} else {
					validationErrors.add("Media Type (" + mediaType.getMediaType() + ") is associated with a License!");
				}
			}
		}
	}

	@Transactional
	private void deleteOwnership(UiKeyName keyName, List<String> validationErrors) {
		if (keyName.getKey() != null) {
			Ownership owner = ownershipManager.findById(keyName.getKey());
			if (owner != null) {
				if (owner.getDistributionManagements().isEmpty()) {
					ownershipManager.remove(owner);
				} else {
					validationErrors.add("Ownership (" + owner.getOwnership() + ") is associated with a License!");
				}
			}
		}
	}

	@Transactional
	private void deleteFrequency(UiKeyName keyName, List<String> validationErrors) throws ContractManagerValidationException {
		// Frequency does no link check of its own and relies on the manager's remove to reject it.
		// Validation messages go to the list, and any other failure is rethrown as a
		// ContractManagerValidationException carrying only its message, which the callers then
		// wrap in a NeptuneException.
		if (keyName.getKey() != null) {
			Frequency frequency = frequencyManager.findById(keyName.getKey());
			if (frequency != null) {
				try {
					frequencyManager.remove(frequency);
				} catch (Exception e) {
					if (!(e instanceof ContractManagerValidationException)) {
						throw new ContractManagerValidationException(e.getMessage());
					} else {
						validationErrors.addAll(((ContractManagerValidationException) e).getValidationMessages());
					}
				}
			}
		}
	}

	@Transactional
	private void deleteLanguage(UiKeyName keyName, List<String> validationErrors) {
		if (keyName.getKey() != null) {
			Language language = languageManager.findById(keyName.getKey());
			if (language != null) {
				// A language can be removed only when no license detail uses it.
				if (language.getLicenseDetails().isEmpty()) {
					languageManager.remove(language);
				} else {
					validationErrors.add("Language (" + language.getLanguage() + ") is associated with a License!");
				}
			}
		}
	}

	@Transactional
	private void deletePlatform(UiKeyName keyName, List<String> validationErrors) {
		if (keyName.getKey() != null) {
			Platform platform = platformManager.findById(keyName.getKey());
			if (platform != null) {
				// A platform can be removed only when no license detail uses it; the message names
				// it by its description.
				if (platform.getLicenseDetails().isEmpty()) {
					platformManager.remove(platform);
				} else {
					validationErrors.add("Platform (" + platform.getDescription() + ") is associated with a License!");
				}
			}
		}
	}

	@Override
	@Transactional
	public List<UiContentProvider> getContentProvidersList() {
		List<UiContentProvider> uiContentProviderList = new ArrayList<UiContentProvider>();
		// Only partners of type SOURCE become content providers; each one is keyed by its provider
		// id and labelled with its name.
		List<Partner> partnersList = this.partnerManagement.getAllActivePartnerDTOsForCurrentUser();
		for (Partner partner : partnersList) {
			if (partner.getType() == PartnerType.SOURCE) {
				UiContentProvider uiContentProvider = new UiContentProvider(partner.getProviderId());
				uiContentProvider.setName(partner.getName());
				uiContentProviderList.add(uiContentProvider);
			}
		}
		return uiContentProviderList;
	}
	
	/**
	 * This builder and the next three back both getDistributionListValues and the generic dropdown
	 * lookup, so a change here shows up in both.
	 */
	private List<UiKeyName> getDeliveryMethodKeyNameList() {
		List<UiKeyName> values = new ArrayList<>();
		List<DeliveryMethod> deliveryMethods = deliveryMethodManager.getAllDeliveryMethods();
		for (DeliveryMethod deliveryMethod : deliveryMethods) {
			values.add(createKeyName(deliveryMethod.getIdDeliveryMethod(), deliveryMethod.getDeliveryMethod()));
		}
		return values;
	}

	private List<UiKeyName> getMediaTypeKeyNameList() {
		List<UiKeyName> values = new ArrayList<>();
		List<Media> medias = mediaManager.getAllMedias();
		for (Media media : medias) {
			values.add(createKeyName(media.getIdMedia(), media.getMediaType()));
		}
		return values;
	}

	private List<UiKeyName> getOwnershipKeyNameList() {
		List<UiKeyName> values = new ArrayList<>();
		List<Ownership> ownerships = ownershipManager.getAllOwnerships();
		for (Ownership ownership : ownerships) {
			values.add(createKeyName(ownership.getIdOwnership(), ownership.getOwnership()));
		}
		return values;
	}

	private List<UiKeyName> getMetaFormatKeyNameList() {
		List<UiKeyName> values = new ArrayList<>();
		// Meta-format options come from specifications and have no key. They therefore carry only
		// a name and can never be matched by key for deletion or updating.
		Collection<Specification> specificationsList = assetSpecificationManager.getSpecsWithFromTTVTranslator();
		for (Specification specification : specificationsList) {
			values.add(createKeyName(null, specification.getName()));
		}
		return values;
	}

	/**
	 * Copies both values with no null checks; a null key is kept as it is, as the meta-format
	 * entries need.
	 */
	private UiKeyName createKeyName(Long key, String name) {
		UiKeyName keyName = new UiKeyName();
		keyName.setKey(key);
		keyName.setName(name);
		return keyName;
	}
}

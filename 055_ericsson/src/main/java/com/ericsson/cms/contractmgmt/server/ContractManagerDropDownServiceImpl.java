/*
 * Serves the contract-management client with drop-down lists and lets it edit the lookup values
 * behind them. Most read methods take every row from a manager, or one page of rows, and turn each
 * into a key/name pair or a UI object. Save methods build a new entity from the submitted value:
 * they persist it when its key is null and otherwise set the key and merge. Batch deletes go item
 * by item and keep in use rows, collecting one message for each, then throw a single
 * ValidationException after the loop. Manager failures are rethrown as ValidationException
 * (validation messages) or NeptuneException (message text only).
 */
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
import java.util.Set;

public class ContractManagerDropDownServiceImpl implements IContractManagerDropDownService, NeptuneRemoteService {

    /**
     * Each manager field is set once per service instance by a field initializer, which looks it
     * up through InjectionUtil by a local name and the expected interface. The cast assumes the
     * returned object implements that interface.
     */
    private IFrequencyManager frequencyManager = (IFrequencyManager) InjectionUtil
            .injectInstance("cms/FrequencyManager/local", IFrequencyManager.class);
    private ICopyrightHolderManager copyrightHolderManager = (ICopyrightHolderManager) InjectionUtil.injectInstance(
            "cms/CopyrightHolderManager/local", ICopyrightHolderManager.class);
    private IContractManager contractManager = (IContractManager) InjectionUtil.injectInstance(
            "cms/ContractManager/local", IContractManager.class);
    private IDealManager dealManager = (IDealManager) InjectionUtil
            .injectInstance("cms/DealManager/local", IDealManager.class);

    private IPlatformManager platformManager = (IPlatformManager) InjectionUtil.injectInstance(
            "cms/PlatformManager/local", IPlatformManager.class);
    private IDeviceManager deviceManager = (IDeviceManager) InjectionUtil
            .injectInstance("cms/DeviceManager/local", IDeviceManager.class);

    private ICurrencyManager currencyManager = (ICurrencyManager) InjectionUtil.injectInstance(
            "cms/CurrencyManager/local", ICurrencyManager.class);

    private IContractTypeManager contractTypeManager = (IContractTypeManager) InjectionUtil.injectInstance(
            "cms/ContractTypeManager/local", IContractTypeManager.class);
    private ILicenseTypeManager licenseTypeManager = (ILicenseTypeManager) InjectionUtil.injectInstance(
            "cms/LicenseTypeManager/local", ILicenseTypeManager.class);
    private IDealTypeManager dealTypeManager = (IDealTypeManager) InjectionUtil
            .injectInstance("cms/DealTypeManager/local", IDealTypeManager.class);
    private ILanguageManager languageManager = (ILanguageManager) InjectionUtil
            .injectInstance("cms/LanguageManager/local", ILanguageManager.class);
    private IDeliveryMethodManager deliveryMethodManager = (IDeliveryMethodManager) InjectionUtil.injectInstance(
            "cms/DeliveryMethodManager/local", IDeliveryMethodManager.class);
    private IOwnershipManager ownershipManager = (IOwnershipManager) InjectionUtil
            .injectInstance("cms/OwnershipManager/local", IOwnershipManager.class);
    private IMediaManager mediaManager = (IMediaManager) InjectionUtil
            .injectInstance("cms/MediaManager/local", IMediaManager.class);
    private IAssetSpecificationManager assetSpecificationManager = (IAssetSpecificationManager) InjectionUtil
            .injectInstance("cms/AssetSpecificationManager/local",
                    IAssetSpecificationManager.class);

    /**
     * Unlike the other managers, the partner service is looked up by interface in the default
     * ServiceRegistry rather than by a local name.
     */
    private IPartnerManagement partnerManagement = (IPartnerManagement) ServiceRegistry.getDefault()
            .lookup(IPartnerManagement.class);

    private ISiteManager siteManager = (ISiteManager) InjectionUtil
            .injectInstance("cms/SiteManager/local", ISiteManager.class);

    private IFieldDropdownManager fieldDropDownManager = (IFieldDropdownManager) InjectionUtil.injectInstance(
            "cms/FieldDropdownManager/local", IFieldDropdownManager.class);
    private IFieldManager fieldManager = (IFieldManager) InjectionUtil
            .injectInstance("cms/FieldManager/local", IFieldManager.class);

    /**
     * Relative path this service returns through NeptuneRemoteService; the client must use the
     * same string.
     */
    public String getRelativePath() {
        return "service/contract/contractManagerDropDownService";
    }

    /**
     * Returns the runtime class, so a subclass would report itself rather than this class.
     */
    public Class<?> getServiceImplementation() {
        return getClass();
    }

    @Override
    public List<UiKeyName> getCopyrightHolderKeyNameList() throws NeptuneException {
        List<UiKeyName> copyrightHoldersList = new ArrayList<>();
        List<CopyrightHolder> copyrightHolders = copyrightHolderManager.getAllCopyrightHolders();
        for (CopyrightHolder copyrightHolder : copyrightHolders) {
            copyrightHoldersList
                    .add(createKeyName(copyrightHolder.getIdCopyrightHolder(), copyrightHolder.getName()));
        }
        return copyrightHoldersList;
    }

    @Override
    public List<UiKeyName> getContractKeyNameList(Long copyrightHolderKey) throws NeptuneException {
        List<UiKeyName> contractsList = new ArrayList<>();
        if (copyrightHolderKey != null) {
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
            List<Deal> deals = dealManager.findByContract(contractKey);
            for (Deal deal : deals) {
                dealsList.add(createKeyName(deal.getIdDeal(), deal.getName()));
            }
        }
        return dealsList;
    }

    @Override
    public UiDistributionListValues getDistributionListValues() throws NeptuneException {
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
        if (uiUserDefinedField != null) {
            List<FieldDropdown> dbValues = fieldDropDownManager.findByFieldId(uiUserDefinedField);
            for (FieldDropdown dbValue : dbValues) {
                values.add(createKeyName(dbValue.getIdFieldDropdown(), dbValue.getValue()));
            }
        }
        return values;
    }

    @Transactional
    @Override
    public void saveCustomDropDownKeyName(UiKeyName name, Long userDefinedFieldId) throws NeptuneException {
        try {
            if (userDefinedFieldId != null) {
                Field field = fieldManager.findById(userDefinedFieldId);
                FieldDropdown fieldDropDown = new FieldDropdown(field, name.getName());
                // A null key means a new choice. Otherwise the new entity takes the submitted key
                // and is merged, so it replaces the stored row with that id.
                if (name.getKey() == null) {
                    fieldDropDownManager.persist(fieldDropDown);
                } else {
                    fieldDropDown.setIdFieldDropdown(name.getKey());
                    fieldDropDownManager.merge(fieldDropDown);
                }
            }
        } catch (final Exception e) {
            // Manager validation errors reach the client as their message list; any other
            // exception keeps only its localized message, not its cause.
            if (e instanceof ContractManagerValidationException) {
                throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void deleteCustomDropDownKeyNames(List<UiKeyName> keyNames) throws NeptuneException {
        for (UiKeyName dropDown : keyNames) {
            deleteCustomDropDown(dropDown);
        }
    }

    @Transactional
    private void deleteCustomDropDown(UiKeyName dropDown) throws NeptuneException {
        try {
            if (dropDown.getKey() != null) {
                FieldDropdown dbDropDown = fieldDropDownManager.findById(dropDown.getKey());
                if (dbDropDown != null) {
                    fieldDropDownManager.remove(dbDropDown);
                }
            }
        } catch (final Exception e) {
            if (e instanceof ContractManagerValidationException) {
                throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public List<UiDeliveryLocation> getDeliveryLocationList() throws NeptuneException {
        List<UiDeliveryLocation> deliveryLocations = new ArrayList<>();
        List<DistributionSite> sitesList = siteManager.getAllDistributionSites();
        for (DistributionSite site : sitesList) {
            UiDeliveryLocation uiDeliveryLocation = new UiDeliveryLocation();
            uiDeliveryLocation.setName(site.getName());
            uiDeliveryLocation.setKey(site.getId().longValue());
            deliveryLocations.add(uiDeliveryLocation);
        }
        return deliveryLocations;
    }

    @Override
    public UiPlatforms getPlatforms(int start, int length, String sortProperty, boolean isAscending)
            throws NeptuneException {
        UiPlatforms uiPlatforms = new UiPlatforms(null, platformManager.count());
        List<Platform> platforms = platformManager.getPlatforms(start, length, sortProperty, isAscending);
        for (Platform platform : platforms) {
            uiPlatforms.getPlatforms().add(ObjectsConverter.createUiPlatform(platform));
        }
        return uiPlatforms;
    }

    @Transactional
    @Override
    public UiDevices getDevices(int start, int length, String sortProperty, boolean isAscending)
            throws NeptuneException {
        // Same paging shape as getPlatforms: total device count first, then the requested slice
        // converted through ObjectsConverter.
        UiDevices uiDevices = new UiDevices(null, deviceManager.count());
        List<Device> devices = deviceManager.getDevices(start, length, sortProperty, isAscending);
        for (Device device : devices) {
            uiDevices.getDevices().add(ObjectsConverter.createUiDevice(device));
        }
        return uiDevices;
    }

    @Transactional
    @Override
    public void saveDevice(UiDevice device) throws NeptuneException {
        try {
            Platform dbPlatform = platformManager.findById(device.getPlatform().getKey());
            Device dbDevice = new Device(dbPlatform, device.getName());
            if (device.getKey() == null) {
                deviceManager.persist(dbDevice);
            } else {
                dbDevice.setIdDevice(device.getKey());
                deviceManager.merge(dbDevice);
            }
        } catch (final Exception e) {
            if (e instanceof ContractManagerValidationException) {
                throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void deleteDevices(List<UiDevice> devices) throws NeptuneException {
        List<String> validationErrors = new ArrayList<>();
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
                    // A device with license details is kept and reported instead of removed.
                    if (dbDevice.getLicenseDetails().isEmpty()) {
                        deviceManager.remove(dbDevice);
                    } else {
                        validationErrors.add("Device (" + dbDevice.getDeviceName() + ") is associated with a License!");
                    }
                }
            }
        } catch (final RuntimeException e) {
            throw new NeptuneException(e.getLocalizedMessage());
        }
    }

    @Override
    public List<UiPlatform> getPlatformList() throws NeptuneException {
        List<UiPlatform> uiPlatforms = new ArrayList<>();
        List<Platform> platforms = platformManager.getAllPlatforms();
        for (Platform platform : platforms) {
            uiPlatforms.add(ObjectsConverter.createUiPlatform(platform));
        }
        return uiPlatforms;
    }

    @Transactional
    @Override
    public List<UiDevice> getDeviceList(List<UiPlatform> selectedPlatforms) throws NeptuneException {
        // A set, so a device returned for more than one selected platform appears once, as far as
        // UiDevice equality allows; HashSet iteration gives the returned list no defined order.
        Set<UiDevice> uiDevices = new HashSet<>();
        for (UiPlatform uiPlatform : selectedPlatforms) {
            List<Device> devicesByPlatform = deviceManager.findByPlatform(uiPlatform.getKey());
            for (Device device : devicesByPlatform) {
                uiDevices.add(ObjectsConverter.createUiDevice(device));
            }
        }
        return new ArrayList<>(uiDevices);
    }

    @Override
    public List<UiCurrency> getCurrencies() throws NeptuneException {
        List<UiCurrency> uiCurrencies = new ArrayList<>();
        List<Currency> currencies = currencyManager.getAllCurrencies();
        for (Currency currency : currencies) {
            uiCurrencies.add(ObjectsConverter.createUiCurrency(currency));
        }
        return uiCurrencies;
    }

    @Override
    public void saveCurrency(UiCurrency currency) throws NeptuneException {
        try {
            Currency dbCurrency = new Currency(currency.getName(), currency.getSymbol());
            if (currency.getKey() == null) {
                currencyManager.persist(dbCurrency);
            } else {
                dbCurrency.setIdCurrency(currency.getKey());
                currencyManager.merge(dbCurrency);
            }
        } catch (final Exception e) {
            if (e instanceof ContractManagerValidationException) {
                throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void deleteCurrencies(List<UiCurrency> currencies) throws NeptuneException {
        List<String> validationErrors = new ArrayList<>();
        for (UiCurrency currency : currencies) {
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
                    // A currency is removable only when it has no revenue pricings and no license
                    // details; either kind of link keeps it.
                    if (dbCurrency.getRevenuePricings().isEmpty() && dbCurrency.getLicenseDetails().isEmpty()) {
                        try {
                            currencyManager.remove(dbCurrency);
                        } catch (Exception e) {
                            if (e instanceof ContractManagerValidationException) {
                                validationErrors.addAll(
                                        ((ContractManagerValidationException) e).getValidationMessages());
                            } else {
                                throw new NeptuneException(e.getLocalizedMessage());
                            }
                        }
                    } else {
                        validationErrors.add(
                                "Currency (" + dbCurrency.getNameAndSymbol() + ") is associated with a License!");
                    }
                }
            }
        } catch (final RuntimeException e) {
            throw new NeptuneException(e.getLocalizedMessage());
        }
    }

    @Override
    public UiKeyNames getGenericDropDownKeyNameList(int start, int length, String sortProperty, boolean isAscending,
                                                    ConfigurableFieldTypeEnum fieldType) throws NeptuneException {
        UiKeyNames keyNames = new UiKeyNames();
        // A type without a case here falls to default and yields an empty record list.
        switch (fieldType) {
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
            // Delivery method, media type, meta format and ownership reuse the private helpers
            // that also feed getDistributionListValues, so both screens show the same entries.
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
            // Platform goes through the paged getPlatforms and copies only key and name from each
            // UiPlatform.
            UiPlatforms platforms = getPlatforms(start, length, sortProperty, isAscending);
            for (UiPlatform platform : platforms.getPlatforms()) {
                keyNames.getRecords().add(createKeyName(platform.getKey(), platform.getName()));
            }
            // The total comes from the platform count, not the page size, so a client paging
            // through platforms sees the full number.
            keyNames.setTotalCount(platforms.getTotalCount());
            break;
        default:
            break;
        }
        return keyNames;
    }

    @Transactional
    @Override
    public void saveGenericDropDownKeyName(UiKeyName name, ConfigurableFieldTypeEnum fieldType)
            throws NeptuneException {
        try {
            // MetaFormat has no case and falls to default, so meta format entries, which are
            // listed with null keys, are never saved here.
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
                // Platform is saved here from the name alone, while devices refer to platforms by
                // key through saveDevice.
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
        } catch (final Exception e) {
            // Same exception mapping as the other save methods: validation messages pass through,
            // anything else keeps only its message.
            if (e instanceof ContractManagerValidationException) {
                throw new ValidationException(((ContractManagerValidationException) e).getValidationMessages());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void deleteGenericDropDownKeyNames(List<UiKeyName> keyNames, ConfigurableFieldTypeEnum fieldType)
            throws NeptuneException {
        List<String> validationErrors = new ArrayList<>();
        // One try surrounds the whole loop, so any exception, including the one deleteFrequency
        // raises for non-validation failures, stops the remaining items and reaches the client as
        // a NeptuneException.
        try {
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
        // Entries kept because they were in use are reported together only after every entry has
        // been tried.
        if (!validationErrors.isEmpty()) {
            throw new ValidationException(validationErrors);
        }
    }

    @Transactional
    @Override
    public List<UiKeyName> getContractTypeKeyNameList() {
        // Same key/name mapping as createKeyName, written inline.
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

    @Transactional
    @Override
    public List<UiKeyName> getDealTypeKeyNameList() {
        // The local list holds deal types despite its name.
        List<UiKeyName> types = new ArrayList<>();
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
        if (keyName.getKey() != null) {
            LicenseType dbLicenseType = licenseTypeManager.findById(keyName.getKey());
            if (dbLicenseType != null) {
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
                if (dbContractType.getContracts().isEmpty()) {
                    contractTypeManager.remove(dbContractType);
                } else {
                    validationErrors
                            .add("ContractType (" + dbContractType.getType() + ") is associated with a Contract!");
                }
            }
        }
    }

    @Transactional
    private void deleteDealType(UiKeyName keyName, List<String> validationErrors) {
        if (keyName.getKey() != null) {
            DealType dbDealType = dealTypeManager.findById(keyName.getKey());
            if (dbDealType != null) {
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
                if (deliveryMethod.getDistributionManagements().isEmpty()) {
                    deliveryMethodManager.remove(deliveryMethod);
                } else {
                    validationErrors.add(
                            "Delivery Method (" + deliveryMethod.getDeliveryMethod() + ") is associated with a License!");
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
                    validationErrors.add(
                            "Media Type (" + mediaType.getMediaType() + ") is associated with a License!");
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
    private void deleteFrequency(UiKeyName keyName, List<String> validationErrors)
            throws ContractManagerValidationException {
        if (keyName.getKey() != null) {
            Frequency frequency = frequencyManager.findById(keyName.getKey());
            if (frequency != null) {
                try {
                    frequencyManager.remove(frequency);
                } catch (final Exception e) {
                    if (e instanceof ContractManagerValidationException) {
                        validationErrors.addAll(((ContractManagerValidationException) e).getValidationMessages());
                    } else {
                        throw new ContractManagerValidationException(e.getMessage());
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
                if (platform.getLicenseDetails().isEmpty()) {
                    platformManager.remove(platform);
                } else {
                    validationErrors.add("Platform (" + platform.getDescription() + ") is associated with a License!");
                }
            }
        }
    }

    @Transactional
    @Override
    public List<UiContentProvider> getContentProvidersList() {
        List<UiContentProvider> uiContentProviderList = new ArrayList<>();
        List<Partner> partnersList = partnerManagement.getAllActivePartnerDTOsForCurrentUser();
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
     * Shared by getDistributionListValues and the generic list, keyed by delivery method id.
     */
    private List<UiKeyName> getDeliveryMethodKeyNameList() {
        List<UiKeyName> values = new ArrayList<>();
        List<DeliveryMethod> deliveryMethods = deliveryMethodManager.getAllDeliveryMethods();
        for (DeliveryMethod deliveryMethod : deliveryMethods) {
            values.add(createKeyName(deliveryMethod.getIdDeliveryMethod(), deliveryMethod.getDeliveryMethod()));
        }
        return values;
    }

    /**
     * Shared helper, one entry per media row keyed by media id.
     */
    private List<UiKeyName> getMediaTypeKeyNameList() {
        List<UiKeyName> values = new ArrayList<>();
        List<Media> medias = mediaManager.getAllMedias();
        for (Media media : medias) {
            values.add(createKeyName(media.getIdMedia(), media.getMediaType()));
        }
        return values;
    }

    /**
     * Shared helper, one entry per ownership row keyed by ownership id.
     */
    private List<UiKeyName> getOwnershipKeyNameList() {
        List<UiKeyName> values = new ArrayList<>();
        List<Ownership> ownerships = ownershipManager.getAllOwnerships();
        for (Ownership ownership : ownerships) {
            values.add(createKeyName(ownership.getIdOwnership(), ownership.getOwnership()));
        }
        return values;
    }

    private List<UiKeyName> getMetaFormatKeyNameList() {
        // Entries come from the specifications the asset specification manager returns, not from a
        // contract table, so the generic save and delete methods have nothing to act on for them.
        List<UiKeyName> values = new ArrayList<>();
        Collection<Specification> specificationsList = assetSpecificationManager.getSpecsWithFromTTVTranslator();
        for (Specification specification : specificationsList) {
            // Meta formats are listed by name only, without a key
            values.add(createKeyName(null, specification.getName()));
        }
        return values;
    }

    /**
     * Plain factory for a key/name pair; a null key is allowed and used for meta formats.
     */
    private UiKeyName createKeyName(Long key, String name) {
        UiKeyName keyName = new UiKeyName();
        keyName.setKey(key);
        keyName.setName(name);
        return keyName;
    }
}

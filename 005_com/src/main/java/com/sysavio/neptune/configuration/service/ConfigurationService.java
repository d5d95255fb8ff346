/*
 * Reads and writes grouped settings whose definitions come from XML files and whose values live in
 * the NeptuneRealm database. Every public call re-parses the definition files through
 * getSettingGroupDefinitions, so edited files take effect without a restart and nothing is cached.
 * Reading merges definition defaults with stored rows, with stored values winning. Saving runs
 * validate, then store, then reads the merged values back through getProperties and hands them to
 * notifyChange. Single-value saves and imports both funnel into saveSettings with an overwrite
 * flag, and the only shared state is the EntityManager and the files under the install directory.
 */
package com.sysavio.neptune.configuration.service;

import com.sysavio.neptune.configuration.entity.IProductInfo;
import com.sysavio.neptune.configuration.settings.entity.BooleanSetting;
import com.sysavio.neptune.configuration.settings.entity.ComplexSetting;
import com.sysavio.neptune.configuration.settings.entity.FloatSetting;
import com.sysavio.neptune.configuration.settings.entity.IntegerSetting;
import com.sysavio.neptune.configuration.settings.entity.ObjectFactory;
import com.sysavio.neptune.configuration.settings.entity.ParameterType;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.entity.Settings;
import com.sysavio.neptune.configuration.settings.entity.StringBaseSettingType;
import com.sysavio.neptune.configuration.settings.entity.Validator;
import com.sysavio.neptune.configuration.settings.validator.BooleanSettingValidator;
import com.sysavio.neptune.configuration.settings.validator.ComplexSettingValidator;
import com.sysavio.neptune.configuration.settings.validator.FloatRangeValidator;
import com.sysavio.neptune.configuration.settings.validator.FloatSettingValidator;
import com.sysavio.neptune.configuration.settings.validator.IntegerRangeValidator;
import com.sysavio.neptune.configuration.settings.validator.IntegerSettingValidator;
import com.sysavio.neptune.configuration.settings.validator.RequiredSettingValidator;
import com.sysavio.neptune.configuration.settings.validator.SettingValidator;
import com.sysavio.neptune.configuration.settings.validator.SimpleSettingsValidator;
import com.sysavio.neptune.configuration.settings.validator.StringLengthValidator;
import com.sysavio.neptune.configuration.settings.validator.StringPatternValidator;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.realm.persist.Setting;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The Neptune configuration service (cms/ConfigurationService/local). Setting definitions are the setting
 * groups of the XML files in &lt;install dir&gt;/conf/settings; their values are stored per group in
 * CMS_SETTING. Reading a group gives the stored values over the definitions' defaults; saving validates the
 * values against the definitions (required, type, range, length, pattern, declared validators, array
 * bounds), stores them and tells the group's change listener.
 */
@Stateless(name = "ConfigurationService")
@Local(IConfigurationService.class)
public class ConfigurationService implements IConfigurationService {

    private static final Logger logger = Logger.getLogger(ConfigurationService.class);

    public static final String PRODUCT_DIR_PROPERTY = "com.sysavio.cms.product.dir";
    private static final String DEFAULT_PRODUCT_DIR = "/opt/sysavio/cms";
    private static final String SETTINGS_DIR = "conf/settings";
    private static final String PRODUCT_PROPERTIES = "product.properties";
    /**
     * Matches an array index with or without digits, so validate turns "servers[2].host" or
     * "servers[].host" into the definition path "servers.host".
     */
    private static final String ARRAY_INDEX = "\\[\\d*\\]";

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager em;

    @Override
    public File getFile(String fileName) {
        // Resolves against the install directory, e.g. "product.properties" becomes
        // /opt/sysavio/cms/product.properties when the system property is unset.
        return new File(getInstallDirectory(), fileName);
    }

    /**
     * As its callers use it (e.g. ("workflow", "auth.xml")): the file of a component's folder in
     * &lt;install dir&gt;/conf.
     */
    @Override
    public File getFile(String folder, String fileName) {
        return new File(new File(new File(getInstallDirectory(), "conf"), folder), fileName);
    }

    @Override
    public String getInstallDirectory() {
        // The system property is read on every call, so a change to it takes effect on the next
        // lookup.
        return System.getProperty(PRODUCT_DIR_PROPERTY, DEFAULT_PRODUCT_DIR);
    }

    @Override
    public IProductInfo getProductInfo() {
        // Loaded once per call and captured by the returned object, so later edits to the file
        // need a new getProductInfo call. A missing or unreadable file leaves every getter null
        // except the time pattern, which has a default.
        final Properties product = new Properties();
        File file = getFile(PRODUCT_PROPERTIES);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                product.load(in);
            } catch (IOException e) {
                logger.warn("cannot read " + file, e);
            }
        }
        return new IProductInfo() {
            @Override
            public String getProductVersion() {
                return product.getProperty("product.version");
            }

            @Override
            public String getProductTitle() {
                return product.getProperty("product.title");
            }

            @Override
            public String getProductSubtitle() {
                return product.getProperty("product.subtitle");
            }

            @Override
            public String getServerTimeDisplayPattern() {
                return product.getProperty("server.time.display.pattern", "yyyy-MM-dd HH:mm:ss");
            }

            @Override
            public Boolean isLicenseValid() {
                try {
                    // The licence manager is looked up each time this is called, not when the
                    // product info is built.
                    ILicenseManager licenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local",
                            ILicenseManager.class);
                    // Valid means only that the manager has an expiration date property; any
                    // lookup or manager failure counts as not valid instead of propagating.
                    return licenseManager.getProperty(ILicenseManager.EXPIRATION_DATE_KEY) != null;
                } catch (Exception e) {
                    logger.warn("licence not valid: " + e.getMessage());
                    return Boolean.FALSE;
                }
            }
        };
    }

    @Override
    public Map<String, String> getProperties(String group) {
        // A TreeMap, so the returned keys come out sorted.
        Map<String, String> values = new TreeMap<String, String>();
        SettingGroup definition = getSettingGroupDefinitions().get(group);
        if (definition != null) {
            // Defaults go in first so the stored values put next replace them. An unknown group
            // yields only stored values, and stored names with no definition are kept as well.
            addDefaults("", definition.getSettings(), values);
        }
        values.putAll(getStoredValues(group));
        return values;
    }

    @Override
    public String getPropertiesAsJSON(String group) {
        // For an unknown group the definition passed here is null; what happens then is up to the
        // converter.
        return new SettingToJSONConverter(getSettingGroupDefinitions().get(group), getProperties(group)).convert()
                .toString();
    }

    @Override
    public String getAllSettingDefinitionsAsJSON() {
        try {
            // The values are copied into a list so the JSON is an array of groups in the order the
            // files were read.
            return new ObjectMapper().writeValueAsString(new ArrayList<SettingGroup>(getSettingGroupDefinitions()
                    .values()));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the setting definitions as JSON", e);
        }
    }

    @Override
    public void saveSettings(String group, Map<String, String> keyValues) throws SettingValidationException {
        saveSettings(group, keyValues, false);
    }

    @Override
    public void saveSettings(String group, Map<String, String> keyValues, boolean overwrite)
            throws SettingValidationException {
        SettingGroup definition = getSettingGroupDefinitions().get(group);
        if (definition == null) {
            // An unknown group is reported as a validation failure rather than a plain runtime
            // error, so callers handle it like invalid input.
            throw new SettingValidationException(new ValidationResult().fail().addMessage(
                    "Unknown setting group " + group, "en"));
        }
        // All errors are gathered before anything is stored, so a failing save writes nothing.
        List<ValidationResult> errors = validate(definition, keyValues);
        if (!errors.isEmpty()) {
            throw new SettingValidationException(errors);
        }
        store(definition, keyValues, overwrite);
        // The listener gets the merged view after the store, defaults included, not just the
        // submitted map.
        notifyChange(definition, getProperties(group));
    }

    @Override
    public void saveSingleSetting(String groupName, String variablePath, String value)
            throws SettingValidationException {
        // Starts from the stored values only, without defaults, so the whole stored group is
        // validated again together with the one change; a stored value that no longer passes
        // blocks the save.
        Map<String, String> values = new HashMap<String, String>(getStoredValues(groupName));
        values.put(variablePath, value);
        // Overwrite is false, so stored rows that are absent from the map are kept.
        saveSettings(groupName, values, false);
    }

    @Override
    public void importAllSettings(Map<String, Map<String, String>> importSettings, boolean overWrite)
            throws SettingValidationException {
        for (Map.Entry<String, Map<String, String>> group : importSettings.entrySet()) {
            // Groups are saved one at a time; the first group that fails stops the loop, and later
            // groups are not saved.
            saveSettings(group.getKey(), group.getValue(), overWrite);
        }
    }

    /**
     * @return the setting groups of the definition files, by path
     */
    Map<String, SettingGroup> getSettingGroupDefinitions() {
        Map<String, SettingGroup> groups = new LinkedHashMap<String, SettingGroup>();
        // A missing settings folder makes listFiles return null, giving an empty map, so every
        // group is then unknown. listFiles gives no order guarantee, and when two groups share a
        // path, the one read later replaces the earlier one.
        File[] files = getFile(SETTINGS_DIR).listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            return groups;
        }
        try {
            // One context serves all files, with a fresh unmarshaller per file; any parse error
            // aborts the whole read rather than skipping that file.
            JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
            for (File file : files) {
                Settings settings = context.createUnmarshaller().unmarshal(new StreamSource(file), Settings.class)
                        .getValue();
                for (SettingGroup group : settings.getSettingGroups()) {
                    groups.put(group.getPath(), group);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the setting definitions in " + getFile(SETTINGS_DIR), e);
        }
        return groups;
    }

    private void addDefaults(String parent, List<SettingDefinition> settings, Map<String, String> values) {
        for (SettingDefinition def : settings) {
            String path = parent + def.getName();
            if (def instanceof ComplexSetting) {
                ComplexSetting complex = (ComplexSetting) def;
                // arrays have no default elements
                if (parent.isEmpty() || (complex.getMax() != null && complex.getMax() <= 1)) {
                    addDefaults(path + ".", complex.getSettings(), values);
                }
            } else if (def.getDefaultValue() != null) {
                values.put(path, def.getDefaultValue().toString());
            }
        }
    }

    private Map<String, String> getStoredValues(String group) {
        // Keyed by each row's stored name, which is the key it was saved under.
        Map<String, String> values = new HashMap<String, String>();
        for (Setting setting : em.createNamedQuery("Setting.FindAllByGroup", Setting.class)
                .setParameter("path", group).getResultList()) {
            values.put(setting.getName(), setting.getValue());
        }
        return values;
    }

    private List<ValidationResult> validate(SettingGroup group, Map<String, String> values) {
        List<ValidationResult> errors = new ArrayList<ValidationResult>();
        // The first definition decides the validator for the whole group: a group that starts with
        // a complex setting is treated as complex throughout.
        boolean complex = !group.getSettings().isEmpty() && group.getSettings().get(0) instanceof ComplexSetting;
        errors.addAll(complex ? new ComplexSettingValidator().validate(group, values)
                : new SimpleSettingsValidator().validate(group, values));
        Map<String, SettingDefinition> leaves = new HashMap<String, SettingDefinition>();
        collectLeaves("", group.getSettings(), leaves);
        for (Map.Entry<String, SettingDefinition> leaf : leaves.entrySet()) {
            boolean found = false;
            for (Map.Entry<String, String> value : values.entrySet()) {
                // Every submitted key whose path, with array indexes removed, equals the leaf path
                // is validated, so each element of an array is checked against the same
                // definition.
                if (value.getKey().replaceAll(ARRAY_INDEX, "").equals(leaf.getKey())) {
                    found = true;
                    validateValue(leaf.getValue(), value.getValue(), values, errors);
                }
            }
            // A missing top-level leaf is validated as null so that a required check can fail;
            // missing leaves inside complex settings are not checked here.
            if (!found && leaf.getKey().indexOf('.') < 0) {
                validateValue(leaf.getValue(), null, values, errors);
            }
        }
        return errors;
    }

    /**
     * Flattens the definition tree into dotted leaf paths, e.g. complex "mail" holding "host"
     * yields "mail.host"; complex settings themselves get no entry.
     */
    private void collectLeaves(String parent, List<SettingDefinition> settings, Map<String, SettingDefinition> leaves) {
        for (SettingDefinition def : settings) {
            if (def instanceof ComplexSetting) {
                collectLeaves(parent + def.getName() + ".", ((ComplexSetting) def).getSettings(), leaves);
            } else {
                leaves.put(parent + def.getName(), def);
            }
        }
    }

    private void validateValue(SettingDefinition def, String value, Map<String, String> values,
            List<ValidationResult> errors) {
        List<SettingValidator> validators = new ArrayList<SettingValidator>();
        // The required check runs first and is the only check a blank or null value sees; type and
        // declared checks are skipped for those values.
        if (def.isRequired()) {
            validators.add(new RequiredSettingValidator());
        }
        if (value != null && !value.trim().isEmpty()) {
            // The type check comes before the range check so a range check never sees text that is
            // not a number.
            if (def instanceof IntegerSetting) {
                validators.add(new IntegerSettingValidator());
                validators.add(new IntegerRangeValidator());
            } else if (def instanceof FloatSetting) {
                validators.add(new FloatSettingValidator());
                validators.add(new FloatRangeValidator());
            } else if (def instanceof BooleanSetting) {
                validators.add(new BooleanSettingValidator());
            } else if (def instanceof StringBaseSettingType) {
                validators.add(new StringLengthValidator());
                validators.add(new StringPatternValidator());
            }
            if (def.getValidators() != null) {
                for (Validator declared : def.getValidators().getValidator()) {
                    validators.add(createValidator(declared));
                }
            }
        }
        for (SettingValidator validator : validators) {
            validator.setOtherSettingsValues(values);
            ValidationResult result = validator.validate(def, value);
            if (result.hasFailed()) {
                errors.add(result);
                // Stops at the first failure, so each value adds at most one error.
                return;
            }
        }
    }

    private SettingValidator createValidator(Validator declared) {
        try {
            // The declared class needs a public no-argument constructor and is loaded by name on
            // every validation.
            SettingValidator validator = (SettingValidator) Class.forName(declared.getClazz()).newInstance();
            Map<String, String> parameters = new HashMap<String, String>();
            if (declared.getParameters() != null) {
                for (ParameterType parameter : declared.getParameters().getParameter()) {
                    // When a parameter name repeats, the last value is kept.
                    parameters.put(parameter.getName(), parameter.getValue());
                }
            }
            validator.setValidatorParameters(parameters);
            return validator;
        } catch (Exception e) {
            // A bad validator declaration is raised as a runtime error, not returned as a
            // validation result.
            throw new IllegalStateException("cannot create the setting validator " + declared.getClazz(), e);
        }
    }

    private void store(SettingGroup definition, Map<String, String> values, boolean overwrite) {
        com.sysavio.neptune.realm.persist.SettingGroup group = findOrCreateGroup(definition);
        Map<String, Setting> stored = new HashMap<String, Setting>();
        for (Setting setting : em.createNamedQuery("Setting.FindAllByGroup", Setting.class)
                .setParameter("path", definition.getPath()).getResultList()) {
            // With overwrite, stored rows missing from the submitted map are deleted; without it,
            // they are left untouched.
            if (overwrite && !values.containsKey(setting.getName())) {
                em.remove(setting);
            } else {
                stored.put(setting.getName(), setting);
            }
        }
        Date now = new Date();
        for (Map.Entry<String, String> value : values.entrySet()) {
            Setting setting = stored.get(value.getKey());
            if (setting == null) {
                setting = new Setting();
                setting.setName(value.getKey());
                setting.setGroup(group);
                // A new row gets the same time as its create and update date, while existing rows
                // keep their create date.
                setting.setCreateDate(now);
                setting.setUpdateDate(now);
                setting.setValue(value.getValue());
                em.persist(setting);
            } else {
                setting.setValue(value.getValue());
                setting.setUpdateDate(now);
            }
        }
        // Flushing here makes database errors surface inside saveSettings, before the listener is
        // told.
        em.flush();
    }

    private com.sysavio.neptune.realm.persist.SettingGroup findOrCreateGroup(SettingGroup definition) {
        List<com.sysavio.neptune.realm.persist.SettingGroup> groups = em.createNamedQuery(
                "SettingGroup.FindByPath", com.sysavio.neptune.realm.persist.SettingGroup.class)
                .setParameter("path", definition.getPath()).getResultList();
        if (!groups.isEmpty()) {
            // The first group with that path is reused; otherwise one is created and persisted so
            // the new settings can point at it.
            return groups.get(0);
        }
        com.sysavio.neptune.realm.persist.SettingGroup group = new com.sysavio.neptune.realm.persist.SettingGroup();
        group.setPath(definition.getPath());
        group.setParentPath(definition.getParentPath());
        em.persist(group);
        return group;
    }

    private void notifyChange(SettingGroup definition, Map<String, String> values) {
        String listenerClass = definition.getChangeSettingsNotificationClass();
        // No listener declared means there is nothing to notify; spaces around the class name are
        // trimmed.
        if (listenerClass == null || listenerClass.trim().isEmpty()) {
            return;
        }
        try {
            ((INeptuneSettingChangeListener) Class.forName(listenerClass.trim()).newInstance()).settingsChanged(values);
        } catch (Exception e) {
            // A fresh listener instance is made on every save, and any failure is only logged,
            // because the values are already stored.
            logger.error("cannot notify " + listenerClass + " of the changed settings of " + definition.getPath(), e);
        }
    }
}

/*
 * Serves as the CustomRuleEntryPoint that reads rule metadata from a JSON classpath resource and
 * runs or validates a custom normalization rule whose class is chosen by name at runtime. Both
 * execute and validate go through loadCustomRuleInstance, which loads the named class through this
 * class's class loader and instantiates it. Each then delegates to the resulting
 * BaseCustomNormalizationRule.
 */
package com.ericsson.cms.epgmgmt.custom.rule.implement;

import com.ericsson.cms.epgmgmt.custom.rule.CustomRuleEntryPoint;
import com.ericsson.cms.epgmgmt.custom.rule.context.CustomRuleMetaData;
import com.ericsson.cms.epgmgmt.custom.rule.context.CustomRuleMetaDataWrapper;
import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;
import com.ericsson.cms.epgmgmt.custom.rule.util.CustomRuleUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomRuleEntryPointWrapper implements CustomRuleEntryPoint {

    private static Logger logger = LoggerFactory.getLogger(CustomRuleEntryPointWrapper.class);
    private static final String RULE_DEFINITIONS_JSON = "custom-rule-definitions.js";

    /**
     * Reads the whole resource as UTF-8 and parses it into CustomRuleMetaDataWrapper; any read or
     * parse failure is logged and rethrown as IllegalStateException, and the stream is closed in
     * every case.
     */
    public List<CustomRuleMetaData> getCustomNormalizationRuleMetaData() {
        InputStream in = getClass().getClassLoader().getResourceAsStream(RULE_DEFINITIONS_JSON);

        CustomRuleMetaDataWrapper wrapper = null;
        try {
            String content = IOUtils.toString(in, StandardCharsets.UTF_8);

            wrapper = CustomRuleUtil.readObject(content, CustomRuleMetaDataWrapper.class);
        } catch (Exception e) {
            logger.error("Error: ", e);
            throw new IllegalStateException("Error while initializing custom rules", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return wrapper.getRuleMetaData();
    }

    public void execute(Map<String, Object> properties) throws Exception {
        // Requires a nested map under EPG_SYS_PROPERTIES holding RULE_CLASS. A blank class name
        // logs an error and returns without running any rule, while surrounding whitespace is
        // stripped before loading.
        Map<String, Object> epgSysPro = (Map<String, Object>) properties.get("EPG_SYS_PROPERTIES");
        String ruleClass = (String) epgSysPro.get("RULE_CLASS");
        if (StringUtils.isBlank(ruleClass)) {
            logger.error("The rule class definition is blank! No custom rule will be run...");
            return;
        }
        BaseCustomNormalizationRule rule = (BaseCustomNormalizationRule) loadCustomRuleInstance(StringUtils.strip(ruleClass));
        rule.execute(properties);
    }

    public List<String> validate(String ruleClass, List<Parameter> params) throws Exception {
        // The class name is used as given, without the strip that execute applies.
        BaseCustomNormalizationRule rule = (BaseCustomNormalizationRule) loadCustomRuleInstance(ruleClass);
        return rule.validate(CustomRuleUtil.convertToMap(params));
    }

    private Object loadCustomRuleInstance(String className) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        Object obj = null;
        obj = getClass().getClassLoader().loadClass(className).newInstance();
        return obj;
    }

}

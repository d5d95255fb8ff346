/*
 * Holds named string snippets both as FreeMarker templates and as raw text in a map. The
 * constructor registers every entry of each given map in a StringTemplateLoader and then attaches
 * that loader to the configuration. getString(key) returns the raw text, while getString(key,
 * model) renders the template with the model. addTemplate writes to both stores, so the two
 * lookups stay in step.
 */
package com.ericsson.cms.epgmgmt.utility.misc;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

/**
 * This class is responsible for string loading operations.
 */
public class StringLoader {

    private static Logger logger = LoggerFactory.getLogger(StringLoader.class);

    /**
     * FreeMarker configuration.
     */
    private final freemarker.template.Configuration cfg = new freemarker.template.Configuration();

    /**
     * StringTemplateLoader instance.
     */
    private final StringTemplateLoader stringTemplateLoader = new StringTemplateLoader();
    /**
     * Raw template text under the same keys as the loader, read by the one-argument getString.
     */
    private final Map<String, String> dataMap = new HashMap<String, String>();

    public StringLoader(Map<String, String>... stringDatas) {
        for (Map<String, String> stringData : stringDatas) {
            for (Map.Entry<String, String> data : stringData.entrySet()) {
                // A key seen before, from an earlier map or entry, only gets a warning;
                // putTemplate then replaces its text with the later value.
                boolean keyHasBeenRegisterd = stringTemplateLoader.findTemplateSource(data.getKey()) != null;
                if (keyHasBeenRegisterd) {
                    logger.warn("duplicated string data key found:{}", data.getKey());
                }
                logger.debug("({}, {})\n", data.getKey(), data.getValue());
                stringTemplateLoader.putTemplate(data.getKey(), data.getValue());
            }
            // also save them in a map for further use
            dataMap.putAll(stringData);
        }
        cfg.setTemplateLoader(stringTemplateLoader);
    }

    public void addTemplate(String key, String template) {
        stringTemplateLoader.putTemplate(key, template);
        dataMap.put(key, template);
    }

    public String getString(String key) {
        return dataMap.get(key);
    }

    /**
     * Get<em>templateKey</em> content with model.
     * @param templateKey the key of template in string data
     * @param model the data model
     * @return processed template, null on failure
     */
    public String getString(String templateKey, Map<String, Object> model) {
        String resultStr = null;
        try {
            Template template = cfg.getTemplate(templateKey);
            // Pattern "#" prints numbers with no grouping or decimals, so a model value 12345.6
            // renders as 12346 rather than 12,345.6.
            template.setNumberFormat("#");
            resultStr = FreeMarkerTemplateUtils.processTemplateIntoString(template, model);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        } catch (TemplateException e) {
            logger.error(e.getMessage(), e);
        }

        // Stays null when the template is missing or fails to render; the error is only logged.
        return resultStr;
    }

}

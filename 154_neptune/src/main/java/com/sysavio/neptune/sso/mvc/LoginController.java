/*
 * Renders the login view with the product version and a legal disclaimer chosen for the requested
 * locale. The disclaimer comes from a JSON settings string fetched from the settings service.
 * getDisclaimer parses that string with the injected ObjectMapper and checks the show flag. It
 * then looks for a disclaimer whose language equals the locale, falling back to the default text.
 * All three collaborators are injected through setters and used on each request.
 */
package com.sysavio.neptune.sso.mvc;

import com.sysavio.neptune.ProductProperties;
import com.sysavio.neptune.configuration.settings.service.INeptuneSettingsService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class LoginController {

    /**
     * Keys of the legal settings JSON, shaped as {legalSetting: {showLegalDisclaimers,
     * defaultLegalDisclaimerText, legalDisclaimers: [{legalDisclaimerLanguage,
     * legalDisclaimerText}]}}.
     */
    private static final String KEY_DEFAULT_LEGAL_DISCLAIMER_TEXT = "defaultLegalDisclaimerText";
    private static final String KEY_LEGAL_DISCLAIMER_LANGUAGE = "legalDisclaimerLanguage";
    private static final String KEY_LEGAL_DISCLAIMER_TEXT = "legalDisclaimerText";
    private static final String KEY_SHOW_LEGAL_DISCLAIMERS = "showLegalDisclaimers";
    private static final String KEY_LEGAL_SETTING = "legalSetting";
    private static final String KEY_LEGAL_DISCLAIMERS = "legalDisclaimers";
    private static Logger logger = Logger.getLogger(LoginController.class);

    private static final String SETTING_PATH_LEGAL = "com.ericsson.cms.neptune.legal";

    
    private ProductProperties productPropeties;
    private INeptuneSettingsService neptuneSettingsService;

    private ObjectMapper objectMapper;

    /**
     * The locale parameter defaults to en_US when absent and is compared verbatim with each
     * disclaimer's language.
     */
    @RequestMapping(value = "/login", method = RequestMethod.GET)
    public ModelAndView loginPage(
            @RequestParam(value = "locale", defaultValue = "en_US") String locale) {
        ModelAndView mv = new ModelAndView("login");
        // Reads the product.version entry of the product info map; if the map lacks that key, the
        // view receives null.
        mv.addObject("cmsVersion", productPropeties.getProductInfo().get("product.version"));
        mv.addObject("disclaimer", getDisclaimer(locale,
                neptuneSettingsService.getSettingString(SETTING_PATH_LEGAL)));
        return mv;
    }

    /**
     * Picks the disclaimer text matching the locale from the legal settings JSON, falling back to the default text.
     */
    @SuppressWarnings("unchecked")
    private String getDisclaimer(String locale, String json) {
        // Blank or missing settings mean no disclaimer is shown.
        if (StringUtils.isBlank(json))
            return StringUtils.EMPTY;

        Map<String, Object> values;

        try {
            values = objectMapper.readValue(json, Map.class);
            if (values == null || values.isEmpty())
                return StringUtils.EMPTY;
            
            Map<String, Object> settings = (Map<String, Object>) values.get(KEY_LEGAL_SETTING);
            if (settings == null || settings.isEmpty())
                return StringUtils.EMPTY;
            
            String isShowDisclaimer = (String) settings.get(KEY_SHOW_LEGAL_DISCLAIMERS);
            // parseBoolean accepts only "true", ignoring case, so a missing flag or any other text
            // hides the disclaimer. The flag is cast to String, so it is expected to be stored as
            // a JSON string.
            if(! Boolean.parseBoolean(isShowDisclaimer))
                return StringUtils.EMPTY;

            List<Map<String, String>> arr = (List<Map<String, String>>) settings
                    .get(KEY_LEGAL_DISCLAIMERS);
            String defaultDisclaimer;
            // With no per-language list, the default text is the only candidate.
            if (arr == null || arr.isEmpty()) {
                defaultDisclaimer = (String) settings.get(KEY_DEFAULT_LEGAL_DISCLAIMER_TEXT);
                return defaultDisclaimer == null ? StringUtils.EMPTY : defaultDisclaimer;
            }
            
            // The first entry whose language equals the locale wins. For example, locale en_US
            // matches an entry with language en_US but not one with en_us or en.
            for (Map<String, String> m : arr) {
                if (StringUtils
                        .equals(locale, m.get(KEY_LEGAL_DISCLAIMER_LANGUAGE))) {
                    return m.get(KEY_LEGAL_DISCLAIMER_TEXT);
                }
            }

            // No language matched, so the default text is used, or the empty string if there is
            // none.
            defaultDisclaimer = (String) settings.get(KEY_DEFAULT_LEGAL_DISCLAIMER_TEXT);
            return defaultDisclaimer == null ? StringUtils.EMPTY : defaultDisclaimer;
        } catch (IOException e) {
            logger.error("error when fetching legal disclaimer", e);
        }    
        
        return StringUtils.EMPTY;

    }

    @Autowired
    public void setProductPropeties(ProductProperties productPropeties) {
        this.productPropeties = productPropeties;
    }

    @Autowired
    public void setNeptuneSettingsService(INeptuneSettingsService neptuneSettingsService) {
        this.neptuneSettingsService = neptuneSettingsService;
    }

    @Autowired
    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

}

package com.sysavio.neptune.sso.service;

import com.sysavio.neptune.configuration.settings.service.INeptuneSettingsService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Provides readonly access to neptune settings
 * This class is responsible for interpreting specific Neptune settings, such as the max login attempts
 */
public class SettingsService {
	/** The key used to get to the setting used for max login attempts */
	public static String NEPTUNE_UI_LOGIN_ATTEMPTS = "com.ericsson.cms.neptune.authentication.loginattempts.totalattempts";
	
	/** The key to get the max login attempts from the Neptune Settings*/
	public static String MAX_LOGIN_ATTEMPTS = "max_attempts";
	
	/** The default value to use if the value is not specified*/
	public static int DEFAULT_LOGIN_ATTEMPTS = 3;
	
	/** Instance of logging variable. */
    private static Logger logger = Logger.getLogger( SettingsService.class );
    
    /**
     * Injected by setNeptuneSettingsService; calls before injection throw, which the catch below
     * turns into the default.
     */
    private INeptuneSettingsService neptuneSettingsService;
	
	/**
	 * Returns an integer value representing the maximum number of consecutive login attempts that a user can enter their password incorrectly, before the account will be locked
	 * @return the configured maximum, or the default if the setting cannot be read
	 */
	public Integer getProviderMaxLoginAttempts() {
		try {
			String settingValue = neptuneSettingsService.getSettingString(NEPTUNE_UI_LOGIN_ATTEMPTS);
			
			ObjectMapper mapper = new ObjectMapper();
			// The setting is read as a JSON object; an empty string, as returned when the fetch
			// failed or the setting is unknown, does not parse and drops to the catch.
			Map<String, String> map = mapper.readValue(settingValue, Map.class);
			
			// A missing max_attempts key or a non-numeric value throws here and so falls back to
			// the default.
			return Integer.parseInt(map.get(MAX_LOGIN_ATTEMPTS));
		} catch (Exception e) {
			logger.warn("Neptune Configuration Setting error ",e);
			// Any failure, including a null or empty setting, yields DEFAULT_LOGIN_ATTEMPTS rather
			// than an error, so login checking keeps working.
			return DEFAULT_LOGIN_ATTEMPTS;			
		}
	}
	
	/**
     * Sets the settings service
     * 
     * @param neptuneSettingsService the neptune settings service
     */
    @Autowired    
    public void setNeptuneSettingsService(INeptuneSettingsService neptuneSettingsService) {
        this.neptuneSettingsService = neptuneSettingsService;
    }
}

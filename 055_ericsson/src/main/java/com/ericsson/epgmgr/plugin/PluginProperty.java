package com.ericsson.epgmgr.plugin;

import com.ericsson.epgmgr.plugin.util.StringUtils;

import java.io.Serializable;

/**
 * This class describes a property of a plugin. A plugin can publish a list of its properties through the implementation
 * of {@link IEPGManagerPlugin#getProperties()} method.
 * This bean / descriptor class provides the details such as property name, its default value, its current value, logical token etc.
 * that can be used by run time to make decisions based upon the role and behavior of the plugin.
 * This class has seven properties as below,
 * <dt>name</dt>
 * <dd>It denotes the name of the property e.g "IpToResolve","Timeout", "HttpPort","MountPoint", "Encoding"</dd>
 * 
 * <dt>defaultValue</dt>
 * <dd>It denotes the default value to be assigned to the property during initialization e.g null,null,80,null,"ISO-8859-1"</dd>
 * 
 * <dt>configuredValue</dt>
 * <dd>It denotes the value configured against the property during runtime e.g "192.168.30.177","20000"</dd>
 * 
 * <dt>token</dt>
 * <dd>Logical token e.g "Server","Server","Server","Location","Filter"</dd>
 * 
 * <dt>uiLabel</dt>
 * <dd>Short explanatory display on UI e.g "Ip To Resolve", "Timeout"</dd>
 * 
 * <dt>uiToolTip</dt>
 * <dd>ToolTip on UI screen e.g "Ip Address To Resolve", "Connection Timeout"</dd>
 */
public class PluginProperty implements Serializable {
    /**
     * PluginProperty is Serializable, so renaming, removing or retyping a field breaks reading
     * previously serialized instances unless this UID is changed deliberately.
     */
    private static final long serialVersionUID = -3588908701737990901L;
    private String name;
    private String defaultValue;
    private String configuredValue;
    private String token;
    private String uiLabel;
    private String uiToolTip;
    private String errorMessage;

    
    /**
     * The no-argument constructor leaves every field null and applies no trimming; values given
     * later through setDefaultValue or setConfiguredValue are trimmed there.
     */
    public PluginProperty() {
    }

    /**
     * Only the default and configured values pass through StringUtils.trim; name, token and UI
     * texts are stored exactly as given.
     */
    public PluginProperty(String name, String defaultValue, String configuredValue, String pToken, String uiLabel, String uiToolTip, String errorMessage) {
        this.name = name;
        this.defaultValue = StringUtils.trim(defaultValue);
        this.configuredValue = StringUtils.trim(configuredValue);
        this.token = pToken;
        this.uiLabel = uiLabel;
        this.uiToolTip = uiToolTip;
        this.errorMessage = errorMessage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = StringUtils.trim(defaultValue);
    }

    public String getConfiguredValue() {
        return configuredValue;
    }

    /**
     * Values set here are trimmed the same way as in the full constructor, so both paths store the
     * same form.
     */
    public void setConfiguredValue(String cofiguredValue) {
        this.configuredValue = StringUtils.trim(cofiguredValue);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String pToken) {
        this.token = pToken;
    }

    public String getUiLabel() {
        return uiLabel;
    }

    public void setUiLabel(String uiLabel) {
        this.uiLabel = uiLabel;
    }

    public String getUiToolTip() {
        return uiToolTip;
    }

    public void setUiToolTip(String uiToolTip) {
        this.uiToolTip = uiToolTip;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Builds a property with only name and default value; the configured value, token, UI texts
     * and error message stay null until set.
     */
    public static PluginProperty getPluginProperty(String name, String defaulValue) {
        PluginProperty pluginProperty = new PluginProperty();
        pluginProperty.setName(name);
        pluginProperty.setDefaultValue(defaulValue);
        return pluginProperty;
    }
}

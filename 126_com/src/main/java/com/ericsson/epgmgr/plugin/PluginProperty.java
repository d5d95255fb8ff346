/*
 * Holds one serializable plugin setting: its name, default and configured values, a token, UI
 * label and tooltip text, and an error message. Instances are built either with all seven values
 * at once or through the static factory, which sets only the name and default.
 */
package com.ericsson.epgmgr.plugin;

import java.io.Serializable;

public class PluginProperty implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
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
     * Leaves every field null, so values must be filled in through the setters.
     */
    public PluginProperty() {
        super();
    }

    /**
     * All seven parameters are strings, so callers must keep this exact order or values land in
     * the wrong fields.
     */
    public PluginProperty( String name, String defaultValue, String configuredValue, String token, String uiLabel, String uiToolTip, String errorMessage) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.configuredValue = configuredValue;
        this.token = token;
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
        this.defaultValue = defaultValue;
    }

    public String getConfiguredValue() {
        return configuredValue;
    }

    public void setConfiguredValue(String cofiguredValue) {
        this.configuredValue = cofiguredValue;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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
     * Creates a property known only by name and default; for example, getPluginProperty("x", "1")
     * leaves configuredValue, token, the UI texts and errorMessage null.
     */
    public static PluginProperty getPluginProperty(String name, String defaultValue){
        PluginProperty pluginProperty = new PluginProperty();
        pluginProperty.setName(name);
        pluginProperty.setDefaultValue(defaultValue);
        return pluginProperty;
    }


}

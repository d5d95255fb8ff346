package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * This class is mapping the properties of plugin
 */
public class UIPluginProperty implements IsSerializable {

    private String propertyName;

    private String propertyValue;

    private String propertyDefaultValue;

    private String uiLabel;

    private String uiToolTip;

    private boolean isActive;

    // Name of the format whose plugin declares this property.
    private String format;

    private long id;

    /**
     * A no-argument constructor, needed for GWT serialization.
     */
    public UIPluginProperty() {
        // do nothing here
    }

    /**
     * 
     * Instantiates a new uI plugin property.
     * 
     * @param propertyName
     *            the property name
     * @param propertyValue
     *            the property value
     * @param propertyDefaultValue
     *            the property default value
     * @param uiTooltip
     *            the UI toop tip
     */
    public UIPluginProperty(String propertyName, String propertyValue, String propertyDefaultValue, String uiLabel,
            String uiTooltip) {
        super();
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.propertyDefaultValue = propertyDefaultValue;
        this.uiLabel = uiLabel;
        this.uiToolTip = uiTooltip;
    }

    /**
     * Copy constructor.
     * @param pp related <c>PluginProperty</c> object.
     */
    public UIPluginProperty(UIPluginProperty pp) {

        // check object not null
        if (pp == null) {
            // Rejects a null source up front rather than failing on the first getter call.
            throw new IllegalArgumentException("parameter 'pp' cannot be null");
        }
        this.id = pp.getId();
        this.propertyName = pp.getPropertyName();
        this.propertyValue = pp.getPropertyValue();
        this.propertyDefaultValue = pp.getPropertyDefaultValue();
        this.uiLabel = pp.getUiLabel();
        this.uiToolTip = pp.getUiToolTip();
        this.isActive = pp.isActive();
        this.format = pp.getFormat();
    }


    /**
     * @return Returns the propertyName.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * @param propertyName The propertyName to set.
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * @return Returns the propertyValue.
     */
    public String getPropertyValue() {
        return propertyValue;
    }

    /**
     * @param propertyValue The propertyValue to set.
     */
    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    /**
     * @return Returns the propertyDefaultValue.
     */
    public String getPropertyDefaultValue() {
        return propertyDefaultValue;
    }

    /**
     * @param propertyDefaultValue The propertyDefaultValue to set.
     */
    public void setPropertyDefaultValue(String propertyDefaultValue) {
        this.propertyDefaultValue = propertyDefaultValue;
    }

    /**
     * @return Returns the isActive.
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * @param isActive The isActive to set.
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;

    }

    /**
     * @return Returns the id.
     */
    public long getId() {
        return id;
    }

    /**
     * @param id The id to set.
     */
    public void setId(long id) {
        this.id = id;

    }

    /**
     * @return Returns the uiLabel.
     */
    public String getUiLabel() {
        return uiLabel;
    }

    /**
     * @param uiLabel The uiLabel to set.
     */
    public void setUiLabel(String uiLabel) {
        this.uiLabel = uiLabel;

    }

    /**
     * @return Returns the uiTooltip.
     */
    public String getUiToolTip() {
        return uiToolTip;
    }

    /**
     * @param uiToolTip The uiToolTip to set.
     */
    public void setUiToolTip(String uiToolTip) {
        this.uiToolTip = uiToolTip;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
